/*
 * Shows a video screen built from intent extras. onCreate registers this activity as the
 * downloader's completion listener, inflates and installs the AppVideoPlayView, and then runs
 * initView and initPlayer in that order. initPlayer splits the "videoUrl" extra into a list of
 * paths for the view, and when an "imageUrl" extra is given it applies the downloader's drawable
 * to the video view. onDownloadComplete applies a drawable in the same way when a download
 * finishes.
 */
package com.norbemex.wisdom.teaching.score;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.score.view.AppVideoPlayView;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloader;
import com.norbemex.wisdom.teaching.util.NorbemexImageUtil;

import java.util.ArrayList;

public class VideoPlayOLActivity extends NorbemexActivity implements
		NorbemexFileDownloader.OnDownloadCompleteListener {

	AppVideoPlayView videoPlayView;
	NorbemexFileDownloader imageDownloader;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is registered before initPlayer asks for any image, so a completion
		// callback has somewhere to arrive.
		imageDownloader = new NorbemexFileDownloader(context);
		imageDownloader.setOnDownloadCompleteListener(this);
		
		videoPlayView =(AppVideoPlayView)LayoutInflater.from(this).inflate(R.layout.app_videoplay_view_layout, null);
		setContentView(videoPlayView);
		

		// The "videoUrl" extra must be present, because initPlayer calls split on it and a null
		// value throws NullPointerException.
		String videoUrlStr = getIntent().getStringExtra("videoUrl");
		
		initView();
		initPlayer(videoUrlStr);
	}
	
	private void initView(){

		// Clicks stay off until initPlayer has given the view its paths and called init.
		videoPlayView.setClickable(false);
		
	}
	
	public void initPlayer(String videoUrlStr){
		String videoScreen = getIntent().getStringExtra("video_size");

		// several video urls are passed joined by '|'
		ArrayList<String> videoUrlList = new ArrayList<String>();
		// split takes a regex, so the pipe is escaped; "a.mp4|b.mp4" gives two paths, and a
		// trailing empty piece, as in "a.mp4|", is dropped.
		String[] urlArr = videoUrlStr.split("\\|"); 
		for(int i=0;i<urlArr.length;i++){
			
			String downloadUrl = urlArr[i]; 
			videoUrlList.add(downloadUrl );
			
		}
		videoPlayView.setVideoPaths(videoUrlList);
		videoPlayView.init();
		videoPlayView.ivScreenHide();
		videoPlayView.setClickable(true);
		
		String imageUrl = getIntent().getStringExtra("imageUrl");


		
		// If getDrawable returns null, nothing is applied here, and in this class the image can
		// then appear only when onDownloadComplete receives a drawable.
		if(imageUrl != null && ! imageUrl.equals("")){
			
			Drawable drawable = imageDownloader.getDrawable(imageUrl);
			if(drawable != null){
				NorbemexImageUtil.setImageRParams(videoPlayView.getVideoView(), drawable);
			}
			
			
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDownloadComplete(String realUrl, String filePath) {

		Drawable drawable = imageDownloader.getDrawableByPath(realUrl, filePath);
		if(drawable != null){
			NorbemexImageUtil.setImageRParams(videoPlayView.getVideoView(), drawable);
			videoPlayView.setClickable(true);

		}
	}

}
