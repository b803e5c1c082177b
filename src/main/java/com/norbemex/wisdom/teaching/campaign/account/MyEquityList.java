/*
 * Shows a list of equity entries for one product, built from CSV files that a ui_show request with
 * action ecard_show_my_ecard_list points to. onCreate builds the request from the Title and
 * ProductId extras. showCacheContent then draws any cached CSV set at once and starts
 * QueryEquityListTask, which on a worker thread either reuses the cached files or posts the
 * request and downloads fresh CSVs, then parses them. onPostExecute feeds the parsed lists through
 * loadGeneralInfo and loadEquityDataInfo into the adapter and switches among the loading, error
 * and content views. The path fields, parsed lists, response and flags are shared state: the
 * background step writes them and the UI thread reads them afterwards.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.EquityDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 我的权益列表
 */
public class MyEquityList extends Activity implements View.OnClickListener, NorbemexListView.OnItemClickListener {

	// UI
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtTitle;

	private NorbemexListView lvEquity;
	/**
	 * Row maps handed to adapterEquity; loadEquityDataInfo refills this same instance in place, so
	 * the adapter keeps a valid reference.
	 */
	private ArrayList<HashMap<String,Object>> equityItemList;
	private NorbemexListViewAdapter adapterEquity;

	private Button btnReload;
	private View vCommonLoad;
	private View vCommonError;
	private ScrollView svContent;

	private AnimationDrawable adLoading;

	private DialogUtil.CommonDialog commonDialog;

	// 网络通信
	private QueryEquityListTask queryTask;
	/**
	 * Built once in onCreate and used both as the network body and as the key for every cache
	 * lookup, delete and insert in SQLiteDBUtil.
	 */
	private UIShowRequest request;
	private UIShowResponse response;
	/**
	 * Outcome of the last background run: true when a complete CSV set, cached or downloaded, is
	 * ready to parse.
	 */
	private boolean bDownloadResult;

	// 配置参数
	private String sTitle;
	private String sProductId;

	// 数据
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<EquityDataCsvInfo> equityDataList;

	// 文件路径
	private String sGeneralPath = "";
	/**
	 * The template data path may hold several file paths joined by '|'; only the first one is
	 * parsed into equityDataList.
	 */
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";

