package app.asr;

import android.content.Context;

/**
 * The wrappers' name for their RecognizerConnector.
 */
public class AsrClient extends RecognizerConnector {
    public AsrClient(Context context) {
        super(context);
    }
}
