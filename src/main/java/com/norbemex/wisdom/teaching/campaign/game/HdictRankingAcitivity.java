/*
 * Builds a ranking menu screen from CSV files that a server response points to, and shows it as an
 * expandable list. onCreate first applies the title and cache duration from cached files if they
 * are all present, then always starts LoadingTask. The task's background step reuses or downloads
 * the general, template_attr and template_data CSV files and records their paths in SQLite; its
 * UI-thread step reads them into fields and rebuilds the list. loadContactDataInfo fills group,
 * the four child title lists, groupparamter and childMap from the first data file, and initData
 * copies them into groupData and childData, which ExpandableAdapter reads. Tapping a child calls
 * rankingSwitch, which finds the child's action parameter and opens the detail activity, while
 * onScroll keeps a floating header for the expanded group pinned at the top.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RankMenuCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 战绩排名二级页面
 * **/
public class HdictRankingAcitivity extends Activity implements OnScrollListener,
		OnClickListener {
	// 返回按钮
	private ImageButton btnBack;
	// 刷新按钮
	private ImageButton btnRefresh;
	// 顶部文字显示
	private TextView txtTitle;
	// 页面加载时进行的操作
	private LoadingTask loadingTask;
	// 界面请求bean
	private UIShowRequest request;
	// 界面响应bean
	private UIShowResponse response;
	// General csv文件信息集合
	private ArrayList<GeneralCsvInfo> generalList;
	// TemplateAttr csv文件信息集合
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/** 排名目录数据集合 **/
	private ArrayList<RankMenuCsvInfo> chatContactList;
	// CSV文件是否进行了缓存
	private boolean bCacheFile;
	// 加载中的动画
	private AnimationDrawable adLoading;
	// 加载界面
	private NorbemexLoadCommonView loadView;
	// CSV缓存时长
	private int nCacheDuration;
	// 下载结果
	private boolean bDownloadResult = false;
	// general csv文件的路径
	private String sGeneralPath = "";
	// template_attr csv文件路径
	private String sTemplateAttrPath = "";
	/** 数据文件路径 **/
	private String sTemplateDataPath = "";
	/* 从下面开始 为 扩展ExpandableListView 所要的数据 */

	ExpandableListView expandableList;

	/**
	 * Reads groupData and childData; it must be notified after initData rebuilds them.
	 */
	ExpandableAdapter expandAdapter;

	/**
	 * Group names in file order; index i here lines up with index i of groupparamter, groupData
	 * and group_res_bg.
	 */
	private ArrayList<String> group;
	/**
	 * Child titles of the first, second, third and fourth group; initData maps group positions 0
	 * to 3 onto these four lists in that order.
	 */
	private ArrayList<String> interger_child;
	private ArrayList<String> pass_child;
	private ArrayList<String> fast_child;
	private ArrayList<String> doctor_child;

	private HashMap<String, ArrayList<String>> groupList;
	/** 保存 groupdata 的内容 **/
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/** 保存childData 的内容 **/
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	/**
	 * One single-entry map per child row, keyed by the row's group name and holding its action
	 * parameter, kept in file order so rankingSwitch can count through it.
	 */
	List<Map<String, String>> childMap = new ArrayList<Map<String, String>>();

	/**
	 * Height of a group row, measured in onScroll when a group row sits at the top; while it is
	 * zero onScroll returns before touching the floating header.
	 */
	private int indicatorGroupHeight; // 组指示器高度

	/**
	 * Group the floating header stands for; while it is -1 the header offset is never adjusted.
	 */
	private int the_group_expand_position = -1; // 单个展开的position，初始化设置为-1
	/**
	 * Always equals the size of ids, i.e. how many groups are currently open.
	 */
	private int count_expand = 0; // 展开的group数目

	/**
	 * Floating header over the list that mirrors the expanded group's row.
	 */
	private LinearLayout view_flotage = null;
	private TextView group_content = null;
	private ImageView tubiao;

	// 已展开的group
	private Map<Integer, Integer> ids;
	/**
	 * Child row colours by child index; indexes past the end reuse the last entry, so the fifth
	 * child onward looks like the fourth.
	 */
	private int[] child_res_bg = { R.color.bule_86A3F4, R.color.bule_7896E5,
			R.color.bule_6683D1, R.color.bule_5673BD };

	/**
	 * Group row backgrounds, indexed directly by group position in getGroupView.
	 */
	private int[] group_res_bg = { R.drawable.hdict_rank_interger_by,
			R.color.yellow_EB8A40, R.color.yellow_E77235, R.color.yellow_E35B2C };

	/**
	 * Action value of each group's header row, in the same order as group; rankingSwitch sends it
	 * as the detail screen's action.
	 */
	private ArrayList<String> groupparamter;

	/**
	 * {inheritDoc}
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdict_ranking_activity);
		// 返回按钮
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		// 刷新按钮
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		// 顶部文字显示
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		groupparamter = new ArrayList<String>();

		// Created here because loadContactDataInfo clears and fills them when the task started
		// inside showCacheContent finishes.
		group = new ArrayList<String>();
		interger_child = new ArrayList<String>();
		pass_child = new ArrayList<String>();
		fast_child = new ArrayList<String>();
		doctor_child = new ArrayList<String>();

		// 初始化界面请求bean
		request = new UIShowRequest();
		// The same command, action and parameter serve as the cache key in SQLiteDBUtil and as the
		// request sent to the server; LoadingTask sets them again before each run.
		request.setCommand("ui_show");
		request.setAction("hdict_rank_menu");
		request.setParameter("");
		// 初始化加载界面
		loadView = new NorbemexLoadCommonView(HdictRankingAcitivity.this,
				btnRefresh);
		// 设置界面初始加载进度条上面的百分比
		loadView
				.setInitialPercent(50);
		// 显示响应内容
		showCacheContent();

		ids = new HashMap<Integer, Integer>();
		/* 添加数据 */

		expandAdapter = new ExpandableAdapter(this);
		// The task posts its result to this thread only after onCreate returns, so the adapter and
		// list exist before initData notifies them.
		expandableList = (ExpandableListView) findViewById(R.id.list);
		expandableList.setDividerHeight(0);
		// The default arrow is removed because getGroupView draws its own up or down icon.
		expandableList.setGroupIndicator(null);
		expandableList.setAdapter(expandAdapter);

		initView();

	}

	/**
	 * 显示响应内容
	 */
	private void showCacheContent() {
		// 请求是否已缓存
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			// Paths are read only for a cached request; the data path may hold several file paths
			// joined by '|'.
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			// Every cached file must still be on disk; then the title and cache duration are taken
			// from them right away, before the network task runs.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				// general csv文件信息集合
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// templateAttr csv文件信息集合
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				// template_data模块个数
				int nTemplateDataCount = sTemplateDataPath.split("\\|").length;
				// 展示general csv文件的信息
				loadGeneralInfo();
				// 展示template_attr csv文件的信息
				loadTemplateAttrInfo();
				// 展示data csv文件的信息
				loadDataInfo();
			}
		}
		// The task runs whether or not the cache was shown, and it alone builds the list.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/* 从上面开始 为 扩展ExpandableListView 所要的数据 */

	private void initData() {
		// Both lists are rebuilt from scratch so a refresh does not append duplicate groups.
		childData.clear();
		groupData.clear();
		Map<String, String> curGroupMap = null;
		Map<String, String> curChildMap = null;
		// Group i takes its children from the list for its position (0 interger_child, 1
		// pass_child, 2 fast_child, 3 doctor_child); any later group gets an empty child list.
		for (int i = 0; i < group.size(); i++) {
			curGroupMap = new HashMap<String, String>();
			curGroupMap.put("group_text", group.get(i)); // 组名
			groupData.add(curGroupMap);
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			if (i == 0) {
				for (int j = 0; j < interger_child.size(); j++) { // 内层循环控制子级别
					curChildMap = new HashMap<String, String>();
					// Each child map is keyed by its own index as a string, so the third child
					// sits under "2"; getChildView reads it back with the same key.
					curChildMap.put(String.valueOf(j), interger_child.get(j)); // 子名称
					children.add(curChildMap);
				}
			} else if (i == 1) {
				for (int j = 0; j < pass_child.size(); j++) { // 内层循环控制子级别
					curChildMap = new HashMap<String, String>();
					curChildMap.put(String.valueOf(j), pass_child.get(j)); // 子名称
					children.add(curChildMap);
				}
			} else if (i == 2) {
				for (int j = 0; j < fast_child.size(); j++) { // 内层循环控制子级别
					curChildMap = new HashMap<String, String>();
					curChildMap.put(String.valueOf(j), fast_child.get(j)); // 子名称
					children.add(curChildMap);
				}
			} else if (i == 3) {
				for (int j = 0; j < doctor_child.size(); j++) { // 内层循环控制子级别
					curChildMap = new HashMap<String, String>();
					curChildMap.put(String.valueOf(j), doctor_child.get(j)); // 子名称
					children.add(curChildMap);
				}
			}
			childData.add(children);
		}
		expandAdapter.notifyDataSetChanged();
	}

	public void initView() {
		expandableList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() { // 展开监听
					@Override
					public void onGroupExpand(int groupPosition) {
						// Remember the last expanded group and keep ids as the set of open groups,
						// so count_expand is the number currently open.
						the_group_expand_position = groupPosition;
						ids.put(groupPosition, groupPosition);
						count_expand = ids.size();
					}
				});
		expandableList
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						ids.remove(groupPosition);
						// Selecting the collapsed group scrolls its row back into view.
						expandableList.setSelectedGroup(groupPosition);
						count_expand = ids.size();
					}
				});

		view_flotage = (LinearLayout) findViewById(R.id.topGroup);
		view_flotage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the floating header hides it, collapses the group it stands for and
				// scrolls back to that group's row.
				view_flotage.setVisibility(View.GONE);
				expandableList.collapseGroup(the_group_expand_position);
				expandableList.setSelectedGroup(the_group_expand_position);
			}
		});
		group_content = (TextView) this.findViewById(R.id.content_001);
		tubiao = (ImageView) this.findViewById(R.id.tubiao);
		tubiao.setBackgroundResource(R.drawable.hdict_group_down);
		expandableList.setOnScrollListener(this);
	}

	// 滑动
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the very top no group has been scrolled past, so the floating header is hidden.
		if (firstVisibleItem == 0) {
			view_flotage.setVisibility(View.GONE);
		}

		// Flat position of the row under the list's top-left corner, converted below into packed
		// group and child parts.
		int npos = view.pointToPosition(0, 0);
		if (npos != AdapterView.INVALID_POSITION) {

			long pos = expandableList.getExpandableListPosition(npos);

			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			// Only a group row gives a height; when a child row is at the top the last measured
			// value is kept.
			if (childPos == AdapterView.INVALID_POSITION) {
				// getChildAt takes an index among the visible rows, hence the subtraction of the
				// first visible position.
				View groupView = expandableList.getChildAt(npos
						- expandableList.getFirstVisiblePosition());
				indicatorGroupHeight = groupView.getHeight();

			}

			if (indicatorGroupHeight == 0) {
				return;
			}

			// With at least one group open, the header takes the name of the top row's group and
			// is visible only when that group is expanded.
			if (count_expand > 0) {
				the_group_expand_position = groupPos;
				group_content.setText((String) groupData
						.get(the_group_expand_position).get("group_text"));

				// 判断是否需要显示这个悬浮框
				if (the_group_expand_position == groupPos
						&& expandableList.isGroupExpanded(groupPos)) {
					view_flotage.setVisibility(View.VISIBLE);
				} else {
					view_flotage.setVisibility(View.GONE);
				}
			}
			if (count_expand == 0) {
				view_flotage.setVisibility(View.GONE);

			}

		}

		// Shifts the header so the next group row pushes it up: with a group height of 60 and the
		// next group's top at 40, topMargin becomes -(60 - 40) = -20, hiding 20 pixels; when
		// getHeight finds no other group it returns 60 and the margin is 0.
		if (the_group_expand_position != -1) {
			int showHeight = getHeight();
			MarginLayoutParams layoutParams = (MarginLayoutParams) view_flotage
					.getLayoutParams();

			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			view_flotage.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Finds the action parameter of child position_cmd in group groupPosition by walking childMap
	 * in file order, counting only entries keyed by that group's name. For entries keyed A, A, B,
	 * A and position_cmd 1, the second A entry is picked. The value "null" marks a miss, and any
	 * parameter beginning with "null" is treated the same, so no screen opens.
	 */
	public void rankingSwitch(int groupPosition, int position_cmd) {
		int count = -1;
		String paramter = "null";
		for (int i = 0; i < childMap.size(); i++) {
			if (childMap.get(i).get(group.get(groupPosition)) != null) {
				count++;
				if (position_cmd == count) {
					paramter = childMap.get(i).get(group.get(groupPosition));
					break;
				}
			}
		}
		if (!paramter.startsWith("null")) {
			Intent intent_total = new Intent(HdictRankingAcitivity.this,
					HdictRankingDetailActivity.class);
			intent_total.putExtra("cmd", "ui_show");
			// The detail screen receives the same command, the group's header action and the
			// child's parameter.
			intent_total.putExtra("action", groupparamter.get(groupPosition));
			intent_total.putExtra("parameter", paramter);
			startActivity(intent_total);

		}
	}

	/**
	 * 展示template_attr csv文件的信息
	 */
	private void loadTemplateAttrInfo() {
		// 遍历模板文件的信息集合
		for (int i = 0; i < templateAttrList.size(); i++) {
			// 获得一个模板文件的信息模型
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			// Only the row keyed 标题 is used; if several exist the last one wins.
			if (info.getKey().equals("标题")) {
				// 显示顶部标题
				txtTitle.setText(info.getValue());
			}
		}
	}

	/**
	 * 下载csv文件
	 */
	private boolean downloadCsvFile() {
		// 文件名前缀
		String sUID = UUID.randomUUID().toString();
		// general文件名
		String sGeneralFileName = "general_" + sUID + ".csv";
		// template_attr文件名
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		// general csv文件路径
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		// template_attr csv文件路径
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		// data csv文件路径
		sTemplateDataPath = "";
		// 数据文件名数组
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		// Data paths are joined with '|' between entries and none after the last, e.g. two files
		// give <cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv, the form that
		// showCacheContent and doInBackground split on.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// 该模块csv文件名称
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			// 多个路径之间以"|"分隔
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}
		// general文件下载是否成功
		boolean bGeneralResult = false;
		// template_attr文件下载是否成功
		boolean bTemplateAttrResult = false;
		// data文件下载是否成功
		boolean bTemplateDataResult = true;

		// general文件下载是否成功
		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		// template_attr文件下载是否成功
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// data文件下载是否成功
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// Stops at the first failed data download; the remaining data files are not attempted.
			if (!NetworkUtil.downloadFile(this, response
					.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// 添加请求数据库信息
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		// The request is recorded with the new paths and the current nCacheDuration before the
		// outcome is checked; the result is true only when the general file, the template_attr
		// file and every data file downloaded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 展示data csv文件的信息
	 */
	private void loadDataInfo() {

	}

	/**
	 * 展示general csv文件的信息
	 */
	private void loadGeneralInfo() {
		// 缓存时长默认两周
		nCacheDuration = 1209600;
		// 展示界面缓存时长
		String sCacheDuration = "";
		// 时长单位
		String sDurationUnit = "";
		// 遍历general文件的信息集合
		for (int i = 0; i < generalList.size(); i++) {
			// 获得一个general文件的信息模型
			GeneralCsvInfo info = generalList.get(i);
			// Every row is scanned, so a later row with the same key overrides an earlier one.
			if (info.getKey().equals("缓存时长")) {
				// 展示界面缓存时长
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		// Without a 缓存时长 row the default of 1209600 seconds (14 × 24 × 60 × 60) is kept and
		// nothing is registered.
		if (!sCacheDuration.equals("")) {
			// bCacheFile keeps this from registering the request twice; doInBackground sets it
			// when files came from cache. A value of 3 with unit 天 gives 3 × 86400 = 259200
			// seconds, any other unit keeps the number as given, and a non-numeric value makes
			// Integer.parseInt throw.
			if (!bCacheFile) {
				// 缓存时长
				nCacheDuration = Integer.parseInt(sCacheDuration);
				// 时长单位是否是天
				if (sDurationUnit.equals("天")) {
					// 计算缓存时长
					nCacheDuration = nCacheDuration * 24 * 60 * 60;
				}
				// 已经进行了缓存
				bCacheFile = true;
				// 缓存请求界面信息
				SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
						nCacheDuration);
			}
		}
	}

	/**
	 * 展示data csv文件的信息--排名列表目录
	 */
	private void loadContactDataInfo() {
		// Every list is cleared first so a refresh replaces the previous menu.
		group.clear();
		interger_child.clear();
		pass_child.clear();
		fast_child.clear();
		doctor_child.clear();
		groupparamter.clear();
		childMap.clear();
		// count_get counts the groups seen so far. A row with a non-empty group and title starts a
		// new group, and every row from that header on, header included, becomes a child of the
		// current group: rows H1, a, b, H2, c give the first group H1's title, a and b, and the
		// second H2's title and c. Rows before the first header are skipped, and from the fifth
		// group on no child titles are kept.
		int count_get = 0;
		String parent = "null";
		for (int j = 0; j < chatContactList.size(); j++) {

			// 获得一个排名目录数据的信息模型
			RankMenuCsvInfo info = chatContactList.get(j);
			if (!info.getGroup().equals("") && !info.getTitle().equals("")) {
				count_get++;
				parent = info.getGroup();
				group.add(info.getGroup());
				groupparamter.add(info.getAction());
			}
			if (count_get == 1) {
				Map<String, String> childmap = new HashMap<String, String>();
				childmap.put(parent, info.getAction_parameter());
				childMap.add(childmap);
				interger_child.add(info.getTitle());

			}

			if (count_get == 2) {
				Map<String, String> childmap = new HashMap<String, String>();
				childmap.put(parent, info.getAction_parameter());
				childMap.add(childmap);
				pass_child.add(info.getTitle());

			}
			if (count_get == 3) {
				Map<String, String> childmap = new HashMap<String, String>();
				childmap.put(parent, info.getAction_parameter());
				childMap.add(childmap);
				fast_child.add(info.getTitle());

			}
			if (count_get == 4) {
				Map<String, String> childmap = new HashMap<String, String>();
				childmap.put(parent, info.getAction_parameter());
				childMap.add(childmap);
				doctor_child.add(info.getTitle());

			}
		}

		// The loading view is hidden and the adapter data built only after all lists are filled.
		loadView.hideView();
		initData();
	}

	/**
	 * Touches go straight to the default dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * 获取位于可视区域的下一个group的top
	 * 
	 * 若焦点在某个group，那么该group的下一个group一直处于可视区域 且一直处于水平线以下。
	 */
	private int getHeight() {
		// Returns where the next group starts, capped at indicatorGroupHeight: it checks the row
		// at y = indicatorGroupHeight and, if that row belongs to another group, uses its top.
		// When no row is there or it is in the same group, the full height is returned and
		// onScroll sets a zero margin.
		int showHeight = indicatorGroupHeight;
		int nEndPos = expandableList.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long pos = expandableList.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != the_group_expand_position) {
				View viewNext = expandableList.getChildAt(nEndPos
						- expandableList.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}
		}
		return showHeight;
	}

	/**
	 * {inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 自定义异步任务
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * {inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			// Replaces the refresh button with a running frame animation and disables it while
			// loading.
			if (!isCancelled()) {
				// 设置按钮不可用
				btnRefresh.setEnabled(false);
				// 设置刷新按钮背景
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				// 设置刷新按钮图片
				btnRefresh.setImageDrawable(null);
				// 获得AnimationDrawable
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		/**
		 * {inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			// 未缓存CSV文件
			bCacheFile = false;
			// 初始化下载结果
			bDownloadResult = false;
			// 初始化界面请求bean
			request.setCommand("ui_show");
			request.setAction("hdict_rank_menu");
			request.setParameter("");
			// 请求无缓存
			if (!SQLiteDBUtil.getInstance(HdictRankingAcitivity.this)
					.requestAlreadyCache(request, false, true)) {
				// No usable cache entry: post the request XML to the service URL stored for this
				// trans code and action.
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						HdictRankingAcitivity.this, request.getTransCode(),
						request.getAction());
				// With no service URL nothing is posted and sResponse stays empty.
				if (!sServiceUrl.equals("")) {
					// 获得响应内容
					sResponse = NetworkUtil.getPostResponse(
							HdictRankingAcitivity.this, sServiceUrl,
							request.toXMLString(HdictRankingAcitivity.this));
					// If the first reply carries a redirect URL, it is stored for this trans code
					// and action and the request is posted there once more; only one redirect is
					// followed.
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// 地址跳转不为空
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						// 新的服务连接
						sServiceUrl = baseRresponse.getRedirectUrl();
						// 缓存新的服务连接
						NetworkUtil.setServiceUrl(HdictRankingAcitivity.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						// 获得响应内容
						sResponse = NetworkUtil
								.getPostResponse(HdictRankingAcitivity.this,
										sServiceUrl, request
												.toXMLString(HdictRankingAcitivity.this));
					}
				}
				// 如果任务取消返回false
				if (isCancelled()) {
					// Checked after the network calls so a task replaced by a refresh stops before
					// parsing or downloading.
					return false;
				}
				// 界面响应bean
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the failure view is shown.
				if (response != null
						&& !response.getGeneralCsv().equals("")) {
					// 下载csv文件
					bDownloadResult = downloadCsvFile();
				}
			} else {
				// 如果任务取消返回false
				if (isCancelled()) {
					return false;
				}
				// 获得内部存储空间csv路径
				sGeneralPath = SQLiteDBUtil.getInstance(
						HdictRankingAcitivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						HdictRankingAcitivity.this).getTemplateAttrPath(
						request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						HdictRankingAcitivity.this).getTemplateDataPath(
						request);
				// A cached entry is reused only if every file is still present; bCacheFile set
				// here keeps loadGeneralInfo from registering it again.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// Missing files drop the cache entry, and the request is fetched anew the same
					// way as in the branch above.
					SQLiteDBUtil.getInstance(HdictRankingAcitivity.this)
							.delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							HdictRankingAcitivity.this,
							request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						// 获得响应内容
						sResponse = NetworkUtil
								.getPostResponse(
										HdictRankingAcitivity.this,
										sServiceUrl,
										request.toXMLString(HdictRankingAcitivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						// 地址跳转不为空
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							// 新的服务连接
							sServiceUrl = baseRresponse.getRedirectUrl();
							// 缓存新的服务连接
							NetworkUtil.setServiceUrl(
									HdictRankingAcitivity.this, request.getTransCode(),
									request.getAction(), sServiceUrl);
							// 获得响应内容
							sResponse = NetworkUtil
									.getPostResponse(
											HdictRankingAcitivity.this,
											sServiceUrl,
											request.toXMLString(HdictRankingAcitivity.this));
						}
					}
					// 如果任务取消返回false
					if (isCancelled()) {
						return false;
					}
					// 界面响应bean
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						// 下载csv文件
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			// 如果任务取消返回false
			if (isCancelled()) {
				return false;
			} else {
				// The CSV files are parsed here, off the UI thread, so onPostExecute only applies
				// the parsed lists.
				if (bDownloadResult) {
					// general csv文件信息集合
					generalList = NorbemexFileUtil
							.readGeneraCsv(sGeneralPath);
					// templateAttr csv文件信息集合
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);

					// 只读取第一个数据文件
					for (int i = 0; i < sTemplateDataPath.split("\\|").length; i++) {
						chatContactList = NorbemexFileUtil
								.readRankMenuCsvInfo(sTemplateDataPath
										.split("\\|")[i]);
						break;
					}
				}
				return bDownloadResult;
			}
		}

		/**
		 * {inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Restores the refresh button, then shows either the new menu or the network error
			// view with a short toast.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					// 设置刷新按钮背景
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					// 设置刷新按钮图片
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					// 设置刷新按钮可用
					btnRefresh.setEnabled(true);
				}
				// 下载成功
				if (result) {
					// 展示general csv文件的信息
					loadGeneralInfo();
					// 展示template_attr csv文件的信息
					loadTemplateAttrInfo();
					// 展示template_data csv文件的信息--排名列表目录
					loadContactDataInfo();
				} else {
					// 设置加载界面显示网络连接异常
					loadView.setNetWorkException();
					// 加载失败时，显示提示
					Toast.makeText(HdictRankingAcitivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * {inheritDoc}
		 */
		@Override
		protected void onCancelled() {
			// With cancel(false) the background work runs on, but AsyncTask calls this instead of
			// onPostExecute, so only the button is restored and the list is left unchanged.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				// 设置刷新按钮背景
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				// 设置刷新按钮图片
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				// 设置刷新按钮可用
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * Scroll state changes need no handling; the header is updated in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回按钮
		case R.id.btnBack:
			// 结束Activity
			finish();
			break;
		// 刷新按钮
		case R.id.btnRefresh:
			// 清除请求的缓存信息
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// The cache entry is deleted first so the new task finds no cached request and
			// downloads fresh files; a running task is cancelled without interrupting its thread.
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				// 如果任务未结束，则取消任务
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Serves groupData and childData of the enclosing activity to the list, using positions as
	 * ids.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		HdictRankingAcitivity exlistview;
		private int mHideGroupPos = -1;

		public ExpandableAdapter(HdictRankingAcitivity elv) {
			exlistview = elv;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition)
					.get("child_bitmap"); // 获取子项数据
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// initData adds one child list per group, so every group position has a list here.
			return childData.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			// A recycled row is reused when the list passes one; a new row is inflated only
			// otherwise.
			if (convertView == null) {
				LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = factory.inflate(R.layout.hdict_childitem, null);
			}
			TextView child_image = (TextView) convertView
					.findViewById(R.id.child_image);

			// Reads the title under the child's own index string, matching the key written in
			// initData.
			child_image
					.setText((String) childData.get(groupPosition)
							.get(childPosition).get(String.valueOf(childPosition)));
			if (childPosition >= child_res_bg.length) {
				child_image.setBackgroundResource(child_res_bg[child_res_bg.length - 1]);
			} else {
				child_image.setBackgroundResource(child_res_bg[childPosition]);
			}
			final int poistion = childPosition;
			child_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// isChildSelectable returns false, so this listener on the text view is the
					// path by which a child tap reaches rankingSwitch.
					rankingSwitch(groupPosition, poistion);

				}
			});

			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = factory.inflate(R.layout.hdict_groupitem, null);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.content_001);
			title.setText((CharSequence) getGroup(groupPosition));
			// The background is taken straight from group_res_bg by group position.
			title.setBackgroundResource(
					group_res_bg[groupPosition]);
			ImageView image = (ImageView) convertView.findViewById(R.id.tubiao);
			// Down icon while the group is open, up icon while it is closed.
			if (isExpanded) { // ture is Expanded or false is not isExpanded
				image.setBackgroundResource(R.drawable.hdict_group_down);
			} else {
				image.setBackgroundResource(R.drawable.hdict_group_up);
			}

			return convertView;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get("group_text");
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public boolean hasStableIds() {
			// Positions serve as ids, and the data changes only through a full rebuild in
			// initData.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public void hideGroup(int groupPos) {
			mHideGroupPos = groupPos;
		}
	}

}
