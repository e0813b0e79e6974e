/*
 * Declares an empty class with no fields or behaviour.
 */
package app.attr.core2;

public class Placeholder {
}
