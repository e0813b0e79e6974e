/*
 * Declares an empty class; ULogSetup's constructor takes one as a parameter.
 */
package ulog.impl;

public class LogOptions {
}
