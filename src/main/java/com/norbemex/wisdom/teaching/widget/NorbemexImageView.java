/*
 * Extends the image view with two extras: a text label painted over the image, and sizing that
 * keeps a fixed width-to-height ratio. Attributes read once at construction set the ratio mode,
 * the ratio, press-to-scale behaviour and the label's text, color and size. When the first size
 * change arrives with a ratio mode set, the layout params are rewritten, and the following layout
 * posts a message to a handler that re-applies them after that layout pass has returned. With
 * press scaling on, a one-finger press scales the layout params by a rate, and release, cancel or
 * a move past the right or bottom edge restores the saved size.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

public class NorbemexImageView extends ImageView {
	
	private TextPaint pText;
	private AttributeSet attrset;
	private String text;
	private ColorStateList textColor;
	private int textSize;
	private boolean alignLeft = true;
	/**
	 * True until the next onSizeChanged has run; the three ratio setters set it again so the
	 * following size change recomputes the ratio.
	 */
	private boolean bInitView;
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;
	
	/**
	 * Values for nAutoSize: NONE leaves the size alone, KEEPWIDTH derives the height from the
	 * width, KEEPHEIGHT derives the width from the height.
	 */
	public final static int NONE = 0;
	public final static int KEEPWIDTH = 1;
	public final static int KEEPHEIGHT = 2;
	private int nAutoSize;
	/**
	 * Only the quotient of these two matters; the 1.0 defaults give a square content area.
	 */
	private float fAutoWidth;
	private float fAutoHeight;
	/**
	 * Set when onSizeChanged rewrote the layout params, consumed and cleared by the next onLayout.
	 */
	private boolean bResize;
	private ResizeHandler handler;
	
	/**
	 * Press scaling: enabled by bChangeSize, nOldWidth and nOldHeight hold the params to restore,
	 * and bHasChangeSize is true while the view is scaled.
	 */
	private boolean bChangeSize;
	private float fChangeRate;
	private int nOldWidth;
	private int nOldHeight;
	private boolean bHasChangeSize;

	public NorbemexImageView(Context context) {
		super(context);
		initNorbemexImageView();
	}

	public NorbemexImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrset = attrs;
		initNorbemexImageView();
	}

	public NorbemexImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrset = attrs;
		initNorbemexImageView();
	}

	private void initNorbemexImageView() {
		handler = new ResizeHandler();
		bInitView = true;
		bResize = false;
		bHasChangeSize = false;
		paddingRight = 0;
		paddingBottom = 0;
		// attrset is null for the one-argument constructor, so every attribute falls back to its
		// default. The indexes 0–9 follow the attribute order of the NorbemexWidget styleable.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset,R.styleable.NorbemexWidget);
		// The ratio sides are read as dimensions; when both use the same unit, the conversion
		// factor cancels in the quotient.
		nAutoSize = typedArray.getInt(5,NONE);
		fAutoWidth = typedArray.getDimension(6, 1.0F);
		fAutoHeight = typedArray.getDimension(7, 1.0F);
		bChangeSize = typedArray.getBoolean(8, false);
		fChangeRate = typedArray.getFloat(9, 1.0F);
		text = typedArray.getString(0);
		if (text == null) {
			text = "";
		}
		textColor = typedArray.getColorStateList(1);
		if (textColor == null) {
			textColor = ColorStateList.valueOf(0xff000000);
		}
		textSize = typedArray.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15));
		typedArray.recycle();
		pText = new TextPaint();
		pText.setAntiAlias(true);
		pText.setTextSize(textSize);
		// The paint takes the color for the current drawable state, or 0 if the state list has no
		// match.
		pText.setColor(textColor.getColorForState(getDrawableState(), 0));
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bInitView) {
			// Padding is excluded from the ratio: with w = 200, 10 px padding on each side and a
			// 4:3 ratio, the content width is 180, the content height 180 * 3 / 4 = 135, and the
			// params height 135 + 20 = 155.
			if (nAutoSize == KEEPWIDTH) {
				ViewGroup.LayoutParams lp = this.getLayoutParams();
				lp.width = w;
				int nWidth = w - this.getPaddingLeft() - this.getPaddingRight();
				lp.height = (int) (nWidth * fAutoHeight / fAutoWidth);
				lp.height = lp.height + this.getPaddingTop() + this.getPaddingBottom();
				this.setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			}
			else if (nAutoSize == KEEPHEIGHT) {
				ViewGroup.LayoutParams lp = this.getLayoutParams();
				int nHeight = h - this.getPaddingTop() - this.getPaddingBottom();
				lp.width = (int) (nHeight * fAutoWidth / fAutoHeight);
				lp.width = lp.width + this.getPaddingLeft() + this.getPaddingRight();
				lp.height = h;
				this.setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			}
			// Cleared in every mode, so the size changes caused by the rewrite itself do not
			// recompute again.
			bInitView = false;
		}
    }
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (bResize) {
			handler.sendEmptyMessage(0);
			bResize = false;
		}
    }
	
	/**
	 * Handles message 0 by setting the view's own layout params back on it, which requests another
	 * layout with the rewritten size.
	 */
	private class ResizeHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	      switch (msg.what) {
	        case 0:
	          ViewGroup.LayoutParams lp = NorbemexImageView.this.getLayoutParams();
	          NorbemexImageView.this.setLayoutParams(lp);
	          break;
	        default:
	          break;
	      }
	    }
	}
	
	/**
	 * invalidate only schedules a redraw, so the new mode or ratio is applied only when a later
	 * layout changes the view's size.
	 */
	public void setAutoSize(int auto) {
		if (nAutoSize != auto) {
			nAutoSize = auto;
			bInitView = true;
			invalidate();
		}
	}
	
	public void setAutoWidth(float width) {
		if (fAutoWidth != width) {
			fAutoWidth = width;
			bInitView = true;
			invalidate();
		}
	}
	
	public void setAutoHeight(float height) {
		if (fAutoHeight != height) {
			fAutoHeight = height;
			bInitView = true;
			invalidate();
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean bTouchHandled = true;
		// Scaling reacts only to single-pointer events; every other event goes straight to the
		// superclass at the end.
		if (bChangeSize && event.getPointerCount() == 1) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!bHasChangeSize) {
						ViewGroup.LayoutParams lp = this.getLayoutParams();
						nOldWidth = lp.width;
						nOldHeight = lp.height;
						// Negative params such as MATCH_PARENT or WRAP_CONTENT are replaced by the
						// current size before scaling: a WRAP_CONTENT view 120 px wide with rate
						// 0.9 gets a width of 108.
						lp.width = (int) ((nOldWidth < 0 ? getWidth() : nOldWidth) * fChangeRate);
						lp.height = (int) ((nOldHeight < 0 ? getHeight() : nOldHeight) * fChangeRate);
						this.setLayoutParams(lp);
						bHasChangeSize = true;
						// The press still reaches the image view here, and the early return keeps
						// it from being passed a second time below.
						super.onTouchEvent(event);
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Only a move past the right or bottom edge counts as leaving the view.
					if (bHasChangeSize && (event.getX() > getWidth() || event.getY() > getHeight())) {
						ViewGroup.LayoutParams lp = this.getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						this.setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (bHasChangeSize) {
						ViewGroup.LayoutParams lp = this.getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						this.setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (bHasChangeSize) {
						ViewGroup.LayoutParams lp = this.getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						this.setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				default:
					break;
			}
		}
		// Every event except the scaling press ends here, and the superclass result is returned.
		bTouchHandled = super.onTouchEvent(event);
		return bTouchHandled;
	}
	
	public void setText(String text) {
		if (this.text != text) {
			this.text = text;
			invalidate();
		}
	}
	
	/**
	 * Negative sizes are ignored; the converted pixel size is compared with the stored one, so an
	 * equal size does not redraw.
	 */
	public void setTextSize(float textSize) {
		if (textSize >= 0
				&& this.textSize != NorbemexAppUtil.spTopx(getContext(),
						textSize)) {
			this.textSize = NorbemexAppUtil.spTopx(getContext(), textSize);
			pText.setTextSize(this.textSize);
			invalidate();
		}
	}
	
	public void setTextColor(int color) {
		if (textColor != ColorStateList.valueOf(color)) {
			textColor = ColorStateList.valueOf(color);
			pText.setColor(textColor.getColorForState(getDrawableState(), 0));
			invalidate();
		}
	}
	
	/**
	 * These paddings are kept apart from the view's own padding and only shift the label in
	 * onDraw, where zero or negative values have no effect.
	 */
	public void setPaddingLeft(int paddingLeft) {
		if (this.paddingLeft != paddingLeft) {
			this.paddingLeft = paddingLeft;
			invalidate();
		}
	}
	
	public void setPaddingRight(int paddingRight) {
		if (this.paddingRight != paddingRight) {
			this.paddingRight = paddingRight;
			invalidate();
		}
	}
	
	public void setPaddingBottom(int paddingBottom) {
		if (this.paddingBottom != paddingBottom) {
			this.paddingBottom = paddingBottom;
			invalidate();
		}
	}
	
	public void setAlignLeft(boolean alignLeft) {
		if (this.alignLeft != alignLeft) {
			this.alignLeft = alignLeft;
			invalidate();
		}
	}
	
	/**
	 * The label's bounds centre is placed at a quarter point: a quarter or three quarters of the
	 * width, and three quarters of the height. With width 400 and bounds centerX 30, x is 70 when
	 * left-aligned and 270 otherwise; with height 200 and bounds centerY -10 (bounds are measured
	 * from the baseline), the baseline lands at 160.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null && !text.equals("")) {
			Rect rect = new Rect();
			pText.drawableState = getDrawableState();
			pText.getTextBounds(text, 0, text.length(), rect);
			int x = 0;
			if (alignLeft) {
				x = getWidth() / 4 - rect.centerX();
				if (paddingLeft > 0) x = x + paddingLeft;
			}
			else {
				x = getWidth() * 3 / 4 - rect.centerX();
				if (paddingRight > 0) x = x - paddingRight;
			}
			int y = getHeight() * 3 / 4 - rect.centerY();
			if (paddingBottom > 0) y = y - paddingBottom;
			canvas.drawText(text, x, y, pText);	
		}
	}
}
