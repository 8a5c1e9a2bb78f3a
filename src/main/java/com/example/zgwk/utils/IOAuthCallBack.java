/*
 * Two String callbacks; CustomOkHttps hands implementers to HttpsCallBacks, and GetPhoneCode
 * implements it.
 */
package com.example.zgwk.utils;

/**
 * 回调接口
 */
public interface IOAuthCallBack {
    void getIOAuthCallBack(String msg);
    void getDataCallBack(String msg);
}
