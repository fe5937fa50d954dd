package app.asr;

import android.content.Context;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.supplier.SupplierListParser;

import com.coloros.translate.engine.common.net.CommonInterceptor;
import com.coloros.translate.engine.common.utils.ErrorCode;

import ka.h_2;

import translate.util.LogUtils2;
import translate.util.RouteHelper;
import translate.util.SignatureUtils;
import translate.util.ThreadPoolUtil;

import network.NetworkUtils;

import z9.d0_2;
import z9.f0_2;
import z9.j0_2;
import z9.k0_2;

/**
 * WebSocket 生命周期管理.
 */

public class WsManager implements SpeechRecognizer {

    /**
     * Static, so one count is shared by every WsManager instance.
     */
    public static int reconnectCount = 0;
    /**
     * Reconnect delay in milliseconds: 2000 ms = 2 seconds.
     */
    private static final long RECONNECT_TIME = 2000;
    public Context context;
    public boolean reconnectEnabled;
    public r0Listener listenerPlaceholder;
}
