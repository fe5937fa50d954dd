/*
 * Converts online translation requests and responses into the engine's TranslateResult objects and
 * maps between language codes and their Chinese display names. languageCodes maps names to codes
 * and toLanguageName goes the other way, also taking two extra short codes. The two result
 * builders copy the request text and languages plus the response translations, explains and web
 * explains into fresh TranslateResult objects marked as online results.
 */
package com.coloros.translate.engine.online;

import app.translate.TranslateListRequest;
import app.translate.TranslateRequest;
import app.translate.OppoTranslateResult;
import app.translate.WebExplain;

import com.coloros.translate.engine.info.TranslateResult;
import com.coloros.translate.engine.info.WebExplainResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TranslateResultMapper {
    /**
     * Keys are display names and values are codes; eight entries, filled once in the static block.
     */
    public static final HashMap<String, String> languageCodes = new HashMap<>();//中文翻译code映射

    static {
        languageCodes.put("中文", "zh-CHS");
        languageCodes.put("英文", "en");
        languageCodes.put("日文", "ja");
        languageCodes.put("韩文", "ko");
        languageCodes.put("法文", "fr");
        languageCodes.put("西班牙文", "es");
        languageCodes.put("印地文", "hi");
        languageCodes.put("越南文", "vi");
    }

    /**
     * Takes every code of languageCodes, and "zh" and "jp"; codes not listed are returned
     * unchanged. A null code throws NullPointerException from the string switch.
     */
    public static String toLanguageName(String code) {
        switch (code) {
            case "zh":
            case "zh-CHS":
                return "中文";
            case "en":
                return "英文";
            case "jp":
            case "ja":
                return "日文";
            case "ko":
                return "韩文";
            case "fr":
                return "法文";
            case "es":
                return "西班牙文";
            case "hi":
                return "印地文";
            case "vi":
                return "越南文";
            default:
                return code;
        }
    }

    /**
     * Returns the live static map rather than a copy, so a caller's changes are seen by every
     * other user.
     */
    public static HashMap<String, String> getLanguageCodes() {
        return languageCodes;
    }

    /**
     * 将翻译请求和翻译响应，转换为TranslateResult
     *
     * @param translateRequest  翻译请求
     * @param translateResponse 翻译响应
     * @return TranslateResult
     */
    public static TranslateResult toTranslateResult(TranslateRequest translateRequest, OppoTranslateResult translateResponse) {
        // Stays null when either argument is null, so callers must check the return value.
        TranslateResult translateResult = null;
        if (translateResponse != null && translateRequest != null) {
            translateResult = new TranslateResult();
            translateResult.rawText = translateRequest.word;
            translateResult.from = translateRequest.langFrom;
            translateResult.to = translateRequest.langTo;
            // Lists are assigned by reference, so the result shares them with the response.
            translateResult.translationList = translateResponse.translations;
            translateResult.explainList = translateResponse.explains;
            // Always a fresh list, empty when the response has no web explains, so this field is
            // never null on a built result.
            translateResult.webExplainList = new ArrayList<WebExplainResult>();
            translateResult.isOnlineResult = true;
            List<WebExplain> webExplains = translateResponse.webExplains;
            if (webExplains != null && webExplains.size() > 0) {
                for (WebExplain webExplain : webExplains) {
                    WebExplainResult webExplainResult = new WebExplainResult();
                    webExplainResult.key = webExplain.key;
                    webExplainResult.means = webExplain.means;
                    translateResult.webExplainList.add(webExplainResult);
                }
            }
        }
        return translateResult;
    }

    /**
     * Never returns null: with a null argument the list is empty. The output has one entry per
     * response element, in order, and entry i takes word i of the request.
     */
    public static List<TranslateResult> toTranslateResultList(TranslateListRequest translateRequest, List<OppoTranslateResult> translateResponses) {
        List<TranslateResult> translateResultList = new ArrayList<>();
        if (translateResponses != null && translateRequest != null) {
            for (int i = 0; i < translateResponses.size(); i++) {
                TranslateResult translateResult = new TranslateResult();
                // Example: three responses for two words leave the third result without rawText
                // set.
                if (translateRequest.word != null && i < translateRequest.word.size()) {
                    translateResult.rawText = translateRequest.word.get(i);
                }
                translateResult.from = translateRequest.langFrom;
                translateResult.to = translateRequest.langTo;
                OppoTranslateResult oppoResult = translateResponses.get(i);
                // For a null element only rawText, from and to are set; translationList,
                // explainList, webExplainList and isOnlineResult keep their defaults.
                if (oppoResult != null) {
                    translateResult.translationList = oppoResult.translations;
                    translateResult.explainList = oppoResult.explains;
                    translateResult.webExplainList = new ArrayList<WebExplainResult>();
                    List<WebExplain> webExplains = oppoResult.webExplains;
                    if (webExplains != null && webExplains.size() > 0) {
                        for (WebExplain webExplain : webExplains) {
                            WebExplainResult webExplainResult = new WebExplainResult();
                            webExplainResult.key = webExplain.key;
                            webExplainResult.means = webExplain.means;
                            translateResult.webExplainList.add(webExplainResult);
                        }
                    }
                    translateResult.isOnlineResult = true;
                }
                translateResultList.add(translateResult);
            }
        }
        return translateResultList;
    }
}
