/*
 * Groups recognition settings (AsrParameter) and translation settings (MtParameter) under one
 * object; either may stay null, and toString embeds each part's own text.
 */
package com.coloros.translate.engine.asr.params;

import androidx.annotation.Keep;

@Keep
public class Params {

    private AsrParameter asr;

    private MtParameter mt;

    public AsrParameter getAsr() {
        return asr;
    }

    public MtParameter getMt() {
        return mt;
    }

    public void setAsr(AsrParameter asr) {
        this.asr = asr;
    }

    public void setMt(MtParameter mt) {
        this.mt = mt;
    }

    @Override
    public String toString() {
        return "Params [asr=" + asr + ", mt=" + mt + "]";
    }
}
