/*
 * Signs a user in: onCreate fills the fields from the saved account and password, and the login
 * button starts a LoginTask that posts a LoginRequest built from the entered credentials and
 * device details. The background step follows one server redirect and parses a LoginResponse. On
 * the UI thread, a response with no error code registers three push tags; only when that succeeds
 * are the user's details written to shared preferences, RESULT_OK set and the activity finished. A
 * progress dialog covers the request, and cancelling it, a new login click or onDestroy cancels
 * the task.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.request.LoginRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.LoginResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

public class LoginActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Preferences named by ConstantUtil; source of the prefilled credentials and the
	 * IS_NEW_TERMINAL flag, and target of the profile saved after login.
	 */
	private SharedPreferences setting;
	
	private EditText edtAccount;
	
	private EditText edtPassword;
	
	private Button btnLogin;
	
	private ImageButton btnBack;
	
	/**
	 * Shared by onPreExecute, which creates it, its cancel listener, which clears it, and
	 * onPostExecute, which dismisses it if still set.
	 */
	private ProgressDialog pd;
	
	private LoginTask loginTask;
	
	/**
	 * Set on the UI thread before the task starts and read by doInBackground and onPostExecute.
	 */
	private String sAccount;
	
	private String sPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity);
		setting = this.getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtAccount = (EditText) this.findViewById(R.id.edtAccount);
		sAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
		edtAccount.setText(sAccount);
		edtPassword = (EditText) this.findViewById(R.id.edtPassword);
		sPassword = setting.getString("USER_LOGIN_PASSWORD", "");
		edtPassword.setText(sPassword);
		btnLogin = (Button) this.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnLogin:
			sAccount = edtAccount.getText().toString().trim();
			sPassword = edtPassword.getText().toString().trim();
			// Both fields are trimmed, so "  " counts as empty and only the toast is shown.
			if (sAccount.trim().equals("") || sPassword.trim().equals("")) {
				Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// A running earlier attempt is cancelled so only the newest task reaches
				// onPostExecute; AsyncTask does not run onPostExecute for a cancelled task.
				if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
					loginTask.cancel(true);
				}
				loginTask = new LoginTask();
				loginTask.execute();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	protected void onDestroy() {
		// Cancelling here keeps a late result from showing toasts or writing preferences after the
		// activity is gone.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class LoginTask extends AsyncTask<Object, Object, LoginResponse> {

		@Override
		protected void onPreExecute() {
			if (!this.isCancelled()) {
				pd = ProgressDialog.show(LoginActivity.this, null, "正在登录...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task too, so its result is dropped.
						LoginTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected LoginResponse doInBackground(Object... params) {
			LoginResponse loginResponse = null;
			
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.setUserAccount(sAccount);
			loginRequest.setUserPassword(sPassword);
			// The flag defaults to true and is only cleared after a successful login, so the first
			// request from an install marks itself new.
			if(setting.getBoolean("IS_NEW_TERMINAL", true)){
				loginRequest.setIsNewTerminal(true);
			}
			loginRequest.setIMEI(DeviceUtil.getPhoneIMEI(LoginActivity.this));
			loginRequest.setIMSI(DeviceUtil.getPhoneIMSI(LoginActivity.this));
			loginRequest.setAppVersion(DeviceUtil.getAppVersion(LoginActivity.this));
			loginRequest.setClientOS("Android");
			loginRequest.setOSVersion(DeviceUtil.getSDKVersion());
			loginRequest.setManufacturer(DeviceUtil.getManufacturer());
			loginRequest.setPhoneModel(DeviceUtil.getPhoneModel());
			loginRequest.setResolution(DeviceUtil.getResolution(LoginActivity.this));
			loginRequest.setGeneration(DeviceUtil.getGeneration(LoginActivity.this));
			loginRequest.setNetworkType(DeviceUtil.getNetworkType(LoginActivity.this));
			loginRequest.setOperatorName(DeviceUtil.getOperatorName(LoginActivity.this));
			loginRequest.setPhoneType(DeviceUtil.getPhoneType(LoginActivity.this));
			loginRequest.setRoamingStatus(DeviceUtil.getRoamingStatus(LoginActivity.this));
			
			ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(LoginActivity.this);
			if(apnInfo != null){
				loginRequest.setCurrentApn(apnInfo.getApn());
			}

			// Only the exact string "WiFi" from DeviceUtil sets the flag.
			if(DeviceUtil.getConnectNetwork(LoginActivity.this).equals("WiFi")){
				loginRequest.setUsingWifi(true);
			}else{
				loginRequest.setUsingWifi(false);
			}
			
			// An empty service url skips the request and returns null, which onPostExecute reports
			// as a network failure.
			String sLoginServiceUrl = NetworkUtil.getServiceUrl(LoginActivity.this, loginRequest.getTransCode(), "");
			if(!sLoginServiceUrl.equals("")){
				String sXML = NetworkUtil.getPostResponse(LoginActivity.this, sLoginServiceUrl, loginRequest.toXMLString(LoginActivity.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sXML);
				// A non-empty redirect url is saved with setServiceUrl under this trans code and
				// the same XML is posted there once more; a second redirect is not followed.
				if(baseResponse != null && !baseResponse.getRedirectUrl().equals("")){
					sLoginServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginActivity.this, loginRequest.getTransCode(), "", sLoginServiceUrl);
					sXML = NetworkUtil.getPostResponse(LoginActivity.this, sLoginServiceUrl, loginRequest.toXMLString(LoginActivity.this));
				}
				loginResponse = XMLHandlerUtil.getLoginResponse(sXML);
			}
			return loginResponse;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			if (!this.isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				
				if (result == null) {
					Toast.makeText(LoginActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					// An empty error code means the login was accepted.
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(LoginActivity.this, "登录失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
					} else {
						// Tags are the school id, the school id joined with the department id, and
						// the account uid without hyphens; e.g. school "S1", dept "D2", uid
						// "ab-12" give "S1", "S1D2" and "ab12".
						Tag[] tagParam = new Tag[3];
						tagParam[0] = new Tag();
						tagParam[1] = new Tag();
						tagParam[2] = new Tag();
						tagParam[0].setName(result.getSchoolId());
						tagParam[1].setName(new StringBuilder(String.valueOf(result.getSchoolId())).append(result.getDeptId()).toString());
						tagParam[2].setName(result.getUserAccountUid().replace("-", ""));
						int resultTag = PushManager.getInstance().setTag(LoginActivity.this, tagParam, String.valueOf(System.currentTimeMillis()));
						boolean status = false;
						// Only 0 counts as success; 20001 gets its own message and any other code
						// a generic one, and in both failure cases nothing is saved and the
						// activity stays open.
						switch (resultTag) {
						case 0:
							status = true;
							break;
						case 20001:
							status = false;
							Toast.makeText(LoginActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
							break;
						default:
							status = false;
							Toast.makeText(LoginActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
							break;
						}
						
						if(status){
							if(!result.getNewMacAddress().equals("")){
								DeviceUtil.setMacAddress(LoginActivity.this, result.getNewMacAddress());
							}
							// Clearing IS_NEW_TERMINAL here means later logins no longer send the
							// new-terminal flag.
							SharedPreferences.Editor editor = setting.edit();
							editor.putBoolean("IS_NEW_TERMINAL", false);
							editor.putString("USER_LOGIN_ACCOUNT", sAccount);
							editor.putString("USER_LOGIN_PASSWORD", sPassword);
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
							// School id and token go through SharedPreferencesUtil rather than
							// this editor.
							SharedPreferencesUtil.putString(LoginActivity.this, "school_id", result.getSchoolId());
							editor.commit();
							SharedPreferencesUtil.putString(LoginActivity.this, "asaf_login_token", result.getAsafToken());
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							LoginActivity.this.setResult(RESULT_OK);
							LoginActivity.this.finish();
						}
						
						// The server's pop-up message is shown whether or not the tags were set.
						if(!result.getPopMsg().equals("")){
							Toast.makeText(LoginActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

	}

}
