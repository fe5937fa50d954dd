/*
 * Holds mediaType, rate and channel values for passing through a Parcel. An instance can only be
 * built from a Parcel: CREATOR calls the Parcel constructor, which reads the three ints in the
 * order writeToParcel writes them.
 */
package com.coloros.translate.engine.info;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaParams implements Parcelable {

    public int mediaType;
    public int rate;
    public int channel;

    /**
     * This is the only constructor. The read order here and the write order in writeToParcel must
     * change together.
     */
    public MediaParams(Parcel source) {
        this.mediaType = source.readInt();
        this.rate = source.readInt();
        this.channel = source.readInt();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", mediaType = ").append(mediaType);
        builder.append(", rate = ").append(rate);
        builder.append(", channel = ").append(channel);
        return builder.toString();
    }

    public static final Creator<MediaParams> CREATOR = new Creator<MediaParams>() {
        @Override
        public MediaParams createFromParcel(Parcel source) {
            return new MediaParams(source);
        }

        @Override
        public MediaParams[] newArray(int size) {
            return new MediaParams[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeInt(rate);
        dest.writeInt(channel);
    }
}
