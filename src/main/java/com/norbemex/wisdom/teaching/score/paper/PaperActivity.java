/*
 * Shows a per-question summary list for one test paper. The intent's action, cmd and paper_uid
 * extras fill a UIShowRequest. An AppUIShowTask subclass supplies the test-paper CSV reader, and
 * its loadDataInfo refills listData and notifies the adapter. Each row shows full and average
 * score, a correctness ratio colored by band, a people count, an options image and a video icon.
 * Tapping the row opens the student error details, and tapping the index bar opens the question
 * details. The initial load and Refresh share the one request object, so initRequest must run
 * before any task is built.
 */
package com.norbemex.wisdom.teaching.score.paper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.TestPaperInfo;
import com.norbemex.wisdom.teaching.score.score.ScoreErrorDetailActivity;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.tools.NorbemexBaseAdapter;
import com.norbemex.wisdom.teaching.score.view.NorbemexScorePOPHImage;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaperActivity extends NorbemexActivity implements OnClickListener {
	private ListView lvData;
	private MyAdapter adapter;
	/**
	 * The only list instance given to the adapter; loadDataInfo clears and refills it in place, so
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<TestPaperInfo> listData = new ArrayList<TestPaperInfo>();
	private UIShowRequest request = new UIShowRequest();
	private LoadDataTask loadDataTask;
	private ImageButton btnRefresh;
	/**
	 * Overwritten by initRequest from the intent extra and reused for every row listener and
	 * details intent.
	 */
	private String paper_uid = "";
	/**
	 * Holds whichever row's index bar was bound last; onClick reads the question uid from the
	 * clicked view's tag, not from this field.
	 */
	private LinearLayout ll_index;// 题目序号底部线条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scored_paper_activity);
		lvData = (ListView) this.findViewById(R.id.lv_data);
		adapter = new MyAdapter(this, listData, R.layout.score_paper_item);
		lvData.setAdapter(adapter);

		// initRequest has to precede showCacheContent because the task is constructed with the
		// request and its parameter.
		initView();
		initRequest();
		showCacheContent();
	}

	private void initView() {
		View titleTemplate = this.findViewById(R.id.title_template);
		btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		TextView txtTitle = (TextView) titleTemplate
				.findViewById(R.id.txtTitle);
		txtTitle.setText(Tools.getResString(R.string.score_paper_title));
		titleTemplate.findViewById(R.id.btnBack).setOnClickListener(this);
	}

	protected void initRequest() {
		request.setAction(this.getIntent().getStringExtra("action"));
		request.setCommand(this.getIntent().getStringExtra("cmd"));	
		
		paper_uid = this.getIntent().getStringExtra("paper_uid");
		request.setParameter("paper_uid=" + paper_uid);
	}

	private void showCacheContent() {
		// Kept in a field so Refresh and onDestroy can cancel a task that is still running.
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}

	private class LoadDataTask extends AppUIShowTask {
		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String basePath, int dataType) {
			return AppCSVFileReader.readTestPaperInfoCsv(basePath);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
			// A null map leaves the current rows and display unchanged; otherwise only the list
			// under key 0 is copied in.
			if (tempDataList != null) {
				listData.clear();
				ArrayList<TestPaperInfo> ls = (ArrayList<TestPaperInfo>) tempDataList
						.get(0);
				for (TestPaperInfo testPaperInfo : ls) {
					listData.add(testPaperInfo);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class MyAdapter extends NorbemexBaseAdapter {
		public MyAdapter(Context context, ArrayList<?> data, int resourceID) {
			super(context, data, resourceID);
		}

		@Override
		public View getMyView(int position, View view, ViewGroup parent,
				ArrayList data) {
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
			TextView tv_adv_score = (TextView) view
					.findViewById(R.id.tv_adv_score);
			TextView tv_redio = (TextView) view.findViewById(R.id.tv_redio);
			TextView tv_right_redio = (TextView) view
					.findViewById(R.id.tv_right_redio);
			ImageView iv_radio = (ImageView) view.findViewById(R.id.iv_radio);// 正确率图标
			LinearLayout ll_box = (LinearLayout) view.findViewById(R.id.ll_box);// 题目序号和线条
			NorbemexScorePOPHImage pop = (NorbemexScorePOPHImage) view
					.findViewById(R.id.pop_radio);// 展示选项
			ImageView iv_video = (ImageView)view.findViewById(R.id.iv_video);
			final TestPaperInfo info = (TestPaperInfo) data.get(position);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.ll_studen_details);//前往详情页
			// A new listener is created on every bind so a recycled row view opens the question it
			// currently shows, not the one it showed before.
			ll.setOnClickListener(new StudentDetailsOnclick(paper_uid, info.getQuesUid()));
			tv_title.setText(info.getQuesNo() + "  " + info.getTitle());
			// A row with an empty full score takes the else branch, which hides the index bar,
			// options image and video icon and colors the title blue.
			if (!info.getFullScore().equals("")) {
				tv_score.setText(Tools.getResString(R.string.score_paper_full_score)
						+ Html.fromHtml(info.getFullScore()));
				tv_adv_score.setText(Tools.getResString(R.string.score_paper_aver_score)
						+ Html.fromHtml(info.getAvgScore()));
				tv_redio.setText(Html.fromHtml(info.getRadio()));
				// fromHtml strips markup and the percent sign is then removed, so a value like
				// "72.5%" is displayed and parsed as 72.5.
				String sRadio = tv_redio.getText().toString().replaceAll("%", "");
				tv_redio.setText(sRadio);
				try {
					// The cast truncates, so the bands are: 35 or less gives icon 0 in red, 36 to
					// 80 gives icon 1 in blue, and above 80 gives icon 2 in green. For example,
					// 80.9 becomes 80 and lands in the middle band.
					int radio = (int) Float.valueOf(sRadio).floatValue();
					if (radio <=35) {
						// 正确率较差
						iv_radio.setImageResource(R.drawable.score_paper_radio0_icon);
						tv_redio.setTextColor(Color.parseColor("#ee3e55"));
					} else if (radio <=80) {
						// 正确率中等
						iv_radio.setImageResource(R.drawable.score_paper_radio1_icon);
						tv_redio.setTextColor(Color.parseColor("#377ece"));
					} else {
						// 正确率较高
						iv_radio.setImageResource(R.drawable.score_paper_radio2_icon);
						tv_redio.setTextColor(Color.parseColor("#78bd49"));
					}
				} catch (Exception e) {
				}
				tv_right_redio.setText(Html.fromHtml(info.getPeopleNum()));
				
				//点击该控件跳转到该题目详情页
				ll_index = (LinearLayout) view.findViewById(R.id.ll_index);
				// The tag carries the question uid that onClick puts into the PaperDetailsActivity
				// intent.
				ll_index.setTag(info.getQuesUid());
				ll_index.setOnClickListener(PaperActivity.this);
				ll_box.setVisibility(View.VISIBLE);// 题目序号和线条
				tv_title.setTextColor(Color.parseColor("#333333"));
				// The options image is hidden when the area is empty, so a recycled view does not
				// show a previous row's options.
				if (!info.getOutRoundArea().equals("")) {
					pop.loadData(info.getOutRoundArea(), info.getInRoundColor(), "Y");// 标注选项
					pop.setVisibility(View.VISIBLE);
				} else {
					pop.setVisibility(View.GONE);
				}
				// Only the exact string "Y" shows the video icon; any other value hides it, which
				// also resets recycled views.
				if(info.getHasVideo().equals("Y")){
					iv_video.setVisibility(View.VISIBLE);
				}else{
					iv_video.setVisibility(View.GONE);
				}
				
			} else {
				ll_box.setVisibility(View.GONE);
				pop.setVisibility(View.GONE);
				iv_video.setVisibility(View.GONE);
				tv_title.setTextColor(Color.parseColor("#53a3ec"));
			}
			return view;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.tv_testpaper:
			Intent testPaper_intent = new Intent(context, PaperActivity.class);
			context.startActivity(testPaper_intent);
			break;
		case R.id.btnRefresh: // 刷新
			// Drops the cached result for this request before reloading. A task still running is
			// cancelled first, so two tasks cannot both refill listData.
			SQLiteDBUtil.getInstance(context).delRequestCache(request);
			if (loadDataTask != null
					&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(true);
			}
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
			break;
		case R.id.ll_index:// 底部线条，跳转至当前题目详情页
			Intent detailsIntent = new Intent(context, PaperDetailsActivity.class);
			detailsIntent.putExtra("cmd", "ui_show");
			detailsIntent.putExtra("action", "emark_tqv_ques_content_query");
			detailsIntent.putExtra("paper_uid", paper_uid);
			detailsIntent.putExtra("ques_uid", v.getTag().toString());
			startActivity(detailsIntent);
			break;
		}
	}

	protected void onDestroy() {
		// A cancelled AsyncTask does not deliver onPostExecute, so stopping it here keeps a late
		// result from touching this destroyed activity's adapter.
		if (loadDataTask != null
				&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Captures the paper and question uids at bind time; the details screen receives them under
	 * camel-case keys, unlike the snake-case keys used for PaperDetailsActivity.
	 */
	private class StudentDetailsOnclick implements OnClickListener{

		String paperUid;
		String quesUid;
		
		public StudentDetailsOnclick(String paperUid, String quesUid){
			super();
			this.paperUid = paperUid;
			this.quesUid = quesUid;
		}
		
		public void onClick(View v) {
			Intent details = new Intent(PaperActivity.this, ScoreErrorDetailActivity.class);
			details.putExtra("paperUid", paperUid);
			details.putExtra("quesUid", quesUid);
			startActivity(details);
		}
		
	}
}
