// Stand-in for the relocated OAID library (com.sybetro.library.oaid): this host has no vendor OAID service,
// so the provider reports OAID as unsupported and an asked-for id ends in onOAIDGetError.
package com.sybetro.library.oaid;

import android.content.Context;

public final class DeviceID implements IDeviceId {
    private DeviceID() {
    }

    public static IDeviceId with(Context context) {
        return new DeviceID();
    }

    @Override
    public boolean supportOAID() {
        return false;
    }

    @Override
    public void doGet(IOAIDGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID not supported"));
    }
}
