/*
 * Wraps a hellocharts line chart in an inflated layout for the score details screen. getView
 * inflates the layout, sizes it to the screen width by the stored height, finds the chart and
 * creates the empty data list, so it must run before addData, clearData, refreshData or any setter
 * that touches the chart. Callers fill the list with addData and then call refreshData, which
 * turns each entry into one point and one bottom-axis label and hands a single line to the chart.
 * generateValues fills a table with random values, generateData plots that table as sample lines,
 * and resetViewport fixes the visible range to match it.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.score.info.ScoreChartInfo;
import com.norbemex.wisdom.teaching.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 描    述:成绩详情里的折线图
 */
public class ScoreDetailsLineChartView extends NorbemexBaseWidget {
    
    /**折线图*/
    private LineChartView lineChart;
    /**布局*/
    private View retView;
    /**图片*/
    private ImageView iv_toRigt;
    /**文本的线性布局*/
    private LinearLayout ly_text_dec;
    /**数据*/
    private LineChartData lineData;
    /**一条线*/
    private Line line;
    /**线数量*/
    private int numberOfLines = 1;
    /**
     * Sizes the first dimension of randomNumbersTab; generateValues fills all 4 rows, while
     * generateData plots only the first numberOfLines of them.
     */
    private int maxNumberOfLines = 4;
    /**点数量*/
    private int numberOfPoints = 12;
    /**形状*/
    private ValueShape shape = ValueShape.CIRCLE;
    /**坐标数组*/
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    /**是否显示数值标签*/
    private boolean hasLabels = true;
    
    /**图表数据列表*/
    private ArrayList<ScoreChartInfo> chartInfoList;
    /**新设置的高度*/
    private int height = 0;
    
    public ScoreDetailsLineChartView(Activity activity){
        super(activity);
        // Default height is two thirds of the screen width, for example 720 px on a 1080 px wide
        // screen.
        height = DeviceUtil.getScreenWidth(activity)*2/3;
    }
    
   /**
    * 描    述：给新定义的高度赋值
    * 方 法 名：setHeight
    * 参    数：@param height
    * 返 回 值：void
    */
    public void setHeight(int height) {
    	// Only the layout params built by a later getView call use this value; a view that getView
    	// has already returned keeps its size.
    	this.height = height;
    }
    /**
     * 描    述：为lineChart设置背景颜色
     * 方 法 名：setBackgroundColor
     * 参    数：@param backgroundColor  Color.parseColor("#979ea3")
     * 返 回 值：void
     */
    public void setBackgroundColor(String backgroundColor){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // lineChart is null until getView has run.
        lineChart.setBackgroundColor(Color.parseColor(backgroundColor));
    }
    /**
     * 描    述：清楚数据
     * 方 法 名：clearData
     * 返 回 值：void
     */
    public void clearData() {
        // Followed by refreshData, this leaves the chart with one line that has no points and an x
        // axis with no labels.
        chartInfoList.clear();
    }

    /**
     * 描    述：添加数据
     * 方 法 名：addData
     * 参    数：@param chartInfo
     * 返 回 值：void
     */
    public void addData(ScoreChartInfo chartInfo) {
        chartInfoList.add(chartInfo);
    }
    
    /**
     * 描    述：刷新数据
     * 方 法 名：refreshData
     * 返 回 值：void
     */
    public void refreshData() {
        
        ArrayList<Line> lines = new ArrayList<Line>();
        ArrayList<PointValue> values = new ArrayList<PointValue>(); 
        List<AxisValue> mAxisXValues = new ArrayList<AxisValue>(); 
        
        // The list index j, not a count of kept entries, becomes the x coordinate. Entries with y
        // values "", "80" and "90" give points at x=1 and x=2, with their labels at 1 and 2,
        // leaving x=0 empty.
        for(int j=0; j < chartInfoList.size(); j++){  
            
            // A y value that is neither empty nor a number makes Float.valueOf throw
            // NumberFormatException and aborts the refresh before the chart is touched.
            ScoreChartInfo info = chartInfoList.get(j);  
            
            //屏蔽掉空数据
            if(info.getyData().equals("")){
            	continue;
            }
            
            // 图表的每个点的显示  
            values.add(new PointValue(j, Float.valueOf(info.getyData())));  
            // x轴的标签  
            mAxisXValues.add(new AxisValue(j).setLabel(info.getxData()));  
        }
        
            // All kept points go into a single line drawn in the first palette colour, with
            // straight segments, visible points and no fill.
            line = new Line(values);
            line.setColor(ChartUtils.COLORS[0]);
            line.setShape(shape);
            line.setCubic(false);
            line.setFilled(false);
            // Reads the flag at refresh time, so setHasLabels must be called before refreshData to
            // have an effect.
            if (hasLabels) {
                line.setHasLabels(true);
            } else {
                line.setHasLabels(false);
            }
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);
        // A new LineChartData is built on every refresh, so the axes and settings below are
        // applied afresh each time rather than carried over.
        lineData = new LineChartData(lines);
            Axis axisX = new Axis().setHasLines(true);
            Axis axisY = new Axis().setHasLines(true);
            
            // Axis titles come from string resources through Tools.getResString.
            axisX.setName(Tools.getResString(R.string.lineChart_date));
            // The x axis shows only the labels given here, each at the same x as its point, so
            // skipped entries also get no label.
            axisX.setValues(mAxisXValues);
            axisY.setName(Tools.getResString(R.string.lineChart_jibai));
            lineData.setAxisXBottom(axisX);
            lineData.setAxisYLeft(axisY);
            lineData.setValueLabelsTextColor(Color.parseColor("#cd783f"));
            lineData.setValueLabelBackgroundEnabled(false);
            
