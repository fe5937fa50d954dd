/*
 * Top-level request bean pairing a command string with a Params holder of asr and mt settings;
 * both start null, and toString nests the Params text.
 */
package com.coloros.translate.engine.asr.params;

import androidx.annotation.Keep;

@Keep
public class Parameter {

    private String command;

    private Params params;

    public String getCommand() {
        return command;
    }

    public Params getParams() {
        return params;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "Parameter [command=" + command + ", params=" + params + "]";
    }
}
