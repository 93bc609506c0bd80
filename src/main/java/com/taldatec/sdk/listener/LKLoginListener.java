package com.taldatec.sdk.listener;

/**
 * 登录回调
 */
public interface LKLoginListener extends LKBaseListener {
}
