/*
 * Shows the subject list of one forum block, drawing rows from a local SQLite cache and paging
 * them from the server with pull-to-refresh. onCreate reads the block and request parameters from
 * the intent, then either runs LoadSubjectTask in cache mode or starts a head refresh. Each
 * network load posts an XML request, downloads the general, template-attribute and template-data
 * CSV files, and on the UI thread applies them in a fixed order: cache duration, then template
 * attributes, then merging the rows into the database. Afterwards the list view is rebuilt from
 * the database. The paging parameters for older and newer records are kept in SharedPreferences
 * under the block id, so they persist between visits.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.LoginActivity;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectInfo;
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
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;
import com.norbemex.wisdom.teaching.widget.NorbemexScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BBSSubjectList extends Activity implements View.OnClickListener,NorbemexListView.OnItemClickListener,NorbemexScrollView.OnRefreshListener 
{
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private Button btnAddSubject;
	private TextView txtTitle;
	private LoadSubjectTask task;
	private NorbemexScrollView svSubject;
	private NorbemexListView lvSubject;
	private NorbemexListViewAdapter adapterSubject;
	private AnimationDrawable adLoading;
	/**
	 * Row maps built by updateShowUI; the list adapter holds this same list, so it is cleared and
	 * refilled rather than replaced.
	 */
	private ArrayList<HashMap<String,Object>> subjectItemList;
	
	private String sCommand;
	private String sAction;
	private String sSourceParameter;
	/**
	 * Parameter for the next request: the source parameter for a first page, sAfterParameter for
	 * newer rows, sBeforeParameter for older rows.
	 */
	private String sParameter;
	private String sBeforeParameter;
	private String sAfterParameter;
	private String sBlockId;
	private String sBlockName;
	private String sGeneralPath="";
	private String sTemplateAttrPath="";
	private String sTemplateDataPath="";	
	/**
	 * Seconds that downloaded rows stay cached; it stays 0 until loadGeneralInfo runs.
	 */
	private int nCacheDuration;
	private boolean bRefreshAll;
	/**
	 * Set only in onCreate when cached rows exist; the next task run then returns at once without
	 * a request and clears the flag.
	 */
	private boolean bCache=false;
	/**
	 * Tells onPostExecute whether the finished run went to the server or only showed the cache.
	 */
	private boolean bRequest=false;
	/**
	 * True when the running load came from the foot (older records) refresh; it picks the finish
	 * call, the scroll direction and the toast text.
	 */
	private boolean bFoot=false;
	
	private boolean bDownloadResult=false;
	
	private UIShowRequest request;
	private UIShowResponse response;
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<BBSSubjectInfo> infoList;
	
	/**
	 * Number of rows in the last download, counted before they are merged with the cache; it is
	 * shown in the result toast.
	 */
	private int nNewRecord;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) 
	{	
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_subject_list);
		
		sCommand=getIntent().getStringExtra("cmd");
		sAction=getIntent().getStringExtra("action");
		sSourceParameter=getIntent().getStringExtra("parameter");
		sParameter=sSourceParameter;
		
		request=new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		sBlockId=getIntent().getStringExtra("block_id");
		sBlockName=getIntent().getStringExtra("block_name");
		// Without explicit extras, both values are cut out of the parameter string: the id runs
		// from index 9 up to the first '&', and the name starts 12 characters after that '&'. For
		// example "block_id=7&block_name=News" gives "7" and "News".
		if(sBlockId==null || sBlockName==null){
			int n=sParameter.indexOf("&");
			sBlockName=sParameter.substring(n+12,sParameter.length());
			sBlockId=sParameter.substring(9,n);
		}
		//get block parameter from SharedPreferences
		sBeforeParameter=SharedPreferencesUtil.getString(this, sBlockId+"_before_parameter", "");
		// The stored paging parameters default to empty when this block has never been loaded.
		sAfterParameter=SharedPreferencesUtil.getString(this, sBlockId+"_after_parameter", "");
		
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnRefresh=(ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		btnAddSubject=(Button)findViewById(R.id.btnAddSubject);
		btnAddSubject.setOnClickListener(this);
		
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(sBlockName);
		
		svSubject=(NorbemexScrollView)findViewById(R.id.svSubject);
		svSubject.setOnRefreshListener(this);
		lvSubject=new NorbemexListView(this);
		lvSubject.setStyle(NorbemexEnumUtil.ListViewStyle.Forum);
		lvSubject.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		svSubject.addView(lvSubject);
		lvSubject.setOnItemClickListener(this);
		
		subjectItemList=new ArrayList<HashMap<String,Object>>();
		
		infoList=SQLiteDBUtil.getInstance(this).getBBSSubjectInfoList(sBlockId);
		// With cached rows, the task runs only to show them on the UI thread; the empty sParameter
		// is never sent, because the cache branch returns before the request is built.
		if(infoList.size()>0){			
			bCache=true;
			sParameter="";
			task=new LoadSubjectTask();
			task.execute(new Object[]{});
		}
		else{
			// With an empty cache, the list starts in the head-refreshing state, which leads to a
			// server load through onHeadRefreshing.
			svSubject.headRefreshing();
		}
	}

	/**
	 * Rebuilds the row maps from infoList. The tip badge goes by priority: top over hot over
	 * essential, and a row with none of these gets no tip. The adapter receives now plus
	 * nCacheDuration as its time value; on the cache-only first load that duration is still 0.
	 */
	private void updateShowUI()//update UI controls show  
	{
		subjectItemList.clear();//clear list before add
		for(int i=0;i<infoList.size();i++){
			BBSSubjectInfo retInfo=infoList.get(i);
			HashMap<String,Object> hmItem=new HashMap<String,Object>();
			// An empty icon string falls back to the bundled default forum icon drawable;
			// otherwise the icon string itself is stored.
			if(retInfo.getIcon().equals(""))hmItem.put("icon",getResources().getDrawable(R.drawable.default_bbs_icon));
			else hmItem.put("icon",retInfo.getIcon());
			hmItem.put("icon_width",NorbemexAppUtil.dpTopx(this, 60.0F));
			if(retInfo.getIsTop())hmItem.put("tip","顶");
			else if(retInfo.getIsHot())hmItem.put("tip","热");
			else if(retInfo.getIsEssential())hmItem.put("tip","精");
			hmItem.put("text", retInfo.getTitle());
			if(!retInfo.getSubTitle().equals(""))hmItem.put("value2", retInfo.getSubTitle());
			hmItem.put("cmd", retInfo.getCommand());
			hmItem.put("action", retInfo.getAction());
			hmItem.put("parameter", retInfo.getParameter());
			subjectItemList.add(hmItem);	
		}
		
		if(adapterSubject==null){
			adapterSubject=new NorbemexListViewAdapter(this, lvSubject, subjectItemList, DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
			lvSubject.setInset(false);
			lvSubject.setAdapter(adapterSubject);				
		}
		else adapterSubject.notifyDataSetChanged(DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));//refresh the list item data	
	}
	
	/**
	 * Downloads every CSV named in the response into the cache directory, using one random UUID so
	 * that the files of one request share a name and do not clash with other requests. The result
	 * is true only if all files arrive. Template-data downloads stop at the first failure. The
	 * request and its file paths are recorded in the database whether or not the downloads worked.
	 */
	private boolean downloadCsvFile()
	{
		String sUID=UUID.randomUUID().toString();
		
		//local cache csv file name
		String sGeneralFileName="general_" + sUID +".csv";
		String sTemplateAttrFileName="template_attr_" + sUID +".csv";			
		String[] sTemplateDataFileNames;
		
		//local cache csv file path	
		sGeneralPath=ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath=ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath="";
		sTemplateDataFileNames= new String[response.getTemplateDataCsvList().size()];
		
		// Joins the template-data paths with '|'; two files give
		// ".../template_data_<uid>1.csv|.../template_data_<uid>2.csv", and none gives an empty
		// string.
		for(int i=0;i<response.getTemplateDataCsvList().size();i++){
			sTemplateDataFileNames[i]="template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath+=ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i<response.getTemplateDataCsvList().size()-1)sTemplateDataPath+="|";
		}
		
		boolean bGeneralResult=false;
		boolean bTemplateAttrResult=false;
		// Starts true so that a response with no template-data files does not fail the download.
		boolean bTemplateDataResult=true;
		
		//download csv file from server
		bGeneralResult=NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult=NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for(int i=0;i<response.getTemplateDataCsvList().size();i++){
			if(!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])){
				bTemplateDataResult=false;
				break;
			}
		}
		
		//save request record in database
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		
		return bGeneralResult&&bTemplateAttrResult&&bTemplateDataResult;
	}
	
	/**
	 * Reads the cache duration ("缓存时长") and its unit ("时长单位") from the general CSV; a later
	 * duplicate key overrides an earlier one. With no duration, the 14-day default stays. A unit
	 * of "天" (day) multiplies by 86400, so "3" becomes 259200 seconds. Any other unit leaves the
	 * number as seconds.
	 */
	private void loadGeneralInfo()
	{		
		//default cache duration is 14 days
		nCacheDuration=1209600;
	
		GeneralCsvInfo generalInfo;
		String sCacheDuration="";
		String sDurationUnit="";
		
		for(int i=0;i<generalList.size();i++){
			generalInfo=generalList.get(i);
			if(generalInfo.getKey().equals("缓存时长")){
				sCacheDuration=generalInfo.getValue();
			}
			else if(generalInfo.getKey().equals("时长单位")){
				sDurationUnit=generalInfo.getValue();
			}
		}
		
		if(!sCacheDuration.equals("")){
			nCacheDuration=Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天"))nCacheDuration=nCacheDuration*24*60*60;
		}
	}
	
	/**
	 * Applies template attributes in file order. A block_id entry changes sBlockId for the entries
	 * after it, so the before/after parameters are stored under whatever id is current when they
	 * are read. The "标题" entry replaces the title, and refresh_all is true only for the exact
	 * value "Y".
	 */
	private void loadTemplateAttrInfo()
	{		
		TemplateAttrCsvInfo templateAttrInfo;

		bRefreshAll=false;
		
		for(int i=0;i<templateAttrList.size();i++){
			templateAttrInfo=templateAttrList.get(i);
			if(templateAttrInfo.getKey().equals("refresh_all")){
				if(templateAttrInfo.getValue().equals("Y"))bRefreshAll=true;
			}
			else if(templateAttrInfo.getKey().equals("标题")){
				txtTitle.setText(templateAttrInfo.getValue());
			}
			else if(templateAttrInfo.getKey().equals("block_id")){
				sBlockId=templateAttrInfo.getValue();
			}
			else if(templateAttrInfo.getKey().equals("drag_before_action_parameter")){
				sBeforeParameter=templateAttrInfo.getValue();
				//put block parameter in SharedPreferences
				SharedPreferencesUtil.putString(this, sBlockId+"_before_parameter", sBeforeParameter);
			}
			else if(templateAttrInfo.getKey().equals("drag_after_action_parameter")){
				sAfterParameter=templateAttrInfo.getValue();
				//put block parameter in SharedPreferences
				SharedPreferencesUtil.putString(this, sBlockId+"_after_parameter", sAfterParameter);
			}
		}
	}
	
	/**
	 * Merges the downloaded rows into the database. A full refresh deletes this block's cached
	 * rows first; otherwise the rows already kept get the new cache time. Every new row is stamped
	 * with the block id, its subject_id and the create/cache times. infoList is then reloaded, so
	 * it holds the whole merged set rather than only the download.
	 */
	private void loadBBSSubjectInfo()
	{		
	 	String sCreateTime=DateTimeUtil.getNowTime();
		String sCacheTime=DateTimeUtil.addSeconds(sCreateTime, nCacheDuration);
		
		if(bRefreshAll){
			SQLiteDBUtil.getInstance(this).delBBSSubject(sBlockId);					
		}
		else{
			SQLiteDBUtil.getInstance(this).updateBBSSubjectCacheTime(sBlockId, sCacheTime);
		}
		
		nNewRecord=infoList.size();
		
		BBSSubjectInfo entryInfo;
		
		for(int i=0;i<infoList.size();i++){
			entryInfo=infoList.get(i);
			entryInfo.setBlockId(sBlockId);
			// Each downloaded row's parameter must carry a non-empty subject_id, because toString
			// is called on the parsed value.
			entryInfo.setSubjectId(getParameters(entryInfo.getParameter()).get("subject_id").toString());
			entryInfo.setCreateTime(sCreateTime);
			entryInfo.setCacheTime(sCacheTime);
			SQLiteDBUtil.getInstance(this).addBBSSubject(entryInfo);
		}
		
		infoList=SQLiteDBUtil.getInstance(this).getBBSSubjectInfoList(sBlockId);
	}
	
	/**
	 * Parses "k1=v1&k2=v2". Pieces without '=' are dropped, a key ending in '=' maps to null, and
	 * only the first '=' splits, so "a=b=c" maps a to "b=c". For duplicate keys the last one wins;
	 * "subject_id=5&page=" gives {subject_id=5, page=null}.
	 */
	private HashMap<String,Object> getParameters(String sParameter)
	{
		HashMap<String,Object> hmParameter=new HashMap<String,Object>();
		String[] sParameters=sParameter.split("&");
		for(int i=0;i<sParameters.length;i++){
			String s=sParameters[i];
			int n=s.indexOf("=");
			if(n!=-1){
				if(n!=s.length()-1){
					hmParameter.put(s.substring(0, n),s.substring(n+1));
				}
				else{
					hmParameter.put(s.substring(0, n), null);
				}
			}
		}
		return hmParameter;
	}
	
	public void onClick(View v) 
	{		
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
			// A manual refresh clears this block's paging parameters and cached rows, then reloads
			// from the source parameter. The button shows a loading animation until onPostExecute
			// or onCancelled restores it; only this path sets adLoading.
			case R.id.btnRefresh:
				SharedPreferencesUtil.putString(this, sBlockId+"_before_parameter", "");
				SharedPreferencesUtil.putString(this, sBlockId+"_after_parameter", "");
				SQLiteDBUtil.getInstance(this).delBBSSubject(sBlockId);
				infoList.clear();
				if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING)task.cancel(true);
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading=(AnimationDrawable)btnRefresh.getBackground();
				sParameter=sSourceParameter;;
				adLoading.start();
				task=new LoadSubjectTask();
				task.execute(new Object[]{});				
				break;
			case R.id.btnAddSubject:			
				// Adding a subject needs a logged-in user; otherwise the login screen opens with
				// request code 1, and its success is handled in onActivityResult.
				if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false)){
					Intent intent=new Intent(this,BBSSubjectAdd.class);
					intent.putExtra("block_id", sBlockId);
					startActivityForResult(intent, 0);
				}
				else{
					Toast.makeText(this, "您还未登录，请先登录", Toast.LENGTH_LONG).show();
					Intent intent=new Intent(this,LoginActivity.class);
					startActivityForResult(intent, 1);			
				}
				break;			
		}
	}
	
	/**
	 * Only rows whose command is "ui_show" open the detail screen, and the subject id is taken
	 * from the row's parameter string. Access is synchronized on subjectItemList, the list that
	 * updateShowUI refills.
	 */
	public void onItemClick(View view, int groupPosition, int childPosition,boolean isDrag) 
	{
		synchronized(subjectItemList){
			String sCommand=subjectItemList.get(childPosition).get("cmd").toString();
			if(!sCommand.equals("")){
				if(sCommand.equals("ui_show")){
					Intent intent=new Intent(this,BBSSubjectDetail.class);
					String sParameter=subjectItemList.get(childPosition).get("parameter").toString();
					HashMap<String,Object> hmParameter=getParameters(sParameter);					
					intent.putExtra("block_id", sBlockId);
					intent.putExtra("subject_id", hmParameter.get("subject_id").toString());
					intent.putExtra("cmd", sCommand);
					intent.putExtra("action", subjectItemList.get(childPosition).get("action").toString());
					intent.putExtra("parameter", sParameter);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Pull-down load: with cached rows it asks for newer records using sAfterParameter; with none
	 * it reloads the first page from the source parameter. A running task is cancelled first, so
	 * only the newest load can reach onPostExecute.
	 */
	public void onHeadRefreshing(NorbemexScrollView scrollView)
	{
		bFoot=false;
		// The device helper's result is compared with the text for "no network connected"; in that
		// case the refresh ends as failed and no task starts.
		if(!DeviceUtil.getConnectNetwork(this).equals("未连接网络")){
			if(infoList.size()>0){
				if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING)task.cancel(true);
				this.sParameter=sAfterParameter;
				task=new LoadSubjectTask();
				task.execute(new Object[]{});
			}
			else{
				if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING)task.cancel(true);
				this.sParameter=sSourceParameter;
				task=new LoadSubjectTask();
				task.execute(new Object[]{});		
			}
		}
		else{
			svSubject.headRefreshFinish(false);
			Toast.makeText(this, "当前未连接网络，无法刷新记录！", Toast.LENGTH_SHORT).show();	
		}
	}
	
	/**
	 * Pull-up load, the mirror of onHeadRefreshing: with cached rows it asks for older records
	 * with sBeforeParameter.
	 */
	public void onFootRefreshing(NorbemexScrollView scrollView)
	{
		bFoot=true;
		if(!DeviceUtil.getConnectNetwork(this).equals("未连接网络")){
			if(infoList.size()>0){
				if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING)task.cancel(true);
				this.sParameter=sBeforeParameter;
				task=new LoadSubjectTask();
				task.execute(new Object[]{});
			}
			else{
				if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING)task.cancel(true);
				this.sParameter=sSourceParameter;
				task=new LoadSubjectTask();
				task.execute(new Object[]{});				
			}		
		}
		else{
			svSubject.footRefreshFinish(false);
			Toast.makeText(this, "当前未连接网络，无法加载记录！", Toast.LENGTH_SHORT).show();	
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Code 0 is a finished add-subject screen: the cache and the rows are dropped and a head
		// refresh reloads the block. Code 1 is a successful login, which then opens the
		// add-subject screen.
		if(requestCode==0 && resultCode==RESULT_OK){
			SQLiteDBUtil.getInstance(this).delBBSSubject(sBlockId);			
			infoList.clear();
			subjectItemList.clear();
			svSubject.headRefreshing();
		}
		if(requestCode==1 && resultCode==RESULT_OK){
			Intent intent=new Intent(this,BBSSubjectAdd.class);
			intent.putExtra("block_id", sBlockId);
			startActivityForResult(intent, 0);			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onDestroy()
	{
		// Cancelling here makes onPostExecute return early, so a load that finishes late does not
		// update the closed screen.
		if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING)task.cancel(true);
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	public void finish() 
	{
		//delete activity in stack		
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * Runs one load. doInBackground reads and writes the activity's fields (request, response, the
	 * CSV paths and lists), while onPostExecute applies the results on the UI thread. isCancelled
	 * is checked between network stages so that a superseded run stops early.
	 */
	private class LoadSubjectTask extends AsyncTask<Object,Object,Boolean>
	{
		protected Boolean doInBackground(Object... params) 
		{	
			//use local cache data
			if(bCache){
				bCache=false;
				bRequest=false;
				return true;
			}
			
			//request server data
			bRequest=true;
			
			//add parameters to request
			request.setParameter(sParameter);
			
			if(isCancelled())return false;
			
			String sServiceUrl=NetworkUtil.getServiceUrl(BBSSubjectList.this,request.getTransCode(),"");
			String sResponse="";
			if(!sServiceUrl.equals("")){
				sResponse=NetworkUtil.getPostResponse(BBSSubjectList.this, sServiceUrl, request.toXMLString(BBSSubjectList.this));
				BaseResponse baseRresponse=XMLHandlerUtil.getBaseResponse(sResponse);
				// If the server answers with a redirect URL, that URL is saved as the service
				// address for this transaction code and the same request is posted to it once.
				if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
					sServiceUrl=baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(BBSSubjectList.this,request.getTransCode(),"",sServiceUrl);
					sResponse=NetworkUtil.getPostResponse(BBSSubjectList.this, sServiceUrl, request.toXMLString(BBSSubjectList.this));
				}
			}
			
			if(isCancelled())return false;
			
			// A blank service URL leaves sResponse empty, and then the result depends on how the
			// XML helper parses an empty string.
			response=XMLHandlerUtil.getUIShowResponse(sResponse);
			// A null response or an empty general CSV skips the download, so the result stays
			// false.
			bDownloadResult=false;
			if(response!=null && !response.getGeneralCsv().equals("")){
				bDownloadResult=downloadCsvFile();
			}
			
			if(isCancelled())return false;
			
			// bDownloadResult is reset before each download, so a previous run's value and file
			// paths are never reused.
			if(bDownloadResult){
				generalList=NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList=NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);				
				// Only the first template-data file is read for the subject rows.
				infoList=NorbemexFileUtil.readBBSSubjectDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
			}
			return bDownloadResult;
		}
		
		/**
		 * The cache-only run just redraws the list. A server run first restores the refresh
		 * button, then on success applies general info, template attributes and rows in that
		 * order: loadBBSSubjectInfo needs the cache duration, the refresh_all flag and the block
		 * id set by the first two.
		 */
		protected void onPostExecute(Boolean result)
		{
			//deal with cancel operation 
			if(isCancelled())return;
			
			//pop up message info using toast from server
			if(response!=null && !response.getPopMsg().equals("")){
				Toast.makeText(BBSSubjectList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			
			if(!bRequest){
				//no need request server,use local cache
				updateShowUI();
			}
			else{
				//request server
				if(adLoading!=null){
					adLoading.stop();
					adLoading=null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				if(result){
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadBBSSubjectInfo();
					updateShowUI();
					// Loading older rows scrolls to the bottom and reports "加载N条记录" (loaded N); a
					// head refresh scrolls to the top and reports "刷新N条记录" (refreshed N). The
					// scroll is posted so that it runs after the list relayout.
					if(bFoot){
						svSubject.post(new Runnable(){
							public void run() {svSubject.fullScroll(ScrollView.FOCUS_DOWN);}
					    });
						svSubject.footRefreshFinish(true);
						Toast.makeText(BBSSubjectList.this, "加载"+nNewRecord+"条记录！", Toast.LENGTH_SHORT).show();
					}
					else{
						svSubject.post(new Runnable(){
							public void run() {svSubject.fullScroll(ScrollView.FOCUS_UP);}
					    });
						svSubject.headRefreshFinish(true);						
						Toast.makeText(BBSSubjectList.this, "刷新"+nNewRecord+"条记录！", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					if(bFoot){
						svSubject.footRefreshFinish(false);
						Toast.makeText(BBSSubjectList.this, "加载记录失败！", Toast.LENGTH_SHORT).show();
					}
					else{
						svSubject.headRefreshFinish(false);
						Toast.makeText(BBSSubjectList.this, "刷新记录失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
		/**
		 * On cancellation only the refresh-button animation is undone; the scroll view's
		 * refreshing state is left for the load that replaced this one to finish.
		 */
		protected void onCancelled()
		{
			if(adLoading!=null){
				adLoading.stop();
				adLoading=null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
}
