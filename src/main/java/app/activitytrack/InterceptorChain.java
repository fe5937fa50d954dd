/*
 * Walks a request through a list of interceptors, with one chain object per position. proceed
 * gives the interceptor at the current index a new chain that points one step further, so an
 * interceptor continues by calling proceed on the chain it receives. Every chain shares the same
 * request, callback and async flag. With two interceptors, the chain at 0 calls the first with a
 * chain at 1, that chain calls the second with a chain at 2, and proceed at 2 reports failure.
 */
package app.activitytrack;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import java.util.ArrayList;
import java.util.List;

public class InterceptorChain implements com.oplus.epona.Interceptor.Chain {
    public final List<com.oplus.epona.Interceptor> interceptors = new ArrayList<>();
    public final int index;
    public final Request request;
    public final Call.Callback callback;
    public final boolean async;

    public InterceptorChain(List<com.oplus.epona.Interceptor> interceptors,
                            int index,
                            Request request,
                            Call.Callback callback,
                            boolean async) {
        // The list is copied, so later changes to the caller's list leave this chain unchanged.
        this.interceptors.addAll(interceptors);
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public void proceed() {
        // When the position runs past the last interceptor, the callback gets Response.failure with a
        // message naming the component and action.
        if (index < interceptors.size()) {
            InterceptorChain next = createNext(index + 1);
            interceptors.get(index).intercept(next);
        } else {
            String message = request.getComponentName()
                    + "#"
                    + request.getActionName()
                    + " cannot be proceeded";
            callback.onReceive(Response.failure(message));
        }
    }

    @Override
    public boolean isAsync() {
        return async;
    }

    @Override
    public Call.Callback callback() {
        return callback;
    }

    public final InterceptorChain createNext(int nextIndex) {
        return new InterceptorChain(interceptors, nextIndex, request, callback, async);
    }
}
