/*
 * Edits one text field of a question, chosen by the "type" extra (content, standard answer, answer
 * guide or score guide), and can attach an image to that field. The type index selects a title, a
 * colour and a request key from three parallel arrays, so it must be 0 to 3. Saving text runs
 * UpDataTask, which posts the request prefilled in initRequest together with the edited text.
 * Attaching an image runs camera or gallery, then crop, then compress, then SetUserInfoTask, which
 * uploads the file and posts an update whose key ends in "_image". Both tasks retry once at a
 * redirect URL returned by the server and store it for later calls, and fileHead, the shared temp
 * image path, survives activity recreation through the saved state.
 */
package com.norbemex.wisdom.teaching.score.paper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.PaperContentSetInfo;
import com.norbemex.wisdom.teaching.score.resquest.PaperContentSetRequest;
import com.norbemex.wisdom.teaching.score.view.PoPBL01Window;
import com.norbemex.wisdom.teaching.tool.ImageTools;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloader;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/** 试题内容、标准答案、答题指导、评分指导的编辑页面
 */
public class PaperContentActivity extends NorbemexActivity implements View.OnClickListener,
																	NorbemexFileDownloader.OnDownloadCompleteListener {
	
	/** 控件 */
	EditText et_content;
	TextView tv_content;
	Button bt_alter;
	
	/** 弹出列表 */
	PoPBL01Window popWindow;
	
	/** 类型 */
	private int type = -1;
	/**
	 * titles, colors and keys are parallel arrays indexed by type; for example, type 2 gives
	 * title_3, colour "#f3702a" and key "answer_guide".
	 */
	private int[] titles = new int[]{R.string.score_paper_content_title_1,
											R.string.score_paper_content_title_2,
											R.string.score_paper_content_title_3,
											R.string.score_paper_content_title_4};
	private String[] colors = new String[]{"#2984e1", "#43c22a", "#f3702a", "#e43e54"};
	private String[] keys = new String[]{"ques_content", "standard_answer", "answer_guide", "score_guide"};
	
	/** 内容、试卷及试题标识 */
	private String content = "";
	private String paper_uid, ques_uid;
	
	/** 请求体 */
	private PaperContentSetRequest request = new PaperContentSetRequest();
	
	/** 图片 */
	private File fileHead;
	private ImageView iv_image_add, iv_image_close;
	private String imageUrl;
	private ArrayList<PaperContentSetInfo> listData = new ArrayList<PaperContentSetInfo>();
	/**
	 * Makes the first-focus image setup in onWindowFocusChanged run only once per activity
	 * instance.
	 */
	private boolean bStart = false;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to route each
	 * returned result to the next step of the image chain.
	 */
	private static final int CAMERA_CODE = 0x00;
	private static final int GALLERY_CODE = 0x01;
	private static final int CUT_CODE = 0x02;
	/**
	 * Supplies the existing image through getDrawable and reports asynchronous completions to
	 * onDownloadComplete, which fills the same image view.
	 */
	private NorbemexFileDownloader imageDownloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring fileHead lets a camera or crop result that arrives after the activity was
		// recreated still find the file that was written.
		if (savedInstanceState != null && savedInstanceState.getString("fileHead") != null) {
			fileHead = new File(savedInstanceState.getString("fileHead"));
		}
		setContentView(R.layout.score_paper_content_layout);
		
		// type arrives as a string extra and is parsed here; a missing or non-numeric value throws
		// at this point, and a value outside 0-3 fails at the first array lookup in initView.
		type = Integer.valueOf(getIntent().getStringExtra("type"));
		paper_uid = getIntent().getStringExtra("paperUid");
		ques_uid = getIntent().getStringExtra("quesUid");
		imageUrl = getIntent().getStringExtra("imageUrl");
		content = getIntent().getStringExtra("content");
		
		imageDownloader = new NorbemexFileDownloader(context);
		imageDownloader.setOnDownloadCompleteListener(this);
		
		// Both calls must come after type is parsed, since initView indexes titles and colors and
		// initRequest indexes keys.
		initView();
		initRequest();
	}

	/** 初始化控件 */
	private void initView(){
		TextView tv_line = (TextView) findViewById(R.id.tv_line);
		tv_content = (TextView) findViewById(R.id.tv_content);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_alter = (Button) findViewById(R.id.bt_alter);
		
		tv_line.setBackgroundColor(Color.parseColor(colors[type]));
		tv_content.setText(Tools.getResString(titles[type]));
		tv_content.setTextColor(Color.parseColor(colors[type]));
		
		et_content.setText(content);
		
		bt_alter.setOnClickListener(this);
		iv_image_add = (ImageView) findViewById(R.id.iv_image_add);
		iv_image_close = (ImageView) findViewById(R.id.iv_image_close);
		iv_image_add.setOnClickListener(this);
		iv_image_close.setOnClickListener(this);
		
		View titleTemplate = findViewById(R.id.title_template);
		titleTemplate.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
		((TextView)titleTemplate.findViewById(R.id.txtTitle)).setText(titles[type]);
		titleTemplate.findViewById(R.id.btnBack).setOnClickListener(this);
		
		/** 初始化弹出列表 */
		popWindow = new PoPBL01Window(context, R.id.ll_index, R.drawable.pop_bl01_bg, -1, -2){
			@Override
			public void initData(ArrayList<PoPItemInfo> popList) {
				popList.add(new PoPItemInfo(0, Tools.getResString(R.string.score_paper_content_photo_text_1)));
				popList.add(new PoPItemInfo(0, Tools.getResString(R.string.score_paper_content_photo_text_2)));
				popList.add(new PoPItemInfo(0, Tools.getResString(R.string.score_paper_content_photo_text_3)));
			}

			@Override
			public void onClickListener(View v, int position) {
				switch (position) {
					case 0:
						startCamera();
						break;
					case 1:
						startGallery();
						break;
					default:
						break;
				}
				dismiss();
				super.onClickListener(v, position);
			}
		};
		popWindow.setTitle(Tools.getResString(R.string.score_paper_content_photo_text));
		popWindow.setItemWidth(DeviceUtil.getScreenWidth(context));
		popWindow.setAnimationStyle(R.style.pop_bl01_anim_style);
		popWindow.setTitleBGColor(getResources().getColor(R.color.app_red));
	}
	
	/** 初始化默认请求体 */
	private void initRequest(){
		// The same "cmd" extra serves as both command and transaction code, and the transaction
		// code later selects the service URL in UpDataTask; the content text is added just before
		// sending.
		request.setCmd(getIntent().getStringExtra("cmd"));
		request.setTransCode(getIntent().getStringExtra("cmd"));
		request.setPaper_uid(getIntent().getStringExtra("paperUid"));
		request.setQues_uid(getIntent().getStringExtra("quesUid"));
		request.setQues_content_key(keys[type]);
	}
	
	@Override
	protected void onDestroy() {
		// The text submit task and the image upload task are cancelled here.
		if (upDataTask != null && upDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			upDataTask.cancel(true);
		}
		// Only the upload task owns a progress dialog, so it alone is dismissed and cleared so it
		// does not outlive the window.
		if (setUserInfoTask != null && setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			setUserInfoTask.cancel(true);
			if (setUserInfoTask.pd != null) {
				setUserInfoTask.pd.dismiss();
				setUserInfoTask.pd = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fileHead != null) {
			// Pairs with the restore in onCreate; only the absolute path is kept.
			outState.putString("fileHead", fileHead.getAbsolutePath());
		}
	}

	/** 启动照相机 */
	private void startCamera(){
		// Each capture gets a new file named by the current millisecond time, passed as
		// EXTRA_OUTPUT so the camera writes the full image there instead of returning data.
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(context), false);
		fileHead = new File(ConstantUtil.getImageTempSavePath(context) + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", false);
		((Activity) context).startActivityForResult(intent, CAMERA_CODE);
	}
	
	/** 启动相册 */
	private void startGallery(){
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(context), false);
		// The gallery path also sets fileHead, because the later crop writes its output to that
		// file.
		fileHead = new File(ConstantUtil.getImageTempSavePath(context) + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, GALLERY_CODE);
	}
	
	/** 启动照后裁剪 */
	private void startCutFromCamera() {
		// A RESULT_OK from the camera is not taken as proof the file was written, so existence is
		// checked before cropping it in place, with the same URI as input and output.
		if (fileHead != null && fileHead.exists()) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("crop", "true");
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_CODE);
		}
		else{
			Tools.showToast("拍照失败，请重新尝试");
		}
	}
	
	/** 启动相册裁剪 */
	private void startCutFromGallery(Intent data){
		// data carries the picked image URI; the crop reads from it and writes to fileHead, so the
		// gallery image itself is not overwritten.
		if (data != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data.getData(), "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("crop", "true");
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_CODE);
		}
		else{
			Tools.showToast("选取图片失败，请重新尝试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera or gallery result starts a crop, and only a successful crop goes on to
		// compress, preview and upload; a non-OK result at any step ends the chain without a
		// message.
		if (requestCode == CAMERA_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				startCutFromCamera();
			}
		} else if (requestCode == GALLERY_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				startCutFromGallery(data);
			}
		} else if (requestCode == CUT_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Compression rewrites the file at the same path before it is decoded for the
				// preview and copied for upload.
				ImageTools.compressAndSave(fileHead.getAbsolutePath());
				Bitmap bitmapBase = BitmapFactory.decodeFile(fileHead.getAbsolutePath());
				iv_image_add.setImageBitmap(bitmapBase);
				setUserInfo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private SetUserInfoTask setUserInfoTask;
	/** 上传图片 */
	private void setUserInfo(){
		// A running upload is cancelled before a new one starts, so only the latest cropped image
		// reaches onPostExecute.
		if (setUserInfoTask != null
		&& setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING){
			setUserInfoTask.cancel(true);
		}
		setUserInfoTask = new SetUserInfoTask();
		// The argument is a delay in milliseconds that doInBackground sleeps before uploading.
		setUserInfoTask.execute(1500);
	}
	
	/** 上传图片任务 */
	private class SetUserInfoTask extends AsyncTask<Integer, Object, BaseResponse> {
		private ProgressDialog pd;
		private long startTime = 0;
		private String sCachePath = "";
		
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The dialog is indeterminate and cancelable; cancelling it cancels the task with
				// interruption, so onPostExecute then shows nothing.
				pd = ProgressDialog.show(PaperContentActivity.this.context, null,
						Tools.getResString(R.string.score_paper_content_photo_text_saving_pic), true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						SetUserInfoTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			startTime = System.currentTimeMillis();
		}

		@Override
		protected BaseResponse doInBackground(Integer... params) {
			// If the sleep is interrupted and the task was cancelled, it returns null; an
			// interruption without cancellation continues to the upload.
			if (params[0] != null) {
				try {
					Thread.sleep(params[0]);
				} catch (Exception e) {
					if (isCancelled()) {
						return null;
					}
				}
			}
			BaseResponse response = null;
			try {
				// The image is copied into the head save directory under a UUID-based name keeping
				// its extension, for example "head_<uuid>.jpg", and that copy is what gets
				// uploaded.
				String sFileName = "head_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(fileHead.getAbsolutePath());
				sCachePath = ConstantUtil.getHeadSavePath(context) + sFileName;
				if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(), ConstantUtil.getHeadSavePath(context), sFileName)) {
					PaperContentSetRequest request = new PaperContentSetRequest();
					request.setTransCode("emark_tqv_ques_content_update");
					String sServiceUrl = NetworkUtil.getServiceUrl(
							PaperContentActivity.this.context, request.getTransCode(), "");
					if (!sServiceUrl.equals("")) {
						String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
						// The upload URL inserts "_upload" before the last dot of the service URL,
						// so ".../service.do" becomes ".../service_upload.do"; a URL without a dot
						// makes substring throw, which ends in a null response.
						int nDot = sServiceUrl.lastIndexOf('.');
						String sFileWithNoExt = sServiceUrl.substring(0, nDot);
						String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
						String sResponse = NetworkUtil.uploadFile(context, sUploadUrl, sCachePath);
						UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
						if (uploadResultResponse != null) {
							// The follow-up request names the uploaded file and passes the receipt
							// returned by the upload, with the type key suffixed, for example
							// "score_guide_image".
							request.setUpload_file_name(NorbemexFileUtil.getFileName(sCachePath));
							request.setUpload_receipt(uploadResultResponse.getUploadReceipt());

							request.setCmd("emark_tqv_ques_content_update");
							request.setPaper_uid(paper_uid);
							request.setQues_uid(ques_uid);
							request.setQues_content_key(keys[type] + "_image");
							
							sResponse = NetworkUtil.getPostResponse(PaperContentActivity.this.context,
									sServiceUrl, request.toXMLString(PaperContentActivity.this.context));
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
							// A non-empty redirect URL replaces the stored service URL for this
							// transaction code and the request is sent once more there; the final
							// response is parsed from whichever call came last.
							if (baseRresponse != null
									&& !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(
										PaperContentActivity.this.context,
										request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(
										PaperContentActivity.this.context,
										sServiceUrl, request.toXMLString(PaperContentActivity.this.context));
							}
							response = XMLHandlerUtil.getBaseResponse(sResponse);
						}
					}
				}
			} catch (Exception ex) {
			}
			// Any exception above leaves response null, which onPostExecute reports with the
			// save-failure message.
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			// After cancellation, whether from the dialog, a newer upload or onDestroy, no dialog
			// dismissal or toast happens here.
			if (!isCancelled()) {
				long l = System.currentTimeMillis() - startTime;
				if (pd != null) {
					pd.dismiss();
				}
				// A server pop message is shown first; then an empty error code means success,
				// which sets RESULT_OK for the caller and reveals the close icon.
				if (result != null
					&& !result.getPopMsg().equals("")) {
					Tools.showToast(result.getPopMsg());
				}
				if (result != null){
					if (result.getErrorCode().equals("")) {
						Tools.showToast(Tools.getResString(R.string.score_paper_content_photo_text_save_pic_success));
						setResult(RESULT_OK);
						iv_image_close.setVisibility(View.VISIBLE);
					}
					else{
						Tools.showToast(result.getErrorCode());
					}
				}
				else{
					Tools.showToast(Tools.getResString(R.string.score_paper_content_photo_text_save_pic_fail));
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.iv_image_add:
			popWindow.show(Gravity.BOTTOM);
			break;
		case R.id.iv_image_close:
			// Closing only restores the placeholder icon on the image view; no request is sent.
			iv_image_add.setImageResource(R.drawable.paper_content_image_add);
			break;
		case R.id.bt_alter:
			// A new task is created per tap; the button stays unclickable from onPreExecute until
			// onPostExecute, so submits cannot overlap.
			upDataTask = new UpDataTask();
			upDataTask.execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDownloadComplete(String url, String localPath) {
		// Handles downloads that finish after getDrawable was called; a null drawable leaves the
		// current image in place.
		Drawable drawable = imageDownloader.getDrawableByPath(url, localPath);
		if (drawable != null) {
			iv_image_add.setImageDrawable(drawable);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On the first focus gain, an empty or missing URL hides the close icon; otherwise a
		// drawable returned at once is shown, and later downloads arrive through
		// onDownloadComplete.
		if (hasFocus && !bStart) {
			if (imageUrl == null || imageUrl.equals("")) {
				iv_image_close.setVisibility(View.GONE);
			} else {
				Drawable drawable = imageDownloader.getDrawable(imageUrl);
				if (drawable != null) {
					iv_image_add.setImageDrawable(drawable);
				}
			}
			bStart = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	private UpDataTask upDataTask;
	/** 提交修改后的内容 */
	private class UpDataTask extends AsyncTask<String, String, BaseResponse> {
		String content = "";

		@Override
		protected void onPreExecute() {
			// The edited text is read on the UI thread before doInBackground runs and is written
			// into the shared request built by initRequest.
			bt_alter.setClickable(false);
			content = et_content.getText().toString();
			
			request.setContent_text(content);
			
			super.onPreExecute();
		}

		@Override
		protected BaseResponse doInBackground(String... params) {
			// An empty service URL for the transaction code skips the network and returns null,
			// which onPostExecute reports as a connection error.
			String sServiceUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), "");
			BaseResponse baseResponse = null;
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null
					&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(context, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(PaperContentActivity.this.context));
				}
				baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
			}

			return baseResponse;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (result != null) {
				// A non-empty error code shows the server's error string and keeps the screen
				// open; success shows a toast and closes it.
				if (!result.getErrorCode().equals("")) {
					Tools.showToast(result.getErrorString());
				} else {
					Tools.showToast("修改成功");
					finish();
				}
			} else {
				Tools.showToast("网络连接异常，请稍后再试。");
			}
			bt_alter.setClickable(true);
			super.onPostExecute(result);
		}
	}
}
