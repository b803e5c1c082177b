/*
 * Shows a ranked, filterable and searchable list of micro-lesson entries, loaded through a
 * "ui_show" / "wkx_lesson_list" request. A background task posts the request as XML to the service
 * URL, follows one redirect if the reply names one, and downloads the General, Template_Attr and
 * Template_Data CSV files the reply points to. It records them in SQLite and reads them back.
 * onPostExecute then applies the data in a fixed order: loadGeneralInfo, then
 * loadTemplateAttrInfo, then loadWeikeRankDataInfo. The tasks and the UI callbacks share request,
 * the sCommand/sAction/sParameter strings, the CSV path fields and the
 * isHeadFresh/isFootFresh/isSearchFresh flags. Those flags decide whether loadWeikeRankDataInfo
 * clears or appends to WeiKeRankingListBackUp, the list the adapter draws from.
 */
package com.norbemex.wisdom.teaching.campaign.weike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeRankListCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowListMoreRequest;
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
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Receives clicks on its buttons, taps on list rows, and head or foot pull-refresh events from the
 * NorbemexRefreshListView. Each of these rebuilds the request and starts one of the three
 * AsyncTask subclasses below.
 */
public class WeiKeListAcitivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,NorbemexRefreshListView.OnRefreshListener{
	private ImageButton btnBack;
	private ImageView btnSearch;
	private NorbemexLoadCommonView loadView;
	
	/**
	 * Cache lifetime in seconds, passed to SQLiteDBUtil when a download is recorded;
	 * loadGeneralInfo resets it to 1209600 (14 days) and may replace it with the server's value.
	 */
	private int nCacheDuration;
	/**
	 * True once the current data came from a valid cache entry or its cache duration has already
	 * been written, so loadGeneralInfo does not write the duration again.
	 */
	private boolean bCacheFile;
	/**
	 * Set by the background tasks; true only when every CSV download, or the cache file check,
	 * succeeded.
	 */
	private boolean bDownloadResult = false;
	private String sGeneralPath ="";
	private String sTemplateAttrPath = "";
	/**
	 * May hold several Template_Data file paths joined with "|"; only the first of them is ever
	 * parsed into rows.
	 */
	private String sTemplateDataPath = "";
	
	/**
	 * One request object reused by every load; each task re-applies sCommand, sAction and
	 * sParameter to it before sending, so those three strings must be set before a task starts.
	 */
	private UIShowRequest request;
	private UIShowResponse response;	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Next-page request, configured only from the drag_before_* keys of the last Template_Attr CSV
	 * and sent by LoadingMoreTask.
	 */
	private UIShowListMoreRequest requestDragBefore;
	private EditText weikeSearchEdit;
	
