package com.coloros.translate.engine.online;

import java.util.List;

public class SupportLanguage {

    /** The language codes the online translation supports. */
    public static class SupportLanguageConfig {
        public List<String> languages;
    }
}
