/*
 * Builds one shared Retrofit instance the first time it is needed and returns ApiService proxies
 * backed by it. The first getInstance call creates a TokenManager and an HTTP client whose
 * interceptor adds a Bearer token to non-auth requests. On a 401 from any other endpoint, that
 * interceptor clears the stored token and starts LoginActivity. Later calls reuse the cached
 * Retrofit and only create a new proxy. The lock on the singleton keeps two threads calling at
 * once from building two clients.
 */
package com.qualavo.app;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.text.StringsKt;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();
    /**
     * Set once inside the synchronized block of getInstance and never reset, so every proxy shares
     * one client and interceptor.
     */
    private static volatile Retrofit retrofitInstance;

    private RetrofitClient() {
    }

    /**
     * Returns a new proxy on every call even though the Retrofit behind it is cached. The passed
     * context matters only on the first call, and only through its application context.
     */
    public static final ApiService getInstance(final Context context) throws java.security.GeneralSecurityException, java.io.IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        if (retrofitInstance == null) {
            synchronized (INSTANCE) {
                // Second check inside the lock: a thread that waited here sees the instance the
                // first thread built and skips rebuilding it.
                if (retrofitInstance == null) {
                    // The application context is what the interceptor and TokenManager hold for
                    // the life of the client, so no activity is kept alive by them.
                    Context appContext = context.getApplicationContext();
                    Intrinsics.checkNotNull(appContext);
                    final TokenManager tokenManager = new TokenManager(appContext);

                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    // Runs for every request on the shared client and reads the token fresh each
                    // time, so a token saved or cleared later takes effect on the next request
                    // without rebuilding the client.
                    Interceptor authInterceptor = chain -> {
                        Request originalRequest = chain.request();

                        String url = originalRequest.url().encodedPath();
                        // A plain substring test on the encoded path, so any longer path that
                        // contains one of these segments is also treated as an auth endpoint and
                        // gets no header.
                        boolean isAuthEndpoint = StringsKt.contains(url, "jwt-auth/v1/token", false)
                                || StringsKt.contains(url, "myapp/v1/otp/request", false)
                                || StringsKt.contains(url, "myapp/v1/otp/verify", false);

                        String token = tokenManager.getToken();
                        Request updatedRequest = originalRequest;
                        // A null or blank token leaves the request untouched. Otherwise set
                        // replaces any Authorization header the caller already added instead of
                        // adding a second one.
                        if (!isAuthEndpoint && token != null && !StringsKt.isBlank(token)) {
                            Request.Builder builder = originalRequest.newBuilder();
                            builder.header("Authorization", "Bearer " + token);
                            updatedRequest = builder.build();
                        }

                        Response response = chain.proceed(updatedRequest);
                        // On 401 outside the auth endpoints, drop the session and go back to login
                        if (response.code() == 401 && !isAuthEndpoint) {
                            // Login endpoints are excluded from this branch, so a failed login
                            // returns its 401 without restarting the login screen.
                            tokenManager.clearToken();
                            Intent intent = new Intent(appContext, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            appContext.startActivity(intent);
                        }
                        // The 401 response is still returned, so the caller sees the failure as
                        // well as the redirect.
                        return response;
                    };

                    clientBuilder.addInterceptor(authInterceptor);
                    // Timeouts are 15 seconds to connect, 30 to read and 15 to write.
                    clientBuilder.connectTimeout(Config.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    clientBuilder.readTimeout(Config.NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    clientBuilder.writeTimeout(15L, TimeUnit.SECONDS);

                    // Lenient mode lets Gson accept JSON that strict parsing would reject.
                    final Gson gson = new GsonBuilder().setLenient().create();
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(Config.BASE_URL);
                    retrofitBuilder.client(clientBuilder.build());
                    // Converter factories are tried in the order added, so the scalars factory
                    // gets first pick (String for downloadBook) and Gson handles the remaining types.
                    retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
                    retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
                    // Assigned last, so the outer null check stays true until the builder has
                    // finished.
                    retrofitInstance = retrofitBuilder.build();
                }
            }
        }

        Retrofit instance = retrofitInstance;
        Intrinsics.checkNotNull(instance);
        // Retrofit's create checks that ApiService is a non-generic interface and backs it with a
        // proxy that uses the shared Retrofit instance.
        return instance.create(ApiService.class);
    }
}
