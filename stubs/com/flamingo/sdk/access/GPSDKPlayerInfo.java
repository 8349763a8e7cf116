// Stand-in for the GuoPan channel SDK (sign-in and billing service), see GPApiFactory.
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public int mBalance;
    public String mGameVipLevel;
    public String mPartyName;
}
