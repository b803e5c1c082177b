/*
 * An ImageView that keeps a configured aspect ratio by rewriting its own layout params at its
 * first size change, and optionally scales itself while touched. Over the image it can draw a
 * centered play bitmap and a caption strip along the bottom. Settings come from the NorbemexWidget
 * styleable in the constructor. onSizeChanged computes the size and raises bResize, then onLayout
 * posts a message to ResizeHandler, which re-applies the params after the pass. The touch code
 * saves the params in nOldWidth/nOldHeight, which it shares with the auto-size code, and restores
 * them when the gesture ends.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

public class NorbemexImageTextView extends ImageView {

	/**
	 * nAutoSize values: NONE keeps the size, KEEPWIDTH derives the height from the width,
	 * KEEPHEIGHT derives the width from the height.
	 */
	public final static int NONE = 0; // 自适应的方向
	public final static int KEEPWIDTH = 1;
	public final static int KEEPHEIGHT = 2;

	/**
	 * Raised by the constructor and by each auto-size setter; the next onSizeChanged clears it.
	 */
	private boolean bInitView; // 初始化布局完成标识
	private int nAutoSize; // 自适应的方向，根据图片尺寸
	/**
	 * Only the ratio between these two matters; both default to 1.
	 */
	private float fAutoWidth, fAutoHeight; // 宽高比
	private boolean bResize; // 是否需要触发修改宽高
	/**
	 * The auto-size step and the touch-down step both write these, and the touch-end steps read
	 * them back.
	 */
	private int nOldWidth, nOldHeight; // 记录图片原宽高

	private ResizeHandler handler;

	/**
	 * bChangeSize enables touch scaling by fChangeRate; bHasChangeSize is true only while the
	 * scaled size is applied.
	 */
	private boolean bChangeSize;
	private boolean bHasChangeSize;
	private float fChangeRate;

	private TextPaint pText;
	private String text;
	private ColorStateList textColor; // 文字颜色
	private int textSize; // 文字大小
	private AttributeSet attrset;

	/**
	 * A bitmap drawn centered over the image when it is not null.
	 */
	private Bitmap bmpPlayBtn;

	/**
	 * attrset stays null, so every read below takes its theme value or its default.
	 */
	public NorbemexImageTextView(Context context) {
		super(context);
		initNorbemexImageView();
	}

	public NorbemexImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrset = attrs;
		initNorbemexImageView();
	}

	public NorbemexImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attrset = attrs;
		initNorbemexImageView();
	}

	private void initNorbemexImageView() {
		// Handler() binds to the Looper of the constructing thread.
		handler = new ResizeHandler();
		bInitView = true;
		bResize = false;
		bHasChangeSize = false;

		// 按 NorbemexWidget 属性下标读取
		TypedArray a = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
		// Indices 5-9 and 0-2 are positions within R.styleable.NorbemexWidget and must follow its
		// attribute order.
		nAutoSize = a.getInt(5, NONE);
		fAutoWidth = a.getDimension(6, (float) 1.0);
		fAutoHeight = a.getDimension(7, (float) 1.0);

		bChangeSize = a.getBoolean(8, false);
		fChangeRate = a.getFloat(9, (float) 1.0);

		text = a.getString(0);
		// Null becomes empty text, which onDraw does not draw.
		if (text == null)
			text = "";
		textColor = a.getColorStateList(1);
		if (textColor == null)
			textColor = ColorStateList.valueOf(0x00ffffff);
		// Defaults to 15sp converted to pixels.
		textSize = a.getDimensionPixelSize(2,
				NorbemexAppUtil.spTopx(getContext(), 15.f));
		a.recycle();

		pText = new TextPaint();
		pText.setAntiAlias(true);
		pText.setTextSize(textSize);
		// The color is chosen for the current drawable state, with 0 as the fallback.
		pText.setColor(textColor.getColorForState(getDrawableState(), 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// 第一次显示时进行自适应
		if (bInitView) {
			if (nAutoSize == KEEPWIDTH) {
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = w;
				int nWidth = w - getPaddingLeft() - getPaddingRight();
				// Example: w=300, 10px side padding, ratio 4:3 gives 280*3/4=210, plus vertical
				// padding 20 makes lp.height 230.
				lp.height = (int) (nWidth * fAutoHeight / fAutoWidth);
				lp.height += getPaddingTop() + getPaddingBottom();
				setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			} else if (nAutoSize == KEEPHEIGHT) {
				ViewGroup.LayoutParams lp = getLayoutParams();
				int nHeight = h - getPaddingTop() - getPaddingBottom();
				// Example: h=230, 10px vertical padding, ratio 4:3 gives 210*4/3=280, plus side
				// padding makes lp.width 300.
				lp.width = (int) (nHeight * fAutoWidth / fAutoHeight);
				lp.width += getPaddingLeft() + getPaddingRight();
				lp.height = h;
				setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			}

			// Cleared in every mode, so the ratio is applied once per raising of the flag.
			bInitView = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 发消息自适应
		if (bResize) {
			// The params were set during layout, so a posted message re-applies them after this
			// pass to get a fresh layout.
			handler.sendEmptyMessage(0);
			bResize = false;
		}
	}

	public void setAutoSize(int auto) {
		if (nAutoSize != auto) {
			nAutoSize = auto;
			// Raising bInitView defers the new mode to the next onSizeChanged; invalidate only
			// redraws.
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
		// Scaling reacts only when exactly one pointer is down.
		if (bChangeSize) {
			int nAct = event.getPointerCount();
			if (nAct == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!bHasChangeSize) {
						ViewGroup.LayoutParams lp = getLayoutParams();
						nOldWidth = lp.width;
						nOldHeight = lp.height;
						// A negative width such as MATCH_PARENT is replaced by the measured width
						// before scaling. Example: 200 at rate 1.1 gives 220.
						lp.width = (int) ((nOldWidth < 0 ? getWidth() : nOldWidth) * fChangeRate);
						lp.height = (int) ((nOldHeight < 0 ? getHeight() : nOldHeight) * fChangeRate);
						setLayoutParams(lp);
						bHasChangeSize = true;
						// super runs first so ImageView handles the press, then true keeps this
						// gesture's later events coming here.
						super.onTouchEvent(event);
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (bHasChangeSize)
						if (event.getX() > getWidth() || event.getY() > getHeight()) {
							ViewGroup.LayoutParams lp = getLayoutParams();
							lp.width = nOldWidth;
							lp.height = nOldHeight;
							setLayoutParams(lp);
							bHasChangeSize = false;
						}
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger puts back the saved params, MATCH_PARENT or WRAP_CONTENT
					// included.
					if (bHasChangeSize) {
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (bHasChangeSize) {
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				default:
					;
				}
			}
		}

		// Apart from the first DOWN of a scaling gesture, every event also reaches the base class.
		return super.onTouchEvent(event);
	}

	public void setText(String text) {
		// Compares references, so the same String instance does not trigger a redraw.
		if (this.text != text) {
			this.text = text;
			invalidate();
		}
	}

	/**
	 * The bitmap is only stored; it shows at the next onDraw.
	 */
	public void setPlayBmp(Bitmap bmp) {
		bmpPlayBtn = bmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bmpPlayBtn != null) {
			Paint paintBmp = new Paint();
			// Centering example: a 400x300 view with a 64x64 bitmap puts its top-left at (168,
			// 118).
			canvas.drawBitmap(bmpPlayBtn, (getWidth() - bmpPlayBtn.getWidth()) / 2,
					(getHeight() - bmpPlayBtn.getHeight()) / 2, paintBmp);
		}
		if (text != null && !text.equals("")) {
			Paint paintBg = new Paint();
			paintBg.setColor(getResources().getColor(R.color.transparent_99000000));
			paintBg.setAntiAlias(true);
			// The strip height grows with the view: a 700px-tall view gives 700/70+20=30dp, and
			// integer division makes it step every 70px.
			canvas.drawRect(0, getHeight() - NorbemexAppUtil.dpTopx(getContext(), getHeight() / 70 + 20), getWidth(),
					getHeight(), paintBg);
			Paint paintText = new Paint();
			paintText.setColor(0xffffffff);
			paintText.setAntiAlias(true);
			// Example: a 700px-tall view gives 20sp text.
			int nTextSize = getHeight() / 70 + 10;
			paintText.setTextSize(NorbemexAppUtil.spTopx(getContext(), nTextSize));
			// The text starts 8dp from the left, and its baseline sits (height/100+5)dp above the
			// bottom, which is 12dp for a 700px view.
			canvas.drawText(text, NorbemexAppUtil.dpTopx(getContext(), 8),
					getHeight() - NorbemexAppUtil.dpTopx(getContext(), getHeight() / 100 + 5), paintText);
		}
	}

	private class ResizeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewGroup.LayoutParams lp = getLayoutParams();
				// Re-setting the same params makes the view request a new layout.
				setLayoutParams(lp);
				break;
			default:
				;
			}
		}
	}
}
