/*
 * Static helpers that share one application context, captured when the class loads: logging, a
 * single reused toast, dp/sp to pixel conversion, resource strings, typed SharedPreferences reads
 * and writes, and sizing a view so a drawable fills a width at its own aspect ratio. The static
 * block sets the context and preferences once, so every method that uses them depends on the
 * application context having been non-null at that moment.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;

/***
 * 工具类，提供通用工具方法
 */
public class Tools {

	/**
	 * One Toast is shared by all calls; later calls only replace its text, so the duration passed
	 * to showToast(String, int) applies only on the first call.
	 */
	private static Toast toast;
	private static Context context;
	private static SharedPreferences pref;
	static {
		// The preferences are opened only when a context exists; otherwise pref stays null for the
		// life of the class.
		context = NorbemexApplication.getContext();
		if (context != null) {
			// Mode 0 is Context.MODE_PRIVATE.
			pref = context.getSharedPreferences(ConstantUtil
					.getSharedPreferencesName(context), 0);
		}
	}

	/***
	 * 
	 * 功能描述：显示LOG,方法说明
	 * 
	 * @param msg
	 */
	public static void printLog(String msg) {
		Log.i("MyDebug", msg);
	}

	/***
	 * 功能描述：线程睡眠,方法说明
	 * 
	 * @param time
	 */
	public static void sleep(long time) {
		try {
			// An interrupt ends the sleep early and is ignored, so the caller cannot tell whether
			// the full time passed.
			Thread.sleep(time);
		} catch (InterruptedException e) {

		}
	}

	/***
	 * 
	 * 功能描述：显示文本消息,方法说明
	 * 
	 * @param text
	 */
	public static void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/***
	 * 
	 * 功能描述：显示文本消息,方法说明
	 * 
	 * @param text
	 * @param sLong
	 */
	public static void showToast(String text, int sLong) {
		if (toast == null) {
			toast = Toast.makeText(context, text, sLong);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/***
	 * 
	 * 功能描述：dp转换为px,方法说明
	 * 
	 * @param dip
	 * @return
	 */
	public static int dpToPx(int dip) {
		if (context == null) {
			return 0;
		}
		float scaleDensity = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px instead of 4.
		return (int) (dip * scaleDensity + 0.5f);
	}

	/**
	 * 功能描述 ：获取string中的字符串
	 * 
	 * @param resId
	 * @return
	 */
	public static String getResString(int resId) {
		// -1 is treated as "no resource" and yields an empty string without touching the context.
		if (resId == -1) {
			return "";
		}
		return context.getResources().getString(resId);
	}

	/***
	 * 
	 * 功能描述:读取配置文件数据,方法说明
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static Object getSharedPreferencesValue(String key, Object defValue) {
		Object value = null;
		// The type of the default picks the typed getter, and a null default is read as a String.
		// Any other type, such as Double, matches no branch and returns null.
		if (defValue == null || defValue instanceof String) {
			value = pref.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			value = pref.getInt(key, ((Integer) defValue).intValue());
		} else if (defValue instanceof Float) {
			value = pref.getFloat(key, ((Float) defValue).floatValue());
		} else if (defValue instanceof Long) {
			value = pref.getLong(key, ((Long) defValue).longValue());
		} else if (defValue instanceof Boolean) {
			value = pref.getBoolean(key, ((Boolean) defValue).booleanValue());
		}
		return value;
	}

	/***
	 * 
	 * 功能描述 :保存数据到配置文件,方法说明
	 * 
	 * @param key
	 * @param value
	 */
	public static void setSharedPreferencesValue(String key, Object value) {
		SharedPreferences.Editor editor = pref.edit();
		// The runtime type of the value picks the typed putter, and null goes through putString. A
		// value of any other type writes nothing, but commit still runs.
		if (value == null || value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if (value instanceof Float) {
			editor.putFloat(key, ((Float) value).floatValue());
		} else if (value instanceof Long) {
			editor.putLong(key, ((Long) value).longValue());
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		}
		// commit writes synchronously and its boolean result is discarded.
		editor.commit();
	}

	/***
	 * 功能描述 ：图片宽度全屏显示
	 * @param view
	 * @param d
	 */
	public static void setRParamsFilWidth(View view, Drawable d) {

		Context context = NorbemexApplication.getContext();
		int nWidth = DeviceUtil.getScreenWidth(context);
		// Height keeps the drawable's aspect ratio at full screen width: a 200x100 drawable on a
		// 1080-px-wide screen gives 1080*100/200 = 540. Multiplying before dividing keeps the
		// integer precision.
		int nHeight = nWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		// The cast requires the view's parent to be a RelativeLayout; any other params type throws
		// ClassCastException.
		RelativeLayout.LayoutParams rpImgView = (RelativeLayout.LayoutParams) view.getLayoutParams();
		rpImgView.width = nWidth;
		rpImgView.height = nHeight;
		view.setLayoutParams(rpImgView);
		view.setBackgroundDrawable(d);
	}
	
	/***
	 * 功能描述 ：图片宽度全屏显示
	 * @param view
	 * @param d
	 */
	public static void setLParamsFilScreen(View view, Drawable d) {

		Context context = NorbemexApplication.getContext();
		int nWidth = DeviceUtil.getScreenWidth(context);
		int nHeight = nWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		// Same as setRParamsFilWidth, except that the view must sit in a LinearLayout.
		LinearLayout.LayoutParams rpImgView = (LinearLayout.LayoutParams) view.getLayoutParams();
		rpImgView.width = nWidth;	
		rpImgView.height = nHeight;
		view.setLayoutParams(rpImgView);
		view.setBackgroundDrawable(d);
	}
	
	/***
	 * 功能描述 ：图片宽度自适应
	 * @param view
	 * @param d
	 */
	public static void setLParamsFilWidth(View view, Drawable d) {
		
		// This uses the view's current measured width, which is 0 before layout, and that gives a
		// height of 0. Only the height is changed.
		int nWidth = view.getWidth();
		int nHeight = nWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		LinearLayout.LayoutParams rpImgView = (LinearLayout.LayoutParams) view.getLayoutParams();
		rpImgView.height = nHeight;
		view.setLayoutParams(rpImgView);
		view.setBackgroundDrawable(d);
	}

	/***
	 * 功能描述 ：转换字体大小
	 * @param spValue
	 * @return
	 */
	public static int sp2px(float spValue) {
		// scaledDensity includes the user's font-size setting, so the same sp value yields more
		// pixels when system text is enlarged.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}


	

}
