package com.taldatec.sdk.listener;

/**
 * 初始化回调
 */
public interface LKInitListener extends LKBaseListener {
}
