// Stand-in for okhttputils' com.lzy.okhttputils.callback.StringCallback (library not served by any registry).
package com.lzy.okhttputils.callback;

import okhttp3.Response;

/**
 * Hands on the reply body as a string, decoded with the charset of its Content-Type (UTF-8 if none).
 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
