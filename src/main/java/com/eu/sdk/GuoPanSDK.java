/*
 * Connects the EUSDK layer to the IGPApi library: it reads the app id, key and pay ratio from
 * SDKParams, obtains an IGPApi through an asynchronous factory callback, and routes login, logout,
 * payment, player-info upload and exit through it. Each IGPApi call reports back through one of
 * the observer fields, which turn the library's result codes into EUSDK.onResult or onLoginResult
 * calls. mIGPApi stays null until the factory callback runs, so initSDK must be called first and
 * the other public methods only after that callback has fired.
 */
package com.eu.sdk;

import com.eu.sdk.log.Log;
import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

import org.json.JSONException;
import org.json.JSONObject;

public class GuoPanSDK {
    private static final String TAG = "GuoPanSDK";
    /**
     * Filled by parseSDKParams() and read when the factory callback calls initSdk, so parsing must
     * come before initSDK(), which initSDK(SDKParams) ensures.
     */
    private String APP_KEY;
    private String APP_ID;
    private static GuoPanSDK mInstance;
    private IGPApi mIGPApi;
    /**
     * Passed unchanged as mRate on every payment.
     */
    private int GuoPan_PayRatio;

    /**
     * Double-checked creation: the synchronized block is entered only while the instance is still
     * null.
     */
    public static GuoPanSDK getInstance() {
        if (mInstance == null) {
            synchronized (GuoPanSDK.class) {
                if (mInstance == null) {
                    mInstance = new GuoPanSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * 解析参数并初始化SDK
     *
     * @param sdkParams
     */
    public void initSDK(SDKParams sdkParams) {
        parseSDKParams(sdkParams);
        initSDK();
    }

    private void parseSDKParams(SDKParams sdkParams) {
        this.APP_ID = sdkParams.getString("APP_ID");
        this.APP_KEY = sdkParams.getString("APP_KEY");
        this.GuoPan_PayRatio = sdkParams.getInt("GuoPan_PayRatio");
    }

    private void initSDK() {

        try {
            // The IGPApi comes through the callback, not as a return value; logging is switched
            // off, then onCreate and initSdk are called in that order, and the init outcome goes
            // to mInitObsv.
            GPApiFactory.getGPApiForMarshmellow(EUSDK.getInstance().getContext(), new Callback() {
                @Override
                public void onCallBack(IGPApi igpApi) {
                    mIGPApi = igpApi;
                    mIGPApi.setLogOpen(false);
                    Log.e("EUSDK", "onCreate");
                    igpApi.onCreate(EUSDK.getInstance().getContext());
                    Log.e("EUSDK", "onCreate");
                    igpApi.initSdk(EUSDK.getInstance().getContext(), APP_ID, APP_KEY, mInitObsv);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown from the factory call reach here; they are reported with code
            // 2, the same as a failed init.
            e.printStackTrace();
            EUSDK.getInstance().onResult(2, "init failed");
        }

    }

    /**
     * Field initializers run at construction, so this observer exists before initSDK() passes it;
     * error code 0 maps to result 1 and any other code to 2.
     */
    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult initResult) {
            if (initResult.mInitErrCode == 0) {
                EUSDK.getInstance().onResult(1, "init success");
            } else {
                EUSDK.getInstance().onResult(2, "init fail");
            }
        }
    };

    /**
     * 登录
     */
    public void login() {
        // Uses mIGPApi set by the init callback; the outcome arrives in mUserObsv.
        mIGPApi.login(EUSDK.getInstance().getContext(), mUserObsv);
    }

    /**
     * 登出
     */
    public void logout() {
        mIGPApi.logout();
    }

    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult result) {
            // Success sends a JSON string with token, uin and username; failure sends the plain
            // text "login fail" through the same method, so the receiver must tell them apart; a
            // JSONException sends nothing.
            if (result.mErrCode == 0) {
                try {
                    // 登陆成功回调参数
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("token", mIGPApi.getLoginToken());
                    jsonObject.put("uin", mIGPApi.getLoginUin());
                    jsonObject.put("username", mIGPApi.getAccountName()); // 用户帐号名称
                    EUSDK.getInstance().onLoginResult(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                EUSDK.getInstance().onLoginResult("login fail");
            }
        }
    };


    /**
     * 支付
     *
     * @param data
     */
    public void pay(final PayParams data) {
        // Copies order, item and role fields from PayParams into the library's payment object; the
        // outcome arrives in mPayObsv.
        GPSDKGamePayment payParam = new GPSDKGamePayment();
        payParam.mItemName = data.getProductName();
        payParam.mPaymentDes = data.getProductDesc();
        payParam.mItemPrice = data.getPrice();
        payParam.mItemCount = data.getBuyNum();

        payParam.mCurrentActivity = EUSDK.getInstance().getContext();
        payParam.mSerialNumber = data.getOrderID();       // 订单号
        payParam.mItemId = data.getProductId();
        // Made unique per call from the current time, so at millisecond 12345 it reads
        // reserved_string_12345.
        payParam.mReserved = "reserved_string_" + System.currentTimeMillis();       // 保留字段
        payParam.mPlayerId = data.getRoleId();    // 游戏角色ID
        payParam.mPlayerNickName = data.getRoleName();      // 游戏角色名字
        payParam.mServerId = data.getServerId();     // 游戏角色所属游戏区ID
        payParam.mServerName = data.getServerName();     // 游戏角色所属游戏区名
        payParam.mRate = GuoPan_PayRatio;

        mIGPApi.buy(payParam, mPayObsv);
    }

    private IGPPayObsv mPayObsv = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult payResult) {
            // A null result reports nothing; code 0 maps to 10, 4 to 33 (cancel), and any other
            // code to 11.
            if (payResult == null) {
                return;
            }
            switch (payResult.mErrCode) {
                case 0:
                    EUSDK.getInstance().onResult(10, "pay success");
                    break;
                case 4:
                    EUSDK.getInstance().onResult(33, "pay cancel");
                    break;
                default:
                    EUSDK.getInstance().onResult(11, "pay fail");
                    break;
            }
        }
    };

    /**
     * 上传额外数据
     *
     * @param userExtraData
     */
    public void submitExtraData(UserExtraData userExtraData) {
        GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
        // mType is fixed at 100 on every upload; the numeric server id is converted to a string
        // below.
        gpsdkPlayerInfo.mType = 100;
        gpsdkPlayerInfo.mGameLevel = userExtraData.getRoleLevel();          // 用户玩家级别
        gpsdkPlayerInfo.mPlayerId = userExtraData.getRoleID();      // 用户游戏内ID
        gpsdkPlayerInfo.mPlayerNickName = userExtraData.getRoleName();     // 用户游戏内名称
        gpsdkPlayerInfo.mServerId = String.valueOf(userExtraData.getServerID());      // 游戏区ID
        gpsdkPlayerInfo.mServerName = userExtraData.getServerName();      // 游戏区名称
        gpsdkPlayerInfo.mBalance = userExtraData.getMoneyNum();      // 当前角色余额
        gpsdkPlayerInfo.mGameVipLevel = userExtraData.getVip();      // VIP级别
        gpsdkPlayerInfo.mPartyName = userExtraData.getPartyName();      // 游戏工会

        mIGPApi.uploadPlayerInfo(gpsdkPlayerInfo, mGPUploadPlayerInfoObsv);


    }

    private IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {

        @Override
        public void onUploadFinish(GPUploadPlayerInfoResult uploadResult) {
            // Only success is logged; a non-zero result code is ignored and nothing reaches EUSDK.
            if (uploadResult.mResultCode == 0) {
                Log.d("EUSDK", "submitExtraData success ");
            }

        }
    };

    // 退出SDK时回调的观察者
    private IGPExitObsv mExitObsv = new IGPExitObsv() {

        @Override
        public void onExitFinish(GPExitResult exitResult) {
            // Only result code 1 ends the game by finishing the activity and calling
            // System.exit(0); every other code leaves it running.
            switch (exitResult.mResultCode)//退出SDK状态码
            {
                case 1://退出成功，关闭游戏
                    EUSDK.getInstance().getContext().finish();
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 退出
     */
    public void exitSDK() {
        // The outcome arrives in mExitObsv.
        mIGPApi.exit(mExitObsv);

    }
}
