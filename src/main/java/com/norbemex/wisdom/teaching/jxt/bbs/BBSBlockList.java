/*
 * Shows a list of forum blocks that is loaded in the background, either from files already
 * recorded in a local SQLite cache or from CSV files downloaded after an XML request to a service.
 * LoadBlockTask picks the source. On a cache miss, or when cached files are gone, it posts the
 * request, follows one redirect and downloads the CSVs under a shared UUID. It then reads the
 * general and first template-data CSVs. On the UI thread, the cache duration is applied and the
 * list adapter is filled. Tapping a block opens BBSSubjectList, and refresh drops the cache entry
 * and reruns the task.
 */
package com.norbemex.wisdom.teaching.jxt.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.BBSBlockInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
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

public class BBSBlockList extends Activity implements View.OnClickListener, NorbemexListView.OnItemClickListener{
	
	/**
	 * Built once in onCreate. It is sent to the service and also serves as the key for every
	 * SQLiteDBUtil cache call.
	 */
	private UIShowRequest request;
	/**
	 * Set by the background task, then read by downloadCsvFile and onPostExecute; null when the
	 * service reply could not be parsed.
	 */
	private UIShowResponse response;
	
	private NorbemexListViewAdapter adapterBlock;
	private AnimationDrawable adLoading;

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private NorbemexListView lvBlock;
	
	/**
	 * The same instance is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<HashMap<String,Object>> blockItemList;
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<BBSBlockInfo> blockList;
	
	private String sGeneralPath  = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more data file paths joined with "|", split again wherever it is read.
	 */
	private String sTemplateDataPath = "";
	/**
	 * Reset to false on each task run. It is true when the data came from an existing cache entry,
	 * which stops loadGeneralInfo from caching it again.
	 */
	private boolean bCacheFile;
	/**
	 * Seconds. It defaults to 14 days (1,209,600) and also sets the adapter's expiry time.
	 */
	private int nCacheDuration;
	
	private boolean bDownloadResult;
	
