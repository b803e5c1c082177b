/*
 * Drives a phone-number login with an SMS verification code, then lets the user pick one of the
 * accounts tied to that number. Four AsyncTasks chain the flow. GetVerifcationTask requests the
 * code. MobileLoginTask checks number and code, and on success starts LoadingUserAccountTask,
 * which downloads CSV files describing the account list and fills a wheel picker in a dialog. The
 * picker's OK button runs SwitchUserAccountTask, which sets push tags, stores the session in
 * SharedPreferences, clears cached screens and opens MainActivity. The tasks share the activity's
 * fields, such as the phone number, the request/response pair and the CSV paths, so each step
 * depends on the one before having run.
 */
package com.norbemex.wisdom.teaching.basic.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.teaching.message.request.GetVerificRequest;
import com.norbemex.wisdom.teaching.message.request.MobileLoginRequest;
import com.norbemex.wisdom.teaching.message.request.SwitchOneAccountLoginRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.LoginResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchOneAccountLoginResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexCountDownButton;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelViewHelper;

import java.util.ArrayList;
import java.util.UUID;

public class LoginMobileActivity extends Activity implements OnClickListener {
	/**
	 * Each task field holds the latest run, so a repeated click or onDestroy can cancel a run that
	 * is still RUNNING before a new one replaces it.
	 */
	private LoadingUserAccountTask loadingAccountTask;
	private MobileLoginTask mobileVerificLoginTask;
	private SwitchUserAccountTask switchOneAccountTask;
	private GetVerifcationTask getVerifactionTask;
	
	/**
	 * Written on the UI thread in onClick and read later inside the background tasks'
	 * doInBackground, so they must be set before a task is executed.
	 */
	private String sMobileNumber;
	private String sVerifNumber;
	
	/**
	 * On a successful account switch this receives the session keys, such as USER_HAS_LOGIN and
	 * USER_LOGIN_ACCOUNT_UID.
	 */
	private SharedPreferences setting; // 配置文件对象
	/**
	 * Filled from the first template-data CSV in LoadingUserAccountTask and turned into picker
	 * rows by loadDataInfo.
	 */
	private ArrayList<UserAccountSwitchInfo> UAInfoList;
	private DialogUtil.LoadingDialog loadingDialog;
	private ProgressDialog pd;
	
	private EditText edtMobile;
	private EditText edtVerifaction;
	
	private NorbemexCountDownButton getVerifcButton;
	
	private Button btnLogin;
	
	/**
	 * These three arrays are parallel: index i in each matches wheel item i, which is how the OK
	 * handler maps the selection back to an account.
	 */
	private String[] userAccount; // 账号选择列表显示文本
	private String[] userAccountName; // 账号名称
	private String[] userAccountUid; // 账号标识
	/**
	 * Created on each login click before MobileLoginTask runs, because loadDataInfo and both
	 * picker click handlers use it once the account list arrives.
	 */
	private DialogUtil.TeachCourseDialog tcDialog;
	private NorbemexWheelViewHelper wheelHelper;
	
	/**
	 * Set by downloadCsvFile and read back in LoadingUserAccountTask; the template-data path may
	 * hold several paths joined by "|".
	 */
	private String sTCGeneralPath = "";
	private String sTCTemplateAttrPath = "";
	private String sTCTemplateDataPath = "";
	private String sTCCommand = "";
	private String sTCAction = "";
	private String sTCParameter = ""; // 请求参数
	private UIShowRequest tcRequest;
	private UIShowResponse tcResponse;
	/**
	 * Reset to false at the start of every account-list load, so cacheRequestTemp runs at most
	 * once per load.
	 */
	private boolean bTCCacheFile = false; // 是否已经缓存数据
	/**
	 * In seconds; loadGeneralInfo converts the configured value.
	 */
	private int nTCCacheDuration; // 缓存时间长度
	private boolean bTCDownloadResult = false; // CSV文件下载结果
	
