/*
 * Stand-in for the vendor network SDK's network service (the SDK is not served by any registry):
 * it holds the two network binders that the remote getter hands out, a and b.
 */
package anetwork.channel.aidl;

import android.os.IInterface;

public class NetworkService {
    private final IInterface network;
    private final IInterface degradableNetwork;

    public NetworkService(IInterface network, IInterface degradableNetwork) {
        this.network = network;
        this.degradableNetwork = degradableNetwork;
    }

    public static IInterface a(NetworkService service) {
        return service.network;
    }

    public static IInterface b(NetworkService service) {
        return service.degradableNetwork;
    }
}
