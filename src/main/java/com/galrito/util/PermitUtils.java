/*
 * Builds a per-user permit string and stores it in HttpUtils, reads the logged-in user id from the
 * app preferences, and shows one-button alert dialogs titled 提示.
 */
package com.galrito.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lidroid.xutils.HttpUtils;

/**
 * 一些辅助方法
 * 
 */
public class PermitUtils {
	/**
	 * 给http请求设置验证码
	 * 
	 * @param context
	 */
	public static void setPermit(Context context) {
		SystemSettingSharedPreferencesUtils spUtil = new SystemSettingSharedPreferencesUtils(
				context);
		// A user who has never logged in reads as "0", so the permit is then built from "0"
		// instead of failing.
		String userId = spUtil.readStr("userId", "0");
		String md5code = FileLocalCache.md5(userId
				+ "PERMIT_SALT_PLACEHOLDER");
		// The permit is the id, a comma, then FileLocalCache.md5 of the id plus the fixed suffix;
		// because it sits in a static field, it stays stale until this runs again after the stored
		// userId changes.
		HttpUtils.permit = userId + "," + md5code;
	}

	/**
	 * 取得登录用户ID
	 * 
	 * @param context
	 * @return User ID
	 */
	public static String getUserId(Context context) {
		SystemSettingSharedPreferencesUtils spUtil = new SystemSettingSharedPreferencesUtils(
				context);
		return spUtil.readStr("userId", "0");
	}

	/**
	 * 显示Alert
	 * 
	 * @param context
	 * @param content
	 */
	public static void showAlert(Context context, String content) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setPositiveButton("确定", null).setMessage(content).create()
				.show();
	}

	/**
	 * 显示dialog
	 * @param context
	 * @param content
	 * @param listener
	 */
	public static void showAlert(Context context, String content,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setPositiveButton("确定", listener).setMessage(content).create()
				.show();
	}
}
