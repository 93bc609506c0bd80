/*
 * Adds onCancel to the base pair, for payments the user abandons.
 */
package com.taldatec.sdk.listener;

/**
 * 支付回调：成功、失败、取消
 */
public interface LKPayListener extends LKBaseListener {

	public void onCancel(String cancelMsg);
}
