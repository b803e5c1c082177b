/*
 * Shows a score trend for one request as a single line chart above a list with one row per exam.
 * onCreate binds the views and attaches the adapter to scorigTrendList, fills the request from the
 * intent's cmd, action and parameter, starts a LoadDataTask and fixes the chart viewport. When the
 * task delivers, loadDataInfo copies the parsed rows into that same list, and loadData redraws the
 * chart and notifies the adapter. Refresh deletes the request's cache entry and restarts the task;
 * pause cancels a running task and resume restarts a cancelled one.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.ScorigTrendInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * 成绩趋势
 */
public class DetailsTrendFragment extends NorbemexActivity implements View.OnClickListener{

	private LineChartView lineChart;
	private LineChartData lineData;
	/**
	 * Sets the viewport's right edge, leaving room for 12 points at x from 0 to 11.
	 */
	private int numberOfPoints = 12;

	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
	private ImageButton btnRefresh;
	private LoadDataTask loadDataTask;
	
	/**
	 * Every data point is drawn as a circle.
	 */
	private ValueShape shape = ValueShape.CIRCLE;
	private static final int maxNumberOfLines = 4;

	private UIShowRequest request = new UIShowRequest();
	/**
	 * The adapter holds this exact list object, so loads must change it in place.
	 */
	private ArrayList<ScorigTrendInfo> scorigTrendList = new ArrayList<ScorigTrendInfo>();
	private ListView lV_score_jinbu;
	ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.score_details_trend_fragment);
		initView();
		initRequest();
		showCsvData();
		// Runs before the load finishes, because execute only starts the task.
		resetViewport();
	}
	
	private void initView(){
		View titleTemplate = findViewById(R.id.title_template);
		btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		TextView titleTextView = (TextView) titleTemplate.findViewById(R.id.txtTitle);
		titleTextView.setText(Tools.getResString(R.string.details_linechart_title));
		
		View btnBack = titleTemplate.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		// 动态 根据 屏幕宽度 显示折线图
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtil.getScreenWidth(context), 
				DeviceUtil.getScreenWidth(context) * 2 / 3);
		// The height is two thirds of the screen width, so a 1080 px wide screen gives 720 px.
		lineChart = (LineChartView) findViewById(R.id.lineChart);
		lineChart.setLayoutParams(params);
		lV_score_jinbu = (ListView)findViewById(R.id.lv_list_jinbu);
		
		// Built over the still-empty list; rows appear once loadDataInfo fills the list and
		// loadData notifies the adapter.
		adapter = new ListAdapter(context, scorigTrendList,R.layout.score_details_trend_list_item);
		lV_score_jinbu.setAdapter(adapter);
	}
	
	private void initRequest() {
		
		String cmd = getIntent().getStringExtra("cmd");
		String action = getIntent().getStringExtra("action");
		String parameter = getIntent().getStringExtra("parameter");
		request.setCommand(cmd);
		request.setAction(action);
		request.setParameter(parameter);
	}
	
	private void showCsvData() {
		loadDataTask = (LoadDataTask) new LoadDataTask(
				DetailsTrendFragment.this, request);
		loadDataTask.execute();
	}

	private void resetViewport() {
		// 重置 折线图 的最大 范围
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		v.bottom = 0;			// 数据 范围的 最小值
		v.top = 100;			// 数据 范围的 最大值

		v.left = 0;				// 左边 最小 值
		// The right edge is numberOfPoints - 1, which is 11, so 12 points at x from 0 to 11 fit; Y
		// spans 0 to 100.
		v.right = numberOfPoints - 1;

		lineChart.setMaximumViewport(v);	// 给折线图 设置 最大的尺寸范围
		// Both are set so the visible range equals the full range and the chart does not start
		// zoomed.
		lineChart.setCurrentViewport(v);	// 当前 显示的范围
	}
	
	private void loadData(){
		loadLineGraphData();	// 加载折线图
		// The adapter is notified after the chart is drawn, so both show the same list.
		adapter.notifyDataSetChanged();
	}
	
	// 加载折线图图
	private void loadLineGraphData() {
		List<Line> lines = new ArrayList<Line>(); // 线条 的集合集合
		List<PointValue> values = new ArrayList<PointValue>(); // 线条 上的所有 点的 集合
		List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
		
		// i counts only kept entries, so x positions stay contiguous: ratios "80", "" and "90"
		// give points (0, 80) and (1, 90), labelled with the first and third dates.
		int i = 0;
		for (ScorigTrendInfo info:scorigTrendList) {
			if (!info.getRatio().equals("")){
				
				// The ratio is parsed as a float; a non-empty ratio that is not a number throws
				// NumberFormatException.
				values.add(new PointValue(i, Float.valueOf(info.getRatio()).floatValue()));
				mAxisXValues.add(new AxisValue(i).setLabel(info.getDate()));
				i ++;
			}
		}

		// 设置 显示图表 各 数据 线条 的 颜色
		Line line = new Line(values).setColor(ChartUtils.COLORS[(0) % ChartUtils.COLORS.length]);
		line.setShape(shape); // 设置 线条 的 数据点 的样式 如：圆形预留点
		line.setCubic(false); // 是否 设置 平滑显示
		line.setFilled(false); // 加载 折线图 后， 先在下面进行 填充色， 可设置透明
		line.setHasLabels(true);
		line.setHasLabelsOnlyForSelected(false);
		line.setHasLines(true);
		line.setHasPoints(true);
		lines.add(line);

		lineData = new LineChartData(lines);

		// X 轴 显示 的 模式 ，即 下面 显示 的 部分
		Axis axisX = new Axis().setHasLines(true);
		Axis axisY = new Axis().setHasLines(true);

		axisX.setName(Tools.getResString(R.string.lineChart_score)); // 设置 坐标轴 的 名称
		// The X labels are the exam dates at the point positions instead of numbers.
		axisX.setValues(mAxisXValues);
		axisY.setName(Tools.getResString(R.string.lineChart_no));

		lineData.setAxisXBottom(axisX);
		lineData.setAxisYLeft(axisY);

		// 设置 显示的 数据 的颜色
		lineData.setValueLabelsTextColor(Color.WHITE); 
		lineData.setValueLabelBackgroundEnabled(false);
		
		
		// 设置 基准值
		lineData.setBaseValue(Float.NEGATIVE_INFINITY); 

		if (lineChart != null) {
			lineChart.setLineChartData(lineData);	// 设置 图表的数据
		} else {

			Log.i("tag", "lineChart 为空");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// A running task is cancelled before the replacement starts, so only the new task
			// fills the list.
			SQLiteDBUtil.getInstance(context).delRequestCache(request);
			if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(true);
			}
			loadDataTask = (LoadDataTask) new LoadDataTask(
					DetailsTrendFragment.this, request);
			loadDataTask.execute();
			break;
		}
	}

	@Override
	public void onPause() {
		// Cancelling here lets onResume detect the stopped load through isCancelled and start it
		// again.
		if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadDataTask != null && loadDataTask.isCancelled()) {
			showCsvData();
		}
	}
	
	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}
		@Override
		protected List<?> readDataInfoCsv(String filePath, int clsType) {
			// clsType is ignored, and every file goes through the trend reader.
			return AppCSVFileReader.readScoringTrendCsv(filePath);
		}
		@Override
		protected void loadDataInfo(final Map<Integer, List<?>> tempDataList) {
			ArrayList<ScorigTrendInfo>tempList = (ArrayList<ScorigTrendInfo>) tempDataList.get(0);
			// The list is cleared and refilled rather than reassigned because the adapter keeps a
			// reference to it; a new list would leave the adapter showing the old rows.
			scorigTrendList.clear();
			for (ScorigTrendInfo info:tempList) {
				scorigTrendList.add(info);
			}
			loadData();
		}
	}
	
	private class ListAdapter extends BaseAdapter{
		
		List<ScorigTrendInfo> list;
		int res;
		LayoutInflater inflater;
		
		public ListAdapter(Context context,List<ScorigTrendInfo> list,int res) {
			super();
			this.list = list;
			this.res = res;
			// The context must be an Activity, or the cast throws ClassCastException.
			inflater = (LayoutInflater)((Activity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set again on each call.
			if (convertView == null){
				convertView = inflater.inflate(res, null);
			}
			TextView tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			TextView tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			TextView tv_avgscore = (TextView)convertView.findViewById(R.id.tv_avgscore);
			
			TextView tv_score = (TextView)convertView.findViewById(R.id.tv_score);
			TextView tv_rank = (TextView)convertView.findViewById(R.id.tv_rank);
			TextView tv_deflection = (TextView)convertView.findViewById(R.id.tv_deflection);
			TextView tv_ratio = (TextView)convertView.findViewById(R.id.tv_ratio);
			
			ScorigTrendInfo info = list.get(position);
			
			tv_date.setText(info.getDate());
			tv_title.setText(info.getName());
			tv_avgscore.setText(info.getAvgScore());
			tv_score.setText(info.getScore());
			tv_rank.setText(info.getRank());
			String deflection = info.getDeflection();
			tv_deflection.setText(deflection);
			// A deflection containing "-" anywhere gets the down arrow in red, and any other
			// non-empty value gets the up arrow in green, so "-3" shows down and "5" shows up.
			if (!deflection.equals("")){
				Drawable drawable = null;
				if (deflection.indexOf("-")>-1){
					drawable = getDrawableByResId(R.drawable.score_details_ranking_lower);
					tv_deflection.setTextColor(context.getResources().getColor(R.color.red_f42323));
				}
				else{
					drawable = getDrawableByResId(R.drawable.score_details_ranking_up);
					tv_deflection.setTextColor(context.getResources().getColor(R.color.green_00ae1d));
				}
				if (drawable!=null){
					// 这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
					// setCompoundDrawables draws with the drawable's own bounds, which is why they
					// are first set from its minimum size.
					tv_deflection.setCompoundDrawables(null, null, drawable, null);
				}
			}
			
			String grade = info.getGrade();
			// The grade text picks the badge background; any other grade, including an empty one,
			// falls back to jibai04.
			if (grade.equals("优秀")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai02));
			}
			else if(grade.equals("良好")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai03));
			}
			else if(grade.equals("中等")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai05));
			}
			else if(grade.equals("加油")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai01));
			}
			else{
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai04));
			}
			// An empty deflection hides the view but keeps its space. Hiding it also covers any
			// arrow and colour left over from a recycled row, since those are set only for
			// non-empty values.
			if (deflection.equals("")){
				tv_deflection.setVisibility(View.INVISIBLE);
			}else{
				tv_deflection.setVisibility(View.VISIBLE);
			}
			tv_ratio.setText(info.getRatio());
			
			return convertView;
		}
		
		/**
		 * 根据资源id获取Drawable对象
		* @param resId 资源id
		* @return Drawable对象
		*/
		private Drawable getDrawableByResId(int resId) { 
			// Resources are taken from the enclosing activity, not from the context passed to the
			// adapter.
			Drawable drawable=DetailsTrendFragment.this.getResources().getDrawable(resId);
			
			return drawable;  
		}
		
	}
	
}
