/*
 * Abstract base for list adapters that keeps a context, an item list and a row layout id for
 * subclasses, which must supply getView. Count and items come straight from the list, and an
 * item's id is its position.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.content.Context;

import java.util.ArrayList;

/**
 * 列表适配器基类：保存上下文、数据列表和行布局资源ID，子类自行生成行视图.
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

	// 上下文
	protected Context context;

	// 数据列表
	protected ArrayList<?> arrayList;

	// 行布局资源ID
	protected int resId;

	public BaseAdapter(Context context, ArrayList<?> arrayList, int resId) {
		this.context = context;
		this.arrayList = arrayList;
		this.resId = resId;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
