/*
 * Runs the app's launch screen, which decides whether to go to the login screen or to the main
 * screen, with an upgrade check in between. onCreate registers push services and applies test-mode
 * URLs. If a day has passed since the last stored login, it re-logs in silently with LoginTask or
 * LoginMobileTask, which update a persisted failure count. With three or more failures the user
 * goes to LoginTabActivity. Otherwise handler message 0 starts CheckVersionTask, whose result
 * sends message 1 (clean caches, then open MainActivity via message 2) or message 3 (show the
 * upgrade dialog). The dialog's buttons drive DownloadApkTask, which reports progress and errors
 * through messages 4 to 7 using fields shared between its background thread and the handler.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.getui.DemoIntentService;
import com.norbemex.wisdom.teaching.getui.DemoPushService;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.request.AppStartupRequest;
import com.norbemex.wisdom.teaching.message.request.LoginRequest;
import com.norbemex.wisdom.teaching.message.request.SwitchOneAccountLoginRequest;
import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.LoginResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchOneAccountLoginResponse;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Implements the click and cancel listeners so the upgrade dialog built in handler case 3 routes
 * its two buttons and its cancel event back to onClick and onCancel here.
 */
public class LauncherActivity extends Activity implements DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * Private preferences file named by ConstantUtil; read in onCreate and written by both login
	 * tasks, CheckVersionTask and handler case 3.
	 */
	private SharedPreferences setting;
	
	/**
	 * Created only when the failure count is below 3, so it stays null on the path that opens the
	 * login screen; onDestroy checks for that.
	 */
	private NorbemexUIHandler handler;
	
	private String sAccount;
	
	private String sPassword;
	
	/**
	 * Consecutive failed background logins as persisted under USER_LOGIN_FAILE_TIME; onCreate
	 * compares it with 3, and a success resets it to 0.
	 */
	private int faileTime;
	
	/**
	 * Stored time of the last login attempt; together with nowDate it decides whether a day has
	 * passed and a silent re-login is due.
	 */
	private String loginDate;
	
	private String nowDate;
	
	/**
	 * Holds the same stored account string as sAccount and is passed to LoginMobileTask.
	 */
	private String Uid;

	private TextView txtAppName;
	
	private TextView txtAppVersion;
	
	/**
	 * Kept so onDestroy can cancel the check if it is still running.
	 */
	private CheckVersionTask checkTask;
	
	private DownloadApkTask downloadTask;
	
	/**
	 * Built in handler case 3; onClick, onCancel and messages 4 to 7 all assume it already exists.
	 */
	private DialogUtil.UpgradeDialog dialog;
	
	/**
	 * Assigned by CheckVersionTask on its background thread and read later on the main thread by
	 * the handler, the dialog callbacks and the download task.
	 */
	private AppStartupResponse response;
	
	/**
	 * Set by DownloadApkTask; non-null means a complete, installable APK is on disk.
	 */
	private File fileApk;
	
	/**
	 * Bytes written so far in the current download, reset to 0 at its start and read by handler
	 * case 5.
	 */
	private int nProgerss = 0;
	
	/**
	 * Percentage text such as "25.0%" built from nProgerss for the progress label.
	 */
	private String sProgress = "";
	
	/**
	 * Time the version check started, used in message 1 to keep the splash visible for at least
	 * 2000 ms.
	 */
	private String sCheckTime;
	
	private LoginTask loginTask;
	
	private LoginMobileTask loginMobileTask;
	
	
	private boolean isLogin = false;

	public void onCreate(Bundle savedInstanceState) {
		// Registers this activity with ActivityUtil so exitApplication can close it; finish and
		// onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
		 // 注册第三方推送接口
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);
		// Preferences must be opened here, because every stored login value read below comes from
		// this file.
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		// 加载App配置信息
		this.loadAppConfig();
		
		sAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
		sPassword = setting.getString("USER_LOGIN_PASSWORD", "");
		faileTime = setting.getInt("USER_LOGIN_FAILE_TIME", 0);
		loginDate = setting.getString("USER_LOGIN_DATE", "");
		Uid=setting.getString("USER_LOGIN_ACCOUNT", "");
		nowDate = DateTimeUtil.getNowTime();
		
		// Seconds since the last login attempt; for example, an attempt at 08:00 one day and a
		// launch at 09:00 the next day gives 90000, which is at least 86400 and triggers a silent
		// re-login.
		int sec = DateTimeUtil.getSeconds(loginDate, nowDate).intValue();
		if(sec >= 24 * 60 * 60){
			// Defaults to true when the flag has never been written, so a stored account is
			// retried.
			isLogin = setting.getBoolean("USER_HAS_LOGIN", true);
			if(isLogin){
				String userType = setting.getString("USER_LOGIN_TYPE", "");
				// Type "1" re-logs in with account and password and "2" uses the mobile
				// one-account login; any other value skips the re-login.
				if("1".equals(userType)){
					loginTask = new LoginTask();
					loginTask.execute();
				}else if("2".equals(userType)){
					loginMobileTask = new LoginMobileTask(Uid);
					loginMobileTask.execute();
					Tools.printLog("进行了手机号码验证");
				}
			}
		}
		
		
		
		// Uses the count read from preferences above, because the background login's onPostExecute
		// runs only after onCreate returns; its new count therefore takes effect on a later
		// launch.
		if(faileTime >= 3){
			Intent login = new Intent(this, LoginTabActivity.class);
			startActivity(login);
			Toast.makeText(this, "您账号出现异常，请重新登录!", Toast.LENGTH_SHORT).show();
			// finish() does not leave onCreate, so the service start and label setup below still
			// run on this path too.
			finish();
		}else{
			handler = new NorbemexUIHandler();
			// Handled after onCreate returns, on the main looper; message 0 starts the version
			// check.
			handler.sendEmptyMessage(0);
		}
		
		// The location service is started on both branches above.
		Intent serviceIntent = new Intent(this, GPSLocationService.class);
		startService(serviceIntent);
		
		ConstantUtil.MAC = DeviceUtil.getMacAddress(this);
		
		txtAppName = (TextView) findViewById(R.id.txtAppName);
		String sAppName = DeviceUtil.getAppName(this);
		txtAppName.setText(sAppName);
		// Draws the app name in synthetic bold through its paint instead of through a bold
		// typeface.
		TextPaint tp = txtAppName.getPaint(); 
		tp.setFakeBoldText(true); 
		
		txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
		txtAppVersion.setText(DeviceUtil.getAppVersion(this));
	}
	
	
	/**
	 * 加载系统配置
	 */
	private void loadAppConfig(){
		// 获取当前配置信息
		String sConfigType = SharedPreferencesUtil.getString(this, "config_type", NorbemexEnumUtil.ConfigType.Using.toString());
		// Falls back to the Using mode when no config_type has been saved, so only an explicit
		// Testing value changes URLs.
		NorbemexEnumUtil.ConfigType configType = NorbemexEnumUtil.ConfigType.fromString(sConfigType);
		if(configType == NorbemexEnumUtil.ConfigType.Testing)
		{
			// Dns 服务地址
			String sDnsUrl = SharedPreferencesUtil.getString(this, "dns_url", "");
			ConstantUtil.DNS_SERVICE_URL = sDnsUrl;
			// 错误上传地址改到 Dns 地址所在的测试主机上
			String sErrorUrl = ConstantUtil.ERROR_UPLOAD_SERVICE_URL;
			int nDnsPath = sDnsUrl.indexOf("/", sDnsUrl.indexOf("://") + 3);
			String sDnsHost = nDnsPath < 0 ? sDnsUrl : sDnsUrl.substring(0, nDnsPath);
			ConstantUtil.ERROR_UPLOAD_SERVICE_URL = sDnsHost + sErrorUrl.substring(sErrorUrl.indexOf("/", sErrorUrl.indexOf("://") + 3));
			
			// 显示当前测试地址信息
			Toast.makeText(this, "当前模式为测试模式，dns地址为：" + ConstantUtil.DNS_SERVICE_URL, Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	private void jumpToMainActivit()
	{
		// finish also removes this activity from ActivityUtil's list before MainActivity starts.
		finish();
    	
    	Intent intent = new Intent(this, MainActivity.class);
    	startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		// The OK button's text works as the download state: "download now" starts a download,
		// "cancel download" stops one, and any other label (the install text set after a finished
		// download) reopens the installer.
		switch(v.getId())
		{
			case R.id.btnDownloadNow:
				// Locks the dialog so it cannot be dismissed while bytes are being written, and
				// swaps the label so the next click cancels.
				if(dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now)))
				{
					// 禁用取消按钮,设置提示框不可关闭
					dialog.setCancelButtonEnabled(false);
					dialog.setCancelable(false);
					// 显示进度条
					dialog.setProgressText("正在下载：00.0%");
					dialog.setProgressBarVisibility(View.VISIBLE);
					dialog.setProgress(0);
					// 改变按钮显示内容
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));
					// 开始下载
					downloadTask = new DownloadApkTask();
					downloadTask.execute();
				}
				else if(dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_cancel_download)))
				{
					// Cancelling interrupts the running task, and the partly written APK is then
					// deleted so a later compareApkFile check cannot pick it up.
					if(downloadTask != null && downloadTask.getStatus() == Status.RUNNING)
					{
						downloadTask.cancel(true);
					}
					String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
					NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(LauncherActivity.this) + sFileName);
					
					// 隐藏进度条
					dialog.setProgressBarVisibility(View.GONE);
					// 允许继续访问主界面
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					// 改变按钮显示内容
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				}
				else
				{
					// Reached when the label shows the install text, so a user who left the
					// installer can open it again.
					if(fileApk != null)
					{
						installApk(fileApk);
					}
				}
				break;
			case R.id.btnDealLater:
				// A force upgrade turns the later button into an exit; otherwise message 1
				// continues to the main screen without upgrading.
				if(response.getUpgradeStyle().toString().equals("force"))
				{
					dialog.dismiss();
					ActivityUtil.getInstance().exitApplication();
				}
				else
				{
					dialog.dismiss();
					handler.sendEmptyMessage(1);
				}
				break;
		}
	}
	
	
	/**
	 * 比较当前已下载的Apk文件与最新版本信息是否一致
	 * @param sFilePath 待比较Apk文件路径
	 * @param sVersion 待比较Apk的版本号
	 * @param sPackageName 当前安装包的包名
	 * @return true：一致  false:不一致
	 */
	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName)
	{
		// Reads the archive's package info; the file counts as the same only if both the package
		// name and the versionName match. An unreadable archive or any exception gives false, so
		// the APK is downloaded again.
		boolean isSame = false;
		try
		{
			PackageManager manager = this.getPackageManager();
			// 获取PackageInfo
			PackageInfo info = manager.getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
			if(info != null)
			{
				if(sPackageName.equals(info.packageName) && sVersion.equals(info.versionName))
				{
					isSame = true;
				}
			}
		}
		catch(Exception e)
		{
			isSame = false;
		}
		return isSame;
	}
	
	// 启动安装程序
	private void installApk(File file)
	{
		// Opens the system package installer on the file through a file URI and the APK MIME type.
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs only when the dialog is cancelable (back key or outside touch); it follows the same
		// rule as the later button, exiting on a force upgrade and otherwise continuing with
		// message 1.
		if(response.getUpgradeStyle().toString().equals("force"))
		{
			ActivityUtil.getInstance().exitApplication();
		}
		else
		{
			dialog.dismiss();
			handler.sendEmptyMessage(1);
		}
	}
	
	
	// 禁用返回按钮
	public void onBackPressed(){
		// Do Nothing
	}
	
	
	/**
	 * Cancels the background tasks and clears pending messages, so a delayed message 2 cannot open
	 * MainActivity after this activity is gone.
	 */
	public void onDestroy(){
		if(checkTask != null && checkTask.getStatus() == Status.RUNNING)
		{
			checkTask.cancel(true);
		}
		if(downloadTask != null && downloadTask.getStatus() == Status.RUNNING)
		{
			downloadTask.cancel(true);
		}
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}


	/**
	 * 关闭activity时，从activity列表中删除对象
	 */
	public void finish(){
		// Removes this activity from ActivityUtil's list before the framework finishes it.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	
	
	
	/**
	 * Re-logs in in the background with the stored account and password; its only effects are the
	 * failure count, the login date and the push tags.
	 */
	private class LoginTask extends AsyncTask<Object, Object, LoginResponse>
	{
		@Override
		protected void onPreExecute() {
			if(this.isCancelled()){ return; }
		}
		
		@Override
		protected LoginResponse doInBackground(Object... params) {
			// Stays null when no service URL is configured or the reply cannot be parsed;
			// onPostExecute counts null as a failure.
			LoginResponse response = null;
			
			// 定义登录请求
			LoginRequest request = new LoginRequest();
			request.setUserAccount(sAccount);
			request.setUserPassword(sPassword);
			// 设置推送ID
			request.setPushClicentId(DemoIntentService.ClientId);
			// 是否为新终端
			if(setting.getBoolean("IS_NEW_TERMINAL", true))
			{
				request.setIsNewTerminal(true);
			}
			// 客户端 IMEI 号
			request.setIMEI(DeviceUtil.getPhoneIMEI(LauncherActivity.this));
			// 客户端版本号
			request.setAppVersion(DeviceUtil.getAppVersion(LauncherActivity.this));
			// 客户端操作系统
			request.setClientOS("Android");
			// 客户端操作系统版本
			request.setOSVersion(DeviceUtil.getSDKVersion());
			// 制造商
			request.setManufacturer(DeviceUtil.getManufacturer());
			// 手机型号
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			// 分辨率
			request.setResolution(DeviceUtil.getResolution(LauncherActivity.this));
			// 网络类型(2G,3G等)
			request.setGeneration(DeviceUtil.getGeneration(LauncherActivity.this));
			//设置网络类型，如移动G3等
			request.setNetworkType(DeviceUtil.getNetworkType(LauncherActivity.this));
			// 运营商名称
			request.setOperatorName(DeviceUtil.getOperatorName(LauncherActivity.this));
			// 手机类型(CDMA、GSM等)
			request.setPhoneType(DeviceUtil.getPhoneType(LauncherActivity.this));
			// 漫游状态
			request.setRoamingStatus(DeviceUtil.getRoamingStatus(LauncherActivity.this));
			// 设置当前APN
			ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(LauncherActivity.this);
			if(apnInfo != null){
				request.setCurrentApn(apnInfo.getApn());
			}
			// 是否使用WiFi上网
			String connectNetwork = DeviceUtil.getConnectNetwork(LauncherActivity.this);
			if(connectNetwork.equals("WiFi")){
				request.setUsingWifi(true);
			}else{
				request.setUsingWifi(false);
			}
			
			// 提交登录请求
			String sServiceUrl = NetworkUtil.getServiceUrl(LauncherActivity.this, request.getTransCode(), "");
			// An empty URL skips the network call entirely, which leaves the response null.
			if(!sServiceUrl.equals(""))
			{
				String sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl, request.toXMLString(LauncherActivity.this));
				// 处理Response
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// The server may answer with a redirect URL; it is saved for this transaction code
				// so later requests go there directly, and the request is sent again once. Only
				// one redirect is followed.
				if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
				{
					// redirect
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LauncherActivity.this, request.getTransCode(), "", sServiceUrl);
					// 更新完地址信息后继续请求
					sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl, request.toXMLString(LauncherActivity.this));
				}
				
				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(LoginResponse result) {
			// The editor is taken before the cancel check, but nothing is committed when the task
			// was cancelled.
			SharedPreferences.Editor editor = setting.edit();
			
			if(this.isCancelled()){
				// 更新界面后不再执行下面操作
				return;
			}
			
			// A failure also stamps the login date, so the next silent retry waits another full
			// day after this attempt.
			if(result == null)
			{
				faileTime += 1;
				editor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
				editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
			}
			else
			{
				if(!result.getErrorCode().equals(""))
				{
					faileTime += 1;
					editor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
					editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
				}
				else
				{
					// Binds three push tags: the school id, the school id joined with the dept id,
					// and the account uid with hyphens removed (for example "ab-12-cd" becomes
					// "ab12cd").
					Tag[] tagParam = new Tag[3];  
					Tag tag1=new Tag();
					tag1.setName(result.getSchoolId());
					tagParam[0] = tag1;
					Tag tag2=new Tag();
					tag2.setName(result.getSchoolId()+result.getDeptId());
					tagParam[1]  = tag2;
					Tag tag3=new Tag();
					tag3.setName(result.getUserAccountUid().replace("-", ""));
					tagParam[2]  = tag3;
					// The login only counts as successful when the push SDK accepts the tags with
					// code 0; 20001 and every other code are counted as a failed login in the same
					// way.
					int i = PushManager.getInstance().setTag(LauncherActivity.this, tagParam, String.valueOf(System.currentTimeMillis()));
					boolean bSetTag = false;
					switch(i){
					case 0:
						bSetTag = true;
						break;
					case 20001:
						faileTime += 1;
						editor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
						editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
						break;
					default:
						faileTime += 1;
						editor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
						editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
						break;
					}
					// Only a successful tag binding resets the failure count to zero.
					if(bSetTag)
					{
						// 登录成功
						faileTime = 0;
						editor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
						editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
					}
					if(!result.getPopMsg().equals(""))
					{
					}
				}
			}
			// Writes all edits in one synchronous commit.
			editor.commit();

		}
		
	}
	
	
	
	
	/**
	 * One-account login keyed only by the stored account; it uses the same redirect handling and
	 * failure bookkeeping as LoginTask.
	 */
	private class LoginMobileTask extends AsyncTask<Object,Object,UserSwitchOneAccountLoginResponse>{
		private String userLoginableUid="";
		public LoginMobileTask(String uid) {
			super();
			this.userLoginableUid=uid;
		}
		@Override
		protected UserSwitchOneAccountLoginResponse doInBackground(Object... params) {
			UserSwitchOneAccountLoginResponse switchResponse=null;
			//初始化登录请求参数对象
			SwitchOneAccountLoginRequest switchALRequest=new SwitchOneAccountLoginRequest();
			//发送一键登录数据
			switchALRequest.setUser_account(userLoginableUid);
			// Logs the request XML before it is sent.
			Tools.printLog("登录发送的数据:"+switchALRequest.toXMLString(LauncherActivity.this));
			
			String sServiceUrl = NetworkUtil.getServiceUrl(LauncherActivity.this, switchALRequest.getTransCode(), "");
			
			if(!sServiceUrl.equals("")){
				String sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl, switchALRequest.toXMLString(LauncherActivity.this));
				//对得到的数据进行处理
				BaseResponse baseRresponse=XMLHandlerUtil.getBaseResponse(sResponse);
				if(baseRresponse!=null&&!baseRresponse.getRedirectUrl().equals("")){
					//redirect
					sServiceUrl=baseRresponse.getRedirectUrl();
				    NetworkUtil.setServiceUrl(LauncherActivity.this, switchALRequest.getTransCode(), "", sServiceUrl);
					//更新完地址信息后继续请求
					sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl, switchALRequest.toXMLString(LauncherActivity.this));
				}
				Tools.printLog("获取的数据"+sResponse);
				switchResponse=XMLHandlerUtil.getUserSwitchOneAccountLoginResponse(sResponse);
			}
		
			return switchResponse;
		}
		
		@Override
		protected void onPostExecute(UserSwitchOneAccountLoginResponse result) {//更新数据
			SharedPreferences.Editor sEditor=setting.edit(); //获取editor对象
			
			// A cancelled task returns before any edit, so the stored count and date stay
			// unchanged.
			if(this.isCancelled()){ return; }
			if(result==null){//登录失败
				faileTime+=1;
				sEditor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
				sEditor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
			}else{
				if(!result.getErrorCode().equals("")){//登录失败
					faileTime+=1;
					sEditor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
					sEditor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
				}else{//登录成功
						// The flag stays false unless setTag returns 0, so the reset below runs
						// only after the tags were accepted.
						boolean bSetTag = false;
						//开始绑定新的用户信息
						Tag[] tagParam = new Tag[3];  
						Tag tag1=new Tag();
						tag1.setName(result.getSchoolId());
						tagParam[0] = tag1;
						Tag tag2=new Tag();
						tag2.setName(result.getSchoolId()+result.getDeptId());
						tagParam[1]  = tag2;
						Tag tag3=new Tag();
						tag3.setName(result.getUserAccountUid().replace("-", ""));
						tagParam[2]  = tag3;
						int i = PushManager.getInstance().setTag(LauncherActivity.this, tagParam, String.valueOf(System.currentTimeMillis()));
						switch(i){
						case 0:
							bSetTag = true;
							break;
						case 20001:
							faileTime+=1;
							sEditor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
							sEditor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
							break;
						default:
							faileTime+=1;
							sEditor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
							sEditor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
							break;
						}
					if(bSetTag)
					{
						// 登录成功
						faileTime = 0;
						sEditor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
						sEditor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
					}
				}
			}
			if(result != null && !result.getPopMsg().equals("")){
			}
			// A null result, an error code and a rejected tag binding all end here with the
			// incremented count saved.
			sEditor.commit();
		}
	}
	
	
	
	
	/**
	 * Sends the device description to the startup service and leaves the upgrade decision in the
	 * shared response field for onPostExecute.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params) {
			// 定义升级版本请求
			AppStartupRequest request = new AppStartupRequest();
			
			// 是否为新终端
			if(setting.getBoolean("IS_NEW_TERMINAL", true))
			{
				request.setIsNewTerminal(true);
			}
			
			
			// Cancellation checks between the steps let onDestroy stop the work early; the task
			// returns null on every path.
			if(!this.isCancelled()){
				// 客户端 IMEI 号
				request.setIMEI(DeviceUtil.getPhoneIMEI(LauncherActivity.this));
				
				// 客户端版本号
				request.setAppVersion(DeviceUtil.getAppVersion(LauncherActivity.this));
				
				// 客户端操作系统
				request.setClientOS("Android");
				
				// 客户端操作系统版本
				request.setOSVersion(DeviceUtil.getSDKVersion());
				
				// 制造商
				request.setManufacturer(DeviceUtil.getManufacturer());
				
				// 手机型号
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				
				// 分辨率
				request.setResolution(DeviceUtil.getResolution(LauncherActivity.this));
				
				// 网络类型(2G,3G等)
				request.setGeneration(DeviceUtil.getGeneration(LauncherActivity.this));
				
				//设置网络类型，如移动G3等
				request.setNetworkType(DeviceUtil.getNetworkType(LauncherActivity.this));
				
				// 运营商名称
				request.setOperatorName(DeviceUtil.getOperatorName(LauncherActivity.this));
				
				// 手机类型(CDMA、GSM等)
				request.setPhoneType(DeviceUtil.getPhoneType(LauncherActivity.this));
				
				// 漫游状态
				request.setRoamingStatus(DeviceUtil.getRoamingStatus(LauncherActivity.this));
				
				// 设置当前APN
				ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(LauncherActivity.this);
				if(apnInfo != null){
					request.setCurrentApn(apnInfo.getApn());
				}
				
				if(this.isCancelled()){ return null; }
				
				// 是否使用WiFi上网
				String connectNetwork = DeviceUtil.getConnectNetwork(LauncherActivity.this);
				if(connectNetwork.equals("WiFi")){
					request.setUsingWifi(true);
				}else{
					request.setUsingWifi(false);
				}
				
				if(this.isCancelled()){ return null; }
				
				// 提交请求
				String sServiceUrl = NetworkUtil.getServiceUrl(LauncherActivity.this, request.getTransCode(), "");
				if(!sServiceUrl.equals("")){
					String sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl, request.toXMLString(LauncherActivity.this), 1000, 1500);
					// 处理Response
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// Follows one redirect, saves it for this transaction code, and sends the
					// request again, as the login tasks do.
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
					{
						// redirect
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(LauncherActivity.this, request.getTransCode(), "", sServiceUrl);
						// 更新完地址信息后继续请求
						sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl, request.toXMLString(LauncherActivity.this), 1000, 1500);
					}
					// Replaces the shared response; it is null when parsing fails.
					response = XMLHandlerUtil.getUpgradeResponse(sResponse);
				}
				
				// Any parsed reply marks this device as known by clearing IS_NEW_TERMINAL, and
				// applies a MAC address the server sends back.
				if(response != null && !this.isCancelled()){
					if(!response.getNewMacAddress().equals("")){
						DeviceUtil.setMacAddress(LauncherActivity.this, response.getNewMacAddress());
					}
					
					SharedPreferences.Editor editor = setting.edit();
					editor.putBoolean("IS_NEW_TERMINAL", false);
					editor.commit();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			if(!this.isCancelled())
			{
				// An upgrade style other than None opens the upgrade dialog; a missing response,
				// such as after a failed request, continues to the main screen.
				if(response != null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None)
				{
					handler.sendEmptyMessage(3);
				}
				else
				{
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Downloads the APK named in response, or reuses a matching copy, and stores it in fileApk;
	 * onPostExecute then starts the installer.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params) {
			if(!this.isCancelled())
			{
				// 下载更新文件
				fileApk = downloadApkFile();
			}
			return null;
		}
		
		private File downloadApkFile()
        {
            File targetFile = null;
            // The download goes to external storage, so an unmounted card leads to message 7.
            String sSdCard = Environment.getExternalStorageState();
            if(!this.isCancelled())
            {
            	if(sSdCard.equals(Environment.MEDIA_MOUNTED))
            	{
                    try
                    {
                    	if(!this.isCancelled())
                    	{
                    		// 获取下载目录
                    		File externalPath = new File(ConstantUtil.getNewApplicationDownloadPath(LauncherActivity.this));
                    		// Creates the download directory if it does not exist yet.
                    		if(externalPath == null || !externalPath.exists())
                    		{
                    			// 创建目录
                    			externalPath.mkdirs();
                    		}
                    		
                    		// 获取APK文件名
                    		String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
    	                    
    	                    // 目标文件路径
    	                    targetFile = new File(ConstantUtil.getNewApplicationDownloadPath(LauncherActivity.this) + sFileName);
    	                    
    	                    // A file already on disk with the expected package and version is
    	                    // reused; message 4 shows it as complete and it is returned without
    	                    // any network call.
    	                    if(targetFile.exists() && compareApkFile(targetFile.getPath(), response.getAppVersion(), getPackageName()))
    	                    {
    	                    	// 若重复下载，则直接返回已下载文件
    	                    	handler.sendEmptyMessage(4);
    	                    }
    	                    else
    	                    {
    	                    	// URL转码
    	                    	String sUrl = URLEncoder.encode(response.getAppUrl(), "UTF-8").replaceAll("\\+", "%20");
    	                    	sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
    	                    	URL url = new URL(sUrl);
    	                    	// 打开连接
    		                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    		                    conn.setConnectTimeout(10000);
    		                    
    		                    // The total length becomes the progress bar maximum; handler case
    		                    // 5 treats reaching it as done. HttpURLConnection reports -1 when
    		                    // the length is unknown.
    		                    int nTotal = conn.getContentLength();
    		                    dialog.setProgressMax(nTotal);
    		                    
    		                    if(!this.isCancelled())
    		                    {
    		                    	// 获取输入流
        		                    InputStream is = conn.getInputStream();
        		                    
        		                    if(!this.isCancelled())
        		                    {
        		                    	// 如果已经存在该文件则先删除
        		                    	targetFile.delete();
        		                    	
        		                    	// 文件输出流
        		                    	FileOutputStream fos = new FileOutputStream(targetFile);
        		                    	BufferedInputStream bis = new BufferedInputStream(is);
        		                    	byte[] buffer = new byte[1024];
        		                    	int nLength = 0;
        		                    	nProgerss = 0;
        		                    	
        		                    	// 开始下载
        		                    	while((nLength = bis.read(buffer)) != -1)
        		                    	{
        		                    		// Cancelling stops the loop but leaves the partial
        		                    		// file; the cancel branch of onClick deletes it.
        		                    		if(this.isCancelled()){ break; }
        		                    		
        		                    		fos.write(buffer, 0, nLength);
        		                    		nProgerss = nProgerss + nLength;
        		                    		// For example, 512000 of 2048000 bytes gives 25.0,
        		                    		// shown as "25.0%"; the trailing empty argument is not
        		                    		// used by the format.
        		                    		sProgress = String.format("%2.1f", (float) nProgerss / nTotal * 100, "") + "%";
        		                    		
        		                    		// 通知进度变更
    		                    			handler.sendEmptyMessage(5);
        		                    	}
        		                    	fos.close();
        		                    	bis.close();
        		                    	is.close();
        		                    }
        		                    else
        		                    {
        		                    	is.close();
        		                    	targetFile = null;
        		                    }
    		                    }
    		                    else
    		                    {
    		                    	targetFile = null;
    		                    }
    	                    }
                    	}
                    	else
                    	{
                    		targetFile = null;
                    	}
                    }
                    catch(Exception e)
                    {
                    	// Any failure while connecting or writing resets the dialog through
                    	// message 6 and returns no file.
                    	handler.sendEmptyMessage(6);
                        targetFile = null;
                    }
            	}
            	else
            	{
            		// Without mounted external storage nothing is downloaded, and message 7 tells
            		// the user.
            		handler.sendEmptyMessage(7);
            		targetFile = null;
            	}
            }
            else
            {
            	targetFile = null;
            }
            return targetFile;
        }
		
		@Override
		protected void onPostExecute(Object result) {
			// After a successful download the dialog becomes dismissible again and its OK label
			// becomes the install text, which routes later clicks to the install branch of
			// onClick.
			if(!this.isCancelled())
			{
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if(fileApk != null)
				{
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}
	
	
	/**
	 * Runs on the main thread and handles the codes the activity and its tasks send: 0 starts the
	 * check, 1 cleans up, 2 opens the main screen, 3 shows the upgrade dialog, 4 and 5 show
	 * progress, and 6 and 7 report download errors.
	 */
	private class NorbemexUIHandler extends Handler
	{
		// 更新UI
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 0:
					// Records the start time that case 1 measures against.
					sCheckTime = DateTimeUtil.getNowMsTime();
					checkTask = new CheckVersionTask();
					checkTask.execute();
					break;
				case 1:
					// 删除临时请求缓存
					SQLiteDBUtil.getInstance(LauncherActivity.this).delTempRequestCache();
					// 删除过期缓存
					SQLiteDBUtil.getInstance(LauncherActivity.this).delExpiredImageCache();
					SQLiteDBUtil.getInstance(LauncherActivity.this).delExpiredFileCache();
					SQLiteDBUtil.getInstance(LauncherActivity.this).delExpiredVideoCache();
					NorbemexFileUtil.delDirectory(ConstantUtil.getImageTempSavePath(LauncherActivity.this));
					
					// 总共耗时
					int nUseTime = DateTimeUtil.getMilliSeconds(sCheckTime, DateTimeUtil.getNowMsTime());
					// Keeps the splash visible for 2000 ms in total: a check that took 700 ms
					// waits another 1300 ms, and one that took 2500 ms gives -500 and moves on at
					// once.
					int nStayTime = 2000 - nUseTime;
					if(nStayTime > 0)
					{
						// 不足2秒钟，等待剩余时间后关闭启动页面
						handler.sendEmptyMessageDelayed(2, nStayTime);
					}
					else
					{
						// 超过2秒钟，立即关闭启动页面
						handler.sendEmptyMessage(2);
					}
					break;
				case 2:
					// 进入App
					jumpToMainActivit();
					break;
				case 3:
					// 将要升级的版本信息写入本地
					SharedPreferences.Editor editor = setting.edit();
					// Saves the offered version before the dialog is shown.
					editor.putString("UPGRADE_VERSION", response.getAppVersion());
					editor.commit();
					// 弹出客户端升级提示框
					dialog  = new DialogUtil.UpgradeDialog(LauncherActivity.this);
					String sDetail = "最新版本：<br/>" + response.getAppVersion();
					if(!response.getAppDetail().equals(""))
					{
						sDetail += "<br/><br/>更新内容：<br/>" + response.getAppDetail();
					}
					dialog.setUpgradeDetail(sDetail);
					// For a force upgrade the cancel button is labelled as exiting the app,
					// matching onClick and onCancel.
					if(response.getUpgradeStyle().toString().equals("force"))
					{
						dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
					}
					// Both buttons and the cancel event are routed back to this activity's onClick
					// and onCancel.
					dialog.setOkClickListener(LauncherActivity.this);
					dialog.setCancelClickListener(LauncherActivity.this);
					dialog.setOnCancelListener(LauncherActivity.this);
					dialog.show();
					break;
				case 4:
					// 设置进度条
					dialog.setProgressText("下载完成(100.0%)");
					// Fills the bar to its maximum, both for a reused file and when case 5 detects
					// that all bytes have arrived.
					dialog.setProgress(dialog.getProgressMax());
					break;
				case 5:
					// 更新进度
					if(nProgerss >= dialog.getProgressMax())
					{
						// 调用下载完成状态
						handler.sendEmptyMessage(4);
					}
					else
					{
						dialog.setProgressText("正在下载：" + sProgress);
						dialog.setProgress(nProgerss);
					}
					break;
				case 6:
					// Resets the OK label to "download now" so the next click starts a fresh
					// download, and lets the user dismiss the dialog again.
					dialog.setProgressText("下载失败，请重试！");
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					break;
				case 7:
					// Same reset as case 6, with a message saying that external storage is
					// unavailable.
					dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					break;
			}
		}
	}
	
}
