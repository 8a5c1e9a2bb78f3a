// Stand-in for okhttputils' com.lzy.okhttputils.callback.AbsCallback (library not served by any registry).
package com.lzy.okhttputils.callback;

import android.support.annotation.Nullable;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What a request reports to. parseNetworkResponse runs on the network thread for a 2xx reply;
 * every other method runs on the main thread. isFromCache is always false (there is no cache).
 */
public abstract class AbsCallback<T> {

    /** Called before the request is built and sent; it may still add headers or parameters. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns a 2xx reply into the result; an exception thrown here goes to onError. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response);

    /** A network failure, a status other than 2xx, or a failed parse. Does nothing by default. */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
    }

    /** Called after onResponse or onError; t is null after an error. */
    public void onAfter(boolean isFromCache, @Nullable T t, Call call, @Nullable Response response, @Nullable Exception e) {
    }
}