	private String sCommand;
	private String sAction;
	private String sParameter; 
	/**
	 * Mode flags read by loadWeikeRankDataInfo: foot means append a page, head and search mean
	 * replace the list; they are reset after a successful or failed load.
	 */
	private boolean isFootFresh = false; 
	private boolean isHeadFresh = false;
	private boolean isSearchFresh = false;
	/**
	 * Value of the "refresh_all" Template_Attr key; "Y" makes a foot load replace the list instead
	 * of appending to it.
	 */
	private String refresh_all;
	private NorbemexRefreshListView weikeListView;
	/**
	 * Rows of the most recently downloaded page only; the displayed rows accumulate in
	 * WeiKeRankingListBackUp.
	 */
	private ArrayList<WeiKeRankListCsvInfo> WeiKeRankingList;
	private WeiKeListAdapter adapter;
	/**
	 * List position selected after a foot load; onFootRefreshing sets it to the row count before
	 * the new page arrives.
	 */
	private int oldPoistion = 0;
	private AnimationDrawable adLoading;
	private TextView regionText;
	private TextView subjectText;
	private TextView weikeSubtitleText;
	private TextView weikeVoteTimeText;
	/**
	 * Three states: "" means filter mode (area, course, vote area), "null" means a search with
	 * empty text, anything else is the search text reused by head refresh and onActivityResult.
	 */
	private String searchContent = "";
	private WeiKeChoiceArea choiceArea;
	private RelativeLayout choiceAreaAreaView;
	private TextView weikeVoteAreaText;
	/**
	 * Vote-area id from the choice dialog, sent as vote_area; the visible label is held separately
	 * in weikeVoteAreaText.
	 */
	private String weikeVoteArea = "";
	private LoadingRefreshTask refreshTask;
	private LoadingMoreTask loadingMore;
	/**
	 * All rows currently shown; the adapter is built on this same list object, so clearing or
	 * adding here changes what the adapter reports after notifyDataSetChanged.
	 */
	private ArrayList<WeiKeRankListCsvInfo> WeiKeRankingListBackUp;
	private RelativeLayout rankRelative;
	/**
	 * Wires views and listeners, builds the initial request with empty area and course (no
	 * vote_area), and starts the first load through showCacheContent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_list_layout);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSearch = (ImageView)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		choiceAreaAreaView = (RelativeLayout)findViewById(R.id.choice_area);
		choiceAreaAreaView.setOnClickListener(this);
		weikeListView = (NorbemexRefreshListView)findViewById(R.id.weikeListView);
		weikeListView.setOnRefreshListener(this);
		weikeListView.setHeadRefreshEnable(true);
		weikeListView.setOnItemClickListener(this);
		regionText =(TextView)findViewById(R.id.region_text);
		subjectText =(TextView)findViewById(R.id.subject_text);
		weikeSearchEdit = (EditText)findViewById(R.id.weike_search);
		weikeSubtitleText = (TextView)findViewById(R.id.weike_subtitle);
		weikeVoteTimeText = (TextView)findViewById(R.id.weike_vote_time);
		weikeVoteAreaText = (TextView)findViewById(R.id.vote_area_text);
		rankRelative = (RelativeLayout)findViewById(R.id.rankRelative);
		rankRelative.setOnClickListener(this);
		// "全部" ("all") is the sentinel label meaning no filter; every rebuild of the parameter
		// maps it back to an empty value.
		regionText.setText("全部");
		subjectText.setText("全部");
		sCommand = "ui_show";
		sAction = "wkx_lesson_list";
		sParameter = "area="
				+"&course=";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		WeiKeRankingListBackUp = new ArrayList<WeiKeRankListCsvInfo>();
		requestDragBefore = new UIShowListMoreRequest();
		// The dialog reports label texts and the vote-area id separately; only the confirm
		// callback turns them into a new request and reloads.
		choiceArea = new WeiKeChoiceArea(this);
		choiceArea.setWeiKeTextSelectedListener(new WeiKeChoiceArea.OnWeiKeTextSelectedListener() {
			
			@Override
			public void onVoteAreaTextSelected(String voteAreaText) {
				weikeVoteAreaText.setText(voteAreaText);
			}

			@Override
			public void onVoteAreaTextIdSelected(String voteAreaText) {
				weikeVoteArea = voteAreaText;
			}

			@Override
			public void onSubjectTextSelected(String SubjectText) {
				subjectText.setText(SubjectText);
			}

			@Override
			public void onRegionTextSelected(String region) {
				regionText.setText(region);
			}
			@Override 
			public void onConfirmButtonOnClicked(){
				String area = regionText.getText().toString();
				String subject = subjectText.getText().toString();
				// Example: region "全部", subject "数学" and vote-area id "3" give
				// "vote_area=3&area=&course=数学".
				if(area.equals("全部")){
					area ="";
				}
				if(subject.equals("全部")){
					subject = "";
				}
				sCommand = "ui_show";
				sAction = "wkx_lesson_list";
				sParameter = "vote_area="+weikeVoteArea+"&area="+area
						+"&course="+subject;
				request.setCommand(sCommand);
				request.setAction(sAction);
				request.setParameter(sParameter);
				// Any running load is cancelled so its result cannot overwrite the newly filtered
				// list; a cancelled task's onPostExecute returns at once.
				if (refreshTask != null
						&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
					refreshTask.cancel(true);
				}
				if (loadingMore != null
						&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
					loadingMore.cancel(true);
				}
				// isSearchFresh makes the next loadWeikeRankDataInfo clear the list and hide the
				// keyboard; resetting searchContent to "" puts later head refreshes back into
				// filter mode.
				isSearchFresh = true;
				searchContent ="";
				// isRefreshing false, so onPreExecute shows the loading animation on the search
				// button while the request runs.
				refreshTask = new LoadingRefreshTask(
						false,true);
				refreshTask.execute();
				
			}
		});
		loadView = new NorbemexLoadCommonView(this, btnSearch);
		loadView.setInitialPercent(50);
		showCacheContent();
	}
	/**
	 * Position 0 is the list header, so row data sits at position - 1 in WeiKeRankingListBackUp.
	 * Example: tapping position 3 sends entry 2, and WEIKE_POSITION 3 comes back so
	 * onActivityResult can subtract 1 again. Request code 1 is the one onActivityResult checks.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position - 1 >= 0) {
			Intent intent = new Intent();
			intent.setClass(WeiKeListAcitivity.this,WeiKeDetailActivity.class);
			intent.putExtra("WEIKE_POSITION", position);
			intent.putExtra("WEIKE_IMG", WeiKeRankingListBackUp.get(position - 1).getWeiKeImg());
			intent.putExtra("WEIKE_RANK", WeiKeRankingListBackUp.get(position - 1).getWeiKeTeacherRank());
			intent.putExtra("WEIKE_TOTAL_VOTE", WeiKeRankingListBackUp.get(position - 1).getWeiKeVoteTotal());
			intent.putExtra("WEIKE_TEACHERNAME", WeiKeRankingListBackUp.get(position - 1).getWeiKeTeacherName());
			intent.putExtra("WEIKE_TEACHER_DESC", WeiKeRankingListBackUp.get(position - 1).getWeiKeTeacherDesc());
			intent.putExtra("WEIKE_TEACHERICON", WeiKeRankingListBackUp.get(position - 1).getWeiKeTheacherIcon());
			intent.putExtra("WEIKE_SUBJECT", WeiKeRankingListBackUp.get(position - 1).getWeiKeSubject());
			intent.putExtra("WEIKE_SCHOOL", WeiKeRankingListBackUp.get(position - 1).getWeiKeSchool());
			intent.putExtra("WEIKE_NAME", WeiKeRankingListBackUp.get(position - 1).getWeiKeName());
			intent.putExtra("WEIKE_DESC", WeiKeRankingListBackUp.get(position - 1).getWeiKeDesc());
			intent.putExtra("WEIKE_HAD_VOTED", WeiKeRankingListBackUp.get(position - 1).getWeiKeHadVoted());
			intent.putExtra("WEIKE_MY_VOTE", WeiKeRankingListBackUp.get(position - 1).getWeiKeMyVoted());
			intent.putExtra("WEIKE_LESSONUID", WeiKeRankingListBackUp.get(position - 1).getWeiKeLessonUid());
			intent.putExtra("WEIKE_VIDEO_URL", WeiKeRankingListBackUp.get(position - 1).getWeiKeVideoUrl());
			startActivityForResult(intent, 1);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSearch:
			// The search ignores the area and course filters and asks for rank_view=Y with the
			// entered text.
			searchContent = weikeSearchEdit.getText().toString();
			sCommand = "ui_show";
			sAction = "wkx_lesson_list";
			sParameter = "search_text="+searchContent
					+"&rank_view=Y"
					+"&area=&course=";
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			isSearchFresh = true;
			// An empty search is stored as "null" so head refresh and onActivityResult can tell it
			// apart from filter mode ("") and rebuild "search_text=&rank_view=Y".
			if(searchContent.equals(""))searchContent = "null";
			if (refreshTask != null
					&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
				refreshTask.cancel(false);
			}
			if (loadingMore != null
					&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
				loadingMore.cancel(true);
			}
			// Runs as a visible refresh (button animation), with isSearchFresh already set so the
			// list is replaced rather than appended.
			refreshTask = new LoadingRefreshTask(
					false, true);
			refreshTask.execute();
			break;
		case R.id.choice_area:
			// Opens the area/subject/vote-area choice; its confirm callback in onCreate performs
			// the reload.
			choiceArea.startLoadData();
			break;
		case R.id.rankRelative:
			Intent intent = new Intent(this,WeiKeRankDetailActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
	/**
	 * 显示缓存内容
	 */
	private void showCacheContent() {
		// If a cache record exists and its General, Template_Attr and every Template_Data file is
		// on disk, the cached CSVs are parsed and shown at once. The usual three loaders run in
		// their normal order.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				// split never returns an empty array for a non-empty string, and only the first
				// Template_Data file feeds the rows.
				if (sTemplateDataPath.split("\\|").length > 0) {
					WeiKeRankingList = NorbemexFileUtil.readWeiKeRankCsvInfo(sTemplateDataPath
							.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadWeikeRankDataInfo();
			}
		}
		// The cache task runs whether or not cached content was shown; it either reuses a valid
		// cache entry or downloads fresh CSVs, then redraws the list.
		LoadingCacheTask loadingCacheTask = new LoadingCacheTask(false, false);
		loadingCacheTask.execute();
	}

