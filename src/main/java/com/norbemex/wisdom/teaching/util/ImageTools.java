/*
 * Shrinks images in two stages. First it decodes a file with a sample size chosen by comparing the
 * image to a target box, 640x480 by default. Then it re-encodes the image as JPEG at falling
 * quality until the result is about 200 KB or less, and decodes that as RGB_565. compressAndSave
 * runs both stages and writes the result back over the source file as PNG, while the Bitmap and
 * Drawable overloads run only the second stage.
 */
package com.norbemex.wisdom.teaching.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {
	
	
	public static Bitmap compressImage(String strFileName){
		return compressImage(strFileName, 640, 480);
	}
	
	
	public static Bitmap compressImage(String strFileName, int width, int height){
		Bitmap bmpRet = null;
		File fBmpFile = new File(strFileName);
		if(fBmpFile.exists()){
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating any pixels.
			BitmapFactory.decodeFile(strFileName, bmpFactoryOptions);

			float outWidth = (float)bmpFactoryOptions.outWidth;
			float outHeight = (float)bmpFactoryOptions.outHeight;
			int nSimpleSize = 1;
			// 根据实际显示区域的大小和当前图片实际大小，计算图片放缩的比例
			float wRatio = (float)outWidth / (float)width;
			float hRatio = (float)outHeight / (float)height;
			float ratio = wRatio > hRatio ? wRatio : hRatio;
			// Uses the larger ratio, rounded to nearest: a 4000x3000 image against 640x480 gives
			// 6.25 both ways, so 6. An image already smaller than the box gives 0, which is
			// clamped to 1.
			nSimpleSize = (int)(ratio + 0.5f);
			if(nSimpleSize < 1){
				nSimpleSize = 1;
			}
			// 按照区域的大小成比例地缩放图片
			bmpFactoryOptions.inJustDecodeBounds = false;          //正式加载图片
			bmpFactoryOptions.inSampleSize = (int)nSimpleSize;         //采样率
			Bitmap bmpTemp = BitmapFactory.decodeFile(strFileName, bmpFactoryOptions);
			
			bmpRet = compressImage(bmpTemp);
		}
		return bmpRet;
	}
	
	public static boolean compressAndSave(String strFileName){
		boolean bflag = false;
		try{
			File bFile = new File(strFileName);
			if(bFile.exists()){
				Bitmap bmpTmp = compressImage(strFileName);
				if(bmpTmp != null){
					// Overwrites the source file in place. PNG ignores the quality value, so this
					// step loses nothing beyond the earlier JPEG and RGB_565 steps.
					FileOutputStream fos = new FileOutputStream(new File(strFileName));
					try{
						bmpTmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
					}finally{
						fos.close();
					}
					bflag = true;
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return bflag;
	}
	
	public static Bitmap compressImage(Bitmap image) {
		 
        if(image == null) return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        do{
        	baos.reset();
        	image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        	options -= 10;
        }while(baos.toByteArray().length / 1024 > 200);
        
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel and keeps no alpha.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
 
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray()
        		.length, bitmapOptions);
	}
	
	public static Bitmap compressImage(Drawable drawable) {
        // Any Drawable other than a BitmapDrawable makes this cast throw ClassCastException.
        BitmapDrawable  bd   = (BitmapDrawable)drawable;
        Bitmap          bitmap = bd.getBitmap();		
        return compressImage(bitmap);
	}
}
