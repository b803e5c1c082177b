/*
 * Lets the user write a forum post with a title, body text and up to three pictures, then submits
 * it for the board whose id arrives in the launching intent. Picture slots fill in order: a
 * chooser dialog starts either the camera or a gallery pick that writes into a timestamped temp
 * file. The result is then downscaled, recompressed in place and previewed, and the next slot's
 * placeholder appears. Deleting a picture shifts later pictures down so the filled slots stay
 * contiguous. Submitting runs a background task that uploads each filled slot's file in order and
 * then posts the title, content, block id and upload results.
 */
package com.norbemex.wisdom.teaching.jxt.bbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectSubmitInfo;
import com.norbemex.wisdom.teaching.message.request.BBSSubjectSubmitRequest;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发表帖子
 * 
 */
public class BBSSubjectAdd extends Activity implements View.OnClickListener
{
	/**
	 * Blocking progress dialog shown while the submit task runs; created in onPreExecute and
	 * dismissed and cleared in onPostExecute.
	 */
	private ProgressDialog pd;
	/**
	 * Chooser offering take photo, local photo or cancel; it is shown for whichever slot
	 * nCurrentAdd names.
	 */
	private DialogUtil.SetHeadDialog dialog;
	private ImageButton btnBack;
	private Button btnAdd;
	private Button btnCancel;
	private EditText edtSubjectTitle;
	private EditText edtSubjectContent;
	private ImageView imgSubject1;
	private ImageView imgSubject2;
	private ImageView imgSubject3;
	private ImageView imgDelete1;
	private ImageView imgDelete2;
	private ImageView imgDelete3;
	private RelativeLayout rlSubjectImage1;
	private RelativeLayout rlSubjectImage2;
	private RelativeLayout rlSubjectImage3;
	/**
	 * Placeholder layouts: a slot accepts a new picture only while its placeholder is visible, and
	 * filling slot N makes slot N+1's placeholder visible.
	 */
	private LinearLayout lySubjectImage1;
	private LinearLayout lySubjectImage2;
	private LinearLayout lySubjectImage3;
	
	/**
	 * Per-slot temp file and its path; both are set together when a capture or pick starts and are
	 * moved together when a delete shifts pictures down.
	 */
	private File fileImage1; 
	private File fileImage2;
	private File fileImage3;
	private String sFileName1;
	private String sFileName2;
	private String sFileName3;
	/**
	 * True once the slot holds a previewed picture; the submit task uploads exactly the slots
	 * whose flag is true.
	 */
	private boolean bAddImage1 = false;
	private boolean bAddImage2 = false;
	private boolean bAddImage3 = false;
	/**
	 * Slot (1 to 3) the open chooser and the pending camera or gallery result belong to; 0 until a
	 * slot is tapped.
	 */
	private int nCurrentAdd = 0;
	private String sBlockId;
	
	private String sSubjectTitle;
	private String sSubjectContent;
	
	/**
	 * Parsed result of the first picture's upload; the second and third uploads use local
	 * variables, so onPostExecute shows a pop-up message only from this one.
	 */
	private UploadResultResponse response;
	private AddSubjectTask task;
	
