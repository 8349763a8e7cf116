// Stand-in for the GuoPan channel SDK (sign-in and billing service): a local channel, answering at once.
// Init succeeds when the app id and key are non-empty; login signs in one local account; billing answers
// unpaid unless a test sets sPayErrCode; the role upload answers 0; exit answers confirm unless a test sets sExitResultCode.
package com.flamingo.sdk.access;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class GPApiFactory {
    public static int sPayErrCode = 1; // unpaid
    public static int sExitResultCode = 1; // confirm
    public static String sAppId;
    public static String sAppKey;
    public static String sToken;
    public static GPSDKGamePayment sPayment;
    public static GPSDKPlayerInfo sPlayerInfo;
    private static boolean sInited;
    private static String sUin;

    public static void getGPApiForMarshmellow(Context context, Callback callback) {
        callback.onCallBack(new IGPApi() {
            public void setLogOpen(boolean open) {
            }

            public void onCreate(Context context) {
            }

            public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
                sAppId = appId;
                sAppKey = appKey;
                sInited = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
                GPSDKInitResult result = new GPSDKInitResult();
                result.mInitErrCode = sInited ? 0 : 1;
                obsv.onInitFinish(result);
            }

            public void login(Context context, IGPUserObsv obsv) {
                GPUserResult result = new GPUserResult();
                result.mErrCode = sInited ? 0 : 1;
                if (sInited) {
                    if (sUin == null) {
                        sUin = String.valueOf(10000000 + new Random().nextInt(90000000));
                    }
                    sToken = UUID.randomUUID().toString();
                }
                obsv.onFinish(result);
            }

            public void logout() {
                sToken = null;
            }

            public String getLoginToken() {
                return sToken;
            }

            public String getLoginUin() {
                return sUin;
            }

            public String getAccountName() {
                return "gp" + sUin;
            }

            public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
                sPayment = payment;
                GPPayResult result = new GPPayResult();
                result.mErrCode = sPayErrCode;
                obsv.onPayFinish(result);
            }

            public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv) {
                sPlayerInfo = playerInfo;
                obsv.onUploadFinish(new GPUploadPlayerInfoResult());
            }

            public void exit(IGPExitObsv obsv) {
                GPExitResult result = new GPExitResult();
                result.mResultCode = sExitResultCode;
                obsv.onExitFinish(result);
            }
        });
    }
}
