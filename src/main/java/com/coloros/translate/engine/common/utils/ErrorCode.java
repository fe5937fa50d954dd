package com.coloros.translate.engine.common.utils;

/**
 * Status codes the engines report to clients through onStatus, each with its message text. Not the
 * server's result codes (app.translate.ErrorCode).
 */
public enum ErrorCode {

    SUCCESS(0, "success"),
    FAILED(-1, "failed"),
    NO_NETWORK(-2, "no network"),
    SILENCE_TIMEOUT(-3, "silence timeout");

    private final int mCode;
    private final String mMessage;

    ErrorCode(int code, String message) {
        this.mCode = code;
        this.mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
