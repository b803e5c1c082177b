/*
 * Shows one contact's profile page, built from a layout the server describes. The cmd, action and
 * parameter extras build a request that also serves as the cache key. showCacheContent first
 * paints any cached CSV files, then always starts a LoadingTask. That task posts the request,
 * following at most one redirect, and downloads a general CSV, a template-attribute CSV and a list
 * of template-data CSVs into the cache directory. It records them in SQLite and parses them in the
 * background. The load methods then apply the parsed lists to the title, header, detail list and
 * nine thumbnails, whose images arrive later through onDownloadComplete.
 */
package com.norbemex.wisdom.teaching.jxt.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.classalbum.activity.SelfAlbumActivity;
import com.norbemex.wisdom.teaching.jxt.chat.ChatActivity;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.UserInfoData;
import com.norbemex.wisdom.teaching.message.info.UserInfoData1;
import com.norbemex.wisdom.teaching.message.info.UserInfoData2;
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
 * 通讯录-用户信息Activity
 */
public class UserInfoActivity extends Activity implements View.OnClickListener,ImageDownloader.OnDownloadCompleteListener{
	/**
	 * The current background load; each refresh replaces it after asking a still-running one to
	 * cancel.
	 */
	private LoadingTask loadingTask;
	private ImageButton btnRefresh;
	/**
	 * Spinner shown as the refresh button's background while a task runs; null means no spinner is
	 * showing, which onPostExecute and onCancelled test before restoring the button.
	 */
	private AnimationDrawable adLoading;
	private ImageDownloader imageDownloader = null;
	
	/**
	 * Parsed CSV rows, filled by showCacheContent or by doInBackground and read on the UI thread
	 * by the load methods.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<UserInfoData> userInfoData;
	private ArrayList<UserInfoData1> userInfoData1;
	private ArrayList<UserInfoData2> userInfoData2;
	
	/**
	 * Cache lifetime in seconds handed to the SQLite cache; loadGeneralInfo resets it to the
	 * default on every call.
	 */
	private int nCacheDuration;
	/**
	 * True once this load's data is known to be cached, so loadGeneralInfo registers a duration at
	 * most once per load; cleared at the start of each background run.
	 */
	private boolean bCacheFile;
	/**
	 * Outcome of the last background run: true when every CSV was downloaded or found in the
	 * cache.
	 */
	private boolean bDownloadResult = false;
	
	private LinearLayout lyContent;
	private TextView txtTitle;
	private LinearLayout lyPhoto;
	/**
	 * Nine thumbnail slots; album photo i goes into slot i, tagged with its URL so
	 * onDownloadComplete can find it.
	 */
	private ImageView[] imageViews;
	private ImageView imgUserHead;
	private TextView txtUserName;
	private Button btnChat;
	private ListView listUserInfo;
	private ListAdapter adapter;
	private ArrayList<HashMap<String, Object>> listData;
	
	/**
	 * Cache file paths; sTemplateDataPath joins the data-file paths with "|" in the order user
	 * fields, list rows, photos.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	
	/**
	 * Album launch extras taken from the template attributes; while userPhotoCmd is empty, tapping
	 * the photo area does nothing.
	 */
	private String userPhotoCmd = "";
	private String userPhotoAction = "";
	private String userPhotoParameter = "";
	
	/**
	 * Contact details filled by loadDataInfo and passed to the chat screen; empty until data is
	 * loaded.
	 */
	private String sUserRole = "";
	private String sUserAccountUid = "";
	private String sUserHead = "";
	private String sUserName = "";
	
	/**
	 * The launching intent's extras; doInBackground copies them back into request at the start of
	 * each run.
	 */
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	private UIShowRequest request;
	private UIShowResponse response;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; finish and onDestroy remove the entry again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		lyContent = (LinearLayout)findViewById(R.id.lyContent);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		
		lyPhoto = (LinearLayout)findViewById(R.id.lyPhoto);
		lyPhoto.setOnClickListener(this);
		
