/*
 * Serves as the app's home screen: it shows a HomePageView and turns each command, action and
 * parameter triple from a page click or a pending push payload into a screen launch, a web page or
 * a tip dialog, most of them gated on the stored USER_HAS_LOGIN flag. A version check is posted to
 * NorbemexUIHandler from onResume when more than a day has passed since sCheckTime, which onCreate
 * sets to the creation time. An upgrade dialog then drives DownloadApkTask, which reports progress
 * back through handler messages and hands the verified package to the installer. Teachers can pick
 * another class and course from a wheel picker; SwitchTeacherClassCourseTask sends the choice and,
 * on success, resets push tags, stored login fields and cached request results. Background tasks
 * and the handler share the response, dialog, fileApk, nProgerss and sProgress fields.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.asaf.AsafService;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.campaign.account.AccountActivity;
import com.norbemex.wisdom.teaching.campaign.article.ArticleAcitivity;
import com.norbemex.wisdom.teaching.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.teaching.campaign.clothes.ClothesVotedListAcitivity;
import com.norbemex.wisdom.teaching.campaign.game.HdictHomeActivity;
import com.norbemex.wisdom.teaching.campaign.game.ShakeActivity;
import com.norbemex.wisdom.teaching.campaign.rolling.RotaryTable;
import com.norbemex.wisdom.teaching.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.teaching.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.teaching.getui.DemoIntentService;
import com.norbemex.wisdom.teaching.information.news.EduBlockList;
import com.norbemex.wisdom.teaching.information.news.EduSubjectList;
import com.norbemex.wisdom.teaching.information.news_sc.ScEduBlockList;
import com.norbemex.wisdom.teaching.information.news_sc.ScEduSubjectList;
import com.norbemex.wisdom.teaching.information.news_sc.ScSummary;
import com.norbemex.wisdom.teaching.information.news_sc.ScSummarySwitchSchoolList;
import com.norbemex.wisdom.teaching.jxt.bbs.BBSBlockList;
import com.norbemex.wisdom.teaching.jxt.chat.ChatActivity;
import com.norbemex.wisdom.teaching.jxt.contacts.ConstactsLableTabActivity;
import com.norbemex.wisdom.teaching.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.teaching.jxt.notice.NoticeList;
import com.norbemex.wisdom.teaching.jxt.work.RollcEveryDayActivity;
import com.norbemex.wisdom.teaching.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TeacherSwitchClassCourseInfo;
import com.norbemex.wisdom.teaching.message.request.AppStartupRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.request.UserSwitchTeacherClassCourseRequest;
import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchTeacherClassCourseResponse;
import com.norbemex.wisdom.teaching.score.score.ScoreActivity;
import com.norbemex.wisdom.teaching.score.video.VideoActivity;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.StringUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.HomePageView;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelViewHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the click listener for the upgrade dialog's two buttons and its cancel
 * listener, so onClick and onCancel serve only that dialog.
 */
