/*
 * initPlatform registers a new TSPlatform as the EU SDK listener before calling init, and keeps
 * the activity for exitGame. Each result overwrites g_iResultCode and g_sResultMsg, so only the
 * latest remains.
 */
package com.tshd.platform;

import android.app.Activity;

import com.eu.sdk.EUSDK;

// 原生游戏读取的平台数据(静态字段), 以及 EU SDK 的回调结果
public class TSPlatform implements EUSDK.SDKListener {
	public static String g_sPackageName = "";
	public static String g_sLoginResult = "";
	public static int g_iResultCode = 0;
	public static String g_sResultMsg = "";
	private static Activity mActivity = null;

	public static void setPackageName(String packageName) {
		g_sPackageName = packageName;
	}

	public static void initPlatform(Activity activity) {
		mActivity = activity;
		EUSDK.getInstance().setSDKListener(new TSPlatform());
		EUSDK.getInstance().init(activity);
	}

	public static void LoginFinishedCallBack(String result) {
		g_sLoginResult = result;
	}

	/**
	 * Does nothing until initPlatform has stored an activity.
	 */
	public static void exitGame() {
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	@Override
	public void onResult(int code, String msg) {
		g_iResultCode = code;
		g_sResultMsg = msg;
	}

	@Override
	public void onLoginResult(String result) {
		// Goes through the static callback, so direct calls and SDK results land in the same
		// field.
		LoginFinishedCallBack(result);
	}
}
