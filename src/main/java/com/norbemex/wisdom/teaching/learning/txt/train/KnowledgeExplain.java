/*
 * Shows a knowledge-explanation page built from downloaded CSV files: a general file, a template
 * attribute file and one or more template data files. onCreate builds a UIShowRequest from the
 * intent extras. If the local database has a record for that request and all its files exist, the
 * cached content is shown at once. A LoadingTask then always runs in the background: it either
 * reuses the cache or posts the request to a service, follows one redirect and downloads the CSVs.
 * The parsed lists feed the load methods, which set the cache duration, texts, icon and video
 * parameters; refresh and the play buttons reuse this shared state.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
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
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 知识讲解
 */
public class KnowledgeExplain extends Activity implements View.OnClickListener, ImageDownloader.OnDownloadCompleteListener {
	
	//异步显示数据任务
	private LoadingTask loadingTask;
	
	//通用文件信息
	private ArrayList<GeneralCsvInfo> generalList;
	
	//模板属性文件信息
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	
	//下载csv结果
	private boolean bDownloadResult = false;
	
	//图片下载器
	private ImageDownloader imageDownloader;
	
	//loading动画
		private AnimationDrawable adLoading;
	
	//通用文件存放地址
	private String sGeneralPath = "";
	
	//模板属性文件存放地址
	private String sTemplateAttrPath = "";
	
	//数据文件存放地址
	private String sTemplateDataPath = "";
	
	//视频地址
	private String sVideoUrl = "";
	
	//课程标识
	private String sLectureUid = "";
	
	//页面命令
	private String sCommand;
	
	//功能标识
	private String sAction;
	
	//请求参数
	private String sParameter;
	
	//更新请求参数
	private UIShowRequest request;
	
	//更新返回参数
	private UIShowResponse response;
	
	//课件缓存时长(秒)
	private int nCacheDuration;
	
	//是否缓存下载文件
	private boolean bCacheFile;
	
	//按钮刷新
	private ImageButton btnRefresh;
	
	//图标
	private ImageView imgIcon;
	
	//标题
	private TextView txtTitle;
	
	//知识点标题
	private TextView txtTrainTitle;
	
	//副标题
	private TextView txtSubTitle;
	
	//正文描述
	private TextView txtDesc;
	
