package app.activitytrack;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Each link holds its own copy of the interceptors and a position in them.
 */
public class InterceptorChain implements com.oplus.epona.d_2.a_2 {
    public final List<com.oplus.epona.d_2> interceptors = new ArrayList<>();
    public final int index;
    public final Request request;
    public final Call.Callback callback;
    public final boolean async;

    public InterceptorChain(List<com.oplus.epona.d_2> interceptors,
                            int index,
                            Request request,
                            Call.Callback callback,
                            boolean async) {
        // Copied, so later changes to the caller's list don't reach this chain.
        this.interceptors.addAll(interceptors);
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    @Override
    public Request a() {
        return request;
    }

    @Override
    public void b() {
        // When the position runs past the last interceptor, the callback gets Response.b with a
        // message naming the component and action.
        if (index < interceptors.size()) {
            InterceptorChain next = createNext(index + 1);
            interceptors.get(index).a(next);
        } else {
            String message = request.getComponentName()
                    + "#"
                    + request.getActionName()
                    + " cannot be proceeded";
            callback.onReceive(Response.b(message));
        }
    }

    @Override
    public boolean c() {
        return async;
    }

    @Override
    public Call.Callback callback() {
        return callback;
    }

    /**
     * The request, callback and async flag carry over unchanged.
     */
    public final InterceptorChain createNext(int nextIndex) {
        return new InterceptorChain(interceptors, nextIndex, request, callback, async);
    }
}
