/*
 * Robolectric tests of the audio library pieces. The microphone source needs RECORD_AUDIO; the
 * file and manual-feed sources hand out 1280-byte chunks and null once exhausted;
 * AudioPlayComponent writes PCM to an AudioTrack unless muted; and ByteStreams passes bytes
 * through its components in order, optionally writing them to a file. ramp fills arrays with
 * predictable bytes so positions can be checked after chunking.
 */
package com.oppo.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioTrack;
import com.oppo.library.audio.Audioaction;
import com.oppo.library.audio.ManualFeedDataImp;
import com.oppo.library.audio.MicRecordServer;
import com.oppo.library.audio.ReadFileServer;
import com.oppo.library.component.AudioPlayComponent;
import com.oppo.library.component.EnableComponent;
import com.oppo.library.component.WriteComponent;
import com.oppo.library.core.IBase;
import com.oppo.library.exception.ErrorType;
import com.oppo.library.exception.SdkException;
import com.oppo.library.util.ByteStreams;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Audio sources, PCM playback, writing to a file and the byte pipeline. */
@RunWith(RobolectricTestRunner.class)
public class SlpAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * b[i] is (byte) i, wrapping every 256; for example ramp(2000)[1999] is (byte) 1999.
     */
    private static byte[] ramp(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    @Test
    public void microphoneNeedsPermissionAndReads1280ByteChunks() {
        org.robolectric.Robolectric.setupContentProvider(SlpLibraryProvider.class, "com.coloros.translate.engine.SlpLibraryProvider");
        // Every read fills the requested range with 7, so any chunk's content is known.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                Arrays.fill(b, off, off + n, (byte) 7);
                return n;
            }
        });
        MicRecordServer mic = new MicRecordServer(Audioaction.getInstance().getRBuild());
        // Without the permission, start throws SdkException with DEFAULT_PERMISSION_ERROR; fail()
        // throws AssertionError, an Error that the catch below does not take.
        try {
            mic.start();
            fail();
        } catch (Exception e) {
            assertEquals(ErrorType.DEFAULT_PERMISSION_ERROR, ((SdkException) e).getErr());
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mic.start();
        assertEquals(IBase.STATE.STATE_START, mic.getState());
        byte[] chunk = mic.dataRead();
        assertEquals(1280, chunk.length);
        assertEquals(7, chunk[1279]);
        mic.stop();
        assertEquals(IBase.STATE.STATE_STOP, mic.getState());
        mic.release();
    }

    @Test
    public void fileAndPushedBytesComeIn1280ByteChunks() throws Exception {
        File f = new File(app.getCacheDir(), "in.pcm");
        Files.write(f.toPath(), ramp(2000));
        ReadFileServer file = new ReadFileServer(false, f);
        // Before start no data is read.
        assertNull(file.dataRead());
        file.start();
        // 2000 bytes come out as 1280 then 720 (the last, index 719, being byte 1999), then null.
        assertArrayEquals(Arrays.copyOf(ramp(2000), 1280), file.dataRead());
        assertEquals((byte) 1999, file.dataRead()[719]);
        assertNull(file.dataRead());
        file.stop();

        ManualFeedDataImp feed = new ManualFeedDataImp(true);
        byte[] pushed = ramp(1500);
        // Bytes fed before start are dropped: only the 1280 bytes fed after start, from offset
        // 100, come back.
        feed.feedData(pushed, 0, 1280);
        feed.start();
        feed.feedData(pushed, 100, 1280);
        // After stopEx the fed chunk can still be read once, then null follows.
        feed.stopEx();
        assertArrayEquals(Arrays.copyOfRange(pushed, 100, 1380), feed.dataRead());
        assertNull(feed.dataRead());
        feed.release();
    }

    @Test
    public void pcmIsPlayedUnlessMuted() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        AudioPlayComponent play = new AudioPlayComponent();
        byte[] pcm = ramp(3200);
        // Before initComponent the same array is returned, and nothing is played.
        assertSame(pcm, play.doComponent(pcm));
        play.initComponent();
        play.doComponent(pcm);
        play.setMute(true);
        // The muted ten bytes are not played, so played equals exactly the 3200-byte ramp.
        play.doComponent(ramp(10));
        play.stopComponent();
        play.release();
        // ShadowAudioTrack listeners are registered statically, so this one is removed before the
        // next test.
        ShadowAudioTrack.removeAudioDataListener(l);
        assertArrayEquals(pcm, played.toByteArray());
    }

    @Test
    public void bytesPassEachStageInOrderAndAreWrittenToFile() throws Exception {
        File out = new File(app.getCacheDir(), "out.pcm");
        // A stage that hands data on in 640-byte blocks and adds 1 to every byte.
        IBase.IByteComponent plusOne = new IBase.IByteComponent() {
            public int bufferedSize() { return 640; }
            public void initComponent() { }
            public byte[] doComponent(byte[] d) {
                byte[] r = d.clone();
                for (int i = 0; i < r.length; i++) r[i]++;
                return r;
            }
            public void stopComponent() { }
            public void release() { }
        };
        // The file ends up with the raw input while read gives the +1 bytes, so WriteComponent
        // sees the data before plusOne.
        ByteStreams streams = ByteStreams.Companion.build(new WriteComponent(out), plusOne);
        streams.start();
        byte[] in = ramp(1280);
        // Writes of 500 and 780 bytes come back as 640-byte blocks: first[0] is 1, first[639] is
        // (byte) 640 and second[0] is (byte) 641.
        streams.write(Arrays.copyOf(in, 500));
        streams.write(Arrays.copyOfRange(in, 500, 1280));
        byte[] first = streams.read();
        byte[] second = streams.read();
        streams.release();
        assertEquals(640, first.length);
        assertEquals(1, first[0]);
        assertEquals((byte) 640, first[639]);
        assertEquals((byte) 641, second[0]);
        assertArrayEquals(in, Files.readAllBytes(out.toPath()));

        // A short last block is still read when the stream stops before the buffer fills.
        ByteStreams tail = ByteStreams.Companion.build(plusOne);
        tail.start();
        tail.write(Arrays.copyOf(in, 500));
        FutureTask<byte[]> last = new FutureTask<>(tail::read);
        Thread reader = new Thread(last);
        reader.start();
        // Waits up to five seconds for the reader to block inside read before stop is called.
        for (int i = 0; i < 500 && reader.getState() != Thread.State.WAITING; i++) Thread.sleep(10);
        tail.stop();
        // The short block holds all 500 bytes plus one, so index 499 is (byte) 500.
        assertEquals((byte) 500, last.get(5, TimeUnit.SECONDS)[499]);

        File off = new File(app.getCacheDir(), "off.pcm");
        // Disabled with false, the wrapped WriteComponent never creates its file.
        EnableComponent<byte[], WriteComponent> disabled = new EnableComponent<>(new WriteComponent(off), false);
        disabled.initComponent();
        disabled.doComponent(in);
        assertFalse(off.exists());
    }
}
