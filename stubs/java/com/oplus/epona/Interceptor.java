// Stand-in for the Epona IPC SDK's obfuscated interceptor (outside code): a(chain) handles a request or
// proceeds down the chain (a_2: a() request, b() proceed, c() async, callback()).
package com.oplus.epona;

public interface d_2 {
    void a(a_2 chain);

    interface a_2 {
        Request a();

        void b();

        boolean c();

        Call.Callback callback();
    }
}
