/*
 * Custom-drawn button whose mode is chosen by progress: below zero it draws a plain rounded
 * rectangle in the button color with the text; from 0 to 100 it draws a grey rounded bar, fills
 * its left share in the button color and shows the percentage plus an optional speed. Each setter
 * stores a value and calls invalidate so onDraw repaints. setError and initView return to plain
 * mode, and finish fills the bar.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 带进度的按钮：平时显示文字；上传时在灰底上按进度（0~100）填充按钮底色，显示百分比和速度；
 * 出错时显示出错文字；完成时填满.
 */
public class AppButtonProgressView extends NorbemexBaseView {

	// 按钮文字
	private String text = "";

	// 文字颜色
	private int textColor = Color.WHITE;

	// 按钮底色
	private int mBackgroundColor = Color.parseColor("#e23f52");

	// 进度，0~100；小于0时按普通按钮显示
	private float progress = -1;

	// 上传速度（KB/s）
	private String speed = "";

	private Paint paint = new Paint();

	public AppButtonProgressView(Context context) {
		super(context);
	}

	public AppButtonProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppButtonProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 回到普通按钮：去掉进度和速度.
	 */
	public void initView() {
		progress = -1;
		speed = "";
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setMBackgroundColor(int color) {
		this.mBackgroundColor = color;
		invalidate();
	}

	/**
	 * 设置进度，按钮进入进度显示.
	 */
	public void setProgress(float progress) {
		// Clamping keeps the fill inside the view: 150 becomes 100 and -5 becomes 0, so a negative
		// value here does not bring back plain mode.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	/**
	 * 设置上传速度.
	 */
	public void setSpeed(String speed) {
		this.speed = speed;
		invalidate();
	}

	/**
	 * 出错：回到普通按钮并显示出错文字.
	 */
	public void setError(String error) {
		this.text = error;
		initView();
	}

	/**
	 * 完成：进度填满.
	 */
	public void finish() {
		progress = 100;
		speed = "";
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		RectF rect = new RectF(0, 0, viewWidth, viewHeight);
		int radius = dpToPx(4);

		String showText = text;
		if (progress < 0) {
			paint.setColor(mBackgroundColor);
			canvas.drawRoundRect(rect, radius, radius, paint);
		} else {
			// 灰底上按进度填充
			paint.setColor(Color.parseColor("#d9d9d9"));
			canvas.drawRoundRect(rect, radius, radius, paint);
			canvas.save();
			// The clip limits the second round rect to the progress share: with viewWidth 300 and
			// progress 40 the fill stops at x 120 and keeps its rounded left corners.
			canvas.clipRect(0, 0, viewWidth * progress / 100, viewHeight);
			paint.setColor(mBackgroundColor);
			canvas.drawRoundRect(rect, radius, radius, paint);
			canvas.restore();
			// Shows one decimal place: progress 42.5 with speed "128" gives "42.5%  128KB/s", and
			// an empty speed shows only the percent.
			showText = String.format("%.1f%%", progress) + (speed.equals("") ? "" : "  " + speed + "KB/s");
		}

		// 文字居中
		paint.setColor(textColor);
		paint.setTextSize(dpToPx(16));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent puts the baseline below
		// the middle and centers the glyphs vertically.
		canvas.drawText(showText, viewWidth / 2, viewHeight / 2 - (fm.ascent + fm.descent) / 2, paint);
	}
}
