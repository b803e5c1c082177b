/*
 * Shows a four-tab ranking screen (student, teacher, school, department) whose rows come from CSV
 * files named by a server response. Each tab click sets Tag and the shared request's rank_type
 * together, then starts QueryRankingTask. That task either reuses CSV paths recorded in the SQLite
 * cache or posts the request, parses the XML reply and downloads the general, template-attribute
 * and template-data CSVs, then parses them off the UI thread. On success the UI thread applies the
 * general settings (cache lifetime) and template attributes (rule picture and rule link), turns
 * ranking rows into maps and refreshes the RankingAdapter and ListView chosen by Tag.
 * PictureDownLoadTask and each adapter's ImageDownloader fill in images later.
 */
package com.norbemex.wisdom.teaching.classalbum.ranking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RankingCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The activity registers itself with ActivityUtil when created and removes itself on finish and on
 * destroy. Many of the fields below are written by QueryRankingTask's background thread and read
 * afterwards on the UI thread.
 */
public class FriendRanking extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private LinearLayout lyContent;
	private Button btnStudentRanking;
	private Button btnTeacherRanking;
	private Button btnSchoolRanking;
	private Button btnDepartmentRanking;
	private ListView lvStudentRanking;
	private ListView lvTeacherRanking;
	private ListView lvSchoolRanking;
	private ListView lvDepartmentRanking;
	private NorbemexImageView imgRankingPicture;
	private RankingAdapter adapterStudent;
	private RankingAdapter adapterTeacher;
	private RankingAdapter adapterSchool;
	private RankingAdapter adapterDepartment;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	private AnimationDrawable adLoading;

	/**
	 * One request object serves every tab and is passed to every SQLite cache call. Only its
	 * parameter changes, to rank_type=student, teacher, school or dept.
	 */
	private UIShowRequest request;
	/**
	 * Set by doInBackground from the parsed reply and read by downloadCsvFile; it stays null until
	 * a network query has run.
	 */
	private UIShowResponse response;

	private QueryRankingTask queryRankingTask;
	private PictureDownLoadTask pictureDownLoadTask;

	/**
	 * The three paths point at the CSV files currently in use, either read back from the cache
	 * record or freshly built by downloadCsvFile.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more template-data file paths joined with '|'; only the first entry is ever
	 * parsed.
	 */
	private String sTemplateDataPath = "";

	/**
	 * Key/value rows parsed from the general and template-attribute CSVs, consumed by
	 * loadGeneralInfo and loadTemplateAttrInfo.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;

	/**
	 * These are the same list instances handed to the four adapters in onCreate. The load methods
	 * clear and refill them in place, so reassigning a field would leave its adapter showing the
	 * old list.
	 */
	private ArrayList<HashMap<String, Object>> studentItemList;
	private ArrayList<HashMap<String, Object>> teacherItemList;
	private ArrayList<HashMap<String, Object>> schoolItemList;
	private ArrayList<HashMap<String, Object>> departmentItemList;

	/**
	 * Parsed ranking rows per tab. doInBackground fills only the one matching Tag, and
	 * showCacheContent fills only studentDataList.
	 */
	private ArrayList<RankingCsvInfo> studentDataList;
	private ArrayList<RankingCsvInfo> teacherDataList;
	private ArrayList<RankingCsvInfo> schoolDataList;
	private ArrayList<RankingCsvInfo> departmentDataList;

	/**
	 * True once some ranking list has been shown. When it is true, onPreExecute animates the
	 * refresh button, and a failed query keeps the current content instead of showing the error
	 * view.
	 */
	private boolean bRankingVisible = false;
	/**
	 * Result of the latest query, either all downloads succeeded or a complete cache was found;
	 * reset at the start of each doInBackground.
	 */
	private boolean bDownloadResult;
	/**
	 * True when the current CSVs came from a complete cache record, or once loadGeneralInfo has
	 * registered the cache lifetime; it stops that registration from running twice.
	 */
	private boolean bCacheFile;
	/**
	 * Lifetime passed to cacheRequestTemp; when the unit is days it is converted to a count of
	 * seconds.
	 */
	private int nCacheDuration;
	/**
	 * Link opened when the header picture is tapped; a template attribute can replace it.
	 */
	private String ruleUrl = "http://203.0.113.10/WCUCenterCord/html_page/ls_alum_rule_teacher/index.html";
	/**
	 * Names the active tab. Every check compares it with == against the literals "STUDENT",
	 * "TEACHER", "SCHOOL" and "DEPARTMENT", so it must be assigned exactly those literals and kept
	 * in step with the request's rank_type.
	 */
	private String Tag = "STUDENT";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration is undone by delActivity in both finish and onDestroy.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_ranking);

		// 初始请求实例
		request = new UIShowRequest();
		// Command and action stay fixed for the activity's life; rank_type starts as student to
		// match the default Tag.
		request.setCommand("ui_show");
		request.setAction("cphoto_rank_praise_query");
		request.setParameter("rank_type=student");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);

		btnStudentRanking = (Button) findViewById(R.id.btnStudentRanking);
		btnStudentRanking.setOnClickListener(this);
		btnTeacherRanking = (Button) findViewById(R.id.btnTeacherRanking);
		btnTeacherRanking.setOnClickListener(this);
		btnSchoolRanking = (Button) findViewById(R.id.btnSchoolRanking);
		btnSchoolRanking.setOnClickListener(this);
		btnDepartmentRanking = (Button) findViewById(R.id.btnDepartmentRanking);
		btnDepartmentRanking.setOnClickListener(this);
		// The selected tab is drawn with a blue background and white text, the others the reverse;
		// each tab case in onClick repeats this pattern for its own button.
		btnStudentRanking.setBackgroundColor(getResources().getColor(R.color.blue_07b5c0));
		btnStudentRanking.setTextColor(getResources().getColor(R.color.white_FFFFFF));
		btnTeacherRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		btnTeacherRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
		btnSchoolRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		btnSchoolRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
		btnDepartmentRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		btnDepartmentRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));

		// The loading view is shown at start. The error view carries the reload button, which is
		// looked up inside it.
		vCommonLoad = (View) findViewById(R.id.vCommonLoad);
		vCommonError = (View) findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		lvDepartmentRanking = (ListView)findViewById(R.id.lvDepartmentRanking);
		lvStudentRanking = (ListView) findViewById(R.id.lvStudentRanking);
		lvTeacherRanking = (ListView) findViewById(R.id.lvTeacherRanking);
		lvSchoolRanking = (ListView) findViewById(R.id.lvSchoolRanking);

		// One header view holding the rule picture is inflated once and added to all four lists;
		// tapping the picture lands in the imgPicture case of onClick.
		View viewHeader = getLayoutInflater().inflate(R.layout.friend_ranking_headerview, null, false);
		imgRankingPicture = (NorbemexImageView) viewHeader.findViewById(R.id.imgPicture);
		imgRankingPicture.setOnClickListener(this);
		imgRankingPicture.setImageDrawable(getResources().getDrawable(R.drawable.ad_bar_1));
		lvDepartmentRanking.addHeaderView(viewHeader);
		lvStudentRanking.addHeaderView(viewHeader);
		lvTeacherRanking.addHeaderView(viewHeader);
		lvSchoolRanking.addHeaderView(viewHeader);

		// Each adapter keeps a reference to its item list, so later in-place changes plus
		// notifyDataSetChanged are enough to redraw.
		departmentItemList = new ArrayList<HashMap<String, Object>>();
		adapterDepartment = new RankingAdapter(departmentItemList);
		lvDepartmentRanking.setAdapter(adapterDepartment);

		studentItemList = new ArrayList<HashMap<String, Object>>();
		adapterStudent = new RankingAdapter(studentItemList);
		lvStudentRanking.setAdapter(adapterStudent);

		teacherItemList = new ArrayList<HashMap<String, Object>>();
		adapterTeacher = new RankingAdapter(teacherItemList);
		lvTeacherRanking.setAdapter(adapterTeacher);

		schoolItemList = new ArrayList<HashMap<String, Object>>();
		adapterSchool = new RankingAdapter(schoolItemList);
		lvSchoolRanking.setAdapter(adapterSchool);

		// Start state: loading view visible and every list hidden until cached content or the
		// first query shows one.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		lvDepartmentRanking.setVisibility(View.GONE);
		lvStudentRanking.setVisibility(View.GONE);
		lvTeacherRanking.setVisibility(View.GONE);
		lvSchoolRanking.setVisibility(View.GONE);

		showCacheContent();
	}

	/**
	 * If this request already has a cache record whose files all exist, fills the student tab from
	 * them at once, so content appears before the network query ends. In every case it then starts
	 * QueryRankingTask, whose result replaces this content. Only student data is read here because
	 * the request starts with rank_type=student.
	 */
	private void showCacheContent() {
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(this.request, false, false)) {
			this.sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(this.request);
			this.sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(this.request);
			this.sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(this.request);

			// All four checks must pass: both single files exist, the data path string is
			// non-empty and every '|' part exists. split takes a regular expression, which is why
			// the bar is escaped.
			if (NorbemexFileUtil.fileIsExists(this.sGeneralPath) && NorbemexFileUtil.fileIsExists(this.sTemplateAttrPath)
					&& !this.sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(this.sTemplateDataPath.split("\\|"))) {
				this.generalList = NorbemexFileUtil.readGeneraCsv(this.sGeneralPath);
				this.templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(this.sTemplateAttrPath);
				// The path is already known to be non-empty here, so element 0 exists and is the
				// only data file read.
				if(this.sTemplateDataPath.split("\\|").length > 0){
					this.studentDataList = NorbemexFileUtil.readRankingCsvInfo(this.sTemplateDataPath.split("\\|")[0]);
				}
				this.loadGeneralInfo();
				this.loadTemplateAttrInfo();
				this.loadStudentRankingInfo();
				
				// Marking a list visible means the query started just below shows the refresh
				// spinner, and a failed query leaves this content in place.
				this.vCommonLoad.setVisibility(View.GONE);
				this.vCommonError.setVisibility(View.GONE);
				this.lvStudentRanking.setVisibility(View.VISIBLE);
				this.bRankingVisible = true;
			}
		}

		// The query is started whether or not cached content was shown.
		this.queryRankingTask = new QueryRankingTask();
		this.queryRankingTask.execute();
	}

	/**
	 * Runs on QueryRankingTask's background thread. It names every file after one random UUID,
	 * downloads the general, template-attribute and each template-data CSV from the URLs in
	 * response into the UI-show cache folder, and records the new paths in SQLite. It returns true
	 * only if every download succeeded.
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		String uid = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + uid + ".csv";
		String sTemplateAttrFileName = "template_attr_" + uid + ".csv";

		this.sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		this.sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		this.sTemplateDataPath = "";
		// Example: with uid U, cache folder C and two data URLs, sTemplateDataPath becomes C +
		// "template_data_U1.csv|" + C + "template_data_U2.csv". The index follows the UUID
		// directly, with no separator.
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + uid + (i + 1) + ".csv";
			this.sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			// The bar is added between entries only, never after the last one.
			if (i < response.getTemplateDataCsvList().size() - 1) {
				this.sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true, so a response with no data URLs counts as success; the first failed data
		// download sets it false and skips the rest.
		boolean bTemplateDataResult = true;

		// The general and template-attribute downloads are both tried, whatever the other's
		// result.
		bGeneralResult = NetworkUtil.downloadFile(this, this.response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, this.response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, (String) this.response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// 保存下载路径到数据库
		SQLiteDBUtil.getInstance(this).addRequestTemp(uid, this.request, this.sGeneralPath, this.sTemplateAttrPath, this.sTemplateDataPath,
				DateTimeUtil.getNowTime(), 0);

		// The SQLite record above is written even when a download failed; the result is the AND of
		// all three flags.
		bResult = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		return bResult;
	}

	/**
	 * Scans the general key/value rows for the cache duration and its unit; if a key appears more
	 * than once, the last row wins. When a duration is present and the request is not yet marked
	 * cached, it converts the value, stores it through cacheRequestTemp and sets bCacheFile, so
	 * later calls skip the registration.
	 */
	private void loadGeneralInfo() {
		// This default stays only when no duration row exists, and in that case nothing is
		// registered.
		this.nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sCacheDurationUnit = "";
		for (int i = 0; i < this.generalList.size(); i++) {
			GeneralCsvInfo generalCsvInfo = this.generalList.get(i);

			if (generalCsvInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals("时长单位")) {
				sCacheDurationUnit = generalCsvInfo.getValue();
			}
		}

		// Example: duration "3" with the day unit gives 3 * 24 * 60 * 60 = 259200; any other unit
		// leaves the number as given, so "600" stays 600. A non-numeric duration makes parseInt
		// throw NumberFormatException.
		if (!sCacheDuration.equals("") && !this.bCacheFile) {
			this.nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sCacheDurationUnit.equals("天")) {
				this.nCacheDuration = this.nCacheDuration * 24 * 60 * 60;
			}

			// 将此请求设置为缓存请求
			this.bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(this.request, this.nCacheDuration);
		}
	}

	/**
	 * Applies the template attributes. The rule-picture row sets the header image, from the image
	 * cache if the file is there, otherwise through a new PictureDownLoadTask. The rule-link row
	 * replaces ruleUrl.
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < this.templateAttrList.size(); i++) {

			// Title rows are skipped; no title is shown on this screen.
			if (this.templateAttrList.get(i).getKey().equals("标题")) {
				continue;
			}

			if (this.templateAttrList.get(i).getKey().equals("活动规则图")) {
				String sPictureUrl = this.templateAttrList.get(i).getValue().trim();
				String sCachePath = SQLiteDBUtil.getInstance(this).getImageCachePath(sPictureUrl);
				// Any exception while decoding the cached file is ignored, and the header keeps
				// its current drawable.
				if (!sCachePath.equals("") && NorbemexFileUtil.fileIsExists(sCachePath)) {
					try {
						Bitmap bmp = BitmapFactory.decodeFile(sCachePath);
						this.imgRankingPicture.setImageBitmap(bmp);
					} catch (Exception e) {
					}
				} else {
					// A running download is cancelled first, so its onPostExecute does not run and
					// only the newest picture URL can reach the header.
					if (this.pictureDownLoadTask != null && this.pictureDownLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
						this.pictureDownLoadTask.cancel(true);
					}
					this.pictureDownLoadTask = new PictureDownLoadTask();
					this.pictureDownLoadTask.execute(new String[] { sPictureUrl });
				}
			} else if (this.templateAttrList.get(i).getKey().equals("活动规则跳转url")) {
				// The value is stored untrimmed, unlike the picture URL above, and is opened as-is
				// on a picture tap.
				this.ruleUrl = this.templateAttrList.get(i).getValue();
			}
		}
	}

	/**
	 * Turns each department row into the map format that getView reads. Each map holds exactly one
	 * of rank_icon (an image URL) or rank_pos (text), and head_icon is either a URL String or an
	 * Integer resource id. An empty data list just clears the items and notifies.
	 */
	private void loadDepartmentRankingInfo() {
		this.departmentItemList.clear();
		if(this.departmentDataList.size() > 0){
			for(int i = 0; i < this.departmentDataList.size(); i++){
				RankingCsvInfo rankingCsvInfo = this.departmentDataList.get(i);
				HashMap<String, Object> hmItem = new HashMap<String, Object>();
				if(!rankingCsvInfo.getRankingIcon().equals("")){
					// 排名图标
					hmItem.put("rank_icon", rankingCsvInfo.getRankingIcon());
				}else{
					// 排名数字
					hmItem.put("rank_pos", rankingCsvInfo.getRankingPosition());
				}
				// Department rows with no head URL store 0, which getView treats as "hide the head
				// image".
				if(!rankingCsvInfo.getHeadIcon().equals("")){
					// 头像图标URL
					hmItem.put("head_icon", rankingCsvInfo.getHeadIcon());
				}else{
					// 头像资源ID
					hmItem.put("head_icon", 0);
				}
				// 标题
				hmItem.put("title", rankingCsvInfo.getTitle());
				// 小标题
				hmItem.put("sub_title", rankingCsvInfo.getSubtitle());
				// 点赞数
				hmItem.put("praise_count", rankingCsvInfo.getPraiseCount());
				this.departmentItemList.add(hmItem);
			}
		}
		// Must follow the refill so the ListView re-queries the now-changed list.
		this.adapterDepartment.notifyDataSetChanged();
	}
	
	/**
	 * Same conversion as the department version, except a missing head URL falls back to the
	 * default_head_icon drawable instead of 0.
	 */
	private void loadStudentRankingInfo() {
		this.studentItemList.clear();
		if(this.studentDataList.size() > 0){
			for(int i = 0; i < this.studentDataList.size(); i++){
				RankingCsvInfo rankingCsvInfo = this.studentDataList.get(i);
				HashMap<String, Object> hmItem = new HashMap<String, Object>();
				if(!rankingCsvInfo.getRankingIcon().equals("")){
					// 排名图标
					hmItem.put("rank_icon", rankingCsvInfo.getRankingIcon());
				}else{
					// 排名数字
					hmItem.put("rank_pos", rankingCsvInfo.getRankingPosition());
				}
				if(!rankingCsvInfo.getHeadIcon().equals("")){
					// 头像图标URL
					hmItem.put("head_icon", rankingCsvInfo.getHeadIcon());
				}else{
					// 头像资源ID
					hmItem.put("head_icon", R.drawable.default_head_icon);
				}
				// 标题
				hmItem.put("title", rankingCsvInfo.getTitle());
				// 小标题
				hmItem.put("sub_title", rankingCsvInfo.getSubtitle());
				// 点赞数
				hmItem.put("praise_count", rankingCsvInfo.getPraiseCount());
				this.studentItemList.add(hmItem);
			}
		}
		this.adapterStudent.notifyDataSetChanged();
	}
	
	/**
	 * Same conversion as the student version, including the default head drawable.
	 */
	private void loadTeacherRankingInfo() {
		this.teacherItemList.clear();
		if(this.teacherDataList.size() > 0){
			for(int i = 0; i < this.teacherDataList.size(); i++){
				RankingCsvInfo rankingCsvInfo = this.teacherDataList.get(i);
				HashMap<String, Object> hmItem = new HashMap<String, Object>();
				if(!rankingCsvInfo.getRankingIcon().equals("")){
					// 排名图标
					hmItem.put("rank_icon", rankingCsvInfo.getRankingIcon());
				}else{
					// 排名数字
					hmItem.put("rank_pos", rankingCsvInfo.getRankingPosition());
				}
				if(!rankingCsvInfo.getHeadIcon().equals("")){
					// 头像图标URL
					hmItem.put("head_icon", rankingCsvInfo.getHeadIcon());
				}else{
					// 头像资源ID
					hmItem.put("head_icon", R.drawable.default_head_icon);
				}
				// 标题
				hmItem.put("title", rankingCsvInfo.getTitle());
				// 小标题
				hmItem.put("sub_title", rankingCsvInfo.getSubtitle());
				// 点赞数
				hmItem.put("praise_count", rankingCsvInfo.getPraiseCount());
				this.teacherItemList.add(hmItem);
			}
		}
		this.adapterTeacher.notifyDataSetChanged();
	}
	
	/**
	 * Same conversion as the department version: a missing head URL stores 0, so the head image is
	 * hidden.
	 */
	private void loadSchoolRankingInfo() {
		this.schoolItemList.clear();
		if(this.schoolDataList.size() > 0){
			for(int i = 0; i < this.schoolDataList.size(); i++){
				RankingCsvInfo rankingCsvInfo = this.schoolDataList.get(i);
				HashMap<String, Object> hmItem = new HashMap<String, Object>();
				if(!rankingCsvInfo.getRankingIcon().equals("")){
					// 排名图标
					hmItem.put("rank_icon", rankingCsvInfo.getRankingIcon());
				}else{
					// 排名数字
					hmItem.put("rank_pos", rankingCsvInfo.getRankingPosition());
				}
				if(!rankingCsvInfo.getHeadIcon().equals("")){
					// 头像图标URL
					hmItem.put("head_icon", rankingCsvInfo.getHeadIcon());
				}else{
					// 头像资源ID
					hmItem.put("head_icon", 0);
				}
				// 标题
				hmItem.put("title", rankingCsvInfo.getTitle());
				// 小标题
				hmItem.put("sub_title", rankingCsvInfo.getSubtitle());
				// 点赞数
				hmItem.put("praise_count", rankingCsvInfo.getPraiseCount());
				this.schoolItemList.add(hmItem);
			}
		}
		this.adapterSchool.notifyDataSetChanged();
	}
	/**
	 * Back finishes the activity. Refresh and reload drop the cache record and re-query. A tab
	 * button retargets the request and re-queries. The header picture opens the rule page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.btnBack:
			this.finish();
			break;

		// 刷新
		case R.id.btnRefresh:
			// Deleting the record first makes the new task's cache check fail, so it always goes
			// to the network.
			SQLiteDBUtil.getInstance(this).delRequestCache(this.request);

			// A running query is cancelled before a new one starts, so its onPostExecute is
			// skipped and its onCancelled restores the button.
			if (this.queryRankingTask != null && this.queryRankingTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.queryRankingTask.cancel(true);
			}

			this.queryRankingTask = new QueryRankingTask();
			this.queryRankingTask.execute();
			break;

		// 重新加载
		case R.id.btnReload:
			// Reload goes through the refresh case, so it also drops the cache record.
			this.btnRefresh.performClick();
			break;
		
		case R.id.btnStudentRanking:
			// Tag and rank_type change together. All lists are hidden and bRankingVisible is
			// cleared, so the new query shows no spinner and a failure shows the error view. The
			// cache record is kept, so a tab loaded before can be served from cached files.
			this.Tag = "STUDENT";
			this.btnStudentRanking.setBackgroundColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnStudentRanking.setTextColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnTeacherRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnTeacherRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnSchoolRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnSchoolRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnDepartmentRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnDepartmentRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.lvStudentRanking.setVisibility(View.GONE);
			this.lvTeacherRanking.setVisibility(View.GONE);
			this.lvSchoolRanking.setVisibility(View.GONE);
			this.lvDepartmentRanking.setVisibility(View.GONE);
			this.bRankingVisible = false;
			this.request.setParameter("rank_type=student");
			
			if (this.queryRankingTask != null && this.queryRankingTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.queryRankingTask.cancel(true);
			}
			this.queryRankingTask = new QueryRankingTask();
			this.queryRankingTask.execute();
			break;

		case R.id.btnTeacherRanking:
			// Same steps as the student tab, with Tag TEACHER and rank_type=teacher.
			this.Tag = "TEACHER";
			this.btnTeacherRanking.setBackgroundColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnTeacherRanking.setTextColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnStudentRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnStudentRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnSchoolRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnSchoolRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnDepartmentRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnDepartmentRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.lvStudentRanking.setVisibility(View.GONE);
			this.lvTeacherRanking.setVisibility(View.GONE);
			this.lvSchoolRanking.setVisibility(View.GONE);
			this.lvDepartmentRanking.setVisibility(View.GONE);
			this.bRankingVisible = false;
			this.request.setParameter("rank_type=teacher");
			if (this.queryRankingTask != null && this.queryRankingTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.queryRankingTask.cancel(true);
			}
			this.queryRankingTask = new QueryRankingTask();
			this.queryRankingTask.execute();
			break;
		
		case R.id.btnSchoolRanking:
			// Same steps as the student tab, with Tag SCHOOL and rank_type=school.
			this.Tag = "SCHOOL";
			this.btnSchoolRanking.setBackgroundColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnSchoolRanking.setTextColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnTeacherRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnTeacherRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnStudentRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnStudentRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnDepartmentRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnDepartmentRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.lvStudentRanking.setVisibility(View.GONE);
			this.lvTeacherRanking.setVisibility(View.GONE);
			this.lvSchoolRanking.setVisibility(View.GONE);
			this.lvDepartmentRanking.setVisibility(View.GONE);
			this.bRankingVisible = false;
			this.request.setParameter("rank_type=school");
			if (this.queryRankingTask != null && this.queryRankingTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.queryRankingTask.cancel(true);
			}
			this.queryRankingTask = new QueryRankingTask();
			this.queryRankingTask.execute();
			break;
			
		case R.id.btnDepartmentRanking:
			// Same steps as the student tab, with Tag DEPARTMENT and rank_type=dept.
			this.Tag = "DEPARTMENT";
			this.btnDepartmentRanking.setBackgroundColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnDepartmentRanking.setTextColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnTeacherRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnTeacherRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnStudentRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnStudentRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.btnSchoolRanking.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
			this.btnSchoolRanking.setTextColor(getResources().getColor(R.color.blue_07b5c0));
			this.lvStudentRanking.setVisibility(View.GONE);
			this.lvTeacherRanking.setVisibility(View.GONE);
			this.lvSchoolRanking.setVisibility(View.GONE);
			this.lvDepartmentRanking.setVisibility(View.GONE);
			this.bRankingVisible = false;
			this.request.setParameter("rank_type=dept");
			if (this.queryRankingTask != null && this.queryRankingTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.queryRankingTask.cancel(true);
			}
			this.queryRankingTask = new QueryRankingTask();
			this.queryRankingTask.execute();
			break;
			
		case R.id.imgPicture:
			// CommonWebViewActivity receives a fixed page title and the current ruleUrl as extras.
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("title", "活动详情");
			intent.putExtra("weburl", this.ruleUrl);
			
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back simply finishes the activity, which also removes it from ActivityUtil.
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled so they do not try to update views after the activity is
		// gone.
		if (this.pictureDownLoadTask != null && this.pictureDownLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.pictureDownLoadTask.cancel(true);
		}
		if (this.queryRankingTask != null && this.queryRankingTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.queryRankingTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removal happens here as well as in onDestroy, so the activity leaves ActivityUtil as
		// soon as it finishes.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Fetches or reuses the CSVs for the current request and parses the rows for the current Tag
	 * in the background, then updates the screen on the UI thread. The input parameters are
	 * unused; everything comes from the activity's fields.
	 */
	private class QueryRankingTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// The refresh button is disabled until onPostExecute or onCancelled turns it back on.
			if (!this.isCancelled()) {
				FriendRanking.this.btnRefresh.setEnabled(false);

				// Only when a list is already showing does the button's background become the
				// loading animation, with its icon cleared.
				if (FriendRanking.this.bRankingVisible) {
					FriendRanking.this.btnRefresh.setBackgroundDrawable(FriendRanking.this.getResources().getDrawable(R.anim.small_load_anim));
					FriendRanking.this.btnRefresh.setImageDrawable(null);
					FriendRanking.this.adLoading = (AnimationDrawable) FriendRanking.this.btnRefresh.getBackground();
					FriendRanking.this.adLoading.start();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			// Both flags are reset on each run; only the branches below set them again.
			FriendRanking.this.bCacheFile = false;
			FriendRanking.this.bDownloadResult = false;

			// 同一请求是否已缓存
			if (!SQLiteDBUtil.getInstance(FriendRanking.this).requestAlreadyCache(FriendRanking.this.request, false, true)) {
				// No usable cache record: post the request XML to the UI-show service URL. An
				// empty URL leaves the response empty, and that empty text is handed to the
				// parser.
				String sUrl = NetworkUtil.getServiceUrl(FriendRanking.this, NorbemexEnumUtil.TransCode.UIShow.toString(), "");
				String sResponse = "";
				if (!sUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(FriendRanking.this, sUrl, request.toXMLString(FriendRanking.this));
				}

				// Checked after the blocking post so a cancelled query does not download files.
				if (this.isCancelled()) {
					return false;
				}

				FriendRanking.this.response = XMLHandlerUtil.getUIShowResponse(sResponse);

				// Downloads happen only for a non-null response that names a general CSV;
				// otherwise bDownloadResult stays false and the query fails.
				if (FriendRanking.this.response != null && !FriendRanking.this.response.getGeneralCsv().equals("")) {
					// 下载回调文件
					FriendRanking.this.bDownloadResult = FriendRanking.this.downloadCsvFile();
				}
			} else {

				// 判断缓存文件是否已存在
				if (this.isCancelled()) {
					return false;
				}

				// A cache record exists, so the stored paths are used if every file is still on
				// disk.
				FriendRanking.this.sGeneralPath = SQLiteDBUtil.getInstance(FriendRanking.this).getGeneralPath(FriendRanking.this.request);
				FriendRanking.this.sTemplateAttrPath = SQLiteDBUtil.getInstance(FriendRanking.this).getTemplateAttrPath(FriendRanking.this.request);
				FriendRanking.this.sTemplateDataPath = SQLiteDBUtil.getInstance(FriendRanking.this).getTemplateDataPath(FriendRanking.this.request);

				if (NorbemexFileUtil.fileIsExists(FriendRanking.this.sGeneralPath) && NorbemexFileUtil.fileIsExists(FriendRanking.this.sTemplateAttrPath)
						&& !FriendRanking.this.sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(FriendRanking.this.sTemplateDataPath.split("\\|"))) {
					// Setting bCacheFile here makes loadGeneralInfo skip re-registering the cache
					// lifetime for files already cached.
					FriendRanking.this.bDownloadResult = true;
					FriendRanking.this.bCacheFile = true;
				} else {
					// 缓存文件不全，那么就删除数据库相关记录，重新下载
					SQLiteDBUtil.getInstance(FriendRanking.this).delRequestCache(FriendRanking.this.request);

					// After the incomplete record is removed above, this follows the same
					// network-and-download path as the uncached branch.
					String sUrl = NetworkUtil.getServiceUrl(FriendRanking.this, NorbemexEnumUtil.TransCode.UIShow.toString(), "");
					String sResponse = "";
					if (!sUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(FriendRanking.this, sUrl, request.toXMLString(FriendRanking.this));
					}

					if (this.isCancelled()) {
						return false;
					}
					FriendRanking.this.response = XMLHandlerUtil.getUIShowResponse(sResponse);

					if (FriendRanking.this.response != null && !FriendRanking.this.response.getGeneralCsv().equals("")) {
						// 下载回调文件
						FriendRanking.this.bDownloadResult = FriendRanking.this.downloadCsvFile();
					}
				}
			}

			if (this.isCancelled()) {
				return false;
			}

			// Parsing happens here, off the UI thread; onPostExecute only converts the parsed rows
			// and updates views.
			if (FriendRanking.this.bDownloadResult) {
				FriendRanking.this.generalList = NorbemexFileUtil.readGeneraCsv(FriendRanking.this.sGeneralPath);
				FriendRanking.this.templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(FriendRanking.this.sTemplateAttrPath);
				if(FriendRanking.this.sTemplateDataPath.split("\\|").length > 0){
					// The first data file goes into the list for the current Tag only; the other
					// tabs' lists are left as they were.
					if(FriendRanking.this.Tag == "STUDENT"){
						FriendRanking.this.studentDataList = NorbemexFileUtil.readRankingCsvInfo(FriendRanking.this.sTemplateDataPath.split("\\|")[0]);
					}
					else if(FriendRanking.this.Tag == "TEACHER"){
						FriendRanking.this.teacherDataList = NorbemexFileUtil.readRankingCsvInfo(FriendRanking.this.sTemplateDataPath.split("\\|")[0]);
					}
					else if(FriendRanking.this.Tag == "SCHOOL"){
						FriendRanking.this.schoolDataList = NorbemexFileUtil.readRankingCsvInfo(FriendRanking.this.sTemplateDataPath.split("\\|")[0]);
					}
					else if(FriendRanking.this.Tag == "DEPARTMENT"){
						FriendRanking.this.departmentDataList = NorbemexFileUtil.readRankingCsvInfo(FriendRanking.this.sTemplateDataPath.split("\\|")[0]);
					}
				}
					
			}

			return FriendRanking.this.bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task skips all UI work here; onCancelled handles the button instead.
			if (!this.isCancelled()) {
				if (FriendRanking.this.adLoading != null) {
					FriendRanking.this.adLoading.stop();
					FriendRanking.this.adLoading = null;
				}
				FriendRanking.this.btnRefresh.setBackgroundDrawable(FriendRanking.this.getResources().getDrawable(R.drawable.btn_common_selector));
				FriendRanking.this.btnRefresh.setImageDrawable(FriendRanking.this.getResources().getDrawable(R.drawable.btn_refresh));
				FriendRanking.this.btnRefresh.setEnabled(true);

				// On success the load and error views are hidden, the general and template
				// settings are applied, and only the current tab's list is rebuilt and shown.
				if (result) {
					FriendRanking.this.vCommonLoad.setVisibility(View.GONE);
					FriendRanking.this.vCommonError.setVisibility(View.GONE);
					FriendRanking.this.loadGeneralInfo();
					FriendRanking.this.loadTemplateAttrInfo();
					if(FriendRanking.this.Tag == "STUDENT"){
						FriendRanking.this.loadStudentRankingInfo();
						FriendRanking.this.lvStudentRanking.setVisibility(View.VISIBLE);
					}
					else if(FriendRanking.this.Tag == "TEACHER"){
						FriendRanking.this.loadTeacherRankingInfo();
						FriendRanking.this.lvTeacherRanking.setVisibility(View.VISIBLE);
					}
					else if(FriendRanking.this.Tag == "SCHOOL"){
						FriendRanking.this.loadSchoolRankingInfo();
						FriendRanking.this.lvSchoolRanking.setVisibility(View.VISIBLE);
					}
					else if(FriendRanking.this.Tag == "DEPARTMENT"){
						FriendRanking.this.loadDepartmentRankingInfo();
						FriendRanking.this.lvDepartmentRanking.setVisibility(View.VISIBLE);
					}
					FriendRanking.this.bRankingVisible = true;
				} else {
					// On failure the error view replaces the screen only when nothing is visible;
					// content from an earlier success stays on screen.
					if (!FriendRanking.this.bRankingVisible) {
						FriendRanking.this.vCommonLoad.setVisibility(View.GONE);
						if(FriendRanking.this.Tag == "STUDENT"){
							FriendRanking.this.lvStudentRanking.setVisibility(View.GONE);
						}
						else if(FriendRanking.this.Tag == "TEACHER"){
							FriendRanking.this.lvTeacherRanking.setVisibility(View.GONE);
						}
						else if(FriendRanking.this.Tag == "SCHOOL"){
							FriendRanking.this.lvSchoolRanking.setVisibility(View.GONE);
						}
						else if(FriendRanking.this.Tag == "DEPARTMENT"){
							FriendRanking.this.lvDepartmentRanking.setVisibility(View.GONE);
						}
						FriendRanking.this.vCommonError.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the refresh button because onPostExecute does not run for a cancelled task.
			if (FriendRanking.this.adLoading != null) {
				FriendRanking.this.adLoading.stop();
				FriendRanking.this.adLoading = null;
			}
			FriendRanking.this.btnRefresh.setBackgroundDrawable(FriendRanking.this.getResources().getDrawable(R.drawable.btn_common_selector));
			FriendRanking.this.btnRefresh.setImageDrawable(FriendRanking.this.getResources().getDrawable(R.drawable.btn_refresh));
			FriendRanking.this.btnRefresh.setEnabled(true);
		}
	}

	/**
	 * Downloads the rule picture into the image cache folder, retrying on failure. On success it
	 * records the file in the image cache table and shows it in the header.
	 */
	private class PictureDownLoadTask extends AsyncTask<String, Object, Boolean> {

		private String sCacheUrl = "";
		private String sCachePath = "";

		@Override
		protected Boolean doInBackground(String... params) {
			this.sCacheUrl = params[0];

			// The file name joins a random UUID with the extension that getExtensionName takes
			// from the URL, so repeated downloads never overwrite each other.
			String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(this.sCacheUrl);
			this.sCachePath = ConstantUtil.getImageCachePath(FriendRanking.this) + sFileName;
			boolean bResult = false;
			// The counter runs 1, 2, 3. The loop ends on the first success or after the third
			// failure, and bResult then holds the last attempt's result.
			int nTotalCount = 1;

			// 最多尝试下载三次
			while (nTotalCount <= 3) {
				bResult = NetworkUtil.downloadFile(FriendRanking.this, this.sCacheUrl, ConstantUtil.getImageCachePath(FriendRanking.this), sFileName);

				if (bResult) {
					break;
				}

				nTotalCount++;
			}
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Recording the URL-to-file pair lets loadTemplateAttrInfo find the file through
				// getImageCachePath next time instead of downloading it again.
				SQLiteDBUtil.getInstance(FriendRanking.this).addImageCache(this.sCacheUrl, this.sCachePath, null);

				try {
					// Any decode exception is ignored, and the header keeps its previous image.
					Bitmap bmp = BitmapFactory.decodeFile(this.sCachePath);
					FriendRanking.this.imgRankingPicture.setImageBitmap(bmp);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Renders the ranking maps built by the load methods. Each adapter owns its own
	 * ImageDownloader and is that downloader's completion listener.
	 */
	private class RankingAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {

		private ArrayList<HashMap<String, Object>> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public RankingAdapter(ArrayList<HashMap<String, Object>> itemList) {
			// The reference is kept, not copied, so the activity's in-place changes to this list
			// are what the adapter shows.
			this.mItemList = itemList;
			this.mInflater = LayoutInflater.from(FriendRanking.this);
			// Images requested in getView are delivered back through onDownloadComplete.
			this.imageDownloader = new ImageDownloader(FriendRanking.this);
			this.imageDownloader.setOnDownloadCompleteListener(this);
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
			// Row ids are just positions; the data has no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows cache their child views in a ViewHolder stored as the tag; recycled rows
			// reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_ranking_item, parent, false);

				vh = new ViewHolder();
				vh.lyBackground = (LinearLayout) convertView.findViewById(R.id.lyBackground);
				vh.imgRankingPosition = (ImageView) convertView.findViewById(R.id.imgRankingPosition);
				vh.txtRankingPosition = (TextView) convertView.findViewById(R.id.txtRankingPosition);
				vh.imgUserHead = (ImageView) convertView.findViewById(R.id.imgUserHead);
				vh.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				vh.txtSubtitle = (TextView) convertView.findViewById(R.id.txtSubtitle);
				vh.lyPraiseCount = (LinearLayout) convertView.findViewById(R.id.lyPraiseCount);
				vh.txtPraiseCount = (TextView) convertView.findViewById(R.id.txtPraiseCount);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The background depends on where the row sits. A single row gets the single shape.
			// With three rows, position 0 gets the first shape, position 1 plain white and
			// position 2 the last shape.
			if (this.getCount() == 1) {
				vh.lyBackground.setBackgroundResource(R.drawable.listview_friend_ranking_item_inset_single_bg);
			} else if (position == 0) {
				vh.lyBackground.setBackgroundResource(R.drawable.listview_friend_ranking_item_inset_first_bg);
			} else if (position == this.getCount() - 1) {
				vh.lyBackground.setBackgroundResource(R.drawable.listview_friend_ranking_item_inset_last_bg);
			} else {
				vh.lyBackground.setBackgroundResource(R.color.white_FFFFFF);
			}

			// The ImageView is tagged with its URL so that onDownloadComplete can find it with
			// findViewWithTag; the drawable returned now is shown until then.
			if (this.mItemList.get(position).get("rank_icon") != null && !this.mItemList.get(position).get("rank_icon").equals("")) {
				String sRankIconUrl = (String)this.mItemList.get(position).get("rank_icon");
				vh.imgRankingPosition.setTag(sRankIconUrl);
				Drawable drawablePosition = this.imageDownloader.getImageDrawable(sRankIconUrl);
				vh.imgRankingPosition.setImageDrawable(drawablePosition);
				vh.imgRankingPosition.setVisibility(View.VISIBLE);
				vh.txtRankingPosition.setVisibility(View.GONE);
			} else {
				String sRankingPosition = this.mItemList.get(position).get("rank_pos").toString();
				vh.txtRankingPosition.setText(Html.fromHtml(sRankingPosition));
				// The tag is cleared so a late download for a URL this recycled row used to show
				// cannot update it.
				vh.imgRankingPosition.setTag("");
				vh.imgRankingPosition.setVisibility(View.GONE);
				vh.txtRankingPosition.setVisibility(View.VISIBLE);
			}

			// The type of head_icon picks the path. A String is a URL loaded through the
			// downloader, a nonzero Integer is a drawable resource, and 0 or any other value hides
			// the image.
			if (this.mItemList.get(position).get("head_icon") instanceof String) {
				String sHeadIconUrl = (String)this.mItemList.get(position).get("head_icon");
				vh.imgUserHead.setTag(sHeadIconUrl);
				Drawable drawableHead = this.imageDownloader.getImageDrawable(sHeadIconUrl);
				vh.imgUserHead.setImageDrawable(drawableHead);
				vh.imgUserHead.setVisibility(View.VISIBLE);
			} else if (this.mItemList.get(position).get("head_icon") instanceof Integer) {
				int nResId = (Integer)mItemList.get(position).get("head_icon");
				if (nResId == 0) {
					vh.imgUserHead.setVisibility(View.GONE);
				} else {
					// The tag is cleared for the same reason as for the ranking icon: the recycled
					// row must not match an older URL.
					vh.imgUserHead.setTag("");
					vh.imgUserHead.setImageResource(nResId);
					vh.imgUserHead.setVisibility(View.VISIBLE);
				}
			} else {
				vh.imgUserHead.setVisibility(View.GONE);
			}

			// Every load method puts title, sub_title and praise_count, and getView calls toString
			// on each of them directly.
			String sTitle = this.mItemList.get(position).get("title").toString();
			vh.txtTitle.setText(sTitle);
			
			String sSubtitle = this.mItemList.get(position).get("sub_title").toString();
			// An empty subtitle hides the view, so the row has no blank line.
			if (sSubtitle.equals("")) {
				vh.txtSubtitle.setVisibility(View.GONE);
			} else {
				vh.txtSubtitle.setText(sSubtitle);
				vh.txtSubtitle.setVisibility(View.VISIBLE);
			}

			String sPraiseCount = this.mItemList.get(position).get("praise_count").toString();
			vh.txtPraiseCount.setText(sPraiseCount);

			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			if(FriendRanking.this.Tag == "STUDENT"){
				for (int i = 0; i < FriendRanking.this.lvStudentRanking.getChildCount(); i++) {
					// findViewWithTag searches the whole list and returns the first match, or null
					// when no visible row still carries this URL.
					View imageView = FriendRanking.this.lvStudentRanking.findViewWithTag(url);
					if (imageView != null) {
						((ImageView)imageView).setImageDrawable(drawable);
					}
				}	
			}
			else if(FriendRanking.this.Tag == "SCHOOL"){
				for (int i = 0; i < FriendRanking.this.lvSchoolRanking.getChildCount(); i++) {
					View imageView = FriendRanking.this.lvSchoolRanking.findViewWithTag(url);
					if (imageView != null) {
						((ImageView)imageView).setImageDrawable(drawable);
					}
				}	
			}else if(FriendRanking.this.Tag == "TEACHER"){
				for (int i = 0; i < FriendRanking.this.lvTeacherRanking.getChildCount(); i++) {
					View imageView = FriendRanking.this.lvTeacherRanking.findViewWithTag(url);
					if (imageView != null) {
						((ImageView)imageView).setImageDrawable(drawable);
					}
				}	
			}else if(FriendRanking.this.Tag == "DEPARTMENT"){
				for (int i = 0; i < FriendRanking.this.lvDepartmentRanking.getChildCount(); i++) {
					View imageView = FriendRanking.this.lvDepartmentRanking.findViewWithTag(url);
					if (imageView != null) {
						((ImageView)imageView).setImageDrawable(drawable);
					}
				}	
			}
		}

		/**
		 * Holds one row's child views so getView does not look them up again when it reuses a row.
		 */
		private class ViewHolder {
			private LinearLayout lyBackground;
			private ImageView imgRankingPosition;
			private TextView txtRankingPosition;
			private ImageView imgUserHead;
			private LinearLayout lyPraiseCount;
			private TextView txtTitle;
			private TextView txtSubtitle;
			private TextView txtPraiseCount;
		}
	}
}
