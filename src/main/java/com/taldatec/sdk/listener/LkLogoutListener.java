package com.taldatec.sdk.listener;

/**
 * 注销回调
 */
public interface LkLogoutListener extends LKBaseListener {
}
