/*
 * Base View that keeps the Context it was built with, so subclasses can turn density-independent
 * sizes into pixels. It also gives subclasses shared match-parent and wrap-content constants and
 * reusable layout-param fields for building child layouts in code. Every constructor stores the
 * context, so dpToPx works whichever constructor ran.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AppBaseWidget extends View {
	protected Context context;

	protected static final int L_MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	protected static final int R_MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
	protected static final int L_WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	protected static final int R_WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
	protected LinearLayout.LayoutParams lParams;
	protected RelativeLayout.LayoutParams rParams;

	public AppBaseWidget(Context context) {
		super(context);
		this.context = context;
	}

	public AppBaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppBaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 3dp gives 4.5 + 0.5 = 5.0, so 5.
	 */
	protected int dpToPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

}
