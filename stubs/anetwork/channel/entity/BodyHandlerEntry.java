/*
 * Stand-in for the vendor network SDK's request body entry (the SDK is not served by any
 * registry): it carries the remote handler that the request body is read from.
 */
package anetwork.channel.entity;

import net.talletra.aidl.BodyHandler;

public class BodyHandlerEntry {
    public BodyHandler WNa;

    public BodyHandlerEntry(BodyHandler handler) {
        this.WNa = handler;
    }
}
