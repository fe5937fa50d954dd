package app.asr;

import com.coloros.translate.engine.IAsrEngine;

import engine.Engine;

/**
 * The one-shot recognition engine handed out by generateAsrEngine. Its interface carries no call,
 * so it holds nothing to free.
 */
public class AsrEngine extends IAsrEngine.Stub implements Engine {
    @Override
    public void destroy() {
    }
}
