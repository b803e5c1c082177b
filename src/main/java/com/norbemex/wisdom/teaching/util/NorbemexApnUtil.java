/*
 * Reads and sets the device's APN entries through the telephony carriers content provider. The
 * three URIs select every carrier row, the current rows and the preferred entry. Each reader
 * projects the same four columns (_id, apn, name and type) into ApnInfo objects. setPreferApn
 * first checks whether the given id is already preferred and writes apn_id only when it is not.
 * Every method catches all exceptions and falls back to an empty list, null or false, so callers
 * cannot tell a failure from an absence of data.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norbemex.wisdom.teaching.message.info.ApnInfo;

import java.util.ArrayList;

public class NorbemexApnUtil {
	
	/**
	 * Telephony provider URIs for every APN row, the rows the provider reports as current, and the
	 * single preferred APN.
	 */
	private static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
	private static final Uri APN_CURRENT_URI = Uri.parse("content://telephony/carriers/current");
	private static final Uri APN_PREFER_URI = Uri.parse("content://telephony/carriers/preferapn");
	
	/**
	 * 获取所有APN接入点信息列表
	 * @param context
	 * @return ArrayList<ApnInfo>
	 */
	public static ArrayList<ApnInfo> getAllApnList(Context context) {
		ArrayList<ApnInfo> apnList = new ArrayList<ApnInfo>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor;
			// Projects only the four columns that ApnInfo holds; with no selection every row comes
			// back.
			cursor = resolver.query(APN_LIST_URI, new String[] { "_id", "apn", "name", "type" }, null, null, null);
			if (cursor != null) {
				ApnInfo apnInfo = null;
				while (cursor.moveToNext()) {
					apnInfo = new ApnInfo();
					// If a column is missing, getColumnIndex returns -1 and getString throws,
					// which the catch absorbs; APNs added before that point stay in the returned
					// list.
					apnInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
					apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
					apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					apnInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
					apnList.add(apnInfo);
				}
			}
		} catch (Exception e) {
		}
		return apnList;
	}
	
	/**
	 * 获取当前适用APN接入点信息列表
	 * @param context
	 * @return ArrayList<ApnInfo>
	 */
	public static ArrayList<ApnInfo> getCurrentApnList(Context context) {
		ArrayList<ApnInfo> apnList = new ArrayList<ApnInfo>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor;
			// Same read as getAllApnList, but against the current URI.
			cursor = resolver.query(APN_CURRENT_URI, new String[] { "_id", "apn", "name", "type" }, null, null, null);
			if (cursor != null) {
				ApnInfo apnInfo = null;
				while (cursor.moveToNext()) {
					apnInfo = new ApnInfo();
					apnInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
					apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
					apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					apnInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
					apnList.add(apnInfo);
				}
			}
		} catch (Exception e) {
		}
		return apnList;
	}
	
	/**
	 * 获取当前APN接入点信息
	 * @param context
	 * @return ApnInfo
	 */
	public static ApnInfo getPreferApn(Context context) {
		ApnInfo apnInfo = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor;
			cursor = resolver.query(APN_PREFER_URI, new String[] { "_id", "apn", "name", "type" }, null, null, null);
			// Only the first row is used; an empty result or any exception returns null.
			if ((cursor != null) && (cursor.moveToNext())) {
				apnInfo = new ApnInfo();
				apnInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
				apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
				apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				apnInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
			}
		} catch (Exception e) {
		}
		return apnInfo;
	}
	
	/**
	 * 设置当前APN接入点信息
	 * @param context
	 * @param apn
	 * @return boolean
	 */
	public static boolean setPreferApn(Context context, ApnInfo apn) {
		boolean bResult = false;
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor;
			// If the preferred row already has this id, nothing is written and the call reports
			// success. A null apn throws here and yields false.
			cursor = resolver.query(APN_PREFER_URI, new String[] { "_id" }, "_id=?", new String[] { apn.getId() }, null);
			if ((cursor != null) && (cursor.moveToNext())) {
				bResult = true;
			} else {
				ContentValues cv = new ContentValues();
				// The preferred URI takes the chosen row id under apn_id; success means the
				// provider reported at least one updated row.
				cv.put("apn_id", apn.getId());
				int nUpdateRows = context.getContentResolver().update(APN_PREFER_URI, cv, null, null);
				if (nUpdateRows > 0) {
					bResult = true;
				}
			}
		} catch (Exception e) {
		}
		return bResult;
	}
	
}
