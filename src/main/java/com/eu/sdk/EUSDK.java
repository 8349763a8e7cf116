/*
 * Lazily created singleton through which the game reaches the channel plugins. init loads
 * CONFIG_FILE from assets into SDKParams and creates the user and pay plugins, so getSDKParams,
 * getUser and getPay return null until init has run. Results go to the single listener from
 * setSDKListener; with no listener set they are only logged and never replayed later. The
 * lifecycle hooks do nothing.
 */
package com.eu.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eu.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EUSDK {
    private static final String CONFIG_FILE = "eu_developer_config.properties";
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static EUSDK instance;
    /**
     * The activity from the latest attachBaseContext or init call.
     */
    private Activity context;
    private SDKParams sdkParams;
    private EUUserAdapter user;
    private IPay pay;
    private SDKListener listener;

    /**
     * 渠道结果的监听者: 初始化、支付等结果码与登录结果
     */
    public interface SDKListener {
        void onResult(int code, String msg);

        void onLoginResult(String result);
    }

    public static EUSDK getInstance() {
        if (instance == null) {
            instance = new EUSDK();
        }
        return instance;
    }

    public void attachBaseContext(Activity activity, Context base) {
        this.context = activity;
    }

    /**
     * 读取 assets 中的渠道参数, 创建用户与支付插件
     */
    public void init(Activity activity) {
        this.context = activity;
        Properties properties = new Properties();
        // A missing or unreadable config file is logged and init goes on with empty Properties, so
        // every SDKParams.getString then returns null.
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            Log.e("EUSDK", "read " + CONFIG_FILE + " failed");
        }
        // Built even after a read failure, so getSDKParams is non-null once init returns.
        this.sdkParams = new SDKParams(properties);
        // Each init call replaces both plugins with new instances.
        this.user = new GuoPanUser(activity);
        this.pay = new GuoPanPay(activity);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public EUUserAdapter getUser() {
        return user;
    }

    public IPay getPay() {
        return pay;
    }

    public void setSDKListener(SDKListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg) {
        Log.d("EUSDK", "onResult " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String result) {
        Log.d("EUSDK", "onLoginResult " + result);
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    // 以下生命周期回调: 本渠道不需要处理
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
