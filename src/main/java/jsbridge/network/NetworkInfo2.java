/*
 * Network description whose type NetworkChangeListener puts into networkChange events.
 */
package jsbridge.network;

public class NetworkInfo2 {
    public String type;
    public String networkId;
}
