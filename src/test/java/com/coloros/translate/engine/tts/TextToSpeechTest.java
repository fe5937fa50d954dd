/*
 * Tests that create TranslateService, list the client uid, call in as that client and take its
 * "tts" engine, with ServiceLocator pointed at a TtsServer. Every AudioTrack write is copied into
 * played by a ShadowAudioTrack listener, while the Listener class records callback names in a
 * queue and collects audio handed to onTtsResult. The tests cover playing on the audio track,
 * delivering pieces to the client without auto play, stopping in the middle, a broken response
 * body, no network and empty text.
 */
package com.coloros.translate.engine.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.ITtsEngine;
import com.coloros.translate.engine.ITtsListener;
import com.coloros.translate.engine.common.utils.ErrorCode;
import com.coloros.translate.engine.info.TtsParams;
import com.coloros.translate.engine.service.TranslateService;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import network.ServiceLocator;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBinder;

import start.ClientApps;
import tts.TtsServer;

/** A client app binds TranslateService, takes its TTS engine and has it speak through the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {
    private static final int CLIENT = 10100;
    // More than 40 characters and two lines: three requests, the text without its line break.
    private static final String TEXT = "The quick brown fox jumps over the lazy dog\nand runs";

    private TtsServer server;
    private ServiceController<TranslateService> controller;
    private ITtsEngine engine;
    /**
     * Collects every byte written to any AudioTrack during the test, through the listener added in
     * setUp.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server = new TtsServer();
        ServiceLocator.setBaseUrl(server.start());
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        ClientApps.publishSupplierList(2, ClientApps.install(CLIENT, "com.example.client"));
        Intent intent = new Intent();
        controller = Robolectric.buildService(TranslateService.class, intent).create();
        ITranslateServiceBinder service = ITranslateServiceBinder.Stub.asInterface(controller.get().onBind(intent));
        ShadowBinder.setCallingUid(CLIENT);
        engine = service.generateTtsEngine("tts");
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    /**
     * Language en; isAutoPlay decides whether audio goes to the AudioTrack or to the client's
     * onTtsResult.
     */
    private static TtsParams params(boolean autoPlay) {
        TtsParams params = new TtsParams();
        params.language = "en";
        params.isAutoPlay = autoPlay;
        return params;
    }

    @Test
    public void speaksTheTextOnTheAudioTrack() throws Exception {
        Listener listener = new Listener();
        engine.playText(TEXT, params(true), listener);
        // With auto play the client hears start, endWord and stop, in that order, and no
        // onTtsResult.
        assertEquals("start", listener.next());
        assertEquals("endWord", listener.next());
        assertEquals("stop", listener.next());
        // All three pieces are played in order with nothing missing: the bytes equal the server
        // audio for the text without its line break.
        assertArrayEquals(TtsServer.pcm(TEXT.replace("\n", "")), played.toByteArray());
        assertEquals(3, server.requests());
    }

    @Test
    public void withoutAutoPlayEveryPieceGoesToTheClient() throws Exception {
        Listener listener = new Listener();
        // Padded with spaces on both sides; the collected audio still equals that of the unpadded
        // text, so the spaces add no audio and no request.
        engine.playText(" " + TEXT + " ", params(false), listener);
        assertEquals("start", listener.next());
        assertEquals("result", listener.next());
        assertEquals("result", listener.next());
        assertEquals("result", listener.next());
        assertEquals("stop", listener.next());
        // After 200 ms no further callback may have followed stop.
        Thread.sleep(200);
        assertNull(listener.events.poll());
        assertArrayEquals(TtsServer.pcm(TEXT.replace("\n", "")), listener.audio.toByteArray());
        assertEquals(3, server.requests());
        // Nothing reaches the AudioTrack when auto play is off.
        assertEquals(0, played.size());
    }

    @Test
    public void stopWhilePlayingDropsTheRest() throws Exception {
        // writing opens at the first audio write; that write then blocks on stopped, holding
        // playback inside the first piece until the test releases it.
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            writing.countDown();
            await(stopped);
        });
        Listener listener = new Listener();
        engine.playText(TEXT, params(true), listener);
        assertEquals("start", listener.next());
        await(writing);
        // The cast works because the engine is the service's in-process TtsEngine object; it
        // exposes the player's queue of pending pieces.
        OnlineTtsWrapper wrapper = ((TtsEngine) engine).wrapper;
        // Waits until the other two pieces are queued behind the blocked first one.
        waitFor(() -> wrapper.player.queue.size() == 2);
        engine.stopPlay();
        assertEquals("stop", listener.next());
        // onStop comes just before the pending pieces are dropped.
        waitFor(wrapper.player.queue::isEmpty);
        stopped.countDown();
        Thread.sleep(200);
        assertNull(listener.events.poll());
        // TEXT.indexOf(" dog") is 39, so played must hold BYTES_PER_CHAR times 39 bytes: only the
        // blocked first piece is written.
        assertEquals(TtsServer.BYTES_PER_CHAR * TEXT.indexOf(" dog"), played.size());
    }

    @Test
    public void aBrokenAudioBodyIsReported() throws Exception {
        try (MockWebServer broken = new MockWebServer()) {
            // The body is valid audio for "hi", but the connection drops while the body is being
            // sent.
            broken.enqueue(new MockResponse().setHeader("Content-Type", "audio/mpeg")
                    .setBody(new Buffer().write(TtsServer.pcm("hi"))).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
            broken.start(InetAddress.getByName("127.0.0.1"), 0);
            ServiceLocator.setBaseUrl("http://127.0.0.1:" + broken.getPort());
            Listener listener = new Listener();
            engine.playText("hi", params(false), listener);
            assertEquals("start", listener.next());
            // The broken body is reported as a FAILED status between start and stop.
            assertEquals("status " + ErrorCode.FAILED.getCode(), listener.next());
            assertEquals("stop", listener.next());
        }
    }

    @Test
    public void withoutNetworkItReportsNoNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the first callback is the NO_NETWORK status, and no request
        // reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        Listener listener = new Listener();
        engine.playText("hello", params(true), listener);
        assertEquals("status " + ErrorCode.NO_NETWORK.getCode(), listener.next());
        assertEquals(0, server.requests());
    }

    @Test
    public void emptyTextIsIgnored() throws Exception {
        Listener empty = new Listener();
        // The empty text gives no callback at all, and the next text still plays normally with
        // just one request to the server.
        engine.playText("", params(true), empty);
        Listener next = new Listener();
        engine.playText("hi", params(false), next);
        assertEquals("start", next.next());
        assertEquals("result", next.next());
        assertEquals("stop", next.next());
        assertNull(empty.events.poll());
        assertEquals(1, server.requests());
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, then checks once more so that a timeout
     * fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Turns a timeout into an assertion failure and an interruption into AssertionError, so it can
     * be called inside the audio listener lambda, which cannot throw checked exceptions.
     */
    private static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Records what the engine tells the client. */
    private static class Listener extends ITtsListener.Stub {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();

        /**
         * Returns null after five seconds instead of failing; the caller's assertEquals then
         * reports the gap.
         */
        String next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onStatus(int code, String message) {
            events.add("status " + code);
        }

        @Override
        public void onTtsResult(byte[] audio) {
            this.audio.write(audio, 0, audio.length);
            events.add("result");
        }

        @Override
        public void onTtsEndWord() {
            events.add("endWord");
        }
    }
}
