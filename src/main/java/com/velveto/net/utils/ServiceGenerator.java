/*
 * Creates Retrofit service proxies that share one OkHttp client, using Gson to convert bodies and
 * RxJava call adapters for the results. Each request first goes through CrashInterceptor and then
 * through an interceptor that adds the session cookie. The base URL is picked on every
 * createService call.
 */
package com.velveto.net.utils;

import android.text.TextUtils;

import com.velveto.MainApp;
import com.velveto.net.interceptor.CrashInterceptor;
import com.velveto.prefs.UserPref_;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The system property velveto.server, when set, replaces every base
 * URL; every request carries the stored session token as the AIWEI_SESSION cookie.
 */
public class ServiceGenerator {

    /**
     * Static, so it is built once and shared by every service. Interceptors run in the order they
     * are added.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new CrashInterceptor())
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The token is read from preferences on every request, so a new login or
                    // logout applies without rebuilding the client.
                    String token = new UserPref_(MainApp.getInstance()).token().get();
                    if (!TextUtils.isEmpty(token)) {
                        // header() replaces any Cookie header the request already had instead of
                        // adding a second one.
                        request = request.newBuilder().header("Cookie", "AIWEI_SESSION=" + token).build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        // The property is read on each call, so setting it only affects services created
        // afterwards. Retrofit rejects a base URL that does not end in "/", and this rule also
        // applies to the property's value.
        String server = System.getProperty("velveto.server");
        return new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(server) ? baseUrl : server)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(serviceClass);
    }
}
