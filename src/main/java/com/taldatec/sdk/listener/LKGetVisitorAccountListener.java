package com.taldatec.sdk.listener;

/**
 * 查询游客账号回调
 */
public interface LKGetVisitorAccountListener extends LKBaseListener {
}
