/*
 * Publishes a notice to the chosen classes, as text or, when the launching intent carries an image
 * path, as an uploaded image. The user picks classes in NoticeClassListActivity, and
 * onActivityResult stores the returned id and name lists. Pressing publish checks the inputs and
 * starts AddNoticeTask. The task reads the activity's fields, posts an XML request (uploading the
 * image first in image mode) and follows one redirect if the server returns one. It then reports
 * by toasts and finishes with RESULT_OK on success. The visibility of the content editor is the
 * flag that both the checks and the task use to choose the mode.
 */
package com.norbemex.wisdom.teaching.jxt.notice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.AddNoticeRequest;
import com.norbemex.wisdom.teaching.message.response.AddNoticeResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

/**
 * 新增通知界面类
 */
public class NoticeAdd extends Activity implements View.OnClickListener {
	/** 获取目标班级的请求码 */
	private static final int GET_TARGET_CLASS = 1;

	/** progressDialog */
	private ProgressDialog pd;
	/** 提交任务 */
	private AddNoticeTask addNoticeTask;
	
	/** 返回 */
	private ImageButton btnBack;
	/** 标题 */
	private EditText edtNoticeTitle;
	/** 内容 */
	private EditText edtNoticeContent;
	/** 接收班级 */
	private TextView txtTargetClass;
	/** 内容图片 */
	private ImageView imgContentImage;
	/** 是否发送短信 */
	private CheckBox checkBox;
	
	/** 确认发布 */
	private Button btnAdd;

	/** 图片路径 */
	private String sContentImage;

	/** 通知标题 */
	private String sNoticeTitle;
	/** 通知内容 */
	private String sNoticeContent;
	/** 接收通知班级ID列表，英文逗号分隔 */
	private String sTargetClassIdList;
	/** 接收通知班级名称列表，英文逗号分隔 */
	private String sTargetClassNameList;
	/** 图片上传结果 */
	private UploadResultResponse uploadResultResponse;
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil before setup; finish and onDestroy both remove the
		// registration.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_add2);

		// A non-empty "ContentImage" extra switches the screen to image mode below.
		sContentImage = this.getIntent().getStringExtra("ContentImage");
		
		btnBack = (ImageButton)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtNoticeTitle = (EditText)this.findViewById(R.id.edtNoticeTitle);
		edtNoticeContent = (EditText)this.findViewById(R.id.edtNoticeContent);
		txtTargetClass = (TextView)this.findViewById(R.id.txtTargetClass);
		txtTargetClass.setOnClickListener(this);
		imgContentImage = (ImageView)this.findViewById(R.id.imgContentImage);
		checkBox = (CheckBox)this.findViewById(R.id.checkBox);
		
