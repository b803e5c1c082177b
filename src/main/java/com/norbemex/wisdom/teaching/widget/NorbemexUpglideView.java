/*
 * Extends RelativeLayout so the user can drag it upward to dismiss it. While setCanUpglide(true)
 * is in effect, an upward drag scrolls the content by the drag distance. On release the content
 * either animates fully out or returns to offset zero, using a linear Scroller over 200 ms that
 * computeScroll advances frame by frame. Once the dismiss animation has finished, the
 * UpglideListener is told through onEnd.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.norbemex.wisdom.teaching.R;

public class NorbemexUpglideView extends RelativeLayout
{
	private Scroller scroller;
	private Context context;
	
	private int nLastDownY = 0;
	private int nCurrentY;
	private int nIntervalY;
	
	private boolean bUpglideEnd = false;
	private boolean bCanUpglide = false;
	
	private UpglideListener listener;
	
	public interface UpglideListener
	{
		void onEnd();
	}

	public NorbemexUpglideView(Context context) {
		super(context);
		
		this.context = context;
		
		initNorbemexUpglideView();
	}
	
	public NorbemexUpglideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		initNorbemexUpglideView();
	}
	
	public NorbemexUpglideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		initNorbemexUpglideView();
	}
	
	private void initNorbemexUpglideView()
	{
		LinearInterpolator polator = new LinearInterpolator();
		scroller = new Scroller(context, polator);
		
		setBackgroundResource(R.color.transparent_00000000);
		
		setAddStatesFromChildren(true);
	}
	
	public void setCanUpglide(boolean value)
	{
		bCanUpglide = value;
	}
	
	public void upglideToDisappear()
	{
		bUpglideEnd = true;
		// Scrolls a further full view height from the current offset, which moves the content out
		// of view.
		scroller.startScroll(0, getScrollY(), 0, getHeight(), 200);
		invalidate();
	}
	
	public void downglideToBounce()
	{
		// Scrolls by minus the current offset, which brings the content back to zero.
		scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (bCanUpglide) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true for DOWN lets the later MOVE and UP events reach this view.
				nLastDownY = (int) event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				nCurrentY = (int) event.getY();
				nIntervalY = nCurrentY - nLastDownY;
				// Only upward movement scrolls. For example, DOWN at y=500 and MOVE at y=380 give
				// an interval of -120, which becomes scrollTo(0, 120); downward drags do nothing.
				if (nIntervalY < 0)
				{
					scrollTo(0, -nIntervalY);
				}
				break;
			case MotionEvent.ACTION_UP:
				nCurrentY = (int) event.getY();
				nIntervalY = nCurrentY - nLastDownY;
				if (nIntervalY < 0)
				{
					// The threshold is one third of the height: with a height of 900, a drag of
					// 300 dismisses and a drag of 299 bounces back.
					if (Math.abs(nIntervalY) >= getHeight() / 3)
						upglideToDisappear();
					else
						downglideToBounce();
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame moves to the Scroller's next point and asks for
		// another draw.
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		else if (bUpglideEnd && listener != null)
			listener.onEnd();
	}

	public UpglideListener getUpglideListener() {
		return listener;
	}

	public void setUpglideListener(UpglideListener listener) {
		// A null argument is ignored, so the previous listener stays registered.
		if (listener != null)
			this.listener = listener;
	}
	
}
