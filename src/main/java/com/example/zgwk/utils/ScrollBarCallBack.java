/*
 * Callback through which an implementer receives a horizontal scroll position as an int.
 */
package com.example.zgwk.utils;

public interface ScrollBarCallBack {
    public void callBackScrollX(int x);
}
