package com.coloros.translate.engine.online;

import com.coloros.translate.engine.common.net.ResponseBean;

import network.ServiceLocator;

import qa.f_2;

/**
 * The translation server's access API, made by ServiceLocator.
 */
public interface LanguageApi {

    /** The languages the online translation supports. */
    @f_2("/translate/v1/language")
    ServiceLocator.Call<ResponseBean<InstituteTranslateWrapper.AliTranslateSDK.AliSupportTranslateLanguage>> getSupportLanguage();
}
