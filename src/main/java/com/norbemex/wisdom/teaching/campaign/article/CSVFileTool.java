/*
 * Fetches the CSV file set for a ui_show request from the server and tracks where those files sit
 * on disk, with cache records kept through SQLiteDBUtil. loadingCsvFile posts the request XML to
 * the service URL, following one redirect, and then calls downloadCsvFile to save a general CSV, a
 * template attribute CSV and any number of template data CSVs into the cache directory and record
 * them. loadGeneralInfo then reads the cache duration from the general CSV. loadCacheContent
 * instead restores the paths from an existing record and drops that record when its files are
 * gone. The path fields are shared state: callers read them through the getters after one of these
 * calls.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 接收所有通用客户端 与服务器交互工具类 同步 ,过程时间有点长
 * 
 */
public class CSVFileTool {

	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Template data file paths joined with '|', in the order of the server's list.
	 */
	private String sTemplateDataPath = "";

	/**
	 * Cache lifetime in seconds once loadGeneralInfo runs; two weeks unless the general CSV gives
	 * a duration.
	 */
	private int nCacheDuration = 0;
	/**
	 * Set when a cache duration from the general CSV has been recorded; loadingCsvFile resets it
	 * at the start of each call.
	 */
	private boolean bCacheFile;

	private Context context;
	private ArrayList<GeneralCsvInfo> generalList;

	public CSVFileTool(Context context) {
		this.context = context;
	}

	public boolean getBCacheFile() {
		return bCacheFile;
	}

	public void setBCacheFile(boolean bCache) {
		bCacheFile = bCache;
	}

	public String getGeneralPath() {
		return sGeneralPath;
	}

	public String getTemplateAttrPath() {
		return sTemplateAttrPath;
	}

	/**
	 * Indexes into the split list, and an out-of-range position gives an empty string. An empty
	 * joined string splits into one empty entry, so getDataPathSize returns 1 and getDataPath(0)
	 * returns an empty string.
	 */
	public String getDataPath(int position) {
		String[] sDatas = sTemplateDataPath.split("\\|");
		return position < sDatas.length ? sDatas[position] : "";
	}

	public int getDataPathSize() {
		String[] sDatas = sTemplateDataPath.split("\\|");
		return sDatas.length;
	}

	/**
	 * Returns the first path containing the given text, or an empty string when none does; an
	 * empty argument matches the first entry.
	 */
	public String getDataPath(String keywork) {
		String[] sDatas = sTemplateDataPath.split("\\|");
		int length = sDatas.length;
		String retStr = "";
		for (int i = 0; i < length; i++) {
			retStr = sDatas[i];
			if (retStr.contains(keywork)) {
				return retStr;
			}
		}
		return "";
	}

