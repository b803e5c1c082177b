/*
 * Shows a scrollable list of question-board entries built from CSV files that the server describes
 * and this screen downloads or reuses from a local cache. onCreate builds one fixed ui_show
 * request and draws any recorded cached file set at once. It then starts LoadingTask, which either
 * reuses the recorded files or posts the request (following one redirect) and downloads the
 * general, template-attribute and template-data CSVs. The task parses the files into shared fields
 * off the UI thread. onPostExecute then applies them in order: general info (cache duration),
 * template attributes (title), then list rows. Refresh, and a detail screen returning result code
 * 1, delete the cache record and rerun the task.
 */
package com.norbemex.wisdom.teaching.jxt.leaspeech;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.LeaspeechListInfo;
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
import java.util.HashMap;
import java.util.UUID;

/**
 * 提问板列表浏览
 */
public class LeaspeechListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Key/value rows of the general CSV, written by showCacheContent on the UI thread or by
	 * doInBackground, and read only by loadGeneralInfo.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<LeaspeechListInfo> dataInfoList;
	private UIShowRequest request;
	/**
	 * Set by doInBackground only when it contacts the server, and not cleared between runs;
	 * downloadCsvFile and onPostExecute read it afterwards.
	 */
	private UIShowResponse response;
	/**
	 * True once this load's cache duration has been registered or the files came from the cache;
	 * loadGeneralInfo skips cacheRequestTemp when it is set. Reset at the start of every
	 * doInBackground.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds, set by loadGeneralInfo. downloadCsvFile runs before
	 * loadGeneralInfo in a load, so it stores the value left by the previous call (0 if there was
	 * none).
	 */
	private int nCacheDuration;
	/**
	 * True when every CSV file needed for display exists, either freshly downloaded or found in
	 * the cache.
	 */
	private boolean bDownloadResult = false;
	/**
	 * Loading animation on the refresh button; it is non-null only while a run shows it, so the
	 * null checks restore the button once.
	 */
	private AnimationDrawable adLoading;
	private String sCommand;
	private String sAction;
	private String sParameter;
	//缓存文件路径
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * One or more data CSV paths joined by "|"; only the first one is parsed into list rows.
	 */
	private String sTemplateDataPath = "";
	//控件
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private ListView lvLeaspeechList;
	//列表
	private ListAdapter adapter;
	/**
	 * The same instance the adapter holds; loadDataInfo refills it in place, so it must never be
	 * replaced by a new list.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	//后台加载进程
	private LoadingTask loadingTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else; both finish and onDestroy remove the entry again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaspeech_list_activity);
		
		//返回按钮
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		//刷新按钮
		btnRefresh = ((ImageButton) findViewById(R.id.btnRefresh));
		btnRefresh.setOnClickListener(this);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		lvLeaspeechList = (ListView)findViewById(R.id.listLeaspeech);
		itemList = new ArrayList<HashMap<String, Object>>();
		// The adapter keeps this exact list reference and reads rows from it at draw time.
		adapter = new ListAdapter(itemList);
		lvLeaspeechList.setAdapter(adapter);
		lvLeaspeechList.setOnItemClickListener(this);
		
		sCommand = "ui_show";
		sAction = "jxt_leaspeech_list";
		sParameter = "";
		
		// The request must be complete before showCacheContent, which uses it as the cache lookup
		// key.
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		//加载缓存内容
		showCacheContent();
	}
	
	/**
	 * 展示缓存内容
	 */
	private void showCacheContent(){
		// Draws cached content only when the database has a record and every recorded file still
		// exists. The empty check on the data path is needed because splitting "" yields one empty
		// path.
		if (SQLiteDBUtil.getInstance(LeaspeechListActivity.this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(LeaspeechListActivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(LeaspeechListActivity.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(LeaspeechListActivity.this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && 
					!sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length>0){
					// Only the first data file becomes list rows; for "a.csv|b.csv" only "a.csv"
					// is read.
					dataInfoList = NorbemexFileUtil.readLeaspeechListInfo(sTemplateDataPath.split("\\|")[0]);
				}
				// Order matters: general info sets the cache duration before the title and rows
				// are drawn.
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		// Started whether or not cached content was shown, so cached rows appear first and are
		// replaced when the task finishes.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	
	/**
	 * 下载CSV文件
	 * @return
	 */
	private boolean downloadCsvFile(){
		// One random id names every file of this response and is also the key passed to
		// addRequestTemp.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(LeaspeechListActivity.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(LeaspeechListActivity.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// The index is appended straight after the id, so with two data files the path becomes
			// "<dir>template_data_<id>1.csv|<dir>template_data_<id>2.csv".
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(LeaspeechListActivity.this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size()-1) {
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = NetworkUtil.downloadFile(LeaspeechListActivity.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(LeaspeechListActivity.this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(LeaspeechListActivity.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(LeaspeechListActivity.this), sTemplateAttrFileName);
		// Starts true, so an empty data list counts as success; the loop stops at the first failed
		// data download and skips the rest.
		boolean bTemplateDataResult = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if(!NetworkUtil.downloadFile(LeaspeechListActivity.this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(LeaspeechListActivity.this), sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}
		// The record is written whatever the download outcome; only the returned value reports
		// success.
		SQLiteDBUtil.getInstance(LeaspeechListActivity.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * 加载通用信息
	 */
	private void loadGeneralInfo(){
		// Default of 14 days in seconds: 24*60*60*14 = 1,209,600.
		nCacheDuration = 24*60*60*14;
		GeneralCsvInfo info;
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Later rows with the same key overwrite earlier ones.
		for (int i = 0; i < generalList.size(); i++) {
			info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			}
			else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		// Runs only when the server gave a duration and it is not yet registered for this load.
		// For value "3" with unit "天" the duration becomes 3*86,400 = 259,200 seconds. Any other
		// unit keeps the raw number.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			// Prevents a second registration if this method runs again in the same load.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(LeaspeechListActivity.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 加载模板属性信息
	 */
	private void loadTemplateAttrInfo(){
		TemplateAttrCsvInfo info;		
		for (int i = 0; i < templateAttrList.size(); i++) {
			info = templateAttrList.get(i);
			// When several rows carry this key, the last one sets the title.
			if(info.getKey().equals("标题")){
				txtTitle.setText(info.getValue());
			}
		}
	}
	
	/**
	 * 加载列表
	 */
	private void loadDataInfo(){
		// Rows are rebuilt from scratch on every load, so stale entries never survive a refresh.
		itemList.clear();
		LeaspeechListInfo info;
		HashMap<String, Object> hmItem;
		for (int i = 0; i < dataInfoList.size(); i++) {
			info = dataInfoList.get(i);
			hmItem = new HashMap<String, Object>();
			hmItem.put("icon", info.getIcon());
			hmItem.put("title", info.getTitle());
			hmItem.put("sub_title", info.getSubTitle());
			hmItem.put("has_read", info.getHasRead());
			hmItem.put("has_reply", info.getHasReply());
			// Keeps characters 5 to 15. For a value shaped like yyyy-MM-dd HH:mm:ss this drops the
			// year and the seconds. A shorter string throws.
			hmItem.put("create_time", info.getCreateTime().substring(5, 16));
			hmItem.put("reply_time", info.getReplyTime());
			hmItem.put("stu_name", info.getStuName());
			hmItem.put("teacher_name", info.getTeacherName());
			hmItem.put("leaspeech_id", info.getLeaspeechId());
			hmItem.put("cmd", info.getCmd());
			hmItem.put("action", info.getAction());
			hmItem.put("parameter", info.getActionParameter());
			itemList.add(hmItem);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the detail screen triggers the same path as tapping refresh: clear
		// the cache record and reload.
		if (resultCode == 1) {
			btnRefresh.performClick();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose command is ui_show open the detail screen, with request code 1 so
		// onActivityResult can react to its result.
		synchronized (itemList) {
			try {
				String sCommand = itemList.get(position).get("cmd").toString();
				if (!sCommand.equals("")) {
					if (sCommand.equals("ui_show")) {
						Intent detail = new Intent(this, LeaspeechDetailActivity.class);
						detail.putExtra("cmd", sCommand);
						detail.putExtra("action", itemList.get(position).get("action").toString());
						detail.putExtra("parameter", itemList.get(position).get("parameter").toString());
						startActivityForResult(detail, 1);
					}
				}
			} 
			catch (Exception e) {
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
			
			// Deleting the record first makes the new task's cache check miss, so it always
			// fetches from the server.
			SQLiteDBUtil.getInstance(LeaspeechListActivity.this).delRequestCache(request);
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(false) lets the old background work run on. It returns early at its
				// isCancelled checks and gets onCancelled instead of onPostExecute.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling keeps a running task from updating views of a destroyed screen.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * 加载数据
	 * 
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		
		@Override
		protected void onPreExecute() {
			// Disables the button and swaps in the animation background. The cast requires that
			// resource to inflate to an AnimationDrawable.
			if (!isCancelled()) {
				//启动刷新按钮动画
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Both flags are reset so a failed or cancelled earlier run does not leak into this
			// one.
			bCacheFile = false;
			bDownloadResult = false;
			
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// Cache miss: post to the stored service URL. If the base response names a redirect
			// URL, that URL is saved and the request is posted once more there.
			if (!SQLiteDBUtil.getInstance(LeaspeechListActivity.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(LeaspeechListActivity.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(LeaspeechListActivity.this, sServiceUrl, request.toXMLString(LeaspeechListActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(LeaspeechListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(LeaspeechListActivity.this, sServiceUrl, request.toXMLString(LeaspeechListActivity.this));
					}
				}
				// Checked after the network calls and before parsing or downloading, so a
				// cancelled run writes no files.
				if(isCancelled()){
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Downloads happen only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the load reports failure.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			else {
				if(isCancelled()){
					return false;
				}
				//加载缓存内容
				sGeneralPath = SQLiteDBUtil.getInstance(LeaspeechListActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(LeaspeechListActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(LeaspeechListActivity.this).getTemplateDataPath(request);
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && 
						!sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// Cached files need no download, and setting bCacheFile keeps loadGeneralInfo
					// from registering the duration again.
					bDownloadResult = true;
					bCacheFile = true;
				}
				else {
					// The record points at missing files, so it is deleted and the same fetch as
					// the miss branch runs.
					SQLiteDBUtil.getInstance(LeaspeechListActivity.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(LeaspeechListActivity.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(LeaspeechListActivity.this, sServiceUrl, request.toXMLString(LeaspeechListActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(LeaspeechListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(LeaspeechListActivity.this, sServiceUrl, request.toXMLString(LeaspeechListActivity.this));
						}
					}
					if(isCancelled()){
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			if(isCancelled()){
				return false;
			}
			else {
				// Parsing happens here, off the UI thread. The lists are handed over through
				// fields that onPostExecute reads on the UI thread.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if(sTemplateDataPath.split("\\|").length>0){
						dataInfoList = NorbemexFileUtil.readLeaspeechListInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(!isCancelled()){
				//弹出提示
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(LeaspeechListActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				//停止刷新按钮动画
				if(adLoading !=null){
					adLoading.stop();
					adLoading=null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// On success the three loaders run in the same order as in showCacheContent.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				}
				else {
					Toast.makeText(LeaspeechListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			// Mirrors the button restore in onPostExecute, because a cancelled task never reaches
			// that method.
			if(adLoading !=null){
				adLoading.stop();
				adLoading=null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * ListView适配器
	 */
	private class ListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener{

		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mItemList;
		private ImageDownloader imageDownloader;

		/**
		 * Shares the activity's row list rather than copying it, and listens for finished icon
		 * downloads.
		 */
		public ListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(LeaspeechListActivity.this);
			imageDownloader = new ImageDownloader(LeaspeechListActivity.this);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return mItemList.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			// Row ids are just positions.
			return arg0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh;
			// A new row view is inflated only when there is none to recycle. Its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.leaspeech_list_item, parent, false);
				vh = new ViewHolder();
				vh.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
				vh.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				vh.txtCreateTime = (TextView)convertView.findViewById(R.id.txtCreateTime);
				vh.txtTeacherName = (TextView)convertView.findViewById(R.id.txtTeacherName);
				vh.lyBg = (LinearLayout)convertView.findViewById(R.id.lyBg);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder)convertView.getTag();
			}
			String sUrl = (String)mItemList.get(position).get("icon");
			if (!sUrl.equals("")) {
				// Tagging the icon with its URL lets onDownloadComplete find the row that still
				// wants this image.
				vh.imgIcon.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				vh.imgIcon.setImageDrawable(drawable);
			}
			else {
				// A recycled view gets an empty tag so a late download for its old URL no longer
				// matches it.
				vh.imgIcon.setTag("");
				vh.imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.default_head_icon));
			}
			String txtItemTitle = mItemList.get(position).get("title").toString();
			vh.txtTitle.setText(Html.fromHtml(txtItemTitle));
			String txtCreateTime = mItemList.get(position).get("create_time").toString();
			// Rows whose has_reply flag is "Y" get a blue reply marker appended as HTML after the
			// time.
			if (mItemList.get(position).get("has_reply").toString().equals("Y")) {
				txtCreateTime += "　　" + "<font color='blue'>" + "已回复" + "</font>";
			}
			vh.txtCreateTime.setText(Html.fromHtml(txtCreateTime));
			// The student name is shown in the view named txtTeacherName.
			String txtTeacherName = mItemList.get(position).get("stu_name").toString();
			vh.txtTeacherName.setText(Html.fromHtml(txtTeacherName));
			if (mItemList.get(position).get("has_read").toString().equals("Y")) {
				vh.lyBg.setBackgroundResource(R.drawable.leaspeech_list_item_bg_read);
			}
			else{
				vh.lyBg.setBackgroundResource(R.drawable.leaspeech_list_item_bg_unread);
			}
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// Looks up the list view tagged with the finished URL. A recycled row that now shows
			// another URL no longer matches, so the image is not put there.
			int lvItemCount = lvLeaspeechList.getCount();
			for (int i = 0; i < lvItemCount; i++) {
				ImageView imageView = (ImageView) lvLeaspeechList.findViewWithTag(url);
				if (imageView != null)
					imageView.setImageDrawable(drawable);
			}

		}

		/**
		 * Caches one row's child views so getView avoids repeated findViewById lookups.
		 */
		private class ViewHolder{
			private ImageView imgIcon;
			private TextView txtTitle;
			private TextView txtCreateTime;
			private TextView txtTeacherName;
			private LinearLayout lyBg;
		}
		
	}
	
}
