/*
 * Keeps login history in a local SQLite table with one row per username. The constructor opens the
 * writable database, which every method then uses until closeDB. Reads share one private query
 * that lists the newest logins first, and writes share toValues, which maps all five user columns.
 */
package com.taldatec.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.taldatec.sdk.platform.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史数据库
 */
public class DBManager {

	private static final String DB_NAME = "lk_sdk_user.db";
	private static final String TABLE = "user_history";

	private SQLiteDatabase db;

	public DBManager(Context context) {
		db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// username is UNIQUE, so add on a name that already exists inserts nothing; check
				// isExist and call updateUserHistory for such names.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE,"
						+ " password TEXT, lastlogintime INTEGER, status INTEGER, vistor INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public void add(UserHistory user) {
		db.insert(TABLE, null, toValues(user));
	}

	/**
	 * 更新登录时间、状态；新密码为空时保留原密码
	 */
	public void updateUserHistory(UserHistory user) {
		ContentValues values = toValues(user);
		if (TextUtils.isEmpty(user.getPassword())) {
			// Dropping the key leaves the stored password column untouched, while the other
			// columns, username included, are rewritten.
			values.remove("password");
		}
		db.update(TABLE, values, "username = ?", new String[] { user.getUsername() });
	}

	public boolean isExist(UserHistory user) {
		Cursor c = db.query(TABLE, null, "username = ?", new String[] { user.getUsername() }, null, null, null);
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	public void deleteByUserName(String username) {
		db.delete(TABLE, "username = ?", new String[] { username });
	}

	public void deleteAll() {
		db.delete(TABLE, null, null);
	}

	/**
	 * 历史用户，最近登录的在前
	 */
	public List<UserBean> queryUserBean() {
		// UserHistory extends UserBean, so the rows are copied into a list of the parent type in
		// the same order.
		return new ArrayList<UserBean>(query(null, null));
	}

	public List<UserHistory> queryAll() {
		return query(null, null);
	}

	/**
	 * 最近登录的游客，没有时返回空的 UserHistory
	 */
	public UserHistory queryVisitor() {
		List<UserHistory> list = query("vistor = ?", new String[] { "1" });
		// Rows come newest first, so index 0 is the most recent visitor; an empty result gives a
		// fresh UserHistory with an empty username and password.
		return list.size() > 0 ? list.get(0) : new UserHistory();
	}

	public void closeDB() {
		db.close();
	}

	private List<UserHistory> query(String selection, String[] args) {
		List<UserHistory> list = new ArrayList<UserHistory>();
		// Newest login first; on equal times the later-inserted row with the higher _id comes
		// first, e.g. times 9 and 5 give the 9 row then the 5 row.
		Cursor c = db.query(TABLE, null, selection, args, null, null, "lastlogintime DESC, _id DESC");
		while (c.moveToNext()) {
			UserHistory user = new UserHistory();
			user.setUsername(c.getString(c.getColumnIndex("username")));
			user.setPassword(c.getString(c.getColumnIndex("password")));
			user.setLastLoginTime(c.getLong(c.getColumnIndex("lastlogintime")));
			user.setStatus(c.getInt(c.getColumnIndex("status")));
			user.setVistor(c.getInt(c.getColumnIndex("vistor")));
			list.add(user);
		}
		c.close();
		return list;
	}

	private ContentValues toValues(UserHistory user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("password", user.getPassword());
		values.put("lastlogintime", user.getLastLoginTime());
		values.put("status", user.getStatus());
		values.put("vistor", user.getVistor());
		return values;
	}
}
