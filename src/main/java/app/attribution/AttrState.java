/*
 * Holds one process-wide static flag, enabled, which starts false.
 */
package app.attribution;

public final class AttrState {
    public static boolean enabled;
}
