/*
 * Base callback: onSuccess carries a message string, onFailed an integer code.
 */
package com.taldatec.sdk.listener;

/**
 * 回调基类：成功返回信息，失败返回错误码
 */
public interface LKBaseListener {

	public void onSuccess(String msg);

	public void onFailed(int code);
}