	/**
	 * After the detail screen returns RESULT_OK, the request is rebuilt in the same mode the list
	 * was loaded in. The tapped entry's vote state is copied in locally, and a head refresh
	 * reloads the list.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == RESULT_OK)
		{
			// Same three-way choice as onHeadRefreshing: filter parameters, empty-text search, or
			// the saved search text.
			if(searchContent.equals("")){
				String area = regionText.getText().toString();
				String subject = subjectText.getText().toString();
				if(area.equals("全部")){
					area ="";
				}
				if(subject.equals("全部")){
					subject = "";
				}
				sCommand = "ui_show";
				sAction = "wkx_lesson_list";
				sParameter = "vote_area="+weikeVoteArea+"&area="+area
						+"&course="+subject;
			}else if(searchContent.equals("null")){
				sCommand = "ui_show";
				sAction = "wkx_lesson_list";
				sParameter = "search_text="+"&rank_view=Y";
			}else{
				sCommand = "ui_show";
				sAction = "wkx_lesson_list";
				sParameter = "search_text="+searchContent
						+"&rank_view=Y";
			}
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			isHeadFresh = true;
			// The returned list position (0 is the header) picks the backup entry, to update the
			// vote state locally before the reload replaces it.
			int poistion = data.getIntExtra("WEIKE_POSITION", 0) - 1;
			String hadVoted = data.getStringExtra("WEIKE_HAD_VOTE");
			String voteNum = data.getStringExtra("WEIKE_VOTE_NUM");
			// Writes the returned vote flag and count onto the entry so the list reflects the vote
			// even before the reload finishes.
			WeiKeRankingListBackUp.get(poistion).setWeiKeHadVoted(hadVoted);
			WeiKeRankingListBackUp.get(poistion).setWeiKeMyVoted(voteNum);
			if (refreshTask != null
					&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
				refreshTask.cancel(true);
			}
			if (loadingMore != null
					&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
				loadingMore.cancel(true);
			}
			// isRefreshing true, so no button animation; isHeadFresh makes loadWeikeRankDataInfo
			// clear the list and close the header spinner.
			refreshTask = new LoadingRefreshTask(true, false);
			refreshTask.execute();
		}
	}
	
	/**
	 * 下载CSV文件
	 * 
	 * @return
	 */
	private boolean downloadCsvFile() {
		// One random UUID names all files of this download, so the General, Template_Attr and
		// Template_Data files of one reply share a suffix.
		boolean bGeneralResult; // General的返回结果
		boolean bTemplateAttrResult; // Template_Attr的返回结果
		boolean bTemplateDataResult = true; // Template_Data的返回结果
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		// Example: two data CSVs give "template_data_<uid>1.csv" and "template_data_<uid>2.csv",
		// joined as "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv". The "|" goes
		// only between entries.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}
		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Data downloads stop at the first failure, leaving the later files absent.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(
					this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// Records the uid, request, the three paths, the current time and nCacheDuration;
		// requestAlreadyCache and the getXxxPath lookups in this class later read this record for
		// the same request.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		// True only if all parts succeeded; with no Template_Data entries the data part stays
		// true.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * 加载报文头General的数据
	 */
	private void loadGeneralInfo() {
		// Scans the General key/value rows for the cache duration ("缓存时长") and its unit ("时长单位");
		// if a key repeats, the last row wins.
		String sCacheDuration = "";// 缓存时长
		String sDurationUnit = ""; // 时长单位
		nCacheDuration = 1209600; // 默认缓存时长
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalCsvInfo = generalList.get(i);
			if (generalCsvInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals(
					"时长单位")) {
				sDurationUnit = generalCsvInfo.getValue();
			}
		}
		// The server's duration is applied only after a fresh download (bCacheFile false).
		// Example: "2" with unit "天" (days) gives 2*24*60*60 = 172800 seconds; any other unit
		// keeps the raw number. Integer.parseInt throws on a non-numeric value.
		if (!sCacheDuration.equals("")) {
			if (!bCacheFile) {
				nCacheDuration = Integer.parseInt(sCacheDuration);
				if (sDurationUnit.equals("天")) {
					nCacheDuration = nCacheDuration * 24 * 60 * 60;
				}
				bCacheFile = true;
				// 修改缓存时长
				SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
						nCacheDuration);
			}
		}
	}
	
