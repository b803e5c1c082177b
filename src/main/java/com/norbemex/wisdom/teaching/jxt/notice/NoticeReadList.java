/*
 * Shows the list of people who have read a notice, built from CSV files that a server lists in its
 * reply to a UIShowRequest made from the intent's cmd, action and parameter extras. On creation it
 * first draws any cached copy found through SQLiteDBUtil, then always starts LoadReadListTask. The
 * task either reuses the cached files, or posts the request (following one redirect), downloads
 * the General, TemplateAttr and TemplateData CSV files under a fresh UUID, and reads them back.
 * The path fields, the parsed lists, response and the two flags are shared between the background
 * thread and the UI thread. loadGeneralInfo and loadReadDataInfo run only after generalList and
 * readList are filled.
 */
package com.norbemex.wisdom.teaching.jxt.notice;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.NoticeReadCsvInfo;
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
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 通知公告已读人员列表
 */
public class NoticeReadList extends Activity implements View.OnClickListener {

	/**
	 * Copied from the intent extras into request, which keys both the cache records and the
	 * network call.
	 */
	private String sCommand;// 命令
	private String sAction;// 子命令
	private String sParameter;// 参数
	private ImageButton btnBack;// 返回按键(标题栏)
	private ImageButton btnRefresh;// 刷新按键(标题栏)
	private NorbemexListView lvRead;// 已读人员列表
	/**
	 * Backing list of the adapter; each map holds the keys icon and text, and value2 when a
	 * subtitle exists.
	 */
	private ArrayList<HashMap<String, Object>> readItemList;// 已读人员列表项列表
	private NorbemexListViewAdapter adapterRead;// 已读人员列表适配器
	private AnimationDrawable adLoading;// 加载动画
	/**
	 * Latest task; refresh and onDestroy cancel it only while its status is RUNNING.
	 */
	private LoadReadListTask task;// 加载任务

	private UIShowRequest request;// 请求对象
	private UIShowResponse response;// 应答对象
	/**
	 * Once true, loadGeneralInfo no longer sets the cache duration; the task sets it when valid
	 * cached files are reused.
	 */
	private boolean bCacheFile;// 是否已将文件加入缓存中
	private boolean bDownloadResult;// 下载结果

	private ArrayList<GeneralCsvInfo> generalList;// General.csv数据列表
	/**
	 * Rows from the first TemplateData file only; any later files in sTemplateDataPath are
	 * downloaded but not read here.
	 */
	private ArrayList<NoticeReadCsvInfo> readList;// TemplateData_X.csv数据列表

	private String sGeneralPath = "";// General.csv路径
	private String sTemplateAttrPath = "";// TemplateAttr.csv路径
	/**
	 * Holds one or more TemplateData paths joined by '|', as built in downloadCsvFile, and is
	 * split on that character wherever it is read.
	 */
	private String sTemplateDataPath = "";// TemplateData_X.csv路径

	/**
	 * Counted in seconds, matching the default of 1209600 (14 * 86400) and the day conversion in
	 * loadGeneralInfo.
	 */
	private int nCacheDuration;// 缓存周期

	@Override
	public void onCreate(Bundle savedInstanceState) {

		/* 将当前Activity加入ActivityUtil缓存 */
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_read_list);

		/* 获取传递参数 */
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");

		/* 构造请求对象 */
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		/* 标题栏控件绑定 */
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		/* 已读人员列表绑定 */
		lvRead = (NorbemexListView) findViewById(R.id.lvRead);
		lvRead.setInset(false);
		readItemList = new ArrayList<HashMap<String, Object>>();
		// The adapter gets readItemList itself, so loadReadDataInfo must refill this same list and
		// call notifyDataSetChanged rather than assign a new list.
		adapterRead = new NorbemexListViewAdapter(this, lvRead, readItemList);
		lvRead.setAdapter(adapterRead);

