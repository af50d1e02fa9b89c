/*
 * Base for the data objects: Parcelable with a clz tag; writeToParcel writes nothing unless
 * overridden.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.to;

import android.os.Parcel;
import android.os.Parcelable;

public class ResTO implements Parcelable {

    public Clz clz;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int dest) {
    }


}
