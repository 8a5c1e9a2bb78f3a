// Stand-in for okhttputils' com.lzy.okhttputils.OkHttpUtils (library not served by any registry); hands on to okhttp3.
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

/**
 * Starts requests. Parameters go as a query string for GET and as a form body for POST.
 */
public class OkHttpUtils {

    private OkHttpUtils() {
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
