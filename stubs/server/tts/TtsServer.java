// Stand-in for the online speech server (/translate/v3/rest/audio/tts), on 127.0.0.1: answers each request with
// 16 kHz mono 16-bit PCM (labelled audio/mpeg, the type the app reads) computed from the text it is sent.
package tts;

import loopback.LoopbackServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class TtsServer extends LoopbackServer {
    /** 20 ms of sound a character. */
    public static final int BYTES_PER_CHAR = 16000 / 50 * 2;

    /** The requests served so far. */
    public int requests() {
        return server.getRequestCount();
    }

    /** The JSON body's inText, spoken; 400 without it. */
    @Override
    protected MockResponse answer(RecordedRequest request) {
        if (!"/translate/v3/rest/audio/tts".equals(request.getRequestUrl().encodedPath())) {
            return new MockResponse().setResponseCode(404);
        }
        String text = null;
        try {
            JsonObject json = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            text = json.has("inText") ? json.get("inText").getAsString() : null;
        } catch (RuntimeException e) {
            // not JSON: answered below
        }
        if (text == null || text.isEmpty()) {
            return new MockResponse().setResponseCode(400).setBody("inText is missing");
        }
        return new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(new Buffer().write(pcm(text)));
    }

    /** One tone a character, its pitch from the character; a space is silence. */
    public static byte[] pcm(String text) {
        byte[] out = new byte[text.length() * BYTES_PER_CHAR];
        for (int c = 0; c < text.length(); c++) {
            double hz = text.charAt(c) == ' ' ? 0 : 200 + text.charAt(c) % 64 * 10;
            for (int i = 0; i < BYTES_PER_CHAR / 2; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000));
                int at = c * BYTES_PER_CHAR + 2 * i;
                out[at] = (byte) s;
                out[at + 1] = (byte) (s >> 8);
            }
        }
        return out;
    }
}
