/*
 * Runs the teacher home screen, which does three jobs: a five-entry menu grid, a daily app-upgrade
 * check with apk download and install, and a wheel dialog for switching the teacher's class and
 * course. Background AsyncTasks do the network and file work and post numbered messages to
 * NorbemexUIHandler, so the upgrade dialog changes on the main thread. The upgrade path is
 * onResume → message 0 → CheckVersionTask fills response → message 2 shows the dialog → onClick
 * starts DownloadApkTask → progress messages → installApk. The class path is showTCCacheContent →
 * LoadingTeacherCourseTask (cached or downloaded CSVs) → loadDataInfo →
 * SwitchTeacherClassCourseTask, which saves the new login fields and drops cached lists. Fields
 * such as response, fileApk, nProgerss and the tc* paths and lists are shared between background
 * threads and UI callbacks.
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
import com.norbemex.wisdom.teaching.asaf.AsafService;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.teaching.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.teaching.jxt.notice.NoticeList;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Acts as the click listener for the class-course row and for both upgrade-dialog buttons, and as
 * the upgrade dialog's cancel listener, so onClick and onCancel branch on which view or dialog
 * fired.
 */
public class HPSchoolInteractActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener{
	/**
	 * Opened in onCreate; holds login flags, IS_NEW_TERMINAL and the upgrade hint counters read by
	 * the tasks below.
	 */
	private SharedPreferences setting;
	/**
	 * Created at the end of onCreate on the main thread; background tasks post message codes here
	 * instead of touching the dialog themselves.
	 */
	private NorbemexUIHandler handler;   //UI处理类
	
	private CheckVersionTask checkTask;  //检查您更新类
	private DownloadApkTask downloadTask;  //后台下载apk类
	
	/**
	 * Written by CheckVersionTask on its worker thread and read later by the handler, onClick,
	 * onCancel and DownloadApkTask; it stays null until a startup response has been parsed.
	 */
	private AppStartupResponse response;  //升级内容
	/**
	 * Created only by handler message 2; the dialog branches of onClick and messages 4 to 7 rely
	 * on it already existing.
	 */
	private DialogUtil.UpgradeDialog dialog;  //升级对话框
	/**
	 * Set from DownloadApkTask's worker thread; null after a failed download, and cleared again
	 * when installApk rejects the signature.
	 */
	private File fileApk;  //已下载的更新包
	
	private DialogUtil.LoadingDialog loadingDialog;  //loading对话框
	
	private GridView gvHomePage;  //导航菜单
	
	/**
	 * Millisecond time string from DateTimeUtil; onResume measures the seconds since it to decide
	 * whether to check again.
	 */
	private String sCheckTime;  //上次检查时间
	/**
	 * Empty until the first back press; onBackPressed compares it with the current time.
	 */
	private String sBackPressedTime="";
	/**
	 * Bytes written so far in the current download, compared with the dialog's progress maximum in
	 * message 5.
	 */
	private int nProgerss=0;  //实时下载百分比
	/**
	 * Percentage text built after each chunk, for example "50.0%", shown by message 5.
	 */
	private String sProgress="";  //固定格式下载百分比
	/**
	 * Loaded from UPGRADE_HINT_TIME; an optional upgrade is offered only while this is below 3.
	 */
	private int upgradeHintTime; //更新提示次数。
	
	private NorbemexWheelViewHelper wheelHelper; //轮播器
	private TextView txtTeachCourse;//班级科目
	private LinearLayout lyTeachCourse; //班级科目

	/**
	 * 教师班级科目参数
	 */
		private String sTCCommand=""; 
		/**
		 * Together with sTCCommand and sTCParameter, copied into tcRequest in onCreate and again
		 * at the start of each background load.
		 */
		private String sTCAction="";
		private String sTCParameter="";
	
	/**
	 * Built once and reused as the key for every SQLiteDBUtil cache lookup, store and delete in
	 * the class-course flow.
	 */
	private UIShowRequest tcRequest;  //操作对应请求
	/**
	 * Parsed from the server reply; supplies the CSV URLs that downloadCsvFile fetches.
	 */
	private UIShowResponse tcResponse;  //操作对应响应
	private DialogUtil.TeachCourseDialog tcDialog;  //操作对应对话框
	
	/**
	 * Seconds; loadGeneralInfo resets it to 1209600, which is 14 × 24 × 60 × 60, i.e. 14 days,
	 * unless the general CSV gives a duration.
	 */
	private int nTCCacheDuration;  //缓存时间（秒）
	/**
	 * True once the cache entry is confirmed, either reused from the database or registered by
	 * loadGeneralInfo, so the duration is not stored twice.
	 */
	private boolean bTCCacheFile;  //是否已缓存文件
	/**
	 * Outcome of the latest load; it decides whether the CSVs are parsed and the picker shown.
	 */
	private boolean bTCDownloadResult=false;  //下载CSV结果
	
