/*
 * Carries one translated text with its index and type through a Parcel. writeToParcel flattens the
 * three fields on the sending side, and CREATOR rebuilds them in the same order on the receiving
 * side.
 */
package com.coloros.translate.engine.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * asr translate result info
 */
public class AsrTranslateResult implements Parcelable {

    public String translateResult;//translate result
    public int index; //translate index
    public int type; //translate type

    @Override
    public String toString() {
        return "translateResult = " + translateResult + ", index = " + index + ", type = " + type;
    }

    /**
     * Reads translateResult, then index, then type, mirroring writeToParcel. A field added to one
     * method must be added at the same position in the other, or every later read is misaligned.
     */
    public static final Creator<AsrTranslateResult> CREATOR = new Creator<AsrTranslateResult>() {
        public AsrTranslateResult createFromParcel(Parcel source) {
            AsrTranslateResult asrTranslateResult = new AsrTranslateResult();
            asrTranslateResult.translateResult = source.readString();
            asrTranslateResult.index = source.readInt();
            asrTranslateResult.type = source.readInt();
            return asrTranslateResult;
        }

        public AsrTranslateResult[] newArray(int size) {
            return new AsrTranslateResult[size];
        }
    };

    public AsrTranslateResult() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(translateResult);
        dest.writeInt(index);
        dest.writeInt(type);
    }
}
