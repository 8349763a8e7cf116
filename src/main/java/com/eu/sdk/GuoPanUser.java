/*
 * User adapter that starts GuoPanSDK initialization when constructed and forwards login, logout,
 * extra-data submission and exit to it.
 */
package com.eu.sdk;

import android.app.Activity;

import com.eu.sdk.utils.Arrays;

public class GuoPanUser extends EUUserAdapter {
    private Activity context;

    public GuoPanUser(Activity context) {
        this.context = context;
        // Construction starts initialization with the global EUSDK params, so the user methods
        // below work only once that init has completed.
        GuoPanSDK.getInstance().initSDK(EUSDK.getInstance().getSDKParams());
    }

    /**
     * Names checked by isSupportMethod(); only these four are reported as supported.
     */
    private String[] supportedMethods = new String[]{
            "login", "logout", "submitExtraData", "exit"
    };

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void login() {
        GuoPanSDK.getInstance().login();
    }

    @Override
    public void logout() {
        GuoPanSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        GuoPanSDK.getInstance().submitExtraData(extraData);
    }

    @Override
    public void exit() {
        GuoPanSDK.getInstance().exitSDK();
    }
}
