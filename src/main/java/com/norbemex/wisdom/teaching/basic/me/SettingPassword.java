/*
 * Lets the user set a new password. The change button trims the input and, if it is not empty,
 * runs SetUserInfoTask, which posts a user-info-set request and follows one redirect reply. On
 * success the task finishes MainActivity through the activity stack, starts a new MainActivity and
 * closes this screen. On failure it shows a toast. In either case a non-empty server pop message
 * is shown afterwards. The activity and the task share sNewPassword and pd.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

public class SettingPassword extends Activity implements View.OnClickListener {
	
	private ImageButton btnBack;
	
	private EditText edtNewPassword;
	
	private Button 
		btnChange
		,btnCancel;
	
	/**
	 * Assigned before the task starts and read by doInBackground; trimming means leading and
	 * trailing spaces are never sent as part of the password.
	 */
	private String sNewPassword;
	/**
	 * The last started task, kept so onDestroy can cancel it while it is running.
	 */
	private SetUserInfoTask task;
	
	/**
	 * Set to null when the user cancels the dialog, so later code must check it before dismissing.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// add activity to stack
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.setting_password);
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtNewPassword = (EditText) this.findViewById(R.id.edtNewPassword);
		
		btnChange = (Button) this.findViewById(R.id.btnChange);
		btnChange.setOnClickListener(this);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				this.finish();
				break;
			case R.id.btnChange:{
				sNewPassword = edtNewPassword.getText().toString().trim();
				// Whitespace-only input trims to "" and gets the empty-password toast instead of a
				// request.
				if(!sNewPassword.equals("")){
					task = new SetUserInfoTask();
					task.execute();
				}else{
					Toast.makeText(SettingPassword.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				}
			}break;
			case R.id.btnCancel:
				this.finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		btnBack.performClick();
	}
	
	@Override
	protected void onDestroy() {
		// Only a RUNNING task is cancelled, so a task that has already finished is not touched.
		if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// remove activity from stack
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	/**
	 * Sends one password change in the background, with a progress dialog shown until the reply
	 * arrives.
	 */
	private class SetUserInfoTask extends AsyncTask<Object, Object, UserInfoSetResponse>{
		
		@Override
		protected void onPreExecute() {
			if(!this.isCancelled()){
				// Cancelable, so the back key dismisses the dialog and the listener cancels the
				// task.
				pd = ProgressDialog.show(SettingPassword.this, null, "正在更改密码...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
						// Once cancelled, onPostExecute skips all toasts and navigation.
						SetUserInfoTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}
		@Override
		protected UserInfoSetResponse doInBackground(Object... params) {
			UserInfoSetResponse response = null;
			// create request object
			UserInfoSetRequest request = new UserInfoSetRequest();
			
			// assign some params
			request.setUserPassword(sNewPassword);
			
			// get service url
			String sServiceUrl = NetworkUtil.getServiceUrl(SettingPassword.this, request.getTransCode(), "");
			// An empty service URL skips the network and returns null, which onPostExecute reports
			// as failure.
			if(!sServiceUrl.equals("")){
				// get post response text
				String sResponse = NetworkUtil.getPostResponse(SettingPassword.this, sServiceUrl, request.toXMLString(SettingPassword.this));
				// parse redirect url
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// check redirect url
				if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
					// get the new service url
					sServiceUrl = baseRresponse.getRedirectUrl();
					// record the new service url
					NetworkUtil.setServiceUrl(SettingPassword.this, request.getTransCode(), "", sServiceUrl);
					// send new post request
					sResponse = NetworkUtil.getPostResponse(SettingPassword.this, sServiceUrl, request.toXMLString(SettingPassword.this));
				}
				// parse user info set response
				response = XMLHandlerUtil.getUserInfoSetResponse(sResponse);
			}
			return response;
		}
		@Override
		protected void onPostExecute(UserInfoSetResponse result) {
			if(!this.isCancelled()){
				// dismiss the progress dialog
				if(pd!=null){
					pd.dismiss();
				}
				// check response code and process it
				if(result!=null && result.getErrorCode().equals("")){
					Toast.makeText(SettingPassword.this, "更改密码成功！", Toast.LENGTH_SHORT).show();
					// The stack helper finishes MainActivity first; then a new MainActivity is
					// started and this screen finishes, in that order.
					ActivityUtil.getInstance().finishActivity(MainActivity.class);
					Intent intent = new Intent();
					intent.setClass(SettingPassword.this, MainActivity.class);  
				    // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets a task reset clear the new main
				    // screen and everything above it.
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
				    startActivity(intent);
					SettingPassword.this.finish();
				}else{
					Toast.makeText(SettingPassword.this, "更改密码失败！", Toast.LENGTH_SHORT).show();
				}
				// This runs after either the success or the failure toast, so a server message
				// shows as a second toast.
				if(result!=null && !result.getPopMsg().equals("")){
					Toast.makeText(SettingPassword.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
