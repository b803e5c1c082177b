/*
 * Shows the score distribution for one request as a column chart, a pie chart and a legend with
 * one row per section. onCreate binds the views, copies cmd, action and parameter from the
 * launching intent into the request, then starts a LoadDataTask. The task reads the distribution
 * CSV and hands the list under key 0 back through loadDataInfo, which draws all three views in
 * turn. The column pass fills colorList with one colour per section, and the pie and legend passes
 * read that list by position, so the column pass has to run first. Template attributes from the
 * task fill the header text views, while refresh, pause and resume cancel or restart the task.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.ScoreDisCsvInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * 绘制成绩的分布.饼状图和柱状图
 *
 */
public class DetailsStatisticsFragment extends NorbemexActivity implements View.OnClickListener{
	
	/**
	 * X-axis labels, one per section at positions 0, 1, 2 and so on; cleared and rebuilt on every
	 * column-chart load.
	 */
	private List<AxisValue> axisValues = new ArrayList<AxisValue>(); // X轴数据集合
	/**
	 * Filled from the intent in initRequest and passed to every LoadDataTask; refresh also passes
	 * it to delRequestCache.
	 */
	private UIShowRequest request = new UIShowRequest();
	private ColumnChartView lineChart;// 柱状图
	private ColumnChartData lineData;// 柱状图所需的数据
	/**
	 * Replaced as a whole by each completed load; each entry becomes one column, one pie slice and
	 * one legend row.
	 */
	private ArrayList<ScoreDisCsvInfo> scoreDisList = new ArrayList<ScoreDisCsvInfo>();
	
	private PieChartView pieChart;// 饼状图的声明
	private PieChartData pieData;// 饼状图所需的数据
	
	private ImageButton btnRefresh;
	private LoadDataTask loadDataTask;
	
	private LinearLayout ll_examplechar;
	
