/*
 * Shows how each student scored on one question of one paper, in two tabs: answers below full
 * marks and answers at full marks. onCreate reads the paper and question ids from the intent,
 * builds the views and starts a LoadDataTask with a ui_show request. The task's hooks store the
 * full score and video flag and copy the parsed rows into scoreErrorList. Both tabs are
 * ScoreErrorDetailFragment instances fed from that one list. Clicking a title or swiping recolors
 * the titles, slides the cursor image and refilters the chosen fragment.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.info.ScoreErrorInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 错题详情
 */
public class ScoreErrorDetailActivity extends FragmentActivity implements View.OnClickListener{

	private ImageButton					btnRefresh;		// 刷新按钮

	private UIShowRequest				request = new UIShowRequest();

	private LoadDataTask				loadDataTask;

	private ViewPager					viewPager;				// fragment容器
	private ArrayList<Fragment>			fragments;				// fragment集合
	/**
	 * Rebound in MyViewPagerAdapter.instantiateItem to the instance the pager actually attaches,
	 * so loadData calls reach the fragment on screen.
	 */
	private ScoreErrorDetailFragment	fragmentError;			// 错题的fragment对象
	private ScoreErrorDetailFragment	fragmentRight;			// 全对的fragment对象

	private TextView    				tvError;
	private TextView    				tvRight;

	private ImageView    				imageView;				// 动画图片
	private int							bmpW;					// 横线图片宽度
	private int							offset = 0;				// 动画图片偏移量
	private int							currIndex = 0;			// 当前页卡编号

	/**
	 * Filled from template attributes during a load and passed to the fragments with every
	 * refilter; both stay null until the task supplies them.
	 */
	private String						fullScore;				// 满分
	private String						video;					// 是否有视频
	private String						quesUid;
	private String						paperUid;

