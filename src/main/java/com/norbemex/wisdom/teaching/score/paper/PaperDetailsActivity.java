/*
 * Shows one exam question's text sections, up to four images and an optional video, loaded by
 * LoadDataTask from a request built out of the intent extras "action", "cmd", "paper_uid" and
 * "ques_uid". loadDataInfo sets each image view's tag to its URL and shows the bitmap when
 * getBitmap returns one at once; MyOnDownloadCompleteListener later finds the view for a finished
 * download by comparing that tag with the URL. Adding a picture runs popup, then camera or
 * gallery, then crop into fileHead, then compression, then SetUserInfoTask, which copies, uploads
 * and posts a content update. fileHead is shared by all of these steps and is kept in the saved
 * instance state so it survives recreation while another activity is in front.
 */
package com.norbemex.wisdom.teaching.score.paper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.VideoPlayOLActivity;
import com.norbemex.wisdom.teaching.score.info.PaperDetailsInfo;
import com.norbemex.wisdom.teaching.score.resquest.PaperContentSetRequest;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.video.VideoActivity;
import com.norbemex.wisdom.teaching.score.video.VideoPlayActivity;
import com.norbemex.wisdom.teaching.score.view.PoPBL01Window;
import com.norbemex.wisdom.teaching.tool.ImageTools;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloader;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexImageTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *题目详情页面
 */
