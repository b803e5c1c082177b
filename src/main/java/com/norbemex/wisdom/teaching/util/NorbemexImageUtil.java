/*
 * Builds intents for picking or capturing an image, recovers the chosen picture's file path, and
 * sizes views so an image fills the screen width while keeping its aspect ratio. takeBigPicture
 * stores a file uri under getDirPath in EXTRA_OUTPUT. retrievePath reads that same extra back from
 * the launched intent when the result intent yields no existing file, so callers pass both
 * intents. Each layout method computes height as screenWidth * imageHeight / imageWidth, applies
 * layout params, and most set a background from ImageTools.compressImage.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;

import java.io.File;

public class NorbemexImageUtil {
	
	private static final String TAG = "ImageUtil";
	
	/** Chooser intent for picking an image **/
	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return Intent.createChooser(intent, null);
	}
	
	/** Camera intent that writes the photo to a new file **/
	public static Intent takeBigPicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output uri is fixed when the intent is built, so retrievePath can recover the photo
		// path from this intent's EXTRA_OUTPUT after the camera returns.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newPictureUri(getNewPhotoPath()));
		return intent;
	}
	
	public static String getDirPath() {
		// The directory is only named here, not created.
		return Environment.getExternalStorageDirectory().getPath() + "/WebViewUploadImage";
	}
	
	private static String getNewPhotoPath() {
		// The name is the current time in milliseconds, so two calls within the same millisecond
		// produce the same path.
		return getDirPath() + "/" + System.currentTimeMillis() + ".jpg";
	}

	private static Uri newPictureUri(String path) {
		return Uri.fromFile(new File(path));
	}
	
	private static boolean isFileExists(String path) {
		// A null or empty path returns false without touching the filesystem.
		boolean bRet = false;
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f.exists()) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/** Resolves the picture path from the result intent, falling back to the capture output uri **/
	public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
		String picPath = null;
		try {
			// The result intent is tried first, as a picker returns its uri there. Only a path to
			// an existing file returns at once; otherwise control falls through to the capture
			// intent.
			if (dataIntent != null) {
				Uri uri = dataIntent.getData();
				if (uri != null) {
					picPath = NorbemexContentUtil.getPath(context, uri);
				}
				if (isFileExists(picPath)) {
					return picPath;
				} else {
					Log.w(TAG, String.format("retrievePath failed from dataIntent:%s, extras:%s", dataIntent, dataIntent.getExtras()));
				}
			}
			if (sourceIntent != null) {
				Uri uri = (Uri) sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					
				if (uri != null) {
	                String scheme = uri.getScheme();
	                // Only file-scheme uris give a path. For content or other schemes picPath
	                // keeps whatever the result intent produced, possibly null or a missing file.
	                if (scheme != null && scheme.startsWith("file")) {
	                	picPath = uri.getPath();
	                } 
				}
				if (!TextUtils.isEmpty(picPath)) {
					File f = new File(picPath);
					// A missing file is only logged, and the path is still returned.
					if (!f.exists() || !f.isFile()) {
						Log.w(TAG, String.format("retrievePath file not found from sourceIntent path:%s", picPath));
					}
				}
			}
		} finally {
			// The finally block logs the result on every exit, including the early return and any
			// exception from NorbemexContentUtil.getPath.
			Log.d(TAG, "retrievePath(" + sourceIntent + "," + dataIntent + ") ret: " + picPath);
		}
		return picPath;
	}
	
	public static void setImageParams(ImageView imgView, int res) {
		Context context = NorbemexApplication.getContext();
		
		Drawable d = context.getResources().getDrawable(res);
		
		int nWidth = DeviceUtil.getScreenWidth(context);
		// Integer arithmetic truncates: screen width 1080 with a 400x300 drawable gives
		// 1080*300/400 = 810.
		int nHeight = (nWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
		
		// New LinearLayout params replace any existing ones, so the view must sit in a
		// LinearLayout.
		LinearLayout.LayoutParams lpImgView = new LinearLayout.LayoutParams(
				nWidth, nHeight);
		imgView.setLayoutParams(lpImgView);
		imgView.setImageResource(res);
	}
	
	public static void setImageLParams(View v, Drawable d) {
		Context context = NorbemexApplication.getContext();
		
		int nWidth = DeviceUtil.getScreenWidth(context);
		int nHeight = (nWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
		
		LinearLayout.LayoutParams lpImgView = new LinearLayout.LayoutParams(
				nWidth, nHeight);
		v.setLayoutParams(lpImgView);
		// The background is the compressed bitmap, not the drawable passed in.
		Bitmap b = ImageTools.compressImage(d);
		v.setBackgroundDrawable(new BitmapDrawable(b));
	}
	
	public static void setImageLParams(View v, Bitmap d) {
		Context context = NorbemexApplication.getContext();
		
		int nWidth = DeviceUtil.getScreenWidth(context);
		// The height comes from the bitmap's pixel size rather than intrinsic drawable size.
		int nHeight = (nWidth * d.getHeight()) / d.getWidth();
		
		LinearLayout.LayoutParams lpImgView = new LinearLayout.LayoutParams(
				nWidth, nHeight);
		v.setLayoutParams(lpImgView);
		Bitmap b = ImageTools.compressImage(d);
		v.setBackgroundDrawable(new BitmapDrawable(b));
	}
	
	public static void setImageRParams(View imgView, Drawable d) {
		Context context = NorbemexApplication.getContext();
		
		int nWidth = DeviceUtil.getScreenWidth(context);
		// Drawables without an intrinsic size report -1, so no ratio can be computed and the
		// drawable is used as is.
		if( d.getIntrinsicWidth() <= 0 ){						// 没有固有宽度的图片直接作为背景
			imgView.setBackgroundDrawable(d);
		}
		else{
			int nHeight = (nWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
			
			// The existing params are modified in place, so the view's parent must be a
			// RelativeLayout.
			RelativeLayout.LayoutParams rpImgView = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
			
			// Too-tall images are refitted to 300 pixels under screen height. On a 1080x1920
			// screen a 500x1000 image gives height 2160, reduced to 1620, and width becomes
			// 1620*500/1000 = 810.
			if( nHeight > DeviceUtil.getScreenHeight(context) )
			{
				nHeight = DeviceUtil.getScreenHeight(context)-300;
				nWidth = (nHeight * d.getIntrinsicWidth()) / d.getIntrinsicHeight();
			}
			
			rpImgView.width = nWidth;
			rpImgView.height = nHeight;
			imgView.setLayoutParams(rpImgView);
			
			Bitmap b = ImageTools.compressImage(d);
			imgView.setBackgroundDrawable(new BitmapDrawable(b));
			// postInvalidate queues a redraw and can be called from a thread other than the UI
			// thread.
			imgView.postInvalidate();
		}
		
	}

	
	public static int mySetImageParams(View imgView, int res) {
		Context context = NorbemexApplication.getContext();
		
		Drawable d = context.getResources().getDrawable(res);
		
		int nWidth = DeviceUtil.getScreenWidth(context);
		int nHeight = (nWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
		
		RelativeLayout.LayoutParams lpImgView = new RelativeLayout.LayoutParams(
				nWidth, nHeight-16);
		lpImgView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgView.setLayoutParams(lpImgView);
		
		Bitmap b = ImageTools.compressImage(d);
		imgView.setBackgroundDrawable(new BitmapDrawable(b));
		
		// 0 is returned on every path.
		return 0;
	}
	
}
