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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import webapi.ApiCall;
import webapi.Endpoint;
import webapi.ParamMap;

/**
 * Turns an API interface into calls on the signed client that HttpClientFactory builds, so every
 * request carries its headers and sign. A method's {@code @Endpoint} names the path under the base URL.
 * A {@code @ParamMap} Map parameter is sent as a JSON body and a Wire message parameter as protobuf,
 * both by POST; a method with neither is a GET. A method returning {@link ApiCall} gets an
 * asynchronous call on the raw body; one returning {@link Call} gets a call whose execute()
 * answers the body decoded as the declared type: a Wire message by its adapter, anything else
 * from JSON.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /** The servers' address; the system property "translate.server.url" or setBaseUrl changes it. */
    private static volatile String sBaseUrl = System.getProperty("translate.server.url", "https://api.service.example");

    private final Gson mGson = new Gson();

    private OkHttpClient mClient;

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

    private synchronized OkHttpClient client() {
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
            final Request request = buildRequest(method, args);
            if (method.getReturnType() == ApiCall.class) {
                return new ApiCall<ResponseBody>(client().newCall(request), body -> body);
            }
            final Type bodyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            return (Call<Object>) () -> execute(request, bodyType);
        });
    }

    private Request buildRequest(Method method, Object[] args) {
        Request.Builder builder = new Request.Builder().url(sBaseUrl + method.getAnnotation(Endpoint.class).value());
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] instanceof Message) {
                builder.post(RequestBody.create(((Message<?, ?>) args[i]).encode(), null));
            } else if (args[i] instanceof Map && method.getParameters()[i].isAnnotationPresent(ParamMap.class)) {
                builder.post(RequestBody.create(mGson.toJson(args[i]).getBytes(StandardCharsets.UTF_8), null));
            }
        }
        return builder.build();
    }

    private Response<Object> execute(Request request, Type bodyType) throws IOException {
        okhttp3.Response response = client().newCall(request).execute();
        ResponseBody body = response.body();
        try {
            if (body == null || response.code() / 100 != 2) {
                return new Response<>(null);
            }
            if (bodyType instanceof Class && Message.class.isAssignableFrom((Class<?>) bodyType)) {
                return new Response<>(ProtoAdapter.get((Class<?>) bodyType).decode(body.bytes()));
            }
            return new Response<>(mGson.fromJson(body.string(), bodyType));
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
