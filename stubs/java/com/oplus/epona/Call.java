// Stand-in for the Epona IPC SDK's call (outside code): only its result callback.
package com.oplus.epona;

public class Call {
    public interface Callback {
        void onReceive(Response response);
    }
}
