/*
 * A self-sizing ImageView that, at its first size change, rewrites its own layout params so width
 * and height keep a configured ratio. It can also scale itself while touched and draw a string
 * over its image. The constructor reads its settings from the NorbemexWidget styleable.
 * onSizeChanged computes the new params and raises bResize, then onLayout posts a message that
 * ResizeHandler handles by re-applying them. The touch code saves the current params in
 * nOldWidth/nOldHeight, which the auto-size code also writes, and puts them back when the gesture
 * ends.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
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

public class NorbemexHPSImageTextView extends ImageView{
	
	/**
	 * Values for nAutoSize: NONE leaves the size alone, KEEPWIDTH keeps the laid-out width and
	 * derives the height, KEEPHEIGHT keeps the height and derives the width.
	 */
	public final static int NONE = 0;	//自适应的方向
	public final static int KEEPWIDTH = 1;
	public final static int KEEPHEIGHT = 2;
	
	/**
	 * Stays true until the next onSizeChanged has run the ratio step; each auto-size setter raises
	 * it again.
	 */
	private boolean bInitView;	//初始化布局完成标识
	private int nAutoSize;	//自适应的方向，根据图片尺寸
	/**
	 * Only their ratio is used, so both must share one unit; the defaults 1 and 1 give a square
	 * content area.
	 */
	private float fAutoWidth, fAutoHeight;	//宽高比
	private boolean bResize;	//是否需要触发修改宽高
	/**
	 * The params to put back when a touch ends; the auto-size step in onSizeChanged also writes
	 * them.
	 */
	private int nOldWidth, nOldHeight;	//记录图片原宽高
	
	private ResizeHandler handler;
	
	/**
	 * Touch scaling is on only when this is true; bHasChangeSize marks that the view is currently
	 * scaled, and fChangeRate is the factor applied.
	 */
	private boolean bChangeSize;
	private boolean bHasChangeSize;
	private float fChangeRate;
	
	private TextPaint pText;
	private String text;
	private ColorStateList textColor;	//文字颜色
	private int textSize;	//文字大小
	private AttributeSet attrset;
	
	/**
	 * attrset stays null here, so the styleable reads fall back to the theme or to the defaults
	 * passed in.
	 */
	public NorbemexHPSImageTextView(Context context) {
		super(context);
		initNorbemexImageView();
	}
	
	public NorbemexHPSImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attrset = attrs;
		initNorbemexImageView();
	}
	
	public NorbemexHPSImageTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		attrset = attrs;
		initNorbemexImageView();
	}
	
	private void initNorbemexImageView()
	{
		// Handler() binds to the Looper of the thread running the constructor, normally the UI
		// thread.
		handler = new ResizeHandler();
		bInitView = true;
		bResize = false;
		bHasChangeSize = false;
		
		//按 NorbemexWidget 属性下标读取
		TypedArray a = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
		// Indices 5-9 and 0-2 are positions within R.styleable.NorbemexWidget, so reordering that
		// styleable changes which attribute each read gets.
		nAutoSize = a.getInt(5, NONE);
		fAutoWidth = a.getDimension(6, (float)1.0);
		fAutoHeight = a.getDimension(7, (float)1.0);
		
		bChangeSize = a.getBoolean(8, false);
		fChangeRate = a.getFloat(9, (float)1.0);
		
		text = a.getString(0);
		// An empty string makes onDraw skip the text.
		if (text == null)
			text = "";
		textColor = a.getColorStateList(1);
		if (textColor == null)
			textColor = ColorStateList.valueOf(0x00ffffff);
		// When the attribute is absent, the size is 15sp converted to pixels.
		textSize = a.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15.f));
		// The reads must all finish before this, because a recycled TypedArray can no longer be
		// used.
		a.recycle();
		
		pText = new TextPaint();
        pText.setAntiAlias(true);
        pText.setTextSize(textSize);
        // Takes the color for the current drawable state, or 0 when the list has none for it.
        pText.setColor(textColor.getColorForState(getDrawableState(), 0));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		//第一次显示时进行自适应
		if (bInitView)
		{
			if (nAutoSize == KEEPWIDTH)
			{
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = w;
				int nWidth = w - getPaddingLeft() - getPaddingRight();
				// Example: w=300, left and right padding 10 each, ratio 4:3 gives a content height
				// of 280*3/4=210; top and bottom padding of 10 each make lp.height 230.
				lp.height = (int)(nWidth * fAutoHeight / fAutoWidth);
				lp.height += getPaddingTop() + getPaddingBottom();
				setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				// onLayout picks this up after the current pass and posts the resize message.
				bResize = true;
			}
			else if (nAutoSize == KEEPHEIGHT)
			{
				ViewGroup.LayoutParams lp = getLayoutParams();
				int nHeight = h - getPaddingTop() - getPaddingBottom();
				// Example: h=230, top and bottom padding 10 each, ratio 4:3 gives 210*4/3=280;
				// side padding makes lp.width 300.
				lp.width = (int)(nHeight * fAutoWidth / fAutoHeight);
				lp.width += getPaddingLeft() + getPaddingRight();
				lp.height = h;
				setLayoutParams(lp);
				nOldWidth = lp.width;
				nOldHeight = lp.height;
				bResize = true;
			}
				
			// Cleared in every mode, NONE included, so no later size change re-runs this until a
			// setter raises the flag.
			bInitView = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//发消息自适应
		if (bResize)
		{
			// setLayoutParams called from onSizeChanged lands inside a layout pass, so a message
			// re-applies the params once the pass has finished.
			handler.sendEmptyMessage(0);
			bResize = false;
		}
	}
	
	public void setAutoSize(int auto)
	{
		if (nAutoSize != auto)
		{
			nAutoSize = auto;
			bInitView = true;
			// Only a redraw is requested here; the new mode is applied at the next onSizeChanged
			// call.
			invalidate();
		}
	}
	
	public void setAutoWidth(float width)
	{
		if (fAutoWidth != width)
		{
			fAutoWidth = width;
			bInitView = true;
			invalidate();
		}
	}
	
	public void setAutoHeight(float height)
	{
		if (fAutoHeight != height)
		{
			fAutoHeight = height;
			bInitView = true;
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scaling reacts only to single-pointer events.
		if (bChangeSize)
		{
			int nAct = event.getPointerCount();
			if (nAct == 1)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					if (!bHasChangeSize)
					{
						ViewGroup.LayoutParams lp = getLayoutParams();
						nOldWidth = lp.width;
						nOldHeight = lp.height;
						// Negative params such as MATCH_PARENT are replaced by the real size.
						// Example: width 200 with fChangeRate 0.9 gives 180. nOldWidth keeps the
						// original value, -1 included, for the restore.
						lp.width = (int)((nOldWidth < 0 ? getWidth() : nOldWidth) * fChangeRate);
						lp.height = (int)((nOldHeight < 0 ? getHeight() : nOldHeight) * fChangeRate);
						setLayoutParams(lp);
						bHasChangeSize = true;
						super.onTouchEvent(event);
						// Returning true on DOWN keeps the rest of the gesture coming to this
						// view.
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (bHasChangeSize)
						if (event.getX() > getWidth() || event.getY() > getHeight())
						{
							ViewGroup.LayoutParams lp = getLayoutParams();
							lp.width = nOldWidth;
							lp.height = nOldHeight;
							setLayoutParams(lp);
							bHasChangeSize = false;
						}
					break;
				case MotionEvent.ACTION_UP:
					if (bHasChangeSize)
					{
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (bHasChangeSize)
					{
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				default:;
				}
			}
		}
		
		// Every event except the first DOWN of a scaling gesture also goes through ImageView's
		// normal handling.
		return super.onTouchEvent(event);
	}
	
	public void setText(String text)
	{
		// The strings are compared by reference, so a redraw is skipped only when the same String
		// object is passed.
		if (this.text != text)
		{
			this.text = text;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null && !text.equals(""))
			drawTextCenter(canvas, text);
	}
	
	private void drawTextCenter(Canvas canvas, String text)
	{
		Paint mPaint = new Paint();
		// 去锯齿  
        mPaint.setAntiAlias(true);   
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(textSize);
        mPaint.setColor(0xff000000);
        mPaint.setTextAlign(Paint.Align.LEFT);
        
        Rect bounds = new Rect(); 
        mPaint.getTextBounds(text, 0, text.length(), bounds);  
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();  
        // The baseline centers the font box vertically. Example: height 100, top -40, bottom 10
        // give (100-10-40)/2+40=65, so the box spans 25 to 75.
        canvas.drawText(text, 0, (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top, mPaint);  
	}
	
	/**
	 * Runs on the constructor thread's Looper. Message 0 re-applies the current params, and
	 * setLayoutParams then asks for a new layout.
	 */
	private class ResizeHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				ViewGroup.LayoutParams lp = getLayoutParams();
				setLayoutParams(lp);
				break;
			default:;
			}
		}
	}
}
