/*
 * Fixed URLs: two web page addresses, plus the official and test base URLs that ConnectThread
 * extends with /xmlRpcServerServlet.
 */
package com.taldatec.sdk.util;

/**
 * 常量静态类
 */
public class ConstantStatement {
    //首页的地址
    public static final String LK_INDEX_WEBVIEW_URL = "http://www.sdk-vendor.example";
    public static final String FIND_PASSWORD_WEBVIEW_URL = "http://passport.sdk-vendor.example/turnModifyPage.do?method=modifyMain1";

    //上线环境地址
    public static final String HOST_URL_OFFICIAL = "http://203.0.113.1:8080/overseamid";

    //测试环境地址
    public static final String HOST_URL_TEST = "http://203.0.113.2:8080/overseamid";

}
