/*
 * Builds a screen for posting a text reply to a forum subject, with up to three photos attached.
 * The three photo slots fill strictly in order: tapping the next free slot opens a dialog offering
 * the camera or the gallery, and onActivityResult shows the new thumbnail and reveals the next
 * slot's add area. Deleting an image shifts later images down. zoomImage shrinks each chosen photo
 * and writes it back to its temp file. On submit, AddReplyTask uploads each attached file and adds
 * every upload result to the request, then posts the reply, following one server redirect, and
 * closes the screen with RESULT_OK on success.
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
import com.norbemex.wisdom.teaching.message.info.BBSSubjectReplyInfo;
import com.norbemex.wisdom.teaching.message.request.BBSSubjectReplyRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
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
 * Each slot N uses lySubjectImageN as its add placeholder, imgSubjectN as its thumbnail and
 * imgDeleteN as its remove button, while bAddImageN records whether the slot holds an image.
 */
public class BBSSubjectReply extends Activity implements View.OnClickListener {
	private ImageButton btnBack;
	private EditText edtReplyContent;
	private Button btnReply;
	private Button btnCancel;
	private RelativeLayout rlSubjectImage1;
	private RelativeLayout rlSubjectImage2;
    private RelativeLayout rlSubjectImage3;
	private LinearLayout lySubjectImage1;
	private LinearLayout lySubjectImage2;
	private LinearLayout lySubjectImage3;
	private ImageView imgSubject1;
	private ImageView imgSubject2;
	private ImageView imgSubject3;
	private ImageView imgDelete1;
	private ImageView imgDelete2;
	private ImageView imgDelete3;
	private ProgressDialog pd;
	private DialogUtil.SetHeadDialog dialog;
	/**
	 * fileImageN and sFileNameN name the same temp path, as a File for writing and as a String for
	 * decoding; they are assigned when a capture or pick starts, before any result is known.
	 */
	private File fileImage1;
	private File fileImage2;
	private File fileImage3;
	private boolean bAddImage1 = false;
	private boolean bAddImage2 = false;
	private boolean bAddImage3 = false;
	private String sSubjectId;
	private String sReplyContent;
	private String sFileName1;
	private String sFileName2;
	private String sFileName3;
	/**
	 * Holds the slot (1 to 3) whose dialog was opened last; the dialog listeners and
	 * onActivityResult read it to decide which fields to fill. While it is still 0, neither
	 * listener sets an output file.
	 */
	private int nCurrentAdd = 0;
	/**
	 * Shared between doInBackground and onPostExecute. The field response is assigned only for
	 * slot 1, because the uploads for slots 2 and 3 use local variables of the same name.
	 */
	private BBSSubjectReplyRequest request;
    private UploadResultResponse response;
	private AddReplyTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; both finish and onDestroy unregister, so delActivity can
		// run twice for one instance.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_subject_reply);
		// Null when the extra is absent; it is passed unchanged into the request at submit time.
		sSubjectId = this.getIntent().getStringExtra("subject_id");
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtReplyContent = (EditText) this.findViewById(R.id.edtReplyContent);
		btnReply = (Button) this.findViewById(R.id.btnReply);
		btnReply.setOnClickListener(this);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		rlSubjectImage1 = (RelativeLayout) this.findViewById(R.id.rlSubjectImage1);
		rlSubjectImage1.setOnClickListener(this);
		rlSubjectImage2 = (RelativeLayout) this.findViewById(R.id.rlSubjectImage2);
		rlSubjectImage2.setOnClickListener(this);
		rlSubjectImage3 = (RelativeLayout) this.findViewById(R.id.rlSubjectImage3);
        rlSubjectImage3.setOnClickListener(this);
		lySubjectImage1 = (LinearLayout) this.findViewById(R.id.lySubjectImage1);
		lySubjectImage2 = (LinearLayout) this.findViewById(R.id.lySubjectImage2);
		lySubjectImage3 = (LinearLayout) this.findViewById(R.id.lySubjectImage3);
		imgSubject1 = (ImageView) this.findViewById(R.id.imgSubject1);
		imgSubject2 = (ImageView) this.findViewById(R.id.imgSubject2);
		imgSubject3 = (ImageView) this.findViewById(R.id.imgSubject3);
		imgDelete1 = (ImageView) this.findViewById(R.id.imgDelete1);
		imgDelete1.setOnClickListener(this);
		imgDelete2 = (ImageView) this.findViewById(R.id.imgDelete2);
		imgDelete2.setOnClickListener(this);
		imgDelete3 = (ImageView) this.findViewById(R.id.imgDelete3);
		imgDelete3.setOnClickListener(this);

