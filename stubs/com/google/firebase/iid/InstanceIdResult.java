package com.google.firebase.iid;

/**
 * Stand-in for Firebase messaging (a push service, not rebuilt): no Google server is reached.
 * The instance id and its push token.
 */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
