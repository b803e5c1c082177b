/*
 * Shows a school news block list whose rows come from CSV files that a server response points to.
 * onCreate builds a "ui_show" request keyed by the stored school id, draws any cached CSV content
 * at once, and then always starts LoadBlockTask to refresh it. The task either reuses cached files
 * or posts the request, follows one redirect, downloads the CSV files and records them in SQLite.
 * The path fields, generalList and blockList are written by both paths and read by loadGeneralInfo
 * and loadBlockDataInfo, which run on the UI thread only after a successful load. Refresh drops
 * the cache record and restarts the task, and tapping a "ui_show" row opens ScEduSubjectList.
 */
package com.norbemex.wisdom.teaching.information.news_sc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.EduBlockCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ScEduBlockList extends Activity implements android.view.View.OnClickListener, NorbemexListView.OnItemClickListener {
	private TextView txtTitle;
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private AnimationDrawable adLoading;
	private NorbemexListView lvBlock;
	private LoadBlockTask task;
	private UIShowResponse response;
	private NorbemexListViewAdapter adapterBlock;
	private UIShowRequest request;
	private ArrayList<HashMap<String, Object>> blockItemList;
	/**
	 * Cache lifetime handed to cacheRequestTemp, reset to its default on each loadGeneralInfo
	 * call.
	 */
	private int nCacheDuration;
	/**
	 * True when the current CSV files came from the cache or their duration was already recorded,
	 * so loadGeneralInfo does not record it again.
	 */
	private boolean bCacheFile;
	/**
	 * Outcome of the last background load, reset at the start of each doInBackground.
	 */
	private boolean bDownloadResult;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<EduBlockCsvInfo> blockList;
	/**
	 * Paths of the current CSV files; the data path joins several files with '|'.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_block_list);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("校园资讯");

		// The same request object serves as the cache key for every SQLiteDBUtil call and as the
		// body posted to the server.
		this.request = new UIShowRequest();
		this.request.setCommand("ui_show");
		this.request.setAction("scnews_show_block_list");
		this.request.setParameter("school_id=" + SharedPreferencesUtil.getString(this, "school_id", ""));

		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		lvBlock = (NorbemexListView) findViewById(R.id.lvBlock);
		lvBlock.setOnItemClickListener(this);
		blockItemList = new ArrayList<HashMap<String, Object>>();
		adapterBlock = new NorbemexListViewAdapter(this, lvBlock, blockItemList);
		lvBlock.setAdapter(adapterBlock);

		// Runs last, after the adapter exists, because loading cached content fills blockItemList
		// and notifies the adapter.
		this.showCacheContent();
	}

	private void showCacheContent() {
		// The third argument differs from the check in doInBackground, so the two can disagree
		// about whether a cache entry counts.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// Each '|'-separated data file must exist before cached content is shown; otherwise
			// the list stays empty until the task finishes.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					// Only the first template data file feeds the block list, even when several
					// were downloaded.
					blockList = NorbemexFileUtil.readEduBlockCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}

				this.loadGeneralInfo();
				this.loadBlockDataInfo();
			}
		}

		// Started even after cached rows are shown, so the cache is checked again and the list may
		// be replaced.
		this.task = new LoadBlockTask();
		task.execute();
	}

	/**
	 * Saves every CSV named in the response under one fresh UUID and returns true only if all
	 * downloads succeeded.
	 */
	private boolean downloadCsvFile() {
		boolean result = false;

		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;

		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int index = 0; index < response.getTemplateDataCsvList().size(); index++) {
			// The index follows the UUID directly, so two files give "template_data_<uid>1.csv"
			// and "template_data_<uid>2.csv".
			sTemplateDataFileNames[index] = "template_data_" + sUID + (index + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[index];
			// The separator is written between entries only, so two files give "pathA|pathB" with
			// no trailing '|'.
			if (index < (response.getTemplateDataCsvList().size() - 1)) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;

		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int index = 0; index < response.getTemplateDataCsvList().size(); index++) {
			// Stops at the first failed data file; the files after it are not fetched.
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(index), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[index])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The record is added whether or not the downloads succeeded; the boolean result only
		// decides whether the files are read.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, this.request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			result = true;
		}

		return result;
	}

	/**
	 * Reads the cache-duration and unit keys from the general CSV and records the duration for
	 * this request.
	 */
	private void loadGeneralInfo() {
		// As seconds, the default is 14 days of 86400.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;

		// If a key repeats, its last value wins.
		for (int index = 0; index < generalList.size(); index++) {
			info = generalList.get(index);

			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Skipped for files that came from the cache, so an existing entry's duration is not
		// rewritten. Integer.parseInt throws on a non-numeric value.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Only the 天 unit is converted: a value of 3 becomes 3 * 86400 = 259200. Any other
			// unit keeps the raw number.
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}

			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * Rebuilds the adapter rows from blockList; each row keeps cmd, action and parameter for
	 * onItemClick.
	 */
	private void loadBlockDataInfo() {
		HashMap<String, Object> hmItem;
		EduBlockCsvInfo info;

		// Cleared first so that a second load replaces the rows instead of adding to them.
		blockItemList.clear();
		for (int index = 0; index < blockList.size(); index++) {
			info = blockList.get(index);

			hmItem = new HashMap<String, Object>();
			// An empty icon is replaced by a drawable resource id, so the "icon" value is either
			// an Integer or a String.
			if (info.getIcon().equals("")) {
				hmItem.put("icon", R.drawable.default_block_icon);
			} else {
				hmItem.put("icon", info.getIcon());
			}
			hmItem.put("text", info.getTitle());
			hmItem.put("arrow", true);
			hmItem.put("cmd", info.getCommand());
			hmItem.put("action", info.getAction());
			hmItem.put("parameter", info.getParameter());

			blockItemList.add(hmItem);
		}

		adapterBlock.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			// The record is deleted before the new task starts, so its cache check misses and it
			// fetches from the server.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// A running task is interrupted; its onCancelled restores the refresh button before
			// the new task disables it again.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadBlockTask();
			task.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View v, int headerCount, int position, boolean isHeader) {
		// The position indexes blockItemList directly.
		synchronized (this.blockItemList) {
			String sCommand = this.blockItemList.get(position).get("cmd").toString();

			// Rows with an empty command do nothing, and so do commands other than "ui_show".
			if (sCommand.equals("")) {

			} else if (sCommand.equals("ui_show")) {
				Intent intent = new Intent(this, ScEduSubjectList.class);
				String sParameter = this.blockItemList.get(position).get("parameter").toString();
				// block_id is taken from the row's parameter string, which is also passed on
				// unchanged below.
				intent.putExtra("block_id", NorbemexAppUtil.getParameters(sParameter).get("block_id").toString());
				intent.putExtra("block_name", this.blockItemList.get(position).get("text").toString());
				intent.putExtra("cmd", sCommand);
				intent.putExtra("action", this.blockItemList.get(position).get("action").toString());
				intent.putExtra("parameter", sParameter);
				this.startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling makes onPostExecute skip its UI work once the activity is gone.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}

		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}

	/**
	 * Loads the CSV files off the UI thread and applies them to the list in onPostExecute.
	 */
	private class LoadBlockTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// Swaps the refresh icon for the loading animation and disables the button until the
			// task ends or is cancelled.
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			String sResponse = "";
			String sServiceUrl = "";

			// Both flags are reset so that a failed run never reuses an earlier result.
			bCacheFile = false;
			bDownloadResult = false;

			if (SQLiteDBUtil.getInstance(ScEduBlockList.this).requestAlreadyCache(request, false, true)) {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(ScEduBlockList.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(ScEduBlockList.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(ScEduBlockList.this).getTemplateDataPath(request);
				// A cache hit with every file present needs no network and marks the files as
				// cached.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// A record whose files are gone is deleted, and the request is fetched as if
					// nothing were cached.
					SQLiteDBUtil.getInstance(ScEduBlockList.this).delRequestCache(request);

					sServiceUrl = NetworkUtil.getServiceUrl(ScEduBlockList.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(ScEduBlockList.this, sServiceUrl, request.toXMLString(ScEduBlockList.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						// At most one redirect is followed: the new URL is stored for this
						// transcode and action, and the request is posted once more.
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(ScEduBlockList.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(ScEduBlockList.this, sServiceUrl, request.toXMLString(ScEduBlockList.this));
						}
					}

					// Checked before parsing, so a cancel that arrives during the network calls
					// skips the download.
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null) {
						// Files are downloaded only when the response names a general CSV;
						// otherwise the load counts as failed.
						if (!response.getGeneralCsv().equals("")) {
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			} else {
				sServiceUrl = NetworkUtil.getServiceUrl(ScEduBlockList.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(ScEduBlockList.this, sServiceUrl, request.toXMLString(ScEduBlockList.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ScEduBlockList.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ScEduBlockList.this, sServiceUrl, request.toXMLString(ScEduBlockList.this));
					}
				}

				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null) {
					if (!response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			if (isCancelled()) {
				return false;
			}

			// The CSV files are parsed here, on the background thread, so that onPostExecute only
			// has to build the rows.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					blockList = NorbemexFileUtil.readEduBlockCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
		}

		/**
		 * Runs on the UI thread; nothing happens if the task was cancelled.
		 */
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (response != null) {
					// A server message is shown whether the load succeeded or not.
					if (!response.getPopMsg().equals("")) {
						Toast.makeText(ScEduBlockList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				// Restores the normal refresh button only when the loading animation was started
				// in onPreExecute.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// On failure the rows already shown, such as cached ones, stay in place and only
				// the failure toast appears.
				if (result) {
					loadGeneralInfo();
					loadBlockDataInfo();
				} else {
					Toast.makeText(ScEduBlockList.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Gives the button the same reset as onPostExecute, since onPostExecute does not run
			// after a cancel.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
}
