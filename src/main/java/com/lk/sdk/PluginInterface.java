package com.lk.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	插件接口
 */
@SuppressWarnings("unused")
public class PluginInterface extends BasePluginInterface<PlatformState> {

	/**
     * 初始化方法
     * 
     * @param strParam
     *            传入参数
     */
    @Override
    public void onInit(String strParam) {
        PlatformState.getInstance().init();
    }

    /**
     * 反初始化方法
     */
    @Override
    public void deinit() {
        PlatformState.getInstance().deinit();
    }

    /**
     * 登录方法
     * 
     * @param param
     *            传入参数
     */
    @Override
    public void login(String param) {
        PlatformState.getInstance().login();
    }

    /**
     * 注销方法：state 为 0 时注销，为 1 时切换账号
     * 
     * @param param
     *            传入参数
     */
    @Override
    public void logout(String param) {
        int STATE_LOGOUT = 0;
        int STATE_SWITCH = 1;
        try {
            JSONObject jsonObject = new JSONObject(param);
            String state = jsonObject.optString("state");
            if (state.equals("" + STATE_LOGOUT)) {
                PlatformState.getInstance().logout();
            } else if (state.equals("" + STATE_SWITCH)) {
                PlatformState.getInstance().switchAccount();
            } else {
                Log.e(PlatformState.TAG, "0 logout，1 switchAccount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 用户信息界面：未实现
     * 
     * @param param
     *            传入参数
     */
    @Override
    public void userCenter(String param) {
    }

    /**
     * 支付方法
     * 
     * @param orderID
     *            订单id
     * @param amount
     *            商品价格
     * @param customInfo
     *            自定义信息
     * @param productName
     *            商品名称
     * @param productDesc
     *            商品描述
     * @param productID
     *            商品id
     * @param rate
     *            比率
     * @param notifyURL
     *            通知地址
     * @param ext
     *            其他参数字符串
     */
    @Override
    public void pay(String orderID, String amount, String customInfo,
                    String productName, String productDesc, String productID,
                    String rate, String notifyURL, String ext) {
        PlatformState.getInstance().pay(amount, productID, customInfo, productDesc,
                orderID);

    }

    /**
     * 论坛界面
     * 
     * @param param
     *            传入参数
     */
    @Override
    public void enterBBS(String param) {
        PlatformState.getInstance().bbs();
    }

    /**
     * 创建角色方法：未实现
     * 
     * @param serverID
     *            服务器id
     * @param jsonString
     *            角色信息字符串
     */
    @Override
    public void createRole(String serverID, String jsonString) {
    }

    /**
     * facebook 分享
     *
     * @param shareUrl
     *            分享链接
     * @param shareAppName
     *            应用名称
     * @param sharePicture
     *            分享图片
     * @param shareContent
     *            分享内容
     * @param shareName
     *            分享标题
     * @param ext
     *            其他参数字符串
     */
    public void fbShare(String shareUrl, String shareAppName, String sharePicture, String shareContent, String shareName, String ext) {
        PlatformState.getInstance().fbShare(shareUrl, shareAppName, sharePicture, shareContent, shareName, ext);
    }

    /**
     * 绑定账号
     * 
     * @param param
     *            传入参数
     */
    @Override
    public void bindAccount(String param) {
        PlatformState.getInstance().bindAccount();
    }

    /**
     * 进入游戏：保存角色信息
     * 
     * @param serverID
     *            服务器id
     * @param json
     *            角色信息字符串
     */
    @Override
    public void enterGame(String serverID, String json) {
        super.enterGame(serverID, json);
        PlatformState.getInstance().enterGame(serverID, json);
    }

    /**
     * 发送 Google id
     * @param param
     *            传入参数
     */
    public void getRegisterGoogleId(String param) {
        PlatformState.getInstance().sendGoogleId();
    }

}
