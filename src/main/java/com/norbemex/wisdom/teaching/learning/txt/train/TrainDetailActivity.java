/*
 * Shows a training detail screen built from CSV files that a service names in its response. The
 * request comes from intent extras, any cached files are drawn at once, and a LoadingTask then
 * always runs to fetch or reuse the files on a background thread. Downloaded paths are stored
 * through SQLiteDBUtil along with a cache duration read from the general CSV. Rows from the first
 * template-data CSV are grouped into NorbemexListViews, and tapping a row opens another activity
 * chosen by that row's action. The loader, the refresh button and the item listeners all share the
 * activity's path, list and response fields.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TrainDetailDataInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TrainDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * The task currently running, kept so that refresh and onDestroy can cancel it before
	 * replacing it or leaving the screen.
	 */
	private LoadingTask loadingTask;
	/**
	 * Loading animation that onPreExecute puts on the refresh button; it is set to null once
	 * stopped, so the button is restored only once.
	 */
	private AnimationDrawable adLoading;

	private ImageButton btnRefresh;

	/**
	 * Set by doInBackground and returned as the task result; true only when all CSV files exist
	 * locally, whether fetched or cached.
	 */
	private boolean bDownloadResult = false;

	private UIShowRequest request;
	private UIShowResponse response;

	/**
	 * True once the cache duration for the current load has been recorded, or when the files came
	 * from an existing cache; doInBackground clears it at the start of each load, and
	 * loadGeneralInfo checks it so cacheRequestTemp runs at most once per load.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds, set by loadGeneralInfo; it keeps the field default of 0 until
	 * that method first runs.
	 */
	private int nCacheDuration;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * One or more template-data file paths joined by "|"; an empty string means none.
	 */
	private String sTemplateDataPath = "";

	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TrainDetailDataInfo> dataInfoList;

	private LinearLayout lyContent;

	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * Written only by loadTemplateAttrInfo from the exam_uid attribute row.
	 */
	private String sExamUid = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registers the activity with ActivityUtil; finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_detail_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		lyContent = (LinearLayout) findViewById(R.id.lyContent);

		// These three intent extras define the request; doInBackground copies them back into
		// request on every run.
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		showCacheContent();

	}
	
	/**
	 * Draws content from an earlier cache entry at once when every recorded file still exists, so
	 * the screen is not empty while the network load runs; the LoadingTask is started in either
	 * case.
	 */
	private void showCacheContent() {

		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request,
				false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			// The general file, the attribute file and each path in the pipe-separated data list
			// must all exist; an empty data path fails the check.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {

				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);

				// Only the first template-data file is read into rows; any further files are
				// downloaded and tracked but not shown here.
				if (sTemplateDataPath.split("\\|").length > 0)
					dataInfoList = NorbemexFileUtil.readTrainDetailDataInfo(sTemplateDataPath
							.split("\\|")[0]);

				// loadGeneralInfo runs first because it sets nCacheDuration and bCacheFile from
				// the general CSV before the rows are drawn.
				loadGeneralInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);

			}

		}
		
		loadingTask = new LoadingTask();
		loadingTask.execute();

	}
	
	/**
	 * Builds fresh file names under one random UUID, downloads the general, attribute and every
	 * data CSV named in response, and records all paths in the database; returns true only when
	 * every download succeeded.
	 */
	private boolean downloadCsvFile() {

		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;

		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;

		this.sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];

		// Example with two data CSVs and UUID U: the names become template_data_U1.csv and
		// template_data_U2.csv, and sTemplateDataPath becomes
		// "<cache>template_data_U1.csv|<cache>template_data_U2.csv", with "|" only between
		// entries. With no data CSVs the path stays "" and bTemplateDataResult stays true.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";

			this.sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];

			if (i < response.getTemplateDataCsvList().size() - 1)
				this.sTemplateDataPath += "|";

		}

		boolean bGeneralResult;
		boolean bTemplateAttrResult;
		boolean bTemplateDataResult = true;

		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		// Stops at the first failed data download, so later files are not downloaded.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The record is written whatever the download results were; nCacheDuration here still
		// holds the value from the last loadGeneralInfo call, or 0, because the new general CSV is
		// parsed only later in onPostExecute.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;

	}

	/**
	 * Reads the cache-duration and duration-unit entries from generalList; for each key, the last
	 * matching row wins.
	 */
	private void loadGeneralInfo() {

		GeneralCsvInfo info;
		String sCacheDuration = "";
		String sDurationUnit = "";
		nCacheDuration = 1209600; // 默认14天，单位为秒

		for (int i = 0; i < generalList.size(); i++) {
			info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// A duration is applied only when it is non-empty and bCacheFile is still false. Example:
		// value "7" with unit "天" gives 7*24*60*60 = 604800 seconds; any other unit leaves the
		// number as seconds. A non-numeric value makes parseInt throw NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")){
				//换算成秒
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			// Setting bCacheFile here means a repeat call within the same load does not register
			// the duration again.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}

	}

	/**
	 * Rebuilds the content: one NorbemexListView per group, with an optional heading above it. Rows
	 * with an empty group are added to the current list. An empty dataInfoList leaves lyContent
	 * with no children.
	 */
	private void loadDataInfo() {

		TrainDetailDataInfo info;
		TextView txtView;
		NorbemexListView listView = null;
		NorbemexListViewAdapter adapter;
		NorbemexOnItemClickListener listener;
		HashMap<String, Object> hmItem;
		ArrayList<HashMap<String, Object>> itemList = null;
		LinearLayout.LayoutParams lpTextView;
		LinearLayout.LayoutParams lpListView;
		
		// Clears views from any earlier pass, since this runs both for cached content and after
		// each load.
		lyContent.removeAllViews();

		for (int i = 0; i < dataInfoList.size(); i++) {

			info = dataInfoList.get(i);

			// A new list starts at the first row and at every row with a non-empty group; the list
			// built so far gets its adapter and listener before it is replaced. Example: groups
			// "A", "", "B" give heading A over rows 0 and 1, then heading B over row 2.
			if (i == 0 || !info.getGroup().equals("")) {

				if (listView != null) {
					adapter = new NorbemexListViewAdapter(TrainDetailActivity.this,
							listView, itemList);
					listView.setAdapter(adapter);
					listener = new NorbemexOnItemClickListener(itemList);
					listView.setOnItemClickListener(listener);
				}

				boolean bMarginTop = true;
				String sGroup = info.getGroup();

				// A group of "-", or an empty group on the first row, starts a new list with no
				// heading; that list then takes the top margin the heading would have had.
				if (!sGroup.equals("") && !sGroup.equals("-")) {
					bMarginTop = false;
					txtView = new TextView(this);
					lpTextView = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lpTextView.setMargins(
							NorbemexAppUtil.dpTopx(this, 14),
							NorbemexAppUtil.dpTopx(this, 14),
							NorbemexAppUtil.dpTopx(this, 14), 0);
					txtView.setLayoutParams(lpTextView);
					txtView.setTextColor(getResources().getColor(
							R.color.black_2A2A2A));
					txtView.setTextSize(15);
					txtView.setText(sGroup);
					lyContent.addView(txtView);
				}

				listView = new NorbemexListView(this);
				lpListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				if (bMarginTop) {
					lpListView.setMargins(NorbemexAppUtil.dpTopx(this, 14),
							NorbemexAppUtil.dpTopx(this, 14),
							NorbemexAppUtil.dpTopx(this, 14), 0);
				} else {
					lpListView.setMargins(NorbemexAppUtil.dpTopx(this, 14), 0,
							NorbemexAppUtil.dpTopx(this, 14), 0);
				}

				listView.setLayoutParams(lpListView);
				lyContent.addView(listView);
				// Each list gets its own itemList, which its adapter and its listener both hold.
				itemList = new ArrayList<HashMap<String, Object>>();
				hmItem = new HashMap<String, Object>();
				hmItem.put("text", info.getTitle());
				hmItem.put("exam_uid", info.getExamUid());
				hmItem.put("action", info.getAction());
				hmItem.put("arrow", true);
				itemList.add(hmItem);

			} else {

				hmItem = new HashMap<String, Object>();
				hmItem.put("text", info.getTitle());
				hmItem.put("exam_uid", info.getExamUid());
				hmItem.put("action", info.getAction());
				hmItem.put("arrow", true);
				itemList.add(hmItem);

			}

			// The last list is closed here because no later group row would close it; it also gets
			// a 14dp bottom margin.
			if (i == dataInfoList.size() - 1) {
				if (listView != null) {
					lpListView = (LinearLayout.LayoutParams) listView.getLayoutParams();
					lpListView.bottomMargin = NorbemexAppUtil.dpTopx(this, 14);
					listView.setLayoutParams(lpListView);

					adapter = new NorbemexListViewAdapter(TrainDetailActivity.this,
							listView, itemList);
					listView.setAdapter(adapter);
					listener = new NorbemexOnItemClickListener(itemList);
					listView.setOnItemClickListener(listener);
				}
			}
			
		}		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Deleting the cache entry first makes the new task take the network path instead of
			// reusing files. A task cancelled with cancel(false) finishes its background step but
			// ends through onCancelled rather than onPostExecute, so its result is not drawn.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling does not interrupt the background work, but its result no longer reaches the
		// views.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	/**
	 * Runs on a background thread and writes the activity's path, list and response fields, which
	 * onPostExecute then reads on the UI thread to draw the screen.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {

			if (isCancelled()) {
				return;
			}

			// Disables the button during loading to block repeated taps and swaps its background
			// for the loading animation; the cast to AnimationDrawable depends on small_load_anim
			// being an animation list.
			btnRefresh.setEnabled(false);
			btnRefresh
					.setBackgroundDrawable(getResources().getDrawable(
							R.anim.small_load_anim));
			btnRefresh.setImageDrawable(null);

			adLoading = (AnimationDrawable) btnRefresh.getBackground();
			adLoading.start();
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			// Clears both flags so that a result from an earlier run cannot carry over.
			bCacheFile = false;
			bDownloadResult = false;

			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			// With no usable cache entry, the service is asked for a new response and its files
			// are downloaded.
			if (!SQLiteDBUtil.getInstance(TrainDetailActivity.this)
					.requestAlreadyCache(request, false, true)) {

				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						TrainDetailActivity.this, request.getTransCode(),
						request.getAction());

				// With no stored service URL, sResponse stays "", and the load fails unless
				// parsing it yields a response that names a general CSV.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							TrainDetailActivity.this, sServiceUrl,
							request.toXMLString(TrainDetailActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);

					// A redirect URL in the reply is saved for this transaction code and action,
					// so later requests go there directly, and the request is posted once more to
					// that URL.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(TrainDetailActivity.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								TrainDetailActivity.this, sServiceUrl,
								request.toXMLString(TrainDetailActivity.this));
					}
				}

				if (isCancelled()) {
					return false;
				}

				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the failure toast is shown.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}

			} else {

				if (isCancelled()) {
					return false;
				}

				sGeneralPath = SQLiteDBUtil.getInstance(TrainDetailActivity.this)
						.getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil
						.getInstance(TrainDetailActivity.this).getTemplateAttrPath(
								request);
				sTemplateDataPath = SQLiteDBUtil
						.getInstance(TrainDetailActivity.this).getTemplateDataPath(
								request);

				// When both the cached record and its files are present, nothing is fetched, and
				// bCacheFile set to true stops loadGeneralInfo from registering the duration
				// again.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {

					// 已存在文件直接使用
					bDownloadResult = true;
					bCacheFile = true;

				} else {

					// 当缓存存在，而文件不存在时，需要删除缓存
					SQLiteDBUtil.getInstance(TrainDetailActivity.this)
							.delRequestCache(request);

					// The same fetch as in the uncached branch, run after the stale record has
					// been removed.
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							TrainDetailActivity.this, request.getTransCode(),
							request.getAction());

					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(
								TrainDetailActivity.this, sServiceUrl,
								request.toXMLString(TrainDetailActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);

						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(TrainDetailActivity.this,
									request.getTransCode(), request.getAction(),
									sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(
									TrainDetailActivity.this, sServiceUrl,
									request.toXMLString(TrainDetailActivity.this));
						}
					}

					if (isCancelled()) {
						return false;
					}

					response = XMLHandlerUtil.getUIShowResponse(sResponse);

					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}

				}

			}

			// Files are parsed here on the background thread, so onPostExecute only has to build
			// views.
			if (isCancelled()) {
				return false;
			} else if (bDownloadResult) {

				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);

				if (sTemplateDataPath.split("\\|").length > 0)
					dataInfoList = NorbemexFileUtil.readTrainDetailDataInfo(sTemplateDataPath
							.split("\\|")[0]);

			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (isCancelled()) {
				return;
			}

			// Restores the normal refresh icon and re-enables the button, whether or not the load
			// succeeded.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}

			// On failure, the views keep whatever showCacheContent drew earlier.
			if (result) {
				loadGeneralInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(TrainDetailActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onCancelled() {
			// Called instead of onPostExecute after cancel, so the button must be restored here
			// too.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}

	}

	
	/**
	 * Handles taps for one list; mItemList is the same itemList that was given to that list's
	 * adapter.
	 */
	public class NorbemexOnItemClickListener implements NorbemexListView.OnItemClickListener {

		private ArrayList<HashMap<String, Object>> mItemList;

		public NorbemexOnItemClickListener(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
		}
		
		/**
		 * Stores the value of the exam_uid attribute row in the activity's sExamUid; rows with the
		 * "标题" key are skipped.
		 */
		private void loadTemplateAttrInfo() {
			
			TemplateAttrCsvInfo info;

			for (int i = 0; i < templateAttrList.size(); i++) {

				info = templateAttrList.get(i);

				if (!info.getKey().equals("标题")) {

					if (info.getKey()
							.equals("exam_uid")) {
						sExamUid = info.getValue();
					}

				}
			}

		}

		/**
		 * childPosition indexes mItemList; groupPosition and isLast are not used.
		 */
		@Override
		public void onItemClick(View v, int groupPosition, int childPosition,
				boolean isLast) {

			synchronized (mItemList) {
				
				Intent detail;

				// Each row map carries text, exam_uid and action as loadDataInfo put them; these
				// become the Title and ExamUid extras.
				String sTitle = mItemList.get(childPosition).get("text").toString();
				String sExamUid = mItemList.get(childPosition).get("exam_uid").toString();
				String sAction = mItemList.get(childPosition).get("action").toString();

				// The paper action is checked on its own, then the other three actions form one
				// else-if chain; an action that matches none of them opens nothing.
				if (sAction.equals("txt_exam_download_paper")) {
					//试卷
					detail = new Intent(TrainDetailActivity.this, ExamActivity.class);
					detail.putExtra("Title", sTitle);
					detail.putExtra("ExamUid", sExamUid);
					startActivity(detail);	
				}
				
				if (sAction.equals("txt_class_score_detail_bar")) {
					//学生答题
					detail = new Intent(TrainDetailActivity.this, TrainStudentAnswerDetail.class);
					detail.putExtra("Title", sTitle);
					detail.putExtra("ExamUid", sExamUid);
					startActivity(detail);		      
				} else if (sAction.equals("txt_class_score_kbnode")) {
					//知识点分析
					Intent knowledge = new Intent(TrainDetailActivity.this, TrainKnowledgeAnalysis.class);
					knowledge.putExtra("Title", sTitle);
					knowledge.putExtra("ExamUid", sExamUid);
					startActivity(knowledge);
				} else if (sAction.equals("txt_class_score_ques")) {
					//试题分析
					Intent question = new Intent(TrainDetailActivity.this, TrainQuestionAnalysis.class);
					question.putExtra("Title", sTitle);
					question.putExtra("ExamUid", sExamUid);
					startActivity(question);
				}
			}

		}

	}


}
