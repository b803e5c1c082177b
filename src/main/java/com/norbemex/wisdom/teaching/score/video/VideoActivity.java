/*
 * Records a video with sound through the camera and MediaRecorder, then hands the file to
 * VideoPlayActivity with the request extras it received. A tap on the start button runs a
 * one-second countdown on a Timer, and its ticks reach the UI through the handler. When the
 * countdown ends, begin() reopens the camera, configures and starts the recorder, and starts a
 * second Timer that counts elapsed seconds. Stopping happens on a tap or on its own at 300
 * seconds, and needs at least 5 counted seconds; it resets the recorder, frees the camera and
 * opens playback. The static screenType and cameraType survive the self-restart used to switch
 * orientation, and bBack makes onPause discard the file.
 */
package com.norbemex.wisdom.teaching.score.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制首页
 */
public class VideoActivity extends NorbemexActivity implements MediaRecorder.OnErrorListener, View.OnClickListener  {

	/**
	 * Control bar sized in setCameraParams to fill the space left beside the preview in landscape
	 * or below it in portrait; translucent when idle, transparent while recording.
	 */
	private LinearLayout ll_buttom;
	private TextView tv_time;
	private TextView tv_timetip;
	private TextView tv_changes;

	// 控制录制的按钮
	private ImageButton ib_start;

	// 按钮：摄像头旋转
	private ImageButton ib_changec;

	private SurfaceView mSurfaceView;
	private Camera mCamera;

	private SurfaceHolder mSurfaceHolder;

	/**
	 * Recording size given to MediaRecorder.setVideoSize; setFenbianlv replaces this default with
	 * the size chosen by getBestCameraResolution.
	 */
	private int vWidth = 640, vHeight = 480;
	/**
	 * Dimensions passed to playback; changeScreen sets 640×480 in landscape and 480×640 in
	 * portrait.
	 */
	private int nWidht = 640, nHeight = 480;
	/**
	 * Preview size set by setCameraParams, also used to scale the surface view.
	 */
	private int preWidth = 640, preHeight = 480;

	/**
	 * Camera id for Camera.open, 0 or 1; static so the choice outlives the finish-and-restart done
	 * when orientation is toggled.
	 */
	private static int cameraType = 0;
	/**
	 * 0 is landscape fullscreen, 1 is portrait; static for the same reason as cameraType.
	 */
	private static int screenType = 0;

	private String QuesContentKey;
	private String cmd;
	private String paperUid;
	private String quesUid;

	private MediaRecorder recorder;

	private File myRecAudioFile;
	private File dir;

	// 是否开始
	private boolean bState = false;

	// 录制计时器
	private Timer timer;
	private Timer_Task timeTask;

	/**
	 * Elapsed recording seconds, incremented on the Timer thread by Timer_Task and read by
	 * stopRecordingVideo; killTask sets it back to 0.
	 */
	private int time = 0;

	private String videoPath = "aVideo";

	private String main = null;

	// 是否返回
	private boolean bBack = false;

	/**
	 * Consecutive failed attempts to apply camera parameters; retries stop at 5, and any nonzero
	 * value makes setCameraParams leave out continuous focus.
	 */
	private int errorTry = 0;

	// 倒计时计时器
	private Timer runTimer;
	private RunTask runTask;

