package com.taldatec.sdk.listener;

/**
 * 游客注册回调
 */
public interface LKVisitorRegisterListener extends LKBaseListener {
}
