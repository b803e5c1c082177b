/*
 * Base View that keeps the Context or Activity passed to its constructor for subclasses, returns
 * itself from getView, and converts dp to pixels from the display density. The subclasses shown
 * here build through the Activity constructor and override getView so it returns an inflated
 * layout instead of this view.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * WIDGET基本类
 */
public class NorbemexBaseWidget extends View {
	
	// 上下文
	protected Context context;
	
	// 锚点
	protected Activity activity;
	
	// LinearLayout Params
	protected LinearLayout.LayoutParams lParams;
	
	// RelativeLayout Params
	protected RelativeLayout.LayoutParams rParams;
	
	// LinearLayout Wrap_Content
	public static final int L_WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	// LinearLayout Match_Parent
	public static final int L_MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	
	// RelativeLayout Wrap_Content
	public static final int R_WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
	// RelativeLayout Match_Parent
	public static final int R_MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	public NorbemexBaseWidget(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Fills only the activity field, while the other constructors fill only context.
	 */
	public NorbemexBaseWidget(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public NorbemexBaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public NorbemexBaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * 获取控件视图.
	 */
	public View getView() {
		// Returns this view itself; subclasses that inflate a layout replace it.
		return this;
	}
	
	/**
	 * 单位转换：DIP->PX
	 * 
	 * @param dip
	 * @return
	 */
	protected int dpToPx(int dip) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 10 dip at density 1.5 gives
		// 15.5, cast to 15; 3 dip at 2.75 gives 8.75, cast to 8.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
