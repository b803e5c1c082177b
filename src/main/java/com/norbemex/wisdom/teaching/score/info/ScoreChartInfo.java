/*
 * Holds one chart data point: a chart type from NorbemexEnumUtil plus x and y values and names as
 * strings.
 */
package com.norbemex.wisdom.teaching.score.info;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/** 成绩图表的一个数据点. */
public class ScoreChartInfo {
	/**
	 * Unlike the string fields, which start empty, the chart type stays null until setChartType is
	 * called.
	 */
	private NorbemexEnumUtil.ChartType chartType;
	private String xData = "";
	private String yData = "";
	private String xName = "";
	private String yName = "";

	public ScoreChartInfo() {
	}

	public void setChartType(NorbemexEnumUtil.ChartType chartType) {
		this.chartType = chartType;
	}

	public String getxData() {
		return xData;
	}

	public void setxData(String xData) {
		this.xData = xData;
	}

	public String getyData() {
		return yData;
	}

	public void setyData(String yData) {
		this.yData = yData;
	}

	public void setxName(String xName) {
		this.xName = xName;
	}

	public void setyName(String yName) {
		this.yName = yName;
	}
}
