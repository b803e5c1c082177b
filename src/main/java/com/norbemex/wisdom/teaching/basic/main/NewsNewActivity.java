/*
 * Shows the home page tiles, sends each tile tap to the matching screen, and runs a background
 * check that can download and install a new APK of this app. Tile taps arrive through the
 * HomePageView listener and reach handleCommand, which opens a screen or sends the user to login
 * depending on the USER_HAS_LOGIN preference. The upgrade path runs CheckVersionTask off the main
 * thread, then posts numbered messages to NorbemexUIHandler, which makes every change to the
 * upgrade dialog; DownloadApkTask reports its progress the same way. The response, the downloaded
 * file and the progress fields are shared by these tasks, the handler and the click callbacks, so
 * the dialog and the response must exist before any download or dismissal handling runs.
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
import android.view.View;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.asaf.AsafService;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.campaign.account.AccountActivity;
import com.norbemex.wisdom.teaching.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.teaching.campaign.game.HdictHomeActivity;
import com.norbemex.wisdom.teaching.campaign.game.ShakeActivity;
import com.norbemex.wisdom.teaching.campaign.rolling.RotaryTable;
import com.norbemex.wisdom.teaching.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.teaching.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.teaching.jxt.chat.ChatActivity;
import com.norbemex.wisdom.teaching.jxt.contacts.ConstactsLableTabActivity;
import com.norbemex.wisdom.teaching.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.teaching.jxt.notice.NoticeList;
import com.norbemex.wisdom.teaching.jxt.work.RollcEveryDayActivity;
import com.norbemex.wisdom.teaching.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.teaching.message.request.AppStartupRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.HomePageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsNewActivity extends Activity implements View.OnClickListener,DialogInterface.OnCancelListener{
	
	/**
	 * Preferences file named by ConstantUtil; it holds USER_HAS_LOGIN, IS_NEW_TERMINAL and the
	 * upgrade hint counter read by the routing and version-check code.
	 */
	private SharedPreferences setting;
	/**
	 * Result of the last version check. It is written on the CheckVersionTask worker thread and
	 * read by the handler, the download task and the dialog callbacks, which all dereference it
	 * without a null check.
	 */
	private AppStartupResponse response;
	/**
	 * APK set by DownloadApkTask on its worker thread; it is null when the download failed or
	 * never ran, and then nothing is installed.
	 */
	private File fileApk;
	/**
	 * Percentage text of the running download, written by the download loop together with
	 * nProgerss and read when message 5 is handled.
	 */
	private String sProgress = "";
	/**
	 * Time stamp of the last version check, compared in onResume against a one-day limit.
	 */
	private String sCheckTime;
	private CheckVersionTask checkTask;
	private DownloadApkTask downloadTask;
	private DialogUtil.UpgradeDialog dialog;
	private NorbemexUIHandler handler;
	private HomePageView homePageView;
	private LoadDataTask loadDataTask;
	/**
	 * Number of times the optional upgrade dialog has been shown, copied from the
	 * UPGRADE_HINT_TIME preference.
	 */
	private int upgradeHintTime;
	/**
	 * Tiles for the home page, refilled by LoadDataTask and handed to HomePageView.createView on
	 * success.
	 */
	private ArrayList<MainUIDataCsvInfo> mainUIDataList=new ArrayList<MainUIDataCsvInfo>();
	private int nProgerss = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_new);
		handler = new NorbemexUIHandler();
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), 0);
		// Because the time is stamped here, the first onResume sees almost zero elapsed seconds
		// and does not start a version check.
		sCheckTime = DateTimeUtil.getNowMsTime();
		homePageView = (HomePageView)findViewById(R.id.homePageView);
		String sClassName = SharedPreferencesUtil.getString(this, "USER_LOGIN_DEPT_NAME", "");
		String sSubjectName =SharedPreferencesUtil.getString(this, "USER_LOGIN_TEACH_COURSE_NAME", "");
		homePageView.setTextClass(sClassName+" "+sSubjectName);
		homePageView.setOnPageClickListener(new MyPageOnclickLinstener());
		homePageView.loading();
	}
	/**
	 * Asks the server for the home page layout through NorbemexUIShowTask; in this class it runs
	 * when the page's reload callback fires.
	 */
	private void loadData(){
		UIShowRequest request=new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_home_page");
		request.setTransCode("ui_show");
		request.setParameter("layout_id=edunews_teacher_home");
		loadDataTask=new LoadDataTask(this, request);
		loadDataTask.execute(new UIShowRequest[0]);
	}
	
	/**
	 * Runs on the main thread and makes every upgrade-dialog change, keyed by msg.what: 0 starts a
	 * version check, 2 builds and shows the dialog, 4 marks the download complete, 5 updates
	 * progress, 6 reports a download failure and 7 reports missing external storage.
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					sCheckTime = DateTimeUtil.getNowMsTime();
					checkTask = new CheckVersionTask();
					checkTask.execute();
					break;
				case 2:
					dialog = new DialogUtil.UpgradeDialog(NewsNewActivity.this);
					// The dialog text uses HTML-style line breaks: the version line always comes
					// first, and the release notes follow only when the response carries them.
					String sDetail = "最新版本：<br/>"+response.getAppVersion();
					if (!response.getAppDetail().equals(""))
						sDetail = sDetail + "<br/><br/>更新内容：<br/>"+response.getAppDetail();
					dialog.setUpgradeDetail(sDetail);
					// For a forced upgrade the cancel button gets the exit-app label; btnDealLater
					// and onCancel then close the whole application.
					if (response.getUpgradeStyle().toString().equals("force"))
						dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
					dialog.setOkClickListener(NewsNewActivity.this);
					dialog.setCancelClickListener(NewsNewActivity.this);
					dialog.setOnCancelListener(NewsNewActivity.this);
					dialog.show();
					break;
				case 4:
					dialog.setProgressText("下载完成(100.0%)");
					dialog.setProgress(dialog.getProgressMax());
					break;
				case 5:
					// Once the byte count reaches the maximum taken from the content length,
					// message 4 is sent instead, so the final text reads 100%.
					if (nProgerss >= dialog.getProgressMax())
						handler.sendEmptyMessage(4);
					else
					{
						dialog.setProgressText("正在下载：" + sProgress);
						dialog.setProgress(nProgerss);
					}
					break;
				case 6:
					// Each failure state puts the OK button back to the download-now label, so the
					// next OK click restarts the download in onClick, and lets the dialog be
					// dismissed again.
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
	 * Gives NorbemexUIShowTask a CSV reader for the home tiles and links the success and failure
	 * callbacks to the page view.
	 */
	private class LoadDataTask extends NorbemexUIShowTask{

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String sDataFile, int nRequestCount) {
			// The request count is not used; the whole CSV file is parsed into MainUIDataCsvInfo
			// rows.
			return NorbemexFileUtil.readMainUIDataCsv(sDataFile);
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap) {
			@SuppressWarnings("unchecked")
			ArrayList<MainUIDataCsvInfo> dataList=(ArrayList<MainUIDataCsvInfo>) tempDataMap.get(0);
			if(dataList!=null){
				mainUIDataList.clear();
				for(MainUIDataCsvInfo info:dataList){
					mainUIDataList.add(info);
				}
			}
		
		}
		@Override
		protected void onSuccess() {
			// On success the collected tiles build the page; onFail passes null to createView
			// instead.
			homePageView.createView(mainUIDataList);
			super.onFinish();
		}

		
		@Override
		protected void onFail() {
			homePageView.createView(null);
			super.onFail();
		}
	}
	
	/**
	 * Connects the HomePageView callbacks: tile taps go to handleCommand, and a reload request
	 * runs the layout load again.
	 */
	private class MyPageOnclickLinstener implements HomePageView.OnPageClickListener{

		@Override
		public void onClick(String sCommand, String sAction,
				String sActionParam) {
			handleCommand(sCommand,sAction,sActionParam);
		}

		@Override
		public void onReloadClick() {
			loadData();
		}
		
	}
	
	/**
	 * Maps a tile's command and action to a screen. Every branch except open_url and
	 * show_fobideen_msg first checks the USER_HAS_LOGIN preference and opens LoginTabActivity when
	 * it is false. Because && evaluates left to right, sAction is read only when the command is
	 * ui_show. open_url and show_fobideen_msg also require a non-empty sActionParam, and unmatched
	 * commands do nothing.
	 */
	public void handleCommand(String sCommand, String sAction, String sActionParam)
	{
		if (sCommand != null && !sCommand.equals(""))
		{
			if (sCommand.equals("ui_show") && sAction.equals("jxt_notify_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					Intent notify = new Intent(NewsNewActivity.this, NoticeList.class);
					startActivity(notify);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("jxt_leaspeech_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(LeaspeechListActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("jxt_cphoto_album_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(ClassAlbumActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("txt_train_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(TrainListActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("hdict_query_account_info"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(HdictHomeActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("rollc_stu_my_child_rollc_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(RollcEveryDayActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("wkx_lesson_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(WeiKeListAcitivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("news_show_subject_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					// The action parameter becomes the weburl extra for the web view.
					startActivity(CommonWebViewActivity.class,new String[] { "weburl" },sActionParam);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("scnews_show_subject_list"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(CommonWebViewActivity.class,new String[] { "weburl" },sActionParam);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("shake_over"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(ShakeActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("chat_addr_book_query"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(ConstactsLableTabActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("chat_query_session_pieces"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(ChatActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("user_account_info_get"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(AccountActivity.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("rolling_enter"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(RotaryTable.class);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("labrary_action")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// The library and video tiles open AsafService with a fixed service code and
					// title as extras, paired by position.
					startActivity(AsafService.class,new String[] { "asafService", "title" }, 
							new String[] { "P14", "数字读书馆" });
				}else{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("ui_show") && sAction.equals("memory_word_action")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// Same extras as the other AsafService branches, but put on the Intent
					// directly.
					Intent asafService_memory_word = new Intent(NewsNewActivity.this, AsafService.class);                               
					asafService_memory_word.putExtra("asafService","P13");
					asafService_memory_word.putExtra("title","我爱记单词");
					startActivity(asafService_memory_word);  
				}else{
					Intent login = new Intent(NewsNewActivity.this, LoginTabActivity.class);
					startActivity(login);
				}
			}else if(sCommand.equals("ui_show") && sAction.equals("video_action")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(AsafService.class,new String[] { "asafService", "title" }, 
							new String[] { "P15", "名师视频" });
				}else{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("open_asaf_url"))
			{
				if(setting.getBoolean("USER_HAS_LOGIN", false))
				{
					startActivity(AsafService.class,new String[] { "url" },sActionParam);
				}
				else
				{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (sCommand.equals("open_url") && !sActionParam.equals(""))
			{
				startActivity(CommonWebViewActivity.class,new String[] { "weburl" },sActionParam);
			}
			else if (sCommand.equals("show_fobideen_msg") && !sActionParam.equals(""))
			{
				// The action parameter itself is the message text; the OK button only closes the
				// dialog.
				final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(NewsNewActivity.this);
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(sActionParam);
				tipDialog.setOkClickListener(new View.OnClickListener()
				{
					public void onClick(View paramAnonymousView)
					{
						tipDialog.dismiss();
					}
				});
				tipDialog.show();
			}
		}
	}
	
	/**
	 * Lets an earlier download be reused. It returns true only when the file parses as an APK
	 * whose package name and versionName both match. Any exception, such as from an unreadable
	 * file, yields false, so the caller downloads again.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName)
	{
		boolean bIsSame = false;
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
			if (info != null && sPackageName.equals(info.packageName) && sVersion.equals(info.versionName))
				bIsSame = true;
		}
		catch (Exception ex)
		{}
		return bIsSame;
	}
	
	/**
	 * Checks after a download that the file is an APK for this same package; a null archive info
	 * or any exception counts as no match.
	 */
	private boolean isOwnPackageArchive(String sFilePath)
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageArchiveInfo(sFilePath, 0);
			return info != null && getPackageName().equals(info.packageName);
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Gathers device and network details into an AppStartupRequest, posts it and stores the parsed
	 * upgrade response. isCancelled is checked between stages, so a task cancelled before the
	 * network stage skips the call.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... arg0)
		{
			AppStartupRequest request = new AppStartupRequest();
			
			// IS_NEW_TERMINAL defaults to true, so the first request reports a new terminal; the
			// flag is cleared below once a response arrives.
			boolean bIsNewTerminal = setting.getBoolean("IS_NEW_TERMINAL", true);
			if (bIsNewTerminal)
				request.setIsNewTerminal(true);
			
			if (!isCancelled())
			{
				request.setIMEI(DeviceUtil.getPhoneIMEI(NewsNewActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(NewsNewActivity.this));
				request.setAppVersion(DeviceUtil.getAppVersion(NewsNewActivity.this));
				request.setClientOS("Android");
				request.setOSVersion(DeviceUtil.getSDKVersion());
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				request.setResolution(DeviceUtil.getResolution(NewsNewActivity.this));
				request.setGeneration(DeviceUtil.getGeneration(NewsNewActivity.this));
				request.setNetworkType(DeviceUtil.getNetworkType(NewsNewActivity.this));
				request.setOperatorName(DeviceUtil.getOperatorName(NewsNewActivity.this));
				request.setPhoneType(DeviceUtil.getPhoneType(NewsNewActivity.this));
				request.setRoamingStatus(DeviceUtil.getRoamingStatus(NewsNewActivity.this));

				ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(NewsNewActivity.this);
				if (apnInfo != null)
					request.setCurrentApn(apnInfo.getApn());
			}
			
			if (!isCancelled())
			{
				if (DeviceUtil.getConnectNetwork(NewsNewActivity.this).equals("WiFi"))
					request.setUsingWifi(true);
				else
					request.setUsingWifi(false);
			}
			
			if (!isCancelled())
			{
				// An empty service URL for this transaction code skips the request and leaves
				// response unchanged.
				String sServerUrl = NetworkUtil.getServiceUrl(NewsNewActivity.this, request.getTransCode(), "");
				if (!sServerUrl.equals(""))
				{
					String sXmlResult = NetworkUtil.getPostResponse(NewsNewActivity.this, sServerUrl, request.toXMLString(NewsNewActivity.this), 1000, 1500);
					
					BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sXmlResult);
					// If the server answers with a redirect, the new URL is saved for this
					// transaction code so later requests go there directly, and the same request
					// is posted once more to it.
					if (baseResponse != null && !baseResponse.getRedirectUrl().equals(""))
					{
						sServerUrl = baseResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(NewsNewActivity.this, request.getTransCode(), "", sServerUrl);
						sXmlResult = NetworkUtil.getPostResponse(NewsNewActivity.this, sServerUrl, request.toXMLString(NewsNewActivity.this), 1000, 1500);
					}
					
					response = XMLHandlerUtil.getUpgradeResponse(sXmlResult);
				}
	
				// Only a parsed response clears the new-terminal flag, so failed checks keep
				// reporting the device as new.
				if (response != null && !isCancelled())
				{
					if (!response.getNewMacAddress().equals(""))
						DeviceUtil.setMacAddress(NewsNewActivity.this, response.getNewMacAddress());
					
					SharedPreferences.Editor edit = setting.edit();
					edit.putBoolean("IS_NEW_TERMINAL", false);
					edit.commit();
				}
			}
			return null;
		}
		
		/**
		 * Decides on the main thread whether to show the upgrade dialog. A forced upgrade always
		 * shows it. An optional upgrade shows it only while the installed version differs from the
		 * stored UPGRADE_VERSION and the counter is below 3. For example, a counter of 2 shows the
		 * dialog and stores 3, after which optional prompts stop.
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			if (!isCancelled())
			{
				if (response != null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None)
				{
					if (response.getUpgradeStyle().toString().equals("force"))
					{
						handler.sendEmptyMessage(2);
					}
					else
					{
						upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
						String lastShowVersion=setting.getString("UPGRADE_VERSION", "");
						if(!DeviceUtil.getAppVersion(NewsNewActivity.this).equals(lastShowVersion)){
							if (upgradeHintTime < 3)
							{
								SharedPreferences.Editor editor = setting.edit();
								upgradeHintTime++;
								editor.putInt("UPGRADE_HINT_TIME", upgradeHintTime);
								editor.commit();
								handler.sendEmptyMessage(2);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Downloads the APK named by the response into the app's download folder, reusing a matching
	 * earlier file, and reports through handler messages; the result goes into fileApk for
	 * onPostExecute.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... arg0)
		{
			if (!isCancelled())
				fileApk = downloadApkFile();
			return null;
		}
		
		private File downloadApkFile()
		{
			String sSdCard = Environment.getExternalStorageState();
			if (!isCancelled())
			{
				if (sSdCard.equals(Environment.MEDIA_MOUNTED))
				{
					try
					{
						if (!isCancelled())
						{
							File fileDown = null;
							File fileDownDir = new File(ConstantUtil.getNewApplicationDownloadPath(NewsNewActivity.this));
							// Creates the download folder on first use so the FileOutputStream
							// below can open the file.
							if (fileDownDir == null || !fileDownDir.exists())
								fileDownDir.mkdirs();
							
							String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
							fileDown = new File(ConstantUtil.getNewApplicationDownloadPath(NewsNewActivity.this) + sFileName);
							
							// A file already on disk with the expected package and version is
							// reused without network access and reported as complete.
							if (fileDown.exists() && compareApkFile(fileDown.getPath(), response.getAppVersion(), getPackageName()))
							{
								handler.sendEmptyMessage(4);
								return fileDown;
							}
							else
							{
								URL url = null;
								// encode the URL but keep the scheme and path separators readable
								String sUrl = URLEncoder.encode(response.getAppUrl(), "UTF-8").replaceAll("\\+", "%20");
								sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
								url = new URL(sUrl);
								HttpURLConnection conn = (HttpURLConnection)url.openConnection();
								conn.setConnectTimeout(10 * 1000);
								
								// The content length sets the dialog maximum and is the divisor
								// for the percentage below.
								int nTotal = conn.getContentLength();
								dialog.setProgressMax(nTotal);
								
								if (!isCancelled())
								{
									InputStream is = conn.getInputStream();
									if (!isCancelled())
									{
										// Any older file with the same name is removed before the
										// new bytes are written.
										fileDown.delete();
										FileOutputStream fos = new FileOutputStream(fileDown);
										BufferedInputStream bis = new BufferedInputStream(is);
										byte[] buf = new byte[1024];
										nProgerss = 0;
										while (true)
										{
											int nReadSize = bis.read(buf);
											// Checking isCancelled inside the loop lets a cancel
											// from onClick stop the transfer between 1024-byte
											// reads.
											if (nReadSize == -1 || isCancelled())
												break;
											fos.write(buf, 0, nReadSize);
											nProgerss += nReadSize;
											// For example, 500000 of 2000000 bytes gives 25.0%;
											// each read posts message 5 so the handler updates the
											// bar on the main thread.
											sProgress = String.format("%2.1f", (float)nProgerss / (float)nTotal * 100, "") + "%";
											handler.sendEmptyMessage(5);
										}
										fos.close();
										bis.close();
										is.close();
										// A finished file that is not an APK of this package is
										// deleted and reported as a failure; a cancelled download
										// skips this check.
										if (!isCancelled() && !isOwnPackageArchive(fileDown.getPath()))
										{
											fileDown.delete();
											handler.sendEmptyMessage(6);
											return null;
										}
										return fileDown;
									}
									else
									{
										is.close();
										return null;
									}
								}
							}
						}
					}
					catch (Exception ex)
					{
						// Any I/O or URL error ends in the failure state, message 6, with no file.
						handler.sendEmptyMessage(6);
						return null;
					}
				}
				else
				{
					// When external storage is not mounted, message 7 tells the user and no
					// download is attempted.
					handler.sendEmptyMessage(7);
					return null;
				}
			}
			return null;
		}
		
		/**
		 * On completion the dialog becomes dismissable again; when a file is present, the OK
		 * button switches to the install label and the installer starts at once.
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			if (!isCancelled())
			{
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if (fileApk != null)
				{
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}
	
	/**
	 * Hands the APK to the system package installer through an ACTION_VIEW intent with the APK
	 * MIME type and a file Uri.
	 */
	private void installApk(File f)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * The OK button works as a three-state switch read from its own label. Download-now starts
	 * DownloadApkTask and locks the dialog. Cancel-download stops the task and deletes the partial
	 * file. Any other label, such as the install label set after a download, installs fileApk
	 * again if it is present.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnDownloadNow:
				if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now)))
				{
					dialog.setCancelButtonEnabled(false);
					dialog.setCancelable(false);
					dialog.setProgressText("正在下载：00.0%");
					dialog.setProgressBarVisibility(View.VISIBLE);
					dialog.setProgress(0);
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));
					downloadTask = new DownloadApkTask();
					downloadTask.execute();
				}
				else if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_cancel_download)))
				{
					// cancel(true) may interrupt the worker thread, and the download loop's
					// isCancelled check stops the writing.
					if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
						downloadTask.cancel(true);
					String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
					NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(NewsNewActivity.this) + sFileName);
					dialog.setProgressBarVisibility(View.GONE);
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				}
				else
				{
					if(fileApk!=null){
						installApk(fileApk);
					}
				}
				break;
			// The later button closes the dialog, and for a forced upgrade it also exits the whole
			// application.
			case R.id.btnDealLater:
				if (response.getUpgradeStyle().toString().equals("force"))
				{
					dialog.dismiss();
					ActivityUtil.getInstance().exitApplication();
				}
				else
					dialog.dismiss();
				break;
		}
	}
	
	@Override
	protected void onResume()
	{
		// Starts a version check through message 0 when the stamp is empty or more than 86400
		// seconds old; for example, resuming 90000 seconds after the last check triggers one.
		if (sCheckTime.equals("") || DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()) > 86400)
		{
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0);
		}
		super.onResume();
	}
	
	/**
	 * Cancelling the upgrade dialog follows the same rule as the later button: a forced upgrade
	 * exits the application.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (response.getUpgradeStyle().toString().equals("force"))
		{
			ActivityUtil.getInstance().exitApplication();
		}
		else
		{
			dialog.dismiss();
		}
	}
	
	/**
	 * Shortcut used by handleCommand to open a screen with no extras.
	 */
	protected void startActivity(Class<? extends Activity> mClass){
		Intent intent = new Intent(this, mClass);
		startActivity(intent);
	}
	
	/**
	 * Pairs names[i] with values[i] as string extras, so values needs at least as many entries as
	 * names. For example, names {asafService, title} with values {P14, a title} adds two extras.
	 */
	protected void startActivity(Class<? extends Activity> mClass, String[] names, String... values){
		Intent intent = new Intent(this, mClass);
		int i=0;
		for(String name : names){
			intent.putExtra(name, values[i]);
			i++;
		}
		startActivity(intent);
	}
}
