/*
 * Shows a teacher home page built from server-supplied layout rows, opens feature screens when its
 * tiles are tapped, and runs a self-update flow. HomePageView reports taps to handleCommand and
 * reload requests to loadData, whose LoadDataTask copies parsed CSV rows into mainUIDataList and
 * builds the page. On resume, once more than a day has passed since sCheckTime, handler message 0
 * starts CheckVersionTask, which stores the server reply in response. Message 2 then shows an
 * UpgradeDialog. That dialog's buttons start DownloadApkTask, which reports progress through
 * handler messages 4 to 7 and finally hands the APK to the system installer.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.asaf.AsafService;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.campaign.account.AccountActivity;
import com.norbemex.wisdom.teaching.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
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
import com.norbemex.wisdom.teaching.util.DialogUtil.TipDialog;
import com.norbemex.wisdom.teaching.util.DialogUtil.UpgradeDialog;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil.UpgradeStyle;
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

@SuppressLint("HandlerLeak")
public class HPSchoolInteractNewActivity extends Activity implements OnClickListener, OnCancelListener {
	/**
	 * Rows for the home page. LoadDataTask.loadDataInfo refills this list, and onSuccess passes it
	 * to HomePageView.createView.
	 */
	private ArrayList<MainUIDataCsvInfo> mainUIDataList = new ArrayList<MainUIDataCsvInfo>();

	/**
	 * Bytes written so far by the download loop. Message 5 compares this count with the dialog's
	 * progress maximum to decide between updating the bar and finishing.
	 */
	private int nProgerss = 0;
	/**
	 * Formatted percentage shown next to the bar, for example 512 of 2048 bytes gives "25.0%".
	 */
	private String sProgress = ""; //下载进度

	/**
	 * Created by handler message 2. The progress messages, onClick and DownloadApkTask all assume
	 * it already exists.
	 */
	private UpgradeDialog dialog;
	/**
	 * Last parsed version-check reply, null until CheckVersionTask gets one. The dialog text, the
	 * download URL and the force-exit decisions all read it.
	 */
	private AppStartupResponse response;
	/**
	 * Filled by DownloadApkTask, either with the downloaded or already-present APK, or with null
	 * on failure or cancellation. The install button reads it.
	 */
	private File fileApk;
	/**
	 * Time the last check was started. onResume uses it to allow at most one check per 24 hours.
	 */
	private String sCheckTime;
	/**
	 * Loaded from "UPGRADE_HINT_TIME" and incremented before each optional prompt. Prompts stop
	 * once it reaches 3.
	 */
	private int upgradeHintTime; //升级对话框打开的有效次数

	/**
	 * Private preference file. It holds the login flag checked on every guarded tap, the
	 * new-terminal flag and the prompt counter.
	 */
	private SharedPreferences setting;
	/**
	 * Created on the main thread in onCreate, so messages posted by the background tasks update
	 * the dialog on the UI thread.
	 */
	private NorbemexUIHandler handler;
	private CheckVersionTask checkTask;
	/**
	 * Kept so the cancel-download button can cancel the running task.
	 */
	private DownloadApkTask downloadTask;

	private HomePageView homePageView;
	private LoadDataTask loadDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_new);
		// Mode 0 is private mode.
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), 0);
		// Stamping the time here means the first onResume after creation does not start a version
		// check.
		sCheckTime = DateTimeUtil.getNowMsTime();
		handler = new NorbemexUIHandler();

		homePageView = (HomePageView) findViewById(R.id.homePageView);

		// 加载班级
		String sClassName = SharedPreferencesUtil.getString(this, "USER_LOGIN_DEPT_NAME", "");
		String sSubjectName = SharedPreferencesUtil.getString(this, "USER_LOGIN_TEACH_COURSE_NAME", "");
		// Both names default to empty, so with nothing saved the label is a single space.
		homePageView.setTextClass(sClassName + " " + sSubjectName);
		homePageView.setOnPageClickListener(new MyPageOnclickLinstener());
		// In this file the page data request (loadData) is reached only through the view's reload
		// callback.
		homePageView.loading();
	}
	
	/**
	 * 获取首页数据
	 */
	private void loadData() {
		// Asks for the "zxdx_teacher_subhome" layout. A new task is made on every call because an
		// AsyncTask can execute only once.
		UIShowRequest requestGetAlarm = new UIShowRequest();
		requestGetAlarm.setCommand("ui_show");
		requestGetAlarm.setAction("show_home_page");
		requestGetAlarm.setTransCode("ui_show");
		requestGetAlarm.setParameter("layout_id=zxdx_teacher_subhome");
		loadDataTask = new LoadDataTask(this, requestGetAlarm);
		loadDataTask.execute();
	}
	
	/**
	 * 点击处理
	 */
	public void handleCommand(String command, String action, String parameter) {
		// A null or empty command does nothing. Branches are tested in order, and an unmatched
		// command or action falls through silently. Every branch except open_url and
		// show_fobideen_msg opens LoginTabActivity instead of the feature while "USER_HAS_LOGIN"
		// is false, which is its default.
		if (command != null && !command.equals("")) {
			if (command.equals("ui_show") && action.equals("jxt_notify_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent notify = new Intent(this, NoticeList.class);

					startActivity(notify);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("jxt_leaspeech_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(LeaspeechListActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("jxt_cphoto_album_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ClassAlbumActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if(command.equals("ui_show") && action.equals("txt_train_list")){
				//窗口培训
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(TrainListActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if(command.equals("ui_show") && action.equals("hdict_query_account_info")){
				//我爱成语
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(HdictHomeActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("rollc_stu_my_child_rollc_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(RollcEveryDayActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("wkx_lesson_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(WeiKeListAcitivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("news_show_subject_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// The tile's parameter is passed as the "weburl" extra, the page to load.
					startActivity(CommonWebViewActivity.class, new String[] { "weburl" }, parameter);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("scnews_show_subject_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(CommonWebViewActivity.class, new String[] { "weburl" }, parameter);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("shake_over")) {
				// 摇它
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ShakeActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("chat_addr_book_query")) {
				// IM新建聊天
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ConstactsLableTabActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("chat_query_session_pieces")) {
				// IM我的会话
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ChatActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("user_account_info_get")) {
				// 个人中心
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(AccountActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("rolling_enter")) {
				// 转盘
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(RotaryTable.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("labrary_action")) {
				// 数字读书馆
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// AsafService gets a service code and a display title as extras, paired by
					// position.
					startActivity(AsafService.class, 
							new String[] { "asafService", "title" }, 
							"P14", "数字读书馆");
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("memory_word_action")) {
				// 我爱记单词
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// Builds the same extras as the two-array helper, but by hand.
					Intent asafService_memory_word = new Intent(this, AsafService.class);
					asafService_memory_word.putExtra("asafService", "P13");
					asafService_memory_word.putExtra("title", "我爱记单词");

					startActivity(asafService_memory_word);
				} else {
					Intent login = new Intent(this, LoginTabActivity.class);

					startActivity(login);
				}
			} else if (command.equals("ui_show") && action.equals("video_action")) {
				// 名师视频
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(AsafService.class, 
							new String[] { "asafService", "title" }, 
							"P15", "名师视频");
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("open_asaf_url")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// Here the parameter travels as the "url" extra rather than a service code.
					startActivity(AsafService.class,new String[] { "url" },parameter);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("open_url") && !parameter.equals("")) {
				startActivity(CommonWebViewActivity.class, new String[] { "weburl" }, parameter);
			} else if (command.equals("show_fobideen_msg") && !parameter.equals("")) {
				// Shows the parameter text in a tip dialog whose OK button only dismisses it.
				final TipDialog tipDialog = new TipDialog(this);
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(parameter);
				tipDialog.setOkClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});
				tipDialog.show();
			} 
		}
	}
	
	/**
	 * 打开页面
	 */
	protected void startActivity(Class<? extends Activity> mClass) {
		// Plain launch with no extras.
		Intent intent = new Intent(this, mClass);
		startActivity(intent);
	}
	
	/**
	 * 打开页面，names与values按顺序对应放入Intent
	 */
	protected void startActivity(Class<? extends Activity> mClass, String[] names, String... values) {
		// Pairs names[i] with values[i]. For example {"asafService","title"} with "P14" and a
		// title puts two extras. values must hold at least as many entries as names, and any extra
		// values are ignored.
		Intent intent = new Intent(this, mClass);
		int i = 0;
		for (String name : names) {
			intent.putExtra(name, values[i]);
			i++;
		}
		startActivity(intent);
	}

	/**
	 * Parses the archive at sFilePath. It returns true only when the package name and versionName
	 * both match. An unparsable file or any exception gives false, so the caller downloads again.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName) {
		boolean blnResult = false;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(sFilePath,
					PackageManager.GET_ACTIVITIES);

			if (packageInfo != null && sPackageName.equals(packageInfo.packageName)
					&& sVersion.equals(packageInfo.versionName)) {
				blnResult = true;
			}
		} catch (Exception ex) {
			blnResult = false;
		}

		return blnResult;
	}

	/**
	 * ACTION_VIEW with the package-archive MIME type hands the file to the system installer, where
	 * the user confirms.
	 */
	private void installApk(File apk) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Bridges HomePageView callbacks: taps go to handleCommand and reload taps go to loadData.
	 */
	private class MyPageOnclickLinstener implements HomePageView.OnPageClickListener {

		@Override
		public void onClick(String command, String action, String actionParameter) {
			handleCommand(command, action, actionParameter);
		}

		@Override
		public void onReloadClick() {
			loadData();
		}
	}

	/**
	 * Message codes: 0 starts a check, 2 shows the upgrade dialog, 4 marks the download as
	 * complete, 5 updates progress, 6 reports a download error and 7 reports missing external
	 * storage.
	 */
	private class NorbemexUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Refreshing the stamp here keeps the 24-hour window measured from the latest
				// check.
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;

			case 2:
				dialog = new UpgradeDialog(HPSchoolInteractNewActivity.this);

				// The detail uses <br/> breaks. The "update content" section is added only when
				// the server sent a non-empty description.
				String sDetail = "最新版本：<br/>" + response.getAppVersion();

				if (!response.getAppDetail().equals("")) {
					sDetail = sDetail + "<br/><br/>更新内容：<br/>" + response.getAppDetail();
				}

				dialog.setUpgradeDetail(sDetail);

				// For a forced upgrade the cancel button is relabelled as exit. Both btnDealLater
				// and onCancel then close the application.
				if (response.getUpgradeStyle().toString().equals("force")) {

					dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
				}

				// The activity itself answers both buttons through its onClick switch on view ids,
				// and answers dialog cancellation through onCancel.
				dialog.setOkClickListener(HPSchoolInteractNewActivity.this);
				dialog.setCancelClickListener(HPSchoolInteractNewActivity.this);
				dialog.setOnCancelListener(HPSchoolInteractNewActivity.this);
				dialog.show();

				break;

			case 4:
				dialog.setProgressText("下载完成(100.0%)");
				// Fills the bar completely, whether the file was just downloaded or was already
				// present.
				dialog.setProgress((int) dialog.getProgressMax());
				break;

			case 5:
				// Once the count reaches the maximum, message 4 takes over. For example, with a
				// max of 2048 the second 1024-byte chunk reaches 2048 and posts 4.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(4);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}

				break;

			case 6:
				dialog.setProgressText("下载失败，请重试！");
				// Restoring the "download now" label matters because onClick picks its branch by
				// comparing the current label text.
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
	 * Sends the device profile to the server and parses the upgrade reply into response. The
	 * repeated isCancelled checks let a cancelled task skip the remaining work.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest appRequest = new AppStartupRequest();

			// The flag defaults to true and is cleared only after a reply has been parsed, so the
			// server sees "new terminal" until the first successful check.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				appRequest.setIsNewTerminal(true);
			}

			if (!isCancelled()) {
				appRequest.setIMEI(DeviceUtil.getPhoneIMEI(HPSchoolInteractNewActivity.this));
				appRequest.setIMSI(DeviceUtil.getPhoneIMSI(HPSchoolInteractNewActivity.this));
				appRequest.setAppVersion(DeviceUtil.getAppVersion(HPSchoolInteractNewActivity.this));
				appRequest.setClientOS("Android");
				appRequest.setOSVersion(DeviceUtil.getSDKVersion());
				appRequest.setManufacturer(DeviceUtil.getManufacturer());
				appRequest.setPhoneModel(DeviceUtil.getPhoneModel());
				appRequest.setResolution(DeviceUtil.getResolution(HPSchoolInteractNewActivity.this));
				appRequest.setGeneration(DeviceUtil.getGeneration(HPSchoolInteractNewActivity.this));
				appRequest.setNetworkType(DeviceUtil.getNetworkType(HPSchoolInteractNewActivity.this));
				appRequest.setOperatorName(DeviceUtil.getOperatorName(HPSchoolInteractNewActivity.this));
				appRequest.setPhoneType(DeviceUtil.getPhoneType(HPSchoolInteractNewActivity.this));
				appRequest.setRoamingStatus(DeviceUtil.getRoamingStatus(HPSchoolInteractNewActivity.this));

				ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(HPSchoolInteractNewActivity.this);

				if (apnInfo != null) {
					appRequest.setCurrentApn(apnInfo.getApn());
				}

				if (!isCancelled()) {
					if (DeviceUtil.getConnectNetwork(HPSchoolInteractNewActivity.this).equals("WiFi")) {
						appRequest.setUsingWifi(true);
					} else {
						appRequest.setUsingWifi(false);
					}

					if (!isCancelled()) {
						String sServiceUrl = NetworkUtil.getServiceUrl(HPSchoolInteractNewActivity.this,
								appRequest.getTransCode(), "");

						// With no configured URL no request is made, and response keeps whatever
						// value it already had.
						if (!sServiceUrl.equals("")) {
							String sResponse = NetworkUtil.getPostResponse(HPSchoolInteractNewActivity.this,
									sServiceUrl, appRequest.toXMLString(HPSchoolInteractNewActivity.this), 1000, 1500);
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

							// A non-empty redirect URL is saved for this transaction code so later
							// requests go straight there, and the same request is posted again to
							// it.
							if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();

								NetworkUtil.setServiceUrl(HPSchoolInteractNewActivity.this, appRequest.getTransCode(),
										"", sServiceUrl);

								sResponse = NetworkUtil.getPostResponse(HPSchoolInteractNewActivity.this, sServiceUrl,
										appRequest.toXMLString(HPSchoolInteractNewActivity.this), 1000, 1500);
							}

							response = XMLHandlerUtil.getUpgradeResponse(sResponse);
						}

						// Only a parsed reply updates the MAC address and marks the terminal as
						// known.
						if (response != null && !isCancelled()) {
							if (!response.getNewMacAddress().equals("")) {
								DeviceUtil.setMacAddress(HPSchoolInteractNewActivity.this, response.getNewMacAddress());
							}

							SharedPreferences.Editor editor = setting.edit();

							editor.putBoolean("IS_NEW_TERMINAL", false);
							editor.commit();
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Tools.printLog("进行版本检测3333");
			// Runs on the UI thread. UpgradeStyle.None shows nothing, and a forced upgrade is
			// shown on every check.
			if (!isCancelled() && response != null && response.getUpgradeStyle() != UpgradeStyle.None) {
				if (response.getUpgradeStyle().toString().equals("force")) {
					handler.sendEmptyMessage(2); // 强制升级
				} else {
					upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);

					String lastShowVersion = setting.getString("UPGRADE_VERSION", "");

					// Optional upgrades prompt only when the installed version differs from the
					// stored "UPGRADE_VERSION" and fewer than three prompts were counted.
					if (!DeviceUtil.getAppVersion(HPSchoolInteractNewActivity.this).equals(lastShowVersion)
							&& upgradeHintTime < 3) {
						SharedPreferences.Editor editor = setting.edit();

						// The prefix increment saves the new count. For example 2 becomes 3, after
						// which optional prompts stop.
						editor.putInt("UPGRADE_HINT_TIME", ++upgradeHintTime);
						editor.commit();

						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	}

	/**
	 * Downloads the APK named in response into the download directory. The result goes in fileApk
	 * so onPostExecute and the install button can use it.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if (!isCancelled()) {
				// Writes the field rather than returning the file, because onPostExecute and
				// onClick both read fileApk.
				fileApk = downloadApkFile();
			}

			return null;
		}

		private File downloadApkFile() {
			File apkfile = null;

			String sSdCard = Environment.getExternalStorageState();

			if (!isCancelled()) {
				// "mounted" is the value Environment reports when external storage is usable.
				// Otherwise message 7 explains the failure.
				if (sSdCard.equals("mounted")) {
					try {
						if (!isCancelled()) {
							int timeout = 10000;
							File dir = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractNewActivity.this));

							if (dir == null || !dir.exists()) {
								dir.mkdirs();
							}

							String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());

							apkfile = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractNewActivity.this) + sFileName);

							// An existing file with the same package and version skips the network
							// entirely. That file is then returned and installed.
							if (apkfile.exists() && compareApkFile(apkfile.getPath(), response.getAppVersion(), getPackageName())) {
								handler.sendEmptyMessage(4);
							} else {
								String sUrl = URLEncoder
										.encode(response.getAppUrl(), "UTF-8").replaceAll("\\+", "%20");
								sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
								URL url = new URL(sUrl);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setConnectTimeout(timeout);

								int nTotal = conn.getContentLength();
								// The reported content length becomes the bar's maximum, which
								// message 5 compares against.
								dialog.setProgressMax(nTotal);

								if (!isCancelled()) {
									InputStream is = conn.getInputStream();

									if (!isCancelled()) {
										// Removes any earlier partial file before writing a new
										// one.
										apkfile.delete();

										FileOutputStream fos = new FileOutputStream(apkfile);

										BufferedInputStream bis = new BufferedInputStream(is);
										byte[] buffer = new byte[1024];
										int nLength;

										nProgerss = 0;

										// Stops at end of stream or on cancellation. Each chunk
										// posts message 5.
										while ((nLength = bis.read(buffer)) != -1 && !isCancelled()) {
											fos.write(buffer, 0, nLength);

											nProgerss = nProgerss + nLength;
											// Float division keeps the fraction, for example 1536
											// of 2048 gives "75.0%".
											sProgress = String.format("%2.1f", (float) nProgerss / nTotal * 100) + "%";
											handler.sendEmptyMessage(5);
										}

										fos.close();
										bis.close();
										is.close();
									} else {
										is.close();
										// A cancelled task returns no file, so nothing is
										// installed.
										apkfile = null;
									}
								} else {
									apkfile = null;
								}
							}
						} else {
							apkfile = null;
						}
					} catch (Exception ex) {
						// Any I/O or URL error reports message 6 and leaves fileApk null.
						handler.sendEmptyMessage(6);
						apkfile = null;
					}
				} else {
					apkfile = null;

					handler.sendEmptyMessage(7);
				}
			} else {
				apkfile = null;
			}

			return apkfile;
		}

		@Override
		protected void onPostExecute(Object result) {
			// AsyncTask skips this method after cancel, and the check repeats that guard. It
			// re-enables closing the dialog, and when a file exists it relabels OK so later taps
			// reach onClick's install branch.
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

	@Override
	public void onClick(View v) {
		// The OK button's label acts as the state. "Download now" starts the task, "cancel
		// download" stops it and deletes the file, and any other label, the install text,
		// reinstalls fileApk.
		switch (v.getId()) {
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now))) {
				// Locks the dialog while downloading, so it cannot be cancelled mid-transfer.
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));

				downloadTask = new DownloadApkTask();
				downloadTask.execute();
			} else if (dialog.getOkButtonText().equals(
					getResources().getString(R.string.upgrade_dialog_cancel_download))) {
				if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					// cancel(true) interrupts the task. The read loop also checks isCancelled on
					// every chunk.
					downloadTask.cancel(true);
				}

				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());

				// Deletes the partial file so a later compareApkFile does not see it.
				NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractNewActivity.this)
						+ sFileName);

				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
			} else {
				if (fileApk != null) {
					installApk(fileApk);
				}
			}

			break;

		case R.id.btnDealLater:
			// In a forced upgrade, declining closes the whole application.
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			} else {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// 24 * 60 * 60 = 86,400 seconds, so at most one check starts per day of resumes.
		if (sCheckTime.equals("") || DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()) > 24 * 60 * 60) {
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0);
		}
		super.onResume();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}
	
	/**
	 * Supplies the hooks of NorbemexUIShowTask: how to parse each downloaded CSV, where to store
	 * rows, and how to build the page on success or failure.
	 */
	private class LoadDataTask extends NorbemexUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}
		
		@Override
		protected List<?> readDataInfoCsv(String path, int position) {
			// The position is ignored, and every path is parsed as main-page CSV.
			return NorbemexFileUtil.readMainUIDataCsv(path);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap) {
			// Only key 0 is used. A missing entry leaves the previous rows in place.
			ArrayList<MainUIDataCsvInfo> list = (ArrayList<MainUIDataCsvInfo>) tempDataMap.get(0);
			if (list != null) {
				// Clearing first keeps a reload from duplicating rows.
				mainUIDataList.clear();
				for (MainUIDataCsvInfo temp: list) {
					mainUIDataList.add(temp);
				}
			}
		}

		@Override
		protected void onSuccess() {
			homePageView.createView(mainUIDataList);
			super.onFinish();
		}
		
		@Override
		protected void onFail() {
			// Passes null so the view builds its failure state.
			homePageView.createView(null);
			super.onFail();
		}
	}
}
