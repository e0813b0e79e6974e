/*
 * Rebuilds a DefaultFinishEvent from a Parcel by reading an int, a string and a ResponseBody in
 * the writer's order.
 */
package net.talletra.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.aidl.DefaultFinishEvent;
import net.talletra.data.ResponseBody;

public final class FinishEventCreator implements Parcelable.Creator {
    public FinishEventCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        DefaultFinishEvent finishEvent = new DefaultFinishEvent(0, null, null);
        try {
            finishEvent.code = parcel.readInt();
            finishEvent.desc = parcel.readString();
            finishEvent.Gj = parcel.readSerializable(ResponseBody.class.getClassLoader(), ResponseBody.class);
        } catch (Throwable e) {
        }
        return finishEvent;
    }

    @Override
    public Object[] newArray(int size) {
        return new DefaultFinishEvent[size];
    }
}
