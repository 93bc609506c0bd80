/*
 * Holds the string tags a ConnectThread is built with. Its run() compares the tag to these
 * constants with equals, so the string contents, not which field is used, decide which XML-RPC
 * method is called and how the JSON reply is read.
 */
package com.taldatec.sdk.util;

/**
 * 此类用来存放所有和服务端交互的action
 *
 */
public class ConnectContent {
    
    public static String TAG = "lingkong";
    //用来连接服务器类中标签属性，用来标记启动那个方法，以操作什么样的事件
    //这个是登陆的标签
    public static String ACTION_LOGIN = "login";
    //这个是手机号注册的标签
    public static String ACTION_MOBILE_REGISTER = "mobileregister";
    //这个是随机注册的标签
    public static String ACTION_RANDOM_REGISTER = "randomregister";
    //绑定账号
    public static String ACTION_BIND_ACCOUNT = "bindaccount";
    //游客登陆
    public static String ACTION_VISITOR_LOGIN = "visitorlogin";
    //通过id查询该id对应的用户名
    public static String ACTION_GET_ACCOUNT = "getaccount";
    //给绑定的邮箱发送邮件
    public static String ACTION_SEND_EMAIL = "sendemail";
    //具体到user与绑定的信息包括邮箱，密保问题，电话等
    public static String FIND_BIND_ACCOUNT = "findbindaccount";
    //第三方登陆
    public static String ACTION_THIRD_REGISTER = "thirdlogin";
    //通过账号查找账户信息
    public static String ACTION_FIND_ACCOUNT = "searchaccount";
    //绑定手机号
    public static String  ACTION_BIND_MOBILE = "bindmobile";
    //通过手机号，找回密码，发送验证码相关动作
    public static String  ACTION_FIND_PASSWORD_GET_VALICODE = "findpasswordgetvalicode";
    //找回密码
    public static String  ACTION_FIND_PASSWORD_RESET_PASSWORD = "resetpassword";
    
    /**
     * Matching is an exact, case-sensitive equals, so this mixed-case value must be passed exactly
     * as written for any code that compares against it.
     */
    public static String  ACTION_VALI_CODE = "getValiCode";
    
    public static String ACTION_USER_LOGOUT = "logout";
    
    public static String  ACTION_USER_BOUTIQUE = "getboutique";
    
    public static String  ACTION_INIT = "init";
    
    public static String  ACTION_BIND_MOBILE_GET_VALICODE = "bindmobilegetvalicode";

    /**
     * This tag makes ConnectThread call overseamid.updatePassportPwd and pass the whole reply
     * string to onSuccess when its result field is 1.
     */
    public static String  ACTION_MODIFY_PASSWORD = "modifypassword";
    
    public static String ACTION_GET_PASSORDD_VALICODE = "passowrdvalicode";
    
    public static String ACTION_GET_USER_INFOR = "getuserinfor";
    
    public static String ACTION_SEND_USER_INFOR = "senduserinfor";

    public static String ACTION_SUBMIT_QUESTION = "submitquestion";
    
    public static String ACTION_GET_QUESTION = "getquestion";
}
