/*
 * Loads image files at a reduced size and squeezes them toward roughly 200KB. The path-based
 * compressImage first reads only the image bounds, then decodes with a sample size fitted to the
 * target box, and finally hands the bitmap to compressImage(Bitmap). That method lowers the JPEG
 * quality step by step and decodes the result as RGB_565. compressAndSave runs this pipeline and
 * overwrites the source file with the result encoded as PNG.
 */
package com.norbemex.wisdom.teaching.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
public class ImageTools {
	/**
	 * Uses a default target box of 640x480.
	 */
	public static Bitmap compressImage(String srcPath) {
		return compressImage(srcPath, 640, 480);
	}

	public static Bitmap compressImage(String path, int showWidth, int showHeight) {
		Bitmap bitmap = null;

		File file = new File(path);

		if (!file.exists()) {
			return bitmap;
		}

		// 读入图片的大小

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile allocates no pixels; it only fills outWidth and
		// outHeight.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmpFactoryOptions);

		int bmpPotionWidth = bmpFactoryOptions.outWidth;
		int bmpPotionHeight = bmpFactoryOptions.outHeight;

		// 计算比例
		float outWidthRatio = (float) bmpPotionWidth / showWidth;
		float outHeightRatio = (float) bmpPotionHeight / showHeight;

		// Takes the larger of the two ratios so that both sides fit within the target box.
		if (outWidthRatio > outHeightRatio) {
			outHeightRatio = outWidthRatio;
		}

		// 强制化为整数后，最少是1
		outHeightRatio = outHeightRatio + 0.5f;

		// Adding 0.5 rounds the ratio before truncation. Images smaller than the box would still
		// give a value under 1, for example 100x100 gives 0.16+0.5, so the value is clamped to 1,
		// which means full size. A 3000x2000 image gives 4.69+0.5, which yields a sample size of
		// 5.
		if (outHeightRatio < 1) {
			outHeightRatio = 1;
		}

		// 读入实际图片
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmpFactoryOptions.inSampleSize = (int) outHeightRatio;
		// If the file cannot be decoded, this is null, and compressImage(Bitmap) then returns null
		// as well.
		bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);

		// 压缩
		bitmap = compressImage(bitmap);

		return bitmap;
	}
	
	/**
	 * Returns false when the file is missing or cannot be decoded, and true only after the stream
	 * has been closed.
	 */
	public static boolean compressAndSave(String path) {
		boolean success = false;
		try {
		File file = new File(path);

		if (!file.exists()) {
			return success;
		}
		Bitmap bitmap = compressImage(path);
		if (bitmap == null) {
			return success;
		}
	

			FileOutputStream fOut = null;

				// Opening the stream truncates the original file before the new bytes are written.
				fOut = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
			success = true;

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		return success;
	}

	/**
	 * Starts at quality 100 and drops by 10 on each pass until the size, in whole kilobytes, is at
	 * most 200. For example, passes of 350KB at 100, 240KB at 90 and 180KB at 80 stop at 80.
	 */
	public static Bitmap compressImage(Bitmap image) {
		Bitmap bitmap = null;
		if (image == null)
			return bitmap;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int options = 100;

		// 逐步降低质量，直到小于200KB
		do {
			// The reset is needed so that each pass measures only its own output.
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);

			options -= 10;
		} while (baos.toByteArray().length / 1024 > 200);
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = false;
		// RGB_565 stores 2 bytes per pixel and has no alpha channel, so any transparency is
		// dropped.
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
				baos.toByteArray().length, bitmapOptions);
		
		return bitmap;
	}

		public static Bitmap compressImage(Drawable drawable) {
			// Any Drawable that is not a BitmapDrawable throws ClassCastException here.
			BitmapDrawable bd = (BitmapDrawable) drawable;

			Bitmap bitmap = bd.getBitmap();

			return compressImage(bitmap);
		}
}
