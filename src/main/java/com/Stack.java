/*
 * Returns the phone's device id through the context in JniData.mContext. A refused permission
 * gives null; other failures, such as an unset context, propagate.
 */
package com;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tianshenhudong.tool.JniData;

public class Stack {
	// 设备号, 系统拒绝时返回 null
	public static String getDeviceId() {
		try {
			TelephonyManager tm = (TelephonyManager) JniData.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
