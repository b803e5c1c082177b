/*
 * Activity that lists education news columns. onCreate builds a fixed "ui_show" request. It fills
 * the list at once from cached CSV files when the SQLite cache record and every file it names
 * exist, then starts LoadBlockTask in every case. The task either reuses a valid cache or posts
 * the request, following one redirect, and downloads the general, template-attr and template-data
 * CSVs. It then parses the general CSV and the first data CSV. The paths, lists, response and
 * flags are fields shared between the background thread and the UI thread.
 */
package com.norbemex.wisdom.teaching.information.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.EduBlockCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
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
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 栏目列表页
 */
public class EduBlockList extends Activity implements View.OnClickListener,
		                                              NorbemexListView.OnItemClickListener {
	
	private TextView              txtTitle;
	
	/**
	 * Used both to build the service call and as the key for every SQLite cache lookup, record and
	 * deletion.
	 */
	private UIShowRequest                 request;
	/**
	 * Written only when the task goes to the network. It keeps its previous value when the cache
	 * is reused.
	 */
	private UIShowResponse       response;
	
	/**
	 * Key/value rows from the general CSV. loadGeneralInfo scans them for the cache duration and
	 * its unit.
	 */
	private ArrayList<GeneralCsvInfo>       generalList;
	/**
	 * Rows from the first template-data CSV only. Each row becomes one list item.
	 */
	private ArrayList<EduBlockCsvInfo>       blockList;
	
	private ImageButton                btnRefresh;
	/**
	 * Reset at the start of each task run. It becomes true only when every CSV was downloaded, or
	 * when all cached files were found.
	 */
	private boolean                 bDownloadResult;
	
	/**
	 * Once true, loadGeneralInfo skips registering the cache duration. The task resets it to
	 * false, and the cache-reuse branch sets it back to true.
	 */
	private boolean                      bCacheFile;
	private String                   sGeneralPath;
	private String               sTemplateAttrPath;
	/**
	 * Holds one or more data CSV paths joined by "|". It is split again wherever the files are
	 * read.
	 */
	private String               sTemplateDataPath;
	/**
	 * The cache lifetime in seconds.
	 */
	private int                   nCacheDuration;
	
	private ImageButton                     btnBack;
	
	// 栏目列表视图
	private NorbemexListView                  lvBlock;
	/**
	 * The same list instance is handed to the adapter. It is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to redraw it.
	 */
	private ArrayList<HashMap<String,Object>> blockItemList;
	private NorbemexListViewAdapter      adapterBlock;
	
	/**
	 * The only load task kept; refresh and destroy cancel it when it is running.
	 */
	private LoadBlockTask                     task;
	
	private AnimationDrawable             adLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here, and removed again in finish and onDestroy.
		ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.edu_block_list);
        
        // 获取标题栏中的文本框
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText("教育资讯");
        
        sGeneralPath   = "";
        sTemplateAttrPath  = "";
        sTemplateDataPath  = "";
        
		request = new UIShowRequest();
		
		request.setCommand("ui_show");
		request.setAction("news_show_block_list");
		
		// 获取标题栏中的返回按钮
		btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        // 获取标题栏中的刷新按钮
        btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        
        // 获取栏目列表
        lvBlock = (NorbemexListView)findViewById(R.id.lvBlock);
        lvBlock.setOnItemClickListener(this);
        
        blockItemList = new ArrayList<HashMap<String,Object>>();
        
        // The adapter takes the backing list directly, so later edits to blockItemList show up
        // without a new adapter.
        adapterBlock = new NorbemexListViewAdapter(
        		this, lvBlock, blockItemList);
        lvBlock.setAdapter(adapterBlock);
        
        // 调入本地缓存
        showCacheContent();
	}
	
	/**
	 * Shows any cached content synchronously on the UI thread, so the list appears before the
	 * network round trip finishes.
	 */
	private void showCacheContent(){
		// 判断服务请求缓存文件是否存在
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(
				request, false, false)){
			sGeneralPath =  SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			
			// Checks the data path for emptiness before splitting it, because "".split returns one
			// empty element, which would be checked as a file path.
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) &&
			   NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
			   !sTemplateDataPath.equals("") &&
			   NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                
	            // For a non-empty string this length is at least 1, so element 0 is always the
	            // first data file.
	            if(sTemplateDataPath.split("\\|").length > 0){
	            	blockList = NorbemexFileUtil.readEduBlockCsvInfo(sTemplateDataPath.split("\\|")[0]);
	            }
	            
	            loadGeneralInfo();
	            loadBlockDataInfo();
			}
		}
		
		// Runs even after cached content has been shown, so the background task can revalidate the
		// cache or replace it.
		task = new LoadBlockTask();
        task.execute();
	}
	
	// 下载所有CSV文件
	private boolean downloadCsvFile(){
		// One UUID names every file of this download and also serves as the id of the cache
		// record.
		String sUID = UUID.randomUUID().toString();
		
		String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        
        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
        
        sTemplateDataPath = "";
        
        String[] sTemplateDataFileNameArr = 
        	new String[response.getTemplateDataCsvList().size()];
        
        boolean bTemplateDataResult = true;
        
        for(int i = 0;i<response.getTemplateDataCsvList().size();i++){
        	// The index is appended directly after the UUID. With two data files the path becomes
        	// "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv".
        	sTemplateDataFileNameArr[i] = "template_data_" + sUID + (i+1) + ".csv";
        	
        	sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + 
                                 sTemplateDataFileNameArr[i];
        	
        	// Adds "|" only between entries, so there is no trailing separator.
        	if(i < response.getTemplateDataCsvList().size() - 1){
        		sTemplateDataPath += "|";
        	}
        }
        
        // The general and attr downloads are each attempted whatever the other's outcome. The data
        // loop below stops at its first failed file.
        boolean bGeneralResult = 
        		NetworkUtil.downloadFile(this, 
        				response.getGeneralCsv(), 
        				ConstantUtil.getUiShowCsvCachePath(this), 
        				sGeneralFileName);
        boolean bTemplateAttrResult = 
    			 NetworkUtil.downloadFile(this, 
    					 response.getTemplateAttrCsv(), 
    					 ConstantUtil.getUiShowCsvCachePath(this), 
    					 sTemplateAttrFileName);
        
        for(int i = 0;i<response.getTemplateDataCsvList().size();i++){
        	if(!NetworkUtil.downloadFile(this, 
         			 response.getTemplateDataCsvList().get(i), 
        			 ConstantUtil.getUiShowCsvCachePath(this), 
        			 sTemplateDataFileNameArr[i])){
        		bTemplateDataResult = false;
        		break;
        	}
        }
        
        // 添加服务响应对应各CSV文件的缓存记录
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, 
        		                           request, 
        		                           sGeneralPath,
        		                           sTemplateAttrPath,
        		                           sTemplateDataPath,
        					               DateTimeUtil.getNowTime(),
        					               0);
		
        // Returns true only when the general file, the attr file and every data file all
        // downloaded.
        return bGeneralResult && 
        	   bTemplateAttrResult && 
        	   bTemplateDataResult;
	}
	
	private void loadGeneralInfo(){
		// Default of 14 days in seconds (14 × 86400 = 1,209,600). It applies when the general CSV
		// has no duration row.
		nCacheDuration = 14 * 86400;
		
		// 服务响应缓存时长
        String sCacheDuration = "";
        // 缓存时长单位
        String sTimeUnit = "";
        
        GeneralCsvInfo infoTemp;
	    
	    // If a key appears more than once, the last occurrence wins.
	    for(int i=0;i<generalList.size();i++){
	    	infoTemp = generalList.get(i);
	    	
	    	if(infoTemp.getKey().equals("缓存时长")){
	    		sCacheDuration = infoTemp.getValue();
	    	}
	    	else if(infoTemp.getKey().equals("时长单位")){
	    		sTimeUnit = infoTemp.getValue();
	    	}
	    }
	    
	    // Registers the duration at most once per task run. It is skipped when the task reused the
	    // cache, because bCacheFile is already true then.
	    if(!sCacheDuration.equals("") && !bCacheFile){
	    	// A value that is not numeric throws NumberFormatException here.
	    	nCacheDuration = Integer.parseInt(sCacheDuration);
	    	
		    // Only the day unit is converted; any other unit leaves the number as is. For example,
		    // "3" with "天" becomes 3 × 86400 = 259,200 seconds.
		    if(sTimeUnit.equals("天")){
		    	nCacheDuration = nCacheDuration * 24 * 60 * 60;
		    }
		    
		    bCacheFile = true;
		    
		    // 创建、更新、验证缓存文件的有效性
		    SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
	    }
	}
	
	/**
	 * Rebuilds every row from blockList. Each row's keys match what the adapter and onItemClick
	 * read.
	 */
	private void loadBlockDataInfo(){
		blockItemList.clear();
		
	    EduBlockCsvInfo info;
	    HashMap<String,Object> hmItem;
	    
	    for(int i=0;i<blockList.size();i++){
	    	info = blockList.get(i);
	    	
	    	hmItem = new HashMap<String,Object>();
	    	
	    	// An empty icon falls back to a drawable resource id, an Integer; otherwise the icon
	    	// string is stored. The adapter therefore receives either type.
	    	if(info.getIcon().equals("")){
	    		hmItem.put("icon", R.drawable.default_block_icon);
	    	}
	    	else{
	        	hmItem.put("icon", info.getIcon());
	    	}
	    
	    	hmItem.put("text", info.getTitle());
	    	
	    	// 是否显示指示箭头
	    	hmItem.put("arrow", true);
	    	
	    	// Stored so a click can forward the row's command, action and parameter without going
	    	// back to blockList.
	    	hmItem.put("cmd", info.getCommand());
	    	hmItem.put("action", info.getAction());
	    	hmItem.put("parameter", info.getParameter());
	    	
	    	blockItemList.add(hmItem);
	    }
	    
	    adapterBlock.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		// 当点击刷新按钮时
		case R.id.btnRefresh:
			// 删除对应服务的有效缓存，强制创建新的缓存
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// A running task is cancelled before the new one starts, so two loads never write the
			// shared fields at once.
			if(task != null &&
			   task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
			}
			
			task = new LoadBlockTask();
			task.execute();

			break;
		}
	}

	@Override
	public void onItemClick(View view, int groupPosition, int position,
			                boolean divider) {
		// The position is used directly as an index into blockItemList.
		synchronized(blockItemList){
			String sCommand = blockItemList.get(position).get("cmd").toString();
	        
	        // Only rows whose command is "ui_show" open a screen. Taps on other rows are ignored.
	        if(!sCommand.equals("") && sCommand.equals("ui_show")){
	        	Intent intent = new Intent(this,
	        			 EduSubjectList.class);
	        	
	        	String sParameter = blockItemList.get(position).get("parameter").toString();
	        		
	        	// Requires the row's parameter string to contain a block_id entry, because
	        	// toString is called on the looked-up value.
	        	intent.putExtra("block_id", NorbemexAppUtil.getParameters(sParameter).get("block_id").toString());
	        	intent.putExtra("block_name", blockItemList.get(position).get("text").toString());
	        	intent.putExtra("cmd", sCommand);
	        	intent.putExtra("action", blockItemList.get(position).get("action").toString());
	        	intent.putExtra("parameter", sParameter);
	        
	        	startActivity(intent);
	        }
		}
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	@Override
	protected void onDestroy(){
		// Cancelling here stops onPostExecute from touching views after the activity is gone.
		if( 
		   task != null &&
		   task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 加载栏目列表的异步线程类
	 */
	private class LoadBlockTask extends AsyncTask<Object,Object,Boolean>{

		/**
		 * The refresh button stays disabled, showing the loading animation, until onPostExecute or
		 * onCancelled restores it.
		 */
		@Override
		protected void onPreExecute(){
			if(!isCancelled()){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				// 隐藏源刷新按钮图标
				btnRefresh.setImageDrawable(null);
				
				// 重新绑定视图对象播放状态值
				adLoading = 
						(AnimationDrawable)btnRefresh.getBackground();
				// 播放资源动画
				adLoading.start();
			}
		}
		
		/**
		 * Both branches end with the same result: response and bDownloadResult set, plus the three
		 * path fields filled when there is something to read.
		 */
		@Override
		protected Boolean doInBackground(Object... params){
			bCacheFile = false;
			bDownloadResult = false;
			
			// 判断服务请求缓存文件是否存在
			if(!SQLiteDBUtil.getInstance(EduBlockList.this).requestAlreadyCache(request,false,true)){
				String sResponse ="";
				String sServiceUrl = NetworkUtil.getServiceUrl(EduBlockList.this, 
						                      request.getTransCode(), 
						                      request.getAction());
				
				if(!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(EduBlockList.this, 
									      sServiceUrl, 
									      request.toXMLString(EduBlockList.this));
					
					BaseResponse baseRresponse = 
							XMLHandlerUtil.getBaseResponse(sResponse);
					
					if(baseRresponse != null){
						// Follows at most one redirect. The new URL is saved, so later requests
						// for this trans code and action go to it directly.
						if(!baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							
							// 覆盖对应的服务地址
							NetworkUtil.setServiceUrl(EduBlockList.this, 
									request.getTransCode(), 
									request.getAction(), 
									sServiceUrl);

							sResponse = NetworkUtil.getPostResponse(EduBlockList.this, 
								      sServiceUrl, 
								      request.toXMLString(EduBlockList.this));
						}
					}
				}
				
				// Checked after the network calls, so a cancelled task skips parsing and
				// downloading.
				if(isCancelled()){
					return false;
				}

		        // 解析服务响应
		        response = XMLHandlerUtil.getUIShowResponse(sResponse);

		        // An empty general CSV URL means nothing is downloaded, and the task reports
		        // failure.
		        if(response != null &&
		           !response.getGeneralCsv().equals("")){		           
		            // 下载服务、模板、数据对应的CSV文件
		           bDownloadResult = downloadCsvFile();	            
		        }
			}
			else{
				if(isCancelled()){
					return false;
				}
				
				sGeneralPath =  SQLiteDBUtil.getInstance(EduBlockList.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(EduBlockList.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(EduBlockList.this).getTemplateDataPath(request);
				
				if(NorbemexFileUtil.fileIsExists(sGeneralPath) &&
				   NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
				   !sTemplateDataPath.equals("") &&
				   NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					// bCacheFile is set so loadGeneralInfo does not register the cache duration
					// again for files already cached.
					bDownloadResult = true;
					bCacheFile = true;
				}
				else{
					// A record whose files are missing is deleted before fetching, so the new
					// download replaces it.
					SQLiteDBUtil.getInstance(EduBlockList.this).delRequestCache(request);
					
					String sResponse ="";
					String sServiceUrl = NetworkUtil.getServiceUrl(EduBlockList.this, 
							                      request.getTransCode(), 
							                      request.getAction());
					
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(EduBlockList.this, 
										      sServiceUrl, 
										      request.toXMLString(EduBlockList.this));
						
						BaseResponse baseRresponse = 
								XMLHandlerUtil.getBaseResponse(sResponse);
						
						if(baseRresponse != null){
							if(!baseRresponse.getRedirectUrl().equals("")){
								sServiceUrl = baseRresponse.getRedirectUrl();
								
								// 覆盖对应的服务地址
								NetworkUtil.setServiceUrl(EduBlockList.this, 
										request.getTransCode(), 
										request.getAction(), 
										sServiceUrl);

								sResponse = NetworkUtil.getPostResponse(EduBlockList.this, 
									      sServiceUrl, 
									      request.toXMLString(EduBlockList.this));
							}
						}
					}
					
					if(isCancelled()){
						return false;
					}

			        // 解析服务响应
			        response = XMLHandlerUtil.getUIShowResponse(sResponse);

			        if(response != null &&
			           !response.getGeneralCsv().equals("")){		           
			            // 下载服务、模板、数据对应的CSV文件
			            bDownloadResult = downloadCsvFile();	            
			        }
				}
			}

	        if(isCancelled()){
	        	return false;
	        }
			
			// 读取CSV文件
			if(bDownloadResult){
				// The CSVs are parsed here on the background thread. onPostExecute only turns the
				// parsed lists into rows.
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                
	            if(sTemplateDataPath.split("\\|").length > 0){
	            	blockList = NorbemexFileUtil.readEduBlockCsvInfo(sTemplateDataPath.split("\\|")[0]);
	            }
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// A cancelled task leaves the views untouched here; onCancelled restores the button
			// instead.
			if(!isCancelled()){
				if(response != null &&
				   !response.getPopMsg().equals("")){
					Toast.makeText(EduBlockList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				// The button is restored only if onPreExecute actually started the animation.
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					
					btnRefresh.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.btn_refresh_selector));
					
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					
		        	// 设置为可点击
					btnRefresh.setEnabled(true);
				}
			
				// On success the cache duration is applied before the rows are rebuilt. On failure
				// the old list stays as it was and a toast is shown.
				if(result){
					loadGeneralInfo();
		            loadBlockDataInfo();
				}
				else{
					Toast.makeText(EduBlockList.this, 
							"加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Reached after cancel from refresh or onDestroy. It restores the refresh button without
		 * showing the failure toast.
		 */
		@Override
		protected void onCancelled(){
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
				
				btnRefresh.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.btn_refresh_selector));
				
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				
	        	// 设置为可点击
				btnRefresh.setEnabled(true);
			}
		}

	}

	@Override
	public void finish() {
		// Unregisters from ActivityUtil as soon as the activity finishes, before onDestroy runs.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
