/*
 * Turns a Bitmap into PNG bytes through a ByteArrayOutputStream; the quality value 100 has no
 * effect on lossless PNG.
 */
package com.norbemex.wisdom.teaching.basic.me.shape;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

/**
 * 分享用的工具方法.
 */
public class Util {

	/**
	 * 位图转为 PNG 字节, needRecycle 为 true 时随后回收位图.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		// With needRecycle true the bitmap is unusable once this returns.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
