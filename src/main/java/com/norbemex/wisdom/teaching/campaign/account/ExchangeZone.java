/*
 * Shows a list of exchangeable products built from CSV files that a "ui_show" request points to.
 * onCreate builds the request and the views, then showCacheContent renders any complete cached CSV
 * set at once and always starts ExchangeRuleQueryTask. That task either reuses the cached files,
 * or posts the request, downloads the CSVs through downloadCsvFile and parses them off the UI
 * thread. onPostExecute then calls loadGeneralInfo, which may record a cache lifetime, and
 * loadRuleDataInfo, which turns rule rows into grouped list views. The path, list and response
 * fields are shared between the task and the UI thread; tapping a priced row opens a detail
 * screen, and an OK result from it finishes this screen too.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.ExchangeRuleCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ExchangeZone extends Activity implements View.OnClickListener{

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private AnimationDrawable adLoading;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	private ScrollView svContent;
	private LinearLayout lyContent;
	/**
	 * Kept so that refresh and onDestroy can cancel a running fetch before replacing it or
	 * leaving.
	 */
	private ExchangeRuleQueryTask queryTask;
	private UIShowRequest request;
	/**
	 * Set by the task from the parsed reply; downloadCsvFile reads its CSV URLs and onPostExecute
	 * its popup message, so it stays null when the task takes the cached-files path.
	 */
	private UIShowResponse response;
	private int nCacheDuration;
	/**
	 * True when the files came from an existing cache entry or a lifetime was already recorded,
	 * which makes loadGeneralInfo skip recording it again; each task run resets it to false.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more data CSV paths joined by "|"; only the first path is parsed into
	 * ruleDataList.
	 */
	private String sTemplateDataPath = "";
	private DialogUtil.TipDialog tipDialog;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<ExchangeRuleCsvInfo> ruleDataList;
	private TextView txtTitle;
	/**
	 * Read from the "YP_TYPE" extra; "Y" adds a request parameter and a title, and empty versus
	 * non-empty picks the detail screen a tap opens.
	 */
	private String yp_type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here; finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.exchange_zone);
		
		yp_type = getIntent().getStringExtra("YP_TYPE");
		request = new UIShowRequest();
		// Only "Y" adds this parameter string; any other value sends the request without a
		// parameter set here.
		if(yp_type.equals("Y")){
			request.setParameter("area_no=1&yp_type=diamond");
		}
		request.setCommand("ui_show");
		request.setAction("show_exchange_rule_list");
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		if(yp_type.equals("Y")){
			txtTitle.setText("钻石VIP商城");
		}
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		svContent = (ScrollView) findViewById(R.id.svContent);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		
		// Starts in the loading state; showCacheContent or onPostExecute switch to the content,
		// and the error view is shown only while no content is visible.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();				
			}
		});
		
		showCacheContent();
		
	}
	
	private void showCacheContent(){
		// A cache hit is used only when the general and attribute files exist, the data path is
		// non-empty and every listed data file exists; otherwise the loading view stays until the
		// task ends.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)){
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// Only the first data file is parsed; any others are downloaded and checked for
				// existence but not read.
				if(sTemplateDataPath.split("\\|").length > 0)
					ruleDataList = NorbemexFileUtil.readExchangeRuleCsvInfo(sTemplateDataPath.split("\\|")[0]);
				loadGeneralInfo();
				loadRuleDataInfo();
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
			}
		}
		// The task runs even after a cache hit, so content already on screen is rebuilt from the
		// task's result when it arrives.
		queryTask = new ExchangeRuleQueryTask();
		queryTask.execute();
	}
	
	private boolean downloadCsvFile() {
		// A new random UUID gives every download its own set of file names.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		boolean bTemplateDataResult = true;
		boolean bGeneralResult = NetworkUtil
				.downloadFile(this, response.getGeneralCsv(),
						ConstantUtil.getUiShowCsvCachePath(this),
						sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// With two data CSVs the joined path is
		// "<cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv", with no separator
		// after the last one.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		// Stops at the first failed data file; later ones are not attempted and the result becomes
		// false.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil
					.downloadFile(this, response.getTemplateDataCsvList()
							.get(i), ConstantUtil
							.getUiShowCsvCachePath(this),
							sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The entry is recorded whatever the download results were, with the current time and 0;
		// loadGeneralInfo later passes nCacheDuration for this request through cacheRequestTemp.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), 0);
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) ? true
				: false;
	} 
	
	private class ExchangeRuleQueryTask extends AsyncTask<Object, Object, Boolean>{

		@Override
		protected void onPreExecute() {
			if (!isCancelled()){
				// Disabling refresh blocks a second tap while the task runs; the spinner replaces
				// the icon only when content is visible, since otherwise the loading view is
				// already showing.
				btnRefresh.setEnabled(false);
				if (svContent.getVisibility() == View.VISIBLE){
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
					btnRefresh.setImageDrawable(null);
					adLoading = (AnimationDrawable) btnRefresh.getBackground();
					adLoading.start();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			// Not cached, so the request is posted; if the reply names a redirect URL, that URL is
			// stored for this trans code and action and the request is posted once more to it.
			if (!SQLiteDBUtil.getInstance(ExchangeZone.this).requestAlreadyCache(request, false, true)){
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
					}
				}
				// Checked after the network round trip and before parsing or downloading, so a
				// cancelled task writes no files.
				if (isCancelled()){
					return false;
				}
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// An empty general CSV URL means nothing is downloaded; bDownloadResult stays
				// false and onPostExecute shows the error view unless content is already visible.
				if (response != null && !response.getGeneralCsv().equals("")){
					bDownloadResult = downloadCsvFile();
				}
				
			}else{
				if (isCancelled()){
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(ExchangeZone.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(ExchangeZone.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(ExchangeZone.this).getTemplateDataPath(request);
				// A cache entry whose files are missing is deleted and the request is fetched
				// again as in the uncached branch.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					bDownloadResult = true;
					bCacheFile = true;
				}else{
					SQLiteDBUtil.getInstance(ExchangeZone.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
						}
					}
					if (isCancelled()){
						return false;
					}
					
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")){
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			if (isCancelled()){
				return false;
			}
			if (bDownloadResult) {
				// Parsing happens here on the background thread; onPostExecute only builds views
				// from the parsed lists.
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if(sTemplateDataPath.split("\\|").length > 0){
					Tools.printLog("DATA:" + sTemplateDataPath);
					ruleDataList = NorbemexFileUtil.readExchangeRuleCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}	
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()){
				// The popup is shown whenever the reply carries a message, even if the download
				// failed.
				if (response != null && !response.getPopMsg().equals("")){
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage(response.getPopMsg());
					tipDialog.show();
				}
				if (adLoading != null){
					adLoading.stop();
					adLoading = null;
				}
				// Restores the normal refresh icon whether or not the spinner ran.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
				if (result.booleanValue()){
					loadGeneralInfo();
					// An empty list makes loadRuleDataInfo clear the content and add nothing,
					// instead of failing on null.
					if(ruleDataList == null){
						ruleDataList = new ArrayList<ExchangeRuleCsvInfo>();
					}
					loadRuleDataInfo();
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.VISIBLE);
				}else{
					// A failed refresh keeps cached content that is already shown; the error view
					// appears only when nothing is visible.
					if (svContent.getVisibility() != View.VISIBLE){
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.VISIBLE);
						svContent.setVisibility(View.GONE);
					}
				}
			}
		}
		
	}
	
	private void loadGeneralInfo() {
		// default cache duration: 14 days in seconds
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo generalCsvInfo;
		// Every row is scanned, so if a key repeats, the last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			generalCsvInfo = generalList.get(i);
			if (generalCsvInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalCsvInfo.getValue();
			}
		}
		// With value "3" and unit "天" this gives 3 × 86400 = 259200 seconds; any other unit leaves
		// the number unscaled. The default is kept and nothing is recorded when no duration row
		// exists or bCacheFile is already true.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nCacheDuration *= 24 * 60 * 60;
			// Marks the lifetime as recorded so a further call before the next task run does not
			// record it again.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}
	
	private void loadRuleDataInfo(){
		NorbemexListView listViewBank = null;
		NorbemexListViewAdapter norbemexAdapter = null;
		HashMap<String, Object> hmItem;
		ArrayList<HashMap<String, Object>> lstItem = null;
		ExchangeRuleCsvInfo exchangeCsvInfo = null;
		LinearLayout.LayoutParams layoutParams;
		TextView textView;
		boolean isMarginTop;
		
		// Rebuilt from scratch on every call, so a refresh replaces the rows built from the cache.
		lyContent.removeAllViews();
		for(int i = 0; i < ruleDataList.size(); i++){
			exchangeCsvInfo = ruleDataList.get(i);
			// The first row, and any row with a non-empty group, starts a new section; a row with
			// an empty group after that joins the current section's list.
			if(i != 0 && exchangeCsvInfo.getGroup().equals("")){
				hmItem = new HashMap<String, Object>();
				// Rows whose exchange value is zero get no arrow, no price text and are marked not
				// clickable.
				if(exchangeCsvInfo.getExchangeYP() == 0){
					hmItem.put("icon", exchangeCsvInfo.getIcon());		
					hmItem.put("clickable", false);
					hmItem.put("arrow", false);
				}else{
					hmItem.put("icon", exchangeCsvInfo.getIcon());		
					hmItem.put("arrow", true);
					// Any yp_type other than "diamond" gets the second currency label.
					if("diamond".equals(exchangeCsvInfo.getYp_type())){
						hmItem.put("value2", "<font color=red>" + exchangeCsvInfo.getExchangeYP() + "</font>钻石");
					}else if("golden_coin".equals(exchangeCsvInfo.getYp_type())){
						hmItem.put("value2", "<font color=red>" + exchangeCsvInfo.getExchangeYP() + "</font>金币");
					}else{
						hmItem.put("value2", "<font color=red>" + exchangeCsvInfo.getExchangeYP() + "</font>金币");
					}
				}
				hmItem.put("text", exchangeCsvInfo.getProductName());
				hmItem.put("info", exchangeCsvInfo);
				lstItem.add(hmItem);
			}else{
				// The previous section's list only gets its adapter and click listener here, once
				// its rows are complete.
				if(listViewBank != null){
					norbemexAdapter = new NorbemexListViewAdapter(this, listViewBank, lstItem);
					listViewBank.setAdapter(norbemexAdapter);
					listViewBank.setOnItemClickListener(new NorbemexOnItemClickListener(lstItem));						
				}
				isMarginTop = true;
				String sGroup = exchangeCsvInfo.getGroup();
				// A group of "-" starts a section without a header, and the list then takes the
				// top margin itself; a named group puts that margin on its header text.
				if(!sGroup.equals("") && !sGroup.equals("-")){
					isMarginTop = false;
					textView = new TextView(this);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), 0);
					textView.setLayoutParams(layoutParams);
					textView.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					textView.setTextSize(15);
					textView.setText(sGroup);
					lyContent.addView(textView);
				}
				listViewBank = new NorbemexListView(this);
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(isMarginTop){
					layoutParams.setMargins(NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), 0);
				}else{
					layoutParams.setMargins(NorbemexAppUtil.dpTopx(this, 14), 0, NorbemexAppUtil.dpTopx(this, 14), 0);
				}
				listViewBank.setLayoutParams(layoutParams);
				lyContent.addView(listViewBank);
			    // Each section gets a fresh row list, which its adapter and its own click listener
			    // share.
			    lstItem = new ArrayList<HashMap<String, Object>>();
				hmItem = new HashMap<String, Object>();
				if(exchangeCsvInfo.getExchangeYP() == 0){
					hmItem.put("icon", exchangeCsvInfo.getIcon());		
					hmItem.put("clickable", false);
					hmItem.put("arrow", false);
				}else{
					hmItem.put("icon", exchangeCsvInfo.getIcon());		
					hmItem.put("arrow", true);
					if("diamond".equals(exchangeCsvInfo.getYp_type())){
						hmItem.put("value2", "<font color=red>" + exchangeCsvInfo.getExchangeYP() + "</font>钻石");
					}else if("golden_coin".equals(exchangeCsvInfo.getYp_type())){
						hmItem.put("value2", "<font color=red>" + exchangeCsvInfo.getExchangeYP() + "</font>金币");
					}else{
						hmItem.put("value2", "<font color=red>" + exchangeCsvInfo.getExchangeYP() + "</font>金币");
					}
				}
				hmItem.put("text", exchangeCsvInfo.getProductName());
				hmItem.put("info", exchangeCsvInfo);
				lstItem.add(hmItem);
			}
			// The last row closes the final section and adds a bottom margin. For example, groups
			// "A", "", "-", "" produce header A with a two-row list, then a headerless two-row
			// list with that margin.
			if(i == ruleDataList.size() - 1 && listViewBank != null){
				layoutParams = (LinearLayout.LayoutParams) listViewBank.getLayoutParams();
				layoutParams.bottomMargin = NorbemexAppUtil.dpTopx(this, 14);
				listViewBank.setLayoutParams(layoutParams);
				norbemexAdapter = new NorbemexListViewAdapter(this, listViewBank, lstItem);
				listViewBank.setAdapter(norbemexAdapter);
				listViewBank.setOnItemClickListener(new NorbemexOnItemClickListener(lstItem));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
		case R.id.btnReload:
			// Deleting the cache entry first makes the new task take the network branch in
			// doInBackground.
			if (svContent.getVisibility() != View.VISIBLE){
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.GONE);
			}
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// A running task is cancelled; its isCancelled checks make it return early before
			// touching views or files.
			if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING){
				queryTask.cancel(true);
			}
			queryTask = new ExchangeRuleQueryTask();
			queryTask.execute();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 1 match the two detail screens; either one finishes this screen, passing
		// RESULT_OK on.
		if(requestCode == 0){	
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
			}
			finish();
		}
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	public class NorbemexOnItemClickListener implements NorbemexListView.OnItemClickListener{
				
		
		private ArrayList<HashMap<String, Object>> mItemList;
		 
		 public NorbemexOnItemClickListener(ArrayList<HashMap<String, Object>> itemList) {
			 mItemList = itemList;
		 }
		
		@Override
		public void onItemClick(View view, int groupPosition, int childPosition, boolean divider) {
			synchronized(mItemList){
				ExchangeRuleCsvInfo ruleCsvInfo = null;
				try{
					// childPosition indexes this listener's own section list; any exception leaves
					// ruleCsvInfo null and the tap is ignored.
					ruleCsvInfo = (ExchangeRuleCsvInfo) mItemList.get(childPosition).get("info");
					Tools.printLog("id：" + ruleCsvInfo.toString());
				}catch(Exception ex){
					
				}
				if(ruleCsvInfo != null){
					// Only rows with a non-zero exchange value and a product id other than "001"
					// to "004" open a detail screen.
					if(ruleCsvInfo.getExchangeYP() != 0 && !ruleCsvInfo.getProductId().equals("001") && !ruleCsvInfo.getProductId().equals("002") && !ruleCsvInfo.getProductId().equals("003") && !ruleCsvInfo.getProductId().equals("004")){
						// An empty yp_type opens ExchangeDetail with code 0; any other value opens
						// ExchangeDiaDetail with code 1.
						if(yp_type.equals("")){
							Intent intent = new Intent(ExchangeZone.this, ExchangeDetail.class);
							intent.putExtra("ExchangeRuleCsvInfo", ruleCsvInfo);
							intent.putExtra("YP_TYPE",yp_type);
							startActivityForResult(intent, 0);
						}else{
							Intent intent = new Intent(ExchangeZone.this, ExchangeDiaDetail.class);
							intent.putExtra("ExchangeRuleCsvInfo", ruleCsvInfo);
							intent.putExtra("YP_TYPE",yp_type);
							startActivityForResult(intent, 1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Back goes straight to the overridden finish, which also removes this activity from
	 * ActivityUtil.
	 */
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling makes a still-running task skip its file and view work after the activity is
		// gone.
		if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING){
			queryTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Removal happens here as well as in onDestroy, so both ways of leaving unregister the
		// activity.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
