/*
 * Shows a score-details screen made of charts and text sections that are built from CSV data read
 * in the background. onCreate copies the cmd, action and parameter intent extras into a shared
 * UIShowRequest and puts a sliding banner (column chart, star ranking, line chart) into the
 * content layout. It then starts a LoadDataTask, which reads five lists by type number, stores
 * them in the activity's fields and calls loadData. loadData rebuilds the layout with one section
 * per detail row, chosen by the row's display mode. Clicks on a section pass that row's cmd,
 * action and parameter to handleCmd, which may open another screen; refresh and onPause/onResume
 * cancel and restart the load.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.KnowledgePointActivity;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.teaching.score.info.ScoreChartInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreDetailInfo;
import com.norbemex.wisdom.teaching.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.view.ScoreDdetailsRadarCharView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsColumnChartView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsLineChartView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsQuesAnalysisView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsRankStarView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsRankingView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsSlideView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsTextDescView;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsVideoView;
import com.norbemex.wisdom.teaching.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 成绩详情界面activity
 */
public class ScoreDetailsActivity extends NorbemexActivity implements
		View.OnClickListener {

	/**
	 * Loader for this screen: readDataInfoCsv supplies one list per numeric data type, and
	 * loadDataInfo receives the results as a map keyed by those same type numbers.
	 */
	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		/**
		 * Type numbers map to readers as follows: 0 detail rows, 1 column chart groups, 2 rank
		 * stars, 3 line chart groups, 4 radar data. Any other type falls to default and returns
		 * null.
		 */
		@Override
		protected List<?> readDataInfoCsv(String filePath, int type) {
			List<?> listInfo = null;
			switch (type) {
			// 整体数据
			case 0:
				listInfo = AppCSVFileReader
						.readScoreDetailCsvInfo(filePath);
				break;
			// 多组柱形图
			case 1:
				listInfo = AppCSVFileReader
						.readScoreColumnGraphCsvInfo(filePath);
				break;
			// 小星星
			case 2:
				listInfo = AppCSVFileReader
						.readScoreRankStarInfoCsvInfo(filePath);
				break;
			// 多组曲线图
			case 3:
				listInfo = AppCSVFileReader
						.readScoreLineGraphCsvInfo(filePath);
				break;
			// 雷达图
			case 4:
				listInfo = AppCSVFileReader.readRadarInfoCsv(filePath);
				break;
			default:
				break;
			}
			return listInfo;
		}

		/**
		 * The unchecked casts hold only while each key's list comes from the matching reader in
		 * readDataInfoCsv. If the map has no entry for a key, Map.get returns null and that field
		 * becomes null, replacing its initial empty list.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
			detailListInfo = (ArrayList<ScoreDetailInfo>) tempDataList
					.get(0);
			columnListInfo = (ArrayList<ScoreChartInfo>) tempDataList
					.get(1);
			rankStarListInfo = (ArrayList<ScoreRankStarInfo>) tempDataList
					.get(2);
			lineListInfo = (ArrayList<ScoreChartInfo>) tempDataList
					.get(3);
			radarChartInfo = (ArrayList<KnowledgePointRespone>) tempDataList
					.get(4);
			// This runs only after all five fields are assigned, because loadData reads every one
			// of them.
			loadData();
		}
	}

	/**
	 * Holds one detail row's command values from construction on, so every view given this
	 * listener dispatches the same values.
	 */
	private class NorbemexOnClickListener implements View.OnClickListener {

		// 命令行
		private String cmd = "";
		// 动作
		private String action = "";
		// UI参数
		private String parameter = "";

		public NorbemexOnClickListener(String cmd, String action, String parameter) {
			super();
			this.cmd = cmd;
			this.action = action;
			this.parameter = parameter;
		}

		/**
		 * The clicked view is ignored, so a tap on any view sharing this listener ends in the same
		 * handleCmd call.
		 */
		@Override
		public void onClick(View v) {
			handleCmd(cmd, action, parameter);
		}

	}

	// 容器
	private LinearLayout lyContent;
	// 旋转图片
	private ScoreDetailsSlideView norbemexSlideView;
	// 柱形图
	private ScoreDetailsColumnChartView viewColumnChart;
	// 小星星
	private ScoreDetailsRankStarView viewRankStar;
	// 曲线图
	private ScoreDetailsLineChartView viewLineChart;

	/**
	 * The load currently in use; refresh and onResume replace it, and onPause checks it.
	 */
	private LoadDataTask loadDataTask;

	// 更新按钮
	private ImageButton btnRefresh;
	// 画面创建整体的容器
	private Activity activity;

	// 多组柱形图
	private ArrayList<ScoreChartInfo> columnListInfo = new ArrayList<ScoreChartInfo>();
	// 多组曲线图
	private ArrayList<ScoreChartInfo> lineListInfo = new ArrayList<ScoreChartInfo>();
	// 五角星
	private ArrayList<ScoreRankStarInfo> rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
	// 整体数据
	private ArrayList<ScoreDetailInfo> detailListInfo = new ArrayList<ScoreDetailInfo>();
	// 雷达图
	private ArrayList<KnowledgePointRespone> radarChartInfo = new ArrayList<KnowledgePointRespone>();

	/**
	 * Filled once from the launching intent by getRequest and reused for every load, including
	 * refresh and resume.
	 */
	private UIShowRequest request = new UIShowRequest();

	// 图长度和宽度比值
	private static final float CHART_HEIGHT_RATIO = 0.6666667f;

	/**
	 * The order matters: initView creates lyContent and norbemexSlideView before loadRollingImage
	 * uses them, and getRequest fills the request before showCacheContent hands it to the task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_details_fragment);
		activity = this;
		initView();
		getRequest();
		// 获取缓存内容
		loadRollingImage();
		showCacheContent();
	}

	/**
	 * A missing extra comes back as null and is stored unchanged in the request.
	 */
	private void getRequest() {
		// 获取传递过来的Intent的信息内容
		String cmd = getIntent().getStringExtra("cmd");
		String action = getIntent().getStringExtra("action");
		String parameter = getIntent().getStringExtra("parameter");
		request.setCommand(cmd);
		request.setAction(action);
		request.setParameter(parameter);
	}

	/**
	 * The slide view is created here but only added to lyContent later, in loadRollingImage and
	 * again in loadData.
	 */
	private void initView() {

		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		norbemexSlideView = new ScoreDetailsSlideView(activity);
		View titleTemplate = findViewById(R.id.title_template);
		btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		TextView txtTitle = (TextView) titleTemplate.findViewById(R.id.txtTitle);
		txtTitle.setText(Tools.getResString(R.string.score_student_details_title));
		// 返回按钮
		View imgBtnBack = titleTemplate.findViewById(R.id.btnBack);
		imgBtnBack.setOnClickListener(this);
	}

	private void showCacheContent() {
		// 获取缓存
		loadDataTask = new LoadDataTask(
				(Activity) context, request);
		// Runs in the background; the results reach loadDataInfo, which then rebuilds the layout
		// through loadData.
		loadDataTask.execute();
	}

	/**
	 * 加载图片滚动栏
	 */
	private void loadRollingImage() {
		// Clears the container, then adds three slides in this order: column chart, stars, line
		// chart. Their views are kept in fields so loadData can refill them without creating them
		// again.
		lyContent.removeAllViews();
		viewColumnChart = new ScoreDetailsColumnChartView(activity);
		viewColumnChart.setHasLabels(false);
		norbemexSlideView.addSlideView(viewColumnChart.getView());
		//只显示柱形图的图片
		viewColumnChart.setLyTextDecGone(true);
		// 加载柱形图内容
		viewColumnChart.setcolumnChartBackground("#58576f");
		// 加载小星星
		viewRankStar = new ScoreDetailsRankStarView(activity);
		norbemexSlideView.addSlideView(viewRankStar.getView());
		// 加载曲线图
		viewLineChart = new ScoreDetailsLineChartView(activity);
		viewLineChart.setHasLabels(false);
		norbemexSlideView.addSlideView(viewLineChart.getView());
		viewLineChart.setLineChartBackground("#58576f");
		viewLineChart.setLyTextDecGone(true);
		// Sliding starts before any data has been read; loadData later only refills these three
		// views.
		norbemexSlideView.startSlide();
		lyContent.addView(norbemexSlideView);

	}

	/**
	 * Removes every section, puts the slide view back at the top, then appends sections in
	 * detail-row order. The display mode is matched as an exact string, and a row with an unknown
	 * mode adds nothing. A single listener is built per row and shared by all of that row's views.
	 */
	private void loadData() {
		lyContent.removeAllViews();
		lyContent.addView(norbemexSlideView);
		for (int listItem = 0; listItem < detailListInfo.size(); listItem++) {
			ScoreDetailInfo tempEntity = detailListInfo.get(listItem);
			NorbemexOnClickListener viewClickListener = new NorbemexOnClickListener(
					tempEntity.getCmd(), tempEntity.getAction(),
					tempEntity.getActionParameter());
			// 标题滚动图
			if (tempEntity.getDisplayMode().equals(
					"title_rolling_graph_bar")) {
				// A banner row adds no new view; it refills the three slide views, calling
				// clearData on each before adding the stored lists.
				viewRankStar.clearData();
				for (int i = 0; i < rankStarListInfo.size(); i++) {
					viewRankStar.addData(rankStarListInfo.get(i));
				}
				viewRankStar.refreshData();
				viewColumnChart.clearData();
				for (int i = 0; i < columnListInfo.size(); i++) {
					viewColumnChart.addData(columnListInfo.get(i));
				}
				viewColumnChart.refreshData();
				viewLineChart.clearData();
				for (int i = 0; i < lineListInfo.size(); i++) {
					viewLineChart.addData(lineListInfo.get(i));
				}
				viewLineChart.refreshData();
				// 文字说明
			} else if (tempEntity.getDisplayMode().equals(
					"title_classic")) {
				ScoreDetailsTextDescView viewTextDesc = new ScoreDetailsTextDescView(
						activity);
				// 加载布局
				View textDescViewContent = viewTextDesc.getView();
				lyContent.addView(textDescViewContent);
				viewTextDesc.setDescText(tempEntity.getDescText());
				viewTextDesc.setSubTitle(tempEntity.getSubTitle());
				viewTextDesc.setTitle(tempEntity.getTitle());
				// 柱形图详情
			} else if (tempEntity.getDisplayMode().equals(
					"title_graph_bar")) {
				UIShowRequest request = new UIShowRequest();
				request.setCommand(tempEntity.getCmd());
				request.setAction(tempEntity.getAction());
				request.setParameter(tempEntity.getActionParameter());
				myOnclick(request, 0);
				// 加载布局
				ScoreDetailsColumnChartView viewColumnChartDetail = new ScoreDetailsColumnChartView(activity);
				// 显示x轴坐标名称
				viewColumnChartDetail.setHasLabels(true);
				// The chart height is the screen width times two thirds, truncated by the cast.
				// For example, a width of 1080 gives 1080 × 0.6666667 = 720.00004, so 720.
				int screenHeight = (int) (DeviceUtil
						.getScreenWidth(activity) * CHART_HEIGHT_RATIO);
				viewColumnChartDetail
						.setHeight(screenHeight);
				lyContent.addView(viewColumnChartDetail.getView());
				viewColumnChartDetail.setcolumnChartBackground("#ffffff");
				// The same listener goes on the wrapper, its parent view and the chart itself, so
				// a tap on any of them dispatches the row's command.
				viewColumnChartDetail.setOnClickListener(viewClickListener);
				viewColumnChartDetail.getPaterView().setOnClickListener(
						viewClickListener);
				viewColumnChartDetail.getchartView().setOnClickListener(
						viewClickListener);
				for (int i = 0; i < columnListInfo.size(); i++) {
					viewColumnChartDetail.addData(columnListInfo.get(i));
				}
				viewColumnChartDetail.refreshData();
			} else if (tempEntity.getDisplayMode().equals(
					"title_graph_three_pic")) {
				// 加载布局
				ScoreDetailsRankingView viewRankingDetal = new ScoreDetailsRankingView(
						activity);
				lyContent.addView(viewRankingDetal.getView());
				// 数据监听事件
				viewRankingDetal.setOnClickListener(viewClickListener);
				viewRankingDetal.getPaterView().setOnClickListener(
						viewClickListener);
				// The ranking section takes its data from the same star list as the banner's star
				// slide.
				for (int i = 0; i < rankStarListInfo.size(); i++) {
					viewRankingDetal.addData(rankStarListInfo.get(i));
				}
				viewRankingDetal.refreshData();
			} else if (tempEntity.getDisplayMode().equals(
					"title_graph_line")) {
				// 曲线图详情
				ScoreDetailsLineChartView viewLineChartDetail = new ScoreDetailsLineChartView(
						activity);
				// Uses the same width-derived height as the column chart detail, e.g. a width of
				// 720 gives 480.
				int screenHeight = (int) (DeviceUtil
						.getScreenWidth(activity) * CHART_HEIGHT_RATIO);
				viewLineChartDetail.setHeight(screenHeight);
				lyContent.addView(viewLineChartDetail.getView());
				viewLineChartDetail.setBackgroundColor("#ffffff");
				viewLineChartDetail.setOnClickListener(viewClickListener);
				viewLineChartDetail.getPaterView().setOnClickListener(
						viewClickListener);
				viewLineChartDetail.getchartView().setOnClickListener(
						viewClickListener);
				for (int i = 0; i < lineListInfo.size(); i++) {
					viewLineChartDetail.addData(lineListInfo.get(i));
				}
				viewLineChartDetail.refreshData();
			} else if (tempEntity.getDisplayMode().equals(
					"title_desc")) {
				// 加载布局
				ScoreDetailsQuesAnalysisView viewQuesAnalysis = new ScoreDetailsQuesAnalysisView(
						activity);
				lyContent.addView(viewQuesAnalysis.getView());
				viewQuesAnalysis.setTitle(tempEntity.getTitle());
				viewQuesAnalysis.setSubTitle(tempEntity.getSubTitle());
				// 数据监听事件
				viewQuesAnalysis.setOnClickListener(viewClickListener);
				viewQuesAnalysis.getRetView().setOnClickListener(
						viewClickListener);
			} else if (tempEntity.getDisplayMode().equals(
					"title_one_pic")) {
				// 加载布局
				ScoreDetailsVideoView viewScoreDetailVideo = new ScoreDetailsVideoView(
						activity);
				lyContent.addView(viewScoreDetailVideo.getView());
				viewScoreDetailVideo.setTitle(tempEntity.getTitle());
				viewScoreDetailVideo.setImageBg(tempEntity.getExInfo01());
				// 数据监听事件
				viewScoreDetailVideo.setOnClickListener(viewClickListener);
				viewScoreDetailVideo.getRetView().setOnClickListener(
						viewClickListener);
			} else if (tempEntity.getDisplayMode().equals(
					"title_graph_radar")) {
				ScoreDdetailsRadarCharView radarCharView = new ScoreDdetailsRadarCharView(
						activity);
				// 加载布局
				lyContent.addView(radarCharView.getView());
				// Fed the list read under type 4.
				radarCharView.loadData(radarChartInfo);
				radarCharView.setClickable(true);
				// 数据监听事件
				radarCharView.setOnClickListener(viewClickListener);
				radarCharView.getRetView().setOnClickListener(viewClickListener);
				radarCharView.getchartView()
						.setOnClickListener(viewClickListener);
			}

		}

	}

	/**
	 * Returns early when cmd is null or empty. Each recognised ui_show action opens another screen
	 * and passes the three values under the same extra keys that getRequest reads. An action with
	 * no match does nothing.
	 */
	private void handleCmd(String cmd, String action, String parameter) {
		UIShowRequest request = new UIShowRequest();
		if (cmd == null || cmd.equals("")) {
			return;
		}
		request.setCommand(cmd);
		request.setAction(action);
		request.setParameter(parameter);
		// The branches are tested top to bottom, and the first one whose action matches starts its
		// screen.
		if (cmd.equals("ui_show")
				&& action.equals("idf_more_detail_section")) {
			Intent intent = new Intent(this,
					DetailsStatisticsFragment.class);
			intent.putExtra("cmd", cmd);
			intent.putExtra("action", action);
			intent.putExtra("parameter", parameter);
			startActivity(intent);
		} else if (cmd.equals("ui_show")
				&& action.equals("idf_more_detail_rank")) {
			Intent intent = new Intent(this,
					DetailsRankingFragment.class);
			intent.putExtra("cmd", cmd);
			intent.putExtra("action", action);
			intent.putExtra("parameter", parameter);
			startActivity(intent);
		} else if (cmd.equals("ui_show")
				&& action.equals("idf_more_detail_trend")) {
			Intent intent = new Intent(this,
					DetailsTrendFragment.class);
			intent.putExtra("cmd", cmd);
			intent.putExtra("action", action);
			intent.putExtra("parameter", parameter);
			startActivity(intent);
		} else if (cmd.equals("ui_show")
				&& action.equals("idf_ques_score_list")) {
			Intent intent = new Intent(this,
					DetailsQuesFragment.class);
			intent.putExtra("cmd", cmd);
			intent.putExtra("action", action);
			intent.putExtra("parameter", parameter);
			startActivity(intent);
		} else if (cmd.equals("ui_show")
				&& action.equals("idf_ques_score_list")) {
			Intent intent = new Intent(this,
					DetailsQuesFragment.class);
			intent.putExtra("cmd", cmd);
			intent.putExtra("action", action);
			intent.putExtra("parameter", parameter);
			startActivity(intent);
		} else if (cmd.equals("ui_show")
				&& action.equals("idf_more_detail_kbn")) {
			Intent intent = new Intent(this,
					KnowledgePointActivity.class);
			intent.putExtra("cmd", cmd);
			intent.putExtra("action", action);
			intent.putExtra("parameter", parameter);
			startActivity(intent);
		}
	}

	private void myOnclick(UIShowRequest request, int i) {
	}

	/**
	 * 按键监听
	 */
	@Override
	public void onClick(View v) {
		// Back closes the screen. Refresh cancels a running load first and then starts a new one
		// with the same request.
		switch (v.getId()) {
		// 返回键
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			if (loadDataTask != null
					&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(true);
			}
			// A new task instance is created because an AsyncTask can be executed only once;
			// calling execute again throws IllegalStateException.
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// Only a task that is still running is cancelled. A finished task is left alone, so
		// onResume does not restart it.
		if (loadDataTask != null
				&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load cancelled by onPause is started again when the screen returns.
		if (loadDataTask != null && loadDataTask.isCancelled()) {
			// showCacheContent replaces loadDataTask, so the new task reports isCancelled as false
			// until a later pause cancels it.
			showCacheContent();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Adds no behaviour beyond the superclass.
		super.onWindowFocusChanged(hasFocus);
	}

}
