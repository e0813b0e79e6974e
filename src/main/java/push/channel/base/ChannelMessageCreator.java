/*
 * Parcelable creator that rebuilds ChannelMessage objects from a Parcel and allocates typed arrays
 * for them, so messages can be passed between processes.
 */
package push.channel.base;

import android.os.Parcel;
import android.os.Parcelable;

import cn.uc.com.pushchannel.core.ChannelMessage;

public final class ChannelMessageCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new ChannelMessage(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ChannelMessage[size];
    }
}
