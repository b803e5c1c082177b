/*
 * Builds a widget around a RadarView held in an inflated layout. getView inflates the layout,
 * sizes it to the screen width with a height of two thirds of that and a 15dp top margin, sets the
 * radar to the personal view on white, and creates an empty list. loadData forwards data to the
 * radar only once getView has created it.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

import java.util.ArrayList;

public class ScoreDdetailsRadarCharView extends NorbemexBaseWidget {
	private LinearLayout ly_text_dec;
	private ImageView iv_toRight;
	protected View retView;
	private ArrayList<KnowledgePointRespone> responseList;
	private RadarView radarView;
	private int height = 0;

	public ScoreDdetailsRadarCharView(Activity activity) {
		super(activity);
		// For example, a 1080 px wide screen gives a height of 720.
		height = DeviceUtil.getScreenWidth(activity) * 2 / 3;
	}

	public View getView() {
		LinearLayout.LayoutParams lpColumnChart = new LinearLayout.LayoutParams(
				DeviceUtil.getScreenWidth(activity), height);
		retView = activity.getLayoutInflater().inflate(
				R.layout.score_details_chart_radarchar, null);
		radarView = (RadarView) retView.findViewById(R.id.chart);
		radarView.setViewType(2);//设置展示个人的视图
		radarView.setViewBgColor(Color.WHITE);//设置背景颜色
		lpColumnChart.setMargins(0, NorbemexAppUtil.dpTopx(activity, 15f), 0, 0);
		retView.setLayoutParams(lpColumnChart);
		radarView.setClickable(true);
		iv_toRight = (ImageView) retView.findViewById(R.id.iv_to_right);
		ly_text_dec = (LinearLayout) retView.findViewById(R.id.ly_text_dec);
		// Replaces any list stored by an earlier loadData, and the radar isn't given it.
		responseList = new ArrayList<KnowledgePointRespone>();
		return retView;
	}

	/**
	 * Appends to responseList without calling RadarView.loadData, so no redraw is requested.
	 */
	public void addData(KnowledgePointRespone info) {
		responseList.add(info);
	}

	public void loadData(ArrayList<KnowledgePointRespone> list) {
		this.responseList = list;
		// Before getView the radar is null, so the list is only stored.
		if(this.radarView != null){
			radarView.loadData(list);	
		}
	}

	public View getRetView() {
		return retView;
	}

	public RadarView getchartView() {
		return radarView;
	}
}
