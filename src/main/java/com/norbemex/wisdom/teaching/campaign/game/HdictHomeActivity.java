/*
 * Shows a quiz game's home screen: the player's name, school, score, title, head icon, a rules
 * image and a countdown. On creation it fills the screen from cached CSV files when a cached copy
 * of its request exists, then always starts a background task. That task fetches the head icon,
 * posts the request, downloads fresh CSV files and registers them in the cache. When the task
 * succeeds, the screen is refilled and, if a countdown of two or more seconds was supplied, a
 * thread ticks it down. Each tick shows the remaining time as digit images and triggers a refresh
 * when it reaches zero.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class HdictHomeActivity extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener {
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private ImageView studentRemarkView;
	private ImageView historyAnswerView;
	private ImageView gameBgView;
	private ImageView gameRuleView;
	private Button startPlayButton;

	// 名字，称号，积分，学校
	private TextView studentNameText;
	private TextView studentSchoolText;
	private TextView studentIntegralText;
	private TextView user_top_text;
	// 头像
	private NorbemexRadiusImageView headView;
	private TextView necknameText;

	private AnimationDrawable adLoading;
	private ImageDownloader imageDownloader;
	/**
	 * Built once in onCreate and reused as the cache lookup key and as the body posted by every
	 * background run.
	 */
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Stays empty until a cache hit or a download sets it; the data path holds several file paths
	 * joined by "|".
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * Set once the cache duration has been applied, so it is stored at most once per background
	 * run; doInBackground resets it.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds, passed to the database when downloaded files are recorded.
	 */
	private int nCacheDuration;
	private SharedPreferences setting;
	private String sHeadIconPath;
	private AsynBackgroundTask loadingTask;
	private boolean bDownloadResult = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Falls back to the bundled default icon when the path does not exist locally, for
				// example when the icon download failed.
				File file = new File(sHeadIconPath);
				if (file.exists()) {
					headView.setImageBitmap(BitmapFactory
							.decodeFile(sHeadIconPath));
				} else {
					headView.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.default_head_icon));
				}
				break;
			case 1:
				// The array holds tens and units digits for hours, minutes and seconds, each 0 to
				// 9, used as indexes into the digit bitmaps.
				int[] timeMsg = (int[]) msg.obj;
				AhourView.setImageBitmap(bitampArray.get(timeMsg[0]));
				BhourView.setImageBitmap(bitampArray.get(timeMsg[1]));
				AminuteView.setImageBitmap(bitampArray.get(timeMsg[2]));
				BminuteView.setImageBitmap(bitampArray.get(timeMsg[3]));
				AsecondView.setImageBitmap(bitampArray.get(timeMsg[4]));
				BsecondView.setImageBitmap(bitampArray.get(timeMsg[5]));
				break;
			case 2:
				 btnRefresh.performClick();
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * Countdown seconds from the 倒计时 attribute; -1 means no countdown was received.
	 */
	private int time = -1;
	private ImageView AhourView, BhourView, AsecondView, BsecondView,
			AminuteView, BminuteView;
	private int[] timeResId = { R.drawable.hdict_num_zero,
			R.drawable.hdict_num_one, R.drawable.hdict_num_two,
			R.drawable.hdict_num_three, R.drawable.hdict_num_four,
			R.drawable.hdict_num_five, R.drawable.hdict_num_six,
			R.drawable.hdict_num_seven, R.drawable.hdict_num_eight,
			R.drawable.hdict_num_nine };
	/**
	 * Index i holds the decoded bitmap for digit i, filled by initView in the order of timeResId.
	 */
	private ArrayList<Bitmap> bitampArray;
	private Thread thread;

	/**
	 * Cleared in onDestroy so the countdown loop stops even if the interrupt is swallowed during
	 * sleep.
	 */
	private boolean isContinueRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdict_home_activity);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		studentRemarkView = (ImageView) findViewById(R.id.student_remark);
		historyAnswerView = (ImageView) findViewById(R.id.history_answer);
		gameBgView = (ImageView) findViewById(R.id.game_bg_view);
		gameBgView.setOnClickListener(this);
		gameRuleView = (ImageView) findViewById(R.id.game_rule);
		startPlayButton = (Button) findViewById(R.id.start_play);

		btnBack.setOnClickListener(this);
		studentRemarkView.setOnClickListener(this);
		historyAnswerView.setOnClickListener(this);
		gameRuleView.setOnClickListener(this);
		startPlayButton.setOnClickListener(this);

		headView = (NorbemexRadiusImageView) findViewById(R.id.head_view);
		studentNameText = (TextView) findViewById(R.id.user_name_text);
		studentSchoolText = (TextView) findViewById(R.id.user_school_text);
		studentIntegralText = (TextView) findViewById(R.id.user_integral_text);
		necknameText = (TextView) findViewById(R.id.neckname_text);
		AhourView = ((ImageView) findViewById(R.id.Ahour_view));
		BhourView = ((ImageView) findViewById(R.id.Bhour_view));
		AminuteView = ((ImageView) findViewById(R.id.Aminute_view));
		BminuteView = ((ImageView) findViewById(R.id.Bminute_view));
		AsecondView = ((ImageView) findViewById(R.id.Asecond_view));
		BsecondView = ((ImageView) findViewById(R.id.Bsecond_view));
		user_top_text = ((TextView) findViewById(R.id.user_top_text));
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		bitampArray = new ArrayList<Bitmap>();

		// The request must exist before showCacheContent, because the cache lookup uses it.
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hdict_query_account_info");
		request.setParameter("");

		// initView must run first: it loads the head icon path and the digit bitmaps that the
		// handler and the background task use.
		initView();
		showCacheContent();
	}

	private void showCacheContent() {
		SQLiteDBUtil database = SQLiteDBUtil.getInstance(this);

		// On a cache hit, the screen is filled only if the general file, the attribute file and
		// every "|"-separated data file still exist.
		if (database.requestAlreadyCache(request, false, false)) {
			sGeneralPath = database.getGeneralPath(request);
			sTemplateAttrPath = database.getTemplateAttrPath(request);
			sTemplateDataPath = database.getTemplateDataPath(request);

			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				int nTemplateDataSize = sTemplateDataPath.split("\\|").length;

				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		// The task runs whether or not cached content was shown, so the screen is always refreshed
		// from the network. It is not stored in loadingTask.
		AsynBackgroundTask asyntask = new AsynBackgroundTask();
		asyntask.execute();

	}

	private void initView() {
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), 0);
		// The stored value is the literal string "null" when no icon path was ever saved.
		sHeadIconPath = setting.getString("USER_LOGIN_HEAD_ICON_PATH", "null");

		// Decodes digits 0 through 9 so that index matches digit value.
		for (int i = 0; i <= 9; i++) {

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					timeResId[i]);
			bitampArray.add(bitmap);
		}
	}

	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo localTemplateAttrCsvInfo = templateAttrList
					.get(i);

			// Rows keyed 标题 are skipped. Each other known key updates one view or field, and
			// unknown keys are ignored.
			if (!localTemplateAttrCsvInfo.getKey().equals("标题")) {
				if (localTemplateAttrCsvInfo.getKey().equals("姓名")) {
					studentNameText
							.setText("姓名：" + localTemplateAttrCsvInfo.getValue());
				} else if (localTemplateAttrCsvInfo.getKey().equals("积分")) {
					studentIntegralText.setText("答题得分："
							+ localTemplateAttrCsvInfo.getValue());
				} else if (localTemplateAttrCsvInfo.getKey().equals("学校")) {
					studentSchoolText.setText("学校：" + Html.fromHtml(localTemplateAttrCsvInfo.getValue()));
				} else if (localTemplateAttrCsvInfo.getKey().equals("提示语")) {
					user_top_text.setText(localTemplateAttrCsvInfo.getValue());
				} else if (localTemplateAttrCsvInfo.getKey().equals("班级")) {

				} else if (localTemplateAttrCsvInfo.getKey().equals("称号")) {
					if (localTemplateAttrCsvInfo.getValue().equals("")) {
						necknameText.setVisibility(View.INVISIBLE);
					} else {
						necknameText.setVisibility(View.VISIBLE);
						necknameText.setText(localTemplateAttrCsvInfo.getValue());
					}
				} else if (localTemplateAttrCsvInfo.getKey().equals("头像")) {

				} else if (localTemplateAttrCsvInfo.getKey().equals("倒计时")) {
					// Integer.parseInt throws NumberFormatException on a non-numeric value.
					time = Integer.parseInt(localTemplateAttrCsvInfo.getValue());

				} else if (localTemplateAttrCsvInfo.getKey().equals("活动规则图片")) {
					String sUrl = localTemplateAttrCsvInfo.getValue();

					// An empty URL shows the bundled background. Otherwise the URL is kept as the
					// view's tag and the image loads asynchronously through onDownloadComplete.
					if (sUrl.equals("")) {
						gameBgView.setImageResource(R.drawable.hdict_bk_press);
					} else {
						gameBgView.setTag(sUrl);
						imageDownloader.getImageDrawable(sUrl);
					}
				}
			}
		}
	}

	/**
	 * Runs on the background thread. All files of one download share one random UUID, so cached
	 * sets never collide.
	 */
	private boolean downloadCsvFile() {
		String sUID = java.util.UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// Data files are numbered from 1 after the UUID. With two files the path becomes
			// "<cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv", with no trailing
			// separator.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];

			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		boolean bTemplateDataResult = true;

		// Stops at the first failed data file, so later files are not attempted.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			boolean bResult = NetworkUtil.downloadFile(this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i]);

			if (!bResult) {
				bTemplateDataResult = false;

				break;
			}
		}

		// The paths are recorded together with the current time and nCacheDuration before the
		// combined result is returned, whatever the download outcome.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	private void loadDataInfo() {

	}

	private void loadGeneralInfo() {
		// The default lifetime is 14 days in seconds: 14*24*60*60 = 1,209,600.
		nCacheDuration = 14 * 24 * 60 * 60;

		String sCacheDuration = "";
		String sDurationUnit = "";

		// If a key appears more than once, the last occurrence wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo localGeneralCsvInfo = generalList.get(i);

			if (localGeneralCsvInfo.getKey().equals("缓存时长")) {
				sCacheDuration = localGeneralCsvInfo.getValue();
			} else if (localGeneralCsvInfo.getKey().equals("时长单位")) {
				sDurationUnit = localGeneralCsvInfo.getValue();
			}
		}

		// Only a 天 unit converts days to seconds; any other unit leaves the number as given. For
		// example, 3 with 天 gives 3*86400 = 259,200.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);

			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}

			bCacheFile = true;

			// Updates the stored lifetime of the cached request with the value just parsed.
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the exam screen started from start_play, so returning from an exam
		// reloads the account info.
		if (requestCode == 1) {
			btnRefresh.performClick();
		}
	}

	@Override
	public void onDestroy() {
		// The interrupt alone may not end the countdown, because the sleep swallows it; the
		// isContinueRunning flag below ends the loop.
		if (thread != null) {
			thread.interrupt();
		}
		isContinueRunning = false;
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Cancels a run still in progress so only the newest task updates the screen;
			// cancelled tasks skip their onPostExecute updates.
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
			}

			loadingTask = new AsynBackgroundTask();
			loadingTask.execute();
			break;
		case R.id.game_bg_view:
		case R.id.game_rule:
			// A disabled refresh button means a task is running. templateAttrList must be loaded,
			// and its eleventh entry supplies the rules URL.
			if (btnRefresh.isEnabled() && templateAttrList != null) {
				Intent intent =new Intent();
				intent.setClass(this, CommonWebViewActivity.class);
				intent.putExtra("weburl", templateAttrList.get(10).getValue());
				intent.putExtra("title", "游戏规则");
				intent.putExtra("title_bg_color", getResources().getColor(R.color.blue_5082e7));
				startActivity(intent);
			}
			break;
		case R.id.student_remark:
			Intent rank_intent =new Intent();
			rank_intent.setClass(HdictHomeActivity.this, HdictRankingAcitivity.class);
			startActivity(rank_intent);
			break;
		case R.id.history_answer:
			Intent historyExam = new Intent(this, HdictHistoryExamActivity.class);
			startActivity(historyExam);
			break;
		case R.id.start_play:
			// Disabled to block a second launch; it is re-enabled only when a refresh returns a
			// countdown below 2.
			startPlayButton.setEnabled(false);
			Intent hdictExamActivity = new Intent(this,
					HdictExamActivity.class);
			startActivityForResult(hdictExamActivity, 1);
			break;
		}
	}

	@Override
	public void onDownloadComplete(String sUrl, Drawable d) {
		// Called for the rules image requested in loadTemplateAttrInfo.
		gameBgView.setImageDrawable(d);
	}

	private class AsynBackgroundTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				// Swaps the refresh icon for a loading animation. The cast assumes the background
				// resource is an AnimationDrawable, and onPostExecute restores the icon.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... args) {
			// Resets per-run state so a failed run reports false and the cache duration can be
			// applied again.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand("ui_show");
			request.setAction("hdict_query_account_info");
			request.setParameter("");

			// A local file that exists is shown directly. Anything else is treated as a URL to
			// download into the head save folder, keeping its extension.
			if (!sHeadIconPath.startsWith("http://")
					&& new File(sHeadIconPath).exists()) {
				handler.sendEmptyMessage(0);
			} else {

				String sFileName = "head_" + java.util.UUID.randomUUID() + "."
						+ NorbemexFileUtil.getExtensionName(sHeadIconPath);
				String sCachePath = ConstantUtil.getHeadSavePath(HdictHomeActivity.this)
						+ sFileName;

				boolean isDownLoadSuccessed = NetworkUtil.downloadFile(
						HdictHomeActivity.this, sHeadIconPath,
						ConstantUtil.getHeadSavePath(HdictHomeActivity.this), sFileName);
				if (isDownLoadSuccessed) {
					sHeadIconPath = sCachePath;

					// Saves the local path so later runs skip the download.
					SharedPreferences.Editor editor = setting.edit();

					editor.putString("USER_LOGIN_HEAD_ICON_PATH", sHeadIconPath);
					editor.commit();
				}
				// Sent whether or not the download worked; the handler shows the default icon when
				// the file is missing.
				handler.sendEmptyMessage(0);

			}

			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(
					HdictHomeActivity.this, request.getTransCode(),
					request.getAction());

			// An empty service URL skips the post, leaving sResponse empty.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(HdictHomeActivity.this,
						sServiceUrl, request.toXMLString(HdictHomeActivity.this));

				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

				// When the server answers with a redirect URL, that URL is stored for this
				// transaction code and action, and the same request is posted again there.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();

					NetworkUtil.setServiceUrl(HdictHomeActivity.this,
							request.getTransCode(), request.getAction(),
							sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(
							HdictHomeActivity.this, sServiceUrl,
							request.toXMLString(HdictHomeActivity.this));
					Log.i("this", "sResponse is" + sResponse);
				}
			}
			// Checked after the network calls so a cancelled run does not parse or download.
			if (isCancelled()) {
				return false;
			}

			response = XMLHandlerUtil.getUIShowResponse(sResponse);

			// CSV files are downloaded only when the response names a general CSV. Otherwise
			// bDownloadResult stays false and the run reports failure.
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}

			if (isCancelled()) {
				return false;
			}

			// The lists are parsed here, off the UI thread, so onPostExecute only binds them to
			// views.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);

				int nTemplateDataSize = sTemplateDataPath.split("\\|").length;

			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// Any pop-up message from the server is shown, even when the run failed.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(HdictHomeActivity.this, response.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}

				// The null check restores the refresh button only once, even if another run
				// already reset it.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;

					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// A false result covers a failed post, a response with no general CSV, and any
				// failed file download.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					if (time >= 0) {
						// Countdowns of 0 or 1 second enable the start button at once instead of
						// starting a countdown thread.
						if (time < 2) {
							startPlayButton.setEnabled(true);
						} else {
							// Only one countdown thread runs at a time. A refresh that arrives
							// while it is alive just updates time, and the running loop picks the
							// new value up.
							if (thread == null || !thread.isAlive()) {
								// Countdown: refreshes once time reaches zero, updates the digit images every second
								thread = new Thread() {
									@Override
									public void run() {
										// The loop ends when time drops below zero, when the
										// thread is interrupted, or when the activity is
										// destroyed.
										while (!Thread.currentThread()
												.isInterrupted() && time >= 0&& isContinueRunning ) {
											Message message = new Message();
											try {
												// At zero it sends the refresh message before the
												// last display; the decrement then makes time -1 and
												// ends the loop.
												if (time == 0) {
													handler.sendEmptyMessage(2);
												}
												Thread.sleep(1000);
												// Splits seconds into hours, minutes and seconds.
												// For 3725: hour 3725/3600 = 1, minute
												// (3725-3600)/60 = 2, second 3725-3600-120 = 5.
												int hour = time / 3600;
												int minute = (time - (hour * 3600)) / 60;
												int second = time
														- (hour * 3600)
														- (minute * 60);
												// Each part is split into tens and units digits. For
												// 3725 this gives 0,1 / 0,2 / 0,5, which index
												// bitampArray.
												int Ahour = hour / 10;
												int Bhour = hour - Ahour * 10;
												int Aminute = minute / 10;
												int Bminute = minute - Aminute
														* 10;
												int Asecond = second / 10;
												int Bsecond = second - Asecond
														* 10;

												message.what = 1;
												message.obj = new int[] {
														Ahour, Bhour, Aminute,
														Bminute, Asecond,
														Bsecond };
												handler.sendMessage(message);

											} catch (InterruptedException e) {
												// The caught interrupt clears the thread's interrupt
												// flag, so the loop goes on until time runs out or
												// isContinueRunning is cleared.
												e.printStackTrace();
											}
											// Decremented after the display, so the first tick,
											// one second in, still shows the starting value.
											time--;
										}
										super.run();
									}
								};
								thread.start();
							}
						}

					}

				} else {
					// The failure toast is shown only when the run was not cancelled.
					Toast.makeText(HdictHomeActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
