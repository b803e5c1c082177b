/*
 * Video entry block showing a title and a cover image from an inflated layout, with the cover
 * loaded through NorbemexFileDownloader. setImageBg tags the image with its URL and shows a
 * drawable at once when the downloader returns one. onDownloadComplete shows a finished image only
 * if the tag still equals that URL. getView must run before setTitle, setImageBg or any completed
 * download, since it binds the views.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloader;

/**
 * 自定义视频控件
 */
public class ScoreDetailsVideoView extends NorbemexBaseWidget implements NorbemexFileDownloader.OnDownloadCompleteListener {
	
	// VIEW
	private View retView;
	
	// TITLE
	private TextView txtTitle;
	
	// 视频img
	private ImageView imgVideoIcon;
	
	// 图片下载类
	private NorbemexFileDownloader imageDownloader;
	
	/**
	 * Creates this view's own downloader and registers this view for its completion callback.
	 */
	public ScoreDetailsVideoView(Activity activity) {
		super(activity);
		if (imageDownloader == null) {
			imageDownloader = new NorbemexFileDownloader(activity);
			imageDownloader.setOnDownloadCompleteListener(this);
		}
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.txtTitle.setText(Html.fromHtml(title));
	}
	
	/**
	 * 设置图片
	 * @param imgPath
	 */
	public void setImageBg(String imgPath) {
		// An empty path leaves the current image and tag unchanged.
		if (!imgPath.equals("")) {
			this.imgVideoIcon.setTag(imgPath);
			// With a null result the image is left as it is; onDownloadComplete is the other place
			// that sets it.
			Drawable drawable = imageDownloader.getDrawable(imgPath);
			if (drawable != null) {
				this.imgVideoIcon.setImageDrawable(drawable);
				this.imgVideoIcon.postInvalidate();
			}
		}
	}
	
	public View getView() {
		retView = activity.getLayoutInflater().inflate(R.layout.score_detals_video_view, null);
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(L_MATCH_PARENT, L_WRAP_CONTENT);
		linearLayout.setMargins(0, 0, 0, NorbemexAppUtil.dpTopx(activity, 15));
		retView.setLayoutParams(linearLayout);
		txtTitle = (TextView) retView.findViewById(R.id.txtTitle);
		imgVideoIcon = (ImageView) retView.findViewById(R.id.imgVideoIcon);
		// Cover height is three quarters of the screen width, e.g. 810 px on a 1080 px wide
		// screen.
		imgVideoIcon.getLayoutParams().height = DeviceUtil.getScreenWidth(activity) * 3 / 4;
		return retView;
	}
	
	/**
	 * 取的本控件本体
	 * 
	 * @return
	 */
	public View getRetView() {
		return retView;
	}
	
	@Override
	public void onDownloadComplete(String imgUrl, String localPath) {
		// Builds the drawable from the downloaded file, then applies it only while the image's tag
		// still equals this URL, so an older download does not replace a newer cover.
		Drawable drawable = imageDownloader.getDrawableByPath(imgUrl, localPath);
		if (this.imgVideoIcon.getTag().equals(imgUrl)) {
			if (drawable != null) {
				this.imgVideoIcon.setImageDrawable(drawable);
				this.imgVideoIcon.postInvalidate();
			}
		}
	}
}
