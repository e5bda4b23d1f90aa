package com.galrito.util;

import com.galrito.bean.BaseBean;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON 解析 */
public class JSONHandle {

	/**
	 * 获取boolean值
	 * 
	 * @param jo
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static boolean getBoolean(JSONObject jo, String key)
			throws JSONException {
		return !jo.isNull(key) ? jo.getBoolean(key) : false;
	}

	/**
	 * 获取int型值
	 * 
	 * @param jo
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static int getInt(JSONObject jo, String key) throws JSONException {
		return !jo.isNull(key) ? jo.getInt(key) : 2;
	}

	/**
	 * 获取int型值
	 * 
	 * @param jo
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static int getInt(JSONObject jo, String key, int states)
			throws JSONException {
		return !jo.isNull(key) ? jo.getInt(key) : states;
	}

	/**
	 * 获取Long型值
	 * 
	 * @param jo
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static long getLong(JSONObject jo, String key) throws JSONException {
		return !jo.isNull(key) ? jo.getLong(key) : 0;
	}

	/**
	 * 获取double型值
	 * 
	 * @param jo
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static double getDouble(JSONObject jo, String key)
			throws JSONException {
		return !jo.isNull(key) ? jo.getDouble(key) : 0.0;
	}

	/**
	 * 获取String型字符
	 * 
	 * @param jo
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static String getString(JSONObject jo, String key)
			throws JSONException {
		return !jo.isNull(key) ? jo.getString(key) : "";
	}

	/**
	 * 通过json数据给bean赋值
	 * 
	 * @param jo
	 * @param bean
	 */
	public static void toBeanByJSON(JSONObject jo, BaseBean bean) {
		Iterator<String> iterator = jo.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				String value = JSONHandle.getString(jo, key);
				bean.setFieldByName(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/*
	 * 按BEAN声明的字段从json取值给bean赋值
	 */
	public static void toBeanByFiled(JSONObject jo, BaseBean bean) {
		
		Field[] fields = bean.getClass().getDeclaredFields();  
		
		try {
		
			for(int i=0; i<fields.length; i++){  
	                  
				String value = JSONHandle.getString(jo, fields[i].getName());
				
				bean.setFieldByName(fields[i].getName(), value);
	             
	        } 

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
