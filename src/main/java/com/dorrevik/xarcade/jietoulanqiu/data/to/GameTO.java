/*
 * Holds one game's details and carries them through an Android Parcel. writeToParcel and the
 * Parcel constructor must agree on one order: the id and fileSize pair, then the dplusx and
 * num_by_button pair, then seven strings, then a snapshot count followed by the snapshot array.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.to;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

public class GameTO extends ResTO {
    public String downUrl;// 下载地址
    public String cntUrl;// 评论地址
    public int dplusx;
    public long id;
    public String name;
    public String icon;
    public String desc;
    public long fileSize;
    public String language;
    public int num_by_button;
    public String category;
    public String[] snapshontArr;
    
    public int index;

    public GameTO() {
        clz = Clz.GameTO;
    }

    @Override
    public void writeToParcel(Parcel out, int dest) {
        long[] l = new long[] { id, fileSize };
        out.writeLongArray(l);
        int[] iArr = new int[] { dplusx, num_by_button };
        out.writeIntArray(iArr);
        String[] str = new String[] { name, icon, desc, language, category, downUrl, cntUrl };
        out.writeStringArray(str);
        // A null array is written as a lone 0, which the reader takes as size 0 and so leaves
        // snapshontArr null; three snapshots write 3 and then the array.
        if (snapshontArr != null) {
            out.writeInt(snapshontArr.length);
            out.writeStringArray(snapshontArr);
        } else {
            out.writeInt(0);
        }
    }

    /**
     * Builds a GameTO from a parcel and ignores the class loader, since every parceled field is a
     * primitive or a string.
     */
    public static final Parcelable.Creator<GameTO> CREATOR = ParcelableCompat
            .newCreator(new ParcelableCompatCreatorCallbacks<GameTO>() {

                @Override
                public GameTO createFromParcel(Parcel source, ClassLoader loader) {
                    return new GameTO(source);
                }

                @Override
                public GameTO[] newArray(int size) {
                    return new GameTO[size];
                }
            });

    public GameTO(Parcel in) {
        long[] l = new long[2];
        in.readLongArray(l);
        this.id = l[0];
        this.fileSize = l[1];

        int[] iArr = new int[2];
        in.readIntArray(iArr);
        this.dplusx = iArr[0];
        this.num_by_button = iArr[1];

        String[] str = new String[7];
        in.readStringArray(str);
        this.name = str[0];
        this.icon = str[1];
        this.desc = str[2];
        this.language = str[3];
        this.category = str[4];
        this.downUrl = str[5];
        this.cntUrl = str[6];

        int size = in.readInt();
        if (size > 0) {
            // readStringArray fills an array only when its length equals the count stored in the
            // parcel, so the array is sized from the int read just before it.
            snapshontArr = new String[size];
            in.readStringArray(snapshontArr);
        }
    }
}