	// 临时变量
	private boolean bCacheFile;
	/**
	 * bCacheFile stops loadGeneralInfo from writing the cache duration a second time once set; the
	 * task clears it at the start of each run and sets it when valid cached files are reused.
	 */
	private int nCacheDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; both finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_equity_list);

		// 获取传入参数
		sTitle = getIntent().getStringExtra("Title");
		sProductId = getIntent().getStringExtra("ProductId");

		// 网络通信
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("ecard_show_my_ecard_list");
		request.setParameter("product_id=" + sProductId);

		// 界面显示
		commonDialog = new DialogUtil.CommonDialog(MyEquityList.this,false,null);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(sTitle);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		
		svContent = (ScrollView) findViewById(R.id.svContent);
		lvEquity = (NorbemexListView) findViewById(R.id.lvEquity);
		lvEquity.setOnItemClickListener(this);
		equityItemList = new ArrayList<HashMap<String,Object>>();
		adapterEquity = new NorbemexListViewAdapter(MyEquityList.this, lvEquity, equityItemList);
		lvEquity.setInset(false);
		lvEquity.setAdapter(adapterEquity);

		// Starts with only the loading view showing; showCacheContent or the task's result
		// replaces it.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);

		// 显示已缓存内容，并开始读取最新数据
		this.showCacheContent();
	}

	/**
	 * 显示已缓存内容
	 */
	private void showCacheContent() {
		// 读取已缓存内容
		if (SQLiteDBUtil.getInstance(MyEquityList.this).requestAlreadyCache(request, false, false)) {
			// A cached set is shown only if the general and template attribute files exist, the
			// data path is non-empty and every '|'-separated data file exists.
			sGeneralPath = SQLiteDBUtil.getInstance(MyEquityList.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(MyEquityList.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(MyEquityList.this).getTemplateDataPath(request);

			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				// 读取最新数据
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if(sTemplateDataPath.split("\\|").length > 0){
					// Only the first data file feeds the list; for example, from a.csv|b.csv only
					// a.csv is read.
					equityDataList = NorbemexFileUtil.readEquityDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}

				this.loadGeneralInfo();
				this.loadEquityDataInfo();
				
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
			}
		}

		// 开始异步更新信息
		queryTask = new QueryEquityListTask();
		// The task always runs, even after cached content is shown, so the screen updates when
		// newer data arrives.
		queryTask.execute();
	}

	
	/* 子线程中方法 */

	/**
	 * 网络访问后，下载CSV文件
	 */
	private boolean downloadCsvFile(){
		boolean bResult = false;
		// One random UUID names every file of this download, so earlier files are not overwritten;
		// with two data CSVs the joined path becomes
		// dir/template_data_<uuid>1.csv|dir/template_data_<uuid>2.csv.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(MyEquityList.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(MyEquityList.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0;i < response.getTemplateDataCsvList().size();i++){
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(MyEquityList.this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}

		// Stays true when the response lists no data CSVs; the loop below stops at the first
		// failed download.
		boolean bTemplateDataResult = true;

		//下载文件
		boolean bGeneralResult = NetworkUtil.downloadFile(MyEquityList.this, response.getGeneralCsv(),ConstantUtil.getUiShowCsvCachePath(MyEquityList.this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(MyEquityList.this, response.getTemplateAttrCsv(),ConstantUtil.getUiShowCsvCachePath(MyEquityList.this), sTemplateAttrFileName);
		for(int i = 0;i < response.getTemplateDataCsvList().size();i++){
			if(!NetworkUtil.downloadFile(MyEquityList.this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(MyEquityList.this), sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}


		// 存入数据库
		SQLiteDBUtil.getInstance(MyEquityList.this).addRequestTemp(
				sUID,
				request,
				sGeneralPath,
				sTemplateAttrPath, 
				sTemplateDataPath, 
				DateTimeUtil.getNowTime(), 
				0);

		// The request record with these paths is stored before this check, whatever the downloads
		// returned. The result is true only when the general, template attribute and all data
		// downloads succeeded.
		if(bGeneralResult && bTemplateAttrResult && bTemplateDataResult){
			bResult = true;
		}

		return bResult;
	}

	/**
	 * 从general.csv中获取信息
	 */
	private void loadGeneralInfo(){
		// Default of 14 days counted in seconds (1,209,600); it is written to the database only
		// when general.csv supplies a duration.
		nCacheDuration = (14 * 24 * 60 * 60);
		String sKey = "";
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Scans every row; if a key repeats, the last value wins.
		for(int nCount = 0;nCount < generalList.size();nCount++){
			GeneralCsvInfo info = generalList.get(nCount);
			sKey = info.getKey();
			if(sKey.equals("缓存时长")){
				sCacheDuration = info.getValue();
			}else if(sKey.equals("时长单位")){
				sDurationUnit = info.getValue();
			}
		}


		// Writes at most once per task run, because bCacheFile blocks a second write and is
		// already true when cached files were reused. Example: duration 3 with unit 天 gives
		// 3*24*60*60 = 259200. Any other unit keeps the number unchanged. A non-numeric value
		// makes Integer.parseInt throw.
		if(!sCacheDuration.equals("") && !bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);

			if(sDurationUnit.equals("天")){
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}

			bCacheFile = true;
			SQLiteDBUtil.getInstance(MyEquityList.this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * 从template_data.csv中获取信息
	 */
	private void loadEquityDataInfo(){
		EquityDataCsvInfo info;
		HashMap<String, Object> hmItem;
		// Clears and refills the list the adapter holds, then notifyDataSetChanged redraws it;
		// each row takes the icon, title as text and subtitle as value2.
		equityItemList.clear();
		for(int nCount = 0;nCount < equityDataList.size();nCount++){
			info = equityDataList.get(nCount);
			hmItem = new HashMap<String, Object>();
			hmItem.put("icon", info.getIcon());
			hmItem.put("text", info.getTitle());
			hmItem.put("value2", info.getSubTitle());
			// These keys are the fields NorbemexListViewAdapter reads for each row.
			hmItem.put("arrow", true);

			equityItemList.add(hmItem);
		}

		adapterEquity.notifyDataSetChanged();
	}

	
	/* 监听器实现 */

	/**
	 * OnItemClickListener
	 */
	@Override
	public void onItemClick(View view, int nRowIndex, int nItemIndex,
			boolean bIsLastLine) {
		// nItemIndex maps directly to equityDataList. Any exception, such as an out-of-range
		// index, is caught and the click does nothing. Request code 0 is the one onActivityResult
		// checks.
		synchronized (equityDataList) {
			try{
				EquityDataCsvInfo info = equityDataList.get(nItemIndex);
				Intent equity = new Intent(MyEquityList.this,MyEquityDetail.class);
				equity.putExtra("Title", sTitle);
				equity.putExtra("Command", info.getCommand());
				equity.putExtra("Action", info.getAction());
				equity.putExtra("Parameter", info.getParameter());
				startActivityForResult(equity,0);
			}catch(Exception eOut){

			}
		}
	}


	/**
	 * OnClickListener
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			if(svContent.getVisibility() != View.VISIBLE){// 界面不是Visible时，则显示Loading界面
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.GONE);
			}

			// Removes the cached record for this request before a fresh task starts.
			SQLiteDBUtil.getInstance(MyEquityList.this).delRequestCache(request);

			//关闭正在运行的线程
			if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING){
				queryTask.cancel(true);
			}

			queryTask = new QueryEquityListTask();
			queryTask.execute();
			break;
		case R.id.btnReload:
			// Reload shares the refresh path, including the cache delete and task restart.
			btnRefresh.performClick();
			break;
		}

	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data){ 
		// When the detail screen reports RESULT_OK, this screen passes RESULT_OK on to its own
		// caller and reloads the list.
		if(nRequestCode == 0 && nResultCode == Activity.RESULT_OK){
			this.setResult(Activity.RESULT_OK);
			btnRefresh.performClick();
		}

		super.onActivityResult(nRequestCode, nResultCode, data);
	}

	/**
	 * 重写onBackPressed方法
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 重写onDestroy
	 */
	@Override
	protected void onDestroy() {
		//关闭正在运行的线程
		if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING){
			queryTask.cancel(true);
		}


		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	/**
	 * 重写finish()
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}


	/**
	 * Background refresh: onPreExecute locks the refresh button, doInBackground picks the cached
	 * or network route and parses the CSVs, and onPostExecute applies the result on the UI thread.
	 */
	private class QueryEquityListTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				btnRefresh.setEnabled(false);
				// The spinner replaces the refresh icon only while content is visible; otherwise
				// the full-screen loading view is already showing.
				if(svContent.getVisibility() == View.VISIBLE){
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
					btnRefresh.setImageDrawable(null);
					adLoading = (AnimationDrawable)btnRefresh.getBackground();
					adLoading.start();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			String sResponse;
			// Both flags are reset so each run reports only its own outcome.
			bCacheFile = false;
			bDownloadResult = false;
			// A cached record whose files are all present is reused without network access; a
			// record with missing files is deleted and the request is posted again.
			if (SQLiteDBUtil.getInstance(MyEquityList.this).requestAlreadyCache(request, false, true)) {
				if(isCancelled()){
					return false;
				}

				sGeneralPath = SQLiteDBUtil.getInstance(MyEquityList.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(MyEquityList.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(MyEquityList.this).getTemplateDataPath(request);

				if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					bDownloadResult = true;
					bCacheFile = true;
				}else{
					SQLiteDBUtil.getInstance(MyEquityList.this).delRequestCache(request);

					//网络交易
					sResponse = "";
					// An empty service URL leaves the response text empty for the XML parser.
					String sServiceUrl = NetworkUtil.getServiceUrl(MyEquityList.this, NorbemexEnumUtil.TransCode.UIShow.toString(), "ecard_show_my_ecard_list");
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(MyEquityList.this, sServiceUrl, request.toXMLString(MyEquityList.this));
					}

					// Checked after the blocking post, so a cancelled task skips parsing and
					// downloading.
					if(isCancelled()){
						return false;
					}

					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					// A missing response or an empty general CSV link leaves bDownloadResult
					// false.
					if(response != null && !response.getGeneralCsv().equals("")){
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {
				sResponse = "";
				//网络交易
				String sServiceUrl = NetworkUtil.getServiceUrl(MyEquityList.this, NorbemexEnumUtil.TransCode.UIShow.toString(), "ecard_show_my_ecard_list");
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(MyEquityList.this, sServiceUrl, request.toXMLString(MyEquityList.this));
				}

				if(isCancelled()){
					return false;
				}
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if(response != null && !response.getGeneralCsv().equals("")){
					bDownloadResult = downloadCsvFile();
				}
			}

			if(isCancelled()){
				return false;
			}

			// Parsing happens here, off the UI thread, so onPostExecute only maps rows.
			if(bDownloadResult){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);					
				if(sTemplateDataPath.split("\\|").length > 0){
					equityDataList = NorbemexFileUtil.readEquityDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the views untouched, because a newer task or a finished
			// screen owns them.
			if(!isCancelled()){
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_common_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);

				// A non-empty pop message from the response is shown as a toast whether or not
				// loading succeeded.
				if(response != null && !response.getPopMsg().equals("")){
					Toast.makeText(MyEquityList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				if (result) {
					loadGeneralInfo();
					loadEquityDataInfo();
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.VISIBLE);
				} else {
					// On failure, content already on screen (for example from cache) stays; the
					// error view with its reload button appears only when nothing is shown.
					if(svContent.getVisibility() != View.VISIBLE){
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.VISIBLE);
						svContent.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
