package com.taldatec.sdk.listener;

/**
 * 注册账号通知
 */
public interface LKSendRegisterListener extends LKBaseListener {
}