	private ArrayList<GeneralCsvInfo> tcGeneralList;  //基本信息配置
	private ArrayList<TemplateAttrCsvInfo> tcTemplateAttrList;  //界面修饰配置
	private ArrayList<TeacherSwitchClassCourseInfo> tcInfoList;  //班级科目数据
	
	/**
	 * The three paths are filled either from the cache database or by downloadCsvFile; the data
	 * path can hold several file paths joined by "|".
	 */
	private String sTCGeneralPath="";  //基本信息配置文件本地路径
	private String sTCTemplateAttrPath="";  //界面修饰配置文件本地路径
	private String sTCTemplateDataPath="";  //数据文件本地路径
	
	/**
	 * 选择当前操作的班级科目
	 */
	private String[] teacherCourse;
	/**
	 * Parallel to teacherCourse: the label and the teacher UID for one entry share an index, so
	 * the wheel's selected index picks the UID.
	 */
	private String[] teacherCourseUid;
	
	/**
	 * Task fields are kept so a running instance can be cancelled before a new one starts, or on
	 * destroy.
	 */
	private LoadingTeacherCourseTask loadingTCTask;
	private SwitchTeacherClassCourseTask switchTCTask;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else so ActivityUtil.exitApplication can close this screen
		// too.
		ActivityUtil.getInstance().addActivity(HPSchoolInteractActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hpschool_activity);
		
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE); 
		lyTeachCourse=(LinearLayout) findViewById(R.id.lyTeachCourse);
		txtTeachCourse=(TextView) findViewById(R.id.txtTeachCourse);
		// A tap on the row runs showTCCacheContent through onClick.
		lyTeachCourse.setOnClickListener(this);
		
		loadingDialog = new DialogUtil.LoadingDialog(this);  //loadingDialog对话框
		
		/*
		 * 教师班级科目相关变量
		 */
		sTCCommand="ui_show";
		sTCAction="query_teacher_switch_class_course_list";
		sTCParameter="";
		// The request is built before any click can use it; its command, action and parameter form
		// the cache key.
		tcRequest=new UIShowRequest();
		tcRequest.setTransCode(sTCCommand);
		tcRequest.setAction(sTCAction);
		tcRequest.setParameter(sTCParameter);
		// The wheel is attached to this dialog later, the first time loadDataInfo runs.
		tcDialog=new DialogUtil.TeachCourseDialog(this);
		
		/*
		 * 界面控件
		 */
		gvHomePage=(GridView) findViewById(R.id.gvHomePage);
		 
		// The order of the entries must match the positions handled in NorbemexOnItemClickListener.
		// No entry sets "ItemText", so the text view keeps its layout content.
		ArrayList<HashMap<String, Object>> itemList=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hmItem=new HashMap<String, Object>();
		//通知通告
		hmItem.put("ItemIcon", R.drawable.hp_menu_01); 
		itemList.add(hmItem);
		hmItem=new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.hp_menu_02); 
		itemList.add(hmItem);
		
		hmItem=new HashMap<String, Object>();
		//评测得分
		hmItem.put("ItemIcon", R.drawable.hp_menu_03); 
		itemList.add(hmItem);
		hmItem=new HashMap<String, Object>();
		//评测评估
		hmItem.put("ItemIcon", R.drawable.hp_menu_04); 
		itemList.add(hmItem);
		
		hmItem=new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_menu_13); 
		itemList.add(hmItem);
		
		// Only ItemIcon is present in each map, so only imgItemIcon is bound from the data.
		SimpleAdapter adapterHomePage = new SimpleAdapter(this, itemList,
				R.layout.home_page_gridview_item, 
				new String[]{"ItemIcon", "ItemText"},
				new int[]{R.id.imgItemIcon, R.id.txtItemText});
		gvHomePage.setAdapter(adapterHomePage);
		gvHomePage.setOnItemClickListener(new NorbemexOnItemClickListener());
		
		// The handler is created last, before onResume can post message 0.
		handler = new NorbemexUIHandler();
		// Starting the clock here means the first onResume finds less than 86400 seconds passed
		// and posts no check; a check runs on a resume more than a day later.
		sCheckTime = DateTimeUtil.getNowMsTime();
	}
	
	
	/**
	 * 比较文件信息
	 * @param sFilePath
	 * @param sVersion
	 * @param sPackageName
	 * @return 是否相同
	 */
	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName) {
		// Reads the archive's package info; true only when it parses and both its package name and
		// versionName equal the expected values. Any exception leaves the result false.
		boolean bRes = false;
		try {
			PackageInfo info = getPackageManager().getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
			if (info != null && sPackageName.equals(info.packageName) && sVersion.equals(info.versionName))
				bRes = true;
		} catch (Exception e) {}
		return bRes;
	}
	
	/**
	 * 安装新版本
	 * @param apk
	 */
	private void installApk(File apk) {
		// An apk whose package or signature differs from the installed app is deleted and
		// forgotten, and message 6 shows the failure text and restores the download button.
		if (!isSignedAsInstalledApp(apk)) {
			apk.delete();
			fileApk = null;
			handler.sendEmptyMessage(6);
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer as
		// a file URI.
		Intent intent = new Intent();
		//执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//执行的数据类型
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"); 
		startActivity(intent);
	}
	
	/**
	 * 检查安装包的包名和签名是否与当前应用一致
	 * @param apk
	 * @return 是否一致
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		// Compares the downloaded archive with the installed package. Any missing info, a
		// different package name, missing or empty archive signatures, or an exception gives
		// false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || installed == null || !getPackageName().equals(archive.packageName))
				return false;
			// Arrays.equals needs the same count and order of signatures; for example one archive
			// signature equal to the one installed signature gives true, while an archive with no
			// signatures gives false.
			return archive.signatures != null && installed.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	/*
	 * UI按钮的onClick事件：班级科目和升级按钮。
	 */
	@Override
	public void onClick(View v) {
		// For the upgrade dialog, the OK button's current text works as its state: download now,
		// cancel download, or install.
		switch (v.getId()) {
		case R.id.lyTeachCourse:
			showTCCacheContent();  //加载班级科目
			break;
		case R.id.btnDownloadNow:
			// Starting a download locks the dialog, with cancel disabled and back-cancel off,
			// resets progress to 0, and changes the OK text so the next tap cancels.
			if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now))) {  //当前显示为立即下载
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));
				
				downloadTask = new DownloadApkTask();
				downloadTask.execute();
				
			} else if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_cancel_download))) {  //当前显示为取消下载
				// cancel(true) interrupts the task; the read loop also checks isCancelled and
				// stops.
				if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}
				
				// The partial file has the same name DownloadApkTask derives from the app URL, so
				// it is removed here.
				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(this) + sFileName);
				
				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				
			} else {  //当前显示为安装新版本
				// The third state is reached after DownloadApkTask's onPostExecute sets the
				// install text; fileApk may be null if installApk rejected it.
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		case R.id.btnDealLater:
			// For a forced upgrade the cancel button exits the whole app; otherwise it only closes
			// the dialog.
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();  //如果强制更新，则取消键为退出键，直接关闭软件
			} else {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 升级对话框取消监听：强制更新时退出程序，否则关闭对话框
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs when the dialog is cancelled by back or an outside touch; during a download
		// setCancelable(false) keeps this from firing.
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();  //如果强制更新，则取消键为退出键，直接关闭软件
		} else {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		// Example: if sCheckTime is 90000 seconds old, 90000 > 86400, so the time is reset and a
		// check is posted; at 3600 seconds nothing happens.
		if (sCheckTime.equals("") || DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()).intValue() > 86400) {  //超过24小时再次检查
			sCheckTime = DateTimeUtil.getNowMsTime();
			// Message 0 makes the handler start CheckVersionTask on the main thread.
			handler.sendEmptyMessage(0);
		}
		// When logged in, the label is set to the stored class name and course name joined by a
		// space, e.g. "A" and "B" give "A B".
		if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN",false)){
			lyTeachCourse.setVisibility(View.GONE);
			String sClassName=SharedPreferencesUtil.getString(this, "USER_LOGIN_DEPT_NAME","");
			String sSubjectName=SharedPreferencesUtil.getString(this, "USER_LOGIN_TEACH_COURSE_NAME","");
			
			txtTeachCourse.setText(sClassName+" "+sSubjectName);
		}else{
			lyTeachCourse.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from LoginTabActivity, started by the grid when not logged in, is only passed
		// on to super.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showTCCacheContent() {
		// If the cache database already has this request and all its files exist, the cached list
		// is shown at once; the background load below starts in every case.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(tcRequest, false, false)) {
			sTCGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(tcRequest);
			sTCTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(tcRequest);
			sTCTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(tcRequest);
			
			// All three must hold: the general and template-attribute files exist, the data path
			// is not empty, and every "|"-separated data file exists.
			if (NorbemexFileUtil.fileIsExists(sTCGeneralPath) && NorbemexFileUtil.fileIsExists(sTCTemplateAttrPath) &&
				!sTCTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTCTemplateDataPath.split("\\|"))) {
				tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
				tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
				
				if (sTCTemplateDataPath.split("\\|").length > 0) {
					// Only the first data file feeds the class-course list.
					tcInfoList = NorbemexFileUtil.readTeacherSwitchClassCourseInfo(sTCTemplateDataPath.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		// An earlier load still running is cancelled so only the newest one shows its result.
		if (loadingTCTask != null && loadingTCTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTCTask.cancel(true);
		}
		loadingTCTask = new LoadingTeacherCourseTask();
		loadingTCTask.execute();
	}
	/**
	 * 加载获取csv文件
	 */

	private boolean downloadCsvFile() {
		// Runs on the loading task's worker thread. One UUID names every file of this download so
		// the set can be found together.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		
		sTCGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTCTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		
		sTCTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[tcResponse.getTemplateDataCsvList().size()];
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			// Example: UUID u and two data URLs give template_data_u1.csv and
			// template_data_u2.csv, each prefixed by the cache folder and joined by one "|" with
			// none at the end.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTCTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < tcResponse.getTemplateDataCsvList().size() - 1)
				sTCTemplateDataPath += "|";
		}
		
		// The path fields are already updated before these downloads, whether or not they succeed.
		boolean bGeneralResult = NetworkUtil.downloadFile(this, tcResponse.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, tcResponse.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		
		boolean bTemplateDataResult = true;
		// Stops at the first data file that fails; later files are not tried.
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, tcResponse.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The entry is recorded whatever the download results, with the current time and the
		// current nTCCacheDuration; loadGeneralInfo later registers the CSV's duration through
		// cacheRequestTemp.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, tcRequest, sTCGeneralPath, sTCTemplateAttrPath, sTCTemplateDataPath, DateTimeUtil.getNowTime(), nTCCacheDuration);
		
		// True only if every file downloaded; with no data URLs the data part stays true.
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}
	
	/**
	 * csv加载缓存时间
	 */
	private void loadGeneralInfo() {
		// Scans every row, so if a key appears twice the later value wins.
		nTCCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < tcGeneralList.size(); i++) {
			GeneralCsvInfo info = tcGeneralList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		// A duration is applied only when present and not yet registered; a unit of "天" means
		// days, e.g. 3 becomes 3 × 86400 = 259200 seconds, while any other unit keeps the number
		// as seconds. A non-numeric value makes Integer.parseInt throw.
		if (!sCacheDuration.equals("") && !bTCCacheFile) {
			nTCCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nTCCacheDuration = nTCCacheDuration * 24 * 60 * 60;
			bTCCacheFile = true;  //已缓存csv文件
			
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(tcRequest, nTCCacheDuration);
		}
	}
	/**
	 * 加载模板信息
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < tcTemplateAttrList.size(); i++) {
		}
	}
	/**
	 * 加载班级科目数据并显示选择对话框
	 */
	@SuppressLint("InflateParams")
	private void loadDataInfo() {
		// Builds the picker labels and UIDs; the last entry marked "Y" becomes the preselected
		// index, and 0 is used if none is marked.
		teacherCourse = new String[tcInfoList.size()];
		teacherCourseUid = new String[tcInfoList.size()];
		int nSelect=0;
		for (int i = 0; i < tcInfoList.size(); i++) {
			TeacherSwitchClassCourseInfo info = tcInfoList.get(i);  //获取班级科目
			teacherCourse[i] = info.getDeptName()+" "+info.getCourseName();
			teacherCourseUid[i] = info.getTeacherUid();
			if(info.getSelected().equals("Y")){
				nSelect=i;
			}
		}
		//如果wheelHelper等于空
		if (wheelHelper == null){
			View pickerview = LayoutInflater.from(this).inflate(R.layout.norbemex_wheel_view, null);
			//初始化轮播器
			wheelHelper = new NorbemexWheelViewHelper(this,pickerview);
			//获取屏幕高度
			wheelHelper.screenheight=DeviceUtil.getScreenHeight(this);
			//确定：切换班级科目
			pickerview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A pending switch is cancelled, then a new one uses the UID at the wheel's
					// selected index; the dialog closes without waiting for the result.
					if (switchTCTask != null && switchTCTask.getStatus() == AsyncTask.Status.RUNNING) {
						switchTCTask.cancel(true);
					}
					switchTCTask = new SwitchTeacherClassCourseTask(teacherCourseUid[wheelHelper.getSelectItem()]);
					switchTCTask.execute();
					tcDialog.dismiss();
					
				}
			});
			//关闭
			pickerview.findViewById(R.id.imgBg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tcDialog.dismiss();
					
				}
			});
			
			//设置子选项轮播器
			tcDialog.setWheelHelper(wheelHelper);
		}
		//初始化轮播器
		wheelHelper.initData(teacherCourse,nSelect);
		wheelHelper.refresh();
		//显示子选项轮播器
		tcDialog.show();
		
		
	}
	
	/*
	 * 注册到系统中的返回按钮有效，可以在UI上重写该事件重新定义返回键的功能
	 */
	@Override
	public void onBackPressed(){
		/*
		 * 判断按键时间，若小于1500ms则退出程序
		 */
		if(!sBackPressedTime.equals("")
				&&DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime()).intValue()<=1500){
			//停止服务
			Intent intentPush = new Intent(this, GPSLocationService.class);
			// A second press within 1500 ms stops the location service, starts ExitAppService and
			// closes every registered activity.
			stopService(intentPush);
			//调用exitService
			Intent intentExit=new Intent(this, ExitAppService.class);
			startService(intentExit);
			ActivityUtil.getInstance().exitApplication();
		}else{
			// Otherwise this press starts a new window: e.g. a press 1200 ms after the last one
			// exits, while one after 2000 ms only restarts the timer and shows the hint again.
			sBackPressedTime=DateTimeUtil.getNowMsTime();
			Toast.makeText(this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Each of the check, download and loading tasks that is still running is cancelled so it
		// cannot report into a destroyed screen.
		if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTask.cancel(true);
		}
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		if (loadingTCTask != null && loadingTCTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTCTask.cancel(true);
		}
		// Pending messages are removed, and the handler stays for a download thread that is still
		// ending.
		handler.removeCallbacksAndMessages(null);
		// Removes this screen from ActivityUtil's list; finish does the same.
		ActivityUtil.getInstance().delActivity(HPSchoolInteractActivity.this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(HPSchoolInteractActivity.this);
		super.finish();
	}
	
	/**
	 * Built in onCreate, so it is bound to the main thread's Looper and every message below runs
	 * on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 start a check, 2 show the upgrade dialog, 4 download complete, 5 progress,
			// 6 download or verify failure, 7 no usable SD card.
			switch (msg.what) {
			case 0:
				// Resetting the time here also covers checks posted from places other than
				// onResume.
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			case 2:
				dialog = new DialogUtil.UpgradeDialog(HPSchoolInteractActivity.this);
				// The detail text uses <br/> breaks; with an empty appDetail only the version line
				// is shown.
				String sDetail = "最新版本：<br/>" + response.getAppVersion();
				if (!response.getAppDetail().equals("")) {
					sDetail += "<br/><br/>更新内容：<br/>" + response.getAppDetail();
				}
				dialog.setUpgradeDetail(sDetail);
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
				}
				// This activity handles both buttons and the cancel event, which is why onClick
				// and onCancel check the upgrade style.
				dialog.setOkClickListener(HPSchoolInteractActivity.this);
				dialog.setCancelClickListener(HPSchoolInteractActivity.this);
				dialog.setOnCancelListener(HPSchoolInteractActivity.this);
				dialog.show();
				break;
			case 4:
				// Also reached from message 5 and when an existing apk of the right version is
				// reused.
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			case 5:
				// Example: with a max of 2048 bytes, after the second 1024-byte chunk nProgerss is
				// 2048, so message 4 is posted instead of a progress update.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(4);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			case 6:
				// The OK text goes back to download now, so the next tap starts a fresh download.
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			case 7:
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 教师班级科目加载
	 *
	 */
	private class LoadingTeacherCourseTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// The loading dialog covers the wait; onPostExecute dismisses it.
			if (!isCancelled()) {
				loadingDialog.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset so a result from an earlier run cannot leak into this one.
			bTCCacheFile = false;
			bTCDownloadResult = false;
			
			tcRequest.setCommand(sTCCommand);
			tcRequest.setAction(sTCAction);
			tcRequest.setParameter(sTCParameter);
			
			// Not in the cache database: fetch the request's CSV URLs from the server.
			if (!SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).requestAlreadyCache(tcRequest, false, true)) {
				/*
				 * 获取对应事务的访问地址，不为空时访问网络
				 */
				String sResponse = "", sServiceUrl = NetworkUtil.getServiceUrl(HPSchoolInteractActivity.this, tcRequest.getTransCode(), tcRequest.getAction());
				if (!sServiceUrl.equals("")) {
					/*
					 * 检查当前访问地址是否重定向，如果是，则再次访问网络，并更新访问地址缓存
					 */
					sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, tcRequest.toXMLString(HPSchoolInteractActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(HPSchoolInteractActivity.this, tcRequest.getTransCode(), tcRequest.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, tcRequest.toXMLString(HPSchoolInteractActivity.this));
					}
				}
				
				// Checked after the slow network call so a cancelled load skips the downloads.
				if (isCancelled())  //线程取消
					return false;
				
				tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the reply names a general CSV.
				if (tcResponse != null && !tcResponse.getGeneralCsv().equals("")) {
					bTCDownloadResult = downloadCsvFile();  //获取CSV文件并下载到指定位置
				}
			} else {
				if (isCancelled())  //线程取消
					return false;
				
				// Cached: take the stored file paths and use them if every file is still on disk.
				sTCGeneralPath = SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).getGeneralPath(tcRequest);
				sTCTemplateAttrPath = SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).getTemplateAttrPath(tcRequest);
				sTCTemplateDataPath = SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).getTemplateDataPath(tcRequest);
				
				if (NorbemexFileUtil.fileIsExists(sTCGeneralPath) && NorbemexFileUtil.fileIsExists(sTCTemplateAttrPath) &&
					!sTCTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTCTemplateDataPath.split("\\|"))) {
					// bTCCacheFile is set so loadGeneralInfo does not register the cache duration
					// again.
					bTCDownloadResult = true;
					bTCCacheFile = true;  //不需要缓存csv文件
				} else {
					/*
					 * 删除该请求之前的缓存
					 */
					SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delRequestCache(tcRequest);
					
					/*
					 * 获取对应事务的访问地址，不为空时访问网络
					 */
					String sResponse = "", sServiceUrl = NetworkUtil.getServiceUrl(HPSchoolInteractActivity.this, tcRequest.getTransCode(), tcRequest.getAction());
					if (!sServiceUrl.equals("")) {
						/*
						 * 检查当前访问地址是否重定向，如果是，则再次访问网络，并更新访问地址缓存
						 */
						sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, tcRequest.toXMLString(HPSchoolInteractActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(HPSchoolInteractActivity.this, tcRequest.getTransCode(), tcRequest.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, tcRequest.toXMLString(HPSchoolInteractActivity.this));
						}
					}
					
					if (isCancelled())  //线程取消
						return false;
					
					tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (tcResponse != null && !tcResponse.getGeneralCsv().equals("")) {
						bTCDownloadResult = downloadCsvFile();  //获取CSV文件并下载到指定位置
					}
				}
			}
			
			if (isCancelled())  //线程取消
				return false;
			if (bTCDownloadResult) {
				// Parsing runs here on the worker thread, so onPostExecute only fills the UI.
				tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
				tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
				
				if (sTCTemplateDataPath.split("\\|").length > 0) {
					tcInfoList = NorbemexFileUtil.readTeacherSwitchClassCourseInfo(sTCTemplateDataPath.split("\\|")[0]);
				}
			}
			return bTCDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// Success fills the picker; any failure, including no service URL or a failed
				// download, shows a short toast.
				loadingDialog.dismiss();
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(HPSchoolInteractActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled(){
			
		}
	}
	/**
	 * 下载APP apk文件
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// The file is stored in fileApk rather than returned, and onPostExecute reads it from
			// there.
			if (!isCancelled()) {
				fileApk = downloadApkFile();
			}
			return null;
		}
		
		private File downloadApkFile(){
			File file = null;
			String sSdCard = Environment.getExternalStorageState();
			if (isCancelled()) {
				return null;
			} else if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否在手机存在
				try {
					if (isCancelled()) {
						return null;
					}
					
					// The download folder is created if it is missing.
					File dir = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractActivity.this));// 存放新版本APP
					if (dir == null || !dir.exists()) {
						dir.mkdirs();
					}
					String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
					file = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractActivity.this) + sFileName);
					// A file already on disk is reused when it parses as this package at the
					// offered version; message 4 shows completion.
					if (file.exists() && compareApkFile(file.getPath(), response.getAppVersion(), getPackageName())) {  //如果已经存在该文件，则跳过
						handler.sendEmptyMessage(4);
						return file;
					}
					
					String sUrl = URLEncoder.encode(response.getAppUrl(), "UTF-8").replaceAll("\\+", "%20");
					sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
					HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();//声明URL
					// Only the connect timeout is set.
					conn.setConnectTimeout(10 * 1000);// 超时响应时间为10秒
					int nTotal = conn.getContentLength();
					// The content length becomes the progress maximum that message 5 compares
					// with.
					dialog.setProgressMax(nTotal);
					
					if (isCancelled()) {
						return null;
					}
					InputStream is = conn.getInputStream();
					if (isCancelled()) {
						is.close();
						return null;
					}
					// Any older or partial file is removed before writing the new one.
					file.delete();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
		
					byte[] buffer = new byte[1024];
					int length;
					nProgerss = 0;
					while ((length = bis.read(buffer)) != -1) {// 写入到文件中
						// A cancel ends the loop; the streams are still closed and the partly
						// written file returned.
						if (isCancelled()) {
							break;
						}
						fos.write(buffer, 0, length);
						nProgerss += length;  // 累计下载多少个字节
						
						// Example: nTotal 2048 and nProgerss 1024 give "50.0%".
						sProgress = String.format("%2.1f", (float) nProgerss / (float) nTotal * 100) + "%";
						// One progress message per chunk read, each at most 1024 bytes.
						handler.sendEmptyMessage(5);  //向Handler发送消息，重新绘制进度条
					}
					fos.close();
					bis.close();
					is.close();
					return file;
				} catch (Exception e) {
					// Any failure while connecting or writing posts message 6 and returns null.
					handler.sendEmptyMessage(6);  //向Handler发送消息,下载失败，请重试
				}
			} else {
				// Without mounted external storage nothing is downloaded and message 7 explains
				// why.
				handler.sendEmptyMessage(7);  //向Handler发送消息,下载失败：当前SD卡不可用或不存在SD卡
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The dialog is unlocked in every outcome; only a file that is present is offered and
			// handed to installApk at once.
			if (!isCancelled()) {
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				
				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}
	/**
	 * 检查app更新：上报设备信息，处理重定向，并根据升级方式提示升级
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Builds a startup report with device, network and app details, which the server
			// answers with upgrade information.
			AppStartupRequest request = new AppStartupRequest();
			
			// IS_NEW_TERMINAL defaults to true and is cleared below once a response arrives, so
			// the flag is sent until the first successful check.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);  //设置新设备标志位
			}
			
			if (isCancelled())  //线程取消
				return null;
			request.setIMEI(DeviceUtil.getPhoneIMEI(HPSchoolInteractActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(HPSchoolInteractActivity.this));
			request.setAppVersion(DeviceUtil.getAppVersion(HPSchoolInteractActivity.this));
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil.getResolution(HPSchoolInteractActivity.this));
			request.setGeneration(DeviceUtil.getGeneration(HPSchoolInteractActivity.this));
			request.setNetworkType(DeviceUtil.getNetworkType(HPSchoolInteractActivity.this));
			request.setOperatorName(DeviceUtil.getOperatorName(HPSchoolInteractActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType(HPSchoolInteractActivity.this));
			request.setRoamingStatus(DeviceUtil.getRoamingStatus(HPSchoolInteractActivity.this));
			
			ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(HPSchoolInteractActivity.this);
			if (apnInfo != null) {
				request.setCurrentApn(apnInfo.getApn());
			}
			if (isCancelled())  //线程取消
				return null;
			// Only a connection type reported exactly as "WiFi" counts as Wi-Fi.
			if (DeviceUtil.getConnectNetwork(HPSchoolInteractActivity.this).equals("WiFi")) {
				request.setUsingWifi(true);
			} else {
				request.setUsingWifi(false);
			}
			
			if (isCancelled())  //线程取消
				return null;
			// The startup request is looked up with an empty action, and a redirect is saved under
			// the same key.
			String sServiceUrl = NetworkUtil.getServiceUrl(HPSchoolInteractActivity.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, request.toXMLString(HPSchoolInteractActivity.this), 1000, 1500);
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HPSchoolInteractActivity.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, request.toXMLString(HPSchoolInteractActivity.this), 1000, 1500);
				}
				
				// When there is no service URL, response keeps whatever an earlier check left in
				// it.
				response = XMLHandlerUtil.getUpgradeResponse(sResponse);
			}
			if (response != null && !isCancelled()) {
				// A non-empty new MAC address from the server is stored through DeviceUtil.
				if (!response.getNewMacAddress().equals("")) {
					DeviceUtil.setMacAddress(HPSchoolInteractActivity.this, response.getNewMacAddress());
				}
				
				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("IS_NEW_TERMINAL", false);
				editor.commit();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// UpgradeStyle.None shows nothing; a forced upgrade is always shown.
			if (!isCancelled() && response != null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
				if (response.getUpgradeStyle().toString().equals("force")) {
					handler.sendEmptyMessage(2);
				} else {
					upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
					String lastShowVersion = setting.getString("UPGRADE_VERSION", "");
					// An optional upgrade is shown only if the app version differs from the stored
					// UPGRADE_VERSION and fewer than 3 hints were counted; e.g. a count of 2
					// becomes 3 and shows, while the next check at 3 does not.
					if(!DeviceUtil.getAppVersion(HPSchoolInteractActivity.this).equals(lastShowVersion)&&upgradeHintTime<3){
						SharedPreferences.Editor editor2 = setting.edit();
						editor2.putInt("UPGRADE_HINT_TIME",(++upgradeHintTime));
						editor2.commit();
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	}
	
	/**
	 * 响应GridView的Item点击事件
	 *
	 */
	private class NorbemexOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Before login, any tile opens the login screen instead of its own target.
			if (!setting.getBoolean("USER_HAS_LOGIN", false)) {
				Intent intent = new Intent(HPSchoolInteractActivity.this, LoginTabActivity.class);
				startActivityForResult(intent, 0);
			} else {
				// Positions follow the order of the items added in onCreate.
				switch (position) {
				case 0:
					//通知通告
					Intent notifyTeacher =new Intent(HPSchoolInteractActivity.this,NoticeList.class);
					notifyTeacher.putExtra("notifyTeacher", "isTeacher");
					startActivity(notifyTeacher);
					break;
				case 1:
					Intent leaspeech =new Intent(HPSchoolInteractActivity.this,LeaspeechListActivity.class);
					startActivity(leaspeech);
					break;
				case 2:
					//评测得分
					Intent asafService_score =new Intent(HPSchoolInteractActivity.this,AsafService.class);
					// Both evaluation tiles open AsafService and differ only in the code passed
					// under "asafService".
					asafService_score.putExtra("asafService", "T01");
					startActivity(asafService_score);
					break;
				case 3:
					//评测评估
					Intent  asafService_estimate =new Intent(HPSchoolInteractActivity.this,AsafService.class);
					asafService_estimate.putExtra("asafService", "T04");
					startActivity(asafService_estimate);
					break;
				case 4:
					Intent workcheck =new Intent(HPSchoolInteractActivity.this, WeiKeListAcitivity.class);
					startActivity(workcheck);
					break;	
				default:
					break;
				}
			}
		}
	}
