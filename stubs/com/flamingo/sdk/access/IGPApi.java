// Stand-in for the GuoPan channel SDK (sign-in and billing service), see GPApiFactory.
package com.flamingo.sdk.access;

import android.content.Context;

public interface IGPApi {
    void setLogOpen(boolean open);

    void onCreate(Context context);

    void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv);

    void login(Context context, IGPUserObsv obsv);

    void logout();

    String getLoginToken();

    String getLoginUin();

    String getAccountName();

    void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

    void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv);

    void exit(IGPExitObsv obsv);
}
