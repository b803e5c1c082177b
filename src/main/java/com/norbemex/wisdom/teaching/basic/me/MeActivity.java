/*
 * Runs the user's own profile screen: it shows profile fields cached in SharedPreferences,
 * refreshes them from the server, and opens other screens when rows are tapped. Network work runs
 * in AsyncTasks: profile fetch, head icon download, head upload, version check with APK download
 * and install, and logout. These tasks report back on the UI thread by updating views, writing
 * preferences, or posting to handler, which redraws the head image from the stored path. A new
 * head picture moves through onActivityResult in steps: camera (request 0) or gallery (request 1),
 * then a 96x96 crop (request 2) written into fileHead, then SetUserInfoTask uploads it. The
 * version check, profile fetch, head save and logout tasks each look up a service URL per
 * transaction code, post XML, and on a redirect reply store the new URL and post once more.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.asaf.AsafService;
import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.basic.me.shape.WXShareActivity;
import com.norbemex.wisdom.teaching.campaign.account.AccountActivity;
import com.norbemex.wisdom.teaching.campaign.game.ShakeActivity;
import com.norbemex.wisdom.teaching.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.teaching.jxt.chat.ChatActivity;
import com.norbemex.wisdom.teaching.jxt.contacts.ConstactsLableTabActivity;
import com.norbemex.wisdom.teaching.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.request.AppStartupRequest;
import com.norbemex.wisdom.teaching.message.request.LogoutRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.request.UserInfoGetRequest;
import com.norbemex.wisdom.teaching.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.LogoutResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.teaching.score.score.ScoreActivity;
import com.norbemex.wisdom.teaching.score.view.PoPBL01Window;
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
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

public class MeActivity extends Activity implements OnClickListener,
		OnCancelListener {

	/**
	 * Time of the last back press as returned by DateTimeUtil.getNowMsTime. Empty means no press
	 * has been recorded yet, so the next press only arms the exit.
	 */
	private String sBackPressedTime = "";
	/**
	 * Byte count written so far by DownloadApkTask. It is written on the worker thread and read by
	 * onProgressUpdate on the UI thread.
	 */
	private int nProgerss = 0;
	/**
	 * Percentage label text built from nProgerss in the download loop, for example "50.0%".
	 */
	private String sProgress = "";

	/**
	 * Private preferences file whose name comes from ConstantUtil. It holds the cached login
	 * profile, the head icon path, and flags such as USER_INFO_HAS_GET and IS_NEW_TERMINAL.
	 */
	private SharedPreferences setting;

	private DialogUtil.SetHeadDialog setHeadDialog;
	private DialogUtil.TipDialog tipDialog;
	/**
	 * Upgrade dialog, created by CheckVersionTask.onPostExecute only when an upgrade is offered.
	 * The btnDownloadNow and btnDealLater branches of onClick and DownloadApkTask all use it.
	 */
	private DialogUtil.UpgradeDialog dialog;

	/**
	 * One reference per task type, so a new run can cancel a still-running one, and onDestroy can
	 * cancel tasks that are still running.
	 */
	private CheckVersionTask checkTask;
	private LoadUserInfoTask loadTask;
	private ImageDownLoadTask downloadTask;
	private SetUserInfoTask setUserInfoTask;
	private DownloadApkTask downloadApkTask;
	private LogoutTask logoutTask;

	private LinearLayout setting_setting;
	private LinearLayout setting_myclass;
	private LinearLayout setting_contact;
	private LinearLayout myclassphoto;
	private LinearLayout setting_chatting;

	private TextView setting_useraccount;
	private TextView setting_userclass;
	private TextView setting_username;

	private LinearLayout lyAbout;
	private LinearLayout lyQrCode;
	private NorbemexRadiusImageView lySetHead;
	private LinearLayout lyUpdate;
	private LinearLayout lyMyWabook;
	private LinearLayout lyShake;
	private LinearLayout lyAccount;
	private LinearLayout lyScore;
	private LinearLayout lyHelp;
	private LinearLayout ll_shape;

	private LinearLayout lyError;

	/**
	 * Progress dialog shared by CheckVersionTask, SetUserInfoTask and LogoutTask. Each task
	 * assigns a new one in onPreExecute, and its cancel listener sets the field to null.
	 */
	private ProgressDialog pd;

	/**
	 * Parsed reply of the last version check, written on CheckVersionTask's worker thread. The
	 * download code and the dialog button handlers read its APK URL, version and upgrade style
	 * from here.
	 */
	private AppStartupResponse response;

	/**
	 * APK produced by DownloadApkTask, or null after a failure. The install branch of onClick only
	 * installs when this is non-null.
	 */
	private File fileApk;
	/**
	 * Temp JPEG that the camera writes and the crop step overwrites. onSaveInstanceState keeps its
	 * path so the result steps still find it if the activity is recreated.
	 */
	private File fileHead;
	/**
	 * True until the first onResume, so that resume does not repeat the profile fetch onCreate has
	 * just started.
	 */
	private boolean bInitUI = true;

	/**
	 * Every message, whatever its what value, redraws the head view. An empty stored path shows
	 * the default drawable; otherwise the file is decoded and shown only if decoding returns a
	 * bitmap, so a missing or unreadable file leaves the current image in place.
	 */
	public Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			String head_path = setting.getString("USER_LOGIN_HEAD_ICON_PATH",
					"");
			if (head_path.equals("")) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_head_icon);
				lySetHead.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(head_path);
				if (bitmap != null) {
					lySetHead.setImageBitmap(bitmap);
				}
			}
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil so that exitApplication can reach this screen; finish and
		// onDestroy both remove it again.
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activities);
		setting = getSharedPreferences(ConstantUtil
				.getSharedPreferencesName(this), Activity.MODE_PRIVATE);
		// Restores the crop target path after recreation, which can happen while the camera or
		// gallery screen is in front.
		if (savedInstanceState != null && savedInstanceState.getString("fileHead") != null) {
			fileHead = new File(savedInstanceState.getString("fileHead"));
		}
		lySetHead = (NorbemexRadiusImageView) findViewById(R.id.lySetHead);
		lySetHead.setOnClickListener(this);

		setting_setting = (LinearLayout) findViewById(R.id.setting_setting);
		setting_setting.setOnClickListener(this);
		setting_useraccount = (TextView) findViewById(R.id.setting_useraccount);

		myclassphoto = (LinearLayout) findViewById(R.id.myclassphoto);
		myclassphoto.setOnClickListener(this);

		setting_myclass = (LinearLayout) findViewById(R.id.setting_myclass);
		setting_myclass.setOnClickListener(this);

		setting_contact = (LinearLayout) findViewById(R.id.setting_contact);
		setting_contact.setOnClickListener(this);

		setting_userclass = (TextView) findViewById(R.id.setting_userclass);
		setting_username = (TextView) findViewById(R.id.setting_username);

		setting_chatting = (LinearLayout) findViewById(R.id.setting_chatting);
		setting_chatting.setOnClickListener(this);

		lyUpdate = (LinearLayout) findViewById(R.id.lyUpdate);
		lyUpdate.setOnClickListener(this);

		ll_shape = (LinearLayout) findViewById(R.id.ll_shape);
		ll_shape.setOnClickListener(this);

		lyQrCode = (LinearLayout) findViewById(R.id.lyQrCode);
		lyQrCode.setOnClickListener(this);

		lyHelp = (LinearLayout) findViewById(R.id.lyHelp);
		lyHelp.setOnClickListener(this);

		lyAbout = (LinearLayout) findViewById(R.id.lyAbout);
		lyAbout.setOnClickListener(this);

		lyMyWabook = (LinearLayout) findViewById(R.id.lyMyWabook);
		lyMyWabook.setOnClickListener(this);

		lyShake = (LinearLayout) findViewById(R.id.lyShake);
		lyShake.setOnClickListener(this);

		lyAccount = (LinearLayout) findViewById(R.id.lyAccount);
		lyAccount.setOnClickListener(this);

		lyError = (LinearLayout) findViewById(R.id.lyError);
		lyError.setOnClickListener(this);

		lyScore = (LinearLayout) findViewById(R.id.lyScore);
		lyScore.setOnClickListener(this);

		// Each head dialog action dismisses the dialog first, then starts the camera or gallery
		// flow.
		setHeadDialog = new DialogUtil.SetHeadDialog(this);
		setHeadDialog
				.setTakePhotoClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setHeadDialog.dismiss();
						startCamera();
					}
				});
		setHeadDialog
				.setLocalPhotoClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setHeadDialog.dismiss();
						startGallery();
					}
				});
		setHeadDialog.setCancelClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();
			}
		});

		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		// The profile fetch starts at once. The cached name, school and department, and account
		// set below stay on screen until LoadUserInfoTask.onPostExecute rewrites them.
		loadTask = new LoadUserInfoTask();
		loadTask.execute();

		String sName = setting.getString("USER_LOGIN_NAME", "");
		setting_username.setText(sName);
		// School and department are joined by one space: "A" and "B" show as "A B", and two empty
		// values show as a single space.
		String sDept = setting.getString("USER_LOGIN_SCHOOL_NAME", "") + " "
				+ setting.getString("USER_LOGIN_DEPT_NAME", "");
		setting_userclass.setText(sDept);
		String sUserAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
		// An empty cached account hides the account view instead of showing blank text.
		if (sUserAccount.equals("")) {
			setting_useraccount.setVisibility(View.GONE);
		} else {
			setting_useraccount.setText(sUserAccount);
		}
	}

	/**
	 * Accepts an existing APK only when the archive parses and its package name, versionName and
	 * signature set all match. Any exception counts as no match. Example: a stored file with
	 * versionName "2.0" while the server reports "2.1" returns false, so DownloadApkTask fetches
	 * the file again.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion,
			String sPackageName) {
		boolean bResult = false;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(sFilePath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				if (sPackageName.equals(info.packageName)
						&& sVersion.equals(info.versionName)
						&& isSignedAsThisApp(sFilePath)) {
					bResult = true;
				}
			}
		} catch (Exception e) {
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Reads signatures from the archive and from the installed package. It returns false when the
	 * archive has none, the installed package has none, the archive's package name differs, or a
	 * lookup throws. Comparing sets ignores signature order, but both sets must be equal.
	 */
	private boolean isSignedAsThisApp(String sFilePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(sFilePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed == null || installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system installer through a VIEW intent with the package-archive MIME
	 * type; the install itself happens in that screen, not here.
	 */
	private void installApk(File apk) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");

		Uri uri = Uri.fromFile(apk);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.lySetPassword:
			intent = new Intent(this, SettingPassword.class);
			startActivity(intent);
			break;
		case R.id.lySetContactInfo:
			intent = new Intent(this, SettingContactInfo.class);
			// Request codes 3 and 5 come back through onActivityResult; only 5 is handled there,
			// to redraw the head.
			startActivityForResult(intent, 3);
			break;
		case R.id.lySetHead:
			setHeadDialog.show();
			break;
		case R.id.lyUpdate:
			// A check that is still running is cancelled before a new one starts, so only the
			// newest reply builds the dialog.
			if (checkTask != null
					&& checkTask.getStatus() == AsyncTask.Status.RUNNING) {
				checkTask.cancel(true);
			}
			checkTask = new CheckVersionTask();
			checkTask.execute();
			break;
		case R.id.lyQrCode:
			intent = new Intent(this, QrcodeActivity.class);
			startActivity(intent);
			break;
		case R.id.lyAbout:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.btnLogout:
			logoutTask = new LogoutTask();
			logoutTask.execute();
			break;
		case R.id.myclassphoto:
			Intent leaspeech = new Intent(this, ClassAlbumActivity.class);
			startActivity(leaspeech);
			break;
		case R.id.setting_myclass:

			Intent asafService_calssroom = new Intent(this, AsafService.class);
			asafService_calssroom.putExtra("asafService", "T06");
			startActivity(asafService_calssroom);
			break;
		case R.id.lyMyWabook:
			Intent txtWabook = new Intent(this,TrainListActivity.class);
			startActivity(txtWabook);
			break;
		case R.id.setting_setting:
			intent = new Intent(this, SettingSettingActivity.class);
			startActivityForResult(intent, 5);
			break;
		case R.id.lyShake:
			Intent shake = new Intent(this,ShakeActivity.class);
			startActivity(shake);
			break;
		case R.id.lyAccount:
			Intent account = new Intent(this,AccountActivity.class);
			startActivity(account);
			break;
		case R.id.lyHelp:
			Intent help = new Intent(this,HelpActivity.class);
			startActivity(help);
			break;
		case R.id.lyScore:
			Intent score = new Intent(this,ScoreActivity.class);
			startActivity(score);
			break;
		case R.id.setting_contact:
			Intent contact = new Intent(this, ConstactsLableTabActivity.class);
			startActivity(contact);
			break;
		case R.id.setting_chatting:
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("session_type", "class_group");
			chat.putExtra("user_name", "班级群");
			startActivity(chat);
			break;
		case R.id.ll_shape:
			// The popup is anchored on ll_me and initData lists two items. onClickListener acts
			// only on position 0, by constructing WXShareActivity with this activity; every other
			// position does nothing.
			PoPBL01Window poPBL01Window = new PoPBL01Window(this, R.id.ll_me, R.drawable.pop_bl01_bg) {
				public void initData(ArrayList<PoPItemInfo> popList) {
					popList.clear();
					popList.add(new PoPItemInfo(R.drawable.pop_bl01_item_icon2, "分享到微信"));
					popList.add(new PoPItemInfo(R.drawable.pop_bl01_item_sina, "分享到新浪微博"));
				}

				@Override
				public void onClickListener(View v, int position) {
					switch (position) {
						case 0:
							// 微信分享
							new WXShareActivity(MeActivity.this);
							break;
						default:
							break;
					}
				}
			};
			poPBL01Window.setTitle("请选择分享途径");
			poPBL01Window.setAnimationStyle(R.style.mypopwindow_anim_style);
			poPBL01Window.show();

			break;
		case R.id.lyError:
			Intent error = new Intent(this,FeedBackActivity.class);
			startActivity(error);
			break;
		// The OK button's text also serves as the download state. "Download now" starts a
		// download, "cancel download" stops it and deletes the partial file, and any other text
		// installs fileApk. DownloadApkTask sets that other text to "install new version" when a
		// download finishes.
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_download_now))) {
				// Cancelling is turned off while downloading, so the dialog cannot be dismissed
				// while the task is still writing progress into it.
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);

				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(android.view.View.VISIBLE);
				dialog.setProgress(0);

				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_cancel_download));

				if (downloadApkTask != null
						&& downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadApkTask.cancel(true);
				}
				downloadApkTask = new DownloadApkTask();
				downloadApkTask.execute();
			} else if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_cancel_download))) {
				if (downloadApkTask != null
						&& downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadApkTask.cancel(true);
				}

				// Builds the file name with the same rule as DownloadApkTask, so this deletes the
				// same partial file in the download folder.
				String sFileName = NorbemexFileUtil.getFileName(response
						.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil
						.getNewApplicationDownloadPath(this)
						+ sFileName);

				dialog.setProgressBarVisibility(android.view.View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
			} else {
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		case R.id.btnDealLater:
			if (downloadApkTask != null
					&& downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
				downloadApkTask.cancel(true);
			}

			// For a forced upgrade, declining exits the whole app; otherwise only the dialog
			// closes. The style is matched by its toString text "force".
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

	/**
	 * Handles the back key or a cancel on the upgrade dialog, registered through
	 * setOnCancelListener. It follows the btnDealLater rules: stop any download, then exit the app
	 * when the upgrade is forced.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (downloadApkTask != null
				&& downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadApkTask.cancel(true);
		}

		if (response.getUpgradeStyle().toString().equals("force")) {
			dialog.dismiss();
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Ensures the temp folder exists and names the file from System.currentTimeMillis() plus
	 * ".jpg". The camera writes the full image there, because return-data is false, and replies
	 * with request code 0.
	 */
	private void startCamera() {
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
		fileHead = new File(ConstantUtil.getImageTempSavePath(this)
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 0);
	}

	/**
	 * Also creates a fresh fileHead, even though the gallery does not write to it. The crop step
	 * after it uses that file as its output. The picker replies with request code 1.
	 */
	private void startGallery() {
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
		fileHead = new File(ConstantUtil.getImageTempSavePath(this)
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	// 将拍照得到的图片裁剪为 96x96，并写回同一文件
	private void startCutFromCamera() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 2);
	}

	/**
	 * Crops the picked image URI into fileHead with the same square 96x96 settings as the camera
	 * path. data must be non-null because getData is called on it; onActivityResult only calls
	 * this after RESULT_OK.
	 */
	private void startCutFromGallery(Intent data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data.getData(), "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fileHead != null) {
			outState.putString("fileHead", fileHead.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			startCutFromCamera();
		}

		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				startCutFromGallery(data);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				if (setUserInfoTask != null
						&& setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
					setUserInfoTask.cancel(true);
				}
				setUserInfoTask = new SetUserInfoTask();
				// The argument is the sleep time in milliseconds that doInBackground waits before
				// it reads fileHead.
				setUserInfoTask.execute(1500);
			}
		} else if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				handler.sendEmptyMessage(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!sBackPressedTime.equals("")
				&& DateTimeUtil.getMilliSeconds(sBackPressedTime,
						DateTimeUtil.getNowMsTime()).intValue() <= 1500) {
			Intent service_location = new Intent(this,GPSLocationService.class);
			this.stopService(service_location);
			Intent service = new Intent(this,ExitAppService.class);
			this.startService(service);
			ActivityUtil.getInstance().exitApplication();
		} else {
			// A press outside that window restarts the timer, so slow repeated presses only keep
			// showing the toast.
			sBackPressedTime = DateTimeUtil.getNowMsTime();
			Toast.makeText(this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling running tasks here means their onPostExecute, which checks isCancelled, does
		// not update views of the destroyed activity.
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (downloadTask != null
				&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		if (downloadApkTask != null
				&& downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadApkTask.cancel(true);
		}
		if (setUserInfoTask != null
				&& setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			setUserInfoTask.cancel(true);
		}
		if (logoutTask != null
				&& logoutTask.getStatus() == AsyncTask.Status.RUNNING) {
			logoutTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The first resume is skipped because onCreate already started a fetch. Later resumes
		// fetch again only while USER_INFO_HAS_GET is false, for example after logout or after a
		// reply that had no user name.
		if (bInitUI) {
			bInitUI = false;
		} else {
			if (!setting.getBoolean("USER_INFO_HAS_GET", false)) {
				loadTask = new LoadUserInfoTask();
				loadTask.execute();
			}
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Sends device, SIM and network details as an app startup request and stores the parsed reply
	 * in the activity's response field. onPostExecute then turns that reply into a toast or the
	 * upgrade dialog.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			// The progress dialog can be cancelled; doing so cancels the task, so onPostExecute
			// does not run and no result is shown.
			if (!isCancelled()) {
				pd = ProgressDialog.show(MeActivity.this, null, "正在检测新版本...",
						true, true);
				pd.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected Object doInBackground(Object... paras) {
			// Request Message
			AppStartupRequest request = new AppStartupRequest();

			// IS_NEW_TERMINAL defaults to true, so the first check on a device marks it as new.
			// The flag is set false once any reply parses.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}
			request.setIMEI(DeviceUtil.getPhoneIMEI(MeActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(MeActivity.this));
			request.setAppVersion(DeviceUtil
					.getAppVersion(MeActivity.this));
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil.getResolution
					(MeActivity.this));
			request.setGeneration(DeviceUtil.getGeneration
					(MeActivity.this));
			request.setNetworkType(DeviceUtil.getNetworkType
					(MeActivity.this));
			request.setOperatorName(DeviceUtil.getOperatorName
					(MeActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType
					(MeActivity.this));
			request.setRoamingStatus(DeviceUtil.getRoamingStatus
					(MeActivity.this));

			ApnInfo apn = NorbemexApnUtil.getPreferApn(MeActivity.this);
			if (apn != null) {
				request.setCurrentApn(apn.getApn());
			}

			String sConnectNetwork = DeviceUtil
					.getConnectNetwork(MeActivity.this);
			// Only the exact string "WiFi" from DeviceUtil counts as Wi-Fi; any other value sends
			// false.
			if (sConnectNetwork.equals("WiFi")) {
				request.setUsingWifi(true);
			} else {
				request.setUsingWifi(false);
			}

			// Response Message
			String sResponse;
			BaseResponse baseRresponse;

			// Get Service URL
			String sServiceUrl = NetworkUtil.getServiceUrl(MeActivity.this,
					request.getTransCode(), "");

			// Get Response String from Server
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(MeActivity.this,
						sServiceUrl, request.toXMLString(MeActivity.this),
						1000, 1500);

				// Check Redirect
				baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A reply carrying a redirect URL stores that URL for this transaction code and
				// posts the same request there. The second reply is parsed without another
				// redirect check.
				if (baseRresponse != null) {
					if (!baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MeActivity.this,
								request.getTransCode(), "", sServiceUrl);

						sResponse = NetworkUtil.getPostResponse(
								MeActivity.this, sServiceUrl, request
										.toXMLString(MeActivity.this), 1000,
								1500);
					}
				}

				// Response Message
				response = XMLHandlerUtil.getUpgradeResponse(sResponse);
			}

			// Response Message
			if (response != null) {
				// A non-empty new MAC address in the reply is saved through DeviceUtil before the
				// terminal flag is cleared.
				if (!response.getNewMacAddress().equals("")) {
					DeviceUtil.setMacAddress(MeActivity.this, response
							.getNewMacAddress());
				}

				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("IS_NEW_TERMINAL", false);
				editor.commit();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (pd != null) {
				pd.dismiss();
			}

			if (response != null) {
				if (!response.getPopMsg().equals("")) {
					Toast.makeText(MeActivity.this, response.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
				// An empty error code means success. UpgradeStyle.None then shows an "already
				// latest" toast, and any other style opens the upgrade dialog. Example: version
				// "2.1" with notes "x" gives the latest-version heading, "2.1", a blank line, the
				// notes heading, then "x", joined with <br/> tags.
				if (response.getErrorCode().equals("")) {
					if (response.getUpgradeStyle() == NorbemexEnumUtil.UpgradeStyle.None) {
						Toast.makeText(MeActivity.this, "当前已经是最新版本",
								Toast.LENGTH_SHORT).show();
					} else {
						dialog = new DialogUtil.UpgradeDialog(MeActivity.this);

						String sDetail = "最新版本：<br/>"
								+ response.getAppVersion();
						if (!response.getAppDetail().equals("")) {
							sDetail = sDetail + "<br/><br/>更新内容：<br/>"
									+ response.getAppDetail();
						}
						dialog.setUpgradeDetail(sDetail);

						// For a forced upgrade, the cancel button is relabeled as exit app, which
						// matches the exit that onClick and onCancel perform.
						if (response.getUpgradeStyle().toString()
								.equals("force")) {
							dialog.setCancelButtonText(getResources()
									.getString(R.string.upgrade_dialog_exit_app));
						}

						// The activity handles all three dialog callbacks, so the button ids reach
						// onClick and dialog cancellation reaches onCancel.
						dialog.setOkClickListener(MeActivity.this);
						dialog.setCancelClickListener(MeActivity.this);
						dialog.setOnCancelListener(MeActivity.this);

						dialog.show();
					}
				} else {
					Toast.makeText(
							MeActivity.this,
							"检测新版本失败：" + response.getErrorString(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MeActivity.this, "网络连接异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Downloads the APK at response.getAppUrl into the app download folder and stores the result
	 * in fileApk. Progress codes drive the dialog: 0 means a valid copy was already present, 1
	 * means bytes arrived, 2 means failure, and 3 means external storage is not mounted.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... paras) {
			if (!isCancelled()) {
				fileApk = downloadApkFile();
			}
			return null;
		}

		/**
		 * Returns null on cancellation before the copy, on any exception, or when storage is
		 * missing. isCancelled is checked before connecting, before reading, and inside the copy
		 * loop, so a cancel takes effect at the next of these points.
		 */
		private File downloadApkFile() {
			File file = null;
			String sSdCard = Environment.getExternalStorageState();

			if (isCancelled()) {
				file = null;
			} else if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (isCancelled()) {
						file = null;
					} else {
						File dir = new File(ConstantUtil
								.getNewApplicationDownloadPath(MeActivity.this));
						if (dir == null || !dir.exists()) {
							dir.mkdirs();
						}

						// The local name is the file name from the URL, so a verified copy from an
						// earlier download is reused without any network access.
						String sFileName = NorbemexFileUtil.getFileName(response
								.getAppUrl());
						file = new File(ConstantUtil
								.getNewApplicationDownloadPath(MeActivity.this)
								+ sFileName);
						
						if (file.exists()
								&& compareApkFile(file.getPath(), response
										.getAppVersion(), getPackageName())) {
							publishProgress(0);
						} else {
							// Encode the URL but keep the scheme and path separators
							String sUrl = URLEncoder.encode(
									response.getAppUrl(), "UTF-8");
							sUrl = sUrl.replaceAll("\\+", "%20");
							sUrl = sUrl.replaceAll("%3A", ":");
							sUrl = sUrl.replaceAll("%2F", "/");

							URL url = new URL(sUrl);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setConnectTimeout(10000);
							// The reported content length becomes the dialog's progress maximum,
							// so setProgress can take raw byte counts.
							int nTotal = conn.getContentLength();
							dialog.setProgressMax(nTotal);

							if (isCancelled()) {
								file = null;
							} else {
								InputStream is = conn.getInputStream();

								if (isCancelled()) {
									is.close();
									file = null;
								} else {
									// Any earlier copy at this path, which failed the comparison
									// above, is removed before the new bytes are written.
									file.delete();
									FileOutputStream fos = new FileOutputStream(
											file);
									BufferedInputStream bis = new BufferedInputStream(
											is);
									byte[] buffer = new byte[1024];
									int nLength = 0;
									nProgerss = 0;
									while ((nLength = bis.read(buffer)) != -1) {
										if (isCancelled()) {
											break;
										}

										fos.write(buffer, 0, nLength);
										nProgerss = nProgerss + nLength;
										// Example: 512000 of 1024000 bytes gives 0.5 * 100,
										// formatted as "50.0", then "%" is appended to give
										// "50.0%".
										sProgress = String.format("%2.1f",
												(float) nProgerss / nTotal
														* 100f, "");
										sProgress += "%";
										publishProgress(1);
									}
									fos.close();

									bis.close();
									is.close();

									// After an uncancelled download the file must carry this app's
									// signature. Otherwise it is deleted, null is returned, and
									// code 2 reports the failure.
									if (!isCancelled()
											&& !isSignedAsThisApp(file
													.getPath())) {
										file.delete();
										file = null;
										publishProgress(2);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					publishProgress(2);
					file = null;
				}
			} else {
				publishProgress(3);
			}
			return file;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Runs on the UI thread and picks the dialog text from the code in values[0]. Code 1
			// switches to the completed text once nProgerss reaches the maximum.
			if (values[0] != null) {
				switch (Integer.parseInt(values[0].toString())) {
				case 0:
					dialog.setProgressText("下载完成(100.0%)");
					dialog.setProgress(dialog.getProgressMax());
					break;
				case 1:
					if (nProgerss >= dialog.getProgressMax()) {
						dialog.setProgressText("下载完成(100.0%)");
						dialog.setProgress(dialog.getProgressMax());
					} else {
						dialog.setProgressText("正在下载：" + sProgress);
						dialog.setProgress(nProgerss);
					}
					break;
				// Both failure codes restore the download-now label and re-enable cancelling, so a
				// retry goes through the first onClick branch again.
				case 2:
					dialog.setProgressText("下载失败，请重试！");
					dialog.setOkButtonText(getResources().getString(
							R.string.upgrade_dialog_download_now));
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					break;
				case 3:
					dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
					dialog.setOkButtonText(getResources().getString(
							R.string.upgrade_dialog_download_now));
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					break;
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// After an uncancelled run with a file, the OK label becomes "install new version" and
			// the installer starts at once. Pressing OK later takes the install branch of onClick.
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
	 * Turns a head icon URL into a local file. A SQLiteDBUtil cache entry is reused if its file
	 * still exists. Otherwise the file is downloaded under head_ plus a random UUID plus the URL's
	 * extension, with up to three attempts, and recorded in the cache.
	 */
	private class ImageDownLoadTask extends AsyncTask<String, Object, Boolean> {
		private String sCacheUrl = "";
		private String sCachePath = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean bResult = true;
			sCacheUrl = params[0];

			sCachePath = SQLiteDBUtil.getInstance(MeActivity.this)
					.getImageCachePath(sCacheUrl);
			// On a cache hit bResult stays true and sCachePath is the cached path, so
			// onPostExecute still stores it and redraws the head.
			if (sCachePath.equals("")
					|| !NorbemexFileUtil.fileIsExists(sCachePath)) {
				String sFileName = "head_" + UUID.randomUUID().toString()
						+ "." + NorbemexFileUtil.getExtensionName(sCacheUrl);
				sCachePath = ConstantUtil.getHeadSavePath(MeActivity.this)
						+ sFileName;

				bResult = false;
				// Stops at the first success. After three failures bResult is false, nothing is
				// cached, and the stored icon path is left unchanged.
				for (int i = 1; i <= 3; i++) {
					bResult = NetworkUtil.downloadFile(MeActivity.this,
							sCacheUrl, ConstantUtil
									.getHeadSavePath(MeActivity.this),
							sFileName);
					if (bResult) {
						break;
					}
				}

				if (bResult) {
					if (isCancelled()) {
						// A cancelled task gets onCancelled instead of onPostExecute, so this null
						// never reaches the Boolean unboxing there.
						return null;
					} else {
						SQLiteDBUtil.getInstance(MeActivity.this)
								.addImageCache(sCacheUrl, sCachePath, null);
						publishProgress(sCacheUrl, sCachePath);
					}
				}
			}

			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Saves the resolved path before posting to handler, because the handler reads the
			// image location from preferences.
			if (!isCancelled()) {
				if (result) {
					SharedPreferences.Editor editor = setting.edit();
					editor.putString("USER_LOGIN_HEAD_ICON_PATH", sCachePath);
					editor.commit();
					handler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Fetches the user's profile; on success it caches the fields in preferences, refreshes the
	 * text views, and starts ImageDownLoadTask when an icon URL is present.
	 */
	private class LoadUserInfoTask extends
			AsyncTask<Object, Object, UserInfoGetResponse> {
		@Override
		protected UserInfoGetResponse doInBackground(Object... paras) {
			// Request Message
			UserInfoGetRequest request = new UserInfoGetRequest();

			// Response Message
			String sResponse;
			BaseResponse baseRresponse;
			UserInfoGetResponse response = null;

			// Get Service URL
			String sServiceUrl = NetworkUtil.getServiceUrl(MeActivity.this,
					request.getTransCode(), "");

			// Get Response String from Server
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(MeActivity.this,
						sServiceUrl, request.toXMLString(MeActivity.this));

				// Check Redirect
				baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null) {
					if (!baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MeActivity.this, request
								.getTransCode(), "", sServiceUrl);

						sResponse = NetworkUtil.getPostResponse(
								MeActivity.this, sServiceUrl, request
										.toXMLString(MeActivity.this));
					}
				}

				// Response Message
				response = XMLHandlerUtil.getUserInfoGetResponse(sResponse);
			}

			return response;
		}

		@Override
		protected void onPostExecute(UserInfoGetResponse result) {
			if (!isCancelled()) {
				if (result != null) {
					// A running icon download is cancelled first, so only the newest URL can write
					// the icon path.
					if (!result.getUserHeadIconUrl().equals("")) {
						if (downloadTask != null
								&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
							downloadTask.cancel(true);
						}
						downloadTask = new ImageDownLoadTask();
						downloadTask.execute(result.getUserHeadIconUrl());
					}

					SharedPreferences.Editor editor = setting.edit();

					// The profile fields and USER_INFO_HAS_GET are written only when the reply has
					// a user name. Without one the cache stays as it was, and if the flag is still
					// false the next onResume fetches again.
					if (!result.getUserName().equals("")) {
						editor.putString("USER_LOGIN_NAME", result
								.getUserName());
						editor.putString("USER_LOGIN_ACCOUNT_UID", result
								.getUserAccountUid());
						editor.putString("USER_LOGIN_NAME", result
								.getUserName());
						editor.putString("USER_LOGIN_HEAD_RAW_URL", result
								.getUserHeadRawUrl());
						editor.putString("USER_LOGIN_HEAD_ICON_URL", result
								.getUserHeadIconUrl());
						editor.putString("USER_LOGIN_SCHOOL_ID", result
								.getSchoolId());
						editor.putString("USER_LOGIN_SCHOOL_NAME", result
								.getSchoolName());
						editor.putString("USER_LOGIN_DEPT_ID", result
								.getDeptId());
						editor.putString("USER_LOGIN_DEPT_NAME", result
								.getDeptName());
						editor.putString("USER_CONTACT_PHONE", result
								.getUserContactPhone());

						editor.putBoolean("USER_INFO_HAS_GET", true);
					}
					editor.commit();
					// The views are refreshed from preferences rather than from result, so they
					// show cached values when the reply had no name.
					String sName = setting.getString("USER_LOGIN_NAME", "");
					setting_username.setText(sName);
					String sDept = setting.getString("USER_LOGIN_SCHOOL_NAME",
							"")
							+ " "
							+ setting.getString("USER_LOGIN_DEPT_NAME", "");
					setting_userclass.setText(sDept);

					// Redraws the head from the currently stored path; ImageDownLoadTask posts
					// again when it has a newer file.
					handler.sendEmptyMessage(0);

					String sUserAccount = setting.getString(
							"USER_LOGIN_ACCOUNT", "");
					if (sUserAccount.equals("")) {
						setting_useraccount.setVisibility(View.GONE);
					} else {
						setting_useraccount.setText(sUserAccount);
					}
				}
			}
		}
	}

	/**
	 * Saves the cropped head picture. It copies fileHead into the head folder under a random name
	 * and uploads it to an "_upload" variant of the service URL. It then posts the returned
	 * receipt and file name as the set-user-info request.
	 */
	private class SetUserInfoTask extends
			AsyncTask<Integer, Object, UserInfoSetResponse> {
		private long startTime = 0;
		private String sCachePath = "";

		@Override
		protected void onPreExecute() {
			// Same cancellable progress dialog pattern as the other tasks; cancelling it cancels
			// the upload task.
			if (!isCancelled()) {
				pd = ProgressDialog.show(MeActivity.this, null, "正在保存头像...",
						true, true);
				pd.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}

			startTime = System.currentTimeMillis();
		}

		@Override
		protected UserInfoSetResponse doInBackground(Integer... paras) {
			// The 1500 ms delay from onActivityResult runs before fileHead is read; an interrupt
			// only ends the sleep early.
			if (paras[0] != null) {
				try {
					Thread.sleep(paras[0].intValue());
				} catch (Exception e) {
				}
			}

			// Response Message
			String sResponse;
			BaseResponse baseRresponse;
			UploadResultResponse uploadResultResponse;
			UserInfoSetResponse response = null;

			try {
				// Save Head Picture
				String sFileName = "head_" + UUID.randomUUID().toString()
						+ "."
						+ NorbemexFileUtil.getExtensionName(fileHead
								.getAbsolutePath());
				sCachePath = ConstantUtil.getHeadSavePath(MeActivity.this)
						+ sFileName;
				if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(),
						ConstantUtil.getHeadSavePath(MeActivity.this),
						sFileName)) {
					// Request Message
					UserInfoSetRequest request = new UserInfoSetRequest();

					// Get Service URL
					String sServiceUrl = NetworkUtil.getServiceUrl(
							MeActivity.this, request.getTransCode(), "");

					// Get Response String from Server
					if (!sServiceUrl.equals("")) {
						// Upload Photo
						String sExtensionName = NorbemexFileUtil
								.getExtensionName(sServiceUrl);
						int nDot = sServiceUrl.lastIndexOf('.');
						String sFileWithNoExt = sServiceUrl.substring(0, nDot);
						String sUploadUrl = sFileWithNoExt + "_upload."
								+ sExtensionName;

						sResponse = NetworkUtil.uploadFile(MeActivity.this,
								sUploadUrl, sCachePath);

						uploadResultResponse = XMLHandlerUtil
								.getUploadResultResponse(sResponse);
						// A reply that cannot be parsed as an upload result stops here, and the
						// task returns null.
						if (uploadResultResponse != null) {
							// Request Message
							request.setPhotoFileName(NorbemexFileUtil
									.getFileName(sCachePath));
							request.setUploadReceipt(uploadResultResponse
									.getUploadReceipt());

							sResponse = NetworkUtil.getPostResponse(
									MeActivity.this, sServiceUrl, request
											.toXMLString(MeActivity.this));

							// Check Redirect
							baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							// Same one-step redirect handling as the other request tasks, using
							// the same request object and its receipt.
							if (baseRresponse != null) {
								if (!baseRresponse.getRedirectUrl().equals("")) {
									sServiceUrl = baseRresponse
											.getRedirectUrl();
									NetworkUtil.setServiceUrl(MeActivity.this,
											request.getTransCode(), "",
											sServiceUrl);

									sResponse = NetworkUtil
											.getPostResponse(MeActivity.this,
													sServiceUrl, request
															.toXMLString(MeActivity.this));
								}
							}

							// Response Message
							response = XMLHandlerUtil
									.getUserInfoSetResponse(sResponse);
						}
					}
				}
			} catch (Exception e) {
			}

			return response;
		}

		@Override
		protected void onPostExecute(UserInfoSetResponse result) {
			if (!isCancelled()) {
				long useTime = System.currentTimeMillis() - startTime;
				if (pd != null) {
					pd.dismiss();
				}

				// The server's pop message, if any, is shown whether or not the save succeeded.
				if (result != null) {
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(MeActivity.this, result.getPopMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}

				// Success needs a parsed reply with an empty error code. Only then does the new
				// copy's path replace USER_LOGIN_HEAD_ICON_PATH before the head is redrawn.
				if (result != null && result.getErrorCode().equals("")) {
					SharedPreferences.Editor editor = setting.edit();
					editor.putString("USER_LOGIN_HEAD_ICON_PATH", sCachePath);
					editor.commit();

					Toast.makeText(MeActivity.this, "保存头像成功！",
							Toast.LENGTH_SHORT).show();

					handler.sendEmptyMessage(0);
				} else {
					Toast.makeText(MeActivity.this, "保存头像失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Posts a logout request. On success it removes the local head file, clears cached login data
	 * and several caches, switches the main screen to its homepage tab, and resets the push tags.
	 */
	private class LogoutTask extends AsyncTask<Object, Object, LogoutResponse> {
		@Override
		protected void onPreExecute() {
			// Same cancellable progress dialog pattern: cancelling the dialog cancels logout, so
			// none of the local clearing happens.
			if (!isCancelled()) {
				pd = ProgressDialog.show(MeActivity.this, null, "正在注销...", true,
						true);
				pd.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected LogoutResponse doInBackground(Object... paras) {
			// Request Message
			LogoutRequest request = new LogoutRequest();

			// Response Message
			String sResponse;
			BaseResponse baseRresponse;
			LogoutResponse response = null;

			// Get Service URL
			String sServiceUrl = NetworkUtil.getServiceUrl(MeActivity.this,
					request.getTransCode(), "");

			// Get Response String from Server
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(MeActivity.this,
						sServiceUrl, request.toXMLString(MeActivity.this));

				// Check Redirect
				baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null) {
					if (!baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MeActivity.this, request
								.getTransCode(), "", sServiceUrl);

						sResponse = NetworkUtil.getPostResponse(
								MeActivity.this, sServiceUrl, request
										.toXMLString(MeActivity.this));
					}
				}

				// Response Message
				response = XMLHandlerUtil.getLogoutResponse(sResponse);
			}

			return response;
		}

		@Override
		protected void onPostExecute(LogoutResponse result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				// A null result means the request was not sent or no reply parsed, and it is shown
				// as a server-connection failure.
				if (result == null) {
					Toast.makeText(MeActivity.this, "注销失败：无法连接服务器！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(MeActivity.this, result.getPopMsg(),
								Toast.LENGTH_SHORT).show();
					}
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(MeActivity.this,
								"注销失败：" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
					} else {
						// Delete Old Photo
						NorbemexFileUtil.deleteFile(setting.getString(
								"USER_LOGIN_HEAD_ICON_PATH", ""));

						// Reset SharedPreferences
						SharedPreferences.Editor editor = setting.edit();
						// This runs after the head file was deleted, because that step reads
						// USER_LOGIN_HEAD_ICON_PATH, which is blanked below. Setting
						// USER_INFO_HAS_GET to false makes a later onResume fetch the profile
						// again.
						editor.putBoolean("USER_HAS_LOGIN", false);

						editor.putString("USER_LOGIN_ACCOUNT_UID", "");
						editor.putString("USER_LOGIN_NAME", "");
						editor.putString("USER_LOGIN_HEAD_RAW_URL", "");
						editor.putString("USER_LOGIN_HEAD_ICON_URL", "");
						editor.putString("USER_LOGIN_SCHOOL_ID", "");
						editor.putString("USER_LOGIN_SCHOOL_NAME", "");
						editor.putString("USER_LOGIN_DEPT_ID", "");
						editor.putString("USER_LOGIN_DEPT_NAME", "");
						editor.putString("USER_LOGIN_HEAD_ICON_PATH", "");
						editor.putString("USER_CONTACT_PHONE", "");

						editor.putBoolean("USER_INFO_HAS_GET", false);
						editor.commit();
						SharedPreferencesUtil.putString(MeActivity.this, "school_id", "");

						// 清空ServiceUrl
						NorbemexApplication application = (NorbemexApplication) getApplicationContext();
						// Empties the application's service URL map, so later requests no longer
						// use URLs looked up or stored before logout.
						application.getServiceUrl().clear();

						// Switch to HomePage
						ActivityUtil.getInstance().getMainActivity()
								.setCurrentTab("homepage");

						// Clear Cache
						UIShowRequest request = new UIShowRequest();
						// Deletes cached UI responses one action at a time, reusing a single
						// request object whose action field is changed before each call.
						request.setCommand("ui_show");
						request.setAction("txt_train_list");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("txt_exam_enter");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("txt_fillin_summary");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("txt_fillin_ques_list");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("txt_fillin_ques_detail");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("txt_fillin_kbnode");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("txt_lecture_play_intro");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("txt_wabook_list");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);

						request.setAction("jxt_notify_list");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);
						request.setAction("chat_addr_book_query");
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delUiShowRequestCacheByAction(request);
						// 消息聊天列表
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delAllChatingCache(MeActivity.this);
						// Chat caches are cleared together with the UI caches above, so the next
						// account does not see this account's chat list.
						SQLiteDBUtil.getInstance(MeActivity.this)
								.delAllChatNewPieceCnt();

						//微课登出asaf
						SharedPreferencesUtil.putString(MeActivity.this, "asaf_login_token", "");
						// Clears the stored login token and the album list cache as part of the
						// same logout.
						SQLiteDBUtil.getInstance(MeActivity.this).delAllAlbumListCache();

						//clear getui push tag
						Tag[] tags = new Tag[1];
						Tag tag = new Tag();
						tag.setName("");
						tags[0] = tag;
						PushManager mPush = PushManager.getInstance();
						mPush.setTag(MeActivity.this, tags, String.valueOf
								(System.currentTimeMillis()));
					}
				}
			}
		}
	}
}
