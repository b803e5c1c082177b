/*
 * Adapts rows for a table with frozen leading columns, where each row maps keys "column0",
 * "column1", … to style objects that give text, colour and width. The first nFixedColumnCount
 * columns go into lyFixedColumn and the rest into lyDataColumn. Their TextViews are created once
 * when a row view is inflated and are kept in a ViewHolder for reuse. Recycled views keep the
 * children they were built with, so set the fixed count before rows are first shown, and give
 * every row the same number of columns.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewHeadAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> mItemList;
    private Context mContext;
    private int nFixedColumnCount = 1;

    public ListViewHeadAdapter(Context context, ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> itemList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemList = itemList;
    }

    public void setFixedColumnCount(int nFixedColumnCount) {
        this.nFixedColumnCount = nFixedColumnCount;
    }

    public int getCount() {
        return mItemList.size();
    }

    public HashMap<String, NorbemexHSListViewDataStyles> getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.norbemex_head_listview_item, null);

            holder.lyFixedColumn = (LinearLayout) convertView
                    .findViewById(R.id.lyFixedColumn);
            // Child counts are fixed here from the fixed count and the size of the row being
            // bound; later rows reuse them unchanged.
            for (int i = 0; i < nFixedColumnCount; i++) {
                TextView txtFixedColumn = new TextView(mContext);
                txtFixedColumn.setSingleLine(true);
                txtFixedColumn.setEllipsize(TextUtils.TruncateAt.END);
                int nPadding = NorbemexAppUtil.dpTopx(mContext, 5f);
                txtFixedColumn.setPadding(nPadding, nPadding, nPadding,
                        nPadding);
                txtFixedColumn.setTextSize(15f);
                holder.lyFixedColumn.addView(txtFixedColumn);
            }

            holder.lyDataColumn = (LinearLayout) convertView
                    .findViewById(R.id.lyDataColumn);
            // For example, a row of 5 columns with a fixed count of 2 gets 2 fixed and 3 data
            // TextViews.
            for (int i = nFixedColumnCount; i < mItemList.get(position).size(); i++) {
                TextView txtDataColumn = new TextView(mContext);
                txtDataColumn.setSingleLine(true);
                txtDataColumn.setEllipsize(TextUtils.TruncateAt.END);
                int nPadding = NorbemexAppUtil.dpTopx(mContext, 5f);
                txtDataColumn.setPadding(nPadding, nPadding, nPadding,
                        nPadding);
                txtDataColumn.setTextSize(15f);
                holder.lyDataColumn.addView(txtDataColumn);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, since a recycled view may come from a row of the other parity; even
        // rows use selector1 and odd rows selector2.
        if (position % 2 == 0) {
            convertView
                    .setBackgroundResource(R.drawable.norbemex_hs_listview_item_selector1);
        } else {
            convertView
                    .setBackgroundResource(R.drawable.norbemex_hs_listview_item_selector2);
        }

        // 修改列的显示值
        for (int i = 0; i < mItemList.get(position).size(); i++) {

            // Keys must run without gaps from column0 to columnN-1, where N is the row's size.
            NorbemexHSListViewDataStyles dataStyle = mItemList.get(position).get(
                    "column" + i);
            if (i < nFixedColumnCount) {
                TextView txtFixedColumn = (TextView) holder.lyFixedColumn
                        .getChildAt(i);
                txtFixedColumn.setText(dataStyle.getText());
                txtFixedColumn.setTextColor(dataStyle.getColor());
            } else {
                TextView txtDataColumn = (TextView) holder.lyDataColumn
                        .getChildAt(i - nFixedColumnCount);
                txtDataColumn.setText(dataStyle.getText());
                txtDataColumn.setTextColor(dataStyle.getColor());
                // Only data columns get an explicit width; fixed columns keep their natural size.
                txtDataColumn.setWidth(dataStyle.getWidth());
            }
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout lyFixedColumn;
        LinearLayout lyDataColumn;
    }

}
