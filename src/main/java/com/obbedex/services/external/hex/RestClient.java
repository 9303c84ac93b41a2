/*
 * Turns an API interface into a dynamic proxy whose calls build request objects that later run on
 * a thread pool. Each invoked method is resolved once into a cached NetMethod. A fresh instance of
 * the method's return type is built and, when that type accepts NetCall, initialized with this
 * client, the NetMethod and the call arguments. Requests come back through enqueue, which wraps
 * them in a RequestTask on the shared executor. The Builder supplies the base URL and HTTP client
 * before construction.
 */
package com.obbedex.services.external.hex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * NOTE : 网络请求客户端对外接口
 */
public class RestClient {

    /**
     * Keyed by the interface Method and guarded by synchronizing on the map itself, so each method
     * is built once even under concurrent calls.
     */
    private final Map<Method, NetMethod> methodCache = new LinkedHashMap<Method, NetMethod>();
    private ExecutorService executor;
    private String baseUrl;
    private ResultCallback httpClient;

    private RestClient(Builder builder) {
        // Each client owns a fixed pool of six threads, shared by enqueue and post.
        this.executor = Executors.newFixedThreadPool(6);
        this.baseUrl = builder.baseUrl;
        this.httpClient = builder.httpClient;
    }

    private NetMethod getServiceMethod(Method method) {
        synchronized (methodCache) {
            NetMethod ret = methodCache.get(method);
            if (ret == null) {
                ret = new NetMethod.Builder(this, method).build();
                methodCache.put(method, ret);
            }
            return ret;
        }
    }

    private ResultCallback createDefaultHttpClient() {
        return new HttpUrlConnectionClient();
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        ApiPreconditions.validateApiInterface(service);
        return (T) Proxy.newProxyInstance(
                service.getClassLoader(),
                new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
                        NetMethod netMethod = getServiceMethod(method);
                        Class<?> mRetClass = method.getReturnType();

                        // The return type needs an accessible no-argument constructor; otherwise
                        // newInstance throws and the proxy call fails.
                        Object mRet = mRetClass.newInstance();

                        // True when NetCall is the return type or a subtype of it. Only then is
                        // the reflective init(RestClient, NetMethod, Object[]) called; other
                        // return types come back uninitialized.
                        if (mRetClass.isAssignableFrom(NetCall.class)) {
                            Method mInit = mRetClass.getDeclaredMethod("init", RestClient.class, NetMethod.class, Object[].class);
                            mInit.invoke(mRet, RestClient.this, netMethod, (Object[]) args);
                        }

                        return mRet;
                    }
                });
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    void enqueue(NetMethod method, ApiCallback callback, Object... params) {
        // If the Builder supplied no client, the first enqueue creates an HttpUrlConnectionClient
        // and keeps it for later calls.
        if (null == httpClient) {
            httpClient = createDefaultHttpClient();
        }
        executor.execute(new RequestTask(httpClient, method.toRequest(params), callback));
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public static class Builder {
        private ResultCallback httpClient;
        private String baseUrl;

        public Builder() {
        }

        public Builder setHttpClient(ResultCallback httpClient) {
            //noinspection ConstantConditions
            ApiPreconditions.requireNonNullWithMessage(httpClient, "httpClient == null");
            this.httpClient = httpClient;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            //noinspection ConstantConditions
            ApiPreconditions.requireNonNullWithMessage(baseUrl, "baseUrl == null");
            this.baseUrl = baseUrl;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
