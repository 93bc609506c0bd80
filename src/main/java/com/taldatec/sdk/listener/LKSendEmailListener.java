package com.taldatec.sdk.listener;

/**
 * 发送找回密码邮件回调
 */
public interface LKSendEmailListener extends LKBaseListener {
}
