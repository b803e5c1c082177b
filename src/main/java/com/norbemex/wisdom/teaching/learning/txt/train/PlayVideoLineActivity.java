/*
 * Streams a lecture video straight from its URL in a VideoView, with no local copy. A cancellable
 * progress dialog stays up until the player is prepared, fails, or the user cancels it. Touches
 * show a title bar, which DismissTitleViewTask hides again about two to three seconds after the
 * last touch, using the shared lastTouchTime. When playback ends, UploadPlayVideoInfo posts the
 * lecture id and the elapsed time since onPrepared to the service, following one redirect if the
 * reply asks for it.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.request.TxtLecturePlayReportRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

public class PlayVideoLineActivity extends Activity implements View.OnClickListener, MediaPlayer.OnErrorListener, DialogInterface.OnCancelListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

	private TextView txtTitle;
	private VideoView trainVideoView;
	private String sVideoUrl = "";
	private String sLectureUid = "";

	private LinearLayout lyTitle;//标题栏

	private ProgressDialog pdLoad;

	private long startPlayTime = 0;
	private long lastTouchTime = 0;
	private boolean bKeyUp = true;//false:当前不可按压，不可触发pritouchEvent
	private TxtLecturePlayReportRequest request;

	private DismissTitleViewTask dismissTask;

	public void onCreate(Bundle savedInstanceState){
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_play_video_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);

		txtTitle = (TextView)findViewById(R.id.txtTitle);
		lyTitle = (LinearLayout)findViewById(R.id.lyTitle);

		trainVideoView = (VideoView)findViewById(R.id.trainVideoView);
		trainVideoView.setOnErrorListener(this);
		trainVideoView.setOnCompletionListener(this);
		trainVideoView.setOnPreparedListener(this);

		MediaController mcTest = new MediaController(this);
		trainVideoView.setMediaController(mcTest);

		sVideoUrl = getIntent().getStringExtra("video_url");
		sLectureUid = getIntent().getStringExtra("lecture_uid");

		txtTitle.setText(getIntent().getStringExtra("title"));

		// Playback is requested before the dialog is shown; onPrepared or onError will close the
		// dialog once the stream answers.
		trainVideoView.setVideoURI(Uri.parse(sVideoUrl));
		trainVideoView.start();
		
		// The dialog is indeterminate and cancellable. Cancelling it calls onCancel on this
		// activity, which pauses the video.
		pdLoad = ProgressDialog.show(this, "", "正在缓冲视频..", true, true);
		pdLoad.setOnCancelListener(this);
		
		dismissTitleView(false);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The start time is taken when the stream is ready, so buffering time is not counted in
		// the report.
		startPlayTime = System.currentTimeMillis();
		if(pdLoad != null && pdLoad.isShowing()){
			pdLoad.dismiss();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only a finished video is reported. Errors and leaving early send nothing.
		new UploadPlayVideoInfo().execute();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "无法播放此视频或网络异常", Toast.LENGTH_SHORT).show();
		if(pdLoad != null && pdLoad.isShowing()){
			pdLoad.dismiss();
		}
		// Returning true marks the error as handled, so onCompletion is not called and no report
		// is sent.
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		trainVideoView.pause();
		if(pdLoad != null && pdLoad.isShowing()){
			pdLoad.dismiss();
		}
	}



	//随后操作可以弹出标题栏，延迟两秒钟自动隐藏标题栏
	private void showTitleView(){
		lyTitle.setVisibility(View.VISIBLE);
		// A running task already watches lastTouchTime, so only a finished or absent task is
		// replaced.
		if(dismissTask == null || dismissTask.getStatus() == AsyncTask.Status.FINISHED){
			dismissTask = new DismissTitleViewTask();
			dismissTask.execute();
		}
	}

	private void dismissTitleView(){
		dismissTitleView(true);
	}

	//隐藏标题栏，可见时带渐隐动画
	private void dismissTitleView(boolean anim){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		if(lyTitle.getVisibility() == View.VISIBLE){
			lyTitle.startAnimation(animation);
		}
		lyTitle.setVisibility(View.GONE);
	}

	//设置触摸事件，捕获View的事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking the action lets the first finger's down and final up drive bKeyUp, and ignores
		// extra pointers.
		switch(ev.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN://按下事件
			if(bKeyUp){
				bKeyUp = false;
				// Down events within 400 ms of the last one do not show the bar again, but they
				// still delay hiding it.
				if(System.currentTimeMillis() - lastTouchTime > 400){
					showTitleView();//弹出标题栏
				}
				lastTouchTime = System.currentTimeMillis();
			}
			break;
		case MotionEvent.ACTION_UP://放开事件
			bKeyUp = true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}



	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Pausing here stops the stream before the activity is torn down, and cancelling ends the
		// polling loop at its next check.
		trainVideoView.pause();
		//暂停播放并结束隐藏标题栏任务
		if(dismissTask != null && dismissTask.getStatus() == AsyncTask.Status.RUNNING){
			dismissTask.cancel(false);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	//事件响应方法
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:finish();	break;
		}
	}

	//================================================================================
	//=========================AsyncTask======================================
	//================================================================================

	/**
	 * 隐藏标题栏的异步任务，判断当前标题栏最后点击时间，超过两秒隐藏标题栏
	 */
	private class DismissTitleViewTask extends AsyncTask<Object, Object, Object> {
		//后台异步方法，每秒检测一次
		@Override
		protected Object doInBackground(Object... params) {
			// The loop polls once a second until 2 s have passed since the last touch. A touch
			// made during the wait extends it.
			while(System.currentTimeMillis() - lastTouchTime < 2000 && !isCancelled()){
				try { 
					Thread.sleep(1000); 
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				}
			}
			return null;
		}
		//执行完毕后执行隐藏操作
		@Override
		protected void onPostExecute(Object result) {
			if(!isCancelled()){
				dismissTitleView();
			}
			super.onPostExecute(result);
		};
	}

	/**
	 * 视频播放时记录相关信息的上传操作
	 */
	private class UploadPlayVideoInfo extends AsyncTask<Object, Object, Object>{
		//后台操作，上报播放时长
		@Override
		protected Object doInBackground(Object... params) {

			// Elapsed milliseconds from onPrepared to completion; this also includes any time the
			// video was paused.
			long playSecond = System.currentTimeMillis() - startPlayTime;

			request = new TxtLecturePlayReportRequest();

			request.setLectureUid(sLectureUid);
			request.setPlaySeconds(String.valueOf(playSecond));

			//上传播放时间信息
			String sServiceUrl;
			sServiceUrl = NetworkUtil.getServiceUrl(PlayVideoLineActivity.this, request.getTransCode(), "");

			if(!sServiceUrl.equals("")){
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(PlayVideoLineActivity.this, sServiceUrl, request.toXMLString(PlayVideoLineActivity.this)));
				if(baseRresponse != null){
					// The redirect target is stored for this trans code, and the report is sent
					// again there.
					if(!baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(PlayVideoLineActivity.this, request.getTransCode(), "", sServiceUrl);
						NetworkUtil.getPostResponse(PlayVideoLineActivity.this, sServiceUrl, request.toXMLString(PlayVideoLineActivity.this));
					}
				}
			}

			return null;
		}
	}

}
