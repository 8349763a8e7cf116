/*
 * Single global Context slot that stays null until some code assigns it; Stack.getDeviceId reads
 * it.
 */
package com.tianshenhudong.tool;

import android.content.Context;

public class JniData {
	public static Context mContext = null;
}
