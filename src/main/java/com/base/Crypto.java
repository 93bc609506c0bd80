/*
 * Encrypts a value paired with a time string for the server, taking the game key from LkAppInfor
 * and falling back to the TALDATEC_APPKEY meta-data when that is empty.
 */
package com.base;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.PublicToolUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器约定的加密：AES/ECB/PKCS5Padding 加密 value + "\n" + time，密钥为游戏 Key 的 MD5（16 字节）
 */
public class Crypto {

	public static byte[] generateKey(Context context, String value, String time) {
		try {
			String appKey = LkAppInfor.getInstance().getmAppKey();
			if (TextUtils.isEmpty(appKey)) {
				appKey = PublicToolUtil.getMeteDataByKey(context, "TALDATEC_APPKEY");
			}
			byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// The plaintext is value, a newline, then time; e.g. "abc" and "123" give 7 bytes,
			// padded to one 16-byte block, while exactly 16 bytes would give 32.
			return cipher.doFinal((value + "\n" + time).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and an empty array returned, so callers never get null.
			return new byte[0];
		}
	}
}
