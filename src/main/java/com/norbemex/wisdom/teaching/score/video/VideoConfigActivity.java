/*
 * Collects a title, details and target classes for a recorded video. A background task then
 * uploads the video files and up to three screenshot images, publishes a notice or news item, and
 * submits the video record tied to the returned uid. The title and details are cached in shared
 * preferences as they are typed, and restored when the cached path matches the incoming video
 * path. Upload progress and speed arrive from the uploader's listener on the worker thread and
 * reach the submit button through a Handler. Pausing the activity cancels a running upload, and
 * success deletes the local video files and clears the cache.
 */
package com.norbemex.wisdom.teaching.score.video;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.respone.TongzhiAddResponse;
import com.norbemex.wisdom.teaching.score.resquest.JiangjieSetRequest;
import com.norbemex.wisdom.teaching.score.resquest.TongzhiAddRequest;
import com.norbemex.wisdom.teaching.score.tools.AppXMLHandlerUtil;
import com.norbemex.wisdom.teaching.score.tools.FileUploadMulti;
import com.norbemex.wisdom.teaching.score.view.AppButtonProgressView;
import com.norbemex.wisdom.teaching.tool.ImageTools;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 *@描述: 上传视频配置
 */
public class VideoConfigActivity extends NorbemexActivity implements View.OnClickListener {
	/**
	 * Submit button that also shows progress, speed and error state; it is made unclickable while
	 * the task prepares and runs.
	 */
	private AppButtonProgressView upView; // 提交按钮
	private Button bt_back; // 取消按钮
	private EditText et_title; // 标题
	private EditText et_contentText; // 详情
	private LinearLayout ll_class; // 年级，班级选择
	private TextView tv_class; // 年级，班级显示

	private String puctaType; // 视频类型
	/**
	 * Taken from the 'videoPath' intent extra; it keys the text cache and is deleted after a
	 * successful upload, along with the files in videoPathList.
	 */
	private String videoPathIndex;// 主视频本地路径
	private String title; // 标题
	private String contentText; // 详情
	/**
	 * Starts as the logged-in department id and is replaced by the class picker's result; it is
	 * sent with both the notice request and the video request.
	 */
	private String classIds; // 班级ID集合
	private String videoDuration;

	/**
	 * Both lists are replaced in onCreate by the serialized lists from the 'data' bundle; at most
	 * the first three images are uploaded as screenshots.
	 */
	private ArrayList<String> videoPathList = new ArrayList<String>(); // 视频地址集合
	private ArrayList<String> imagePathList = new ArrayList<String>(); // 图片地址集合

	/**
	 * Passed to every file upload, then filled with receipts and the publish uid and sent as the
	 * final save request.
	 */
	private JiangjieSetRequest requestVideo = new JiangjieSetRequest(); // 保存视频请求
	private TongzhiAddRequest requestTongzhi = new TongzhiAddRequest(); // 发布通知请求

	private UploadFileTask uploadTask; // 上传文件任务

