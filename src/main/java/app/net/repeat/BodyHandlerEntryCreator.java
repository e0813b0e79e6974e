/*
 * Rebuilds a BodyHandlerEntry from a Parcel by reading back its strong binder and wrapping it as a
 * BodyHandler interface through the stub's asInterface.
 */
package app.net.repeat;

import android.os.Parcel;
import android.os.Parcelable;

import anetwork.channel.entity.BodyHandlerEntry;

public final class BodyHandlerEntryCreator implements Parcelable.Creator {

    public BodyHandlerEntryCreator() {

    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        BodyHandlerEntry bodyhandlerentry = new BodyHandlerEntry(null);
        // The binder must be read at the same position in the parcel where it was written.
        bodyhandlerentry.WNa = net.talletra.aidl.BodyHandler.Stub.asInterface(parcel.readStrongBinder());
        return bodyhandlerentry;
    }

    @Override
    public Object[] newArray(int size) {
        return new BodyHandlerEntry[size];
    }
}
