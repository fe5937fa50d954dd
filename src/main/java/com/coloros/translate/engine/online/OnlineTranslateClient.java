/*
 * Each public method builds the request, runs the call synchronously with execute, checks the
 * body's resultStatus with ok, and maps translateResult through TranslateResultMapper. Any
 * exception thrown while building, sending, mapping or delivering the result, including a
 * RemoteException from the listener, ends in fail. fail reports it with SERVER_ERROR.
 */
package com.coloros.translate.engine.online;

import android.content.Context;
import android.os.RemoteException;

import app.translate.ErrorCode;
import app.translate.ResultStatus;
import app.translate.TranslateListRequest;
import app.translate.TranslateListResponse;
import app.translate.TranslateRequest;
import app.translate.TranslateResponse;

import com.coloros.translate.engine.ITranslateListener;

import java.util.Collections;
import java.util.List;

import network.ServiceLocator;

import webapi.Endpoint;

import translate.util.LogUtils;

/**
 * Sends translation requests to the online server as Wire messages and answers each one on the
 * listener: onResult for one text, onResultList for a list or a smoothed text, onError with the
 * server's status code, or with SERVER_ERROR when no answer came. Runs on the caller's thread.
 */
public class OnlineTranslateClient {

    private static final String TAG = "OnlineTranslateClient";

    public interface TranslateApi {
        @Endpoint("/translate/v1/text")
        ServiceLocator.Call<TranslateResponse> translate(TranslateRequest request);

        @Endpoint("/translate/v1/texts")
        ServiceLocator.Call<TranslateListResponse> translateList(TranslateListRequest request);
    }

    /**
     * One proxy per client, made by ServiceLocator from TranslateApi; each method's path comes
     * from its Endpoint annotation.
     */
    private final TranslateApi mApi = ServiceLocator.getInstance().create(TranslateApi.class);

    public OnlineTranslateClient(Context context) {
    }

    public void translateText(String from, String to, String text, String requestId, ITranslateListener cb) {
        try {
            TranslateRequest request = new TranslateRequest(from, to, text);
            // execute blocks the calling thread. getBody may be null, and a null body is passed to
            // ok as a null status.
            TranslateResponse response = mApi.translate(request).execute().getBody();
            if (ok(response == null ? null : response.resultStatus, requestId, cb)) {
                cb.onResult(TranslateResultMapper.toTranslateResult(request, response.translateResult));
            }
        } catch (Exception e) {
            fail(e, requestId, cb);
        }
    }

    public void translateTextList(String from, String to, List<String> texts, String requestId, ITranslateListener cb) {
        try {
            TranslateListRequest request = new TranslateListRequest(from, to, texts);
            TranslateListResponse response = mApi.translateList(request).execute().getBody();
            if (ok(response == null ? null : response.resultStatus, requestId, cb)) {
                cb.onResultList(TranslateResultMapper.toTranslateResultList(request, response.translateResult));
            }
        } catch (Exception e) {
            fail(e, requestId, cb);
        }
    }

    /** The joined text is translated as one piece, so its parts read on from each other. */
    public void translateSmooth(String from, String to, String joinedTexts, String requestId, ITranslateListener cb) {
        // Sent as a one-element list, so the answer comes back through onResultList rather than
        // onResult.
        translateTextList(from, to, Collections.singletonList(joinedTexts), requestId, cb);
    }

    /** Nothing is held per engine: the HTTP client is ServiceLocator's. */
    public void release() {
    }

    /**
     * With no status, it reports SERVER_ERROR's message and code. A missing code or any code other
     * than OK's reports the server's message, with the server's code or SERVER_ERROR's code when
     * it is missing. Only OK's code returns true. The null test comes first because the comparison
     * unboxes the code. A RemoteException from the listener propagates to the caller's catch
     * block.
     */
    private static boolean ok(ResultStatus status, String requestId, ITranslateListener cb) throws RemoteException {
        if (status == null) {
            LogUtils.logWarn(TAG, "no answer for " + requestId);
            cb.onError(ErrorCode.SERVER_ERROR.getMessage(), ErrorCode.SERVER_ERROR.getErrorCode());
            return false;
        }
        if (status.code == null || status.code != ErrorCode.OK.getErrorCode()) {
            LogUtils.logWarn(TAG, requestId + " failed: " + status.code + " " + status.message);
            cb.onError(status.message, status.code == null ? ErrorCode.SERVER_ERROR.getErrorCode() : status.code);
            return false;
        }
        return true;
    }

    private static void fail(Exception e, String requestId, ITranslateListener cb) {
        LogUtils.logWarn(TAG, requestId + " failed: " + e);
        try {
            // String.valueOf turns a null exception message into "null". A RemoteException here is
            // only logged, because the listener's process can no longer be reached.
            cb.onError(String.valueOf(e.getMessage()), ErrorCode.SERVER_ERROR.getErrorCode());
        } catch (RemoteException remoteException) {
            LogUtils.logWarn(TAG, "listener is gone: " + remoteException);
        }
    }
}
