/*
 * Lets the user change a contact phone number, with the field prefilled from the stored preference
 * USER_CONTACT_PHONE. The change button trims the input and, if it is not empty, starts
 * SetUserInfoTask. The task shows a cancelable progress dialog and posts a user-info-set request
 * to the service URL stored for its transaction code. It follows one redirect reply, then parses
 * the result. A non-null result with an empty error code sets RESULT_OK and finishes the screen;
 * anything else shows a failure toast. The activity and the task share the fields sNewPhoneNum and
 * pd.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

public class SettingContactInfo extends Activity implements View.OnClickListener {
	
	private ImageButton btnBack;
	
	private EditText edtNewPhoneNum;
	
	private Button 
		btnChange
		,btnCancel;
	
	/**
	 * Set on the UI thread before the task is started and read by doInBackground, so it must be
	 * assigned before execute().
	 */
	private String sNewPhoneNum;
	/**
	 * The most recently started task, kept so onDestroy can cancel it if it is still running.
	 */
	private SetUserInfoTask task;
	
	/**
	 * Created in onPreExecute and set to null by the dialog's cancel listener, which is why
	 * onPostExecute checks it for null before dismissing.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// add activity to stack
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.setting_contact_info);
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtNewPhoneNum = (EditText) this.findViewById(R.id.edtNewPhoneNum);
		// The empty default leaves the field blank when no number has been stored.
		String sUserPhoneNum = SharedPreferencesUtil.getString(this, "USER_CONTACT_PHONE", "");
		edtNewPhoneNum.setText(sUserPhoneNum);
		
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
				sNewPhoneNum = edtNewPhoneNum.getText().toString().trim();
				// Whitespace-only input such as "   " trims to "" and shows the toast instead of
				// sending a request.
				if(!sNewPhoneNum.equals("")){
					task = new SetUserInfoTask();
					task.execute();
				}else{
					Toast.makeText(SettingContactInfo.this, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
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
		// Only a RUNNING task is cancelled, with interruption; a pending or finished task is left
		// as it is.
		if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		// remove activity from stack
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	/**
	 * Runs one contact-phone update off the UI thread, with a progress dialog from start to reply.
	 */
	private class SetUserInfoTask extends AsyncTask<Object, Object, UserInfoSetResponse>{
		/**
		 * Timestamp taken in onPreExecute and used to compute the elapsed milliseconds when the
		 * reply arrives.
		 */
		private long startTime = 0;
		
		@Override
		protected void onPreExecute() {
			if(!this.isCancelled()){
				// Indeterminate and cancelable, so the back key can dismiss the dialog and trigger
				// the cancel listener below.
				pd = ProgressDialog.show(SettingContactInfo.this, null, "正在修改联系方式...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
						// cancel(true) marks the task as cancelled so its result handling is
						// skipped; the network call itself may still run to the end.
						SetUserInfoTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			startTime = System.currentTimeMillis();
		}
		@Override
		protected UserInfoSetResponse doInBackground(Object... params) {
			UserInfoSetResponse response = null;
			// create request object
			UserInfoSetRequest request = new UserInfoSetRequest();
			
			// assign some params
			request.setUserContactPhone(sNewPhoneNum);
			
			// get service url
			String sServiceUrl = NetworkUtil.getServiceUrl(SettingContactInfo.this, request.getTransCode(), "");
			// With no service URL, no request is sent and null is returned, which onPostExecute
			// reports as failure.
			if(!sServiceUrl.equals("")){
				// get post response text
				String sResponse = NetworkUtil.getPostResponse(SettingContactInfo.this, sServiceUrl, request.toXMLString(SettingContactInfo.this));
				// parse redirect url
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// check redirect url
				if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
					// get the new service url
					sServiceUrl = baseRresponse.getRedirectUrl();
					// record the new service url
					NetworkUtil.setServiceUrl(SettingContactInfo.this, request.getTransCode(), "", sServiceUrl);
					// send new post request
					sResponse = NetworkUtil.getPostResponse(SettingContactInfo.this, sServiceUrl, request.toXMLString(SettingContactInfo.this));
				}
				// parse user info set response
				response = XMLHandlerUtil.getUserInfoSetResponse(sResponse);
			}
			return response;
		}
		@Override
		protected void onPostExecute(UserInfoSetResponse result) {
			if(!this.isCancelled()){
				long l = System.currentTimeMillis() - startTime;
				// dismiss the progress dialog
				if(pd!=null){
					pd.dismiss();
				}
				// check response code and process it
				if(result!=null && result.getErrorCode().equals("")){
					Toast.makeText(SettingContactInfo.this, "更改联系方式成功！", Toast.LENGTH_SHORT).show();
					// set result
					SettingContactInfo.this.setResult(RESULT_OK);
					// quit the activity
					SettingContactInfo.this.finish();
				}else{
					Toast.makeText(SettingContactInfo.this, "更改联系方式失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
