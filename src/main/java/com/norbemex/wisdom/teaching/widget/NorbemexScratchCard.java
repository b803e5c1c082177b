/*
 * A TextView whose text is hidden under an opaque coating bitmap that touch strokes erase.
 * resetCoating builds the coating at the current size, so it must run after layout.
 * setCanScratch(true) is needed both for touches to build the stroke path and for onDraw to show
 * the coating. Each draw burns the path into the coating with DST_OUT, so erased areas persist
 * after the path is reset.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

public class NorbemexScratchCard extends TextView {

	/** 变量：是否允许刮涂层 **/
	private boolean bCanScratch;
	/** 变量：涂层颜色 **/
	private int nCoatingColor;
	/** 变量：涂层画布 **/
	private Canvas canvasCoating;
	/** 变量：涂层图像 **/
	private Bitmap bmpCoating;
	/** 变量：最小刮范围 **/
	private float fMinScratch;
	/** 变量：刮线宽度 **/
	private float fScratchWidth;
	/** 变量：前一个X触摸点坐标 **/
	private float fLastX;
	/** 变量：前一个Y触摸点坐标 **/
	private float fLastY;
	/** 变量：刮线路径 **/
	private Path pathScratch;
	/** 变量：刮线画笔 **/
	private Paint paintScratch;

	/**
	 * 方法：构造方法
	 * @param context 上下文
	 */
	public NorbemexScratchCard(Context context) {
		super(context);
		initNorbemexScratchCard();
	}

	/**
	 * 方法：构造方法
	 * @param context 上下文
	 * @param attrs 控件属性
	 */
	public NorbemexScratchCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexScratchCard();
	}

	/**
	 * 方法：构造方法
	 * @param context 上下文
	 * @param attrs 控件属性
	 * @param defStyle 默认样式
	 */
	public NorbemexScratchCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexScratchCard();
	}

	/**
	 * 方法：初始化刮奖卡片
	 */
	private void initNorbemexScratchCard() {
		bCanScratch = false;
		nCoatingColor = 0xFFCCCCCC; // 默认颜色为灰色
		fMinScratch = 1;
		fScratchWidth = NorbemexAppUtil.dpTopx(getContext(), 5); // 转换为像素
		pathScratch = new Path();
		paintScratch = new Paint();
		// setColor below replaces this alpha, leaving the paint opaque, which DST_OUT needs to
		// remove the coating fully.
		paintScratch.setAlpha(0);
		paintScratch.setColor(0xFF000000); // 必须为不透明
		paintScratch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // 刮去涂层
		paintScratch.setAntiAlias(true); // 避免锯齿
		paintScratch.setDither(true); // 防抖动
		paintScratch.setStyle(Paint.Style.STROKE); // 线画笔样式
		paintScratch.setStrokeJoin(Paint.Join.ROUND);
		paintScratch.setStrokeCap(Paint.Cap.ROUND); // 线画笔端点形状
		paintScratch.setStrokeWidth(fScratchWidth);
	}

	/**
	 * 方法：设置是否允许刮涂层
	 * @param canScratch 是否允许刮涂层
	 */
	public void setCanScratch(boolean canScratch) {
		this.bCanScratch = canScratch;
	}

	/**
	 * 方法：设置涂层颜色
	 * @param color 涂层颜色
	 */
	public void setCoatingColor(int color) {
		// The new colour reaches the coating only at the next resetCoating.
		nCoatingColor = color;
		invalidate();
	}

	/**
	 * 方法：设置刮线宽度
	 * @param width 刮线宽度
	 */
	public void setScratchWidth(int width) {
		// The width is taken in pixels, unlike the 5 dp default.
		fScratchWidth = width;
		paintScratch.setStrokeWidth(fScratchWidth);
		invalidate();
	}

	/**
	 * 方法：重置涂层
	 */
	public void resetCoating() {
		// createBitmap throws on a zero width or height, so this needs a laid-out view.
		bmpCoating = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		canvasCoating = new Canvas(bmpCoating);
		canvasCoating.drawColor(nCoatingColor);
		pathScratch.reset();
		invalidate();
	}

	/**
	 * 方法：清除涂层
	 */
	public void clearCoating() {
		// Only the canvas is dropped, so onDraw stops drawing the coating and the text shows in
		// full.
		canvasCoating = null;
		pathScratch.reset();
		invalidate();
	}

	/**
	 * 方法：重写Draw方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bCanScratch && canvasCoating != null) {
			// Redrawing the same path erases nothing new. The coating is then drawn over the text
			// from super.onDraw.
			canvasCoating.drawPath(pathScratch, paintScratch);
			canvas.drawBitmap(bmpCoating, 0, 0, null);
		}
	}

	/**
	 * 方法：重写TouchEvent方法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bCanScratch){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each stroke starts a fresh path, because earlier strokes are already erased into
				// the bitmap.
				pathScratch.reset();
				pathScratch.moveTo(event.getX(), event.getY());
				fLastX = event.getX();
				fLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - fLastX);
				float dy = Math.abs(event.getY() - fLastY);
				if (dx >= fMinScratch || dy >= fMinScratch) {
					// The curve ends at the midpoint for smoothing: last (10,10) and new (20,14)
					// end the curve at (15,12). Moves under 1 px on both axes are skipped.
					pathScratch.quadTo(fLastX, fLastY, (event.getX() + fLastX) / 2, (event.getY() + fLastY) / 2);
					fLastX = event.getX();
					fLastY = event.getY();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
		}
		// This returns true even when scratching is off, so every gesture is consumed here.
		return true;
	}

	/**
	 * 方法：释放内存
	 */
	public void recycle() {
		if (bmpCoating != null && !bmpCoating.isRecycled()) {
			bmpCoating.recycle();
			bmpCoating = null;
		}
		canvasCoating = null;
		System.gc();
	}
}
