/*
 * Looks up a contact's display name for a phone number through the contacts PhoneLookup filter,
 * falling back to the number itself. One shared instance holds the application context, so it
 * keeps no Activity alive.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 通讯录工具类. 需要 READ_CONTACTS 权限.
 */
public class ContactUtil {

	private static ContactUtil instance;

	private Context context;

	private ContactUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 获取实例. */
	public static synchronized ContactUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ContactUtil(context);
		}
		return instance;
	}

	/** 根据电话号码获取联系人姓名, 没有时返回号码本身. */
	public String getNameByNum(String num) {
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
			// Only the first match is read. A null or empty name, no match, or any exception
			// during the query all lead to returning num; the cursor is closed in every case.
			cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String sName = cursor.getString(0);
				if (sName != null && !sName.equals("")) {
					return sName;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}
		return num;
	}
}
