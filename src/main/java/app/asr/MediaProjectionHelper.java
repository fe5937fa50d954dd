/*
 * Screen-audio capture goes through these steps in order. startSubtitlePermissionActivity opens
 * the consent activity from a service. startProjectionActivityForResult asks the system for
 * screen-capture consent. handleProjectionResult broadcasts a granted result. initCaptureConfig
 * turns that broadcast into a playback-capture configuration. createAudioRecord builds recorders
 * from it. The only shared state is the static sCaptureConfig: initCaptureConfig writes it, and
 * getCaptureConfig and createAudioRecord read it, so a recorder can only be made after a
 * successful init.
 */
package app.asr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.coloros.translate.engine.asr.SubtitleRecordPermissionActivity;

import java.lang.ref.WeakReference;

import app.broadcast.BroadcastManager;
import translate.util.LogUtils;

/**
 * Screen-audio capture: asks the user for consent through the permission activity, hands the
 * granted result to the waiting wrapper as the in-process broadcast ACTION_MEDIA_AUDIO, and builds
 * the playback-capture AudioRecord from it.
 */
public final class MediaProjectionHelper {
    private static final String TAG = "MediaProjectionHelper";
    public static final int REQUEST_CODE = 1001;
    public static final String ACTION_MEDIA_AUDIO = "ACTION_MEDIA_AUDIO";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_DATA = "data";

    /**
     * Volatile, so a configuration written on the broadcast thread is seen by whatever thread
     * later builds the recorder.
     */
    private static volatile AudioPlaybackCaptureConfiguration sCaptureConfig;

    private MediaProjectionHelper() {
    }

    /**
     * A Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is required for
     * startActivity to succeed from it.
     */
    public static void startSubtitlePermissionActivity(Service service) {
        Intent intent = new Intent(service, SubtitleRecordPermissionActivity.class)
                .putExtra("open_screen_audio", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    public static void startProjectionActivityForResult(WeakReference<? extends Activity> reference) {
        // The weak reference lets a destroyed or finishing activity be skipped silently. The
        // consent result then returns to that activity's onActivityResult under REQUEST_CODE.
        Activity activity = reference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MediaProjectionManager manager = activity.getSystemService(MediaProjectionManager.class);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** Only a granted consent is passed on; a refusal leaves the wrapper waiting. */
    public static void handleProjectionResult(Context context, int requestCode, int resultCode, Intent data) {
        LogUtils.logDebug(TAG, "handleProjectionResult " + requestCode + " " + resultCode);
        // For example, requestCode 1001 with RESULT_CANCELED, or any other request code, returns
        // here and sends no broadcast.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Intent intent = new Intent(ACTION_MEDIA_AUDIO)
                .putExtra(EXTRA_RESULT_CODE, resultCode)
                .putExtra(EXTRA_DATA, data);
        BroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Turns the consent in the broadcast into a capture configuration; null when none is granted. */
    public static void initCaptureConfig(Context context, Intent intent) {
        // Cleared first, so a broadcast without a usable projection leaves no configuration from
        // an earlier grant behind.
        sCaptureConfig = null;
        Intent data = intent.getParcelableExtra(EXTRA_DATA);
        MediaProjectionManager manager = context.getSystemService(MediaProjectionManager.class);
        MediaProjection projection = data == null || manager == null ? null
                : manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), data);
        if (projection == null) {
            LogUtils.logError(TAG, "no MediaProjection");
            return;
        }
        // Only media, game and unknown usages are captured, so audio of other usages is left out
        // of the recording.
        sCaptureConfig = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
    }

    public static AudioPlaybackCaptureConfiguration getCaptureConfig() {
        return sCaptureConfig;
    }

    /** A record of the device's playback; null without a capture configuration or on failure. */
    @SuppressLint("MissingPermission")
    public static AudioRecord createAudioRecord(int sampleRate, int channelConfig, int audioFormat) {
        // A local copy keeps the null check and the builder on the same configuration while
        // initCaptureConfig may run concurrently.
        AudioPlaybackCaptureConfiguration config = sCaptureConfig;
        if (config == null) {
            return null;
        }
        try {
            // getMinBufferSize returns a negative error code for unsupported parameters. The
            // doubled size is then invalid, the builder throws, and the catch below returns null.
            return new AudioRecord.Builder()
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate)
                            .setChannelMask(channelConfig).setEncoding(audioFormat).build())
                    .setBufferSizeInBytes(AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 2)
                    .setAudioPlaybackCaptureConfig(config)
                    .build();
        } catch (RuntimeException e) {
            LogUtils.logError(TAG, "createAudioRecord " + e);
            return null;
        }
    }
}
