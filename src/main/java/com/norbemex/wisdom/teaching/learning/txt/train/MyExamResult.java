/*
 * Shows an exam result summary built from CSV files that a server response points to, and caches
 * those files locally with their paths recorded through SQLiteDBUtil. onCreate builds a ui_show
 * request, at once renders any cached CSVs still on disk, and then always starts a LoadingTask.
 * That task either reuses the cache or posts the request, follows one redirect, downloads the CSVs
 * and parses them. Both routes fill the shared fields sGeneralPath, sTemplateAttrPath,
 * sTemplateDataPath, generalList and templateAttrList, which the load methods read on the UI
 * thread. Refresh clears the cached request and starts a new task.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

public class MyExamResult extends Activity implements View.OnClickListener {

	/**
	 * 请求
	 */
	private UIShowRequest request;
	
	/**
	 * 响应
	 */
	private UIShowResponse response;
	
	/**
	 * Command, action and caller parameter copied into the request in onCreate.
	 */
	private String sCommand;
	
	private String sAction;
	
	private String sParameter;
	
	/**
	 * 加载任务
	 */
	private LoadingTask loadingTask;
	
	/**
	 * 是否缓存文件
	 */
	private boolean bCacheFile;
	
	/**
	 * 缓存时长
	 */
	private int nCacheDuration;
	
	/**
	 * 下载结果
	 */
	private boolean bDownloadResult = false;
	
	private String sGeneralPath = "";
	
	private String sTemplateAttrPath = "";
	
	/**
	 * Pipe-joined data CSV paths, e.g. two files give
	 * "dir/template_data_<uid>1.csv|dir/template_data_<uid>2.csv"; an empty string means no data
	 * files are recorded.
	 */
	private String sTemplateDataPath = "";
	
	private ArrayList<GeneralCsvInfo> generalList;
	
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	
	/**
	 * Loading animation on the refresh button; it is non-null from onPreExecute until
	 * onPostExecute or onCancelled clears it.
	 */
	private AnimationDrawable adLoading;
	
	private ImageButton btnRefresh;
	
	private TextView txtTitle;
	
	private TextView txtFirstLable;
	
	private TextView txtSecondLable;
	
	private LinearLayout lyContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; finish and onDestroy both remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_result_activity);
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtFirstLable = (TextView)findViewById(R.id.txtFirstLable);
		txtSecondLable = (TextView)findViewById(R.id.txtSecondLable);
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		lyContent = (LinearLayout)findViewById(R.id.lyContent);
		
		sCommand = "ui_show";
		
		sAction = "txt_fillin_summary";
		
		// getStringExtra returns null when the intent carries no "parameter" extra.
		sParameter = getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Cached content is drawn first so the screen is filled while the network load runs.
		showCacheContent();
	}
	
	/**
	 * 显示缓存的内容
	 */
	private void showCacheContent() {
		// Renders only when every recorded file still exists; if one is missing, nothing is drawn
		// here, but the background task below still starts.
		if (SQLiteDBUtil.getInstance(MyExamResult.this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(MyExamResult.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(MyExamResult.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(MyExamResult.this).getTemplateDataPath(request);
			// The pipe is escaped because split takes a regular expression.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) == true
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath) == true
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")) == true) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				int nTemplateDataSize = sTemplateDataPath.split("\\|").length;
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);
			}
		}
		
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 下载Csv文件
	 */
	private boolean downloadCsvFile() {
		// One UUID names every file of this download, e.g. the third data file is "template_data_"
		// + uid + "3.csv", so each set of files stays distinct from the others. response must be
		// non-null here.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(MyExamResult.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(MyExamResult.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] wsTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			wsTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(MyExamResult.this) + wsTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneraCsvResult = true;
		boolean bTemplateAttrCsvResult = true;
		boolean bTemplateDataCsvResult = true;
		
		bGeneraCsvResult = NetworkUtil.downloadFile(
				MyExamResult.this, 
				response.getGeneralCsv(), 
				ConstantUtil.getUiShowCsvCachePath(MyExamResult.this), 
				sGeneralFileName);
		
		bTemplateAttrCsvResult = NetworkUtil.downloadFile(
				MyExamResult.this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(MyExamResult.this),
				sTemplateAttrFileName);
		
		// Stops at the first failed data file, so later files are not fetched.
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			boolean bLocalResult = NetworkUtil.downloadFile(
					MyExamResult.this, 
					response.getTemplateDataCsvList().get(i), 
					ConstantUtil.getUiShowCsvCachePath(MyExamResult.this), 
					wsTemplateDataFileNames[i]);
			if(!bLocalResult) {
				bTemplateDataCsvResult = false;
				break;
			}
		}
		
		// The record is written whatever the download outcome, keyed by sUID, with nCacheDuration
		// as it stands now: the 14-day default or a CSV value from an earlier loadGeneralInfo, or
		// 0 if that never ran.
		SQLiteDBUtil.getInstance(MyExamResult.this).addRequestTemp(
				sUID, 
				request, 
				sGeneralPath, 
				sTemplateAttrPath, 
				sTemplateDataPath, 
				DateTimeUtil.getNowTime(), 
				nCacheDuration);
		
		// True only when all three kinds of download succeeded.
		if(!bGeneraCsvResult || !bTemplateAttrCsvResult || !bTemplateDataCsvResult) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 异步数据加载
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * Runs off the UI thread. It reuses cached files when the record and every file exist, and
		 * otherwise fetches and downloads them. On success it also parses the CSVs, so
		 * onPostExecute only has to update views.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			String sResponse = "";
			// Reset because refresh can run the task again on the same activity.
			bCacheFile = false;
			bDownloadResult = false;
			int nFileCount = 0;
			
			if (SQLiteDBUtil.getInstance(MyExamResult.this).requestAlreadyCache(request, false, true) == false) {
				String sServiceUrl = NetworkUtil.getServiceUrl(
						MyExamResult.this, 
						MyExamResult.this.request.getTransCode(), 
						MyExamResult.this.request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, MyExamResult.this.request.toXMLString(MyExamResult.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// Only one redirect is followed, and the new URL is stored for later requests
					// with the same trans code and action.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MyExamResult.this, MyExamResult.this.request.getTransCode(), MyExamResult.this.request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, MyExamResult.this.request.toXMLString(MyExamResult.this));
					}
				}
				// Checked after the slow network calls so a cancelled task does no downloads.
				if (isCancelled()) return false;
				response = XMLHandlerUtil.getUIShowResponse(sResponse);	
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and a failure toast follows.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
					if (isCancelled()) return false;
					sGeneralPath = SQLiteDBUtil.getInstance(MyExamResult.this).getGeneralPath(request);
					sTemplateAttrPath = SQLiteDBUtil.getInstance(MyExamResult.this).getTemplateAttrPath(request);
					sTemplateDataPath = SQLiteDBUtil.getInstance(MyExamResult.this).getTemplateDataPath(request);
					// A cache hit sets bCacheFile so loadGeneralInfo does not cache the request
					// again.
					if (NorbemexFileUtil.fileIsExists(sGeneralPath) == true
							&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath) == true
							&& !sTemplateDataPath.equals("")
							&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")) == true) {
						bDownloadResult = true;
						bCacheFile = true;
					} else {
						// A stale record whose files are gone is deleted before the request is
						// fetched again.
						SQLiteDBUtil.getInstance(MyExamResult.this).delRequestCache(MyExamResult.this.request);
							String sServiceUrl = NetworkUtil.getServiceUrl(MyExamResult.this, MyExamResult.this.request.getTransCode(), MyExamResult.this.request.getAction());
							if (!sServiceUrl.equals("")) {
								sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, MyExamResult.this.request.toXMLString(MyExamResult.this));
								BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
								if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
									sServiceUrl = baseRresponse.getRedirectUrl();
									NetworkUtil.setServiceUrl(MyExamResult.this, MyExamResult.this.request.getTransCode(), MyExamResult.this.request.getAction(), sServiceUrl);
									sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, MyExamResult.this.request.toXMLString(MyExamResult.this));
								}
							}
							if (isCancelled()) return false;
							response = XMLHandlerUtil.getUIShowResponse(sResponse);	
							if (response != null && !response.getGeneralCsv().equals("")) {
								bDownloadResult = downloadCsvFile();
							}
					}
			}
			if (isCancelled()) return false;	
			// CSV parsing happens here, on the background thread.
			if(bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				nFileCount = sTemplateDataPath.split("\\|").length;
			}
			return bDownloadResult;
		}
		
		@Override
		protected void onPreExecute() {
			// Disables refresh and replaces its icon with the animation until the task ends.
			if (isCancelled()) return;
			btnRefresh.setEnabled(false);
			btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
			btnRefresh.setImageDrawable(null);
			adLoading = (AnimationDrawable)btnRefresh.getBackground();
			adLoading.start();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the views alone; onCancelled restores the button instead.
			if (isCancelled()) return;
			if(adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
			if (result) {
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);
			} else {
				// The toast text means "loading failed".
				Toast.makeText(MyExamResult.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		
		/**
		 * Restores the refresh button, because onPostExecute is not called after a cancel.
		 */
		@Override
		protected void onCancelled() {
			if(adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
	
	/**
	 * 加载general.csv数据
	 */
	private void loadGeneralInfo() {
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Default of 14 days in seconds, 1,209,600.
		nCacheDuration = 14 * 24 * 60 * 60;
		// When a key repeats, the later row wins.
		for(int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalInfo = generalList.get(i);
			if(generalInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalInfo.getValue();
			} else if (generalInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalInfo.getValue();
			}
		}
		
		// Caches only when the CSV gives a duration and the files did not come from the cache.
		// E.g. "3" with unit "天" (day) gives 259,200 seconds, while any other unit keeps the raw
		// number. A non-numeric value makes parseInt throw NumberFormatException.
		if(!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 *60;
			}
			// Set so a repeated call does not cache again.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(MyExamResult.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 加载template_attr.csv数据
	 */
	private void loadTemplateAttrInfo() {
		// Fills the title and the two labels from the keys for title, test score and score
		// summary; the two label values are rendered as HTML.
		String sTitle = "";
		String sMiddleText = "";
		String sBottomText = "";
		
		for(int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo templateAttrInfo = templateAttrList.get(i);
			if(templateAttrInfo.getKey().equals("标题")) {
				sTitle = templateAttrInfo.getValue();
				txtTitle.setText(sTitle);
			} else if(templateAttrInfo.getKey().equals("测试成绩")) {
				sMiddleText = templateAttrInfo.getValue();
				txtFirstLable.setText(Html.fromHtml(sMiddleText));
			} else if(templateAttrInfo.getKey().equals("成绩汇总")) {
				sBottomText = templateAttrInfo.getValue();
				txtSecondLable.setText(Html.fromHtml(sBottomText));
			}
		}
	}
	
	/**
	 * 加载template_data.csv数据
	 */
	private void loadDataInfo() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			// The cache is deleted first so the new task goes to the network. cancel(false) does
			// not interrupt the running task, but its isCancelled checks stop it and keep it away
			// from the UI.
			SQLiteDBUtil.getInstance(MyExamResult.this).delRequestCache(request);
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a running load so it does not update a destroyed activity.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Also deregisters here; finish and onDestroy can both call delActivity for the same
		// activity.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
