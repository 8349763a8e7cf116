/*
 * Payment adapter that passes every PayParams to the GuoPanSDK singleton and reports every method
 * name as supported.
 */
package com.eu.sdk;

import android.app.Activity;

public class GuoPanPay implements IPay {
    private Activity context;

    public GuoPanPay(Activity context) {
        this.context = context;
    }

    @Override
    public void pay(PayParams data) {
        GuoPanSDK.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
