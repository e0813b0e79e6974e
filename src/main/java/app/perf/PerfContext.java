/*
 * Holds a page alias as a plain mutable public field.
 */
package app.perf;

public class PerfContext {

    public String pageAlias;
}
