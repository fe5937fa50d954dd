/*
 * Fans out realtime speech-recognition events from one binder stub to every remote listener
 * registered under a string key. Each callback checks the unable flag on the calling thread, then
 * posts delivery through ThreadPoolUtil, so the incoming binder call returns without waiting on
 * any listener. The posted task walks the shared concurrent map and calls each listener in turn; a
 * listener whose process died is dropped on its failure. Registration, unregistration, release and
 * setUnable may change the map and flag at any time, and subclasses supply the ws-prefixed hooks
 * and onReceiveResult.
 */
package com.coloros.translate.engine.asr;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import translate.util.LogUtils;
import translate.util.ThreadPoolUtil;

public abstract class AbstractRtAsrWrapperListener extends IRtasrListener.Stub {
    private static final String TAG = "AbstractRtAsrWrapperListener";
    /**
     * Keyed by the string given to registerRtasrListener; registering again with the same key
     * replaces the earlier listener. A concurrent map lets posted tasks iterate while other
     * threads register or remove listeners without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, IRtasrListener> mIRtAsrListenerMap = new ConcurrentHashMap<>();
    /**
     * When true every incoming event is dropped before anything is posted. The flag is read at
     * call time, so tasks already posted still deliver after it is set.
     */
    private boolean mIsUnable;