            lineData.setBaseValue(Float.NEGATIVE_INFINITY);
            
        // If the layout holds no chart, the built data stays in lineData and only a log line is
        // written.
        if(lineChart != null){
            lineChart.setLineChartData(lineData);
        }else {
            Log.i("tag","lineChart 为空");
        }
    }
    
    @Override
    public View getView(){
        // The view spans the full screen width, and its height is whatever the height field holds
        // when getView runs.
        LinearLayout.LayoutParams lpLineChart =  new  LinearLayout.LayoutParams( 
                DeviceUtil.getScreenWidth(activity), height);  
        // Inflating with a null parent means the layout's own root size is not applied, so
        // setLayoutParams below supplies the size.
        retView = activity.getLayoutInflater().inflate(R.layout.score_details_trend_linechart_view, null);
        //获取折线图
        lineChart = (LineChartView)retView.findViewById(R.id.lineChart);
        retView.setLayoutParams(lpLineChart);
        
        iv_toRigt = (ImageView) retView.findViewById(R.id.iv_to_right);
        ly_text_dec = (LinearLayout) retView.findViewById(R.id.ly_text_dec);
        
        // Each call inflates a new layout and creates a new list, so data added before a second
        // call is dropped and the fields point to the newest views.
        chartInfoList = new ArrayList<ScoreChartInfo>();
        
        return retView;
    }
    /**
     * 描    述：设置lineChar的布局
     * 方 法 名：setLineChartLayoutParams
     * 参    数：@param layoutParams
     * 返 回 值：void
     */
    public void setLineChartLayoutParams(ViewGroup.LayoutParams layoutParams){
        // Sizes only the chart inside the layout; retView keeps the params set in getView.
        lineChart.setLayoutParams(layoutParams);
    }
    /**
     * 描    述：给lineChart设置背景颜色
     * 方 法 名：setLineChartBackground
     * 参    数：@param backgroung
     * 返 回 值：void
     */
    public void setLineChartBackground(String backgroung){
        lineChart.setBackgroundColor(Color.parseColor(backgroung));
    }
    
    /**
     * 描    述：是否隐藏’圆点‘下的，所有详情的区域
     * 方 法 名：setLyTextDecGone
     * 参    数：@param flag
     * 返 回 值：void
     */
    public void setLyTextDecGone(boolean flag){
        // Only hides the area. Passing false leaves its visibility unchanged, so this method
        // cannot show it again.
        if(flag){
            ly_text_dec.setVisibility(View.GONE);
        }
    }
    
    /**
     * 描    述：设置是否显示数值标签
     * 方 法 名：setHasLabels
     * 参    数：@param flag
     * 返 回 值：void
     */
    public void setHasLabels(boolean flag){
        // Takes effect the next time refreshData builds the line.
        hasLabels = flag;
    }
    //硬编码测试的数据
    private void generateData() {
        // Builds numberOfLines lines of numberOfPoints points each from randomNumbersTab. Any cell
        // that generateValues has not filled yet plots as 0.
        ArrayList<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            ArrayList<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                PointValue pointValue = new PointValue();
                
                pointValue.setLabel(randomNumbersTab[i][j]+"%");
                pointValue.set(j, randomNumbersTab[i][j]);
                
                //PointValue就是一个点
                values.add(new PointValue(j, randomNumbersTab[i][j]));
            }

            // Line i takes palette colour i and uses the same shape and label settings as
            // refreshData.
            line = new Line(values);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(shape);
            line.setCubic(false);
            line.setFilled(false);
            if (hasLabels) {
                line.setHasLabels(true);
            } else {
                line.setHasLabels(false);
            }
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);
        }
        
        lineData = new LineChartData(lines);
        
            Axis axisX = new Axis().setHasLines(true);
            Axis axisY = new Axis().setHasLines(true);
            lineData.setAxisXBottom(axisX);
            lineData.setAxisYLeft(axisY);
            lineData.setValueLabelsTextColor(Color.parseColor("#cd783f"));
            lineData.setValueLabelBackgroundEnabled(false);
            
            // Sends the data to the chart the same way refreshData does, and only logs if the
            // layout has no chart.
            lineData.setBaseValue(Float.NEGATIVE_INFINITY);
            
        if(lineChart != null){
            lineChart.setLineChartData(lineData);
        }else {
            Log.i("tag","lineChart 为空");
        }
    }
    
    private void generateValues() {

        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                // Math.random() returns a value in [0, 1), so each cell falls in [0, 100).
                randomNumbersTab[i][j] = (float) Math.random() * 100f;
            }
        }

    }
    
    /**
     * Needs lineChart from getView, because getMaximumViewport is read first.
     */
    private void resetViewport() {
        // Reset viewport height range to (0,100)
        final Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        // Points sit at x = 0..numberOfPoints-1, so 12 points give a range of 0 to 11, and y is
        // fixed to the 0..100 range that generateValues produces.
        v.right = numberOfPoints - 1;
        lineChart.setMaximumViewport(v);
        // Setting both the maximum and the current viewport shows the whole fixed range with no
        // zoom.
        lineChart.setCurrentViewport(v);
    }
    /**
     * 描    述：获得LineChar所在的View
     * 方 法 名：getchartView
     * 参    数：@return
     * 返 回 值：LineChartView
     */
    public LineChartView getchartView(){
        // Null until getView has run.
        return lineChart;
    }
    /**
     * 描    述：获得父控件
     * 方 法 名：getPaterView
     * 参    数：@return
     * 返 回 值：View
     */
    public View getPaterView(){
        // Returns the layout built by the most recent getView call, or null before the first call.
        return retView;
    }
}
