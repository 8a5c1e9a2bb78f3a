/*
 * Reads the device id from the telephony service; the call needs the phone-state permission.
 */
package com.example.zgwk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileInfo {
	public static String getPhoneInfo(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService
		        (Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();    // 取出IMEI

	}
}
