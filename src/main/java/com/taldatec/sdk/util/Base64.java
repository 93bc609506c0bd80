/*
 * Wraps android.util.Base64 with a one-line option, and turns serializable objects into Base64
 * text and back; both object methods return null on any error.
 */
package com.taldatec.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base64 编码解码；对象经 Java 序列化后编码
 */
public class Base64 {

	// 不换行
	public static final int DONT_BREAK_LINES = 8;

	/**
	 * options 为 DONT_BREAK_LINES 时输出一行，否则按行输出
	 */
	public static String encodeBytes(byte[] source, int options) {
		// Only bit 8 is tested: options 8 gives one unbroken line, 0 gives DEFAULT output with a
		// line break every 76 characters.
		return android.util.Base64.encodeToString(source,
				(options & DONT_BREAK_LINES) != 0 ? android.util.Base64.NO_WRAP : android.util.Base64.DEFAULT);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static String encodeObject(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return encodeBytes(bytes.toByteArray(), DONT_BREAK_LINES);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解码失败时返回 null
	 */
	public static Object decodeToObject(String encoded) {
		try {
			// Invalid Base64, bad stream data or an unknown class all land in the catch and give
			// null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decode(encoded)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
