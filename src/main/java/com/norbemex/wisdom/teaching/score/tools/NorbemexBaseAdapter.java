/*
 * Base list adapter that serves items from a shared list, uses the position as the item id, and
 * inflates the row layout resId only when the list offers no recycled row. Subclasses fill the row
 * in getMyView, which gets either a fresh or a recycled view and so must set every value it shows.
 */
package com.norbemex.wisdom.teaching.score.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：按资源ID生成行视图，子类只填写行内容.
 */
public abstract class NorbemexBaseAdapter extends BaseAdapter {

	// 上下文
	protected Context context;

	// 数据列表
	protected ArrayList<?> list;

	// 行布局资源ID
	protected int resId;

	public NorbemexBaseAdapter(Context context, ArrayList<?> list, int resId) {
		this.context = context;
		this.list = list;
		this.resId = resId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 没有可复用的视图时先生成行布局，再交给子类填写.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot false lets the parent supply the row's layout params while leaving it
			// to the list view to add the row.
			convertView = LayoutInflater.from(context).inflate(resId, parent, false);
		}
		return getMyView(position, convertView, parent, list);
	}

	/** 填写行内容. */
	public abstract View getMyView(int position, View convertView, ViewGroup parent, ArrayList list);
}
