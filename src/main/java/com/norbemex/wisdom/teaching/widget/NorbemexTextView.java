/*
 * Extends TextView so that the horizontal part of its gravity is widened when a gravity switch is
 * on and the text wraps to more than one line. The gravity the caller asked for is kept in
 * nOriginalGravity, and the gravity actually applied is kept in nNewGravity. The same rule runs
 * again whenever the request, the switch or the view size changes, so the applied gravity follows
 * the current line count.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;

public class NorbemexTextView extends TextView {
	private boolean bGravitySwitch;
	private int nOriginalGravity;
	private int nNewGravity;
	private AttributeSet attrset;

	public NorbemexTextView(Context context) {
		super(context);
		
		initNorbemexTextView(context);
	}

	public NorbemexTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		attrset = attrs;
		initNorbemexTextView(context);
	}

	public NorbemexTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		attrset = attrs;
		initNorbemexTextView(context);
	}
	
	private void initNorbemexTextView(Context context)
	{
		// Attribute index 3 = gravity switch flag
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
        // Index 3 of the NorbemexWidget styleable; defaults to off when the attribute or attrs is
        // absent.
        bGravitySwitch = typedArray.getBoolean(3, false);
        typedArray.recycle();
        
        // The baseline is the gravity the superclass constructor already applied, including any
        // gravity set in XML.
        nOriginalGravity = this.getGravity();
        nNewGravity = nOriginalGravity;
	}

	
	public boolean getGravitySwitch()
	{
		return bGravitySwitch;
	}
	
	public void setGravitySwitch(boolean value)
	{
		if (bGravitySwitch != value) {
			
			bGravitySwitch = value;
			
			nNewGravity = nOriginalGravity;
			if (bGravitySwitch && getLineCount() > 1) {
				// Checks the low three bits, the horizontal gravity mask: 5 | 3 gives 7 and 3 | 5
				// gives 7, and any other value is left as requested. Single-line text always keeps
				// the requested gravity.
				if((nOriginalGravity & 7) == 5)
				{
					nNewGravity |= 3;
				}
				else if((nOriginalGravity & 7) == 3)
				{
					nNewGravity |= 5;
				}
			}
			super.setGravity(nNewGravity);
		}
	}
	
	@Override
	public void setGravity(int gravity) {
		
		nOriginalGravity = gravity;
		
		nNewGravity = nOriginalGravity;
		if (bGravitySwitch && getLineCount() > 1) {
			if((nOriginalGravity & 7) == 5)
			{
				nNewGravity |= 3;
			}
			else if((nOriginalGravity & 7) == 3)
			{
				nNewGravity |= 5;
			}
		}
		super.setGravity(nNewGravity);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// A resize can change the line count, so the rule runs again here. With the switch off,
		// the gravity is left alone.
		if (bGravitySwitch) {
			nNewGravity = nOriginalGravity;
			if (getLineCount() > 1) {
				if((nOriginalGravity & 7) == 5)
				{
					nNewGravity |= 3;
				}
				else if((nOriginalGravity & 7) == 3)
				{
					nNewGravity |= 5;
				}
			}
			super.setGravity(nNewGravity);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
