/*
 * Stand-in for the vendor network SDK's response header holder (the SDK is not served by any
 * registry): the response code and the header map.
 */
package anetwork.channel.aidl;

import java.util.Map;

public class ParcelableHeader {
    public int responseCode;
    public Map header;

    public ParcelableHeader() {
    }

    public ParcelableHeader(int responseCode, Map header) {
        this.responseCode = responseCode;
        this.header = header;
    }
}
