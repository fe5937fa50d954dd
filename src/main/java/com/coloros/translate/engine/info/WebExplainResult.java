/*
 * Pairs a key with its list of meanings and moves both through a Parcel. It is also the element
 * type of TranslateResult's webExplainList. TranslateResult writes each entry with writeTypedList
 * and reads it back through this CREATOR.
 */
package com.coloros.translate.engine.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WebExplainResult implements Parcelable {

    public String key;
    public List<String> means;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("key = ").append(key);
        builder.append(", means = ").append(means);
        return builder.toString();
    }

    public static final Creator<WebExplainResult> CREATOR = new Creator<WebExplainResult>() {
        @Override
        public WebExplainResult createFromParcel(Parcel source) {
            WebExplainResult result = new WebExplainResult();
            result.key = source.readString();
            // readStringList fills an existing list, so an empty ArrayList is created first. The
            // meanings are read right after the key, matching the order in writeToParcel.
            result.means = new ArrayList<String>();
            source.readStringList(result.means);
            return result;
        }

        @Override
        public WebExplainResult[] newArray(int size) {
            return new WebExplainResult[size];
        }
    };

    public WebExplainResult() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeStringList(means);
    }
}
