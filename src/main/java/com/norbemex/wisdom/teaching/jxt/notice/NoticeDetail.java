package com.norbemex.wisdom.teaching.jxt.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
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
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

public class NoticeDetail extends Activity implements View.OnClickListener, ImageDownloader.OnDownloadCompleteListener {

	private ImageDownloader imageDownloader;
	private LoadDetailTask task;
	private AnimationDrawable adLoading;

	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;

	private boolean bCacheFile;
	private boolean bDownloadResult;
	private int nCacheDuration;

	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";

	private String sReadCommand;
	private String sReadAction;
	private String sReadParameter;

	private String sUnReadCommand;
	private String sUnReadAction;
	private String sUnReadParameter;

	private String sNoticeContent = "";
	private String sContentImage = "";
	private String sReadCount = "";
	private String sUnReadCount = "";

	private String[] sFullUrls;

	private String sCommand;
	private String sAction;
	private String sParameter;

	private UIShowRequest request;
	private UIShowResponse response;

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private LinearLayout lyContent;
	private ImageView imgTeacherIcon;
	private TextView txtTeacherName;
	private TextView txtNoticeTitle;
	private TextView txtPublishTime;
	private ScrollView svNoticeContent;
	private TextView txtNoticeContent;
	private RelativeLayout rlContentImage;
	private ProgressBar pbLoading;
	private ImageView imgContentImage;
	private Button btnReadCount;
	private Button btnUnReadCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		imgTeacherIcon = (ImageView) findViewById(R.id.imgTeacherIcon);
		txtTeacherName = (TextView) findViewById(R.id.txtTeacherName);
		txtNoticeTitle = (TextView) findViewById(R.id.txtNoticeTitle);
		txtPublishTime = (TextView) findViewById(R.id.txtPublishTime);
		svNoticeContent = (ScrollView) findViewById(R.id.svNoticeContent);
		txtNoticeContent = (TextView) findViewById(R.id.txtNoticeContent);
		rlContentImage = (RelativeLayout) findViewById(R.id.rlContentImage);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		imgContentImage = (ImageView) findViewById(R.id.imgContentImage);
		imgContentImage.setOnClickListener(this);
		btnReadCount = (Button) findViewById(R.id.btnReadCount);
		btnReadCount.setOnClickListener(this);
		btnUnReadCount = (Button) findViewById(R.id.btnUnReadCount);
		btnUnReadCount.setOnClickListener(this);
		showCacheContent();
	}

	/**
	 * Shows cached content right away when the request is cached and every file it names still
	 * exists, then always starts LoadDetailTask to refresh it. Template data paths are "|"-joined,
	 * so split needs the escaped regex "\\|". An empty joined path counts as not cached.
	 */
	private void showCacheContent() {
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				lyContent.setVisibility(View.VISIBLE);
				loadGeneralInfo();
				loadTemplateAttrInfo();
			}
		}
		task = new LoadDetailTask();
		task.execute();
	}

	/**
	 * Precondition: response is non-null. All files of one request share one UUID; template data
	 * files add a 1-based index, e.g. "template_data_" + uid + "2.csv" for the second entry.
	 */
	private boolean downloadCsvFile() {

		boolean bResult = false;

		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;

		// Template data file paths are stored as one "|"-separated string
		sTemplateDataPath = "";
		boolean bGeneralResult;
		boolean bTemplateAttrResult;
		boolean bTemplateDataResult = true;
		// With an empty template data list, sTemplateDataPath stays "", so later cache checks
		// never accept these files.
		String sTemplateDataFileNames[] = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			// The separator goes only between entries, e.g. three files give "a|b|c" with no
			// trailing "|".
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Stops at the first failed template data download; the rest are not attempted.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The record is written whether or not the downloads succeeded; only the return value
		// reports success.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), 0);
		bResult = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		return bResult;
	}

	private void loadGeneralInfo() {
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
		// bCacheFile keeps cacheRequestTemp to one call per load and skips it when the files came
		// from an existing cache. A non-numeric value makes parseInt throw NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Only the "天" unit is converted, e.g. 3 becomes 3 * 86400 = 259200; any other unit
			// keeps the raw number.
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * All fields are cleared first so a key missing from this CSV does not keep a value from an
	 * earlier load. With duplicate keys the last row wins.
	 */
	private void loadTemplateAttrInfo() {
		sReadCommand = "";
		sReadAction = "";
		sReadParameter = "";
		sUnReadCommand = "";
		sUnReadAction = "";
		sUnReadParameter = "";
		sNoticeContent = "";
		sContentImage = "";
		sReadCount = "";
		sUnReadCount = "";
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("已读列表_cmd")) {
				sReadCommand = info.getValue();
			} else if (info.getKey().equals("已读列表_action")) {
				sReadAction = info.getValue();
			} else if (info.getKey().equals("已读列表_action_parameter")) {
				sReadParameter = info.getValue();
			} else if (info.getKey().equals("未读列表_cmd")) {
				sUnReadCommand = info.getValue();
			} else if (info.getKey().equals("未读列表_action")) {
				sUnReadAction = info.getValue();
			} else if (info.getKey().equals("未读列表_action_parameter")) {
				sUnReadParameter = info.getValue();
			} else if (info.getKey().equals("发布者")) {
				txtTeacherName.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("发布者头像")) {
				String sUrl = info.getValue();
				if (sUrl.equals("")) {
					imgTeacherIcon.setImageResource(R.drawable.default_head_icon);
				} else {
					// The tag lets onDownloadComplete match a later async download to this view.
					imgTeacherIcon.setTag(sUrl);
					Drawable drawable = imageDownloader.getImageDrawable(sUrl);
					imgTeacherIcon.setImageDrawable(drawable);
				}
			} else if (info.getKey().equals("发布时间")) {
				txtPublishTime.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("标题")) {
				txtNoticeTitle.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("正文")) {
				sNoticeContent = info.getValue();
			} else if (info.getKey().equals("图像")) {
				sContentImage = info.getValue();
				// sFullUrls is only replaced when the image key is present.
				sFullUrls = new String[] { sContentImage };
			} else if (info.getKey().equals("已读数")) {
				sReadCount = info.getValue();
			} else if (info.getKey().equals("未读数")) {
				sUnReadCount = info.getValue();
			}
		}

		// Text and image are exclusive: non-empty body text hides the image area, otherwise the
		// image is shown.
		if (!sNoticeContent.equals("")) {
			txtNoticeContent.setText(Html.fromHtml(sNoticeContent));
			imgContentImage.setImageDrawable(null);
			svNoticeContent.setVisibility(View.VISIBLE);
			rlContentImage.setVisibility(View.GONE);
		} else {
			txtNoticeContent.setText("");
			imgContentImage.setTag(sContentImage);
			Drawable drawable = imageDownloader.getImageDrawable(sContentImage);
			resizeImage(imgContentImage, drawable);
			// A null drawable means the download is still pending; the spinner stays until
			// onDownloadComplete clears it.
			if (drawable == null) {
				pbLoading.setVisibility(View.VISIBLE);
			}
			svNoticeContent.setVisibility(View.GONE);
			rlContentImage.setVisibility(View.VISIBLE);
		}
		// An empty count renders as "()".
		btnReadCount.setText(getString(R.string.notice_detail_btn_read_count) + "(" + sReadCount + ")");
		btnUnReadCount.setText(getString(R.string.notice_detail_btn_unread_count) + "(" + sUnReadCount + ")");
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// The teacher icon is checked first, so when both views carry the same URL only the icon
		// is updated. The content image gets the drawable as delivered, without resizeImage
		// scaling.
		if (imgTeacherIcon.getTag() != null && imgTeacherIcon.getTag().equals(url)) {
			imgTeacherIcon.setImageDrawable(drawable);
		} else if (imgContentImage.getTag() != null && imgContentImage.getTag().equals(url)) {
			pbLoading.setVisibility(View.GONE);
			imgContentImage.setImageDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// The cache record is deleted before the new task starts so its requestAlreadyCache
			// check misses and it fetches from the network.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadDetailTask();
			task.execute();
			break;
		case R.id.imgContentImage:
			Intent browser = new Intent(this, ImageBrowser.class);
			browser.putExtra("IMAGE_LIST", sFullUrls);
			browser.putExtra("IMAGE_INDEX", 0);
			startActivity(browser);
			break;
		case R.id.btnReadCount:
			Intent read = new Intent(this, NoticeReadList.class);
			read.putExtra("cmd", sReadCommand);
			read.putExtra("action", sReadAction);
			read.putExtra("parameter", sReadParameter);
			startActivity(read);
			break;
		case R.id.btnUnReadCount:
			Intent unRead = new Intent(this, NoticeUnReadList.class);
			unRead.putExtra("cmd", sUnReadCommand);
			unRead.putExtra("action", sUnReadAction);
			unRead.putExtra("parameter", sUnReadParameter);
			startActivity(unRead);
			break;
		default:
			break;
		}
	}

	/**
	 * Scales the bitmap so its width equals the screen width and the height keeps the ratio, e.g.
	 * 400x300 on a 1080-wide screen gives scale 2.7 and 1080x810. A null drawable is ignored; a
	 * drawable that is not a BitmapDrawable throws ClassCastException.
	 */
	public void resizeImage(ImageView imageView, Drawable drawable) {
		if (drawable != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int screenWith = DeviceUtil.getScreenWidth(this);
			float realWith = screenWith;
			float scale = realWith / width;
			int changeWith = (int) (width * scale);
			int changeHeight = (int) (height * scale);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.height = changeHeight;
			params.width = changeWith;
			imageView.setLayoutParams(params);
			Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			imageView.setImageBitmap(resizeBitmap);
			imageView.invalidate();
		}
	}

	private class LoadDetailTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				// The cast relies on R.anim.small_load_anim being an AnimationDrawable resource.
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset so a result from an earlier run cannot leak into this one.
			bCacheFile = false;
			bDownloadResult = false;
			if (!SQLiteDBUtil.getInstance(NoticeDetail.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(NoticeDetail.this, request.getTransCode(),
						request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl,
							request.toXMLString(NoticeDetail.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A non-empty redirect URL is stored for this trans code and action, and the
					// request is posted once more to it.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(NoticeDetail.this, request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl,
								request.toXMLString(NoticeDetail.this));
					}
				}

				// Checked after the network call so a cancelled task never parses or downloads.
				if (isCancelled()) {
					return false;
				}

				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getTemplateDataPath(request);
				// A cache record whose files are gone is deleted and the data is fetched again. On
				// a hit, bCacheFile is set so loadGeneralInfo does not cache the request a second
				// time.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("") && NorbemexFileUtil
								.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					SQLiteDBUtil.getInstance(NoticeDetail.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(NoticeDetail.this, request.getTransCode(),
							request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl,
								request.toXMLString(NoticeDetail.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(NoticeDetail.this, request.getTransCode(), request.getAction(),
									sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl,
									request.toXMLString(NoticeDetail.this));
						}
					}

					if (isCancelled()) {
						return false;
					}

					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			if (isCancelled()) {
				return false;
			} else {
				// The CSVs are parsed here, off the UI thread, so onPostExecute only binds views.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// The pop message is shown whatever the result.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(NoticeDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (result) {
					lyContent.setVisibility(View.VISIBLE);
					loadGeneralInfo();
					loadTemplateAttrInfo();
				} else {
					Toast.makeText(NoticeDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Goes through the overridden finish() so the activity is removed from ActivityUtil.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops a running load so it does not touch views of a destroyed activity.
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

}
