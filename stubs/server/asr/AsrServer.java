// Stand-in for the online real-time speech recognition and translation server: a WebSocket server on
// 127.0.0.1 (okhttp mockwebserver) that takes the start command and 16 kHz mono PCM frames and answers
// partial and final results computed from that audio, with their translations.
package asr;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Its "recognition": the audio is cut into 40 ms frames; a frame below the voice level is silence,
 * a voiced frame is heard as the letter of its pitch ('a' below 100 Hz, 'b' below 200 Hz, ... up to
 * 'z'), and a letter is written when it differs from the one before. A partial result goes out for
 * each new letter; silence after speech, an empty frame (end of audio) or a close ends the sentence
 * with a final result. The "translation" of a text into language L is "[L] " and the text in capitals,
 * sent with partials when useTran is set and with finals when useFinalTran is set; none when the two
 * languages are the same.
 */
public final class AsrServer implements Closeable {
    private static final int FRAME = 1280;
    private static final double VOICE_RMS = 500;

    private final MockWebServer server = new MockWebServer();
    /** Every start command received, as sent. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    public AsrServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Session());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/asr";
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private final class Session extends WebSocketListener {
        private String from = "";
        private String to = "";
        private boolean useTran;
        private boolean useFinalTran;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private final StringBuilder sentence = new StringBuilder();
        private char last;

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject command = JsonParser.parseString(text).getAsJsonObject();
            if (!"start".equals(command.get("command").getAsString())) {
                return;
            }
            commands.add(text);
            JsonObject params = command.getAsJsonObject("params");
            from = params.getAsJsonObject("asr").get("language").getAsString();
            JsonArray targets = params.getAsJsonObject("mt").getAsJsonArray("target");
            JsonObject target = targets.get(0).getAsJsonObject();
            to = target.get("to").getAsString();
            useTran = target.get("useTran").getAsBoolean();
            useFinalTran = target.get("useFinalTran").getAsBoolean();
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            if (bytes.size() == 0) {
                endSentence(ws);
                return;
            }
            pending.write(bytes.toByteArray(), 0, bytes.size());
            byte[] audio = pending.toByteArray();
            int whole = audio.length - audio.length % FRAME;
            for (int i = 0; i < whole; i += FRAME) {
                hear(ws, Arrays.copyOfRange(audio, i, i + FRAME));
            }
            pending.reset();
            pending.write(audio, whole, audio.length - whole);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            endSentence(ws);
            ws.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
        }

        private void hear(WebSocket ws, byte[] frame) {
            double sum = 0;
            int crossings = 0;
            int previous = 0;
            for (int i = 0; i < frame.length; i += 2) {
                int sample = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
                sum += (double) sample * sample;
                if (i > 0 && (sample >= 0) != (previous >= 0)) {
                    crossings++;
                }
                previous = sample;
            }
            if (Math.sqrt(sum / (frame.length / 2)) < VOICE_RMS) {
                endSentence(ws);
                return;
            }
            // Two crossings per period in 40 ms: hertz = crossings * 12.5.
            char letter = (char) ('a' + Math.min(25, (int) (crossings * 12.5 / 100)));
            if (letter != last) {
                last = letter;
                sentence.append(letter);
                send(ws, false);
            }
        }

        private void endSentence(WebSocket ws) {
            if (sentence.length() > 0) {
                send(ws, true);
                sentence.setLength(0);
            }
            last = 0;
        }

        private void send(WebSocket ws, boolean end) {
            String text = sentence.toString();
            boolean translate = !from.equals(to) && (end ? useFinalTran : useTran);
            JsonObject data = new JsonObject();
            JsonObject asr = new JsonObject();
            asr.addProperty("asr", text);
            data.add("asr", asr);
            JsonObject translation = new JsonObject();
            translation.addProperty("dst", translate ? "[" + to + "] " + text.toUpperCase(Locale.ROOT) : "");
            data.add("translate", translation);
            data.addProperty("vendorType", 0);
            data.addProperty("isEndWithTrans", end ? 0 : 1);
            data.addProperty("isEnd", end ? 0 : 1);
            JsonObject message = new JsonObject();
            message.addProperty("code", "0");
            message.add("data", data);
            ws.send(message.toString());
        }
    }
}
