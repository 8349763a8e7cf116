/*
 * Answers network questions from ConnectivityManager's active network, which is null when none is
 * active; both public methods handle that null.
 */
package com.eu.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDKTools {
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // isConnected is false for a network that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * 网络类型: wifi, 否则为移动网络的类型名
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        // Any type other than wifi, not only mobile, reports its subtype name.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
