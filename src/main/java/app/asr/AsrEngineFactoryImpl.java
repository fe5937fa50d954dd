package app.asr;

import android.content.Context;

import com.coloros.translate.engine.IRegisterListener;

import provider.IEngineFactory;

/**
 * Makes the recognition engines. A real-time type names its wrapper: screen or microphone
 * subtitles, the microphone, or audio the client pushes; any other id gets the one-shot engine.
 */
public class AsrEngineFactoryImpl implements IEngineFactory {
    /** Subtitles: with AsrParams.mode 3 the device's playback audio, else the microphone. */
    public static final String TYPE_SCREEN = "short_rtasr_recorder_support_record_media";
    /** The microphone. */
    public static final String TYPE_RECORDER = "long_rtasr_recorder";
    /** Audio the client sends with sendAudioBytes. */
    public static final String TYPE_NO_RECORDER = "long_rtasr_no_recorder";

    @Override
    public void getSupportLanguage(IRegisterListener listener) {
    }

    /** context must be the service itself: the screen wrapper starts its consent activity from it. */
    @Override
    public Object createEngine(Context context, String engineId, String pkgName) {
        switch (String.valueOf(engineId)) {
            case TYPE_SCREEN:
                return new RtAsrEngine(new ScreenAsrWrapper(context));
            case TYPE_RECORDER:
                return new RtAsrEngine(new LongRtAsrWithRecorderWrapper(context));
            case TYPE_NO_RECORDER:
                return new RtAsrEngine(new NoRecorderAsrWrapper(context));
            default:
                return new AsrEngine();
        }
    }
}
