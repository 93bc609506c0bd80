/*
 * Runs one XML-RPC call to the account server on its own thread and reports the outcome through an
 * LKBaseListener. The constructor picks the server base URL and stores the tag, parameter Vector
 * and listener. The URL is a hostUrl property if one is set, else the test or official constant,
 * chosen by the TALDATEC_TEST metadata flag. run() uses the tag to pick a remote method, parses
 * the returned string as JSON and maps its result field to onSuccess or onFailed. Any exception in
 * the call or the parsing is reported as -202. The network call happens only in run(), so the
 * thread must be started for anything to be sent.
 */
package com.taldatec.sdk.util;

import android.app.Activity;
import android.util.Log;

import com.taldatec.sdk.listener.LKBaseListener;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.json.JSONObject;

/**
 * 
 *         此类和服务端交互，主要是处理登录 注册等相关业务
 */
public class ConnectThread extends Thread {

    private String mTag = "";
    /**
     * Stays null when setup in the constructor throws; run() checks this and returns at once.
     */
    private XmlRpcClient xmlRpc;
    /**
     * Positional XML-RPC parameters passed unchanged to execute, so their order must match what
     * the remote method expects.
     */
    private Vector mVector;
    private LKBaseListener mListener;
    private Activity mActivity;
    private String TAG = "lk_sdk";

    public ConnectThread(String tag, Vector vector, LKBaseListener listener,
            Activity context) {
        mActivity = context;
        Log.i("lk_sdk_begin","开始执行");
        try {
        	// A non-empty hostUrl overrides both built-in hosts, and the test flag is read only
        	// when it is empty.
        	String hostUrl = PublicToolUtil.getPropertiesURL(mActivity, "hostUrl");
        	//property.cfg 配置了 hostUrl 时使用该地址
        	if (!hostUrl.equals("")) {
        		// The servlet path is appended to every base URL, so the configured hostUrl must
        		// not already end with it.
        		xmlRpc = new XmlRpcClient(hostUrl + "/xmlRpcServerServlet");
        	//如果当前配置为测试环境，则调用测试环境
        	} else if(PublicToolUtil.getMeteDataByKey(mActivity, "TALDATEC_TEST").equals("true")){
        		Log.i(TAG, "test true");
        		 xmlRpc = new XmlRpcClient(
                 		ConstantStatement.HOST_URL_TEST + "/xmlRpcServerServlet");
        	}else{
        		Log.i(TAG, "test false");
        		//如果正式环境 调用上线环境
        		 xmlRpc = new XmlRpcClient(
                 		ConstantStatement.HOST_URL_OFFICIAL + "/xmlRpcServerServlet");
        	}
        	
        } catch (Exception e) {
        	Log.i(TAG, "test false");
            // Uses the listener parameter because mListener is only assigned after this block. The
            // failure is reported from the constructor on the caller's thread, and run() later
            // does nothing.
            listener.onFailed(-202);
        }
        mVector = vector;
        mTag = tag;
        mListener = listener;
    }

