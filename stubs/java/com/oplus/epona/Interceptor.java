// Stand-in for the Epona IPC SDK's interceptor (outside code): intercept(chain) handles a request or
// proceeds down the chain (Chain: request(), proceed(), isAsync(), callback()).
package com.oplus.epona;

public interface Interceptor {
    void intercept(Chain chain);

    interface Chain {
        Request request();

        void proceed();

        boolean isAsync();

        Call.Callback callback();
    }
}
