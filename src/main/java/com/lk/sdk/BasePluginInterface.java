/*
 * Declares the account, payment and game-flow calls each platform implementation must supply,
 * typed by its BasePlatformState subclass. Only enterGame has a body, which logs the server id and
 * ignores the json, so subclasses override it to act on entering a game.
 */
package com.lk.sdk;

import android.util.Log;

/**
 * Unity 调用的插件接口，由各平台实现
 */
public abstract class BasePluginInterface<T extends BasePlatformState> {

	public abstract void onInit(String strParam);

	public abstract void deinit();

	public abstract void login(String param);

	public abstract void logout(String param);

	public abstract void userCenter(String param);

	public abstract void pay(String orderID, String amount, String customInfo,
			String productName, String productDesc, String productID,
			String rate, String notifyURL, String ext);

	public abstract void enterBBS(String param);

	public abstract void createRole(String serverID, String jsonString);

	public abstract void bindAccount(String param);

	/**
	 * 进入游戏
	 */
	public void enterGame(String serverID, String json) {
		Log.i("BasePluginInterface", "enterGame serverID:" + serverID);
	}
}
