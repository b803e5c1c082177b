/*
 * Shows one subject's detail page, built from CSV files that a server response points to, and
 * caches those files through SQLiteDBUtil. onCreate turns the intent extras into a UIShowRequest
 * and binds the views. It then draws any cached CSVs right away and starts LoadDetailTask. That
 * task reuses a valid cache or posts the request, follows at most one redirect, downloads the CSVs
 * and parses them off the UI thread. onPostExecute then fills the title, text and image strip. The
 * path, list and response fields are shared between the background task and the view-filling
 * methods, so those methods must only run after a load has set them.
 */
package com.norbemex.wisdom.teaching.information.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
import com.norbemex.wisdom.teaching.message.info.EduSubjectImageCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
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
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexChangeSizeTextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Serves as its own click, touch and download-complete listener, so button clicks, arrow touches
 * and thumbnail downloads all come back to this instance.
 */
public class EduSubjectDetail extends Activity implements View.OnClickListener, NorbemexFileDownloaderNew.OnDownloadCompleteListener, View.OnTouchListener {
	/**
	 * Built once in onCreate and reused by every cache lookup, network post and refresh.
	 */
	private UIShowRequest request;
	/**
	 * Only assigned on the network path; when a load is served from cache it keeps whatever an
	 * earlier fetch left, possibly null.
	 */
	private UIShowResponse response;
	private String sCommand;
	private String sAction;
	private String sParameter;
	private AnimationDrawable adLoading;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<EduSubjectImageCsvInfo> imageList;
	private NorbemexFileDownloaderNew imageDownloader;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds several cache paths joined by "|"; only the first entry is ever parsed, as the image
	 * list.
	 */
	private String sTemplateDataPath = "";
	private LoadDetailTask task;
	private boolean bDownloadResult;
	/**
	 * Set true when this load's files came from a valid cache, or once loadGeneralInfo has
	 * registered a cache duration; LoadDetailTask resets it at the start of every run.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds, passed to SQLiteDBUtil.cacheRequestTemp.
	 */
	private int nCacheDuration;

	private NorbemexScrollTask scollTask;
	/**
	 * Shared by the UI thread and the scroll loop: touch events clear it and NorbemexScrollTask
	 * sets it, and the loop runs only while it is true.
	 */
	private boolean bScolling = false;
	/**
	 * Full-size image URLs with the same index as the thumbnails in lyImageList; handed whole to
	 * ImageBrowser.
	 */
	private String[] sFullUrls;

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private ScrollView svSubjectContent;
	private NorbemexChangeSizeTextView txtSubjectTitle;
	private TextView txtSubjectSource;
	private TextView txtPublishTime;
	private TextView txtTicksCount;
	private TextView txtSubjectContent;
	private LinearLayout lySubjectImage;
	private HorizontalScrollView hsvImageList;
	private LinearLayout lyImageList;
	private LinearLayout lyArrowLeft;
	private ImageView imgArrowLeft;
	private LinearLayout lyArrowRight;
	private ImageView imgArrowRight;