	private LoadBlockTask task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.bbs_block_list);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		lvBlock = (NorbemexListView)findViewById(R.id.lvBlock);
		lvBlock.setOnItemClickListener(this);
		lvBlock.setStyle(NorbemexEnumUtil.ListViewStyle.ImageText);
		
		blockItemList = new ArrayList<HashMap<String,Object>>();
		
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("bbs_show_block_list");
		
		task = new LoadBlockTask();
		task.execute();
	}
	
	/**
	 * All file names share one UUID, which is also the row id passed to addRequestTemp. Returns
	 * true only if the general, attribute and every data CSV downloaded. The data flag starts
	 * true, so an empty data list counts as success.
	 */
	private boolean downloadCsvFile(){
		boolean bResult = false;
		boolean bGeneralCsvResult = false, bTemplateAttrCsvResult = false, bTemplateDataCsvResult = true;
		
		//生成Uid唯一标识
		String sUID = UUID.randomUUID().toString();
		
		//General.csv
		String sGeneralCsv = "general_" + sUID + ".csv";
		//Template_attr.csv
		String sTemplateAttrCsv = "template_attr_" + sUID + ".csv";
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this) + sGeneralCsv;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this) + sTemplateAttrCsv;
		
		sTemplateDataPath = "";
		
		//Template_data.csv
		String[] sTemplateDataCsvs = new String[response.getTemplateDataCsvList().size()];
		
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			// Example: with UID "u" and two data files, the names are "template_data_u1.csv" and
			// "template_data_u2.csv", and the path becomes
			// "<cache>template_data_u1.csv|<cache>template_data_u2.csv".
			sTemplateDataCsvs[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this) + sTemplateDataCsvs[i];
			
			if(i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}
		
		//下载文件
		bGeneralCsvResult = NetworkUtil.downloadFile(BBSBlockList.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this), sGeneralCsv);
		bTemplateAttrCsvResult = NetworkUtil.downloadFile(BBSBlockList.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this), sTemplateAttrCsv);
		
		// Stops at the first failed data download; later files are not fetched.
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			if(!NetworkUtil.downloadFile(BBSBlockList.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this), sTemplateDataCsvs[i])){
				bTemplateDataCsvResult = false;
				break;
			}
		}
		
		//将下载的文件信息插入到数据库中
		SQLiteDBUtil.getInstance(BBSBlockList.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		
		if(bGeneralCsvResult && bTemplateAttrCsvResult && bTemplateDataCsvResult){
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Scans the general key/value rows for the duration and unit keys; if a key repeats, the last
	 * row wins. The value goes through Integer.parseInt, which throws NumberFormatException on
	 * non-numeric text.
	 */
	private void loadGeneralInfo(){
		nCacheDuration = 14 * 24 * 60 * 60;
		
		String sCacheDuration = "", sDurationUnit = "";
		for(int i = 0; i < generalList.size(); i++){
			GeneralCsvInfo generalInfo = generalList.get(i);
			if(generalInfo.getKey().equals("缓存时长")){
				sCacheDuration = generalInfo.getValue();
			}else if(generalInfo.getKey().equals("时长单位")){
				sDurationUnit = generalInfo.getValue();
			}
		}
		
		// Skipped when the data came from cache, so nCacheDuration then keeps the 14-day default.
		// Example: "3" with unit "天" gives 3 × 86,400 = 259,200 seconds; any other unit leaves the
		// number unchanged.
		if(!sCacheDuration.equals("") && !bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			
			if(sDurationUnit.equals("天")){
				nCacheDuration *= 24 * 60 * 60; 
			}
			
			bCacheFile = true;
			
			SQLiteDBUtil.getInstance(BBSBlockList.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * Turns each BBSBlockInfo into a row map whose keys the adapter and onItemClick read. The
	 * adapter is created on the first load only, and later loads pass it a new expiry time of now
	 * plus nCacheDuration.
	 */
	private void loadBlockDataInfo(){
		blockItemList.clear();
		
		for(int i = 0; i < blockList.size(); i++){
			BBSBlockInfo bbsBlockInfo = blockList.get(i);
			
			HashMap<String,Object> hmItem = new HashMap<String,Object>();
			hmItem.put("big_view", true);
			hmItem.put("icon", bbsBlockInfo.getIcon());
			hmItem.put("text", bbsBlockInfo.getTitle());
			hmItem.put("arrow", true);
			hmItem.put("cmd", bbsBlockInfo.getCommand());
			hmItem.put("action", bbsBlockInfo.getAction());
			hmItem.put("parameter", bbsBlockInfo.getParameter());
			
			blockItemList.add(hmItem);
		}
		
		if(adapterBlock == null){
			adapterBlock = new NorbemexListViewAdapter(BBSBlockList.this, lvBlock, blockItemList, DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
			lvBlock.setAdapter(adapterBlock);
		}else{
			adapterBlock.notifyDataSetChanged(DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
		}
	}
	
	/**
	 * Splits a query-like string on "&". Pieces without "=" are skipped, "a=" maps a to null, and
	 * "a=b=c" maps a to "b=c" because only the first "=" splits. A repeated key keeps its last
	 * value. Example: "block_id=7&x" gives {block_id: "7"}.
	 */
	private HashMap<String,Object> getParameters(String sParameter){
		HashMap<String,Object> hmParameter = new HashMap<String,Object>();
		int nEqual;
		
		String[] sParameters = sParameter.split("&");
		for(int i = 0; i < sParameters.length; i++){
			String sTemp = sParameters[i];
			
			nEqual = sTemp.indexOf("=");
			if(nEqual != -1){
				if(nEqual != sTemp.length() - 1){
					hmParameter.put(sTemp.substring(0, nEqual), sTemp.substring(nEqual + 1));
				}else{
					hmParameter.put(sTemp.substring(0, nEqual), null);
				}
			}
		}
		
		return hmParameter;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
			// The cache entry is deleted first, so the new task misses the cache and goes to the
			// network.
			case R.id.btnRefresh:
				SQLiteDBUtil.getInstance(BBSBlockList.this).delRequestCache(request);
				
				if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
					task.cancel(true);
				}
				
				task = new LoadBlockTask();
				task.execute();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(View parent, int divideId, int position, boolean isTitle) {
		synchronized (blockItemList) {
			String sCmd = blockItemList.get(position).get("cmd").toString();
			
			if(!sCmd.equals("") && sCmd.equals("ui_show")){
				Intent i = new Intent(BBSBlockList.this, BBSSubjectList.class);
				
				String sParameter = blockItemList.get(position).get("parameter").toString();
				HashMap<String,Object> hmParameter = this.getParameters(sParameter);
				i.putExtra("block_id", hmParameter.get("block_id").toString());
				i.putExtra("block_name", blockItemList.get(position).get("text").toString());
				i.putExtra("cmd", sCmd);
				i.putExtra("action", blockItemList.get(position).get("action").toString());
				i.putExtra("parameter", sParameter);
				startActivity(i);
			}
		}
	}
	
	@Override
    protected void onDestroy() {
    	// A running task is cancelled so it does not update views after the activity goes away.
    	if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
    		task.cancel(true);
    	}
    	
		ActivityUtil.getInstance().delActivity(BBSBlockList.this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(BBSBlockList.this);
		super.finish();
	}
	
	
	/**
	 * Cache lookup, network and file work run in doInBackground. Button and list updates run in
	 * onPreExecute, onPostExecute and onCancelled on the UI thread.
	 */
	private class LoadBlockTask extends AsyncTask<Object, Object, Boolean>{
		
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				btnRefresh.setEnabled(false);
				
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				
				// The cast holds because the background was just set to the loading animation
				// resource.
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Cleared before the cancel check, so a cancelled run also leaves both flags false.
			bCacheFile = false;
			bDownloadResult = false;
			
			if(isCancelled()){
				return false;
			}
			
			//缓存查询
			if(!SQLiteDBUtil.getInstance(BBSBlockList.this).requestAlreadyCache(request)){
				//没有缓存
				String sServiceUrl = NetworkUtil.getServiceUrl(BBSBlockList.this, request.getTransCode(), "");
				String sResponse = "";
				
				if(!sServiceUrl.equals("")){
					//post请求接口
					sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
					
					//检测是否需要重定向
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// Only one redirect is followed. The new address is stored for this
					// transaction code, so later requests go there directly.
					if(baseRresponse != null){
						if(!baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							
							//重设服务地址
							NetworkUtil.setServiceUrl(BBSBlockList.this, request.getTransCode(), "", sServiceUrl);
							
							//重定向post请求接口
							sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
						}
					}
				}
				
				if(isCancelled()){
					return false;
				}
				
				//根据Response的数据
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				//有数据
				if(response != null){
					if(!response.getGeneralCsv().equals("")){
						bDownloadResult = downloadCsvFile();
					}
				}
			}else{
				if(isCancelled()){
					return false;
				}
				
				//存在缓存
				sGeneralPath = SQLiteDBUtil.getInstance(BBSBlockList.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(BBSBlockList.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(BBSBlockList.this).getTemplateDataPath(request);
				
				//模板数据文件是否存在
				if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && 
						!sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					
					bDownloadResult = true;
					bCacheFile = true;
				}else{
					//存在缓存无模板数据文件
					SQLiteDBUtil.getInstance(BBSBlockList.this).delRequestCache(request);
					
					String sServiceUrl = NetworkUtil.getServiceUrl(BBSBlockList.this, request.getTransCode(), "");
					String sResponse = "";
					
					if(!sServiceUrl.equals("")){
						//post请求接口
						sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
						
						//检测是否需要重定向
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse != null){
							if(!baseRresponse.getRedirectUrl().equals("")){
								sServiceUrl = baseRresponse.getRedirectUrl();
								
								//重设服务地址
								NetworkUtil.setServiceUrl(BBSBlockList.this, request.getTransCode(), "", sServiceUrl);
								
								//重定向post请求接口
								sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
							}
						}
					}
					
					if(isCancelled()){
						return false;
					}
					
					//根据Response的数据
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					//有数据
					if(response != null){
						if(!response.getGeneralCsv().equals("")){
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			}
			
			if(isCancelled()){
				return false;
			}
			
			if(bDownloadResult){
				//读取通用信息
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				
				//读取模板数据
				String[] sTemplateData = sTemplateDataPath.split("\\|");
				// Only the first data file is read for block rows.
				if(sTemplateData.length > 0){
					blockList = NorbemexFileUtil.readBBSBlockDataCsvInfo(sTemplateData[0]);
				}
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				//弹出提示
				if(response != null && !response.getPopMsg().equals("")){
					Toast.makeText(BBSBlockList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				//刷新按钮停止动画
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					
					btnRefresh.setEnabled(true);
				}
				
				// loadGeneralInfo must run first because loadBlockDataInfo uses the nCacheDuration
				// it sets.
				if(result){
					//读取缓存设置
					loadGeneralInfo();
					
					//加载模板数据
					loadBlockDataInfo();
				}else{
					//下载csv文件失败
					Toast.makeText(BBSBlockList.this, "加载论坛版块失败，请点击刷新按钮重新加载！", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			//刷新按钮停止动画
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
