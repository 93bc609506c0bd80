/*
 * A singleton facade that a game calls to initialise the SDK, log in, switch accounts, pay, bind a
 * visitor account, log out and quit. Most entry points store their arguments in the
 * UserInforApplication singleton and open WrapperActivity with a function code in the intent
 * extras, so the screen works from that shared state. Visitor handling sends ConnectThread
 * requests whose listener callbacks post Messages to the handler field, which updates the local
 * account database and reports to the init or login listener. init must run first because it sets
 * mActivity, which goPay, onBindAccount, setScreenOrientation, the visitor requests and the
 * handler all use.
 */
package com.taldatec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.googleplay.pay.GooglePayMain;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKGetVisitorAccountListener;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LKSendRegisterListener;
import com.taldatec.sdk.listener.LKVisitorRegisterListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.pay.MyCardPay;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.ui.SplashPage;
import com.taldatec.sdk.util.Base64;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.FunctionConfig;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.lk.sdk.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LKSdkPlatform {

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, so every field below is shared by all callers.
     */
    private static LKSdkPlatform _instance = new LKSdkPlatform();

    private String TAG = "lk_sdk";

    /**
     * 设置当前屏幕横屏模式 0
     */
    private static final int SCREEN_LANDSCAPE = 0;
    /**
     * 设置当前屏幕竖屏模式 1
     */
    private static final int SCREEN_PORTRAIT = 1;

    public boolean isShow = true;

    /**
     * 历史登录用户列表
     */
    private List<UserBean> mHistoryList;

    /**
     * Set only by init and null until then; goPay, onBindAccount, setScreenOrientation,
     * visitorLogin, findVisitorAccount, savevisitor and the handler all read it.
     */
    private Activity mActivity;

    /**
     * Set by login, switchAccount and by pay when the user is not logged in; setUserList opens the
     * database with it, so it must be assigned before setUserList runs.
     */
    private Context mContext;

    /**
     * Reassigned by every officialLogin and switchLogin call; init, setUserList, savevisitor and
     * the handler open their own local DBManager instead of using this field.
     */
    private DBManager mDbManager;

    // 查询游客账户的重试次数，超过三次后视为非游客
    private int mMount = 0;

    // 初始化回调
    private LKInitListener mInitListener = null;

    // 游客登录失败的返回码
    private int mReturnMsg = 0;

    /**
     * What codes for the handler; each VISITOR_* value from 0 to 5 picks one case in
     * handleMessage.
     */
    protected static final int VISITOR_REGISTER_FAIL = 0;
    protected static final int VISITOR_REGISTER_SUCCESS = 1;
    protected static final int VISITOR_LOGIN_SUCCESS = 2;
    protected static final int VISITOR_LOGIN_FAIL = 3;
    protected static final int VISITOR_GET_ACCOUNT_SUCCESS = 4;
    protected static final int VISITOR_GET_ACCOUNT_FAIL = 5;
    /**
     * Result values, not message codes, so sharing numbers with the VISITOR_* constants causes no
     * clash; INIT_FAIL is the code passed to the login listener when visitor registration fails.
     */
    protected static final int INIT_SUCCESS = 1;
    protected static final int INIT_FAIL = -1;

    private LKSdkPlatform() {

    }

    public static LKSdkPlatform getInstance() {
        return _instance;
    }

    /**
     * <p>
     * 游戏初始化</>
     * <p/>
     * 1：初始化平台SDK
     *
     * @param activity
     *            调用SDK所在的activity
     * @param appId
     *            游戏ID
     * @param appKey
     *            游戏Key
     */
    public void init(final Activity activity, String appId, String appKey,
                     final LKInitListener listener) {

        Log.i(TAG, "init begin");

        // Stored before anything else because the visitor request started at the end of init and
        // every later payment or bind call depend on it.
        this.mActivity = activity;
        // 初始化 常量数据
        ResourceManager.init(activity);

        // isDelete is true only when the deleteDB preference is not yet "true", so the stored
        // account history is wiped on the first launch and kept afterwards.
        if (isDelete(mActivity)) {
            DBManager mDbManager = new DBManager(mActivity);
            mDbManager.deleteAll();
            mDbManager.closeDB();
        }

        // pay_type "1" selects Google Play here and in goPay; the Google Play setup has to happen
        // in init so it is ready when goPay runs.
        if (PublicToolUtil
                .getPropertiesURL(activity.getApplicationContext(), "pay_type")
                .equals("1")) {

            // 初始化google支付环境
            GooglePayMain.getInstance().initGooglePlay(activity);
        }

        // The app id stored here is later parsed as an integer by findVisitorAccount, so it must
        // be numeric when visitor login is on.
        LkAppInfor.getInstance().setmAppKey(appKey);
        LkAppInfor.getInstance().setmAppId(appId);

        // 初始化app 数据
        LkAppInfor.getInstance().init(activity);

        // Kept in a field so the visitor-account callbacks, which arrive later on the handler, can
        // still report that init has finished.
        mInitListener = listener;
        // Any exception while reading the splash setting or showing the splash is only logged, and
        // init carries on to the visitor check.
        try {
            // 判断有无欢迎界面

            Log.i(TAG, PublicToolUtil.getPropertiesURL(activity, "splash"));

            // Init completion reaches the listener by one of three paths. With a splash and no
            // visitor login it comes after the 2000 ms delay; with neither it comes at once. With
            // visitor login on it comes from the visitor-account callbacks.
            if (PublicToolUtil.getPropertiesURL(activity, "splash").equals(
                    "true")) {
                // The splash dialog must be built on the UI thread, and the Handler created inside
                // run is bound to that thread's looper, so the delayed dismiss also runs there.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SplashPage sp = new SplashPage(activity);
                        sp.show();
                        Handler handler = new Handler();
                        // 2 * 1000 = 2000 ms; success (when visitor login is off) is reported
                        // before the splash is dismissed.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    // 不使用试玩
                                    if (!ResourceManager.useVistorLogin())
                                        listener.onSuccess("");
                                }

                                Log.e("Splash", "dismiss!");
                                sp.dismiss();
                            }
                        }, 2 * 1000);
                    }
                });

            } else if (listener != null && !ResourceManager.useVistorLogin()) {
                // 没有欢迎界面又不使用试玩时直接通知初始化完成
                listener.onSuccess("");
            }

        } catch (Exception e) {
            Log.i(TAG, "no splash");

        }

        // 判断是否使用游客登录
        UserHistory mTraveller = null;
        if (ResourceManager.useVistorLogin()) {
            // 判断数据库中是否保存了历史登录游客
            DBManager mDbManager = new DBManager(activity);
            mTraveller = mDbManager.queryVisitor();
            mDbManager.queryUserBean().size();
            mDbManager.closeDB();

        }

        // Starts the asynchronous visitor-account lookup; its result comes back through
        // mLkGetVisitorAccountListener and the handler.
        if (ResourceManager.useVistorLogin()) {

            Log.i(TAG, "初始化：" + mTraveller.getUsername());
            // 游客登录的状态接口
            findVisitorAccount();
        }

    }

    /**
     * <p>
     * 登录功能</>
     *
     * @param context
     *            当前界面的activity
     */

    public void login(Context context) {

        // mContext has to be set before setUserList, which opens the database with it;
        // officialLogin then reads the list that setUserList loaded.
        this.mContext = context;

        // 获取用户数据
        setUserList();

        officialLogin(context);

    }

    /**
     * 支付功能
     *
     * @param context
     *            当前界面的activity
     * @param amount
     *            产品金额
     * @param productId
     *            产品ID
     * @param customInfo
     *            自定义信息，只使用第一个":"之前的部分
     * @param productDesc
     *            产品描述(商品名称)
     * @param orderId
     *            用户提交的订单
     * @param ext
     *            透传字段值用于回调
     * @param listener
     */

    public void pay(Context context, String amount, String productId,
                    String customInfo, String productDesc, String orderId, String ext,
                    LKPayListener listener) {

        Log.i(TAG, "pay begin");

        Log.i(TAG, "customInfo:" + customInfo + ";productID:" + productId);
        // The whole payment is skipped when no passport name is set, and the pay listener is not
        // called in that case.
        if (!TextUtils.isEmpty(UserInforApplication.getInstance()
                .getmPassportName())) {

            // Only the part before the first ':' is kept. For example, "s1:role" with passport
            // "p9" becomes "s1:android:p9". A string with no ':' is kept whole as the first part.
            String[] parts = customInfo.split(":");
            // 链接字符串：第一段 + ":android:" + 账号
            String realCustomInfo = new StringBuilder(parts[0]).append(":")
                    .append("android").append(":")
                    .append(UserInforApplication.getInstance().getmPassportName())
                    .toString();

            Log.i(TAG, "realcustomInfo:" + realCustomInfo + ";productID:"
                    + productId);
            // All order data goes into UserInforApplication, where goPay or the payment screen
            // read it back, so these setters must run before either of them.
            UserInforApplication.getInstance().setmCustomInfor(realCustomInfo);

            UserInforApplication.getInstance().setProductId(productId);
            UserInforApplication.getInstance().setPayListener(listener);
            UserInforApplication.getInstance().setExt(ext);
            // 设置订单号
            UserInforApplication.getInstance().setmOrderId(orderId);
            // 产品描述(商品名称)
            UserInforApplication.getInstance().setmProductDesc(productDesc);
            // 产品金额
            UserInforApplication.getInstance().setmAmount(amount);
            // A logged-in user goes straight to payment. Otherwise the history is reloaded and a
            // pending payment is flagged with setmPay(true); only a visitor is sent on to the bind
            // screen, and a non-visitor gets no screen from this method.
            if (UserInforApplication.getInstance().isLogin()) {
                // 跳转支付
                goPay();
            } else {
                this.mContext = context;
                // 获取用户列表数据
                setUserList();
                // 支付按钮的使用
                UserInforApplication.getInstance().setmPay(true);

                if (UserInforApplication.getInstance().ismVisotor()) {
                    bindAccount(context);
                }

            }
        }
    }

    /**
     * 绑定账户
     */
    public void onBindAccount() {

        // A passport name that passes the email check counts as an already-joined account and only
        // gets the "joined" toast.
        if (PublicToolUtil.checkEmail(UserInforApplication.getInstance()
                .getmPassportName())) {
            Toast.makeText(
                    mActivity,
                    mActivity
                            .getResources()
                            .getString(
                                    ResourceManager.lk_playfun_is_joined),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 进入绑定母账户
            // 判断是否是游客状态
            if (UserInforApplication.getInstance().ismVisotor()) {
                // 进入绑定界面 设置账户绑定
                UserInforApplication.getInstance().setmBindJoin(true);
                // setmBindJoin(true) is set before the bind screen opens so that screen can tell
                // this bind came from onBindAccount rather than from pay.
                bindAccount(mActivity);

            } else {
                // A non-visitor whose name is not an email also gets the "joined" toast; only a
                // visitor with a non-email name reaches the bind screen.
                Toast.makeText(
                        mActivity,
                        mActivity
                                .getResources()
                                .getString(
                                        ResourceManager.lk_playfun_is_joined),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 跳转支付
     */

    public void goPay() {
        // Branches on the pay_type property. "1" sends the product id and custom info to Google
        // Play, "4" starts MyCardPay with null extras, and any other value opens WrapperActivity
        // with the pay function code. Exceptions are only printed and never reach the pay
        // listener.
        try {
            // 跳转支付界面
            Log.i(TAG,
                    UserInforApplication.getInstance().getProductId() + ":"
                            + UserInforApplication.getInstance().getmCustomInfor());
            if (PublicToolUtil
                    .getPropertiesURL(mActivity, "pay_type")
                    .equals("1")) {
                // 跳转到google play 的支付界面
                GooglePayMain.getInstance().pay(
                        UserInforApplication.getInstance()
                                .getProductId(),
                        UserInforApplication.getInstance()
                                .getmCustomInfor());

            } else if (PublicToolUtil
                    .getPropertiesURL(mActivity, "pay_type")
                    .equals("4")) {
                // 跳转到mycard 支付界面

                MyCardPay.getInstance().myCardPay(mActivity, null, null);

            } else {

                Intent intent = new Intent(mActivity, WrapperActivity.class);
                Bundle bundle = new Bundle();
                // 跳转到充值界面
                bundle.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_PAY);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);

            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * 判断是否自动登录
     */
    private boolean isAutoLogin() {
        // It always returns true, so switchLogin always takes its history-based branch.
        return true;
    }

    /**
     * 获取用户数据
     */
    private void setUserList() {
        mHistoryList = new ArrayList<UserBean>();
        DBManager dbManager = new DBManager(mContext);
        // 获取用户列表
        mHistoryList = dbManager.queryUserBean();
        dbManager.closeDB();

        // The list is also published to UserInforApplication so code reading shared state sees the
        // same account history as this class.
        UserInforApplication.getInstance().setUserList(mHistoryList);
    }

    public void switchAccount(Context ctx) {
        try {
            // Blanks the stored loginType in the lk_sdk_configuration preferences, the same key
            // logoutquit clears, before the login flow reopens. commit writes it synchronously.
            SharedPreferences sp = ctx.getSharedPreferences("lk_sdk_configuration",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("loginType", "");
            editor.commit();

            // mContext is set before setUserList, which needs it to open the database; switchLogin
            // then reads the reloaded list.
            mContext = ctx;
            // 获取用户数据
            setUserList();

            switchLogin(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开退出界面
     *
     * @param listener
     *            退出结果回调
     */
    public void quit(Activity activity, final LKQuitListener listener) {
        // The listener is kept in UserInforApplication rather than in the intent, so whatever
        // handles the quit function code must fetch it from there.
        UserInforApplication.getInstance().setmQuitListener(listener);

        Intent intent = new Intent(activity, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_QUIT);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * 退出登录
     */
    public void logoutquit(Context ctx, LkLogoutListener listener) {

        // 退出登录
        if (!UserInforApplication.getInstance().getmPassportName().equals("")
                && !UserInforApplication.getInstance().getPassword().equals("")) {
            // This runs only when both the passport name and the password are non-empty; otherwise
            // the method does nothing and the listener is not called. The values are cleared in
            // place, so they are no longer filled in for the next login.
            UserInforApplication.getInstance().setLogin(false);
            UserInforApplication.getInstance().setmPassportName("");
            UserInforApplication.getInstance().setPassword("");
            UserInforApplication.getInstance().setRealname("");
            UserInforApplication.getInstance().setBirthday("");
            UserInforApplication.getInstance().setCountry("");
            UserInforApplication.getInstance().setContectAddress("");
            UserInforApplication.getInstance().setIDCard("");
            UserInforApplication.getInstance().setSex("");
            UserInforApplication.getInstance().setProvience("");
            UserInforApplication.getInstance().setPostcode("");
            UserInforApplication.getInstance().setQq("");
            UserInforApplication.getInstance().setMsn("");

            // The listener is told "1" before the stored loginType is cleared, so it runs even if
            // the preference write then fails.
            if (listener != null) {
                listener.onSuccess("1");
            }

            try {
                SharedPreferences sp = ctx.getSharedPreferences("lk_sdk_configuration",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("loginType", "");
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 设置横屏（0）竖屏（1）
     */
    public void setScreenOrientation(int type) {

        // Only 0 and 1 are acted on; any other value is ignored. getDeviceScreen uses mActivity,
        // so init must have run first.
        if (type == SCREEN_LANDSCAPE) {
            UserInforApplication.getInstance().setmScreenOrientation(SCREEN_LANDSCAPE);
            PublicToolUtil.getDeviceScreen(mActivity);
        } else if (type == SCREEN_PORTRAIT) {
            UserInforApplication.getInstance().setmScreenOrientation(SCREEN_PORTRAIT);
            PublicToolUtil.getDeviceScreen(mActivity);
        }
    }

    /**
     * 跳转到WrapperActivity界面登录
     *
     * @param context
     *            当前activity
     */
    private void loginDialog(Context context) {

        Log.i(TAG, "begin login WrapperActivity");

        // Every screen in this class opens the same WrapperActivity; only the FUNCTION_CODE extra
        // decides what it shows.
        Intent intent = new Intent(context, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_LOGIN);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 绑定账户界面跳转
     *
     * @param context
     */
    private void bindAccount(Context context) {
        // Same pattern as loginDialog, with the bind-account function code.
        Intent intent = new Intent(context, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_BIND_ACCOUNT);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 设置登录后监听器
     *
     * @param listener
     */
    public void setLoginListener(final LKLoginListener listener) {

        // Login results, including those of the visitor flow in the handler, are delivered through
        // this stored listener; the handler cases call it without a null check, so it must be set
        // before visitor login or registration results arrive.
        UserInforApplication.getInstance().setmLoginListener(listener);

    }

    /**
     * 设置登出监听器
     *
     * @param listener
     */
    public void setLogoutListener(final LkLogoutListener listener) {

        UserInforApplication.getInstance().setmLogoutListener(listener);
    }

    /**
     * 设置绑定账户通知
     */
    public void setBindAccount(final LKBindAccountListener listener) {

        UserInforApplication.getInstance().setmBindAccountListener(listener);
    }

    /**
     * 设置注册账户通知
     *
     * @param listener
     */
    public void setRegisterAccount(final LKSendRegisterListener listener) {

        UserInforApplication.getInstance().setmSendRegisterListener(listener);
    }

    /**
     * 设置游戏服务信息
     *
     * @param gameRole
     *            用户游戏中角色名称
     * @param gameServer
     *            游戏角色服务器名称
     * @param playerId
     *            玩家ID
     */
    public void initService(String gameRole, String gameServer, String playerId) {
        // Stored in shared state only; nothing here sends them anywhere.
        UserInforApplication.getInstance().setmGameRole(gameRole);
        UserInforApplication.getInstance().setmGameServer(gameServer);
        UserInforApplication.getInstance().setmPlayerId(playerId);
    }

    /**
     * 自动登录
     *
     * @param context
     */

    private void officialLogin(Context context) {

        Log.i(TAG, "begin officialLogin");

        String passportName, password;
        // 判断是否有登录历史登录纪录
        mDbManager = new DBManager(context);
        // The check counts rows with queryAll, but the name and password come from mHistoryList,
        // so this relies on setUserList having loaded that list just before, as login does.
        if (mDbManager.queryAll().size() > 0) {
            passportName = mHistoryList.get(0).getUsername();

            // Passwords are stored as a Base64-encoded object (see savevisitor), so they are
            // decoded with decodeToObject; an empty stored password stays empty.
            password = mHistoryList.get(0).getPassword().equals("") ? "" : Base64
                    .decodeToObject(mHistoryList.get(0).getPassword())
                    .toString();

            // Both branches open the login screen; the only difference is whether the first
            // history entry's credentials are placed in shared state first.
            UserInforApplication.getInstance().setmPassportName(passportName);
            UserInforApplication.getInstance().setPassword(password);
            // 弹出登录界面
            loginDialog(context);

        } else {
            // 弹出登录界面
            loginDialog(context);
        }
        mDbManager.closeDB();
    }

    /**
     * 切换登录 context activity
     *
     * @param context
     */
    private void switchLogin(Context context) {

        String passportName, password;
        mDbManager = new DBManager(context);
        if (isAutoLogin()) {

            // The history comes from setUserList, which switchAccount calls just before this.
            if (mHistoryList.size() > 0) {

                passportName = mHistoryList.get(0).getUsername();

                password = mHistoryList.get(0).getPassword().equals("") ? ""
                        : Base64.decodeToObject(
                        mHistoryList.get(0).getPassword()).toString();

                // Without a network the method shows a toast and returns, so no login screen
                // opens.
                if (!PublicToolUtil.isNetworkAvailable(mContext)) {
                    Toast.makeText(
                            mContext,
                            ResourceManager.getStringValue(context, "lk_sdk_network_hint"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stored credentials are filled in only when shared state has no passport name, so
                // an account already in memory is kept for the screen.
                if (TextUtils.isEmpty(UserInforApplication.getInstance().getmPassportName())) {
                    UserInforApplication.getInstance().setmPassportName(passportName);
                    UserInforApplication.getInstance().setPassword(password);
                }
                // 弹出登录界面
                loginDialog(context);
            }

            else {
                // 弹出登录界面
                loginDialog(context);

            }

        } else {
            // 弹出登录界面
            loginDialog(context);
        }
        mDbManager.closeDB();
    }

    /**
     * 游客数据登录
     */
    private void visitorLogin() {

        String userName = UserInforApplication.getInstance()
                .getmPassportName();
        // The password is turned into a key bound to the current time, which is then
        // Base64-encoded on one line.
        byte[] password = Crypto.generateKey(mActivity, UserInforApplication
                        .getInstance().getPassword(),
                String.valueOf(PublicToolUtil.getNowTime()));

        // The request fields are built by position. In order they are the user name, the password
        // key, the integer 2, the device IP (or a fixed address when none is found) and a key from
        // the passport name and time. The order is part of the ACTION_LOGIN request.
        Vector<Object> loginData = new Vector<Object>();
        loginData.addElement(userName);
        loginData.addElement(Base64.encodeBytes(password, Base64.DONT_BREAK_LINES));
        loginData.addElement(2);

        if (PublicToolUtil.getPhoneIp(mActivity).equals("")) {
            loginData.addElement("203.0.113.50");
        } else {
            Log.i("lk_sdk_userip", PublicToolUtil.getPhoneIp(mActivity));
            loginData.addElement(PublicToolUtil.getPhoneIp(mActivity));
        }

        byte[] appKey = Crypto.generateKey(mActivity, UserInforApplication
                .getInstance().getmPassportName(), String
                .valueOf(PublicToolUtil.getNowTime()));
        loginData.addElement(Base64.encodeBytes(appKey, Base64.DONT_BREAK_LINES));

        // Runs off the calling thread; results return through mLkLoginListener, which forwards
        // them to the handler.
        ConnectThread cThread = new ConnectThread(
                ConnectContent.ACTION_LOGIN, loginData, mLkLoginListener,
                mActivity);
        cThread.start();
    }

    /**
     * 查询游客的母账户和次账户
     */
    private void findVisitorAccount() {

        Vector<Object> findAccountData = new Vector<Object>();
        // The fields go, in order, to the device id from Utils.id, the numeric app id (a
        // non-numeric id throws NumberFormatException here), the IP or the fallback address, and a
        // key from the device id and System.currentTimeMillis.
        findAccountData.addElement(Utils.id(mActivity));

        findAccountData.addElement(Integer.parseInt(LkAppInfor.getInstance()
                .getmAppId()));

        if (PublicToolUtil.getPhoneIp(mActivity).equals("")) {
            findAccountData.addElement("203.0.113.50");
        } else {
            Log.i(TAG, PublicToolUtil.getPhoneIp(mActivity));
            findAccountData.addElement(PublicToolUtil.getPhoneIp(mActivity));
        }
        byte[] key = Crypto.generateKey(mActivity,
                Utils.id(mActivity),
                String.valueOf(System.currentTimeMillis()));
        findAccountData.addElement(Base64.encodeBytes(key, Base64.DONT_BREAK_LINES));

        // The handler's retry path calls this again, building a fresh time-based key for each
        // attempt.
        ConnectThread cThread = new ConnectThread(
                ConnectContent.ACTION_FIND_ACCOUNT, findAccountData,
                mLkGetVisitorAccountListener, mActivity);
        cThread.start();
    }

    /**
     * 保存游客信息
     */
    private void savevisitor() {
        UserHistory user = new UserHistory();
        user.setLastLoginTime(PublicToolUtil.getNowTime());
        // Encoded with encodeObject so officialLogin and switchLogin can read it back with
        // decodeToObject. Vistor 1 marks this row as a visitor account.
        user.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));
        user.setStatus(1);
        user.setVistor(1);
        user.setUsername(UserInforApplication.getInstance()
                .getmPassportName());

        DBManager dbManager = new DBManager(mActivity);
        // Updates the row when isExist finds one and adds it otherwise, so saving the same visitor
        // twice should not create a duplicate row.
        if (dbManager.isExist(user)) {
            dbManager.updateUserHistory(user);
        } else {
            dbManager.add(user);
        }
        dbManager.closeDB();
    }

    /**
     * 游客注册回调
     */
    LKVisitorRegisterListener mLkVisitorListener = new LKVisitorRegisterListener() {

        @Override
        public void onSuccess(String msg) {
            // Every callback below only packs its result into a Message for the handler, so the
            // database and listener work runs on the handler's looper thread and not on the
            // connection thread.
            Message message = new Message();
            message.what = VISITOR_REGISTER_SUCCESS;
            message.obj = msg;
            handler.sendMessage(message);
        }

        @Override
        public void onFailed(int error) {
            Message message = new Message();
            message.what = VISITOR_REGISTER_FAIL;
            handler.sendMessage(message);
        }
    };

    /**
     * 登录回调
     */
    LKLoginListener mLkLoginListener = new LKLoginListener() {

        @Override
        public void onSuccess(String msg) {

            // The token is stored before posting, so the VISITOR_LOGIN_SUCCESS case can read it
            // back from shared state.
            UserInforApplication.getInstance().setmToken(msg);
            Message message = new Message();
            message.what = VISITOR_LOGIN_SUCCESS;
            message.obj = msg;
            handler.sendMessage(message);

        }

        @Override
        public void onFailed(int msgCode) {
            // The failure code goes into a field because this message carries no obj;
            // VISITOR_LOGIN_FAIL reads mReturnMsg.
            mReturnMsg = msgCode;
            Message message = new Message();
            message.what = VISITOR_LOGIN_FAIL;
            handler.sendMessage(message);

        }

    };

    /**
     * 查询游客帐号回调
     */

    LKGetVisitorAccountListener mLkGetVisitorAccountListener = new LKGetVisitorAccountListener() {

        @Override
        public void onSuccess(String msg) {
            // Init is reported complete with "" before the handler processes the returned account
            // list, so the game may go on while the accounts are still being saved.
            if (mInitListener != null)
                mInitListener.onSuccess("");
            Message message = new Message();
            message.what = VISITOR_GET_ACCOUNT_SUCCESS;
            message.obj = msg;
            handler.sendMessage(message);
        }

        @Override
        public void onFailed(int msgCode) {

            Log.i(TAG, "fail:" + msgCode);
            Message message = new Message();
            message.what = VISITOR_GET_ACCOUNT_FAIL;
            // The error code travels as a boxed obj; the VISITOR_GET_ACCOUNT_FAIL case turns it
            // back with toString and parseInt.
            message.obj = msgCode;
            handler.sendMessage(message);

        }
    };

    /**
     * handler处理回调
     */
    Handler handler = new Handler() {

        // The handler is created together with the singleton, so it uses the looper of the thread
        // that first loads this class.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 游客注册
                case VISITOR_REGISTER_SUCCESS:
                    // 游客登录

                    try {
                        // The registration result holds passportName and a Base64 password. Both
                        // are put into shared state, saved as a visitor row, and then used by
                        // visitorLogin, which reads them back from shared state.
                        JSONObject jsonRoot = new JSONObject(msg.obj.toString());

                        UserInforApplication.getInstance()
                                .setmPassportName(jsonRoot.optString("passportName"));
                        UserInforApplication.getInstance().setPassword(
                                new String(Base64.decode(jsonRoot
                                        .optString("password"))));

                        savevisitor();

                        visitorLogin();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Uses the listener from setLoginListener with no null check.
                case VISITOR_REGISTER_FAIL:
                    // 注册失败暂不考虑
                    UserInforApplication.getInstance().getmLoginListener()
                            .onFailed(INIT_FAIL);
                    break;

                case VISITOR_LOGIN_SUCCESS:
                    UserInforApplication.getInstance().getmLoginListener()
                            .onSuccess(UserInforApplication.getInstance().getmToken());
                    UserInforApplication.getInstance().setLogin(false);
                    break;

                case VISITOR_LOGIN_FAIL:
                    UserInforApplication.getInstance().getmLoginListener()
                            .onFailed(mReturnMsg);
                    break;

                // The result array's first element decides the visitor state; the remaining
                // elements are other accounts tied to this device.
                case VISITOR_GET_ACCOUNT_SUCCESS:
                    // 游客帐号查询

                    Log.i(TAG, "VISITOR_GET_ACCOUNT_SUCCESS");

                    DBManager db = null;
                    try {
                        JSONObject jsonRoot = new JSONObject(msg.obj.toString());
                        JSONArray mJSONArray = (JSONArray) jsonRoot.get("result");

                        JSONObject json = (JSONObject) mJSONArray.get(0);

                        db = new DBManager(mActivity);

                        // 本地没有历史账户时保存查询到的账户
                        if (db.queryUserBean().size() <= 0) {

                            if (PublicToolUtil.checkEmail(json
                                    .optString("passportName"))) {
                                for (int i = 0; i < mJSONArray.length(); i++) {
                                    UserHistory user = new UserHistory();
                                    user.setUsername(((JSONObject) mJSONArray
                                            .get(i)).getString("passportName"));
                                    user.setLastLoginTime(PublicToolUtil
                                            .getNowTime());
                                    user.setStatus(1);
                                    user.setVistor(0);
                                    if (db.isExist(user)) {
                                        db.updateUserHistory(user);
                                    } else {
                                        db.add(user);
                                    }
                                }
                            } else {
                                for (int i = 1; i < mJSONArray.length(); i++) {
                                    UserHistory user = new UserHistory();
                                    user.setUsername(((JSONObject) mJSONArray
                                            .get(i)).getString("passportName"));
                                    user.setLastLoginTime(PublicToolUtil
                                            .getNowTime());
                                    user.setStatus(1);
                                    user.setVistor(0);
                                    if (db.isExist(user)) {
                                        db.updateUserHistory(user);
                                    } else {
                                        db.add(user);
                                    }
                                }
                            }
                        }

                        // An email first name sets the visitor flag to true. With a non-email
                        // name, state 1 makes the user a non-visitor. Any other state stores that
                        // first entry as a visitor row and sets the flag to true.
                        if (PublicToolUtil.checkEmail(json
                                .optString("passportName"))) {
                            UserInforApplication.getInstance().setmVisotor(true);
                        } else {

                            if (json.getInt("state") == 1) {

                                UserInforApplication.getInstance().setmVisotor(false);

                            } else {
                                UserHistory visitorAccount = new UserHistory();
                                visitorAccount.setUsername(json
                                        .optString("passportName"));
                                // Encoded with encodeObject like savevisitor, so the login paths
                                // can decode it later.
                                visitorAccount.setPassword(Base64
                                        .encodeObject(json
                                                .optString("password")));
                                visitorAccount
                                        .setLastLoginTime(PublicToolUtil
                                                .getNowTime());
                                visitorAccount.setStatus(1);
                                visitorAccount.setVistor(1);
                                if (db.isExist(visitorAccount)) {
                                    db.updateUserHistory(visitorAccount);
                                } else {
                                    db.add(visitorAccount);
                                }
                                UserInforApplication.getInstance().setmVisotor(true);
                            }

                        }
                        // The database is closed on success here and in the catch on failure, so a
                        // malformed JSON reply does not leave it open.
                        db.closeDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (db != null) {
                            db.closeDB();
                        }
                    }

                    break;
                case VISITOR_GET_ACCOUNT_FAIL:

                    Log.i(TAG, "lk_sdk_noaccount:" + msg.obj.toString());
                    // Code 0 means the device is a visitor, and init is reported as "true". Any
                    // other code retries while mMount <= 3 and counts up after each try. Starting
                    // from 0, failures at counts 0 to 3 retry; the fifth failure (count 4) marks a
                    // non-visitor and reports "false".
                    if (Integer.parseInt(msg.obj.toString()) == 0) {
                        // 游客
                        UserInforApplication.getInstance().setmVisotor(true);
                        if (mInitListener != null) {
                            Log.i("lk_sdk_platform", "true");
                            mInitListener.onSuccess("true");
                        }

                    } else {
                        if (mMount <= 3) {
                            findVisitorAccount();
                        } else {
                            // 非游客
                            Log.i("lk_sdk_platform", "false");
                            UserInforApplication.getInstance().setmVisotor(false);
                            if (mInitListener != null) {
                                mInitListener.onSuccess("false");
                            }

                        }

                        mMount++;

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 首次运行时返回true，用于清空本地数据库
     *
     * @param activity
     */
    private boolean isDelete(Activity activity) {

        // A missing deleteDB key reads as "default", which is not "true". The first call therefore
        // writes "true" and returns true, and later calls return false until the app's data is
        // cleared.
        SharedPreferences sp = activity.getSharedPreferences("lk_sdk_configuration",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String isDelete = sp.getString("deleteDB", "default");
        if (!isDelete.equals("true")) {

            editor.putString("deleteDB", "true");
            editor.commit();

            return true;

        }

        return false;

    }

}
