/*
 * Shows a summary screen of up to six tabs, each loading a content page URL in a WebView, with a
 * title and a switch-school link driven by CSV files the server names. onCreate builds a
 * UIShowRequest from the intent extras. showCacheContent then paints any cached CSVs at once and
 * always starts a LoadingTask. That task either reuses cached files or posts the request, follows
 * a redirect URL and downloads fresh CSVs, filling the shared path fields and lists on its worker
 * thread. onPostExecute then runs loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo in that
 * order on the UI thread; refresh, or a school returned from the switch screen, drops the cache
 * entry and restarts the task.
 */
package com.norbemex.wisdom.teaching.information.news_sc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ScSummaryBlockListInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

public class ScSummary extends Activity implements OnClickListener{
	/**
	 * Set by doInBackground: true only when all three CSV kinds are present locally, either from a
	 * valid cache entry or a complete download.
	 */
	private boolean bDownloadResult = false;
	/**
	 * True once the cache duration for the current request is settled; reset at the start of each
	 * task run and set at once on a cache hit, so loadGeneralInfo writes the duration to the
	 * database at most once per run.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds, e.g. the 14-day default is 24*60*60*14 = 1209600.
	 */
	private int nCacheDuration;
	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * The three CSV paths are shared between the worker thread and the UI thread;
	 * sTemplateDataPath holds one or more data file paths joined by '|'.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * Defaults for the switch-school launch, overwritten by the matching template_attr keys when
	 * present.
	 */
	private String sReplaceCmd = "ui_show";
	private String sReplaceAction = "scsummary_switch_school_list";
	private String sReplaceParameter = "";
	private String errHtmlPath = "file:///android_asset/error.htm";
	private AnimationDrawable adLoading;
	private ImageButton btnRefresh;
	private ImageView imgReplaceSchool;
	private LoadingTask loadingTask;
	private UIShowRequest request;
	private UIShowResponse response;
	private WebView webView;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<ScSummaryBlockListInfo> dataInfoList;
	private TextView txtTitle;
	/**
	 * Parallel arrays indexed by tab position 0 to 5: each tab's container, label, underline and
	 * content URL; urls is sized to the number of shown tabs, so it can be shorter than the
	 * others.
	 */
	private RelativeLayout[] relatLayouts;
	private TextView[] txts;
	private View[] views;
	private String[] urls;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and removed again in both finish and onDestroy.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sc_summary);
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton)this.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		webView = (WebView)this.findViewById(R.id.webView1);
		webView.setWebViewClient(new MyWebViewClient());
		txtTitle = (TextView)this.findViewById(R.id.txtTitle);
		RelativeLayout ry1 = (RelativeLayout)this.findViewById(R.id.ry1);
		ry1.setOnClickListener(this);
		RelativeLayout ry2 = (RelativeLayout)this.findViewById(R.id.ry2);
		ry2.setOnClickListener(this);
		RelativeLayout ry3 = (RelativeLayout)this.findViewById(R.id.ry3);
		ry3.setOnClickListener(this);
		RelativeLayout ry4 = (RelativeLayout)this.findViewById(R.id.ry4);
		ry4.setOnClickListener(this);
		RelativeLayout ry5 = (RelativeLayout)this.findViewById(R.id.ry5);
		ry5.setOnClickListener(this);
		RelativeLayout ry6 = (RelativeLayout)this.findViewById(R.id.ry6);
		ry6.setOnClickListener(this);
		imgReplaceSchool = (ImageView)this.findViewById(R.id.imgReplaceSchool);
		this.findViewById(R.id.lyReplaceSchool).setOnClickListener(this);
		// The order of these arrays must match the ry1 to ry6 cases in onClick, which pass indexes
		// 0 to 5.
		relatLayouts = new RelativeLayout[]{ry1,ry2,ry3,ry4,ry5,ry6};
		TextView txt1 = (TextView)this.findViewById(R.id.txt1);
		View view1 = this.findViewById(R.id.view1);
		TextView txt2 = (TextView)this.findViewById(R.id.txt2);
		View view2 = this.findViewById(R.id.view2);
		TextView txt3 = (TextView)this.findViewById(R.id.txt3);
		View view3 = this.findViewById(R.id.view3);
		TextView txt4 = (TextView)this.findViewById(R.id.txt4);
		View view4 = this.findViewById(R.id.view4);
		TextView txt5 = (TextView)this.findViewById(R.id.txt5);
		View view5 = this.findViewById(R.id.view5);
		TextView txt6 = (TextView)this.findViewById(R.id.txt6);
		View view6 = this.findViewById(R.id.view6);
		txts = new TextView[]{txt1,txt2,txt3,txt4,txt5,txt6};
		views = new View[]{view1,view2,view3,view4,view5,view6};
		
		// The extras are also kept in fields because doInBackground copies them into request again
		// on every run, which is how a changed sParameter reaches the server.
		sCommand = this.getIntent().getStringExtra("cmd");
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		showCacheContent();
	}
	
	/** 
	 * 显示缓存的内容
	 */
	private void showCacheContent() {
		// Paints cached content immediately if the entry and all its files exist; the task started
		// below runs either way, so cached content is replaced once it finishes.
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)){
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if(NorbemexFileUtil.fileIsExists(sGeneralPath)
					 && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					 && !sTemplateDataPath.equals("")
					 && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length > 0){
					// Only the first data CSV feeds the tabs; e.g. a path value 'a.csv|b.csv'
					// reads a.csv.
					dataInfoList = NorbemexFileUtil.readScSummaryBlockCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * @Description 下载csv文件
	 */
	private boolean downloadCsvFile(){
		// One UUID ties the files of a download together and is the key passed to addRequestTemp;
		// data files get a 1-based suffix, so two entries give template_data_<uid>1.csv and
		// template_data_<uid>2.csv, and sTemplateDataPath becomes their two full paths joined by
		// '|'.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv"; 
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv"; 
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String sTemplateDataFileNames[] = new String[response.getTemplateDataCsvList().size()];
		int i;
		for(i = 0; i < response.getTemplateDataCsvList().size(); i++){
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			// '|' goes only between entries, never after the last one.
			if(i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		// Stops at the first failed data file; later files are not attempted.
		for(i = 0; i < response.getTemplateDataCsvList().size(); i++){
			if(!NetworkUtil.downloadFile(this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}
		// The entry is recorded whether or not the downloads succeeded, with the nCacheDuration
		// held at this moment; loadGeneralInfo later stores the duration read from the general
		// CSV.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, 
				sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * @Description 加载general信息
	 */
	private void loadGeneralInfo(){
		//设置默认缓存时间为14天
		nCacheDuration = 24*60*60*14;
		// Scans every row; if a key repeats, the last value wins.
		String sCacheDuration = "";
		String sDurationUnit = "";
		for(int i = 0; i < generalList.size(); i++){
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长")){
				sCacheDuration = info.getValue();
			}else if(info.getKey().equals("时长单位")){
				sDurationUnit = info.getValue();
			}
		}
		// Applies only when the CSV gives a duration that was not already settled this run; a
		// value that is not an integer makes parseInt throw NumberFormatException. Example: 3 with
		// unit 天 gives 3*86400 = 259200 seconds, while any other unit leaves 3 as it is.
		if(!sCacheDuration.equals("") && !bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")){
				nCacheDuration = nCacheDuration*24*60*60;
			}
			bCacheFile = true;
			//CSV文件已经下载到本地以后，更新缓存时间
			SQLiteDBUtil.getInstance(ScSummary.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * @Description 加载template_attr信息
	 */
	private void loadTemplateAttrInfo(){
		// Keys absent from the CSV leave the current title and the switch-school defaults
		// unchanged; a repeated key keeps its last value.
		for(int i = 0; i < templateAttrList.size(); i++){
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if(info.getKey().equals("标题")){
				txtTitle.setText(info.getValue());
			}else if(info.getKey().equals("切换学校_cmd")){
				sReplaceCmd = info.getValue();
			}else if(info.getKey().equals("切换学校_action")){
				sReplaceAction = info.getValue();
			}else if(info.getKey().equals("切换学校_action_parameter")){
				sReplaceParameter = info.getValue();
			}
		}
	}
	
	/**
	 * @Description 加载datainfo信息
	 */
	private void loadDataInfo(){
		// Shows at most six tabs: eight blocks give six tabs and a urls array of six, and the
		// extra blocks are dropped.
		int maxRow = dataInfoList.size();
		if(maxRow > relatLayouts.length){
			maxRow = relatLayouts.length;
		}
		urls = new String[maxRow];
		// a school chosen before may have had more pages: its extra tabs go away
		for(int i = 0; i < relatLayouts.length; i++){
			relatLayouts[i].setVisibility(View.GONE);
		}
		for(int i = 0; i < maxRow; i++){
			ScSummaryBlockListInfo info = dataInfoList.get(i);
			relatLayouts[i].setVisibility(View.VISIBLE);
			txts[i].setText(info.getTitle());
			urls[i] = info.getContentPageUrl();
		}
		imgReplaceSchool.setVisibility(View.VISIBLE);
		// Selects the first tab, which loads its page; with no blocks every tab stays hidden and
		// the WebView keeps its current page.
		if(maxRow > 0){
			changeView(0);
		}
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Request code 1 matches the switch-school launch in onClick, and result code 1 marks a school
	 * chosen there; the stored school_id becomes the new parameter, then the refresh click drops
	 * the cache entry and reloads with it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == 1){
			sParameter = "school_id=" + SharedPreferencesUtil.getString(this, "school_id", "");
			btnRefresh.performClick();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.txtTitle:
		case R.id.lyReplaceSchool:
		case R.id.imgReplaceSchool:
			Intent intent = new Intent(this,ScSummarySwitchSchoolList.class);
			intent.putExtra("cmd", sReplaceCmd);
			intent.putExtra("action", sReplaceAction);
			intent.putExtra("parameter", sReplaceParameter);
			this.startActivityForResult(intent, 1);
			break;
		case R.id.btnRefresh:
			// Deleting the entry first makes the new task treat the request as uncached and go to
			// the network. A running task is cancelled without interrupting its thread, so it
			// returns early at its next isCancelled check, and its onCancelled restores the
			// button.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if(loadingTask != null && loadingTask.getStatus() == Status.RUNNING){
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		// Tab containers map to indexes 0 to 5 of the parallel arrays.
		case R.id.ry1:
			this.changeView(0);
			break;
		case R.id.ry2:
			this.changeView(1);
			break;
		case R.id.ry3:
			this.changeView(2);
			break;
		case R.id.ry4:
			this.changeView(3);
			break;
		case R.id.ry5:
			this.changeView(4);
			break;
		case R.id.ry6:
			this.changeView(5);
			break;
		default:
			break;
		}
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
	 * Highlights tab num in green and resets the rest to black text on gray; only the selected tab
	 * loads a page, and only when urls has an entry at that index, so a tab past the shown count
	 * loads nothing.
	 */
	private void changeView(int num){
		for(int i = 0; i < views.length; i++){
			if(i == num){
				txts[i].setTextColor(this.getResources().getColor(R.color.green_14b50c));
				views[i].setBackgroundColor(this.getResources().getColor(R.color.green_14b50c));
				if(i < urls.length){
					webView.loadUrl(urls[i]);
				}
			}else{
				txts[i].setTextColor(this.getResources().getColor(R.color.black_2A2A2A));
				views[i].setBackgroundColor(this.getResources().getColor(R.color.gray_E1E1E1));
			}
		}
	}
	
	private class MyWebViewClient extends WebViewClient{

		/**
		 * Returning true keeps the WebView from following links clicked inside a page; only
		 * changeView and the error handler load URLs.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// While LoadingTask runs it owns the refresh button's loading animation, so page loads
			// touch the button only when no task is running.
			if(loadingTask == null || loadingTask.getStatus() != Status.RUNNING){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Restores the refresh icon after a page load, again only when no task holds the
			// button.
			if(loadingTask == null || loadingTask.getStatus() != Status.RUNNING){
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Replaces any failed page with the bundled error page.
			view.loadUrl(errHtmlPath);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}
	
	/**
	 * Runs one load: onPreExecute turns the refresh button into an animation, doInBackground
	 * fetches or reuses the CSVs and reads them into the lists, and onPostExecute or onCancelled
	 * restores the button.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Resets the per-run flags and rebuilds the request from the fields, so a new school
			// parameter is used.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			
			// No cache entry: post the request to the stored service URL; if the reply carries a
			// redirect URL, save it for this trans code and action and post again there. An empty
			// service URL leaves the response empty.
			if(!SQLiteDBUtil.getInstance(ScSummary.this).requestAlreadyCache(request, false, true)){
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(ScSummary.this, request.getTransCode(), request.getAction());
				if(!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(ScSummary.this, sServiceUrl, request.toXMLString(ScSummary.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ScSummary.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ScSummary.this, sServiceUrl, request.toXMLString(ScSummary.this));
					}
				}
				if(isCancelled()){
					return false;
				}
				// Downloads only when the response parses and names a general CSV; otherwise
				// bDownloadResult stays false.
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if(response != null && !response.getGeneralCsv().equals("")){
					bDownloadResult = downloadCsvFile();
				}
			}else{
				if(isCancelled()){
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(ScSummary.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(ScSummary.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(ScSummary.this).getTemplateDataPath(request);
				// Cache entry found: reuse it only if every listed file is still on disk;
				// otherwise drop the entry and fetch as in the branch above.
				if(NorbemexFileUtil.fileIsExists(sGeneralPath)
						 && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						 && !sTemplateDataPath.equals("")
						 && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					bDownloadResult = true;
					bCacheFile = true;
				}else{
					SQLiteDBUtil.getInstance(ScSummary.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(ScSummary.this, request.getTransCode(), request.getAction());
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(ScSummary.this, sServiceUrl, request.toXMLString(ScSummary.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(ScSummary.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(ScSummary.this, sServiceUrl, request.toXMLString(ScSummary.this));
						}
					}
					if(isCancelled()){
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if(response != null && !response.getGeneralCsv().equals("")){
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			
			// The lists are read here on the worker thread, so onPostExecute only has to apply
			// them to views.
			if(isCancelled()){
				return false;
			}else{
				if(bDownloadResult){
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if(sTemplateDataPath.split("\\|").length > 0){
						dataInfoList = NorbemexFileUtil.readScSummaryBlockCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				// Any server pop-up message is shown whether or not the load succeeded.
				if(response != null && !response.getPopMsg().equals("")){
					Toast.makeText(ScSummary.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// On failure the views keep whatever showCacheContent or an earlier run put there,
				// and a load-failed toast appears.
				if(result){
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				}else{
					Toast.makeText(ScSummary.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			// Same button restore as in onPostExecute, needed because a cancelled task never
			// reaches onPostExecute.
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
