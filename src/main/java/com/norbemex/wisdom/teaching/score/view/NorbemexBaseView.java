/*
 * Base for custom-drawn views that stores the latest width and height from onSizeChanged in
 * viewWidth and viewHeight for subclasses to lay out their drawing; both stay 0 until the first
 * size change.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自绘视图基类：在WIDGET基本类之上记下视图的宽高.
 */
public class NorbemexBaseView extends NorbemexBaseWidget {

	// 视图宽度
	protected int viewWidth;

	// 视图高度
	protected int viewHeight;

	public NorbemexBaseView(Context context) {
		super(context);
	}

	public NorbemexBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NorbemexBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}
}
