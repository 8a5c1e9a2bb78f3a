/*
 * Reads assets/classify.json whole into a string, in 4096-char chunks decoded as UTF-8 by the
 * reader. On an I/O failure the error is printed and the text read so far is returned, which is an
 * empty string if the file could not be opened.
 */
package com.example.zgwk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取assets中的分类Json文件
 */
public class AppJsonFileReader {

    public static String getJson(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(
                    context.getAssets().open("classify.json"), "UTF-8");
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
