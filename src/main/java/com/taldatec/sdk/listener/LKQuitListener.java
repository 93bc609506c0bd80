package com.taldatec.sdk.listener;

/**
 * 退出游戏回调
 */
public interface LKQuitListener extends LKBaseListener {
}
