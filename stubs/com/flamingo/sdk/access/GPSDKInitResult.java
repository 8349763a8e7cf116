// Stand-in for the GuoPan channel SDK (sign-in and billing service), see GPApiFactory.
package com.flamingo.sdk.access;

public class GPSDKInitResult {
    public int mInitErrCode;
}
