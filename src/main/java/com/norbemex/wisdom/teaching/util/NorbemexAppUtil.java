/*
 * Stateless static helpers for unit conversion, text formatting and view handling. The size, bit
 * and RSSI helpers share one rounding path through formatFloatToString, and substringBytes
 * measures candidates with getByteLength. The URL and query-string helpers work on plain strings
 * without encoding or decoding. The view helpers measure a view, and optionally lay it out and
 * read back its drawing cache as a bitmap.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class NorbemexAppUtil {
	
	/**
	 * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 3 dp at
	 * density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dpTopx(Context context, float fdp) {
		float fDensity = context.getResources().getDisplayMetrics().density;
		return (int) (fdp * fDensity + 0.5f);
	}
	
	public static int pxTodp(Context context, float fpx) {
		float fDensity = context.getResources().getDisplayMetrics().density;
		return (int) (fpx / fDensity + 0.5f);
	}
	
	/**
	 * Uses scaledDensity, which includes the user's font scale, so sp results follow text size
	 * settings.
	 */
	public static int spTopx(Context context, float fsp) {
		float fScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (fsp * fScaledDensity + 0.5f);
	}
	
	public static int pxTosp(Context context, float fpx) {
		float fScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (fpx / fScaledDensity + 0.5f);
	}
	
	/**
	 * Builds a pattern such as "%3.2f" for Decimal 2. The width Decimal+1 is always below the
	 * Decimal+2 characters that a digit, the point and the decimals take, so it never pads.
	 * Decimal of zero or less rounds to a whole number. String.format uses the default locale, so
	 * the decimal separator can differ.
	 */
	public static String formatFloatToString(float fValue, int Decimal) {
		String sFormat;
		if (Decimal > 0) {
			sFormat = "%" + String.valueOf(Decimal + 1) + "." + String.valueOf(Decimal) + "f";
		} else {
			sFormat = "%1.0f";
		}
		return String.format(sFormat, fValue);
	}
	
	public static String getFormatSize(long size, int Decimal) {
		float fSize = size;
		return getFormatSize(fSize, Decimal);
	}
	
	/**
	 * Divides by 1024 per step up to GB, the largest unit. For example, 1536 with Decimal 1
	 * becomes 1.5, and "%2.1f" yields "1.5KB"; sizes under 1024 keep the B unit.
	 */
	public static String getFormatSize(float size, int Decimal) {
		String sUnit = "B";
		if (size >= 1024.0f) {
			sUnit = "KB";
			size = size / 1024.0f;
			if (size >= 1024.0f) {
				sUnit = "MB";
				size = size / 1024.0f;
				if (size >= 1024.0f) {
					sUnit = "GB";
					size = size / 1024.0f;
				}
			}
		}
		return formatFloatToString(size, Decimal) + sUnit;
	}
	
	public static String getFormatBit(long bit, int Decimal) {
		float fBit = bit;
		return getFormatBit(fBit, Decimal);
	}
	
	/**
	 * Same 1024 steps as getFormatSize, but with the bit units b, Kb, Mb and Gb.
	 */
	public static String getFormatBit(float bit, int Decimal) {
		String sUnit = "b";
		if (bit >= 1024.0f) {
			sUnit = "Kb";
			bit = bit / 1024.0f;
			if (bit >= 1024.0f) {
				sUnit = "Mb";
				bit = bit / 1024.0f;
				if (bit >= 1024.0f) {
					sUnit = "Gb";
					bit = bit / 1024.0f;
				}
			}
		}
		return formatFloatToString(bit, Decimal) + sUnit;
	}
	
	/**
	 * Maps an RSSI value of -113..-51 to a progress of 0..100.
	 * @param nRssi
	 * @return
	 */
	public static int getRssiProgress(int nRssi) {
		// Maps -113 to 0 and -51 to 100 across a 62-wide span; -82 gives 31 / 62 * 100 = 50. The
		// value is rounded through formatFloatToString with no decimals and parsed back, so inputs
		// outside that span give results outside 0..100.
		float fRssi = Float.parseFloat(String.valueOf(nRssi));
		String sProgress = formatFloatToString(((fRssi + 113) / 62) * 100, 0);
		return Integer.parseInt(sProgress);
	}
	
	/**
	 * Listed 2xx, 3xx, 4xx and 5xx codes get a Chinese description with the code in full-width
	 * brackets; any other code comes back as just its number.
	 */
	public static String getHttpErrorMessage(int nCode) {
		String sErrorMessage;
		switch (nCode) {
		case 200:
			sErrorMessage = "请求成功（" + nCode + "）";
			break;
		case 201:
			sErrorMessage = "请求导致在响应被发送前创建新资源（" + nCode + "）";
			break;
		case 202:
			sErrorMessage = "已经接受请求，但处理尚未完成（" + nCode + "）";
			break;
		case 203:
			sErrorMessage = "返回的信息不是来自原始服务器，因此可能不正确（" + nCode + "）";
			break;
		case 204:
			sErrorMessage = "服务器完成了请求，但没有返回信息（" + nCode + "）";
			break;
		case 205:
			sErrorMessage = "客户端应重置（或重新加载）当前资源（" + nCode + "）";
			break;
		case 206:
			sErrorMessage = "服务器只处理了部分GET请求（" + nCode + "）";
			break;
		case 300:
			sErrorMessage = "请求的资源可在多处得到（" + nCode + "）";
			break;
		case 301:
			sErrorMessage = "请求的资源已永久移动到新位置（" + nCode + "）";
			break;
		case 302:
			sErrorMessage = "请求的资源已暂时移动到新位置（" + nCode + "）";
			break;
		case 303:
			sErrorMessage = "应访问其他URL或使用GET请求方式（" + nCode + "）";
			break;
		case 304:
			sErrorMessage = "请求的网页未修改，不返回网页内容（" + nCode + "）";
			break;
		case 305:
			sErrorMessage = "必须使用代理访问请求的资源（" + nCode + "）";
			break;
		case 400:
			sErrorMessage = "错误的请求（" + nCode + "）";
			break;
		case 401:
			sErrorMessage = "请求要求身份验证（" + nCode + "）";
			break;
		case 402:
			sErrorMessage = "要求付费（" + nCode + "）";
			break;
		case 403:
			sErrorMessage = "服务器拒绝请求（" + nCode + "）";
			break;
		case 404:
			sErrorMessage = "请求的资源不存在（" + nCode + "）";
			break;
		case 405:
			sErrorMessage = "服务器不支持实现此请求所需的方法（" + nCode + "）";
			break;
		case 406:
			sErrorMessage = "不接受所请求资源的MIME类型（" + nCode + "）";
			break;
		case 407:
			sErrorMessage = "要求进行代理身份验证（" + nCode + "）";
			break;
		case 408:
			sErrorMessage = "请求超时（" + nCode + "）";
			break;
		case 409:
			sErrorMessage = "服务器当前状态与请求冲突（" + nCode + "）";
			break;
		case 410:
			sErrorMessage = "请求起源已删除（" + nCode + "）";
			break;
		case 411:
			sErrorMessage = "服务器拒绝接受没有定义Content-Length头字段的请求（" + nCode + "）";
			break;
		case 412:
			sErrorMessage = "一个或多个请求头字段错误（" + nCode + "）";
			break;
		case 413:
			sErrorMessage = "请求的实体大于由服务器的限制（" + nCode + "）";
			break;
		case 414:
			sErrorMessage = "请求的URI太长（" + nCode + "）";
			break;
		case 415:
			sErrorMessage = "不支持的媒体类型（" + nCode + "）";
			break;
		case 500:
			sErrorMessage = "服务器内部错误（" + nCode + "）";
			break;
		case 501:
			sErrorMessage = "服务器不支持请求的方法（" + nCode + "）";
			break;
		case 502:
			sErrorMessage = "服务器用作网关或代理服务器时收到了无效响应（" + nCode + "）";
			break;
		case 503:
			sErrorMessage = "服务器超载或维护，暂时不可用（" + nCode + "）";
			break;
		case 504:
			sErrorMessage = "服务器用作网关或代理服务器时，不能得到及时的响应（" + nCode + "）";
			break;
		case 505:
			sErrorMessage = "服务器不支持请求使用的HTTP协议版本（" + nCode + "）";
			break;
		default:
			sErrorMessage = String.valueOf(nCode);
			break;
		}
		return sErrorMessage;
	}
	
	public static String getMacParamUrl(String url, String mac) {
		// Without a '?', the mac parameter starts the query. Otherwise it is appended with '&'
		// only when "mac=" appears nowhere in the URL, so a URL already carrying it comes back
		// unchanged.
		if (url.indexOf("?") < 0) {
			url = url + "?mac=" + mac;
		} else if (url.indexOf("mac=") < 0) {
			url = url + "&mac=" + mac;
		}
		return url;
	}
	
	/**
	 * Same rule as getMacParamUrl, applied to the msisdn parameter.
	 */
	public static String getMsisdnParamUrl(String url, String msisdn) {
		if (url.indexOf("?") < 0) {
			url = url + "?msisdn=" + msisdn;
		} else if (url.indexOf("msisdn=") < 0) {
			url = url + "&msisdn=" + msisdn;
		}
		return url;
	}
	
	/**
	 * 获取字符串长度(根据字节)
	 * @param str
	 * @return int
	 */
	public static int getByteLength(String str) {
		// Counts bytes in the default charset, so in UTF-8 a CJK character counts as three while
		// an ASCII letter counts as one.
		byte[] b = str.getBytes();
		return b.length;
	}
	
	/**
	 * Returns the longest substring from start whose byte length does not exceed count.
	 * @param str
	 * @param start
	 * @param count
	 * @return
	 */
	public static String substringBytes(String str, int start, int count) {
		// Returns empty for a negative start, a non-positive count, or a start beyond the string's
		// length.
		String s = "";
		if (start >= 0 && count > 0) {
			String sSub = "";
			int nMaxLength = start + count;
			// Each char takes at least one byte, so no fitting prefix ends past start+count, and
			// the loop keeps the last prefix that fits. For "ab中" with start 0 and count 3 in
			// UTF-8, "ab" has 2 bytes and "ab中" has 5, so "ab" is returned.
			for (int i = start; i <= nMaxLength && i <= str.length(); i++) {
				sSub = str.substring(start, i);
				if (NorbemexAppUtil.getByteLength(sSub) <= count) {
					s = sSub;
				}
			}
		}
		return s;
	}
	
	public static String getPadLeft(String source, int MinLength, char PaddingChar) {
		// Prepends the pad char until the length reaches MinLength, so ("7", 3, '0') gives "007";
		// longer strings are returned as they are.
		int nCount = MinLength - source.length();
		if (nCount > 0) {
			for (int i = 0; i < nCount; i++) {
				source = PaddingChar + source;
			}
		}
		return source;
	}
	
	public static String getPadRight(String source, int MinLength, char PaddingChar) {
		// Appends instead, so ("7", 3, '0') gives "700".
		int nCount = MinLength - source.length();
		if (nCount > 0) {
			for (int i = 0; i < nCount; i++) {
				source = source + PaddingChar;
			}
		}
		return source;
	}
	
	public static int getSubStringCount(String srcStr, String subStr) {
		int nCount = 0;
		// Null or empty input on either side gives 0.
		if (srcStr!=null && !srcStr.equals("") && subStr!=null && !subStr.equals("")) {
			while (srcStr.indexOf(subStr) != -1) {
				// Resumes after each match, so occurrences are counted without overlap: "aaaa"
				// with "aa" gives 2, not 3.
				srcStr = srcStr.substring(srcStr.indexOf(subStr) + subStr.length());
				nCount++;
			}
		}
		return nCount;
	}
	
	public static Bitmap getBitmapFromView(View view) {
		// Drops any earlier cache so the capture reflects the current content.
		view.destroyDrawingCache();
		// Unspecified specs let the view take its own desired size, and laying it out at the
		// origin gives it those bounds before drawing.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		// The returned bitmap is the view's drawing cache, sized by the layout just applied.
		Bitmap bitmap = view.getDrawingCache(true);

		return bitmap;
	}
	
	/**
	 * 获取参数信息
	 * @param parameter
	 * @return HashMap<String, Object>
	 */
	public static HashMap<String, Object> getParameters(String parameter) {
		HashMap<String, Object> hmParameter = new HashMap<String, Object>();
		// Splits on '&' and then at the first '='. For example, "a=1&b=&c&d=x=y" gives a→"1",
		// b→null and d→"x=y", and drops c. A repeated key keeps its last value, and values are not
		// decoded.
		String[] sParameters = parameter.split("&");
		for (int i=0; i<sParameters.length; i++) {
			String str = sParameters[i];
			int nEqual = str.indexOf("=");
			if (nEqual != -1) {
				if (nEqual != str.length() - 1) {
					hmParameter.put(str.substring(0, nEqual), str.substring(nEqual+1));
				} else {
					hmParameter.put(str.substring(0, nEqual), null);
				}
			}
		}
		return hmParameter;
	}
	
	public static void measureView(View view) {
		// A view with no layout params is measured as MATCH_PARENT wide and WRAP_CONTENT tall;
		// these params are not set on the view.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is an unspecified spec of size 0, so the width depends on lp.width
		// and the view's horizontal padding.
		int nWidthMeasureSpec = ViewGroup.getChildMeasureSpec(0, view.getPaddingLeft()
				+ view.getPaddingRight(), lp.width);
		int nHeightMeasureSpec;
		// Only a positive fixed height is exact. WRAP_CONTENT and MATCH_PARENT are negative
		// constants, so they fall to an unspecified height and the view takes its natural height.
		if (lp.height > 0) {
			nHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					lp.height, View.MeasureSpec.EXACTLY);
		} else {
			nHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		// After this call, getMeasuredWidth and getMeasuredHeight hold the result.
		view.measure(nWidthMeasureSpec, nHeightMeasureSpec);
	}
	
}
