/*
 * Shows a table of per-knowledge-point scores for one exam, named by the "Title" and "ExamUid"
 * intent extras. On creation it builds a ui_show request and, if a cache record with all its CSV
 * files exists, draws the table from those files at once. It then always starts a LoadingTask,
 * which either reuses the cached files or posts the request to the server, downloads the general,
 * template-attribute and data CSVs, and records them in SQLite. The task parses the CSVs into
 * shared fields off the UI thread, and onPostExecute renders them. Refresh deletes the cache
 * record and restarts the task.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TxtClassScoreKbnodeInfo;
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
import com.norbemex.wisdom.teaching.widget.ListViewHeadAdapter;
import com.norbemex.wisdom.teaching.widget.NorbemexHSListViewDataStyles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 知识点分析
 */
public class TrainKnowledgeAnalysis extends Activity implements View.OnClickListener {
	// 返回按钮
	private ImageButton btnBack;
	// 刷新按钮
	private ImageButton btnRefresh;
	// 标题
	private TextView txtTitle;
	// 列表
	private ListView lvAnalysis;
	/**
	 * Relative width of each of the four columns, keyed by column index. It is filled in
	 * loadKnowledgeAnalysisInfo before getColumDataStyle reads it, so that order must be kept.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Double> hmColumnWidth = new HashMap<Integer, Double>();
	// UI展示请求
	private UIShowRequest request;
	// 异步加载数据
	private LoadingTask loadingTask;
	// loading动画
	private AnimationDrawable adLoading;
	// UI展示返回
	private UIShowResponse response;
	// 下载结果
	private boolean bDownloadResult = false;
	// 已缓存文件信息
	private boolean bCacheFile;
	// 缓存时长
	private int nCacheDuration;
	// 基本信息文件路径
	private String sGeneralPath = "";
	// 模版属性文件路径
	private String sTemplateAttrPath = "";
	// 数据文件路径
	private String sTemplateDataPath = "";
	// 表头标题名称
	private String sTitle = "";
	// 测验UID
	private String sExamUid = "";
	// csv文件数据
	private ArrayList<GeneralCsvInfo> generalList;
	/**
	 * Parsed CSV rows. They are written by showCacheContent or by the background task and read on
	 * the UI thread by the load methods.
	 */
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TxtClassScoreKbnodeInfo> dataInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity registers with ActivityUtil here and is removed again in both finish and
		// onDestroy.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.train_knowledge_analysis);

		// 填充数据
		sTitle = getIntent().getStringExtra("Title");
		sExamUid = getIntent().getStringExtra("ExamUid");

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("txt_class_score_kbnode");
		// The exam UID is the only request parameter, in the form "exam_uid=<uid>".
		request.setParameter("exam_uid=" + sExamUid);

		// 获取页面按钮控件
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		// 获取页面Label控件
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(Html.fromHtml(sTitle));

		lvAnalysis = (ListView) findViewById(R.id.lvAnalysis);

