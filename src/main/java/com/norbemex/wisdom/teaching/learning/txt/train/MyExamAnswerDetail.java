/*
 * An Android screen that shows the answer detail of a training exam. It draws a cached copy at
 * once when every cached CSV file is still on disk, then always runs LoadingTask in the
 * background. That task uses the cache, or posts the request to the server (following at most one
 * redirect) and downloads fresh CSVs. It then reparses them and redraws the screen on the UI
 * thread. The path fields and parsed lists are shared between the background task and the
 * UI-thread loaders. Images that are not yet available are hidden and tagged with their URL, and
 * onDownloadComplete later sizes and reveals them.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TrainAnswerDetailCsvInfo;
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
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Handles both button clicks and the image downloader's completion callback for rows whose image
 * was not ready when the rows were built.
 */
public class MyExamAnswerDetail extends Activity implements
		View.OnClickListener,ImageDownloader.OnDownloadCompleteListener {
	
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private LinearLayout lyContent;
	private LinearLayout lyBackgound;
	
	/**
	 * Intent extras; doInBackground copies them into the request again at the start of every run.
	 */
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	private UIShowRequest request;
	private UIShowResponse response;
	private LoadingTask loadingTask;
	private AnimationDrawable adLoading;
	
	/**
	 * Set when content came from an intact cache or the server's cache duration was already
	 * applied, so loadGeneralInfo skips the duration update; each run of doInBackground resets it.
	 */
	private boolean bCacheFile;
	/**
	 * Seconds. Its default is 0 until loadGeneralInfo first runs, so a first download with no
	 * cache records 0 here; loadGeneralInfo then updates the record through cacheRequestTemp.
	 */
	private int nCacheDuration;
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Pipe-separated list of data CSV paths; only the first entry is ever parsed.
	 */
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TrainAnswerDetailCsvInfo> detailInfoList;
	
	private ImageDownloader imageDownloader;
	/**
	 * Recomputed in loadDetailInfo as the screen width minus horizontal padding, in pixels.
	 */
	private int nImgMaxWidth = 640;
	
	/**
	 * Holds 8 until loadDetailInfo converts 8dp to pixels.
	 */
	int nPadding=8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate; finish and onDestroy both unregister it.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.train_answer_detail_activity);
		
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		
		lyBackgound = (LinearLayout)this.findViewById(R.id.lyBackgound);
		
		btnBack = (ImageButton)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
		txtTitle = (TextView)this.findViewById(R.id.txtTitle);
		lyContent = (LinearLayout)this.findViewById(R.id.lyContent);
		
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Runs last, so the views and request are ready before any cached content is drawn.
		showCacheContent();
	}
	
	/**
	 * Draws cached content synchronously when the record and every file exist. It starts
	 * LoadingTask in every case, so a cache hit is read a second time in the background and drawn
	 * again.
	 */
	private void showCacheContent()
	{
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false))
		{
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// The empty check rejects a record with no data files before splitting, because
			// splitting an empty string still yields one element.
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
			{
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Guards index 0: a string made only of separators, such as "|", splits to an
				// empty array.
				if(sTemplateDataPath.split("\\|").length>0)
				{
					detailInfoList = NorbemexFileUtil.readTrainAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				// General info goes first because it sets nCacheDuration and may update the cache
				// record.
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDetailInfo();
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * Runs on the background thread. A fresh random UUID names every file, so each fetch writes
	 * new files instead of overwriting old ones.
	 */
	private boolean downloadCsvFile() {

		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) 
		{
			// Numbers start at 1 and go straight after the UUID, giving names like
			// template_data_<uuid>1.csv and template_data_<uuid>2.csv.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					   			 + sTemplateDataFileNames[i];
			// Adds a separator between entries only, so two files give "pathA|pathB" with no
			// trailing pipe.
			if(i<response.getTemplateDataCsvList().size()-1)
			{
				sTemplateDataPath += "|";
			}
		}
		
		boolean bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this),
				sGeneralFileName);
		
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		
		// Stays true when there are no data CSVs; the loop stops at the first failure and leaves
		// the later files undownloaded.
		boolean bTemplateDataResult = true;
		
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) 
		{
			if(!NetworkUtil.downloadFile(this,
					(String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i]))
			{
				bTemplateDataResult = false;
				break;
			}
		}

		// The request is recorded with these paths whatever the outcome; the return value alone
		// reports whether every file arrived.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	private void loadGeneralInfo()
	{
		// Default of 14 days, which is 1,209,600 seconds.
		nCacheDuration = 60 * 60 * 24 * 14;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) 
		{
			GeneralCsvInfo info = generalList.get(i);
			// Each matching row overwrites the previous one, so the last row with a key wins.
			if(info.getKey().equals("缓存时长"))
			{
				sCacheDuration = info.getValue();
			}
			else if(info.getKey().equals("时长单位"))
			{
				sDurationUnit = info.getValue();
			}
		}

		// A non-numeric duration makes parseInt throw NumberFormatException.
		if(!sCacheDuration.equals("") && !bCacheFile)
		{
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Only the day unit is scaled, so 3 becomes 259,200 seconds; any other unit passes the
			// number on unscaled.
			if(sDurationUnit.equals("天"))
			{
				nCacheDuration = nCacheDuration*24*60*60;
			}
			bCacheFile = true;
			//当该请求已存在且未过期时，修改该请求的缓存时常
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * Only the title key is read; the last matching row sets the text.
	 */
	private void loadTemplateAttrInfo()
	{
		for (int i = 0; i < templateAttrList.size(); i++) 
		{
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			//标题
			if(info.getKey().equals("标题"))
			{
				txtTitle.setText(info.getValue());
			}
		}
	}
	
	/**
	 * Rebuilds the content from scratch on every call. Each row adds a coloured text bar and, when
	 * it has an image URL, a padded image container below it.
	 */
	private void loadDetailInfo()
	{
		lyContent.removeAllViews();	
		nPadding = NorbemexAppUtil.dpTopx(this,8);
		nImgMaxWidth = DeviceUtil.getScreenWidth(this) - (nPadding*2);
		
		for (int i = 0; i < detailInfoList.size(); i++) 
		{
			TrainAnswerDetailCsvInfo info = detailInfoList.get(i);
			//更换背景色
			if(i==0)
			{
				// Colours are stored without '#'; Color.parseColor throws IllegalArgumentException
				// on a malformed value.
				lyBackgound.setBackgroundColor(Color.parseColor("#"+info.getBarColor()));
			}
			//问题、解析标题
			TextView txtBar = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txtBar.setLayoutParams(lp);
			txtBar.setPadding(nPadding, nPadding, nPadding, nPadding);
			txtBar.setBackgroundColor(Color.parseColor("#"+info.getBarColor()));
			txtBar.setTextColor(Color.parseColor("#"+info.getFontColor()));
			txtBar.setTextSize((float) 18.0);
			// Removes CR and turns LF into <br>. It replaces double spaces with two full-width
			// spaces, which HTML does not collapse. Each blank placeholder becomes green
			// underlined full-width spaces.
			txtBar.setText(Html.fromHtml(info.getBarText().replace("\r", "").replace("\n", "<br>").replace("  ", "　　").replace("[%blank%]", "<font color='green'><u>　　　</u></font>")));
			lyContent.addView(txtBar);

			//问题、解析图片
			if(!info.getImgUrl().equals(""))
			{
				// Returns null when the image is not available yet; the null branch below then
				// waits for the download callback.
				Drawable drawable = imageDownloader.getImageDrawable(info.getImgUrl());
				LinearLayout lyImgBar = new LinearLayout(this);
				LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lyImgBar.setLayoutParams(imglp);
				
				ImageView imgBar = new ImageView(this);
				imgBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				lyImgBar.setBackgroundColor(Color.parseColor("#"+info.getBarColor()));
				lyImgBar.setPadding(nPadding, nPadding, nPadding, nPadding);
				if(drawable!=null)
				{
					// Intrinsic size is treated as dp and converted to pixels before scaling.
					int nHeight = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicHeight());
					int nWidth = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicWidth());
					ViewGroup.LayoutParams lpImageView = imgBar.getLayoutParams();
					
					// Images narrower than 640 and than the space are scaled to the same fraction
					// of the space. For example, with a space of 704 and an image of 320x240, the
					// width is 704*320/640 = 352 and the height is 352*240/320 = 264. Wider images
					// fill the space. Height keeps the aspect ratio in integer arithmetic.
					if (nWidth < 640 && nWidth < nImgMaxWidth)
					{
						lpImageView.width = nImgMaxWidth * nWidth / 640;
						lpImageView.height = (int) lpImageView.width * nHeight/ nWidth;
					} 
					else 
					{
						lpImageView.width = nImgMaxWidth;
						lpImageView.height = (int) lpImageView.width * nHeight/ nWidth;
					}
					
					imgBar.setLayoutParams(lpImageView);
					
					imgBar.setImageDrawable(drawable);
					lyImgBar.addView(imgBar);
				}
				else
				{
					// Hidden until the image arrives in onDownloadComplete
					imgBar.setTag(info.getImgUrl());
					imgBar.setVisibility(View.GONE);
					lyImgBar.addView(imgBar);
				}
				lyContent.addView(lyImgBar);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back and refresh are matched by view id; any other id is ignored.
		switch (v.getId()) {
		case R.id.btnBack: {
			finish();
			break;
		}
		case R.id.btnRefresh: {
			// Dropping the cache record first makes the new task miss the cache and fetch from the
			// server.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null	&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) 
			{
				// cancel(false) does not interrupt the thread; the old task only stops at its
				// isCancelled checks, and its onCancelled runs instead of onPostExecute.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when the CSV files are ready and have been parsed into the shared lists.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>{

		@Override
		protected void onPreExecute() 
		{
			if (!isCancelled()) {
				// The refresh button is disabled and shows the loading animation until
				// onPostExecute or onCancelled restores it.
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground(); 
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) 
		{
			// Both flags are reset so that a run without a download reports failure.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			if(!SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).requestAlreadyCache(request, false, true))
			{
				String sResponse = "";
				
				String sServiceUrl = NetworkUtil.getServiceUrl(MyExamAnswerDetail.this, request.getTransCode(), request.getAction());
				
				// An empty service URL skips the network, leaving the response empty.
				if(!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this, sServiceUrl, request.toXMLString(MyExamAnswerDetail.this));
					
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A redirect URL is stored for this transaction code and action, and the
					// request is posted once more to that URL.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
					{
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MyExamAnswerDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this, sServiceUrl, request.toXMLString(MyExamAnswerDetail.this));
					}
				}
				
				// Checked after the slow network calls so a cancelled task downloads nothing.
				if(isCancelled())
				{
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				
				// Without a general CSV URL nothing is downloaded and the result stays false.
				if(response!=null
				   && !response.getGeneralCsv().equals(""))
				{
					bDownloadResult = downloadCsvFile();
				}
			}
			else
			{
				if(isCancelled())
				{
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).getTemplateDataPath(request);
				
				// The record exists but a file is missing, so the record is deleted and the same
				// fetch as a cache miss follows.
				if(!NorbemexFileUtil.fileIsExists(sGeneralPath)
				   || !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
				   || sTemplateDataPath.equals("")
				   || !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
				{
					SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).delRequestCache(request);
					
					String sResponse = "";
					
					String sServiceUrl = NetworkUtil.getServiceUrl(MyExamAnswerDetail.this, request.getTransCode(), request.getAction());
					
					if(!sServiceUrl.equals(""))
					{
						sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this, sServiceUrl, request.toXMLString(MyExamAnswerDetail.this));
						
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
						{
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(MyExamAnswerDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this, sServiceUrl, request.toXMLString(MyExamAnswerDetail.this));
						}
					}
					if(isCancelled())
					{
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					
					if(response!=null
					   && !response.getGeneralCsv().equals(""))
					{
						bDownloadResult = downloadCsvFile();
					}
				}
				else
				{
					// Intact cache: it counts as success, and bCacheFile stops loadGeneralInfo
					// from rewriting the cache duration.
					bDownloadResult = true;
					bCacheFile = true;
				}
			}
			
			if(isCancelled())
			{
				return false;
			}
			else
			{
				if(bDownloadResult)
				{
					// Parsed off the UI thread; onPostExecute reads these fields to build the
					// views.
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if(sTemplateDataPath.split("\\|").length>0)
					{
						detailInfoList = NorbemexFileUtil.readTrainAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skipped after cancellation, where onCancelled restores the button instead.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				if (result) {
					// Same order as in showCacheContent, so the cache duration is handled before
					// the views are rebuilt.
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDetailInfo();
				} else {
					Toast.makeText(MyExamAnswerDetail.this, "加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		
		@Override
		protected void onCancelled()
		{
			// The null check stops the button being restored twice.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Sends back through the same path as the back button, which finishes the screen.
		btnBack.performClick();
		
	}
	@Override
	protected void onDestroy() {
		
		// Only a running task is cancelled; its result is then dropped at its next isCancelled
		// check.
		if (loadingTask != null	&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			loadingTask.cancel(false);
		}
		
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() 
	{
		// Unregisters before finishing; onDestroy unregisters as well, so delActivity can run
		// twice for one screen.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// Finds the placeholder by its URL tag. findViewWithTag returns the first match, so when
		// two rows share a URL only one is updated, and a rebuilt layout without the tag ignores
		// the callback.
		View view = lyContent.findViewWithTag(url);
		if(view!=null)
		{
			ImageView imgBar = (ImageView)view;
			
			ViewGroup.LayoutParams lpImageView = imgBar.getLayoutParams();
			int nHeight = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicHeight());
			int nWidth = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicWidth());

			// Same sizing rule as loadDetailInfo, so late images match the images that were ready
			// at once.
			if (nWidth < 640 && nWidth < nImgMaxWidth)
			{
				lpImageView.width = nImgMaxWidth * nWidth / 640;
				lpImageView.height = (int) lpImageView.width * nHeight/ nWidth;
			} 
			else 
			{
				lpImageView.width = nImgMaxWidth;
				lpImageView.height = (int) lpImageView.width * nHeight/ nWidth;
			}
			
			imgBar.setLayoutParams(lpImageView);	
			
			imgBar.setImageDrawable(drawable);
			imgBar.setVisibility(View.VISIBLE);
		}
	}
}
