// Stand-in for okhttputils' com.lzy.okhttputils.request.BaseRequest (library not served by any registry); hands on to okhttp3.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds one request and sends it through a client shared by all requests. The callback's methods
 * are called on the main thread: onBefore from execute (callers are on the main thread), then
 * onResponse for a 2xx reply or onError for a failure or any other status, then onAfter.
 */
public abstract class BaseRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private final Request.Builder builder = new Request.Builder();
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public BaseRequest headers(String key, String value) {
        builder.header(key, value);
        return this;
    }

    public BaseRequest params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        return this;
    }

    /**
     * Trusts only the given X.509 certificates (PEM or DER) for this request's TLS connections.
     * The streams are read and closed here.
     *
     * @throws IllegalArgumentException if a stream cannot be read or holds no certificate
     */
    public BaseRequest setCertificates(InputStream... certificates) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int index = 0;
            for (InputStream in : certificates) {
                try {
                    Collection<? extends Certificate> certs = factory.generateCertificates(in);
                    for (Certificate cert : certs) {
                        keyStore.setCertificateEntry("cert" + index++, cert);
                    }
                } finally {
                    in.close();
                }
            }
            if (index == 0) {
                throw new IllegalArgumentException("no certificate given");
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            X509TrustManager x509 = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    x509 = (X509TrustManager) tm;
                }
            }
            if (x509 == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{x509}, null);
            sslSocketFactory = sslContext.getSocketFactory();
            trustManager = x509;
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bad certificate", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read certificate", e);
        }
        return this;
    }

    /** Sets url, method and body on the builder that already holds tag and headers. */
    protected abstract Request.Builder buildRequest(Request.Builder builder);

    /** A null parameter value is sent as an empty string. */
    protected static String valueOf(String value) {
        return value == null ? "" : value;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final Handler delivery = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        final Request request = buildRequest(builder).build();
        OkHttpClient client = CLIENT;
        if (sslSocketFactory != null) {
            client = CLIENT.newBuilder().sslSocketFactory(sslSocketFactory, trustManager).build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(delivery, callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(delivery, callback, call, response, new IOException("HTTP " + response.code()));
                        return;
                    }
                    T result;
                    try {
                        result = callback.parseNetworkResponse(response);
                    } catch (Exception e) {
                        sendError(delivery, callback, call, response, e);
                        return;
                    }
                    sendSuccess(delivery, callback, result, call, request, response);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void sendError(Handler delivery, final AbsCallback<T> callback, final Call call,
                                      final Response response, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                // The first argument is always false here because this stub has no cache, so error
                // and success replies alike come only from the network, unlike okhttputils, whose
                // requests can also be answered from its cache.
                callback.onError(false, call, response, e);
                callback.onAfter(false, null, call, response, e);
            }
        });
    }

    private static <T> void sendSuccess(Handler delivery, final AbsCallback<T> callback, final T result,
                                        final Call call, final Request request, final Response response) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(false, result, request, response);
                callback.onAfter(false, result, call, response, null);
            }
        });
    }
}
