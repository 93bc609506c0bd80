/*
 * Starts a MyCard payment and reports its outcome. myCardPay disables the pay button, shows the
 * progress bar and calls prePayRequest. prePayRequest builds a signed JSON order from the values
 * held by UserInforApplication and LkAppInfor, Base64-encodes it and posts it on a background
 * thread. The server's reply returns to the main thread through handler, which on code "1" passes
 * the returned message as the order id to MyCardSDK.StartPayActivityForResult. The caller must
 * forward the activity result to onActivityResult, which notifies the pay listener and, on
 * success, posts the order id to a callback server through sendServer.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

/**
 * mycard充值
 */
public class MyCardPay {
	private String TAG = "lk_mycard";;
	/**
	 * Created eagerly; every field below is overwritten by each myCardPay call, so myCardPay must
	 * run before onActivityResult or sendServer, which read mActivity.
	 */
	private static MyCardPay mInstance = new MyCardPay();
	private static MyCardSDK myCardSDK;
	// 获取订单成功
	protected static final int MYCARD_GETORDER_SUCCESS = 1;
	// 获取订单失败
	protected static final int MYCARD_GETORDER_FAIL = -1;
	/**
	 * Appended last to both MD5 sign strings, in prePayRequest and in sendServer, so changing it
	 * changes every signature sent.
	 */
	private String key = "YOUR_SIGN_KEY";

	private Activity mActivity;
	private ProgressBar mProgressBar;
	private Button mPayButton;

	/**
	 * Built with the no-argument constructor while the static instance is created, so it binds to
	 * the looper of the thread that first loads this class; the background request posts here so
	 * UI changes run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取订单成功，启动mycard支付
			case MYCARD_GETORDER_SUCCESS:
				if (null != mPayButton) {
					mPayButton.setEnabled(true);
				}
				if (null != mProgressBar) {
					mProgressBar.setVisibility(View.GONE);
				}
				// obj carries the server's "message" field, set in exePostData, and is used as the
				// MyCard order id.
				String orderId = (String) msg.obj;
				myCardSDK.StartPayActivityForResult(false, orderId);
				break;
			// 获取订单失败
			case MYCARD_GETORDER_FAIL:
				if (null != mProgressBar) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (null != mPayButton) {
					mPayButton.setEnabled(true);
				}
				// Reached on a non-200 status, a code other than "1", or any exception in the
				// request thread.
				Toast.makeText(mActivity, "充值失敗", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public static MyCardPay getInstance() {
		return mInstance;
	}

	/**
	 * 发起mycard支付
	 * 
	 * @param activity
	 * @param button
	 * @param progressBar
	 */
	public void myCardPay(Activity activity, Button button, ProgressBar progressBar) {
		// Stored before prePayRequest because it reads mActivity for the URL and handler later
		// touches these views.
		mProgressBar = progressBar;
		mActivity = activity;
		myCardSDK = new MyCardSDK(activity);
		// A null button leaves mPayButton as it was set by an earlier call, and handler still
		// re-enables that button.
		if (null != button) {
			mPayButton = button;
			mPayButton.setEnabled(false);
		}
		if (null != mProgressBar) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		prePayRequest();
	}