	/**
	 * The launching intent must carry a 'data' bundle holding both path lists and a non-null
	 * 'puctaType' extra, because initView calls equals on that extra before initRequest runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_config_layout);

		Bundle bundle = getIntent().getBundleExtra("data");
		videoPathList = (ArrayList<String>) bundle.getSerializable("videoPathList");
		imagePathList = (ArrayList<String>) bundle.getSerializable("imagePathList");

		initView();
		initRequest();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		videoPathIndex = getIntent().getStringExtra("videoPath");

		bt_back = (Button) findViewById(R.id.bt_back);
		upView = (AppButtonProgressView) findViewById(R.id.upView);
		et_title = (EditText) findViewById(R.id.et_title);
		et_contentText = (EditText) findViewById(R.id.et_contentText);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);

		et_title.addTextChangedListener(new MyWatcher(et_title));
		et_contentText.addTextChangedListener(new MyWatcher(et_contentText));

		upView.setOnClickListener(this);
		ll_class.setOnClickListener(this);
		bt_back.setOnClickListener(this);

		// Restores the unsent title and details only when the cache belongs to this same video
		// path, so text typed for another video is not reused.
		if (Tools.getSharedPreferencesValue("videoCachePath", null) != null && Tools.getSharedPreferencesValue("videoCachePath", null).equals(videoPathIndex)) {
			et_title.setText((String) Tools.getSharedPreferencesValue("videoCacheTitle", ""));
			et_contentText.setText((String) Tools.getSharedPreferencesValue("videoCacheContent", ""));
		}

		// Class selection is shown only for the 讲解 type; other types keep the default department
		// ids read just below.
		if (!getIntent().getStringExtra("puctaType").equals("讲解")) {
			ll_class.setVisibility(View.GONE);
			findViewById(R.id.tv_title).setVisibility(View.GONE);
		}
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setText(Tools.getSharedPreferencesValue("USER_LOGIN_DEPT_NAME", "").toString());
		classIds = Tools.getSharedPreferencesValue("USER_LOGIN_DEPT_ID", "").toString();
	}

	/**
	 * 初始化请求参数
	 */
	private void initRequest() {
		requestVideo.setCmd("pucta_video_upload");
		requestVideo.setTransCode("pucta_video_upload");

		puctaType = getIntent().getStringExtra("puctaType");
		videoDuration = getIntent().getStringExtra("duration");

		// The 讲解 type publishes a notice; any other value, including null, publishes news.
		if (puctaType != null && puctaType.equals("讲解")) {
			requestTongzhi.setCmd("ngnotify_publish");
			requestTongzhi.setTransCode("ngnotify_publish");
		} else {
			requestTongzhi.setCmd("ngnews_publish");
			requestTongzhi.setTransCode("ngnews_publish");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_class: // 点击选择班级
			Intent intent = new Intent(this, ClassChooseActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.bt_back: // 退出资源配置
			finish();
			break;
		case R.id.upView: // 提交按钮
			title = et_title.getText().toString();
			contentText = et_contentText.getText().toString();

			// Titles must be non-empty and at least five characters long: 'abcd' (length 4) gets
			// the too-short toast, while 'abcde' passes.
			if (title.equals("")) {
				Tools.showToast(Tools.getResString(R.string.video_play_activity_res_upload_video_title_notNull));
				return;
			} else {
				if (title.length() >= 5) {
				} else {
					Tools.showToast(Tools.getResString(R.string.video_play_activity_res_upload_video_title_tooshort));
					return;
				}
			}
			// Class choice and the back button are locked for the upload; onPostExecute and stop()
			// make them usable again.
			ll_class.setClickable(false);
			requestTongzhi.setTitle(title);
			requestTongzhi.setContentText(contentText);
			requestTongzhi.setTargetClassIdList(classIds);

			findViewById(R.id.bt_back).setVisibility(View.GONE);
			// Cancels a previous task that is still running before a new one is started.
			if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
				uploadTask.cancel(true);
			}
			uploadTask = new UploadFileTask();
			uploadTask.execute(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the class picker started in onClick.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			classIds = data.getStringExtra("target_class_id_list");

			String firshClass = data.getStringExtra("firshClass");
			if (firshClass != null && !firshClass.equals("")) {
				int sizeClass = data.getIntExtra("sizeClass", 0);
				// With several classes only the first name is shown plus '  ...'; for example,
				// sizeClass 3 shows 'X  ...'.
				if (sizeClass > 1) {
					tv_class.setText(firshClass + "  ...");
				} else {
					tv_class.setText(firshClass);
				}
			}
			Tools.printLog("选中的班级Id：" + classIds);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ------------上传任务------------
	private class UploadFileTask extends AsyncTask<Integer, String, BaseResponse> {
		private FileUploadMulti fileUpload = new FileUploadMulti();
		private long fileSize = 0; // 文件总大小

		@Override
		protected void onPreExecute() {
			if (isCancelled()) {
				return;
			}

			upView.setClickable(false);
			upView.setProgress(0);

			// Sums the byte sizes of every video and image before the images are compressed; this
			// total is the denominator for the progress percentage.
			for (String tempPath : videoPathList) {
				fileSize += new File(tempPath).length();
			}

			for (String tempPath : imagePathList) {
				fileSize += new File(tempPath).length();
			}
		}

		@Override
		protected BaseResponse doInBackground(Integer... params) {
			BaseResponse result = null;
			fileUpload.setOnUploadLinstener(new MyOnUploadLinstener());

			// The video upload comes first; a null receipt skips all later steps and returns null,
			// which onPostExecute handles as a failure.
			String videoReceipts = fileUpload.upload(videoPathList, requestVideo);

			if (videoReceipts != null) {
				// 压缩图片并保存图片
				for (String url : imagePathList) {
					ImageTools.compressAndSave(url);
				}

				// An image slot with no image keeps an empty receipt, but a null from any image
				// upload makes the check below skip publishing and saving.
				int imageSize = imagePathList.size(); // 获取要上传的图片数量
				String imgReceipts0 = ""; // 图片上传回执
				String imgReceipts1 = ""; // 图片上传回执
				String imgReceipts2 = ""; // 图片上传回执

				if (imageSize > 0) {
					imgReceipts0 = fileUpload.upload(imagePathList.get(0), requestVideo);
					if (imageSize > 1) {
						imgReceipts1 = fileUpload.upload(imagePathList.get(1), requestVideo);
						if (imageSize > 2) {
							imgReceipts2 = fileUpload.upload(imagePathList.get(2), requestVideo);
						}
					}
				}

				if (imgReceipts0 != null && imgReceipts1 != null && imgReceipts2 != null) {
					// Publishing the notice or news item yields the uid that the video record is
					// attached to.
					TongzhiAddResponse response = AppXMLHandlerUtil.getTongzhiResponse(NetworkUtil.sendRequst(context, requestTongzhi, requestTongzhi.toXMLString(context)));
					if (response != null && !response.getPopMsg().equals("")) {
						Tools.showToast(response.getPopMsg() + "");
					}

					if (response != null && response.getNotify_uid() != null) {
						if (puctaType.equals("讲解")) {
							requestVideo.setPuctaUid(response.getNotify_uid());
						} else {
							requestVideo.setPuctaUid(response.getNews_uid());
						}
						requestVideo.setVideoDesc(contentText); // 视频描述
						requestVideo.setVideoDuration(videoDuration); // 视频播放时长
						requestVideo.setTargetClassIdList(classIds); // 班级ID集合

						requestVideo.setUploadScreen01Receipt(imgReceipts0);
						requestVideo.setUploadScreen02Receipt(imgReceipts1);
						requestVideo.setUploadScreen03Receipt(imgReceipts2);
						// The fourth screenshot never gets a receipt, though its file name is
						// still sent when a fourth image exists.
						requestVideo.setUploadScreen04Receipt("");

						requestVideo.setUploadScreen01FileName(imagePathList.size() > 0 ? imagePathList.get(0) : "");
						requestVideo.setUploadScreen02FileName(imagePathList.size() > 1 ? imagePathList.get(1) : "");
						requestVideo.setUploadScreen03FileName(imagePathList.size() > 2 ? imagePathList.get(2) : "");
						requestVideo.setUploadScreen04FileName(imagePathList.size() > 3 ? imagePathList.get(3) : "");

						requestVideo.setUploadVideoReceipt(videoReceipts);
						// The upload file name is "temp" plus everything from the last "." in the
						// first video's file name. For example, "/sdcard/clip.mp4" gives "temp.mp4".
						String videoName = new File(videoPathList.get(0)).getName();
						requestVideo.setUploadVideoFileName("temp" + videoName.substring(videoName.lastIndexOf(".")));
						result = XMLHandlerUtil.getBaseResponse(NetworkUtil.sendRequst(context, requestVideo, requestVideo.toXMLString(context)));
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			// Stops the uploader and shows the back button without touching the result UI.
			if (isCancelled()) {
				stop();
				return;
			}

			upView.setClickable(true);
			ll_class.setClickable(true);

			if (result != null && !result.getPopMsg().equals("")) {
				Tools.showToast(result.getPopMsg() + "");
			}

			// An empty error code marks success; only then are the local video files deleted and
			// the text cache cleared.
			if (result != null && result.getErrorCode().equals("")) {
				upView.finish();
				File videoFile = new File(videoPathIndex);
				if (videoFile.exists()) {
					videoFile.delete();
				}
				for (String path : videoPathList) {
					File tempFile = new File(path);
					if (tempFile.exists()) {
						tempFile.delete();
					}
				}

				Tools.setSharedPreferencesValue("videoCachePath", null);
				Tools.setSharedPreferencesValue("videoCacheTitle", "");
				Tools.setSharedPreferencesValue("videoCacheContent", "");

				Tools.showToast(Tools.getResString(R.string.video_play_activity_upload_video_success));

				// The later setResult(101) replaces RESULT_OK, so the caller receives result code
				// 101.
				setResult(RESULT_OK);
				setResult(101);
				finish();
			} else {
				upView.setTextColor(Color.WHITE);
				upView.setError(Tools.getResString(R.string.video_play_activity_res_upload_video));
				bt_back.setVisibility(View.VISIBLE);
				Tools.showToast(Tools.getResString(R.string.video_play_activity_upload_video_faile));
			}
			stop();
		}

		/**
		 * Called from onPostExecute and onPause; halts the uploader and makes the back button
		 * visible again.
		 */
		public void stop() {
			fileUpload.stop();
			VideoConfigActivity.this.bt_back.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			// Returns the button to its ready label and state so the user can submit again.
			upView.setClickable(true);
			upView.setText(Tools.getResString(R.string.video_play_activity_data_upload_immediately));
			VideoConfigActivity.this.upView.initView();
			super.onCancelled();
		}

		private class MyOnUploadLinstener implements FileUploadMulti.OnUploadLinstener {
			@Override
			public void onProgress(long length) {
				// Percentage of total bytes: 5 MB sent of 20 MB gives 25, formatted as '25.0'.
				// Locale.US keeps '.' as the decimal separator, so Float.valueOf in the handler
				// can parse the text.
				float progress = ((float) length / (float) fileSize) * 100;
				sendMessage(102, new DecimalFormat(".0", new DecimalFormatSymbols(Locale.US)).format(progress));
			}

			@Override
			public void onFail(String exMsg) {
			}

			@Override
			public void onComplete(String Receipts) {
				Tools.printLog("上传成功:" + Receipts);
			}

			@Override
			public void onSpeed(long speed) {
				// Integer division by 1024: a speed of 1536 becomes '1'.
				String _speed = speed / 1024 + "";
				sendMessage(103, _speed);
			}
		}
	}

	// ------------信息监听反馈------------
	private class MyWatcher implements TextWatcher {
		/**
		 * Holds the id of the watched view so one watcher class can route each field to its own
		 * cache key.
		 */
		private int viewId = -1;

		public MyWatcher(View view) {
			viewId = view.getId();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.et_title:
				// Every edit rewrites the cache, so the text survives leaving the screen before
				// submitting.
				Tools.setSharedPreferencesValue("videoCacheTitle", et_title.getText().toString());
				break;
			case R.id.et_contentText:
				Tools.setSharedPreferencesValue("videoCacheContent", et_contentText.getText().toString());
				break;
			default:
				break;
			}
		}
	}

	// ------------消息队列------------
	private void sendMessage(int id, Object obj) {
		// Progress and speed are produced on the upload's worker thread; posting through the
		// handler runs the button updates on the main thread where the handler was created.
		Message message = new Message();
		message.what = id;
		message.obj = obj;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Returns the button to its red, clickable ready state.
			case 101: // 继续处理
				upView.setClickable(true);
				upView.setMBackgroundColor(context.getResources().getColor(R.color.app_red));
				upView.setText(Tools.getResString(R.string.video_play_activity_data_upload_immediately));
				break;
			case 102: // 进度值
				upView.setProgress(Float.valueOf(msg.obj.toString()));
				break;
			case 103: // 上传速度
				upView.setSpeed(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// 停止上传
		if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel marks the task so onCancelled resets the button, stop halts the uploader, and
			// clearing the field lets the next submit start a new task.
			uploadTask.cancel(true);
			uploadTask.stop();
			uploadTask = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// After a pause may have cancelled an upload, returning to the screen resets the button to
		// its ready state; the null check covers the case where initView has not set upView.
		if (upView != null) {
			upView.setClickable(true);
			upView.setText(Tools.getResString(R.string.video_play_activity_data_upload_immediately));
			upView.initView();
		}
		super.onResume();
	}
}
