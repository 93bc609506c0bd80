/*
 * Bridges native SDK events to Unity: each public on... method builds a status or JSON string and
 * passes it to sendMessage2Unity, which calls UnitySendMessage on the GameObject named through
 * setMessageObjName. Until that name is set, every callback is only logged as failed. Subclasses
 * supply the platform name and visitor flag through getPlatform and getVisitor, and these are
 * embedded in the init message and several status payloads. Static helpers read manifest
 * meta-data, build query strings, fire background GET requests and compute MD5 hex digests.
 */
package com.lk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class BasePlatformState
{

	public enum MUSIC_STATUS
	{
		ON, OFF
	}
	public enum PAY_STATUS
	{
		SUCCESS, FAILED, CANCEL
	}
	private static final String TAG = "BasePlatformState";
	private static final boolean isLOG = true;
	/**
	 * Filled in order with status, platform, visitor flag, music flag and version; with the
	 * PlatformState subclass a visitor init with music on reads {"status":"0",
	 * "platform":"Platform_lk", "isregister":"1", "isMusic":"1", "sdkVersionCode":"100001"}.
	 */
	private static final String INIT_MSG = "{\"status\":\"%s\", \"platform\":\"%s\", \"isregister\":\"%s\", \"isMusic\":\"%s\", \"sdkVersionCode\":\"%s\"}";
	private static final String PAY_MSG = "{\"status\":\"%s\"}";
	/**
	 * Each of these strings is the name of the method that UnitySendMessage invokes on the target
	 * GameObject.
	 */
	private static final String ON_SDK_INIT_FINISH = "onSdkInitFinish";
	private static final String ON_BIND_FINISH = "onIDBind";
	private static final String ON_LOGIN_FINISH = "onLoginFinish";
	private static final String ON_LOGIN_CANCEL = "onLoginCancel";
	private static final String ON_LOGIN_FAILED = "onLoginFailed";
	private static final String ON_REGISTER_FINISH = "onRegisterFinish";
	private static final String ON_PRE_PAY_FINISH = "onPrePayFinish";
	private static final String ON_PAY_FINISH = "onPayFinish";
	private static final String ON_LEAVE_PLATFORM_FINISH = "onLeavePlatform";
	private static final String ON_USERCENTER_FINISH = "onUserCenter";
	private static final String ON_LOGOUT_FINISH = "onLogoutFinish";

	private final String versionCode = "100001";

	private String isMusicOn = "1";// 1开0关 music playing
	/**
	 * Target of every UnitySendMessage call; it is null until setMessageObjName runs, and while it
	 * is null sendMessage2Unity drops the message.
	 */
	private String m_gameObjectName;

	public final void setMessageObjName(String name)
	{
		this.m_gameObjectName = name;
	}

	public final String getGameObjName()
	{
		return this.m_gameObjectName;
	}

	/**
	 * A null payload becomes "{}", so callbacks that pass the base getPlatform result, which is
	 * null, still send a JSON object.
	 */
	private final void sendMessage2Unity(String className, String message)
	{
		if (message == null)
		{
			message = "{}";
		}
		Log.d(TAG, "m_gameObjectName =" + this.m_gameObjectName);
		Log.d(TAG, "func =" + className);
		// 登录消息含有token，不写入日志
		Log.d(TAG, "msg =" + (ON_LOGIN_FINISH.equals(className) ? "***" : message));
		if (this.m_gameObjectName != null)
		{
			UnityPlayer.UnitySendMessage(m_gameObjectName, className, message);
		}
		else
		{
			Log.d(TAG, "game object is null, send message failed !");
		}
	}

	/** SDK初始化完毕回调 （默认背景音乐开）SDK:初始化接口方法 onInitFinish */
	public final void onInitFinish()
	{
		onInitFinish(MUSIC_STATUS.ON);
	}

	/** SDK初始化完毕回调，设置平台背景音乐 SDK:初始化接口方法onInitFinish参数 */
	public final void onInitFinish(MUSIC_STATUS musicState)
	{
		if (isLOG)
		{
			Log.d(TAG, "初始化开始");
		}
		// Each call reports the state that it is given: OFF as "0", ON as "1".
		if (musicState == MUSIC_STATUS.OFF)
		{
			this.isMusicOn = "0";
		}
		else
		{
			this.isMusicOn = "1";
		}
		// isregister comes from getVisitor(), so the visitor state must be set before this call.
		sendMessage2Unity(ON_SDK_INIT_FINISH, String.format(INIT_MSG, "0", getPlatform(), getVisitor(), this.isMusicOn, versionCode));
	}

	/**
	 * 绑定账号回调
	 */
	public final void onIDBind(String msg)
	{
		if (isLOG)
		{
			Log.d(TAG, "绑定账号");
		}
		sendMessage2Unity(ON_BIND_FINISH, msg);
	}

	@SuppressLint("DefaultLocale")
	public final void onLoginFinish(String uid, String token)
	{
		// Short form: userType is empty and the uid doubles as userName, so ("42", "t") sends
		// userType "", userName "42", uid "42" and token "t".
		onLoginFinish("", uid, uid, token);
	}

	/**
	 * 登陆回调
	 */
	public final void onLoginFinish(String userType, String userName, String uid, String token)
	{
		// uid不能为空
		if (uid == null)
		{
			uid = "";
		}
		if (token == null)
		{
			token = "";
		}
		// Because of the substitutions above, uid and token are always present; a null userType or
		// userName is left out, since JSONObject.put with a null value stores no mapping.
		JSONObject json = new JSONObject();
		try
		{
			json.put("userType", userType);
			json.put("userName", userName);
			json.put("uid", uid);
			json.put("token", token);
			// Whole seconds since the epoch, truncated by integer division and sent as a string,
			// so 1500000000123 ms gives "1500000000".
			json.put("time_stamp", String.valueOf((int) (System.currentTimeMillis() / 1000)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String backStr = json.toString();
		if (isLOG)
		{
			Log.d(TAG, "onLoginFinish---" + uid);
		}
		if (isLOG)
		{
			Log.d(TAG, "onLoginFinish---" + uid);
		}
		sendMessage2Unity(ON_LOGIN_FINISH, backStr);
	}

	/**
	 * 登录取消
	 */
	public final void onLoginCancel()
	{
		if (isLOG)
		{
			Log.d(TAG, "-----onLoginCancel---");
		}
		// With the base getPlatform this payload is null and goes out as "{}"; PlatformState sends
		// its platform name instead.
		sendMessage2Unity(ON_LOGIN_CANCEL, getPlatform());
	}

	/**
	 * 登陆失败
	 */
	public final void onLoginFailed()
	{
		if (isLOG)
		{
			Log.d(TAG, "-----onLoginFailed---");
		}
		sendMessage2Unity(ON_LOGIN_FAILED, getPlatform());
	}

	/** 需要注册的调用 发消息给Unity 游客转正的方法 */
	public final void onRegisterFinish()
	{
		if (isLOG)
		{
			Log.d(TAG, "发送注册账号信息");
		}
		// The payload is always the constant "1", whatever triggered the registration.
		sendMessage2Unity(ON_REGISTER_FINISH, "1");
	}

	/** 发送透传回调信息 */
	public final void onPrePayFinish(String info)
	{
		if (isLOG)
		{
			Log.d(TAG, "-----onProPayFinish-----" + info);
		}
		// The info string is forwarded unchanged, and a null info becomes "{}".
		sendMessage2Unity(ON_PRE_PAY_FINISH, info);
	}

	public final void onPayFinish(PAY_STATUS type)
	{
		// SUCCESS, and also a null type, give "0", FAILED gives "1" and CANCEL gives "-1", so a
		// cancel sends {"status":"-1"}.
		String status = "0";
		if (type == PAY_STATUS.FAILED)
		{
			status = "1";
		}
		else if (type == PAY_STATUS.CANCEL)
		{
			status = "-1";
		}
		if (isLOG)
		{
			Log.d(TAG, "-----onPayFinish---" + status);
		}
		sendMessage2Unity(ON_PAY_FINISH, String.format(PAY_MSG, status));
	}

	/** 发送退出平台回调 */
	public final void onLeavePlatform()
	{
		if (isLOG)
		{
			Log.d(TAG, "-----onLeavePlatform---");
		}
		sendMessage2Unity(ON_LEAVE_PLATFORM_FINISH, getPlatform());
	}

	public final void onUserCenter()
	{
		sendMessage2Unity(ON_USERCENTER_FINISH, getPlatform());
	}

	public final void onLogoutFinish()
	{
		if (isLOG)
		{
			Log.d(TAG, "-----onLogoutFinish---");
		}
		sendMessage2Unity(ON_LOGOUT_FINISH, getPlatform());
	}

	/** 得到渠道Key */
	public static String getMeteDataByKey(Context context, String key)
	{
		try
		{
			// Without GET_META_DATA, metaData is null. A missing package, key or metaData returns "".
			ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
			{
				Object value = ai.metaData.get(key);
				if (value != null)
				{
					// Numeric meta-data values come back as Integer or Float objects and are
					// turned into their text form here.
					String str = value.toString();
					// 去掉开头的"<a>"前缀
					if (str.startsWith("<a>"))
					{
						// Drops the three prefix characters, so "<a>123" returns "123".
						str = str.substring(3);
					}
					return str;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/** 获得当前平台名称 */
	@Deprecated
	public String getPlatform()
	{
		// Base answer is null; subclasses override it to name the platform in the init and status
		// messages.
		return null;
	}

	/** 获取是否游客 */
	public String getVisitor()
	{
		// Base default reports every user as a visitor; PlatformState returns the flag set by its
		// init listener instead.
		return "1";
	}

	/** 获得当前平台SDK版本 也就是 versionCode = "100001" */
	public String getSdkVersion()
	{
		return versionCode;
	}

	/** 接口转入参数方法 */
	public static void getRequest(final String url)
	{
		// Fire-and-forget: the request runs on a new thread with 15 s connect and read timeouts.
		// The caller gets nothing back. The status code and a 200 response's body are logged,
		// non-200 responses are ignored, and the client is shut down afterwards.
		Log.d(TAG, "url=" + url);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// 创建HttpClient对象
					HttpClient httpclient = new DefaultHttpClient();
					// Timeout Settings
					httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
					httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);

					HttpGet get = new HttpGet(url);
					HttpResponse response = httpclient.execute(get);
					int stateCode = response.getStatusLine().getStatusCode();

					Log.d(TAG, "========" + stateCode + "=========");

					if (stateCode == HttpStatus.SC_OK)
					{
						String result = EntityUtils.toString(response.getEntity());
						Log.d(TAG, "result=" + result);
					}
					httpclient.getConnectionManager().shutdown();
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 拼接Url与参数方法
	 */
	public static String getUrl(String url, Hashtable<String, Object> ht)
	{
		StringBuffer sb = new StringBuffer();
		// When url already contains "?", the pairs are appended with no separator, so such a url
		// must end in "?" or "&"; otherwise "?" is added first, so "/pay" with {a=1} gives
		// "/pay?a=1".
		if (url.contains("?"))
		{
			sb.append(url);
		}
		else
		{
			sb.append(url + "?");
		}
		sb.append(formatParams(ht));
		return sb.toString();
	}

	/**
	 * Joins the encoded pairs with "&": {a=1, b=x y} gives "a=1&b=x%20y" or "b=x%20y&a=1", because
	 * Hashtable key order is unspecified. An empty table yields "".
	 */
	private static String formatParams(Hashtable<String, Object> ht)
	{
		Iterator<String> it = ht.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (it.hasNext())
		{
			String key = it.next();
			// Keys and values are URL-encoded (UTF-8), so spaces, "&", "=" and non-ASCII text
			// stay inside their pair.
			String pair = Uri.encode(key) + "=" + Uri.encode(String.valueOf(ht.get(key)));
			if (TextUtils.isEmpty(sb))
			{
				sb.append(pair);
			}
			else
			{
				sb.append("&" + pair);
			}
		}
		return sb.toString();
	}

	/**
	 * 加密工具类
	 * 
	 */
	static class MD5
	{
		/**
		 * Lowercase hex digits, indexed by a 4-bit nibble value from 0 to 15.
		 */
		private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		public static final String getMD5(String str)
		{
			return getHash(str);
		}

		/**
		 * Digests the bytes of source in the platform default charset into 32 lowercase hex
		 * characters; if MD5 is unavailable, the input is returned unchanged.
		 */
		public static String getHash(String source)
		{
			try
			{
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(source.getBytes());
				byte[] hash = digest.digest();
				source = toHexString(hash);
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			return source;
		}

		public static String toHexString(byte[] bytes)
		{
			StringBuilder sb = new StringBuilder(2 * bytes.length);
			for (int i = 0; i < bytes.length; i++)
			{
				// Masking before shifting keeps the high nibble within 0-15 even for negative
				// bytes: for (byte) 0xAB, which is -85, 0xF0 & -85 is 0xA0, shifted right by 4
				// gives 10 ('a'), and -85 & 0xF is 11 ('b'), giving "ab".
				sb.append(HEX_DIGITS[((0xF0 & bytes[i]) >>> 4)]);
				sb.append(HEX_DIGITS[(bytes[i] & 0xF)]);
			}
			return sb.toString();
		}
	}
}
