/*
 * Runs a carrier in-app purchase as a chain of asynchronous steps. dgdPay stores the activity,
 * progress bar and dialog, then ProductIdGet fetches the channel product id over HTTP GET. If that
 * succeeds, twdgdPay starts a TWMAuth login, using a networktype chosen by chkNetwork. A login
 * with retCode "0" starts InAppDgd, whose onReturnResult chains the "aa", "billing" and "check"
 * requests and passes the transaction id between them in mT_id. When the check status is "2",
 * checkPay posts signed, Base64-encoded JSON to the server, and mHandler turns the reply into a
 * listener call and closes the dialogs and the activity.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.MD5;
import com.taiwanmobile.pt.iap.inAppPurchase;
import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.android.ssoutil.TWMAuthListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PlayfunDgdPay {
	private static PlayfunDgdPay playfunDgdPay = new PlayfunDgdPay();
	public static PlayfunDgdPay getInstance() {
		return playfunDgdPay;
	}
	private String mProductId;
	private TelephonyManager telMgr;
	private String networktype;
	/**
	 * Static and replaced by a new TWMAuth on every twdgdPay call.
	 */
	public static TWMAuth twmsso = null;
	private LoginData mDgDLoginData = null;
	/**
	 * Cleared on each TWMAuth callback.
	 */
	public static boolean flag = false;
	private String TAG = "lk_dgd_pay";
	private ProgressBar mProgressBar;
	private Activity mActivity;
	private Dialog mDialog;
	//台湾mobile支付成功
	public static final int DGD_PAY_SUCCESS=3;
	//台湾mobile支付失败
	public static final int DGD_PAY_FAIL=4;

	/**
	 * Bound to the looper of the thread that creates the static instance. It dereferences
	 * mProgressBar without a check, so checkPay's flow needs a non-null progress bar even though
	 * ProductIdGet tolerates null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgressBar.setVisibility(View.GONE);
			LKPayListener mListener = UserInforApplication.getInstance().getPayListener();
			switch (msg.what) {
			//充值成功
			case DGD_PAY_SUCCESS:
				// With no listener registered, nothing else happens: no toast is shown and the
				// dialogs and activity stay open.
				if (mListener != null) {
					mListener.onSuccess("");
					Toast.makeText(mActivity, "支付成功！", Toast.LENGTH_SHORT).show();
					// The main pay dialog is dismissed only on success; the failure branch closes
					// only mDialog and the activity.
					PlayfunPayMainDialog.mInstance.dismiss();
					if(mDialog!=null){
						mDialog.dismiss();
					}
					mActivity.finish();
				}
				break;
				//充值失败
			case DGD_PAY_FAIL:
				if (mListener != null) {
					mListener.onFailed(-1);
					Toast.makeText(mActivity, "支付失敗", Toast.LENGTH_SHORT).show();
					if(mDialog!=null){
						mDialog.dismiss();
					}
					mActivity.finish();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 起動台湾mobile支付
	 * @param activity
	 * @param mProgressBar
	 * @param mDialog
	 */
	public void dgdPay(Activity activity,ProgressBar mProgressBar,Dialog mDialog ) {
		// Stored before the task starts because every later step and callback reads these fields.
		this.mProgressBar = mProgressBar;
		this.mActivity = activity;
		this.mDialog = mDialog;
		// 后台获取ProductId
		ProductIdGet productIdGet = new ProductIdGet();
		// The argument is ignored by doInBackground.
		productIdGet.execute("");
	}

	// 获取ProductId
	class ProductIdGet extends AsyncTask {
		/**
		 * This raw AsyncTask passes Object, so onPostExecute turns the product id back into a
		 * String with toString.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != mProgressBar) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			String productId = null;
			try {
				// The URL is looked up through WrapperActivity.instance rather than mActivity, so
				// that activity must already exist.
				String getProductIdUrl = PublicToolUtil.getPropertiesURL(WrapperActivity.instance, "payUrlGetId");
				// For example, product id "P1" gives "...?pid=P1&channel_name=dgd".
				getProductIdUrl += "?pid="+UserInforApplication.getInstance().getProductId() + "&channel_name=dgd";
				HttpGet httpGet = new HttpGet(getProductIdUrl);
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					Log.d(TAG, "result=" + result);
					JSONObject jsonObject = new JSONObject(result);
					// Only a code of "1" yields a product id, taken from "msg"; every other case
					// returns null.
					if (jsonObject.optString("code").equals("1")) {
						productId = jsonObject.optString("msg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return productId;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (null != mProgressBar) {
				mProgressBar.setVisibility(View.GONE);
			}
			// A null result covers any HTTP, parsing or code failure, and only a toast is shown.
			if (result != null) {
				mProductId = result.toString();
				Log.i(TAG, "mProductId rel:" + mProductId);
				twdgdPay();
			} else {
				Toast.makeText(mActivity, "充值失敗", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class twmListener implements TWMAuthListener {
		@Override
		public void onComplete(final LoginData logindata) {
			mDgDLoginData = logindata;
			flag = false;
			// 检测帐号登录是否成功
			if (logindata.getRetCode().equals("0")) {
				setLoginStatus(true, "sso");
			} else {
				setLoginStatus(false, "sso");
			}
		}

		@Override
		public void onError(final int error_type, final String error_description, final Throwable t) {
			// Errors only clear flag; they notify no listener and close no screen.
			flag = false;
		}

		@Override
		public void onLogout(final int ret_code) {
			setLoginStatus(false, "sso");
			flag = false;
		}
	}

	private void twdgdPay() {
		// This checks the app's own product id, not the fetched mProductId; when it is empty,
		// nothing further happens.
		if (!TextUtils.isEmpty(UserInforApplication.getInstance().getProductId())) {
			twmsso = new TWMAuth(600);
			// telMgr must be set before chkNetwork, which reads the SIM operator from it.
			telMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// 检测移动通讯的网络连接,并赋值给networktype
			chkNetwork();
			twmsso.getLoginData(mActivity, new twmListener(), networktype);
			Log.i(TAG, "twdgdPay");
		}
	}

	private void setLoginStatus(boolean isLogin, String type) {
		// login success
		if (isLogin) {
			Log.i(TAG, "getProductId():" + mProductId);
			Log.i(TAG, "getOrderId:" + UserInforApplication.getInstance().getmOrderId());
			InAppDgd inAppDgd = new InAppDgd();
			// Starts the purchase chain with the fetched channel product id; the results arrive in
			// InAppDgd.onReturnResult.
			inAppDgd.getIAPInfo(mActivity, mDgDLoginData, mProductId, "", "");
		} else {
			// logout
			if (PlayfunPayMainDialog.mInstance != null) {
				PlayfunPayMainDialog.mInstance.dismiss();
			}
			mActivity.finish();
		}
	}

	/**
	 * 检测网络连接状态
	 */
	private void chkNetwork() {
		// networktype becomes "0" on a mobile network whose SIM operator is one of the three
		// listed codes, "1" on any other mobile or non-mobile network, and "3" when there is no
		// active network.
		ConnectivityManager mgrConnectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgrConnectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (telMgr.getSimOperator().equals("46697") || telMgr.getSimOperator().equals("46699")
						|| telMgr.getSimOperator().equals("46693")) {
					networktype = "0";
				} else {
					networktype = "1";
				}
			} else {
				networktype = "1";
			}
		} else {
			// 无网络连接
			networktype = "3";
		}
	}

	/**
	 * Each step in the chain is run on a fresh InAppDgd, so onReturnResult uses getIAPType to tell
	 * which request returned.
	 */
	public class InAppDgd extends inAppPurchase {
		public void onReturnResult() {
			super.onReturnResult();
			Log.i(TAG, "twdgdPay onReturnResult");
			Log.i(TAG, "twdgdPay onReturnResult:" + getIAPType());
			String iaptype = getIAPType();
			String desc = getRDesc();
			String rcode = getRCode();
			Log.i(TAG, "desc:" + desc);
			Log.i(TAG, "rcode:" + rcode);
			if (iaptype.equals("aa")) {
				// mT_id is an outer field, so the transaction id from the "aa" step is still
				// available to the billing and check steps that run on new instances.
				mT_id = getTransId();
				Log.i(TAG, "twdgdPay t_id:" + mT_id);
				InAppDgd inAppDgd = new InAppDgd();
				inAppDgd.getBillingInfo(mActivity, mDgDLoginData, mT_id);
			} else if (iaptype.equals("billing")) {
				InAppDgd inAppDgd = new InAppDgd();
				inAppDgd.getCheckInfo(mActivity, mT_id);
			} else if (iaptype.equals("check")) {
				String pay_status = getStatus();
				Log.i(TAG, "pay_status:" + pay_status);
				// Only status "2" goes on to server verification; any other status fails locally
				// without calling the listener.
				if (pay_status.equals("2")) {
					// 购买完成
					checkPay(mT_id);
				} else {
					Log.i(TAG, "pay fail");
					//购买失败
					Toast.makeText(mActivity, "支付失敗", Toast.LENGTH_SHORT).show();
					if(mDialog!=null){
						mDialog.dismiss();
					}
					mActivity.finish();
				}
			}
		}
	}

	/**
	 * 台湾Mobile 支付返回后通知服务器校验订单
	 * 
	 * @param transId
	 *            订单id
	 */
	private void checkPay(String transId) {
		try {
			// The progress bar stays visible until mHandler hides it once the server replies.
			mProgressBar.setVisibility(View.VISIBLE);

			String key = "YOUR_SIGN_KEY";

			// customInfo must have at least three ":"-separated fields, with index 0 the server id
			// and index 2 the user name; fewer fields throw, the catch runs, and nothing is
			// posted.
			String userName = UserInforApplication.getInstance().getmCustomInfor().split(":")[2];
			String serverId = UserInforApplication.getInstance().getmCustomInfor().split(":")[0];

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userName", userName);
			jsonObject.put("productId", mProductId);
			jsonObject.put("uid", mDgDLoginData.getUid());
			jsonObject.put("transId", transId);
			jsonObject.put("serverId", serverId);
			Log.i(TAG, "customInfo:" + UserInforApplication.getInstance().getmCustomInfor());
			Log.i(TAG, "serverid:" + serverId);

			StringBuilder sb = new StringBuilder();
			// The sign is MD5 of userName, productId, uid, transId and key joined with no
			// separators, in that order.
			sb.append(userName).append(mProductId).append(mDgDLoginData.getUid()).append(transId).append(key);
			jsonObject.put("sign", MD5.getMD5(sb.toString()));
			byte[] tmp = jsonObject.toString().getBytes("utf-8");
			Log.i(TAG, "tmp:" + tmp);

			String data = Base64.encodeToString(tmp, Base64.DEFAULT);
			String dgdPayUrl = PublicToolUtil.getPropertiesURL(mActivity, "dgdPayUrl");
			exePostData(dgdPayUrl, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts empty and is set only by the "aa" step.
	 */
	private String mT_id = "";

	/**
	 * Every outcome posts exactly one DGD_PAY_SUCCESS or DGD_PAY_FAIL message to mHandler.
	 */
	private void exePostData(final String dgdPayUrl, final String data) {
		new Thread(new Runnable() {
			public void run() {
				// 定义HttpPost对象
				HttpPost httpPost = new HttpPost(dgdPayUrl);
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
						// A missing "code" makes getString throw, which the catch reports as
						// DGD_PAY_FAIL.
						if (json.getString("code").equals("1")) {
							Message message = new Message();
							message.what = DGD_PAY_SUCCESS;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = DGD_PAY_FAIL;
							mHandler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.what = DGD_PAY_FAIL;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = DGD_PAY_FAIL;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
}
