/*
 * Shows one message's detail from server-described CSV files, caching those files locally and
 * letting the user post a reply. onCreate builds a UIShowRequest from the intent, showCacheContent
 * paints any complete cached copy at once, then LoadingTask checks or refreshes the cache off the
 * UI thread and, on success, repaints through loadGeneralInfo and loadTemplateAttrInfo. Tasks
 * share state through the activity's fields (request, response, the three paths, the parsed lists,
 * bCacheFile, nCacheDuration), so each load overwrites them in place. UploadReplyTask posts the
 * reply text and, on success, triggers the refresh button to clear the cache and reload.
 */
package com.norbemex.wisdom.teaching.jxt.leaspeech;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.LeaspeechReplyRequest;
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

/** 
 * 留言详情activity
 * 
 */
public class LeaspeechDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Doubles as the loading indicator: LoadingTask swaps its background for a frame animation and
	 * disables it until the load ends.
	 */
	private ImageButton btnRefresh;
	private LinearLayout lyContent;

	private TextView txtTitle;
	private TextView txtLeaTeacherName;
	private TextView txtLeaContent;
	private TextView txtLeaTime;
	private LinearLayout lyReply;
	private ImageView imgReply;
	private TextView txtReplyContent;
	private TextView txtReplyTime;
	private LinearLayout lyBtnReply;
	private Button btnReply;
	private EditText edtReply;

	private AnimationDrawable adLoading;
	private LoadingTask loadingTask;
	/**
	 * True once this request's cache entry is known valid or has had its duration recorded;
	 * loadGeneralInfo checks it so the duration is written only once per load.
	 */
	private boolean bCacheFile;
	/**
	 * Result of the last load; reset at the start of each background run and returned from it.
	 */
	private boolean bDownloadResult = false;

	private String sCommand;
	private String sAction;
	private String sParameter;
	private UIShowRequest request;
	private UIShowResponse response;
	/**
	 * Full paths of the cached CSVs; the data path may join several files with "|", and
	 * downloadCsvFile replaces all three with fresh names.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Cache lifetime in seconds; set by loadGeneralInfo and passed to the cache record in
	 * downloadCsvFile, so it holds whatever the previous load left (0 before any load).
	 */
	private int nCacheDuration;

	private UploadReplyTask replyTask;
	private ProgressDialog pd;
	/**
	 * Reply text captured on click and read by UploadReplyTask in the background.
	 */
	private String sReply = "";
	private String sLeaspeechId = "";

	/** 初始化activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 保存activity
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leaspeech_detail_activity);

		// 页面控件初始化
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		findViewById(R.id.btnBack).setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);

		txtLeaTeacherName = (TextView) findViewById(R.id.txtLeaTeacherName);
		txtLeaContent = (TextView) findViewById(R.id.txtLeaContent);
		txtLeaTime = (TextView) findViewById(R.id.txtLeaTime);
		lyReply = (LinearLayout) findViewById(R.id.lyReply);
		imgReply = (ImageView) findViewById(R.id.imgReply);
		txtReplyContent = (TextView) findViewById(R.id.txtReplyContent);
		txtReplyTime = (TextView) findViewById(R.id.txtReplyTime);
		lyBtnReply = (LinearLayout) findViewById(R.id.lyBtnReply);
		btnReply = (Button) findViewById(R.id.btnReply);
		btnReply.setOnClickListener(this);
		edtReply = (EditText) findViewById(R.id.edtReply);

		// 获取参数
		sCommand = this.getIntent().getStringExtra("cmd");
		// The intent extras are used as-is to key the cache lookup and the server request.
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");

		// The message id is the text after the first "=": "id=42" gives "42"; with no "=", or "="
		// as the first character, the id stays empty.
		int nIndex = sParameter.indexOf("=");
		if (nIndex > 0) {
			sLeaspeechId = sParameter.substring(nIndex + 1);
		}

		// 请求信息初始化
		request = new UIShowRequest();
		// This one request object is both the cache key and the body sent by LoadingTask, so all
		// lookups use the same command, action and parameter.
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// 显示缓存信息并进行后续加载
		showCacheContent();
	}

	/** 显示缓存信息 */
	private void showCacheContent() {
		// 判断缓存中是否存在匹配的请求
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			// 取得文件存放的路径
			sGeneralPath = SQLiteDBUtil.getInstance(this)
					.getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			// Cached content is shown only if the general and attribute files exist and every
			// "|"-separated data file exists; otherwise the screen waits for LoadingTask.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				// 读取文件信息
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				int nDataCount = sTemplateDataPath.split("\\|").length;

				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();

				// Content stays hidden until something has been loaded, then the background task
				// may repaint it.
				lyContent.setVisibility(View.VISIBLE);
			}
		}

		// 执行异步加载
		loadingTask = new LoadingTask();
		// The background load always runs, even after showing cache, so the task decides whether
		// the cache still holds or a download is needed.
		loadingTask.execute();
	}

	/** 异步加载类 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// Checked again here because a task cancelled before it starts should leave the button
			// alone.
			if (!this.isCancelled()) {
				// 设置加载动画
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				// The cast works because the background was just set from an animation-list
				// resource.
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are shared fields, so they must be reset before each run or a previous
			// run's result would leak into this one.
			bCacheFile = false;
			bDownloadResult = false;

			// 设定请求内容
			request.setCommand(sCommand);
			// Refilled before the lookup so the request matches the intent values even if it was
			// changed elsewhere.
			request.setAction(sAction);
			request.setParameter(sParameter);

			// 判断缓存中是否存在匹配的请求
			if (!SQLiteDBUtil.getInstance(LeaspeechDetailActivity.this)
					.requestAlreadyCache(request, false, true)) {
				// 通过网络请求信息
				String sResponseContent = "";
				// No cached request: ask the server. An empty service URL skips the post, leaving
				// an empty response that parses to a failed load.
				String sServiceUrl = NetworkUtil
						.getServiceUrl(LeaspeechDetailActivity.this,
								request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponseContent = NetworkUtil.getPostResponse(
							LeaspeechDetailActivity.this, sServiceUrl,
							request.toXMLString(LeaspeechDetailActivity.this));
					// 取得转发返回内容
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponseContent);
					// A non-empty redirect URL is stored for this trans code and action, and the
					// same request is posted once more to it.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						// 重新设定服务器地址并重新访问
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(LeaspeechDetailActivity.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);

						sResponseContent = NetworkUtil
								.getPostResponse(
										LeaspeechDetailActivity.this,
										sServiceUrl,
										request.toXMLString(LeaspeechDetailActivity.this));
					}
				}

				// 判断是否已取消
				if (this.isCancelled()) {
					// A cancelled run returns before parsing so a stale response never overwrites
					// shared fields.
					return false;
				}

				// 取得响应
				response = XMLHandlerUtil.getUIShowResponse(sResponseContent);

				// 下载文件
				if (response != null && !response.getGeneralCsv().equals("")) {
					// Files are fetched only when the response names a general CSV.
					bDownloadResult = downloadCsvFile();
				}
			} else {
				// 判断是否已取消
				if (this.isCancelled()) {
					return false;
				}
				// 取得文件存放的路径
				sGeneralPath = SQLiteDBUtil.getInstance(
						LeaspeechDetailActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						LeaspeechDetailActivity.this).getTemplateAttrPath(
						request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						LeaspeechDetailActivity.this).getTemplateDataPath(
						request);

				// 文件存在判断
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil
								.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// All cached files are present, so the load succeeds from disk and bCacheFile
					// stops loadGeneralInfo from re-recording the duration.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 清理错误缓存
					SQLiteDBUtil.getInstance(LeaspeechDetailActivity.this)
							.delRequestCache(request);

					// 通过网络请求信息
					String sResponseContent = "";
					// A cache record whose files are incomplete is deleted first, then the same
					// fetch-and-redirect sequence as above runs.
					String sServiceUrl = NetworkUtil
							.getServiceUrl(LeaspeechDetailActivity.this,
									request.getTransCode(), request.getAction());

					if (!sServiceUrl.equals("")) {
						sResponseContent = NetworkUtil
								.getPostResponse(
										LeaspeechDetailActivity.this,
										sServiceUrl,
										request.toXMLString(LeaspeechDetailActivity.this));
						// 取得转发返回内容
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponseContent);
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							// 重新设定服务器地址并重新访问
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(
									LeaspeechDetailActivity.this,
									request.getTransCode(), request.getAction(),
									sServiceUrl);

							sResponseContent = NetworkUtil
									.getPostResponse(
											LeaspeechDetailActivity.this,
											sServiceUrl,
											request.toXMLString(LeaspeechDetailActivity.this));
						}
					}

					// 判断是否已取消
					if (this.isCancelled()) {
						return false;
					}

					// 取得响应
					response = XMLHandlerUtil
							.getUIShowResponse(sResponseContent);

					// 下载文件
					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			// 判断是否已取消
			if (this.isCancelled()) {
				return false;
			}

			// 文件读取判断
			if (bDownloadResult) // 加载成功
			{
				// 读取文件信息
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// The lists are parsed here, off the UI thread, so onPostExecute only binds them
				// to views.
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				int nDataCount = sTemplateDataPath.split("\\|").length;
			}

			// True means generalList and templateAttrList are filled for the UI methods; false
			// means the screen keeps what it showed.
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The server's pop-up message is shown whether the load succeeded or not.
			if (!this.isCancelled()) {
				// 显示弹出信息
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(LeaspeechDetailActivity.this,
							response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				// 停止加载动画
				if (adLoading != null) {
					// The animation is stopped and the normal refresh icon restored before binding
					// content, and adLoading is cleared so onCancelled does not repeat it.
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// 加载信息
				if (result) {
					// Order matters: loadGeneralInfo may record the cache duration before the
					// views are filled.
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();

					lyContent.setVisibility(View.VISIBLE);
				} else {
					// Failure leaves earlier content (such as cached content) on screen.
					Toast.makeText(LeaspeechDetailActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// 停止加载动画
			if (adLoading != null) {
				// Runs instead of onPostExecute when the task was cancelled, so only the button
				// state is restored and no content is touched.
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

	/** 下载CSV文件 */
	private boolean downloadCsvFile() {
		// Each flag starts true and is cleared only by the matching failed download.
		boolean bGeneralDownloadResult = true;
		boolean bTemplateAttrDownloadResult = true;
		boolean bTemplateDataDownloadResult = true;

		// One random UUID names every file of this download, keeping separate downloads from
		// overwriting each other and serving as the cache record's id.
		String sUUID = UUID.randomUUID().toString();

		String sGeneralFileName = "general_" + sUUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUUID + ".csv";

		// 下载结果存放路径
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;

		// 数据文件路径，以"|"分隔
		sTemplateDataPath = "";
		// Names are fixed before downloading so the joined path and the saved files agree.
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		// With two data CSVs the path becomes "<cache dir>template_data_<uuid>1.csv|<cache
		// dir>template_data_<uuid>2.csv"; the "|" is added only between entries.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];

			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		// 文件下载
		bGeneralDownloadResult = NetworkUtil
				.downloadFile(this, response.getGeneralCsv(),
						ConstantUtil.getUiShowCsvCachePath(this),
						sGeneralFileName);
		// The general and attribute downloads both run even if the first fails; their results are
		// combined at the end.
		bTemplateAttrDownloadResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Data files download in order and the loop stops at the first failure, leaving later
		// files unfetched.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, (String) response
					.getTemplateDataCsvList().get(i), ConstantUtil
					.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataDownloadResult = false;
				break;
			}
		}

		// 添加缓存记录
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		// The cache record is written whichever way the downloads went; only this combined flag
		// says whether all of them succeeded.
		return bGeneralDownloadResult && bTemplateAttrDownloadResult
				&& bTemplateDataDownloadResult;
	}

	/** 加载通用信息 */
	private void loadGeneralInfo() {
		// 默认缓存两周
		nCacheDuration = 14 * 24 * 3600;

		// 循环读取信息
		String sTempCacheDuration = "";
		// Both settings are looked up by key in the general CSV; if a key repeats, the last row
		// wins.
		String sTempDurationUnit = "";

		// The default of two weeks (1209600 seconds) applies when the CSV gives no duration.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalInfo = generalList.get(i);

			if (generalInfo.getKey().equals("缓存时长")) {
				sTempCacheDuration = generalInfo.getValue();
			} else if (generalInfo.getKey().equals("时长单位")) {
				sTempDurationUnit = generalInfo.getValue();
			}
		}

		// 缓存设定
		if (!sTempCacheDuration.equals("") && !bCacheFile) {
			// With a duration of "3" and unit "天", 3 * 24 * 3600 = 259200 seconds; any other unit
			// keeps the number unchanged.
			nCacheDuration = Integer.parseInt(sTempCacheDuration);
			if (sTempDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 3600;
			}
			bCacheFile = true;

			// Updates the stored lifetime of the cache record for this request with the
			// server-chosen duration.
			SQLiteDBUtil.getInstance(LeaspeechDetailActivity.this)
					.cacheRequestTemp(request, nCacheDuration);
		}
	}

	/** 加载模板属性信息 */
	private void loadTemplateAttrInfo() {
		// 循环读取信息
		for (int i = 0; i < templateAttrList.size(); i++) {
			// Each known key fills one view; unknown keys are ignored, and the rows can come in
			// any order.
			TemplateAttrCsvInfo templateAttrInfo = templateAttrList.get(i);
			if (templateAttrInfo.getKey().equals("标题")) {
				txtTitle.setText(templateAttrInfo.getValue());
			} else if (templateAttrInfo.getKey().equals("学生姓名")) {
				txtLeaTeacherName
						.setText(Html.fromHtml(templateAttrInfo.getValue()));
			} else if (templateAttrInfo.getKey().equals("留言内容")) {
				txtLeaContent
						.setText(Html.fromHtml("留言内容："
								+ "<br>" + templateAttrInfo.getValue()));
			} else if (templateAttrInfo.getKey().equals("留言时间")) {
				// Keeps characters 5 to 15 of the timestamp, a fixed slice of the date-time
				// string.
				txtLeaTime.setText(templateAttrInfo.getValue().substring(5, 16));
			} else if (templateAttrInfo.getKey().equals("显示老师回复")) {
				// "Y" shows the teacher reply block and hides the reply button area, but a later
				// "显示回复按钮" row with "Y" can show the button area again.
				if (templateAttrInfo.getValue().equals("Y")) {
					lyReply.setVisibility(View.VISIBLE);
					imgReply.setVisibility(View.VISIBLE);
					lyBtnReply.setVisibility(View.GONE);
				}
			} else if (templateAttrInfo.getKey().equals("回复内容")) {
				txtReplyContent.setText(Html.fromHtml(templateAttrInfo
						.getValue()));
			} else if (templateAttrInfo.getKey().equals("回复时间")) {
				if (!templateAttrInfo.getValue().equals("")) {
					txtReplyTime.setText(templateAttrInfo.getValue().substring(
							5, 16));
				}
			} else if (templateAttrInfo.getKey().equals("显示回复按钮")) {
				// Only "Y" changes visibility; any other value leaves the layout's default.
				if (templateAttrInfo.getValue().equals("Y")) {
					lyBtnReply.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** 加载数据信息 */
	private void loadDataInfo() {
	}

	/** 页面点击事件处理 */
	@Override
	public void onClick(View v) {
		// Clicks are routed by view id; unhandled ids fall through to default.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Refresh deletes the cache record first so the new LoadingTask must fetch from the server
		// rather than reuse files.
		case R.id.btnRefresh:
			// 清理缓存
			SQLiteDBUtil.getInstance(LeaspeechDetailActivity.this)
					.delRequestCache(request);

			// 重新加载
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(false) lets the old run finish its network work, but its isCancelled
				// checks stop it from replacing shared fields or updating the UI.
				loadingTask.cancel(false);
			}

			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.btnReply:
			// Disabled to block double submission; it is re-enabled on empty input or failure, not
			// on success.
			btnReply.setEnabled(false);

			sReply = edtReply.getText().toString();

			// Whitespace-only text is rejected before any task starts.
			if (sReply.trim().equals("")) {
				Toast.makeText(LeaspeechDetailActivity.this, "请输入回复内容", 1)
						.show();
				btnReply.setEnabled(true);
				return;
			}

			// 申请回复
			if (replyTask != null && replyTask.getStatus() == AsyncTask.Status.RUNNING) {
				// A running reply is cancelled so only the newest one reports a result.
				replyTask.cancel(false);
			}

			replyTask = new UploadReplyTask();
			replyTask.execute();

			break;
		default:
			break;
		}
	}

	/** 处理返回操作 */
	@Override
	public void onBackPressed() {
		// Closes through finish so the activity is also removed from ActivityUtil.
		finish();
	}

	/** 处理activity销毁操作 */
	@Override
	protected void onDestroy() {
		// 停止加载
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Tasks are cancelled so their callbacks do not touch views after the activity is
			// gone.
			loadingTask.cancel(false);
		}
		if (replyTask != null && replyTask.getStatus() == AsyncTask.Status.RUNNING) {
			replyTask.cancel(false);
		}

		// Removes this activity from ActivityUtil during destruction as well as in finish.
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	/** 处理activity返回事件 */
	@Override
	public void finish() {
		// 删除保存的activity
		ActivityUtil.getInstance().delActivity(this);
		// Removal comes before super.finish so the tracker no longer lists this activity while it
		// closes.
		super.finish();
	}

	/** 上传回复 */
	private class UploadReplyTask extends
			AsyncTask<Object, Object, BaseResponse> {
		@Override
		protected void onPreExecute() {
			if (!this.isCancelled()) {
				// The dialog is indeterminate and not user-cancelable, so it stays until
				// onPostExecute dismisses it.
				pd = ProgressDialog.show(LeaspeechDetailActivity.this, null,
						"正在回复...", true, false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// If the dialog is cancelled, the task is cancelled with interruption and
						// the dialog is cleared.
						UploadReplyTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// 判断是否已取消
			if (!this.isCancelled()) {
				// 请求信息设定
				LeaspeechReplyRequest request = new LeaspeechReplyRequest();
				// A local request is built here; the activity's UIShowRequest field is untouched.
				request.setLespeechId(sLeaspeechId);
				request.setContentText(sReply);

				// 发送请求
				String sServiceUrl = NetworkUtil.getServiceUrl(
						LeaspeechDetailActivity.this, request.getTransCode(),
						"");
				// The reply service is looked up by trans code with an empty action, and the
				// redirect is stored under that same empty action.
				if (!sServiceUrl.equals("")) {
					String sResponseContent = NetworkUtil
							.getPostResponse(LeaspeechDetailActivity.this,
									sServiceUrl, request
											.toXMLString(LeaspeechDetailActivity.this));
					BaseResponse responseBase = XMLHandlerUtil
							.getBaseResponse(sResponseContent);
					// Same single redirect retry as the load task, re-parsing the second reply.
					if (responseBase != null
							&& !responseBase.getRedirectUrl().equals("")) {
						// 重新设定服务器地址并重新访问
						sServiceUrl = responseBase.getRedirectUrl();
						NetworkUtil.setServiceUrl(LeaspeechDetailActivity.this,
								request.getTransCode(), "", sServiceUrl);

						sResponseContent = NetworkUtil
								.getPostResponse(
										LeaspeechDetailActivity.this,
										sServiceUrl,
										request.toXMLString(LeaspeechDetailActivity.this));
						responseBase = XMLHandlerUtil
								.getBaseResponse(sResponseContent);
					}

					// A null result stands for any failure: cancelled, no service URL, or an
					// unparsable reply.
					if (responseBase != null) {
						return responseBase;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			// A non-empty error code marks a server-side rejection and its error string is shown;
			// both failure paths re-enable the reply button.
			if (!this.isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}

				if (result == null) {
					Toast.makeText(LeaspeechDetailActivity.this, "回复失败，请稍后再试。",
							Toast.LENGTH_LONG).show();
					btnReply.setEnabled(true);
				} else if (!result.getErrorCode().equals("")) {
					Toast.makeText(LeaspeechDetailActivity.this,
							"回复失败:" + result.getErrorString(),
							Toast.LENGTH_LONG).show();
					btnReply.setEnabled(true);
				} else {
					Toast.makeText(LeaspeechDetailActivity.this, "回复成功。",
							Toast.LENGTH_LONG).show();
					// Result code 1 tells the calling screen a reply was posted, and clicking
					// refresh clears the cache and reloads the message with the reply.
					setResult(1);
					btnRefresh.performClick();
				}

				// Any pop-up message from the server is shown after the outcome toast, whether the
				// reply succeeded or not.
				if (result != null && !result.getPopMsg().equals("")) {
					Toast.makeText(LeaspeechDetailActivity.this,
							result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
