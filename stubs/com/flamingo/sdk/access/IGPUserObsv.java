// Stand-in for the GuoPan channel SDK (sign-in and billing service), see GPApiFactory.
package com.flamingo.sdk.access;

public interface IGPUserObsv {
    void onFinish(GPUserResult result);
}
