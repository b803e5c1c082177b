/*
 * Shows a ranking list screen. It first renders any still-cached copy of the server's CSV files,
 * then always starts a background LoadingTask. That task refreshes the user's head icon, posts a
 * UIShowRequest built from the intent's cmd, action and parameter extras, then downloads and
 * parses the CSV files the response names. The parsed lists generalList, templateAttrList and
 * hidctContactList are written on the worker thread and applied on the UI thread in a fixed order:
 * loadGeneralInfo stores the cache duration, loadTemplateAttrInfo fills the header, and
 * loadContactDataInfo rebuilds the rows that HidctContactsAdapter binds by view id. The refresh
 * button drops the cached entry and restarts the task, cancelling a running one.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.HidctRankingInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HdictRankingDetailActivity extends Activity implements
		View.OnClickListener {

	private TextView txtTitle;
	private TextView gameUserText;
	private TextView gameUserintegralText;
	private TextView necknameText;
	private ImageButton btnRefresh;
	private ListView HidctContacts;

	private SharedPreferences setting;
	private UIShowRequest request;
	private UIShowResponse response;
	/**
	 * Set by doInBackground to the combined result of downloadCsvFile, and reset to false at the
	 * start of each task run.
	 */
	private boolean bDownloadResult = false;
	/**
	 * Makes loadGeneralInfo write the cache duration to the database at most once per load; each
	 * task run resets it to false.
	 */
	private boolean bCacheFile;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Paths of the data CSV files joined with '|'; only the first entry is parsed into the ranking
	 * list.
	 */
	private String sTemplateDataPath = "";
	/**
	 * Local file path or http URL of the user's head icon, read from preferences; replaced by the
	 * local path once a download succeeds.
	 */
	private String sHeadIconPath;
	private String sParameter;
	private String sCommand;
	private String sAction;

	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<HidctRankingInfo> hidctContactList;

	private HidctContactsAdapter adapter;

	/**
	 * Cache lifetime in seconds: 14 days unless the general CSV gives a value.
	 */
	private int nCacheDuration;
	private LoadingTask loadingTask;
	private NorbemexLoadCommonView loadView;
	private AnimationDrawable adLoading; // 加载动画

	/**
	 * View ids in the order used by both the row maps and the adapter; loadContactDataInfo depends
	 * on the index positions.
	 */
	private int[] nKeys;
	/**
	 * Row maps keyed by view id. The adapter holds this same list instance, so it is cleared and
	 * refilled rather than replaced.
	 */
	private List<HashMap<Object, Object>> data;

	/**
	 * 描述：排行列表适配器，列表项控件及数据映射项
	 */
	private class HidctContactsAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {

		protected Context context;
		protected LayoutInflater mInflater;

		private ImageDownloader imageDownloader;

		protected int[] nKeys;

		protected List<HashMap<Object, Object>> mData;
		protected int mResource;

		public HidctContactsAdapter(Context context,
				List<HashMap<Object, Object>> data, int resource, int[] nKeys) {
			this.nKeys = nKeys;
			mData = data;
			mResource = resource;

			init(context);
		}

		private void init(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);

			imageDownloader = new ImageDownloader(context);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is ignored, so a GONE
			// visibility set below never carries over to another row.
			View view = mInflater.inflate(mResource, null);

			for (int i = 0; i < nKeys.length; i++) {
				View v = view.findViewById(nKeys[i]);

				// Values are looked up by the Integer view id; a missing view or a null value
				// leaves that view as inflated.
				Object obj = (Object) mData.get(position).get(nKeys[i]);
				if (v == null || obj == null)
					continue;

				if (v instanceof TextView) {
					// Only the description field is rendered as HTML; other text views get the raw
					// string.
					if (v.getId() == R.id.game_html_content) {
						String sText = obj.toString();
						((TextView) v).setText(Html.fromHtml(sText));
						// An empty string hides the view entirely, so the row collapses instead of
						// leaving a blank line.
						if (sText.equals(""))
							v.setVisibility(View.GONE);
					} else {
						String sText = obj.toString();
						((TextView) v).setText(sText);
						if (sText.equals(""))
							v.setVisibility(View.GONE);
					}
				} else if (v instanceof NorbemexRadiusImageView) {
					String sUrl = obj.toString();

					// An empty URL shows the default head icon and skips setting a tag.
					if (sUrl.equals("")) {
						((NorbemexRadiusImageView) v)
								.setImageResource(R.drawable.default_head_icon);
						continue;
					}
					((NorbemexRadiusImageView) v).setTag(sUrl);

					Drawable drawable = imageDownloader.getImageDrawable(sUrl);

					// When no drawable is returned yet, the default icon is shown; a later
					// onDownloadComplete for the same URL replaces it.
					if (drawable == null)
						((NorbemexRadiusImageView) v)
								.setImageResource(R.drawable.default_head_icon);
					else
						((NorbemexRadiusImageView) v).setImageDrawable(drawable);
				}
			}
			return view;
		}

		@SuppressLint("NewApi")
		public void onDownloadComplete(String url, Drawable drawable) {
			// Searches the list's current children for a view tagged with the URL; if no view
			// carries that tag, the drawable is not shown.
			NorbemexRadiusImageView imageView = (NorbemexRadiusImageView) HidctContacts
					.findViewWithTag(url);

			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * 描述：初始化UI，获取Activity上传参数UIShowRequest。
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the activity with ActivityUtil; finish and onDestroy unregister it.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdict_rangkingdetails_layout);

		findViewById(R.id.btnBack).setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		gameUserText = (TextView) findViewById(R.id.game_user_text);
		userHeadView = (NorbemexRadiusImageView) findViewById(R.id.user_head_view);
		gameUserintegralText = (TextView) findViewById(R.id.game_userintegral_text);
		necknameText = (TextView) findViewById(R.id.neckname_text);

		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		HidctContacts = (ListView) findViewById(R.id.game_ranking_list);
		// Index 0 receives the 1-based rank position, 1 the rank icon URL, and 2 to 5 the
		// hdict_tit, title, sub_title and rank_desc values.
		this.nKeys = new int[] { R.id.ranking_desc, R.id.head_view,
				R.id.neckname_text, R.id.game_name_text,
				R.id.game_school_text, R.id.game_html_content };// 存放控件的顺序数组

		data = new ArrayList<HashMap<Object, Object>>();
		// The adapter shares this data list, so later clear and add calls appear after
		// notifyDataSetChanged.
		adapter = new HidctContactsAdapter(HdictRankingDetailActivity.this,
				data, R.layout.hdict_rankingdetail_item, nKeys);
		HidctContacts.setAdapter(adapter);
		
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		// The request is built from the intent extras here and set again from the same values at
		// the start of every background run.
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// initView runs before showCacheContent and the task because both read setting and
		// sHeadIconPath.
		initView();
		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		loadView.setInitialPercent(40);

		// Shows cached content if there is any, then always starts the network load.
		showCacheContent();
	}

	/**
	 * 描述：获取SharedPreferences保存的数据
	 */
	private void initView() {
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this),
				Context.MODE_PRIVATE);
		// Defaults to the literal string "null" when no head icon path was saved.
		sHeadIconPath = setting.getString(
				"USER_LOGIN_HEAD_ICON_PATH",
				"null");
	}

	/**
	 * 描述：显示缓存的文本信息
	 */
	private void showCacheContent() {
		// Cached data is shown only when the database reports a cached request and every recorded
		// file still exists; otherwise the list stays empty until the task finishes.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this)
					.getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			// The data path is a '|'-joined list, so each part is checked; an empty data path is
			// rejected before splitting.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				// Only the first data CSV is read as ranking rows; a non-empty path always splits
				// into at least one element.
				if (sTemplateDataPath.split("\\|").length > 0) {
					hidctContactList = NorbemexFileUtil
							.readUserRankingInfo(sTemplateDataPath.split("\\|")[0]);
				}

				// loadGeneralInfo sets the cache duration before the header and rows are filled,
				// and loadContactDataInfo hides the load view.
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			}
		}
		// The task runs even when cached content was shown, so fresh data replaces it.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * 描述：下载程序的主要模板信息。
	 */
	private boolean downloadCsvFile() {
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;

		// One UUID names every file of this download and is also passed as the key of the database
		// entry written below.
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
			// The index goes after the UUID. For example, two data CSVs give names ending
			// template_data_<uid>1.csv and template_data_<uid>2.csv, and their paths are joined as
			// 'path1|path2' with no trailing separator.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		// Stops at the first failed data file; later files are not attempted.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this,
					(String) response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {

				bTemplateDataResult = false;
				break;
			}
		}

		// Records the request with the new paths, the current time and nCacheDuration, whatever
		// the download results were.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		// True only when the general file, the attribute file and every data file all downloaded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 描述：加载缓存时长。
	 */
	private void loadGeneralInfo() {
		// Default of 14 days in seconds: 14*24*60*60 = 1209600.
		nCacheDuration = 14 * 24 * 60 * 60;

		String sCacheDuration = "";
		String sDurationUnit = "";
		// If a key appears more than once, its last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo o = generalList.get(i);

			if (o.getKey().equals("缓存时长")) {
				sCacheDuration = o.getValue();
			} else if (o.getKey().equals("时长单位")) {
				sDurationUnit = o.getValue();
			}
		}

		// For example, the value "3" with unit "天" gives 3*86400 = 259200, while any other unit
		// leaves the number unchanged. A non-numeric value makes parseInt throw
		// NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nCacheDuration *= 24 * 60 * 60;
			// Set before the database update, so later calls in the same load skip it.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	/**
	 * 描述：加载用户名、标题、我的排行信息及称号。
	 */
	private void loadTemplateAttrInfo() {
		// The user name comes from preferences, not from the CSV; the literal "null" is shown when
		// none was saved.
		String user_name = setting.getString(
				"USER_LOGIN_NAME",
				"null");
		gameUserText.setText(user_name);
		
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo o = templateAttrList.get(i);

			if (o.getKey().equals("标题")) {
				txtTitle.setText(o.getValue());
			}
			if (o.getKey().equals("我的排行信息")) {
				gameUserintegralText.setText(Html.fromHtml(o.getValue()));
			} else if (o.getKey().equals("称号")) {

				// An empty value uses INVISIBLE, which keeps the view's space, unlike the GONE
				// used in list rows.
				if (o.getValue().equals("")) {
					necknameText.setVisibility(View.INVISIBLE);
				} else {
					necknameText.setVisibility(View.VISIBLE);
					necknameText.setText(o.getValue());
				}
			}
		}
	}

	/**
	 * 描述：加载排行榜列表信息
	 */
	private void loadContactDataInfo() {
		// Clearing first keeps a refresh from appending rows after the cached ones.
		data.clear();
		for (int i = 0; i < hidctContactList.size(); i++) {
			HidctRankingInfo o = hidctContactList.get(i);

			HashMap<Object, Object> map = new HashMap<Object, Object>();
			// The position is stored as an Integer 1-based rank; getView turns it into text with
			// toString.
			map.put(nKeys[0], i + 1);
			map.put(nKeys[1], o.getRank_icon());
			map.put(nKeys[2], o.getHdict_tit());
			map.put(nKeys[3], o.getTitle());
			map.put(nKeys[4], o.getSub_title());
			map.put(nKeys[5], o.getRank_desc());
			data.add(map);
		}

		// Hides the load view, then tells the adapter to rebind from data; this must run on the UI
		// thread.
		loadView.hideView();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 描述：设置页面监听事件
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Drops the database entry for this request before reloading.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);

			// cancel(false) does not interrupt the worker. The old task notices only at its
			// isCancelled checks, and its data is then not applied, while the new task starts at
			// once.
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
	}

	public void finish() {
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}

	/**
	 * 描述：后台加载用户头像及排行数据。
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// Swaps the refresh button to an animated drawable and disables it during the load;
			// onPostExecute or onCancelled restores it.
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
			// Reset on every run so that loadGeneralInfo stores the cache duration again and an
			// earlier success is not reused.
			bCacheFile = false;
			bDownloadResult = false;

			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			// A remote URL, or a local path that no longer exists, triggers a download into the
			// head save path under a new UUID file name that keeps the original extension.
			if (sHeadIconPath.startsWith("http://")
					|| !new File(sHeadIconPath).exists()) {

				String sFileName = "head_" + UUID.randomUUID().toString() + "."
						+ NorbemexFileUtil.getExtensionName(sHeadIconPath);
				String sCachePath = ConstantUtil
						.getHeadSavePath(HdictRankingDetailActivity.this)
						+ sFileName;

				boolean isDownLoadSuccessed = NetworkUtil.downloadFile(
						HdictRankingDetailActivity.this, sHeadIconPath,
						ConstantUtil
								.getHeadSavePath(HdictRankingDetailActivity.this),
						sFileName);

				// The path is switched and persisted only on success, so later runs find the local
				// file and skip the download.
				if (isDownLoadSuccessed) {
					sHeadIconPath = sCachePath;

					SharedPreferences.Editor editor = setting.edit();
					editor.putString(
							"USER_LOGIN_HEAD_ICON_PATH",
							sHeadIconPath);
					editor.commit();
				}

				// Both branches ask the handler to show the head icon on the thread that owns it,
				// rather than touching the view from this worker thread.
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(0);
			}

			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(
					HdictRankingDetailActivity.this, request.getTransCode(),
					request.getAction());

			// With no service URL, nothing is posted and sResponse stays empty.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(
						HdictRankingDetailActivity.this, sServiceUrl,
						request.toXMLString(HdictRankingDetailActivity.this));

				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// A non-empty redirect URL is saved for this trans code and action, and the
				// request is posted once more to it; a second redirect is not followed.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();

					NetworkUtil.setServiceUrl(HdictRankingDetailActivity.this,
							request.getTransCode(), request.getAction(),
							sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(
							HdictRankingDetailActivity.this, sServiceUrl,
							request.toXMLString(HdictRankingDetailActivity.this));
				}
			}

			// Checked after the network calls, so a cancelled run skips the CSV downloads.
			if (isCancelled()) {
				return false;
			} else {
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// A response without a general CSV URL leaves bDownloadResult false, so the run
				// reports failure.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}

			if (isCancelled()) {
				return false;
			} else {
				// The CSVs are parsed here on the worker thread; the views are filled only later
				// in onPostExecute.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);

					if (sTemplateDataPath.split("\\|").length > 0) {
						hidctContactList = NorbemexFileUtil
								.readUserRankingInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Restores the refresh button, then applies the parsed data in the same order as
			// showCacheContent. On failure it shows the load view's network-exception state and a
			// short toast instead.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadContactDataInfo();
				} else {
					loadView.setNetWorkException();
					Toast.makeText(HdictRankingDetailActivity.this,
							"\u52A0\u8F7D\u5931\u8D25", Toast.LENGTH_SHORT)
							.show();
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

	protected void onResume() {

		super.onResume();
	}

	protected void onPause() {

		super.onPause();
	}

	/**
	 * 描述：view销毁时取消线程任务
	 */
	protected void onDestroy() {
		// Cancels a running load so that its parsed data is not applied after the activity is
		// destroyed.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	private NorbemexRadiusImageView userHeadView;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// The file is checked again because the download may have failed; in that case the
				// default icon is decoded instead.
				if (new File(sHeadIconPath).exists()) {
					userHeadView.setImageBitmap(BitmapFactory
							.decodeFile(sHeadIconPath));
				} else {
					userHeadView.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.default_head_icon));
				}
				break;
			}
			super.dispatchMessage(msg);
		}

	};
}
