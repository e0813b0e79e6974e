package agoo.channel;

import android.os.Parcel;
import android.os.Parcelable;

import cn.uc.com.pushchannel.agoo.AgooParams;

/**
 * Parcelable creator that rebuilds AgooParams through its Parcel constructor and allocates typed
 * AgooParams arrays of the requested length.
 */
public final class AgooParamsCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new AgooParams(parcel);
    }

    @Override
    public Object[] newArray(int len) {
        return new AgooParams[len];
    }
}
