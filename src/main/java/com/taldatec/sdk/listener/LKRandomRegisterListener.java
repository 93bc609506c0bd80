package com.taldatec.sdk.listener;

/**
 * 注册账号回调
 */
public interface LKRandomRegisterListener extends LKBaseListener {
}
