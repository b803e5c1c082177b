/*
 * Draws a 3dp bar across the top of the view: a translucent full-width base, a filled part whose
 * width follows progress, and the whole-number percent centered below it. setProgress clamps to
 * 0–100 and repaints.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 视频加载进度条：在播放器顶部画一条随加载进度（0~100）变长的细条和百分比文字.
 */
public class TopProgressView extends NorbemexBaseView {

	// 进度，0~100
	private float progress = 0;

	private Paint paint = new Paint();

	public TopProgressView(Context context) {
		super(context);
	}

	public TopProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置加载进度.
	 */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// 底色和进度条，进度条高3dp
		int barHeight = dpToPx(3);
		paint.setColor(Color.parseColor("#55000000"));
		canvas.drawRect(0, 0, viewWidth, barHeight, paint);
		paint.setColor(Color.parseColor("#e23f52"));
		// With viewWidth 400 and progress 25, the fill ends at x 100.
		canvas.drawRect(0, 0, viewWidth * progress / 100, barHeight, paint);

		// 百分比文字画在进度条下方正中
		paint.setColor(Color.WHITE);
		paint.setTextSize(dpToPx(12));
		paint.setTextAlign(Paint.Align.CENTER);
		// The int cast truncates, so 99.9 shows as 99%. The baseline sits 14dp below the bar.
		canvas.drawText((int) progress + "%", viewWidth / 2, barHeight + dpToPx(14), paint);
	}
}
