// Stand-in for okhttputils' com.lzy.okhttputils.request.GetRequest (library not served by any registry).
package com.lzy.okhttputils.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET whose parameters are added to the URL's query string (UTF-8, percent-encoded).
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder buildRequest(Request.Builder builder) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
        }
        return builder.url(urlBuilder.build()).get();
    }
}
