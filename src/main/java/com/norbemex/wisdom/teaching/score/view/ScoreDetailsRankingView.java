/*
 * Leaderboard block that shows avatar, name and score for the first three entries, from an
 * inflated layout. getView inflates the layout and looks up the nine child views, so it must run
 * before refreshData or any download callback, because both use those fields. Callers fill the
 * list through addData and clearData, then call refreshData, which fills as many of the three
 * slots as there are entries. Each avatar ImageView is tagged with its icon URL, and
 * onDownloadComplete uses that tag to route a finished image to the right slot.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;

/**
 * 得分情况 排名榜
 */
public class ScoreDetailsRankingView extends NorbemexBaseWidget implements ImageDownloader.OnDownloadCompleteListener {
	
	/**
	 * Root of the inflated layout; getView sets it and getPaterView returns it.
	 */
	private View retView;
	
	// 上面三个HEAD
	private ImageView imgHeadFirst;
	private ImageView imgHeadSecord;
	private ImageView imgHeadThird;
	
	// 上面三个NAME
	private TextView txtNameFirst;
	private TextView txtNameSecord;
	private TextView txtNameThird;
	
	// 上面三个得分
	private TextView txtScoreFirst;
	private TextView txtScoreSecord;
	private TextView txtScoreThird;
	
	// 显示的数据
	private ArrayList<ScoreRankStarInfo> rankStarListInfo;
	
	// 图片下载类
	private ImageDownloader imageDownloader;
	
	// 锚点
	private Activity activity;
	
	// 控件高度
	private int height;
	
	/**
	 * The downloader reports finished images back to this view through onDownloadComplete.
	 */
	public ScoreDetailsRankingView(Activity activity) {
		super(activity);
		this.activity = activity;
		this.rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
		imageDownloader = new ImageDownloader(activity);
		imageDownloader.setOnDownloadCompleteListener(this);
	}
	
	/**
	 * Entries are shown in insertion order, and only the first three appear.
	 */
	public void addData(ScoreRankStarInfo rankInfo) {
		this.rankStarListInfo.add(rankInfo);
	}
	
	public void clearData() {
		this.rankStarListInfo.clear();
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// Nested checks fill slot 1, then 2, then 3 only while the list is long enough; slots past
		// the list size keep whatever text and image they had before.
		if (this.rankStarListInfo.size() >= 1) {
			this.txtNameFirst.setText(this.rankStarListInfo.get(0).getName());
			this.txtScoreFirst.setText(this.rankStarListInfo.get(0).getScore() +
					Tools.getResString(R.string.rankingChart_fen));
			// The tag is set before the image is requested, so onDownloadComplete can match the
			// URL to this slot.
			imgHeadFirst.setTag(this.rankStarListInfo.get(0).getHeadIcon());
			// An empty icon URL shows the bundled default avatar instead of downloading; a null
			// one throws here.
			if (this.rankStarListInfo.get(0).getHeadIcon().equals("")) {
				imgHeadFirst.setImageDrawable(activity.getResources().
						getDrawable(R.drawable.app_default_head_icon));
			} else {
				// Whatever the downloader returns now is shown at once; onDownloadComplete sets
				// the image again when a download for this URL finishes.
				Drawable drawable = imageDownloader.getImageDrawable(this.rankStarListInfo.get(0).getHeadIcon());
				imgHeadFirst.setImageDrawable(drawable);
			}
			if (this.rankStarListInfo.size() >= 2) {
				this.txtNameSecord.setText(this.rankStarListInfo.get(1).getName());
				this.txtScoreSecord.setText(this.rankStarListInfo.get(1).getScore() +
						Tools.getResString(R.string.rankingChart_fen));
				imgHeadSecord.setTag(this.rankStarListInfo.get(1).getHeadIcon());
				if (this.rankStarListInfo.get(1).getHeadIcon().equals("")) {
					imgHeadSecord.setImageDrawable(activity.getResources().
							getDrawable(R.drawable.app_default_head_icon));
				} else {
					Drawable drawable = imageDownloader.getImageDrawable(this.rankStarListInfo.get(1).getHeadIcon());
					imgHeadSecord.setImageDrawable(drawable);
				}
				if (this.rankStarListInfo.size() >= 3) {
					this.txtNameThird.setText(this.rankStarListInfo.get(2).getName());
					this.txtScoreThird.setText(this.rankStarListInfo.get(2).getScore() +
							Tools.getResString(R.string.rankingChart_fen));
					imgHeadThird.setTag(this.rankStarListInfo.get(2).getHeadIcon());
					if (this.rankStarListInfo.get(2).getHeadIcon().equals("")) {
						imgHeadThird.setImageDrawable(activity.getResources().
								getDrawable(R.drawable.app_default_head_icon));
					} else {
						Drawable drawable = imageDownloader.getImageDrawable(this.rankStarListInfo.get(2).getHeadIcon());
						imgHeadThird.setImageDrawable(drawable);
					}
				}
			}
		}
	}
	
	/**
	 * 取的控件
	 */
	public View getView() {
		// Each call inflates a new layout and rebinds every field to it, so views from an earlier
		// call no longer receive data or images.
		retView = activity.getLayoutInflater().inflate(R.layout.score_details_result_ranking_view, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(L_MATCH_PARENT, L_WRAP_CONTENT);
		retView.setLayoutParams(layoutParams);
		// Margins are set after setLayoutParams, but on the same params object, giving 15dp above
		// and below.
		layoutParams.setMargins(0, NorbemexAppUtil.dpTopx(activity, 15), 0, NorbemexAppUtil.dpTopx(activity, 15));
		
		imgHeadFirst = (ImageView) retView.findViewById(R.id.imgHeadFirst);
		txtNameFirst = (TextView) retView.findViewById(R.id.txtNameFirst);
		txtScoreFirst = (TextView) retView.findViewById(R.id.txtScoreFirst);
		
		imgHeadSecord = (ImageView) retView.findViewById(R.id.imgHeadSecond);
		txtNameSecord = (TextView) retView.findViewById(R.id.txtNameSecond);
		txtScoreSecord = (TextView) retView.findViewById(R.id.txtScoreSecond);
		
		imgHeadThird = (ImageView) retView.findViewById(R.id.imgHeadThird);
		txtNameThird = (TextView) retView.findViewById(R.id.txtNameThird);
		txtScoreThird = (TextView) retView.findViewById(R.id.txtScoreThird);
		
		return retView;
	}
	
	/**
	 * 允许下载完成事件
	 */
	@Override
	public void onDownloadComplete(String imgUrl, Drawable drawable) {
		// A slot changes only if its tag equals the finished URL, so a late download for an icon
		// no longer shown leaves the current avatar alone; slots sharing one URL all receive it.
		if (imgHeadFirst.getTag() != null) {
			if (imgHeadFirst.getTag().equals(imgUrl)) {
				imgHeadFirst.setImageDrawable(drawable);
			}
		}
		if (imgHeadSecord.getTag() != null) {
			if (imgHeadSecord.getTag().equals(imgUrl)) {
				imgHeadSecord.setImageDrawable(drawable);
			}
		}
		if (imgHeadThird.getTag() != null) {
			if (imgHeadThird.getTag().equals(imgUrl)) {
				imgHeadThird.setImageDrawable(drawable);
			}
		}
		
	}
	
	/**
	 * 取的该控件的本体
	 * 
	 * @return
	 */
	public View getPaterView() {
		// Returns the layout from the last getView call, or null if getView has not run.
		return retView;
	}
	
}