/**
	 * 切换班级额科目请求
	 */
	private class SwitchTeacherClassCourseTask extends AsyncTask<Object, Object, UserSwitchTeacherClassCourseResponse> {
		private String switchToTeacherUid="";
		
		public SwitchTeacherClassCourseTask(String uid){
			// The UID is fixed when the task is created, so a later wheel change cannot affect
			// this request.
			switchToTeacherUid=uid;
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				loadingDialog.show();
			}
		}
		
		@Override
		protected UserSwitchTeacherClassCourseResponse doInBackground(Object... params) {
			// Stays null when no service URL exists, which onPostExecute reports as a network
			// error.
			UserSwitchTeacherClassCourseResponse switchResponse = null;
			UserSwitchTeacherClassCourseRequest switchTCRequest = new UserSwitchTeacherClassCourseRequest();
			switchTCRequest.setSwitchToTeacherUid(switchToTeacherUid);
			
			String sServiceUrl = NetworkUtil.getServiceUrl(HPSchoolInteractActivity.this, switchTCRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, switchTCRequest.toXMLString(HPSchoolInteractActivity.this));  //访问网络
				
				/*
				 * 检查当前访问地址是否重定向，如果是，则再次访问网络，并更新访问地址缓存
				 */
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A redirect URL in the reply is saved and the request is posted once more to it.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HPSchoolInteractActivity.this, switchTCRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(HPSchoolInteractActivity.this, sServiceUrl, switchTCRequest.toXMLString(HPSchoolInteractActivity.this));
				}
				switchResponse = XMLHandlerUtil.getUserSwitchTeacherClassCourseResponse(sResponse);
			}
			return switchResponse;
		}
		
		@Override
		protected void onPostExecute(UserSwitchTeacherClassCourseResponse result) {
			if (!isCancelled()) {
				loadingDialog.dismiss();
				
				// A null reply, a non-empty error code and a push-tag failure each stop the switch
				// before anything is saved.
				if (result == null) {
					Toast.makeText(HPSchoolInteractActivity.this, "切换失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(HPSchoolInteractActivity.this, "切换失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
					} else {
						// Three push tags: the school ID, school ID joined with dept ID, and the
						// account UID without hyphens, e.g. "ab-cd" becomes "abcd".
						Tag[] tagParam = new Tag[3];
						tagParam[0] = new Tag();
						tagParam[0].setName(result.getSchoolId());
						tagParam[1] = new Tag();
						tagParam[1].setName(result.getSchoolId() + result.getDeptId());
						tagParam[2] = new Tag();
						tagParam[2].setName(result.getUserAccountUid().replace("-", ""));  //使用现账号UID作为个推的用户标识符
						
						// The current time in milliseconds is passed as text with the tags; only
						// return code 0 counts as success, while 20001 and any other code show
						// failure toasts.
						int i = PushManager.getInstance().setTag(HPSchoolInteractActivity.this, tagParam, System.currentTimeMillis() + "");
						boolean bSetTag;
						switch(i) {
						case 0:
							bSetTag = true;
							break;
						case 20001:
							bSetTag = false;
							Toast.makeText(HPSchoolInteractActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
							break;
						default:
							bSetTag = false;
							Toast.makeText(HPSchoolInteractActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
							break;
						}
						if (bSetTag) {
							// The switched account's profile, school, class and course replace the
							// stored login fields.
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
							editor.putString("USER_LOGIN_NAME", result.getUserName());
							editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
							editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
							
							editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
							editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
							editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
							editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
							editor.putString("USER_LOGIN_TEACH_COURSE_ID", result.getTeachCourseId());
							editor.putString("USER_LOGIN_TEACH_COURSE_NAME", result.getTeachCourseName());
							editor.putBoolean("USER_HAS_LOGIN", true);
							editor.putBoolean("USER_IS_FRIST_ENTER", false);
							editor.commit();
							
							// The label is refreshed from the values just saved.
							lyTeachCourse.setVisibility(View.GONE);
							String sClassName=SharedPreferencesUtil.getString(HPSchoolInteractActivity.this, "USER_LOGIN_DEPT_NAME","");
							String sSubjectName=SharedPreferencesUtil.getString(HPSchoolInteractActivity.this, "USER_LOGIN_TEACH_COURSE_NAME","");
							
							txtTeachCourse.setText(sClassName+" "+sSubjectName);
							/*
							 * 删除与当前班级科目相关请求之前的缓存
							 */
							UIShowRequest request = new UIShowRequest();
							request.setCommand("ui_show");
							
							request.setAction("query_teacher_switch_class_course_list");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("txt_train_list");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("txt_fillin_summary");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("txt_fillin_ques_list");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("txt_fillin_ques_detail");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("txt_fillin_kbnode");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("txt_lecture_play_intro");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("jxt_notify_list");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("jxt_leaspeech_list");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							request.setAction("chat_addr_book_query");
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delUiShowRequestCacheByAction(request);
							
							SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).delAllAlbumListCache();
							
							Toast.makeText(HPSchoolInteractActivity.this, "切换班级成功。", Toast.LENGTH_SHORT).show();
						}
					}
					
					// A server pop-up message is shown whenever present, whether the switch
					// succeeded or failed.
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(HPSchoolInteractActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
