package com.coloros.translate.engine.online;

import com.coloros.translate.engine.common.net.ResponseBean;

import network.ServiceLocator;

import webapi.Endpoint;

/**
 * The translation server's access API, made by ServiceLocator.
 */
public interface LanguageApi {

    /** The languages the online translation supports. */
    @Endpoint("/translate/v1/language")
    ServiceLocator.Call<ResponseBean<InstituteTranslateWrapper.AliTranslateSDK.AliSupportTranslateLanguage>> getSupportLanguage();
}
