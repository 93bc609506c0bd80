package com.taldatec.sdk.listener;

/**
 * 绑定账号回调
 */
public interface LKBindAccountListener extends LKBaseListener {
}
