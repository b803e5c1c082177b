/*
 * Lets the user pick a new head image and saves it. The constructor immediately shows a popup
 * offering camera, gallery or cancel. The chosen option starts an external activity whose output
 * is aimed at the temp file fileHead. The host activity must pass its results to forResult, which
 * chains camera or gallery into a crop (request 2). A successful crop starts SetUserInfoTask,
 * which copies the image, uploads it, posts a user-info request carrying the upload receipt, and
 * on success hands the saved path to the subclass's saveHendImg. Request code 3 calls refersh.
 */
package com.norbemex.wisdom.teaching.score.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.score.view.PoPBL01Window;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public abstract class UpLoadHeadImgUtil {
	/**保存线程*/
	private SetUserInfoTask setUserInfoTask;
	/**等待框*/
	private ProgressDialog pd;
	/**上下文*/
	private Context context;
	/**注册回调返回成功*/
	private static final int RESULT_OK = -1;
	/**头像文件*/
	private File fileHead;
	private PoPBL01Window chooseWayPopWindow;
	
	/**
	 * Construction method:Initialize the global variables
	 * @param Context context Context
	 */
	public UpLoadHeadImgUtil (Context context) {
		this.context = context;
		chooseWayPopWindow = new PoPBL01Window (context, R.id.ll_index,
				R.drawable.pop_bl01_bg, -1, -1) {
			
			@Override
			public void onClickListener(View v, int position) {
				// Positions follow the order of items in initData: 0 camera, 1 gallery; "取消"
				// (position 2) only dismisses.
				switch(position) {
					case 0:
						imageCapture();
						break;
					case 1:
						localPhoto();
						break;
				}
				dismiss();
			}
			
			@Override
			public void initData(ArrayList<PoPBL01Window.PoPItemInfo> popList) {
				popList.add(new PoPBL01Window.PoPItemInfo(0, "相机拍照"));
				popList.add(new PoPBL01Window.PoPItemInfo(0, "本地图库"));
				popList.add(new PoPBL01Window.PoPItemInfo(0, "取消"));
			}
		};
		chooseWayPopWindow.setTitle("请选择图片来源");
		chooseWayPopWindow.setItemWidth(Tools.dpToPx(300));
		chooseWayPopWindow.setItemBackground(R.drawable.app_btn_white_gray_selector);
		chooseWayPopWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.app_transparent_55_black_shape));
		chooseWayPopWindow.show();
	}
	
	/**
	 * Function description: Take a photo with the system camera
	 */
	private void imageCapture() {
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(context), false);
		// The millisecond timestamp gives each attempt a distinct temp name. EXTRA_OUTPUT makes
		// the camera write into this file, so the crop step can read it back.
		fileHead = new File(ConstantUtil.getImageTempSavePath(context) + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("outputX", 90);  
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", false);
		((Activity) context).startActivityForResult(intent, 0);
	}
	
	/**
	 * Function description: Pick an image from the local gallery
	 */
	private void localPhoto() {
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(context), false);
		// No image is written here yet; the file is created so the later crop step has an output
		// target.
		fileHead = new File(ConstantUtil.getImageTempSavePath(context) + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("outputX", 90);  
		intent.putExtra("outputY", 90);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", true);
		((Activity)context).startActivityForResult(intent, 1);
	}
	
	/**
	 * Function description：Handle the activity results: 0 camera, 1 gallery, 2 crop, 3 refresh
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void forResult(int requestCode, int resultCode, Intent data) {
		// A camera result is cropped in place: fileHead is both the input and the output. Unlike
		// the gallery branch, no aspect ratio is set.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
			intent.putExtra("output", Uri.fromFile(fileHead));
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 96);  
			intent.putExtra("outputY", 96);
			intent.putExtra("return-data", false);
			((Activity) context).startActivityForResult(intent, 2);
		} 
		// This if is not chained to the camera check, but for request 0 none of the branches below
		// match, so only the crop above runs.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				// The picked image's URI is the crop input, and the output goes to the fileHead
				// chosen in localPhoto.
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("output", Uri.fromFile(fileHead));  
				intent.putExtra("outputFormat", "JPEG");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);  
				intent.putExtra("aspectY", 1);  
				intent.putExtra("outputX", 96);  
				intent.putExtra("outputY", 96);
				intent.putExtra("return-data", false);  
				((Activity) context).startActivityForResult(intent, 2);
			}
		}
		else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// Only one save runs at a time; a running task is cancelled before the new one
				// starts.
				if (setUserInfoTask != null && setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
					setUserInfoTask.cancel(true);
				}
				setUserInfoTask = new SetUserInfoTask();
				// The argument is the delay in milliseconds that doInBackground sleeps before
				// working.
				setUserInfoTask.execute(1500);
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				refersh();
			}
		}
	}
	
	/**
	 * Functional description: Get Gallery images really intact path
	 * @param Content context
	 * @param Uri uri
	 * @return the string path to images
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		// Scheme-less and file URIs give their path directly. Content URIs are resolved through
		// the DATA column. Any other scheme, or a query with no row or column, returns null.
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
	
	/**
	 * Abstract function
	 */
	public abstract void refersh();
	
	/**
	 * Function description：Save hendImg
	 * @param sHeadPhotoPath hendImg path
	 */
	public abstract void saveHendImg(String sHeadPhotoPath);
	
	/**
	 * Function description: Thread that uploads and saves the head image
	 */
	private class SetUserInfoTask extends AsyncTask<Integer, Object, BaseResponse> {
		private long startTime = 0;
		private String sCachePath = "";
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The dialog is cancelable. Cancelling it cancels the task, so onPostExecute shows
				// nothing.
				pd = ProgressDialog.show(context, null, "正在保存头像...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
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
			if (params[0] != null) {try {Thread.sleep(params[0]);} catch(Exception e) {}}
			BaseResponse response = null;
			try {
				// Copying under a fresh "head_<uuid>" name keeps the temp file apart from the file
				// actually uploaded and later passed to saveHendImg.
				String sFileName = "head_" + UUID.randomUUID().toString() + "." + 
						NorbemexFileUtil.getExtensionName(fileHead.getAbsolutePath());
				sCachePath = ConstantUtil.getHeadSavePath(context) + sFileName;
				if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(), 
						ConstantUtil.getHeadSavePath(context), sFileName)) {
					UserInfoSetRequest request = new UserInfoSetRequest();
					String sServiceUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), "");
					if (!sServiceUrl.equals("")) {
						String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
						// If the service URL has no dot, substring throws; the catch below turns
						// that into a null response.
						int nDot = sServiceUrl.lastIndexOf('.');
						String sFileWithNoExt = sServiceUrl.substring(0, nDot);
						String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
						String sResponse = NetworkUtil.uploadFile(context, sUploadUrl, sCachePath);
						UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
						if (uploadResultResponse != null) {
							request.setPhotoFileName(NorbemexFileUtil.getFileName(sCachePath));
							request.setUploadReceipt(uploadResultResponse.getUploadReceipt());
							sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
							// A non-empty redirect URL is stored for this transaction code and the
							// same request is posted again to it. The second reply becomes the
							// result.
							if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(context, request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
							}
							response = XMLHandlerUtil.getBaseResponse(sResponse);
						}
					}
				}
			} catch (Exception e) {
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {
				long l = System.currentTimeMillis() - startTime;
				if (pd != null) {
					pd.dismiss();
				}
				if (result != null && !result.getPopMsg().equals("")) {
					Toast.makeText(context, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// An empty error code means success. A null result or any error code shows the
				// failure toast instead.
				if (result != null && result.getErrorCode().equals("")) {
					saveHendImg(sCachePath);
				} else {
					Toast.makeText(context, "保存头像失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
