/*
 * Account-and-password login screen shown as a tab inside a parent activity. onCreate pre-fills
 * both fields from the private preferences file, and the login button starts a LoginTask,
 * cancelling any task that is still running. The task builds a LoginRequest with device and
 * network details on a background thread, posts it as XML, follows one server redirect and parses
 * the reply. Back on the UI thread, a successful reply registers three push tags. Only if that
 * succeeds are the account details saved to preferences and the main screen opened.
 */
package com.norbemex.wisdom.teaching.basic.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.getui.DemoIntentService;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.request.LoginRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.LoginResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

public class LoginAccountActivity extends Activity implements View.OnClickListener {

	private EditText edtAccount;
	private EditText edtPassword;
	private Button btnLogin;
	/**
	 * The most recently started login task, kept so that a new click or onDestroy can cancel it
	 * while it runs.
	 */
	private LoginTask loginTask;
	/**
	 * Private preferences file holding the saved login details; read in onCreate and by the task,
	 * and written only after a fully successful login.
	 */
	private SharedPreferences setting;
	/**
	 * Progress dialog shared by the task's pre- and post-execute steps; set to null when the user
	 * cancels it.
	 */
	private ProgressDialog pd;
	/**
	 * Trimmed account and password captured on click; the background task reads these fields
	 * rather than the EditText views.
	 */
	private String sAccount;
	private String sPassword;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Registered with ActivityUtil before anything else; finish and onDestroy both unregister
		// it.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_account_activity);

		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this),
				Context.MODE_PRIVATE);
		edtAccount = (EditText) findViewById(R.id.edtAccount);
		// Both fields default to empty on first launch; after a successful login they hold the
		// last account and password used.
		sAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
		edtAccount.setText(sAccount);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		sPassword = setting.getString("USER_LOGIN_PASSWORD", "");
		edtPassword.setText(sPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

	}

	public void onClick(View v) {

		switch (v.getId()) {
		// 返回键
		case R.id.btnBack:
			finish();
			break;
		// 登录
		case R.id.btnLogin:
			sAccount = edtAccount.getText().toString().trim();
			sPassword = edtPassword.getText().toString().trim();
			// Both values are already trimmed, so whitespace-only input counts as empty and no
			// task is started.
			if (sAccount.trim().equals("") || sPassword.trim().equals("")) {
				Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// 取消重复提交
			if ((loginTask != null) && (loginTask.getStatus() == AsyncTask.Status.RUNNING)) {
				// The running task is cancelled so that only the newest click's result is acted
				// on, since onPostExecute checks isCancelled.
				loginTask.cancel(true);
			}
			loginTask = new LoginTask();
			loginTask.execute();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	protected void onDestroy() {
		// 取消重复提交
		if ((loginTask != null) && (loginTask.getStatus() == AsyncTask.Status.RUNNING)) {
			loginTask.cancel(true);
		}

		// Unregistering here as well covers the activity being destroyed without finish being
		// called.
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {

		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 登录后台处理
	 */
	private class LoginTask extends AsyncTask<Object, Object, LoginResponse> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The dialog is indeterminate and cancelable; cancelling it stops the task, so its
				// result is then ignored.
				pd = ProgressDialog.show(LoginAccountActivity.this, null, "正在登录...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						LoginTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected LoginResponse doInBackground(Object... params) {
			// Stays null when no service URL is found, and onPostExecute reports that as a network
			// error.
			LoginResponse loginResponse = null;
			// 初始化请求
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.setUserAccount(sAccount);
			loginRequest.setUserPassword(sPassword);
			// 判断是否是新终端
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				loginRequest.setIsNewTerminal(true);
			}
			// 添加终端信息
			loginRequest.setPushClicentId(DemoIntentService.ClientId);
			loginRequest.setIMEI(DeviceUtil.getPhoneIMEI(LoginAccountActivity.this));
			loginRequest.setIMSI(DeviceUtil.getPhoneIMSI(LoginAccountActivity.this));
			loginRequest.setAppVersion(DeviceUtil.getAppVersion(LoginAccountActivity.this));
			loginRequest.setClientOS("Android");
			loginRequest.setOSVersion(DeviceUtil.getSDKVersion());
			loginRequest.setManufacturer(DeviceUtil.getManufacturer());
			loginRequest.setPhoneModel(DeviceUtil.getPhoneModel());
			loginRequest.setResolution(DeviceUtil.getResolution(LoginAccountActivity.this));
			loginRequest.setGeneration(DeviceUtil.getGeneration(LoginAccountActivity.this));
			loginRequest.setNetworkType(DeviceUtil.getNetworkType(LoginAccountActivity.this));
			loginRequest.setOperatorName(DeviceUtil.getOperatorName(LoginAccountActivity.this));
			loginRequest.setPhoneType(DeviceUtil.getPhoneType(LoginAccountActivity.this));
			loginRequest.setRoamingStatus(DeviceUtil.getRoamingStatus(LoginAccountActivity.this));
			// 添加当前使用的APN,如果有的话
			ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(LoginAccountActivity.this);
			if (apnInfo != null) {
				loginRequest.setCurrentApn(apnInfo.getApn());
			}
			// 添加当前使用的网络
			if (DeviceUtil.getConnectNetwork(LoginAccountActivity.this).equals("WiFi")) {
				loginRequest.setUsingWifi(true);
			} else {
				loginRequest.setUsingWifi(false);
			}
			// 获取服务地址及参数
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginAccountActivity.this,
					loginRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(LoginAccountActivity.this,
						sServiceUrl, loginRequest.toXMLString(LoginAccountActivity.this));
				// 处理重定向
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A non-empty redirect URL is saved as the new address for this transaction code,
				// and the same XML is posted once more; a second redirect is not followed.
				if ((baseRresponse != null) && (!baseRresponse.getRedirectUrl().equals(""))) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginAccountActivity.this,
							loginRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginAccountActivity.this,
							sServiceUrl, loginRequest.toXMLString(LoginAccountActivity.this));
				}
				// 处理响应结果
				loginResponse = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			return loginResponse;
		}

		@Override
		protected void onPostExecute(LoginResponse loginResponse) {
			// A cancelled task does nothing here and leaves the dialog to the cancel listener.
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				// 处理错误
				if (loginResponse == null) {
					// Null arises when no service URL was found, or when XMLHandlerUtil returned
					// null for the reply; an empty error code is what lets the login continue.
					Toast.makeText(LoginAccountActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (!loginResponse.getErrorCode().equals("")) {
					Toast.makeText(LoginAccountActivity.this,
							"登录失败：" + loginResponse.getErrorString(), Toast.LENGTH_SHORT).show();
					return;
				}
                // Three push tags: the school id, the school id followed by the dept id, and the
                // account uid with hyphens removed. For example, school S1, dept D2 and uid a-b-c
                // give S1, S1D2 and abc.
                Tag[] tags = new Tag[3];
				tags[0]=new Tag();
				tags[1] =new Tag();
				tags[2] =new Tag();
                tags[0].setName(loginResponse.getSchoolId());
                tags[1].setName(loginResponse.getSchoolId()+loginResponse.getDeptId());
                tags[2].setName(loginResponse.getUserAccountUid().replace("-",""));
                // 调用方法设置tag
				int i = PushManager.getInstance().setTag(LoginAccountActivity.this, tags, System.currentTimeMillis() +"");
				boolean ifsetTag = true;
				// Only a return of 0 lets the login finish; 20001 and any other code show a
				// failure toast and save nothing, though a server pop-up message is still shown
				// below.
				switch (i) {
					case 0:
						break;
					case 20001:
						ifsetTag = false;
						Toast.makeText(LoginAccountActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
						break;
					default:
						ifsetTag = false;
						Toast.makeText(LoginAccountActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
						break;
				}
				if (ifsetTag) {
					// 如果返回了新的Mac地址,则保存
					if (!loginResponse.getNewMacAddress().equals("")) {
						DeviceUtil.setMacAddress(LoginAccountActivity.this,
								loginResponse.getNewMacAddress());
					}
					// 设置登录信息
					SharedPreferences.Editor editor = setting.edit();
					editor.putBoolean("IS_NEW_TERMINAL", false);
					editor.putString("USER_LOGIN_TYPE", "1");
					editor.putString("USER_LOGIN_ACCOUNT", sAccount);
					editor.putString("USER_LOGIN_PASSWORD", sPassword);
					editor.putString("USER_LOGIN_ACCOUNT_UID", loginResponse.getUserAccountUid());
					Tools.printLog("uid:"+loginResponse.getUserAccountUid());
					editor.putString("USER_LOGIN_NAME", loginResponse.getUserName());
					editor.putString("USER_LOGIN_HEAD_RAW_URL", loginResponse.getUserHeadRawUrl());
					editor.putString("USER_LOGIN_HEAD_ICON_URL", loginResponse.getUserHeadIconUrl());
					editor.putString("USER_LOGIN_SCHOOL_ID", loginResponse.getSchoolId());//第一个tags
					editor.putString("USER_LOGIN_SCHOOL_NAME", loginResponse.getSchoolName());
					editor.putString("USER_LOGIN_DEPT_ID", loginResponse.getDeptId());
					editor.putString("USER_LOGIN_DEPT_NAME", loginResponse.getDeptName());
					editor.putString("USER_LOGIN_TEACH_COURSE_ID",
							loginResponse.getTeachCourseId());
					editor.putString("USER_LOGIN_TEACH_COURSE_NAME",
							loginResponse.getTeachCourseName());
					editor.putBoolean("USER_HAS_LOGIN", true);
					editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
					editor.putInt("USER_LOGIN_FAILE_TIME", 0);
					editor.putInt("UPGRADE_HINT_TIME", 0);
					editor.commit();
					// The school id and the token are also written through SharedPreferencesUtil
					// under their own keys.
					SharedPreferencesUtil.putString(LoginAccountActivity.this,
							"school_id", loginResponse.getSchoolId());//第一个tags
					SharedPreferencesUtil.putString(LoginAccountActivity.this,
							"asaf_login_token", loginResponse.getAsafToken());

					Toast.makeText(LoginAccountActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					// 返回登录成功结果
					getParent().setResult(Activity.RESULT_OK);
					// 进入主程序
					Intent intent = new Intent(LoginAccountActivity.this, MainActivity.class);
					// The result is set on the parent tab activity, since this screen runs inside
					// it; MainActivity is started only when the parent was not launched for a
					// result.
					if (getParent().getCallingActivity() == null) {
						startActivity(intent);
					}
					// 结束当前页面
					finish();
				}
				// 显示后台消息
				if (!loginResponse.getPopMsg().equals("")) {
					// Shown after both a success and a push tag failure, but not after the earlier
					// error returns.
					Toast.makeText(LoginAccountActivity.this, loginResponse.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
