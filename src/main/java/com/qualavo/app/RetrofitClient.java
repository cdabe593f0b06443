/*
 * Builds one shared Retrofit instance the first time it is needed and returns ApiService proxies
 * backed by it. The first getInstance call creates a TokenManager and an HTTP client whose
 * interceptor adds a Bearer token to non-auth requests. On a 401 from any other endpoint, that
 * interceptor clears the stored token and starts LoginActivity. Later calls reuse the cached
 * Retrofit and only create a new proxy. The lock on the singleton keeps two threads calling at
 * once from building two clients.
 */
package com.qualavo.app;

import runtime.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.RequestBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import connection.RealInterceptorChain;

import text.StringsKt;

import headers.HeadersBuilder;

import retrofit.Retrofit;
import retrofit.ServiceInvocationHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import http.HttpUrl;
import http.Interceptor;
import http.OkHttpClient;
import http.OkHttpClientBuilder;
import http.Response;

import util.Util;

public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();
    /**
     * Set once inside the synchronized block of getInstance and never reset, so every proxy shares
     * one client and interceptor.
     */
    private static Retrofit retrofitInstance;

    private RetrofitClient() {
    }

    /**
     * Returns a new proxy on every call even though the Retrofit behind it is cached. The passed
     * context matters only on the first call, and only through its application context.
     */
    public final ApiService getInstance(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (retrofitInstance == null) {
            synchronized (this) {
                // Second check inside the lock: a thread that waited here sees the instance the
                // first thread built and skips rebuilding it.
                if (retrofitInstance == null) {
                    // The application context is what the interceptor and TokenManager hold for
                    // the life of the client, so no activity is kept alive by them.
                    Context appContext = context.getApplicationContext();
                    Intrinsics.checkNotNull(appContext);
                    final TokenManager tokenManager = new TokenManager(appContext);

                    OkHttpClientBuilder clientBuilder = new OkHttpClientBuilder();
                    // Runs for every request on the shared client and reads the token fresh each
                    // time, so a token saved or cleared later takes effect on the next request
                    // without rebuilding the client.
                    Interceptor authInterceptor = chain -> {
                        Intrinsics.checkNotNullParameter(chain, "chain");
                        RealInterceptorChain realChain = (RealInterceptorChain) chain;
                        requests.Request originalRequest = realChain.request;

                        String url = ((HttpUrl) originalRequest.url).encodedPath();
                        // A plain substring test on the encoded path, so any longer path that
                        // contains one of these segments is also treated as an auth endpoint and
                        // gets no header.
                        boolean isAuthEndpoint = StringsKt.contains(url, "jwt-auth/v1/token", false)
                                || StringsKt.contains(url, "myapp/v1/otp/request", false)
                                || StringsKt.contains(url, "myapp/v1/otp/verify", false);

                        String token = tokenManager.getToken();
                        requests.Request updatedRequest = originalRequest;
                        // A null or blank token leaves the request untouched. Otherwise set
                        // replaces any Authorization header the caller already added instead of
                        // adding a second one.
                        if (!isAuthEndpoint && token != null && !StringsKt.isBlank(token)) {
                            RequestBuilder builder = originalRequest.newBuilder();
                            Intrinsics.checkNotNullParameter("Bearer " + token, "value");
                            ((HeadersBuilder) builder.headers).set("Authorization", "Bearer " + token);
                            updatedRequest = builder.build();
                        }

                        Response response = realChain.proceed(updatedRequest);
                        // On 401 outside the auth endpoints, drop the session and go back to login
                        if (response.code == 401 && !isAuthEndpoint) {
                            // Login endpoints are excluded from this branch, so a failed login
                            // returns its 401 without restarting the login screen.
                            tokenManager.clearToken();
                            Intent intent = new Intent(appContext, LoginActivity.class);
                            intent.setFlags(268468224);
                            appContext.startActivity(intent);
                        }
                        // The 401 response is still returned, so the caller sees the failure as
                        // well as the redirect.
                        return response;
                    };

                    clientBuilder.interceptors.add(authInterceptor);
                    TimeUnit unit = TimeUnit.SECONDS;
                    Intrinsics.checkNotNullParameter(unit, "unit");
                    // Timeouts are 15 seconds to connect, 30 to read and 15 to write.
                    clientBuilder.connectTimeout = Util.checkDuration(15L, unit);
                    clientBuilder.readTimeout = Util.checkDuration(30L, unit);
                    clientBuilder.writeTimeout = Util.checkDuration(15L, unit);

                    // Lenient mode lets Gson accept JSON that strict parsing would reject.
                    final Gson gson = new GsonBuilder().setLenient().create();
                    builders.RetrofitBuilder retrofitBuilder = new builders.RetrofitBuilder(9);
                    retrofitBuilder.prepare();
                    retrofitBuilder.callFactory = new OkHttpClient(clientBuilder);
                    // Converter factories are tried in the order added, so the default factory
                    // gets first pick and Gson handles the remaining types.
                    retrofit.DefaultConverterFactory converterFactory = new retrofit.DefaultConverterFactory(2);
                    ((ArrayList) retrofitBuilder.converterFactories).add(converterFactory);
                    if (gson == null) {
                        throw new NullPointerException("gson == null");
                    }
                    converters.GsonConverterFactory gsonFactory = new converters.GsonConverterFactory(gson);
                    ((ArrayList) retrofitBuilder.converterFactories).add(gsonFactory);
                    // Assigned last, so the outer null check stays true until the builder has
                    // finished.
                    retrofitInstance = retrofitBuilder.build();
                }
            }
        }

        Retrofit instance = retrofitInstance;
        Intrinsics.checkNotNull(instance);
        Class<?> cls = ApiService.class;
        // The service must be an interface, and neither it nor any interface it extends may
        // declare type parameters.
        if (!cls.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        } else {
            Deque<Class<?>> deque = new ArrayDeque<>(1);
            deque.add(cls);

            // Breadth-first walk over ApiService and all its superinterfaces; a generic
            // superinterface is reported as that interface's name, followed by "which is an
            // interface of" and the ApiService name.
            while (!deque.isEmpty()) {
                Class<?> current = deque.removeFirst();
                if (current.getTypeParameters().length != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Type parameters are unsupported on ");
                    sb.append(current.getName());
                    if (current != cls) {
                        sb.append(" which is an interface of ");
                        sb.append(cls.getName());
                    }
                    throw new IllegalArgumentException(sb.toString());
                }
                Collections.addAll(deque, current.getInterfaces());
            }

            // Every method call on the proxy is handled by ServiceInvocationHandler, using the
            // shared Retrofit instance.
            Object proxy = Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new ServiceInvocationHandler(instance));
            Intrinsics.checkNotNullExpressionValue(proxy, "create(...)");
            return (ApiService) proxy;
        }
    }
}
