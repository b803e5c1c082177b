/*
 * CheckBox with a transparent button image and a selector background. While handleEvent is true it
 * consumes every touch, so taps neither toggle it nor reach its listeners, although setChecked
 * from code still works. The flag starts from the NorbemexWidget styled attributes and can be
 * changed with setHandleEvent.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.norbemex.wisdom.teaching.R;

public class NorbemexCheckBox extends CheckBox {

	private boolean handleEvent;
	private AttributeSet attrset ;
	
	public NorbemexCheckBox(Context context) {
		super(context);
		initNorbemexCheckBox();
	}

	public NorbemexCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrset = attrs;
		initNorbemexCheckBox();
	}

	public NorbemexCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrset = attrs;
		initNorbemexCheckBox();
	}

	private void initNorbemexCheckBox() {
		// The transparent button hides the standard mark, leaving the background selector as the
		// only visible state.
		setButtonDrawable(getResources().getDrawable(
				R.color.transparent_00000000));
		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listview_item_checkbox_bg_selector));
		
		TypedArray a = getContext().obtainStyledAttributes(this.attrset,
				R.styleable.NorbemexWidget);
		// Reads the attribute at index 4 of NorbemexWidget. It is false when absent, including when
		// the view is built without attributes.
		handleEvent = a.getBoolean(4, false);
		a.recycle();
	}
	
	public boolean getHandleEvent(){
		return handleEvent;
	}
	
	public void setHandleEvent(boolean handle){
		handleEvent = handle;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true here stops the event before onTouchEvent and touch listeners run, which
		// is what blocks toggling.
		return handleEvent? true : super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleEvent? true : super.onTouchEvent(event);
	}
	
}
