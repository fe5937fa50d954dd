/*
 * Bundles the voice, language, volume, pitchRate, speechRate, format, rate and auto-play settings
 * for passing through a Parcel. writeToParcel writes them in declaration order. The Parcel
 * constructor, reached through CREATOR, reads them back in that order, with the boolean sent as 1
 * or 0.
 */
package com.coloros.translate.engine.info;

import android.os.Parcel;
import android.os.Parcelable;

public class TtsParams implements Parcelable {

    public String voice;
    public String language;
    public Integer volume;
    public Integer pitchRate;
    public Integer speechRate;
    public String format;
    public Integer rate;
    public boolean isAutoPlay;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("voice = ").append(voice);
        builder.append(", language = ").append(language);
        builder.append(", volume = ").append(volume);
        builder.append(", pitchRate = ").append(pitchRate);
        builder.append(", speechRate = ").append(speechRate);
        builder.append(", format = ").append(format);
        builder.append(", rate = ").append(rate);
        builder.append(", isAutoPlay = ").append(isAutoPlay);
        return builder.toString();
    }

    public static final Creator<TtsParams> CREATOR = new Creator<TtsParams>() {
        @Override
        public TtsParams createFromParcel(Parcel source) {
            return new TtsParams(source);
        }

        @Override
        public TtsParams[] newArray(int size) {
            return new TtsParams[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * volume, pitchRate, speechRate and rate are Integer objects that writeInt unboxes. Each must
     * therefore be non-null before writing, or a NullPointerException is thrown.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voice);
        dest.writeString(language);
        dest.writeInt(volume);
        dest.writeInt(pitchRate);
        dest.writeInt(speechRate);
        dest.writeString(format);
        dest.writeInt(rate);
        dest.writeInt(isAutoPlay ? 1 : 0);
    }

    public TtsParams() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, autoboxing the ints into the
     * Integer fields. isAutoPlay is true only when the int read is 1.
     */
    public TtsParams(Parcel source) {
        this.voice = source.readString();
        this.language = source.readString();
        this.volume = source.readInt();
        this.pitchRate = source.readInt();
        this.speechRate = source.readInt();
        this.format = source.readString();
        this.rate = source.readInt();
        this.isAutoPlay = source.readInt() == 1;
    }
}
