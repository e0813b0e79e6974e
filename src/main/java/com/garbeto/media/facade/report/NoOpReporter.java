/*
 * Reporter that discards every event and all of its parameters.
 */
package com.garbeto.media.facade.report;

public class NoOpReporter implements Reporter {
    @Override
    public void report(String event, Object ... parameters) {

    }
}
