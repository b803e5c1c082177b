/*
 * Shows one subject detail screen. It builds a UIShowRequest from the intent extras and draws any
 * complete cached CSV set at once, then always starts LoadDetailTask. That task reuses the cached
 * files or posts the request, downloads fresh CSVs and records them in SQLite, then redraws
 * through loadGeneralInfo, loadTemplateAttrInfo and loadSubjectImageInfo. Images arrive later
 * through the downloader callback, and holding an arrow runs NorbemexScrollTask to scroll the
 * thumbnail strip. The paths, lists, response and flags are fields shared between the background
 * tasks and the UI thread.
 */
package com.norbemex.wisdom.teaching.information.news_sc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ScEduSubjectImageCsvInfo;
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
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexChangeSizeTextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is its own click listener for the buttons and banner, its own touch listener for
 * the two arrow areas, and its own download listener for late image files.
 */
public class ScEduSubjectDetail extends Activity implements View.OnClickListener, NorbemexFileDownloaderNew.OnDownloadCompleteListener, View.OnTouchListener {

	private String sCommand;
	private String sAction;
	private String sParameter;
	private UIShowRequest request;
	private UIShowResponse response;
	private NorbemexFileDownloaderNew imageDownloader;
	/**
	 * Result of the last LoadDetailTask run: true when a usable CSV set was downloaded or found in
	 * the cache.
	 */
	private boolean bDownloadResult;
	/**
	 * Set to true once a cache duration has been stored for this request or the cached files were
	 * reused, so loadGeneralInfo does not store it again.
	 */
	private boolean bCacheFile;
	private LoadDetailTask task;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds the template data CSV paths joined with '|'; only the first path is read, as the image
	 * list.
	 */
	private String sTemplateDataPath = "";
	private int nCacheDuration;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<ScEduSubjectImageCsvInfo> imageList;
	/**
	 * Keeps the scroll loop running; NorbemexScrollTask sets it true and the touch handler clears
	 * it on release.
	 */
	private boolean bScolling = false;
	private NorbemexScrollTask scollTask;
	private String sImgBarFullUrl = "";
	private String sImgBarUrl = "";
	/**
	 * Full-size image URLs passed to ImageBrowser; it stays null when loadSubjectImageInfo finds
	 * no usable images.
	 */
	private String[] sFullUrls;
	private AnimationDrawable adLoading;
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
	private ImageView imgBar;
	@Override
    public void onCreate(Bundle savedInstanceState){
		// Registers with ActivityUtil; both finish and onDestroy remove the entry again.
		ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sc_edu_subject_detail);

    	imageDownloader = new NorbemexFileDownloaderNew(this);
        imageDownloader.setOnDownloadCompleteListener(this);
        
		imgBar = (ImageView) findViewById(R.id.imgBar);
		imgBar.setOnClickListener(this);
        
        // The "parameter" extra is required: contains is called on it directly, so a missing extra
        // throws here.
        sCommand = getIntent().getStringExtra("cmd");
        sAction = getIntent().getStringExtra("action");
        sParameter = getIntent().getStringExtra("parameter");
        // Prepends the saved school id when the parameter lacks one, e.g. "id=7" becomes
        // "school_id=" plus the stored id plus "&id=7"; an empty string is used if none is saved.
        if(!sParameter.contains("school_id")){
        	String sSchoolId = SharedPreferencesUtil.getString(this, "school_id", "");
			sParameter = "school_id=" + sSchoolId + "&" + sParameter;
		}
        request = new UIShowRequest();
        request.setCommand(sCommand);
        request.setAction(sAction);
        request.setParameter(sParameter);
        
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        svSubjectContent = (ScrollView) findViewById(R.id.svSubjectContent);
        txtSubjectTitle = (NorbemexChangeSizeTextView) findViewById(R.id.txtSubjectTitle);
        txtSubjectTitle.setDeadline(10, 15);
        txtSubjectSource = (TextView) findViewById(R.id.txtSubjectSource);
        txtPublishTime = (TextView) findViewById(R.id.txtPublishTime);
        txtTicksCount = (TextView) findViewById(R.id.txtTicksCount);
        txtSubjectContent = (TextView) findViewById(R.id.txtSubjectContent);
        lySubjectImage = (LinearLayout) findViewById(R.id.lySubjectImage);
        hsvImageList = (HorizontalScrollView) findViewById(R.id.hsvImageList);
		lyImageList = (LinearLayout) findViewById(R.id.lyImageList);
		lyArrowLeft = (LinearLayout) findViewById(R.id.lyArrowLeft);
		imgArrowLeft = (ImageView) findViewById(R.id.imgArrowLeft);
        lyArrowRight = (LinearLayout) findViewById(R.id.lyArrowRight);
        imgArrowRight = (ImageView) findViewById(R.id.imgArrowRight);
        
