/*
 * A RelativeLayout that plays a video in a VideoView while it is downloaded in chunks by
 * MP4InfoDemoNew from the list given to setVideoPaths, with a bottom control bar that hides
 * itself. init() must run after the child views are inflated and before any other call, and stop()
 * ends playback. playOrPause starts a download thread on first use. Successful chunk callbacks are
 * counted until buffSize is reached, and then message 102 hands the cached file path to the
 * VideoView. A Timer posts a tick every 500 ms through the Handler to refresh the time text and
 * progress bar. Playback errors during download raise buffSize and wait for more chunks; after the
 * download ends, they retry once.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.score.tools.MP4InfoDemoNew;
import com.norbemex.wisdom.teaching.util.ConstantUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Touches and clicks call playOrPause or the menu show/hide helpers, which share the
 * bFunctionVisible and bHieeding flags with a background hide thread.
 */
public class AppVideoPlayView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private VideoView videoView;
	private TopProgressView pv_topLoad;
	private ImageView iv_play; //播放暂停操作键
	private ImageView iv_index; //视频缩略图
	private ImageView iv_screen;//旋转屏幕
	private SignalStateView signalStateView;
	private LinearLayout ll_playbottom;//底部时间拖动条整条
	private TextView video_tv_time ;// 底部时间展示
	private TextView tv_progress;//底部进度
	private AppVideoPlayProgressBar pv_progressBar; //底部滑动进度条
	
	private View parentView = this;
	private Timer timerTime;
	private TimerTask timerTask;
	
	private int viewHeight; //当前视图的高度
	private int viewWidth; //当前视图的宽度
	
	/**
	 * Video duration in whole seconds, set in onPrepared and used by the seek bar and time text.
	 */
	private int longTime = 0;
	private int remainderTime = 0; //剩余时间-递减用
	/**
	 * True once playback has been handed a path; while true, chunk callbacks no longer count
	 * toward buffSize.
	 */
	private boolean bStart = false;
	private boolean bHieeding = false; //true 隐藏控制栏
	private ArrayList<String> videoUrlList  = new ArrayList<String>();
	private String videoName = "videoTemp.mp4";
	private String indexVideoPath = "";
	/**
	 * Position in milliseconds that onPrepared seeks to before starting.
	 */
	private int currentPosition = 0;
	/**
	 * Last position sampled by the timer while no error is pending; restored into currentPosition
	 * on a playback error.
	 */
	private int lastCurrentPosition = 0;
	private boolean bplay = false;
	private boolean bError = false;
	private boolean bFunctionVisible = false;
	/**
	 * While true, the next playOrPause resets the position and starts a fresh download.
	 */
	private boolean bFirst = true;
	private boolean isFinish = false;
	/**
	 * The timer task posts ticks only while this is true; stop() clears it.
	 */
	private boolean bRun = true;
	private OnScreenChangerListener onScreenChangerListener;
	private DownloadThread downloadThread = null;
	private LoadThread loadThread = null;
	/**
	 * Number of successful chunk callbacks required before playback (re)starts; raised by
	 * changeBuffSize.
	 */
	private int buffSize = 2;
	private int nowBuffSize = 0;
	/**
	 * Time of the previous playback error, used to measure the gap between errors.
	 */
	private long lastMillis = 0;
	private boolean bDownloadFinish = false;
	private boolean bRetry = false;
	
	private MP4InfoDemoNew mp4InfoDemo;
	 
	public AppVideoPlayView(Context context) {
		super(context);
	}

	public AppVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppVideoPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	private OnPlayViewLinstener onPlayViewLinstener;
	public static interface OnPlayViewLinstener{
		public void onFinish(MediaPlayer mp) ;
		public void onPrepared(MediaPlayer mp);
	}
	
	public void setVideoPaths(ArrayList<String> videoUrlList){
		this.videoUrlList = videoUrlList;
	}
	
	/**
	 * Uses findViewById on this layout, so the children must already exist; wires every listener
	 * that drives playback.
	 */
	public void init(){
		bRun = true;
		// Target file for the downloaded video inside the app's video cache directory.
		indexVideoPath = ConstantUtil.getVideoCachePath(context) + videoName;
		
		parentView.setClickable(true);
		videoView = (VideoView) findViewById(R.id.videoView);
		pv_topLoad = (TopProgressView) parentView.findViewById(R.id.pv_topLoad);
		pv_progressBar = (AppVideoPlayProgressBar) parentView.findViewById(R.id.pv_progressBar);
		iv_play = (ImageView) parentView.findViewById(R.id.iv_play);
		iv_index = (ImageView) parentView.findViewById(R.id.iv_index);
		iv_screen = (ImageView) parentView.findViewById(R.id.iv_screen);
		signalStateView = (SignalStateView)parentView.findViewById(R.id.signalStateView);
		video_tv_time = (TextView)parentView.findViewById(R.id.video_tv_time);
		tv_progress = (TextView)parentView.findViewById(R.id.tv_progress);
		ll_playbottom = (LinearLayout)parentView.findViewById(R.id.ll_playbottom);
		videoView.setClickable(true);
		videoView.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_screen.setOnClickListener(this);
		iv_screen.setTag("land");
		pv_progressBar.setClickable(true);
		pv_progressBar.setOnBarChangerListener(new AppVideoPlayProgressBar.OnBarChangerListener() {
			public void onchanger(float now) {
				visibleFunctionMenu();
				
				// now is a percentage, so with longTime 200 s and now 25 the seek goes to 200 *
				// 0.25 * 1000 = 50000 ms.
				currentPosition = (int) (longTime * (now / 100) * 1000);
				videoView.seekTo(currentPosition);
			}

			@Override
			public void onUp() {
				inVisibleFunctionMenu();
			}
		}); 
		pv_topLoad.setVisibility(View.GONE);
		tv_progress.setVisibility(View.GONE);
		signalStateView.setVisibility(View.GONE);
		videoView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Hit zone is above the vertical centre plus 80 dp and within 80 dp either side of
				// the horizontal centre; at density 3 on a 1080 px wide view, x must lie between
				// 300 and 780 px.
				if( event.getY() <  (videoView.getHeight() / 2 + dpToPx(80)) && event.getX() >  (videoView.getWidth() / 2 - dpToPx(80))
						&& event.getX() < (videoView.getWidth() / 2 + dpToPx(80)) ){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						playOrPause();
						visibleFunctionMenu(); 
						inVisibleFunctionMenu();
					}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
						inVisibleFunctionMenu();
					}
				}else{
					if(ll_playbottom.getVisibility() == INVISIBLE){
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							visibleFunctionMenu(); 
							inVisibleFunctionMenu();
						}
					}else{
						// a touch above the bottom bar hides the controls at once
						if( event.getY() < videoView.getHeight() - (ll_playbottom.getHeight() - ((viewHeight - videoView.getHeight()) / 2) )){
							inVisibleFunctionMenuNow();
						}
					}
				}
				// Returning false leaves the event unconsumed, so the VideoView's own handling
				// still runs.
				return false;
			}
		});
		ll_playbottom.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
					visibleFunctionMenu();
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					inVisibleFunctionMenu();
				}
				// Consuming every touch keeps taps on the bar from reaching the video underneath.
				return true;
			}
		});
		videoView.setOnPreparedListener(new MyOnPreparedListener());
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Tools.printLog("error:" + what + "," + extra);
				// After the download has finished, one retry reloads the path via message 102;
				// bRetry is cleared in onPrepared, so only a second error in a row gives up.
				if(bDownloadFinish){
					if(bRetry){
						Tools.showToast("视频君遇到了一点小问题,请尝试重新播放");
						stopLoadThread();
					}else{
						bRetry = true;
						sendMessage(102, null);
						Tools.printLog("出问题了，尝试重新播放");
					}
				}else{
					// Restores the last good position, may raise buffSize and shows the loading
					// bar; clearing bStart lets the next buffSize chunk callbacks restart
					// playback.
					bError = true;
					currentPosition = lastCurrentPosition;
					changeBuffSize();
					if(pv_topLoad.getVisibility() == View.GONE){
						loadWait();
					}
					bStart = false;
					videoView.pause(); 
					mp.stop();
				}
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion counts as the real end only within 500 ms of the duration; earlier
				// completion events are ignored.
				if(Math.abs(mp.getDuration() - mp.getCurrentPosition()) < 500){
					iv_play.setImageResource(R.drawable.app_videoplay_view_bt_play);
					isFinish = true;
					bplay = false;
					currentPosition = 0;
					mp.stop();
					visibleFunctionMenu();
					stopLoadThread();
					if(onPlayViewLinstener!=null){
						onPlayViewLinstener.onFinish(mp);
					}
					Tools.showToast("播放完毕"); 
				}
			}
		});
		videoView.requestFocus();
	}
	
	/**
	 * Deletes any stale cached file and replaces a running download thread; interrupt only flags
	 * that old thread.
	 */
	public void play(){
		File videoTempFile = new File(indexVideoPath);
		if(videoTempFile.exists()){
			videoTempFile.delete();
		}
		if(downloadThread != null){
			DownloadThread threadTemp = downloadThread;
			downloadThread = null;
			threadTemp.interrupt();
		}
		downloadThread = new DownloadThread();
		downloadThread.start();
	}
	
	/**
	 * Runs on DownloadThread and shows the loading bar before the download starts.
	 */
	private void getVideo(){
		loadWait();
		
		mp4InfoDemo = new MP4InfoDemoNew();
		mp4InfoDemo.setOnMP4HandlerListener(new MP4InfoDemoNew.OnMP4HandleListener() {
			@Override
			public void onMp4HandlerComplete(boolean bResult, String path, boolean finish) {
				// With buffSize 2, the second successful callback (or any callback reporting
				// finish) switches to the new path and posts 102; the counter then restarts at 0.
				bDownloadFinish = finish;
				if(!bStart && bResult){
					nowBuffSize++;
					if(nowBuffSize >= buffSize || finish){
						bStart = true;
						indexVideoPath = path;
						sendMessage(102, null);
						nowBuffSize = 0;
					}
				}
				// A failed chunk shows the error toast and sets bFirst, so the next play press
				// restarts the download.
				if(!bResult){
					sendMessage(103, null);
					bFirst = true;
				}
			}
		});
		mp4InfoDemo.downloadMp4(videoUrlList);
	}
	
	public void setVideoPath(String path){
		videoView.setVideoPath(path);
	}
	
	public View getParentView() {
		return parentView;
	}
	
	private OnMyPrepared onMyPrepared;
	public static interface OnMyPrepared {
		public void onPrepared(MediaPlayer mp);
	}

	private class MyOnPreparedListener implements MediaPlayer.OnPreparedListener{

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Seeking before start resumes at the saved position after a pause, an error or a
			// retry.
			videoView.seekTo(currentPosition); 
			videoView.start();
			bRetry = false;
			longTime = videoView.getDuration() / 1000;
			bStart = true;
			bError = false;
			// The timer is created once; stop() cancels it and nulls it so it is not rescheduled
			// twice.
			if(timerTime == null){
				timerTime = new Timer();
				timerTask = new TimerTimeTask();
				timerTime.schedule(timerTask, 0, 500);
			}
			stopLoadThread();
			videoView.setBackgroundDrawable(null);
			setBackgroundColor(0xff000000);
			// Stretches the video to the full width and wraps its height, creating params if the
			// view had none.
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			if(rParams != null){
				rParams.width = LayoutParams.MATCH_PARENT;
				rParams.height = LayoutParams.WRAP_CONTENT;
			}else{
				rParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			videoView.setLayoutParams(rParams);
			if(onMyPrepared != null){
				onMyPrepared.onPrepared(mp);
			}
			if(onPlayViewLinstener!=null){
				onPlayViewLinstener.onPrepared(mp);
			}
		}
	}
	
	public void setOnMyPrepared(OnMyPrepared onMyPrepared) {
		this.onMyPrepared = onMyPrepared;
	}
	
	
	public OnPlayViewLinstener getOnPlayViewLinstener() {
		return onPlayViewLinstener;
	}

	public void setOnPlayViewLinstener(OnPlayViewLinstener onPlayViewLinstener) {
		this.onPlayViewLinstener = onPlayViewLinstener;
	}

	public void setOnScreenChangerListener(
			OnScreenChangerListener onScreenChangerListener) {
		this.onScreenChangerListener = onScreenChangerListener;
	}

	/**
	 * Runs on the Timer thread, so it only posts message 1 and leaves view updates to the handler.
	 */
	private class TimerTimeTask extends TimerTask{
		@Override
		public void run() {
			if(bRun && videoView != null){
				sendMessage(1, "");
			}
		}
	}
	
	/**
	 * Converts seconds to mm:ss; 125 gives "02:05", and minutes are not capped, so 3725 gives
	 * "62:05".
	 */
	public String sextoTime(int sex){
		int m = sex / 60;
		int s = sex % 60;
		return numUtil(m) + ":" + numUtil(s);
	}
	
	private String numUtil(int num){
		// Pads values below 10 with one leading zero.
		return num >=10 ? (num + "") : "0" + num;
	}
	
	private void sendMessage(int what, Object obj){
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(!bError){
					lastCurrentPosition = videoView.getCurrentPosition();
				}
				// With the position at 30000 ms and longTime 120, progress is 30 / 120 * 100 = 25.
				float progress = (float)(Integer.valueOf(videoView.getCurrentPosition() / 1000)) / longTime * 100;
				video_tv_time.setText(sextoTime(Integer.valueOf(videoView.getCurrentPosition() / 1000)) + "/" + sextoTime(longTime));
				pv_progressBar.setProgress(progress);
				break;
			case 2:
				ll_playbottom.setVisibility(View.INVISIBLE);
				break;
			case 3:
				pv_topLoad.setVisibility(VISIBLE);
				break;
			case 101:
				pv_topLoad.setProgress((Float)msg.obj);
				break;
			case 102:
				// Setting the path makes the VideoView prepare again, which ends in
				// MyOnPreparedListener seeking and starting.
				videoView.setVideoPath(indexVideoPath); 
				if(currentPosition == 0){
					isFinish = false;
				}
				iv_play.setImageResource(R.drawable.app_videoplay_view_bt_pause);
				
				break;
			case 103:
				Tools.showToast("下载视频出错，请稍后尝试重新播放");
				break;

			default:
				break;
			}
		}
	};
	
	public static interface OnScreenChangerListener{
		public void onScreenChanger(String orientation);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play:
			playOrPause();
			break;
		case R.id.iv_screen:
			changerOrientation();
			break;
		}
	}

	public void changerOrientation(){
		// The tag alternates between "land" and "port"; onScreenChangerListener must be set before
		// this runs.
		if(((String)iv_screen.getTag()).equals("land") && iv_screen != null){
			Tools.printLog("切换成了port");
			iv_screen.setImageResource(R.drawable.app_videoplay_view_bt_port);
			iv_screen.setTag("port");
			onScreenChangerListener.onScreenChanger("port");
		}else{
			iv_screen.setImageResource(R.drawable.app_videoplay_view_bt_land);
			Tools.printLog("切换成了land");
			iv_screen.setTag("land");
			onScreenChangerListener.onScreenChanger("land");
		}
	}
	
	/**
	 * Only syncs the icon and tag with the given orientation and does not notify the listener.
	 */
	public void changerOrientation(boolean bOrientation){
		if(iv_screen != null){
			if(bOrientation){
				iv_screen.setImageResource(R.drawable.app_videoplay_view_bt_land);
				iv_screen.setTag("land");
			}else{
				iv_screen.setImageResource(R.drawable.app_videoplay_view_bt_port);
				iv_screen.setTag("port");
			}
		}
	}
	
	/**
	 * The first press starts the download; later presses reload the cached file, whose prepare
	 * resumes at currentPosition, and a pause stores the position for that resume.
	 */
	public void playOrPause(){
		if(!bplay){
			bplay = true;
			if(bFirst){
				currentPosition = 0;
				play();
				bFirst = false;
			}
			if(new File(indexVideoPath).exists()){
				videoView.setVideoPath(indexVideoPath);
			}
			if(videoView.isPlaying()){
				videoView.setBackgroundDrawable(null);
			}
			iv_play.setImageResource(R.drawable.app_videoplay_view_bt_pause);
			iv_index.setVisibility(View.GONE);
		}else{
			bplay = false;
			videoView.pause();
			currentPosition = videoView.getCurrentPosition();
			iv_play.setImageResource(R.drawable.app_videoplay_view_bt_play);
			iv_index.setVisibility(View.VISIBLE);
		}
	}
	
	private void visibleFunctionMenu(){
		bFunctionVisible = true;
		// Setting bFunctionVisible cancels any pending delayed hide.
		if(ll_playbottom.getVisibility() == View.INVISIBLE){
			ll_playbottom.setVisibility(View.VISIBLE);
		}
	}
	
	private void inVisibleFunctionMenuNow(){
		if(ll_playbottom.getVisibility() == View.VISIBLE){
			// Setting the flag keeps a pending delayed hide from posting again once the bar is
			// already hidden.
			bFunctionVisible = true;
			ll_playbottom.setVisibility(View.INVISIBLE);
		}
	}
	
	private void inVisibleFunctionMenu(){
		if(ll_playbottom.getVisibility() == View.VISIBLE){
			bFunctionVisible = false;
			// bHieeding allows only one hide thread at a time; it posts message 2 after 3 s unless
			// the menu was shown again meanwhile.
			if(!bHieeding){
				new Thread(){
					public void run() {
						bHieeding = true;
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(!bFunctionVisible){
							sendMessage(2, 0);
						}
						bHieeding = false;
					}
				}.start();
			}
		}
	}
	
	private class DownloadThread extends Thread{
		@Override
		public void run() {
			getVideo();
		}
	}
	
	/**
	 * Simulated loading progress: every 50 ms it adds 1 up to a cap of (100 / buffSize) *
	 * (nowBuffSize + 1) and stops at 98; with buffSize 2 the cap is 50, then 100 after one
	 * successful chunk.
	 */
	private class LoadThread extends Thread{
		private float progress = 0;
		public boolean bProgress = true;
		public void run() {
			while(bProgress){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(progress <= (100 / buffSize) * (nowBuffSize + 1)){
					Message msg = new Message();
					msg.what = 101;
					// Posts the value before incrementing it; the float autoboxes to the Float
					// that message 101 casts.
					msg.obj = progress++;
					handler.sendMessage(msg);
				}
				if(progress >= 98){
					bProgress = false;
					break;
				}
			}
		}
	}
	
	private void loadWait(){
		sendMessage(3, null);
		stopLoadThread();
		loadThread = new LoadThread();
		loadThread.start();
	}
	
	/**
	 * Clears the loop flag, interrupts its sleep and joins, so the caller blocks until the thread
	 * exits; then hides the loading bar.
	 */
	private void stopLoadThread(){
		if(loadThread != null){
			try {
				loadThread.bProgress = false;
				loadThread.interrupt();
				loadThread.join();
				loadThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		pv_topLoad.setVisibility(View.GONE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stored height is read by the video touch listener to locate the bottom bar.
		viewWidth = measureWidth(widthMeasureSpec);
		viewHeight = measureHeight(heightMeasureSpec); 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// 500 px is used only when the spec is UNSPECIFIED.
		int width = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			width = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			width = specSize;
		}
		return width;
	}
	
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int height = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			height = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			height = specSize;
		}
		return height;
	}
	
	protected int dpToPx(int dip) {
		float density = this.context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5 + 0.5 = 38 px.
		return (int) (dip * density + 0.5f);
	}
	
	/**
	 * The first error only records its time. Errors under 3 s apart add 2 (2, 4, 6, 8), gaps of
	 * 3–5 s set 5, gaps of 5–10 s set 3, and longer gaps change nothing. Once buffSize reaches 7
	 * or more, nothing changes, not even the stored time.
	 */
	private void changeBuffSize(){
		if(buffSize < 7){
			long nowMillis = System.currentTimeMillis();
			if(lastMillis != 0){
				long errorMillis = nowMillis - lastMillis;
				if(errorMillis < 3000){
					buffSize += 2;
				}else if(errorMillis < 5000){
					buffSize = 5;
				}else if(errorMillis < 10000){
					buffSize = 3;
				}
			}
			lastMillis = nowMillis;
		}
	}
	
	public void ivScreenHide(){
		iv_screen.setVisibility(GONE);
	}
	
	public VideoView getVideoView(){
		return videoView;
	}
	
	public int getCurrentPosition(){
		// After completion it reports the full duration in ms, not the player's position.
		return videoView != null ? (isFinish ? (longTime * 1000) : videoView.getCurrentPosition()) : 0;
	}
	
	/**
	 * Stops ticks, flags the downloader to stop, cancels the timer, stops playback and interrupts
	 * the download thread.
	 */
	public void stop(){
		bRun = false;
		if(mp4InfoDemo != null){
			mp4InfoDemo.setbStop(true);
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		if(timerTime != null){
			timerTime.cancel();
			timerTime = null;
		}
		if(videoView != null){
			videoView.stopPlayback();
		}
		if(downloadThread != null){
			DownloadThread threadTemp = downloadThread;
			downloadThread = null;
			threadTemp.interrupt();
		}
		if(videoView != null){
			videoView.stopPlayback();
		}
	}
	
	public boolean isPlaying(){
		return bplay;
	}
}
