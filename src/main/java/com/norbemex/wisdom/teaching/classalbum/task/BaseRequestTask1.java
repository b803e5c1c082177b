/*
 * Cache-first variant of the UIShow request task. When the request is already recorded in the
 * SQLite store and no refresh is asked for, it checks that the cached general, template attribute
 * and template data files all exist on disk; if they do, it reports success without any network
 * call. A missing file drops the cache entry and refetches, while no cache entry or a set
 * bRefreshNew goes straight to the network. Either way, a successful result ends with the general
 * CSV read into generalList, with paths and response left in fields.
 */
package com.norbemex.wisdom.teaching.classalbum.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.BaseCsvFileUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;

public class BaseRequestTask1 extends AsyncTask<Void, Void, Boolean> {

	public Activity activity;
	public UIShowRequest request;
	protected UIShowResponse response;
	protected ArrayList<GeneralCsvInfo> generalList;

	protected String sGeneralPath;
	protected String sTemplateAttrPath;
	protected String sTemplateDataPath;

	protected boolean bCacheFile;
	protected boolean bDownloadResult;

	/**
	 * True forces a network fetch even when a cached copy is recorded.
	 */
	private boolean bRefreshNew;

	public BaseRequestTask1(Activity activity, UIShowRequest request,
			boolean bRefreshNew) {
		this.activity = activity;
		this.request = request;
		this.bRefreshNew = bRefreshNew;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		bCacheFile = false;
		bDownloadResult = false;

		String sServiceUrl;
		String sPostResult = "";
		if (SQLiteDBUtil.getInstance(activity).requestAlreadyCache(request,
				false, true) && !bRefreshNew) {
			if (isCancelled()) {
				return false;
			} else {

				sGeneralPath = SQLiteDBUtil.getInstance(activity)
						.getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(activity)
						.getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(activity)
						.getTemplateDataPath(request);
				// sTemplateDataPath may hold several paths joined by "|", so "a.csv|b.csv" is
				// split into two files that must both exist; the empty check comes first so an
				// empty value counts as incomplete.
				if (!NorbemexFileUtil.fileIsExists(sGeneralPath)
						|| !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						|| sTemplateDataPath.equals("")
						|| !NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// 缓存文件不完整，删除缓存后重新请求
					SQLiteDBUtil.getInstance(activity).delRequestCache(request);

					// Refetch after dropping the broken cache; the path fields are looked up again
					// after the download.
					sServiceUrl = NetworkUtil.getServiceUrl(activity,
							NorbemexEnumUtil.TransCode.UIShow.toString(), "");
					if (!sServiceUrl.equals("")) {
						sPostResult = NetworkUtil.getPostResponse(activity,
								sServiceUrl, request.toXMLString(activity));
					}

					if (isCancelled()) {
						return false;
					} else {
						response = XMLHandlerUtil.getUIShowResponse(sPostResult);
					}

					if (response != null
							&& !response.getGeneralCsv().equals("")) {

						// 下载CSV文件
						bDownloadResult = BaseCsvFileUtil.downloadCsvFile(
								activity, response, request);
						sGeneralPath = SQLiteDBUtil.getInstance(activity)
								.getGeneralPath(request);
						sTemplateAttrPath = SQLiteDBUtil.getInstance(activity)
								.getTemplateAttrPath(request);
						sTemplateDataPath = SQLiteDBUtil.getInstance(activity)
								.getTemplateDataPath(request);
					}
				} else {
					// Cache hit: success is reported with bCacheFile set and response left null,
					// so code using the result can tell it came from disk.
					bDownloadResult = true;

					bCacheFile = true;
				}
			}
		} else {

			// Network path, taken when no cache entry exists or bRefreshNew is true; it follows
			// the same post, parse and download steps as the refetch above.
			sServiceUrl = NetworkUtil.getServiceUrl(activity,
					NorbemexEnumUtil.TransCode.UIShow.toString(), "");
			if (!sServiceUrl.equals("")) {
				sPostResult = NetworkUtil.getPostResponse(activity, sServiceUrl,
						request.toXMLString(activity));
			}

			if (isCancelled()) {
				return false;
			} else {
				response = XMLHandlerUtil.getUIShowResponse(sPostResult);
			}

			if (response != null && !response.getGeneralCsv().equals("")) {

				// 下载CSV文件
				bDownloadResult = BaseCsvFileUtil.downloadCsvFile(activity,
						response, request);
				sGeneralPath = SQLiteDBUtil.getInstance(activity)
						.getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(activity)
						.getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(activity)
						.getTemplateDataPath(request);
			}

		}
		// A cancel after the fetch returns false even if the download or cache check succeeded,
		// and generalList stays unread.
		if (isCancelled()) {
			return false;
		} else {
			if (bDownloadResult) {
				// 读取Csv文件内容
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
			}

			return bDownloadResult;
		}
	}
}
