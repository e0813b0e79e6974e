/*
 * Stand-in for the vendor network SDK's finish event (the SDK is not served by any registry):
 * the final code and description of a request, the context it was made with and its error body.
 */
package anetwork.channel.aidl;

public class DefaultFinishEvent {
    public int code;
    public String desc;
    public Object context;
    /**
     * The error body, read back from a parcel.
     */
    public Object Gj;

    public DefaultFinishEvent(int code, String desc, Object context) {
        this.code = code;
        this.desc = desc;
        this.context = context;
    }
}
