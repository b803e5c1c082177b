/*
 * Answers the Pullable checks for a ListView from its scroll position, so a pull can start only
 * when the list sits exactly at its top or bottom edge.
 */
package com.norbemex.wisdom.teaching.widget.pulltoref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/*
 * 可拉动的ListView：滚到顶可以下拉，滚到底可以上拉
 */
public class PullableListView extends ListView implements Pullable {

	// 是否允许上拉加载
	private boolean bCanPullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置是否允许上拉加载.
	 */
	public void setCanPullUp(boolean canPullUp) {
		this.bCanPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		// 没有数据时也可以下拉刷新
		if (getCount() == 0) {
			return true;
		}
		// Pull-down needs adapter position 0 shown with its top not above the list's top edge.
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		// setCanPullUp(false) turns off pull-up regardless of scroll position.
		if (!bCanPullUp || getCount() == 0) {
			return false;
		}
		// Children hold only the visible rows, so the last row's child index is last minus first;
		// for example, positions 10 to 17 give child 7.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getHeight();
	}
}
