/*
 * Collects a feedback message with optional photos and one voice clip, then uploads them. Gallery
 * picks are kept in photoList as a file path plus a 160x160 thumbnail and are removed by tapping
 * them. The clip is recorded while the audio button is held, and its path lives in sAudioPath,
 * where "" means no clip. Sending runs SendTask, which writes a text report into the app exception
 * log directory, uploads the report, photos, clip and every AppException_ log one by one, and
 * closes the page only when all uploads succeed.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.jxt.chat.SoundMeter;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.ImageTools;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.NorbemexImageUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 意见反馈Activity类：填写联系方式和问题描述，可附图片和语音；发送时把反馈写成日志目录里的报告文件，
 * 连同图片、语音和应用的异常日志逐个上传到错误上传地址(ConstantUtil.ERROR_UPLOAD_SERVICE_URL).
 */
public class FeedBackActivity extends Activity implements OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {

	private EditText contact_edit;// 联系方式
	private EditText desc_edit;// 问题描述
	private LinearLayout audio_region;// 语音区域
	private TextView audio_time;// 语音时长
	private Button audio_button;// 录音按键(按住录音)
	private Button send_button;// 发送按键

	/**
	 * "path" is the original image file, which is what gets uploaded; "photo" is only the
	 * thumbnail the grid shows.
	 */
	private ArrayList<HashMap<String, Object>> photoList;// 图片列表项(path路径, photo缩略图)
	private SimpleAdapter adapterPhoto;// 图片列表适配器

	private SoundMeter soundMeter;// 录音
	private String sAudioPath = "";// 语音文件路径(没有语音时为"")
	/**
	 * Wall-clock time of ACTION_DOWN, used on release to decide whether the clip is long enough.
	 */
	private long lRecordStartTime;// 录音开始时间

