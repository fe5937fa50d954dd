/*
 * Fetches offline-language download information from a server on a background looper and keeps the
 * accepted response for reuse. requestDownloadInfo posts message 101 carrying a new UpdateRequest
 * to QueryHandler, which calls handleDownloadMessage on the TranslateThread looper. A message
 * either replays lastResponse into the data manager or, while none is stored, posts the request,
 * reads the newest remote version into remoteVersion and caches the response once the data manager
 * accepts it. After either branch, if an installed language is older than remoteVersion, a
 * download service is started once, guarded by serviceStarted. DownloadCallback listeners hear of
 * each data change.
 */
package app.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.coloros.translate.engine.common.net.HttpClientHelper;
import com.coloros.translate.engine.offline.OfflineDataManager;
import com.coloros.translate.engine.offline.OfflineDownloadService;
import com.coloros.translate.engine.offline.OfflineLanguageCodes;

import java.util.ArrayList;

import translate.util.AppVersionUtil;
import translate.util.LogUtils;
import translate.util.TranslateThread;
import translate.util.WeakRefHandler;

public class DownloadQueryManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    public static volatile DownloadQueryManager instance;
    public final Context context;
    public final HttpClientHelper netClient;
    /**
     * Last response that offlineManager accepted; while non-empty, handleDownloadMessage replays
     * it instead of querying the server again.
     */
    public String lastResponse;
    public QueryHandler handler;
    public OfflineDataManager offlineManager;
    public volatile DownloadCallback listener;
    /**
     * Version from the first "data" entry of the latest response; the initial value 1 makes
     * needsUpdate return false.
     */
    public int remoteVersion;
    /**
     * Set once the download service has been started so later messages do not start it again.
     */
    public boolean serviceStarted;

    public DownloadQueryManager(Context context) {
        this.remoteVersion = 1;
        this.serviceStarted = false;
        this.context = context;
        this.netClient = HttpClientHelper.getInstance();
        this.offlineManager = OfflineDataManager.getInstance(context);
        // Messages run on the TranslateThread looper, so the blocking network post in
        // queryDownload happens there and not on the caller's thread.
        this.handler = new QueryHandler(this, TranslateThread.getLooper());
    }

    public static DownloadQueryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadQueryManager.class) {
                if (instance == null) {
                    // The application context is stored because the static instance outlives any
                    // single caller; the first caller's context is the one kept.
                    instance = new DownloadQueryManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final boolean needsUpdate() {
        ArrayList<String> allLanguageCode = OfflineLanguageCodes.getAllLanguageCode();
        ArrayList<Integer> languageVersions = AppVersionUtil.getLanguageVersions(context, allLanguageCode);
        // Until a response sets a different version, and also when the server reports 1, nothing
        // counts as updatable.
        if (remoteVersion == 1) {
            return false;
        }
        return hasUpdatableLanguage(languageVersions);
    }

    public final void handleDownloadMessage(Message msg) {
        LogUtils.logDebug("QueryDownloadManager", "handleDownloadMessage msg:" + msg.what);
        if (msg.what == 101) {
            // A cached accepted response is re-applied and listeners are told, with no network
            // call.
            if (!TextUtils.isEmpty(lastResponse) && offlineManager != null) {
                offlineManager.updateDownloadInfo(lastResponse);
                if (listener != null) {
                    listener.onDataChanged();
                }
            } else if (msg.obj instanceof UpdateRequest) {
                queryDownload((UpdateRequest) msg.obj);
            }
            // Runs after both branches, so a replayed response can also trigger the service.
            if (!serviceStarted && needsUpdate()) {
                serviceStarted = true;
                Intent intent = new Intent();
                intent.setClass(context, OfflineDownloadService.class);
                // NEW_TASK is added because the context here is the application context, not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            }
        }
    }

    public final void queryDownload(UpdateRequest request) {
        LogUtils.logDebug("QueryDownloadManager", "innerQueryDownload start");
        String response = netClient.post(request.getHeaders(), request.getUrl(), request.getPayload());
        LogUtils.logDebug("QueryDownloadManager", "response==" + response);
        // A null response leaves lastResponse empty, so the next message queries again; listeners
        // are not notified.
        if (response == null) {
            LogUtils.logError("QueryDownloadManager", "RequestTask server no response error");
            return;
        }
        // remoteVersion is updated before and regardless of whether offlineManager accepts the
        // response.
        updateByJson(response);
        // The response is cached only when updateDownloadInfo reports success, so a rejected one
        // is fetched again next time.
        if (offlineManager != null && offlineManager.updateDownloadInfo(response)) {
            lastResponse = response;
        }
        // Listeners are notified even when the data manager rejected the response.
        if (listener != null) {
            listener.onDataChanged();
        }
        LogUtils.logDebug("QueryDownloadManager", "innerQueryDownload finish!");
    }

    /**
     * True if any installed version is positive but below remoteVersion; with versions [0, 3, 5]
     * and remoteVersion 5, the 3 qualifies, while 0 is skipped as not installed.
     */
    public final boolean hasUpdatableLanguage(ArrayList<Integer> languageVersions) {
        for (Integer version : languageVersions) {
            if (version.intValue() < remoteVersion && version.intValue() > 0) {
                return true;
            }
        }
        return false;
    }

    public void requestDownloadInfo() {
        LogUtils.logDebug("QueryDownloadManager", "requestDownloadInfo");
        // Nothing is posted when there is no data manager, so no query or service start happens.
        if (offlineManager != null) {
            UpdateRequest request = new UpdateRequest();
            Message message = Message.obtain();
            message.what = 101;
            message.obj = request;
            handler.sendMessage(message);
        }
    }

    /**
     * Passing null clears the listener; a non-null one gets onListenerAttached immediately on the
     * caller's thread.
     */
    public void setListener(DownloadCallback listener) {
        this.listener = listener;
        if (offlineManager != null && this.listener != null) {
            this.listener.onListenerAttached();
        }
    }

    /**
     * Expects an object whose "data" array holds versioned entries; for {"data":[{"version":7}]}
     * remoteVersion becomes 7, while empty, unparsable or data-less input leaves it unchanged.
     */
    public final void updateByJson(String json) {
        if (TextUtils.isEmpty(json)) {
            LogUtils.logDebug("QueryDownloadManager", "updateByJson json is null");
            return;
        }

        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            JSONObject parsed = JSON.parseObject(json);
            jsonArray = parsed.getJSONArray("data");
            // Assigned only after getJSONArray succeeds, so any exception during parsing leaves
            // both variables null and the method returns early.
            jsonObject = parsed;
        } catch (Exception e) {
            LogUtils.logWarn("QueryDownloadManager", "updateByJson parseObject fail, json:" + json);
        }

        if (jsonObject == null || jsonArray == null || jsonArray.isEmpty()) {
            return;
        }

        JSONObject firstItem = jsonArray.getJSONObject(0);
        if (firstItem != null) {
            remoteVersion = firstItem.getIntValue("version");
        }
    }

    /**
     * Holds the manager through WeakRefHandler and forwards each message to handleDownloadMessage.
     */
    public static class QueryHandler extends WeakRefHandler<DownloadQueryManager> {
        public QueryHandler(DownloadQueryManager self, Looper looper) {
            super(self, looper);
        }

        @Override
        public void onMessage(Message msg, DownloadQueryManager self) {
            self.handleDownloadMessage(msg);
        }
    }
}
