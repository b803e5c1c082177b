/*
 * Lays out an adapter's rows as a plain vertical stack inside one inner LinearLayout, with a
 * one-pixel separator after every row but the last, and turns raw touches into item, check, radio
 * and button callbacks. setAdapter registers an observer, and both setting the adapter and every
 * change the adapter reports rebuild all rows through loadItemList; the appearance setters call
 * notifyDataSetChanged to ask for that rebuild with new inset, style and font sizes. Touches are
 * handled in onInterceptTouchEvent: the down event records which row, and whether its button, was
 * hit, and the up event toggles check boxes or radio buttons both in the row views and in the
 * adapter before firing the listeners.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

import java.util.ArrayList;

public class NorbemexListView extends LinearLayout {
	
	/**
	 * Holds the rows at even child indexes and the separators at odd ones; it is hidden while the
	 * adapter is empty.
	 */
	private LinearLayout lyShadow = null;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemCheckListener mOnItemCheckListener = null;
    private OnButtonClickListener mOnButtonClickListener = null;
    /**
     * Row index hit by the last down event, or -1 when no row was hit; the up event acts on this
     * row.
     */
    private int mPosition = -1;
    /**
     * True when the last down event landed inside the row's visible button; reset on every
     * getTouchPosition call.
     */
    private boolean bButton = false;
    private NorbemexListViewAdapter listAdapter = null;
    private AdapterDataSetObserver mDataSetObserver = null;
    /**
     * Maps each row index to an id that counts only non-divider rows; divider rows map to -1.
     */
    private ArrayList<Integer> positionList;
	private boolean bInset = true;
	private NorbemexEnumUtil.ListViewStyle style = NorbemexEnumUtil.ListViewStyle.ListView;
	/**
	 * Zero until a positive size is set, since the setters ignore values of zero or below; the
	 * values are passed to the adapter for every row.
	 */
	private float fTextFontSize = 0;
    private float fValueFontSize = 0;
    private float fDividerFontSize = 0;
    
    public interface OnItemClickListener {
        void onItemClick(View view, int position, int id, boolean bDivider);
    }
    public interface OnItemCheckListener {
        void onItemCheck(View view, int id, boolean bOldState, boolean bNewState);
    }
    public interface OnButtonClickListener {
        void onButtonClick(View view, int id);
    }
    
    public NorbemexListView(Context context) {
        super(context);
        initNorbemexListView();
    }
    
    public NorbemexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNorbemexListView();
    }
    
    private void initNorbemexListView() {    	
        lyShadow = new LinearLayout(getContext());
        lyShadow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lyShadow.setOrientation(LinearLayout.VERTICAL);
        addView(lyShadow);
        lyShadow.setVisibility(View.GONE);
        positionList = new ArrayList<Integer>();
    }
    
    public void setInset(boolean bInset) {
    	this.bInset = bInset;
    	if (listAdapter != null)
    		listAdapter.notifyDataSetChanged();
    }
    
    public void setStyle(NorbemexEnumUtil.ListViewStyle style) {
    	this.style = style;
    	if (listAdapter != null)
    		listAdapter.notifyDataSetChanged();
    }
    
    public void setTextFontSize(float fontSize) {
    	if (fontSize > 0) {
    		fTextFontSize = fontSize;
    		if (listAdapter != null)
    			listAdapter.notifyDataSetChanged();
    	}
    }
    
    public void setValueFontSize(float fontSize) {
    	if (fontSize > 0) {
    		fValueFontSize = fontSize;
    		if (listAdapter != null)
    			listAdapter.notifyDataSetChanged();
    	}
    }
    
    public void setDividerFontSize(float fontSize) {
    	if (fontSize > 0) {
    		fDividerFontSize = fontSize;
    		if (listAdapter != null)
    			listAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * A null listener is ignored, so a listener once set cannot be cleared through these setters.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        if (l != null) {
            mOnItemClickListener = l;
        }
    }
    
    public void setOnItemCheckListener(OnItemCheckListener l) {
        if (l != null) {
            mOnItemCheckListener = l;
        }
    }
    
    public void setOnButtonClickListener(OnButtonClickListener l) {
        if (l != null) {
            mOnButtonClickListener = l;
        }
    }
    
    public int getSelectCount() {
    	return (listAdapter == null ? 0 : listAdapter.getSelectCount());
    }
    
    /**
     * Returns the index of the first visible row whose bounds contain the point, or -1 when none
     * does; hidden rows are skipped.
     */
    public int getTouchPosition(int x, int y) {
        int position = -1;
        int count = lyShadow.getChildCount();
        bButton = false;
        Rect frame = new Rect();
        // items sit at even child indexes, separator lines at odd ones
        for (int i = 0; i < count; i = i + 2) {
            final View child = lyShadow.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                	Button btnItem = (Button) child.findViewById(R.id.btnItem);
                	if (btnItem != null && btnItem.getVisibility() == View.VISIBLE) {
                		btnItem.getHitRect(frame);
                        // getHitRect of the button is relative to its parent. Adding the offsets of
                        // every ancestor up to and including the row brings it into the same
                        // coordinates as the row rects.
                        View vAncestor = btnItem;
                        do {
                        	vAncestor = (View) vAncestor.getParent();
                        	frame.offset(vAncestor.getLeft(), vAncestor.getTop());
                        } while (vAncestor != child);
                        if (frame.contains(x, y))
                        	bButton = true;
                	}
                    // Child index i maps to row i / 2, so child 4 is row 2.
                    position = i / 2;
                    break;
                }
            }
        }
        return position;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The row is fixed on the down event and the up position is not checked again, so
                // a press that moves onto another row still acts on the first one.
                mPosition = getTouchPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            	if (mPosition != -1) {
            		// The box on the row is toggled and the new state stored in the adapter; the
            		// listener gets the row's id from positionList rather than the row index.
            		if (listAdapter.isShowCheckBox(mPosition)) {
            			View vChild = lyShadow.getChildAt(mPosition * 2);
            			NorbemexCheckBox chk = (NorbemexCheckBox) vChild.findViewById(R.id.chkItem);
            			boolean bOldState = chk.isChecked();
            			chk.setChecked(!bOldState);
            			listAdapter.setCheckBoxState(mPosition, !bOldState);
            			if (mOnItemCheckListener != null)
            				mOnItemCheckListener.onItemCheck(vChild, positionList.get(mPosition), bOldState, chk.isChecked());
            		}
            		if (listAdapter.isShowRadioButton(mPosition)) {
            			View vChild = lyShadow.getChildAt(mPosition * 2);
            			NorbemexRadioButton rbtn = (NorbemexRadioButton) vChild.findViewById(R.id.rbtnItem);
            			boolean bOldState = rbtn.isChecked();
            			// Pressing an already checked radio button does nothing. Otherwise the
            			// first other checked radio row is cleared, and the loop stops there,
            			// before this one is checked; with 5 rows there are 9 children and i runs
            			// 0 to 4.
            			if (!bOldState) {
            				for (int i = 0; i * 2 < lyShadow.getChildCount(); i++) {
            					if (listAdapter.isShowRadioButton(i)) {
	            					View vOther = lyShadow.getChildAt(i * 2);
	        	        			NorbemexRadioButton rbtnOther = (NorbemexRadioButton) vOther.findViewById(R.id.rbtnItem);
	        	        			if (rbtnOther.isChecked()) {
	        	        				rbtnOther.setChecked(false);
	        	        				listAdapter.setRadioButtonState(i, false);
	        	        				break;
	        	        			}
            					}
            				}
            				rbtn.setChecked(true);
            				listAdapter.setRadioButtonState(mPosition, true);
            				if (mOnItemCheckListener != null)
                				mOnItemCheckListener.onItemCheck(vChild, positionList.get(mPosition), bOldState, rbtn.isChecked());
            			}
            		}
            		// The button callback needs both the down event inside the visible button and
            		// the adapter showing a button for the row.
            		if (bButton) {
            			if (listAdapter.isShowButton(mPosition)) {
            				View vChild = lyShadow.getChildAt(mPosition * 2);
            				if (mOnButtonClickListener != null)
            					mOnButtonClickListener.onButtonClick(vChild, positionList.get(mPosition));
            			}
            		}
            		// Fires on every up event over a row, after any check, radio or button
            		// handling, with both the row index and its id; divider rows pass id -1.
            		if (mOnItemClickListener != null) {
            			View vChild = lyShadow.getChildAt(mPosition * 2);
            			mOnItemClickListener.onItemClick(vChild, mPosition, positionList.get(mPosition), listAdapter.isDivider(mPosition));
            		}
            	}
                break;
            default:
                break;
        }
        // The intercept decision itself is left to the superclass.
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * A null adapter is ignored; the old observer is unregistered first, so changes reported by
     * the old adapter no longer rebuild the rows.
     */
    public void setAdapter(NorbemexListViewAdapter adapter) {
        if (adapter != null) {
        	if (listAdapter != null)
        		listAdapter.unregisterDataSetObserver(mDataSetObserver);
            listAdapter = adapter;
            mDataSetObserver = new AdapterDataSetObserver();
            listAdapter.registerDataSetObserver(mDataSetObserver);
            // The inset style uses its own background and a padding of dpTopx(1) on every side;
            // the plain style has no padding.
            if (bInset) {
            	lyShadow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.listview_inset_bg));
            	int nPadding = NorbemexAppUtil.dpTopx(getContext(), 1);
            	lyShadow.setPadding(nPadding, nPadding, nPadding, nPadding);
            }
            else {
            	lyShadow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.listview_bg));
            	lyShadow.setPadding(0, 0, 0, 0);
            }
            loadItemList();
        }
    }
    
    /**
     * When the adapter is empty, the old rows are not removed but hidden with the container.
     */
    private void loadItemList() {
        if (listAdapter.getCount() > 0) {
            lyShadow.removeAllViews();
            positionList.clear();
            int nPosition = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
            	// Ids count only non-divider rows: divider, item, item, divider, item gives -1, 0,
            	// 1, -1, 2.
            	if (!listAdapter.isDivider(i))
            		positionList.add(nPosition++);
            	else
            		positionList.add(-1);
                View lyItem = listAdapter.getView(i, bInset, style, fTextFontSize, fValueFontSize, fDividerFontSize);
                lyItem.setClickable(true);
                lyShadow.addView(lyItem);
                // A separator follows every row but the last, giving 2n - 1 children for n rows,
                // which is what the i * 2 and i / 2 mappings rely on.
                if (i != listAdapter.getCount() - 1) {
                	LinearLayout lySeparateLine = new LinearLayout(getContext());
                	lySeparateLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                	lySeparateLine.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_15000000));
                    lySeparateLine.setOrientation(LinearLayout.VERTICAL);
                    lyShadow.addView(lySeparateLine);
                }
            }
            lyShadow.setVisibility(View.VISIBLE);
        }
        else {
        	lyShadow.setVisibility(View.GONE);
        }
        requestLayout();
    }
    
    /**
     * Repeats the background and padding choice from setAdapter, so a change made through setInset
     * takes effect on the rebuild the notification triggers.
     */
    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
        	if (bInset) {
            	lyShadow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.listview_inset_bg));
            	int nPadding = NorbemexAppUtil.dpTopx(getContext(), 1);
            	lyShadow.setPadding(nPadding, nPadding, nPadding, nPadding);
            }
            else {
            	lyShadow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.listview_bg));
            	lyShadow.setPadding(0, 0, 0, 0);
            }
            loadItemList();
        }
    }
}
