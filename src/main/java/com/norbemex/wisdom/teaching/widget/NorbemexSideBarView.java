/*
 * Vertical index bar of the 26 letters A to Z, each taking an equal slice of the height. It draws
 * and accepts touches only after setShow(true). A touch reports the letter under the finger to the
 * listener and shows it in the optional TextView; lifting or cancelling clears the highlight and
 * hides that view.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 侧边字母栏：自上而下平分高度排出A~Z，手指按到或滑到哪个字母就报告哪个，并在提示框中显示.
 */
public class NorbemexSideBarView extends View {

	// 字母表
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	// 当前按到的字母，-1为没有
	private int choose = -1;

	// 显示按到字母的提示框
	private TextView mTextDialog;

	// 有数据后才显示
	private boolean bShow = false;

	private Paint paint = new Paint();

	public NorbemexSideBarView(Context context) {
		super(context);
	}

	public NorbemexSideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NorbemexSideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 字母变化监听.
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public void setOnTuchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	/**
	 * 设置是否显示字母栏.
	 */
	public void setShow(boolean bShow) {
		this.bShow = bShow;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!bShow) {
			return;
		}
		// With a 520 px height each letter gets 20 px; text is capped at 80% of that or 14 sp, and
		// each baseline sits 20% of a slice above the slice's bottom.
		float singleHeight = (float) getHeight() / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f, NorbemexAppUtil.spTopx(getContext(), 14)));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			// 按到的字母加粗变色
			paint.setColor(i == choose ? Color.parseColor("#e23f52") : Color.parseColor("#676767"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(letters[i], getWidth() / 2, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!bShow) {
			// Returning false while hidden lets touches reach the views underneath.
			return false;
		}
		// 按纵坐标平分到各字母
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.GONE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#33000000"));
			// 滑出字母栏上下两端或仍在同一字母上时不报告
			if (index != choose && event.getY() >= 0 && index < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = index;
			}
			break;
		}
		invalidate();
		// Consuming every event while shown keeps the move and up events coming to this view.
		return true;
	}
}
