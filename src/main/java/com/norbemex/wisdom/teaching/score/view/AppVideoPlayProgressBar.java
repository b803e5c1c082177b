/*
 * Draws a thin track with a filled part and a round knob for video playback, and turns touches
 * into a position from 0 to 100. While a finger is down, bTouch blocks setProgress so that player
 * updates cannot pull the knob away from the finger. Each down or move reports the new value
 * through onchanger, and up or cancel clears the flag and calls onUp.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 视频播放进度条：画出播放进度和拖动圆点；拖动时按手指位置报告进度（0~100），松手时通知.
 */
public class AppVideoPlayProgressBar extends NorbemexBaseView {

	// 进度，0~100
	private float progress = 0;

	// 正在拖动
	private boolean bTouch = false;

	private OnBarChangerListener onBarChangerListener;

	private Paint paint = new Paint();

	public AppVideoPlayProgressBar(Context context) {
		super(context);
	}

	public AppVideoPlayProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppVideoPlayProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 进度拖动监听.
	 */
	public static interface OnBarChangerListener {
		/** 拖到了新进度，now为百分比. */
		public void onchanger(float now);

		/** 松开手指. */
		public void onUp();
	}

	public void setOnBarChangerListener(OnBarChangerListener onBarChangerListener) {
		this.onBarChangerListener = onBarChangerListener;
	}

	/**
	 * 设置播放进度；拖动中不跟随播放进度，免得圆点跳回.
	 */
	public void setProgress(float progress) {
		if (!bTouch) {
			this.progress = Math.max(0, Math.min(100, progress));
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			bTouch = true;
			// 手指横坐标换算成百分比，拖出两端时取0或100
			int radius = dpToPx(6);
			// The track runs from radius to viewWidth minus radius, so x is mapped onto that span:
			// with viewWidth 212, radius 6 and x 106, now is 100 / 200 * 100 = 50.
			float now = (event.getX() - radius) / (viewWidth - radius * 2) * 100;
			progress = Math.max(0, Math.min(100, now));
			invalidate();
			if (onBarChangerListener != null) {
				onBarChangerListener.onchanger(progress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bTouch = false;
			if (onBarChangerListener != null) {
				onBarChangerListener.onUp();
			}
			break;
		}
		// Returning true for every event keeps the move and up events of the same gesture coming
		// to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// 两端各留出圆点半径，进度条高2dp，竖直居中
		int radius = dpToPx(6);
		float top = viewHeight / 2 - dpToPx(1);
		float bottom = viewHeight / 2 + dpToPx(1);
		// The knob center uses the same span as the touch mapping, so the knob is drawn where the
		// finger maps.
		float x = radius + (viewWidth - radius * 2) * progress / 100;
		paint.setColor(Color.parseColor("#88ffffff"));
		canvas.drawRect(radius, top, viewWidth - radius, bottom, paint);
		paint.setColor(Color.parseColor("#e23f52"));
		canvas.drawRect(radius, top, x, bottom, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(x, viewHeight / 2, radius, paint);
	}
}