	/**
	 * Holds one colour per section in list order; loadColumnChartData writes it and the pie and
	 * legend passes read it by index.
	 */
	private ArrayList<Integer> colorList = new ArrayList<Integer>();
	private TextView tv_legend, tv_title_data, tv_pingJunFen, tv_deFen, tv_proportion;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.score_details_statistics_fragment);
		// Views must be bound and the request filled before showCsvData, since the task needs the
		// request and its callbacks write into these views.
		initView();
		initRequest();
		showCsvData();
	}
	
	private void initView() {
		View titleTemplate = findViewById(R.id.title_template);
		btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		TextView titleTextView = (TextView) titleTemplate.findViewById(R.id.txtTitle);
		titleTextView.setText(Tools.getResString(R.string.details_solumnchart_title));
		
		View btnBack = titleTemplate.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		tv_legend = (TextView)findViewById(R.id.tv_legend);
		tv_title_data = (TextView)findViewById(R.id.tv_title_data);
		tv_pingJunFen = (TextView)findViewById(R.id.tv_pingJunFen);
		tv_deFen = (TextView)findViewById(R.id.tv_deFen);
		tv_proportion = (TextView)findViewById(R.id.tv_proportion);
		
		// The column chart is as wide as the screen and two thirds as tall, so a 1080 px wide
		// screen gives 720 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtil.getScreenWidth(context), 
				DeviceUtil.getScreenWidth(context) * 2 / 3);
		lineChart = (ColumnChartView) findViewById(R.id.line_chart);
		lineChart.setLayoutParams(params);
		
		pieChart = (PieChartView)findViewById(R.id.pie_chart);
		
		ll_examplechar = (LinearLayout)findViewById(R.id.ll_examplechar);
	}
	
	private void initRequest() {
		
		// A missing extra leaves the matching request field null.
		String cmd = getIntent().getStringExtra("cmd");
		String action = getIntent().getStringExtra("action");
		String parameter = getIntent().getStringExtra("parameter");
		request.setCommand(cmd);
		request.setAction(action);
		request.setParameter(parameter);
	}
	
	private void showCsvData() {
		loadDataTask = (LoadDataTask) new LoadDataTask(
				DetailsStatisticsFragment.this, request);
		loadDataTask.execute();
	}
	
	/**
	 * Runs on every completed load, so each of the three views is rebuilt from the current
	 * scoreDisList.
	 */
	private void loadData(){
		loadColumnChartData();
		loadPieChartData();
		loadExampleCharData();
	}
	
	// 加载柱状图数据
	private void loadColumnChartData(){
		lineChart.setValueSelectionEnabled(true);
		// Gives each section its X position, which matches its column's place in the list.
		int index = 0;
		
		// Cleared so that a refresh does not append to the previous load's labels and colours.
		axisValues.clear();
		colorList.clear();
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		
		for (ScoreDisCsvInfo info : scoreDisList) {

			// 设置x轴坐标
			AxisValue axisValue = new AxisValue(index,
					info.getScoreSection().toCharArray());
			axisValues.add(axisValue);			
			
			// With one subcolumn per section, exactly one colour is added to colorList for each
			// entry, which keeps colorList aligned by index with scoreDisList.
			int numSubcolumns = 1;	// 设置每个有多少个子栏
			values = new ArrayList<SubcolumnValue>();
			for (int i = 0; i < numSubcolumns; ++i) {
				// The colour comes from the section's lower bound, so sections in the same
				// ten-point band share a colour; pNumber is then parsed as a float, and a
				// non-numeric count throws NumberFormatException.
				int color = getColors(info.getScoreSection());
					
				// 设置 Y轴坐标，给入的是 float类型的值，所以进行类型转换
				values.add(new SubcolumnValue(
						Float.valueOf(info.getpNumber()).floatValue(),
						color));

				colorList.add(color);
				// 设置图例背景色
				if ("Y".equals(info.getSelf())) {
					// The legend swatch takes the colour of the row flagged "Y", and if several
					// rows are flagged the last one wins; the cast requires tv_legend's background
					// to be a GradientDrawable.
					GradientDrawable gradientDrawable =  (GradientDrawable)tv_legend.getBackground();
					gradientDrawable.setColor(color);
				}
			}

			Column column = new Column(values);
			column.setHasLabels(true); // hasLabels ：设置是否显示坐标数值
			// 其余设置默认
			
			if ("Y".equals(info.getSelf())){
				column.setHasLabelsOnlyForSelected(true); // hasLabelsOnlyForSelected
				// ：只有点击的时候坐标数值才会显示
			}
			else{
				column.setHasLabelsOnlyForSelected(true); // hasLabelsOnlyForSelected
				// ：只有点击的时候坐标数值才会显示
			}
			columns.add(column);
			index ++;
		}
		// One Column per section, in scoreDisList order.
		lineData = new ColumnChartData(columns);

		Axis axisX = new Axis();
		// Auto-generation is off, so the axis shows only the section labels at their indexes, not
		// numeric ticks.
		axisX.setAutoGenerated(false);
		axisX.setValues(axisValues);	// 设置x轴坐标所标的点的个数
		axisX.setTextColor(Color.WHITE);

		Axis axisY = new Axis().setHasLines(true);
		axisY.setTextColor(Color.WHITE);
		
		axisX.setName(Tools.getResString(R.string.solumnchart_score));
		axisY.setName(Tools.getResString(R.string.solumnchart_number));

		lineData.setAxisXBottom(axisX);
		lineData.setValueLabelsTextColor(Color.WHITE);
		lineData.setValueLabelBackgroundEnabled(false);	// off : transparent,样式
		// Automatic选上后数值会根据背景自动换色，背景深数值为白色，背景浅色数值为黑色
		// 如果分不清颜色再看其他的样式，此处为默认背景点击后数值颜色为白色
		lineData.setValueLabelBackgroundAuto(false);
		lineData.setAxisYLeft(axisY);	// Y轴在左边
		lineChart.setColumnChartData(lineData);

		lineChart.setSelected(true);
		
		
	}
	
	/**
	 * Draws random colours from ChartUtils until one is not yet in colorList. After 52 draws (i
	 * from 0 to 51) it returns the last pick even if that colour is already used.
	 */
	private int getColor(){
		int i = 0;
		while(true){
			int color = ChartUtils.pickColor();
			boolean flag = true;
			for (int c : colorList) {
				if(c == color){
					flag = false;
				}
			}
			if(flag || i > 50){
				return color;
			}
			i ++;
		}
	}

	/**
	 * Maps a section string to a fixed palette entry. The lower bound before the "~" is read as an
	 * integer, then divided by 10. For example, "0~10" gives index 0, and "60~70" gives index 6.
	 * Any index of 20 or more falls back to the last colour. A lower bound with non-digit
	 * characters throws NumberFormatException.
	 */
	private int getColors(String ScoreSection){
		
		// A string without "~" is parsed whole, so "85" gives index 8.
		int i = Integer.parseInt(ScoreSection.split("~")[0].trim())/10;
		int intColor;
		String[] colorList = new String[]{
				"#FF0000","#FF6A6A","#DDA0DD","#c55ae0","#9400d3",
				"#87cefa","#1e90ff","#0079a1","#7fffd4","#00fa9a",
				"#00FFFF","#00bfff","#B3EE3A","#00CD00","#008B45",
				"#ffff5a","#FFFF00","#ffa54f","#EE7600","#CD3700"};
		if(i < colorList.length){
			intColor = Color.parseColor(colorList[i]);
		} 
		else {
			intColor = Color.parseColor(colorList[colorList.length-1]);
		}
		
		return intColor;
	}
	
	private void loadPieChartData(){
		// A fill ratio of 1.0 lets the pie take the whole view.
		pieChart.setCircleFillRatio(1.0f);
		
		List<SliceValue> values = new ArrayList<SliceValue>();
		int index = 0;
		// Each slice is sized by the section's head count, so counts 5 and 15 cover 25% and 75% of
		// the circle. The colour is taken from colorList by position, so each slice matches its
		// column.
		for (ScoreDisCsvInfo info : scoreDisList) {
			SliceValue sliceValue = new SliceValue(
					Float.valueOf(info.getpNumber()).floatValue(),
					colorList.get(index).intValue()); 
			values.add(sliceValue);
			index ++;
		}
		
		pieData = new PieChartData(values);
		pieData.setHasLabels(false); // 不显示数据
		pieData.setHasLabelsOnlyForSelected(true); // 只处理选中的显示
		pieData.setHasLabelsOutside(false); // 数据不在外面显示
		// The centre circle turns the pie into a ring.
		pieData.setHasCenterCircle(true);
		pieChart.setPieChartData(pieData);
	}
	
	
	private void loadExampleCharData(){
		// Emptied first so that a reload replaces the rows instead of appending to them.
		ll_examplechar.removeAllViews();
		int index = 0;
		for (ScoreDisCsvInfo info : scoreDisList) {
			LinearLayout linearLayout = new LinearLayout(context);
			TextView tv_scoreSection = new TextView(context);
			TextView tv_pNumber = new TextView(context);
			TextView tv_ratio = new TextView(context);
			
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Rows are spaced 5 dp apart vertically.
			llParams.setMargins(0 ,Tools.dpToPx(5) ,0 ,0);
			
			linearLayout.setLayoutParams(llParams);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(Tools.dpToPx(5) ,0 ,0 ,0);
					
			// The swatch uses the same colour as the section's column and slice.
			tv_scoreSection.setBackgroundColor(colorList.get(index).intValue());
			tv_scoreSection.setWidth(Tools.dpToPx(40));
			tv_scoreSection.setTextColor(Color.WHITE);
			tv_scoreSection.setGravity(Gravity.CENTER);
			tv_scoreSection.setPadding(Tools.dpToPx(3),Tools.dpToPx(3),Tools.dpToPx(3),Tools.dpToPx(3));
			tv_scoreSection.setText(info.getScoreSection());
			
			tv_pNumber.setText(info.getpNumber() + "人");
			tv_ratio.setText("占比" + info.getRatio());
			tv_pNumber.setTextColor(Color.BLACK);
			tv_ratio.setTextColor(Color.BLACK);

			linearLayout.addView(tv_scoreSection, tvParams);
			linearLayout.addView(tv_pNumber, tvParams);
			linearLayout.addView(tv_ratio, tvParams);
			// The row flagged "Y" gets a 15 dp icon appended after the ratio text.
			if ("Y".equals(info.getSelf())){
				LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(Tools.dpToPx(15), Tools.dpToPx(15));

				ImageView ivHead = new ImageView(context);

				ivParams.setMargins(Tools.dpToPx(5) ,0 ,0 ,0);
				ivHead.setLayoutParams(ivParams);
				ivHead.setImageResource(R.drawable.me_legend);
				ivHead.setScaleType(ImageView.ScaleType.FIT_CENTER);
				linearLayout.addView(ivHead); 
			}
			ll_examplechar.addView(linearLayout);
			
			index ++;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:			
			// The cache entry for this request is deleted before the new task starts. A running
			// task is cancelled first, so only the new task delivers its result.
			SQLiteDBUtil.getInstance(context).delRequestCache(request);
			if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(true);
			}
			loadDataTask = (LoadDataTask) new LoadDataTask(
					DetailsStatisticsFragment.this, request);
			loadDataTask.execute();
			break;
		}
	}
	
	@Override
	public void onPause() {
		// Cancelling on pause stops a running load; onResume sees the cancelled task and starts a
		// fresh one.
		if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A load cancelled by onPause is started again here.
		if (loadDataTask != null && loadDataTask.isCancelled()) {
			showCsvData();
		}
	}
	
	/**
	 * Supplies the CSV parser and the result handling, while AppUIShowTask drives when each of
	 * them is called.
	 */
	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}
		@Override
		protected List<?> readDataInfoCsv(String filePath, int clsType) {
			// clsType is ignored, and every file goes through the score-distribution reader.
			return AppCSVFileReader.readScoreDisCsv(filePath);
		}
		@Override
		protected void loadDataInfo(final Map<Integer, List<?>> tempDataList) {
			// Only the list under key 0 is used, and the cast expects the reader to return an
			// ArrayList of ScoreDisCsvInfo; the field is reassigned, not filled in place.
			scoreDisList = (ArrayList<ScoreDisCsvInfo>) tempDataList.get(0);
			loadData();
		}
		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			// Only four known keys set header fields; every attribute, matched or not, is still
			// passed to the base class afterwards.
			if (templateAttrCsvInfo.getKey().equals("考试名称")){
				tv_title_data.setText(templateAttrCsvInfo.getValue());
			}
			else if (templateAttrCsvInfo.getKey().equals("班级均分")){
				tv_pingJunFen.setText(templateAttrCsvInfo.getValue());
			}
			else if (templateAttrCsvInfo.getKey().equals("个人得分")){
				tv_deFen.setText(templateAttrCsvInfo.getValue());
			}
			else if (templateAttrCsvInfo.getKey().equals("击败")){
				tv_proportion.setText(templateAttrCsvInfo.getValue());
			}
			super.loadTemplateAttrInfo(templateAttrCsvInfo);
		}
		
	}
	
}
