package network;

import com.coloros.translate.engine.common.net.HttpClientFactory;
import com.google.gson.Gson;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oa.b_2;
import qa.f_2;
import qa.u_2;
import z9.a0_2;
import z9.d0_2;
import z9.e0_2;
import z9.f0_2;
import z9.g0_2;

/**
 * Turns an API interface into calls on the signed client that HttpClientFactory builds, so every
 * request carries its headers and sign. A method's {@code @f_2} names the path under the base URL.
 * A {@code @u_2} Map parameter is sent as a JSON body and a Wire message parameter as protobuf,
 * both by POST; a method with neither is a GET. A method returning {@link b_2} gets an
 * asynchronous call on the raw body; one returning {@link Call} gets a call whose execute()
 * answers the body decoded as the declared type: a Wire message by its adapter, anything else
 * from JSON.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /** The servers' address; the system property "translate.server.url" or setBaseUrl changes it. */
    private static volatile String sBaseUrl = System.getProperty("translate.server.url", "https://api.service.example");

    private final Gson mGson = new Gson();

    private a0_2 mClient;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    private synchronized a0_2 client() {
        if (mClient == null) {
            mClient = HttpClientFactory.createClient();
        }
        return mClient;
    }

    public <T> T get(Class<T> api) {
        return create(api);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            final d0_2 request = buildRequest(method, args);
            if (method.getReturnType() == b_2.class) {
                return new b_2<g0_2>(client().c(request), body -> body);
            }
            final Type bodyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            return (Call<Object>) () -> execute(request, bodyType);
        });
    }

    private d0_2 buildRequest(Method method, Object[] args) {
        d0_2.a_2 builder = new d0_2.a_2().j(sBaseUrl + method.getAnnotation(f_2.class).value());
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] instanceof Message) {
                builder.g(e0_2.e(null, ((Message<?, ?>) args[i]).encode()));
            } else if (args[i] instanceof Map && method.getParameters()[i].isAnnotationPresent(u_2.class)) {
                builder.g(e0_2.e(null, mGson.toJson(args[i]).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return builder.b();
    }

    private Response<Object> execute(d0_2 request, Type bodyType) throws IOException {
        f0_2 response = client().c(request).d();
        g0_2 body = response.a();
        try {
            if (body == null || response.d() / 100 != 2) {
                return new Response<>(null);
            }
            if (bodyType instanceof Class && Message.class.isAssignableFrom((Class<?>) bodyType)) {
                return new Response<>(ProtoAdapter.get((Class<?>) bodyType).decode(body.b()));
            }
            return new Response<>(mGson.fromJson(body.U(), bodyType));
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /** A request made from an API method, sent when execute() is called. */
    public interface Call<T> {
        Response<T> execute() throws IOException;
    }

    /** The decoded body, which is null unless the status is 2xx. */
    public static final class Response<T> {
        private final T mBody;

        Response(T body) {
            mBody = body;
        }

        public T getBody() {
            return mBody;
        }
    }
}
