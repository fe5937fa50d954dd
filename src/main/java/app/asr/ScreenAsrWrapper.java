/*
 * Captures audio from either screen playback (mode 3) or the microphone (any other mode) and
 * streams it into the recognizer inherited from the base wrapper. In screen mode, startRecord
 * registers a broadcast receiver and launches a permission activity. When the broadcast arrives,
 * the receiver builds the screen recorder on a pool thread, unregisters itself and hooks a
 * projection stop callback. Recorder callbacks drive the recognizer: onRecordPre starts it once,
 * onRecordPost stops it once, and onAudioData feeds and forwards each chunk. setConfig must come
 * first, because start, pause and resume bail out while mParam is null.
 */
package app.asr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.Log;

import com.coloros.translate.engine.asr.MicAudioRecorder;
import com.coloros.translate.engine.asr.ScreenAudioRecorder;
import com.coloros.translate.engine.common.utils.ErrorCode;
import com.coloros.translate.engine.info.AsrParams;

import app.broadcast.BroadcastManager;
import translate.util.LogUtils;
import translate.util.ThreadPoolUtil;
import translate.util.TranslateThread;
import network.NetworkUtils;

/**
 * 带屏幕媒体录音的长语音实时识别
 */
public class ScreenAsrWrapper extends BaseLongRtAsrWrapper implements RecorderCallback {
    private static final String TAG = "LongRtAsrWithScreenMediaWrapper";
    /**
     * Kept as passed in, while the base gets the application context, because startRecord casts
     * this one to Service to launch the permission activity.
     */
    public Context serviceContext;
    // 屏幕语音监听器
    public ScreenStateReceiver screenReceiver;

    // 识别已开启
    public boolean recognizerStarted = false;
    // 识别已停止
    public boolean recognizerStopped = false;

    //媒体录制
    public ScreenAudioRecorder screenRecorder;
    public MicAudioRecorder micRecorder;
    /**
     * Set only after screen capture is live; removeProjectionCallback unregisters it and nulls it,
     * so a repeated stop does not touch the projection again.
     */
    public MediaProjection.Callback projectionCallback = null;

    public IntentFilter intentFilter;

    /**
     * The receiver and filter are built here so that startRecord can register them on the first
     * screen start.
     */
    public ScreenAsrWrapper(Context context) {
        super(context.getApplicationContext(), true);
        this.serviceContext = context;
        initReceiver();
    }

    @Override
    public void onVoiceVolume(double db) {
        onVolume(db);
    }

    @Override
    public void onAudioData(byte[] data, int length) {
        // 处理音频数据
        feedRecognizer(data, length);
        // Each chunk goes to the recognizer first and is then forwarded as voice data, with the
        // same byte count.
        forwardVoiceData(data, length);
    }

    @Override
    public void onRecordPre() {
        // The flag keeps the recognizer from starting twice until stop or the projection stop
        // callback clears it.
        if (!recognizerStarted) {
            startSpeechRecognizer();
            recognizerStarted = true;
        }
    }

    @Override
    public void onRecordPost() {
        // The matching once-only guard for stopping; it is also reset by stop and the projection
        // stop callback.
        if (!recognizerStopped) {
            stopSpeechRecognizer();
            recognizerStopped = true;
        }
    }

    @Override
    public void destroy() {
        // 释放资源
        if (mAsrConnector != null) {
            // Teardown order: release the connector, then stop and free the recorders, then
            // unregister the receiver, and finally release the recognizer.
            mAsrConnector.release();
        }
        this.stop();
        // 销毁并注销广播
        if (screenReceiver != null) {
            BroadcastManager.getInstance(serviceContext).unregisterReceiver(screenReceiver);
        }
        releaseRecognizer();
    }

    /**
     * 暂停录音
     */
    @Override
    public void pauseRecord() {
        // The base pause runs even without a config; only the recorder pause is skipped, with an
        // error log.
        super.pauseRecord();
        if (mParam == null) {
            LogUtils.logError(TAG, "before pauseRecord, you must setConfig");
            return;
        }
        if (mParam.mode == 3) { //屏幕
            if (screenRecorder != null) {
                screenRecorder.pause();
            }
        } else { //麦克风
            if (micRecorder != null) {
                micRecorder.pause();
            }
        }
    }

    /**
     * 继续录音
     */
    @Override
    public void resumeRecord() {
        super.resumeRecord();
        if (mParam == null) {
            LogUtils.logError(TAG, "before resumeRecord, you must setConfig");
            return;
        }
        if (mParam.mode == 3) { //屏幕
            if (screenRecorder != null) {
                screenRecorder.resume();
            }
        } else { //麦克风
            if (micRecorder != null) {
                micRecorder.resume();
            }
        }
    }

