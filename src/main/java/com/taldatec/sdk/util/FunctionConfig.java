/*
 * Holds the Intent extra keys that tell a screen which function to run and carry its URL and
 * listener. It also holds the int code for each function and the keys for payment details.
 */
package com.taldatec.sdk.util;

/**
 * 功能调用标识code
 * 更具当前选择的功能标志判断当前的变化
 * 
 */
public class FunctionConfig {
	//功能在Intent传递时的标识，标识当前到底是哪个功能
	public static final String FUNCTION_CODE = "function_code";
	//功能在Intent传递时的URL标识
	public static final String FUNCTION_URL = "function_URL";
	//功能在Intent传递时的LISTENER标识
	public static final String FUNCTION_CODE_LISTENER = "listener";
	//功能的code
	public static final int FUNCTION_CODE_LOGIN = 0x10001;
	/**
	 * The ten codes are all distinct, from 0x10001 to 0x10012, and declaration order does not
	 * follow numeric order.
	 */
	public static final int FUNCTION_CODE_AUTO_LOGIN = 0x10006;
	public static final int FUNCTION_CODE_BIND_ACCOUNT = 0x10009;
	public static final int FUNCTION_CODE_PAY = 0x10004;
	public static final int FUNCTION_CODE_URL = 0x10005;
	public static final int FUNCTION_CODE_SERVICE = 0x10007;
	public static final int FUNCTION_CODE_QUIT = 0x10008;
	public static final int FUNCTION_CODE_MYCARD_PAY = 0x10012;
	public static final int FUNCTION_CODE_ZHDX_PAY = 0x10010;
	public static final int FUNCTION_CODE_TWDGD_PAY = 0x10011;

	//支付需要的相关伪常量
		public static final String PAY_PRODUCT = "product";
		public static final String PAY_ACCOUNT = "account";
		public static final String PAY_PRODUCT_DESC = "productdesc";
		/**
		 * This key's text differs from the constant's name, so both sender and reader should use
		 * the constant rather than a literal.
		 */
		public static final String PAY_AMOUNT = "mount";
		public static final String PAY_RATE = "rate";
}
