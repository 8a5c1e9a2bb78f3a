/*
 * Declares one callback that hands an int message to the implementer.
 */
package com.example.zgwk.utils;

public interface IBtnCallListener {
    public void transferMsg(int msg);
}
