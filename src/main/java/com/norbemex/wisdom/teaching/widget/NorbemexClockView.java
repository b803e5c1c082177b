/*
 * ImageView that draws a clock face bitmap at its top-left corner and a pointer bitmap rotated
 * about a point slightly below the face's centre. setDegree converts a tick count into an angle
 * using max ticks per turn: with max 60, setDegree(15) gives 360 / 60 * 15 = 90 degrees.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ThreadUtil;

public class NorbemexClockView extends ImageView {

	private Bitmap bmpBg;
	private Bitmap bmpPointer;
	private int nBgWidth = 0;
	private int nBgHeight = 0;
	private int nPointerWidth = 0;
	private int nPointerHeight = 0;
	private Paint paintBg;
	private Paint paintPointer;
	private int toDegree = 0;
	private Context context = null;

	/**
	 * Ticks per full turn. 360 / max is integer division, so max must be nonzero, and a value that
	 * does not divide 360 truncates the step; for example, 7 gives 51 degrees.
	 */
	private int max = 60;

	public NorbemexClockView(Context context) {
		super(context);
		initNorbemexClockView(context);
	}

	public NorbemexClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexClockView(context);
	}

	public NorbemexClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexClockView(context);
	}

	private void initNorbemexClockView(Context context) {
		this.context = context;
		// Bitmaps are decoded once per view and drawn at their own pixel size, not scaled to the
		// view's bounds.
		bmpBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.hdict_img_clock_bg);
		bmpPointer = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.hdict_img_clock_pointer);

		nBgWidth = bmpBg.getWidth();
		nBgHeight = bmpBg.getHeight();

		nPointerWidth = bmpPointer.getWidth();
		nPointerHeight = bmpPointer.getHeight();

		paintBg = new Paint();
		paintPointer = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bmpBg != null && paintBg != null) {
			canvas.drawBitmap(bmpBg, 0, 0, paintBg);
		}

		if (bmpPointer != null && paintPointer != null) {
			// save and restore confine the rotation to the pointer, so the face stays unrotated.
			canvas.save();
			if (toDegree != 0) {
				canvas.rotate(toDegree, nBgWidth / 2, (nBgHeight + 12) / 2);
			}
			canvas.drawBitmap(bmpPointer, nBgWidth / 2 - nPointerWidth / 2,
					(nBgHeight + 12) / 2 - nPointerHeight / 2, paintPointer);
			canvas.restore();
		}
	}

	/**
	 * Advances one tick, calls ThreadUtil.sleep(1000), then requests a redraw; postInvalidate
	 * allows this to run off the UI thread.
	 */
	private void bufferChange() {

		toDegree += 360 / max;
		ThreadUtil.sleep(1000);
		postInvalidate();

	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setDegree(int degree) {

		toDegree = 360 / max * degree;
		postInvalidate();

	}

}
