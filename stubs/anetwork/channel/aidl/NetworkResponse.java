/*
 * Stand-in for the vendor network SDK's parcelable response (the SDK is not served by any
 * registry): status code, description and body bytes, written to and read from a Parcel.
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkResponse implements Parcelable {
    public int statusCode;
    public String desc;
    public byte[] bytedata;

    public NetworkResponse() {
    }

    public NetworkResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public static NetworkResponse readFromParcel(Parcel parcel) {
        NetworkResponse response = new NetworkResponse(parcel.readInt());
        response.desc = parcel.readString();
        int length = parcel.readInt();
        if (length >= 0) {
            response.bytedata = new byte[length];
            parcel.readByteArray(response.bytedata);
        }
        return response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(statusCode);
        parcel.writeString(desc);
        if (bytedata == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(bytedata.length);
            parcel.writeByteArray(bytedata);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
