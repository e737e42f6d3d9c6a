/*
 * Runs GET and POST calls through one shared OkHttp client and delivers each outcome to a
 * StringCallback on the main thread. get and post both turn the HttpRequest's parameters into
 * query parameters of the URL and pass the request to enqueue, which posts either the body text or
 * the error to the main looper. initClient swaps in a client built from ClientBuilder's TLS
 * settings, and getInstance lazily creates a plain client if none was set.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends requests with OkHttp and hands each answer to its callback on the main thread. A non-2xx
 * answer is a failure. Until initClient is called, a default client is used.
 */
public final class HttpUtils {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Replaces the instance at any time; calls already sent keep running on the client they were
     * sent with.
     */
    public static void initClient(ClientBuilder builder) {
        instance = new HttpUtils(builder.builder.build());
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils(new OkHttpClient());
                }
            }
        }
        return instance;
    }

    public void get(String tag, String url, HttpRequest request, StringCallback callback) {
        enqueue(new Request.Builder().tag(tag).url(withParams(url, request)).get().build(), callback);
    }

    public void post(String tag, String url, HttpRequest request, StringCallback callback) {
        // The body is an empty form, so a POST sends its parameters in the query, just like GET.
        enqueue(new Request.Builder().tag(tag).url(withParams(url, request))
                .post(new FormBody.Builder().build()).build(), callback);
    }

    private static HttpUrl withParams(String url, HttpRequest request) {
        // HttpUrl.get throws on a malformed URL, on the caller's thread and before anything is
        // sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : request.getUrlParams().entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    private void enqueue(Request request, StringCallback callback) {
        // OkHttp runs these callbacks on its own threads, so each result is passed to the main
        // thread through mainHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx code becomes an IOException so that it takes the same failure path
                    // as a network error; for example, a 404 reports "HTTP 404 from" followed by
                    // the URL.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " from " + request.url());
                    }
                    // The text is read here, before the try block closes the body.
                    String text = body.string();
                    mainHandler.post(() -> callback.onSuccess(text));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public static final class ClientBuilder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public ClientBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        public ClientBuilder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            builder.hostnameVerifier(hostnameVerifier);
            return this;
        }
    }
}
