/*
 * Wraps the private "galrito_pref" preferences file with typed save and read helpers, and stores
 * serialized objects as Base64 text under a key. Every write goes through the one editor made in
 * the constructor and is committed at once, so each save is written before the call returns.
 * saveAccount and readUser work as a pair on the "user" key: the object is serialized,
 * Base64-encoded and saved as a string, then read back, decoded and deserialized. An empty or
 * removed "user" value reads back as no user.
 */
package com.galrito.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrito.bean.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 用于存放系统相关设置
 * 
 **/
public class SystemSettingSharedPreferencesUtils {

	private SharedPreferences sp;
	private static final String appPrefs = "galrito_pref";
	/**
	 * Scratch field for readStr's result; each call overwrites it.
	 */
	private String getStr;
	public static final String downloadBookCoverKey = "isCheckedCover";
	private static final int MODE = Context.MODE_PRIVATE;
	private Context context;
	private SharedPreferences.Editor editor;

	/**
	 * Sets context.
	 * 
	 * @param ctx
	 *            the ctx
	 */
	public SystemSettingSharedPreferencesUtils(Context ctx) {
		sp = ctx.getSharedPreferences(appPrefs, MODE);
		context = ctx;
		// One editor is kept for the instance's lifetime and reused by every put and remove below.
		editor = sp.edit();
	}

	public SharedPreferences getSharedPreferences() {
		return sp;
	}

	public boolean saveBool(String keyStr, Boolean valueStr) {
		editor.putBoolean(keyStr, valueStr);
		return editor.commit();
	}

	public boolean readBool(String keyStr, boolean valueStr) {
		return sp.getBoolean(keyStr, valueStr);
	}

	public boolean readBool(String keyStr) {
		return sp.getBoolean(keyStr, false);
	}

	/**
	 * Unlike readBool, a missing key here defaults to true.
	 */
	public boolean isLoadPicCover(String keyStr) {
		return sp.getBoolean(keyStr, true);
	}

	public void saveStr(String keyStr, String valueStr) {
		editor.putString(keyStr, valueStr);
		editor.commit();
	}

	public String readStr(String keyStr, String defaultValue) {
		// getString throws ClassCastException when the key holds a non-string value; that case,
		// like any other exception, falls back to defaultValue.
		try {
			getStr = sp.getString(keyStr, defaultValue);
		} catch (Exception e) {
			getStr = defaultValue;
		}
		return getStr;
	}

	public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		sp.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * 存储  基本类型
	 * @param key
	 * @param values
	 */
	public void putInt(String key, int values) {
		editor.putInt(key, values);
		editor.commit();
	}
	
	public void putLong(String key, long value) {

		editor.putLong(key,value);
		editor.commit();
	}
	
	public long getLong(String key) {
		return sp.getLong(key, 0);
	}
	

	/**
	 * 获取基本类型
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void putFloat(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public float getFloat(String key) {
		return sp.getFloat(key, 0.0f);
	}

	/**
	 * 读取Long型值
	 * 
	 * @param keyStr
	 * @param value
	 * @return
	 */
	public long readLong(String keyStr, long value) {
		return sp.getLong(keyStr, value);
	}

	/**
	 * 保存Long型值
	 * 
	 * @param keyStr
	 * @param value
	 */
	public void saveLong(String keyStr, long value) {
		editor.putLong(keyStr, value);
		editor.commit();
	}

	/**
	 * 以流的形式保存对象
	 * 
	 * @param keyStr
	 * @param object
	 */
	public void saveObjectStream(String keyStr, Object object) {
		// 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);

			// 转换成string型保存
			String accountBase64 = new String(Base64.encode(baos.toByteArray()));
			// Only a non-empty encoding is saved; if serialization throws, for example on an
			// object that is not Serializable, the exception is dropped and the previous value
			// under the key stays.
			if (accountBase64 != null && !accountBase64.equals(""))
				saveStr(keyStr, accountBase64);
		} catch (Exception e) {
		}

	}

	/**
	 * 退出login登录
	 */
	public void removeUser() {
		editor.remove("user");
		editor.commit();
	}

	/** 从流中读取一个对象 **/
	public Object readObjectFromStream(String stream) {
		Object object = null;
		ByteArrayInputStream bais = null;
		byte[] mStream = Base64.decode(stream);
		// Returns null early when decoding yields nothing.
		if (mStream == null)
			return object;
		bais = new ByteArrayInputStream(mStream);
		// 封装一个ObjectInputStream的对象，参数为ByteArrayInputStream的对象
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			// 获得封装在ObjectInputStream中的对象
			object = ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Any read failure is printed and leaves the result null, so callers see the same null as
		// they do for missing data.
		return object;
	}

	/**
	 * 从流中读取User
	 * 
	 * @return User user
	 */
	public User readUser() {
		String accountBase64 = readStr("user", "");
		User user = null;
		if (accountBase64 != null && !accountBase64.equals("")) {
			Object obj = readObjectFromStream(accountBase64);
			// A decoded object of any other class is treated as no user instead of being cast.
			if (obj instanceof User) {
				user = (User) obj;
			} else {
				user = null;
			}
		}
		return user;
	}

	/**
	 * 以流的方式保存user
	 * 
	 * @param mUser
	 */
	public void saveAccount(User mUser) {
		if (mUser != null) {
			saveObjectStream("user", mUser);
		} else {
			// readUser treats an empty string as no user, so saving null acts as a logout that
			// keeps the key in place.
			saveStr("user", "");
		}

	}

}
