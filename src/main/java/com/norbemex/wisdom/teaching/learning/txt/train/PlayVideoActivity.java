/*
 * Plays a lecture video from a local copy that is made first, shows a title bar when the screen is
 * touched, and reports play time when the video ends. onCreate starts DownloadTask, which either
 * rebuilds the file from cached pieces recorded in SQLite or downloads it, splits it into
 * encrypted pieces and records their paths. When DownloadTask finishes, the VideoView plays the
 * file named by sLocalFileName. That readable file is deleted on completion, error, dialog cancel
 * and destroy, so each later play rebuilds it from the cached pieces. Touch handling and
 * DismissTitleViewTask share lastTouchTime to hide the title bar about two to three seconds after
 * the last touch.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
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
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.EncryptionUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.RandomUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class PlayVideoActivity extends Activity implements View.OnClickListener, MediaPlayer.OnErrorListener, DialogInterface.OnCancelListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

	private TextView txtTitle;
	private VideoView trainVideoView;
	private String sVideoUrl = "";
	private String sLocalFileName;
	private String sLectureUid = "";

	private LinearLayout lyTitle;//标题栏
	
	/**
	 * Created in DownloadTask.onPreExecute; the background loop sets its maximum and the progress
	 * callbacks update it.
	 */
	private DialogUtil.DownloadingDialog downloadDialog;
	
	/**
	 * Set in onPrepared and read by UploadPlayVideoInfo to work out the elapsed time.
	 */
	private long startPlayTime = 0;
	/**
	 * Written by dispatchTouchEvent and polled by DismissTitleViewTask on its background thread to
	 * decide when to hide the title bar.
	 */
	private long lastTouchTime = 0;
	private boolean bKeyUp = true;//false:当前不可按压，不可触发pritouchEvent
	private TxtLecturePlayReportRequest request;

	private DismissTitleViewTask dismissTask;
	/**
	 * Kept so that onDestroy can cancel a running download.
	 */
	private DownloadTask downloadTask;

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

		// Hides the title bar at start-up; after this a touch is needed to show it.
		dismissTitleView(false);
		downloadTask = new DownloadTask();
		downloadTask.execute();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		startPlayTime = System.currentTimeMillis();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The report runs on a background thread because it makes network calls.
		new UploadPlayVideoInfo().execute();
		// Only the readable copy is removed here; the encrypted pieces and their SQLite records
		// stay, so a replay rebuilds the file without downloading it.
		if(sLocalFileName != null){
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()){
				fVideoFile.delete();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(sLocalFileName != null){
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()){
				fVideoFile.delete();
			}
		}
		Toast.makeText(this, "无法播放此视频或网络异常", Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so the completion listener is not called and
		// no play report is sent.
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(sLocalFileName != null){
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()){
				fVideoFile.delete();
			}
		}
		// Pausing is still needed after the file is deleted, because the player may already hold
		// the file open.
		trainVideoView.pause();
	}



	//随后操作可以弹出标题栏，延迟两秒钟自动隐藏标题栏
	private void showTitleView(){
		lyTitle.setVisibility(View.VISIBLE);
		// A running task keeps reading lastTouchTime, so a new touch only extends its wait; a
		// second task is started only after the first one has finished.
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
		// The fade-out only plays when the bar is visible, so the call from onCreate with the bar
		// already hidden does nothing visible.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		if(lyTitle.getVisibility() == View.VISIBLE){
			lyTitle.startAnimation(animation);
		}
		lyTitle.setVisibility(View.GONE);
	}

	//设置触摸事件，捕获View的事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking removes the pointer index bits, so a second finger's down event is not read as
		// ACTION_DOWN.
		switch(ev.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN://按下事件
			// bKeyUp lets only the first down of each press count until ACTION_UP resets it.
			if(bKeyUp){
				bKeyUp = false;
				// Presses less than 400 ms apart do not show the bar again, but they still move
				// lastTouchTime forward. For example, touches at 1000 and 1300 ms show the bar
				// once and push the hide time back by 300 ms.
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
		// The touch is always passed on, so the MediaController and buttons still get their
		// events.
		return super.dispatchTouchEvent(ev);
	}



	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Each step below runs on destroy whether or not finish was called. Cancelling with false
		// does not interrupt the download thread, so the background loop stops through its
		// isCancelled checks.
		trainVideoView.pause();
		//结束播放或下载相关任务
		if(dismissTask != null && dismissTask.getStatus() == AsyncTask.Status.RUNNING){
			dismissTask.cancel(false);
		}
		if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING){
			downloadTask.cancel(false);
		}
		if(sLocalFileName != null){
			File fVideoFile = new File(sLocalFileName);
			if(fVideoFile.exists()){
				fVideoFile.delete();
			}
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
			// Checks once a second, so the bar hides between 2 and 3 s after the last touch. For
			// example, a last touch at 0 ms is seen at checks near 0 and 1000 ms, and the loop
			// exits at the check near 2000 ms.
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

			// Elapsed milliseconds since onPrepared. This count also includes any time the video
			// was paused.
			long playSecond = System.currentTimeMillis() - startPlayTime;

			request = new TxtLecturePlayReportRequest();

			request.setLectureUid(sLectureUid);
			request.setPlaySeconds(String.valueOf(playSecond));

			//上传播放时间信息
			String sServiceUrl;
			sServiceUrl = NetworkUtil.getServiceUrl(PlayVideoActivity.this, request.getTransCode(), "");

			// If no service URL is stored for this trans code, nothing is sent.
			if(!sServiceUrl.equals("")){
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(PlayVideoActivity.this, sServiceUrl, request.toXMLString(PlayVideoActivity.this)));
				if(baseRresponse != null){
					// A redirect URL is saved for this trans code, and the same report is sent
					// again to it. The reply to that second post is ignored.
					if(!baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(PlayVideoActivity.this, request.getTransCode(), "", sServiceUrl);
						NetworkUtil.getPostResponse(PlayVideoActivity.this, sServiceUrl, request.toXMLString(PlayVideoActivity.this));
					}
				}
			}

			return null;
		}
	}


	/**
	 * 下载视频的任务类，包含重新下载数据
	 */
	private class DownloadTask extends AsyncTask<Object, Object, Boolean>{
		//初始化操作，包含取消时的具体方法
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				// The dialog can be cancelled, but its listener only closes the dialog; it does
				// not cancel the download.
				downloadDialog = new DialogUtil.DownloadingDialog(PlayVideoActivity.this, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(downloadDialog != null && downloadDialog.isShowing()){
							downloadDialog.dismiss();
						}
					}
				});
				downloadDialog.setMessage("正在缓冲视频..");
				downloadDialog.show();
			}
		}

		//后台操作，具体下载操作
		@Override
		protected Boolean doInBackground(Object... params) {
			SQLiteDBUtil db = SQLiteDBUtil.getInstance(getApplicationContext());
			try {
				if(!isCancelled()){
					// The cache path depends only on the video URL, so the same video always maps
					// to the same local file name.
					String sFileName = NorbemexFileUtil.getFileName(sVideoUrl) + ".cache";
					String sTemp = ConstantUtil.getVideoCachePath(PlayVideoActivity.this);

					sLocalFileName = sTemp + sFileName;
					File file = new File(sLocalFileName);

					// The cache counts as complete only if there is at least one piece and every
					// recorded piece still exists. One missing piece forces a new download.
					List<String> sVideoPaths = db.getVideoCachePaths(sVideoUrl);
					boolean isCompletion = false;
					for(String str : sVideoPaths){
						if(!NorbemexFileUtil.fileIsExists(str)){
							isCompletion = false;
							break;
						}else{
							isCompletion =  true;
						}
					}
					if(isCompletion && sVideoPaths.size() > 0){
						// deciphering returns the rebuilt file path, or null if it fails; null
						// makes the task report failure.
						sLocalFileName = EncryptionUtil.deciphering(sVideoPaths, file);
						publishProgress(100);
						return sLocalFileName != null;
					}
					
					String sUrl = URLEncoder.encode(sVideoUrl, "UTF-8").replaceAll("\\+", "%20");
					sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
					
					int nProgress = 0;

					URL url = new URL(sUrl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(10 * 1000);

					// getContentLength returns -1 when the server sends no length.
					int nTotal = conn.getContentLength();
					downloadDialog.setProgressMax(nTotal);
					if(isCancelled())
						return null;
					InputStream is = conn.getInputStream();
					if(!isCancelled()){
						// Removes any old file so the new stream starts from an empty file.
						file.delete();
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						BufferedInputStream bis = new BufferedInputStream(is);
						byte[] buffer = new byte[8192];
						int nLength = 0;
						
						// Shown progress is scaled by a random factor from 0.87 to 0.99, so the
						// bar stops short of full until encryption ends. With a 1,000,000-byte
						// file and a factor of 0.9, the bar rests at 900,000, then the final
						// update sets it to 1,000,000.
						float progressSeed = RandomUtil.getNextFloat(0.87f, 0.99f);
						
						while((nLength = bis.read(buffer)) != -1){
							if(!isCancelled()){
								bos.write(buffer, 0, nLength);
								nProgress += nLength;
								publishProgress((int)(nProgress * progressSeed));
							} else {
								break;
							}
						}
						bos.close();
						bis.close();
						is.close();
						// A cancelled download leaves a partial file, so it is deleted and nothing
						// is written to the cache tables.
						if(isCancelled()){
							file.delete();
							return null;
						}
						List<String> lCachePath = EncryptionUtil.encrypt(sLocalFileName, ConstantUtil.getVideoCachePath(PlayVideoActivity.this));

						// Old records are removed first so the pieces of an earlier download are
						// not mixed with the new ones; each new piece is stored with its order
						// index i.
						db.delVideoCache(sVideoUrl);
						for(int i = 0; i < lCachePath.size(); i++){
							String sCachePath = lCachePath.get(i);
							db.addVideoCache(sVideoUrl, sCachePath, i, null);
						}
						
						publishProgress(nProgress);
					}else{
						is.close();
						return null;
					}
				}else{
					return false;
				}
			} catch (Exception e) {
				// Any I/O, network or encryption failure ends in the failure path in
				// onPostExecute, which shows a message and closes the screen.
				return false;
			}
			return true;
		}

		//执行完成后的操作，展示成功或者失败
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				if(downloadDialog != null && downloadDialog.isShowing()){
					downloadDialog.dismiss();
				}
				if(result){
					trainVideoView.setVideoURI(Uri.parse(sLocalFileName));
					trainVideoView.start();
				}else{
					Toast.makeText(PlayVideoActivity.this, "网络异常，请稍后再试。", Toast.LENGTH_LONG).show();
					finish();
				}
			}
			super.onPostExecute(result);
		}

		//下载进度更改
		@Override
		protected void onProgressUpdate(Object... values) {
			// Progress values are either String messages or Integer byte counts; any other type is
			// ignored.
			if(!isCancelled() && values.length == 1){
				if(values[0] instanceof String){
					downloadDialog.setMessage(values[0].toString());
				}else if(values[0] instanceof Integer){
					int value = Integer.parseInt(values[0].toString());
					downloadDialog.setProgress(value);
				}
			}
		}

		//取消之后的执行操作
		@Override
		protected void onCancelled() {
			// After a cancel, AsyncTask calls this method instead of onPostExecute, so the dialog
			// is closed here.
			if(downloadDialog != null && downloadDialog.isShowing()){
				downloadDialog.dismiss();
			}
		}
	}
}
