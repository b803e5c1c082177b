/*
 * Returns a local path for a remote video, downloading it only when needed. A SQLite cache maps
 * each URL to a saved path. The entry is reused while its file still exists; otherwise the file is
 * downloaded under a new name, with up to three attempts, and recorded. Failure returns "".
 */
package com.norbemex.wisdom.teaching.score.tools;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;

import java.util.UUID;

/**
 * 功能描述：文件缓冲类
 */
public class VideoDownloader {
	
	/**
	 * 当前文件缓存的路径
	 */
	private String sFileCachePath;
	
	private String cacheTime;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 构造函数,用来初始化文件缓存变量
	 * @param context 上下文
	 */
	public VideoDownloader(Context context) {
		this.context = context;
		this.sFileCachePath = ConstantUtil.getVideoCachePath(context);
	}
	
	/**
	 * 功能描述：根据文件URL进行文件缓存处理
	 * @param sFileUrl 要缓存的文件URL
	 * @return 缓存后的文件路径
	 */
	public String downloadFile(String sFileUrl) {
		boolean bDownloadResult;
		String sFileName;
		String retPath = SQLiteDBUtil.getInstance(context).getFileCachePath(sFileUrl);
		if (retPath.equals("") || !NorbemexFileUtil.fileIsExists(retPath)) {
			bDownloadResult = false;
			// The URL must have at least seven characters. For ".../clip.mp4" the name is a UUID
			// plus "lip" (the three characters before the last four), a dot and the extension from
			// getExtensionName.
			sFileName = UUID.randomUUID().toString() + sFileUrl.substring(sFileUrl.length() - 3 - 4, sFileUrl.length() - 4) + "." +
					NorbemexFileUtil.getExtensionName(sFileUrl);
			retPath = sFileCachePath + sFileName;
			// Up to three attempts are made, stopping at the first success.
			for (int nTotalCount = 1; nTotalCount <= 3; nTotalCount++) {
				bDownloadResult = NetworkUtil.downloadFile(context, sFileUrl, sFileCachePath, sFileName);
				if (bDownloadResult) break;
			}
			if (bDownloadResult) {
				if (cacheTime != null && !cacheTime.equals("")) {
					SQLiteDBUtil.getInstance(context).addFileCache(sFileUrl, retPath, cacheTime);
				} else {
					SQLiteDBUtil.getInstance(context).addFileCache(sFileUrl, retPath, null);
				}
			} else {
				// Nothing is recorded on failure, so the next call tries the download again.
				return "";
			}
		}
		return retPath;
	}

}
