/*
 * Serves as the campaign home screen: a three-icon grid opens the micro-lesson list, the class
 * album or a sub-home page, and a not-logged-in user is sent to login first. On resume the
 * activity may post message 0 to its handler, which starts CheckVersionTask; a pending upgrade
 * becomes message 2, which builds the upgrade dialog whose buttons route back to onClick and drive
 * DownloadApkTask, with download progress returned as handler messages 4 to 7. Tapping the
 * class-course bar shows any cached class-course list, then starts LoadingTeacherCourseTask to
 * fetch or reuse CSV files tracked in an SQLite cache and fill a wheel picker. The picker's OK
 * button starts SwitchTeacherClassCourseTask, which sets push tags, rewrites login preferences and
 * clears cached screens. Background tasks write fields such as response, fileApk, nProgerss and
 * tcInfoList that later UI callbacks read, so each callback relies on the step before it having
 * run.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.teaching.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TeacherSwitchClassCourseInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.AppStartupRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.request.UserSwitchTeacherClassCourseRequest;
import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchTeacherClassCourseResponse;
import com.norbemex.wisdom.teaching.tool.service.ExitAppService;
import com.norbemex.wisdom.teaching.tool.service.GPSLocationService;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelViewHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class CampaignPageActivity extends Activity implements View.OnClickListener,DialogInterface.OnCancelListener {
	/**
	 * Preferences file named by ConstantUtil; it holds USER_HAS_LOGIN, IS_NEW_TERMINAL,
	 * UPGRADE_VERSION and the login profile fields written after a class switch.
	 */
	private SharedPreferences setting;
	private NorbemexUIHandler handler;
	private NorbemexWheelViewHelper wheelHelper;	
	/**
	 * Created only in handler case 2, so the download and install branches of onClick and handler
	 * messages 4 to 7 all rely on that message having been handled first.
	 */
	private DialogUtil.UpgradeDialog dialog;
	private DialogUtil.LoadingDialog loadingDialog;
	/**
	 * Parsed result of the last version check, assigned on the background thread by
	 * CheckVersionTask and read afterwards by the dialog code, onCancel and DownloadApkTask.
	 */
	private AppStartupResponse response;
	/**
	 * Time of the last upgrade check; onCreate stamps it with the current time, so onResume starts
	 * a check only once more than 86,400 seconds have passed since then.
	 */
	private String sCheckTime;
	/**
	 * Time of the previous back press; empty means no press is pending, so the next one only shows
	 * the exit hint.
	 */
	private String sBackPressedTime="";
	/**
	 * APK produced by DownloadApkTask; it stays null after a failed or cancelled download, which
	 * keeps the install branch of onClick from running.
	 */
	private File fileApk;
	/**
	 * Bytes written so far and the formatted percentage, written by the download loop and read by
	 * handler case 5 on the UI thread.
	 */
	private int nProgerss = 0;
	private String sProgress="";
	private DownloadApkTask downloadTask;
	private CheckVersionTask checkTask;
	private GridView gvHomePage;
	private LinearLayout lyTeachCourse;
    private TextView txtTeachCourse;
    private LoadingTeacherCourseTask loadingTCTask;
    private SwitchTeacherClassCourseTask switchTCTask;
    private DialogUtil.TeachCourseDialog tcDialog;
    /**
     * Parallel arrays filled by loadDataInfo: index i holds the "class course" label shown in the
     * wheel and the teacher uid sent when that row is chosen.
     */
    private String[] teacherCourse;
    private String[] teacherCourseUid;
	/**
	 * One request object serves as the SQLite cache key and as the network request for the
	 * class-course list, so its command, action and parameter must stay identical between lookup
	 * and store.
	 */
	private UIShowRequest tcRequest;
	private UIShowResponse tcResponse;
	private ArrayList<GeneralCsvInfo> tcGeneralList;
	private ArrayList<TemplateAttrCsvInfo> tcTemplateAttrList;
	private ArrayList<TeacherSwitchClassCourseInfo> tcInfoList;
	/**
	 * Set when a cache duration has been applied or when existing cached files were reused;
	 * loadGeneralInfo checks it so a reused cache keeps the duration it already has.
	 */
	private boolean bTCCacheFile;
	private boolean bTCDownloadResult=false;
	private String sTCGeneralPath="";
	private String sTCTemplateAttrPath="";
	/**
	 * All template-data CSV paths joined with '|'; only the first entry is parsed into the
	 * class-course list.
	 */
	private String sTCTemplateDataPath="";
	private String sTCCommand="";
	private String sTCAction="";
	private String sTCParameter="";
	/**
	 * Cache lifetime in seconds passed to SQLite when a download is recorded; loadGeneralInfo
	 * resets it to a default of 14 days, i.e. 1,209,600 seconds.
	 */
	private int nTCCacheDuration;
	
	/**
	 * Grid click handler: without USER_HAS_LOGIN it opens LoginTabActivity with request code 0 and
	 * ignores the position; after login the positions match the order of the three icons added in
	 * onCreate.
	 */
	private class NorbemexOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!setting.getBoolean("USER_HAS_LOGIN", false)){
				Intent login=new Intent(CampaignPageActivity.this,LoginTabActivity.class);
				startActivityForResult(login,0);
			}else{
				switch(position){
				case 0:
					Intent weike=new Intent(CampaignPageActivity.this,WeiKeListAcitivity.class);
					startActivity(weike);
					break;
				case 1:
					Intent albumIntent = new Intent(CampaignPageActivity.this,ClassAlbumActivity.class);
					startActivity(albumIntent);
					break;
				case 2:
					Intent subhomeIntent = new Intent(CampaignPageActivity.this,SubhomePageActivity.class);
					subhomeIntent.putExtra("flag_item", 7);
					startActivity(subhomeIntent);
					break;
				}
			}
		}
		
	}	
    /**
     * Builds the grid and the class-course request; the upgrade check and class-course loading
     * start later, from onResume and the bar click.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Registering with ActivityUtil lets exitApplication close this screen; finish and
    	// onDestroy remove it again.
    	ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hpschool_activity);
		
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this),0);
		
		this.lyTeachCourse=(LinearLayout)findViewById(R.id.lyTeachCourse);
		this.txtTeachCourse=(TextView)findViewById(R.id.txtTeachCourse);
		this.lyTeachCourse.setOnClickListener(this);
		this.loadingDialog=new DialogUtil.LoadingDialog(this);
		// The command and action identify the class-course list both in the cache and on the
		// server; LoadingTeacherCourseTask re-applies the same three values before each run.
		sTCCommand = "ui_show";
    	sTCAction = "query_teacher_switch_class_course_list";
    	sTCParameter = "";
		tcRequest=new UIShowRequest();
		tcRequest.setTransCode(sTCCommand);
		tcRequest.setAction(sTCAction);
		tcRequest.setParameter(sTCParameter);
    	this.tcDialog = new DialogUtil.TeachCourseDialog(this);
    	
    	this.gvHomePage=(GridView)this.findViewById(R.id.gvHomePage);
        // Each map carries only ItemIcon; the adapter also binds ItemText, which no map contains,
        // so the text view receives nothing from these entries.
        ArrayList<HashMap<String,Object>> itemList=new ArrayList<HashMap<String,Object>>();
        HashMap<String,Object> hmItem=new HashMap<String, Object>();
        hmItem.put("ItemIcon", R.drawable.hp_menu_07);
        itemList.add(hmItem);
        
        HashMap<String,Object> hmItem1=new HashMap<String, Object>();
        hmItem1.put("ItemIcon", R.drawable.campagin_photo);
        itemList.add(hmItem1);
        
        HashMap<String,Object> hmItem2=new HashMap<String, Object>();
        hmItem2.put("ItemIcon", R.drawable.campaign_gold);
        itemList.add(hmItem2);
        SimpleAdapter adapterHomePage=new SimpleAdapter(this,itemList,R.layout.home_page_gridview_item,new String[]{"ItemIcon","ItemText"},new int[]{R.id.imgItemIcon,R.id.txtItemText});
        this.gvHomePage.setAdapter(adapterHomePage);
        this.gvHomePage.setOnItemClickListener(new NorbemexOnItemClickListener());
        
        // Created on the UI thread, so handleMessage runs there; it must exist before onResume
        // sends message 0 and before the download thread posts progress.
        handler=new NorbemexUIHandler();

        sCheckTime = DateTimeUtil.getNowMsTime();
	}
    /**
     * Parses the archive at sFilePath and returns true only when both its package name and
     * versionName match the arguments; an unreadable file or any exception gives false. Example: a
     * saved APK with versionName "2.1" while the server advertises "2.2" returns false, so the
     * file is downloaded again.
     */
    private boolean compareApkFile(String sFilePath,String sVersion,String sPackageName) {  
        boolean bResult=false;  
        try{  
            PackageInfo info = getPackageManager().getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
            if(info != null){  
                if(sPackageName.equals(info.packageName) && sVersion.equals(info.versionName)){
                    bResult = true;
                }
            }  
        }catch(Exception e){  
        	bResult=false;  
        }  
        return bResult;
    }
    /**
     * Opens the file through ACTION_VIEW with the package-archive MIME type, which hands it to the
     * system installer.
     */
    private void installApk(File apk){
    	Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk),"application/vnd.android.package-archive");
        startActivity(intent);  
    }
	/**************************************************************************************************
	 *自定义方法
	 **************************************************************************************************/
    @Override
	public void onClick(View v) {
		// Handles the class-course bar and the two upgrade-dialog buttons; the dialog branches
		// assume handler case 2 has already built dialog and set response.
		switch(v.getId()){
		case R.id.lyTeachCourse:
			showTCCacheContent();
			break;
		case R.id.btnDownloadNow:
			// The OK button's label serves as the download state: "download now" starts
			// DownloadApkTask, "cancel download" stops it, and any other label, which
			// DownloadApkTask sets to the install text, installs fileApk.
			if(dialog.getOkButtonText().equals(this.getResources().getString(R.string.upgrade_dialog_download_now))){
    			// While downloading, the dialog can be neither cancelled nor dismissed, so only
    			// the relabelled OK button can stop the download.
    			dialog.setCancelButtonEnabled(false);
    			dialog.setCancelable(false);
    			dialog.setProgressText("正在下载：00.0%");
    			dialog.setProgressBarVisibility(View.VISIBLE);
    			dialog.setProgress(0);
    			dialog.setOkButtonText(this.getResources().getString(R.string.upgrade_dialog_cancel_download));
    			downloadTask=new DownloadApkTask();
    			downloadTask.execute();    			
    		}else if(dialog.getOkButtonText().equals(this.getResources().getString(R.string.upgrade_dialog_cancel_download))){
    			if(downloadTask!=null && downloadTask.getStatus() == AsyncTask.Status.RUNNING){
    				downloadTask.cancel(true);
    			}
    			// Removes the file at the same path DownloadApkTask writes, so no partly written
    			// APK is left behind after cancelling.
    			String sFileName=NorbemexFileUtil.getFileName(response.getAppUrl());
    			NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(this)+sFileName);
    			
    			dialog.setProgressBarVisibility(View.GONE);
    			dialog.setCancelButtonEnabled(true);
    			dialog.setCancelable(true);
    			dialog.setOkButtonText(this.getResources().getString(R.string.upgrade_dialog_download_now));
    		}else{
    			if(fileApk!=null){
    				installApk(fileApk);
    			}
    		}
			break;
		case R.id.btnDealLater:
			// With the force upgrade style, declining the upgrade closes every activity registered
			// with ActivityUtil; otherwise it only closes the dialog.
			if(response.getUpgradeStyle().toString().equals("force")){
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();  
			}else{
				dialog.dismiss();
			}
			break;
		}
	}
    /**
     * Runs when the upgrade dialog is cancelled by back or outside touch; the dialog parameter
     * here is the cancelled dialog, not the field of the same name.
     */
    @Override
	public void onCancel(DialogInterface dialog) {
    	if(response.getUpgradeStyle().toString().equals("force")){
    		ActivityUtil.getInstance().exitApplication();
    	}else{
    		dialog.dismiss();
    	}
	}
    @Override
	protected void onResume() {
    	// 60 * 60 * 24 = 86,400 seconds, so a check starts at most about once a day; handler case
    	// 0 stamps the time again when the check begins.
    	if(sCheckTime.equals("") || DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()) > 60 * 60 * 24){
    		sCheckTime = DateTimeUtil.getNowMsTime();
    		
    		handler.sendEmptyMessage(0);
    	}
		// 显示班级课程信息
    	if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false)){
			this.lyTeachCourse.setVisibility(View.GONE);
			// The bar text is built from the stored class and course names joined by a space, e.g.
			// "Class 3 Math".
			String sClassName=SharedPreferencesUtil.getString(this, "USER_LOGIN_DEPT_NAME", "");
			String sSubjectName=SharedPreferencesUtil.getString(this, "USER_LOGIN_TEACH_COURSE_NAME", "");
			this.txtTeachCourse.setText(sClassName+" "+sSubjectName);
		}else{
			this.lyTeachCourse.setVisibility(View.GONE);
		}
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * Shows the cached class-course picker at once when the SQLite record and all its files exist,
     * then always starts a fresh LoadingTeacherCourseTask, cancelling any run still in progress.
     */
    private void showTCCacheContent(){
    	// 首先加载缓存信息
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(tcRequest,false,false)){
			// Paths come from the cache record for tcRequest; the picker is shown from them only
			// if the general file, the attribute file and every '|'-separated data file are
			// present.
			sTCGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(tcRequest);
			sTCTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(tcRequest);
	    	sTCTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(tcRequest);
			if(NorbemexFileUtil.fileIsExists(sTCGeneralPath) && NorbemexFileUtil.fileIsExists(sTCTemplateAttrPath) 
					&& !sTCTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTCTemplateDataPath.split("\\|"))){
				tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
				tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
	    		if(sTCTemplateDataPath.split("\\|").length > 0){
	    			// split takes a regular expression, so the pipe is escaped; only the first
	    			// data file holds the class-course rows.
	    			tcInfoList=NorbemexFileUtil.readTeacherSwitchClassCourseInfo(sTCTemplateDataPath.split("\\|")[0]);
	    		}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		// 异步加载
		if(loadingTCTask!=null && loadingTCTask.getStatus() == AsyncTask.Status.RUNNING){
			// cancel(true) may interrupt the old run's thread; a cancelled task skips its
			// onPostExecute, so it never touches the dialogs.
			loadingTCTask.cancel(true);
		}
		loadingTCTask=new LoadingTeacherCourseTask();
		loadingTCTask.execute();
    }
    /**
     * Downloads the three kinds of CSV files named in tcResponse into the cache folder and records
     * them in SQLite. One random UUID names every file, so files from one download are grouped and
     * never overwrite an older set. With two data CSVs the stored data path is
     * "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv". Data downloads stop at the
     * first failure; the result is true only when every download succeeded.
     */
    private boolean downloadCsvFile(){
    	String sUID = UUID.randomUUID().toString();
    	String sGeneralFileName = "general_" + sUID + ".csv";
    	String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
    	sTCGeneralPath=ConstantUtil.getUiShowCsvCachePath(this)+sGeneralFileName;
    	sTCTemplateAttrPath=ConstantUtil.getUiShowCsvCachePath(this)+sTemplateAttrFileName;    	
    	sTCTemplateDataPath = "";
    	String[] sTemplateDataFileNames = new String[tcResponse.getTemplateDataCsvList().size()];
    	for(int i = 0;i < tcResponse.getTemplateDataCsvList().size();i++){
    		// The 1-based index is appended directly after the UUID, with no separator.
    		sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
    		sTCTemplateDataPath = sTCTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
    		if(i < tcResponse.getTemplateDataCsvList().size() - 1){
        		sTCTemplateDataPath = sTCTemplateDataPath + "|";
    		}
    	}
    	boolean bGeneralResult = NetworkUtil.downloadFile(this, tcResponse.getGeneralCsv(), 
    			ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
    	boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, tcResponse.getTemplateAttrCsv(), 
    			ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
    	boolean bTemplateDataResult = true;
    	for(int i = 0;i < tcResponse.getTemplateDataCsvList().size();i++){
    		if(!NetworkUtil.downloadFile(this, tcResponse.getTemplateDataCsvList().get(i), 
    			ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])){
    			bTemplateDataResult = false;
    			break;
    		}
    	}
    	// The cache record is written whatever the download results, using the nTCCacheDuration
    	// value current at this moment.
    	SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, tcRequest, sTCGeneralPath, 
    			sTCTemplateAttrPath, sTCTemplateDataPath, DateTimeUtil.getNowTime(), 
    			nTCCacheDuration);
    	return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }
    /**
     * Reads the cache-duration and duration-unit rows from the general CSV and, unless
     * bTCCacheFile is already set, converts them to seconds and updates the cache record.
     */
    private void loadGeneralInfo(){
    	// Default of 14 days in seconds, kept when the general CSV has no duration row.
    	nTCCacheDuration = 14 * 24 * 60 * 60;
    	String sCacheDuration = "";
    	String sDurationUnit = "";
    	// Rows are matched by key; if a key appears twice, the later row wins.
    	for(int i = 0;i < tcGeneralList.size();i++){
    		GeneralCsvInfo info = tcGeneralList.get(i);
    		if(info.getKey().equals("缓存时长")){
    			sCacheDuration = info.getValue();
    		}else if(info.getKey().equals("时长单位")){
    			sDurationUnit = info.getValue();
    		}
    	}
    	// Example: a duration of "3" with the day unit gives 3 * 86,400 = 259,200 seconds; any
    	// other unit uses the number as seconds. A non-numeric value makes parseInt throw
    	// NumberFormatException.
    	if(!sCacheDuration.equals("") && ! bTCCacheFile){
    		
    		if(sDurationUnit.equals("天")){
    			nTCCacheDuration = Integer.parseInt(sCacheDuration) * 24 * 60 * 60;
    		}else{
    			nTCCacheDuration = Integer.parseInt(sCacheDuration);
    		}
    		// Setting the flag here means a second call in the same load does not apply the
    		// duration again.
    		bTCCacheFile = true;
    		// 重设缓存时长
    		SQLiteDBUtil.getInstance(this).cacheRequestTemp(tcRequest, nTCCacheDuration);
    	}
    }
    private void loadTemplateAttrInfo(){
    	for(int i = 0;i < tcTemplateAttrList.size();i++){
    		
    	}
    }
    /**
     * Turns tcInfoList into the label and uid arrays, preselects the last row whose Selected value
     * is "Y" (row 0 if none is), and shows the picker dialog. The wheel view and its listeners are
     * built only on the first call and reused afterwards; an empty list gives empty arrays.
     */
    private void loadDataInfo(){
    	teacherCourse = new String[tcInfoList.size()];
    	teacherCourseUid = new String[tcInfoList.size()];
    	int nSelect = 0;
    	for(int i = 0;i < tcInfoList.size();i++){
    		TeacherSwitchClassCourseInfo info = tcInfoList.get(i);
    		teacherCourse[i] = info.getDeptName() + " " + info.getCourseName();
    		teacherCourseUid[i] = info.getTeacherUid();
    		if(info.getSelected().equals("Y")){
    			nSelect = i;
    		}
    	}
		if(wheelHelper == null){
			View pickerview = LayoutInflater.from(this).inflate(R.layout.norbemex_wheel_view, null);
	        wheelHelper = new NorbemexWheelViewHelper(this,pickerview);
	        // The helper is given the screen height from DeviceUtil.
	        wheelHelper.screenheight = DeviceUtil.getScreenHeight(this);
	        pickerview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View view) {
					// The selected uid is read when OK is pressed, so it uses the arrays from the
					// most recent load; a switch already running is cancelled before the new one
					// starts.
					if(switchTCTask!=null && switchTCTask.getStatus() == AsyncTask.Status.RUNNING){
						switchTCTask.cancel(true);
		    		}
					switchTCTask=new SwitchTeacherClassCourseTask(teacherCourseUid[wheelHelper.getSelectItem()]);
					switchTCTask.execute();
					tcDialog.dismiss();
				}
	        	
	        });
	        // Tapping the background image closes the picker without switching.
	        pickerview.findViewById(R.id.imgBg).setOnClickListener(new View.OnClickListener(){
	        	@Override
				public void onClick(View v) {
					tcDialog.dismiss();
	        	}
	        });
	        tcDialog.setWheelHelper(wheelHelper);
		}
		// Every call reloads the wheel with the current labels and selection and shows the dialog
		// again.
		wheelHelper.initData(teacherCourse,nSelect);
		wheelHelper.refresh();
		tcDialog.show();
    }
    /**
     * Two back presses within 1500 ms exit: the first only stamps the time and shows a hint; the
     * second stops the GPS location service, starts ExitAppService and closes every registered
     * activity.
     */
    @Override
    public void onBackPressed()
    {
    	if(sBackPressedTime.equals("") || DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime())>1500){
    		sBackPressedTime = DateTimeUtil.getNowMsTime();
    		Toast.makeText(this,"再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
    	}else{
    		Intent location = new Intent(this,GPSLocationService.class);  
    		stopService(location);
    		Intent service = new Intent(this,ExitAppService.class);  
    		startService(service);
			ActivityUtil.getInstance().exitApplication();
    	}
    }
	/**
	 * Cancels the check, download and loading tasks still running so their onPostExecute never
	 * runs after the screen is gone, and drops pending handler messages so no progress update
	 * reaches the dialog.
	 */
	@Override
	protected void onDestroy() {
		if(checkTask!=null && checkTask.getStatus() == AsyncTask.Status.RUNNING){
			checkTask.cancel(true);
		}
		if(downloadTask!=null && downloadTask.getStatus() == AsyncTask.Status.RUNNING){
			downloadTask.cancel(true);
		}
		if(loadingTCTask!=null && loadingTCTask.getStatus() == AsyncTask.Status.RUNNING){
			loadingTCTask.cancel(true);
		}
		handler.removeCallbacksAndMessages(null);
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
    /**
     * Removes the activity from ActivityUtil as soon as it finishes; onDestroy removes it again
     * later.
     */
    @Override
	public void finish() {
    	ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**************************************************************************************************
	 *消息处理机制
	 **************************************************************************************************/
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {	   
	    /**
	     * Message codes: 0 starts a version check, 2 builds and shows the upgrade dialog, 4 shows
	     * completion, 5 shows progress, 6 reports a failed download and 7 reports missing storage.
	     */
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 0://检查更新
	        	sCheckTime = DateTimeUtil.getNowMsTime();
	        	checkTask=new CheckVersionTask();
	    		checkTask.execute();
	        	break;
	        case 2://检查更新（新版本信息）
	        	dialog=new DialogUtil.UpgradeDialog(CampaignPageActivity.this);
	        	// The version and the optional change notes are joined with <br/> breaks; the
	        	// notes section is added only when the detail text is not empty.
	        	String sDetail="最新版本：<br/>"+response.getAppVersion();
	        	if(!response.getAppDetail().equals("")){
	        		sDetail=sDetail+"<br/><br/>更新内容：<br/>"+response.getAppDetail();
	        	}
        		dialog.setUpgradeDetail(sDetail);
        		// For a force upgrade, the cancel button is relabelled as exiting the app, which
        		// matches what btnDealLater and onCancel do for that style.
        		if(response.getUpgradeStyle().toString().equals("force")){
        			dialog.setCancelButtonText(CampaignPageActivity.this.getResources().getString(R.string.upgrade_dialog_exit_app));
        		}
	        	dialog.setOkClickListener(CampaignPageActivity.this);
	        	dialog.setCancelClickListener(CampaignPageActivity.this);
				dialog.setOnCancelListener(CampaignPageActivity.this);
				dialog.show();
	        	break;
	        case 4:
	    		dialog.setProgressText("下载完成(100.0%)");
	    		dialog.setProgress(dialog.getProgressMax());
        		break;
	        case 5:
	        	// Once the byte count reaches the dialog's maximum, the update becomes message 4,
	        	// which fills the bar and shows 100%.
	        	if(nProgerss>=dialog.getProgressMax()){
	        		handler.sendEmptyMessage(4);
	        	}else{
		        	dialog.setProgressText("正在下载："+sProgress);
		    		dialog.setProgress(nProgerss);
	        	}
	        	break;
	        case 6:
	        	// Failure restores the "download now" label and unlocks the dialog so the user can
	        	// retry or close it.
	        	dialog.setProgressText("下载失败，请重试！");
	        	dialog.setOkButtonText(CampaignPageActivity.this.getResources().getString(R.string.upgrade_dialog_download_now));
    			dialog.setCancelButtonEnabled(true);
    			dialog.setCancelable(true);
        		break;
	        case 7:
	        	dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
	        	dialog.setOkButtonText(CampaignPageActivity.this.getResources().getString(R.string.upgrade_dialog_download_now));
    			dialog.setCancelButtonEnabled(true);
    			dialog.setCancelable(true);
        		break;
	        }
	    }    
	}
	/**************************************************************************************************
	 *异步处理机制
	 **************************************************************************************************/
	private class CheckVersionTask extends AsyncTask<Object, Object, Object>{

		/**
		 * Builds an AppStartupRequest from device and network details, posts it, follows at most
		 * one redirect and stores the parsed upgrade response; onPostExecute then decides whether
		 * handler message 2 shows the dialog.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest request=new AppStartupRequest();
			
			// Devices are reported as new until a check returns a response, after which
			// IS_NEW_TERMINAL is stored as false.
			if(setting.getBoolean("IS_NEW_TERMINAL", true)){
				request.setIsNewTerminal(true);
			}
			// Cancellation is checked between the slow device queries and before the network call,
			// so a cancelled check returns early.
			if(isCancelled()){
				return null;
			}
			
			// 终端设备参数
			request.setIMEI(DeviceUtil.getPhoneIMEI(CampaignPageActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(CampaignPageActivity.this));
			request.setAppVersion(DeviceUtil.getAppVersion(CampaignPageActivity.this));
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil.getResolution(CampaignPageActivity.this));
			request.setGeneration(DeviceUtil.getGeneration(CampaignPageActivity.this));
			
			// 网络相关参数
			request.setNetworkType(DeviceUtil.getNetworkType(CampaignPageActivity.this));
			// The preferred APN is sent only when NorbemexApnUtil finds one.
			request.setOperatorName(DeviceUtil.getOperatorName(CampaignPageActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType(CampaignPageActivity.this));
			request.setRoamingStatus(DeviceUtil.getRoamingStatus(CampaignPageActivity.this));
			ApnInfo apnInfo=NorbemexApnUtil.getPreferApn(CampaignPageActivity.this);
			if(apnInfo!=null){
				request.setCurrentApn(apnInfo.getApn());
			}
			if(isCancelled()){
				return null;
			}
			
			// 是否使用WiFi
			if(DeviceUtil.getConnectNetwork(CampaignPageActivity.this).equals("WiFi")){
				// The Wi-Fi flag is set only when DeviceUtil reports the connection type as
				// exactly "WiFi".
				request.setUsingWifi(true);
			}else{
				request.setUsingWifi(false);
			}
			if(isCancelled()){
				return null;
			}
			
			// 获取响应
			String sServiceUrl = NetworkUtil.getServiceUrl(CampaignPageActivity.this,request.getTransCode(), "");
			if(!sServiceUrl.equals("")){
				String sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl,request.toXMLString(CampaignPageActivity.this),1000,1500);
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// 如果有转向URL，则重新发出请求
				if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
					// 记忆转向URL
					sServiceUrl = baseRresponse.getRedirectUrl();
					// A redirect URL from the first reply is stored for this trans code with an
					// empty action, then the request is sent once more to it; a second redirect is
					// not followed.
					NetworkUtil.setServiceUrl(CampaignPageActivity.this,request.getTransCode(), "", sServiceUrl);
					
					sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl, request.toXMLString(CampaignPageActivity.this),1000,1500);
				}
				// When no service URL is configured, response is not reassigned and keeps its
				// earlier value, which is null before any check has succeeded.
				response = XMLHandlerUtil.getUpgradeResponse(sResponse);
			}
			if(response!=null && !isCancelled()){
				if(!response.getNewMacAddress().equals("")){
					DeviceUtil.setMacAddress(CampaignPageActivity.this,response.getNewMacAddress());
				}
				// 标记此终端已与服务器服务
	        	SharedPreferences.Editor editor = setting.edit();
	        	// A received response marks the terminal as known to the server and stores any new
	        	// MAC address it returns.
	        	editor.putBoolean("IS_NEW_TERMINAL", false);
	        	editor.commit();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if(!isCancelled()){
				// Style None shows nothing; force shows the dialog on every check; any other style
				// shows it once per version, remembered in UPGRADE_VERSION. Example: with "2.3"
				// stored, an offer of 2.3 shows nothing, while 2.4 is stored and shown.
				if(response!=null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None){
					if(response.getUpgradeStyle().toString().equals("force")){
						handler.sendEmptyMessage(2);
					}else{
						String lastShowVersion=setting.getString("UPGRADE_VERSION", "");
					    if(!response.getAppVersion().equals(lastShowVersion)){
					        SharedPreferences.Editor editor=setting.edit();
					        editor.putString("UPGRADE_VERSION", response.getAppVersion());
					        editor.commit();
							handler.sendEmptyMessage(2);
					    }
					}			
				}
			}
		}
		
	}
	/**
	 * Runs downloadApkFile on a background thread and, on success, switches the dialog to install
	 * mode and launches the installer.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			if(!isCancelled()){
				fileApk=downloadApkFile();
			}
			return null;
		}
		/**
		 * Needs mounted external storage, otherwise posts message 7. A saved APK whose package and
		 * version match the offer is reused and reported with message 4; otherwise the file is
		 * downloaded again, posting message 5 per chunk and message 6 on any exception.
		 */
		private File downloadApkFile(){
			File finalFile = null;
			String sSdCard = Environment.getExternalStorageState();
		    if(isCancelled()){
		    	return finalFile;
		    }
		    if(sSdCard.equals(Environment.MEDIA_MOUNTED)){
		    	try{
		    		if(isCancelled()){
		    			return finalFile;
		    		}
		    		File dir = new File(ConstantUtil.getNewApplicationDownloadPath(CampaignPageActivity.this));
					if(dir == null || !dir.exists()){
						dir.mkdirs();
					}
					String sFileName=NorbemexFileUtil.getFileName(response.getAppUrl());
					finalFile = new File(ConstantUtil.getNewApplicationDownloadPath(CampaignPageActivity.this)+sFileName);
					if(finalFile.exists() && compareApkFile(finalFile.getPath(),response.getAppVersion(),CampaignPageActivity.this.getPackageName())){
						handler.sendEmptyMessage(4);
						return finalFile;
					}
					String sUrl=URLEncoder.encode(response.getAppUrl(),"UTF-8").replaceAll("\\+", "%20");
					sUrl=sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
			        URL url=new URL(sUrl);
			        HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			        conn.setConnectTimeout(10000);
			        // The reported content length becomes the progress maximum and the divisor of
			        // the percentage below.
			        int nTotal=conn.getContentLength();
			        dialog.setProgressMax(nTotal);
			        if(isCancelled()){
		    			// A cancellation detected after connecting returns null, so fileApk stays
		    			// empty and the install branch cannot run.
		    			return null;
		    		}
			        InputStream inputStream=conn.getInputStream();
			        if(isCancelled()){
			        	inputStream.close();
		    			return null;
		    		}
			        // Deletes the earlier file first so the new download starts from an empty
			        // file.
			        finalFile.delete();
			        FileOutputStream fos=new FileOutputStream(finalFile);
			        BufferedInputStream bis=new BufferedInputStream(inputStream);
			        byte[] buffer=new byte[1024];
			        int nLength=0;
			        nProgerss=0;
			        // Reads 1024-byte chunks until end of stream or cancellation, posting message
			        // 5 after each one. Example: with nTotal 2,048,000 and 1,024,000 bytes
			        // written, sProgress is "50.0%".
			        while((nLength=bis.read(buffer))!=-1 && !isCancelled()){
			            fos.write(buffer,0,nLength);
			            nProgerss=nProgerss+nLength;
			            sProgress=String.format("%2.1f", nProgerss / (float)nTotal * 100) + "%";
			            handler.sendEmptyMessage(5);
			        }
			        fos.close();
			        bis.close();
			        inputStream.close();
		    	}catch(Exception ex){
		    		// Any failure while connecting or writing posts message 6 and returns null, so
		    		// no partial file is offered for install.
		    		handler.sendEmptyMessage(6);
		    		finalFile = null;
		    	}
		    }else{
		    	handler.sendEmptyMessage(7);
		    }
		    return finalFile;
		}
		/**
		 * Skipped for a cancelled task; after a download, the dialog can be closed again, and with
		 * a file the OK label changes to install and the installer opens at once.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if(!isCancelled()){
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if(fileApk!=null){
					dialog.setOkButtonText(CampaignPageActivity.this.getResources().getString(R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
		
	}
	/**
	 * Loads the class-course list: it reuses a cached record when its files exist, otherwise
	 * requests the list from the server and downloads its CSV files, then parses them on the
	 * background thread; onPostExecute fills the picker.
	 */
	private class LoadingTeacherCourseTask extends AsyncTask<Object, Object, Boolean>{

		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				// The loading dialog stays up until onPostExecute, which does not run for a
				// cancelled task.
				loadingDialog.show();
			}
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset for each run so results of an earlier load cannot leak into
			// this one.
			bTCCacheFile = false;
			bTCDownloadResult = false;
			tcRequest.setCommand(sTCCommand);
			tcRequest.setAction(sTCAction);
			tcRequest.setParameter(sTCParameter);
			// 请求无缓存
			if(!SQLiteDBUtil.getInstance(CampaignPageActivity.this).requestAlreadyCache(tcRequest,false,true)){
				// No cache record: post the request, follow at most one redirect, and download the
				// CSVs only if the parsed reply names a general CSV.
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(CampaignPageActivity.this,tcRequest.getTransCode(), tcRequest.getAction());
				if(!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl,tcRequest.toXMLString(CampaignPageActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// 如果有转向URL，则重新发出请求
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
						// 记忆转向URL
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(CampaignPageActivity.this,tcRequest.getTransCode(), tcRequest.getAction(), sServiceUrl);
						
						sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl, tcRequest.toXMLString(CampaignPageActivity.this));
					}
				}
				if(isCancelled()){
					return false;
				}
				tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
				if(tcResponse != null && !tcResponse.getGeneralCsv().equals("")){
					bTCDownloadResult = downloadCsvFile();
				}
			// 请求有缓存
			}else{
				if(isCancelled()){
					return false;
				}
				sTCGeneralPath = SQLiteDBUtil.getInstance(CampaignPageActivity.this).getGeneralPath(tcRequest);
				sTCTemplateAttrPath = SQLiteDBUtil.getInstance(CampaignPageActivity.this).getTemplateAttrPath(tcRequest);
		    	sTCTemplateDataPath = SQLiteDBUtil.getInstance(CampaignPageActivity.this).getTemplateDataPath(tcRequest);
		    	// 判断缓存文件是否存在
				if(NorbemexFileUtil.fileIsExists(sTCGeneralPath) && NorbemexFileUtil.fileIsExists(sTCTemplateAttrPath) &&
						!sTCTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTCTemplateDataPath.split("\\|"))){
					// All cached files exist, so they are reused; bTCCacheFile keeps
					// loadGeneralInfo from changing the stored duration.
					bTCDownloadResult = true;
					bTCCacheFile = true;
				// 缓存文件不存在
				}else{
					// The record points to missing files, so it is deleted before the list is
					// fetched again the same way as when nothing was cached.
					SQLiteDBUtil.getInstance(CampaignPageActivity.this).delRequestCache(tcRequest);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(CampaignPageActivity.this,tcRequest.getTransCode(), tcRequest.getAction());
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl,tcRequest.toXMLString(CampaignPageActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						// 如果有转向URL，则重新发出请求
						if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
							// 记忆转向URL
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(CampaignPageActivity.this,tcRequest.getTransCode(), 
									tcRequest.getAction(), sServiceUrl);
							
							sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl, 
									tcRequest.toXMLString(CampaignPageActivity.this));
						}
					}
					if(isCancelled()){
						return false;
					}
					tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
					if(tcResponse != null && !tcResponse.getGeneralCsv().equals("")){
						bTCDownloadResult = downloadCsvFile();
					}
				}
			}
			if(isCancelled()){
				return false;
			}
			// Files are parsed here only when they were downloaded or reused; otherwise the lists
			// from any earlier load are left unchanged.
			if(bTCDownloadResult){
				tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
				tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
	    		if(sTCTemplateDataPath.split("\\|").length > 0){
	    			tcInfoList=NorbemexFileUtil.readTeacherSwitchClassCourseInfo(sTCTemplateDataPath.split("\\|")[0]);
	    		}
			}
			return bTCDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				loadingDialog.dismiss();
				if(result){
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				}else{
					Toast.makeText(CampaignPageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			
		}
		
	}
	/**
	 * Sends the chosen teacher uid to the server; on success it sets push tags, rewrites the
	 * stored login profile, refreshes the bar and deletes cached screens that depend on the
	 * current class.
	 */
	private class SwitchTeacherClassCourseTask extends AsyncTask<Object, Object, UserSwitchTeacherClassCourseResponse>{
		private String switchToTeacherUid="";		
		
		public SwitchTeacherClassCourseTask(String uid){
			switchToTeacherUid=uid;
		}
		
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				loadingDialog.show();
			}
		}

		@Override
		protected UserSwitchTeacherClassCourseResponse doInBackground(Object... params) {
			UserSwitchTeacherClassCourseResponse switchResponse=null;
			UserSwitchTeacherClassCourseRequest switchTCRequest=new UserSwitchTeacherClassCourseRequest();
			switchTCRequest.setSwitchToTeacherUid(switchToTeacherUid);
			
			String sServiceUrl = NetworkUtil.getServiceUrl(CampaignPageActivity.this,switchTCRequest.getTransCode(), "");
	        if(!sServiceUrl.equals("")){
	        	String sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl,switchTCRequest.toXMLString(CampaignPageActivity.this));
	    		BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
	    		// 如果有转向URL，则重新发出请求
	    		if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
	    			// 记忆转向URL
	    			sServiceUrl = baseRresponse.getRedirectUrl();
	    			NetworkUtil.setServiceUrl(CampaignPageActivity.this,switchTCRequest.getTransCode(), "", sServiceUrl);
	        		
	    			sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,sServiceUrl, switchTCRequest.toXMLString(CampaignPageActivity.this));
	    		}
	    		switchResponse = XMLHandlerUtil.getUserSwitchTeacherClassCourseResponse(sResponse);
	        }
			return switchResponse;
		}
		
		@Override
		protected void onPostExecute(UserSwitchTeacherClassCourseResponse result) {
			if(!isCancelled()){
				loadingDialog.dismiss();
				if(result == null){
					Toast.makeText(CampaignPageActivity.this, "切换失败：网络连接异常", Toast.LENGTH_SHORT).show();
				}else if(!result.getErrorCode().equals("")){
					Toast.makeText(CampaignPageActivity.this, "切换失败："+result.getErrorString(), Toast.LENGTH_SHORT).show();
				}else{
					// Three push tags are built: the school id, school id plus dept id, and the
					// account uid with hyphens removed, e.g. "ab-12" becomes "ab12"; the current
					// time in milliseconds is passed as the call's serial string.
					Tag[] tagParam = new Tag[3];
					tagParam[0] = new Tag();
					tagParam[1] = new Tag();
					tagParam[2] = new Tag();
					tagParam[0].setName(result.getSchoolId());
					tagParam[1].setName(result.getSchoolId()+result.getDeptId());
					tagParam[2].setName(result.getUserAccountUid().replace("-", ""));
					int setTagResult=PushManager.getInstance().setTag(CampaignPageActivity.this, tagParam,System.currentTimeMillis()+"");
					boolean bSetTag = false;
					// Only result 0 counts as success; 20001 and every other value show a toast
					// and leave preferences and caches untouched.
					switch(setTagResult){
					case 0 : 
						bSetTag = true; 
					break;
					case 20001 : 
						Toast.makeText(CampaignPageActivity.this,"登录失败：tag数量过大。",Toast.LENGTH_SHORT).show();
					break;
					default : 
						Toast.makeText(CampaignPageActivity.this,"登录失败：setTag异常。",Toast.LENGTH_SHORT).show();
					break;
					}
					if(bSetTag){
						// 写入偏好配置
						SharedPreferences.Editor editor=setting.edit();
						// 写入用户信息
						editor.putString("USER_LOGIN_ACCOUNT_UID",result.getUserAccountUid());
						editor.putString("USER_LOGIN_NAME",result.getUserName());
						editor.putString("USER_LOGIN_HEAD_RAW_URL",result.getUserHeadRawUrl());
						editor.putString("USER_LOGIN_HEAD_ICON_URL",result.getUserHeadIconUrl());
						editor.putString("USER_LOGIN_SCHOOL_ID",result.getSchoolId());
						editor.putString("USER_LOGIN_SCHOOL_NAME",result.getSchoolName());
						editor.putString("USER_LOGIN_DEPT_ID",result.getDeptId());
						editor.putString("USER_LOGIN_DEPT_NAME",result.getDeptName());
						editor.putString("USER_LOGIN_TEACH_COURSE_ID",result.getTeachCourseId());
						editor.putString("USER_LOGIN_TEACH_COURSE_NAME",result.getTeachCourseName());
						editor.putBoolean("USER_HAS_LOGIN",true);
						editor.putBoolean("USER_IS_FRIST_ENTER", false);
						editor.commit();	
						// 刷新班级课程信息显示
						lyTeachCourse.setVisibility(View.GONE);			
						String sClassName=SharedPreferencesUtil.getString(CampaignPageActivity.this, "USER_LOGIN_DEPT_NAME", "");			
						String sSubjectName=SharedPreferencesUtil.getString(CampaignPageActivity.this, "USER_LOGIN_TEACH_COURSE_NAME", "");			
						txtTeachCourse.setText(sClassName+" "+sSubjectName);
						// 删除其它缓存记录
						UIShowRequest request = new UIShowRequest();
						// One request object is reused by changing its action; deleting these
						// cached actions and the album cache makes the screens that use them load
						// fresh data for the new class.
						request.setCommand("ui_show");
		        		request.setAction("query_teacher_switch_class_course_list");
						SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("txt_train_list");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("txt_fillin_summary");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("txt_fillin_ques_list");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("txt_fillin_ques_detail");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);		        		
		        		request.setAction("txt_fillin_kbnode");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("txt_lecture_play_intro");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("jxt_notify_list");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("jxt_leaspeech_list");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		request.setAction("chat_addr_book_query");
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delUiShowRequestCacheByAction(request);
		        		SQLiteDBUtil.getInstance(CampaignPageActivity.this).delAllAlbumListCache();
		        		Toast.makeText(CampaignPageActivity.this, "切换班级成功。", Toast.LENGTH_SHORT).show();
					}
				}
				// 共有错误提示
				if(result != null && !result.getPopMsg().equals("")){
					// The server's pop-up message is shown whenever the reply exists and the
					// message is not empty, whatever the outcome of the switch.
					Toast.makeText(CampaignPageActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
