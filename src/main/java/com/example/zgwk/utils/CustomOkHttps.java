/*
 * Turns a String map into okhttputils HttpParams once, at construction, and sends it to a URL,
 * with replies delivered through HttpsCallBacks to the given IOAuthCallBack. execute sends a GET
 * with the bundled "ssl.cer" certificate when the URL starts with "https" and a plain POST
 * otherwise, while pullOrRefresh always sends the certificate GET. The context must be an
 * Activity, because both constructors cast it.
 */
package com.example.zgwk.utils;

import android.app.Activity;
import android.content.Context;

import com.example.zgwk.callBack.HttpsCallBacks;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpParams;

import java.util.Map;
import java.util.Set;

public class CustomOkHttps{
    private Context context;
    private String tag = null;
    private IOAuthCallBack ioResultCallBack;
    private Map<String, String> map;
    private HttpParams params;
    private Activity activity;
    public CustomOkHttps(Context context, Map<String, String> map, IOAuthCallBack ioResultCallBack ) {
        this.context = context;
        this.map = map;
        // params is still null at this point, so a fresh HttpParams is built from the map.
        this.params = map2HttpsParams(params, map);
        this.ioResultCallBack = ioResultCallBack;
        activity = (Activity) context;
    }

    public CustomOkHttps(Context context, Map<String, String> map, IOAuthCallBack ioResultCallBack, String tag ) {
            this.map = map;
        this.ioResultCallBack = ioResultCallBack;
        this.tag = tag;
        this.context = context;
        activity = (Activity) context;
        this.params = map2HttpsParams(params, map);
    }
    public void execute(String url) {
        if (url.substring(0, 5).equals("https")) {
            try {
                // 使用本地证书
                OkHttpUtils.get(url).tag(this).headers("Connection", "close").params(params)
                        .setCertificates(context.getAssets().open("ssl.cer"))
                        .execute(new HttpsCallBacks(activity, ioResultCallBack,tag));
            } catch (Exception e) {
                // If the asset cannot be opened or the request cannot be built, the trace is
                // printed and the callback receives nothing.
                e.printStackTrace();
            }
        } else {
            OkHttpUtils.post(url).tag(this).params(params).execute(new HttpsCallBacks(activity, ioResultCallBack,tag));
        }
    }
    /**
     * Clears and reuses params when given one, or creates one when null; a null or empty map
     * leaves it empty.
     */
    private HttpParams map2HttpsParams(HttpParams params, Map<String, String> map) {
        if (params == null) {
            params = new HttpParams();
        } else {
            params.clear();
        }
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            for (String item : keys) {
                params.put(item, map.get(item));
            }
        }
        return params;
    }

    public void pullOrRefresh(String url){
        try {
                // Unlike execute, this ignores the scheme, sends no Connection header, and passes
                // true where execute passes the tag.
                OkHttpUtils.get(url).tag(this).
                        params(params).
                        setCertificates(context.getAssets().open("ssl.cer")).
                        execute(new HttpsCallBacks(activity,ioResultCallBack , true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
