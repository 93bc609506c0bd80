/*
 * Looks up SDK resource ids by name at run time with Resources.getIdentifier against the host
 * app's package, instead of a compiled R class, and caches them in public static ints that other
 * code reads. init must run first: until then every cached field is 0 and the stored context is
 * null, so useVistorLogin and get cannot work. A name the package lacks resolves to 0, which is
 * what Android returns for an unknown identifier. getStringValue stands apart and works only from
 * the context it is given.
 */
package com.taldatec.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源ID，init 后使用
 */
public class ResourceManager {

	/**
	 * Holds the application context taken in init, so this static field keeps no Activity alive
	 * after that Activity is destroyed.
	 */
	private static Context mContext;

	// style
	public static int lk_sdk_dialog_style;
	// layout
	public static int lk_sdk_playfun_login_dialog_xml;
	public static int lk_sdk_logining_dialog_xml;
	public static int lk_sdk_findpassword_hint;
	public static int lk_sdk_login_dialog_userlist_xml;
	public static int lk_sdk_register_dialog_xml;
	public static int lk_sdk_bind_account_dialog_xml;
	public static int lk_sdk_quit_dialog_xml;
	public static int lk_sdk_pay_dialog_xml;
	public static int lk_sdk_third_bg_xml;
	public static int lk_sdk_playfun_google_login_xml;
	public static int lk_sdk_playfun_google_auth_list_item_xml;
	// drawable
	public static int lk_sdk_splash;
	// id
	public static int lk_sdk_backview;
	// string
	public static int lk_playfun_email_account;
	public static int lk_playfun_is_joined;
	public static int lk_sdk_account_is_exist;
	public static int lk_sdk_account_logout;
	public static int lk_sdk_account_no_exist;
	public static int lk_sdk_account_password_no_null;
	public static int lk_sdk_account_password_not_match;
	public static int lk_sdk_check_email;
	public static int lk_sdk_input_illegal_hint;
	public static int lk_sdk_login_fail;
	public static int lk_sdk_network_hint;
	public static int lk_sdk_register_fail;
	public static int lk_sdk_send_email_fail;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
		// Each name and type pair must match a resource in the host package; a typo or a missing
		// resource leaves the field at 0, and using id 0 later throws Resources.NotFoundException.
		lk_sdk_dialog_style = get("lk_sdk_dialog_style", "style");

		lk_sdk_playfun_login_dialog_xml = get("lk_sdk_playfun_login_dialog", "layout");
		lk_sdk_logining_dialog_xml = get("lk_sdk_logining_dialog", "layout");
		lk_sdk_findpassword_hint = get("lk_sdk_findpassword_hint", "layout");
		lk_sdk_login_dialog_userlist_xml = get("lk_sdk_login_dialog_userlist", "layout");
		lk_sdk_register_dialog_xml = get("lk_sdk_register_dialog", "layout");
		lk_sdk_bind_account_dialog_xml = get("lk_sdk_bind_account_dialog", "layout");
		lk_sdk_quit_dialog_xml = get("lk_sdk_quit_dialog", "layout");
		lk_sdk_pay_dialog_xml = get("lk_sdk_pay_dialog", "layout");
		lk_sdk_third_bg_xml = get("lk_sdk_third_bg", "layout");
		lk_sdk_playfun_google_login_xml = get("lk_sdk_playfun_google_login", "layout");
		lk_sdk_playfun_google_auth_list_item_xml = get("lk_sdk_playfun_google_auth_list_item", "layout");
		lk_sdk_splash = get("lk_sdk_splash", "drawable");

		lk_sdk_backview = get("lk_sdk_backview", "id");

		lk_playfun_email_account = get("lk_playfun_email_account", "string");
		lk_playfun_is_joined = get("lk_playfun_is_joined", "string");
		lk_sdk_account_is_exist = get("lk_sdk_account_is_exist", "string");
		lk_sdk_account_logout = get("lk_sdk_account_logout", "string");
		lk_sdk_account_no_exist = get("lk_sdk_account_no_exist", "string");
		lk_sdk_account_password_no_null = get("lk_sdk_account_password_no_null", "string");
		lk_sdk_account_password_not_match = get("lk_sdk_account_password_not_match", "string");
		lk_sdk_check_email = get("lk_sdk_check_email", "string");
		lk_sdk_input_illegal_hint = get("lk_sdk_input_illegal_hint", "string");
		lk_sdk_login_fail = get("lk_sdk_login_fail", "string");
		lk_sdk_network_hint = get("lk_sdk_network_hint", "string");
		lk_sdk_register_fail = get("lk_sdk_register_fail", "string");
		lk_sdk_send_email_fail = get("lk_sdk_send_email_fail", "string");
	}

	/**
	 * 是否使用游客登录
	 */
	public static boolean useVistorLogin() {
		// Resolves and reads the flag on every call instead of caching it; if the bool resource is
		// absent the id is 0 and getBoolean throws.
		return mContext.getResources().getBoolean(get("lk_sdk_use_visitor_login", "bool"));
	}

	/**
	 * Needs no init, because both the lookup and the read use the given context; an unknown name
	 * gives id 0, so getString throws Resources.NotFoundException.
	 */
	public static String getStringValue(Context context, String name) {
		return context.getResources().getString(
				context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	private static int get(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
