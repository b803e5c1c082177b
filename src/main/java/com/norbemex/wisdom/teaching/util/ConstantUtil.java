/*
 * Holds app-wide constants and process-wide settings, plus getters that build storage paths on
 * first use and keep them in static fields. Each path getter treats an empty string as not yet
 * computed, builds the path under the external storage root in Android/data/<package name>/, and
 * returns the stored value on every later call, so the first caller's context fixes it for the
 * life of the process. Paths end in a slash so callers can append a file name directly. Only the
 * chat and video getters also create their directory when it is missing.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.os.Environment;

/**
 * Every member is static; the class keeps no per-instance state.
 */
public class ConstantUtil {
	/** 启动画面时长 */
	public final static int LAUNCHER_STAY_TIME = 2000;
	/** 获取定位UI等待时长 */
	public final static int GET_LOCATION_UI_TIME = 3000;
	/** 获取定位服务等待时长 */
	public final static int GET_LOCATION_SERVICE_TIME = 60000;
	/** 获取定位间隔时长 */
	public final static int GET_LOCATION_INTERVAL_TIME = 600000;
	/** 定位服务最小距离差 */
	public final static float GET_LOCATION_MIN_DISTANCE = 3.0f;
	/** 定位服务最小时间差 */
	public final static long GET_LOCATION_MIN_TIME = 3000l;
	/** 通讯录大小 */
	public static int CONTACT_LIST_SIZE = 0;
	/** 设备的MAC地址 */
	public static String MAC = "";
	/** DNS地址 */
	public static String DNS_SERVICE_URL = "http://203.0.113.10/zxdns/service/dns_service/dns_service.aspx";
	/** 错误上传请求url */
	public static String ERROR_UPLOAD_SERVICE_URL = "http://203.0.113.10/WCUCenterCord/service/zxcenter_service/log_upload.aspx";
	/** 文件缓存时间 */
	public final static int FILE_CACHE_TIME = 2592000;
	/** 文件缓存上限 */
	public final static int FILE_CACHE_COUNT = 1000;
	/** 图片缓存时长 */
	public final static int IMAGE_CACHE_TIME = 1209600;
	/** 图片缓存上限 */
	public final static int IMAGE_CACHE_COUNT = 300;
	/** 微信分享是否成功 */
	public static boolean WEIXIN_SHARE_SUCC = false;
	/** 课程缩略图最大宽度 */
	public final static int SUBJECT_IMAGE_MAX_WIDTH = 360;
	/** 课程缩略图最大高度 */
	public final static int SUBJECT_IMAGE_MAX_HEIGHT = 600;
	/** 公告内容图片最大宽度 */
	public final static int NOTICE_IMAGE_MAX_WIDTH = 1024;
	/** 公告内容图片最大高度 */
	public final static int NOTICE_IMAGE_MAX_HEIGHT = 1024;
	/** 返回键连按间隔时长 */
	public final static int BACK_PRESSED_INTERVAL_TIME = 1500;
	/** 获取验证码间隔时长 */
	public static int VNCODE_SEND_INTERVAL_TIME = 90;
	/** 视频缓存时长 */
	public final static int VIDEO_CACHE_TIME = 1296000;
	/** 视频缓存上限 */
	public final static int VIDEO_CACHE_COUNT = 400;
	/** 普通命令广播常量 */
	public static final String COMMON_COMMAND_BROADCAST_ACTION = "common_command_broadcast_action";
	/**
	 * Unlike the broadcast action above, these three are non-final statics, so any code in the
	 * process can overwrite them and each write replaces the value for every reader.
	 */
	public static String COMMON_COMMAND_COMMAND = "";
	public static String COMMON_COMMAND_ACTION = "";
	public static String COMMON_COMMAND_PARAMETER = "";
	/** 金币使用成功广播常量 */
	public final static String GOLD_USE_SUCC_ACTION = "gold_use_succ_action";
	/** 推送服务启动间隔时长 */
    public final static int QPUSH_TASK_INTERVAL_TIME = 21600;
    /** 推送服务任务随机时间最大分钟 */
    public final static int QPUSH_OFFSET_MAX_TIME = 30;
    /** 推送服务任务随机时间最小分钟 */
    public final static int QPUSH_OFFSET_MIN_TIME = 10;
    public final static int CHECK_VISION_INTERVAL_TIME = 86400;
	/** SharedPreferences保存名称 */
	private static String SHARED_PREFERENCES_NAME = "";
	/** 错误日志根目录路径 */
	private static String APP_EXCEPTION_LOG_PATH = "";
	/** APK下载根目录路径 */
	private static String NEW_APPLICATION_DOWNLOAD_PATH = "";
	/** APP下载根目录路径 */
	private static String APP_DOWNLOAD_PATH = "";
	/** 界面模板CSV文件缓存根目录路径 */
	private static String UI_SHOW_CSV_CACHE_PATH = "";
	/** 图片缓存根目录路径 */
	private static String IMAGE_CACHE_PATH = "";
	/** 图片临时保存根目录路径 */
	private static String IMAGE_TEMP_SAVE_PATH = "";
	/** 用户头像保存根目录路径 */
	private static String HEAD_SAVE_PATH = "";
	/** 聊天相关缓存根目录路径 */
	public static String CHAT_CACHE_PATH = "";
	/** 聊天-图片相关缓存根目录路径 */
	public static String CHAT_IMAGE_CACHE_PATH = "";
	/** 聊天-语音相关缓存根目录路径 */
	private static String CHAT_RECORD_CACHE_PATH = "";
	/** 视频缓存根目录路径 */
	public static String VIDEO_CACHE_PATH = "";
	