    @Override
    public void run() {
        // 构造时已经通知过失败
        if (xmlRpc == null) {
            return;
        }
        // Tags are tried in order with equals. A tag that matches no branch ends run() without any
        // listener callback.
        if (mTag.equals(ConnectContent.ACTION_RANDOM_REGISTER)) {
            Log.i(TAG, "register");
            try {
                String data = (String) xmlRpc.execute("overseamid.registerUser",
                        mVector);
                Log.i(TAG, data);
                JSONObject jsonObject = new JSONObject(data);
                // optString gives an empty string when result is missing, and parseInt then
                // throws, which reaches the catch. So {"result":"-3"} calls onFailed(-3), while
                // {"info":"x"} calls onFailed(-202).
                if (jsonObject.optString("result").equals("1")) {
                    mListener.onSuccess(jsonObject.optString("info"));
                } else {
                    mListener.onFailed(Integer.parseInt(jsonObject
                            .optString("result")));
                }

            } catch (Exception e) {
                Log.i(TAG, "rand");
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        } else if (mTag.equals(ConnectContent.ACTION_THIRD_REGISTER)) {
            Log.i(TAG, "third register");
            try {
                // Uses the same remote method as random registration; only the set of result codes
                // treated as success differs.
                String data = (String) xmlRpc.execute("overseamid.registerUser",
                        mVector);
                Log.i(TAG, "registerThird:" + data);
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optString("result").equals("1")) {
                    mListener.onSuccess(jsonObject.optString("info"));
                } else if (jsonObject.optString("result").equals("-1407")) {
                    mListener.onSuccess(jsonObject.optString("info"));
                } else if (jsonObject.optString("result").equals("-7041")) {
                    mListener.onSuccess(jsonObject.optString("info"));
                } else {
                    mListener.onFailed(Integer.parseInt(jsonObject
                            .optString("result")));
                }
            } catch (Exception e) {
                Log.i(TAG, "registerThird:-202:" + e);
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        } else if (mTag.equals(ConnectContent.ACTION_LOGIN)) {
        	Log.i(TAG, "begin login ACTION_LOGIN");
            try {
                String data =  (String) xmlRpc.execute("overseamid.login",
                        mVector);
                // 登录参数含有凭据，只记录参数个数
                Log.i(TAG, "登陆值" + mVector.size());
                JSONObject jsonObject = new JSONObject(data);
                // 返回值含有 token，只记录结果码
                Log.i(TAG, "login result:" + jsonObject.optString("result"));
                if (jsonObject.optString("result").equals("1")) {
                    // Unlike the register branches, login hands the token field to onSuccess, not
                    // info.
                    mListener.onSuccess(jsonObject.optString("token"));
                } else {
                    mListener.onFailed(Integer.parseInt(jsonObject
                            .optString("result")));
                }
            } catch (Exception e) {
            	Log.i(TAG, "begin login ACTION_LOGIN 202");
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        } else if (mTag.equals(ConnectContent.ACTION_VISITOR_LOGIN)) {
            try {
                // Visitor login also calls overseamid.registerUser, and on result 1 passes the
                // info field on as the account.
                String data = (String) xmlRpc.execute("overseamid.registerUser",
                        mVector);
                JSONObject jsonObject = new JSONObject(data);
                // 返回值含有游客密码，只记录结果码
                Log.i(TAG, jsonObject.optString("result"));
                if (jsonObject.optString("result").equals("1")) {
                    String account = jsonObject.optString("info");
                    //登陆游客账号
                    mListener.onSuccess(account);
                } else {
                    mListener.onFailed(Integer.parseInt(jsonObject
                            .optString("result")));
                }
            } catch (Exception e) {
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        } else if (mTag.equals(ConnectContent.ACTION_FIND_ACCOUNT)) {
            try {
                String data = (String) xmlRpc.execute(
                        "overseamid.getAccountById", mVector);
                JSONObject jsonObject = new JSONObject(data);
                // The text of result is compared with []. An empty array there gives onFailed(0);
                // any other reply is passed whole to onSuccess with no further check of result.
                if (jsonObject.optString("result").equals("[]")) {
                    mListener.onFailed(0);
                } else {
                    mListener.onSuccess(data);
                }
            } catch (Exception e) {
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        } else if (mTag.equals(ConnectContent.ACTION_BIND_ACCOUNT)) {
            try {
                String data = (String) xmlRpc.execute(
                        "overseamid.bindPassportName", mVector);
                Log.i(TAG, data);
                JSONObject jsonObject = new JSONObject(data);
                // From here on, each branch passes the full raw reply to onSuccess, so listeners
                // must parse the JSON themselves.
                if (jsonObject.optString("result").equals("1")) {
                    mListener.onSuccess(data);
                } else {
                    mListener.onFailed(Integer.parseInt(jsonObject
                            .optString("result")));
                }
            } catch (Exception e) {
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        } else if (mTag.equals(ConnectContent.ACTION_SEND_EMAIL)) {
            try {
                String data = (String) xmlRpc.execute(
                        "overseamid.sendMailUpdatePwd", mVector);
                Log.i(TAG, data);
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optString("result").equals("1")) {
                    mListener.onSuccess(data);
                } else {
                    mListener.onFailed(Integer.parseInt(jsonObject
                            .optString("result")));
                }
            } catch (Exception e) {
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        } else if (mTag.equals(ConnectContent.FIND_BIND_ACCOUNT)) {
            Log.i(TAG, "find bind account");
            try {
                String data = (String) xmlRpc.execute(
                        "overseamid.getBindPassportById", mVector);
                Log.i(TAG, data);
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optString("result").equals("1")) {
                    mListener.onSuccess(data);
                } else {
                    mListener.onFailed(Integer.parseInt(jsonObject
                            .optString("result")));
                }
            } catch (Exception e) {
                mListener.onFailed(-202);
                e.printStackTrace();
            }
        }else if(mTag.equals(ConnectContent.ACTION_MODIFY_PASSWORD)){
        	try {
        		// Parsing happens before the reply is logged, so a non-JSON reply goes to -202
        		// without being written to the log.
        		String data = (String) xmlRpc.execute(
        				"overseamid.updatePassportPwd", mVector);
        		JSONObject jsonObject = new JSONObject(data);
        		Log.i(TAG, data);
        		if (jsonObject.optString("result").equals("1")) {
        			mListener.onSuccess(data);
        		} else {
        			mListener.onFailed(Integer.parseInt(jsonObject
        					.optString("result")));
        		}
        	} catch (Exception e) {
        		mListener.onFailed(-202);
        		e.printStackTrace();
        	}
        }
    }
}