		/* 展现缓存内容 */
		showCacheContent();

	}

	/**
	 * 展现缓存内容
	 */
	private void showCacheContent() {

		/* 判断请求是否已缓存 */
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			/* 获取缓存文件路径 */
			sGeneralPath = SQLiteDBUtil.getInstance(this)
					.getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			/* 判断缓存文件是否存在 */
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				/* 读取缓存文件并展示 */
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// Only the first '|'-separated path is read into readList.
				if (sTemplateDataPath.split("\\|").length > 0) {
					readList = NorbemexFileUtil
							.readNoticeReadCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
				// Draws the cached data at once, so the screen is filled before the network task
				// finishes.
				loadGeneralInfo();
				loadReadDataInfo();
			}
		}

		/* 启动加载任务 */
		task = new LoadReadListTask();
		// The task starts whether or not cached content was shown; it re-checks the cache and
		// redraws from its own result.
		task.execute();

	}

	/**
	 * 加载任务(异步)
	 */
	private class LoadReadListTask extends AsyncTask<Object, Object, Boolean> {

		/**
		 * Disables refresh and swaps in the loading animation; adLoading is kept so onPostExecute
		 * or onCancelled can stop it and restore the normal drawables.
		 */
		@Override
		protected void onPreExecute() {

			if (!this.isCancelled()) {
				/* 设置刷新加载动画 */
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

			// Reset on each run because every task instance shares these activity fields.
			bCacheFile = false;
			bDownloadResult = false;

			/* 判断请求是否已缓存 */
			if (!SQLiteDBUtil.getInstance(NoticeReadList.this)
					.requestAlreadyCache(request, false, true)) {
				// No usable cache record, so the data is fetched. When no service URL is known,
				// sResponse stays empty and the empty string is what gets parsed.
				String sResponse = "";
				/* 获取通信服务Url */
				String sServiceUrl = NetworkUtil.getServiceUrl(
						NoticeReadList.this, request.getTransCode(),
						request.getAction());
				if (!sServiceUrl.equals("")) {
					/* 发送Post请求并获得应答字符串 */
					sResponse = NetworkUtil.getPostResponse(
							NoticeReadList.this, sServiceUrl,
							request.toXMLString(NoticeReadList.this));
					/* 若有重定向Url，则进行重定向处理 */
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// A reply carrying a redirect URL is stored for this transaction code and
					// action, and the request is posted once more to it; a second redirect is not
					// followed.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						/* 将重定向Url缓存，以备下次即时使用 */
						NetworkUtil.setServiceUrl(NoticeReadList.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								NoticeReadList.this, sServiceUrl,
								request.toXMLString(NoticeReadList.this));
					}
				}
				// Checked after the slow network steps so a cancelled task skips parsing and
				// downloading.
				if (this.isCancelled())
					return false;
				/* 解析应答字符串并缓存文件 */
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Downloading is tried only when the reply names a General CSV; otherwise
				// bDownloadResult stays false and the task reports failure.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				// A cache record exists; it is reused only if the General file, the TemplateAttr
				// file and every TemplateData file are still on disk.
				if (this.isCancelled())
					return false;
				/* 获取缓存文件路径 */
				sGeneralPath = SQLiteDBUtil.getInstance(NoticeReadList.this)
						.getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil
						.getInstance(NoticeReadList.this).getTemplateAttrPath(
								request);
				sTemplateDataPath = SQLiteDBUtil
						.getInstance(NoticeReadList.this).getTemplateDataPath(
								request);
				/* 判断缓存文件是否存在 */
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil
								.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// Setting bCacheFile here keeps loadGeneralInfo from setting the cache
					// duration again for a record that already has one.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// Files are missing, so the stale record is deleted and the same fetch as in
					// the uncached branch is repeated.
					SQLiteDBUtil.getInstance(NoticeReadList.this)
							.delRequestCache(request);
					String sResponse = "";
					/* 获取通信服务Url */
					String sServiceUrl = NetworkUtil.getServiceUrl(
							NoticeReadList.this, request.getTransCode(),
							request.getAction());
					if (!sServiceUrl.equals("")) {
						/* 发送Post请求并获得应答字符串 */
						sResponse = NetworkUtil.getPostResponse(
								NoticeReadList.this, sServiceUrl,
								request.toXMLString(NoticeReadList.this));
						/* 若有重定向Url，则进行重定向处理 */
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							/* 将重定向Url缓存，以备下次即时使用 */
							NetworkUtil.setServiceUrl(NoticeReadList.this,
									request.getTransCode(),
									request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(
									NoticeReadList.this, sServiceUrl,
									request.toXMLString(NoticeReadList.this));
						}
					}
					if (this.isCancelled())
						return false;
					/* 解析应答字符串并缓存文件 */
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			if (this.isCancelled())
				return false;

			// The files are parsed here on the background thread; only the view updates are left
			// to onPostExecute.
			if (bDownloadResult) {
				/* 读取缓存文件并展示 */
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					readList = NorbemexFileUtil
							.readNoticeReadCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
			}

			return bDownloadResult;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				/* 标题栏刷新按键复原 */
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				/* 若有弹出消息，则进行弹出 */
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(NoticeReadList.this, response.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
				// A false result shows the failure toast but leaves on screen any rows that
				// showCacheContent already drew.
				if (result) {
					/* 显示信息 */
					loadGeneralInfo();
					loadReadDataInfo();
				} else {
					/* 加载失败 */
					Toast.makeText(NoticeReadList.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Runs instead of onPostExecute for a cancelled task, so the refresh button is restored
		 * here too and no data is loaded.
		 */
		@Override
		protected void onCancelled() {
			/* 标题栏刷新按键复原 */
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
	 * 将请求的应答结果文件缓存起来
	 * 
	 * @return True-缓存成功/False-缓存失败
	 */
	private boolean downloadCsvFile() {
		boolean result = false;

		/* 生成三个缓存文件的文件名 */
		String sUID = UUID.randomUUID().toString();
		// All files share one UUID. With two TemplateData files, sTemplateDataPath becomes
		// <cache>template_data_<uuid>1.csv|<cache>template_data_<uuid>2.csv, because i + 1 is
		// appended right after the UUID.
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
			sTemplateDataPath += (ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i]);
			// The separator goes only between entries, never after the last one.
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		/* 下载三个csv文件 */
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;

		// The General and TemplateAttr downloads both always run; the TemplateData loop stops at
		// its first failure.
		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		/* 缓存请求记录 */
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), 0);

		/* 判断缓存结果 */
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			// The request record is written before this check, so it is stored whatever the
			// download outcome; the method returns true only when every download succeeded.
			result = true;
		}

		return result;

	}

	/**
	 * 加载General.csv类相关信息
	 */
	private void loadGeneralInfo() {

		/* 初始化缓存周期为2周 */
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";

		// Every row is scanned; if a key appears more than once, the last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Applied only while bCacheFile is false, that is, to newly downloaded data or to the
		// first cached draw. The value must parse as an int, or parseInt throws
		// NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// A unit of days converts the value: 3 becomes 3 * 24 * 60 * 60 = 259200. Any other
			// unit leaves the number unchanged.
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			/* 为请求加入缓存以及设置缓存周期 */
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}

	}

	/**
	 * 加载TemplateData_X.csv类相关信息
	 */
	private void loadReadDataInfo() {

		/* 清空已读人员列表项列表 */
		readItemList.clear();

		// readList must already be set; it is filled by showCacheContent or by a successful task
		// run.
		for (int i = 0; i < readList.size(); i++) {
			NoticeReadCsvInfo info = readList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			// Without an icon the item stores the default head drawable's Integer resource id;
			// otherwise it stores the icon String. The adapter receives both types under the same
			// key.
			if (info.getIcon().equals("")) {
				hmItem.put("icon", R.drawable.default_head_icon);
			} else {
				hmItem.put("icon", info.getIcon());
			}
			hmItem.put("text", info.getTitle());
			// When the subtitle is empty, value2 is left out entirely rather than stored as an
			// empty string.
			if (!info.getSubTitle().equals("")) {
				hmItem.put("value2", info.getSubTitle());
			}
			readItemList.add(hmItem);
		}

		/* 更新已读人员列表 */
		adapterRead.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:// 返回按键
			finish();
			break;
		case R.id.btnRefresh:// 刷新按键
			/* 删除当前请求的缓存记录 */
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// The cache record is deleted first so the new task finds no cache and downloads
			// again. A running task is cancelled so its result does not replace the new one.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadReadListTask();
			task.execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels a running task so it does not update the views of a destroyed activity.
		// delActivity is also called from finish, so it can run twice for one instance.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {

		/* 从ActivityUtil缓存中删除当前Activity */
		ActivityUtil.getInstance().delActivity(this);

		// Both btnBack and the back key reach this method, so the activity is removed from
		// ActivityUtil on either path.
		super.finish();
	}
}