    @Override
    public void onRtasrResult(final AsrResult result) {
        if (mIsUnable) {
            LogUtils.logDebug(TAG, "onRtasrResult, unable is true");
            return;
        }
        // The result object is captured by the task and read later on the thread postCallback
        // uses, not on the binder thread that called in.
        ThreadPoolUtil.postCallback(() -> {
            if (mIRtAsrListenerMap.size() > 0) {
                // Each listener has its own try, so one that throws does not keep the event from
                // the rest; one whose process died is removed.
                LogUtils.logDebug(TAG, "onRtasrResult : " + result + ", listener size = " + mIRtAsrListenerMap.size());
                // The map's iterator is weakly consistent: a listener added or removed while this
                // loop runs may or may not get this event.
                for (Map.Entry<String, IRtasrListener> listenerEntry : mIRtAsrListenerMap.entrySet()) {
                    IRtasrListener instance = listenerEntry.getValue();
                    try {
                        if (instance != null) {
                            instance.onRtasrResult(result);
                        }
                    } catch (RemoteException e) {
                        onListenerError("onRtasrResult", listenerEntry, e);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        if (mIsUnable) {
            LogUtils.logDebug(TAG, "onStart, unable is true");
            return;
        }
        // Same fan-out as onRtasrResult, with no payload.
        ThreadPoolUtil.postCallback(() -> {
            if (mIRtAsrListenerMap.size() > 0) {
                LogUtils.logDebug(TAG, "onStart");
                for (Map.Entry<String, IRtasrListener> listenerEntry : mIRtAsrListenerMap.entrySet()) {
                    IRtasrListener instance = listenerEntry.getValue();
                    try {
                        if (instance != null) {
                            instance.onStart();
                        }
                    } catch (RemoteException e) {
                        onListenerError("onStart", listenerEntry, e);
                    }
                }
            }
        });
    }

    @Override
    public void onStatus(final int code, final String msg) {
        if (mIsUnable) {
            LogUtils.logDebug(TAG, "onStatus, unable is true");
            return;
        }
        // Code and message are captured as final values and handed unchanged to each listener.
        ThreadPoolUtil.postCallback(() -> {
            if (mIRtAsrListenerMap.size() > 0) {
                LogUtils.logDebug(TAG, "onStatus code = " + code + " msg = " + msg);
                for (Map.Entry<String, IRtasrListener> listenerEntry : mIRtAsrListenerMap.entrySet()) {
                    IRtasrListener instance = listenerEntry.getValue();
                    try {
                        if (instance != null) {
                            instance.onStatus(code, msg);
                        }
                    } catch (RemoteException e) {
                        onListenerError("onStatus", listenerEntry, e);
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        if (mIsUnable) {
            LogUtils.logDebug(TAG, "onStop, unable is true");
            return;
        }
        ThreadPoolUtil.postCallback(() -> {
            if (mIRtAsrListenerMap.size() > 0) {
                LogUtils.logDebug(TAG, "onStop");
                for (Map.Entry<String, IRtasrListener> listenerEntry : mIRtAsrListenerMap.entrySet()) {
                    IRtasrListener instance = listenerEntry.getValue();
                    try {
                        if (instance != null) {
                            instance.onStop();
                        }
                    } catch (RemoteException e) {
                        onListenerError("onStop", listenerEntry, e);
                    }
                }
            }
        });
    }

    @Override
    public void onTranslateResult(final AsrTranslateResult result) {
        if (mIsUnable) {
            LogUtils.logDebug(TAG, "onTranslateResult, unable is true");
            return;
        }
        ThreadPoolUtil.postCallback(() -> {
            if (mIRtAsrListenerMap.size() > 0) {
                LogUtils.logDebug(TAG, "onTranslateResult : " + result);
                for (Map.Entry<String, IRtasrListener> listenerEntry : mIRtAsrListenerMap.entrySet()) {
                    IRtasrListener instance = listenerEntry.getValue();
                    try {
                        if (instance != null) {
                            instance.onTranslateResult(result);
                        }
                    } catch (RemoteException e) {
                        onListenerError("onTranslateResult", listenerEntry, e);
                    }
                }
            }
        });
    }

    @Override
    public void onVoiceData(final byte[] buffer) throws RemoteException {
        if (mIsUnable) {
            LogUtils.logDebug(TAG, "onVoiceData, unable is true");
            return;
        }
        // No log line here, unlike most other events, so per-chunk audio and volume updates do not
        // flood the log.
        ThreadPoolUtil.postCallback(() -> {
            if (mIRtAsrListenerMap.size() > 0) {
                for (Map.Entry<String, IRtasrListener> listenerEntry : mIRtAsrListenerMap.entrySet()) {
                    IRtasrListener instance = listenerEntry.getValue();
                    try {
                        if (instance != null) {
                            instance.onVoiceData(buffer);
                        }
                    } catch (RemoteException e) {
                        onListenerError("onRecordAudioData", listenerEntry, e);
                    }
                }
            }
        });
    }

    @Override
    public void onVoiceVolume(final double volume) {
        if (mIsUnable) {
            LogUtils.logDebug(TAG, "onVoiceVolume, unable is true");
            return;
        }
        ThreadPoolUtil.postCallback(() -> {
            if (mIRtAsrListenerMap.size() > 0) {
                for (Map.Entry<String, IRtasrListener> listenerEntry : mIRtAsrListenerMap.entrySet()) {
                    IRtasrListener instance = listenerEntry.getValue();
                    try {
                        if (instance != null) {
                            instance.onVoiceVolume(volume);
                        }
                    } catch (RemoteException e) {
                        onListenerError("onVoiceVolume", listenerEntry, e);
                    }
                }
            }
        });
    }

    /** Logs a listener's failure; a listener whose process died is removed. */
    private void onListenerError(String event, Map.Entry<String, IRtasrListener> listenerEntry, RemoteException e) {
        LogUtils.logError(TAG, event + " e = " + e.getMessage());
        if (e instanceof DeadObjectException) {
            // The two-argument remove deletes the entry only if the key still maps to this very
            // listener, so one registered again under the same key while the call was failing is
            // kept.
            mIRtAsrListenerMap.remove(listenerEntry.getKey(), listenerEntry.getValue());
        }
    }

    public void registerRtasrListener(String md5, IRtasrListener listener) {
        // A null listener is ignored; a null key makes ConcurrentHashMap throw
        // NullPointerException.
        if (listener != null) {
            mIRtAsrListenerMap.put(md5, listener);
        }
    }

    public void release() {
        // Clears listeners but leaves the unable flag as it is; tasks posted after this find the
        // map empty and deliver nothing.
        mIRtAsrListenerMap.clear();
    }

    public void setUnable(boolean unable) {
        mIsUnable = unable;
    }

    public void unRegisterRtasrListener(String md5) {
        // An unknown key is a no-op; a null key throws NullPointerException.
        mIRtAsrListenerMap.remove(md5);
    }

    /**
     * These hooks are never called in this class; subclasses implement them for the web-socket
     * side.
     */
    public abstract void onReceiveResult();

    public abstract void onWsMessage(String message);

    public abstract void onWsStart();

    public abstract void onWsStatus(int code, String msg);

    public abstract void onWsStop();
}
