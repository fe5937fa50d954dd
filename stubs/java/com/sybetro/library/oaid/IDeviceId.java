// Stand-in for the relocated OAID library: an OAID provider.
package com.sybetro.library.oaid;

public interface IDeviceId {
    boolean supportOAID();

    void doGet(IOAIDGetter getter);
}
