/*
 * Empty class with no members; PushContext accepts one without keeping it.
 */
package push.model;

public class PushModelBase {
}
