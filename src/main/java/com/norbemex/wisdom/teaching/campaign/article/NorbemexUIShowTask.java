/*
 * Base AsyncTask that loads the template attribute and data CSVs for one ui_show request and hands
 * them to subclass hooks. The constructor first restores any cached files through CSVFileTool and
 * delivers them at once, on the constructing thread. doInBackground then downloads fresh files and
 * parses them on the worker thread. onPostExecute delivers the new results, calls onSuccess or
 * onFail, and finally calls onFinish. The parsed lists live in templateAttrList and tempDataMap,
 * which both phases fill.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class NorbemexUIShowTask extends
		AsyncTask<UIShowRequest, String, Boolean> {
	private UIShowRequest request;
	private UIShowResponse response;
	private CSVFileTool csvFileTool;
	private boolean bFinish = false;
	long startTime = 0;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList = new ArrayList<TemplateAttrCsvInfo>();
	private Map<Integer, List<?>> tempDataMap = new HashMap<Integer, List<?>>();
	
	public NorbemexUIShowTask(Activity activity, UIShowRequest request) {
		this.request = request;
		this.csvFileTool = new CSVFileTool(activity);
		// Cached content is parsed and delivered before execute is called, so subclass hooks run
		// before the subclass constructor finishes, and subclass fields may not be initialized
		// yet.
		if(csvFileTool.loadCacheContent(request)){
			templateAttrList  = NorbemexFileUtil
			.readTemplateAttrCsv(csvFileTool.getTemplateAttrPath());
			loadTemplateAttrInfo();
			
			int length = csvFileTool.getDataPathSize();
			for (int i = 0; i < length; i++) {
				// Map keys are data file positions, from 0 up to the number of '|'-separated paths
				// minus one.
				tempDataMap.put(i, readDataInfoCsv(csvFileTool.getDataPath(i),i));
			}
			loadDataInfo(tempDataMap);
		}
	}

	@Override
	protected void onPreExecute() {
		startTime = System.currentTimeMillis();
		// Hook for subclasses that do not override onPreExecute.
		onMPreExecute();
	}
	
	public void onMPreExecute(){
		
	}

	@Override
	protected Boolean doInBackground(UIShowRequest... params) {
		boolean bRetVal = false;
		// Network and file work runs here, off the UI thread, so readDataInfoCsv must not touch
		// views.
		response = csvFileTool.loadingCsvFile(request, true);
		if (isCancelled()){
			bRetVal = false;
		}else{
			if (response != null) {
				bRetVal = true;
				
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(csvFileTool.getTemplateAttrPath());
				int length = csvFileTool.getDataPathSize();
				for (int i = 0; i < length; i++) {
					tempDataMap.put(i, readDataInfoCsv(csvFileTool.getDataPath(i),i));
				}
			}
		}

		return bRetVal;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Results are delivered only when the task was not cancelled, while onFinish runs either
		// way.
		if (!isCancelled()){
			if (response != null && !response.getPopMsg().equals("")) {
				Tools.showToast(response.getPopMsg());
			}
			// loadTemplateAttrInfo runs before loadDataInfo and onSuccess, so subclasses already
			// have template values when they handle data and success.
			if (result) {
				loadTemplateAttrInfo();
				loadDataInfo(tempDataMap);
				onSuccess();
			} else {
				Tools.showToast("网络连接异常，请稍后再试。");
				onFail();
			}
		}
		bFinish = true;
		onFinish();
	}

	@Override
	protected void onCancelled() {

	}

	protected void onFinish() {
		
	}
	
	protected void onFail(){
		
	}
	
	protected void onSuccess(){
		
	}

	private void loadTemplateAttrInfo() {
		// Forwards each attribute, in file order, to the public one-argument hook.
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);

			if (info.getKey().equals("标题"))
				;
			else
				;
			loadTemplateAttrInfo(info);
		}
	}

	public void loadTemplateAttrInfo(TemplateAttrCsvInfo info){
		
	}
	
	/**
	 * Called from both the constructor and doInBackground with each data file path and its index.
	 */
	protected abstract List<?> readDataInfoCsv(String sCsvPath, int position);

	protected abstract void loadDataInfo(Map<Integer, List<?>> tempDataMap);

}
