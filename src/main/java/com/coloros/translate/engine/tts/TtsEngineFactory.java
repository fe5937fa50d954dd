/*
 * Factory whose create call returns a new TtsEngine for the given context each time.
 */
package com.coloros.translate.engine.tts;

import android.content.Context;

import factory.EngineFactory;

public class TtsEngineFactory implements EngineFactory {
    @Override
    public Object create(Context context) {
        return new TtsEngine(context);
    }
}
