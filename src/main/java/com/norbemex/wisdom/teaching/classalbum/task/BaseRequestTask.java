/*
 * Background task that posts a UIShow request to the service and parses the XML reply. When the
 * reply names a general CSV, it downloads the CSV files and reads the general one into
 * generalList. The three local CSV paths are looked up from the SQLite store after the download
 * and kept in fields along with the response, so code run after the task reads them from there.
 * The Boolean result only reports whether the download succeeded.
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

public class BaseRequestTask extends AsyncTask<Void, Void, Boolean> {

	public Activity activity;
	public UIShowRequest request;
	protected UIShowResponse response;
	protected ArrayList<GeneralCsvInfo> generalList;

	protected String sGeneralPath;
	protected String sTemplateAttrPath;
	protected String sTemplateDataPath;

	protected boolean bCacheFile;
	protected boolean bDownloadResult;

	public BaseRequestTask(Activity activity, UIShowRequest request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		bCacheFile = false;
		bDownloadResult = false;

		String sServiceUrl = NetworkUtil.getServiceUrl(activity,
				NorbemexEnumUtil.TransCode.UIShow.toString(), "");
		String sPostResult = "";

		// An empty service URL skips the post and leaves sPostResult empty, which is still handed
		// to the parser.
		if (!sServiceUrl.equals("")) {
			sPostResult = NetworkUtil.getPostResponse(activity, sServiceUrl,
					request.toXMLString(activity));
		}

		if (isCancelled()) {
			return false;
		} else {
			response = XMLHandlerUtil.getUIShowResponse(sPostResult);
		}

		// A null response or an empty general CSV name leaves bDownloadResult false, so the task
		// returns false and generalList is never read.
		if (response != null && !response.getGeneralCsv().equals("")) {
			// 下载CSV文件
			bDownloadResult = BaseCsvFileUtil.downloadCsvFile(activity,
					response, request);

			sGeneralPath = SQLiteDBUtil.getInstance(activity).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(activity)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(activity)
					.getTemplateDataPath(request);

		}
		// A cancel arriving during the download still returns false, even when the files were
		// fetched.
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
