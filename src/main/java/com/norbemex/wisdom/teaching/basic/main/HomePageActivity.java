/*
 * Runs the app's home screen: a seven-icon menu grid, a bar showing the logged-in user's class and
 * course, a daily version check with an optional APK download and install, and a picker for
 * switching the teacher's class and course. Background AsyncTasks do the network and file work,
 * and the main thread gets the results through the NorbemexUIHandler message codes or the tasks'
 * onPostExecute. Fields such as response, dialog, nProgerss and the sTC* cache paths are shared
 * between those tasks, the handler and the click callbacks. A version check must store response
 * before the upgrade dialog, the download or the cancel callbacks read it. For the class and
 * course list, the request, cache lookup, CSV download and CSV reading all finish before
 * loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo run, in that order.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.norbemex.wisdom.teaching.campaign.account.AccountActivity;
import com.norbemex.wisdom.teaching.campaign.game.HdictHomeActivity;
import com.norbemex.wisdom.teaching.learning.txt.train.TrainListActivity;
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
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.tool.service.ExitAppService;
import com.norbemex.wisdom.teaching.tool.service.GPSLocationService;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil.LoadingDialog;
import com.norbemex.wisdom.teaching.util.DialogUtil.TeachCourseDialog;
import com.norbemex.wisdom.teaching.util.DialogUtil.UpgradeDialog;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil.UpgradeStyle;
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
 * The activity is also the click listener for the teacher-course bar and the upgrade dialog
 * buttons, and the cancel listener for that dialog, so onClick tells these sources apart by view
 * id.
 */
