package com.velveto.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 网络请求异常拦截器
 */

public class CrashInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Any failure reaches callers as an IOException with this fixed message and the original
        // failure as its cause.
        try {
            return chain.proceed(chain.request());
        } catch (Exception e) {
            //捕获异常，转为IO异常抛出
            throw new IOException("网络异常", e);
        }
    }
}