	/**
	 * Created on the main thread, so Timer ticks sent from background threads update views there;
	 * what=1 carries elapsed seconds and what=2 countdown values, both in arg1.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
					// At 300 elapsed seconds, five minutes, recording stops on its own unless back
					// was pressed; earlier ticks only refresh the clock.
					if (Integer.valueOf(msg.arg1) >= 300) {
						if (!bBack) {
							stopRecordingVideo();
						}
					} else {
						tv_time.setText(NorbemexStringUtil.intToTime(msg.arg1));
					}
					break;
			case 2:
				// Countdown values 4 to 1 show as digits, 0 shows the start caption in a 70sp
				// font, and -1 clears it, starts recording and re-enables the button so the next
				// tap can stop.
				if (msg.arg1 > 0) {
					tv_timetip.setText(msg.arg1 + "");
				} else if (msg.arg1 == 0) {
					tv_timetip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
					tv_timetip.setText(Tools.getResString(R.string.video_activity_start));
				} else if (msg.arg1 < 0) {
					tv_timetip.setText("");
					begin();
					ib_start.setClickable(true);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since requestWindowFeature is only accepted before
		// content is set.
		changeScreen();

		setContentView(R.layout.video_index_layout);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");  
        mWakeLock.acquire();  
        mWakeLock.release();   

		main = getIntent().getStringExtra("main");
		initView();
		initReques();
		getPath();

		ib_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap locks the button and starts the countdown; recording begins only
				// when -1 reaches the handler, about five seconds later. A tap while bState is
				// true stops instead.
				if (!bState) {
					bState = true;
					ib_start.setClickable(false);
					runTimer = new Timer();
					runTask = new RunTask();
					runTimer.schedule(runTask, 0, 1000);
					// Polls once a second until killRunTimer clears runTimer; it changes no state.
					new Thread() {

						public void run() {
							while (runTimer != null) {
								try {
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				} else {
					stopRecordingVideo();
				}

			}
		});
	}

	private class RunTask extends TimerTask {
		/**
		 * Own counter, separate from the activity's elapsed-seconds field.
		 */
		private int time = 4;

