/*
 * Holds the state of one SDK session in a single eagerly created instance: account name, password
 * and token, the login and visitor flags, the flags for how the bind screen was reached, profile
 * fields, the pending order, the game role, the screen orientation and the game's callbacks. Every
 * member is a plain getter or setter with no checks, so a reader sees whatever was last written
 * and the writer keeps the values consistent. Text fields start as empty strings and flags as
 * false, while listener fields start null.
 */
package com.taldatec.sdk.util;

import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LKSendRegisterListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.platform.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存当前会话的用户信息、支付信息与回调
 */
public class UserInforApplication {

	/**
	 * Created once when the class loads, so getInstance never returns null and all callers share
	 * this one object while the field holds it.
	 */
	private static UserInforApplication mInstance = new UserInforApplication();

	public static UserInforApplication getInstance() {
		return mInstance;
	}

	// 账号信息
	private String mPassportName = "";
	private String mPassword = "";
	private String mToken = "";
	// 是否已登录（游客登录不算）
	private boolean mLogin = false;
	// 是否游客
	private boolean mVisotor = false;
	// 是否从支付进入绑定
	private boolean mPay = false;
	// 是否从绑定账号进入
	private boolean mBindJoin = false;
	private boolean mUsercenter = false;
	/**
	 * Starts as an empty list; setUserList stores the caller's list object itself, so later
	 * changes the caller makes to that list show up here.
	 */
	private List<UserBean> mUserList = new ArrayList<UserBean>();

	// 用户资料
	private String mRealname = "";
	private String mBirthday = "";
	private String mCountry = "";
	private String mContectAddress = "";
	private String mIDCard = "";
	private String mSex = "";
	private String mProvience = "";
	private String mPostcode = "";
	private String mQq = "";
	private String mMsn = "";

	// 支付信息
	private String mCustomInfor = "";
	private String mOrderId = "";
	private String mProductId = "";
	private String mProductDesc = "";
	private String mAmount = "";
	private String mExt = "";

	// 角色信息
	private String mGameRole = "";
	private String mGameServer = "";
	private String mPlayerId = "";

	// 横屏 0，竖屏 1
	private int mScreenOrientation = 0;

	// 回调
	private LKLoginListener mLoginListener;
	/**
	 * Each listener getter returns null until its setter has run.
	 */
	private LkLogoutListener mLogoutListener;
	private LKPayListener mPayListener;
	private LKQuitListener mQuitListener;
	private LKBindAccountListener mBindAccountListener;
	private LKSendRegisterListener mSendRegisterListener;

	public String getmPassportName() { return mPassportName; }
	/**
	 * A setter accepts null as given; the empty-string default holds only until something else is
	 * stored.
	 */
	public void setmPassportName(String passportName) { mPassportName = passportName; }
	public String getPassword() { return mPassword; }
	public void setPassword(String password) { mPassword = password; }
	public String getmToken() { return mToken; }
	public void setmToken(String token) { mToken = token; }
	public boolean isLogin() { return mLogin; }
	/**
	 * The login and visitor flags are set separately and nothing in this class clears one when the
	 * other changes, so the caller keeps the rule that a visitor login does not count as logged
	 * in.
	 */
	public void setLogin(boolean login) { mLogin = login; }
	public boolean ismVisotor() { return mVisotor; }
	public void setmVisotor(boolean visotor) { mVisotor = visotor; }
	public boolean ismPay() { return mPay; }
	/**
	 * These flags stay as set until a caller clears them; nothing in this class resets them.
	 */
	public void setmPay(boolean pay) { mPay = pay; }
	public boolean ismBindJoin() { return mBindJoin; }
	public void setmBindJoin(boolean bindJoin) { mBindJoin = bindJoin; }
	public void setmUsercenter(boolean usercenter) { mUsercenter = usercenter; }
	public void setUserList(List<UserBean> userList) { mUserList = userList; }

	public void setRealname(String realname) { mRealname = realname; }
	public void setBirthday(String birthday) { mBirthday = birthday; }
	public void setCountry(String country) { mCountry = country; }
	public void setContectAddress(String contectAddress) { mContectAddress = contectAddress; }
	public void setIDCard(String idCard) { mIDCard = idCard; }
	public void setSex(String sex) { mSex = sex; }
	public void setProvience(String provience) { mProvience = provience; }
	public void setPostcode(String postcode) { mPostcode = postcode; }
	public void setQq(String qq) { mQq = qq; }
	public void setMsn(String msn) { mMsn = msn; }

	public String getmCustomInfor() { return mCustomInfor; }
	public void setmCustomInfor(String customInfor) { mCustomInfor = customInfor; }
	public String getmOrderId() { return mOrderId; }
	/**
	 * Each order field has its own setter, so a new order must overwrite every one; a field left
	 * unset keeps the previous order's value.
	 */
	public void setmOrderId(String orderId) { mOrderId = orderId; }
	public String getProductId() { return mProductId; }
	public void setProductId(String productId) { mProductId = productId; }
	public String getmProductDesc() { return mProductDesc; }
	public void setmProductDesc(String productDesc) { mProductDesc = productDesc; }
	public String getmAmount() { return mAmount; }
	public void setmAmount(String amount) { mAmount = amount; }
	public void setExt(String ext) { mExt = ext; }

	public String getmGameRole() { return mGameRole; }
	/**
	 * PlatformState.initService fills role, server and player id here, as PluginInterfaceTest
	 * checks.
	 */
	public void setmGameRole(String gameRole) { mGameRole = gameRole; }
	public String getmGameServer() { return mGameServer; }
	public void setmGameServer(String gameServer) { mGameServer = gameServer; }
	public String getmPlayerId() { return mPlayerId; }
	public void setmPlayerId(String playerId) { mPlayerId = playerId; }

	public int getmScreenOrientation() { return mScreenOrientation; }
	/**
	 * WrapperActivity asks for portrait only when this is exactly 1; any other value, including
	 * the default 0, gives landscape.
	 */
	public void setmScreenOrientation(int screenOrientation) { mScreenOrientation = screenOrientation; }

	public LKLoginListener getmLoginListener() { return mLoginListener; }
	/**
	 * Setting a listener replaces the previous one, since one listener per kind is held; passing
	 * null removes it.
	 */
	public void setmLoginListener(LKLoginListener listener) { mLoginListener = listener; }
	public LkLogoutListener getmLogoutListener() { return mLogoutListener; }
	public void setmLogoutListener(LkLogoutListener listener) { mLogoutListener = listener; }
	public LKPayListener getPayListener() { return mPayListener; }
	public void setPayListener(LKPayListener listener) { mPayListener = listener; }
	public LKQuitListener getmQuitListener() { return mQuitListener; }
	public void setmQuitListener(LKQuitListener listener) { mQuitListener = listener; }
	public LKBindAccountListener getmBindAccountListener() { return mBindAccountListener; }
	public void setmBindAccountListener(LKBindAccountListener listener) { mBindAccountListener = listener; }
	public LKSendRegisterListener getmSendRegisterListener() { return mSendRegisterListener; }
	public void setmSendRegisterListener(LKSendRegisterListener listener) { mSendRegisterListener = listener; }
}
