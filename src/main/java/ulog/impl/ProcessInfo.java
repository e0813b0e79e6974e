/*
 * Holds a process name in a static field; nothing here sets it.
 */
package ulog.impl;

public class ProcessInfo {
    public static String processName;

}
