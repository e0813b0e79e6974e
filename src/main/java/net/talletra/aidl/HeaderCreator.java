/*
 * Rebuilds a ParcelableHeader from a Parcel: a presence flag, then the header map when the flag is
 * 1, then the response code.
 */
package net.talletra.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.aidl.ParcelableHeader;
import net.valsarex.util.LogUtil;

public final class HeaderCreator implements Parcelable.Creator {
    public HeaderCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        ParcelableHeader o = new ParcelableHeader();
        try {
            if (parcel.readInt() == 1) {
                o.header = parcel.readHashMap(ParcelableHeader.class.getClassLoader());
            }
            o.responseCode = parcel.readInt();
        } catch (Throwable e) {
            LogUtil.error("anet.ParcelableHeader", "[readFromParcel]", null, e, new Object[0]);
        }
        return o;
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableHeader[size];
    }
}
