/*
 * Receives an event name with variable parameters, which addMetadata passes as alternating names
 * and values.
 */
package com.garbeto.media.facade.report;

public interface Reporter {
    public void report(String event, Object ... parameters);
}
