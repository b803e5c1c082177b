/*
 * Fragment for one pager page: it takes its image url from the arguments, asks an ImageDownloader
 * for the drawable once the activity exists, and shows a progress bar until the downloader's
 * complete or failed callback arrives. A PhotoView attacher gives the image zoom, a single tap
 * closes the host activity, and long presses are consumed.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserContainer extends Fragment implements ImageDownloader.OnDownloadCompleteListener, ImageDownloader.OnDownloadFailedListener {

	/**
	 * Set only by getInstance and not stored in the arguments; onCreate hands it to the
	 * ImageDownloader.
	 */
	private Context mContext;

	private ImageView imgFullFigure;

	private ProgressBar pbLoading;

	private PhotoViewAttacher pvaFullFigure;

	private ImageDownloader imageDownloader;

	private String sImageUrl;

	public static ImageBrowserContainer getInstance(Context context, String sImageUrl) {
		ImageBrowserContainer browserContainer = new ImageBrowserContainer();
		browserContainer.mContext = context;
		Bundle args = new Bundle();
		args.putString("IMAGE_URL", sImageUrl);
		browserContainer.setArguments(args);
		return browserContainer;
	}
	
	/**
	 * Runs after onCreate has read the url and onCreateView has found the views, both of which
	 * this needs. A null drawable leaves the image empty and shows the spinner.
	 */
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		imgFullFigure.setTag(sImageUrl);
		Drawable dr = imageDownloader.getImageDrawable(sImageUrl);
		imgFullFigure.setImageDrawable(dr);
		if(dr == null){
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageDownloader = new ImageDownloader(mContext);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);
		if (getArguments() != null)
			sImageUrl = getArguments().getString("IMAGE_URL");
		else
			sImageUrl = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_browser_container, container, false);
		imgFullFigure = (ImageView) view.findViewById(R.id.imgFullFigure);
		pvaFullFigure = new PhotoViewAttacher(imgFullFigure);
		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		
		pvaFullFigure.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		
		pvaFullFigure.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so no other handler sees it.
				return true;
			}
		});
		
		return view;
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// Any exception is ignored, for example when the callback arrives after the fragment has
		// left its activity.
		try{
			pbLoading.setVisibility(View.GONE);
			imgFullFigure.setImageDrawable(drawable);
			// Makes the attacher recompute its scaling for the newly set drawable.
			pvaFullFigure.update();
		}catch (Exception e){
			// ^.^ nothing to do.
		}
	}

	@Override
	public void onDownloadFailed(String url) {
		try{
			pbLoading.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "下载图片失败", Toast.LENGTH_SHORT).show();
		}catch (Exception e){
			// ^.^ nothing to do.
		}
	}
	
}
