/*
 * Shows the replies of one forum subject and pages in more of them from the server. On start it
 * shows any replies already cached in SQLite for the subject; if there are none, it starts the
 * scroll view's foot refresh instead. Each network load runs in LoadDetailTask: it posts the
 * UIShowRequest, downloads the returned CSV files and parses them. Then onPostExecute stores the
 * rows in the database, reloads the full list from it and rebuilds the list view through
 * updateShowUI. The refresh button and a successful reply both delete the cached rows and start
 * again from the parameter the activity was opened with.
 */
package com.norbemex.wisdom.teaching.jxt.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.LoginActivity;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectDetailInfo;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;
import com.norbemex.wisdom.teaching.widget.NorbemexScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BBSSubjectDetail extends Activity implements View.OnClickListener, NorbemexScrollView.OnRefreshListener{
	private String sBlockId;
	private String sSubjectId;
	private String sCommand;
	private String sAction;
	/**
	 * Sent with every network request; it starts as the intent's value and is replaced after each
	 * successful load, so the next foot refresh asks for a different slice of replies.
	 */
	private String sParameter;
	private UIShowRequest request;
	private UIShowResponse response;
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private Button btnReply;
	private NorbemexScrollView svDetail;
	private NorbemexListView lvDetail;
	private NorbemexListViewAdapter adapterDetail;
	private AnimationDrawable adLoading;
	private LoadDetailTask task;
	/**
	 * These three paths are set by downloadCsvFile and read back in doInBackground;
	 * sTemplateDataPath may join several paths with "|".
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<BBSSubjectDetailInfo> infoList;
	private ArrayList<BBSSubjectImageInfo> imageList;
	private ArrayList<HashMap<String, Object>> detailItemList;
	/**
	 * Cache lifetime in seconds, set by loadGeneralInfo; it sets both the cache time stored with
	 * new rows and the time passed to the list adapter.
	 */
	private int nCacheDuration;
	/**
	 * Number of rows parsed from the last downloaded CSV, taken before infoList is reloaded with
	 * every stored row.
	 */
	private int nNewRecord;
	/**
	 * True once the list has rows; it decides whether a load scrolls to the bottom and which toast
	 * text is shown.
	 */
	private boolean bHasRecord = false;
	/**
	 * Marks the next LoadDetailTask run as a cache-only run that skips the network; the task
	 * clears it at once, so later runs always go to the server.
	 */
	private boolean bCache = false;
	private boolean bRequest = false;
	private boolean bDownloadResult = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_subject_detail);
		
		//读取上一个页面传过来的参数
		sBlockId = getIntent().getStringExtra("block_id");
		sSubjectId = getIntent().getStringExtra("subject_id");
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		
		//初始化网络请求
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		btnReply = (Button)findViewById(R.id.btnReply);
		btnReply.setOnClickListener(this);
		svDetail = (NorbemexScrollView)findViewById(R.id.svDetail);
		svDetail.setOnRefreshListener(this);
		svDetail.setHeadRefreshEnable(false);
		lvDetail = new NorbemexListView(this);
		lvDetail.setStyle(NorbemexEnumUtil.ListViewStyle.Forum);
		lvDetail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		svDetail.addView(lvDetail);
		
		//初始赋值
		detailItemList = new ArrayList<HashMap<String, Object>>();
		
		//读取数据库中缓存的已存主题的回复明细信息
		infoList = SQLiteDBUtil.getInstance(this).getBBSSubjectDetailInfoList(sSubjectId);
		// Cached rows exist, so the task runs in cache mode and onPostExecute only rebuilds the
		// view from infoList.
		if(infoList.size() > 0) {
			bHasRecord = true;
			bCache = true;
			task = new LoadDetailTask();
			task.execute();
		} else {
			bHasRecord = false;
			// With no cached rows, the foot refresh is started; onFootRefreshing is the listener
			// method that launches a network task.
			svDetail.footRefreshing();
		}
	}
	
	/**
	 * 更新回复明细界面
	 */
	private void updateShowUI() {
		// The list is rebuilt from scratch each time, and the adapter keeps a reference to this
		// same list, so clearing it in place is enough.
		detailItemList.clear();
		
		for(int i = 0; i < infoList.size(); i++) {
			BBSSubjectDetailInfo info = infoList.get(i);
			
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			// A non-empty icon string is stored as is; an empty one is replaced by the default
			// head drawable, so the "icon" value can be either type.
			if(!info.getAuthorIcon().equals("")) {
				hmItem.put("icon", info.getAuthorIcon());
			} else {
				hmItem.put("icon", getResources().getDrawable(R.drawable.default_head_icon));
			}
			hmItem.put("name", info.getAuthorName());
			// Only the first row, the subject's opening post, carries the title, shown in bold.
			if(i == 0) {
				hmItem.put("text", info.getTitle());
				hmItem.put("text_bold", true);
			}
			hmItem.put("value1", info.getContent());
			// Images are looked up per reply by subject id and publish order, so they must already
			// be in the database before this runs.
			ArrayList<BBSSubjectImageInfo> imageList = SQLiteDBUtil.getInstance(this).getBBSSubjectImageInfoList(sSubjectId, info.getPublishOrder());
			if(imageList.size() > 0) {
				hmItem.put("small_image_list", imageList);
			}
			hmItem.put("value2", info.getPublishTime());
			// Positions 0 to 2 get fixed labels; from position 3 the label is built from the
			// reply's publish order, so publish order 7 gives "7楼".
			switch(i) {
			case 0:
				hmItem.put("value3", "楼主");
				break;
			case 1:
				hmItem.put("value3", "沙发");
				break;
			case 2:
				hmItem.put("value3", "板凳");
				break;
			default:
				hmItem.put("value3", info.getPublishOrder()+"楼");
				break;
			}
			detailItemList.add(hmItem);
		}
		
		// The adapter is created once; later calls only notify it, each time with a new expiry
		// time of now plus nCacheDuration seconds.
		if(adapterDetail == null) {
			adapterDetail = new NorbemexListViewAdapter(this, lvDetail, detailItemList, DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
			lvDetail.setAdapter(adapterDetail);
		} else {
			adapterDetail.notifyDataSetChanged(DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
		}
	}
	
	/**
	 * 下载csv文件
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		
		// One UUID keeps the file names of a single download apart from any other download in the
		// same cache folder.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String [] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		// Each template-data file gets an index starting at 1; with two files sTemplateDataPath
		// becomes "<dir>template_data_<uuid>1.csv|<dir>template_data_<uuid>2.csv".
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		// Stops at the first failed template-data download; the general and attribute files are
		// still fetched first whatever happens here.
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if(!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The request and the three paths are recorded whether or not the downloads succeeded.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		bResult = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		
		return bResult;
	}
	
	/**
	 * 加载general.csv文件信息
	 */
	private void loadGeneralInfo() {
		// Default cache lifetime: 1209600 seconds, which is 14 days.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		for(int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if(info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		
		// Only the day unit is converted; any other unit leaves the number as seconds. For example
		// a value of "3" with unit "天" gives 3 × 86400 = 259200. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		if(!sCacheDuration.equals("")) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
		}
	}
	
	/**
	 * 加载template_attr.csv文件信息
	 */
	private void loadTemplateAttrInfo() {
		// The server can change the subject id, and it supplies the parameter that the next load
		// will send.
		for(int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if(info.getKey().equals("subject_id")) {
				sSubjectId = info.getValue();
			} else if(info.getKey().equals("drag_before_action_parameter")) {
				sParameter = info.getValue();
			}
		}
	}
	
	/**
	 * 加载已存主题的回复信息到数据库中
	 */
	private void loadBBSSubjectDetailInfo() {
		String sCreateTime = DateTimeUtil.getNowTime();
		String sCacheTime = DateTimeUtil.addSeconds(sCreateTime, nCacheDuration);
		
		// The cache time of rows already stored for the subject is moved to the same new time that
		// the new rows get.
		SQLiteDBUtil.getInstance(this).updateBBSSubjectDetailCacheTime(sSubjectId, sCacheTime);
		nNewRecord = infoList.size();
		for(int i = 0; i < infoList.size(); i++) {
			BBSSubjectDetailInfo info = infoList.get(i);
			info.setBlockId(sBlockId);
			info.setSubjectId(sSubjectId);
			info.setCreateTime(sCreateTime);
			info.setCacheTime(sCacheTime);
			SQLiteDBUtil.getInstance(this).addBBSSubjectDetail(info);
		}
		for(int i = 0; i < imageList.size(); i++) {
			BBSSubjectImageInfo info = imageList.get(i);
			info.setBlockId(sBlockId);
			info.setSubjectId(sSubjectId);
			SQLiteDBUtil.getInstance(this).addBBSSubjectImage(info);
		}
		// After storing, the list is read back from the database, so it holds every stored reply
		// and not only the newly downloaded ones.
		infoList = SQLiteDBUtil.getInstance(this).getBBSSubjectDetailInfoList(sSubjectId);
	}
	
	/**
	 * 加载已存主题回复信息的异步线程
	 */
	private class LoadDetailTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			boolean bResult = true;
			// Cache mode: no network work; onPostExecute sees bRequest false and only redraws.
			if(bCache) {
				bCache = false;
				bRequest = false;
				bResult = true;
			} else {
				bRequest = true;
				// The request is given the latest sParameter here because loadTemplateAttrInfo may
				// have changed it since the last run.
				request.setParameter(sParameter);
				//Asynctask异步任务的提前取消
				if(isCancelled()) {
					bResult = false;
				} else {
					String sServiceUrl = NetworkUtil.getServiceUrl(BBSSubjectDetail.this, request.getTransCode(), "");
					String sResponse = "";
					if(!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(BBSSubjectDetail.this, sServiceUrl, request.toXMLString(BBSSubjectDetail.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						// When the server answers with a redirect URL, that URL is saved for this
						// trans code and the same request is posted again there.
						if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(BBSSubjectDetail.this, request.getTransCode(), "", sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(BBSSubjectDetail.this, sServiceUrl, request.toXMLString(BBSSubjectDetail.this));
						}
					}
					
					//Asynctask异步任务的提前取消
					if(isCancelled()) {
						bResult = false;
					} else {
						//将XML响应字符串转成UIShowResponse类
						response = XMLHandlerUtil.getUIShowResponse(sResponse);
						// bDownloadResult is a field. It is reset first, so a response with an
						// empty general CSV counts as a failed load.
						bDownloadResult = false;
						if(response != null && !response.getGeneralCsv().equals("")) {
							bDownloadResult = downloadCsvFile();
						}
						
						//Asynctask异步任务的提前取消
						if(isCancelled()) {
							bResult = false;
						} else {
							if(bDownloadResult) {
								generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
								templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
								// The first template-data file holds the reply rows and the second
								// holds the image rows.
								infoList = NorbemexFileUtil.readBBSSubjectDetailDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
								imageList = NorbemexFileUtil.readBBSSubjectImageDataCsvInfo(sTemplateDataPath.split("\\|")[1]);
							}
							bResult = bDownloadResult;
						}
					}
				}
			}
			return bResult;
		}
	    
		@Override
	    protected void onPostExecute(Boolean result) {
			//Asynctask异步任务的提前取消
	    	if(!isCancelled()) {
	    		if(response != null && !response.getPopMsg().equals("")) {
	    			Toast.makeText(BBSSubjectDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
	    		}
	    		if(!bRequest) {
	    			updateShowUI();
	    		} else {
					// adLoading is set only by the refresh button, so this restores that button
					// only for loads it started.
					if(adLoading != null) {
						adLoading.stop();
						adLoading = null;
						btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
						btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
						btnRefresh.setEnabled(true);
					}
					// The parse order matters: loadGeneralInfo sets nCacheDuration and
					// loadTemplateAttrInfo sets sSubjectId, and both are used when the rows are
					// stored.
					if(result) {
						loadGeneralInfo();
						loadTemplateAttrInfo();
						loadBBSSubjectDetailInfo();
						updateShowUI();
						if(bHasRecord) {
							// The scroll is posted so that it runs after the list has been laid
							// out with the new rows.
							svDetail.post(new Runnable() {
								@Override
								public void run() {
									//Runnable, 页面滚到到讨论主题记录的最后面
									svDetail.fullScroll(View.FOCUS_DOWN);
								}});
						}
						svDetail.footRefreshFinish(true);
						if(bHasRecord) {
							Toast.makeText(BBSSubjectDetail.this, "加载"+nNewRecord+"条记录！", Toast.LENGTH_SHORT).show();
						}
					} else {
						svDetail.footRefreshFinish(false);
						if(bHasRecord) {
							Toast.makeText(BBSSubjectDetail.this, "加载记录失败！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BBSSubjectDetail.this, "加载详情失败！", Toast.LENGTH_SHORT).show();
						}
					}
					// After the first network load that produces rows, later loads count as
					// appends.
					if(!bHasRecord && infoList.size() > 0) {
						bHasRecord = true;
					}
				}
			}
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	if(adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
	    }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			//删除已存主题的回复信息
			SQLiteDBUtil.getInstance(this).delBBSSubjectDetail(sSubjectId);
			
			sParameter = getIntent().getStringExtra("parameter");
			bHasRecord = false;
			infoList.clear();
			
			//Asynctask异步任务的提前取消
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				// A running task is cancelled so that it cannot overwrite the fields the new task
				// is about to fill.
				task.cancel(true);
			}
			btnRefresh.setEnabled(false);
			btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
			btnRefresh.setImageDrawable(null);
			// The background set just above is an animation, so it can be cast and started;
			// onPostExecute or onCancelled stop it.
			adLoading = (AnimationDrawable)btnRefresh.getBackground();
			adLoading.start();
			task = new LoadDetailTask();
			task.execute();
			
			break;
		case R.id.btnReply:
			// Request code 0 opens the reply screen directly; code 1 goes through login first, and
			// onActivityResult then opens the reply screen.
			if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false)) {
				Intent intent = new Intent(this, BBSSubjectReply.class);
				intent.putExtra("subject_id", sSubjectId);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, "您还未登录，请先登录", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(BBSSubjectDetail.this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	@Override
	public void onHeadRefreshing(NorbemexScrollView refreshScrollView) {
	}

	@Override
	public void onFootRefreshing(NorbemexScrollView refreshScrollView) {
		// The network state is compared with a fixed text; only that exact text blocks the load.
		if(!DeviceUtil.getConnectNetwork(this).equals("未连接网络")) {
			//Asynctask异步任务的提前取消
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadDetailTask();
			task.execute();
		} else {
			svDetail.footRefreshFinish(false);
			Toast.makeText(BBSSubjectDetail.this, "当前未连接网络，无法加载记录！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a reply is posted, the cached rows and the list are cleared and a foot refresh
		// reloads the subject, including the new reply.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			//删除已存主题的回复信息
			SQLiteDBUtil.getInstance(this).delBBSSubjectDetail(sSubjectId);
			
			sParameter = getIntent().getStringExtra("parameter");
			bHasRecord = false;
			infoList.clear();
			detailItemList.clear();
			svDetail.footRefreshing();
		}
		if(requestCode == 1 && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, BBSSubjectReply.class);
			intent.putExtra("subject_id", sSubjectId);
			startActivityForResult(intent, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		//Asynctask异步任务的提前取消
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// The activity is unregistered here as well as in onDestroy, so it leaves ActivityUtil's
		// list as soon as it is finishing.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
