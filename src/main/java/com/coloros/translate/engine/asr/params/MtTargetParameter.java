/*
 * Describes one translation target: a target language plus two flags, one for translation results
 * and one for final results, with useTran starting true and useFinalTran false.
 */
package com.coloros.translate.engine.asr.params;

import androidx.annotation.Keep;

@Keep
public class MtTargetParameter {

    /**
     * 翻译目标语言
     */
    private String to;

    /**
     * 是否返回翻译结果, 默认为 true
     */
    private boolean useTran = true;

    /**
     * 是否返回最终翻译结果, 默认为 false
     */
    private boolean useFinalTran;

    public String getTo() {
        return to;
    }

    public boolean isUseFinalTran() {
        return useFinalTran;
    }

    /**
     * Returns true unless setUseTran(false) was called, because the field is initialised to true.
     */
    public boolean isUseTran() {
        return useTran;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUseFinalTran(boolean useFinalTran) {
        this.useFinalTran = useFinalTran;
    }

    public void setUseTran(boolean useTran) {
        this.useTran = useTran;
    }

    @Override
    public String toString() {
        return "MtParameter [to=" + to + ", useTran=" + useTran + ", useFinalTran=" + useFinalTran + "]";
    }
}
