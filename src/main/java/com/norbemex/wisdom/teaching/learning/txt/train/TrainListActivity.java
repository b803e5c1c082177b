/*
 * Shows a list of training items built from CSV files that a server's ui_show reply points to,
 * keeping those files in a cache recorded through SQLiteDBUtil. onCreate builds one fixed request,
 * and showCacheContent first fills the list from cached files that still exist, then always starts
 * LoadingTask. The task either reuses the cached paths or posts the request (following one
 * redirect) and downloads the general, template-attribute and template-data CSVs, parsing them off
 * the UI thread. onPostExecute then feeds the parsed lists through loadGeneralInfo,
 * loadTemplateAttrInfo and loadDataInfo into the shared data list that TrainListAdapter renders.
 * The path fields, parsed lists, bCacheFile and bDownloadResult are shared between the activity
 * and the task.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TrainListDataInfo;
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
import java.util.HashMap;
import java.util.UUID;

public class TrainListActivity extends Activity implements View.OnClickListener{
	private TrainListAdapter adapter;
	/**
	 * Row maps keyed by the names loadDataInfo writes; the same list instance is handed to the
	 * adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TrainListDataInfo> dataInfoList;
	/**
	 * Cache lifetime written with downloaded files; only loadGeneralInfo sets it, so
	 * downloadCsvFile uses whatever the previous load left, which is zero if nothing was loaded
	 * yet.
	 */
	private int nCacheDuration;	
	/**
	 * True once the files of the current load came from cache or their lifetime was already
	 * written; doInBackground clears it at the start of each load.
	 */
	private boolean bCacheFile;
	private AnimationDrawable adLoading;
	private LoadingTask loadingTask;
	/**
	 * Outcome of the latest load: true when the three CSV paths point at usable files, either
	 * found in cache or all downloaded.
	 */
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Template-data file paths joined with '|'; only the first entry is ever parsed into
	 * dataInfoList.
	 */
	private String sTemplateDataPath = "";
	
	private ListView listTrain;
	private ImageButton btnRefresh;
	
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; both finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.train_list_activity);
				
		findViewById(R.id.btnBack).setOnClickListener(this);		
        listTrain = (ListView)findViewById(R.id.listTrain); 
        btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
        
        data = new ArrayList<HashMap<String, Object>>();
        adapter = new TrainListAdapter(data);        
        listTrain.setAdapter(adapter);
        // arg2 is the row position, which indexes data directly because the adapter returns items
        // in list order. The detail screen gets this screen's command but the row's own action and
        // parameter.
        listTrain.setOnItemClickListener(new AdapterView.OnItemClickListener() {           
            public void onItemClick(AdapterView<?> arg0,View view,int arg2,long arg3) {  
            	Intent trainDetail = new Intent(TrainListActivity.this, TrainDetailActivity.class);
            	trainDetail.putExtra("cmd", sCommand);
            	trainDetail.putExtra("action", data.get(arg2).get("action").toString());
            	trainDetail.putExtra("parameter", data.get(arg2).get("parameter").toString());
            	startActivity(trainDetail);
            }
        });			
		
		//ui_show
		sCommand = "ui_show";
		sAction = "txt_train_list";
		sParameter = "";				 
		
		// Fixed request for this screen; SQLiteDBUtil uses it to look up the cache record and
		// LoadingTask posts it to the server.
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);							
				
		// Runs last so the adapter and request exist before cached data or the task use them.
		showCacheContent();
	}
	
	/**
	 * Shows cached rows at once when a cache record exists and all its files are still on disk,
	 * then always starts LoadingTask to refresh. If any file is missing, the list stays empty
	 * until the task finishes.
	 */
	private void showCacheContent() {		
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request,false,false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
						
			// split takes a regex, hence the escaped '|'. An empty string splits into one empty
			// name, so emptiness is checked separately before the file-list check.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);											
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil.readTrainListDataInfo(sTemplateDataPath.split("\\|")[0]);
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
	 * Runs on the background thread. Names every file of one load with the same random UUID,
	 * downloads the general and template-attribute CSVs, then each template-data CSV in order,
	 * stopping at the first failed one. Returns true only when every download succeeded.
	 */
	private boolean downloadCsvFile() {
		String sGeneralFileName;
		String sTemplateAttrFileName;
		String[] sTemplateDataFileNames;
		String sUID = UUID.randomUUID().toString();
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so a reply with no template-data CSVs counts as success for this part.
		boolean bTemplateDataResult = true;
		
		sGeneralFileName = "general_" + sUID + ".csv";
		sTemplateAttrFileName = "template_attr_" + sUID + ".csv";				
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;		
		
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0;i < response.getTemplateDataCsvList().size();i++) {
			// The index follows the UUID and starts at 1: with two entries the names end in the
			// UUID plus 1.csv and 2.csv, and sTemplateDataPath becomes first|second with no
			// trailing separator.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		bGeneralResult = NetworkUtil.downloadFile(this,response.getGeneralCsv(),ConstantUtil.getUiShowCsvCachePath(this),sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,response.getTemplateAttrCsv(),ConstantUtil.getUiShowCsvCachePath(this),sTemplateAttrFileName);
		
		for (int i = 0;i < response.getTemplateDataCsvList().size();i++) {
			if (!NetworkUtil.downloadFile(this,(String)response.getTemplateDataCsvList().get(i),ConstantUtil.getUiShowCsvCachePath(this),sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The paths are recorded with the current time and nCacheDuration whatever the download
		// outcome; the later file-existence checks decide whether the record is usable.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID,request,sGeneralPath,sTemplateAttrPath,sTemplateDataPath,DateTimeUtil.getNowTime(),nCacheDuration);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * Scans the general CSV's key/value rows for the cache duration and its unit, a later
	 * duplicate key overwriting an earlier one. When a duration is present and not yet applied for
	 * this load, it converts it and writes the new lifetime to the cache record.
	 */
	private void loadGeneralInfo() {
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		// 1209600 is 14 × 86400, fourteen days in the seconds-based unit the day conversion below
		// produces. It stays in effect when no duration key is present or bCacheFile is already
		// set.
		nCacheDuration = 1209600;  //默认缓存时间
		for (int i = 0;i < generalList.size();i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			}
			else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}	
		}
		
		//缓存时长
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Only the day unit is converted: a value of 3 with that unit becomes 3 × 86400 =
			// 259200, while any other unit leaves the number as read.
			if (sDurationUnit.equals("天")) {
				nCacheDuration *= (24 * 60 * 60);
			}
			
			// Marks the lifetime as applied so a later call in the same load does not write the
			// record again.
			bCacheFile = true;
			//修改缓存时间
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,nCacheDuration);
		}							
	}
	
	private void loadTemplateAttrInfo() {
		
	}
	
	/**
	 * Rebuilds data from dataInfoList, copying each item into a map under the keys that getView
	 * and the item click listener read, then asks the adapter to redraw. It changes the adapter's
	 * list, so it must run on the UI thread.
	 */
	private void loadDataInfo() {
		data.clear();
		for (int i = 0; i < dataInfoList.size(); i++) {			
			TrainListDataInfo info = dataInfoList.get(i);	
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("icon",info.getIcon());
			map.put("title", info.getTitle());
			map.put("course_name",info.getCourseName());
			map.put("status_text",info.getStatusText());
			map.put("time_limit_desc",info.getTimeLimitDesc());
			map.put("status_icon_type",info.getStatusIconType());
			map.put("cmd",info.getCmd());
			map.put("action",info.getAction());
			map.put("parameter",info.getActionParameter());
			
			data.add(map);			
		}
		
		adapter.notifyDataSetChanged();	
	}
	
	/**
	 * One load per instance: onPreExecute turns the refresh button into a spinner, doInBackground
	 * fetches or reuses the files and parses them, and onPostExecute or onCancelled restores the
	 * button. Only the UI-thread callbacks touch views.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {			 
	    protected void onPreExecute(){
	       if (!isCancelled()) {
	    	   btnRefresh.setEnabled(false);
			   btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
			   btnRefresh.setImageDrawable(null);
			   // The spinner is the button's background; a non-null adLoading also marks that the
			   // button still needs restoring.
			   adLoading = (AnimationDrawable)btnRefresh.getBackground();
			   adLoading.start();
	       }			
	    }
	
	    protected Boolean doInBackground(Object... params) {	  
	    	// Reset for each load so an earlier run's outcome is not reused.
	    	bCacheFile = false;
	    	bDownloadResult = false;
			//ui_show
			if (!SQLiteDBUtil.getInstance(TrainListActivity.this).requestAlreadyCache(request,false,true)) {
				String sResponse = "";			
				String sServiceUrl = NetworkUtil.getServiceUrl(TrainListActivity.this,request.getTransCode(),request.getAction());
				
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(TrainListActivity.this,sServiceUrl,request.toXMLString(TrainListActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// When the first reply carries a redirect URL, it is stored for this
					// transaction code and action and the request is posted once more to it; only
					// one redirect is followed.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(TrainListActivity.this,request.getTransCode(),request.getAction(),sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(TrainListActivity.this,sServiceUrl,request.toXMLString(TrainListActivity.this));
					}
				}
				
				// Checked after the network round trip so a cancelled task stops before parsing or
				// downloading.
				if (isCancelled()) {
					return false;
				}
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);	
				// Files are downloaded only when the reply names a general CSV; otherwise
				// bDownloadResult stays false and the load fails.
				if (response != null && !response.getGeneralCsv().equals("")) {	
					bDownloadResult = downloadCsvFile();
				}
			}
			else {	
				if (isCancelled()) {
					return false;
				}
				
	       		// Cache hit: the recorded paths are reused and count as success only if every file
	       		// still exists.
	       		sGeneralPath = SQLiteDBUtil.getInstance(TrainListActivity.this).getGeneralPath(request);
	       		sTemplateAttrPath = SQLiteDBUtil.getInstance(TrainListActivity.this).getTemplateAttrPath(request);	
	       		sTemplateDataPath = SQLiteDBUtil.getInstance(TrainListActivity.this).getTemplateDataPath(request);
		    	if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
		    		bDownloadResult = true;	
		    		bCacheFile = true;
		    	}
		    	else {		   
		    		//删除无用缓存信息
		    		SQLiteDBUtil.getInstance(TrainListActivity.this).delRequestCache(request);
		    		
		    		// Same fetch as the cache-miss branch, done after the stale record is removed.
		    		String sResponse = "";			
    				String sServiceUrl = NetworkUtil.getServiceUrl(TrainListActivity.this,request.getTransCode(),request.getAction());
    				
    				if (!sServiceUrl.equals("")) {
    					sResponse = NetworkUtil.getPostResponse(TrainListActivity.this,sServiceUrl,request.toXMLString(TrainListActivity.this));
    					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
    					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
    						sServiceUrl = baseRresponse.getRedirectUrl();
    						NetworkUtil.setServiceUrl(TrainListActivity.this,request.getTransCode(),request.getAction(),sServiceUrl);
    						sResponse = NetworkUtil.getPostResponse(TrainListActivity.this,sServiceUrl,request.toXMLString(TrainListActivity.this));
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
			}
			
			// Parsing happens here on the background thread so onPostExecute only copies results
			// into the list.
			if (bDownloadResult) {			
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);											
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil.readTrainListDataInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}			
			
	        return bDownloadResult;
	    }

	    /**
	     * Skipped entirely after cancellation, where onCancelled restores the button instead. On
	     * success the parsed lists replace the rows; on failure the current rows stay and a short
	     * failure toast is shown.
	     */
	    protected void onPostExecute(Boolean result) {
	       if (!isCancelled()) {			  
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;				
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}		
				
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				}
				else {
					Toast.makeText(TrainListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}	
	       }
	    }		
	  
	    /**
	     * Called instead of onPostExecute after cancel(false); the background work still runs
	     * until its next isCancelled check.
	     */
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
	
	/**
	 * Renders rows from the shared data list and loads row icons through ImageDownloader, matching
	 * a finished download back to its row by the URL stored as the icon view's tag.
	 */
	private class TrainListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {	  
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;
		private ArrayList<HashMap<String, Object>> mItemList;   
	 
		public TrainListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;  
			mInflater = LayoutInflater.from(TrainListActivity.this);	
	        imageDownloader = new ImageDownloader(TrainListActivity.this);
	        imageDownloader.setOnDownloadCompleteListener(this);
		}
		 
		public int getCount() {  
			return mItemList.size();
		} 
		
		public Object getItem(int position) {  
			return mItemList.get(position);  
		}  
		 
		public long getItemId(int position) {  
			return position; 
		}
		 
		/**
		 * Recycled rows reuse their ViewHolder from the view tag instead of looking up child views
		 * again. Text fields are rendered as HTML.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {  	
			ViewHolder vh;
			
			if (convertView == null) {  
				convertView = mInflater.inflate(R.layout.train_list_activity_item, parent, false);
		     
				vh = new ViewHolder();		  
				vh.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
				vh.txtName = (TextView)convertView.findViewById(R.id.txtName);
				vh.txtSubject = (TextView)convertView.findViewById(R.id.txtSubject);
				vh.txtTrainStatus = (TextView)convertView.findViewById(R.id.txtTrainStatus);
				vh.imgStatusIcon = (ImageView)convertView.findViewById(R.id.imgStatusIcon);
				vh.txtDeadline = (TextView)convertView.findViewById(R.id.txtDeadline);
				convertView.setTag(vh);
		    } 
			else {
				vh = (ViewHolder)convertView.getTag();
		    } 
						
			String sUrl = (String)mItemList.get(position).get("icon");
            // An empty URL leaves the icon view untouched.
            if (!sUrl.equals("")) {            	         
				// The tag lets onDownloadComplete find this view once the image arrives;
				// getImageDrawable's result is shown right away.
				vh.imgIcon.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				vh.imgIcon.setImageDrawable(drawable);        				
			}
		    
		    //显示标题
		    String txtItemTitle = mItemList.get(position).get("title").toString();
			vh.txtName.setText(Html.fromHtml(txtItemTitle));
		
			//课程名称
		    String txtSubject = mItemList.get(position).get("course_name").toString();
			vh.txtSubject.setText(Html.fromHtml(txtSubject));
			
			//培训结果
			String txtStatusTxt = mItemList.get(position).get("status_text").toString();
			vh.txtTrainStatus.setText(Html.fromHtml(txtStatusTxt));
			
			//状态图标类型：training 显示沙漏图标
			if (mItemList.get(position).get("status_icon_type").toString().equals("training")) {
				vh.imgStatusIcon.setImageResource(R.drawable.train_list_item_sandglass);
			}
			else {
				vh.imgStatusIcon.setImageDrawable(null);
			}
			
			//到期时间：
			String txtDeadline = mItemList.get(position).get("time_limit_desc").toString();
			vh.txtDeadline.setText(Html.fromHtml(txtDeadline));					
   
			return convertView;
		}  
		
		private class ViewHolder {
			private ImageView imgIcon;
			private TextView txtName;
			private TextView txtSubject;
			private TextView txtTrainStatus;
			private ImageView imgStatusIcon;
			private TextView txtDeadline;
		}
		
		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			for (int i = 0;i < listTrain.getCount();i++) {
				View itemview = listTrain.getChildAt(i);
				if (itemview != null) {
					View imageView = itemview.findViewWithTag(url);
					if (imageView != null) {
						((ImageView)imageView).setImageDrawable(drawable);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:				
				//删除缓存信息
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				
				if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
		    		loadingTask.cancel(false);
		    	}				
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
			default:
				break;
		}
	}	

	/**
	 * Cancels a running load so its onPostExecute does not touch this destroyed screen's views.
	 */
	protected void onDestroy() {
    	if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
    		loadingTask.cancel(false);
    	}   
    	
    	ActivityUtil.getInstance().delActivity(this);
    	super.onDestroy();
    }
	
    /**
     * Unregisters here as well as in onDestroy, so the activity leaves ActivityUtil as soon as it
     * finishes.
     */
    public void finish() {
    	ActivityUtil.getInstance().delActivity(this);    	
    	
    	super.finish();
    }
}