	public static String getSharedPreferencesName(Context context) {
		// Example: package "a.b" gives "a.b_setting". Because the result is kept, a later call
		// with another context still gets the first name.
		if (SHARED_PREFERENCES_NAME.equals("")) SHARED_PREFERENCES_NAME = DeviceUtil.getPackageName(context) + "_setting";
		return SHARED_PREFERENCES_NAME;
	}
	
	public static String getAppExcepitionLogPath(Context context) {
		// Example: with external root /storage/emulated/0 and package p this is
		// /storage/emulated/0/Android/data/p/log/. The directory is not created here.
		if (APP_EXCEPTION_LOG_PATH.equals("")) APP_EXCEPTION_LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/log/";
		return APP_EXCEPTION_LOG_PATH;
	}
	
	public static String getNewApplicationDownloadPath(Context context) {
		if (NEW_APPLICATION_DOWNLOAD_PATH.equals("")) NEW_APPLICATION_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/download/";
		return NEW_APPLICATION_DOWNLOAD_PATH;
	}
	
	public static String getAppDownloadPath(Context context) {
		// This folder lies inside the one returned by getNewApplicationDownloadPath.
		if (APP_DOWNLOAD_PATH.equals("")) APP_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/download/app/";
		return APP_DOWNLOAD_PATH;
	}
	
	public static String getUiShowCsvCachePath(Context context) {
		// BaseCsvFileUtil appends its generated CSV file names straight onto this value, relying
		// on the trailing slash.
		if (UI_SHOW_CSV_CACHE_PATH.equals("")) UI_SHOW_CSV_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/cache/csv/";
		return UI_SHOW_CSV_CACHE_PATH;
	}
	
	public static String getImageCachePath(Context context) {
		if (IMAGE_CACHE_PATH.equals("")) IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/cache/image/";
		return IMAGE_CACHE_PATH;
	}
	
	public static String getImageTempSavePath(Context context) {
		if (IMAGE_TEMP_SAVE_PATH.equals("")) IMAGE_TEMP_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/temp/";
		return IMAGE_TEMP_SAVE_PATH;
	}
	
	public static String getHeadSavePath(Context context) {
		if (HEAD_SAVE_PATH.equals("")) HEAD_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/head/";
		return HEAD_SAVE_PATH;
	}
	
	public static String getChatCachePath(Context context) {
		if (CHAT_CACHE_PATH.equals("")) {
			CHAT_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/cache/chat/";
			// The directory check runs only on the call that first computes the path; if the
			// folder is deleted afterwards, later calls return the path without recreating it.
			if (!NorbemexFileUtil.fileIsExists(CHAT_CACHE_PATH)) NorbemexFileUtil.createDir(CHAT_CACHE_PATH, false);
		}
		return CHAT_CACHE_PATH;
	}
	
	public static String getChatImageCachePath(Context context) {
		if (CHAT_IMAGE_CACHE_PATH.equals("")) {
			// Built from getChatCachePath, so the first call also ensures the parent chat folder
			// exists before image/ is created under it.
			CHAT_IMAGE_CACHE_PATH = getChatCachePath(context) + "image/";
			if (!NorbemexFileUtil.fileIsExists(CHAT_IMAGE_CACHE_PATH)) NorbemexFileUtil.createDir(CHAT_IMAGE_CACHE_PATH, false);
		}
		return CHAT_IMAGE_CACHE_PATH;
	}
	
	public static String getChatRecordCachePath(Context context) {
		if (CHAT_RECORD_CACHE_PATH.equals("")) {
			// Same pattern as the image folder: the parent chat folder is ensured first, then
			// record/ is created under it.
			CHAT_RECORD_CACHE_PATH = getChatCachePath(context) + "record/";
			if (!NorbemexFileUtil.fileIsExists(CHAT_RECORD_CACHE_PATH)) NorbemexFileUtil.createDir(CHAT_RECORD_CACHE_PATH, false);
		}
		return CHAT_RECORD_CACHE_PATH;
	}
	
	public static String getVideoCachePath(Context context) {
		// CHAT_CACHE_PATH, CHAT_IMAGE_CACHE_PATH and VIDEO_CACHE_PATH are public, so a non-empty
		// value written to them directly is returned as is and skips directory creation.
		if (VIDEO_CACHE_PATH.equals("")) {
			VIDEO_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/train/sks/";
			if (!NorbemexFileUtil.fileIsExists(VIDEO_CACHE_PATH)) NorbemexFileUtil.createDir(VIDEO_CACHE_PATH, false);
		}
		return VIDEO_CACHE_PATH;
	}
}
