/*
 * Abstract channel user plugin covering login, logout, role data submission and exit;
 * isSupportMethod answers by method name.
 */
package com.eu.sdk;

/**
 * 渠道用户插件
 */
public abstract class EUUserAdapter {
    public abstract boolean isSupportMethod(String method);

    public abstract void login();

    public abstract void logout();

    public abstract void submitExtraData(UserExtraData extraData);

    public abstract void exit();
}
