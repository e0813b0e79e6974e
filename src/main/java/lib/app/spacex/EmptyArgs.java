/*
 * Memberless type whose only use here is as the parameter of one Spacex constructor.
 */
package lib.app.spacex;

public class EmptyArgs {
}
