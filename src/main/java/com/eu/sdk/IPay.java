/*
 * Payment plugin contract: pay starts a purchase from PayParams, and isSupportMethod answers by
 * method name.
 */
package com.eu.sdk;

/**
 * 渠道支付插件
 */
public interface IPay {
    void pay(PayParams data);

    boolean isSupportMethod(String method);
}