	/**
	 * Built fresh on each run of the submit task and filled with upload results before being
	 * posted.
	 */
	private BBSSubjectSubmitRequest request;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Registers with the app-wide activity list; finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_subject_add);
        
        // Board the post belongs to; it is copied into the request on submit and is null if the
        // extra is absent.
        sBlockId = getIntent().getStringExtra("block_id");
        
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        edtSubjectTitle = (EditText) findViewById(R.id.edtSubjectTitle);
        edtSubjectContent = (EditText) findViewById(R.id.edtSubjectContent);
        
    	rlSubjectImage1 = (RelativeLayout) findViewById(R.id.rlSubjectImage1);
    	rlSubjectImage1.setOnClickListener(this);
    	rlSubjectImage2 = (RelativeLayout) findViewById(R.id.rlSubjectImage2);
    	rlSubjectImage2.setOnClickListener(this);
    	rlSubjectImage3 = (RelativeLayout) findViewById(R.id.rlSubjectImage3);
    	rlSubjectImage3.setOnClickListener(this);
    	
    	lySubjectImage1 = (LinearLayout) findViewById(R.id.lySubjectImage1);
    	lySubjectImage2 = (LinearLayout) findViewById(R.id.lySubjectImage2);
    	lySubjectImage3 = (LinearLayout) findViewById(R.id.lySubjectImage3);
    	imgSubject1 = (ImageView) findViewById(R.id.imgSubject1);
    	imgSubject2 = (ImageView) findViewById(R.id.imgSubject2);
    	imgSubject3 = (ImageView) findViewById(R.id.imgSubject3);
    	
    	imgDelete1 = (ImageView) findViewById(R.id.imgDelete1);
    	imgDelete1.setOnClickListener(this);
    	imgDelete2 = (ImageView) findViewById(R.id.imgDelete2);
    	imgDelete2.setOnClickListener(this);
    	imgDelete3 = (ImageView) findViewById(R.id.imgDelete3);
    	imgDelete3.setOnClickListener(this);
    	
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        dialog = new DialogUtil.SetHeadDialog(BBSSubjectAdd.this);
        dialog.setTakePhotoClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	dialog.dismiss();
            	
            	// Makes sure the temp directory exists before a file path inside it is handed to
            	// the camera.
            	NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this), false);
            	
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (nCurrentAdd == 1) {
                	// The millisecond timestamp gives each capture a new file name, so retaking a
                	// slot does not reuse the old file.
                	sFileName1 = ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg";
                	fileImage1 = new File(sFileName1);
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage1));
                } else if (nCurrentAdd == 2) {
                	sFileName2 = ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg";
                	fileImage2 = new File(sFileName2);
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage2));
                } else if (nCurrentAdd == 3) {
                	sFileName3 = ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg";
                	fileImage3 = new File(sFileName3);
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage3));
                }
                
                intent.putExtra("outputFormat","JPEG");
                // Request code 0 marks a camera result in onActivityResult.
                startActivityForResult(intent,0);
            }
        });
        dialog.setLocalPhotoClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	dialog.dismiss();
            	
            	NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this), false);
            	
                Intent intent = new Intent(Intent.ACTION_PICK); 
                // Asks the picker to crop and write the result to EXTRA_OUTPUT, so the picture
                // lands in the slot's temp file rather than arriving as a content URI.
                intent.putExtra("crop","true");
                if (nCurrentAdd == 1) {
                	sFileName1 = ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg";
                	fileImage1 = new File(sFileName1);
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage1));
                } else if (nCurrentAdd == 2) {
                	sFileName2 = ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg";
                	fileImage2 = new File(sFileName2);
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage2));
                } else if (nCurrentAdd == 3) {
                	sFileName3 = ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg";
                	fileImage3 = new File(sFileName3);
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage3));
                }
                
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); 
                intent.putExtra("outputFormat","JPEG");
                
                // Request code 1 marks a gallery result, which onActivityResult verifies by
                // checking the output file.
                startActivityForResult(intent,1);
            }
        });
        dialog.setCancelClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
            	dialog.dismiss();
            }
        });                   	
	}

	@Override
	public void onClick(View v)
	{
		// Back and cancel both close without saving; tapping a slot opens the chooser; the delete
		// icons remove a picture and shift later ones down.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.rlSubjectImage1:
			// Only an empty slot whose placeholder is showing opens the chooser, so slots are
			// always filled in order.
			if (!bAddImage1 && lySubjectImage1.getVisibility() == View.VISIBLE) {
				nCurrentAdd = 1;
				dialog.show();
			}
			break;
		case R.id.imgDelete1:
			// With three pictures, slot 3 is emptied and its placeholder reshown, while slots 2
			// and 3 move into slots 1 and 2. For example, pictures A, B, C become B, C.
			if (bAddImage3) {
				lySubjectImage3.setVisibility(View.VISIBLE);
				imgSubject3.setVisibility(View.GONE);
				imgDelete3.setVisibility(View.GONE);
				bAddImage3 = false;
				imgSubject3.setImageBitmap(null);
				fileImage1 = fileImage2;
				sFileName1 = sFileName2;
				imgSubject1.setImageBitmap(BitmapFactory.decodeFile(sFileName1));
				fileImage2 = fileImage3;
				sFileName2 = sFileName3;
				imgSubject2.setImageBitmap(BitmapFactory.decodeFile(sFileName2));
			} else if (bAddImage2) {
				lySubjectImage2.setVisibility(View.VISIBLE);
				lySubjectImage3.setVisibility(View.GONE);
				imgSubject2.setVisibility(View.GONE);
				imgDelete2.setVisibility(View.GONE);
				bAddImage2 = false;
				imgSubject2.setImageBitmap(null);
				fileImage1 = fileImage2;
				sFileName1 = sFileName2;
				imgSubject1.setImageBitmap(BitmapFactory.decodeFile(sFileName1));
			} else {
				lySubjectImage1.setVisibility(View.VISIBLE);
				lySubjectImage2.setVisibility(View.GONE);
				imgSubject1.setVisibility(View.GONE);
				imgDelete1.setVisibility(View.GONE);
				bAddImage1 = false;
				imgSubject1.setImageBitmap(null);
			}
			break;
		case R.id.rlSubjectImage2:
			if (!bAddImage2 && lySubjectImage2.getVisibility() == View.VISIBLE) {
				nCurrentAdd = 2;
				dialog.show();
			}
			break;
		case R.id.imgDelete2:
			// Deleting slot 2 with slot 3 filled moves slot 3 down; otherwise slot 2 is emptied
			// and slot 3's placeholder hidden.
			if (bAddImage3) {
				lySubjectImage3.setVisibility(View.VISIBLE);
				imgSubject3.setVisibility(View.GONE);
				imgDelete3.setVisibility(View.GONE);
				bAddImage3 = false;
				imgSubject3.setImageBitmap(null);
				fileImage2 = fileImage3;
				sFileName2 = sFileName3;
				imgSubject2.setImageBitmap(BitmapFactory.decodeFile(sFileName2));
			} else {
				lySubjectImage2.setVisibility(View.VISIBLE);
				lySubjectImage3.setVisibility(View.GONE);
				imgSubject2.setVisibility(View.GONE);
				imgDelete2.setVisibility(View.GONE);
				bAddImage2 = false;
				imgSubject2.setImageBitmap(null);
			}
			break;
		case R.id.rlSubjectImage3:
			if (!bAddImage3 && lySubjectImage3.getVisibility() == View.VISIBLE) {
				nCurrentAdd = 3;
				dialog.show();
			}
			break;
		case R.id.imgDelete3:
			// Slot 3 is last, so nothing shifts; it just returns to its placeholder.
			lySubjectImage3.setVisibility(View.VISIBLE);
			imgSubject3.setVisibility(View.GONE);
			imgDelete3.setVisibility(View.GONE);
			bAddImage3 = false;
			imgSubject3.setImageBitmap(null);
			break;
		case R.id.btnAdd:
			// Both fields are trimmed, so input of only spaces counts as empty and is rejected
			// with a toast.
			sSubjectTitle = edtSubjectTitle.getText().toString().trim();
			sSubjectContent = edtSubjectContent.getText().toString().trim();
			if (sSubjectTitle.equals("")) {
				Toast.makeText(BBSSubjectAdd.this, "请输入帖子标题！", Toast.LENGTH_SHORT).show();
			} else if (sSubjectContent.equals("")) {
				Toast.makeText(BBSSubjectAdd.this, "请输入帖子内容！", Toast.LENGTH_SHORT).show();
			} else {
    			// A still-running earlier submission is cancelled before a new one starts.
    			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
    				task.cancel(true);
    			}
    			task = new AddSubjectTask();
    			task.execute();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Camera result: on success the slot switches from placeholder to preview, is marked
		// filled and reveals the next slot's placeholder.
		if (requestCode == 0) {
			dialog.dismiss();
			
			if (resultCode == RESULT_OK) {
				if (nCurrentAdd == 1) {
					lySubjectImage1.setVisibility(View.GONE);
					imgSubject1.setVisibility(View.VISIBLE);
					imgDelete1.setVisibility(View.VISIBLE);
					bAddImage1 = true;
					lySubjectImage2.setVisibility(View.VISIBLE);
					imgSubject1.setImageBitmap(zoomImage(sFileName1, fileImage1));
				} else if (nCurrentAdd == 2){
					lySubjectImage2.setVisibility(View.GONE);
					imgSubject2.setVisibility(View.VISIBLE);
					imgDelete2.setVisibility(View.VISIBLE);
					bAddImage2 = true;
					lySubjectImage3.setVisibility(View.VISIBLE);
					imgSubject2.setImageBitmap(zoomImage(sFileName2, fileImage2));
				} else if (nCurrentAdd == 3){
					lySubjectImage3.setVisibility(View.GONE);
					imgSubject3.setVisibility(View.VISIBLE);
					imgDelete3.setVisibility(View.VISIBLE);
					bAddImage3 = true;
					imgSubject3.setImageBitmap(zoomImage(sFileName3, fileImage3));
				}
			}
		}
		
		// Gallery result: a success whose output file is missing or empty is shown as a failure
		// and downgraded to cancelled, so the slot stays empty.
		if (requestCode == 1) {
			dialog.dismiss();
			if (resultCode == RESULT_OK && !currentImageExists()) {
				Toast.makeText(BBSSubjectAdd.this, "图片获取失败！", Toast.LENGTH_SHORT).show();
				resultCode = RESULT_CANCELED;
			}
			
			if (resultCode == RESULT_OK) {
				if (nCurrentAdd == 1) {
					lySubjectImage1.setVisibility(View.GONE);
					imgSubject1.setVisibility(View.VISIBLE);
					imgDelete1.setVisibility(View.VISIBLE);
					bAddImage1 = true;
					lySubjectImage2.setVisibility(View.VISIBLE);
					imgSubject1.setImageBitmap(zoomImage(sFileName1, fileImage1));
				} else if (nCurrentAdd == 2){
					lySubjectImage2.setVisibility(View.GONE);
					imgSubject2.setVisibility(View.VISIBLE);
					imgDelete2.setVisibility(View.VISIBLE);
					bAddImage2 = true;
					lySubjectImage3.setVisibility(View.VISIBLE);
					imgSubject2.setImageBitmap(zoomImage(sFileName2, fileImage2));
				} else if (nCurrentAdd == 3){
					lySubjectImage3.setVisibility(View.GONE);
					imgSubject3.setVisibility(View.VISIBLE);
					imgDelete3.setVisibility(View.VISIBLE);
					bAddImage3 = true;
					imgSubject3.setImageBitmap(zoomImage(sFileName3, fileImage3));
				}
			}
		}
		
		// Passes the possibly downgraded result code on to the superclass.
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	/**
	 * Checks the temp file of the slot named by nCurrentAdd. Any value other than 1 or 2 selects
	 * slot 3, and a null or zero-length file counts as missing.
	 */
	private boolean currentImageExists()
	{
		File file = nCurrentAdd == 1 ? fileImage1 : (nCurrentAdd == 2 ? fileImage2 : fileImage3);
		return file != null && file.length() > 0;
	}
	
	/**
	 * Decodes only the bounds first, then decodes with a sample size that fits the picture to
	 * about 360×600. The scaled bitmap is written back over the slot's file as 80% JPEG, so the
	 * upload sends the reduced picture. A 1080×1920 photo gives ratios round(3.0)=3 and
	 * round(3.2)=3, so sample size 3; 2000×1000 gives 6 and 2, so 6. Pictures within both limits
	 * keep size 1.
	 */
	private Bitmap zoomImage(String sImagePath, File file)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sImagePath, options);
		int nWidth = options.outWidth;
		int nHeight = options.outHeight;
		int nWidthRatio = 0;
		int nHeightRatio = 0;
		int nSampleSize = 1;
		if (nWidth > 360 || nHeight > 600) {
			nWidthRatio = Math.round((float) nWidth / (float) 360);
			nHeightRatio = Math.round((float) nHeight / (float) 600);
			// The larger ratio wins so both dimensions end up within their limits.
			if (nWidthRatio > nHeightRatio) {
				nSampleSize = nWidthRatio;
			} else {
				nSampleSize = nHeightRatio;
			}
		}
		options.inSampleSize = nSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(sImagePath, options);
		
		// Write failures are ignored; the bitmap is still returned for the preview.
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			
		}
		
		return bmp;
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancels a submission still in flight so it stops before its next network step.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish()
	{
		// Removes the activity from the app-wide list as soon as it finishes.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * 发表帖子任务
	 *
	 */
	private class AddSubjectTask extends AsyncTask<Object, Object, BBSSubjectSubmitInfo>
	{
		@Override
		protected void onPreExecute()
		{
			// Indeterminate and not cancelable, so the user cannot interact with the form during
			// submission.
			pd = ProgressDialog.show(BBSSubjectAdd.this, null, "正在提交帖子...", true, false);
		}

		@Override
		protected BBSSubjectSubmitInfo doInBackground(Object... params)
		{
			String sServiceUrl = "";
			String sUploadUrl = "";
			String sResponse = "";
			String sExtensionName = "";
			String sFileWithNoExt = "";
			String sWholeServiceUrl = "";
			int nDot = 0;
			BBSSubjectSubmitInfo info = null;
			
			// The request's transaction code selects the post service URL; an empty URL skips all
			// work and returns null, which is reported as a failure.
			request = new BBSSubjectSubmitRequest();
			sServiceUrl = NetworkUtil.getServiceUrl(BBSSubjectAdd.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				// The upload URL inserts "_upload" before the service URL's last dot: a URL ending
				// in "subject.do" uploads to "subject_upload.do".
				sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
				nDot = sServiceUrl.lastIndexOf('.');
				sFileWithNoExt = sServiceUrl.substring(0, nDot);
				sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
				// Cancellation is checked before each network step, so a cancelled task stops
				// between uploads rather than mid-request.
				if (!isCancelled()) {
					if (bAddImage1) {
						sResponse = NetworkUtil.uploadFile(BBSSubjectAdd.this, sUploadUrl, fileImage1);
						response = XMLHandlerUtil.getUploadResultResponse(sResponse);
						// A reply that does not parse aborts the whole submission and returns
						// null, so the post itself is never sent.
						if (response == null) {
							return null;
						}
						// Each upload result carries the local file name so the posted request can
						// match it to its picture.
						response.setFileName(fileImage1.getName());
						request.addUploadResultResponse(response);
					}
					
					if (!isCancelled()) {
						if (bAddImage2) {
							sResponse = NetworkUtil.uploadFile(BBSSubjectAdd.this, sUploadUrl, fileImage2);
							UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(sResponse);
							if (response == null) {
								return null;
							}
							response.setFileName(fileImage2.getName());
							request.addUploadResultResponse(response);
						}
						
						if (!isCancelled()) {
							if (bAddImage3) {
								sResponse = NetworkUtil.uploadFile(BBSSubjectAdd.this, sUploadUrl, fileImage3);
								UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(sResponse);
								if (response == null) {
									return null;
								}
								response.setFileName(fileImage3.getName());
								request.addUploadResultResponse(response);
							}
							
							if (!isCancelled()) {
								// The title and content were captured on the UI thread when submit
								// was pressed, so later edits are not included.
								request.setTitle(sSubjectTitle);
								request.setContent(sSubjectContent);
								request.setBlockId(sBlockId);
								sWholeServiceUrl = sServiceUrl;
								// Posts the request as XML, carrying title, content, block id and
								// every upload result gathered above.
								sResponse = NetworkUtil.getPostResponse(BBSSubjectAdd.this, sWholeServiceUrl, request.toXMLString(BBSSubjectAdd.this));
								info = XMLHandlerUtil.getBBSSubjectSubmitInfo(sResponse);
							}
						}
					}
				}
			}
			
			return info;
		}

		@Override
		protected void onPostExecute(BBSSubjectSubmitInfo result)
		{
			// A cancelled task reports nothing; otherwise any pop-up message from the first upload
			// is shown before the outcome.
			if (!isCancelled()) {
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(BBSSubjectAdd.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				pd.dismiss();
				pd = null;

				// Success means a parsed reply with an empty error code; the caller then receives
				// RESULT_OK and the screen closes.
				if (result != null && result.getErrorCode().equals("")) {
					Toast.makeText(BBSSubjectAdd.this, "发表帖子成功！", Toast.LENGTH_SHORT).show();
					BBSSubjectAdd.this.setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(BBSSubjectAdd.this, "发表帖子失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
}