		btnAdd = (Button)this.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		
		// Hiding the content editor is what marks image mode: onClick then skips the content
		// check, and doInBackground takes the upload branch.
		if(sContentImage != null && !sContentImage.equals("")) {
			edtNoticeContent.setVisibility(View.GONE);
			imgContentImage.setVisibility(View.VISIBLE);
			Drawable drawable = Drawable.createFromPath(sContentImage);
			imgContentImage.setImageDrawable(drawable);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnAdd:
			
			// The inputs are copied into fields because the background task reads them from its
			// worker thread rather than from the views.
			sNoticeTitle = edtNoticeTitle.getText().toString().trim();
			sNoticeContent = edtNoticeContent.getText().toString().trim();
			
			if(sNoticeTitle.trim().equals("")) {
				Toast.makeText(this, "通知标题不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			if(edtNoticeContent.getVisibility() == View.VISIBLE && sNoticeContent.trim().equals("")) {
				Toast.makeText(this, "通知内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			// This label only gets text from onActivityResult after classes have been picked.
			if(txtTargetClass.getText().equals("")) {
				Toast.makeText(this, "接收通知班级不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// A task still running from an earlier tap is cancelled, so its onPostExecute does not
			// show results.
			if(addNoticeTask != null && addNoticeTask.getStatus() == AsyncTask.Status.RUNNING)
				addNoticeTask.cancel(true);
			
			addNoticeTask = new AddNoticeTask();
			addNoticeTask.execute();
			break;
			
		case R.id.txtTargetClass:
			Intent intent = new Intent();
			// The result comes back to onActivityResult under GET_TARGET_CLASS.
			intent.setClass(getBaseContext(), NoticeClassListActivity.class);
			startActivityForResult(intent, GET_TARGET_CLASS);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Cancelling stops a running task from handling its result after the activity is gone.
		if(addNoticeTask != null && addNoticeTask.getStatus() == AsyncTask.Status.RUNNING)
			addNoticeTask.cancel(true);
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Removes the registration as soon as the activity finishes; onDestroy calls delActivity
		// again later.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == GET_TARGET_CLASS && resultCode == RESULT_OK) {
			sTargetClassIdList = data.getStringExtra("classId");
			sTargetClassNameList = data.getStringExtra("className");
			// A missing count defaults to 0, which takes the else branch and shows the full name
			// list.
			int iClassNum = data.getIntExtra("iClassNum", 0);
			// Example: names "A,B,C" with a count of 3 give the label "A(等3个班级)"; with a count of
			// 2 or less, the whole comma-separated list is shown.
			if(iClassNum > 2) {
				String[] classArray = sTargetClassNameList.split(",");
				txtTargetClass.setText(classArray[0] + "(等" + iClassNum + "个班级)");
			}
			else {
				txtTargetClass.setText(sTargetClassNameList);
			}
		}
	}

	/**
	 * 提交通知任务类
	 */
	private class AddNoticeTask extends AsyncTask<Object, Object, AddNoticeResponse> {
		/**
		 * Each task builds its own request: onPreExecute sets the SMS flag and doInBackground sets
		 * the rest.
		 */
		AddNoticeRequest request = new AddNoticeRequest();

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			if(!this.isCancelled()) {
				// The dialog can be cancelled; doing so cancels the task and clears pd, which is
				// why onPostExecute checks pd for null before dismissing.
				pd = ProgressDialog.show(NoticeAdd.this, null, "正在发布...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						AddNoticeTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
				
				if(checkBox.isChecked())
					request.setIs_send_sms("Y");
				else
					request.setIs_send_sms("N");
			}
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected AddNoticeResponse doInBackground(Object... params) {
			AddNoticeResponse response = null;

			//文本通知
			if(edtNoticeContent.getVisibility() == View.VISIBLE) {
				request.setNoticeTitle(sNoticeTitle);
				request.setNoticeContent(sNoticeContent);
				request.setTargetClassIdList(sTargetClassIdList);
				
				// The service URL is looked up by transaction code; if it is empty, response stays
				// null and onPostExecute reports a network failure.
				String sServiceUrl = NetworkUtil.getServiceUrl(NoticeAdd.this, request.getTransCode(), "");
				if(!sServiceUrl.equals("")) {
					Tools.printLog("sServiceUrl=" + sServiceUrl);
					String sResponse = NetworkUtil.getPostResponse(NoticeAdd.this, sServiceUrl, request.toXMLString(NoticeAdd.this));
					
					BaseResponse response1 = XMLHandlerUtil.getBaseResponse(sResponse);
					// If the server returns a redirect URL, it is saved for this transaction code
					// so later requests go there directly, and the same XML is posted once more;
					// only one redirect is followed.
					if(response1 != null && !response1.getRedirectUrl().equals("")) {
						sServiceUrl = response1.getRedirectUrl();
						NetworkUtil.setServiceUrl(NoticeAdd.this, request.getTransCode(), "", sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(NoticeAdd.this, sServiceUrl, request.toXMLString(NoticeAdd.this));
					}
					
					response = XMLHandlerUtil.getAddNoticeResponse(sResponse);
				}
			}
			//图片通知
			else {
				// In image mode the file goes first to a sibling upload endpoint, and the notice
				// post then refers to it by receipt.
				String sServiceUrl = NetworkUtil.getServiceUrl(NoticeAdd.this, request.getTransCode(), "");
				if(!sServiceUrl.equals("")) {
					String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl); //文件后缀名
					int nDot = sServiceUrl.lastIndexOf('.'); //最后一个英文句号的索引值
					String sFileWithNoExt = sServiceUrl.substring(0, nDot); //不带后缀名的文件路径
	
					// The upload URL puts "_upload" before the extension, so a service path ending
					// "notice.xml" becomes "notice_upload.xml".
					String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
					String sResponse = NetworkUtil.uploadFile(NoticeAdd.this, sUploadUrl, sContentImage);
					uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
					
					// If the upload reply does not parse, no notice is posted and the null
					// response is reported as a failure.
					if(uploadResultResponse != null) {
						request.setNoticeTitle(sNoticeTitle);
						request.setTargetClassIdList(sTargetClassIdList);
						// The image request carries the file name and upload receipt instead of
						// content text.
						request.setImageFileName(NorbemexFileUtil.getFileName(sContentImage));
						request.setUploadReceipt(uploadResultResponse.getUploadReceipt());
						
						sResponse = NetworkUtil.getPostResponse(NoticeAdd.this, sServiceUrl, request.toXMLString(NoticeAdd.this));
						
						BaseResponse response1 = XMLHandlerUtil.getBaseResponse(sResponse);
						if(response1 != null && !response1.getRedirectUrl().equals("")) {
							sServiceUrl = response1.getRedirectUrl();
							NetworkUtil.setServiceUrl(NoticeAdd.this, request.getTransCode(), "", sServiceUrl);
							// Only the redirected post is timed, and the log shows whole seconds
							// because of integer division.
							long startTime = System.currentTimeMillis();
							sResponse = NetworkUtil.getPostResponse(NoticeAdd.this, sServiceUrl, request.toXMLString(NoticeAdd.this));
							long endTime = System.currentTimeMillis();
							Log.i("MyDebug", "消耗时间:" + (endTime - startTime) / 1000);
						}
						
						response = XMLHandlerUtil.getAddNoticeResponse(sResponse);
					}
				}
			}
			
			// A null result means the URL was missing, the upload failed or the reply did not
			// parse.
			return response;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(AddNoticeResponse result) {
			if(!this.isCancelled()) {
				// The upload's pop-up message, if any, is shown before the outcome.
				if(uploadResultResponse != null && !uploadResultResponse.getPopMsg().equals(""))
					Toast.makeText(NoticeAdd.this, uploadResultResponse.getPopMsg(), Toast.LENGTH_SHORT).show();
				if(pd != null)
					pd.dismiss();
				// The outcome is decided in this order: a null result is a network failure, a
				// non-empty error code shows the server's error string, and anything else is
				// success.
				if(result == null)
					Toast.makeText(NoticeAdd.this, "发布失败：网络连接异常", Toast.LENGTH_SHORT).show();
				else if(!result.getErrorCode().equals(""))
					Toast.makeText(NoticeAdd.this, "发布失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(NoticeAdd.this, "发布成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the launching activity that a notice was published.
					setResult(RESULT_OK);
					finish();
				}
				// The server's own pop-up message is shown after the outcome toast whenever a
				// response parsed, whether it succeeded or failed.
				if(result != null && !result.getPopMsg().equals(""))
					Toast.makeText(NoticeAdd.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
