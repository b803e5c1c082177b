/*
 * Reads the cache lifetime from downloaded general settings and records it for a request, and
 * downloads the CSV files a UI-show response points to into the CSV cache directory under one
 * generated id. Both methods write through SQLiteDBUtil: downloadCsvFile always calls
 * cacheRequestTemp with 2000, while loadGeneralInfo calls it with the configured lifetime.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;

import java.util.ArrayList;
import java.util.UUID;

public class BaseCsvFileUtil {	
	public static int loadGeneralInfo(ArrayList<GeneralCsvInfo> generalList, boolean isNoCsv, UIShowRequest request, Context context) {
		// Default lifetime, returned unchanged when no duration is configured or isNoCsv is set;
		// 1209600 equals 14 × 86400, the same day factor used below.
		int cacheTime = 1209600;
		String keyCacheTime = "";
		String keyTimeUnit = "";
		// Looks for the Chinese labels for cache duration and duration unit; if a key repeats, the
		// last value wins.
		for (int index = 0; index < generalList.size(); index++) {
			GeneralCsvInfo info = generalList.get(index);
			if (info.getKey().equals("缓存时长")) {
				keyCacheTime = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				keyTimeUnit = info.getValue();
			}
		}
		if (!keyCacheTime.equals("") && !isNoCsv) {
			// A non-numeric value throws NumberFormatException. Only the day unit is converted,
			// e.g. "3" with unit 天 gives 3 × 86400 = 259200; any other unit keeps the number as
			// given.
			cacheTime = Integer.parseInt(keyCacheTime);
			if (keyTimeUnit.equals("天")) {
				cacheTime = cacheTime * 24 * 60 * 60;
			}
			SQLiteDBUtil.getInstance(context).cacheRequestTemp(request, cacheTime);
		}
		return cacheTime;
	}
	
	public static boolean downloadCsvFile(Context context, UIShowResponse response, UIShowRequest request) {
		// One UUID names every file from this response and is the id of the database row that
		// records them.
		String UUIDStr = UUID.randomUUID().toString();
		String generalCsvFileName = "general_" + UUIDStr + ".csv";
		String templateAttrCsvFileName = "template_attr_" + UUIDStr + ".csv";
		String generalCsvFilePath = ConstantUtil.getUiShowCsvCachePath(context) + generalCsvFileName;
		String templateAttrCsvFilePath = ConstantUtil.getUiShowCsvCachePath(context) + templateAttrCsvFileName;
		String templateDataCsvFilePath = "";
		String[] templateDataCsvFileName = new String[response.getTemplateDataCsvList().size()];
		for (int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			// Data files are numbered from 1 right after the UUID, and their full paths are joined
			// with "|", e.g. two files give
			// "<dir>template_data_<uuid>1.csv|<dir>template_data_<uuid>2.csv". An empty list
			// leaves the path "" and the data result true.
			templateDataCsvFileName[i] = "template_data_" + UUIDStr + (i + 1) + ".csv";
			templateDataCsvFilePath += ConstantUtil.getUiShowCsvCachePath(context) + templateDataCsvFileName[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				templateDataCsvFilePath += "|";
			}
		}
		boolean generalCsvResult = true;
		boolean templateAttrCsvResult = true;
		boolean templateDataCsvResult = true;
		generalCsvResult = NetworkUtil.downloadFile(context, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(context), generalCsvFileName);
		templateAttrCsvResult = NetworkUtil.downloadFile(context, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(context), templateAttrCsvFileName);
		for (int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			templateDataCsvResult = NetworkUtil.downloadFile(context, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(context), templateDataCsvFileName[i]);
			// Stops at the first failed data download, so later data files are not fetched.
			if (templateDataCsvResult == false) break;
		}
        // The paths are recorded even when a download failed, so the return value is the only sign
        // of failure.
        SQLiteDBUtil.getInstance(context).addRequestTemp(UUIDStr, request, generalCsvFilePath, templateAttrCsvFilePath, templateDataCsvFilePath, DateTimeUtil.getNowTime(), 0);
		SQLiteDBUtil.getInstance(context).cacheRequestTemp(request, 2000);
		return (generalCsvResult && templateAttrCsvResult && templateDataCsvResult);
	}
}
