/*
 * Turns text into speech by sending it piece by piece to an online synthesis endpoint. The
 * returned MPEG audio is either queued on an AudioPlayer or handed to the listener. speak checks
 * the network, trims the text and cuts it into pieces. playList then sends one piece at a time and
 * requests the next from the response callback, so results stay in order. Errors reach the
 * listener as onStatus followed by onStop, and stop flushes the player and cancels the latest
 * request.
 */
package com.coloros.translate.engine.tts;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.translate.engine.common.utils.ErrorCode;
import com.coloros.translate.engine.info.TtsParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webapi.ApiCall;
import webapi.ApiCallback;
import webapi.ApiResponse;
import webapi.Endpoint;
import webapi.ParamMap;

import translate.util.LogUtils;

import network.NetworkUtils;
import network.ServiceLocator;

import okhttp3.ResponseBody;

public class OnlineTtsWrapper{

    /**
     * Holds only the latest request, since each playList overwrites it. stop therefore cancels
     * only the piece in flight.
     */
    public ApiCall<ResponseBody> call;
    public Context context;

    /**
     * One player thread per wrapper, created in the constructor and ended by release.
     */
    public AudioPlayer player;

    public OnlineTtsWrapper(Context context) {
        this.context = context;
        player = new AudioPlayer();
    }

    public void release() {
        player.release();
    }

    public interface TtsApi{
        @Endpoint("/translate/v3/rest/audio/tts")
        public ApiCall<ResponseBody> synthesize(@ParamMap Map<String, Object> params);
    }

    /**
     * Resolved from ServiceLocator once, when the wrapper is constructed.
     */
    public TtsApi api = ServiceLocator.getInstance().get(TtsApi.class);

