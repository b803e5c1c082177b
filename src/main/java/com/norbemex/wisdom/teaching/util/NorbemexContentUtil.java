/*
 * Turns a Uri into a filesystem path: file Uris give their path directly, and others use the DATA
 * column of the first row from the content resolver.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 内容地址(Uri)工具类.
 */
public class NorbemexContentUtil {

	/** 获取 Uri 对应的文件路径; 取不到时返回 null. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// No cursor, an empty result, or any exception leads to null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
}