	/**
	 * The order matters: the activity is registered, the layout inflated, the downloader and
	 * request built and the views bound before showCacheContent, because that method fills those
	 * views.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// 将此Activity添加到ActivityList
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_subject_detail);

		// 初始化图标下载类
		imageDownloader = new NorbemexFileDownloaderNew(this);
		// Must be set before loadSubjectImageInfo requests any thumbnail, so finished downloads
		// reach onDownloadComplete.
		imageDownloader.setOnDownloadCompleteListener(this);

		// 获取外部传来的参数
		sCommand = this.getIntent().getStringExtra("cmd");
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");

		// 生成要发送的请求
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// 绑定界面控件
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		svSubjectContent = (ScrollView) this.findViewById(R.id.svSubjectContent);
		txtSubjectTitle = (NorbemexChangeSizeTextView) this.findViewById(R.id.txtSubjectTitle);
		txtSubjectTitle.setDeadline(10, 15);
		txtSubjectSource = (TextView) this.findViewById(R.id.txtSubjectSource);
		txtPublishTime = (TextView) this.findViewById(R.id.txtPublishTime);
		txtTicksCount = (TextView) this.findViewById(R.id.txtTicksCount);
		txtSubjectContent = (TextView) this.findViewById(R.id.txtSubjectContent);
		lySubjectImage = (LinearLayout) this.findViewById(R.id.lySubjectImage);
		hsvImageList = (HorizontalScrollView) this.findViewById(R.id.hsvImageList);
		lyImageList = (LinearLayout) this.findViewById(R.id.lyImageList);
		lyArrowLeft = (LinearLayout) this.findViewById(R.id.lyArrowLeft);
		imgArrowLeft = (ImageView) this.findViewById(R.id.imgArrowLeft);
		lyArrowRight = (LinearLayout) this.findViewById(R.id.lyArrowRight);
		imgArrowRight = (ImageView) this.findViewById(R.id.imgArrowRight);

		// Shows cached content at once; the network refresh follows inside the same call.
		showCacheContent();
	}

	/**
	 * 显示缓存内容
	 */
	private void showCacheContent() {
		// Passes false as the last flag, whereas LoadDetailTask passes true for its own cache
		// check, so the two checks can disagree about the same request.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);

			// Draws only when every cached file is present; the empty-string test runs first
			// because "".split("\\|") yields one empty path rather than none.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// The guard matters because a string of separators only, such as "|", splits into
				// an empty array in Java.
				if (sTemplateDataPath.split("\\|").length > 0) {
					imageList = NorbemexFileUtil.readEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}

				// 设置可视
				svSubjectContent.setVisibility(View.VISIBLE);

				// 填充内容
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadSubjectImageInfo();
			}
		}

		// 加载详情内容
		task = new LoadDetailTask();
		// Runs whether or not cached content was shown, so a cached page is drawn first and then
		// redrawn when the task finishes.
		task.execute();
	}

	/**
	 * 下载Csv文件，并保存相关信息在数据库
	 * 
	 * @return 下载结果
	 */
	private boolean downloadCsvFile() {
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so a response that lists zero template-data CSVs still counts as success.
		boolean bTemplateDataResult = true;
		// The random id keeps each download's file names distinct and also keys the SQLite record
		// written below.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";

		// 初始化TemplateData的文件列表
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// For an id "abc" and two entries this gives template_data_abc1.csv and
			// template_data_abc2.csv, and sTemplateDataPath becomes
			// "<dir>template_data_abc1.csv|<dir>template_data_abc2.csv", with "|" only between
			// entries.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		// 下载General的Csv文件
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);

		// 下载Template的Csv文件
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		// 下载TemplateData的Csv文件
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// Stops at the first failed file, so the later data files are not attempted.
			if (!NetworkUtil.downloadFile(this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// 保存缓存信息到数据库
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		// The record is written before this result is known, so it exists even when a download
		// returned false; the method reports success only if all three groups downloaded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 从通用信息CSV文件中设置通用信息的显示
	 */
	private void loadGeneralInfo() {
		// 14 × 24 × 60 × 60 = 1,209,600 seconds; this stays in force when the general CSV has no
		// duration key or the content came from cache.
		nCacheDuration = 14 * 24 * 60 * 60;// 默认为2周
		String sCacheDuration = "";
		String sDurationUnit = "";

		// Keys are matched exactly; if a key repeats, the last occurrence wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = (GeneralCsvInfo) generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Registers the duration only for freshly downloaded content; e.g. "3" with unit "天"
		// becomes 3 × 86,400 = 259,200 seconds, while any other unit leaves 3 unconverted. A
		// non-numeric value makes parseInt throw.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * 从模板属性CSV文件中加载新闻详情
	 */
	private void loadTemplateAttrInfo() {
		// Each known key fills one view with its value parsed as HTML; unknown keys are ignored,
		// and the source and click-count lines get a label prefix.
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("新闻标题")) {
				// 设置新闻标题
				txtSubjectTitle.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("来源")) {
				// 设置新闻来源
				txtSubjectSource.setText(Html.fromHtml("来源：" + info.getValue()));
			} else if (info.getKey().equals("发布时间")) {
				// 设置发布时间
				txtPublishTime.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("浏览次数")) {
				// 设置浏览次数
				txtTicksCount.setText(Html.fromHtml("点击数：" + info.getValue()));
			} else if (info.getKey().equals("正文")) {
				// 设置正文
				txtSubjectContent.setText(Html.fromHtml(info.getValue()));
			}
		}
	}

	/**
	 * 从教育新闻图象Csv文件中加载图片
	 */
	private void loadSubjectImageInfo() {
		// Cleared first so an empty or missing image list leaves no URLs from an earlier load.
		sFullUrls = null;

		if (imageList != null && imageList.size() > 0) {
			sFullUrls = new String[imageList.size()];
			lySubjectImage.setVisibility(View.VISIBLE);
			// Old thumbnails are removed so a refresh rebuilds the strip instead of appending to
			// it.
			lyImageList.removeAllViews();

			for (int i = 0; i < imageList.size(); i++) {
				EduSubjectImageCsvInfo info = imageList.get(i);

				// 获取item图标的小图
				View vImage = getLayoutInflater().inflate(R.layout.edu_subject_detail_image_item, null);
				ImageView imgSmall = (ImageView) vImage.findViewById(R.id.imgSmall);
				String sSmallImageUrl = info.getSmallImage();
				// The URL tag is how onDownloadComplete finds this ImageView once the file
				// arrives.
				imgSmall.setTag(sSmallImageUrl);
				// Whatever drawable the downloader returns now is shown; onDownloadComplete later
				// replaces it for views tagged with the same URL.
				Drawable drawableType = imageDownloader.getDrawable(sSmallImageUrl);
				imgSmall.setImageDrawable(drawableType);

				// The last item hides its spacer so the strip ends without a trailing gap.
				if (i == imageList.size() - 1) {
					LinearLayout lySpace = (LinearLayout) vImage.findViewById(R.id.lySpace);
					lySpace.setVisibility(View.GONE);
				}

				sFullUrls[i] = info.getFullImage();

				LinearLayout lyImgSmall = (LinearLayout) vImage.findViewById(R.id.lyImgSmall);
				// Each listener keeps its own position, which becomes the starting index in
				// ImageBrowser.
				lyImgSmall.setOnClickListener(new NorbemexImageOnClickListener(i));

				lyImageList.addView(vImage);
			}

			// 测量图标列表的宽度
			NorbemexAppUtil.measureView(lyImageList);
			// The strip is measured by hand because it has not been laid out yet at this point.
			int nImageListWidth = lyImageList.getMeasuredWidth();
			// Space available for the strip: the screen width less 76 dp.
			int nTotalWidth = DeviceUtil.getScreenWidth(this) - NorbemexAppUtil.dpTopx(this, 76);
			// Arrows and their touch listeners appear only when the measured strip is wider than
			// that space.
			if (nImageListWidth > nTotalWidth) {
				// 需要显示左右键头
				lyArrowLeft.setOnTouchListener(this);
				lyArrowRight.setOnTouchListener(this);
				imgArrowLeft.setVisibility(View.VISIBLE);
				imgArrowRight.setVisibility(View.VISIBLE);
			} else {
				// 不需要显示左右键头
				lyArrowLeft.setOnTouchListener(null);
				lyArrowRight.setOnTouchListener(null);
				imgArrowLeft.setVisibility(View.GONE);
				imgArrowRight.setVisibility(View.GONE);
			}
		} else {
			// With no images the whole panel is hidden, and the arrows are detached so they cannot
			// start a scroll.
			lySubjectImage.setVisibility(View.GONE);
			lyImageList.removeAllViews();
			lyArrowLeft.setOnTouchListener(null);
			lyArrowRight.setOnTouchListener(null);
			imgArrowLeft.setVisibility(View.GONE);
			imgArrowRight.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDownloadComplete(String sUrl, String sPath) {
		// Every row is searched rather than stopping at the first match, so each thumbnail sharing
		// the URL gets the drawable.
		for (int i = 0; i < lyImageList.getChildCount(); i++) {
			View vImageList = (View) lyImageList.getChildAt(i);
			View vImage = vImageList.findViewWithTag(sUrl);
			if (vImage != null) {
				((ImageView) vImage).setImageDrawable(imageDownloader.getDrawableByPath(sUrl, sPath));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bResult = false;

		// Only DOWN returns true; consuming DOWN is what makes Android deliver the later UP or
		// CANCEL to this listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch开始事件
			boolean bTurnLeft = false;
			if (v.getId() == R.id.lyArrowLeft) {
				bTurnLeft = true;
			}
			// The flag is cleared and any running loop cancelled before a new task starts; the new
			// task sets the flag true again itself.
			bScolling = false;
			if (scollTask != null && scollTask.getStatus() == AsyncTask.Status.RUNNING) {
				scollTask.cancel(true);
			}
			scollTask = new NorbemexScrollTask();
			scollTask.execute(new Boolean[] { bTurnLeft });
			bResult = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Touch结束事件
			bScolling = false;
			if (scollTask != null && scollTask.getStatus() == AsyncTask.Status.RUNNING) {
				scollTask.cancel(true);
			}
			break;
		}

		return bResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// 返回
			this.finish();
			break;
		case R.id.btnRefresh:
			// 刷新
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// A running load is cancelled so only one task writes the shared fields; its
			// onCancelled restores the button.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadDetailTask();
			task.execute();
			break;
		}
	}

	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Both background tasks are cancelled so neither touches views after the activity is gone.
		if (scollTask != null && scollTask.getStatus() == AsyncTask.Status.RUNNING) {
			scollTask.cancel(true);
		}
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Activity退出时将Activity从ActivityList中删除
	 */
	public void finish() {
		// The activity is removed from ActivityUtil here and again in onDestroy.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 读取详情，无有效缓存时联网获取
	 */
	private class LoadDetailTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// Disables refresh and swaps its background for the loading animation until
			// onPostExecute or onCancelled restores it.
			if (!isCancelled()) {
				// 刷新按扭的动画
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset so nothing from a previous run carries into this one.
			bCacheFile = false;
			bDownloadResult = false;

			// Cache branch: a valid record with all files present is reused; if any file is gone,
			// the record is deleted and the network path below runs.
			if (SQLiteDBUtil.getInstance(EduSubjectDetail.this).requestAlreadyCache(request, false, true)) {
				// 已有缓存
				if (isCancelled()) {
					return false;
				}

				sGeneralPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getTemplateDataPath(request);

				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// 存在全部的CSV文件
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 联网获取信息
					// 清除这个请求的缓存
					SQLiteDBUtil.getInstance(EduSubjectDetail.this).delRequestCache(request);

					// 获取服务器请求的URL
					{
						String sServerURL = "";
						String sResponse = "";
						// An empty service URL means nothing is posted, and sResponse stays "".
						sServerURL = NetworkUtil.getServiceUrl(EduSubjectDetail.this, request.getTransCode(), request.getAction());

						// 发送请求并获取响应
						if (!sServerURL.equals("")) {
							sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServerURL, request.toXMLString(EduSubjectDetail.this));
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
							// Follows one redirect only: the new URL is stored for later requests
							// and the same request is posted there once.
							if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
								sServerURL = baseRresponse.getRedirectUrl();
								// 保存这个重定向地址，以便下次继续使用
								NetworkUtil.setServiceUrl(EduSubjectDetail.this, request.getTransCode(), request.getAction(), sServerURL);
								sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServerURL, request.toXMLString(EduSubjectDetail.this));
							}
						}

						if (isCancelled()) {
							return false;
						}
						response = XMLHandlerUtil.getUIShowResponse(sResponse);
						// Counts as a result only if the response parsed and names a general CSV;
						// only then are the files downloaded.
						if (response != null && !response.getGeneralCsv().equals("")) {
							// 结果成功
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			} else {
				// 联网获取信息
				// 获取服务器请求的URL
				{
					String sServerURL = "";
					String sResponse = "";
					sServerURL = NetworkUtil.getServiceUrl(EduSubjectDetail.this, request.getTransCode(), request.getAction());

					// 发送请求并获取响应
					if (!sServerURL.equals("")) {
						sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServerURL, request.toXMLString(EduSubjectDetail.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServerURL = baseRresponse.getRedirectUrl();
							// 保存这个重定向地址，以便下次继续使用
							NetworkUtil.setServiceUrl(EduSubjectDetail.this, request.getTransCode(), request.getAction(), sServerURL);
							sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServerURL, request.toXMLString(EduSubjectDetail.this));
						}
					}
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						// 结果成功
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			// The CSVs are parsed here, off the UI thread, so onPostExecute only has to bind
			// views.
			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					// 读取General的Csv文件
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					// 读取Template属性的Csv文件
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					// 读取TemplateData图标路径的Csv文件
					if (sTemplateDataPath.split("\\|").length > 0) {
						imageList = NorbemexFileUtil.readEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}

				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the views untouched; onCancelled handles the button instead.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// The server's pop-up message is shown whether or not the load succeeded.
				if (response != null && !response.getPopMsg().equals("")) {
					// 有提示信息
					Toast.makeText(EduSubjectDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				if (result) {
					// 设置可视
					svSubjectContent.setVisibility(View.VISIBLE);

					// 填充内容
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadSubjectImageInfo();
				} else {
					Toast.makeText(EduSubjectDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Android calls this instead of onPostExecute for a cancelled task, so the refresh
			// button is restored here.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * 点击图片事件类
	 */
	private class NorbemexImageOnClickListener implements View.OnClickListener {
		/**
		 * Position of the tapped thumbnail within sFullUrls.
		 */
		private int index = 0;

		public NorbemexImageOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent browser = new Intent(EduSubjectDetail.this, ImageBrowser.class);
			// The whole URL array goes along so the browser can page through all images from the
			// tapped one.
			browser.putExtra("IMAGE_LIST", sFullUrls);
			browser.putExtra("IMAGE_INDEX", index);
			startActivity(browser);
		}
	}

	/**
	 * 滚动图片列表类
	 */
	private class NorbemexScrollTask extends AsyncTask<Boolean, Object, Object> {
		@Override
		protected Object doInBackground(Boolean... params) {
			// True scrolls left, false right, decided in onTouch by which arrow was pressed.
			boolean bTurnLeft = params[0];
			// 5 dp per 50 ms tick is 20 steps, or 100 dp, per second while the arrow is held.
			int nDistance = NorbemexAppUtil.dpTopx(EduSubjectDetail.this, 5);

			bScolling = true;
			// Ends when the task is cancelled or a touch event clears bScolling.
			while (!isCancelled() && bScolling) {
				if (bTurnLeft) {
					// Each target is worked out from the current scroll offset; the scroll itself
					// happens on the UI thread in onProgressUpdate.
					publishProgress(hsvImageList.getScrollX() - nDistance);
				} else {
					publishProgress(hsvImageList.getScrollX() + nDistance);
				}

				try {
					// cancel(true) can interrupt this sleep; the exception is swallowed and the
					// loop then sees isCancelled.
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// The target arrives as a boxed Integer and is turned back into an int via its text;
			// HorizontalScrollView.scrollTo clamps it, so holding an arrow past either end stops
			// the movement.
			hsvImageList.scrollTo(Integer.parseInt(values[0].toString()), hsvImageList.getScrollY());
		}
	}

}
