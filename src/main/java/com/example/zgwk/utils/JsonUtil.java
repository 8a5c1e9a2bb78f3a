/*
 * Wraps a shared Gson instance for turning JSON text into objects. The four-argument parse checks
 * the server's code first: it builds an object only on "200", sends the user to LoginActivity and
 * clears saved preferences on "4131", stays silent on "500", and shows the server's msg for other
 * codes. Whenever no object is built it returns null.
 */
package com.example.zgwk.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.zgwk.activity.LoginActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static SpUtil spUtil;

    private static Gson gson = new Gson();

    /**
     * 将Json字符串转化为指定对象
     * @param <T>     范型
     * @param jsonStr 待转化的json字符串
     * @param clazz   转化对象的类型
     * @return 返回转化后的指定范型对象
     */
    public static <T> T parse(String jsonStr, Class<T> clazz) {
        // No code check here; Gson's result and any exception it throws pass straight through.
        return gson.fromJson(jsonStr, clazz);
    }

    /**
     * 将Json字符串转化为指定对象
     * @param <T>     范型
     * @param jsonStr 待转化的json字符串
     * @param clazz   转化对象的类型
     * @return 返回转化后的指定范型对象
     */
    public static <T> T parse(String jsonStr, Class<T> clazz, Context context, String flag) {
        spUtil = new SpUtil(context);
        T data = null;
        // Input of five characters or fewer returns null with no message.
        if (jsonStr != null && jsonStr.length() > 5) {
            // The first five characters are the tag and the rest the body: "data:{...}" with flag
            // "data:" gives tag "data:" and body "{...}".
            String tag = jsonStr.substring(0, 5);
            String body = jsonStr.substring(5);
            if (body != null) {
                // With no flag the whole string is parsed as JSON, and the tag and body are
                // unused.
                if (flag == null) {
                    try {
                        JSONObject obj = new JSONObject(jsonStr);
                        // get returns the raw value, so the code must be a JSON string; a numeric
                        // 200 does not equal "200" and reaches the final branch.
                        if ("200".equals(obj.get("code"))) {
                            data = gson.fromJson(jsonStr, clazz);
                        }else if("4100".equals(obj.get("code"))) {
                            Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }else if("4131".equals(obj.get("code"))){
                            Common.startActivty(context, LoginActivity.class);
                            spUtil.saveDataToSharedPreferences(null);
                            Toast.makeText(context,"检测到您的帐号已在其他手机登录，请重新登录"
                                    ,Toast.LENGTH_SHORT).show();
                        }else if("500".equals(obj.get("code"))){

                        } else {
                            Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Unparsable JSON or a missing code or msg prints the trace and leaves
                        // data null.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The tag must equal flag and the body's code must be "200"; a "200" body
                        // under another tag reaches the last branch and toasts its msg.
                        if (tag.equals(flag) && "200".equals(new JSONObject(body).get("code"))) {
                            data = gson.fromJson(body, clazz);
                        }else if("4131".equals(new JSONObject(body).get("code"))){
                            Common.startActivty(context, LoginActivity.class);
                            spUtil.saveDataToSharedPreferences(null);
                            Toast.makeText(context,"检测到您的帐号已在其他手机登录，请重新登录"
                                    ,Toast.LENGTH_SHORT).show();
                        }else if("500".equals(new JSONObject(body).get("code"))){

                        } else {
                            Toast.makeText(context, new JSONObject(body).getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }
}
