/*
 * Downloads a file through a Retrofit service whose OkHttp client wraps every response body in
 * ProgressBody, so reading the body reports its progress. downloadAPK fetches the url on an RxJava
 * io thread, copies the body into the given file in 8 KB chunks, and emits the file to the
 * subscriber. Progress and subscriber callbacks both run on that io thread, because no observeOn
 * is applied, so UI updates must switch threads.
 */
package com.velveto.net.utils;

import com.velveto.net.service.IDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Downloads a file from baseUrl (the update host the server names), reporting the bytes read to
 * the listener as the body is consumed.
 */
public class DownloadApi {

    private IDownloadService service;

    /**
     * The listener is captured by the interceptor, so every request made by this instance reports
     * to the same listener.
     */
    public DownloadApi(String baseUrl, final DownloadProgressListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // Only the body is replaced. The status code and headers pass through
                        // unchanged.
                        return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
                    }
                })
                .build();
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(IDownloadService.class);
    }

    /**
     * onNext receives the written file. Read or write failures reach onError.
     */
    public void downloadAPK(String url, final File file, Subscriber subscriber) {
        service.download(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, File>() {
                    @Override
                    public File call(ResponseBody body) {
                        // try-with-resources closes both streams whether the copy ends normally or
                        // throws.
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            // propagate wraps the checked IOException in an unchecked exception so
                            // it can leave call, and RxJava then delivers it to the subscriber's
                            // onError.
                            throw Exceptions.propagate(e);
                        }
                        return file;
                    }
                })
                .subscribe(subscriber);
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        /**
         * Created on the first source() call and reused after that, so one byte count covers the
         * whole body.
         */
        private BufferedSource source;

        ProgressBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long total;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // The final -1 is not added. For example, reads of 8192, 8192 and 1000
                        // bytes followed by -1 report totals of 8192, 16384, 17384 and 17384, with
                        // done true only on the last call.
                        total += read != -1 ? read : 0;
                        // contentLength is -1 when the server gives no length, so the listener
                        // must cope with an unknown total.
                        listener.update(total, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