	/**
	 * 加载报文要素Template_Attr的数据
	 */
	private void loadTemplateAttrInfo() {
		// Maps known Template_Attr keys onto state and labels and ignores unknown keys. The
		// drag_before_* keys prepare requestDragBefore, so a foot load relies on an earlier
		// successful load having run this.
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo templateAttrCsvInfo = templateAttrList.get(i);
			if (templateAttrCsvInfo.getKey().equals(
					"refresh_all")) {
				refresh_all = templateAttrCsvInfo.getValue();
			} else if (templateAttrCsvInfo.getKey().equals(
					"drag_before_cmd")) {
				requestDragBefore.setCommand(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals(
					"drag_before_action")) {
				requestDragBefore.setAction(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals(
					"drag_before_action_parameter")) {
				requestDragBefore
						.setParameter(templateAttrCsvInfo.getValue());
			}else if(templateAttrCsvInfo.getKey().equals(
					"当前能投票赛区")){
				weikeSubtitleText.setText(templateAttrCsvInfo.getValue());
			}else if(templateAttrCsvInfo.getKey().equals(
					"投票时间")){
				weikeVoteTimeText.setText(templateAttrCsvInfo.getValue());
			}
		}
	}
	
	/**
	 * 加载报文要素Template_Data的数据
	 */
	private void loadWeikeRankDataInfo() {
		// Decides how the new page merges into the shown list. A foot load appends unless
		// refresh_all is "Y". A head load or a search replaces the list, and a search also hides
		// the keyboard and empties the search box.
		if (isFootFresh) {
			if (refresh_all.equals("Y")) {
				WeiKeRankingListBackUp.clear();
			}
			weikeListView.footRefreshFinish();
		}
		if (isHeadFresh) {
			// oldPoistion only matters for foot loads; head and search reset it to the first data
			// row.
			oldPoistion = 1;
			WeiKeRankingListBackUp.clear();
			weikeListView.headRefreshFinish();
		}
		if (isSearchFresh) {
			oldPoistion = 1;
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);//关闭软键盘
			// getCurrentFocus() must return a view here, since its window token is read directly.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			weikeSearchEdit.setText("");
			WeiKeRankingListBackUp.clear();
		}
		// An empty foot page means no more data: the footer is hidden, a "已经加载完了" (all loaded)
		// toast shows, and the existing rows stay.
		if(WeiKeRankingList.size() == 0 && isFootFresh){
			isFootFresh = false;
			isHeadFresh = false;
			isSearchFresh = false;
			weikeListView.hideFootView();
			Toast.makeText(getApplicationContext(), "已经加载完了", Toast.LENGTH_LONG).show();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		} else if(WeiKeRankingList.size() == 0 && isSearchFresh){
			weikeListView.hideFootView();
			Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG).show();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			loadView.setSourceException();
		}else{
			weikeListView.showFootView();
			if (WeiKeRankingList != null) {
				for (int i = 0; i < WeiKeRankingList.size(); i++) {
					WeiKeRankingListBackUp.add(WeiKeRankingList.get(i));
				}
			}
			adapter = new WeiKeListAdapter(WeiKeRankingListBackUp);
			weikeListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Example: 20 rows before a foot load gives oldPoistion 20; with the header at
			// position 0, that selects the last of the old rows, so the new rows follow it on
			// screen.
			if (isFootFresh) {
				weikeListView.setSelection(oldPoistion);
			}
			loadView.hideView();
			isHeadFresh = false;
			isFootFresh = false;
			isSearchFresh = false;
		}
	}
	
	/**
	 * Initial load: reuses the cached CSVs when the cache record and all its files exist,
	 * otherwise fetches and downloads them. Unlike the other two tasks, it leaves the downloaded
	 * files on disk, so the record written by downloadCsvFile keeps pointing at existing files.
	 */
	private class LoadingCacheTask extends AsyncTask<Object, Object, Boolean> {
		public boolean isRefreshing = false;

		public LoadingCacheTask(boolean isRefreshing,boolean isSearchFresh) {
			this.isRefreshing = isRefreshing;
		}

		@Override
		protected void onPreExecute() {
			// Only a visible (non-refreshing) load swaps the search button for the loading
			// animation; adLoading is shared, so whichever task finishes next stops it.
			if (!this.isCancelled() & !isRefreshing) {
				btnSearch.setEnabled(false);
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnSearch.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnSearch.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset here because the task decides afresh whether the data came from
			// cache and whether it is usable.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			if (!SQLiteDBUtil.getInstance(WeiKeListAcitivity.this).requestAlreadyCache(
					request, false, true)) {
				// 没有缓存记录
				String sResponse = "";
				String sServiceURL = NetworkUtil.getServiceUrl(
						WeiKeListAcitivity.this, request.getTransCode(), request.getAction());
				if (!sServiceURL.equals("")) {
					sResponse = NetworkUtil.getPostResponse(WeiKeListAcitivity.this,sServiceURL,
							request.toXMLString(WeiKeListAcitivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// 检查返回包中是否有重定向URL
					if (baseRresponse != null) {
						// A non-empty redirect URL replaces the stored service URL for this trans
						// code and action, and the request is sent once more to it; no further
						// redirect is followed.
						if (!baseRresponse.getRedirectUrl().equals("")) {
							sServiceURL = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(WeiKeListAcitivity.this,
									request.getTransCode(), request.getAction(), sServiceURL);
							// 重新发送请求包.
							sResponse = NetworkUtil.getPostResponse(WeiKeListAcitivity.this,
									sServiceURL,
									request.toXMLString(WeiKeListAcitivity.this));
						}
					}
				}
				// Checked before parsing and downloading so a cancelled task does no file or
				// database work.
				if (this.isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null) {
					if (!response.getGeneralCsv().equals("")) {
						// 解析response信息,下载csv文件
						bDownloadResult = downloadCsvFile();
					}
				}

			} else {
				if (SQLiteDBUtil.getInstance(WeiKeListAcitivity.this).requestAlreadyCache(
						request, false, true)) {
					if (this.isCancelled()) {
						return false;
					}

					sGeneralPath = SQLiteDBUtil.getInstance(WeiKeListAcitivity.this)
							.getGeneralPath(request);
					sTemplateAttrPath = SQLiteDBUtil.getInstance(WeiKeListAcitivity.this)
							.getTemplateAttrPath(request);
					sTemplateDataPath = SQLiteDBUtil.getInstance(WeiKeListAcitivity.this)
							.getTemplateDataPath(request);
					// All cached files exist, so no network call is made; bCacheFile true keeps
					// loadGeneralInfo from rewriting the stored duration.
					if (NorbemexFileUtil.fileIsExists(sGeneralPath)
							&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
							&& !sTemplateDataPath.equals("")
							&& NorbemexFileUtil
									.fileListIsExists(sTemplateDataPath
											.split("\\|"))) {
						// 缓存的文件未过期
						bDownloadResult = true;
						bCacheFile = true;
					} else {
						// 缓存的文件在缓存时间内 但文件无法读取
						// 删除缓存信息
						SQLiteDBUtil.getInstance(WeiKeListAcitivity.this).delRequestCache(request);
						String sResponse = "";
						String sServiceURL = NetworkUtil.getServiceUrl(
								WeiKeListAcitivity.this, request.getTransCode(),
								request.getAction());
						if (!sServiceURL.equals("")) {
							sResponse = NetworkUtil.getPostResponse(WeiKeListAcitivity.this,
									sServiceURL,
									request.toXMLString(WeiKeListAcitivity.this));
							BaseResponse baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							// 检查返回包中是否有重定向URL
							if (baseRresponse != null) {
								if (!baseRresponse.getRedirectUrl()
										.equals("")) {
									sServiceURL = baseRresponse
											.getRedirectUrl();
									NetworkUtil.setServiceUrl(
											WeiKeListAcitivity.this, request.getTransCode(),
											request.getAction(), sServiceURL);
									// 重新发送请求包.
									sResponse = NetworkUtil.getPostResponse(
											WeiKeListAcitivity.this,
											sServiceURL,
											request.toXMLString(WeiKeListAcitivity.this));
								}
							}
						}
						if (this.isCancelled()) {
							return false;
						}
						response = XMLHandlerUtil.getUIShowResponse(sResponse);
						if (response != null) {
							if (!response.getGeneralCsv().equals("")) {
								// 解析response信息,下载csv文件
								bDownloadResult = downloadCsvFile();
							}
						}
					}
				}
			}
			if (this.isCancelled()) {
				return false;
			} else {
				// The CSVs are parsed on the background thread; onPostExecute only applies the
				// parsed lists to the views.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0)
						WeiKeRankingList = NorbemexFileUtil.readWeiKeRankCsvInfo(sTemplateDataPath
								.split("\\|")[0]);
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the UI to the task that replaced it.
			if (this.isCancelled()) {
				return;
			}
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(R.drawable.weike_search));
				btnSearch.setEnabled(true);
			}
			
			// The order matters: General sets the cache duration, Template_Attr sets refresh_all
			// and the next-page request, and only then does the row loader read refresh_all.
			if(result){
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadWeikeRankDataInfo();
			}else {
				// On failure "加载失败" (load failed) is shown, loadView switches to its network-error
				// state and all mode flags are cleared so the next load starts clean.
				Toast.makeText(WeiKeListAcitivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				//网络异常加载显示
				loadView.setNetWorkException();
				isFootFresh = false; 
				isHeadFresh = false;
				isSearchFresh = false;
				weikeSearchEdit.setText("");
			}
		}
		@Override
		protected void onCancelled(){
			// Restores the search button only when this task started the animation (isRefreshing
			// false) and it is still running.
			if (adLoading != null && !isRefreshing) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(R.drawable.weike_search));
				btnSearch.setEnabled(true);
				isFootFresh = false;
				isHeadFresh = false;
				isSearchFresh = false;
				weikeSearchEdit.setText("");
			}
		}
	}
	
	/**
	 * Next-page load: sends requestDragBefore, never checks the cache, and deletes the downloaded
	 * CSV files once they are parsed.
	 */
	private class LoadingMoreTask extends AsyncTask<Object, Object, Boolean> {
		public boolean isRefreshing = false;
		public LoadingMoreTask(boolean isRefreshing,boolean isSearchFresh) {
			this.isRefreshing = isRefreshing;
		}
		@Override
		protected void onPreExecute() {
			if (!this.isCancelled() & !isRefreshing) {
				btnSearch.setEnabled(false);
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnSearch.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnSearch.getBackground();
				adLoading.start();
			}
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			String sResponse = "";
			String sServiceURL = NetworkUtil.getServiceUrl(
					WeiKeListAcitivity.this, requestDragBefore.getTransCode(),
					requestDragBefore.getAction());
			// An empty service URL skips the network call and leaves sResponse empty, so no CSV
			// download happens.
			if (!sServiceURL.equals("")) {
				// 服务地址有缓存,请求服务
				sResponse = NetworkUtil.getPostResponse(WeiKeListAcitivity.this, sServiceURL,
						requestDragBefore.toXMLString(WeiKeListAcitivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// 检查返回包中是否有重定向URL
				if (baseRresponse != null) {
					if (!baseRresponse.getRedirectUrl().equals("")) {
						sServiceURL = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(WeiKeListAcitivity.this,
								requestDragBefore.getTransCode(), requestDragBefore.getAction(),
								sServiceURL);
						// 重新发送请求包.
						sResponse = NetworkUtil.getPostResponse(WeiKeListAcitivity.this,
								sServiceURL,
								requestDragBefore.toXMLString(WeiKeListAcitivity.this));
					}
				}
			}
			if (this.isCancelled()) {
				return false;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (response != null) {
				if (!response.getGeneralCsv().equals("")) {
					// 解析response信息,下载csv文件
					bDownloadResult = downloadCsvFile();
				}
			}
			if (this.isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						WeiKeRankingList = NorbemexFileUtil.readWeiKeRankCsvInfo(sTemplateDataPath
								.split("\\|")[0]);
						// The parsed rows are already in memory, so the files are no longer needed
						// for this page.
						NorbemexFileUtil.deleteFile(sGeneralPath);
						NorbemexFileUtil.deleteFile(sTemplateAttrPath);
						NorbemexFileUtil.deleteFile(sTemplateDataPath);
					}
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (this.isCancelled()) {
				return;
			}
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(R.drawable.weike_search));
				btnSearch.setEnabled(true);
			}
			if(result){
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadWeikeRankDataInfo();
			}else {
				Toast.makeText(WeiKeListAcitivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				// Closes the footer spinner on failure, since loadWeikeRankDataInfo, which
				// normally does so, is not reached.
				if (isFootFresh) {
					weikeListView.footRefreshFinish();
				}
				isFootFresh = false; 
				isHeadFresh = false;
				isSearchFresh = false;
				weikeSearchEdit.setText("");
			}
		}
		@Override
		protected void onCancelled(){
			if (adLoading != null && !isRefreshing) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(R.drawable.weike_search));
				btnSearch.setEnabled(true);
				isFootFresh = false;
				isHeadFresh = false;
				isSearchFresh = false;
				weikeSearchEdit.setText("");
			}
		}
	}
	
	/**
	 * Full reload: deletes any cache record for the request first, so the data always comes from
	 * the network. It then parses the downloaded CSVs and deletes the files.
	 */
	private class LoadingRefreshTask extends AsyncTask<Object, Object, Boolean> {
		public boolean isRefreshing = false;
		public LoadingRefreshTask(boolean isRefreshing,boolean isSearchFresh) {
			this.isRefreshing = isRefreshing;
		}
		@Override
		protected void onPreExecute() {
			if (!this.isCancelled() & !isRefreshing) {
				btnSearch.setEnabled(false);
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnSearch.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnSearch.getBackground();
				adLoading.start();
			}
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// 删除缓存信息
			SQLiteDBUtil.getInstance(WeiKeListAcitivity.this).delRequestCache(request);
			String sResponse = "";
			String sServiceURL = NetworkUtil.getServiceUrl(
					WeiKeListAcitivity.this, request.getTransCode(),
					request.getAction());
			if (!sServiceURL.equals("")) {
				sResponse = NetworkUtil.getPostResponse(WeiKeListAcitivity.this, sServiceURL,
						request.toXMLString(WeiKeListAcitivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// 检查返回包中是否有重定向URL
				if (baseRresponse != null) {
					if (!baseRresponse.getRedirectUrl().equals("")) {
						sServiceURL = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(WeiKeListAcitivity.this,
								request.getTransCode(), request.getAction(), sServiceURL);
						// 重新发送请求包.
						sResponse = NetworkUtil.getPostResponse(WeiKeListAcitivity.this,
								sServiceURL,
								request.toXMLString(WeiKeListAcitivity.this));
					}
				}
			}
			if (this.isCancelled()) {
				return false;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (response != null) {
				if (!response.getGeneralCsv().equals("")) {
					// 解析response信息,下载csv文件
					bDownloadResult = downloadCsvFile();
				}
			}
			if (this.isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						WeiKeRankingList = NorbemexFileUtil.readWeiKeRankCsvInfo(sTemplateDataPath
								.split("\\|")[0]);
						NorbemexFileUtil.deleteFile(sGeneralPath);
						NorbemexFileUtil.deleteFile(sTemplateAttrPath);
						NorbemexFileUtil.deleteFile(sTemplateDataPath);
					}
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (this.isCancelled()) {
				return;
			}
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(R.drawable.weike_search));
				btnSearch.setEnabled(true);
			}
			if(result){
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadWeikeRankDataInfo();
			}else {
				Toast.makeText(WeiKeListAcitivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				// Closes the header spinner on failure, since loadWeikeRankDataInfo, which
				// normally does so, is not reached.
				if (isHeadFresh) {
					weikeListView.headRefreshFinish();
				}
				isFootFresh = false; 
				isHeadFresh = false;
				isSearchFresh = false;
				weikeSearchEdit.setText("");
			}
		}
		@Override
		protected void onCancelled(){
			if (adLoading != null && !isRefreshing) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(R.drawable.weike_search));
				btnSearch.setEnabled(true);
				isFootFresh = false;
				isHeadFresh = false;
				isSearchFresh = false;
				weikeSearchEdit.setText("");
			}
		}
	}
	
	/**
	 * Draws rows from the list it is given, which is WeiKeRankingListBackUp itself, and fills row
	 * images through an ImageDownloader whose completion callback finds rows by URL tag.
	 */
	private class WeiKeListAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {
		private ArrayList<WeiKeRankListCsvInfo> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public WeiKeListAdapter(ArrayList<WeiKeRankListCsvInfo> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(WeiKeListAcitivity.this);

			// 图片下载器
			imageDownloader = new ImageDownloader(WeiKeListAcitivity.this);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weike_list_item, null,
						false);
				holder.weikeImg = (ImageView) convertView
						.findViewById(R.id.weike_img);// 背景图片
				holder.weikeLeftImage = (ImageView) convertView.findViewById(R.id.weike_list_left);
				holder.weikeName = (TextView) convertView
						.findViewById(R.id.weiketitle);// 微课名称
				holder.teacherName = (TextView)convertView.findViewById(R.id.teracher_name);
				holder.weikeRank = (TextView) convertView
						.findViewById(R.id.weikeranknumber);// 微课排名
				holder.weikeSchool = (TextView) convertView
						.findViewById(R.id.weikeschool);// 微课学校
				holder.weikeSubject = (TextView) convertView
						.findViewById(R.id.weikesubject);// 微课科目
				holder.weikeTotalVote = (TextView) convertView
						.findViewById(R.id.weiketotalvote);// 微课总票数
				holder.platfrom = (ImageView)convertView.findViewById(R.id.platfrom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Image choice: the entry icon if set, else the teacher icon, else the default
			// background. The chosen URL is stored as the view's tag so onDownloadComplete can
			// find it.
			String imgUrl = mItemList.get(position).getIcon();
			String imgTeacherIcon = mItemList.get(position).getWeiKeTheacherIcon();
			if(imgUrl.equals("")){
				if(!imgTeacherIcon.equals("")){
					holder.weikeImg.setTag(imgTeacherIcon);
					Drawable drawable = imageDownloader
							.getImageDrawable(imgTeacherIcon);
					// Until getImageDrawable returns a drawable, the default background shows;
					// onDownloadComplete later sets the real image on views tagged with that URL.
					if (drawable != null) {
						holder.weikeImg.setImageDrawable(drawable);
					} else {
						holder.weikeImg.setImageResource(R.drawable.weike_default_bg);
					}
				}else{
					holder.weikeImg.setImageResource(R.drawable.weike_default_bg);
				}
			}else{
				holder.weikeImg.setTag(imgUrl);
				Drawable drawable = imageDownloader
						.getImageDrawable(imgUrl);
				if (drawable != null) {
					holder.weikeImg.setImageDrawable(drawable);
				} else {
					holder.weikeImg.setImageResource(R.drawable.weike_default_bg);
				}
			}
			// The first two rows get their own rank badges; every row from index 2 on uses the
			// third badge.
			if (position == 0) {
				holder.weikeLeftImage
						.setBackgroundResource(R.drawable.weike_rank_first);
			} else if (position == 1) {
				holder.weikeLeftImage
						.setBackgroundResource(R.drawable.weike_rank_second);
			} else if (position >= 2) {

				holder.weikeLeftImage
						.setBackgroundResource(R.drawable.weike_rank_thrid);
			}
			String voteTotal = mItemList.get(position).getWeiKeVoteTotal();
			String voteRank = mItemList.get(position).getWeiKeTeacherRank();
			// A zero vote total or an empty rank hides the rank text and the platform icon;
			// INVISIBLE keeps their space so the row layout does not shift.
			if((voteTotal.equals("0")) || (voteRank.equals(""))){
				holder.weikeRank.setVisibility(View.INVISIBLE);
				holder.platfrom.setVisibility(View.INVISIBLE);
			}else{
				holder.weikeRank.setVisibility(View.VISIBLE);
				holder.platfrom.setVisibility(View.VISIBLE);
			}
			holder.teacherName.setText(mItemList.get(position).getWeiKeTeacherName());
			// Example: rank "12" shows as "第12名" (12th place), and a total of "30" shows as "30票"
			// (30 votes).
			holder.weikeRank.setText("第" + mItemList.get(position).getWeiKeTeacherRank() + "名");
			holder.weikeSchool.setText(mItemList.get(position).getWeiKeSchool());
			holder.weikeSubject.setText(mItemList.get(position).getWeiKeSubject());
			holder.weikeName.setText(mItemList.get(position).getWeiKeName());
			holder.weikeTotalVote.setText(mItemList.get(position)
					.getWeiKeVoteTotal() + "票");
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawble) {
			// Only the rows currently on screen are searched; an off-screen row gets the image
			// when getView runs for it again.
			for (int i = 0; i < weikeListView.getChildCount(); i++) {
				View view = (View) weikeListView.getChildAt(i).findViewWithTag(
						url);
				if (view != null) {
					((ImageView) view).setImageDrawable(drawble);
				}
			}
		}

		/**
		 * Holds the row's child views so a recycled row skips the findViewById lookups.
		 */
		private class ViewHolder {
			private ImageView weikeImg;
			private ImageView weikeLeftImage;
			private TextView weikeName;
			private TextView teacherName;
			private TextView weikeRank;
			private TextView weikeSchool;
			private TextView weikeSubject;
			private TextView weikeTotalVote;
			private ImageView platfrom;
		}
	}
	
	/**
	 * Pull-down refresh rebuilds the parameter in the mode the list is in (filter, empty search or
	 * text search), cancels running loads and starts a silent full reload.
	 */
	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {
		if (searchContent.equals("")) {
			String area = regionText.getText().toString();
			String subject = subjectText.getText().toString();
			if (area.equals("全部")) {
				area = "";
			}
			if (subject.equals("全部")) {
				subject = "";
			}
			sCommand = "ui_show";
			sAction = "wkx_lesson_list";
			sParameter = "vote_area=" + weikeVoteArea + "&area=" + area + "&course=" + subject;
		} else if (searchContent.equals("null")) {
			sCommand = "ui_show";
			sAction = "wkx_lesson_list";
			sParameter = "search_text=" + "&rank_view=Y";
		} else {
			sCommand = "ui_show";
			sAction = "wkx_lesson_list";
			sParameter = "search_text=" + searchContent + "&rank_view=Y";
		}
		isHeadFresh = true;
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		if (refreshTask != null
				&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadingMore != null
				&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
			loadingMore.cancel(true);
		}
		refreshTask = new LoadingRefreshTask(true, false);
		refreshTask.execute();
	}

	/**
	 * Pull-up load remembers the current row count for setSelection, cancels running loads and
	 * fetches the next page with requestDragBefore.
	 */
	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {
		isFootFresh = true;
		oldPoistion = WeiKeRankingListBackUp.size();
		if (refreshTask != null
				&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadingMore != null
				&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
			loadingMore.cancel(true);
		}
		loadingMore = new LoadingMoreTask(true, false);
		loadingMore.execute();
	}
	
	@Override
	public void onBackPressed() {
		// Stops the choice dialog's loading before the activity finishes.
		choiceArea.stopLoadData();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling running tasks makes their onPostExecute return at once instead of updating
		// views of a destroyed activity.
		if (refreshTask != null
				&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadingMore != null
				&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
			loadingMore.cancel(true);
		}
		if (refreshTask != null
				&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		choiceArea.stopLoadData();
		super.onDestroy();
	}
}
