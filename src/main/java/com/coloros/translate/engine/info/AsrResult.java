/*
 * Carries one recognized text result with its index and sliceType across a Parcel. writeToParcel
 * and CREATOR must handle the three fields in the same order: voiceResult first, then index, then
 * sliceType.
 */
package com.coloros.translate.engine.info;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrResult implements Parcelable {

    public String voiceResult;
    public int index;
    public int sliceType;

    @Override
    public String toString() {
        return "voiceResult = " + voiceResult + ", index = " + index + ", sliceType = "
                + sliceType;
    }

    /**
     * Rebuilds an instance by reading the fields in exactly the order writeToParcel writes them.
     * Changing one side without the other shifts every later read onto the wrong field.
     */
    public static final Creator<AsrResult> CREATOR = new Creator<AsrResult>() {
        public AsrResult createFromParcel(Parcel source) {
            AsrResult resutl = new AsrResult();
            resutl.voiceResult = source.readString();
            resutl.index = source.readInt();
            resutl.sliceType = source.readInt();
            return resutl;
        }

        public AsrResult[] newArray(int size) {
            return new AsrResult[size];
        }
    };

    public AsrResult() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voiceResult);
        dest.writeInt(index);
        dest.writeInt(sliceType);
    }
}
