/*
 * Persists one logged-in user's id, member type, phone and token to a private SharedPreferences
 * file and reads them back as a map keyed by the same SDKUtils constants.
 * saveDataToSharedPreferences writes the values; readDataFromSharedPreferences returns whatever
 * was last committed.
 */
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
        // A null user clears the session: putString with null removes each key, so a later read
        // returns the empty-string defaults.
        if (user == null) {
            editor.putString(SDKUtils.KEY_UID, null);
            editor.putString(SDKUtils.KEY_PHONETYPE, null);
            editor.putString(SDKUtils.KEY_TEL, null);
            editor.putString(SDKUtils.KEY_TOKEN, null);
        } else {
            // Falls back to getId when getUid is null, so the stored uid is whichever identifier
            // the user object carries.
            editor.putString(SDKUtils.KEY_UID, user.getUid() == null ? user.getId() : user.getUid());
            editor.putString(SDKUtils.KEY_PHONETYPE, user.getMemberType());
            editor.putString(SDKUtils.KEY_TEL, user.getPhone());
            editor.putString(SDKUtils.KEY_TOKEN, user.getToken());
        }
        // commit writes synchronously and returns whether the write succeeded, which is passed
        // back to the caller.
        return editor.commit();
    }

    public Map<String, Object> readDataFromSharedPreferences() {
        Map<String, Object> map = new HashMap<String, Object>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SDKUtils.USER_INFO, Activity.MODE_PRIVATE);
        // Keys never written or removed read back as "", so the map always holds all four keys
        // with non-null String values.
        String uid = sharedPreferences.getString(SDKUtils.KEY_UID, "");
        String phoneType = sharedPreferences.getString(SDKUtils.KEY_PHONETYPE, "");
        String tel = sharedPreferences.getString(SDKUtils.KEY_TEL, "");
        String token = sharedPreferences.getString(SDKUtils.KEY_TOKEN, "");
        map.put(SDKUtils.KEY_UID, uid);
        map.put(SDKUtils.KEY_PHONETYPE, phoneType);
        map.put(SDKUtils.KEY_TEL, tel);
        map.put(SDKUtils.KEY_TOKEN, token);
        return map;
    }
}
