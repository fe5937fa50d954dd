/*
 * Carries the translation part of a request as a list of MtTargetParameter entries, one per
 * target, set and read as a whole.
 */
package com.coloros.translate.engine.asr.params;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MtParameter {

    private List<MtTargetParameter> target;


    public List<MtTargetParameter> getTarget() {
        return target;
    }

    public void setTarget(List<MtTargetParameter> target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "MtParameter [target=" + target + "]";
    }
}