	private ArrayList<GeneralCsvInfo> tcGeneralList;
	private ArrayList<TemplateAttrCsvInfo> tcTemplateAttrList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil first; finish and onDestroy both remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_mobile_activity);

		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtVerifaction = (EditText) findViewById(R.id.edtVerifaction);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		getVerifcButton = (NorbemexCountDownButton) findViewById(R.id.getVerifrcation);

		btnLogin.setOnClickListener(this);
		getVerifcButton.setOnClickListener(this);
		
		// Prefills the number saved the last time a verification code was requested.
		String iphoneNumber=SharedPreferencesUtil.getString(LoginMobileActivity.this, "USER_IPHONE_NUMBER", "");
		edtMobile.setText(iphoneNumber);

		// One dialog is shared by MobileLoginTask, LoadingUserAccountTask and
		// SwitchUserAccountTask: each shows it in onPreExecute and the flow dismisses it when it
		// ends.
		loadingDialog = new DialogUtil.LoadingDialog(this);
		loadingDialog.setText("正在请求...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnLogin:
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected.
			sMobileNumber = edtMobile.getText().toString().trim();
			sVerifNumber = edtVerifaction.getText().toString().trim();
			if (sMobileNumber.equals("") || sVerifNumber.equals("")) {
				Toast.makeText(this, "手机号码或验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			else{
				// Cancelling a still-running login keeps a late result from an earlier attempt
				// from racing the new one.
				if (null != mobileVerificLoginTask
						&& mobileVerificLoginTask.getStatus() == Status.RUNNING) {
					mobileVerificLoginTask.cancel(true);
				}
				tcDialog = new DialogUtil.TeachCourseDialog(this);
				
				mobileVerificLoginTask = new MobileLoginTask();
				mobileVerificLoginTask.execute();
			}
			break;
		case R.id.getVerifrcation:
			sMobileNumber = edtMobile.getText().toString().trim();
			if(sMobileNumber.equals("")){
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			else{
				if(null != getVerifactionTask && getVerifactionTask.getStatus()==Status.RUNNING)
				{
					getVerifactionTask.cancel(true);
				}
				// The countdown starts before the request is sent; GetVerifcationTask calls
				// interruptThread on the button when sending fails.
				getVerifcButton.startCountDown();
				// Saved here so the next onCreate can prefill the number field.
				SharedPreferencesUtil.putString(LoginMobileActivity.this, "USER_IPHONE_NUMBER", sMobileNumber);
				getVerifactionTask = new GetVerifcationTask();
				getVerifactionTask.execute();
			}
			
			break;
		}
	}
	
	// 显示可登录用户列表
	private void showLoginableAccountList()
	{
		// Reached only after a successful MobileLoginTask; any earlier list load still running is
		// cancelled so only one writes the shared tc fields.
		if (null != loadingAccountTask
				&& loadingAccountTask.getStatus() == Status.RUNNING) {
			loadingAccountTask.cancel(true);
		}
		
		loadingAccountTask = new LoadingUserAccountTask();
		loadingAccountTask.execute();
	}
	
	/**
	 * Downloads the general, template-attribute and template-data CSVs named in tcResponse into
	 * the cache directory under one random UUID, records them in SQLite, and returns whether every
	 * download succeeded.
	 */
	private boolean downloadCsvFile()
	{
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		boolean bTemplateDataResult = true;
		
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String sTemplateDataFileName;
		String[] sTemplateDataFileNameArr = new String[tcResponse.getTemplateDataCsvList().size()];
		
		sTCGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTCTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTCTemplateDataPath = "";
		
		for(int i=0; i < tcResponse.getTemplateDataCsvList().size(); i++)
		{
			// For example, with UUID u and two data files this gives template_data_u1.csv and
			// template_data_u2.csv, and sTCTemplateDataPath becomes
			// "<cache>template_data_u1.csv|<cache>template_data_u2.csv".
			sTemplateDataFileName = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataFileNameArr[i] = sTemplateDataFileName;
			sTCTemplateDataPath = sTCTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileName;
			if(i < (tcResponse.getTemplateDataCsvList().size() - 1))
			{
				sTCTemplateDataPath = sTCTemplateDataPath + "|";
			}
		}
		
		// The target paths are computed before these downloads, so sTCGeneralPath and the others
		// are set even if a download fails.
		bGeneralResult = NetworkUtil.downloadFile(this, tcResponse.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, tcResponse.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for(int i=0; i < tcResponse.getTemplateDataCsvList().size(); i++)
		{
			// Stops at the first failed data file, so later files are not attempted.
			if(!NetworkUtil.downloadFile(this, tcResponse.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNameArr[i]))
			{
				bTemplateDataResult = false;
				break;
			}
		}
		
		// 缓存地址
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, tcRequest, sTCGeneralPath, sTCTemplateAttrPath, sTCTemplateDataPath, DateTimeUtil.getNowTime(), nTCCacheDuration);
		
		// The SQLite row above is written whatever the outcome. addRequestTemp gets the
		// nTCCacheDuration held at that moment, since loadGeneralInfo only updates it afterwards.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	// 加载GeneralCsvInfo数据
	private void loadGeneralInfo()
	{
		// Reads the cache settings from the general CSV rows. Without a "缓存时长" row the duration
		// stays at two weeks, 1,209,600 seconds, and nothing further is cached.
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo fCInfo;
		
		// 默认缓存两周
		nTCCacheDuration = 2 * 7 * 24 * 60 * 60;
		
		// If a key appears more than once, the last row wins.
		for(int i = 0; i < tcGeneralList.size(); i++)
		{
			fCInfo = tcGeneralList.get(i);
			if(fCInfo.getKey().equals("缓存时长"))
			{
				sCacheDuration = fCInfo.getValue();
			}
			else if(fCInfo.getKey().equals("时长单位"))
			{
				sDurationUnit = fCInfo.getValue();
			}
		}
		
		// 缓存模板数据
		if(!sCacheDuration.equals("") && !bTCCacheFile)
		{
			// Throws NumberFormatException if the value is not an integer. Example: value "3" with
			// unit "天" gives 3 × 86400 = 259,200 seconds; any other unit leaves the number as-is,
			// in seconds.
			nTCCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天"))
			{
				nTCCacheDuration = nTCCacheDuration * 24 * 60 * 60;
			}
			
			// The flag is set before caching, so a second call within the same load skips
			// cacheRequestTemp.
			bTCCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(tcRequest, nTCCacheDuration);
		}
	}
	
	// 加载TemplateAttrCsvInfo数据
	private void loadTemplateAttrInfo()
	{
		for(int i = 0; i < tcTemplateAttrList.size(); i++)
		{
			
		}
	}
	
	// 加载数据
	private void loadDataInfo()
	{
		// Builds the picker rows from UAInfoList and shows them in tcDialog; with an empty list it
		// only shows a toast.
		UserAccountSwitchInfo UACInfo;
		
		if(UAInfoList.size() > 0)
		{
			userAccount = new String[UAInfoList.size()];
			userAccountUid = new String[UAInfoList.size()];
			userAccountName = new String[UAInfoList.size()];
			// Defaults to the first row; the last row flagged "Y" wins if several are flagged.
			int nSelect = 0;
			for(int i = 0; i < UAInfoList.size(); i++)
			{
				UACInfo = UAInfoList.get(i);
				userAccount[i] = UACInfo.getUserAccount() + " " + UACInfo.getUserName();
				userAccountName[i] = UACInfo.getUserAccount();
				userAccountUid[i] = UACInfo.getUserAccount();
				// 默认选择
				if(UACInfo.getSelected().equals("Y"))
				{
					nSelect = i;
				}
			}
			
			// The view is inflated with a null parent, so it is sized only by the wheel helper and
			// the dialog it is attached to.
			View pickerview = LayoutInflater.from(this).inflate(R.layout.norbemex_wheel_view, null);
			((TextView) pickerview.findViewById(R.id.switch_text)).setText("请选择登录账号");
			wheelHelper = new NorbemexWheelViewHelper(this, pickerview);
			// The helper needs the screen height before initData and refresh are called below.
			wheelHelper.screenheight = DeviceUtil.getScreenHeight(this);
			
			pickerview.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (null != switchOneAccountTask
							&& switchOneAccountTask.getStatus() == Status.RUNNING) {
						switchOneAccountTask.cancel(true);
					}
					
					// The selection is read when OK is pressed, not when the picker opens, so it
					// reflects where the user scrolled.
					switchOneAccountTask = new SwitchUserAccountTask(userAccountUid[wheelHelper.getSelectItem()], userAccountName[wheelHelper.getSelectItem()]);
					switchOneAccountTask.execute();
					// 关闭窗口
					tcDialog.dismiss();
				}
			});
			pickerview.findViewById(R.id.imgBg).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 关闭窗口
					tcDialog.dismiss();
				}
			});
			tcDialog.setWheelHelper(wheelHelper);
			// initData must come before refresh, and the dialog is shown last so it opens with the
			// list already filled.
			wheelHelper.initData(userAccount, nSelect);
			wheelHelper.refresh();
			tcDialog.show();
		}
		else
		{
			// Also reached when the CSV holds no account rows.
			Toast.makeText(this, "没有获取到相关的账号列表信息", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Posts a GetVerificRequest for sMobileNumber so the server sends an SMS code, and reports the
	 * result in a toast.
	 */
	private class GetVerifcationTask extends
			AsyncTask<Object, Object, BaseResponse> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The progress dialog can be cancelled by the user, and its cancel listener also
				// cancels this task, so onPostExecute then does nothing.
				pd = ProgressDialog.show(LoginMobileActivity.this, null,
						"正在提交请求..", true, true);
				pd.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						GetVerifcationTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// When no service URL is configured, this returns a fresh BaseResponse instead of
			// null, so the null branch in onPostExecute is reached only when parsing the reply
			// yields null.
			BaseResponse response = new BaseResponse();
			GetVerificRequest request = new GetVerificRequest();

			request.setMsisdn(sMobileNumber);

			String sResponse = "";
			String sServiceUrl = NetworkUtil
					.getServiceUrl(LoginMobileActivity.this, request.getTransCode(),
							"");

			// Every task here follows the same pattern: post once, and if the reply carries a
			// redirect URL, store it for this transaction code so later calls go straight there,
			// then post once more. Only one redirect is followed.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this,
						sServiceUrl, request.toXMLString(LoginMobileActivity.this));

				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (null != baseRresponse
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this,
							request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this,
							sServiceUrl, request.toXMLString(LoginMobileActivity.this));
				}

				response = XMLHandlerUtil.getBaseResponse(sResponse);
			}

			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {
				if (null != pd)
					pd.dismiss();

				// Each failure branch interrupts the button's countdown, which started in onClick.
				if (null == result) {
					getVerifcButton.interruptThread();
					Toast.makeText(LoginMobileActivity.this, "发送失败，请检查网络",
							Toast.LENGTH_SHORT).show();
				} else if (result.getErrorCode().equals("")) {
					Toast.makeText(LoginMobileActivity.this, "发送成功,请留意短信。",
							Toast.LENGTH_SHORT).show();
				} else {
					getVerifcButton.interruptThread();
					Toast.makeText(LoginMobileActivity.this,
							"发送失败:" + result.getErrorString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	
	
	// 手机号码登陆 异步任务
	private class MobileLoginTask extends
			AsyncTask<Object, Object, LoginResponse> {
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				loadingDialog.show();
			}
		}

		@Override
		protected LoginResponse doInBackground(Object... params) {
			// Returns null when no service URL is configured or the reply cannot be parsed;
			// onPostExecute treats null as a network failure.
			LoginResponse response = null;
			MobileLoginRequest request = new MobileLoginRequest();

			// Marks this device as a new terminal; SwitchUserAccountTask later stores
			// IS_NEW_TERMINAL as false.
			request.setIs_new_terminal("Y");
			request.setMsisdn(sMobileNumber);
			request.setVerification_code(sVerifNumber);

			String sResponse = "";
			String sServiceUrl = NetworkUtil
					.getServiceUrl(LoginMobileActivity.this, request.getTransCode(),
							"");

			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this,
						sServiceUrl, request.toXMLString(LoginMobileActivity.this));

				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (null != baseRresponse
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this,
							request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this,
							sServiceUrl, request.toXMLString(LoginMobileActivity.this));
				}

				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}

			return response;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			if(!isCancelled()){
				if (null == result) {
					if(null != loadingDialog)
					{
						loadingDialog.dismiss();
					}
					Toast.makeText(LoginMobileActivity.this, "登录失败：网络连接异常",
							Toast.LENGTH_SHORT).show();
				} else if (!result.getErrorCode().equals("")) {
					if(null != loadingDialog)
					{
						loadingDialog.dismiss();
					}
					Toast.makeText(LoginMobileActivity.this,
							"登录失败：" + result.getErrorString(),
							Toast.LENGTH_SHORT).show();
				} else {
					// The loading dialog is left open on success. LoadingUserAccountTask shows the
					// same dialog and dismisses it when it finishes.
					showLoginableAccountList();
				}
			}
		}
	}

	// 加载用户列表
	private class LoadingUserAccountTask extends
			AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				loadingDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// These shared flags and request fields are reset at every run, so state from an
			// earlier load does not leak into loadGeneralInfo.
			bTCCacheFile = false;
			bTCDownloadResult = false;
			sTCCommand = "ui_show";
			sTCAction = "vcode_query_user_account_list";
			sTCParameter = "msisdn=" + sMobileNumber;
			
			tcRequest = new UIShowRequest();
			tcRequest.setTransCode(sTCCommand);
			tcRequest.setAction(sTCAction);
			tcRequest.setParameter(sTCParameter);

			String sResponse = "";
			String sServiceUrl = NetworkUtil
					.getServiceUrl(LoginMobileActivity.this, tcRequest.getTransCode(),
							tcRequest.getAction());

			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this,
						sServiceUrl, tcRequest.toXMLString(LoginMobileActivity.this));

				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (null != baseRresponse
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this, tcRequest.getTransCode(),
							tcRequest.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this,
							sServiceUrl, tcRequest.toXMLString(LoginMobileActivity.this));
				}
			}

			// Checks cancellation between network steps, so a cancelled load skips the CSV
			// downloads and file reads.
			if(isCancelled()) {return false;}
			
			tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
			
			// An empty general CSV URL means nothing is downloaded and the task returns false,
			// which the UI reports as a load failure.
			if(null != tcResponse && !tcResponse.getGeneralCsv().equals(""))
			{
				// 下载CSV文件，并且按照配置缓存
				bTCDownloadResult = downloadCsvFile();
			}
			
			if(isCancelled()) {return false;}
			
			if(bTCDownloadResult)
			{
				tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
				tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
				
				// Only the first template-data file is read as the account list; any further files
				// are downloaded but not read here.
				if(sTCTemplateDataPath.split("\\|").length > 0)
				{
					UAInfoList = NorbemexFileUtil.readUserAccountSwitchInfo(sTCTemplateDataPath.split("\\|")[0]);
				}
			}
			
			return bTCDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The three load steps run in order on the UI thread: general settings, template
			// attributes, then the picker.
			if(!isCancelled()){
				loadingDialog.dismiss();
				if(result)
				{
					// 处理General数据
					loadGeneralInfo();
					// 处理TemplateAttr数据
					loadTemplateAttrInfo();
					// 显示可登录的用户列表
					loadDataInfo();
				}
				else
				{
					Toast.makeText(LoginMobileActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * On cancellation AsyncTask calls this instead of onPostExecute, so neither the dialog
		 * dismissal nor the list handling runs.
		 */
		@Override
		protected void onCancelled() {
		}
	}
	
	// 切换用户登陆 异步任务
	private class SwitchUserAccountTask extends
			AsyncTask<Object, Object, UserSwitchOneAccountLoginResponse> {
		/**
		 * The account identifier sent to the server and the account name later stored as
		 * USER_LOGIN_ACCOUNT, both taken from the picker row.
		 */
		private String userLoginableUid = "";
		private String username = "";
		
		public SwitchUserAccountTask(String uid,String un){
			this.userLoginableUid=uid;
			this.username=un;
		}
		
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				loadingDialog.show();
			}
		}

		@Override
		protected UserSwitchOneAccountLoginResponse doInBackground(
				Object... params) {		
			UserSwitchOneAccountLoginResponse result = null;
			SwitchOneAccountLoginRequest switchALRequest = new SwitchOneAccountLoginRequest();
			
			// Only the account identifier is sent; the server reply supplies the user, school and
			// department details stored on success.
			switchALRequest.setUser_account(userLoginableUid);
			
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginMobileActivity.this, 
					switchALRequest.getTransCode(), "");
			
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
						switchALRequest.toXMLString(LoginMobileActivity.this));
				
				BaseResponse br = XMLHandlerUtil.getBaseResponse(sResponse);
				if (null != br && !br.getRedirectUrl().equals("")) {
					sServiceUrl = br.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this, switchALRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl, 
							switchALRequest.toXMLString(LoginMobileActivity.this));
				}
					// Null here, or when no service URL is configured, ends up as the
					// network-failure toast.
					result = XMLHandlerUtil.getUserSwitchOneAccountLoginResponse(sResponse);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(UserSwitchOneAccountLoginResponse result) {
			if(!isCancelled()){
				
				loadingDialog.dismiss();
				if(null == result)
				{
					Toast.makeText(LoginMobileActivity.this, "登录失败：网络连接异常",
							Toast.LENGTH_SHORT).show();
				}
				else if (!result.getErrorCode().equals("")) {
					Toast.makeText(LoginMobileActivity.this,
							"登录失败" + result.getErrorString(), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Three push tags: the school id, school id followed by dept id, and the
					// account uid with hyphens removed. For example, school "S1", dept "D2" and
					// uid "a-b" give "S1", "S1D2" and "ab".
					Tag[] tagParam = new Tag[3];
					tagParam[0] = new Tag();
					tagParam[1] = new Tag();
					tagParam[2] = new Tag();
					tagParam[0].setName(result.getSchoolId());
					tagParam[1].setName(result.getSchoolId() + result.getDeptId());
					tagParam[2].setName(result.getUserAccountUid().replace("-", ""));
					// The current time in milliseconds is passed as the call's serial string, so
					// each login passes a different one.
					int ret = PushManager.getInstance().setTag(LoginMobileActivity.this,tagParam, String.valueOf(System.currentTimeMillis()));
					boolean bSetTag;
					// 0 表示设置成功，20001 表示tag数量过大
					switch (ret) {
						case 0:
							bSetTag = true;
							break;
						case 20001:
							bSetTag = false;
							Toast.makeText(LoginMobileActivity.this,"登录失败：tag数量过大。", Toast.LENGTH_SHORT) .show();
							break;
						default:
							bSetTag = false;
							Toast.makeText(LoginMobileActivity.this,"登录失败：setTag异常。", Toast.LENGTH_SHORT) .show();
							break;
					}
					// The session is stored, caches cleared and MainActivity opened only when
					// tagging succeeds; otherwise the user stays on this screen.
					if(bSetTag){
					Editor edit = setting.edit();
					// "2" is the login type this screen stores for its verification-code login.
					edit.putString("USER_LOGIN_TYPE", "2");
					edit.putString("USER_LOGIN_ACCOUNT", username);
					edit.putBoolean("IS_NEW_TERMINAL", false);
					edit.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
					edit.putString("USER_LOGIN_NAME", result.getUserName());
					edit.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
					edit.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
					edit.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
					edit.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
					edit.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
					edit.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
					edit.putBoolean("USER_HAS_LOGIN", true);
					edit.putBoolean("USER_IS_FRIST_ENTER", false);
					edit.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
					edit.putInt("USER_LOGIN_FAILE_TIME", 0); // 登录失败次数置为0
					edit.putInt("UPGRADE_HINT_TIME", 0);
					// commit writes synchronously, so the stored login is in place before
					// MainActivity starts.
					edit.commit();
					// One UIShowRequest is reused: each setAction call selects the next cached
					// ui_show action to delete, so screens cached for the previous account are
					// fetched again.
					UIShowRequest uiRequest = new UIShowRequest();
					uiRequest.setCommand("ui_show");
					uiRequest.setAction("vcode_user_switch_account");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("txt_train_list");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("txt_fillin_summary");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("txt_fillin_ques_list");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("txt_fillin_ques_detail");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("txt_fillin_kbnode");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("txt_lecture_play_intro");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("jxt_notify_list");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("jxt_leaspeech_list");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					uiRequest.setAction("chat_addr_book_query");
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(uiRequest);
					SQLiteDBUtil.getInstance(LoginMobileActivity.this).delAllAlbumListCache();
					Toast.makeText(LoginMobileActivity.this, "登录成功！",
							Toast.LENGTH_SHORT).show();
					// 进入主界面
					getParent().setResult(RESULT_OK);
					// The parent activity's result is set to RESULT_OK first. MainActivity is
					// started only when the parent was not launched for a result; otherwise the
					// caller receives that result.
					Intent intent = new Intent(LoginMobileActivity.this,MainActivity.class);
					if (getParent().getCallingActivity() == null) {
						LoginMobileActivity.this.startActivity(intent);
					}

					finish();
					}
				}
				// Runs for every non-null result, success or error, so a server pop-up message is
				// always shown.
				if(null != result && !result.getPopMsg().equals("")){
					Toast.makeText(LoginMobileActivity.this, result.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes directly rather than using the default back handling, so finish's ActivityUtil
		// removal also runs.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every task still RUNNING so none touches views or dialogs of a destroyed
		// activity in onPostExecute.
		if(null != getVerifactionTask && getVerifactionTask.getStatus()==Status.RUNNING)
		{
			getVerifactionTask.cancel(true);
		}
		if(null != mobileVerificLoginTask && mobileVerificLoginTask.getStatus() == Status.RUNNING)
		{
			mobileVerificLoginTask.cancel(true);
		}
		if(null != loadingAccountTask && loadingAccountTask.getStatus() == Status.RUNNING)
		{
			loadingAccountTask.cancel(true);
		}
		if(null != switchOneAccountTask && switchOneAccountTask.getStatus() == Status.RUNNING)
		{
			switchOneAccountTask.cancel(true);
		}
		
		ActivityUtil.getInstance().delActivity(this);
		// Also stops the countdown on the verification button, which could otherwise keep running
		// after the screen is gone.
		getVerifcButton.interruptThread();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Removes the activity from ActivityUtil on every finish path; onDestroy calls delActivity
		// again afterwards.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
