/*
 * Treats a null or empty token as not logged in; any other string counts as logged in.
 */
package com.example.zgwk.utils;

public class IsLogin {
    public static boolean isNotLoggedIn(String token) {
        return token == null || token.length() == 0;
    }
}
