package com.example.zgwk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.zgwk.entity.LoginTest;

import java.util.HashMap;
import java.util.Map;

public class SpUtil {
    private Context mContext;

    public SpUtil(Context context) {
        this.mContext = context;
    }

    public boolean saveDataToSharedPreferences(LoginTest.UserInfo user) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SDKUtils.USER_INFO, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (user == null) {
            editor.putString(SDKUtils.KEY_UID, null);
            editor.putString(SDKUtils.KEY_PHONETYPE, null);
            editor.putString(SDKUtils.KEY_TEL, null);
            editor.putString(SDKUtils.KEY_TOKEN, null);
        } else {
            editor.putString(SDKUtils.KEY_UID, user.getUid() == null ? user.getId() : user.getUid());
            editor.putString(SDKUtils.KEY_PHONETYPE, user.getMemberType());
            editor.putString(SDKUtils.KEY_TEL, user.getPhone());
            editor.putString(SDKUtils.KEY_TOKEN, user.getToken());
        }
        return editor.commit();
    }

    public Map<String, Object> readDataFromSharedPreferences() {
        Map<String, Object> map = new HashMap<String, Object>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SDKUtils.USER_INFO, Activity.MODE_PRIVATE);
        String value_key_uid = sharedPreferences.getString(SDKUtils.KEY_UID, "");
        String value_key_phonetype = sharedPreferences.getString(SDKUtils.KEY_PHONETYPE, "");
        String value_key_telphone = sharedPreferences.getString(SDKUtils.KEY_TEL, "");
        String value_key_TOKEN = sharedPreferences.getString(SDKUtils.KEY_TOKEN, "");
        map.put(SDKUtils.KEY_UID, value_key_uid);
        map.put(SDKUtils.KEY_PHONETYPE, value_key_phonetype);
        map.put(SDKUtils.KEY_TEL, value_key_telphone);
        map.put(SDKUtils.KEY_TOKEN, value_key_TOKEN);
        return map;
    }
}
