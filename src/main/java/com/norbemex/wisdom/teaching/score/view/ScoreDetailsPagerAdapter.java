/*
 * Supplies a fixed list of page views to a ViewPager, either once each or repeated without end
 * when loopSwitch is on. In loop mode getCount reports Integer.MAX_VALUE and each position maps to
 * viewList[position % size], so one View stands for many positions. Each page's key is the View
 * itself, which isViewFromObject compares by identity.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ScoreDetailsPagerAdapter extends PagerAdapter {

	  private ArrayList<View> viewList;
	  private boolean loopSwitch = false;
	  
	    public ScoreDetailsPagerAdapter(ArrayList<View> viewList, boolean loopSwitch){
	        this.viewList = viewList;
	        this.loopSwitch = loopSwitch;
	    }

    // ==========================================================
    // Methods from SuperClass/Interfaces
    // ==========================================================
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        
        // In loop mode views are never removed, because the same View instance also serves other
        // positions.
        if(!loopSwitch){
            ((ViewPager)container).removeView(viewList.get(position));
        }
        
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        if(loopSwitch){
            // Position 7 with 3 views maps to view 1. If that view is already attached, addView
            // fails and the catch ignores it. An empty list makes the modulo at the return throw
            // ArithmeticException, so loop mode needs at least one view.
            try{
                ((ViewPager)container).addView(viewList.get(position % viewList.size()));
            } catch (Exception e){
                
            }
            
            return viewList.get(position % viewList.size());
        } else {
            ((ViewPager)container).addView(viewList.get(position));
            
            return viewList.get(position);
        }
        
    }

    @Override
    public int getCount() {
        
        if(loopSwitch){
            // Reports the largest possible count, so swiping never reaches an end.
            return Integer.MAX_VALUE;
        } else {
            return viewList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        
        return arg0 == arg1;
    }
    
    // ==========================================================
    // Methods
    // ==========================================================
    
    public void setLoopSwitch(boolean loopSwitch){
        // ViewPager throws IllegalStateException when the count changes without
        // notifyDataSetChanged, so a change made after the adapter is set needs that call.
        this.loopSwitch = loopSwitch;
    }
    
	public int getItemCount() {

		// Always the real number of views, whatever getCount reports in loop mode.
		return viewList.size();
	}
}