		// 加载缓存内容
		showCacheContent();
	}

	/**
	 * 加载缓存内容
	 */
	private void showCacheContent() {
		// This check passes false, false, while the background task passes false, true. The two
		// can disagree, so content drawn here may be redrawn when the task finishes.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			// 获取关联文件信息
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			// All three file sets must be present. The data path is checked for emptiness before
			// splitting because "".split("\\|") still yields one empty element.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				
				// A non-empty string always splits into at least one element, so this guard holds
				// here. Only the first data file is read even when several were downloaded.
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfo = NorbemexFileUtil
							.readTxtClassScoreKbnodeInfoCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}

				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadKnowledgeAnalysisInfo();
			}
		}
		
		// The task runs whether or not cached content was shown, so the screen is always checked
		// against a fresh or still-valid cache.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * 下载资源包
	 * 
	 * @return true:成功 false:失败
	 */
	private boolean downloadCsvFile() {
		// One UUID names every file of this download and keys the SQLite record, tying the files
		// to one cache entry.
		String sUID = UUID.randomUUID().toString();
		boolean bGeneralResult;
		boolean bTemplateAttrResult;
		boolean bTemplateDataResult = true;

		// 生成基本信息文件名
		String sGeneralFileName = "general_" + sUID + ".csv";
		// 生成模版属性文件名
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		// 生成数据文件名
		String[] sTemplateDataFileNames;

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		// Cleared so data paths from an earlier download are not appended to.
		sTemplateDataPath = "";

		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			// The separator goes only between entries. For two files the path is
			// "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv".
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		// 下载文件
		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		// Data files are fetched in order, and the loop stops at the first failed download,
		// leaving later files unfetched.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			bTemplateDataResult = NetworkUtil.downloadFile(this,
					(String) response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i]);

			if (bTemplateDataResult == false) {
				break;
			}
		}

		// 添加请求缓存
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		// The cache record above is added before the results are checked, with the current
		// nCacheDuration. The method returns true only when the general, attribute and last
		// attempted data download all succeeded.
		if (bGeneralResult == true && bTemplateAttrResult == true
				&& bTemplateDataResult == true) {
			return true;
		}

		return false;
	}

	/**
	 * 显示基本信息
	 */
	private void loadGeneralInfo() {
		// Default cache duration in seconds: 14 × 24 × 60 × 60 = 1209600, i.e. 14 days. It stays
		// in effect when the general CSV gives no duration.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";

		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			// The keys mean "cache duration" and "duration unit". If a key appears more than once,
			// the last row wins.
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// The duration is applied only while bCacheFile is false, which happens after a fresh
		// download. When the files came from the cache, doInBackground sets bCacheFile true, and
		// the stored duration is left alone. A non-numeric value makes parseInt throw
		// NumberFormatException.
		if (!sCacheDuration.equals("") && bCacheFile == false) {
			// 将时间按天换算成秒
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				// Only the unit "天" (day) is converted. For example, 3 days becomes 3 × 86400 =
				// 259200 seconds. Any other unit leaves the number as given.
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			// 更新请求缓存时长
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	/**
	 * 显示属性信息
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			// A "标题" (title) row replaces the title taken from the intent. With several such rows,
			// the last one is shown.
			if (info.getKey().equals("标题")) {
				txtTitle.setText(Html.fromHtml(info.getValue()));
			}
		}
	}

	/**
	 * 显示知识点分析信息
	 */
	private void loadKnowledgeAnalysisInfo() {
		// The same widths are put again on every render, so repeated loads do not change them.
		hmColumnWidth.put(0, 11.0);
		hmColumnWidth.put(1, 2.4);
		hmColumnWidth.put(2, 3.6);
		hmColumnWidth.put(3, 3.6);
		

		ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> itemList = new ArrayList<HashMap<String, NorbemexHSListViewDataStyles>>();
		// 加载知识点列表内容
		for (int i = 0; i < dataInfo.size(); i++) {

			TxtClassScoreKbnodeInfo info = dataInfo
					.get(i);

			HashMap<String, NorbemexHSListViewDataStyles> hmItem = new HashMap<String, NorbemexHSListViewDataStyles>();

			NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();

			// Every cell of every row uses this one text color.
			int nColor = this.getResources().getColor(
					R.color.black_2A2A2A);
			// The cells are stored under keys "column0" to "column3", holding the knowledge point,
			// total score, average score and score rate in that order.
			dataStyle = getColumDataStyle(0, info.getKbnode(), nColor);
			hmItem.put("column0", dataStyle);

			dataStyle = getColumDataStyle(1, info.getTotalScore(), nColor);
			hmItem.put("column1", dataStyle);

			dataStyle = getColumDataStyle(2, info.getAvgScore(), nColor);
			hmItem.put("column2", dataStyle);

			dataStyle = getColumDataStyle(3, info.getRateScore(), nColor);
			hmItem.put("column3", dataStyle);

			itemList.add(hmItem);
		}

		// 构造适配器
		ListViewHeadAdapter adapter = new ListViewHeadAdapter(this, itemList);
		lvAnalysis.setAdapter(adapter);
	}

	/**
	 * 获取列表单项样式信息
	 * 
	 * @param colum
	 *            :列数
	 * @param text
	 *            :单项文本内容
	 * @param color
	 *            :字体颜色
	 * @return 列表单项样式信息
	 */
	private NorbemexHSListViewDataStyles getColumDataStyle(int colum,
			String text, int color) {
		NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();
		dataStyle.setText(text);
		// Width is the column weight times 15, truncated to an int and converted from sp, plus 10
		// dp of padding. For example, column 0 gives 11.0 × 15 = 165 sp plus 10 dp.
		dataStyle.setWidth(NorbemexAppUtil.spTopx(this,
				(int) (hmColumnWidth.get(colum) * 15))
				+ NorbemexAppUtil.dpTopx(this, 10));
		dataStyle.setColor(color);
		return dataStyle;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Deleting the record first makes the task's cache check fail, which forces a new
			// server request and download.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(false) does not interrupt the running task. It stops at its next
				// isCancelled check, and its onCancelled restores the button.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 异步加载数据
	 * 
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// 开始刷新
			if (!isCancelled()) {
				// The refresh button is disabled and shows the loading animation until
				// onPostExecute or onCancelled restores it.
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			String sServiceUrl;
			String sResponse;
			BaseResponse baseRresponse;

			// Both flags are reset on each run. A fresh download therefore leaves bCacheFile
			// false, and loadGeneralInfo stores the server's cache duration.
			bCacheFile = false;
			bDownloadResult = false;

			// No valid cache record exists, so the request is sent to the server.
			if (SQLiteDBUtil.getInstance(TrainKnowledgeAnalysis.this)
					.requestAlreadyCache(request, false, true) == false) {
				// 重新请求，重新下载缓存
				sResponse = "";
				// 如果对应功能的功能地址未配置，先请求一次服务器
				sServiceUrl = NetworkUtil.getServiceUrl(
						TrainKnowledgeAnalysis.this, request.getTransCode(),
						request.getAction());

				// With no configured service URL, no post is made and sResponse stays empty.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil
							.getPostResponse(TrainKnowledgeAnalysis.this,
									sServiceUrl, request
											.toXMLString(TrainKnowledgeAnalysis.this));

					baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);

					// When the server answers with a redirect URL, that URL is saved for this
					// trans code and action, and the request is sent once more to it.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();

						NetworkUtil.setServiceUrl(TrainKnowledgeAnalysis.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);

						sResponse = NetworkUtil.getPostResponse(
								TrainKnowledgeAnalysis.this, sServiceUrl,
								request.toXMLString(TrainKnowledgeAnalysis.this));
					}
				}
				// 使反馈可以实时中断响应
				if (isCancelled()) {
					// Checked after the network round trip so a cancelled task does not start
					// downloading files.
					return false;
				}

				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				// Files are downloaded only when the response names a general CSV. Otherwise
				// bDownloadResult stays false.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				// 使反馈可以实时中断响应
				if (isCancelled()) {
					return false;
				}

				// 获取关联文件信息
				sGeneralPath = SQLiteDBUtil.getInstance(
						TrainKnowledgeAnalysis.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						TrainKnowledgeAnalysis.this).getTemplateAttrPath(
						request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						TrainKnowledgeAnalysis.this).getTemplateDataPath(
						request);

				// The cache record exists but its files might not. When all are present they are
				// reused; otherwise the record is deleted and everything is fetched again, as in
				// the branch above.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// Setting bCacheFile here keeps loadGeneralInfo from rewriting the stored
					// cache duration.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 重新请求，重新下载缓存
					SQLiteDBUtil.getInstance(TrainKnowledgeAnalysis.this)
							.delRequestCache(request);

					sResponse = "";
					// 如果对应功能的功能地址未配置，先请求一次服务器
					sServiceUrl = NetworkUtil.getServiceUrl(
							TrainKnowledgeAnalysis.this, request.getTransCode(),
							request.getAction());

					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(
								TrainKnowledgeAnalysis.this, sServiceUrl, request
										.toXMLString(TrainKnowledgeAnalysis.this));

						baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);

						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							
							NetworkUtil.setServiceUrl(TrainKnowledgeAnalysis.this,
									request.getTransCode(), request.getAction(),
									sServiceUrl);

							sResponse = NetworkUtil.getPostResponse(
									TrainKnowledgeAnalysis.this, sServiceUrl,
									request.toXMLString(TrainKnowledgeAnalysis.this));
						}
					}
					
					// 使反馈可以实时中断响应
					if (isCancelled()) {
						// Cancellation is checked again before parsing or downloading.
						return false;
					}

					response = XMLHandlerUtil.getUIShowResponse(sResponse);

					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult == true) {
					// The CSVs are parsed here in the background so the UI thread only binds the
					// results.
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						dataInfo = NorbemexFileUtil
								.readTxtClassScoreKbnodeInfoCsvInfo(sTemplateDataPath
										.split("\\|")[0]);
					}
				}

				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The button is restored before rendering, so it becomes usable even when loading
			// failed.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;

					btnRefresh
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// On failure nothing is redrawn, and any content already shown from the cache
				// stays on screen.
				if (result == true) {
					// 加载界面内容
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadKnowledgeAnalysisInfo();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Mirrors the restore in onPostExecute for a cancelled task. The adLoading null check
			// keeps a second restore from doing anything.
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

	@Override
	protected void onDestroy() {
		// 释放内存
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(false) lets background work finish, but onPostExecute then skips the UI
			// updates because the task reports cancelled.
			loadingTask.cancel(false);
		}

		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removing the activity here as well as in onDestroy keeps ActivityUtil's list from
		// holding a finishing activity.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
