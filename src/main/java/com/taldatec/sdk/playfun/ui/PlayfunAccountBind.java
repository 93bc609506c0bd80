/*
 * Binds a visitor account to the current passport account and then updates local state to match
 * the result. playfunBindAccount saves the activity, progress bar and dialog into the shared
 * instance. bindAccount then sends the request on a ConnectThread. mBindAccountListener turns the
 * reply into a message for mHandler. On success the handler swaps the visitor's history row for
 * the passport account, records the login type, finishes the wrapper activity, notifies the
 * caller's bind listener and may resume a pending payment. On failure it shows a toast.
 */
package com.taldatec.sdk.playfun.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.util.MD5;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.Base64;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.lk.sdk.Utils;

import java.util.Vector;

import org.json.JSONObject;

public class PlayfunAccountBind {

    /**
     * Created on the first getInstance call and reused after that, so the fields below hold
     * whatever the most recent bind call stored.
     */
    private static PlayfunAccountBind mPlayfunAccountBind = null;
    private Activity mActivity = null;
    private ProgressBar mProgressBar;
    /**
     * The message codes that mHandler switches on to tell success from failure.
     */
    private final int BIND_ACCOUNT_SUCCESS = 0x103;
    private final int BIND_ACCOUNT_FAIL = 0x102;
    private String mVisitorAccountString = null;

    public static PlayfunAccountBind getInstance() {
        return mPlayfunAccountBind == null ? mPlayfunAccountBind = new PlayfunAccountBind()
                : mPlayfunAccountBind;
    }

    /**
     * Each call overwrites the activity, progress bar and dialog that bindAccount and mHandler
     * read later, so the handler acts on the views from the latest call.
     */
    public void playfunBindAccount(String visitorName, Activity activity, ProgressBar progressBar,
            Dialog dialog) {
        mProgressBar = progressBar;
        mActivity = activity;
        this.mDialog = dialog;
        bindAccount(visitorName);
    }

