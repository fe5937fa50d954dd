package com.coloros.translate.engine.online;

/**
 * Beans of the online translation supplier's answers.
 */
public class InstituteTranslateWrapper {

    public static class AliTranslateSDK {

        /** The data of the supported-language answer. */
        public static class AliSupportTranslateLanguage {
            public SupportLanguage.SupportLanguageConfig config;
        }
    }
}