public class PaperDetailsActivity extends NorbemexActivity implements View.OnClickListener {
	/**
	 * Filled once in initRequest and reused by every LoadDataTask and by the cache deletion that
	 * comes before each load.
	 */
	private UIShowRequest request = new UIShowRequest();
	private LoadDataTask loadDataTask;
	private ArrayList<PaperDetailsInfo> listData = new ArrayList<PaperDetailsInfo>();
	private NorbemexFileDownloader imageDownloader;
	private ImageButton btnRefresh;
	/**新建拍照窗口**/
	private static final int CAMERA_CODE = 0;
	/**新建打开相册窗口**/
	private static final int GALLERY_CODE = 1;
	/**新建图片裁剪窗口**/
	private static final int CUT_CODE = 2;
	/** 自定义录像 **/
	private static final int VIDEOCORDER_CODE = 3;
	/**
	 * The four ivCame views get their image URL as a tag in loadDataInfo; onClick and the download
	 * listener both read it back.
	 */
	private ImageView iv_video,iv_camera,ivCameContent ,ivCameAnswe,ivCameExplain,ivCameGuidance;
	private NorbemexImageTextView sitv_play;
	private String paper_uid,ques_uid;
	/**
	 * Static, so the latest video screenshot drawable stays reachable through the class after this
	 * instance is gone.
	 */
	public static Drawable drawable;
	/**
	 * Set by the qvideo_screen_image row and read by the later qvideo_video row; if the video row
	 * comes first, the empty starting value is what gets passed on.
	 */
	private String imageUrl = "";
	private String videoUrl = "";
	PoPBL01Window popWindow;
	int mOrientation;
	/**
	 * Index 0 to 3 matches the tags "0" to "3" that loadDataInfo puts on the text sections, so
	 * MyClickListener can find a section's image by its tag.
	 */
	private String[] urls = new String[4];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fileHead is restored before anything else so that a camera or crop result delivered
		// after recreation still finds the file it was told to write.
		if (savedInstanceState != null && savedInstanceState.getString("fileHead") != null) {
			fileHead = new File(savedInstanceState.getString("fileHead"));
		}
		setContentView(R.layout.score_paper_details_layout);
		initView();
		initRequest();
		// onStart also calls refresh, so on first launch this task is cancelled and replaced as
		// soon as onStart runs, because execute has already set its status to RUNNING.
		refresh();
	}

	//初始化页面组件
	private void initView() {
		//获取标题栏
		View titleTemplate = findViewById(R.id.title_template);
		//获取刷新按钮
		btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		TextView txtTitle = (TextView) titleTemplate.findViewById(R.id.txtTitle);
		//设置标题
		txtTitle.setText(Tools.getResString(R.string.score_paper_detials_title));
		//获取返回按钮
		View btnBack = titleTemplate.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		sitv_play = (NorbemexImageTextView) findViewById(R.id.sitv_play);
		sitv_play.setPlayBmp(BitmapFactory.decodeResource(getResources(), R.drawable.app_videoplay_view_bt_play));
		ivCameContent = (ImageView) findViewById(R.id.ivCameContent);
		ivCameAnswe = (ImageView) findViewById(R.id.ivCameAnswe);
		ivCameExplain = (ImageView) findViewById(R.id.ivCameExplain);
		ivCameGuidance = (ImageView) findViewById(R.id.ivCameGuidance);
		ivCameContent.setOnClickListener(this);
		ivCameAnswe.setOnClickListener(this);
		ivCameExplain.setOnClickListener(this);
		ivCameGuidance.setOnClickListener(this);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_video.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		//弹出窗口初始化
		popWindow = new PoPBL01Window(context,R.id.ll_index,R.drawable.pop_bl01_bg,-1,-2) {
			@Override
			public void initData(ArrayList<PoPItemInfo> popList) {
				//根据图片名称数组，初始化Pop业务列表
				popList.add(new PoPItemInfo(0, Tools.getResString(R.string.score_paper_content_photo_text_1)));
				popList.add(new PoPItemInfo(0, Tools.getResString(R.string.score_paper_content_photo_text_2)));
				popList.add(new PoPItemInfo(0, Tools.getResString(R.string.score_paper_content_photo_text_3)));
			}

			@Override
			public void onClickListener(View v, int position) {
				//设置点击监听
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
		// Item width is the full screen width in pixels.
		popWindow.setItemWidth(DeviceUtil.getScreenWidth(context));
		popWindow.setAnimationStyle(R.style.pop_bl01_anim_style);
		popWindow.setTitleBGColor(getResources().getColor(R.color.app_red));
		//创建图片下载器
		imageDownloader = new NorbemexFileDownloader(context);
		//设置下载完成监听器
		imageDownloader.setOnDownloadCompleteListener(new MyOnDownloadCompleteListener());
	}

	//初始化请求数据
	protected void initRequest()
	{
		//获取请求中的流水号
		request.setAction(getIntent().getStringExtra("action"));
		//获取请求中的命令
		request.setCommand(getIntent().getStringExtra("cmd"));
		paper_uid = getIntent().getStringExtra("paper_uid");
		ques_uid = getIntent().getStringExtra("ques_uid");
		// Plain concatenation: a missing extra turns into the text "null", and the values are not
		// URL-encoded.
		request.setParameter("paper_uid="+paper_uid+"&ques_uid="+ques_uid);
	}
	
	/** 按原图片等比例缩放图片 **/
	public static void setLParamsFilWidth(View View,Bitmap bitmap) {
		// The view must already be laid out and must sit in a LinearLayout, because its width is
		// the base and its params are cast to LinearLayout.LayoutParams. Example: view 600 px
		// wide, bitmap 400x300 gives 600*300/400 = 450; if 200dp is 400 px, height becomes 400 and
		// width 400*400/300 = 533 (integer division).
		int nWidth = View.getWidth();
		int nHeight = 0;
		int vHeight = bitmap.getHeight();
		int vWidth = bitmap.getWidth();
		nHeight = (nWidth * vHeight) / vWidth;
		//限制显示区域高度小于200dp
		if(nHeight>Tools.dpToPx(200))
		{
			nHeight = Tools.dpToPx(200);
			nWidth = (nHeight * vWidth) / vHeight;
		}
		LinearLayout.LayoutParams rpImgView = (LinearLayout.LayoutParams) View.getLayoutParams();
		rpImgView.height = nHeight;
		rpImgView.width = nWidth;
		View.setLayoutParams(rpImgView);
		View.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	
	/** 按钮单击事件 **/
	@Override
	public void onClick(View v) {
		String[] sFullUrls ;
		switch (v.getId()) {
		//返回按钮
		case R.id.btnBack:
			finish();
			break;
		//刷新按钮
		case R.id.btnRefresh:
			//刷新数据
			SQLiteDBUtil.getInstance(context).delRequestCache(request);
			if(loadDataTask!=null&&loadDataTask.getStatus()==AsyncTask.Status.RUNNING)
			{
				loadDataTask.cancel(true);
			}
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
			break;
		case R.id.ivCameContent:
		case R.id.ivCameAnswe:
		case R.id.ivCameGuidance:
		case R.id.ivCameExplain:
			sFullUrls = new String[1];
			// The tag is the image URL set in loadDataInfo; with no image row the tag is null, and
			// an empty URL returns at once, so nothing opens.
			Object obj = v.getTag();
			if (obj != null) {
				String url = obj.toString();
				if (url == null || url.equals("")) {
					return;
				}
				sFullUrls[0] = url;
		    	Intent browser = new Intent(this, ImageBrowser.class);
		    	// ImageBrowser always receives a one-element list holding just this image.
		    	browser.putExtra("IMAGE_LIST", sFullUrls);
				startActivity(browser);
			}
			break;
		//相机点击事件
		case R.id.iv_camera:
			//弹出用户拍照获取体面
			popWindow.show(Gravity.BOTTOM);
			break;
			//视频点击事件
		case R.id.iv_video:
			// VideoActivity is started with startActivity, so no result for it comes back to
			// onActivityResult.
			statrtVideoCorder();
			break;
		}

	}
	
	/** 打开相机 **/
	private void startCamera() {
		// 指定调用相机拍照后照片的储存路径
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(context), false);
		// A new timestamped file replaces fileHead each time. EXTRA_OUTPUT makes the camera write
		// to it, so the photo is read from this file, not from the result intent.
		fileHead = new File(ConstantUtil.getImageTempSavePath(context) + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", false);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, CAMERA_CODE);
	}

	/** 打开相册 **/
	private void startGallery() {
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(context), false);
		// Here fileHead is only the crop target; the picked image arrives as the result intent's
		// data URI.
		fileHead = new File(ConstantUtil.getImageTempSavePath(context) + System.currentTimeMillis() + ".jpg");
		Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		gallery.setType("image/*");
		gallery.putExtra("outputFormat", "JPEG");
		gallery.putExtra("return-data", true);
		startActivityForResult(gallery, GALLERY_CODE);
	}
	
	/** 打开自定义相机 **/
	private void statrtVideoCorder(){
		Intent mVideoIntent = new Intent(context,VideoActivity.class);
		mVideoIntent.putExtra("cmd", "emark_tqv_ques_content_update");
		mVideoIntent.putExtra("paperUid", paper_uid);
		mVideoIntent.putExtra("quesUid", ques_uid);
		mVideoIntent.putExtra("QuesContentKey", "qvideo_video");
		context.startActivity(mVideoIntent);
	}
	
	
	/** 图片裁剪 **/
	private void startCutFromCamera() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Input and output are the same file, so the crop writes over the photo in place.
		intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CUT_CODE);
	}
	
	/** 视频播放 **/
	private void videoComplete() {
		if (fileHead != null&&fileHead.exists()) {
			// The path is also stored under "videoCachePath" in shared preferences; width and
			// height are fixed at 640x480.
			Tools.setSharedPreferencesValue("videoCachePath",fileHead.getAbsolutePath());
			Intent mIntent = new Intent(context,VideoPlayActivity.class);
			mIntent.putExtra("videoPath", fileHead.getAbsolutePath());
			mIntent.putExtra("width", 640);
			mIntent.putExtra("height", 480);
			mIntent.putExtra("cmd", "emark_tqv_ques_content_update");
			mIntent.putExtra("paperUid", paper_uid);
			mIntent.putExtra("quesUid", ques_uid);
			mIntent.putExtra("QuesContentKey", "qvideo_video");
			context.startActivity(mIntent);
		} else {
			Tools.showToast("操作失败请重试");
		}
	}
	
	/** 本地图片裁剪 **/
	private void startCutFromGallery(Intent data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The source is the gallery's content URI and the output goes to fileHead, so the rest of
		// the chain sees the same file as after a camera shot.
		intent.setDataAndType(data.getData(), "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CUT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK ends the chain silently at that step; only a successful
		// crop leads to compression and upload.
		if (requestCode == CAMERA_CODE) {
			//相机拍照完成，进行图片裁剪
			if (resultCode == Activity.RESULT_OK) {
				startCutFromCamera();
			}
		} else if (requestCode == GALLERY_CODE) {
			//相册选取完成，进行图片裁剪
			if (resultCode == Activity.RESULT_OK) {
				startCutFromGallery(data);
			}
		} else if (requestCode == CUT_CODE) {
			//图片裁剪完成，上传到服务器
			if (resultCode == Activity.RESULT_OK) {
				// compressAndSave runs on fileHead's path before setUserInfo, whose task then
				// copies that same path.
				ImageTools.compressAndSave(fileHead.getAbsolutePath());
				setUserInfo();
			}
		} else if(requestCode == VIDEOCORDER_CODE){
			if(resultCode == Activity.RESULT_OK){
				videoComplete();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//刷新数据
	private void refresh(){
		//刷新数据
		SQLiteDBUtil.getInstance(context).delRequestCache(request);
		if(loadDataTask!=null&&loadDataTask.getStatus()==AsyncTask.Status.RUNNING)
		{
			loadDataTask.cancel(true);
		}
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}
	/**要保存的头像文件**/
	File fileHead;
	
	private void setUserInfo() {
		//开启线程进行头像上传操作
		if(setUserInfoTask!=null&&setUserInfoTask.getStatus()==AsyncTask.Status.RUNNING)
		{
			setUserInfoTask.cancel(true);
		}
		setUserInfoTask = new SetUserInfoTask();
		// 1500 becomes params[0], the delay in milliseconds that doInBackground sleeps before
		// copying.
		setUserInfoTask.execute(1500);
	}
	
	SetUserInfoTask setUserInfoTask;
	/** 图片上传异步请求处理 **/
	private class SetUserInfoTask extends AsyncTask<Integer, Object, BaseResponse> {
		private ProgressDialog pd;
		private long startTime = 0;

		@Override
		protected void onPreExecute() {
			//判断任务是否被取消
			if(!isCancelled())
			{
				//获取进度条对话框
				pd = ProgressDialog.show(context, null, Tools.getResString(R.string.score_paper_content_photo_text_saving_pic), true, true);
				
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						//取消任务
						SetUserInfoTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			startTime = System.currentTimeMillis();
		}
		
		private String sCachePath = "";

		@Override
		protected BaseResponse doInBackground(Integer... params) {
			//参数不为空则延时指定时间
			if (null != params[0]) {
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
				//拼接图片ID
				String sFileName = "head_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(fileHead.getAbsolutePath());
				sCachePath = ConstantUtil.getHeadSavePath(context) + sFileName;
				//拷贝图片到头像的缓存位置
				if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(), ConstantUtil.getHeadSavePath(context), sFileName)) {
					//实例化请求类
					PaperContentSetRequest request = new PaperContentSetRequest();
					request.setTransCode("emark_tqv_ques_content_update");
					//获取服务器地址
					String sServiceUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), "");
					// An empty service URL leaves response null, which onPostExecute reports as a
					// failure.
					if (!sServiceUrl.equals("")) {
						//获取文件的扩展名
						String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
						//获取文件扩展名的点的位置
						int nDot = sServiceUrl.lastIndexOf('.');
						//获取文件扩展名前的文件名称
						String sFileWithNoExt = sServiceUrl.substring(0, nDot);
						//拼接文件上传URL
						String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
						//上传图片 并获取上传返回结果
						String sResponse = NetworkUtil.uploadFile(context, sUploadUrl, sCachePath);
						// The upload receipt and the cached file name are what tie the later
						// update request to the uploaded file.
						UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
						if (uploadResultResponse != null) {
							//设置请求参数
							request.setUpload_file_name(NorbemexFileUtil.getFileName(sCachePath));
							request.setUpload_receipt(uploadResultResponse.getUploadReceipt());
							request.setCmd("emark_tqv_ques_content_update");
							request.setPaper_uid(paper_uid);
							request.setQues_uid(ques_uid);
							request.setQues_content_key("ques_content_image");
							//上传图片到服务器
							sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
							//判断是否重定向，如是重定向则重新请求
							if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(context, request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
							}
							// Parses whichever reply came last: the redirected one if a redirect
							// happened, otherwise the first.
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
			//判断任务是否被取消
			if(!isCancelled())
			{
				long l = System.currentTimeMillis() - startTime;
				if (null != pd) {
					pd.dismiss();
				}
				//图片上传请求执行完成，显示消息内容
				if (result != null && !result.getPopMsg().equals("")){
					Tools.showToast(result.getPopMsg());
				}
				if(result != null && result.getErrorCode().equals(""))
				{
					//图片上传成功
					Tools.showToast(Tools.getResString(R.string.score_paper_content_photo_text_save_pic_success));
					setResult(Activity.RESULT_OK);
				}else{
					//图片上传失败
					Tools.showToast(Tools.getResString(R.string.score_paper_content_photo_text_save_pic_fail));
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is saved; onCreate rebuilds the File from it.
		if (fileHead != null) {
			outState.putString("fileHead", fileHead.getAbsolutePath());
		}
	}

	@Override
	protected void onStart() {
		//刷新数据
		refresh();
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		//结束任务
		if(loadDataTask!=null&&loadDataTask.getStatus()==AsyncTask.Status.RUNNING)
		{
			loadDataTask.cancel(true);
		}
		if (setUserInfoTask != null && setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			setUserInfoTask.cancel(true);
			if (setUserInfoTask.pd != null) {
				setUserInfoTask.pd.dismiss();
				setUserInfoTask.pd = null;
			}
		}
		super.onDestroy();
	}


	//数据加载任务
	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		/**
		 * currentCursor is not used; the whole CSV file is parsed in one call.
		 */
		@Override
		protected List<?> readDataInfoCsv(String detailFilePath,
				int currentCursor) {
			//加载CSV的解析文件
			return AppCSVFileReader.readPaperDetailsInfoCsv(detailFilePath);
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
			// Key 0 of the map holds the PaperDetailsInfo rows; each row's ques_content_key picks
			// the view it fills.
			if (tempDataList != null)
			{
				//获取试卷题目标题
				final TextView tv_content = (TextView) findViewById(R.id.tv_content);
				final TextView tv_answe = (TextView) findViewById(R.id.tv_answe);
				final TextView tv_guidance = (TextView) findViewById(R.id.tv_guidance);
				final TextView tv_explain = (TextView) findViewById(R.id.tv_explain);
				final LinearLayout ll_explain = (LinearLayout) findViewById(R.id.ll_title_explain);
				final LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_title_content);
				final LinearLayout ll_answer = (LinearLayout) findViewById(R.id.ll_title_anwser);
				final LinearLayout ll_guidance = (LinearLayout) findViewById(R.id.ll_title_guidance);
				listData.clear();
				//获取题目详情列表
				listData = (ArrayList<PaperDetailsInfo>) tempDataList.get(0);
				// Rows with unknown keys are skipped; if a key repeats, the later row overwrites
				// what the earlier one set.
				for (PaperDetailsInfo info : listData) {
					//获取题目图片英文名
					String content_key = info.getQues_content_key();
					if (content_key.equals("ques_content")) {
						tv_content.setText(info.getContent_text());
						// Tags "0" to "3" match urls[0] to urls[3], filled by the matching *_image
						// rows below.
						ll_content.setTag("0");
						ll_content.setOnClickListener(new MyClickListener(info.getContent_text()));
					} else if (content_key.equals("standard_answer")) {
						tv_answe.setText(info.getContent_text());
						ll_answer.setTag("1");
						ll_answer.setOnClickListener(new MyClickListener(info.getContent_text()));
					} else if (content_key.equals("answer_guide")) {
						tv_guidance.setText(info.getContent_text());
						ll_guidance.setTag("2");
						ll_guidance.setOnClickListener(new MyClickListener(info.getContent_text()));
					} else if (content_key.equals("score_guide")) {
						tv_explain.setText(info.getContent_text());
						ll_explain.setTag("3");
						ll_explain.setOnClickListener(new MyClickListener(info.getContent_text()));
					}
					else if (content_key.equals("ques_content_image")) {
						//获取图像全路径
						final String imageUrl = info.getVisit_url();
						urls[0] = imageUrl;
						ivCameContent.setTag(imageUrl);
						if (imageUrl != null && !imageUrl.equals("")) {
							// A null bitmap leaves the view unsized here;
							// MyOnDownloadCompleteListener sizes it once the download finishes.
							Bitmap bitmap = imageDownloader.getBitmap(imageUrl);
							if (bitmap != null) {
								setLParamsFilWidth(ivCameContent, bitmap);
							}
						}
					}
					else if(content_key.equals("standard_answer_image")){
						//获取答案解析之后的全路径
						final String imageUrl = info.getVisit_url();
						urls[1] = imageUrl;
						ivCameAnswe.setTag(imageUrl);
						if (imageUrl != null && !imageUrl.equals("")) {
							Bitmap bitmap = imageDownloader.getBitmap(imageUrl);
							if (bitmap != null) {
								setLParamsFilWidth(ivCameAnswe, bitmap);
							}
						}
					}
					else if(content_key.equals("answer_guide_image")){
						//获取答案指导图像路径
						final String imageUrl = info.getVisit_url();
						urls[2] = imageUrl;
						ivCameGuidance.setTag(imageUrl);
						if (imageUrl != null && !imageUrl.equals("")) {
							Bitmap bitmap = imageDownloader.getBitmap(imageUrl);
							if (bitmap != null) {
								setLParamsFilWidth(ivCameGuidance, bitmap);
							}
						}
					}
					else if(content_key.equals("score_guide_image")){
						//获取解析图像路径
						final String imageUrl = info.getVisit_url();
						urls[3] = imageUrl;
						ivCameExplain.setTag(imageUrl);
						if (imageUrl != null && !imageUrl.equals("")) {
							Bitmap bitmap = imageDownloader.getBitmap(imageUrl);
							if (bitmap != null) {
								setLParamsFilWidth(ivCameExplain, bitmap);
							}
						}
					}
					else if(content_key.equals("qvideo_screen_image")){
						// 获取截图地址并加载；
						imageUrl = info.getVisit_url();
						sitv_play.setTag(imageUrl);
						if(imageUrl != null && !imageUrl.equals("")){
							Bitmap bitmap = imageDownloader.getBitmap(imageUrl);
							if(bitmap != null){
								drawable = new BitmapDrawable(bitmap);
								Tools.setLParamsFilScreen(sitv_play , drawable);
								sitv_play.setBackgroundDrawable(drawable);
							}
							// Placeholder handler showing a message; a later qvideo_video row with
							// a URL replaces it with ImageViewClickListener.
							sitv_play.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Tools.showToast("视频文件丢失，请联系管理员");
								}
							});
						}
					}
					else if(content_key.equals("qvideo_video")){
						// 获取视频地址，该字段可能为空
						videoUrl = info.getVisit_url();
						// An empty or null video URL hides the play view entirely.
						if(videoUrl != null && !videoUrl.equals("")){
							sitv_play.setOnClickListener(new ImageViewClickListener(imageUrl , videoUrl));
							sitv_play.setVisibility(View.VISIBLE);
						}else{
							sitv_play.setVisibility(View.GONE);
						}
					}				
				}		
			}
		}
	}
	
	//图片点击事件
	private class ImageViewClickListener implements View.OnClickListener {
		String videoUrl = "";
		String imageUrl = "";
		
		/**
		 * Both URLs are captured when the listener is made, so later changes to the activity
		 * fields do not affect it.
		 */
		public ImageViewClickListener(String imageUrl, String videoUrl) {
			super();
			this.videoUrl = videoUrl;
			this.imageUrl = imageUrl;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, VideoPlayOLActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			intent.putExtra("paperUid", paper_uid);
			intent.putExtra("quesUid", ques_uid);
			intent.putExtra("imageUrl", imageUrl);
			startActivity(intent);			
		}
	}
	
	//按比例缩放图片
	private class MyOnDownloadCompleteListener implements NorbemexFileDownloader.OnDownloadCompleteListener {

		@Override
		public void onDownloadComplete(String url, String localPath) {
			//获取下载好的图片Bitmap
			Bitmap image = imageDownloader.getBitmapByPath(url, localPath);
			if (image != null) {
				if (sitv_play.getTag() != null	&& sitv_play.getTag().toString().equals(url)) {
					// Also replaces the static drawable, so it always holds the latest screenshot
					// bitmap.
					Drawable drawable = new BitmapDrawable(image);
					PaperDetailsActivity.drawable = drawable;
					Tools.setLParamsFilScreen(sitv_play, drawable);
				} else if (ivCameContent != null&& ivCameContent.getTag() != null
						&&ivCameContent.getTag().toString().equals(url)) {
					setLParamsFilWidth(ivCameContent, image);
				}else if (ivCameAnswe != null&& ivCameAnswe.getTag() != null
						&&ivCameAnswe.getTag().toString().equals(url)) {
					setLParamsFilWidth(ivCameAnswe, image);
				}else if (ivCameGuidance != null&& ivCameGuidance.getTag() != null
						&&ivCameGuidance.getTag().toString().equals(url)) {
					setLParamsFilWidth(ivCameGuidance, image);
				}else if (ivCameExplain != null&& ivCameExplain.getTag() != null
						&&ivCameExplain.getTag().toString().equals(url)) {
					setLParamsFilWidth(ivCameExplain, image);
				}
			}
		}
	}
	
	class MyClickListener implements View.OnClickListener{
		String content ;
		public MyClickListener(String content) {
			super();
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			// 更据标识符，获取图片地址 ;
			String type = v.getTag().toString();
			String imageUrl = urls[Integer.parseInt(type)];
			Intent contentIntent = new Intent(context, PaperContentActivity.class);
			contentIntent.putExtra("type", v.getTag().toString());
			contentIntent.putExtra("content", content);
			contentIntent.putExtra("cmd", "emark_tqv_ques_content_update");
			contentIntent.putExtra("paperUid", paper_uid);
			contentIntent.putExtra("quesUid", ques_uid);
			contentIntent.putExtra("imageUrl", imageUrl);
			startActivity(contentIntent);
		}
		
	}
}
