// Stand-in for okhttputils' com.lzy.okhttputils.request.PostRequest (library not served by any registry).
package com.lzy.okhttputils.request;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A POST whose parameters are sent as an application/x-www-form-urlencoded body (UTF-8).
 */
public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder buildRequest(Request.Builder builder) {
        FormBody.Builder body = new FormBody.Builder(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            body.add(entry.getKey(), valueOf(entry.getValue()));
        }
        return builder.url(url).post(body.build());
    }
}
