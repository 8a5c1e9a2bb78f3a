/*
 * Routes the string body of a successful request to an IOAuthCallBack, while failures are left to
 * StringDialogCallback. The constructor that is used picks the route. The pull-or-refresh form
 * sends the body to getDataCallBack. The tag form sends it to getIOAuthCallBack, with the tag
 * prefixed when it is not null.
 */
package com.example.zgwk.callBack;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.example.zgwk.utils.IOAuthCallBack;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络访问结果返回类
 */

public class HttpsCallBacks extends StringDialogCallback {

    private IOAuthCallBack ioResultCallBack;
    private String tag;
    private boolean isPullOrRefresh;

    public HttpsCallBacks(Activity activity, IOAuthCallBack ioResultCallBack, String tag) {
        super(activity);
        this.ioResultCallBack = ioResultCallBack;
        this.tag = tag;

    }

    public HttpsCallBacks(Activity activity, IOAuthCallBack callBack, boolean isPullOrRefresh) {
        super(activity);
        this.ioResultCallBack = callBack;
        this.isPullOrRefresh = isPullOrRefresh;

    }

    //请求数据成功，返回结果
    @Override
    public void onResponse(boolean isFromCache, String s, Request request, Response response) {
        // The refresh flag is checked before the tag. The tag constructor leaves the flag false,
        // and the flag constructor leaves the tag null.
        if(isPullOrRefresh){
            ioResultCallBack.getDataCallBack(s);
        }else if (tag == null) {
            ioResultCallBack.getIOAuthCallBack(s);
        } else {
            ioResultCallBack.getIOAuthCallBack(tag + s);
        }
    }

    //请求数据失败
    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
    }

}
