/*
 * Carousel container holding a ScoreDetailsPagerView with the added pages, plus a row of dot
 * indicators over its bottom edge. addSlideView appends each page to viewList, which the adapter
 * was built with, and adds a dot tagged with the page's index. startSlide then starts automatic
 * switching when the adapter reports more than one item, and otherwise hides the dots and disables
 * sliding. The page-change listener highlights the dot whose index equals the selected position
 * modulo the dot count.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

import java.util.ArrayList;

/**
 * 
 * 轮播广告POP
 */
public class ScoreDetailsSlideView extends RelativeLayout {
	
	// POP LIST
	private ArrayList<View> viewList;
	
	// NorbemexPagerView
	private ScoreDetailsPagerView viewPager;
	
	// NorbemexPagerAdapter
	private ScoreDetailsPagerAdapter adapterPage;
	
	// 原点布局
	private LinearLayout lyPage;
	
	// 上下文
	private Context context;
	
	/**
	 * Both constructors run the same setup.
	 */
	public ScoreDetailsSlideView(Context context) {
		super(context);
		initNorbemexSlideView(context);
	}
	
	public ScoreDetailsSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexSlideView(context);
	}
	
	/**
	 * 初期化广告轮播
	 * 
	 * @param context
	 */
	private void initNorbemexSlideView(Context context) {
		this.viewList = new ArrayList<View>();
		this.context = context;
		this.viewPager = new ScoreDetailsPagerView(context);
		// The pager is as wide as the screen and three quarters as tall: a 1080 px wide screen
		// gives 810 px.
		float fHeight = DeviceUtil.getScreenWidth(context) * 3f / 4;
		LayoutParams lpViewPager = new LayoutParams(DeviceUtil.getScreenWidth(context), (int) (fHeight));
		this.viewPager.setLayoutParams(lpViewPager);
		// The pager keeps 20dp of bottom padding, and the dot row, aligned to the parent bottom,
		// sits over that edge with 7dp of its own padding.
		this.viewPager.setPadding(0, 0, 0, Tools.dpToPx(20));
		this.lyPage = new LinearLayout(context);
		LayoutParams lpPage = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.lyPage.setLayoutParams(lpPage);
		this.lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(context, 7));
		this.lyPage.setGravity(Gravity.CENTER);
		this.lyPage.setOrientation(LinearLayout.HORIZONTAL);
		// Built with looping on; startSlide turns looping off when there is at most one item.
		this.adapterPage = new ScoreDetailsPagerAdapter(viewList, true);
		viewPager.setAdapter(adapterPage);
		viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener());
		addView(viewPager);
		addView(lyPage);
	}
	
	/**
	 * 移除所有POP控件
	 */
	public void removeAllView() {
		// Empties the page list, the dot row and the pager's child views; the adapter itself is
		// not recreated.
		viewList.clear();
		lyPage.removeAllViews();
		viewPager.removeAllViews();
	}
	
	/**
	 * 添加一个POP控件
	 * 
	 * @param view
	 */
	public void addSlideView(View view) {
		// Only existing layout params are changed, stretching the page to full height; a view with
		// no params is added unchanged.
		if (view.getLayoutParams() != null) {
			view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		}
		viewList.add(view);
		ImageView imageNumber = new ImageView(context);
		LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(context, 8), NorbemexAppUtil.dpTopx(
				context, 8));
		lpNumber.setMargins(NorbemexAppUtil.dpTopx(context, 3), 0, NorbemexAppUtil.dpTopx(context, 3), 0);
		imageNumber.setLayoutParams(lpNumber);
		imageNumber.setImageResource(R.drawable.score_details_distribution_page_normal);
		// The tag is the page's index in viewList, which onPageSelected compares against; the
		// third page added gets tag 2.
		imageNumber.setTag(viewList.size() - 1);
		lyPage.addView(imageNumber);
	}
	
	/**
	 * 开始轮播
	 */
	public void startSlide() {
		// Starting at pages × 1000 puts the position far from 0 but still on the first page: with
		// 3 pages the pager opens at 3000, and 3000 % 3 = 0 highlights dot 0.
		if (((ScoreDetailsPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
			viewPager.setCurrentItem(viewList.size() * 1000);
			viewPager.startSwitchImage();
		} else {
			// With one page or none, the dots are hidden, looping is turned off and swiping is
			// disabled.
			lyPage.setVisibility(View.GONE);
			adapterPage.setLoopSwitch(false);
			viewPager.setCanSlide(false);
		}
	}
	
	/**
	 * 指定一个POP显示
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
	}
	
	/**
	 * 隐藏圆点原点
	 */
	public void hideLyPage() {
		lyPage.setVisibility(View.GONE);
	}
	
	/**
	 * 停止轮播
	 */
	public void storSlide() {
		// Stops the automatic switching that startSlide began.
		viewPager.stopSwitchImage();
	}
	
	/**
	 * 设置非轮播状态
	 */
	public void setCanSlide(boolean slide) {
		viewPager.setCanSlide(slide);
	}
	
	/**
	 * 监听器;改变原点背景
	 */
	private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int arg0) {
			if (lyPage != null) {
				for (int i = 0; i < lyPage.getChildCount(); i++) {
					ImageView imgPage = (ImageView) lyPage.getChildAt(i);
					// Position is reduced modulo the dot count, so with 3 dots, position 3004
					// selects dot 1. With no dots the loop body never runs, so the modulo by zero
					// is never reached.
					if (Integer.valueOf(imgPage.getTag().toString()) == arg0 % lyPage.getChildCount()) {
						imgPage.setImageResource(R.drawable.score_details_distribution_page_current);
					} else {
						imgPage.setImageResource(R.drawable.score_details_distribution_page_normal);
					}
				}
			}
		}
	}
}
