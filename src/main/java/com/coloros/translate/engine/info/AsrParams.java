package com.coloros.translate.engine.info;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration of a real-time recognition session, sent with IRtasrEngine.setConfig.
 */
public class AsrParams implements Parcelable {

    public String fromLanguage;
    public String toLanguage;
    /**
     * Milliseconds without a result before the session reports a silence timeout.
     */
    public int sliceTime;
    /**
     * 3 records the device's playback audio; any other value records the microphone.
     */
    public int mode;
    public Bundle extras;

    public AsrParams() {
    }

    /**
     * Reads the fields in writeToParcel order.
     */
    public AsrParams(Parcel source) {
        this.fromLanguage = source.readString();
        this.toLanguage = source.readString();
        this.sliceTime = source.readInt();
        this.mode = source.readInt();
        this.extras = source.readBundle(AsrParams.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "fromLanguage = " + fromLanguage + ", toLanguage = " + toLanguage + ", sliceTime = " + sliceTime
                + ", mode = " + mode + ", extras = " + extras;
    }

    public static final Creator<AsrParams> CREATOR = new Creator<AsrParams>() {
        @Override
        public AsrParams createFromParcel(Parcel source) {
            return new AsrParams(source);
        }

        @Override
        public AsrParams[] newArray(int size) {
            return new AsrParams[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromLanguage);
        dest.writeString(toLanguage);
        dest.writeInt(sliceTime);
        dest.writeInt(mode);
        dest.writeBundle(extras);
    }
}
