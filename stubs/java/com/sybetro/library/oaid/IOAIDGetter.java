// Stand-in for the relocated OAID library: the callback of IDeviceId.doGet.
package com.sybetro.library.oaid;

public interface IOAIDGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception e);
}
