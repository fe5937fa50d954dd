/*
 * Plain mutable bean of speech recognition settings, filled through setters and read through
 * getters, with no validation or derived state; Params holds it as the asr part of a Parameter
 * request.
 */
package com.coloros.translate.engine.asr.params;

import androidx.annotation.Keep;

@Keep
public class AsrParameter {

    /**
     * 采样率
     */
    private Integer sampleRate;

    /**
     * 声道数
     */
    private Integer channel;

    /**
     * 音频格式
     */
    private String encoding;

    /**
     * 语言
     */
    private String language;

    /**
     * 是否使用时间戳
     */
    private boolean useTime;

    /**
     * 是否添加标点符号, 默认为否
     */
    private boolean punctuate;

    /**
     * sampleRate and channel are boxed Integer, so they read back as null until set, while the two
     * boolean flags start false.
     */
    public Integer getChannel() {
        return channel;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getLanguage() {
        return language;
    }

    public Integer getSampleRate() {
        return sampleRate;
    }

    public boolean isPunctuate() {
        return punctuate;
    }

    public boolean isUseTime() {
        return useTime;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPunctuate(boolean punctuate) {
        this.punctuate = punctuate;
    }

    public void setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setUseTime(boolean useTime) {
        this.useTime = useTime;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; an unset Integer or String field appears as the
        // text null.
        return "AsrParameter [sampleRate=" + sampleRate + ", channel=" + channel + ", encoding=" + encoding + ", language=" + language + ", useTime=" + useTime
                + ", punctuate=" + punctuate + "]";
    }
}