	// 获取订单号
	private void prePayRequest() {
		try {
			String customInfo = UserInforApplication.getInstance().getmCustomInfor();
			// customInfo is split on ":" and needs at least three fields: index 0 is the gateway
			// id and index 2 the user name. With fewer fields this throws, the catch below runs,
			// and no request is sent.
			String userName = customInfo.split(":")[2];
			String orderId = UserInforApplication.getInstance().getmOrderId();
			// For example, customInfo "1001:x:alice" and app id "7" give userName "alice" and
			// requestId "1001:7".
			String requestId = customInfo.split(":")[0] + ":" + LkAppInfor.getInstance().getmAppId();
			String amount = UserInforApplication.getInstance().getmAmount();
			JSONObject js = new JSONObject();
			js.put("userName", userName);
			js.put("orderidClient", orderId);
			js.put("requestId", requestId);
			js.put("chargeMoney", amount);
			js.put("gameId", LkAppInfor.getInstance().getmAppId());
			js.put("gatewayId", customInfo.split(":")[0]);
			js.put("ItemCode", UserInforApplication.getInstance().getProductId());
			js.put("ProductName", UserInforApplication.getInstance().getmProductDesc());

			StringBuilder sb = new StringBuilder();
			// The fields are joined with no separators, so their order must stay userName,
			// orderId, requestId, amount, key.
			sb.append(userName).append(orderId).append(requestId).append(amount).append(key);
			js.put("sign", MD5.getMD5(sb.toString()));
			Log.d(TAG, "sign=" + MD5.getMD5(sb.toString()));
			Log.d(TAG, "json=" + js.toString());
			// Base64.DEFAULT inserts line breaks into long output, and the form encoding in
			// exePostData carries them.
			String data = Base64.encodeToString(js.toString().getBytes("utf-8"), Base64.DEFAULT);
			Log.d(TAG, "temp =" + data);

			String myCardPayUrl = PublicToolUtil.getPropertiesURL(mActivity, "myCardPayUrl");
			Log.i(TAG, "myCardPayUrl:" + myCardPayUrl);
			exePostData(orderId, myCardPayUrl, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 発起Post請求獲得令牌
	 * 
	 * @param orderId
	 * @param prePayUrl
	 * @param data
	 */
	private void exePostData(final String orderId, final String prePayUrl, final String data) {
		// Each outcome of the request posts exactly one message to handler, so the button and
		// progress bar are always restored.
		new Thread(new Runnable() {
			public void run() {
				// 定义HttpPost对象
				HttpPost httpPost = new HttpPost(prePayUrl);
				// 创建请求参数列表
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("data", data));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						Log.d(TAG, "result=" + result);
						JSONObject json = new JSONObject(result);
						// getString throws when "code" is missing, which falls into the catch and
						// reports failure.
						if (json.getString("code").equals("1")) {
							Message message = new Message();
							message.what = MYCARD_GETORDER_SUCCESS;
							message.obj = json.getString("message");
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = MYCARD_GETORDER_FAIL;
							handler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = MYCARD_GETORDER_FAIL;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = MYCARD_GETORDER_FAIL;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * mycard支付返回 (WrapperActivity 及 MainActivity 的 onActivityResult 转交)，付款成功通知服务器
	 * 
	 * @return 是否为mycard的结果
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the forwarding activity pass the result on to other handlers.
		if (requestCode != MyCardSDK.PAY_REQUEST_CODE) {
			return false;
		}
		LKPayListener listener = UserInforApplication.getInstance().getPayListener();
		boolean paid = false;
		try {
			// Counts as paid only when the result is RESULT_OK and the PAY_RESULT JSON has
			// payResult "3". Null data or bad JSON throws, paid stays false, and the listener
			// receives onCancel.
			paid = resultCode == Activity.RESULT_OK
					&& new JSONObject(data.getStringExtra(MyCardSDK.PAY_RESULT)).optString("payResult").equals("3");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "mycard paid:" + paid);
		if (paid) {
			// The notification runs asynchronously, so the listener is told of success without
			// waiting for the server.
			sendServer();
			listener.onSuccess("");
		} else {
			listener.onCancel("");
		}
		// 从支付界面发起时关闭支付界面
		if (mActivity instanceof WrapperActivity) {
			PlayfunPayMainDialog.mInstance.dismiss();
			mActivity.finish();
		}
		return true;
	}

	/**
	 * 支付成功后把訂單號發送給服務器
	 */
	public void sendServer() {
		// The request runs in the background; its reply is only logged and any failure is printed
		// and dropped.
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					// The sign is MD5 of the order id followed by key.
					jsonObject.put("sign", MD5.getMD5(UserInforApplication.getInstance().getmOrderId()+ key));
					jsonObject.put("orderidClient", UserInforApplication.getInstance().getmOrderId());
					String data = Base64.encodeToString(jsonObject.toString().getBytes("utf-8"), Base64.DEFAULT);
					String callBackServerUrl = PublicToolUtil.getPropertiesURL(mActivity, "myCardPayCallBackServerUrl");
					Log.i(TAG, "mycard callBackServerUrl:" + callBackServerUrl);
					// A missing or empty URL skips the notification silently.
					if (!TextUtils.isEmpty(callBackServerUrl)) {
						HttpPost httpPost = new HttpPost(callBackServerUrl);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("data", data));
						httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse.getEntity());
							Log.i(TAG, "sendServer_result:" + result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