		// Each of the three dialog listeners dismisses the dialog before doing anything else.
		dialog = new DialogUtil.SetHeadDialog(this);
		dialog.setTakePhotoClickListener(new View.OnClickListener() {
	      	 @Override
	      	 public void onClick(View v) {
	      		dialog.dismiss();
	    	    // Ensures the temp directory exists before the camera is asked to write into it.
	    	    NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectReply.this), false);
		        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				if (nCurrentAdd == 1) {
					// The name is the current time in milliseconds plus ".jpg", for example
					// "12345.jpg" under the temp path, so each capture gets a fresh file.
					sFileName1 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage1 = new File(sFileName1);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage1));
				} else if (nCurrentAdd == 2) {
					sFileName2 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage2 = new File(sFileName2);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage2));
				} else if (nCurrentAdd == 3) {
					sFileName3 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage3 = new File(sFileName3);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage3));
				}
	    	    intent.putExtra("outputFormat", "JPEG");
	    	    // Request code 0 tells onActivityResult that the result came from the camera.
	    	    startActivityForResult(intent, 0);
	      	 }
	    });
		dialog.setLocalPhotoClickListener(new View.OnClickListener() {
	      	 @Override
	      	 public void onClick(View v) {
				dialog.dismiss();
		    	NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectReply.this), false);
		    	Intent intent = new Intent("android.intent.action.PICK");
		        // Asks the picker to crop and write its output into the slot's temp file. Request
		        // code 1 routes the result to the branch that checks whether that file was
		        // actually written.
		        intent.putExtra("crop", "true");
				if (nCurrentAdd == 1) {
					sFileName1 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage1 = new File(sFileName1);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage1));
				} else if (nCurrentAdd == 2) {
					sFileName2 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage2 = new File(sFileName2);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage2));
				} else if (nCurrentAdd == 3) {
					sFileName3 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage3 = new File(sFileName3);
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage3));
				}
		        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        intent.putExtra("outputFormat", "JPEG");
		        startActivityForResult(intent, 1);
	      	 }               
	      });
		dialog.setCancelClickListener(new View.OnClickListener() {
	      	 @Override
	      	 public void onClick(View v) {
	      		dialog.dismiss();
	      	 }               
	      });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.rlSubjectImage1:
			// A slot opens the dialog only while it is empty and its placeholder is showing, which
			// holds only for the next free slot.
			if (!bAddImage1 && lySubjectImage1.getVisibility() == View.VISIBLE) {
				nCurrentAdd = 1;
				dialog.show();
			}
			break;
		case R.id.imgDelete1:
			// With three images, the files of slots 2 and 3 move down to slots 1 and 2 and slot 3
			// is emptied. bAddImage1 and bAddImage2 stay true, and the two thumbnails are decoded
			// again from the moved paths.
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
			// Slot 3's file moves down into slot 2 when present; otherwise slot 2 becomes the add
			// slot and slot 3 is hidden.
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
			// Slot 3 has no later image to shift, so deleting it only empties it.
			lySubjectImage3.setVisibility(View.VISIBLE);
			imgSubject3.setVisibility(View.GONE);
			imgDelete3.setVisibility(View.GONE);
			bAddImage3 = false;
			imgSubject3.setImageBitmap(null);
			break;
		case R.id.btnReply:
			// Trimming makes whitespace-only input count as empty, which shows the prompt instead
			// of submitting.
			sReplyContent = edtReplyContent.getText().toString().trim();
			if (sReplyContent.equals("")) {
				Toast.makeText(this, "请输入回复内容！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Cancels a still-running submission before starting a new one, so at most one
				// task posts at a time.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new AddReplyTask();
				task.execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera branch: RESULT_OK alone marks the slot filled, with no check on the file's
		// length.
		if(requestCode==0){
			dialog.dismiss();
		    if(resultCode == RESULT_OK) {             
				if (nCurrentAdd == 1) {
					lySubjectImage1.setVisibility(View.GONE);
					imgSubject1.setVisibility(View.VISIBLE);
					imgDelete1.setVisibility(View.VISIBLE);
					bAddImage1 = true;
					lySubjectImage2.setVisibility(View.VISIBLE);
					imgSubject1.setImageBitmap(zoomImage(sFileName1, fileImage1));
				} else if (nCurrentAdd == 2) {
					lySubjectImage2.setVisibility(View.GONE);
					imgSubject2.setVisibility(View.VISIBLE);
					imgDelete2.setVisibility(View.VISIBLE);
					bAddImage2 = true;
					lySubjectImage3.setVisibility(View.VISIBLE);
					imgSubject2.setImageBitmap(zoomImage(sFileName2, fileImage2));
				} else if (nCurrentAdd == 3) {
					lySubjectImage3.setVisibility(View.GONE);
					imgSubject3.setVisibility(View.VISIBLE);
					imgDelete3.setVisibility(View.VISIBLE);
					bAddImage3 = true;
					imgSubject3.setImageBitmap(zoomImage(sFileName3, fileImage3));
				}
            }
		}
		if(requestCode==1){
			dialog.dismiss();
			// Any nCurrentAdd other than 1 or 2 selects fileImage3.
			File fileImage = nCurrentAdd == 1 ? fileImage1 : (nCurrentAdd == 2 ? fileImage2 : fileImage3);
			// An OK result whose file is missing or empty is turned into RESULT_CANCELED, so the
			// slot stays empty and the altered code also reaches super.
			if (resultCode==RESULT_OK && (fileImage == null || fileImage.length() == 0)) {
				Toast.makeText(BBSSubjectReply.this, "图片获取失败！", Toast.LENGTH_SHORT).show();
				resultCode = RESULT_CANCELED;
			}
			if (resultCode==RESULT_OK){
				if (nCurrentAdd == 1) {
					lySubjectImage1.setVisibility(View.GONE);
					imgSubject1.setVisibility(View.VISIBLE);
					imgDelete1.setVisibility(View.VISIBLE);
					bAddImage1 = true;
					lySubjectImage2.setVisibility(View.VISIBLE);
					imgSubject1.setImageBitmap(zoomImage(sFileName1, fileImage1));
				} else if (nCurrentAdd == 2) {
					lySubjectImage2.setVisibility(View.GONE);
					imgSubject2.setVisibility(View.VISIBLE);
					imgDelete2.setVisibility(View.VISIBLE);
					bAddImage2 = true;
					lySubjectImage3.setVisibility(View.VISIBLE);
					imgSubject2.setImageBitmap(zoomImage(sFileName2, fileImage2));
				} else if (nCurrentAdd == 3) {
					lySubjectImage3.setVisibility(View.GONE);
					imgSubject3.setVisibility(View.VISIBLE);
					imgDelete3.setVisibility(View.VISIBLE);
					bAddImage3 = true;
					imgSubject3.setImageBitmap(zoomImage(sFileName3, fileImage3));
				}
			} 
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes sFileName at reduced size and rewrites f with the result. The first pass with
	 * inJustDecodeBounds only reads the dimensions. The scale is the larger of the two rounded
	 * ratios against 360x600; for example, a 3000x4000 photo gives round(8.33)=8 and
	 * round(6.67)=7, so the scale is 8.
	 */
	private Bitmap zoomImage(String sFileName, File f) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sFileName, opts);
        int nWidth = opts.outWidth;
        int nHeight = opts.outHeight;
        int nDesityWidth = 360;
        int nDesityHeight = 600;           
        int nScale = 1;
        if (nWidth > nDesityWidth || nHeight > nDesityHeight) {
           int nWidthScale = Math.round((float) nWidth / (float) nDesityWidth);
           int nHeightScale = Math.round((float)nHeight / (float) nDesityHeight);
            if(nWidthScale > nHeightScale){
               nScale = nWidthScale;
            } else {
               nScale = nHeightScale;
            }
        }
        opts.inSampleSize = nScale;
        opts.inJustDecodeBounds = false;
        // If decoding fails, bt is null, compress throws inside the try, the exception is
        // swallowed, and null is returned as the thumbnail.
        Bitmap bt = BitmapFactory.decodeFile(sFileName, opts);
        FileOutputStream out;
        try {
            // Overwrites the source file with an 80-quality JPEG, so the later upload sends this
            // reduced image rather than the full-size original.
            out = new FileOutputStream(f);
            bt.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
        }
        return bt;
	}

	@Override
	protected void onDestroy() {
		// Stops a pending submission so its work does not continue after the screen is gone.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class AddReplyTask extends AsyncTask<Object, Object, BBSSubjectReplyInfo> {
		@Override
        protected void onPreExecute() {
       		// The progress dialog cannot be cancelled, which blocks further taps until
       		// onPostExecute dismisses it.
       		pd = ProgressDialog.show(BBSSubjectReply.this, null, 
       				"正在提交回复...", true, false);
        }

		@Override
		protected BBSSubjectReplyInfo doInBackground(Object... arg0) {
			// A fresh request each run keeps upload results from an earlier attempt out of this
			// one.
			request = new BBSSubjectReplyRequest();
			String sSvrUrl = NetworkUtil.getServiceUrl(BBSSubjectReply.this, 
				request.getTransCode(), "");
			// An empty URL means none is configured; the task then returns null and the failure
			// toast follows.
			if (!sSvrUrl.equals("")) {
        		String sExt = NorbemexFileUtil.getExtensionName(sSvrUrl);
        		// For a URL ending "reply.do", the extension is "do" and the upload URL becomes
        		// "reply_upload.do".
        		int nIndex = sSvrUrl.lastIndexOf('.');
        		// Images go to the service URL with "_upload" inserted before the extension
        		String sUploadUrl = sSvrUrl.substring(0, nIndex) + "_upload." + sExt;
        		if (!isCancelled()) {
    				// Uploads run in slot order, with a cancellation check between them. A null
    				// parse of any upload result aborts the whole submission, so no reply is
    				// posted.
    				if (bAddImage1) {
    					String sResult = NetworkUtil.uploadFile(BBSSubjectReply.this, 
    							sUploadUrl, fileImage1);
    					response = XMLHandlerUtil.getUploadResultResponse(sResult);
    					if (response == null) {
    						return null;
    					}
                        // Tags the server's upload result with the local file name before adding
                        // it to the request.
                        response.setFileName(fileImage1.getName());
                        request.addUploadResultResponse(response);
    				}
    				if (!isCancelled()) {
						if (bAddImage2) {
        					String sResult = NetworkUtil.uploadFile(BBSSubjectReply.this, 
        							sUploadUrl, fileImage2);
        					UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(sResult);
        					if (response == null) {
        						return null;
        					}
                            response.setFileName(fileImage2.getName());
                            request.addUploadResultResponse(response);
						}
        				if (!isCancelled()) {
							if (bAddImage3) {
            					String sResult = NetworkUtil.uploadFile(BBSSubjectReply.this, 
            							sUploadUrl, fileImage3);
            					UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(sResult);
            					if (response == null) {
            						return null;
            					}
                                response.setFileName(fileImage3.getName());
                                request.addUploadResultResponse(response);
							}
	        				if (!isCancelled()) {
				                // Content and subject id are set only after every upload has
				                // succeeded.
				                request.setContent(sReplyContent);
				                request.setSubjectId(sSubjectId);
			            		if (!sSvrUrl.equals("")) {
			            			String sResult = NetworkUtil.getPostResponse(BBSSubjectReply.this, 
			            					sSvrUrl, request.toXMLString(BBSSubjectReply.this));
			            			BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResult);
			                   		// When the server returns a redirect URL, it is saved as the
			                   		// service URL for this transaction code and the same XML is
			                   		// posted once more; the second reply is not checked for
			                   		// another redirect.
			                   		if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
			        					sSvrUrl = baseRresponse.getRedirectUrl();
			        					NetworkUtil.setServiceUrl(BBSSubjectReply.this, 
			        							request.getTransCode(), "", sSvrUrl);
			        					sResult = NetworkUtil.getPostResponse(BBSSubjectReply.this, 
			        							sSvrUrl, request.toXMLString(BBSSubjectReply.this));
			        				}
			        				// Parses whichever response came last, either the first post
			        				// or the redirected one.
			        				return XMLHandlerUtil.getBBSSubjectReplyInfo(sResult);
			            		}
	        				}
        				}
    				}
        		}
			}
			return null;
		}

        @Override
        protected void onPostExecute(BBSSubjectReplyInfo bbsSubjectReplyInfo) {
			if (!isCancelled()) {
				// Shows the server's pop-up message from slot 1's upload, if any, before the
				// outcome toast.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(BBSSubjectReply.this, response.getPopMsg(), 
							Toast.LENGTH_SHORT).show();
				}	
	        	pd.dismiss();
	        	pd = null;
	        	// Success requires parsed info with an empty error code. RESULT_OK is set before
	        	// finishing, so the launching activity can tell that a reply was posted.
	        	if (bbsSubjectReplyInfo != null 
	        			&& bbsSubjectReplyInfo.getErrorCode().equals("")) {
	        		Toast.makeText(BBSSubjectReply.this, "提交回复成功！", 
					        Toast.LENGTH_SHORT).show();
        			setResult(RESULT_OK);
				    finish();
	        	} else {
	        		Toast.makeText(BBSSubjectReply.this, "提交回复失败！", 
	        				Toast.LENGTH_SHORT).show();
	        	}
			}
        }
	}
}
