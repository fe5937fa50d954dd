// Stand-in for the online translation server, on 127.0.0.1: translates the text it is sent word by word from a
// small table, lists the table's languages, and refuses any request whose sign does not match its headers.
package translation;

import loopback.LoopbackServer;

import app.translate.ErrorCode;
import app.translate.ResultStatus;
import app.translate.TranslateListRequest;
import app.translate.TranslateListResponse;
import app.translate.TranslateRequest;
import app.translate.TranslateResponse;
import app.translate.OppoTranslateResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class TranslationServer extends LoopbackServer {
    /** English words and their Chinese and French translations; each pair also translates backwards. */
    private static final String[][] WORDS = {
            {"hello", "你好", "bonjour"}, {"world", "世界", "monde"}, {"good", "好", "bon"},
            {"morning", "早上", "matin"}, {"thank you", "谢谢", "merci"}, {"cat", "猫", "chat"},
    };
    private static final List<String> LANGUAGES = Arrays.asList("en", "zh-CHS", "fr");

    @Override
    protected MockResponse answer(RecordedRequest request) {
        Buffer body = request.getBody();
        if (!signed(request, body.clone().readUtf8())) {
            return new MockResponse().setResponseCode(401);
        }
        switch (request.getRequestUrl().encodedPath()) {
            case "/translate/v1/text":
                return translate(body.readByteArray());
            case "/translate/v1/texts":
                return translateList(body.readByteArray());
            case "/translate/v1/language":
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"config\":{\"languages\":[\""
                        + String.join("\",\"", LANGUAGES) + "\"]}}}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** sign = SHA-256 of body&sortedQuery&method&path&ts&clientPackage, in lower-case hex. */
    private static boolean signed(RecordedRequest request, String body) {
        String ts = request.getHeader("ts");
        String pkg = request.getHeader("clientPackage");
        String sign = request.getHeader("sign");
        if (ts == null || pkg == null || sign == null) {
            return false;
        }
        String query = request.getRequestUrl().query();
        String sorted = "";
        if (query != null && !query.isEmpty()) {
            String[] parts = query.split("&");
            Arrays.sort(parts);
            sorted = String.join("&", parts);
        }
        String plain = body + "&" + sorted + "&" + request.getMethod().toLowerCase() + "&"
                + request.getRequestUrl().encodedPath() + "&" + ts + "&" + pkg;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(sign);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse translate(byte[] bytes) {
        try {
            TranslateRequest request = TranslateRequest.ADAPTER.decode(bytes);
            Map<String, String> table = table(request.langFrom, request.langTo);
            OppoTranslateResult result = table == null ? null : result(table, request.word);
            return protobuf(new TranslateResponse(request, result, status(table != null)).encode());
        } catch (IOException | IllegalStateException e) {
            return protobuf(new TranslateResponse(null, null, status(false)).encode());
        }
    }

    private static MockResponse translateList(byte[] bytes) {
        try {
            TranslateListRequest request = TranslateListRequest.ADAPTER.decode(bytes);
            Map<String, String> table = table(request.langFrom, request.langTo);
            List<OppoTranslateResult> results = new ArrayList<>();
            for (String word : table == null ? Collections.<String>emptyList() : request.word) {
                results.add(result(table, word));
            }
            return protobuf(new TranslateListResponse(request, results, status(table != null)).encode());
        } catch (IOException | IllegalStateException e) {
            return protobuf(new TranslateListResponse(null, Collections.emptyList(), status(false)).encode());
        }
    }

    private static ResultStatus status(boolean ok) {
        ErrorCode code = ok ? ErrorCode.OK : ErrorCode.BAD_REQ;
        return new ResultStatus(code.getErrorCode(), code.getMessage());
    }

    private static MockResponse protobuf(byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", "application/x-protobuf").setBody(new Buffer().write(bytes));
    }

    /** The word table from one language to another, longest words first; null for a pair it lacks. */
    private static Map<String, String> table(String from, String to) {
        int f = LANGUAGES.indexOf(from);
        int t = LANGUAGES.indexOf(to);
        if (f < 0 || t < 0 || f == t) {
            return null;
        }
        Map<String, String> table = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
        for (String[] row : WORDS) {
            table.put(row[f], row[t]);
        }
        return table;
    }

    /** Replaces each known word, case aside, and keeps every other character. */
    private static OppoTranslateResult result(Map<String, String> table, String text) {
        StringBuilder out = new StringBuilder();
        TreeSet<String> known = new TreeSet<>();
        for (int i = 0; i < text.length(); ) {
            String match = null;
            for (String word : table.keySet()) {
                if (text.regionMatches(true, i, word, 0, word.length())) {
                    match = word;
                    break;
                }
            }
            if (match == null) {
                out.append(text.charAt(i++));
            } else {
                out.append(table.get(match));
                known.add(match + ": " + table.get(match));
                i += match.length();
            }
        }
        return new OppoTranslateResult(Collections.singletonList(out.toString()), new ArrayList<>(known), Collections.emptyList());
    }
}
