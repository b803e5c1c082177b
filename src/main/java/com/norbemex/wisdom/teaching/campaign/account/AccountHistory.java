/*
 * Shows the user's coin-history records, which the server delivers as CSV files that are cached on
 * disk and registered in SQLiteDBUtil. onCreate builds the "ui_show"/"show_yp_history" request and
 * the views, then showCacheContent displays any cached files at once and starts
 * QueryAccountHistoryTask. That task either reuses a cached record whose files still exist or
 * posts the request, follows one redirect, downloads the listed CSVs through downloadCsvFile and
 * reads them; onPostExecute then fills the list or shows the error view. The path fields, flags
 * and data lists are shared between the UI thread and the task, and refresh and reload drop the
 * cache record and restart the task after cancelling a running one.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.AccountHistoryCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 演配币历史查询
 */
public class AccountHistory extends Activity implements View.OnClickListener {
	
	private ImageButton btnBack;		// 返回按钮
	private ImageButton btnRefresh;		// 刷新按钮
	private View vCommonLoad;			// 加载动画
	private View vCommonError;			// 错误信息
	private Button btnReload;			// 重新加载按钮
	private ScrollView svContent;		// 历史数据
	private NorbemexListView lvHistory;	// 演配币记录查询列表
	
	/**
	 * Each path is empty until a cache record or a download sets it.
	 */
	private String sGeneralPath;		// General.csv文件路径
	private String sTemplateAttrPath;	// TemplateAttr.csv文件路径
	/**
	 * Holds one or more paths joined by "|", e.g. "a.csv|b.csv"; only the first path is ever read
	 * into historyDataList.
	 */
	private String sTemplateDataPath;	// TemplateData.csv文件路径
	
	private UIShowRequest request;		// 演配币历史记录查询请求
	private UIShowResponse response;	// 演配币历史记录信息回复
	
	/**
	 * Counted in seconds: the default below is 14 days as 14*24*60*60 = 1,209,600.
	 */
	private int nCacheDuration;			// 缓存时间
	private boolean bDownloadResult;	// 下载csv文件结果
	/**
	 * Set when files were reused from a cache record or once the cache duration has been stored,
	 * so loadGeneralInfo writes the duration only once per fresh download.
	 */
	private boolean bCacheFile;			// 是否已缓存文件
	
	private ArrayList<GeneralCsvInfo> generalList;					// 通用信息
	private ArrayList<AccountHistoryCsvInfo> historyDataList;		// 演配币历史记录信息
	
	private ArrayList<HashMap<String, Object>> historyItemList;		// 历史记录列表
	
	private NorbemexListViewAdapter adapterHistory;					// 历史记录Adapter
	
