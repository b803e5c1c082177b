/*
 * Supplies a ViewPager with a fixed list of views. Each view appears once, or, in loop mode, the
 * adapter reports Integer.MAX_VALUE pages and maps each page to its position modulo the list size,
 * so the list repeats endlessly.
 */
package com.norbemex.wisdom.teaching.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 继承PagerAdapter，创建适配器
 */
public class NorbemexPagerAdapter extends PagerAdapter {

    private ArrayList<View> viewList;
    private boolean loopSwitch = false;

    public NorbemexPagerAdapter(ArrayList<View> viewList, boolean loopSwitch) {
        this.viewList = viewList;
        this.loopSwitch = loopSwitch;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // In loop mode views are never removed, since one view serves many page positions.
        if (!loopSwitch) {
            // 删除指定页面
            ((ViewPager) container).removeView(viewList.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (loopSwitch) {
            // With three views, position 7 maps to view 1. An exception from addView, such as one
            // thrown when the view is still attached from another position, is ignored and the
            // view is still returned.
            try {
                ((ViewPager) container).addView(viewList.get(position % viewList.size()));
            } catch (Exception e) {

            }
            return viewList.get(position % viewList.size());
        } else {
            // 添加页卡
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }
    }

    @Override
    public int getCount() {
        if (loopSwitch) {
            // 循环模式下返回最大值
            return Integer.MAX_VALUE;
        } else {
            // 返回页卡的数量
            return viewList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void setLoopSwitch(boolean loop) {
        loopSwitch = loop;
    }

    /**
     * Returns the real number of views, which getCount hides in loop mode.
     */
    public int getItemCount() {
        return viewList.size();
    }
}
