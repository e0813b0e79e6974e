/*
 * Parcelable creator that leaves all reading to NetworkResponse.readFromParcel and allocates typed
 * NetworkResponse arrays.
 */
package net.talletra.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.aidl.NetworkResponse;

public final class NetworkResponseCreator implements Parcelable.Creator {
    public NetworkResponseCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return NetworkResponse.readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new NetworkResponse[size];
    }
}
