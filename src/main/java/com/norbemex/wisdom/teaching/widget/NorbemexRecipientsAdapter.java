/*
 * Feeds a drop-down of contacts and filters it by phone-number prefix; each contact is a map with
 * "name" and "num" entries. getView renders the current list, mList. The filter copies the first
 * list it sees into mData and always filters from that copy, so a shorter prefix brings earlier
 * matches back. publishResults swaps the filtered list into mList and notifies observers.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带自动提示功能的的群发验证适配器
 */
public class NorbemexRecipientsAdapter extends BaseAdapter implements Filterable {

    private Context context;

    /**
     * Holds the list currently shown, which each filter result replaces.
     */
    private List<HashMap<String, Object>> mList;
    /**
     * Unfiltered copy, made on the first filtering call and not changed afterwards.
     */
    private ArrayList<HashMap<String, Object>> mData;

    private NorbemexFilter mFilter;

    static class ViewHolder {
        public TextView txtContactName;
        public TextView txtContactNum;
    }

    public NorbemexRecipientsAdapter(Context context, List<HashMap<String, Object>> mList) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Each row is inflated once and then reused, with its TextViews cached in the ViewHolder
        // tag so findViewById runs only at inflation.
        if (convertView == null) {
            view = View.inflate(context, R.layout.norbemex_recipients_item_style, null);
            holder = new ViewHolder();
            holder.txtContactName = (TextView) view.findViewById(R.id.txtContactName);
            holder.txtContactNum = (TextView) view.findViewById(R.id.txtContactNum);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> item = mList.get(position);
        // A missing key shows as the text "null", since String.valueOf turns a null object into
        // that string.
        holder.txtContactName.setText(String.valueOf(item.get("name")));
        holder.txtContactNum.setText(String.valueOf(item.get("num")));
        return view;
    }

    /**
     * 下拉提示代码
     */
    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused after that.
        if (mFilter == null) {
            mFilter = new NorbemexFilter();
        }
        return mFilter;
    }

    private class NorbemexFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            if (mData == null) {
                mData = new ArrayList<HashMap<String, Object>>(mList);
            }
            // A null or empty prefix returns the whole unfiltered copy.
            if (constraint == null || constraint.length() == 0) {
                results.values = mData;
                results.count = mData.size();
            } else {
                ArrayList<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

                for (int i = 0; i < mData.size(); i++) {
                    Map<String, Object> result = mData.get(i);
                    // Entries without a number are skipped; the prefix "138" keeps "13800001111"
                    // but not "0138".
                    if (result != null && result.get("num") != null) {
                        if (String.valueOf(result.get("num")).startsWith(constraint.toString())) {
                            itemList.add(result);
                        }
                    }
                }
                results.values = itemList;
                results.count = itemList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mList = (List<HashMap<String, Object>>) results.values;
            // An empty result marks the data invalidated rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // A chosen suggestion becomes its "num" value as text, or an empty string when the
            // value is null.
            return resultValue == null ? "" : String.valueOf(((HashMap<String, Object>) resultValue).get("num"));
        }
    }

}