		@Override
		public void run() {
			Message msg = new Message();

			msg.what = 2;
			// Sends 4, 3, 2, 1, 0, -1 on successive ticks; after sending -1 the counter is -2,
			// which cancels the timer so nothing more is sent.
			msg.arg1 = time--;

			handler.sendMessage(msg);

			if (time < -1) {

				killRunTimer();
			}
		}

	}

	/**
	 * Cancels the countdown; onPause also removes queued what=2 messages so an interrupted
	 * countdown cannot start recording later.
	 */
	private void killRunTimer() {

		if (runTask != null) {
			runTask.cancel();
			runTask = null;
		}

		if (runTimer != null) {
			runTimer.cancel();
			runTimer = null;
		}

	}

	private void stopRecordingVideo() {
		// A tap during the first five counted seconds only shows a toast and recording goes on;
		// the 300-second path always gets past this check.
		if (time < 5) {
			Tools.showToast("录制视频太短啦，再录一下吧");
		} else {
			if (stop()) {
				bState = false;
				ib_start.setImageResource(R.drawable.video_recording_start_icon);
				ib_start.setClickable(false);
				ll_buttom.setBackgroundColor(Color.parseColor("#55000000"));
				// The saved path and the request extras travel to playback; finishing below
				// removes the recorder screen from the stack.
				Tools.setSharedPreferencesValue("videoCachePath", myRecAudioFile.getAbsolutePath());
				Intent intent = new Intent(context, VideoPlayActivity.class);
				intent.putExtra("videoPath", myRecAudioFile.getAbsolutePath());
				// Landscape passes 640×480; portrait, where changeScreen set 480×640, swaps them
				// back, so both pass width 640 and height 480.
				if (screenType == 0) {
					intent.putExtra("width", nWidht);
					intent.putExtra("height", nHeight);
				} else {
					intent.putExtra("width", nHeight);
					intent.putExtra("height", nWidht);
				}
				intent.putExtra("cmd", cmd);
				intent.putExtra("paperUid", paperUid);
				intent.putExtra("quesUid", quesUid);
				intent.putExtra("QuesContentKey", QuesContentKey);

				intent.putExtra("main", main);

				context.startActivity(intent);
				finish();

			} else {
				Tools.showToast(Tools.getResString(R.string.video_activity_stop_error));
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		ib_start = (ImageButton) findViewById(R.id.ib_start);
		ll_buttom = (LinearLayout) findViewById(R.id.ll_buttom);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_timetip = (TextView) findViewById(R.id.tv_timetip);
		ib_changec = (ImageButton) findViewById(R.id.ib_changec);
		tv_changes = (TextView) findViewById(R.id.tv_changes);
		ib_changec.setOnClickListener(this);
		tv_changes.setOnClickListener(this);

		findViewById(R.id.ib_close).setOnClickListener(this);


		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Camera preview on older Android versions needs a push-buffer surface; the setting is
		// deprecated and ignored on newer ones.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The camera opens when the surface is created and is freed when it is destroyed, so the
		// preview follows the surface's lifetime.
		mSurfaceHolder.addCallback(new CustomCallBack());
		if (screenType == 0) {
			tv_changes.setText(Tools.getResString(R.string.video_index_layout_port));
		} else {
			tv_changes.setText(Tools.getResString(R.string.video_index_layout_land));
		}

	}

	@SuppressWarnings("deprecation")
	private void changeScreen() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (screenType == 0) {

			// Only landscape hides the status bar; portrait keeps it, which is why setCameraParams
			// subtracts its height there.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);

			nWidht = 640;
			nHeight = 480;

		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);

			nWidht = 480;
			nHeight = 640;
		}
	}

	/**
	 * @Description 初始化请求数据
	 */
	private void initReques() {
		cmd = getIntent().getStringExtra("cmd");
		paperUid = getIntent().getStringExtra("paperUid");
		quesUid = getIntent().getStringExtra("quesUid");
		QuesContentKey = getIntent().getStringExtra("QuesContentKey");
	}

	/**
	 * @Description 获得录制视频的保存路径
	 */
	private void getPath() {

		String path = ConstantUtil.getVideoCachePath(context);

		dir = new File(path);

		if (!dir.exists()) {
			// mkdir creates only the last directory, so a missing parent leaves the directory
			// absent.
			dir.mkdir();
		}

	}

	/**
	 * @Description 开始录制
	 */
	private void begin() {
		// Skips everything if back was pressed during the countdown.
		if (!bBack) {
			boolean bRet = recorder();
			if (bRet) {
				bState = true;
				ib_start.setImageResource(R.drawable.video_recording_stop_icon);
				ll_buttom.setBackgroundColor(Color.parseColor("#00ffffff"));
				// timer and timeTask are created together and cleared together by killTask, so
				// each start after a stop schedules a fresh task.
				if (timer == null) {
					timer = new Timer();
					timeTask = new Timer_Task();
				}

				timer.schedule(timeTask, 0, 1000);

			} else {
				bState = false;
				Tools.showToast(Tools.getResString(R.string.video_activity_start_error));
			}
		}
	}

	/**
	 * @Description 录制视频处理
	 */
	private boolean recorder() {

		// Shadows the field of the same name; it only reports whether prepare and start succeeded.
		boolean bState = false;

		try {

			myRecAudioFile = File.createTempFile("video", ".mp4", dir);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		recorder = new MediaRecorder();

		recorder.reset();

		// initCamera reopens the camera, starts its preview and unlocks it, which setCamera needs.
		initCamera(cameraType);

		if (mCamera != null) {
			recorder.setCamera(mCamera);
		}

		recorder.setOnErrorListener(this);

		recorder.setPreviewDisplay(mSurfaceHolder.getSurface());

		// MediaRecorder requires this order: sources, then output format, then encoders and their
		// settings, then output file, then prepare and start.
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		// Bit rate in bits per second, roughly 3.5 Mbit/s.
		recorder.setVideoEncodingBitRate(3495253);

		recorder.setVideoSize(vWidth, vHeight);

		// Portrait recordings get a rotation hint, 90 for camera 0 and 270 for camera 1; landscape
		// writes none.
		if (screenType == 1 && cameraType == 0) {
			recorder.setOrientationHint(90); // 转90度
		} else if (screenType == 1 && cameraType == 1) {
			recorder.setOrientationHint(270);
		}

		// 6,000,000 ms is 100 minutes, far past the 300-second stop in the handler.
		recorder.setMaxDuration(6000000);

		recorder.setOutputFile(myRecAudioFile.getAbsolutePath());

		try {

			recorder.prepare();
			recorder.start();

			bState = true;

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bState;

	}

	/**
	 * @Description 停止视频录制
	 */
	private boolean stop() {
		boolean bResult = false;
		// After back is pressed this returns false untouched; onPause then resets and releases the
		// recorder and deletes the file itself.
		if (!bBack) {
			try {

				if (recorder != null) {
					// If stop throws, the method returns false and the camera is not freed here.
					recorder.stop();

					recorder.reset();
					recorder = null;
					// killTask also zeroes the elapsed seconds and resets the clock text.
					killTask();
				}

				freeCameraResource();

				bResult = true;

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bResult;
	}

	/**
	 * @Description 停止计时器
	 */
	private void killTask() {
		if (timeTask != null) {
			timeTask.cancel();
			timeTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
			time = 0;
			tv_time.setText("00:00");
		}

	}

	/**
	 * @Description 窗口大小
	 */
	private void setFenbianlv(Camera.Parameters p) {
		if (p == null) {
			return;
		}

		// The chosen size becomes the recording size; a null result keeps the previous values.
		Camera.Size videsize = getBestCameraResolution(p);
		if (videsize != null) {
			vWidth = videsize.width;
			vHeight = videsize.height;
		}

	}

	/**
	 * 初始化相机
	 */
	private void initCamera(int cameraType) {

		if (mCamera != null) {
			// Frees any open camera first, since one id cannot be opened twice.
			freeCameraResource();
		}
		try {
			mCamera = Camera.open(cameraType);
		} catch (Exception e) {
			e.printStackTrace();

			// Falls back to the other id, 0 to 1 and anything else to 0; cameraType is not
			// updated, so the fallback holds only for this open.
			if (cameraType == 0) {
				Tools.showToast("切换镜头失败");
			}
			int cType = 0;
			if (cameraType == 0) {
				cType = 1;
			}
			try {
				mCamera = Camera.open(cType);
			} catch (Exception e2) {
				e.printStackTrace();

				Tools.printLog("启动相机失败");
				freeCameraResource();
			}
		}

		if (mCamera == null) {
			return;
		}
		mCamera.setErrorCallback(new MyCameraError());

		setFenbianlv(mCamera.getParameters());
		setCameraParams();
		try {
			// Portrait rotates the preview 90 degrees to match the portrait window.
			if (screenType == 1) {
				mCamera.setDisplayOrientation(90);
			}
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
			// Unlocking lets MediaRecorder take the camera; freeCameraResource locks it again
			// before releasing.
			mCamera.unlock();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放资源
	 */
	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 设置摄像头为竖屏
	 */
	@SuppressWarnings("deprecation")
	private void setCameraParams() {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();

			// 设置摄像头看际模式
			params.set("orientation", "portrait");

			// 设置尺寸

			Camera.Size previewSize = getBestCameraResolution(mCamera.getParameters());
			// Uses the same search as the recording size, so preview and recording match.
			preWidth = previewSize.width;
			preHeight = previewSize.height;

			params.setPreviewSize(preWidth, preHeight);

			if (screenType == 0) {
				int vHeight = DeviceUtil.getScreenHeight(context);
				// Landscape fills the screen height and scales width by the preview ratio: a
				// 1280×720 preview on a 1080-pixel-high screen gives width 1280*1080/720 = 1920.
				int vWidth = preWidth * vHeight / preHeight;

				LayoutParams rParams = (LayoutParams) mSurfaceView.getLayoutParams();
				if (rParams == null) {
					rParams = new LayoutParams(vWidth, vHeight);
				} else {
					rParams.width = vWidth;
					rParams.height = vHeight;
				}
				mSurfaceView.setLayoutParams(rParams);

				// The bar takes the remaining width, but never less than 70dp.
				int llWidth = DeviceUtil.getScreenWidth(context) - vWidth;
				if (llWidth < Tools.dpToPx(70)) {
					llWidth = Tools.dpToPx(70);
				}
				LayoutParams rParamsButton = (LayoutParams) ll_buttom.getLayoutParams();
				if (rParamsButton == null) {
					rParamsButton = new LayoutParams(llWidth, vHeight);
				} else {
					rParamsButton.width = llWidth;
					rParamsButton.height = vHeight;
				}

				ll_buttom.setLayoutParams(rParamsButton);

			} else {
				int vWidth = DeviceUtil.getScreenWidth(context);
				// Portrait fills the screen width and scales height by the inverted ratio: a
				// 1280×720 preview on a 1080-pixel-wide screen gives height 1280*1080/720 = 1920.
				int vHeight = preWidth * vWidth / preHeight;

				LayoutParams rParams = (LayoutParams) mSurfaceView.getLayoutParams();
				if (rParams == null) {
					rParams = new LayoutParams(vWidth, vHeight);
				} else {
					rParams.width = vWidth;
					rParams.height = vHeight;
				}
				Tools.printLog("预览组件width:" + vWidth + ",height=" + vHeight);
				mSurfaceView.setLayoutParams(rParams);

				// getBarHeight returns -1 when the status bar dimension is missing, making the bar
				// 1 pixel taller.
				int llHeight = DeviceUtil.getScreenHeight(context) - vHeight - getBarHeight();
				if (llHeight < Tools.dpToPx(70)) {
					llHeight = Tools.dpToPx(70);
				}
				LayoutParams rParamsButton = (LayoutParams) ll_buttom.getLayoutParams();
				if (rParamsButton == null) {
					rParamsButton = new LayoutParams(vWidth, llHeight);
				} else {
					rParamsButton.width = vWidth;
					rParamsButton.height = llHeight;
				}

				ll_buttom.setLayoutParams(rParamsButton);

			}

			// 设置连续对焦模式
			if (errorTry == 0) {
				// Only the first attempt asks for continuous focus; once errorTry is nonzero,
				// retries omit it.
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			try {
				// A failure retries recursively while errorTry stays below 5; success sets it back
				// to 0.
				mCamera.setParameters(params);
				errorTry = 0;
			} catch (Exception e) {
				Tools.printLog("相机出错了:" + errorTry);
				errorTry++;

				if (errorTry < 5) {
					setCameraParams();
				}

			}

		}

	}

	/**
	 * 
	 * @return 获取当前手机最优的屏幕大小
	 */
	private Size getBestCameraResolution(Camera.Parameters parameters) {
		int baseWidth = DeviceUtil.getScreenWidth(context);
		int baseHiehght = DeviceUtil.getScreenHeight(context);

		// Targets the screen size in the default mode, not the smallest-width mode.
		return getBestCameraResolution(parameters, baseWidth, baseHiehght, false);
	}

	private Size getBestCameraResolution(Camera.Parameters parameters, int bestWidth, int bestHeight, boolean smaill) {

		Size bestSize = null;
		float baseRatio;

		if (screenType == 1) {
			// Portrait divides height by width and landscape width by height, so the target ratio
			// follows the orientation each requests.
			baseRatio = (float) bestHeight / (float) bestWidth;
		} else {
			baseRatio = (float) bestWidth / (float) bestHeight;
		}

		// Starting at 100 means the first size not skipped is always taken.
		float mindiff = 100;
		float tmpRatio;
		List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		for (Size s : supportedPreviewSizes) {

			int lastWidth = 0;
			int lastHeight = 0;
			if (screenType == 0) {
				// In landscape a size is skipped when, scaled to the screen height, it would be
				// wider than the screen; portrait does the same with heights.
				lastWidth = s.width * bestHeight / s.height;
				lastHeight = s.height * bestWidth / s.width;

				if (lastWidth > DeviceUtil.getScreenWidth(context)) {
					continue;
				}

			} else {
				lastHeight = s.height * bestHeight / s.width;
				lastWidth = s.width * bestWidth / s.height;

				if (lastHeight > DeviceUtil.getScreenHeight(context)) {
					continue;
				}

			}

			tmpRatio = (float) s.width / (float) s.height;
			float tmp = Math.abs(tmpRatio - baseRatio);
			// A size replaces the pick only when its ratio gap is no larger and, in the default
			// mode, its width is nearer the target. For a 1920×1080 screen listing 1280×720,
			// 1920×1080, 640×480: 1280×720 is taken (gap 0), 1920×1080 replaces it (gap 0, width
			// distance 0 against 640), and 640×480 is rejected (gap about 0.44).
			if (tmp <= mindiff) {
				if (bestSize == null) {
					mindiff = tmp;
					bestSize = s;
				} else if (smaill) {

					if (bestSize.width > s.width) {
						mindiff = tmp;
						bestSize = s;
					}
				} else if (screenType == 0) {
					if (Math.abs(bestSize.width - bestWidth) > Math.abs(s.width - bestWidth)) {
						mindiff = tmp;
						bestSize = s;
					}
				} else {
					if (Math.abs(bestSize.height - bestWidth) > Math.abs(s.height - bestWidth)) {
						mindiff = tmp;
						bestSize = s;
					}
				}
			}
		}

		// Null when the list is empty or every size was skipped.
		return bestSize;
	}

	/**
	 * 获取statusBar高度：
	 */
	private int getBarHeight() {
		int result = -1;
		// Looks up the platform's status bar height dimension; -1 if it is absent.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public List<Size> getSupportedVideoSizes(Camera camera) {
		if (camera == null)
			return null;
		// Falls back to preview sizes when the camera reports no separate video sizes.
		return camera.getParameters().getSupportedVideoSizes() != null ? camera.getParameters().getSupportedVideoSizes() : camera
				.getParameters().getSupportedPreviewSizes();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {

			if (mr != null) {
				// Resets only the failing recorder; bState, timers and views are left as they are.
				mr.reset();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class CustomCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Reads the static cameraType, so the camera chosen before an orientation restart is
			// reopened.
			initCamera(cameraType);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			freeCameraResource();
		}

	}

	@Override
	protected void onPause() {

		// Ends any recording when leaving, so a returning user starts from the idle state.
		stop();
		killRunTimer();
		handler.removeMessages(2);
		if (bState && !bBack) {
			bState = false;
			ib_start.setImageResource(R.drawable.video_recording_start_icon);
			ib_start.setClickable(true);
			ll_buttom.setBackgroundColor(Color.parseColor("#55000000"));
			tv_timetip.setText("");
		}

		// After back, the unfinished file is deleted instead of being handed to playback.
		if (bBack) {
			if (recorder != null) {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
			if (myRecAudioFile != null && myRecAudioFile.exists()) {
				myRecAudioFile.delete();
			}

			killTask();
			killRunTimer();
		}
		super.onPause();
	}

	public class MyCameraError implements Camera.ErrorCallback {
		@Override
		public void onError(int error, Camera camera) {
			Tools.printLog("相机出错了:" + errorTry + ",error=" + error);
			// Shares the counter with setCameraParams, so camera errors and parameter failures
			// together allow at most four reapplications.
			errorTry++;

			if (errorTry < 5) {
				setCameraParams();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_changec:
			// 切换前后摄像头
			if (!bState) {

				if (cameraType == 0) {
					cameraType = 1;
					initCamera(1);
				} else {
					cameraType = 0;
					initCamera(0);
				}
			}
			break;
		case R.id.tv_changes:
			// 切换横竖屏
			if (!bState) {
				// The flipped static value is read by changeScreen in the new instance, which gets
				// the same request extras.
				screenType = screenType == 0 ? 1 : 0;
				finish();
				Intent intent = new Intent(this, getClass());
				intent.putExtra("cmd", cmd);
				intent.putExtra("paperUid", paperUid);
				intent.putExtra("quesUid", quesUid);
				intent.putExtra("QuesContentKey", QuesContentKey);

				intent.putExtra("main", main);

				startActivity(intent);
			}
			break;
		case R.id.ib_close:
			finish();
			break;
		default:
			break;
		}

	}

	// 录制计时任务
	private class Timer_Task extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			// Sends the count before incrementing, so the first tick shows 00:00 and the tick
			// carrying 300 arrives about 300 seconds after recording starts.
			msg.arg1 = time;
			handler.sendMessage(msg);
			time++;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super so the onPause that follows discards the recording instead of finishing
		// it.
		bBack = true;
		super.onBackPressed();
	}

}