        // Must run after every view above is bound, because it may fill those views at once and
        // then starts the background load.
        showCacheContent();
	}
	
	/**
	 * Draws cached content synchronously only when the record and every file it names exist. The
	 * task started at the end runs either way, so the cached view may be redrawn when the task
	 * finishes.
	 */
	private void showCacheContent(){
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)){
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Splitting a non-empty path string yields at least one element, so the first data
				// file is always read here.
				if(sTemplateDataPath.split("\\|").length > 0)
					imageList = NorbemexFileUtil.readScEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
				svSubjectContent.setVisibility(View.VISIBLE);
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadSubjectImageInfo();
			}
		}
		
		task = new LoadDetailTask();
    	task.execute();
	}
	
	/**
	 * Downloads the three kinds of CSV into the cache folder under names sharing one random UUID,
	 * so one request's files group together. Data files are numbered from 1 right after the UUID,
	 * e.g. "template_data_" + uuid + "1.csv", and their paths are joined with '|' and no trailing
	 * separator. The request is recorded in SQLite with the current time whether or not the
	 * downloads succeeded. The method returns true only if every download reported success.
	 */
	private boolean downloadCsvFile(){
		boolean bResult = false;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1)
				sTemplateDataPath += "|";
		}
		
		// These start as true so that a response with no template data CSVs still counts as
		// success, leaving sTemplateDataPath empty.
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Data files are fetched in order and the loop stops at the first failure, leaving later
		// files undownloaded.
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			if(!(bTemplateDataResult = NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])))
				break;
		}
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		
		bResult = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		
		return bResult;
	}
	
	/**
	 * The duration defaults to 14 days in seconds, 1209600. The last matching entry wins for each
	 * of the two keys scanned.
	 */
	private void loadGeneralInfo(){
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for(int i = 0; i < generalList.size(); i++){
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长"))
				sCacheDuration = info.getValue();
			else if(info.getKey().equals("时长单位"))
				sDurationUnit = info.getValue();
		}
		// Runs only for a non-empty value and when no duration was stored yet. A non-numeric value
		// makes parseInt throw.
		if(!sCacheDuration.equals("") && !bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Only the unit checked here converts days to seconds, e.g. 3 becomes 259200. Any
			// other unit passes the number through unchanged.
			if(sDurationUnit.equals("天"))
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * Hides the refresh button whenever content is drawn. onPostExecute re-enables it just before
	 * this, so after a successful load it is enabled but not visible.
	 */
	private void loadTemplateAttrInfo(){
		btnRefresh.setVisibility(View.GONE);
		txtTicksCount.setVisibility(View.VISIBLE);
		// Each recognised key fills one view and is parsed as HTML. The source and click count get
		// a label prefix, unknown keys are ignored, and a repeated key overwrites the earlier
		// text.
		for(int i = 0; i < templateAttrList.size(); i++){
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if(info.getKey().equals("新闻标题"))
				txtSubjectTitle.setText(Html.fromHtml(info.getValue()));
			else if(info.getKey().equals("来源"))
				txtSubjectSource.setText(Html.fromHtml("来源：" + info.getValue()));
			else if(info.getKey().equals("发布时间"))
				txtPublishTime.setText(Html.fromHtml(info.getValue()));
			else if(info.getKey().equals("浏览次数"))
				txtTicksCount.setText(Html.fromHtml("点击数：" + info.getValue()));
			else if(info.getKey().equals("正文"))
				txtSubjectContent.setText(Html.fromHtml(info.getValue()));
		}
	}
	
	/**
	 * Resetting sFullUrls first keeps a later click from opening URLs left over from the previous
	 * draw.
	 */
	private void loadSubjectImageInfo(){
		sFullUrls = null;
		// Uses only the first entry with a non-empty banner URL and sizes the banner to the screen
		// width by half that, e.g. 1080 by 540 px. With exactly one entry, that entry's full image
		// becomes the whole browser list; if it has no banner URL, sFullUrls stays null.
		if(imageList != null && imageList.size() > 0){
			for(int i = 0; i < imageList.size(); i++){
				ScEduSubjectImageCsvInfo info = imageList.get(i);
				if(!info.getImgBar().equals("")){
					imgBar.setVisibility(View.VISIBLE);
					
					sImgBarFullUrl = info.getFullImage();
					sImgBarUrl = info.getImgBar();
					
					Drawable drawableType = imageDownloader.getDrawable(sImgBarUrl);
					ViewGroup.LayoutParams lpBar = imgBar.getLayoutParams();
					lpBar.width = DeviceUtil.getScreenWidth(this);
					lpBar.height = lpBar.width / 2;
					imgBar.setImageDrawable(drawableType);
					
					if(imageList.size() == 1)
						sFullUrls = new String[]{ sImgBarFullUrl };
					
					break;
				}
			}
		}
		// With two or more entries, the strip is rebuilt from scratch. sFullUrls runs parallel to
		// imageList, so thumbnail i opens index i.
		if(imageList != null && imageList.size() > 1){
			sFullUrls = new String[imageList.size()];
			lySubjectImage.setVisibility(View.VISIBLE);
			lyImageList.removeAllViews();
			for(int i = 0; i < imageList.size(); i++){
				ScEduSubjectImageCsvInfo info = imageList.get(i);
				View vImage = getLayoutInflater().inflate(R.layout.sc_edu_subject_detail_image_item, null);
				ImageView imgSmall = (ImageView) vImage.findViewById(R.id.imgSmall);
				String sSmallImageUrl = info.getSmallImage();
				// Tagging the thumbnail with its URL lets onDownloadComplete find the view when
				// the file arrives.
				imgSmall.setTag(sSmallImageUrl);
				Drawable drawableType = imageDownloader.getDrawable(sSmallImageUrl);
				imgSmall.setImageDrawable(drawableType);
				// The last item hides its spacer, so there is no gap after the final thumbnail.
				if(i == imageList.size() - 1){
					LinearLayout lySpace = (LinearLayout) vImage.findViewById(R.id.lySpace);
					lySpace.setVisibility(View.GONE);
				}
				sFullUrls[i] = info.getFullImage();
				LinearLayout lyImgSmall = (LinearLayout) vImage.findViewById(R.id.lyImgSmall);
				NorbemexImageOnClickListener imageOnClickListener = new NorbemexImageOnClickListener(i);
				lyImgSmall.setOnClickListener(imageOnClickListener);
				lyImageList.addView(vImage);
			}
			// Measures the filled strip and compares it with the screen width minus 76dp. The
			// arrows become active only when the strip is wider, e.g. 1200 px of thumbnails on a
			// 1080 px screen.
			NorbemexAppUtil.measureView(lyImageList);
			int nImageListWidth = lyImageList.getMeasuredWidth();
			int nTotalWidth = DeviceUtil.getScreenWidth(this) - NorbemexAppUtil.dpTopx(this, 76);
			if(nImageListWidth > nTotalWidth){
				lyArrowLeft.setOnTouchListener(this);
				lyArrowRight.setOnTouchListener(this);
				imgArrowLeft.setVisibility(View.VISIBLE);
				imgArrowRight.setVisibility(View.VISIBLE);
			}
			else{
				lyArrowLeft.setOnTouchListener(null);
				lyArrowRight.setOnTouchListener(null);
				imgArrowLeft.setVisibility(View.GONE);
				imgArrowRight.setVisibility(View.GONE);
			}
		}
		else{
			lySubjectImage.setVisibility(View.GONE);
			lyImageList.removeAllViews();
			lyArrowLeft.setOnTouchListener(null);
			lyArrowRight.setOnTouchListener(null);
			imgArrowLeft.setVisibility(View.GONE);
			imgArrowRight.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDownloadComplete(String url, String localPath) {
		if(url.equals(sImgBarUrl))
			imgBar.setImageDrawable(imageDownloader.getDrawableByPath(url, localPath));
		else{
			for(int i = 0; i < lyImageList.getChildCount(); i++){
				View vImage = lyImageList.getChildAt(i);
				ImageView imageView = (ImageView) vImage.findViewWithTag(url);
				if(imageView != null)
					imageView.setImageDrawable(imageDownloader.getDrawableByPath(url, localPath));
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bConsumed = true;
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				boolean bArrowLeft = false;
				if(v.getId() == R.id.lyArrowLeft)
					bArrowLeft = true;
				// Any running scroll is stopped before a new one starts in the pressed direction,
				// so only one scroll task moves the strip at a time.
				bScolling = false;
				if(scollTask != null && scollTask.getStatus() == AsyncTask.Status.RUNNING)
					scollTask.cancel(true);
		    	scollTask = new NorbemexScrollTask();
		    	scollTask.execute(bArrowLeft);
		        break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the flag ends the loop even if the cancel does not land. This case
				// falls through to default, so the release returns false.
				bScolling = false;
				if(scollTask != null && scollTask.getStatus() == AsyncTask.Status.RUNNING)
					scollTask.cancel(true);
			default:
				bConsumed = false;
				break;
		}
		return bConsumed;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:
				// Refresh drops this request's cache record and restarts the load, cancelling any
				// load still running.
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
					task.cancel(true);
				task = new LoadDetailTask();
		    	task.execute();
		    	break;
			case R.id.imgBar:
				Intent browser = new Intent(this, ImageBrowser.class);
				browser.putExtra("IMAGE_LIST", sFullUrls);
				// The banner always opens the browser at index 0 of whatever list
				// loadSubjectImageInfo built.
				browser.putExtra("IMAGE_INDEX", 0);
				startActivity(browser);
				break;
		}
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	@Override
	protected void onDestroy(){
		// Cancelling here means onPostExecute, which checks isCancelled, will not touch views of a
		// destroyed activity.
		if(scollTask != null && scollTask.getStatus() == AsyncTask.Status.RUNNING)
        	scollTask.cancel(true);
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * While the flag holds, posts a target 5dp left or right of the current scroll every 50 ms.
	 * onProgressUpdate applies it on the UI thread.
	 */
	private class NorbemexScrollTask extends AsyncTask<Boolean, Object, Object>{
		@Override
		protected Object doInBackground(Boolean... params) {
			boolean left = params[0];
			int nDistance = NorbemexAppUtil.dpTopx(ScEduSubjectDetail.this, 5);
			bScolling = true;
			while(!isCancelled() && bScolling){
				if(left){
					publishProgress(hsvImageList.getScrollX() - nDistance);
				}
				else{
					publishProgress(hsvImageList.getScrollX() + nDistance);
				}
				// An interrupt from cancel(true) is swallowed here; the next isCancelled check
				// then ends the loop.
				try{
					Thread.sleep(50);
				}
				catch(Exception e){
					
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			hsvImageList.scrollTo(Integer.parseInt(values[0].toString()), hsvImageList.getScrollY());
		}
	}
	
	private class LoadDetailTask extends AsyncTask<Object, Object, Boolean>{
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset so a result from a previous run cannot leak into this one.
			bCacheFile = false;
			bDownloadResult = false;
			// On a cache miss, posts the request as XML to the stored service URL. An empty URL
			// leaves the response empty, and parsing an empty response gives no CSV download.
			if(!SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).requestAlreadyCache(request, false, true)){
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(ScEduSubjectDetail.this, request.getTransCode(), request.getAction());
				if(!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl, request.toXMLString(ScEduSubjectDetail.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// If the server returns a redirect URL, it is saved for this transaction and
					// action and the request is posted once more to it.
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ScEduSubjectDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl, request.toXMLString(ScEduSubjectDetail.this));
					}					
				}
				if(isCancelled()) return false;
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Downloads run only when the response names a general CSV, so a missing or empty
				// response leaves bDownloadResult false.
				if(response != null && !response.getGeneralCsv().equals(""))
					bDownloadResult = downloadCsvFile();
			}
			else{
				if(isCancelled()) return false;
				sGeneralPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getTemplateDataPath(request);
				// A cache record whose files are partly gone is deleted and the request is fetched
				// again, the same way as a cache miss.
				if(!NorbemexFileUtil.fileIsExists(sGeneralPath) || !NorbemexFileUtil.fileIsExists(sTemplateAttrPath) || sTemplateDataPath.equals("") || !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).delRequestCache(request);
					
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(ScEduSubjectDetail.this, request.getTransCode(), request.getAction());
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl, request.toXMLString(ScEduSubjectDetail.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(ScEduSubjectDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl, request.toXMLString(ScEduSubjectDetail.this));
						}					
					}
					if(isCancelled()) return false;
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if(response != null && !response.getGeneralCsv().equals(""))
						bDownloadResult = downloadCsvFile();
				}
				else{
					// All cached files exist, so they are reused, and bCacheFile stops
					// loadGeneralInfo from storing the duration again.
					bDownloadResult = true;
					bCacheFile = true;
				}
			}
			if(isCancelled()) return false;
			else{
				// The CSVs are parsed here on the background thread, so onPostExecute only has to
				// fill the views.
				if(bDownloadResult){
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if(sTemplateDataPath.split("\\|").length > 0)
						imageList = NorbemexFileUtil.readScEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			return bDownloadResult;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			// Shows any pop-up message from the response, restores the refresh button, then draws
			// the content or shows the failure message.
			if(!isCancelled()){
				if(response != null && !response.getPopMsg().equals(""))
					Toast.makeText(ScEduSubjectDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_gray));
					btnRefresh.setEnabled(true);
				}
				if(result){
					svSubjectContent.setVisibility(View.VISIBLE);
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadSubjectImageInfo();
				}
				else{
					Toast.makeText(ScEduSubjectDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onCancelled() {
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_gray));
				btnRefresh.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * Each thumbnail gets its own listener with a fixed index. sFullUrls is read at click time, so
	 * the click uses the list from the latest draw.
	 */
	private class NorbemexImageOnClickListener implements View.OnClickListener{
		private int index = 0;
		public NorbemexImageOnClickListener(int index){
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			Intent browser = new Intent(ScEduSubjectDetail.this, ImageBrowser.class);
			browser.putExtra("IMAGE_LIST", sFullUrls);
			browser.putExtra("IMAGE_INDEX", index);
			startActivity(browser);
		}
	};
	
}
