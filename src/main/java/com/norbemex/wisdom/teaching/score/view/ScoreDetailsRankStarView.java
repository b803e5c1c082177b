/*
 * Shows the top five of a ranking, each slot with a name, a score with a unit suffix and a head
 * image. The fields are bound either by initView, which looks up children inside this layout and
 * sets its height, or by getView, which inflates a separate layout and binds to that. One of these
 * must run before refreshData or onDownloadComplete. addData queues entries in rank order, and
 * refreshData copies the first five into their slots. For a non-empty image URL, the URL is stored
 * as the image view's tag; onDownloadComplete later puts the finished image into every slot whose
 * tag matches.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;

/**
 * 描    述:成绩详情 排行榜自定义组件
 */
public class ScoreDetailsRankStarView extends RelativeLayout implements ImageDownloader.OnDownloadCompleteListener{

	/** 排行榜数据信息集合*/
    private ArrayList<ScoreRankStarInfo> rankStarListInfo;
	/** 上下文对象*/
	private Context context;
	/** 第一名的头像*/
	private ImageView imgHeadFirst;
	/** 第二名的头像*/
	private ImageView imgHeadSecord;
	/** 第三名的头像*/
	private ImageView imgHeadThird;
	/** 第四名的头像*/
	private ImageView imgHeadFourth;
	/** 第五名的头像*/
	private ImageView imgHeadFifth;
	/** 第一名的名字*/
	private TextView txtNameFirst;
	/** 第二名的名字*/
	private TextView txtNameSecord;
	/** 第三名的名字*/
	private TextView txtNameThird;
	/** 第四名的名字*/
	private TextView txtNameFourth;
	/** 第五名的名字*/
	private TextView txtNameFifth;
	/** 第一名的分数*/
	private TextView txtScoreFirst;
	/** 第二名的分数*/
	private TextView txtScoreSecord;
	/** 第三名的分数*/
	private TextView txtScoreThird;
	/** 第四名的分数*/
	private TextView txtScoreFourth;
	/** 第五名的分数*/
	private TextView txtScoreFifth;
	
	/** 图片异步加载对象*/
	private ImageDownloader imageDownloader;
	
	/** 新定义的高度*/
	private int height = 0;
	
	/**
	 * All three constructors store the context and run initData, so the list, downloader and
	 * height are ready before any other call.
	 */
	public ScoreDetailsRankStarView(Context context) {
		super(context);
		this.context = context;
		initData();
	}
	