	private AnimationDrawable adLoading;							// 加载动画
	private QueryAccountHistoryTask queryTask;						// 获取历史记录信息Task
	private DialogUtil.TipDialog tipDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here and removed again in both finish and onDestroy.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_history);
		
		// Starting from empty strings keeps the later equals("") and split calls off null before
		// any cache or download has set the paths.
		sGeneralPath      = "";
		sTemplateAttrPath = "";
		sTemplateDataPath = "";
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_yp_history");
		btnBack      = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh   = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		vCommonLoad  = (View)findViewById(R.id.vCommonLoad);
		vCommonError = (View)findViewById(R.id.vCommonError);
		btnReload    = (Button)vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		svContent    = (ScrollView)findViewById(R.id.svContent);
		lvHistory    = (NorbemexListView)findViewById(R.id.lvHistory);
		historyItemList = new ArrayList<HashMap<String, Object>>();
		adapterHistory  = new NorbemexListViewAdapter(this, lvHistory, historyItemList);
		lvHistory.setInset(false);
		lvHistory.setAdapter(adapterHistory);
		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		// The loading view is shown first; showCacheContent switches to the content view only when
		// usable cached files are found.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		showCacheContent();
	}

	/**
	 * @category 显示缓存内容
	 */
	@SuppressWarnings("static-access")
	private void showCacheContent() {
		// Cached content is shown only when a record exists and the general file, the attribute
		// file and every "|"-separated data file are on disk; an empty data path is rejected
		// first.
		if (SQLiteDBUtil.getInstance(AccountHistory.this).requestAlreadyCache(request, false, false)) {
			sGeneralPath      = SQLiteDBUtil.getInstance(AccountHistory.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(AccountHistory.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(AccountHistory.this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) &&
					NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
					!sTemplateDataPath.equals("") &&
					NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// Guards against an empty array, e.g. a path string of only "|" splits into zero
				// elements.
				if (sTemplateDataPath.split("\\|").length > 0) {
					historyDataList = NorbemexFileUtil.readAccountHistoryCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadHistoryDataInfo();
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
			}
		}
		// The task is started whether or not cached content was shown, so a cached screen is
		// refreshed in the background and onPreExecute sees the content view already visible.
		queryTask = new QueryAccountHistoryTask();
		queryTask.execute();
	}
	
	/**
	 * 异步获取历史记录信息
	 */
	private class QueryAccountHistoryTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// The refresh button stays disabled while the task runs; the small spinner replaces
			// its icon only when content is already on screen, otherwise the full loading view
			// shows progress.
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				if (svContent.getVisibility() == View.VISIBLE) {
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
					btnRefresh.setImageDrawable(null);
					// Kept in a field so onPostExecute can stop the animation and restore the
					// normal refresh icon.
					adLoading = (AnimationDrawable) btnRefresh.getBackground();
					adLoading.start();
				}
			}
		}

		@SuppressWarnings("static-access")
		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Both flags are reset on every run because they are fields shared with earlier runs
			// and with loadGeneralInfo.
			bCacheFile     = false;
			bDownloadResult = false;
			if (!SQLiteDBUtil.getInstance(AccountHistory.this).requestAlreadyCache(request, false, true)) {
				String sResponse   = "";
				// An empty service URL skips the post, leaving sResponse as "" to be parsed below.
				String sServiceUrl = NetworkUtil.getServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// When the server answers with a redirect URL, that URL is saved with
					// setServiceUrl for later requests and the request is posted to it once; a
					// second redirect is not followed.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
					}
				}
				// Stopping here keeps a cancelled run from parsing the reply and overwriting the
				// shared path fields with new downloads.
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the reply names a general CSV; otherwise
				// bDownloadResult stays false and the run counts as failed.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = AccountHistory.this.downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath      = SQLiteDBUtil.getInstance(AccountHistory.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(AccountHistory.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(AccountHistory.this).getTemplateDataPath(request);
				// A record whose files are all present is reused without any network call; if any
				// file is gone the record is deleted and the data is fetched as in the uncached
				// branch.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) &&
						NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
						!sTemplateDataPath.equals("") &&
						NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					// Marking the files as cached stops loadGeneralInfo from storing the cache
					// duration again for a record that already has one.
					bCacheFile = true;
				} else {
					SQLiteDBUtil.getInstance(AccountHistory.this).delRequestCache(request);
					String sResponse   = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
						}
					}
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = AccountHistory.this.downloadCsvFile();
					}
				}
			}
			if (isCancelled()) {
				return false;
			} else {
				// The CSVs are read here on the background thread so onPostExecute only turns the
				// lists into rows.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						historyDataList = NorbemexFileUtil.readAccountHistoryCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled run leaves the views alone, since a newer task may already be driving
			// the refresh button and the loading views.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
				// A server pop-up message is shown whether the load succeeded or failed.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(AccountHistory.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (result) {
					loadGeneralInfo();
					loadHistoryDataInfo();
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.VISIBLE);
					// An empty history still counts as success; the content view is shown and the
					// tip dialog explains that no coins have been earned yet.
					if (historyDataList.size() <= 0) {
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("您还没有得到过金币哦，快去摇一摇拿点金币吧");
						tipDialog.show();
					}
				} else {
					// On failure any content already on screen, such as cached data, is kept; the
					// error view replaces only the loading view.
					if (svContent.getVisibility() != View.VISIBLE) {
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.VISIBLE);
						svContent.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * 下载csv文件并记录缓存
	 */
	@SuppressWarnings("static-access")
	private boolean downloadCsvFile() {
		// One UUID names every file of this fetch and keys the SQLite record; e.g. with two data
		// CSVs sTemplateDataPath becomes the cache path plus "template_data_<uid>1.csv", a "|",
		// and the cache path plus "template_data_<uid>2.csv", with no trailing "|".
		String sUID                = UUID.randomUUID().toString();
		String sGeneralFileName    = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath      = ConstantUtil.getUiShowCsvCachePath(AccountHistory.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(AccountHistory.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i ++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(AccountHistory.this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		// Starting at true makes an empty data-CSV list count as success; the loop stops at the
		// first data file that fails to download.
		boolean bTemplateDataResult = true;
		boolean bGeneralResult     = NetworkUtil.downloadFile(AccountHistory.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(AccountHistory.this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(AccountHistory.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(AccountHistory.this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i ++) {
			if (!NetworkUtil.downloadFile(AccountHistory.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(AccountHistory.this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The record is added before the results are checked, so it exists even when a download
		// failed; doInBackground checks that every file exists before reusing a record.
		SQLiteDBUtil.getInstance(AccountHistory.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 载入通用信息，设置缓存时长
	 */
	@SuppressWarnings("static-access")
	private void loadGeneralInfo() {
		// 14 days in seconds stays only in the field when the general CSV has no duration entry,
		// because nothing is stored to the cache record in that case.
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit  = "";
		for (int i = 0; i < generalList.size(); i ++) {
			GeneralCsvInfo info = generalList.get(i);
			// If a key appears more than once, the last row wins.
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		if (!sCacheDuration.equals("") && !bCacheFile) {
			// parseInt throws on a non-numeric value; with "3" and unit "天" the duration becomes
			// 3*24*60*60 = 259,200, while any other unit keeps the number as it is.
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(AccountHistory.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 载入历史记录信息
	 */
	private void loadHistoryDataInfo() {
		// The list is cleared and rebuilt in full each time, so repeated loads don't duplicate
		// rows; the map keys are the ones the adapter reads for icon, text and second value.
		historyItemList.clear();
		for (int i = 0; i < historyDataList.size(); i ++) {
			AccountHistoryCsvInfo info = historyDataList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("icon", R.drawable.account_history_gold);
			hmItem.put("text", info.getTitle());
			hmItem.put("value2", info.getSubTitle());
			historyItemList.add(hmItem);
		}
		adapterHistory.notifyDataSetChanged();
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Refresh and reload take the same steps: show the loading view only if no content is
		// visible, delete the cache record so the next run goes to the network, cancel a running
		// task and start a new one.
		case R.id.btnRefresh:
			if (svContent.getVisibility() != View.VISIBLE) {
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.GONE);
			}
			SQLiteDBUtil.getInstance(AccountHistory.this).delRequestCache(request);
			if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
				queryTask.cancel(true);
			}
			queryTask = new QueryAccountHistoryTask();
			queryTask.execute();
			break;
		case R.id.btnReload:
			if (svContent.getVisibility() != View.VISIBLE) {
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.GONE);
			}
			SQLiteDBUtil.getInstance(AccountHistory.this).delRequestCache(request);
			if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
				queryTask.cancel(true);
			}
			queryTask = new QueryAccountHistoryTask();
			queryTask.execute();
			break;
		}
	}
	
	/**
	 * Goes through finish so the activity is also removed from ActivityUtil.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops a running task from reaching its view updates after the activity is
		// gone, since every step checks isCancelled.
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
}