		btnChat = (Button)findViewById(R.id.btnChat);
		btnChat.setOnClickListener(this);
		
		txtUserName = (TextView) this.findViewById(R.id.txtUserName);

		listUserInfo = (ListView)findViewById(R.id.listUserInfo);
		listData = new ArrayList<HashMap<String, Object>>();  
		
		// The adapter holds listData itself, so loadDataInfo1 refills this same list and then
		// notifies the adapter.
		adapter = new ListAdapter(listData);
        listUserInfo.setAdapter(adapter);
        
        int[] imgIds = {R.id.image1,R.id.image2,R.id.image3,R.id.image4,R.id.image5,R.id.image6,R.id.image7,R.id.image8,R.id.image9};
        imageViews = new ImageView[imgIds.length];
		for(int i = 0; i < imageViews.length; i++) {
			imageViews[i] = (ImageView)findViewById(imgIds[i]);
		}
		
		imgUserHead = (ImageView)findViewById(R.id.imgUserHead);
		
		// getStringExtra returns null for an extra the intent lacks.
		sCommand = this.getIntent().getStringExtra("cmd");
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");
		
		request = new UIShowRequest(); 
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Must run last, since it reads request and fills the views found above.
		showCacheContent();
	}
	
	/**
	 * Paints cached data at once when the SQLite record exists and every file it names is on disk.
	 * The data path is split on an escaped "|" because split takes a regex. Two paths give user
	 * fields and list rows, and a third gives photos. The photo area appears only when the third
	 * file has rows. A LoadingTask is started afterwards whether or not the cache was used.
	 */
	private void showCacheContent(){
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request,false,false)){
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// An empty data path is ruled out before the split, since splitting "" yields one
			// empty name.
			if(NorbemexFileUtil.fileIsExists(sGeneralPath)
			   &&NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
			   &&!sTemplateDataPath.equals("")
			   &&NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				String[] sDataPaths = sTemplateDataPath.split("\\|");
				if(sDataPaths.length >= 2){
					userInfoData = NorbemexFileUtil.readUserInfoData(sDataPaths[0]);
					userInfoData1 = NorbemexFileUtil.readUserInfoData1(sDataPaths[1]);
				}
				if(sDataPaths.length >= 3){
					userInfoData2 = NorbemexFileUtil.readUserInfoData2(sDataPaths[2]);
					if(userInfoData2.size() > 0){
						lyPhoto.setVisibility(View.VISIBLE);
					}
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				loadDataInfo1();
				loadDataInfo2();
				lyContent.setVisibility(View.VISIBLE);
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * Runs on the background thread once a response is parsed. All files share one fresh UUID, so
	 * each load writes new names rather than overwriting earlier cache files. The SQLite record is
	 * written even when a download failed. The method returns true only if the general, attribute
	 * and every data download succeeded.
	 */
	private boolean downloadCsvFile(){
		String sUID = UUID.randomUUID().toString();
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			// For UUID "u" and three data CSVs this builds template_data_u1.csv to
			// template_data_u3.csv, joined as
			// "<dir>template_data_u1.csv|<dir>template_data_u2.csv|<dir>template_data_u3.csv"; the
			// i < size - 1 test keeps a bar off the end.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}
		
		bGeneralResult = NetworkUtil.downloadFile(this,response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this),sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this),sTemplateAttrFileName);
		// Stops at the first failed data file, leaving the remaining ones unfetched.
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			if(!NetworkUtil.downloadFile(this,response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this),sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}
		
		// Records the UUID, the request, all paths and the current time with whatever
		// nCacheDuration holds now; loadGeneralInfo later passes the parsed duration to
		// cacheRequestTemp.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * Scans the general key/value rows for the cache duration and its unit; a later duplicate key
	 * overwrites an earlier one. Only when a duration is present and bCacheFile is still false is
	 * it converted and sent to cacheRequestTemp. Setting bCacheFile afterwards makes repeat calls
	 * in the same load skip this step. A non-numeric duration makes parseInt throw
	 * NumberFormatException.
	 */
	private void loadGeneralInfo(){
		// Default of 1209600 seconds, that is 14 × 86400, or fourteen days.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		for(int i = 0; i < generalList.size(); i++){
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长")){
				sCacheDuration = info.getValue();
			}
			else if(info.getKey().equals("时长单位")){
				sDurationUnit = info.getValue();
			}
		}
		
		if(!sCacheDuration.equals("")&&!bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Only the day unit is converted: "7" with "天" gives 7 × 24 × 60 × 60 = 604800, while
			// any other unit leaves 7 as seconds.
			if(sDurationUnit.equals("天")){
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * Maps template attribute keys to the page title, the album launch extras and the chat button
	 * state; keys it does not know are ignored.
	 */
	private void loadTemplateAttrInfo(){
		for(int i = 0; i < templateAttrList.size(); i++){
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if(info.getKey().equals("标题")){
				txtTitle.setText(info.getValue());
			}
			else if(info.getKey().equals("个人相册_cmd")){
				userPhotoCmd = info.getValue();
			}
			else if(info.getKey().equals("个人相册_action")){
				userPhotoAction = info.getValue();
			}
			else if(info.getKey().equals("个人相册_action_parameter")){
				userPhotoParameter = info.getValue();
			}
			else if(info.getKey().equals("禁用发送信息按钮")){
				// "Y" disables chat and any other value enables it; with the key absent the button
				// keeps its current state.
				if(info.getValue().equals("Y")){
					btnChat.setEnabled(false);
				}
				else{
					btnChat.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Picks the header image, name, role and account id out of the user-field rows; role and id
	 * are only stored for the chat intent.
	 */
	private void loadDataInfo(){
		for(int i = 0; i < userInfoData.size(); i++){
			UserInfoData info = userInfoData.get(i);
			if(info.getKey().equals("photo_icon_url")){
				sUserHead = info.getValue();
				// The tag is set before the image is requested because onDownloadComplete compares
				// the finished URL against it.
				imgUserHead.setTag(sUserHead);
				Drawable drawable = imageDownloader.getImageDrawable(sUserHead);
				imgUserHead.setImageDrawable(drawable);
			}
			else if(info.getKey().equals("user_name")){
				sUserName = info.getValue();
				txtUserName.setText(sUserName);
			}
			else if(info.getKey().equals("user_role")){
				sUserRole = info.getValue();
			}
			else if(info.getKey().equals("user_account_uid")){
				sUserAccountUid = info.getValue();
			}
		}
		
	}
	
	/**
	 * Rebuilds the detail rows from scratch, so a refresh never appends duplicates of earlier
	 * rows.
	 */
	private void loadDataInfo1(){
		listData.clear();
		for(int i = 0; i < userInfoData1.size(); i++){
			UserInfoData1 info = userInfoData1.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", info.getTitle());
			map.put("content", info.getContent());
			// A value of "Y" makes the adapter show the call icon and make the row dial its
			// content.
			map.put("is_msisdn", info.getIsMsisdn());
			listData.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Row i of the photo data fills slot i; each slot is tagged with its URL before the drawable
	 * is requested, for the same matching as the header.
	 */
	private void loadDataInfo2(){
		for(int i = 0; i < userInfoData2.size(); i++){
			UserInfoData2 info = userInfoData2.get(i);
			imageViews[i].setTag(info.getCphoto());
			Drawable drawable = imageDownloader.getImageDrawable(info.getCphoto());
			imageViews[i].setImageDrawable(drawable);
		}
	}
	
	public void onClick(View arg0) {
		Intent intent = null;
		switch(arg0.getId()){
			case R.id.btnBack:{
				finish();
				break;
			}
			case R.id.btnRefresh:{
				// Deleting the cache record first makes the new task's requestAlreadyCache check
				// fail, forcing a network fetch. cancel(false) does not interrupt the old task's
				// thread; that task stops at its next isCancelled check, and AsyncTask routes its
				// end to onCancelled instead of onPostExecute.
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){
					loadingTask.cancel(false);
				}
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
			}
			case R.id.lyPhoto:{
				if(!userPhotoCmd.equals("")){
					intent = new Intent(this, SelfAlbumActivity.class);
					intent.putExtra("cmd", userPhotoCmd);
					intent.putExtra("action", userPhotoAction);
					intent.putExtra("parameter", userPhotoParameter);
					startActivity(intent);
				}
				break;
			}
			case R.id.btnChat:{
				// Sends the header fields gathered by loadDataInfo; before any data is loaded
				// these are empty strings.
				intent = new Intent(this, ChatActivity.class);
				intent.putExtra("session_type", "single_chat");
				intent.putExtra("sender_icon", sUserHead);
				intent.putExtra("user_name", sUserName);
				intent.putExtra("user_role", sUserRole);
				intent.putExtra("user_account_uid", sUserAccountUid);
				startActivity(intent);
				break;
			}

		}
	}


	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtil.getInstance().delActivity(this);
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		if(url.equals(imgUserHead.getTag())){
			imgUserHead.setImageDrawable(drawable);
		}
		else{
			for(int i = 0; i < imageViews.length; i++) {
				ImageView imgIcon = imageViews[i];
				if(imgIcon.getTag() != null && imgIcon.getTag().equals(url)) {
					imgIcon.setImageDrawable(drawable);
					imgIcon.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
	
	/**
	 * Fetches or finds the CSV files off the UI thread, parses them there, and returns whether
	 * they are all available; the UI is updated only in onPostExecute.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>{

		@Override
		protected void onPreExecute() {
			// Swaps the refresh icon for the spinner animation and disables the button until the
			// task ends.
			if(!this.isCancelled()){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Clears the previous run's flags so a failed fetch cannot reuse an earlier success.
			bCacheFile = false;
			bDownloadResult = false;
			
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			
			// On a cache miss, posts the request to the stored service URL. If the reply carries a
			// redirect URL, that URL is saved for this trans code and action and the request is
			// sent there once more. An empty service URL leaves the response empty, which parses
			// to no usable result.
			if(!SQLiteDBUtil.getInstance(UserInfoActivity.this).requestAlreadyCache(request,false,true)){
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(UserInfoActivity.this, request.getTransCode(), request.getAction());
				if(!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(UserInfoActivity.this, sServiceUrl, request.toXMLString(UserInfoActivity.this));
					
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(UserInfoActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						
						sResponse = NetworkUtil.getPostResponse(UserInfoActivity.this, sServiceUrl, request.toXMLString(UserInfoActivity.this));
					}
				}
				
				// Checked after the slow network calls, so a cancelled task does not go on to
				// write files or SQLite records.
				if(isCancelled()){
					return false;
				}
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				
				// A missing response or one without a general CSV URL leaves bDownloadResult
				// false, which shows the failure toast.
				if(response != null && !response.getGeneralCsv().equals("")){
					bDownloadResult = downloadCsvFile();
				}
			}
			else{
				if(isCancelled()){
					return false;
				}
				
				sGeneralPath = SQLiteDBUtil.getInstance(UserInfoActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(UserInfoActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(UserInfoActivity.this).getTemplateDataPath(request);
				// A cache hit counts only when every recorded file still exists; bCacheFile then
				// stops loadGeneralInfo from registering the duration again.
				if(NorbemexFileUtil.fileIsExists(sGeneralPath)
				   &&NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
				   &&!sTemplateDataPath.equals("")
				   &&NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					bDownloadResult = true;
					bCacheFile = true;
				}
				else{
					// A record pointing at missing files is dropped, then the same fetch path as a
					// cache miss runs.
					SQLiteDBUtil.getInstance(UserInfoActivity.this).delRequestCache(request);
					
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(UserInfoActivity.this, request.getTransCode(), request.getAction());
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(UserInfoActivity.this, sServiceUrl, request.toXMLString(UserInfoActivity.this));
						
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(UserInfoActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
							
							sResponse = NetworkUtil.getPostResponse(UserInfoActivity.this, sServiceUrl, request.toXMLString(UserInfoActivity.this));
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
			
			if(isCancelled()){
				return false;
			}
			
			// Parsing runs here, off the UI thread, and only when every file was downloaded or
			// found.
			if(bDownloadResult){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				String[] sDataPaths = sTemplateDataPath.split("\\|");
				if(sDataPaths.length >= 2){
					userInfoData = NorbemexFileUtil.readUserInfoData(sDataPaths[0]);
					userInfoData1 = NorbemexFileUtil.readUserInfoData1(sDataPaths[1]);
				}
				if(sDataPaths.length >= 3){
					userInfoData2 = NorbemexFileUtil.readUserInfoData2(sDataPaths[2]);
				}
			}
			
			return bDownloadResult;
		}

		@Override	
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the UI alone; onCancelled restores the button instead.
			if(!this.isCancelled()){
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				
				if(result){
					// Shows the photo area only when the photo data has at least one row.
					if(userInfoData2.size() > 0){
						lyPhoto.setVisibility(View.VISIBLE);
					}
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					loadDataInfo1();
					loadDataInfo2();
					lyContent.setVisibility(View.VISIBLE);
				}
				else{
					// Shown for every false result: no service URL, no usable response, or any
					// failed download.
					Toast.makeText(UserInfoActivity.this, "网络连接异常，请稍后再试。",Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
	
	// 用户信息列表适配器
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * The activity's own listData, not a copy, so changes made by loadDataInfo1 show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<HashMap<String, Object>> mItemList;
		
		//定义Item视图控件
		private class ViewHolder {  
	        private TextView txtTitle;  
	        private TextView txtContent;
	        private LinearLayout lyContent;
	        private ImageView imgCallPhone;
	    }  
		

		public ListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			
			// 初始化显示布局
			mInflater = LayoutInflater.from(UserInfoActivity.this);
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
		 * Reuses a recycled row's ViewHolder when there is one, so the child views are looked up
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;  
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_info_list_item, parent, false);
				vh = new ViewHolder();
				vh.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				vh.txtContent = (TextView)convertView.findViewById(R.id.txtContent);
				vh.lyContent = (LinearLayout)convertView.findViewById(R.id.lyContent);
				vh.imgCallPhone = (ImageView)convertView.findViewById(R.id.imgCallPhone);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder)convertView.getTag();
			}

			String txtItemTitle = mItemList.get(position).get("title").toString();
			vh.txtTitle.setText(Html.fromHtml(txtItemTitle));
			
			String sTxtContent = mItemList.get(position).get("content").toString();
			vh.txtContent.setText(Html.fromHtml(sTxtContent));
			
			if(mItemList.get(position).get("is_msisdn").toString().equals("Y")){
				vh.imgCallPhone.setVisibility(View.VISIBLE);
				
				// The number is read back from the rendered text, so any HTML markup in the
				// content is stripped before dialing.
				final String sNum = vh.txtContent.getText().toString();
				vh.lyContent.setOnClickListener(new View.OnClickListener() { 
					@Override 
					public void onClick(View arg0) { 
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sNum)); 

						UserInfoActivity.this.startActivity(dialIntent); 
		            } 
				});
			}
			else{
				vh.imgCallPhone.setVisibility(View.GONE);
				// A recycled row might have served a phone row, so its icon is hidden and its
				// click listener cleared.
				vh.lyContent.setOnClickListener(null);
			}

			return convertView;
		}

	}
}
