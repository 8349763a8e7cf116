/*
 * Robolectric tests that drive the GuoPan channel adapter through EUSDK's user and pay facades.
 * Each test checks two ends: what reached the channel SDK, captured in GPApiFactory's static
 * fields, and what was reported back to the game, read from TSPlatform's static result fields. The
 * stubbed channel answers synchronously, so each assertion can follow its call directly. Static
 * fields outlive a test, so the channel answers that tests change are reset afterwards.
 */
package com.eu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvaVio.yxm.Play;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.tshd.platform.TSPlatform;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The channel plugin, through the EUSDK that MainActivity starts; the test plays the native game's part.
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * The launched game activity; later compared with the payment's activity and checked for
     * finishing on exit.
     */
    private Activity game;

    @Before
    public void startGame() {
        // Launching the game also runs channel init, which initPassesParamsAndReportsResult checks
        // without calling init itself.
        game = Play.launch().get();
    }

    @After
    public void resetChannelAnswers() {
        // Restores the stub defaults, 1 (unpaid) and 1 (confirm), so a test that sets 0 or 4
        // cannot change the answers later tests see.
        GPApiFactory.sPayErrCode = 1;
        GPApiFactory.sExitResultCode = 1;
    }

    @Test
    public void initPassesParamsAndReportsResult() throws Exception {
        // Init already ran during launch with the configured id and key, and the game was sent
        // code 1 with "init success".
        assertEquals("YOUR_GUOPAN_APP_ID", GPApiFactory.sAppId);
        assertEquals("YOUR_GUOPAN_APP_KEY", GPApiFactory.sAppKey);
        assertEquals(1, TSPlatform.g_iResultCode);
        assertEquals("init success", TSPlatform.g_sResultMsg);

        // Re-initialising with an empty APP_KEY makes the stub answer error 1 and stay
        // uninitialised, which the game receives as code 2.
        Properties noKey = new Properties();
        noKey.setProperty("APP_ID", "1001");
        noKey.setProperty("APP_KEY", "");
        noKey.setProperty("GuoPan_PayRatio", "10");
        GuoPanSDK.getInstance().initSDK(new SDKParams(noKey));
        assertEquals(2, TSPlatform.g_iResultCode);
        // While uninitialised, the stub's login answers error 1, so the game gets the plain string
        // "login fail" rather than JSON.
        EUSDK.getInstance().getUser().login();
        assertEquals("login fail", TSPlatform.g_sLoginResult);
    }

    @Test
    public void loginAndLogout() throws Exception {
        EUSDK.getInstance().getUser().login();
        // On success, g_sLoginResult is JSON carrying the stub's token and uin, with a username of
        // "gp" followed by the uin.
        JSONObject login = new JSONObject(TSPlatform.g_sLoginResult);
        assertEquals(GPApiFactory.sToken, login.getString("token"));
        assertFalse(login.getString("uin").isEmpty());
        assertEquals("gp" + login.getString("uin"), login.getString("username"));
        EUSDK.getInstance().getUser().logout();
        // The stub's logout clears its token, so null shows the call reached the channel.
        assertNull(GPApiFactory.sToken);
    }

    @Test
    public void payPassesOrderAndReportsResult() {
        PayParams order = new PayParams();
        order.setProductId("gem60");
        order.setProductName("60 gems");
        order.setProductDesc("a bag of gems");
        order.setPrice(6);
        order.setBuyNum(2);
        order.setOrderID("order-1");
        order.setRoleId("r1");
        order.setRoleName("hero");
        order.setServerId("s3");
        order.setServerName("server 3");
        EUSDK.getInstance().getPay().pay(order);
        // With the default channel code 1, the game is sent 11.
        assertEquals(11, TSPlatform.g_iResultCode);
        GPSDKGamePayment paid = GPApiFactory.sPayment;
        // The expected mapping is: productId to mItemId, productDesc to mPaymentDes, orderID to
        // mSerialNumber, and roleId to mPlayerId. The names map in the same way.
        String[] expected = {"gem60", "60 gems", "a bag of gems", "order-1", "r1", "hero", "s3", "server 3"};
        String[] got = {paid.mItemId, paid.mItemName, paid.mPaymentDes, paid.mSerialNumber, paid.mPlayerId,
                paid.mPlayerNickName, paid.mServerId, paid.mServerName};
        assertEquals(String.join(",", expected), String.join(",", got));
        assertEquals(6, paid.mItemPrice);
        assertEquals(2, paid.mItemCount);
        // The adapter is expected to pass a rate of 10; it is not one of the order's fields.
        assertEquals(10, paid.mRate);
        assertEquals(game, paid.mCurrentActivity);

        // Channel code 0 must reach the game as 10 and code 4 as 33. No other codes are tested.
        GPApiFactory.sPayErrCode = 0;
        EUSDK.getInstance().getPay().pay(order);
        assertEquals(10, TSPlatform.g_iResultCode);
        GPApiFactory.sPayErrCode = 4;
        EUSDK.getInstance().getPay().pay(order);
        assertEquals(33, TSPlatform.g_iResultCode);
    }

    @Test
    public void submitExtraDataUploadsRole() {
        UserExtraData role = new UserExtraData();
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setRoleLevel("30");
        role.setServerID(7);
        role.setServerName("server 7");
        role.setMoneyNum(500);
        role.setVip("3");
        role.setPartyName("guild");
        EUSDK.getInstance().getUser().submitExtraData(role);
        GPSDKPlayerInfo info = GPApiFactory.sPlayerInfo;
        String[] got = {info.mPlayerId, info.mPlayerNickName, info.mGameLevel, info.mServerId, info.mServerName,
                String.valueOf(info.mBalance), info.mGameVipLevel, info.mPartyName, String.valueOf(info.mType)};
        // The int server id 7 arrives as the string "7" and moneyNum as mBalance. The type 100 is
        // set by the adapter, not by any field of role.
        assertEquals("r1,hero,30,7,server 7,500,3,guild,100", String.join(",", got));
    }

    @Test
    public void exitEndsTheGameOnlyOnConfirm() {
        // A channel answer of 0 must leave the activity running and give an exit status of -1. An
        // answer of 1 must give 0 and finish the activity.
        GPApiFactory.sExitResultCode = 0;
        assertEquals(-1, Play.exitStatus(() -> EUSDK.getInstance().getUser().exit()));
        assertFalse(game.isFinishing());

        GPApiFactory.sExitResultCode = 1;
        assertEquals(0, Play.exitStatus(() -> EUSDK.getInstance().getUser().exit()));
        assertTrue(game.isFinishing());
    }

    @Test
    public void supportedMethods() {
        EUUserAdapter user = EUSDK.getInstance().getUser();
        for (String method : new String[] {"login", "logout", "submitExtraData", "exit"}) {
            // The method name is the failure message, so a failing check names the unsupported
            // method.
            assertTrue(method, user.isSupportMethod(method));
        }
        // The user facade reports pay and switchLogin as unsupported; pay belongs to the pay
        // facade.
        assertFalse(user.isSupportMethod("pay"));
        assertFalse(user.isSupportMethod("switchLogin"));
        assertTrue(EUSDK.getInstance().getPay().isSupportMethod("pay"));
    }
}
