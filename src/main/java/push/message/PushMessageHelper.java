/*
 * Empty class with no members; it holds no state or behavior.
 */
package push.message;

public class PushMessageHelper {
}
