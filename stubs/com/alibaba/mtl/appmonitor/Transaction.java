// Stand-in for the vendor app-monitor SDK (not served): a timed transaction of a monitor point,
// passed between processes as a Parcelable.
package com.alibaba.mtl.appmonitor;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mtl.appmonitor.model.DimensionValueSet;

public class Transaction implements Parcelable {
    public String transactionId;
    public Integer eventId;
    public String module;
    public String monitorPoint;
    public DimensionValueSet dimensionValues;

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            Transaction t = new Transaction();
            t.transactionId = in.readString();
            t.eventId = in.readInt() != 0 ? in.readInt() : null;
            t.module = in.readString();
            t.monitorPoint = in.readString();
            t.dimensionValues = in.readInt() != 0 ? DimensionValueSet.CREATOR.createFromParcel(in) : null;
            return t;
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(transactionId);
        out.writeInt(eventId != null ? 1 : 0);
        if (eventId != null) {
            out.writeInt(eventId);
        }
        out.writeString(module);
        out.writeString(monitorPoint);
        out.writeInt(dimensionValues != null ? 1 : 0);
        if (dimensionValues != null) {
            dimensionValues.writeToParcel(out, flags);
        }
    }
}
