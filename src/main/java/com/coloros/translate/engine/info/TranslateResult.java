/*
 * Carries a translation of rawText between the from and to values, along with translation lines,
 * explanation lines, web explanation entries and an online flag, across a Parcel. writeToParcel
 * flattens the fields in a fixed order, and CREATOR reads them back in that same order. Each web
 * explanation entry is handed to WebExplainResult.CREATOR, and the boolean travels as an int.
 */
package com.coloros.translate.engine.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * translate result info
 */
public class TranslateResult implements Parcelable {

    public String rawText;
    public String from;
    public String to;
    public List<String> translationList;
    public List<String> explainList;
    public List<WebExplainResult> webExplainList;
    public boolean isOnlineResult;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("rawText = ").append(rawText);
        builder.append(", from = ").append(from);
        builder.append(", to = ").append(to);
        builder.append(", translationList = ").append(translationList);
        builder.append(", explainList = ").append(explainList);
        builder.append(", webExplainList = ").append(webExplainList);
        builder.append(", isOnlineResult = ").append(isOnlineResult);
        return builder.toString();
    }

    public static final Creator<TranslateResult> CREATOR = new Creator<TranslateResult>() {
        public TranslateResult createFromParcel(Parcel source) {
            TranslateResult translateResult = new TranslateResult();
            translateResult.rawText = source.readString();
            translateResult.from = source.readString();
            translateResult.to = source.readString();
            // The three lists are created empty first because readStringList and readTypedList
            // fill an existing list instead of returning a new one.
            translateResult.translationList = new ArrayList<String>();
            translateResult.explainList = new ArrayList<String>();
            translateResult.webExplainList = new ArrayList<WebExplainResult>();
            source.readStringList(translateResult.translationList);
            source.readStringList(translateResult.explainList);
            source.readTypedList(translateResult.webExplainList, WebExplainResult.CREATOR);
            // Only the value 1 becomes true, so the 1 or 0 written by writeToParcel round-trips
            // correctly. Any other int would read as false.
            translateResult.isOnlineResult = source.readInt() == 1;
            return translateResult;
        }

        public TranslateResult[] newArray(int size) {
            return new TranslateResult[size];
        }
    };

    public TranslateResult() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawText);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeStringList(translationList);
        dest.writeStringList(explainList);
        // Each entry is written through WebExplainResult.writeToParcel. This matches the
        // readTypedList call with WebExplainResult.CREATOR on the reading side, which must stay at
        // the same position in the sequence.
        dest.writeTypedList(webExplainList);
        dest.writeInt(isOnlineResult ? 1 : 0);
    }
}
