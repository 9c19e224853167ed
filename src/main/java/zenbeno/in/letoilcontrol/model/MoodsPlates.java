/*
 * Carries one position string and implements Parcelable so Android can pass it in a Parcel, with
 * CREATOR building single objects and arrays for the framework.
 */
package zenbeno.in.letoilcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoodsPlates implements Parcelable {
    private String position;

    protected MoodsPlates(Parcel in) {
    }

    public MoodsPlates(String position){
        this.position=position;
    }

    public static final Creator<MoodsPlates> CREATOR = new Creator<MoodsPlates>() {
        @Override
        public MoodsPlates createFromParcel(Parcel in) {
            return new MoodsPlates(in);
        }

        @Override
        public MoodsPlates[] newArray(int size) {
            return new MoodsPlates[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