	/**
	 * Rows from the last load that returned data; it is cleared and refilled in place, and both
	 * tabs filter from it.
	 */
	private ArrayList<ScoreErrorInfo>	scoreErrorList = new ArrayList<ScoreErrorInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_score_error_detail);

		// 设置状态栏和导航栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// A missing extra yields null, which the string concatenation in initRequest turns into
		// the text null inside the parameter.
		paperUid = getIntent().getStringExtra("paperUid");
		quesUid = getIntent().getStringExtra("quesUid");
		// Order matters: InitImageView sets bmpW and offset, and the page-change listener created
		// in InitViewPager copies them when it is constructed.
		InitView();
		InitImageView();
		InitTextView();
		InitViewPager();

		initRequest();
		loadData();
	}

	private void initRequest() {

		request.setCommand("ui_show");
		request.setAction("emark_tqv_stu_score_list");
		// With paperUid P1 and quesUid Q3 the parameter becomes paper_uid=P1&ques_uid=Q3, with the
		// values appended as they are.
		request.setParameter("paper_uid=" + paperUid + "&ques_uid=" + quesUid);
		Tools.printLog(request.toXMLString(this));
	}

	/**
	 * 请求数据
	 */
	private void loadData() {

		// A load that is still running is cancelled before its replacement starts; refresh in
		// onClick repeats this step.
		if(this.loadDataTask != null && this.loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}
		this.loadDataTask = new LoadDataTask(this, this.request);
		this.loadDataTask.execute();
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		// 为刷新按钮设置监听事件
		View title = this.findViewById(R.id.title_template);
		btnRefresh = (ImageButton) title.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		// 设置标题名称
		TextView txtTitle = (TextView) title.findViewById(R.id.txtTitle);
		txtTitle.setText(Tools.getResString(R.string.score_error_detail_activity_txt_title));
		// 返回按钮事件设置
		View btnBack = title.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}

	/**
	 * 加载ViewPager
	 */
	private void InitViewPager() {
		// 加载ViewPager
		viewPager = (ViewPager)findViewById(R.id.vPager);

		//创建两个Fragment
		fragments = new ArrayList<Fragment>();
		if (fragmentError == null) {
			fragmentError = new ScoreErrorDetailFragment();
		}
		if (fragmentRight == null) {
			fragmentRight = new ScoreErrorDetailFragment();
		}
		fragments.add(fragmentError);
		fragments.add(fragmentRight);
		//加载视图
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 加载TextView
	 */
	private void InitTextView() {
		//加载点击标题
		tvError = (TextView)findViewById(R.id.text1);
		tvRight= (TextView)findViewById(R.id.text2);

		tvError.setOnClickListener(new MyOnClickListener(0));
		tvRight.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 加载ImageView
	 */
	private void InitImageView() {
		//加载动画
		imageView = (ImageView)findViewById(R.id.cursor);

		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.score_tag_line).getWidth();//获取图片宽度
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenW =displayMetrics.widthPixels;//获取分辨率宽度
		// The screen is treated as four equal slots and offset centers the line in one; with
		// screenW 1080 and bmpW 60, offset = (270 - 60) / 2 = 105.
		offset = (screenW / 4 -bmpW) / 2;//计算偏移量
		Matrix matrix = new Matrix();
		// The starting shift offset * 2 + bmpW equals one slot width, 270 in that example, the
		// same step the page-change listener uses per page.
		matrix.postTranslate(offset * 2 + bmpW, 0);
		imageView.setImageMatrix(matrix);//设置动画初始位置
	}

	/**
	 * 监听事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			if(this.loadDataTask != null && this.loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(true);
			}
			this.loadDataTask = new LoadDataTask(this, this.request);
			this.loadDataTask.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Overrides AppUIShowTask hooks: readDataInfoCsv parses the CSV at filePath,
	 * loadTemplateAttrInfo picks out the full score and video flag, and loadDataInfo publishes the
	 * rows.
	 */
	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest request) {

			super(activity, request);
		}

		protected List<?> readDataInfoCsv(String filePath, int fileIndex) {

			// fileIndex is ignored, so every file goes through the score-error parser.
			return AppCSVFileReader.readScoreErrorInfoCsvInfo(filePath);
		}

		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {

			@SuppressWarnings("unchecked")
			ArrayList<ScoreErrorInfo> tempList = (ArrayList<ScoreErrorInfo>) dataMap.get(0);

			// A null entry leaves the previous rows and the fragment contents untouched.
			if(tempList != null) {
				scoreErrorList.clear();
				for(ScoreErrorInfo info : tempList) {
					scoreErrorList.add(info);
				}
				// Only the first tab is refreshed here; the full-mark tab is refiltered when it is
				// selected.
				fragmentError.loadData(scoreErrorList, fullScore, video, 0);
			}
		}

		public void loadTemplateAttrInfo(TemplateAttrCsvInfo info) {

			if(info.getKey().equals("总分")) {
				fullScore = info.getValue();
			}
			else if(info.getKey().equals("视频")) {
				video = info.getValue();
			}
			super.loadTemplateAttrInfo(info);
		}

		protected void onFinish() {

			super.onFinish();
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			if (index == 0) {

				tvError.setTextColor(getResources().getColor(R.color.red));
				tvRight.setTextColor(getResources().getColor(R.color.black));

				// 加载数据
				fragmentError.loadData(scoreErrorList, fullScore, video, index);
			}
			else {

				tvError.setTextColor(getResources().getColor(R.color.black));
				tvRight.setTextColor(getResources().getColor(R.color.red));

				fragmentRight.loadData(scoreErrorList, fullScore, video, index);
			}
			// When the page actually changes, setCurrentItem also fires onPageSelected, which
			// repeats the recolor and refilter and moves the cursor.
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * 定义适配器
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;//创建一个变量

		//初始化成员变量，构造方法
		public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment>fragments) {

			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns a fragment the FragmentManager already holds when there is
			// one, for example after recreation, so the fields follow the returned instance.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				fragmentError = (ScoreErrorDetailFragment) fragment;
			} else {
				fragmentRight = (ScoreErrorDetailFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is built; with the example numbers one = 270, the cursor
		 * step per page.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;	// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Slides from the old page's x to the new one's; going from page 0 to page 1 with one
			// = 270 runs from 0 to 270 pixels.
			Animation animation = new TranslateAnimation(one * currIndex, one *position, 0, 0);

			currIndex = position;

			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);

			if (position == 0) {
				tvError.setTextColor(getResources().getColor(R.color.red));
				tvRight.setTextColor(getResources().getColor(R.color.black));
				fragmentError.loadData(scoreErrorList, fullScore, video, position);
			} else {
				tvError.setTextColor(getResources().getColor(R.color.black));
				tvRight.setTextColor(getResources().getColor(R.color.red));
				fragmentRight.loadData(scoreErrorList, fullScore, video, position);
			}
		}
	}
}