    /**
     * 开始录音
     */
    @Override
    public void startRecord() {
        // Network is checked before config. With no network, the listener gets NO_NETWORK status
        // and nothing starts, even if mParam is null.
        if (!NetworkUtils.isNetworkAvailable(serviceContext.getApplicationContext())) {
            if (mAsrWrapperListener != null) {
                mAsrWrapperListener.onStatus(ErrorCode.NO_NETWORK.getCode(), ErrorCode.NO_NETWORK.getMessage());
            }
            return;
        }
        if (mParam == null) {
            LogUtils.logError(TAG, "before startRecord, you must setConfig");
            return;
        }
        if (mParam.mode == 3) { //屏幕
            // On the first screen start, the recorder is created later by ScreenStateReceiver, so
            // here only the receiver is registered and the activity launched. The cast throws if
            // the context is not a Service.
            if (screenRecorder == null) {
                LogUtils.logDebug(TAG, "startRecord(), requestAudioPlaybackCaptureConfig");
                BroadcastManager.getInstance(serviceContext.getApplicationContext()).registerReceiver(screenReceiver, intentFilter);
                MediaProjectionHelper.startSubtitlePermissionActivity((Service) serviceContext);
            } else {
                LogUtils.logDebug(TAG, "startRecord(), mScreenRecorder != null");
                // A screen recorder already exists, so only the recognizer is started again.
                startSpeechRecognizer();
            }
        } else { //麦克风
            if (micRecorder == null) {
                // The microphone recorder is created lazily with this wrapper as its callback, so
                // its volume, data and pre/post hooks land here; an existing one is resumed
                // instead.
                micRecorder = MicAudioRecorder.create();
                micRecorder.setCallback(this);
                micRecorder.init();
                micRecorder.start();
            } else {
                LogUtils.logDebug(TAG, "startRecord, mRecorder != null");
                micRecorder.resume();
            }
        }
    }

    /**
     * Unlike destroy, this leaves the recognizer and connector alone. It only resets the flags and
     * frees the projection callback and both recorders.
     */
    @Override
    public void stop() {
        // 停止录音
        recognizerStarted = false;
        // Clearing both flags lets the next session start and stop the recognizer again through
        // onRecordPre and onRecordPost.
        recognizerStopped = false;
        //移除监听器
        removeProjectionCallback();
        //释放屏幕录音
        releaseScreenRecorder();
        // 停止录音
        releaseMicRecorder();
    }

    public final void initReceiver() {
        //广播接收
        intentFilter = new IntentFilter();
        // Only this action reaches ScreenStateReceiver.
        intentFilter.addAction(MediaProjectionHelper.ACTION_MEDIA_AUDIO);
        screenReceiver = new ScreenStateReceiver();
    }

    public final void releaseScreenRecorder() {
        // 停止并释放 AudioRecorder
        if (screenRecorder != null) {
            // A failing release is logged and swallowed. The field is nulled anyway, so the next
            // screen start takes the permission path again.
            try {
                screenRecorder.release();
            } catch (Exception e) {
                LogUtils.logError(TAG, "releaseScreenRecorder, mScreenRecorder is null");
            }
            screenRecorder = null;
        } else {
            LogUtils.logDebug(TAG, "releaseScreenRecorder, mScreenRecorder is null");
        }
    }

    public final void releaseMicRecorder() {
        if (micRecorder != null) {
            micRecorder.release();
            micRecorder = null;
        } else {
            LogUtils.logDebug(TAG, "releaseMicRecorder, mMicRecorder is null");
        }
    }

    public final void removeProjectionCallback() {
        // 停止并释放 MediaProjection Callback
        if (projectionCallback != null) {
            try {
                // A null config or projection throws inside the try and lands in the catch; the
                // callback reference is dropped either way.
                AudioPlaybackCaptureConfiguration configuration = MediaProjectionHelper.getCaptureConfig();
                MediaProjection projection = configuration.getMediaProjection();
                projection.unregisterCallback(projectionCallback);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "removeScreenRecorder() , unregisterCallback error");
            }
            projectionCallback = null;
        }
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Runs on a pool thread; the check below makes a repeated broadcast keep the first
            // recorder instead of building a second.
            ThreadPoolUtil.postRequest(() -> {
                // 创建屏幕录音,如果已经创建过了,就不再创建了
                if (screenRecorder != null) {
                    LogUtils.logWarn(TAG, "onReceive() mScreenRecorder has init");
                    return;
                }

                // Stores the capture config from the broadcast intent so that getCaptureConfig,
                // here and in removeProjectionCallback, can reach the projection.
                MediaProjectionHelper.initCaptureConfig(context, intent);

                screenRecorder = ScreenAudioRecorder.create();
                screenRecorder.setCallback(ScreenAsrWrapper.this);
                screenRecorder.init();
                LogUtils.logDebug(TAG, "onReceive() startRecord, mScreenRecorder");
                screenRecorder.start();

                // The receiver unregisters itself after setup; startRecord registers it again only
                // while no screen recorder exists.
                if (screenReceiver != null) {
                    BroadcastManager.getInstance(serviceContext.getApplicationContext()).unregisterReceiver(screenReceiver);
                }

                AudioPlaybackCaptureConfiguration configuration = MediaProjectionHelper.getCaptureConfig();
                // Without a config, the recorder keeps running but no stop callback is registered.
                if (configuration == null) {
                    Log.w(TAG, "AudioPlaybackCaptureConfiguration=null");
                    return;
                }
                MediaProjection projection = configuration.getMediaProjection();
                // When the projection ends, the flags reset and the screen recorder is freed, so a
                // later startRecord asks for permission again before the base postSliceTimer is
                // called.
                projectionCallback = new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        LogUtils.logError(TAG, "MediaProjection onStop!");
                        recognizerStarted = false;
                        recognizerStopped = false;
                        releaseScreenRecorder();
                        postSliceTimer();
                    }
                };
                // Stop notifications are delivered on the TranslateThread looper.
                projection.registerCallback(projectionCallback, new Handler(TranslateThread.getLooper()));
            });
        }
    }
}
