package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	/**
	 * 创建或保存文本信息
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putString(Context context, String key, String value) {
		// Uses the preferences file name that ConstantUtil gives for this context, so the short
		// overloads all share one file.
		String title = ConstantUtil.getSharedPreferencesName(context);
		SharedPreferencesUtil.putString(context, title, key, value);
	}
	
	/**
	 * 创建或保存文本信息
	 * @param context
	 * @param title
	 * @param key
	 * @param value
	 */
	public static void putString(Context context, String title, String key, String value) {
		// Mode 0 is MODE_PRIVATE; the title names the preferences file.
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the caller until the value is on disk.
		editor.commit();
	}
	
	/**
	 * 获取文本信息
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getString(Context context, String key, String defaultValue) {
		String title = ConstantUtil.getSharedPreferencesName(context);
		return SharedPreferencesUtil.getString(context, title, key, defaultValue);
	}
	
	/**
	 * 获取文本信息
	 * @param context
	 * @param title
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getString(Context context, String title, String key, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		// Returns defaultValue when the key is absent; a key stored with another type throws
		// ClassCastException.
		return pref.getString(key, defaultValue);
	}
	
	/**
	 * 创建或保存Boolean变量
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		String title = ConstantUtil.getSharedPreferencesName(context);
		SharedPreferencesUtil.putBoolean(context, title, key, value);
	}
	
	/**
	 * 创建或保存Boolean变量
	 * @param context
	 * @param title
	 * @param key
	 * @param value
	 */
	public static void putBoolean(Context context, String title, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * 获取Boolean变量
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		String title = ConstantUtil.getSharedPreferencesName(context);
		return SharedPreferencesUtil.getBoolean(context, title, key, defaultValue);
	}
	
	/**
	 * 获取Boolean变量
	 * @param context
	 * @param title
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBoolean(Context context, String title, String key, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		// Returns defaultValue when the key is absent.
		return pref.getBoolean(key, defaultValue);
	}
	
	/**
	 * 获取int变量
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		String title = ConstantUtil.getSharedPreferencesName(context);
		return SharedPreferencesUtil.getInt(context, title, key, defaultValue);
	}
	
	/**
	 * 获取int变量
	 * @param context
	 * @param title
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static int getInt(Context context, String title, String key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		// Returns defaultValue when the key is absent.
		return pref.getInt(key, defaultValue);
	}
	
	/**
	 * 创建或保存int变量
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt(Context context, String key, int value) {
		String title = ConstantUtil.getSharedPreferencesName(context);
		SharedPreferencesUtil.putInt(context, title, key, value);
	}
	
	/**
	 * 创建或保存int变量
	 * @param context
	 * @param title
	 * @param key
	 * @param value
	 */
	public static void putInt(Context context, String title, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
}
