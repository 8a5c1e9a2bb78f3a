/*
 * Declares two callbacks, each receiving a Bundle of arguments from the caller.
 */
package com.example.zgwk.utils;

import android.os.Bundle;

public  interface FragmentCallBack {

    public  void callbackFun1( Bundle args_1);
    public  void callbackFun2( Bundle args_2);

}