	private ProgressDialog pd;
	private SendTask task;// 发送任务

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.photo_button).setOnClickListener(this);
		findViewById(R.id.audio_delete).setOnClickListener(this);
		contact_edit = (EditText) findViewById(R.id.contact_edit);
		desc_edit = (EditText) findViewById(R.id.desc_edit);
		audio_region = (LinearLayout) findViewById(R.id.audio_region);
		audio_time = (TextView) findViewById(R.id.audio_time);
		audio_button = (Button) findViewById(R.id.audio_button);
		audio_button.setOnTouchListener(this);
		send_button = (Button) findViewById(R.id.send_button);
		send_button.setOnClickListener(this);

		/* 图片列表：缩略图由ViewBinder显示，点击一张即删除 */
		photoList = new ArrayList<HashMap<String, Object>>();
		adapterPhoto = new SimpleAdapter(this, photoList,
				R.layout.error_grid_item_layout, new String[] { "photo" },
				new int[] { R.id.photo });
		// The binder casts the "photo" value to a Bitmap and returns true, so SimpleAdapter does
		// not attempt its own text or image binding.
		adapterPhoto.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				((ImageView) view).setImageBitmap((Bitmap) data);
				return true;
			}
		});
		GridView photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		photo_gridview.setAdapter(adapterPhoto);
		photo_gridview.setOnItemClickListener(this);

		soundMeter = new SoundMeter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.photo_button:
			startActivityForResult(NorbemexImageUtil.choosePicture(), 0);
			break;
		case R.id.audio_delete:
			deleteAudio();
			break;
		case R.id.send_button:
			// Only the description is required; an empty contact is accepted and written as an
			// empty field in the report.
			if (desc_edit.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请描述您遇到的问题或建议", Toast.LENGTH_SHORT).show();
				break;
			}
			task = new SendTask();
			// Both texts are read here on the UI thread and passed as params[0] and params[1], so
			// doInBackground never touches the EditTexts.
			task.execute(contact_edit.getText().toString(), desc_edit
					.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position equals the list index, so tapping a thumbnail drops that photo from
		// the upload set.
		photoList.remove(position);
		adapterPhoto.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the gallery pick started from photo_button; a cancelled pick, a null
		// path or a failed decode adds nothing.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String sPath = NorbemexImageUtil.retrievePath(this, null, data);
			Bitmap bitmap = sPath == null ? null : ImageTools.compressImage(
					sPath, 160, 160);
			if (bitmap != null) {
				HashMap<String, Object> hmItem = new HashMap<String, Object>();
				hmItem.put("path", sPath);
				hmItem.put("photo", bitmap);
				photoList.add(hmItem);
				adapterPhoto.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按住录音，松开结束；不足1秒的录音作废
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Deleting the earlier clip first keeps at most one clip at a time.
			deleteAudio();
			NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
			// A random UUID in the name keeps a new clip from overwriting an older file in the
			// temp directory.
			sAudioPath = ConstantUtil.getImageTempSavePath(this) + "feedback_"
					+ UUID.randomUUID().toString() + ".amr";
			lRecordStartTime = System.currentTimeMillis();
			soundMeter.start(sAudioPath);
			audio_button.setText("松开 结束");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			soundMeter.stop();
			audio_button.setText("按住 录音");
			// Integer division truncates, so a 999 ms hold gives 0 and is rejected, while 1500 ms
			// gives 1 and shows 1″. A clip whose file does not exist is rejected the same way.
			long lSeconds = (System.currentTimeMillis() - lRecordStartTime) / 1000;
			if (lSeconds < 1 || !new File(sAudioPath).exists()) {
				deleteAudio();
				Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			} else {
				audio_time.setText(lSeconds + "″");
				audio_region.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Returning true consumes the gesture, so the button keeps receiving the ACTION_UP or
		// ACTION_CANCEL that ends the recording.
		return true;
	}

	/**
	 * 删除语音
	 */
	private void deleteAudio() {
		// The empty path marks that there is no clip, so the file delete is skipped; the audio
		// region is hidden in both cases.
		if (!sAudioPath.equals("")) {
			new File(sAudioPath).delete();
			sAudioPath = "";
		}
		audio_region.setVisibility(View.GONE);
	}

	/**
	 * 发送任务(异步)：参数为联系方式、问题描述；全部文件上传成功时为true
	 */
	private class SendTask extends AsyncTask<String, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// The send button stays disabled until onPostExecute, so a second tap cannot start a
			// parallel upload.
			send_button.setEnabled(false);
			pd = ProgressDialog.show(FeedBackActivity.this, null, "正在发送…");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Context context = FeedBackActivity.this;
			// Lines are separated by CRLF; the account is "" when none is stored.
			String sReport = "联系方式：" + params[0] + "\r\n问题描述：" + params[1]
					+ "\r\n用户账号："
					+ SharedPreferencesUtil.getString(context, "USER_LOGIN_ACCOUNT", "")
					+ "\r\n应用版本：" + DeviceUtil.getAppVersion(context)
					+ "\r\n手机型号：" + DeviceUtil.getManufacturer() + " "
					+ DeviceUtil.getPhoneModel() + "\r\n系统版本："
					+ DeviceUtil.getSDKVersion() + "\r\n";
			NorbemexFileUtil.createDir(ConstantUtil.getAppExcepitionLogPath(context), false);
			File report = new File(ConstantUtil.getAppExcepitionLogPath(context),
					"Feedback_" + System.currentTimeMillis() + ".log");
			try {
				FileOutputStream os = new FileOutputStream(report);
				os.write(sReport.getBytes("UTF-8"));
				os.close();
			} catch (Exception e) {
				// If the report cannot be written, nothing is uploaded and the task reports
				// failure.
				return false;
			}

			/* 报告、图片、语音、异常日志 */
			ArrayList<File> files = new ArrayList<File>();
			files.add(report);
			for (HashMap<String, Object> hmItem : photoList) {
				files.add(new File((String) hmItem.get("path")));
			}
			if (!sAudioPath.equals("")) {
				files.add(new File(sAudioPath));
			}
			// listFiles returns null when the directory cannot be listed, hence the check before
			// the loop.
			File[] logs = new File(ConstantUtil.getAppExcepitionLogPath(context))
					.listFiles();
			if (logs != null) {
				for (File log : logs) {
					if (log.getName().startsWith("AppException_")) {
						files.add(log);
					}
				}
			}

			boolean result = true;
			// All files go one at a time to the same upload URL. The first null response,
			// non-empty error code or cancellation sets the result to false and stops the loop, so
			// later files are not sent.
			for (File file : files) {
				UploadResultResponse response = XMLHandlerUtil
						.getUploadResultResponse(NetworkUtil.uploadFile(context,
								ConstantUtil.ERROR_UPLOAD_SERVICE_URL, file));
				if (isCancelled() || response == null
						|| !response.getErrorCode().equals("")) {
					result = false;
					break;
				}
			}
			// Only the report is removed here, after success or failure. Photos and logs stay in
			// place, and the clip is deleted only on success in onPostExecute.
			report.delete();
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			send_button.setEnabled(true);
			if (result) {
				Toast.makeText(FeedBackActivity.this, "发送成功，感谢您的反馈！",
						Toast.LENGTH_SHORT).show();
				// On failure nothing is cleared, so the user can press send again with the same
				// content.
				deleteAudio();
				finish();
			} else {
				Toast.makeText(FeedBackActivity.this, "发送失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The running upload is cancelled and the recorder stopped so neither outlives the
		// activity; stop is called even when nothing is recording.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		soundMeter.stop();
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
