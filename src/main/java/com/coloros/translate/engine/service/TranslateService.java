/*
 * Bound Android service that hands out speech recognition, real-time recognition, translation and
 * TTS engines to clients over a binder. Requests for these engines, client registration and
 * clearMap must pass a Verifier check first. onCreate sets up logging, the audio capture policy,
 * runtime permissions and the EngineManager, then builds the Verifier on a worker thread. Binder
 * calls that arrive before that finishes build it themselves, and the lock and null check in
 * initVerifier keep it to a single instance. Recognition and TTS requests can move the service to
 * the foreground, and an unbind carrying the open_screen_audio extra cancels notifications and
 * leaves the foreground state.
 */
package com.coloros.translate.engine.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import app.supplier.AuthCallback;
import app.startup.StartupGuard;
import app.supplier.SupplierListParser;

import com.coloros.translate.engine.IAsrEngine;
import com.coloros.translate.engine.IMediaEngine;
import com.coloros.translate.engine.IRegisterListener;
import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.ITranslateEngine;
import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.ITtsEngine;
import com.sybetro.library.SlpSdk;

import engine.EngineManager;
import engine.NotificationHelper;

import feature.AppFeatures;

import permission.PermissionGranter;

import compat.ContextCompat;

import translate.util.LogUtils;
import translate.util.StatisticsUtils;
import translate.util.ThreadPoolUtil;
import translate.util.Verifier;

import java.util.Arrays;

/**
 * Implements AuthCallback so that SupplierListParser can deliver credentials to this service while
 * initVerifier is running.
 */
public class TranslateService extends Service implements AuthCallback {

    /**
     * One shared ID, so repeated startAsForeground calls replace the same notification instead of
     * posting new ones.
     */
    private static final int NOTIFICATION_ID = 2003;

    private static final String TAG = "TranslateService";

    /**
     * Null until initVerifier finishes, and written only once under its lock. It is volatile so
     * binder threads that read it without the lock see the fully built instance.
     */
    public volatile Verifier mVerifier;

    /**
     * Set to this service in onCreate. Engine factories and the foreground notification use it as
     * their context.
     */
    public Context mContext;

    /**
     * Created in onCreate and released in onDestroy. Binder methods rely on it existing, which
     * holds because onBind runs only after onCreate has returned.
     */
    public EngineManager mEngineManager;

    /**
     * Method-reference target that onCreate posts to the thread pool.
     */
    private void initVerifierLater() {
        initVerifier();
    }

    /**
     * Passes the three credential strings from the supplier parser to SlpSdk unchanged.
     */
    @Override
    public void onAuthCredentials(String dUAK, String dUAS, String dUAV) {
        SlpSdk.setCredentials(dUAK, dUAS, dUAV);
    }

