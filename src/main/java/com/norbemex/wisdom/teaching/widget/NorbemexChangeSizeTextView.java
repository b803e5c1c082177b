/*
 * TextView that picks one of three text sizes from its character count on each text change. More
 * than deadline2 characters use the minimum size, more than deadline1 the middle size, and
 * anything shorter the maximum. With the defaults 6 and 8, a 7-character text gets 22 and a
 * 9-character text gets 20.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NorbemexChangeSizeTextView extends TextView {

	private Paint testPaint;
	private float deadline1 = 6;
	private float deadline2 = 8;

	private static float DEFAULT_MIN_TEXT_SIZE = 20;
	private static float DEFAULT_MID_TEXT_SIZE = 22;
	private static float DEFAULT_MAX_TEXT_SIZE = 24;

	private float maxTextSize;
	private float minTextSize;
	private float midTextSize;

	public NorbemexChangeSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	/**
	 * These setters take effect at the next text change; existing text is not refitted.
	 */
	public void setMaxTextSize(int size) {
		this.maxTextSize = size;
	}
	
	public void setMinTextSize(int size) {
		this.minTextSize = size;
	}
	
	public void setMidTextSize(int size) {
		this.midTextSize = size;
	}

	public void setTextSize(int min, int mid, int max) {
		setMinTextSize(min);
		setMidTextSize(mid);
		setMaxTextSize(max);
	}
	
	public void setDeadline(int deadline1, int deadline2) {
		this.deadline1 = deadline1;
		this.deadline2 = deadline2;
	}

	private void initialise() {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		this.maxTextSize = DEFAULT_MAX_TEXT_SIZE;
		this.minTextSize = DEFAULT_MIN_TEXT_SIZE;
		this.midTextSize = DEFAULT_MID_TEXT_SIZE;
	}

	private void refitText(String text, int textWidth) {
		// testPaint is still null when the superclass constructor sets initial text before
		// initialise runs, so fitting is skipped then; empty text also keeps the current size.
		if (textWidth <= 0 || testPaint == null) {
			return;
		}

		float trySize = maxTextSize;

		if (textWidth > this.deadline2) {
			trySize = minTextSize;
		} else if (textWidth > this.deadline1) {
			trySize = midTextSize;
		}

		testPaint.setTextSize(trySize);
		// TextView.setTextSize(float) uses scaled pixels, so these sizes are in sp.
		setTextSize(trySize);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), text.toString().length());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
}
