/*
 * Rebuilds a DefaultProgressEvent from a Parcel: index, size and total as ints, then a byte count
 * and, when the count is positive, that many bytes into out.
 */
package net.talletra.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.aidl.DefaultProgressEvent;

public final class ProgressEventCreator implements Parcelable.Creator {
    public ProgressEventCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        DefaultProgressEvent o = new DefaultProgressEvent();
        try {
            o.index = parcel.readInt();
            o.size = parcel.readInt();
            o.total = parcel.readInt();
            int inByteLen = parcel.readInt();
            // A count of 0 leaves out untouched, and any read failure is swallowed, so the partly
            // filled event is returned.
            if (inByteLen > 0) {
                byte[] bytes = new byte[inByteLen];
                parcel.readByteArray(bytes);
                o.out = bytes;
            }
        } catch (Exception e) {
        }
        return o;
    }

    @Override
    public Object[] newArray(int size) {
        return new DefaultProgressEvent[size];
    }
}
