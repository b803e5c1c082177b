/*
 * Shows a per-question score analysis for one exam, chosen by the ExamUid extra, as a four-column
 * list. On creation it draws whatever CSV files the SQLite cache already points to. It then always
 * starts a LoadingTask that reuses those files or posts the ui_show request, following a redirect
 * URL if the server returns one, and downloads fresh general, template-attribute and template-data
 * CSVs. Both paths end in the same three loaders, run in order: general info sets the cache
 * duration, template attributes set the title, and the data rows fill the list. Refresh drops the
 * cache entry and restarts the task.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TxtClassScoreQuesInfo;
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

public class TrainQuestionAnalysis extends Activity implements View.OnClickListener{
	//常用界面控件
	private ImageButton btnBack;//返回按钮
	private TextView txtTitle;//标题
	private ImageButton btnRefresh;//刷新按钮
	//刷新按钮加载动画
	private AnimationDrawable adLoading; 
	//试题分析 列表
	private ListView lvAnalysis;
	//试题分析 分栏列表展示列宽
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,Double> hmColumnWidth = new HashMap<Integer,Double>();
	
	//UI展示请求接口
	private UIShowRequest request;
	//UI展示响应接口
	private UIShowResponse response;
	//general.csv文件信息
	private ArrayList<GeneralCsvInfo> generalList;
	//template_attr.csv文件信息
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	//template_data.csv文件信息
	private ArrayList<TxtClassScoreQuesInfo> dataInfo;	
	//是否下载成功
	private boolean bDownloadResult = false;
	//general.csv文件路径
	private String sGeneralPath = "";
	//template_attr.csv文件路径
	private String sTemplateAttrPath = "";
	//template_data.csv文件路径
	private String sTemplateDataPath = "";
	//缓存时长
	private int nCacheDuration;
	//是否缓存文件
	private boolean bCacheFile;
	//异步操作类对象
	private LoadingTask loadingTask;
	//标题
	private String sTitle = "";
	//考试唯一标识
	private String sExamUid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil first; both finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_question_analysis);
		
		Intent intStart = getIntent();
		sTitle = intStart.getStringExtra("Title");
		sExamUid = intStart.getStringExtra("ExamUid");
		
		// The request also serves as the cache key for every SQLiteDBUtil lookup, so it is
		// complete before showCacheContent runs; a null ExamUid would be sent as the text
		// "exam_uid=null".
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("txt_class_score_ques");
		request.setParameter("exam_uid=" + sExamUid);
		
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(Html.fromHtml(sTitle));
		
		lvAnalysis = (ListView) this.findViewById(R.id.lvAnalysis);
		
		showCacheContent();
	}
	
	/**
	 * 显示文件缓存内容
	 */
	private void showCacheContent(){
		// Draws at once only when an entry exists and every file it names is still on disk; the
		// empty branch means a partial cache draws nothing. A LoadingTask starts either way, so
		// the list can be drawn twice.
		if(SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).requestAlreadyCache(request,false,false)){
			sGeneralPath = SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).getTemplateDataPath(request);
			
			// Data paths are stored joined by "|", which the regex "\\|" splits back apart; the
			// empty string is rejected first, since splitting it yields one empty path.
			if(!NorbemexFileUtil.fileIsExists(sGeneralPath)
					|| !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					|| sTemplateDataPath.equals("")
					|| !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				
			}else{
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length > 0){
					// Only the first template data file is parsed, even when several were
					// downloaded.
					dataInfo = NorbemexFileUtil.readTxtClassScoreQuesInfoCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				
				loadGeneralInfo();
				
				loadTemplateAttrInfo();
				
				loadQuestionAnalysisInfo();
			}
		}
		
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 在后台线程调用，下载csv文件到指定目录下并记录到缓存
	 * @return true:全部文件下载成功 / false:存在文件下载失败
	 */
	private boolean downloadCsvFile(){
		// Runs on the task's background thread and overwrites the three path fields read later.
		// One UUID ties a download's names together: with two data CSVs and UUID u the data path
		// becomes "<dir>template_data_u1.csv|<dir>template_data_u2.csv", since i + 1 is appended
		// to the string.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(TrainQuestionAnalysis.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(TrainQuestionAnalysis.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		
		for(int i = 0;i < response.getTemplateDataCsvList().size();i++){
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(TrainQuestionAnalysis.this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}
		
		bGeneralResult = NetworkUtil.downloadFile(TrainQuestionAnalysis.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(TrainQuestionAnalysis.this), sGeneralFileName);
		
		bTemplateAttrResult = NetworkUtil.downloadFile(TrainQuestionAnalysis.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(TrainQuestionAnalysis.this), sTemplateAttrFileName);
		
		// Stops at the first failed data file; later ones are not attempted.
		for(int i = 0;i < response.getTemplateDataCsvList().size();i++){
			if(!NetworkUtil.downloadFile(TrainQuestionAnalysis.this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(TrainQuestionAnalysis.this), sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The entry is recorded whatever the results, with the current time and whatever
		// nCacheDuration holds (0 until loadGeneralInfo has run once); the file-existence checks
		// filter out failed downloads later.
		SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * general.csv文件，加载通用公共信息
	 */
	private void loadGeneralInfo(){
		// Durations are in seconds: 60*60*24*14 = 1209600, i.e. 14 days. The value is reset on
		// every call; a server value replaces it only when the 缓存时长 (cache duration) key is
		// present and bCacheFile is false.
		nCacheDuration = 60 * 60 * 24 * 14;//默认缓存时长为14天
		
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		// If a key repeats, the last row wins.
		for(int i = 0;i < generalList.size();i++){
			GeneralCsvInfo gi = generalList.get(i);
			
			if(gi.getKey().equals("缓存时长")){
				sCacheDuration = gi.getValue();
			}
			else if(gi.getKey().equals("时长单位")){
				sDurationUnit = gi.getValue();
			}
		}
		
		if(!sCacheDuration.equals("")){
			// doInBackground sets bCacheFile when it reuses valid cached files, so that entry's
			// duration is not registered again.
			if(!bCacheFile){
				// Integer.parseInt throws NumberFormatException on a non-integer value. With unit
				// 天 (day), "7" becomes 7*24*60*60 = 604800 seconds; any other unit leaves the
				// number unconverted.
				nCacheDuration = Integer.parseInt(sCacheDuration);
				if(sDurationUnit.equals("天")){
					nCacheDuration = nCacheDuration * 24 * 60 * 60;
				}
				
				bCacheFile = true;
				
				SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).cacheRequestTemp(request, nCacheDuration);
			}
		}
	}
	
	/**
	 * template_attr.csv文件，加载模版属性信息
	 */
	private void loadTemplateAttrInfo(){
		// Only the 标题 (title) key is used; it replaces the intent's title and is parsed as HTML
		// like it.
		for(int i = 0;i < templateAttrList.size();i++){
			TemplateAttrCsvInfo tai = templateAttrList.get(i);
			
			if(tai.getKey().equals("标题")){
				txtTitle.setText(Html.fromHtml(tai.getValue()));
			}
		}
	}
	
	/**
	 * 加载试题分析
	 */
	private void loadQuestionAnalysisInfo(){
		// Widths must exist before getColumDataStyle reads them; a missing key fails when the
		// Double is unboxed. Columns 0–3 hold the question title, total score, average score and
		// rate, keyed column0 to column3 for ListViewHeadAdapter.
		hmColumnWidth.put(0, 11.0);
		hmColumnWidth.put(1, 2.4);
		hmColumnWidth.put(2, 3.6);
		hmColumnWidth.put(3, 3.6);
		
		ArrayList<HashMap<String,NorbemexHSListViewDataStyles>> itemList = new ArrayList<HashMap<String,NorbemexHSListViewDataStyles>>();
		
		// Expects dataInfo to have been set by one of the CSV reads.
		for(int i = 0;i < dataInfo.size();i++){
			TxtClassScoreQuesInfo tcsqi = dataInfo.get(i);
			
			HashMap<String,NorbemexHSListViewDataStyles> hmItem = new HashMap<String,NorbemexHSListViewDataStyles>();
			NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();
			int nColor = getResources().getColor(R.color.black_2A2A2A);
			
			dataStyle = getColumDataStyle(0,tcsqi.getTitle(),nColor);
			hmItem.put("column0", dataStyle);
	    	
			dataStyle = getColumDataStyle(1,tcsqi.getTotalScore(),nColor);
			hmItem.put("column1", dataStyle);
			
			dataStyle = getColumDataStyle(2,tcsqi.getAvgScore(),nColor);
			hmItem.put("column2", dataStyle);
			
			dataStyle = getColumDataStyle(3,tcsqi.getRateScore(),nColor);
			hmItem.put("column3", dataStyle);
			
			itemList.add(hmItem);
		}
		
		// Each call installs a new adapter, so the task's rows fully replace rows drawn from the
		// cache.
		ListViewHeadAdapter adapter = new ListViewHeadAdapter(TrainQuestionAnalysis.this, itemList);
		this.lvAnalysis.setAdapter(adapter);
	}
	
	/**
	 * Pixel width is the relative width times 15, truncated to int and converted as sp, plus 10
	 * dp; column 0 gives spTopx(165) + dpTopx(10).
	 */
	private NorbemexHSListViewDataStyles getColumDataStyle(int colum,String text,int color){
		NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();
		
		dataStyle.setText(text);
		
		int columWidth = NorbemexAppUtil.spTopx(TrainQuestionAnalysis.this, (int) (hmColumnWidth.get(colum) * 15)) + NorbemexAppUtil.dpTopx(TrainQuestionAnalysis.this, 10);
		dataStyle.setWidth(columWidth);
		
		dataStyle.setColor(color);
		return dataStyle;
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.btnBack:{
				finish();
				break;
			}
			case R.id.btnRefresh:{
				// Deleting the entry first makes the new task's cache check fail, forcing a
				// network fetch.
				SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).delRequestCache(request);
				
				// cancel(false) does not interrupt the thread. The old task stops at its next
				// isCancelled check, and AsyncTask then calls onCancelled instead of
				// onPostExecute, so its results are not drawn.
				if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING)
					loadingTask.cancel(false);
				
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
			}
			default:{
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a running task so its onPostExecute does not draw into the destroyed activity.
		if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING)
			loadingTask.cancel(false);
		
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * onPreExecute starts the refresh animation on the UI thread. doInBackground fills the path
	 * fields and parsed CSV lists. onPostExecute or onCancelled restores the button, and only
	 * onPostExecute draws.
	 */
	private class LoadingTask extends AsyncTask<Object,Object,Boolean>{

		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				btnRefresh.setEnabled(false);
				// The load animation becomes the background and the image is cleared so it shows;
				// the cast below relies on that background being an AnimationDrawable.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Resets both flags for this run; bCacheFile ends true only when valid cached files
			// are reused.
			bCacheFile = false;
			bDownloadResult = false;
			
			if(!SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).requestAlreadyCache(request, false, true)){
				String sResponse = "";
				
				String sServiceUrl = NetworkUtil.getServiceUrl(TrainQuestionAnalysis.this, request.getTransCode(), request.getAction());
				
				if(!sServiceUrl.equals("")){
					// If the reply carries a non-empty redirect URL, that URL is stored for this
					// transCode and action and the request is posted again. With no service URL
					// the response stays empty.
					sResponse = NetworkUtil.getPostResponse(TrainQuestionAnalysis.this, sServiceUrl, request.toXMLString(TrainQuestionAnalysis.this));
					
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						
						NetworkUtil.setServiceUrl(TrainQuestionAnalysis.this, request.getTransCode(), request.getAction(), sServiceUrl);
						
						sResponse = NetworkUtil.getPostResponse(TrainQuestionAnalysis.this, sServiceUrl, request.toXMLString(TrainQuestionAnalysis.this));
					}
				}
				
				if(isCancelled()){
					return false;
				}
				
				// A null response or one without a general CSV URL means no download and a false
				// result.
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				//下载文件
				if(response != null && !response.getGeneralCsv().equals(""))
					bDownloadResult = downloadCsvFile();
			}
			else{
				if(isCancelled()){
					return false;
				}
				
				sGeneralPath = SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).getTemplateDataPath(request);
				
				// All three paths and every "|"-separated data file must be on disk before the
				// cached files are reused without downloading.
				if(NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					bDownloadResult = true;
					bCacheFile = true;
				}else{
					// Any missing file drops the entry; the same fetch-and-download sequence as
					// the uncached branch then runs.
					SQLiteDBUtil.getInstance(TrainQuestionAnalysis.this).delRequestCache(request);
					String sResponse = "";
					
					String sServiceUrl = NetworkUtil.getServiceUrl(TrainQuestionAnalysis.this, request.getTransCode(), request.getAction());
					
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(TrainQuestionAnalysis.this, sServiceUrl, request.toXMLString(TrainQuestionAnalysis.this));
						
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							
							NetworkUtil.setServiceUrl(TrainQuestionAnalysis.this, request.getTransCode(), request.getAction(), sServiceUrl);
							
							sResponse = NetworkUtil.getPostResponse(TrainQuestionAnalysis.this, sServiceUrl, request.toXMLString(TrainQuestionAnalysis.this));
						}
					}
					
					if(isCancelled()){
						return false;
					}
					
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					//下载文件
					if(response != null && !response.getGeneralCsv().equals(""))
						bDownloadResult = downloadCsvFile();
				}
			}
			
			// Checked again after network work, so a task cancelled meanwhile skips parsing.
			if(isCancelled()){
				return false;
			}
			
			// Parsing happens here on the background thread, leaving only UI work to
			// onPostExecute.
			if(bDownloadResult){
				//读取文件
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length > 0){
					dataInfo = NorbemexFileUtil.readTxtClassScoreQuesInfoCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				// adLoading is cleared after restoring the button, so the restore runs at most
				// once per animation.
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				
				//更新页面UI
				if(result){
					// Same order as in showCacheContent; on a false result the previously drawn
					// rows and title stay.
					loadGeneralInfo();
					
					loadTemplateAttrInfo();
					
					loadQuestionAnalysisInfo();
				}
			}
		}
		
		@Override
		protected void onCancelled(){
			// Runs instead of onPostExecute after cancel, re-enabling the button without drawing
			// anything.
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
}
