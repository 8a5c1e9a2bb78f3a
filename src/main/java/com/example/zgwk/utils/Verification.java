/*
 * Matches the whole email text against one pattern; a null email throws.
 */
package com.example.zgwk.utils;

/**
 * 格式校验
 */
public class Verification {

    /**
     * 邮箱格式
     */
    public static boolean checkEmail(String email) {
        return email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }
}