	//内容
	private LinearLayout lyContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the activity with ActivityUtil; it is removed again in both finish and
		// onDestroy, so it also leaves the list if it is destroyed without finish being called.
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_knowledge_explain);
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnPlayVideo).setOnClickListener(this);
		findViewById(R.id.btnPlayVideoLine).setOnClickListener(this);
		
		imgIcon = (ImageView)findViewById(R.id.imgIcon);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTrainTitle = (TextView)findViewById(R.id.txtTrainTitle);
		txtSubTitle = (TextView)findViewById(R.id.txtSubTitle);
		txtDesc = (TextView)findViewById(R.id.txtDesc);
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		lyContent = (LinearLayout)findViewById(R.id.lyContent);
		
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		
		// One request object serves the cache lookups, LoadingTask, downloadCsvFile and refresh;
		// doInBackground re-applies the same three values before each run.
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		//显示缓存内容
		showCacheContent();
	}
	
	/**
	 * 显示缓存内容
	 */
	private void showCacheContent(){
		//读取缓存数据,如果本地已经有缓存csv文件,则直接显示,之后仍在线更新
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)){
			// Paths come from the database record. The data path may hold several files joined by
			// "|".
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// Cached content is shown only if the general file and the attribute file exist, the
			// data path is non-empty and every "|"-separated data file exists. The pipe is escaped
			// because split takes a regex, in which a bare | means alternation. Example:
			// "a.csv|b.csv" gives two paths to check.
			if(NorbemexFileUtil.fileIsExists(sGeneralPath)&&NorbemexFileUtil.fileIsExists(sTemplateAttrPath)&&!sTemplateDataPath.equals("")&&NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				int nCount = sTemplateDataPath.split("\\|").length;
				
				// loadGeneralInfo runs first so the cache duration is settled before the page
				// fields are filled.
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);
			}
		}		
		// Starts even when cached content was already shown, so the page is then refreshed online.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 异步显示数据任务
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>{
		
		@Override
		protected void onPreExecute() {
			// Disables refresh and swaps its background for the loading animation. adLoading is
			// kept so that onPostExecute or onCancelled can stop it; both null it, so the button
			// is restored only once.
			if (!isCancelled()){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
		        adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset on each run. bCacheFile becomes true only when existing cached
			// files are reused, which keeps loadGeneralInfo from recording the request for caching
			// again.
			bCacheFile = false;
			bDownloadResult = false;
			//---------------------------------------------------
			//获取数据
			//---------------------------------------------------
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// This branch runs when no usable cache record matches the request, so the data is
			// fetched from the network.
			if(!SQLiteDBUtil.getInstance(KnowledgeExplain.this).requestAlreadyCache(request, false, true)){
				String sServiceUrl_2 = "";
				String sPostResponse_2 = "";
				BaseResponse baseResponse_2 = null;
				//网络获取服务地址
				sServiceUrl_2 = NetworkUtil.getServiceUrl(KnowledgeExplain.this, request.getTransCode(), request.getAction());
				// An empty service URL skips the post, and the empty response string goes straight
				// to parsing.
				if(!sServiceUrl_2.equals("")){
					//获取网络数据
					sPostResponse_2 = NetworkUtil.getPostResponse(KnowledgeExplain.this, sServiceUrl_2, request.toXMLString(KnowledgeExplain.this));
					
					//重定向
					baseResponse_2 = XMLHandlerUtil.getBaseResponse(sPostResponse_2);
					if(baseResponse_2!=null){
						// A non-empty redirect URL is saved with setServiceUrl so later requests
						// go there directly, and the request is posted once more. A redirect in
						// that second response is not followed.
						if(!baseResponse_2.getRedirectUrl().equals("")){
							sServiceUrl_2 = baseResponse_2.getRedirectUrl();
							//保存重定向后的服务地址
							NetworkUtil.setServiceUrl(KnowledgeExplain.this, request.getTransCode(), request.getAction(), sServiceUrl_2);
							//获取网络数据
							sPostResponse_2 = NetworkUtil.getPostResponse(KnowledgeExplain.this, sServiceUrl_2, request.toXMLString(KnowledgeExplain.this));
						}
					}
				}
				
				//获取线程状态
				if(isCancelled()){
					// Returning after a cancel means the shared fields are not touched further;
					// AsyncTask then calls onCancelled instead of onPostExecute.
					return false;
				}
				
				//解析返回的XML数据
				response = XMLHandlerUtil.getUIShowResponse(sPostResponse_2);
				if(response!=null){
					// Files are downloaded only when a general CSV URL is present. Otherwise
					// bDownloadResult stays false and the "加载失败" toast is shown.
					if(!response.getGeneralCsv().equals("")){
						//下载csv文件
						bDownloadResult = downloadCsvFile();
					}
				}	
			}else{

				//获取线程状态
				if(isCancelled()){
					return false;
				}
				
				// A cache record exists, so the stored paths are checked instead of downloading.
				sGeneralPath = SQLiteDBUtil.getInstance(KnowledgeExplain.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(KnowledgeExplain.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(KnowledgeExplain.this).getTemplateDataPath(request);
				if(NorbemexFileUtil.fileIsExists(sGeneralPath)&&NorbemexFileUtil.fileIsExists(sTemplateAttrPath)&&!sTemplateDataPath.equals("")&&NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					bDownloadResult = true;
					bCacheFile = true;
				}else{
					// If any cached file is missing, the record is deleted and the same
					// fetch-and-download steps as the no-cache branch run again.
					SQLiteDBUtil.getInstance(KnowledgeExplain.this).delRequestCache(request);
					//重新获取数据
					String sServiceUrl_2 = "";
					String sPostResponse_2 = "";
					BaseResponse baseResponse_2 = null;
					//网络获取服务地址
					sServiceUrl_2 = NetworkUtil.getServiceUrl(KnowledgeExplain.this, request.getTransCode(), request.getAction());
					if(!sServiceUrl_2.equals("")){
						//获取网络数据
						sPostResponse_2 = NetworkUtil.getPostResponse(KnowledgeExplain.this, sServiceUrl_2, request.toXMLString(KnowledgeExplain.this));
						
						//重定向
						baseResponse_2 = XMLHandlerUtil.getBaseResponse(sPostResponse_2);
						if(baseResponse_2!=null){
							if(!baseResponse_2.getRedirectUrl().equals("")){
								sServiceUrl_2 = baseResponse_2.getRedirectUrl();
								//保存重定向后的服务地址
								NetworkUtil.setServiceUrl(KnowledgeExplain.this, request.getTransCode(), request.getAction(), sServiceUrl_2);
								//获取网络数据
								sPostResponse_2 = NetworkUtil.getPostResponse(KnowledgeExplain.this, sServiceUrl_2, request.toXMLString(KnowledgeExplain.this));
							}
						}
					}
					
					//获取线程状态
					if(isCancelled()){
						return false;
					}
					
					//解析返回的XML数据
					response = XMLHandlerUtil.getUIShowResponse(sPostResponse_2);
					if(response!=null){
						if(!response.getGeneralCsv().equals("")){
							//下载csv文件
							bDownloadResult = downloadCsvFile();
						}
					}	
				}	
			}
			
			//获取线程状态
			if(isCancelled()){
				return false;
			}
			
			//下载成功则读取csv文件
			if(bDownloadResult){
				// The CSVs are parsed off the UI thread; onPostExecute then reads these fields on
				// the UI thread through the load methods.
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				int nCount = sTemplateDataPath.split("\\|").length;
			}

			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				
				// A true result renders the page; a false one, from a failed download or an empty
				// response, shows the "加载失败" toast.
				if(result){
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					lyContent.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(KnowledgeExplain.this, "加载失败", Toast.LENGTH_SHORT).show();
				}							
			}					
		}

		@Override
		protected void onCancelled() {		
			// Restores the refresh button when a task is cancelled, for example when refresh
			// starts a new task while one is running.
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}			
	}
	
	/**
	 * 下载csv文件
	 * @return 下载结果
	 */
	private boolean downloadCsvFile(){
		// b_3 starts true so that a response with no template data files still counts as success.
		boolean b_1 = false;
		boolean b_2 = false;
		boolean b_3 = true;
		// One UUID names every file of this download. Data files are numbered from 1: with UUID u
		// and two files they are template_data_u1.csv and template_data_u2.csv. The path then
		// becomes "dir/template_data_u1.csv|dir/template_data_u2.csv", matching the split used by
		// the cache checks.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(KnowledgeExplain.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(KnowledgeExplain.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0;i<response.getTemplateDataCsvList().size();i++){
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath = sTemplateDataPath + (ConstantUtil.getUiShowCsvCachePath(KnowledgeExplain.this) + sTemplateDataFileNames[i]);
			if(i<response.getTemplateDataCsvList().size()-1){
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}
				


		b_1 = NetworkUtil.downloadFile(KnowledgeExplain.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(KnowledgeExplain.this), sGeneralFileName);
		b_2 = NetworkUtil.downloadFile(KnowledgeExplain.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(KnowledgeExplain.this), sTemplateAttrFileName);
		// Stops at the first data file that fails, leaving b_3 false.
		for(int i = 0;i<response.getTemplateDataCsvList().size();i++){
			b_3 = NetworkUtil.downloadFile(KnowledgeExplain.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(KnowledgeExplain.this), sTemplateDataFileNames[i]);	
			if(!b_3){
				break;
			}
		}		
		
		// The record is stored whatever the download result, using the current nCacheDuration.
		// That value is 0 until loadGeneralInfo has run once.
		SQLiteDBUtil.getInstance(KnowledgeExplain.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		
		// Succeeds only if the general file, the attribute file and every data file downloaded.
		return b_1&&b_2&&b_3;
	}
	
	/**
	 * 加载 通用文件信息
	 */
	private void loadGeneralInfo(){
		//默认缓存14天(秒)
		nCacheDuration = 1209600;
		// The default of 1209600 seconds equals 14*24*60*60. The keys are scanned in order, so
		// with duplicate keys the last value wins.
		String sCacheDuration = "";
		String sDurationUnit = "";
		for(int i = 0;i<generalList.size();i++){
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长")){
				sCacheDuration = info.getValue();	
			}else if(info.getKey().equals("时长单位")){
				sDurationUnit = info.getValue();
			}
		}
		if(!sCacheDuration.equals("")){
			// Applied only for freshly downloaded files. Example: "3" with unit "天" gives 3*86400
			// = 259200 seconds. Any other unit leaves the parsed number as it is, and
			// Integer.parseInt throws on non-numeric text. If the duration key is absent, the
			// default stays and cacheRequestTemp is not called.
			if(!bCacheFile){
				nCacheDuration = Integer.parseInt(sCacheDuration);
				if(sDurationUnit.equals("天")){
					nCacheDuration = nCacheDuration*24*60*60;			
				}
				bCacheFile = true;
				SQLiteDBUtil.getInstance(KnowledgeExplain.this).cacheRequestTemp(request, nCacheDuration);
			}	
		}
	}
	
	/**
	 * 加载 模板属性文件信息
	 */
	private void loadTemplateAttrInfo(){
		// Each known key fills one field, and the last duplicate wins. The subtitle and
		// description are parsed with Html.fromHtml, so their values may carry HTML markup.
		for(int i = 0;i<templateAttrList.size();i++){
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if(info.getKey().equals("标题")){
				txtTitle.setText(info.getValue());				
			}else if(info.getKey().equals("知识点")){
				txtTrainTitle.setText(info.getValue());
			}else if(info.getKey().equals("小说明")){
				txtSubTitle.setText(Html.fromHtml(info.getValue()));	
			}else if(info.getKey().equals("大说明")){
				txtDesc.setText(Html.fromHtml(info.getValue()));
			}else if(info.getKey().equals("视频地址")){
				sVideoUrl = info.getValue();
			}else if(info.getKey().equals("lecture_uid")){
				sLectureUid = info.getValue();
			}else if(info.getKey().equals("视频图标")){
				String sUrl = info.getValue();
				// An empty icon URL falls back to the bundled default icon.
				if(sUrl.equals("")){
					imgIcon.setImageResource(R.drawable.train_default_icon);
				}else{
					// The URL is stored as the tag before the fetch so that onDownloadComplete can
					// tell whether a finished download still belongs to this view. The drawable
					// returned now is shown at once and replaced when the download completes.
					imgIcon.setTag(sUrl);
					Drawable drawable = imageDownloader.getImageDrawable(sUrl);
					imgIcon.setImageDrawable(drawable);
				}
			}
		}
	}
	
	/**
	 * 加载数据文件信息
	 */
	private void loadDataInfo(){
		
	}
	
	@Override
	public void onDownloadComplete(String sUrl, Drawable drawable) {
		// Ignores completions for any URL other than the one currently tagged, such as an older
		// icon after a refresh.
		if((imgIcon.getTag()!=null)&&(imgIcon.getTag().equals(sUrl))){
			imgIcon.setImageDrawable(drawable);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// The cache record is deleted first so the new task's cache check fails and it fetches
			// again. cancel(false) does not interrupt the old task; it stops at its next
			// isCancelled check. Only a RUNNING task is cancelled.
			SQLiteDBUtil.getInstance(KnowledgeExplain.this).delRequestCache(request);
			if(loadingTask!=null&&loadingTask.getStatus() == AsyncTask.Status.RUNNING){
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.btnPlayVideo:
			// Both video buttons do nothing until a video URL has been loaded. Each passes the
			// URL, the lecture_uid and the knowledge-point title shown on screen.
			if(!sVideoUrl.equals("")){
				Intent playVideo = new Intent(KnowledgeExplain.this, PlayVideoActivity.class);
				playVideo.putExtra("video_url", sVideoUrl);
				playVideo.putExtra("lecture_uid", sLectureUid);
				playVideo.putExtra("title", txtTrainTitle.getText().toString());
				startActivity(playVideo);
			}
			break;
		case R.id.btnPlayVideoLine:
			if(!sVideoUrl.equals("")){
				Intent playVideo = new Intent(KnowledgeExplain.this, PlayVideoLineActivity.class);
				playVideo.putExtra("video_url", sVideoUrl);
				playVideo.putExtra("lecture_uid", sLectureUid);
				playVideo.putExtra("title", txtTrainTitle.getText().toString());
				startActivity(playVideo);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Goes straight through finish, so the ActivityUtil removal there also runs on back.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		ActivityUtil.getInstance().delActivity(this);
	}

	@Override
	public void finish() {
		// Deregisters before the framework finishes the activity.
		ActivityUtil.getInstance().delActivity(this);
		
		super.finish();
	}

}