public class HomePageNewActivity
	extends Activity
	implements View.OnClickListener,
			   DialogInterface.OnCancelListener {
	//	功能描述：
	// 		主界面Activity
	
	private NorbemexUIHandler handler;
	/**
	 * Created afresh by handler message 0 each time a version check is due.
	 */
	private CheckVersionTask checkTask;
	/**
	 * Started by the Download Now button and cancelled by the same button once its text reads
	 * cancel download.
	 */
	private DownloadApkTask downloadTask;
	/**
	 * Upgrade answer parsed by CheckVersionTask on its background thread; the dialog, onClick and
	 * onCancel read it, and they are reached only after message 2 has built the dialog from a
	 * non-null response.
	 */
	private AppStartupResponse response;
	/**
	 * Package written by DownloadApkTask; it is null when the download failed, was refused or was
	 * cancelled before the file was opened.
	 */
	private File fileApk;
	/**
	 * Built by handler message 2; messages 4 to 7, onClick and the download code all assume it
	 * already exists.
	 */
	private DialogUtil.UpgradeDialog dialog;
	/**
	 * Time string of the last version check, compared against the current time in onResume.
	 */
	private String sCheckTime;
	/**
	 * Number of times an optional upgrade has been offered, mirrored to UPGRADE_HINT_TIME; the
	 * prompt stops once it reaches 3.
	 */
	private int upgradeHintTime;

	private HomePageView homePageView;
	/**
	 * Filled by LoadDataTask.loadDataInfo and handed to homePageView.createView on success.
	 */
	private ArrayList<MainUIDataCsvInfo> mainUIDataList = new ArrayList<MainUIDataCsvInfo>();
	private LoadDataTask loadDataTask;
	
	/**
	 * Fixed command and action of the class and course list request, set in loadDataTeacherClass.
	 */
	private String sTCCommand = "", sTCAction = "", sTCParameter = "";
	/**
	 * Parallel arrays rebuilt by loadDatainfo: the wheel shows teacherCourse[i] and the OK button
	 * sends teacherCourseUid[i] for the same index.
	 */
	private String[] teacherCourse, teacherCourseUid;
	private UIShowResponse tcResponse;
	/**
	 * Built once in onCreate and reused by every class list request in handleCommand.
	 */
	private UIShowRequest tcRequest;
	private ArrayList<TeacherSwitchClassCourseInfo> tcInfoList = new ArrayList<TeacherSwitchClassCourseInfo>();
	/**
	 * Only one list load runs at a time; handleCommand cancels a running one before starting a new
	 * one.
	 */
	private LoadDataTeacherClassTask loadDataTeacherClassTask;
	/**
	 * Holds the latest class switch; a new OK tap cancels the one still running.
	 */
	private SwitchTeacherClassCourseTask switchTCTask;
	/**
	 * Hosts the wheel picker; it must exist before loadDatainfo hands it the wheel helper.
	 */
	private DialogUtil.TeachCourseDialog tcDialog;
	/**
	 * Inflated lazily on the first class list load and reused afterwards, so its button listeners
	 * are attached only once.
	 */
	private NorbemexWheelViewHelper wheelHelper;
	
	/**
	 * Bytes written so far by the download thread, read by handler message 5 on the UI thread.
	 */
	private int nProgerss = 0;
	/**
	 * Percentage text for the progress line, formatted by the download loop.
	 */
	private String sProgress = "";
	/**
	 * Private preferences holding the login flag, the account fields and the upgrade hint
	 * counters.
	 */
	private SharedPreferences setting;
	/**
	 * Shown from onPreExecute of the switch task and dismissed in its onPostExecute.
	 */
	private DialogUtil.LoadingDialog loadingDialog;
	
	/**
	 * Preferences are opened before anything reads USER_HAS_LOGIN, and the pending push payload is
	 * handled last because handleCommand needs the preferences, the dialogs and the prepared class
	 * list request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page_new);
		
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		
		homePageView = (HomePageView) findViewById(R.id.homePageView);

		handler = new NorbemexUIHandler();
		
		// Page clicks go to handleCommand and the reload click to loadData, through
		// MyPageOnclickLinstener.
		homePageView.setOnPageClickListener(new MyPageOnclickLinstener());//回调接口实现
		homePageView.loading();
		
		// Only prepares the reusable request; nothing is sent until a class list command arrives.
		loadDataTeacherClass();
		
		tcDialog = new DialogUtil.TeachCourseDialog(this);
		
		loadingDialog = new DialogUtil.LoadingDialog(this);
		
		// Because the check time starts at creation, the first resume after onCreate does not run
		// a version check.
		sCheckTime = DateTimeUtil.getNowMsTime();
		
		// A push received before this screen existed leaves its text in a static field; it is
		// parsed by StringUtil with a '|' separator into cmd, action and action_parameter values.
		if(!DemoIntentService.PushData.equals("")){
			StringUtil sUtil = new StringUtil();
			sUtil.paserStr(DemoIntentService.PushData,"\\|");
			// The field is emptied before dispatch so a later onCreate does not handle the same
			// push again.
			DemoIntentService.PushData = "";
			String cmd = sUtil.getValue("cmd");
			String action = sUtil.getValue("action");
			String parameter = sUtil.getValue("action_parameter");
			handleCommand(cmd,action,parameter);
		}
	}
	
	/**
	 * The request carries the action under its transCode and an empty parameter; the server answer
	 * is turned into the picker by LoadDataTeacherClassTask.
	 */
	private void loadDataTeacherClass() {
		sTCCommand = "ui_show";
		sTCAction = "query_teacher_switch_class_course_list";
		sTCParameter = "";
		
		tcRequest = new UIShowRequest();
		tcRequest.setTransCode(sTCCommand);
		tcRequest.setAction(sTCAction);
		tcRequest.setParameter(sTCParameter);
		
	}
	
	/**
	 * Requests the home page layout data, using the static MainActivity.parameter as the request
	 * parameter. In this class it runs only from the reload click.
	 */
	private void loadData(){
		UIShowRequest request = new UIShowRequest();
        request.setCommand("ui_show");
        request.setAction("show_home_page");
        request.setTransCode("ui_show");
        request.setParameter(MainActivity.parameter);
        
        loadDataTask = new LoadDataTask(this, request);
        loadDataTask.execute();
	}
	
	/**
	 * Builds the picker labels as "dept course" and the matching uids, then opens the picker at
	 * the selected entry. nSelect ends at the last entry marked "Y", or 0 when none is marked;
	 * with three entries and the second marked, the wheel opens at index 1.
	 */
	private void loadDatainfo(ArrayList<TeacherSwitchClassCourseInfo> tcInfoList){
		teacherCourse = new String[tcInfoList.size()];
		teacherCourseUid = new String[tcInfoList.size()];
		int nSelect = 0;
		for (int i = 0; i < tcInfoList.size(); i++) {
			TeacherSwitchClassCourseInfo info = tcInfoList.get(i);
			teacherCourse[i] = info.getDeptName() + " " + info.getCourseName();
			teacherCourseUid[i] = info.getTeacherUid();
			if (info.getSelected().equals("Y")) {
				nSelect = i;
			}
		}
		
		// The view and its listeners are made on the first call only; later calls just reload the
		// data.
		if (wheelHelper == null) {
			View pickerview = LayoutInflater.from(this).inflate(R.layout.norbemex_wheel_view, null);
			wheelHelper = new NorbemexWheelViewHelper(this, pickerview);
			wheelHelper.screenheight = DeviceUtil.getScreenHeight(this);
			pickerview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Cancelling the running switch means that only the newest choice reaches the
					// result handling, because onPostExecute checks isCancelled.
					if (switchTCTask != null && switchTCTask.getStatus() == AsyncTask.Status.RUNNING) {
						switchTCTask.cancel(true);
					}
					
					// The wheel index is used directly against teacherCourseUid, which was filled
					// in the same order as the labels.
					switchTCTask = new SwitchTeacherClassCourseTask(teacherCourseUid[wheelHelper.getSelectItem()]);
					switchTCTask.execute();
					
					tcDialog.dismiss();
				}
			});
			
			// Tapping the background closes the picker without sending a switch.
			pickerview.findViewById(R.id.imgBg).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tcDialog.dismiss();
				}
			});
			
			tcDialog.setWheelHelper(wheelHelper);
		}
		
		// Data is loaded on every call because the server list and its selected entry can change
		// between calls.
		wheelHelper.initData(teacherCourse, nSelect);
		
		wheelHelper.refresh();
		tcDialog.show();
	}
	
	/**
	 * Cancelling the upgrade dialog with back or an outside tap exits the whole application for a
	 * forced upgrade and only closes the dialog otherwise.
	 */
	public void onCancel(DialogInterface dialog) {
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Walks a chain of command and action tests, and the first match wins; a null or empty command
	 * does nothing. When command is ui_show, action must be non-null, and parameter must be
	 * non-null for the branches that read it and for the final branch, which compares it whenever
	 * no earlier test matched. Most branches open LoginTabActivity instead when USER_HAS_LOGIN is
	 * false; the news, block, BBS, school-summary, URL and tip branches skip that check.
	 */
	public void handleCommand(String command,String action,String parameter){
		if (command!=null && !command.equals("")) {
			// The list is loaded in the background; LoadDataTeacherClassTask then opens the picker
			// through loadDatainfo.
			if (command.equals("ui_show") && action.equals("query_teacher_switch_class_course_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					if (loadDataTeacherClassTask != null
							&& loadDataTeacherClassTask.getStatus() == AsyncTask.Status.RUNNING) {
						loadDataTeacherClassTask.cancel(true);
					}
					
					loadDataTeacherClassTask = new LoadDataTeacherClassTask(HomePageNewActivity.this, tcRequest);
					loadDataTeacherClassTask.execute();
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("jxt_notify_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					Intent notify = new Intent(this,NoticeList.class);
					startActivity(notify);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("jxt_leaspeech_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(LeaspeechListActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("jxt_cphoto_album_list")) {//班级相册
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ClassAlbumActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("txt_train_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(TrainListActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("hdict_query_account_info")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(HdictHomeActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("rollc_stu_my_child_rollc_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(RollcEveryDayActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("wkx_lesson_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(WeiKeListAcitivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("gdc_garment_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ClothesVotedListAcitivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			} else if (command.equals("ui_show") && action.equals("news_show_subject_list")) {
				Intent news_list = new Intent(this,EduSubjectList.class);
				news_list.putExtra("cmd", command);
				news_list.putExtra("action", action);
				news_list.putExtra("parameter", parameter);
				startActivity(news_list);
			} else if (command.equals("ui_show") && action.equals("news_show_block_list")) {
				Intent block_list = new Intent(this,EduBlockList.class);
				block_list.putExtra("cmd", command);
				block_list.putExtra("action", action);
				block_list.putExtra("parameter", parameter);
				startActivity(block_list);
			} else if (command.equals("ui_show") && action.equals("scsummary_block_list")) {
				// School-scoped screens need a stored school_id: without one the school chooser
				// opens with its own fixed action, and with one the id is prefixed unless the
				// parameter already contains "school_id". For example, school 12 and parameter
				// "page=1" give "school_id=12&page=1".
				String sSchoolId = SharedPreferencesUtil.getString(HomePageNewActivity.this,
						"school_id", "");
				if (sSchoolId.equals("")) {
					Intent sw_sch = new Intent(this,ScSummarySwitchSchoolList.class);
					sw_sch.putExtra("cmd", "ui_show");
					sw_sch.putExtra("action", "scsummary_switch_school_list");
					sw_sch.putExtra("parameter", "");
					startActivity(sw_sch);
				} else {
					Intent summary_home = new Intent(this,ScSummary.class);
					summary_home.putExtra("cmd", command);
					summary_home.putExtra("action", action);
					summary_home.putExtra("parameter", parameter.contains("school_id")?parameter:"school_id=" + sSchoolId + "&" + parameter);
					
					startActivity(summary_home);
				}
			} else if (command.equals("ui_show") && action.equals("scnews_show_subject_list")) {
				// Same school_id rule as the summary branch, leading to the school subject list.
				String sSchoolId = SharedPreferencesUtil.getString(this,
						"school_id", "");
				if (sSchoolId.equals("")) {
					Intent sw_sch = new Intent(this,ScSummarySwitchSchoolList.class);
					sw_sch.putExtra("cmd", "ui_show");
					sw_sch.putExtra("action", "scsummary_switch_school_list");
					sw_sch.putExtra("parameter", "");
					startActivity(sw_sch);
				} else {
					Intent summary_home = new Intent(this,ScEduSubjectList.class);
					summary_home.putExtra("cmd", command);
					summary_home.putExtra("action", action);
					summary_home.putExtra("parameter", parameter.contains("school_id")?parameter:"school_id=" + sSchoolId + "&" + parameter);
					startActivity(summary_home);
				}
			} else if (command.equals("ui_show") && action.equals("scnews_show_block_list")) {
				// Same school_id rule again, leading to the school block list.
				String sSchoolId = SharedPreferencesUtil.getString(this,
						"school_id", "");
				if (sSchoolId.equals("")) {
					Intent sw_sch = new Intent(this,ScSummarySwitchSchoolList.class);
					sw_sch.putExtra("cmd", "ui_show");
					sw_sch.putExtra("action", "scsummary_switch_school_list");
					sw_sch.putExtra("parameter", "");
					startActivity(sw_sch);
				} else {
					Intent block_list = new Intent(this,ScEduBlockList.class);
					block_list.putExtra("cmd", command);
					block_list.putExtra("action", action);
					block_list.putExtra("parameter", parameter.contains("school_id")?parameter:"school_id=" + sSchoolId + "&" + parameter);
					startActivity(block_list);
				}
			} else if (command.equals("ui_show") && action.equals("bbs_show_block_list")) {
				Intent bbs_list = new Intent(this,BBSBlockList.class);
				bbs_list.putExtra("cmd", command);
				bbs_list.putExtra("action", action);
				bbs_list.putExtra("parameter", parameter);
				startActivity(bbs_list);
			}else if (command.equals("shake_over")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ShakeActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if (command.equals("ui_show") && action.equals("chat_addr_book_query")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ConstactsLableTabActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if (command.equals("ui_show") && action.equals("chat_query_session_pieces")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ChatActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if (command.equals("user_account_info_get")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(AccountActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}
			else if (command.equals("rolling_enter")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(RotaryTable.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if (command.equals("pucta_video_upload")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// The command itself is passed to VideoActivity under the extra "main".
					startActivity(VideoActivity.class,new String[]{"main"},command);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if (command.equals("ui_show") && action.equals("labrary_action")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// Two extras, asafService and title, are filled in positional order by the
					// varargs overload of startActivity.
					startActivity(AsafService.class,new String[]{"asafService","title"},"P14","数字读书馆");
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if (command.equals("ui_show") && action.equals("memory_word_action")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					Intent asafService_memory_word = new Intent(this,AsafService.class);
					asafService_memory_word.putExtra("asafService", "P13");
					asafService_memory_word.putExtra("title", "我爱记单词");
					startActivity(asafService_memory_word);
				}else{
					Intent login = new Intent(this,LoginTabActivity.class);
					startActivity(login);
				}
			}else if (command.equals("ui_show") && action.equals("video_action")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(AsafService.class,new String[]{"asafService","title"},"P15","名师视频");
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("open_asaf_url")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// The parameter is forwarded unchanged as the url extra.
					startActivity(AsafService.class,new String[]{"url"},parameter);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("open_url")){
				if(!parameter.equals("")){
					startActivity(CommonWebViewActivity.class,new String[]{"weburl"},parameter);
				}
			}else if(command.equals("open_ctc_url")){
				if(!parameter.equals("")){
					// The stored account uid is added to the parameter as "?teuid=" plus the uid;
					// an empty parameter opens nothing.
					startActivity(CommonWebViewActivity.class,new String[]{"weburl"},parameter+"?teuid="+setting.getString("USER_LOGIN_ACCOUNT_UID", ""));
				}
			}else if(command.equals("show_fobideen_msg")){
				if(!parameter.equals("")){
					// Shows the parameter text in a tip dialog whose OK button only closes it.
					final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(this);
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage(parameter);
					tipDialog.setOkClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
							
						}
					});
					tipDialog.show();
				}
			} else if (command.equals("ui_show") && action.equals("vote_works_list")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// The same parameter is passed under both weburl and url, together with a
					// button flag and the button type "article".
					Intent bbs_list = new Intent(this,CommonWebViewActivity.class);
					bbs_list.putExtra("title", "规则介绍");
					bbs_list.putExtra("weburl", parameter);
					bbs_list.putExtra("url",parameter);
					bbs_list.putExtra("showBT", true);
					bbs_list.putExtra("btType", "article");
					startActivity(bbs_list);
				}else{
					Intent login = new Intent(this,LoginTabActivity.class);
					startActivity(login);
				}
						
			} else if (command.equals("ui_show") && action.equals("article_history")) {
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ArticleAcitivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
						
			} else if (parameter.equals("http://open.aedu.cn/passport/mobilelogin?appcode=YOUR_APP_CODE&logintype=2&appId=YOUR_APP_ID")) {//成绩查询
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ScoreActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
					
			}
			
		}
		
	}
	
	/**
	 * Starts the given activity with no extras.
	 */
	protected void startActivity(Class<? extends Activity> mClass){
		Intent intent = new Intent(HomePageNewActivity.this,mClass);
		startActivity(intent);
	}
	
	/**
	 * Extras are paired by position, so the key ecastra[i] gets Vals[i]; Vals must hold at least
	 * as many values as there are keys, or indexing past its end throws.
	 */
	protected void startActivity(Class<? extends Activity> mClass,String[] ecastra,String ...Vals){
		Intent intent = new Intent(HomePageNewActivity.this,mClass); 
		int i = 0;
		for (String es : ecastra) {
			intent.putExtra(es, Vals[i]);
			i++;
		}
		startActivity(intent);
	}

	/**
	 * Returns true only when the file parses as a package whose name and versionName equal the
	 * expected ones and whose signatures match the installed app. Any exception counts as false.
	 * The download task uses it to reuse a file that is already on disk.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName) {
		boolean bResult = false;
		
		try {
			
			// GET_ACTIVITIES is enough here because only packageName and versionName are read.
			PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				if (sPackageName.equals(packageInfo.packageName)) {
					if (sVersion.equals(packageInfo.versionName)) {
						bResult = hasSameSignature(sFilePath);
					}
				}
			}
		} catch (Exception e) {
		}
		
		return bResult;
	}

	/**
	 * Compares the archive's signers with those of the running app. Missing or empty signature
	 * arrays, a different package name, or any exception give false.
	 */
	private boolean hasSameSignature(String sFilePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(sFilePath, PackageManager.GET_SIGNATURES);
			PackageInfo selfInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| selfInfo == null || selfInfo.signatures == null || selfInfo.signatures.length == 0) {
				return false;
			}
			if (!getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			// Sets are compared so that the order of the signature arrays does not matter.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(selfInfo.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system installer as a view intent with the package-archive MIME type.
	 */
	private void installApk(File apk) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * The OK button's current text serves as the download state: "download now" starts a download,
	 * "cancel download" stops it, and any other text, such as the install text set after a
	 * finished download, installs fileApk. The texts come from string resources, so editing those
	 * strings changes which branch runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnDownloadNow:
				// The dialog is locked while downloading so that it cannot be closed mid-transfer.
				if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now))) {
					dialog.setCancelButtonEnabled(false);
					dialog.setCancelable(false);
					dialog.setProgressText("正在下载：00.0%");
					dialog.setProgressBarVisibility(View.VISIBLE);
					dialog.setProgress(0);
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));
					
					downloadTask = new DownloadApkTask();
					downloadTask.execute();
				} else if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_cancel_download))) {
					if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
						downloadTask.cancel(true);
					}
					String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
					NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(this) + sFileName);
					dialog.setProgressBarVisibility(View.GONE);
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				} else {
					// fileApk is null after a failed download, and then the button does nothing.
					if (fileApk != null) {
						installApk(fileApk);
					}
				}
				break;
			// For a forced upgrade the second button carries the exit text set by message 2, and
			// pressing it exits the application.
			case R.id.btnDealLater:
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.dismiss();
					ActivityUtil.getInstance().exitApplication();
				} else {
					dialog.dismiss();
				}
				break;
		}
	}
	
	/**
	 * The class bar is set from the stored class and course each time, so a login made from
	 * another tab shows. A new version check runs when more than 86400 seconds (24*60*60) have
	 * passed since the last check.
	 */
	@Override
	protected void onResume() {
		// The class bar is built from the stored dept and course names joined by a space.
		String sClassName = SharedPreferencesUtil.getString(HomePageNewActivity.this,
				"USER_LOGIN_DEPT_NAME", "");
		String sSubjectName = SharedPreferencesUtil.getString(HomePageNewActivity.this,
				"USER_LOGIN_TEACH_COURSE_NAME", "");
		homePageView.setTextClass(sClassName + " " + sSubjectName);

		// 距上次检查版本超过一天时重新检查
		if (sCheckTime.equals("") ||
				DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()).intValue() > 24 * 60 * 60) {
			sCheckTime = DateTimeUtil.getNowMsTime();
			// Message 0 resets sCheckTime again and starts CheckVersionTask on the main thread.
			handler.sendEmptyMessage(0);
		}
		
		super.onResume();
	}

	/**
	 * Message codes: 0 starts a version check, 2 builds and shows the upgrade dialog, 4 marks the
	 * download complete, 5 updates progress, 6 reports a failed download and 7 reports missing
	 * external storage. It is created in onCreate and so runs on the main thread, which is why the
	 * download thread posts its UI updates here.
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					sCheckTime = DateTimeUtil.getNowMsTime();
					checkTask = new CheckVersionTask();
					checkTask.execute();
					break;
				// The detail uses <br/> line breaks, and the update notes are appended only when
				// the server sent them. A forced upgrade relabels the cancel button with the exit
				// text.
				case 2:
					dialog = new DialogUtil.UpgradeDialog(HomePageNewActivity.this);
					String sDetail = "";
					sDetail = "最新版本：<br/>" + response.getAppVersion();
					if (!response.getAppDetail().equals("")) {
						sDetail += "<br/><br/>更新内容：<br/>" + response.getAppDetail();
					}
					dialog.setUpgradeDetail(sDetail);
					
					if (response.getUpgradeStyle().toString().equals("force")) {
						dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
					}
					
					dialog.setOkClickListener(HomePageNewActivity.this);
					dialog.setCancelClickListener(HomePageNewActivity.this);
					dialog.setOnCancelListener(HomePageNewActivity.this);
					
					dialog.show();
					break;
				// Fills the bar to the dialog's maximum; it is sent both for a reused file and
				// when progress reaches the maximum.
				case 4:
					dialog.setProgressText("下载完成(100.0%)");
					dialog.setProgress(dialog.getProgressMax());
					
					break;
				// Once the written bytes reach the content length, completion is shown instead of
				// a percentage; with a total of 2048, the second 1024-byte chunk triggers message
				// 4.
				case 5:
					if (nProgerss >= dialog.getProgressMax()) {
						handler.sendEmptyMessage(4);
					} else {
						dialog.setProgressText("正在下载：" + sProgress);
						dialog.setProgress(nProgerss);
					}
					
					break;
				// Failure restores the Download Now text and unlocks the dialog so the user can
				// retry or close it.
				case 6:
					dialog.setProgressText("下载失败，请重试！");
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					break;
				// Sent when external storage is not mounted; the dialog is reset the same way as
				// for a failed download.
				case 7:
					dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					
					break;
			}
		}
	};

	/**
	 * The background step stores its result in the fileApk field rather than returning it, and
	 * onPostExecute reads that field.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			if (!isCancelled()) {
				fileApk = downloadApkFile();
			}
			
			return null;
		}

		/**
		 * Needs mounted external storage (otherwise message 7), creates the download folder, and
		 * names the file from the app URL with NorbemexFileUtil.getFileName. A file already
		 * present that passes compareApkFile is reused with message 4; otherwise the package is
		 * downloaded and its signature checked. Cancellation is tested between steps, and any
		 * exception yields null with message 6.
		 */
		private File downloadApkFile() {
			File file = null;
			
			String sSdCard = Environment.getExternalStorageState();
	        if (isCancelled()) {
	        	file = null;
	        } else if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
	            try {
	            	if (isCancelled()) {
	            		file = null;
	            	} else {
	            		File dir = new File(ConstantUtil.getNewApplicationDownloadPath(HomePageNewActivity.this));
	            		if (dir == null || !dir.exists()) {
	            			dir.mkdirs();
	            		}
	            		String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
	            		file = new File(ConstantUtil.getNewApplicationDownloadPath(HomePageNewActivity.this) + sFileName);
	            		if (file.exists() && compareApkFile(file.getPath(),
	            				response.getAppVersion(), getPackageName())) {
	            			handler.sendEmptyMessage(4);
	            		} else {
	            	        // The whole URL is encoded, then spaces and the ':' and '/' separators
	            	        // are restored, so "/dl/a b.apk" becomes "/dl/a%20b.apk". Other
	            	        // reserved characters such as '?', '=' and '&' stay encoded.
	            	        String sUrl = URLEncoder.encode(response.getAppUrl(), "UTF-8");
	            	        sUrl = sUrl.replaceAll("\\+", "%20");
	            	        sUrl = sUrl.replaceAll("%3A", ":");
	            	        sUrl = sUrl.replaceAll("%2F", "/");

	            			// Only a 10-second connect timeout is set on the connection.
	            			HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
	            			conn.setConnectTimeout(10000);
	            			
	            			// getContentLength returns -1 when the server sends no length; the
	            			// value becomes the progress maximum and the divisor for the
	            			// percentage.
	            			int nTotal = conn.getContentLength();
	            			dialog.setProgressMax(nTotal);
	        				
	        				if (isCancelled()) {
	        					file = null;
	        				} else {
	        					InputStream is = conn.getInputStream();
	        					
	        					if (isCancelled()) {
	        						is.close();
	        						
	        						file = null;
	        					} else {
	        						// Any older file with the same name is removed before writing
	        						// the new one.
	        						file.delete();
	        						FileOutputStream fos = new FileOutputStream(file);
	        						BufferedInputStream bis = new BufferedInputStream(is);
	        						
	        						// Reads in 1024-byte chunks and posts message 5 after each
	        						// chunk. The percentage keeps one decimal: 512 of 2048 bytes
	        						// gives "25.0%".
	        						byte[] buffer = new byte[1024];
	        						int nLength;
	        						nProgerss = 0;
	        						while ((nLength = bis.read(buffer)) != -1) {
	        							if (isCancelled()) {
	        								break;
	        							} else {
	        								fos.write(buffer, 0, nLength);
	        								nProgerss += nLength;
	        								sProgress = String.format("%2.1f", (float) nProgerss / nTotal * 100) + "%";
	        								handler.sendEmptyMessage(5);
	        							}
	        						}
	        						
	        						// Streams are closed after a normal end or a cancel break; a
	        						// cancelled transfer leaves a partial file, which the cancel
	        						// button deletes.
	        						fos.close();
	        						bis.close();
	        						is.close();
	        						
	        						// A complete download whose signers differ from the installed
	        						// app is deleted and reported as a failure.
	        						if (!isCancelled() && !hasSameSignature(file.getPath())) {
	        							file.delete();
	        							file = null;
	        							handler.sendEmptyMessage(6);
	        						}
	        					}
	        				}
	            		}
	            	}
	            } catch (Exception e) {
	                // Network, file and parse errors all end here as a failed download.
	                file = null;
	                handler.sendEmptyMessage(6);
	            }
	        } else {
	            file = null;
	            handler.sendEmptyMessage(7);
	        }
			
			return file;
		}
		
		/**
		 * After an uncancelled run the dialog is unlocked; when a file is available the button
		 * switches to the install text and the installer is launched at once.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}

	/**
	 * Sends device and network details to the startup service, follows one redirect, and stores
	 * the parsed upgrade answer in response. onPostExecute then decides whether to show the
	 * upgrade dialog.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest request = new AppStartupRequest();
			
			// IS_NEW_TERMINAL defaults to true and is cleared once a response has been parsed, so
			// only requests before the first answered one are flagged as new.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}
			
			if (!isCancelled()) {
				request.setIMEI(DeviceUtil.getPhoneIMEI(HomePageNewActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(HomePageNewActivity.this));
				request.setAppVersion(DeviceUtil.getAppVersion(HomePageNewActivity.this));
				request.setClientOS("Android");
				request.setOSVersion(DeviceUtil.getSDKVersion());
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				request.setResolution(DeviceUtil.getResolution(HomePageNewActivity.this));
				request.setGeneration(DeviceUtil.getGeneration(HomePageNewActivity.this));
				request.setNetworkType(DeviceUtil.getNetworkType(HomePageNewActivity.this));
				request.setOperatorName(DeviceUtil.getOperatorName(HomePageNewActivity.this));
				request.setPhoneType(DeviceUtil.getPhoneType(HomePageNewActivity.this));
				request.setRoamingStatus(DeviceUtil.getRoamingStatus(HomePageNewActivity.this));
				
				ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(HomePageNewActivity.this);
				if (apnInfo != null) {
					request.setCurrentApn(apnInfo.getApn());
				}
				
				if (!isCancelled()) {
					if (DeviceUtil.getConnectNetwork(HomePageNewActivity.this).equals("WiFi")) {
						request.setUsingWifi(true);
					} else {
						request.setUsingWifi(false);
					}
					
					if (!isCancelled()) {
						// When no service URL is stored for this transCode, nothing is sent and
						// response keeps its earlier value.
						String sServiceUrl = NetworkUtil.getServiceUrl(HomePageNewActivity.this, request.getTransCode(), "");
						if (!sServiceUrl.equals("")) {
							String sResponse = NetworkUtil.getPostResponse(
									HomePageNewActivity.this,
									sServiceUrl,
									request.toXMLString(HomePageNewActivity.this),
									1000,
									1500);
							// A non-empty redirect URL is saved as the service URL for this
							// transCode, and the same request is sent once more to it.
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
							if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(HomePageNewActivity.this, request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(
										HomePageNewActivity.this,
										sServiceUrl,
										request.toXMLString(HomePageNewActivity.this),
										1000,
										1500);
							}
							response = XMLHandlerUtil.getUpgradeResponse(sResponse);
						}
						
						// A new MAC address from the server is saved through DeviceUtil before the
						// new-terminal flag is cleared.
						if (response != null && !isCancelled()) {
							if (!response.getNewMacAddress().equals("")) {
								DeviceUtil.setMacAddress(HomePageNewActivity.this, response.getNewMacAddress());
							}
							
							SharedPreferences.Editor editor = setting.edit();
							editor.putBoolean("IS_NEW_TERMINAL", false);
							editor.commit();
						}
					}
				}
			}
			
			return null;
		}
		
		/**
		 * UpgradeStyle None shows nothing, and a forced upgrade always shows the dialog. An
		 * optional one is offered only while the app version differs from the stored
		 * UPGRADE_VERSION and fewer than 3 prompts have been shown; a count of 2 becomes 3 and
		 * shows the dialog, and at 3 no further prompt appears.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled() &&
					response != null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
				if (response.getUpgradeStyle().toString().equals("force")) {
					handler.sendEmptyMessage(2);
				} else {
					upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
					String lastShowVersion = setting.getString("UPGRADE_VERSION", "");
					
					if (!DeviceUtil.getAppVersion(HomePageNewActivity.this).equals(lastShowVersion) && upgradeHintTime < 3) {
						SharedPreferences.Editor editor = setting.edit();
						editor.putInt("UPGRADE_HINT_TIME", ++upgradeHintTime);
						editor.commit();
						
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	}
	
	/**
	 * Fills the home page from the server answer that NorbemexUIShowTask fetches; only the list
	 * under map key 0 is used.
	 */
	private class LoadDataTask extends NorbemexUIShowTask {
		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}
		
		@Override
		protected List<?> readDataInfoCsv(String path, int position) {
			return NorbemexFileUtil.readMainUIDataCsv(path);
		}

		/**
		 * A null list leaves the earlier items in place; otherwise the contents are replaced.
		 */
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap) {
			ArrayList<MainUIDataCsvInfo>  list = (ArrayList<MainUIDataCsvInfo>) tempDataMap.get(0);
			
			if (list != null) {
				mainUIDataList.clear();
				for (MainUIDataCsvInfo info : list) {
					mainUIDataList.add(info);
				}
			}
		}

		/**
		 * The view is rebuilt from the collected items and told that its data changed.
		 */
		@Override
		protected void onSuccess() {
			//创建view，并填充信息 
			homePageView.createView(mainUIDataList);
			homePageView.setDataChangedNotifiet();
			super.onFinish();
		}

		/**
		 * On failure the view is built with null data.
		 */
		@Override
		protected void onFail() {
			homePageView.createView(null);
			homePageView.setDataChangedNotifiet();
			super.onFail();
		}
	}
	
	/**
	 * Fetches the teacher's class and course list and opens the wheel picker with it through
	 * loadDatainfo.
	 */
	private class LoadDataTeacherClassTask extends NorbemexUIShowTask {
		public LoadDataTeacherClassTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String path, int position) {
			return NorbemexFileUtil.readTeacherSwitchClassCourseInfo(path);
		}

		/**
		 * A null list at key 0 opens no picker.
		 */
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap) {
			ArrayList<TeacherSwitchClassCourseInfo>  list = (ArrayList<TeacherSwitchClassCourseInfo>) tempDataMap.get(0);
			
			if (list != null) {
				loadDatainfo(list);
			}
		}
	}

	/**
	 * Sends the chosen teacher uid to the server and, when the answer succeeds, makes that class
	 * and course the current login.
	 */
	private class SwitchTeacherClassCourseTask extends AsyncTask<Object, Object, UserSwitchTeacherClassCourseResponse> {
		private String switchToTeacherUid = "";

		public SwitchTeacherClassCourseTask(String uid) {
			switchToTeacherUid = uid;
		}
		
		/**
		 * The loading dialog stays up until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				loadingDialog.show();
			}
		}
		
		/**
		 * Returns null when no service URL is stored; the caller shows that as a network error.
		 */
		@Override
		protected UserSwitchTeacherClassCourseResponse doInBackground(Object... params) {
			UserSwitchTeacherClassCourseResponse switchResponse = null;
			
			UserSwitchTeacherClassCourseRequest switchTCRequest = new UserSwitchTeacherClassCourseRequest();
			switchTCRequest.setSwitchToTeacherUid(switchToTeacherUid);
			
			String sServiceUrl = NetworkUtil.getServiceUrl(HomePageNewActivity.this, switchTCRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						HomePageNewActivity.this,
						sServiceUrl,
						switchTCRequest.toXMLString(HomePageNewActivity.this));
				
				// Same redirect rule as the version check: the new URL is saved and the request is
				// sent once more.
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HomePageNewActivity.this, switchTCRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(
							HomePageNewActivity.this,
							sServiceUrl,
							switchTCRequest.toXMLString(HomePageNewActivity.this));
				}
				
				switchResponse = XMLHandlerUtil.getUserSwitchTeacherClassCourseResponse(sResponse);
			}
			
			return switchResponse;
		}
		
		/**
		 * A null result or a non-empty error code only shows a toast. Otherwise push tags are set
		 * first, and the login data is saved only when setTag returns 0. A pop message in any
		 * non-null result is shown last.
		 */
		@Override
		protected void onPostExecute(UserSwitchTeacherClassCourseResponse result) {
			if (!isCancelled()) {
				loadingDialog.dismiss();
				
				if (result == null) {
					Toast.makeText(HomePageNewActivity.this, "切换失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else if (!result.getErrorCode().equals("")) {
					Toast.makeText(HomePageNewActivity.this, "切换失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
				} else {
					// Three tags: the school id, the school id joined with the dept id, and the
					// account uid without dashes, so "ab-cd" becomes "abcd".
					Tag[] tagParam = new Tag[3];
					tagParam[0] = new Tag();
					tagParam[1] = new Tag();
					tagParam[2] = new Tag();
					tagParam[0].setName(result.getSchoolId());
					tagParam[1].setName(result.getSchoolId() + result.getDeptId());
					tagParam[2].setName(result.getUserAccountUid().replace("-", ""));//用户账号ID

					// The current time in milliseconds is passed as the serial number of this tag
					// call.
					int i = PushManager.getInstance().setTag(HomePageNewActivity.this,tagParam,String.valueOf(System.currentTimeMillis()));
					
					boolean bSetTag;
					// Code 0 means the tags were accepted, 20001 means too many tags, and any
					// other code is reported as a general failure.
					switch (i) {
						case 0:
							bSetTag = true;
							break;
						case 20001:
							Toast.makeText(HomePageNewActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
							bSetTag = false;
							break;
						default:
							Toast.makeText(HomePageNewActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
							bSetTag = false;
							break;
					}
					
					// Replaces every stored login field with the new class's values, marks the
					// user as logged in and refreshes the class bar from the saved names.
					if (bSetTag) {
						SharedPreferences.Editor editor = setting.edit();
						editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
						editor.putString("USER_LOGIN_NAME", result.getUserName());
						editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
						editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
						editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
						editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
						editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
						editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
						editor.putString("USER_LOGIN_TEACH_COURSE_ID", result.getTeachCourseId());
						editor.putString("USER_LOGIN_TEACH_COURSE_NAME", result.getTeachCourseName());
						editor.putBoolean("USER_HAS_LOGIN", true);
						editor.putBoolean("USER_IS_FRIST_ENTER", false);
						editor.commit();
						
						String sClassName = SharedPreferencesUtil.getString(HomePageNewActivity.this,
								"USER_LOGIN_DEPT_NAME", "");
						String sSubjectName = SharedPreferencesUtil.getString(HomePageNewActivity.this,
								"USER_LOGIN_TEACH_COURSE_NAME", "");
						homePageView.setTextClass(sClassName + " " + sSubjectName);
						
						// One request is reused for all deletions, with only its command and
						// action set, so each deleted cache entry is matched by action. Cached
						// screens for the old class are dropped so they reload for the new one.
						UIShowRequest request = new UIShowRequest();
				        request.setCommand("ui_show");
				        
						request.setAction("query_teacher_switch_class_course_list");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("txt_train_list");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("txt_fillin_summary");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("txt_fillin_ques_list");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("txt_fillin_ques_detail");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("txt_fillin_kbnode");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("txt_lecture_play_intro");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("jxt_notify_list");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("jxt_leaspeech_list");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						request.setAction("chat_addr_book_query");
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delUiShowRequestCacheByAction(request);
						
						// Album list caches are cleared as well.
						SQLiteDBUtil.getInstance(HomePageNewActivity.this).delAllAlbumListCache();
						
						Toast.makeText(HomePageNewActivity.this, "切换班级成功。", Toast.LENGTH_SHORT).show();
					}
				}
				
				if (result != null && !result.getPopMsg().equals("")) {
					Toast.makeText(HomePageNewActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Forwards page clicks to handleCommand and reload taps to loadData.
	 */
	private class MyPageOnclickLinstener
		implements com.norbemex.wisdom.teaching.widget.HomePageView.OnPageClickListener {
		@Override
		public void onClick(String command,String action,String actionParameter) {
			handleCommand(command, action, actionParameter);
		}
		
		@Override
		public void onReloadClick() {
			loadData();
		}
		
	}
	
	
}