    public void speak(String text, TtsParams params, TtsListenerWrapper listener) {
        // With no network, the listener gets NO_NETWORK and neither onStart nor onStop.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (null != listener) {
                listener.onStatus(ErrorCode.NO_NETWORK.getCode(), ErrorCode.NO_NETWORK.getMessage());
            }
            return;
        }

        // Null or empty text returns without any callback.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        text = text.trim();

        // 合成开始，回调onStart
        listener.onStart();

        List<String> textList = new ArrayList<>();
        // Only the first piece uses a 40-character limit, cut at the last space inside it. For
        // example, 50 characters with a space at index 30 give a 30-character head and a
        // 20-character remainder that starts with that space. With no space in the first 40
        // characters, the head is exactly 40.
        if (text.length() > 40) {
            String strHead = text.substring(0, 40);
            int lastSpace = strHead.lastIndexOf(" ");
            int iHeadLen = (lastSpace >= 0) ? lastSpace : 40;
            String strHeadText = text.substring(0, iHeadLen);
            textList.add(strHeadText);
            text = text.substring(iHeadLen);
        }
        // The remainder, or the whole text if it had 40 characters or fewer, is split on newlines
        // and empty lines are dropped. A head taken above keeps any newlines it contains.
        String [] textArray = text.split("\n");
        List<String> strSplitList = new ArrayList<>();
        for(String str: textArray){
            if(!str.equals(""))
                strSplitList.add(str);
        }
        for (String str: strSplitList) {
            // Each line is cut into pieces of at most 120 characters and appended after the head.
            splitLongText(textList, str);
        }

        playList(textList, params, listener);
    }

    /**
     * Appends text in pieces of at most 120 characters, each cut at the last space within its
     * first 120, and recurses on the rest. For example, 300 characters with no spaces give pieces
     * of 120, 120 and 60. A space at index 0 is ignored, so no piece is empty.
     */
    public final void splitLongText(List<String> textList, String text) {
        if (TextUtils.isEmpty(text)) {
            LogUtils.logDebug("ColorOnlineTtsWrapper", "splitText text is null");
            return;
        }
        int length = text.length();
        if (length > 120) {
            String strHead = text.substring(0, 120);
            int lastSpace = strHead.lastIndexOf(" ");
            int iHeadLen = (lastSpace > 0) ? lastSpace : 120;
            String strHeadText = text.substring(0, iHeadLen);
            textList.add(strHeadText);
            String strUnreadText = text.substring(iHeadLen);
            LogUtils.logDebug("ColorOnlineTtsWrapper", "splitText, textBefore = " + strHeadText
                    + "\ntextAfter = " + strUnreadText
                    + "\ntextList size = " + textList.size());

            splitLongText(textList,strUnreadText);
        }else{
            textList.add(text);
            LogUtils.logDebug("ColorOnlineTtsWrapper", "splitText " + text
                    + "\ntextList size = " + textList.size());
        }
    }

    /**
     * Sends and removes only the first piece. The next piece is requested after this one's audio
     * is queued or handed to the listener, so pieces arrive in order. An empty list just calls onStop.
     */
    public final void playList(List<String> textList, TtsParams params, TtsListenerWrapper listener) {
        if (textList == null || textList.size() <= 0) {
            LogUtils.logError("ColorOnlineTtsWrapper", "list size = 0");
            listener.onStop();
            return;
        }

        // Pieces are taken from the front of the caller's list, which shrinks as pieces are sent.
        String strText = textList.get(0);
        textList.remove(0);
        LogUtils.logDebug("ColorOnlineTtsWrapper", "playText " + strText
                + "\nlist size = " + textList.size());
        Map<String, Object> requestParam = new HashMap<String, Object>();

        // Speaker id depends on language and voice. zh gives 1 for xiaogang and 0 otherwise, en
        // gives 8 for xiaogang and 2 otherwise, and any other language keeps 0.
        int speakId = 0;
        if("zh".equals(params.language)){
            if("xiaogang".equals(params.voice)){
                speakId =1;
            }else{
                speakId =0;
            }

        }else if ("en".equals(params.language)){
            if("xiaogang".equals(params.voice)){
                speakId = 8;
            }else{
                speakId = 2;
            }
        }
        requestParam.put("speakerId", speakId);
        requestParam.put("inText", strText);
        requestParam.put("language", params.language);
        requestParam.put("encoding", 1);
        requestParam.put("speed", 1.0F);
        requestParam.put("volume", 1.0F);
        requestParam.put("pitch", 1.0F);
        call = api.synthesize(requestParam);
        // The next piece is requested from inside this callback, so the pieces of one speak call
        // are sent one after another.
        call.enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onResponse(ApiCall<ResponseBody> call, ApiResponse<ResponseBody> response) {
                String errorMsg = "";
                if (response.isSuccessful() && response.body() != null) {
                    ResponseBody body = response.body();
                    String mediaType = "";
                    if (body.contentType() != null) {
                        mediaType = body.contentType().toString();
                    }
                    try {
                        // Only a body whose content type contains audio/mpeg counts as audio. A
                        // successful response of any other type is reported with its HTTP code and
                        // message.
                        if (!TextUtils.isEmpty(mediaType) && mediaType.contains("audio/mpeg")) {
                            final byte[] audioBytes = body.bytes();
                            LogUtils.logDebug("ColorOnlineTtsWrapper", "get audio byte size = " + audioBytes.length);
                            if(params.isAutoPlay){
                                // isLast is true only for the final piece, so the player calls
                                // onStop after writing that chunk instead of this callback.
                                player.enqueue(new AudioPlayer.AudioChunk(audioBytes, listener,textList.size() == 0));

                                if(textList.size() > 0){
                                    playList(textList,params,listener);
                                }
                            }else{
                                // Without autoplay, each piece's bytes go straight to the
                                // listener, and onStop follows the last piece.
                                listener.onTtsResult(audioBytes);
                                if(textList.size() > 0){
                                    playList(textList,params,listener);
                                }else{
                                    listener.onStop();
                                }
                            }

                        }else{
                            errorMsg = response.message();
                            LogUtils.logDebug("ColorOnlineTtsWrapper", "The POST request failed: " + errorMsg);
                            reportError(response.code(), errorMsg);
                        }
                    }catch (Exception e){
                        LogUtils.logErrorEx("ColorOnlineTtsWrapper", "playtext error", e);
                        reportError(ErrorCode.FAILED.getCode(), ErrorCode.FAILED.getMessage());
                    }
                    // The body is closed once it has been handled, on both the audio and the
                    // non-audio path.
                    body.close();
                } else {
                    try {
                        // The error body supplies the server's text. If reading it fails, the
                        // message stays empty.
                        errorMsg = response.errorBody().string();
                    } catch (IOException e) {
                        LogUtils.logErrorEx("ColorOnlineTtsWrapper", "", e);
                    }
                    LogUtils.logDebug("ColorOnlineTtsWrapper", "tts error:" + errorMsg);
                    reportError(response.code(), errorMsg);
                }
            }

            @Override
            public void onFailure(ApiCall<ResponseBody> call, Throwable t) {
                // A transport failure ends the utterance with onStop only, without onStatus, and
                // the remaining pieces are not sent.
                LogUtils.logDebugEx("ColorOnlineTtsWrapper", "playtext onFailure ", t);
                listener.onStop();
            }

            // Shared error path for a non-audio type, a failed status or an exception. It sends
            // the status, then onStop, and the remaining pieces are not requested.
            public final void reportError(int code, String msg) {
                listener.onStatus(code, msg);
                listener.onStop();
            }
        });

    }


    /**
     * Silences queued and playing audio first, then cancels the most recent request if it has been
     * started.
     */
    public void stop() {
        player.flushPlayback();
        if (null != call && call.isExecuted()) {
            call.cancel();
        }
    }
}
