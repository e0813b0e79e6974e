/*
 * Binds a NetworkService to the getter stub, which hands it out on transaction 1.
 */
package net.talletra.aidl;

import anetwork.channel.aidl.NetworkService;

public class NetworkGetterStub extends RemoteNetworkGetter.Stub {
    public final NetworkService service;

    public NetworkGetterStub(NetworkService networkService) {
        service = networkService;
    }
}
