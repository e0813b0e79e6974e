/*
 * Stand-in for the vendor network SDK's progress event (the SDK is not served by any registry):
 * the chunk index, its size, the total length and the chunk's bytes.
 */
package anetwork.channel.aidl;

public class DefaultProgressEvent {
    public int index;
    public int size;
    public int total;
    public byte[] out;

    public DefaultProgressEvent() {
    }

    public DefaultProgressEvent(int index, int size, int total, byte[] out) {
        this.index = index;
        this.size = size;
        this.total = total;
        this.out = out;
    }
}
