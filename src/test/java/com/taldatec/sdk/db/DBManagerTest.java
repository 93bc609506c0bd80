/*
 * Checks two things that login relies on: DBManager's login history and the credential sealing
 * done by Crypto. The history test adds rows out of time order and checks ordering, visitor
 * lookup, password keeping and deletes. The crypto test decrypts Crypto's output with a plain JCE
 * AES cipher keyed from the app key.
 */
package com.taldatec.sdk.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.base.Crypto;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.Base64;
import com.taldatec.util.MD5;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that login rests on: the login history's order and visitor row, and the server credentials. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds one history row. The rows with visitor set to 1 are the ones queryVisitor is expected
	 * to return.
	 */
	private static UserHistory user(String name, long time, int visitor, String password) {
		UserHistory user = new UserHistory();
		user.setUsername(name);
		user.setLastLoginTime(time);
		user.setVistor(visitor);
		user.setPassword(password);
		return user;
	}

	@Test
	public void newestFirstAndVisitorRow() {
		DBManager db = new DBManager(context);
		// On an empty table queryVisitor still returns an object, with an empty username rather
		// than null.
		assertEquals("", db.queryVisitor().getUsername());
		db.add(user("guest1", 100, 1, Base64.encodeObject("pw1")));
		db.add(user("a@example.com", 200, 0, ""));
		db.add(user("guest2", 50, 1, ""));
		assertEquals("a@example.com", db.queryUserBean().get(0).getUsername());
		// Of the two visitor rows, guest1 (time 100) is returned and guest2 (time 50) is not.
		assertEquals("guest1", db.queryVisitor().getUsername());
		// a login without a remembered password keeps the one stored
		db.updateUserHistory(user("guest1", 300, 1, ""));
		assertEquals("guest1", db.queryUserBean().get(0).getUsername());
		assertEquals("pw1", Base64.decodeToObject(db.queryVisitor().getPassword()));
		db.deleteByUserName("guest1");
		// With guest1 deleted, the remaining visitor row, guest2, is returned.
		assertEquals("guest2", db.queryVisitor().getUsername());
		db.deleteAll();
		assertEquals(0, db.queryAll().size());
		db.closeDB();
	}

	@Test
	public void cryptoReversesWithTheAppKey() throws Exception {
		LkAppInfor.getInstance().setmAppKey("lkhero2014appkey");
		// The sealed bytes must decrypt with AES/ECB/PKCS5Padding under the 16-byte MD5 digest of
		// the app key. The result must be the credential hash, a newline, and the time string.
		byte[] sealed = Crypto.generateKey(context, MD5.getMD5("a@example.com pw"), "1400000000000");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
				MessageDigest.getInstance("MD5").digest("lkhero2014appkey".getBytes("UTF-8")), "AES"));
		// A round trip through Base64 without line breaks, the form the bytes take when sent.
		byte[] sent = Base64.decode(Base64.encodeBytes(sealed, Base64.DONT_BREAK_LINES));
		assertEquals(MD5.getMD5("a@example.com pw") + "\n1400000000000", new String(cipher.doFinal(sent), "UTF-8"));
	}
}