    private Dialog mDialog = null;
    /**
     * Passed to ConnectThread. Rather than touching views itself, it forwards each outcome to
     * mHandler as a message, and it drops the success message text.
     */
    private LKBindAccountListener mBindAccountListener = new LKBindAccountListener() {

        @Override
        public void onSuccess(String bindAccountMessage) {
            Message msg = new Message();
            msg.what = BIND_ACCOUNT_SUCCESS;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailed(int errorType) {
            Message msg = new Message();
            msg.what = BIND_ACCOUNT_FAIL;
            // errorType is boxed to an Integer here, and the handler reads it back through
            // toString and parseInt.
            msg.obj = errorType;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * A Handler built without a Looper argument uses the Looper of the thread that creates this
     * instance, so handleMessage runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BIND_ACCOUNT_SUCCESS:
                    mProgressBar.setVisibility(View.GONE);
                    UserInforApplication.getInstance().setLogin(true);
                    UserInforApplication.getInstance().setmVisotor(false);

                    DBManager dbManager = new DBManager(mActivity);
                    // The visitor row is only deleted when the stored visitor has a non-empty
                    // username.
                    if (!TextUtils.isEmpty(dbManager.queryVisitor().getUsername())) {
                        dbManager.deleteByUserName(dbManager.queryVisitor().getUsername());
                    }

                    // Builds the new history row for the passport account, with status 1 and
                    // marked as not a visitor.
                    UserHistory history = new UserHistory();
                    history.setUsername(UserInforApplication.getInstance().getmPassportName());
                    history.setLastLoginTime(PublicToolUtil.getNowTime());
                    history.setStatus(1);
                    history.setVistor(0);
                    // 与帐号登录一样不在本地保存密码，下次登录只带出帐号
                    history.setPassword("");

                    // Updates the row when a matching one already exists and inserts it otherwise,
                    // so repeated binds do not add duplicate rows.
                    if (dbManager.isExist(history)) {
                        dbManager.updateUserHistory(history);
                    } else {
                        dbManager.add(history);
                    }
                    dbManager.closeDB();

                    // Payload for the caller's listener, holding only userName. A failed put is
                    // caught, so the listener still receives a JSON string.
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("userName", UserInforApplication.getInstance()
                                .getmPassportName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    // Preference failures are caught and printed so they do not stop the remaining
                    // success steps.
                    try {
                        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
                                "lk_sdk_configuration", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("loginType", "lklogin");
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The wrapper activity is finished before the caller's listener is told about
                    // the bind.
                    WrapperActivity.instance.finish();
                    if (UserInforApplication.getInstance().getmBindAccountListener() != null) {
                        UserInforApplication.getInstance().getmBindAccountListener()
                                .onSuccess(jsonObj.toString());
                        // Continues a payment only when one is pending and the third
                        // colon-separated field of the custom info is not an email. For example,
                        // "g:x:y" becomes "g:android:" followed by the passport name.
                        if (UserInforApplication.getInstance().ismPay()
                                && !PublicToolUtil.checkEmail(UserInforApplication.getInstance()
                                        .getmCustomInfor().split(":")[2])) {
                            Log.i("lk_sdk_hanguo",
                                    "CustomInfor init:"
                                            + UserInforApplication.getInstance()
                                                    .getmCustomInfor());

                            String customInfo = UserInforApplication.getInstance()
                                    .getmCustomInfor().split(":")[0] + ":android:"
                                    + UserInforApplication.getInstance().getmPassportName();
                            UserInforApplication.getInstance().setmCustomInfor(customInfo);
                            // When the bind-join flag is set, goPay is not called here, even
                            // though the custom info was already rewritten.
                            if (!UserInforApplication.getInstance().ismBindJoin()) {
                                LKSdkPlatform.getInstance().goPay();
                                Log.i("lk_sdk_hanguo",
                                        "CustomInfor init1:"
                                                + UserInforApplication.getInstance()
                                                        .getmCustomInfor());
                            }
                        }
                    }
                    break;
                case BIND_ACCOUNT_FAIL:
                    // Failure codes arrive as the Integer set in onFailed. Only -1406 gets its own
                    // message, and every other code shows the generic failure text.
                    mProgressBar.setVisibility(View.GONE);
                    // -1406: the target account already exists
                    if (Integer.parseInt(msg.obj.toString()) == -1406) {
                        Toast.makeText(
                                mActivity,
                                mActivity.getResources().getString(
                                        ResourceManager.lk_sdk_account_is_exist),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                mActivity,
                                mActivity.getResources().getString(
                                        ResourceManager.lk_sdk_register_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        };
    };

    /**
     * Parameters go into the vector in a fixed order: visitor account, lowercased passport name,
     * encoded password, numeric app id, device id, IP address and encoded visitor token.
     */
    private void bindAccount(String visitorAccountString) {
        Log.i("lk_sdk_bindmobile", "visitor account:" + visitorAccountString);
        Vector<Object> vectorParams = new Vector<Object>();
        vectorParams.addElement(visitorAccountString);
        // The passport name is lowercased both here and in the password hash, so the two always
        // match.
        vectorParams.addElement(UserInforApplication.getInstance().getmPassportName().toLowerCase());
        try {
            // The MD5 of the lowercased name, a space and the password goes to Crypto.generateKey
            // along with the current time in milliseconds. The result is then Base64-encoded on
            // one line. If any step throws, no password element is added and every later parameter
            // shifts up by one position.
            String passwordString = Base64.encodeBytes(
                    Crypto.generateKey(
                            mActivity,
                            MD5.getMD5(UserInforApplication.getInstance().getmPassportName()
                                    .toLowerCase()
                                    + " "
                                    + UserInforApplication.getInstance().getPassword()),
                            String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
            vectorParams.addElement(passwordString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The app id is sent as an int, so a non-numeric id makes parseInt throw out of
        // bindAccount before any request starts.
        vectorParams.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
        vectorParams.addElement(Utils.id(mActivity));
        // fall back to a fixed address when the device IP is unknown
        if (PublicToolUtil.getPhoneIp(mActivity).equals("")) {
            vectorParams.addElement("203.0.113.50");
        } else {
            vectorParams.addElement(PublicToolUtil.getPhoneIp(mActivity));
        }
        // The visitor token takes a separate reading of the current time, which can differ from
        // the one used for the password.
        byte[] encryptBytes = Crypto.generateKey(mActivity, visitorAccountString,
                String.valueOf(System.currentTimeMillis()));
        vectorParams.addElement(Base64.encodeBytes(encryptBytes, Base64.DONT_BREAK_LINES));
        // The request runs on its own thread, and its outcome only comes back through
        // mBindAccountListener.
        ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_BIND_ACCOUNT, vectorParams,
                mBindAccountListener, mActivity);
        cThread.start();
    }
}