	public ScoreDetailsRankStarView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initData();
	}
	public ScoreDetailsRankStarView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
		initData();
	}
	
	/**
	 * 描    述：初始化数据
	 * 方 法 名：initData
	 * 返 回 值：void
	 */
	private void initData() {
		rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
		// The listener is registered once here, so downloads requested by any later refreshData
		// report back to onDownloadComplete.
		imageDownloader = new ImageDownloader(context);
		// 异步监听图片是否真的下载完成了
        imageDownloader.setOnDownloadCompleteListener(this);
        // Default height is two thirds of the screen width, for example 720 px on a 1080 px wide
        // screen.
        height = DeviceUtil.getScreenWidth(context)*2/3;
	}

	/**
	 * 描    述：初始化页面组件(必须调用)
	 * 方 法 名：initView
	 * 参    数：void
	 * 返 回 值：void
	 */
	
	public void initView(){
	    // getLayoutParams returns null until the view has layout params, for example from being
	    // inflated inside a parent, so initView must run after that.
	    getLayoutParams().height = height;
		//第一名的头像
		imgHeadFirst= (ImageView) findViewById(R.id.imgHeadFirst);
		txtNameFirst = (TextView) findViewById(R.id.txtNameFirst);
		txtScoreFirst = (TextView) findViewById(R.id.txtScoreFirst);
		
		imgHeadSecord=  (ImageView) findViewById(R.id.imgHeadSecond);
		txtNameSecord = (TextView) findViewById(R.id.txtNameSecond);
		txtScoreSecord = (TextView) findViewById(R.id.txtScoreSecond);
		
		imgHeadThird=  (ImageView) findViewById(R.id.imgHeadThird);
		txtNameThird = (TextView) findViewById(R.id.txtNameThird);
		txtScoreThird = (TextView) findViewById(R.id.txtScoreThird);
		
		imgHeadFourth=  (ImageView) findViewById(R.id.imgHeadFourth);
		txtNameFourth = (TextView) findViewById(R.id.txtNameFourth);
		txtScoreFourth = (TextView) findViewById(R.id.txtScoreFourth);
		
		imgHeadFifth=  (ImageView) findViewById(R.id.imgHeadFifth);
		txtNameFifth = (TextView) findViewById(R.id.txtNameFifth);
		txtScoreFifth = (TextView) findViewById(R.id.txtScoreFifth);
	}
	
	/**
	 * 描    述：添加一条榜单of数据(试题排行)
	 * 方 法 名：addData
	 * 参    数：@param rankInfo
	 * 返 回 值：void
	 */
	public void addData(ScoreRankStarInfo rankInfo) {
		// The order of adding is the rank order: entry 0 fills the first slot. Entries past the
		// fifth are never shown.
		rankStarListInfo.add(rankInfo);
	}
	
	/**
	 * 描    述：清空其中的数据
	 * 方 法 名：clearData
	 * 返 回 值：void
	 */
	public void clearData() {
		// Only empties the list; names, scores and images already shown stay until the next
		// refreshData overwrites them.
		rankStarListInfo.clear();
	}
	
	/**
	 * 描    述：刷新数据(试题排行)
	 * 方 法 名：refreshData
	 * 返 回 值：void
	 */
	public void refreshData() {
		// Each deeper slot is filled only when the list is long enough. With 3 entries, slots one
		// to three are updated and slots four and five keep their earlier content.
		if (rankStarListInfo.size()>=1) {
			txtNameFirst.setText(rankStarListInfo.get(0).getName());
			// The score is joined with a unit string from resources, so a score of 95 is shown as
			// 95 followed by that suffix.
			txtScoreFirst.setText(rankStarListInfo.get(0).getScore()+Tools.getResString(R.string.rankingChart_fen));
			// The tag is set before the image is requested, so a download that finishes at any
			// time can be matched back to this slot.
			imgHeadFirst.setTag(rankStarListInfo.get(0).getHeadIcon());
			
			// getHeadIcon must not return null, because equals is called on it; an empty URL shows
			// the default head image and starts no download.
			if (rankStarListInfo.get(0).getHeadIcon().equals("")) {
				imgHeadFirst.setImageDrawable(context.getResources().getDrawable(R.drawable.app_default_head_icon));
			}else {
				// 异步加载图片
				Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(0).getHeadIcon());
				// Whatever the downloader returns now is shown at once; onDownloadComplete
				// replaces it when the download for this tag finishes.
				imgHeadFirst.setImageDrawable(drawable);
			}
			
			if (rankStarListInfo.size()>=2) {
				txtNameSecord.setText(rankStarListInfo.get(1).getName());
				txtScoreSecord.setText(rankStarListInfo.get(1).getScore()+Tools.getResString(R.string.rankingChart_fen));
				imgHeadSecord.setTag(rankStarListInfo.get(1).getHeadIcon());
				
				if (rankStarListInfo.get(1).getHeadIcon().equals("")) {
					imgHeadSecord.setImageDrawable(context.getResources().getDrawable(R.drawable.app_default_head_icon));
                }else {
                	// 异步加载图片
					Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(1).getHeadIcon());
					imgHeadSecord.setImageDrawable(drawable);
				}
				if (rankStarListInfo.size()>=3) {
					txtNameThird.setText(rankStarListInfo.get(2).getName());
					txtScoreThird.setText(rankStarListInfo.get(2).getScore()+Tools.getResString(R.string.rankingChart_fen));
					imgHeadThird.setTag(rankStarListInfo.get(2).getHeadIcon());
					
					if (rankStarListInfo.get(2).getHeadIcon().equals("")) {
						imgHeadThird.setImageDrawable(context.getResources().getDrawable(R.drawable.app_default_head_icon));
                    }else {
                    	// 异步加载图片
						Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(2).getHeadIcon());
						imgHeadThird.setImageDrawable(drawable);
					}
					
					if (rankStarListInfo.size()>=4) {
						txtNameFourth.setText(rankStarListInfo.get(3).getName());
						txtScoreFourth.setText(rankStarListInfo.get(3).getScore()+Tools.getResString(R.string.rankingChart_fen));
						imgHeadFourth.setTag(rankStarListInfo.get(3).getHeadIcon());
						
						if (rankStarListInfo.get(3).getHeadIcon().equals("")) {
							imgHeadFourth.setImageDrawable(context.getResources().getDrawable(R.drawable.app_default_head_icon));
	                    }else {
	                    	// 异步加载图片
							Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(3).getHeadIcon());
							imgHeadFourth.setImageDrawable(drawable);
						}
						
						if (rankStarListInfo.size()>=5) {
							txtNameFifth.setText(rankStarListInfo.get(4).getName());
							txtScoreFifth.setText(rankStarListInfo.get(4).getScore()+Tools.getResString(R.string.rankingChart_fen));
							imgHeadFifth.setTag(rankStarListInfo.get(4).getHeadIcon());
							
							if (rankStarListInfo.get(4).getHeadIcon().equals("")) {
								imgHeadFifth.setImageDrawable(context.getResources().getDrawable(R.drawable.app_default_head_icon));
	                        }else {
	                        	// 异步加载图片
								Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(4).getHeadIcon());
								imgHeadFifth.setImageDrawable(drawable);
							}
						}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Inflates a new layout and rebinds all fifteen slot fields to its children, so later
	 * refreshData and onDownloadComplete calls update the returned view, not this RelativeLayout's
	 * own children.
	 */
	public View getView() {
		View retView = LayoutInflater.from(context).inflate(R.layout.score_details_star_view, null);
		// 添加布局参数
		RelativeLayout.LayoutParams lpView =  new  RelativeLayout.LayoutParams( 
                DeviceUtil.getScreenWidth(context), height);  
		
		// Sized to the screen width and to the height value at the time of the call.
		retView.setLayoutParams(lpView);
		//第一名的头像
		imgHeadFirst= (ImageView) retView.findViewById(R.id.imgHeadFirst);
		txtNameFirst = (TextView) retView.findViewById(R.id.txtNameFirst);
		txtScoreFirst = (TextView) retView.findViewById(R.id.txtScoreFirst);
		
		imgHeadSecord=  (ImageView) retView.findViewById(R.id.imgHeadSecond);
		txtNameSecord = (TextView) retView.findViewById(R.id.txtNameSecond);
		txtScoreSecord = (TextView) retView.findViewById(R.id.txtScoreSecond);
		
		imgHeadThird=  (ImageView) retView.findViewById(R.id.imgHeadThird);
		txtNameThird = (TextView) retView.findViewById(R.id.txtNameThird);
		txtScoreThird = (TextView) retView.findViewById(R.id.txtScoreThird);
		
		imgHeadFourth=  (ImageView) retView.findViewById(R.id.imgHeadFourth);
		txtNameFourth = (TextView) retView.findViewById(R.id.txtNameFourth);
		txtScoreFourth = (TextView) retView.findViewById(R.id.txtScoreFourth);
		
		imgHeadFifth=  (ImageView) retView.findViewById(R.id.imgHeadFifth);
		txtNameFifth = (TextView) retView.findViewById(R.id.txtNameFifth);
		txtScoreFifth = (TextView) retView.findViewById(R.id.txtScoreFifth);
		
		return retView;
	}

	/**
	 * Each slot is checked on its own, so when two ranks share one URL, both get the drawable. A
	 * tag that was replaced by a newer refreshData no longer matches, so a late download for the
	 * old URL is ignored.
	 */
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		
	    //第一名的头像
        if (imgHeadFirst.getTag() != null && imgHeadFirst.getTag().equals(url)) {
            imgHeadFirst.setImageDrawable(drawable);
        }
		
		//第二名的头像
        if (imgHeadSecord.getTag() != null && imgHeadSecord.getTag().equals(url)) {
            imgHeadSecord.setImageDrawable(drawable);
        }
		
		//第三名的头像
        if (imgHeadThird.getTag() != null && imgHeadThird.getTag().equals(url)) {
            imgHeadThird.setImageDrawable(drawable);
        }
		
		//第四名的头像
        if (imgHeadFourth.getTag() != null && imgHeadFourth.getTag().equals(url)) {
            imgHeadFourth.setImageDrawable(drawable);
        }
		
		//第五名的头像
        if (imgHeadFifth.getTag() != null && imgHeadFifth.getTag().equals(url)) {
            imgHeadFifth.setImageDrawable(drawable);
        }
	}
}
