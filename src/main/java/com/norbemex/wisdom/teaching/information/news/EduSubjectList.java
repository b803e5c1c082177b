/*
 * Shows the subjects of one block, first from the local SQLite cache and then from the server.
 * onCreate builds three requests: the unchanged original used by the refresh button, a working
 * copy that LoadSubjectTask sends, and a "drag before" request, filled from the cache or from
 * template attributes, that is sent when the list foot is pulled. LoadSubjectTask posts the
 * request in the background only when the cached list has expired or a refresh was asked for, then
 * downloads and parses the returned CSV files. onPostExecute then runs loadGeneralInfo,
 * loadTemplateAttrInfo and loadSubjectDataInfo in that order, because the cache expiry needs
 * nCacheDuration and the rows need the parsed list. Callers set the flags bRefreshNew,
 * bForceRefreshAll and bFootRefresh before each task starts, and the task reads them.
 */
package com.norbemex.wisdom.teaching.information.news;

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
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.CacheListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.CacheListItemCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class EduSubjectList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, NorbemexRefreshListView.OnRefreshListener {
	/**
	 * At most one task is tracked; each start path cancels a running task before replacing this
	 * reference.
	 */
	private LoadSubjectTask task;
	private AnimationDrawable adLoading;
	/**
	 * The request the task actually posts; the refresh button overwrites it from requestOriginal
	 * and a foot pull overwrites it from requestDragBefore.
	 */
	private UIShowRequest request;
	private UIShowRequest requestOriginal;
	/**
	 * Empty until the cached list info or the server's template attributes supply its command,
	 * action and parameter.
	 */
	private UIShowRequest requestDragBefore;
	/**
	 * Last parsed server response, or null; onPostExecute reads its pop message.
	 */
	private UIShowResponse response;
	
	private String sCommand;
	private String sAction;
	private String sParameter;
	private String sBlockName;
	private String sBlockId;
	
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private NorbemexRefreshListView lvSubject;
	private NorbemexLoadCommonView loadView;
	/**
	 * The same list instance is handed to the adapter, so it must be changed only on the UI thread
	 * and followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> subjectItemList;
	private SubjectListAdapter adapterSubject;
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<CacheListItemCsvInfo> subjectList;
	/**
	 * Seconds added to the current time to give the cache expiry.
	 */
	private int nCacheDuration;
	
	/**
	 * Written in doInBackground and read in onPostExecute; true only when fresh CSV data was
	 * parsed.
	 */
	private boolean bUpdateUI = false;
	/**
	 * Makes the task go to the network even when the cached list has not expired.
	 */
	private boolean bRefreshNew = false;
	private boolean bAutoRefreshAll;
	private boolean bForceRefreshAll;
	private boolean bDownloadResult = false;
	/**
	 * Set by a foot pull so that onPostExecute closes the list's foot refresh state.
	 */
	private boolean bFootRefresh;
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more template data paths joined with "|", in server order.
	 */
	private String sTemplateDataPath = "";
	
	/**
	 * Empty means no cached list row is known for this block; it is cleared after the refresh
	 * button deletes the cache.
	 */
	private String sListUid = "";
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The activity is registered here and removed again in finish and onDestroy.
    	ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_subject_list);
        
        sCommand = getIntent().getStringExtra("cmd");
        sAction = getIntent().getStringExtra("action");
        sParameter = getIntent().getStringExtra("parameter");
        
        // Expects the parameter to contain "&block_name="; everything after the marker becomes the
        // name, e.g. "id=7&block_name=Math" gives "Math".
        int index = sParameter.indexOf("&block_name=");
        sBlockName = sParameter.substring(index + "&block_name=".length(), sParameter.length());
        // The block name also serves as the cache key for this list.
        sBlockId = sBlockName;
        
        requestOriginal = new UIShowRequest();
		requestOriginal.setCommand(sCommand);
		requestOriginal.setAction(sAction);
		requestOriginal.setParameter(sParameter);
        
        // A separate copy, so that later overwrites of request leave requestOriginal intact for
        // the refresh button.
        request = new UIShowRequest();
        request.setCommand(requestOriginal.getCommand());
        request.setAction(requestOriginal.getAction());
        request.setParameter(requestOriginal.getParameter());
        
        requestDragBefore = new UIShowRequest();
        
        btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(sBlockName);
		
		lvSubject = (NorbemexRefreshListView)findViewById(R.id.lvSubject);
		// Only foot pulls are used; the foot stays hidden until loadSubjectDataInfo finds rows.
		lvSubject.setHeadRefreshEnable(false);
		lvSubject.hideFootView();
		lvSubject.setOnRefreshListener(this);
		subjectItemList = new ArrayList<HashMap<String, Object>>();
		adapterSubject = new SubjectListAdapter(subjectItemList);
		lvSubject.setAdapter(adapterSubject);
		lvSubject.setOnItemClickListener(this);
		
		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		loadView.setInitialPercent(40);
		
		// Cached rows are shown before the first network task starts.
		showCacheContent();
    }

	/**
	 * Loads this block's cached list and, when it has items, restores the drag-before request and
	 * shows them at once. It then always starts a task with bRefreshNew false, so the server is
	 * asked only if the cache has expired.
	 */
	private void showCacheContent() {
		 CacheListCsvInfo cacheInfo =SQLiteDBUtil.getInstance(this).getCacheListInfo(NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId, false);
		 if (cacheInfo != null) {
			sListUid = cacheInfo.getListUid();
			subjectList = SQLiteDBUtil.getInstance(this).getCacheListItemInfoList(sListUid);
			if (subjectList != null && subjectList.size() > 0) {
				requestDragBefore.setCommand(cacheInfo.getDragBeforeCommand());
				requestDragBefore.setAction(cacheInfo.getDragBeforeAction());
				requestDragBefore.setParameter(cacheInfo.getDragBeforeParameter());
				loadSubjectDataInfo();
			}
		}
		 // Both flags are false here, so loadSubjectDataInfo appends rather than clears, and the
		 // first task does not force a download.
		 bRefreshNew = false;
	     bForceRefreshAll = false;
		 task = new LoadSubjectTask();
		 task.execute();   
	}

	private boolean downloadCsvFile() {
		// One random UUID names every file of this response, so downloads from different runs
		// never share a file name.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileName = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// The 1-based index is appended straight after the UUID; with two entries the data
			// path becomes "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv".
			sTemplateDataFileName[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileName[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so that a response with no template data files still counts as success.
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Stops at the first failed data download; later data files are not fetched.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileName[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The request and all planned paths are recorded whether or not the downloads succeeded;
		// only the return value reflects success.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
    
    /**
     * Starts from a default of 14 days in seconds (1209600) and overrides it from the general CSV.
     * If a key appears more than once, its last value wins.
     */
    private void loadGeneralInfo() {
    	String sCacheDuration = "";
    	String sDurationUnit = "";
    	nCacheDuration = 14 * 24 * 60 * 60;
    	for (int i = 0; i < generalList.size(); i++) {
    		GeneralCsvInfo info = generalList.get(i);
    		if (info.getKey().equals("\u7f13\u5b58\u65f6\u957f")) {
    			sCacheDuration = info.getValue();
    		} else if (info.getKey().equals("\u65f6\u957f\u5355\u4f4d")) {
    			sDurationUnit = info.getValue();
    		}
    	}
    	// An empty value keeps the default. Otherwise the value is parsed as an integer and taken
    	// as seconds unless the unit value equals the specific string checked below, in which case
    	// it is multiplied by 86400; for example, "3" with that unit gives 259200.
    	if (!sCacheDuration.equals("")) {
    		nCacheDuration = Integer.parseInt(sCacheDuration);
    		if (sDurationUnit.equals("\u5929")) {
    			nCacheDuration = nCacheDuration * 24 * 60 * 60;
    		}
    	}
    }
    
    /**
     * Reads the template attributes: "refresh_all" set to "Y" turns on a full refresh, and the
     * three drag_before keys overwrite the foot-pull request. Keys that are absent leave the
     * values already restored from the cache.
     */
    private void loadTemplateAttrInfo() {
    	bAutoRefreshAll = false;
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("refresh_all")) {
				if (info.getValue().equals("Y")) {
					bAutoRefreshAll = true;
				}
			} else if (info.getKey().equals("drag_before_cmd")) {
				requestDragBefore.setCommand(info.getValue());
			} else if (info.getKey().equals("drag_before_action")) {
				requestDragBefore.setAction(info.getValue());
			} else if (info.getKey().equals("drag_before_action_parameter")) {
				requestDragBefore.setParameter(info.getValue());
			}
		}
    	// Cached items are dropped only when a list row already exists and a full refresh is in
    	// effect; otherwise the existing items stay.
    	if (!sListUid.equals("") && (bForceRefreshAll || bAutoRefreshAll)) {
    		SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);
    	}
    	// Uses nCacheDuration, so loadGeneralInfo must run first.
    	String sCacheTime = DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration);
    	// The returned uid replaces sListUid and is used for later expiry checks, deletes and item
    	// writes.
    	sListUid = SQLiteDBUtil.getInstance(this).updateCacheListInfo(sListUid, NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId, sCacheTime, null, null, 
    			null, requestDragBefore.getCommand(), requestDragBefore.getAction(),
    			requestDragBefore.getParameter());
		SQLiteDBUtil.getInstance(this).updateCacheListItemInfoList(sListUid, subjectList, true);
    }
    
    /**
     * Turns subjectList into adapter rows. On a full refresh the shown rows are replaced;
     * otherwise, as after a foot pull, the new rows are appended after the existing ones.
     */
    private void loadSubjectDataInfo() {
		if (subjectItemList.size() > 0) {
    		if (bForceRefreshAll || bAutoRefreshAll) {
    			subjectItemList.clear();
    		}
    	}
		for (int i = 0; i < subjectList.size(); i++) {
    		CacheListItemCsvInfo info = subjectList.get(i);
    		HashMap<String, Object> hmItem = new HashMap<String, Object>();
    		hmItem.put("subject_icon", info.getIcon());
    		hmItem.put("subject_title", info.getTitle());
    		hmItem.put("subject_subtitle", info.getSubTitle());
    		hmItem.put("subject_Source", info.getSource());
    		String sPublishTime = info.getPublishTime();
    		// Longer publish times keep only their first 10 characters; a 19-character timestamp
    		// is cut to 10.
    		if (sPublishTime.length() > 10) {
    			sPublishTime = sPublishTime.substring(0, 10);
    		}
    		hmItem.put("subject_time", sPublishTime);
    		// The cmd, action and parameter entries are read back by onItemClick to open the
    		// detail screen.
    		hmItem.put("cmd", info.getCommand());
    		hmItem.put("action", info.getAction());
    		hmItem.put("parameter", info.getParameter());
    		subjectItemList.add(hmItem);
    	}
    	// The foot for loading more is offered only when the list has at least one row.
    	if (subjectItemList.size() > 0) {
    		lvSubject.showFootView();
    	} else {
    		lvSubject.hideFootView();
    	}
    	loadView.hideView();
    	adapterSubject.notifyDataSetChanged();
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Locks the shared row list while reading the tapped row.
		synchronized (subjectItemList) {
			try {
				// position is offset by one for the list's header view
				String sCommand = subjectItemList.get(position - 1).get("cmd").toString();
				// Only rows whose command is "ui_show" open the detail screen; taps on other rows
				// do nothing.
				if (!sCommand.equals("") && sCommand.equals("ui_show")) {
					Intent detial = new Intent(EduSubjectList.this, EduSubjectDetail.class);
					detial.putExtra("cmd", sCommand);
					detial.putExtra("action", subjectItemList.get(position - 1).get("action").toString());
					detial.putExtra("parameter", subjectItemList.get(position - 1).get("parameter").toString());
					startActivity(detial);
				}
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {
		
	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {
		// A foot pull sends the drag-before request that was last saved from the cache or the
		// template attributes.
		request.setCommand(requestDragBefore.getCommand());
		request.setAction(requestDragBefore.getAction());
		request.setParameter(requestDragBefore.getParameter());
	   	if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	   	// Forces a network call but keeps the current rows, so the new page is appended;
	   	// bFootRefresh lets onPostExecute end the foot animation.
	   	bRefreshNew = true;
	   	bForceRefreshAll = false;
	   	bFootRefresh = true;
		task = new LoadSubjectTask();
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    	case R.id.btnBack:
	    		finish();
	    		break;
	    	case R.id.btnRefresh:
	    		// Sends the request this screen was opened with, not the last foot-pull request.
	    		request.setCommand(requestOriginal.getCommand());
				request.setAction(requestOriginal.getAction());
				request.setParameter(requestOriginal.getParameter());
	    		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
	    			task.cancel(true);
	    		}
	    		bRefreshNew = true;
	    		// When rows are shown, the cached list and its items are deleted and the uid is
	    		// cleared, and bForceRefreshAll makes loadSubjectDataInfo clear the rows. With no
	    		// rows there is nothing to clear.
	    		if (subjectItemList.size() > 0) {
	    			SQLiteDBUtil.getInstance(this).delCacheListInfo(sListUid);
	    			SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);
	    			sListUid = "";
	    			bForceRefreshAll = true;
	    		} else {
	    			bForceRefreshAll = false;
	    		}
	    		task = new LoadSubjectTask();
	    		task.execute();
	    		break;
    	}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a running task so that its results are not applied to the views once the
		// activity is gone.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * Runs one load: onPreExecute swaps the refresh button for an animation, doInBackground
	 * fetches and parses, and onPostExecute or onCancelled restores the button.
	 */
	private class LoadSubjectTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				// The animation is kept so that onPostExecute or onCancelled can stop it and
				// restore the button.
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset each run, so a run that skips the network leaves bUpdateUI
			// false and changes no rows.
			bUpdateUI = false;
			bDownloadResult = false;
			// A cache that is still valid returns true without touching the network.
			if (SQLiteDBUtil.getInstance(EduSubjectList.this).isExpiredCacheListInfo(sListUid) || bRefreshNew) {
				String sResponse = "";
	        	String sServiceUrl = NetworkUtil.getServiceUrl(EduSubjectList.this, request.getTransCode(), request.getAction());
	        	// With no service URL, the response stays empty and parsing below gets an empty
	        	// string.
	        	if (!sServiceUrl.equals("")) {
	        		sResponse = NetworkUtil.getPostResponse(EduSubjectList.this, sServiceUrl, request.toXMLString(EduSubjectList.this));
	        		BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
	        		// A non-empty redirect URL is saved for this trans code and action, and the
	        		// same request is posted there once more.
	        		if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
	        			sServiceUrl = baseRresponse.getRedirectUrl();
	        			NetworkUtil.setServiceUrl(EduSubjectList.this, request.getTransCode(), request.getAction(), sServiceUrl);
	        			sResponse = NetworkUtil.getPostResponse(EduSubjectList.this, sServiceUrl, request.toXMLString(EduSubjectList.this));
	        		}
	        	}
	        	// Cancellation is checked after the network call and again after the downloads, so
	        	// a cancelled task stops before parsing.
	        	if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the run reports failure.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
				if (isCancelled()) {
					return false;
				}
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					// split takes a regular expression, so the pipe is escaped; only the first
					// data file is read as the subject list.
					if (sTemplateDataPath.split("\\|").length > 0) {
						subjectList = NorbemexFileUtil.readEduSubjectCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
					bUpdateUI = true;
				}
				return bDownloadResult;
			} else {
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Every step below is skipped for a task that was cancelled.
			if (!isCancelled()) {
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(EduSubjectList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// adLoading is null if onPreExecute skipped the animation or onCancelled already
				// restored the button.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				if (bFootRefresh) {
					bFootRefresh = false;
					lvSubject.footRefreshFinish();
				}
				// A true result without bUpdateUI, from a valid cache, leaves the rows as they
				// are.
				if (result) {
					if (bUpdateUI) {
						loadGeneralInfo();
						loadTemplateAttrInfo();
						loadSubjectDataInfo();
					}
				} else {
					// Failure marks the load view with a network error and shows a fixed toast
					// message.
					loadView.setNetWorkException();
					Toast.makeText(EduSubjectList.this, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the refresh button only; rows and cache are left untouched.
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
     * Renders rows from the shared list and loads icons through the downloader, which reports
     * finished downloads back to this adapter.
     */
    private class SubjectListAdapter extends BaseAdapter implements NorbemexFileDownloaderNew.OnDownloadCompleteListener {
    	private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> mItemList; 
        private NorbemexFileDownloaderNew imageDownloader;
        
        public SubjectListAdapter(ArrayList<HashMap<String, Object>> itemList) {
        	mItemList = itemList;
            mInflater = LayoutInflater.from(EduSubjectList.this);
            imageDownloader = new NorbemexFileDownloaderNew(EduSubjectList.this);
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
         
        private class ViewHolder {
    		private ImageView imgItemIcon;
    		private TextView txtItemTitle;
    		private TextView txtItemSubTitle;
    		private TextView txtItemSource;
    		private TextView txtItemTime;
        }
         
        /**
         * Reuses row views through the ViewHolder kept in the view's tag, so findViewById runs
         * only when a row view is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.edu_subject_list_listview_item, parent, false);
    			vh = new ViewHolder();
    			vh.imgItemIcon = (ImageView)convertView.findViewById(R.id.imgItemIcon);
    			vh.txtItemTitle = (TextView)convertView.findViewById(R.id.txtItemTitle);
    			vh.txtItemSubTitle = (TextView)convertView.findViewById(R.id.txtItemSubTitle);
    			vh.txtItemSource = (TextView)convertView.findViewById(R.id.txtItemSource);
    			vh.txtItemTime = (TextView)convertView.findViewById(R.id.txtItemTime);
            	convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
        	String sUrl = (String)mItemList.get(position).get("subject_icon");
    		// Rows with no icon URL get the default icon; otherwise the URL is set as the image's
    		// tag so onDownloadComplete can find the row later.
    		if (sUrl.equals("")) {
    			vh.imgItemIcon.setImageResource(R.drawable.news_list_item_default_icon);
    		} else {
    			vh.imgItemIcon.setTag(sUrl);
    			Drawable drawable = imageDownloader.getDrawable(sUrl);
    			vh.imgItemIcon.setImageDrawable(drawable);
    		}
    		String sItemTitle = mItemList.get(position).get("subject_title").toString();
    		// Title, subtitle, source and time are all parsed as HTML before display.
    		vh.txtItemTitle.setText(Html.fromHtml(sItemTitle));
    		String sItemSubTitle = mItemList.get(position).get("subject_subtitle").toString();
    		vh.txtItemSubTitle.setText(Html.fromHtml(sItemSubTitle));
    		String sItemSource = mItemList.get(position).get("subject_Source").toString();
    		vh.txtItemSource.setText(Html.fromHtml(sItemSource));
    		String sItemTime = mItemList.get(position).get("subject_time").toString();
    		vh.txtItemTime.setText(Html.fromHtml(sItemTime));
            return convertView;
        }

		@Override
		public void onDownloadComplete(String url, String localPath) {
			// Only rows now on screen are searched; a recycled row whose tag now holds another URL
			// is not updated.
			for (int i = 0; i < lvSubject.getChildCount(); i++) {
				View imageView = lvSubject.getChildAt(i).findViewWithTag(url);
			    if (imageView != null) {
			    	((ImageView)imageView).setImageDrawable(imageDownloader.getDrawableByPath(url, localPath));
			    }
			}
		}
    }
}