	/**
	 * Returns the parsed response only when this call downloaded every CSV file. In every other
	 * case it returns null, including a missing service URL or an empty general CSV link.
	 */
	public UIShowResponse loadingCsvFile(UIShowRequest request, boolean bLoadCache) {
		UIShowResponse response = null;
		bCacheFile = false;
		boolean bDownloadResult = false;
		// 先判断是否已经缓存了
		if (bLoadCache && SQLiteDBUtil.getInstance(context).requestAlreadyCache(request, 
				false, true)) {
			// Restores the stored paths for this request from its cache record.
			sGeneralPath = SQLiteDBUtil.getInstance(context).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(context)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(context)
					.getTemplateDataPath(request);
			response = new UIShowResponse();
		}
		// 判断是否缓存及文件是否存在
		if (!bLoadCache || !bCacheFile) {
			// 没有缓存重新加载
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(context,
					request.getTransCode(), request.getAction());
			// An empty service URL skips the request, leaving sResponse empty for the parse below.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(context, sServiceUrl,
						request.toXMLString(context));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (baseRresponse != null) {
					if (!baseRresponse.getErrorString().equals("")) {
						Tools.printLog(baseRresponse.getErrorString());
					}
					// A redirect URL is saved for this trans code and action so later requests go
					// there directly, and the same request is then posted again.
					if (!baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(context,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(context,
								sServiceUrl, request.toXMLString(context));
					}
				}
			}

			// Parses either the first reply or the redirected one.
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (response != null && !response.getErrorString().equals(""))
				Tools.printLog(response.getErrorString());

			// 3.下载csv文件
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile(request, response);
			}
		}
		
		// The general CSV is read and the cache duration saved only after a full download.
		if (!bDownloadResult) {
			response = null;
		} else {
			generalList = NorbemexFileUtil.readGeneraCsv(getGeneralPath());
			loadGeneralInfo(request);
		}
		return response;
	}

	/**
	 * 读取缓存时长并保存到数据库
	 * @param request
	 */
	private void loadGeneralInfo(UIShowRequest request) {
		// 1209600 seconds is 14 days.
		nCacheDuration = 1209600; // 默认缓存两周
		String sCacheDuration = "";
		String sDurationUnit = "";
		// If a key appears more than once, the last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);

			if (info.getKey().equals("缓存时长"))
				sCacheDuration = info.getValue();
			else if (info.getKey().equals("时长单位"))
				sDurationUnit = info.getValue();
		}

		if (!sCacheDuration.equals("") && !bCacheFile) {
			// Example: duration 3 with unit 天 gives 3 * 86400 = 259200; any other unit leaves the
			// number as given. A non-numeric value makes parseInt throw.
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			bCacheFile = true;
			// 保存到数据库
			SQLiteDBUtil.getInstance(context).cacheRequestTemp(
					request, nCacheDuration);
		}
	}

	/**
	 * Restores the paths from the database record and confirms each file still exists; a record
	 * whose files are gone is deleted, so the next load downloads again.
	 */
	public boolean loadCacheContent(UIShowRequest request) {
		boolean bCached = false;
		if (SQLiteDBUtil.getInstance(context).requestAlreadyCache(request,
				false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(context).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(context)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(context)
					.getTemplateDataPath(request);
            // 判断文件是否存在
            if (NorbemexFileUtil.fileIsExists(sGeneralPath)
                    && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                    && !sTemplateDataPath.equals("")
                    && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
                bCached = true;
            } else {
                // 文件不存在从数据库中删除
                SQLiteDBUtil.getInstance(context).delRequestCache(request);
            }
		}
		return bCached;
	}

	/**
	 * 当前缓存文件不存在的时候去下载新的文件
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean downloadCsvFile(UIShowRequest request,
			UIShowResponse response) {
		// 3.下载csv文件
		String sUID = UUID.randomUUID().toString();
		// The general and attribute files get fresh UUID-based names so each download writes new
		// files, while data files keep the server's file names.
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(context)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(context)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";

		// 获取模板的数量
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = NorbemexFileUtil.getFileName(response
					.getTemplateDataCsvList().get(i));
			// Example: two data links give "<cache>/a.csv|<cache>/b.csv", with no trailing
			// separator.
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(context)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1)
				sTemplateDataPath += "|";
		}

		// 下载3种Csv文件
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;

		Tools.printLog("TemplateAttrCsv下载链接:" + response.getTemplateAttrCsv());
		bGeneralResult = NetworkUtil
				.downloadFile(context, response.getGeneralCsv(),
						ConstantUtil.getUiShowCsvCachePath(context),
						sGeneralFileName);

		bTemplateAttrResult = NetworkUtil.downloadFile(
				context,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(context),
				sTemplateAttrFileName);

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			Tools.printLog("下载csv:" + response.getTemplateDataCsvList().get(i));
			boolean bResult = NetworkUtil.downloadFile(context, response
					.getTemplateDataCsvList().get(i), ConstantUtil
					.getUiShowCsvCachePath(context), sTemplateDataFileNames[i]);
			// Stops at the first failed data download, so later files are not fetched.
			if (!bResult) {
				bTemplateDataResult = false;
				break;
			}
		}

		// Sql语句插入到数据库中
		SQLiteDBUtil.getInstance(context).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), 0);

		// The database record is written whether or not the downloads succeeded; the result is
		// true only if all three kinds downloaded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

}