public class HomePageActivity extends Activity implements OnClickListener,
		OnCancelListener {
	private LinearLayout lyTeachCourse;
	private TextView txtTeachCourse;
	private LoadingDialog loadingDialog;
	private NorbemexWheelViewHelper wheelHelper;
	/**
	 * teacherCourse and teacherCourseUid are parallel arrays rebuilt by loadDataInfo: entry i is
	 * the label shown in the picker and the teacher uid sent when picker row i is confirmed.
	 */
	private String[] teacherCourse;
	private String[] teacherCourseUid;
	/**
	 * Created once in onCreate; loadDataInfo attaches the wheel helper to it the first time it
	 * runs and shows it after every reload.
	 */
	private TeachCourseDialog tcDialog;
	private View divView;
	/**
	 * Result of the latest version check, written by CheckVersionTask.doInBackground and read
	 * later by the handler, the download task, onClick and onCancel, all of which dereference it
	 * without a null check.
	 */
	private AppStartupResponse response;
	private CheckVersionTask checkTask;
	private DownloadApkTask downloadTask;
	private LoadingTeacherCourseTask loadingTCTask;
	private SwitchTeacherClassCourseTask switchTCTask;
	/**
	 * Timestamp of the last scheduled version check, compared with the current time in onResume to
	 * keep checks a day apart.
	 */
	private String sCheckTime;
	private NorbemexUIHandler handler;
	private SharedPreferences setting;
	private UpgradeDialog dialog;
	private GridView gvHomePage;
	/**
	 * Time of the last back press; stays empty until the first press, so that press can only arm
	 * the exit.
	 */
	private String sBackPressedTime = "";

	/**
	 * One request object serves every lookup of the class and course list: it is the cache key for
	 * SQLiteDBUtil and the body posted to the server.
	 */
	private UIShowRequest tcRequest;
	private UIShowResponse tcResponse;
	private String sTCCommand = "";
	private String sTCAction = "";
	private String sTCParameter = "";
	private ArrayList<GeneralCsvInfo> tcGeneralList;
	private ArrayList<TemplateAttrCsvInfo> tcTemplateAttrList;
	private ArrayList<TeacherSwitchClassCourseInfo> tcInfoList;
	/**
	 * True once the general, template attribute and template data CSVs were downloaded or found
	 * complete in the cache; the task returns it as its result.
	 */
	private boolean bTCDownloadResult = false;
	/**
	 * True when the CSVs came from an existing cache entry, or once loadGeneralInfo has stored the
	 * duration; in either case loadGeneralInfo does not store the duration again.
	 */
	private boolean bTCCacheFile;
	/**
	 * Paths of the three kinds of CSV; sTCTemplateDataPath joins several file paths with '|', and
	 * only the first of them is parsed into tcInfoList.
	 */
	private String sTCGeneralPath = "";
	private String sTCTemplateAttrPath = "";
	private String sTCTemplateDataPath = "";
	/**
	 * Cache lifetime passed to SQLiteDBUtil; it still holds its previous value, 0 on the first
	 * run, when downloadCsvFile registers a new entry, because loadGeneralInfo sets it only
	 * afterwards.
	 */
	private int nTCCacheDuration;
	/**
	 * Upgrade hint counter loaded from preferences and written back, incremented, each time a
	 * non-forced upgrade hint is shown.
	 */
	private int upgradeHintTime;

	/**
	 * Registers the activity with ActivityUtil before the framework setup so exitApplication can
	 * finish it, binds the views, prepares the reusable class-course request and menu grid, and
	 * stamps sCheckTime with the current time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_page);

		// Mode 0 opens the preferences file as private to the app; this instance holds the login
		// flag, the new-terminal flag and the upgrade hint values.
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this), 0);

		lyTeachCourse = (LinearLayout) findViewById(R.id.lyTeachCourse);
		txtTeachCourse = (TextView) findViewById(R.id.txtTeachCourse);
		lyTeachCourse.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		divView = findViewById(R.id.divView);

		// These three values are copied into tcRequest here and again at the start of every
		// LoadingTeacherCourseTask run.
		sTCCommand = "ui_show";
		sTCAction = "query_teacher_switch_class_course_list";
		sTCParameter = "";

		tcRequest = new UIShowRequest();
		tcRequest.setTransCode(sTCCommand);
		tcRequest.setAction(sTCAction);
		tcRequest.setParameter(sTCParameter);
		tcDialog = new TeachCourseDialog(this);

		gvHomePage = (GridView) findViewById(R.id.gvHomePage);
		// The position of each icon in this list is the position the item click listener switches
		// on, so reordering the entries changes which screen each icon opens.
		ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_menu_02);
		itemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_menu_03);
		itemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_menu_11);
		itemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_menu_05);
		itemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_menu_04);
		itemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_tab_jinbi);
		itemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("ItemIcon", R.drawable.main_tab_article);
		itemList.add(hmItem);
		// Only icons are supplied: no item map has an "ItemText" entry, so the adapter sets
		// nothing on txtItemText.
		SimpleAdapter adapterHomePage = new SimpleAdapter(
				this, itemList, R.layout.home_page_gridview_item, new String[] {
						"ItemIcon", "ItemText" }, new int[] { R.id.imgItemIcon,
						R.id.txtItemText });
		gvHomePage.setAdapter(adapterHomePage);
		gvHomePage.setOnItemClickListener(new NorbemexOnItemClickListener());

		handler = new NorbemexUIHandler();
		// With this timestamp set, the first onResume does not start a check; one starts only
		// after more than a day has gone by.
		sCheckTime = DateTimeUtil.getNowMsTime();
	}

	/**
	 * True only when the archive at sFilePath parses as a package whose name and versionName match
	 * exactly, so a partial or damaged file, or one from an older version, fails. Any exception
	 * also gives false.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion,
			String sPackageName) {
		try {
			PackageInfo pInfo = getPackageManager().getPackageArchiveInfo(
					sFilePath, PackageManager.GET_ACTIVITIES);
			return pInfo != null && sPackageName.equals(pInfo.packageName)
					&& sVersion.equals(pInfo.versionName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Compares the signatures of the APK file with those of the installed app and rejects a file
	 * with another package name, no signatures, or any difference in the signature arrays. Any
	 * exception during the lookup gives false.
	 */
	private boolean isSignedLikeInstalledApp(String sFilePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(sFilePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two arrays element by element in order, so both must list
			// the same signatures in the same order.
			return archiveInfo != null
					&& getPackageName().equals(archiveInfo.packageName)
					&& archiveInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& installedInfo.signatures != null
					&& Arrays.equals(archiveInfo.signatures,
							installedInfo.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Download state is written by the download thread and read by the handler on the main thread:
	 * fileApk is the finished file, nProgerss the bytes written so far, and sProgress the
	 * formatted percentage.
	 */
	private File fileApk;
	private int nProgerss = 0;
	private String sProgress = "";

	/**
	 * Handler on the main thread that does all UI work requested by code on other threads: 0
	 * starts a version check, 2 opens the upgrade dialog, 4 shows the download as complete, 5
	 * updates the progress, 6 reports a failed download and 7 reports that the SD card is not
	 * usable.
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The check runs in a new task each time, because an AsyncTask instance can be
			// executed only once.
			case 0:
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			// The dialog is built from the latest response; its buttons call back into this
			// activity's onClick and onCancel, which act on the same response.
			case 2:
				dialog = new UpgradeDialog(HomePageActivity.this);

				String sDetail = "最新版本：<br/>"
						+ response.getAppVersion();
				// The release notes block is added only when the server sent a non-empty detail
				// string; the text uses <br/> breaks, which the dialog is expected to render as
				// HTML.
				if (!response.getAppDetail().equals("")) {
					sDetail += "<br/><br/>更新内容：<br/>"
							+ response.getAppDetail();
				}

				dialog.setUpgradeDetail(sDetail);

				// For a forced upgrade the cancel button gets the exit-app label; onClick and
				// onCancel then close the whole app instead of only the dialog.
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.setCancelButtonText(getResources().getString(
							R.string.upgrade_dialog_exit_app));
				}

				dialog.setOkClickListener(HomePageActivity.this);
				dialog.setCancelClickListener(HomePageActivity.this);
				dialog.setOnCancelListener(HomePageActivity.this);

				dialog.show();
				break;
			// Reached when a file with the right version and package was already on disk, or from
			// code 5 once the progress reaches the maximum.
			case 4:
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			// Example: with a maximum of 2048 and nProgerss at 1024 the bar shows half, and the
			// label uses the percent string built by the download thread; at 2048 or more the
			// message is passed on to code 4.
			case 5:
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(4);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			// Both failure codes return the dialog to its state before the download: the OK button
			// offers the download again and the dialog can be closed.
			case 6:
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			case 7:
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			}
		}
	}

	/**
	 * Guards every menu item behind the login flag; a user who is not logged in gets the login
	 * screen instead, whichever icon was tapped.
	 */
	private class NorbemexOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The login screen is started with request code 0; onActivityResult only passes the
			// result to the superclass, so the grid does nothing more once login returns.
			if (!setting.getBoolean("USER_HAS_LOGIN", false)) {
				Intent login = new Intent(HomePageActivity.this,
						LoginTabActivity.class);
				startActivityForResult(login, 0);
			} else {
				// Positions follow the order of itemList in onCreate; three of the icons open
				// AsafService, with a different "asafService" extra each.
				switch (position) {
				case 0:
					Intent asafService_library = new Intent(HomePageActivity.this,
							AsafService.class);
					asafService_library.putExtra("asafService", "T08");
					startActivity(asafService_library);
					break;
				case 1:
					Intent asafService_memory_word = new Intent(HomePageActivity.this,
							AsafService.class);
					asafService_memory_word.putExtra("asafService", "T07");
					startActivity(asafService_memory_word);
					break;
				case 2:
					Intent interest = new Intent(HomePageActivity.this,
							HdictHomeActivity.class);
					startActivity(interest);
					break;
				case 3:
					Intent trainList = new Intent(HomePageActivity.this,
							TrainListActivity.class);
					startActivity(trainList);
					break;
				case 4:
					Intent asafService_video = new Intent(HomePageActivity.this,
							AsafService.class);
					asafService_video.putExtra("asafService", "T09");
					asafService_video.putExtra("title", "我要记单词");
					startActivity(asafService_video);
					break;
				case 5:
					Intent intent = new Intent(HomePageActivity.this,
							AccountActivity.class);
					startActivity(intent);
					break;
				case 6:
					final Intent articleIntent = new Intent(HomePageActivity.this, CommonWebViewActivity.class);
					articleIntent.putExtra("title", "规则介绍");
					articleIntent.putExtra("weburl", "http://203.0.113.10/WCUCenterCord/html_page/ls_artical_campaign_rule/index.html");
					articleIntent.putExtra("showBT", true);
					articleIntent.putExtra("btType", "article");
					startActivity(articleIntent);
					break;
				}
			}
		}
	}

	/**
	 * Sends the device and app details to the startup service, saves the parsed upgrade response
	 * in the response field, and decides in onPostExecute whether to open the upgrade dialog.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		protected Object doInBackground(Object... params) {
			AppStartupRequest request = new AppStartupRequest();
			// The new-terminal flag defaults to true, so a device that has never stored it is
			// reported as new; it is cleared below once a response has been parsed.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}

			// isCancelled is checked between stages, so a task cancelled in onDestroy stops before
			// the next step of slow device lookups or network calls.
			if (!isCancelled()) {
				request.setIMEI(DeviceUtil.getPhoneIMEI(HomePageActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(HomePageActivity.this));
				request.setAppVersion(DeviceUtil
						.getAppVersion(HomePageActivity.this));
				request.setClientOS("Android");
				request.setOSVersion(DeviceUtil.getSDKVersion());
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				request.setResolution(DeviceUtil
						.getResolution(HomePageActivity.this));
				request.setGeneration(DeviceUtil
						.getGeneration(HomePageActivity.this));
				request.setNetworkType(DeviceUtil
						.getNetworkType(HomePageActivity.this));
				request.setOperatorName(DeviceUtil
						.getOperatorName(HomePageActivity.this));
				request.setPhoneType(DeviceUtil
						.getPhoneType(HomePageActivity.this));
				request.setRoamingStatus(DeviceUtil
						.getRoamingStatus(HomePageActivity.this));

				ApnInfo apnInfo = NorbemexApnUtil
						.getPreferApn(HomePageActivity.this);
				if (apnInfo != null) {
					request.setCurrentApn(apnInfo.getApn());
				}

				if (!isCancelled()) {
					if (DeviceUtil.getConnectNetwork(HomePageActivity.this)
							.equals("WiFi")) {
						request.setUsingWifi(true);
					} else {
						request.setUsingWifi(false);
					}

					if (!isCancelled()) {
						// An empty service URL skips the request, leaving response as it was
						// before this run.
						String sServiceUrl = NetworkUtil.getServiceUrl(
								HomePageActivity.this, request.getTransCode(),
								"");
						if (!sServiceUrl.equals("")) {
							String sResponse = NetworkUtil.getPostResponse(
									HomePageActivity.this, sServiceUrl,
									request.toXMLString(HomePageActivity.this),
									1000, 1500);
							BaseResponse baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							// A non-empty redirect URL in the reply is saved as the new service
							// URL for this transaction code and the same request is posted once
							// more; only the second reply is parsed.
							if (baseRresponse != null
									&& !baseRresponse.getRedirectUrl().equals(
											"")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(
										HomePageActivity.this,
										request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(
										HomePageActivity.this, sServiceUrl,
										request.toXMLString(HomePageActivity.this),
										1000, 1500);
							}
							response = XMLHandlerUtil
									.getUpgradeResponse(sResponse);
						}

						// The flag is cleared only after a parsed response, so a failed check
						// keeps reporting the device as new next time.
						if (response != null) {
							if (!isCancelled()) {
								if (!response.getNewMacAddress().equals("")) {
									DeviceUtil.setMacAddress(
											HomePageActivity.this,
											response.getNewMacAddress());
								}

								// commit writes the preferences synchronously, which is acceptable
								// here because this runs off the main thread.
								SharedPreferences.Editor editor = setting
										.edit();
								editor.putBoolean("IS_NEW_TERMINAL", false);
								editor.commit();
							}
						}
					}
				}
			}

			return null;
		}

		/**
		 * Runs on the main thread and only posts message 2; the handler builds the dialog itself.
		 */
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				if (response != null) {
					// A forced upgrade opens the dialog after every check. A non-forced one opens
					// it only when the offered version differs from the one saved under
					// "UPGRADE_VERSION", and raises the hint counter first.
					if (response.getUpgradeStyle() != UpgradeStyle.None) {
						if (response.getUpgradeStyle().toString().equals("force")) {
							handler.sendEmptyMessage(2);
						} else {
							upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
							String lastShowVersion = setting.getString("UPGRADE_VERSION", "");
							if(!response.getAppVersion().equals(lastShowVersion)){
								
								SharedPreferences.Editor editor2 = setting.edit();
								editor2.putInt("UPGRADE_HINT_TIME", ++upgradeHintTime);
								editor2.commit();
								handler.sendEmptyMessage(2);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Downloads the APK named by the response, checks that its signature matches the installed
	 * app, and in onPostExecute offers it to the system installer.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
		/**
		 * A downloaded file that does not pass the signature check is deleted and reported as a
		 * failure through message 6, so fileApk stays null and onPostExecute installs nothing.
		 */
		protected Object doInBackground(Object... params) {
			if (!isCancelled()) {
				fileApk = downloadApkFile();
				// A cancelled run skips the signature check and keeps whatever downloadApkFile
				// returned.
				if (fileApk != null && !isCancelled()
						&& !isSignedLikeInstalledApp(fileApk.getPath())) {
					fileApk.delete();
					fileApk = null;
					handler.sendEmptyMessage(6);
				}
			}

			return null;
		}

		/**
		 * Returns the downloaded file, or null when the task was cancelled or an error occurred;
		 * failures are reported through message 6 (network or I/O exception) or 7 (storage not
		 * mounted).
		 */
		private File downloadApkFile() {
			File file = null;

			String sSdCard = Environment.getExternalStorageState();
			if (!isCancelled()) {
				if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
					try {
						if (!isCancelled()) {
							File dir = new File(
									ConstantUtil
											.getNewApplicationDownloadPath(HomePageActivity.this));
							// mkdirs creates every missing parent directory of the download
							// folder.
							if (dir == null || !dir.exists()) {
								dir.mkdirs();
							}

							// The local file name is taken from the download URL, so a later
							// version with another file name does not collide with an older file.
							String sFileName = NorbemexFileUtil
									.getFileName(response.getAppUrl());
							file = new File(
									ConstantUtil
											.getNewApplicationDownloadPath(HomePageActivity.this)
											+ sFileName);

							// A file already on disk with the expected version and package is
							// reused without downloading; message 4 marks it as complete and it
							// becomes fileApk.
							if (file.exists()
									&& compareApkFile(
											file.getPath(),
											response.getAppVersion(),
											getPackageName())) {
								handler.sendEmptyMessage(4);
							} else {
								String sUrl = URLEncoder.encode(
										response.getAppUrl(), "UTF-8");
								sUrl = sUrl.replaceAll("\\+", "%20");
								sUrl = sUrl.replaceAll("%3A", ":");
								sUrl = sUrl.replaceAll("%2F", "/");

								HttpURLConnection conn = (HttpURLConnection) new URL(
										sUrl).openConnection();
								conn.setConnectTimeout(10000);

								// The content length from the response headers becomes the
								// progress maximum, so the bar and the percentage are both
								// measured against it.
								int nTotal = conn.getContentLength();
								dialog.setProgressMax(nTotal);

								if (!isCancelled()) {
									InputStream is = conn.getInputStream();
									if (!isCancelled()) {
										// Any earlier file with this name is deleted so the stream
										// starts from an empty file.
										file.delete();
										FileOutputStream fos = new FileOutputStream(
												file);

										BufferedInputStream bis = new BufferedInputStream(
												is);
										// The file is copied in 1 KB chunks; after each chunk the
										// running total is updated and the UI is notified.
										byte[] buffer = new byte[1024];
										int nLength = 0;
										nProgerss = 0;

										// A cancel stops the copy after the current chunk; the
										// streams are still closed below, and the partial file
										// stays on disk until the cancel branch in onClick deletes
										// it.
										while ((nLength = bis.read(buffer)) != -1) {
											if (isCancelled()) {
												break;
											}

											fos.write(buffer, 0, nLength);
											nProgerss += nLength;

											// Example: 512000 of 1024000 bytes formats as "50.0%".
											sProgress = String
													.format("%2.1f",
															(float) nProgerss
																	/ nTotal
																	* 100F, "")
													+ "%";
											// One message per chunk keeps the bar in step with the
											// bytes written.
											handler.sendEmptyMessage(5);
										}
										fos.close();
										bis.close();
										is.close();
									} else {
										is.close();
										file = null;
									}
								} else {
									file = null;
								}
							}
						} else {
							file = null;
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(6);
						file = null;
					}
				} else {
					handler.sendEmptyMessage(7);
				}
			} else {
				file = null;
			}

			return file;
		}

		/**
		 * Skipped after a cancel, so the dialog stays as onClick left it; otherwise the dialog can
		 * be closed again, and a verified file switches the OK button to "install" and opens the
		 * installer.
		 */
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);

				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(
							R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}

	/**
	 * Hands a file Uri with the APK MIME type to the system installer through an ACTION_VIEW
	 * intent.
	 */
	private void installApk(File apk) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Handles the teacher-course bar and the two upgrade dialog buttons, which are told apart by
	 * view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyTeachCourse:
			showTCCacheContent();
			break;
		// The OK button has three states, keyed by its current text: "download now" starts a
		// download, "cancel download" stops it, and any other text, the install label set after a
		// finished download, installs fileApk again.
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_download_now))) {
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_cancel_download));
				downloadTask = new DownloadApkTask();
				downloadTask.execute();
			} else if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_cancel_download))) {
				// Cancelling the task stops the copy loop at its next isCancelled check; the file
				// on disk is then deleted by name, so no partial APK is later taken for a finished
				// one.
				if (downloadTask != null
						&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}
				// The path is built the same way as in downloadApkFile: the download folder plus
				// the file name taken from the app URL.
				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());				
				NorbemexFileUtil.deleteFile(ConstantUtil
						.getNewApplicationDownloadPath(HomePageActivity.this)
						+ sFileName);
				
				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
			} else {
				// fileApk is null if the signature check rejected the file or no download has
				// finished.
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		// Under a forced upgrade the "later" button closes the app, because continuing without the
		// upgrade is not allowed.
		case R.id.btnDealLater:
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			} else {
				dialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Called when the upgrade dialog is cancelled, for example with the back key while it is
	 * cancelable; the rule is the same as for the "later" button.
	 */
	public void onCancel(DialogInterface dialog) {
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Also shows the class and course bar for a logged-in user, read from preferences each time,
	 * so a login or class switch made elsewhere appears when the user returns.
	 */
	@Override
	protected void onResume() {
		// Check for a new version at most once a day
		if (sCheckTime.equals("")
				|| DateTimeUtil.getSeconds(sCheckTime,
						DateTimeUtil.getNowMsTime()).intValue() > 24 * 60 * 60) {
			// The time is stamped here before message 0 is posted, so a quick second resume does
			// not start a second check.
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0);
		}

		// The label joins class name and course name with a space; with no stored names it is a
		// single space.
		if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false)){
			lyTeachCourse.setVisibility(View.VISIBLE);
			divView.setVisibility(View.VISIBLE);
			
			 String sClassName = SharedPreferencesUtil.getString(this, "USER_LOGIN_DEPT_NAME", "");
	         String sSubjectName = SharedPreferencesUtil.getString(this, "USER_LOGIN_TEACH_COURSE_NAME", "");
	         txtTeachCourse.setText(sClassName + " " + sSubjectName);
		}
		else{
			lyTeachCourse.setVisibility(View.GONE);
			divView.setVisibility(View.GONE);
		}
		
		super.onResume();
	}

	/**
	 * Only the framework default runs here; this activity does nothing with the login result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the teacher's class and course list, preferring a complete cached set of CSV files and
	 * otherwise requesting the list and downloading the CSVs, then parses them for the picker.
	 */
	private class LoadingTeacherCourseTask extends
			AsyncTask<Object, Object, Boolean> {
		protected void onPreExecute() {
			if (!isCancelled()) {
				loadingDialog.show();
			}
		}

		/**
		 * Three paths lead to a result: no cache entry, so fetch and download; a cache entry whose
		 * files are incomplete, so the entry is deleted and the fetch repeated; or a complete
		 * cache, so its paths are used as they are.
		 */
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset because the same fields are reused by every run.
			bTCCacheFile = false;
			bTCDownloadResult = false;

			tcRequest.setCommand(sTCCommand);
			tcRequest.setAction(sTCAction);
			tcRequest.setParameter(sTCParameter);

			// The boolean arguments are passed to SQLiteDBUtil as given; showTCCacheContent
			// queries the same request with the third one set to false.
			if (!SQLiteDBUtil.getInstance(HomePageActivity.this)
					.requestAlreadyCache(tcRequest, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						HomePageActivity.this, tcRequest.getTransCode(),
						tcRequest.getAction());

				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							HomePageActivity.this, sServiceUrl, tcRequest
									.toXMLString(HomePageActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(HomePageActivity.this,
								tcRequest.getTransCode(), tcRequest.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								HomePageActivity.this, sServiceUrl, tcRequest
										.toXMLString(HomePageActivity.this));
					}
				}

				// When the reply cannot be parsed or names no general CSV, bTCDownloadResult stays
				// false and onPostExecute shows the failure toast.
				if (!isCancelled()) {
					tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);

					if (tcResponse != null
							&& !tcResponse.getGeneralCsv().equals("")) {
						bTCDownloadResult = downloadCsvFile();
					}
				} else {
					return false;
				}
			} else {
				// The cached paths are loaded into the shared fields so the parsing step below
				// reads the same files whichever path was taken.
				if (!isCancelled()) {
					sTCGeneralPath = SQLiteDBUtil.getInstance(
							HomePageActivity.this).getGeneralPath(tcRequest);
					sTCTemplateAttrPath = SQLiteDBUtil.getInstance(
							HomePageActivity.this).getTemplateAttrPath(
							tcRequest);
					sTCTemplateDataPath = SQLiteDBUtil.getInstance(
							HomePageActivity.this).getTemplateDataPath(
							tcRequest);

					// Every listed file must exist: the general CSV, the template attribute CSV
					// and each '|'-separated template data file. One missing file sends the task
					// back to the network.
					if (!NorbemexFileUtil.fileIsExists(sTCGeneralPath)
							|| !NorbemexFileUtil.fileIsExists(sTCTemplateAttrPath)
							|| sTCTemplateDataPath.equals("")
							|| !NorbemexFileUtil
									.fileListIsExists(sTCTemplateDataPath
											.split("\\|"))) {
						// The stale entry is removed before fetching, and downloadCsvFile
						// registers a new one under a new UUID.
						SQLiteDBUtil.getInstance(HomePageActivity.this)
								.delRequestCache(tcRequest);

						String sResponse = "";
						String sServiceUrl = NetworkUtil.getServiceUrl(
								HomePageActivity.this, tcRequest.getTransCode(),
								tcRequest.getAction());
						if (!sServiceUrl.equals("")) {
							sResponse = NetworkUtil.getPostResponse(
									HomePageActivity.this, sServiceUrl,
									tcRequest.toXMLString(HomePageActivity.this));
							BaseResponse baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							if (baseRresponse != null
									&& !baseRresponse.getRedirectUrl()
											.equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(
										HomePageActivity.this,
										tcRequest.getTransCode(),
										tcRequest.getAction(), sServiceUrl);
								sResponse = NetworkUtil
										.getPostResponse(
												HomePageActivity.this,
												sServiceUrl,
												tcRequest.toXMLString(HomePageActivity.this));
							}
						}

						if (!isCancelled()) {
							tcResponse = XMLHandlerUtil
									.getUIShowResponse(sResponse);

							if (tcResponse != null
									&& !tcResponse.getGeneralCsv().equals("")) {
								bTCDownloadResult = downloadCsvFile();
							}
						} else {
							return false;
						}
					} else {
						// A complete cache counts as a successful download, and marking it as
						// cached keeps loadGeneralInfo from storing the cache duration again.
						bTCDownloadResult = true;
						bTCCacheFile = true;
					}
				} else {
					return false;
				}
			}

			// The CSVs are parsed here, off the main thread, and onPostExecute only builds the UI
			// from the lists.
			if (!isCancelled()) {
				if (bTCDownloadResult) {
					tcGeneralList = NorbemexFileUtil
							.readGeneraCsv(sTCGeneralPath);
					tcTemplateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTCTemplateAttrPath);
					// Only the first template data file is read into tcInfoList; the other paths
					// are kept only for the cache checks.
					if (sTCTemplateDataPath.split("\\|").length > 0) {
						tcInfoList = NorbemexFileUtil
								.readTeacherSwitchClassCourseInfo(sTCTemplateDataPath
										.split("\\|")[0]);
					}
				}

				return bTCDownloadResult;
			} else {
				return false;
			}
		}

		/**
		 * The loading dialog is closed and the three load steps run in this order; loadDataInfo
		 * opens the picker.
		 */
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				loadingDialog.dismiss();

				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(HomePageActivity.this, "加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		protected void onCancelled() {

		}
	}

	/**
	 * Opened by a tap on the class and course bar. When the cache is complete the picker is filled
	 * from it at once; a LoadingTeacherCourseTask always starts afterwards and, if it succeeds,
	 * fills and shows the picker again.
	 */
	private void showTCCacheContent() {
		if (SQLiteDBUtil.getInstance(HomePageActivity.this).requestAlreadyCache(
				tcRequest, false, false)) {
			sTCGeneralPath = SQLiteDBUtil.getInstance(HomePageActivity.this)
					.getGeneralPath(tcRequest);
			sTCTemplateAttrPath = SQLiteDBUtil.getInstance(HomePageActivity.this)
					.getTemplateAttrPath(tcRequest);
			sTCTemplateDataPath = SQLiteDBUtil.getInstance(HomePageActivity.this)
					.getTemplateDataPath(tcRequest);

			// The same completeness rule as in LoadingTeacherCourseTask: both single files and
			// every template data file must exist.
			if (NorbemexFileUtil.fileIsExists(sTCGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTCTemplateAttrPath)
					&& !sTCTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTCTemplateDataPath
							.split("\\|"))) {
				tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
				tcTemplateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTCTemplateAttrPath);
				if (sTCTemplateDataPath.split("\\|").length > 0) {
					tcInfoList = NorbemexFileUtil
							.readTeacherSwitchClassCourseInfo(sTCTemplateDataPath
									.split("\\|")[0]);
				}

				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}

		// A run still in progress is cancelled, so its onPostExecute does nothing and only the
		// newest run updates the picker.
		if (loadingTCTask != null
				&& loadingTCTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTCTask.cancel(true);
		}
		loadingTCTask = new LoadingTeacherCourseTask();
		loadingTCTask.execute();
	}

	/**
	 * Downloads the general, template attribute and template data CSVs named in tcResponse into
	 * the cache folder under file names that share one UUID, registers them with SQLiteDBUtil, and
	 * returns true only when every download succeeded.
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();

		// Example: with uid "u" and two data CSVs the paths end in general_u.csv,
		// template_attr_u.csv and template_data_u1.csv|template_data_u2.csv.
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		sTCGeneralPath = ConstantUtil
				.getUiShowCsvCachePath(HomePageActivity.this) + sGeneralFileName;
		sTCTemplateAttrPath = ConstantUtil
				.getUiShowCsvCachePath(HomePageActivity.this)
				+ sTemplateAttrFileName;

		// The joined path is rebuilt from scratch, with '|' only between entries and none after
		// the last.
		sTCTemplateDataPath = "";
		sTemplateDataFileNames = new String[tcResponse.getTemplateDataCsvList()
				.size()];
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTCTemplateDataPath += ConstantUtil
					.getUiShowCsvCachePath(HomePageActivity.this)
					+ sTemplateDataFileNames[i];
			if (i < tcResponse.getTemplateDataCsvList().size() - 1) {
				sTCTemplateDataPath += "|";
			}
		}

		// Both single files are requested even if the first fails; the data files stop at the
		// first failure and set bTemplateDataResult to false.
		boolean bGeneralResult = NetworkUtil.downloadFile(HomePageActivity.this,
				tcResponse.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(HomePageActivity.this),
				sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(HomePageActivity.this,
				tcResponse.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(HomePageActivity.this),
				sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(HomePageActivity.this, tcResponse
					.getTemplateDataCsvList().get(i), ConstantUtil
					.getUiShowCsvCachePath(HomePageActivity.this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The entry is recorded whatever the download results were, with the current value of
		// nTCCacheDuration; loadGeneralInfo later calls cacheRequestTemp with the duration read
		// from the CSV.
		SQLiteDBUtil.getInstance(HomePageActivity.this).addRequestTemp(sUID,
				tcRequest, sTCGeneralPath, sTCTemplateAttrPath,
				sTCTemplateDataPath, DateTimeUtil.getNowTime(),
				nTCCacheDuration);

		// Any one failed download fails the whole load, so onPostExecute shows the failure toast
		// instead of the picker.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * Reads the cache duration and its unit from the key and value rows of the general CSV and
	 * stores the duration with the cached request once per download.
	 */
	private void loadGeneralInfo() {
		// The default is 60*60*24*14 = 1209600, fourteen days in seconds, but it is stored only
		// when the CSV gives a duration.
		nTCCacheDuration = 60 * 60 * 24 * 14;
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

		// Example: a duration row of "3" with unit "天" gives 3 * 86400 = 259200; any other unit
		// keeps the number as given. A value that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		if (!sCacheDuration.equals("") && !bTCCacheFile) {
			nTCCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nTCCacheDuration = 24 * 60 * 60 * nTCCacheDuration;
			}
			bTCCacheFile = true;
			SQLiteDBUtil.getInstance(HomePageActivity.this).cacheRequestTemp(tcRequest,
					nTCCacheDuration);
		}
	}

	private void loadTemplateAttrInfo() {
		for (int i = 0; i < tcTemplateAttrList.size(); i++) {

		}
	}

	/**
	 * Builds the picker labels and uids from tcInfoList, preselects the row the server marks with
	 * "Y", and shows the picker dialog.
	 */
	private void loadDataInfo() {
		teacherCourse = new String[tcInfoList.size()];
		teacherCourseUid = new String[tcInfoList.size()];
		// Defaults to row 0 when no entry is marked; when several are marked the last one wins.
		int nSelect = 0;
		for (int i = 0; i < tcInfoList.size(); i++) {
			TeacherSwitchClassCourseInfo info = tcInfoList.get(i);
			teacherCourse[i] = info.getDeptName() + " " + info.getCourseName();
			teacherCourseUid[i] = info.getTeacherUid();
			if (info.getSelected().equals("Y")) {
				nSelect = i;
			}
		}

		// The wheel view and its listeners are created only once; the listeners read
		// teacherCourseUid and wheelHelper when clicked, so later reloads with new arrays are
		// still used.
		if (wheelHelper == null) {
			View pickerview = LayoutInflater.from(this).inflate(
					R.layout.norbemex_wheel_view, null);
			wheelHelper = new NorbemexWheelViewHelper(HomePageActivity.this, pickerview);
			wheelHelper.screenheight = DeviceUtil
					.getScreenHeight(HomePageActivity.this);
			pickerview.findViewById(R.id.btnOk).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							// A switch still in progress is cancelled so only the latest choice is
							// applied, then the dialog closes while the switch runs in the
							// background.
							if (switchTCTask != null
									&& switchTCTask.getStatus() == AsyncTask.Status.RUNNING) {
								switchTCTask.cancel(true);
							}
							switchTCTask = new SwitchTeacherClassCourseTask(
									teacherCourseUid[wheelHelper.getSelectItem()]);
							switchTCTask.execute();

							tcDialog.dismiss();
						}
					});
			pickerview.findViewById(R.id.imgBg).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							tcDialog.dismiss();
						}
					});
			tcDialog.setWheelHelper(wheelHelper);
		}
		// New data and selection are loaded into the existing wheel on every call, then refresh
		// redraws it.
		wheelHelper.initData(teacherCourse, nSelect);
		wheelHelper.refresh();

		tcDialog.show();
	}

	/**
	 * Asks the server to switch the session to the chosen teacher uid; on success it updates the
	 * push tags, the stored login profile and the header bar, and clears class-specific caches.
	 */
	private class SwitchTeacherClassCourseTask extends
			AsyncTask<Object, Object, UserSwitchTeacherClassCourseResponse> {
		private String switchToTeacherUid = "";

		/**
		 * The uid is captured when the task is made, so a later reload of teacherCourseUid does
		 * not change a switch already started.
		 */
		public SwitchTeacherClassCourseTask(String uid) {
			switchToTeacherUid = uid;
		}

		protected void onPreExecute() {
			if (!isCancelled()) {
				loadingDialog.show();
			}
		}

		/**
		 * Returns null when no service URL is configured, which onPostExecute reports as a network
		 * failure; a parsed reply is returned even when it carries an error code.
		 */
		protected UserSwitchTeacherClassCourseResponse doInBackground(
				Object... params) {
			UserSwitchTeacherClassCourseResponse switchResponse = null;

			UserSwitchTeacherClassCourseRequest switchTCRequest = new UserSwitchTeacherClassCourseRequest();
			switchTCRequest.setSwitchToTeacherUid(switchToTeacherUid);

			String sServiceUrl = NetworkUtil.getServiceUrl(HomePageActivity.this,
					switchTCRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						HomePageActivity.this, sServiceUrl, switchTCRequest
								.toXMLString(HomePageActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// Same redirect rule as the other requests: store the new URL for this transaction
				// code and post once more.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HomePageActivity.this,
							switchTCRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(HomePageActivity.this,
							sServiceUrl, switchTCRequest
									.toXMLString(HomePageActivity.this));
				}
				
				switchResponse = XMLHandlerUtil
						.getUserSwitchTeacherClassCourseResponse(sResponse);
			}

			return switchResponse;
		}

		protected void onPostExecute(
				UserSwitchTeacherClassCourseResponse result) {
			if (!isCancelled()) {
				loadingDialog.dismiss();

				// A null result and a non-empty error code each end with a failure toast and leave
				// the stored profile unchanged.
				if (result == null) {
					Toast.makeText(HomePageActivity.this,
							"切换失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(HomePageActivity.this,
								"切换失败：" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
					} else {
						// Three tags are set: the school id, the school id followed by the dept
						// id, and the account uid without hyphens.
						Tag[] tagParam = { new Tag(), new Tag(), new Tag() };
						tagParam[0].setName(result.getSchoolId());
						tagParam[1].setName(result.getSchoolId()
								+ result.getDeptId());
						tagParam[2].setName(result.getUserAccountUid().replace("-", ""));

						int i = PushManager.getInstance().setTag(
								HomePageActivity.this, tagParam,
								System.currentTimeMillis() + "");
						boolean bSetTag;
						// A return of 0 is success; every other code shows a toast and leaves
						// bSetTag false, so the profile and caches below stay as they were.
						switch (i) {
						case 0:
							bSetTag = true;
							break;
						// too many tags
						case 20001:
							bSetTag = false;
							Toast.makeText(HomePageActivity.this,
									"登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
							break;
						default:
							bSetTag = false;
							Toast.makeText(HomePageActivity.this,
									"登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
							break;
						}

						// The profile is written only after the push tags are accepted, so
						// preferences do not describe a class whose tags failed to apply.
						if (bSetTag) {
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("USER_LOGIN_ACCOUNT_UID",
									result.getUserAccountUid());
							editor.putString("USER_LOGIN_NAME",
									result.getUserName());
							editor.putString("USER_LOGIN_HEAD_RAW_URL",
									result.getUserHeadRawUrl());
							editor.putString("USER_LOGIN_HEAD_ICON_URL",
									result.getUserHeadIconUrl());
							editor.putString("USER_LOGIN_SCHOOL_ID",
									result.getSchoolId());
							editor.putString("USER_LOGIN_SCHOOL_NAME",
									result.getSchoolName());
							editor.putString("USER_LOGIN_DEPT_ID",
									result.getDeptId());
							editor.putString("USER_LOGIN_DEPT_NAME",
									result.getDeptName());
							editor.putString("USER_LOGIN_TEACH_COURSE_ID",
									result.getTeachCourseId());
							editor.putString("USER_LOGIN_TEACH_COURSE_NAME",
									result.getTeachCourseName());
							editor.putBoolean("USER_HAS_LOGIN", true);
							editor.putBoolean("USER_IS_FRIST_ENTER", false);
							editor.commit();

							// The bar is refreshed at once from the values just committed, without
							// waiting for the next onResume.
							lyTeachCourse.setVisibility(View.VISIBLE);
							divView.setVisibility(View.VISIBLE);

							String sClassName = SharedPreferencesUtil
									.getString(HomePageActivity.this,
											"USER_LOGIN_DEPT_NAME", "");
							String sSubjectName = SharedPreferencesUtil
									.getString(HomePageActivity.this,
											"USER_LOGIN_TEACH_COURSE_NAME", "");
							txtTeachCourse.setText(sClassName + " "
									+ sSubjectName);

							// 删除老师数据库状态
							UIShowRequest request = new UIShowRequest();
							// One request object is reused; only the action changes before each
							// call, and each listed action has its cached entries deleted.
							request.setCommand("ui_show");
							request.setAction("query_teacher_switch_class_course_list");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("txt_train_list");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_summary");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_ques_list");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_ques_detail");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_kbnode");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);

							request.setAction("txt_lecture_play_intro");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("jxt_notify_list");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("jxt_leaspeech_list");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);
							request.setAction("chat_addr_book_query");
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delUiShowRequestCacheByAction(request);

							// Album list caches are cleared as well, after all the listed actions.
							SQLiteDBUtil.getInstance(HomePageActivity.this)
									.delAllAlbumListCache();

							Toast.makeText(HomePageActivity.this, "切换班级成功。",
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				// A pop-up message from the server is shown in any case, even after an error
				// toast.
				if (result != null && !result.getPopMsg().equals("")) {
					Toast.makeText(HomePageActivity.this, result.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * A second back press within 1500 ms stops the location service, starts the exit service and
	 * closes every registered activity; a single press only arms the exit and shows a hint.
	 */
	@Override
	public void onBackPressed() {
		// The first press leaves sBackPressedTime empty at this check, so it always takes the else
		// branch.
		if (!sBackPressedTime.equals("")
				&& DateTimeUtil.getMilliSeconds(sBackPressedTime,
						DateTimeUtil.getNowMsTime()).intValue() <= 1500) {
			Intent location = new Intent(HomePageActivity.this,
					GPSLocationService.class);
			stopService(location);

			Intent service = new Intent(HomePageActivity.this,
					ExitAppService.class);
			startService(service);

			ActivityUtil.getInstance().exitApplication();
		} else {
			sBackPressedTime = DateTimeUtil.getNowMsTime();
			Toast.makeText(HomePageActivity.this, "再按一下返回键退出程序",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Running tasks are cancelled so their callbacks skip UI work. Pending messages are removed,
	 * and the handler stays, so a download thread that is still ending can post to it.
	 */
	protected void onDestroy() {
		// Only tasks still reported as RUNNING are cancelled.
		if (checkTask != null
				&& checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTask.cancel(true);
		}

		if (downloadTask != null
				&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		
		if (loadingTCTask != null
				&& loadingTCTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTCTask.cancel(true);
		}

		handler.removeCallbacksAndMessages(null);

		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	/**
	 * The activity is also removed from the ActivityUtil list when it finishes itself, before
	 * onDestroy removes it again.
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
