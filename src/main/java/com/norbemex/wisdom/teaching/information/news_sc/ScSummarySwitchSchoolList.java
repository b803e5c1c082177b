/*
 * Shows a list of schools grouped into collapsible area sections, built from CSV files that a
 * remote service describes and a SQLite request cache remembers. On start, files already cached
 * for the request are read and shown at once, and then a background LoadingTask runs every time.
 * The task either reuses the cached files or posts the request (following one redirect), downloads
 * the general, template-attribute and template-data CSVs, and parses them. onPostExecute then
 * applies the cache duration, the title and the school list on the main thread. The path fields
 * and parsed lists are shared: the task writes them off the main thread, and the main thread reads
 * them afterwards. Tapping a school stores its id in shared preferences, sets result 1 and
 * finishes.
 */
package com.norbemex.wisdom.teaching.information.news_sc;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ScSummarySwitchSchoolListInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew.OnDownloadCompleteListener;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexImageTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Handles the back and refresh buttons itself, and receives finished image downloads so they can
 * be matched to school views by URL tag.
 */
public class ScSummarySwitchSchoolList extends Activity implements
		OnClickListener, OnDownloadCompleteListener {

	private LayoutInflater mInflater;
	private ImageButton btnRefresh;
	/**
	 * Non-null only while the refresh button shows the loading animation; both onPostExecute and
	 * onCancelled null it after restoring the button.
	 */
	private AnimationDrawable adLoading;
	/**
	 * School images come from here; a view whose drawable is not ready keeps its gray background
	 * until onDownloadComplete finds it by tag.
	 */
	private NorbemexFileDownloaderNew imageDownloader;

	/**
	 * Built once from the intent extras and used both as the SQLite cache key and as the body of
	 * every service post.
	 */
	private UIShowRequest request;
	private UIShowResponse response;
	private String sCommand;
	private String sAction;
	private String sParameter;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more data file paths joined by "|", for example "a.csv|b.csv"; only the first
	 * file is ever parsed.
	 */
	private String sTemplateDataPath = "";
	/**
	 * Seconds; set by loadGeneralInfo and stored with each new cache record in downloadCsvFile.
	 * Because the download runs before the fresh general CSV is parsed, a record gets the value
	 * from the previous load, or 0 if nothing was loaded yet.
	 */
	private int nCacheDuration;

	/**
	 * Reset to false at the start of each task and set to true when the files came from cache or
	 * the duration was already registered, so loadGeneralInfo registers the duration at most once
	 * per load.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult = false;

	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<ScSummarySwitchSchoolListInfo> dataInfoList;

	private LoadingTask loadingTask;
	private TextView txtTitle;

	private LinearLayout lyContent;
	/**
	 * Keyed by area id. Display order comes from the order in which sections are added to
	 * lyContent, not from this map, whose iteration order is unspecified.
	 */
	HashMap<String, AreaInfo> areaList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate; finish and onDestroy both remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_summary_switch_school_list);

		Tools.printLog("启动Activity!");

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);

		imageDownloader = new NorbemexFileDownloaderNew(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		areaList = new HashMap<String, AreaInfo>();

		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// Fills the screen from cache if possible, then always starts a LoadingTask to check for
		// fresh data.
		showCacheContent();
	}

	/**
	 * The cache check here differs from the one in doInBackground only in its third argument.
	 */
	private void showCacheContent() {
		if (SQLiteDBUtil.getInstance(ScSummarySwitchSchoolList.this)
				.requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(
					ScSummarySwitchSchoolList.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(
					ScSummarySwitchSchoolList.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(
					ScSummarySwitchSchoolList.this).getTemplateDataPath(request);
			// Every file must exist. The empty check comes first because "".split("\\|") yields
			// one empty element, which is not a real path.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				// A non-empty string always splits into at least one element, so the first data
				// file is always read: "x.csv|y.csv" gives ["x.csv","y.csv"], and x.csv is used.
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil
							.readScSummarySwitchSchoolListCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		// Started whether or not cached content was shown.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * Runs on the task's background thread. One random UUID names all files of a response: with
	 * UUID u and two data URLs, the data paths are
	 * <cache>/template_data_u1.csv|<cache>/template_data_u2.csv, because i+1 is appended as text
	 * directly after u.
	 */
	private boolean downloadCsvFile() {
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
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		// Stays true when the response lists no data files; otherwise the first failed download
		// stops the loop.
		boolean bTemplateDataResult = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The cache record is written whatever the downloads returned; the method's return value
		// alone tells the caller whether the files are usable.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * Reads the duration number from the key 缓存时长 and its unit from 时长单位. If the unit is "天", the
	 * number is multiplied by 86400: "7" becomes 604800 seconds. Any other unit leaves the number
	 * as seconds.
	 */
	private void loadGeneralInfo() {

		// default cache duration: 14 days, in seconds
		nCacheDuration = 1209600;

		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);

			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Skipped when no duration key is present, which keeps the default without registering it.
		// A non-numeric value makes parseInt throw NumberFormatException here on the main thread.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(ScSummarySwitchSchoolList.this)
					.cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * If several rows carry the 标题 key, the last one sets the title.
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			}
		}
	}

	/**
	 * Rebuilds the whole list from scratch. Rows with the same area id join one section even when
	 * they are not adjacent, and sections appear in the order each area id first occurs.
	 */
	private void loadDataInfo() {
		areaList.clear();
		lyContent.removeAllViews();
		for (int i = 0; i < dataInfoList.size(); i++) {
			ScSummarySwitchSchoolListInfo info = dataInfoList.get(i);
			AreaInfo areaInfo;
			if (areaList.containsKey(info.getAreaId())) {
				areaInfo = areaList.get(info.getAreaId());
			} else {
				areaInfo = new AreaInfo(info.getAreaId(), info.getAreaName());
				areaList.put(info.getAreaId(), areaInfo);
				lyContent.addView(areaInfo.viewArea);
			}
			SchoolInfo schInfo = new SchoolInfo(info.getSchoolId(),
					info.getSchoolName(), info.getImageUrl());
			areaInfo.addSchool(schInfo);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;

		// Deleting the cache record first makes the task's cache check fail, so it goes to the
		// network. cancel(false) lets the old doInBackground run to its next isCancelled check,
		// and the old task's onPostExecute is then skipped.
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(ScSummarySwitchSchoolList.this)
					.delRequestCache(request);
			if (loadingTask != null
					&& loadingTask.getStatus() == Status.RUNNING) {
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
	 * Compares the URL with the tag of every school view, so every school sharing one image URL
	 * gets the drawable.
	 */
	@Override
	public void onDownloadComplete(String url, String localPath) {

		for (AreaInfo areaInfo : areaList.values()) {
			for (SchoolInfo schInfo : areaInfo.schoolList) {
				if (schInfo.imageView.getTag().equals(url)) {
					schInfo.imageView.setImageDrawable(imageDownloader
							.getDrawableByPath(url, localPath));
				}
			}
		}

	}

	/**
	 * The shared fields it writes in doInBackground are read by onPostExecute and the load methods
	 * on the main thread after it ends.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		/**
		 * Flags are reset so that a result left over from an earlier run cannot carry into this
		 * one.
		 */
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// No usable cache record: fetch from the service.
			if (!SQLiteDBUtil.getInstance(ScSummarySwitchSchoolList.this)
					.requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						ScSummarySwitchSchoolList.this,
						request.getTransCode(), request.getAction());
				// With no known service URL, an empty response is parsed, no download happens, and
				// the task reports failure.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							ScSummarySwitchSchoolList.this, sServiceUrl,
							request.toXMLString(ScSummarySwitchSchoolList.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// Only one redirect is followed. The new URL is saved so that later requests
					// for this trans code and action go there directly.
					if (baseRresponse != null
							&& (!baseRresponse.getRedirectUrl().equals(""))) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(
								ScSummarySwitchSchoolList.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil
								.getPostResponse(
										ScSummarySwitchSchoolList.this,
										sServiceUrl,
										request.toXMLString(ScSummarySwitchSchoolList.this));
					}
				}
				// Checked after the slow network calls so that a cancelled task does not overwrite
				// response or the paths.
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// A response without a general CSV URL counts as a failure, and the load-failure
				// toast is shown.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(
						ScSummarySwitchSchoolList.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						ScSummarySwitchSchoolList.this).getTemplateAttrPath(
						request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						ScSummarySwitchSchoolList.this).getTemplateDataPath(
						request);
				// Same completeness test as in showCacheContent; when it passes, no network call
				// is made.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& (!sTemplateDataPath.equals(""))
						&& NorbemexFileUtil
								.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The record points at missing files, so it is dropped and the data is fetched
					// as in the uncached branch.
					SQLiteDBUtil.getInstance(ScSummarySwitchSchoolList.this)
							.delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							ScSummarySwitchSchoolList.this,
							request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil
								.getPostResponse(
										ScSummarySwitchSchoolList.this,
										sServiceUrl,
										request.toXMLString(ScSummarySwitchSchoolList.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null
								&& (!baseRresponse.getRedirectUrl().equals(""))) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil
									.setServiceUrl(
											ScSummarySwitchSchoolList.this,
											request.getTransCode(),
											request.getAction(), sServiceUrl);
							sResponse = NetworkUtil
									.getPostResponse(
											ScSummarySwitchSchoolList.this,
											sServiceUrl,
											request.toXMLString(ScSummarySwitchSchoolList.this));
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
			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil
							.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					// Parsing happens here, off the main thread, so onPostExecute only builds
					// views.
					if (sTemplateDataPath.split("\\|").length > 0) {
						dataInfoList = NorbemexFileUtil
								.readScSummarySwitchSchoolListCsvInfo(sTemplateDataPath
										.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		/**
		 * The service's pop-up message is shown even when the load failed, and the button is
		 * restored before the content is applied.
		 */
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (response != null
						&& !response.getPopMsg().equals("")) {
					Toast.makeText(ScSummarySwitchSchoolList.this,
							response.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// Runs the same three load steps as showCacheContent, replacing any cached content
				// already on screen.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(ScSummarySwitchSchoolList.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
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
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt the network calls; it only makes the task return at its
		// next isCancelled check and skip onPostExecute.
		if (loadingTask != null && loadingTask.getStatus() == Status.RUNNING) {
			loadingTask.cancel(false);
		}
		Tools.printLog("Activity!Destory");
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Tools.printLog("Activity!Resume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Tools.printLog("Activity!Pause");
		super.onPause();
	}

	/**
	 * Deregisters here as well as in onDestroy, because finish runs before the activity is
	 * destroyed.
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * One collapsible section. It starts collapsed, because arrow is false and addSchool hides
	 * every school view.
	 */
	private class AreaInfo {

		private String areaId = "";
		private String areaName = "";
		/**
		 * True while the section is expanded.
		 */
		public boolean arrow = false;
		private ImageView imgArrow;
		private LinearLayout lySchList;
		private TextView txtName;
		private View viewArea;
		private LinearLayout lyTitle;

		private ArrayList<SchoolInfo> schoolList;

		public AreaInfo(String areaId, String areaName) {
			this.areaId = areaId;
			this.areaName = areaName;
			// Inflated without a parent, so the section gets its layout parameters when lyContent
			// adds it.
			viewArea = getLayoutInflater().inflate(
					R.layout.sc_summary_switch_school_area_view, null);
			txtName = (TextView) viewArea.findViewById(R.id.txtName);
			imgArrow = (ImageView) viewArea.findViewById(R.id.imgArrow);
			lyTitle = (LinearLayout) viewArea.findViewById(R.id.lyTitle);
			lySchList = (LinearLayout) viewArea.findViewById(R.id.lySchList);
			txtName.setText(this.areaName);
			// Each tap flips arrow and shows or hides every school view in this section, along
			// with the arrow icon.
			lyTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					arrow = !arrow;
					if (arrow) {
						imgArrow.setImageResource(R.drawable.arrow_down_2);
						for (int i = 0; i < schoolList.size(); i++) {
							SchoolInfo schInfo = schoolList.get(i);
							schInfo.imageView.setVisibility(View.VISIBLE);
						}
					} else {
						imgArrow.setImageResource(R.drawable.arrow_right_2);
						for (int i = 0; i < schoolList.size(); i++) {
							SchoolInfo schInfo = schoolList.get(i);
							schInfo.imageView.setVisibility(View.GONE);
						}
					}
				}
			});

			// Created after the listener is set; the listener reads it only when tapped, by which
			// time it exists.
			schoolList = new ArrayList<ScSummarySwitchSchoolList.SchoolInfo>();
		}

		/**
		 * A school added while its section is expanded is still hidden until the section is
		 * toggled again; sections are recreated on every load, so they start collapsed.
		 */
		public void addSchool(SchoolInfo schInfo) {
			schoolList.add(schInfo);
			lySchList.addView(schInfo.imageView);
			schInfo.imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Picking a school saves its id under "school_id", returns result 1 to the caller and closes
	 * the list.
	 */
	private class SchoolImageViewOnClickListener implements OnClickListener {

		private String sSchoolId = "";
		private String sSchoolName = "";

		public SchoolImageViewOnClickListener(String sSchoolId,
				String sSchoolName) {
			this.sSchoolId = sSchoolId;
			this.sSchoolName = sSchoolName;
		}

		@Override
		public void onClick(View arg0) {
			SharedPreferencesUtil.putString(ScSummarySwitchSchoolList.this,
					"school_id", sSchoolId);
			Toast.makeText(ScSummarySwitchSchoolList.this,
					"选择学校" + sSchoolName, Toast.LENGTH_SHORT).show();
			setResult(1);
			finish();
		}

	}

	/**
	 * Builds one tappable image view per school. Its height is half the screen width: a 1080 px
	 * wide screen gives 1080 by 540.
	 */
	private class SchoolInfo {

		public String schoolId = "";
		public String schoolName = "";
		public String schoolImgUrl = "";
		public NorbemexImageTextView imageView;

		public SchoolInfo(String schId, String schName, String schImgUrl) {
			this.schoolId = schId;
			this.schoolName = schName;
			this.schoolImgUrl = schImgUrl;
			imageView = new NorbemexImageTextView(ScSummarySwitchSchoolList.this);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The margin set just after still applies
			// because the same params object is modified.
			LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
					-1, -2);
			imageView.setLayoutParams(lpImage);
			lpImage.setMargins(0, 0, 0,
					NorbemexAppUtil.dpTopx(ScSummarySwitchSchoolList.this, 10.0F));
			imageView.setBackgroundColor(getResources().getColor(
					R.color.gray_C0C0C0));
			imageView.setAutoSize(1);
			int nScreenWidth = DeviceUtil
					.getScreenWidth(ScSummarySwitchSchoolList.this);
			imageView.setAutoWidth(nScreenWidth);
			imageView.setAutoHeight(nScreenWidth / 2);
			imageView.setText(schoolName);
			imageView.setOnClickListener(new SchoolImageViewOnClickListener(
					schoolId, schoolName));
			// The tag is set before the drawable is requested, so a download that completes later
			// can find this view.
			imageView.setTag(schoolImgUrl);
			Drawable drawable = imageDownloader.getDrawable(schoolImgUrl);
			// A null drawable leaves the gray background in place until onDownloadComplete
			// supplies the image.
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}

}