    /**
     * Asks PermissionGranter to grant each permission this package requests whenever
     * checkSelfPermission reports it as not granted. A null PackageManager or PackageInfo, or an
     * empty permission list, only logs. Any exception, including a missing package, is caught and
     * logged so onCreate carries on.
     */
    public final void grantRuntimePermissions() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            LogUtils.logWarn(TAG, "grantRuntimePermission() packageManager is null");
            return;
        }
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(packageName,
                            PackageManager.GET_PERMISSIONS);

            if (packageInfo == null) {
                LogUtils.logWarn(TAG, "grantRuntimePermission() getPackageInfo is null");
                return;
            }
            String[] permissions = packageInfo.requestedPermissions;
            // The user of this process, so the grants apply to the same user the service runs as.
            UserHandle user = Process.myUserHandle();
            LogUtils.logDebug(TAG, "permissions = " + Arrays.toString(permissions));
            if (permissions == null || permissions.length <= 0) {
                LogUtils.logWarn(TAG, "grantRuntimePermission() permissions is illegal:");
            } else {
                for (String permission : permissions) {
                    int permissionState = checkSelfPermission(permission);
                    if (PackageManager.PERMISSION_GRANTED != permissionState) {
                        PermissionGranter.grant(this, packageName, permission, user);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "grantRuntimePermission() Exception:" + e.getMessage());
        }
    }

    /**
     * The method is synchronized and checks for null, so concurrent callers (the onCreate worker
     * and binder threads) build the Verifier at most once. A later caller waits for the first one
     * to finish, then returns at once.
     */
    public final synchronized void initVerifier() {
        if (null != mVerifier) {
            return;
        }

        SupplierListParser parser = SupplierListParser.getInstance();
        // The listener is set before initialize, so any auth callback raised during
        // initialization already reaches this service.
        parser.setAuthListener(this);
        LogUtils.logWarn(TAG, "initTranslationServiceSignatureVerifier start");
        parser.initialize(this);
        LogUtils.logWarn(TAG, "initTranslationServiceSignatureVerifier end");
        // Assigned last, so any thread that sees a non-null mVerifier gets one built from an
        // initialized parser.
        mVerifier = new Verifier(parser);
    }

    /**
     * Goes foreground when the caller asks for screen audio, or else only above API 29 (Android
     * 10). Without the flag, nothing happens on Q and below.
     */
    public final void startAsForeground(boolean openScreenAudio) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        LogUtils.logDebug(TAG, "startAsForeGround(), current VERSION: " + currentApiVersion);
        if (openScreenAudio || currentApiVersion > Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID,
                    NotificationHelper.createNotification(mContext.getApplicationContext()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logWarn(TAG, "onBind");
        // Each bind gets a new stub, and every stub shares this service's verifier and
        // EngineManager.
        return new ITranslateServiceBinder.Stub() {
            @Override
            public IAsrEngine generateAsrEngine(String engineId) throws RemoteException {
                // A binder call can arrive before the onCreate worker has built the verifier, so
                // it is built here on demand. initVerifier returns immediately if it already
                // exists.
                if (null == mVerifier) {
                    initVerifier();
                }

                // The check is given the service itself. A failed check returns null to the client
                // instead of throwing.
                if (mVerifier.verify(TranslateService.this)) {
                    LogUtils.logDebug(TAG, "generateAsrEngine verifyPass");
                    // Passing false means ASR goes foreground only above API 29.
                    startAsForeground(false);
                    return mEngineManager.createAsrEngine(mContext, engineId);
                } else {
                    LogUtils.logDebug(TAG, "generateAsrEngine verifyFail");
                    return null;
                }
            }

            @Override
            public IRtasrEngine generateRtasrEngine(String type) throws RemoteException {
                if (null == mVerifier) {
                    initVerifier();
                }
                if (mVerifier.verify(TranslateService.this)) {
                    LogUtils.logDebug(TAG, "generateRtasrEngine verifyPass" + "---IRtasrEngine type: " + type);
                    // Only the exact type short_rtasr_recorder_support_record_media forces the
                    // foreground on every API level. The match uses the raw type, while
                    // createRtasrEngine receives the trimmed value.
                    startAsForeground("short_rtasr_recorder_support_record_media".equals(type));
                    return mEngineManager.createRtasrEngine(mContext, type.trim());
                } else {
                    LogUtils.logDebug(TAG, "generateRtasrEngine verifyFail");
                    return null;
                }
            }

            @Override
            public void checkSauUpdate(String s) throws RemoteException {

            }

            @Override
            public ITranslateEngine generateTranslateEngine(String engineId) throws RemoteException {
                LogUtils.logWarn(TAG, "generateTranslateEngine "+ engineId);
                if (null == mVerifier) {
                    initVerifier();
                }

                // Unlike ASR, real-time ASR and TTS, a verified translation request does not call
                // startAsForeground.
                if (mVerifier.verify(TranslateService.this)) {
                    LogUtils.logDebug(TAG, "generateTranslateEngine verifyPass");
                    return mEngineManager.createTranslateEngine(mContext, engineId);
                } else {
                    LogUtils.logDebug(TAG, "generateTranslateEngine verifyFail");
                    return null;
                }
            }

            @Override
            public IMediaEngine generateMediaEngine(String s) throws RemoteException {
                return null;
            }

            @Override
            public void registerClient(IRegisterListener listener) throws RemoteException {
                if (null == mVerifier) {
                    initVerifier();
                }

                // When verification fails, the listener is not registered and the client gets no
                // result or error.
                if (mVerifier.verify(TranslateService.this)) {
                    LogUtils.logDebug(TAG, "registerClient verifyPass");
                    mEngineManager.registerListener(mContext, listener);
                } else {
                    LogUtils.logDebug(TAG, "registerClient verifyFail");
                }
            }

            @Override
            public ITtsEngine generateTtsEngine(String engineId) throws RemoteException {
                if (null == mVerifier) {
                    initVerifier();
                }

                if (mVerifier.verify(TranslateService.this)) {
                    LogUtils.logDebug(TAG, "generateTtsEngine verifyPass");
                    startAsForeground(false);
                    return mEngineManager.createTtsEngine(mContext, engineId);
                } else {
                    LogUtils.logDebug(TAG, "generateTtsEngine verifyFail");
                    return null;
                }
            }

            @Override
            public String checkRecordPermission() throws RemoteException {
                // No verification here. It reports whether this app holds RECORD_AUDIO, as the
                // string "true" or "false".
                boolean hasPermission = (ContextCompat.checkPermission(getApplicationContext(),
                        "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED);
                return hasPermission ? "true" : "false";
            }

            @Override
            public void clearMap(String id) throws RemoteException {
                if (null == mVerifier) {
                    initVerifier();
                }
                // Map clearing is gated by the same verifier as engine creation.
                if (mVerifier.verify(TranslateService.this)) {
                    LogUtils.logDebug(TAG, "clearMap verifyPass");
                    mEngineManager.clearMap(mContext, id);
                } else {
                    LogUtils.logDebug(TAG, "clearMap verifyFail");
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logWarn(TAG, "onCreate");
        // Startup guard, statistics and the log switch observer come first. mContext and
        // mEngineManager are assigned before the verifier job is posted.
        StartupGuard.guardStartup(this);
        StatisticsUtils.onCommonLaunch(this);
        // A change of the system's log switch setting re-reads the debug property.
        LogUtils.registerLogSwitchObserver(this);
        // Unless the feature layer manages the capture policy, this app's audio output is made
        // capturable by all apps.
        if (!AppFeatures.isCapturePolicyManaged()) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
        }

        grantRuntimePermissions();

        mContext = this;
        mEngineManager = new EngineManager();
        // The Verifier is built off the main thread so onCreate does not wait for parser
        // initialization.
        ThreadPoolUtil.postRequest(this::initVerifierLater);

        // Paired with releaseFeatures in onDestroy.
        AppFeatures.initFeatures();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
        // Releases the engines held by the manager. The field is set in every onCreate, so it is
        // non-null here.
        mEngineManager.release();
        AppFeatures.releaseFeatures();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A null intent skips straight to the default result.
        if (intent != null) {
            boolean openScreenAudio = false;
            try {

                // Any exception while reading the extra is logged, and the flag stays false.
                openScreenAudio = intent.getBooleanExtra("open_screen_audio", false);
            } catch (Exception e) {
                LogUtils.logError(TAG, "onUnbind :" + e);
            }
            // Only a client that marks screen audio has all of this app's notifications cancelled
            // and the foreground notification removed.
            if (openScreenAudio) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                stopForeground(true);
            }
        }
        // Returns the base Service result, which is false, so onRebind is not requested.
        return super.onUnbind(intent);
    }
}
