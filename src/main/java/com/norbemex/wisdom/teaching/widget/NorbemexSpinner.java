/*
 * Shows a list of choices as a one-line label with an optional arrow, while a zero-sized Spinner
 * child supplies the dropdown and the selection events. A tap anywhere on the layout is passed on
 * to that Spinner. Its onItemSelected callback stores the position, copies the display text into
 * the label and relays the event to an optional SpinnerSelectedListener. setAdapter must run
 * before the selection methods do anything: it builds display strings from the raw values,
 * optionally adding a unit, and keeps the raw values for getSelectedValue. Text size and color
 * come from the NorbemexWidget styleable and can be changed later.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil.SpinnerUnit;

import java.util.ArrayList;
import java.util.List;

public class NorbemexSpinner extends LinearLayout implements OnClickListener, OnItemSelectedListener
{
	private Spinner spinner;
	private TextView txtSelected;
	private ImageView imgArrow;
	
	private ArrayAdapter<String> adapter;
	
	/**
	 * Display strings, kept index for index with listValue, so a single position addresses both
	 * lists.
	 */
	private ArrayList<String> listText;
	private List<String> listValue;
	
	private boolean bShowArrow;
	
	private int textSize;
	private ColorStateList textColor = null;
	
	/**
	 * -1 means nothing has been reported as selected since the last setAdapter, and the getters
	 * then return null.
	 */
	private int nPosition = -1;
	private SpinnerSelectedListener listener = null;
	/**
	 * Stays null with the one-argument constructor, so only the defaults read in
	 * initNorbemexSpinner apply.
	 */
	private AttributeSet attrset;
	
	public interface SpinnerSelectedListener
	{
		void onItemSelected(View view, int position, long id);
		void onNothingSelected(View view);
	}
	
	public NorbemexSpinner(Context context) {
		super(context);
		
		initNorbemexSpinner();
	}

	public NorbemexSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		attrset = attrs;
		initNorbemexSpinner();
	}
	
	private void initNorbemexSpinner()
	{
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		setBaselineAligned(true);
		
		setOnClickListener(this);
		
		// Attribute indices: 2 = text size, 1 = text color
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
        // The 15sp default is converted to pixels because the label is sized with COMPLEX_UNIT_PX
        // below.
        textSize = typedArray.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15));
        textColor = typedArray.getColorStateList(1);
        typedArray.recycle();
        
        spinner = new Spinner(getContext());
        spinner.setOnItemSelectedListener(this);
        // A zero-by-zero size gives the Spinner no room in the row; it only supplies the dropdown
        // and the selection callbacks.
        LayoutParams lpSpinner = new LayoutParams(0, 0);
        addView(spinner, lpSpinner);
        
        txtSelected = new TextView(getContext());
        txtSelected.setSingleLine(true);
        txtSelected.setEllipsize(TruncateAt.END);
        txtSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // With no styled color, the field takes the TextView's default colors so that it is never
        // left null.
        if (textColor == null)
        	textColor = txtSelected.getTextColors();
        else
        	txtSelected.setTextColor(textColor);
        LayoutParams lpTextView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(txtSelected, lpTextView);
		
		imgArrow = new ImageView(getContext());
		imgArrow.setBackgroundResource(R.drawable.spinner_arrow);
		LayoutParams lpImageView = new LayoutParams((int)getResources().getDimension(R.dimen.SpinnerArrowWidth),
				(int)getResources().getDimension(R.dimen.SpinnerArrowHeight));
		// Leaves a 2-pixel gap between the label and the arrow.
		lpImageView.setMargins(2, 0, 0, 0);
		addView(imgArrow, lpImageView);
		
		// Starts true to match the visible arrow, so setShowArrow only changes visibility when the
		// flag really changes.
		bShowArrow = true;
	}
	
	public void setTextSize(float size)
	{
		if (size >= 0)
		{
			// The argument is in sp and is converted to pixels before it is applied. Negative
			// sizes are ignored.
			textSize = NorbemexAppUtil.spTopx(getContext(), size);
	        txtSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	        invalidate();
		}
	}

	public float getTextSize()
	{
        // Returns pixels, not the sp value that was passed to setTextSize.
        return txtSelected.getTextSize();
	}
	
	public void setTextColor(int color)
	{
		textColor = ColorStateList.valueOf(color);
        txtSelected.setTextColor(textColor);
        invalidate();
	}
	
	public ColorStateList getTextColors()
	{
        return txtSelected.getTextColors();
	}
	
	public void setShowArrow(boolean flag)
	{
		if (flag != bShowArrow)
		{
			bShowArrow = flag;
			
			if (bShowArrow == true)
				imgArrow.setVisibility(VISIBLE);
			else
				imgArrow.setVisibility(GONE);
		}
	}
	
	public void setSelectedListener(SpinnerSelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes listText for the label and later listValue in getSelectedValue.
		nPosition = position;
		txtSelected.setText(listText.get(position));
		
		if (listener != null)
			listener.onItemSelected(NorbemexSpinner.this, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (listener != null)
			listener.onNothingSelected(parent);
	}
	
	@Override
	public void onClick(View v) {
		spinner.performClick();
	}
	
	public void setAdapter(List<String> list, SpinnerUnit unit)
	{
		// Works on a copy, so adding units never changes the caller's list, which is kept
		// unchanged as listValue.
		listText = new ArrayList<String>(list.size());
		listText.addAll(list);
		
		if (unit == SpinnerUnit.Seconds || unit == SpinnerUnit.Hours || unit == SpinnerUnit.Times ||
				unit == SpinnerUnit.Bytes || unit == SpinnerUnit.Counts || unit == SpinnerUnit.DBm ||
				unit == SpinnerUnit.Days) {
			for (int i = 0; i < listText.size(); i++) {
				// Appends unit.toString() to each entry, so the raw value "30" becomes "30"
				// followed by that unit text.
				listText.set(i, listText.get(i) + unit.toString());
			}
		} else if (unit == SpinnerUnit.Sizes ) {
			for (int i = 0; i < listText.size(); i++) {
				// Every entry must parse as a float here, or Float.parseFloat throws
				// NumberFormatException.
				listText.set(i, NorbemexAppUtil.getFormatSize(Float.parseFloat(listText.get(i)), 0));
			}
		}
		listValue = list;
		// Clears the old position so that it cannot index into the new lists.
		nPosition = -1;
		
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listText);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	public String getSelectedText()
	{
		// Returns the label's text, which is the decorated display string rather than the raw
		// value.
		return nPosition != -1? txtSelected.getText().toString() : null;
	}
	
	public String getSelectedValue()
	{
		return nPosition != -1 ? listValue.get(nPosition) : null;
	}
	
	public int getSelectedPosition()
	{
		return nPosition;
	}

	public void setSelectedValue(String value) {
		if(listValue != null) {
			int position = -1;
			// The first equal entry wins when values repeat. Nothing happens when there is no
			// match or no adapter has been set.
			for(int i = 0 ; i < listValue.size() ; i++) {
				if(listValue.get(i).equals(value)){
					position = i;
					break;
				}	
			}
			if(position != -1) {
				setSelectedPosition(position);
			}	
		}
	}
	
	public void setSelectedPosition(int position) {
		if(listValue != null){
			// nPosition is not set here; it changes only when the Spinner calls back
			// onItemSelected.
			spinner.setSelection(position);
		}
	}

}
