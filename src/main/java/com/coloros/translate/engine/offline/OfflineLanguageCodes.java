package com.coloros.translate.engine.offline;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The offline packages, each named by the SDK's pcodes of its two languages: a package holds the
 * models of both directions (package "zhen" holds model/zhen and model/enzh).
 */
public final class OfflineLanguageCodes {
    private static final String CE = "zhen";
    private static final String CJ = "zhja";
    private static final String CK = "zhko";
    private static final String CF = "zhfr";
    private static final String CS = "zhes";
    private static final String CV = "zhvi";
    private static final String EH = "enhi";

    private OfflineLanguageCodes() {
    }

    /** A new list on each call, in the index order of FileUtils.getLanguageIndex. */
    public static ArrayList<String> getAllLanguageCode() {
        return new ArrayList<>(Arrays.asList(CE, CJ, CK, CF, CS, CV, EH));
    }

    public static String getCELanguageCode() {
        return CE;
    }

    public static String getCJLanguageCode() {
        return CJ;
    }

    public static String getCKLanguageCode() {
        return CK;
    }

    public static String getCFLanguageCode() {
        return CF;
    }

    public static String getCSLanguageCode() {
        return CS;
    }

    public static String getCVLanguageCode() {
        return CV;
    }

    public static String getEHLanguageCode() {
        return EH;
    }
}
