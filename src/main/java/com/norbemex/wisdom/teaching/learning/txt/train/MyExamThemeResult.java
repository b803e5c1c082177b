/*
 * Shows a theme exam result table. It builds a UIShowRequest from the intent's "parameter" extra,
 * draws any cached CSV set at once, and then always runs LoadingTask to take the CSV set from the
 * SQLite cache or from the server. Server XML yields CSV URLs; downloadCsvFile stores the files
 * and records their paths. The files are parsed into generalList, templateAttrList and dataInfo,
 * which loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo turn into the cache duration, the
 * title and the list rows. Those fields are written on the background thread and read on the UI
 * thread in onPostExecute. hashCmd must stay index-aligned with the rows.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TxtFillinQuesListInfo;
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
 * 主题评测结果
 */
public class MyExamThemeResult extends Activity implements View.OnClickListener {

	private UIShowRequest request;
	private UIShowResponse response;
	private AnimationDrawable adLoading;
	private LoadingTask loadingTask;
	private ImageButton btnRefresh;
	private TextView txtTitle;
	/**
	 * Width weight per column index 0 to 3, filled in loadDataInfo and read by getColumDataStyle,
	 * which must not be called for a column without an entry.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Double> hmColumnWidth = new HashMap<Integer, Double>();
	/**
	 * One cmd/action/parameter map per list row, at the same index as the row, so onItemClick can
	 * look up the tapped row's command by position.
	 */
	private ArrayList<HashMap<String, String>> hashCmd;
	private ArrayList<TxtFillinQuesListInfo> dataInfo;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private String sCommand, sAction, sParameter;
	private boolean bCacheFile;
	/**
	 * Kept in seconds: the default is 14 days, and a "天" unit is converted by multiplying by
	 * 86400.
	 */
	private int nCacheDuration;
	/**
	 * Set by doInBackground and returned as the task result, which decides whether onPostExecute
	 * renders the data or shows the failure toast.
	 */
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";// general.csv的SD卡路径
	private String sTemplateAttrPath = "";// template_attr.csv的SD卡路径
	/**
	 * Can hold several paths joined by "|"; only the first one is parsed into dataInfo.
	 */
	private String sTemplateDataPath = "";// template_data.csv的SD卡路径
	private ListView listThemeResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered here and removed again in both finish and onDestroy.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_theme_result_list_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		hashCmd = new ArrayList<HashMap<String, String>>();
		listThemeResult = (ListView) findViewById(R.id.listThemeResult);
		listThemeResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows with an empty cmd do nothing; only "ui_show" opens MyExamAnswerDetail,
				// which gets the row's three values as extras.
				if (!hashCmd.get(arg2).get("cmd").equals("")) {
					if (hashCmd.get(arg2).get("cmd").equals("ui_show")) {
						Intent nextIntent = new Intent(MyExamThemeResult.this,
								MyExamAnswerDetail.class);
						nextIntent.putExtra("cmd", hashCmd.get(arg2).get("cmd"));
						nextIntent.putExtra("action",
								hashCmd.get(arg2).get("action"));
						nextIntent.putExtra("parameter", hashCmd.get(arg2)
								.get("parameter"));
						MyExamThemeResult.this.startActivity(nextIntent);
					}
				}
			}

		});

		sCommand = "ui_show";
		sAction = "txt_fillin_ques_list";
		sParameter = getIntent().getStringExtra("parameter");

		// The request is built once and reused as the cache key for every lookup, delete and
		// download record in this screen.
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// Any cached content is drawn before the network task starts, so the screen shows old data
		// while the refresh runs.
		showCacheContent();
	}

	private void showCacheContent() {
		// Reads the cached paths only if the request has a cache record and the general, attr and
		// every "|"-separated data file still exist on disk. Otherwise nothing is drawn here and
		// the screen waits for LoadingTask.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				if (sTemplateDataPath.split("\\|").length > 0)
					dataInfo = NorbemexFileUtil
							.readTxtFillinQuesListInfoCsvInfo(sTemplateDataPath
									.split("\\|")[0]);

				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}

		// Runs whether or not the cache was shown, so a fresh check or download always follows.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * 从网络上下载csv文件并缓存入数据库,返回下载是否成功
	 */
	private boolean downloadCsvFile() {
		// One random id names all files of one download and keys the database record, so a new
		// download never overwrites an earlier file set.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];

		// Builds the joined path. With two data CSVs the result is
		// cachePath+"template_data_"+uid+"1.csv" followed by "|" and then the same path ending in
		// "2.csv". No "|" is added after the last entry.
		for (int i = 0; response.getTemplateDataCsvList().size() > i; i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1)
				sTemplateDataPath += "|";
		}

		boolean bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		// Stops at the first failed data file, so later files are not fetched once one fails.
		for (int i = 0; response.getTemplateDataCsvList().size() > i; i++) {
			if (!NetworkUtil.downloadFile(this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The record is written even when a download failed; the returned flag alone tells the
		// caller whether the files can be read. nCacheDuration here is the value left by the last
		// loadGeneralInfo call.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * Reads "缓存时长" and "时长单位" from general.csv. For example, a duration of "3" with unit "天" gives
	 * 3*24*60*60 = 259200, and any other unit uses the number as it is. The value is stored with
	 * cacheRequestTemp only when bCacheFile is false, that is after a fresh download, so files
	 * already read from the cache are not re-registered.
	 */
	private void loadGeneralInfo() {
		// 60*60*24*14 = 1209600 seconds, used when general.csv has no duration.
		nCacheDuration = 60 * 60 * 24 * 14;// 默认缓存时长为两周
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalInfo = generalList.get(i);
			if (generalInfo.getKey().equals("缓存时长"))
				sCacheDuration = generalInfo.getValue();
			else if (generalInfo.getKey().equals("时长单位"))
				sDurationUnit = generalInfo.getValue();
		}

		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo currentInfo = templateAttrList.get(i);
			// When several rows carry "标题", the last one sets the title.
			if (currentInfo.getKey().equals("标题"))
				txtTitle.setText(currentInfo.getValue());
		}
	}

	private void loadDataInfo() {
		// Column weights: title 11.0, total score 2.4, my score 4.8 and average 3.6, indexed as in
		// getColumDataStyle calls below.
		hmColumnWidth.put(0, 11.0);
		hmColumnWidth.put(1, 2.4);
		hmColumnWidth.put(2, 4.8);
		hmColumnWidth.put(3, 3.6);

		// 每次重新加载时,点击命令需与列表行一一对应
		hashCmd.clear();
		ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> itemList = new ArrayList<HashMap<String, NorbemexHSListViewDataStyles>>();
		for (int i = 0; i < dataInfo.size(); i++) {
			TxtFillinQuesListInfo currentInfo = dataInfo.get(i);
			HashMap<String, NorbemexHSListViewDataStyles> hmItem = new HashMap<String, NorbemexHSListViewDataStyles>();
			NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();
			// The default text colour applies when the row's font colour is empty; a non-empty
			// value is parsed as hex after "#".
			int nColor = getResources().getColor(R.color.black_2A2A2A);
			if (!currentInfo.getFontColor().equals(""))
				nColor = Color.parseColor("#" + currentInfo.getFontColor());
			dataStyle = getColumDataStyle(0, currentInfo.getTitle(), nColor);
			hmItem.put("column0", dataStyle);
			dataStyle = getColumDataStyle(1, currentInfo.getTotalScore(), nColor);
			hmItem.put("column1", dataStyle);
			dataStyle = getColumDataStyle(2, currentInfo.getMyScore(), nColor);
			hmItem.put("column2", dataStyle);
			dataStyle = getColumDataStyle(3, currentInfo.getAvgScore(), nColor);
			hmItem.put("column3", dataStyle);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cmd", currentInfo.getCmd());
			map.put("action", currentInfo.getAction());
			map.put("parameter", currentInfo.getActionParameter());
			hashCmd.add(map);
			itemList.add(hmItem);
		}

		ListViewHeadAdapter mAdapter = new ListViewHeadAdapter(
				MyExamThemeResult.this, itemList);
		listThemeResult.setAdapter(mAdapter);
	}

	/**
	 * Width is the weight times 15 in sp, truncated to int and converted to px, plus 10 dp. For
	 * example, column 1 gives (int)(2.4*15) = 36 sp plus 10 dp, and column 0 gives 165 sp plus 10
	 * dp.
	 */
	private NorbemexHSListViewDataStyles getColumDataStyle(int colum,
			String text, int color) {
		NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();
		dataStyle.setText(text);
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
			// The cache record is deleted before the new task runs, so the task's cache check is
			// made without it.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING)
				loadingTask.cancel(false);
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
	}

	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// Swaps the refresh icon for the loading animation and disables the button so it
			// cannot start another refresh until onPostExecute or onCancelled restores it.
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Both flags are reset per run, because showCacheContent's loadGeneralInfo may already
			// have set bCacheFile.
			bCacheFile = false;
			bDownloadResult = false;
			// 是否要刷新,从服务器下载最新数据
			if (!SQLiteDBUtil.getInstance(MyExamThemeResult.this)
					.requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						MyExamThemeResult.this, request.getTransCode(),
						request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							MyExamThemeResult.this, sServiceUrl,
							request.toXMLString(MyExamThemeResult.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// If the first reply names a redirect URL, that URL is saved for this trans
					// code and action and the request is posted once more to it; a second redirect
					// is not followed.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MyExamThemeResult.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								MyExamThemeResult.this, sServiceUrl,
								request.toXMLString(MyExamThemeResult.this));
					}
				}

				// Checked after the network calls so a cancelled task skips parsing and
				// downloading.
				if (isCancelled())
					return false;

				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// A null response or an empty general CSV URL leaves bDownloadResult false, which
				// leads to the failure toast.
				if (response != null
						&& !response.getGeneralCsv().equals(""))
					bDownloadResult = downloadCsvFile();
			}
			// 从缓存中读取CSV数据
			else {
				if (isCancelled())
					return false;

				sGeneralPath = SQLiteDBUtil.getInstance(MyExamThemeResult.this)
						.getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						MyExamThemeResult.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						MyExamThemeResult.this).getTemplateDataPath(request);

				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// Existing files count as a successful load, and bCacheFile stops
					// loadGeneralInfo from registering the cache again.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// A record whose files are gone is deleted, and the same post, redirect and
					// download steps as the branch above run.
					SQLiteDBUtil.getInstance(MyExamThemeResult.this)
							.delRequestCache(request);

					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							MyExamThemeResult.this, request.getTransCode(),
							request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(
								MyExamThemeResult.this, sServiceUrl,
								request.toXMLString(MyExamThemeResult.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(MyExamThemeResult.this,
									request.getTransCode(), request.getAction(),
									sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(
									MyExamThemeResult.this, sServiceUrl,
									request.toXMLString(MyExamThemeResult.this));
						}
					}

					if (isCancelled())
						return false;

					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null
							&& !response.getGeneralCsv().equals(""))
						bDownloadResult = downloadCsvFile();
				}
			}

			if (isCancelled()) {
				return false;
			} else {
				// Parsing runs here on the background thread, so onPostExecute only binds the
				// parsed lists to views.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);

					if (sTemplateDataPath.split("\\|").length > 0)
						dataInfo = NorbemexFileUtil
								.readTxtFillinQuesListInfoCsvInfo(sTemplateDataPath
										.split("\\|")[0]);
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// adLoading is non-null only if onPreExecute started the animation, so the button
				// is restored once.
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
				// On success the three loaders run in order: cache duration, then title, then
				// rows.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(MyExamThemeResult.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the refresh button only; the screen keeps whatever was drawn before.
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
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING)
			loadingTask.cancel(false);
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
