/*
 * Runs a timed multiple-choice quiz. LoadingTask fetches a ui_show response, downloads the
 * general, template-attribute and template-data CSV files and every question's media file, then
 * applies the quiz settings and shows the first question. TimerTask ticks once per second on
 * fields that onClick and loadExamQuestion also set: elapsed seconds, granted delay and the pause
 * flag. Answers, scores and helper-button use are stored back into the HdictExamCsvInfo entries,
 * with the last entry held back as a replacement question. After the final question,
 * getAnswerResult turns the entries into a CSV, and UploadHdictExamResultTask uploads it and then
 * submits the upload receipt.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.HdictExamCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.HdictExamSumitFillinRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.RandomUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.StringUtil;
import com.norbemex.wisdom.teaching.util.ThreadUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexClockView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is its own click listener for option rows and helper buttons. All quiz state lives
 * in fields shared with the inner AsyncTasks, whose doInBackground runs off the main thread while
 * their other callbacks run on it.
 */
public class HdictExamActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the result of the latest download step. It is reused across steps, so a failed media
	 * download replaces an earlier successful CSV result.
	 */
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one path per template-data CSV, joined by "|". Only the first path is read as the
	 * question list.
	 */
	private String sTemplateDataPath = "";
	private ProgressDialog pd;

	private String sCommand = "ui_show";
	private String sAction = "hdict_fillin_fetch_new";
	private String sParameter = "";
	private UIShowRequest request;
	private UIShowResponse response;
	private DialogUtil.DownloadingDialog loadingDialog;
	private LoadingTask loadingTask;
	private TimerTask timeTask;
	private UploadHdictExamResultTask uploadExamTask;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<HdictExamCsvInfo> examInfoList;
	private HdictExamCsvInfo examInfo;
	/**
	 * Passed as the cache duration when the downloaded CSV set is recorded. This class never
	 * assigns it, so it keeps the int default.
	 */
	private int nCacheDuration;
	/**
	 * The time left on a question is nEachQuestTime - nAnswerDurationTime + nBeDelayTime. For
	 * example, a 20 s limit with 25 s elapsed and a 10 s delay leaves 5 s.
	 */
	private int nAnswerDurationTime = 0;// 答题时长
	private int nEachQuestTime = 20;// 每题限时
	private int nDelayTime = 10;// 延时时长
	private int nBeDelayTime = 0;// 已延长的时间
	/**
	 * The four scoring values below are defaults that loadTemplateAttrInfo overrides when the
	 * template supplies the matching key.
	 */
	private int nEachQuesScore = 1;// 每道题分数
	private int nContinueRightQues = 3;// 连续答对次数
	private int nContinueRightScore = 2;// 连续答对分数
	private int nAllRightScore = 5;// 全部答对分数
	private int nCurrentIndex = 0;
	/**
	 * Counts consecutive correct answers for the streak bonus in calculateScore. A wrong answer
	 * resets it to 0.
	 */
	private int nContinueRightAnswer = 0;
	private int nTotalScore = 0;
	private String sBackPressedTime = "";
	/**
	 * While true, TimerTask stops counting elapsed seconds. It is set when an answer is picked or
	 * time runs out, and cleared for each new question.
	 */
	private boolean bPause = false;

	private TextView txtQuestion;
	private TextView txtCurrentIndex;
	private LinearLayout lyContent;
	/**
	 * Holds the option rows of the current question. onClick and the timer treat child i as answer
	 * number i+1, which matches only while no empty option was skipped when the rows were built.
	 */
	private LinearLayout lyCurrentGroup;
	private ImageView imgTop;
	private TextView txtTitle;
	private TextView txtTimeLeft;
	private TextView txtScore;
	private ImageView imgHead;
	private TextView txtName;
	private Button btnNextQuestion;
	private Button btnDelay;
	private Button btnRemoveWrong;
	private Button btnReplaceQues;
	private NorbemexClockView clockView;
	private ImageDownloader imageDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here; both finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		// 此处第一个参数为资源文件名(无后缀),如res/layout/xxx,此处为xxx.xml
		setContentView(R.layout.hdict_exam_activity);

		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtQuestion.setOnClickListener(this);
		txtCurrentIndex = (TextView) findViewById(R.id.txtCurrentIndex);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		btnNextQuestion = (Button) findViewById(R.id.btnNextQuestion);
		btnNextQuestion.setOnClickListener(this);
		imgTop = (ImageView) findViewById(R.id.imgTop);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTimeLeft = (TextView) findViewById(R.id.txtTimeLeft);
		txtScore = (TextView) findViewById(R.id.txtScore);
		btnDelay = (Button) findViewById(R.id.btnDelay);
		btnDelay.setOnClickListener(this);
		clockView = (NorbemexClockView) findViewById(R.id.clockView);
		// The dial range is fixed at the default 20 s limit. A different limit loaded from the
		// template does not change it.
		clockView.setMax(20);
		btnRemoveWrong = (Button) findViewById(R.id.btnRemoveWrong);
		btnRemoveWrong.setOnClickListener(this);
		btnReplaceQues = (Button) findViewById(R.id.btnReplaceQues);
		btnReplaceQues.setOnClickListener(this);

		imageDownloader = new ImageDownloader(this);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		String sHeadIconPath = SharedPreferencesUtil.getString(this,
				"USER_LOGIN_HEAD_ICON_PATH", "");
		// The head icon is shown only when a path is stored and the downloader returns a drawable;
		// otherwise the layout's image stays.
		if (!sHeadIconPath.equals("")) {
			Drawable drawable = imageDownloader.getImageDrawable(sHeadIconPath);
			if (drawable != null) {
				imgHead.setImageDrawable(drawable);
			}
		}

		txtName = (TextView) findViewById(R.id.txtName);
		txtName.setText(SharedPreferencesUtil.getString(this,
				"USER_LOGIN_NAME", ""));

		// Loading starts immediately, and its result decides whether the quiz starts or the
		// activity closes.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * Performs the request and all downloads in the background and reports progress to the loading
	 * dialog as integers: 10, then 30, then 20–100 across the media files.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				loadingDialog = new DialogUtil.DownloadingDialog(HdictExamActivity.this);
				loadingDialog.setMessage("正在玩命加载..");
				loadingDialog.show();
				// Cancelling the dialog only dismisses it; the task itself keeps running.
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Reset so that a cancelled or empty response leaves the result false.
			bDownloadResult = false;

			request = new UIShowRequest();
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(
					HdictExamActivity.this, request.getTransCode(),
					request.getAction());
			// An empty service URL means no request is sent and sResponse stays "".
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(HdictExamActivity.this,
						sServiceUrl,
						request.toXMLString(HdictExamActivity.this));

				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// On a redirect, the new URL is stored for later requests of this transaction and
				// action, and the same request is posted once more.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HdictExamActivity.this,
							request.getTransCode(), request.getAction(),
							sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(
							HdictExamActivity.this, sServiceUrl,
							request.toXMLString(HdictExamActivity.this));
				}
			}

			// Cancellation is checked between the slow steps, so that cancel(false) from onDestroy
			// stops the work early.
			if (isCancelled()) {
				return false;
			}

			publishProgress(10);

			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			// The CSV files are fetched only when the response names a general CSV; otherwise
			// bDownloadResult stays false and the activity closes.
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}

			if (isCancelled()) {
				return false;
			}

			publishProgress(30);

			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					examInfoList = NorbemexFileUtil.readHdictExamCsvInfo(sTemplateDataPath
							.split("\\|")[0]);

					// Collects the non-empty media URLs in question order, so progress can be
					// spread over them.
					int mediaCount = 0;
					ArrayList<String> mediaFileUrlList = new ArrayList<String>();
					for (HdictExamCsvInfo info : examInfoList) {
						if (!info.getMediaFile().equals("")) {
							mediaCount++;
							mediaFileUrlList.add(info.getMediaFile());
						}
					}

					if (mediaCount > 0) {
						for (int i = 0; i < mediaCount; i++) {
							String url = mediaFileUrlList.get(i);
							String sCachePath = SQLiteDBUtil.getInstance(
									HdictExamActivity.this).getImageCachePath(
									url);
							// A file is downloaded only when the URL has no cached path or the
							// cached file is gone; otherwise the cache is reused.
							if (sCachePath.equals("")
									|| !NorbemexFileUtil
											.fileIsExists(sCachePath)) {
								// A random file name with the URL's extension keeps cached images
								// from overwriting each other.
								String sFileName = "image_"
										+ UUID.randomUUID().toString()
										+ "."
										+ NorbemexFileUtil.getExtensionName(url);
								sCachePath = ConstantUtil
										.getImageCachePath(HdictExamActivity.this)
										+ sFileName;

								// 最多尝试下载3次
								for (int nTotalCount = 1; nTotalCount <= 3; nTotalCount++) {
									bDownloadResult = NetworkUtil.downloadFile(
											HdictExamActivity.this, url,
											ConstantUtil
													.getImageCachePath(HdictExamActivity.this),
											sFileName);

									if (bDownloadResult) {
										break;
									}
								}

								// After three failed attempts the media loop stops, and the false
								// result makes onPostExecute show an error and finish.
								if (!bDownloadResult) {
									break;
								}

								// Progress runs from just above 20 to 100 in integer steps. With 4
								// media files, i=0 gives 1*80/4+20 = 40 and i=3 gives 100.
								int nProgress = (i + 1) * 80 / mediaCount + 20;
								publishProgress(nProgress);

								// Records the URL-to-file mapping that loadExamQuestion later
								// looks up to show each question's image.
								SQLiteDBUtil.getInstance(HdictExamActivity.this)
										.addImageCache(url, sCachePath, null);
							} else {
								int nProgress = (i + 1) * 80 / mediaCount + 20;
								publishProgress(nProgress);
							}
						}
					}
				}
			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task skips all UI work, because the activity may already be finishing.
			if (!isCancelled()) {
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(HdictExamActivity.this,
							response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (result) {
					// 加载General信息
					loadGeneralInfo();

					// 加载TemplateAttr信息
					loadTemplateAttrInfo();

					// 加载Data信息
					loadDataInfo();

					// Any timer still running is stopped first, so only one loop updates the
					// elapsed time.
					if (timeTask != null
							&& timeTask.getStatus() == Status.RUNNING) {
						timeTask.cancel(false);
					}

					timeTask = new TimerTask();
					timeTask.execute();
				} else {
					Toast.makeText(HdictExamActivity.this, "下载失败。",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (!isCancelled()) {
				// Strings would replace the dialog message and Integers set its progress; this
				// task publishes only Integers.
				if (values.length == 1) {
					if (values[0] instanceof String) {
						loadingDialog.setMessage(values[0].toString());
					} else if (values[0] instanceof Integer) {
						loadingDialog.setProgress(Integer.parseInt(values[0]
								.toString()));
					}
				}
			}
		}
	}

	/**
	 * Builds cache paths for the CSV files named in the response and downloads them. It returns
	 * true only if every download succeeded, and records the set under one UUID either way.
	 */
	private boolean downloadCsvFile() {
		// 下载Csv档
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(HdictExamActivity.this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(
				HdictExamActivity.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";

		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// With two data CSVs the path becomes
			// ".../template_data_<uid>1.csv|.../template_data_<uid>2.csv", with no trailing
			// separator.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil
					.getUiShowCsvCachePath(HdictExamActivity.this)
					+ sTemplateDataFileNames[i];

			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = NetworkUtil.downloadFile(
				HdictExamActivity.this, response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(HdictExamActivity.this),
				sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(
				HdictExamActivity.this, response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(HdictExamActivity.this),
				sTemplateAttrFileName);
		// Starts true, so an empty template-data list does not fail the result. The loop stops at
		// the first failed data file.
		boolean bTemplateDataResult = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			bTemplateDataResult = NetworkUtil.downloadFile(
					HdictExamActivity.this, (String) response.getTemplateDataCsvList()
							.get(i),
					ConstantUtil.getUiShowCsvCachePath(HdictExamActivity.this),
					sTemplateDataFileNames[i]);

			if (!bTemplateDataResult) {
				break;
			}
		}

		// The request and its file paths are recorded even when a download failed.
		SQLiteDBUtil.getInstance(HdictExamActivity.this).addRequestTemp(sUID,
				request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}

	private void loadGeneralInfo() {

	}

	/**
	 * Keys must match exactly; unknown keys are ignored and missing keys keep the field defaults.
	 * A non-numeric value for a numeric key throws NumberFormatException on the main thread.
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			} else if (info.getKey().equals("每题限时")) {
				nEachQuestTime = Integer.parseInt(info.getValue());
			} else if (info.getKey().equals("延时时长")) {
				nDelayTime = Integer.parseInt(info.getValue());
			} else if (info.getKey().equals("积分-每题积分")) {
				nEachQuesScore = Integer.parseInt(info.getValue());
			} else if (info.getKey().equals("积分-连续答对次数")) {
				nContinueRightQues = Integer.parseInt(info.getValue());
			} else if (info.getKey().equals("积分-连续答对积分")) {
				nContinueRightScore = Integer.parseInt(info.getValue());
			} else if (info.getKey().equals("积分-通关积分")) {
				nAllRightScore = Integer.parseInt(info.getValue());
			}
		}
	}

	private void loadDataInfo() {
		loadExamQuestion(0);
	}

	/**
	 * Resets the per-question timer state and dial, then rebuilds the question text, image,
	 * counter and option rows for the entry at index.
	 */
	private void loadExamQuestion(int index) {
		nAnswerDurationTime = 0;
		nBeDelayTime = 0;
		bPause = false;
		clockView.setDegree(0);

		// Loading the reserved last entry, the replacement, leaves nCurrentIndex unchanged, so the
		// counter and the next button continue from the replaced question. For example, with 11
		// entries, replacing question 5 still shows "5/10".
		if (index < examInfoList.size() - 1) {
			nCurrentIndex = index;
		}

		examInfo = examInfoList.get(index);

		lyContent.removeAllViews();
		// The denominator leaves out the reserved replacement entry.
		txtCurrentIndex.setText((nCurrentIndex + 1) + "/"
				+ (examInfoList.size() - 1));
		txtQuestion.setText(examInfo.getQuestionContent());

		String sParentImgPath = SQLiteDBUtil.getInstance(this).getImageCachePath(
				examInfo.getMediaFile());
		if (!sParentImgPath.equals("")) {
			Drawable drawable = Drawable.createFromPath(sParentImgPath);

			// The image is scaled to screen width while keeping its aspect ratio. A 200x100 image
			// on a 1080 px wide screen gets a height of about 540 px.
			int nHeight = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicHeight());
			int nWidth = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicWidth());

			ViewGroup.LayoutParams lpParent = imgTop.getLayoutParams();
			lpParent.width = DeviceUtil.getScreenWidth(this);
			lpParent.height = lpParent.width * nHeight / nWidth;
			imgTop.setImageDrawable(drawable);
		} else {
			imgTop.setImageDrawable(getResources().getDrawable(
					R.drawable.hdict_exam_top_default_img));
		}

		// A new vertical group is created for each question and stored in lyCurrentGroup, so
		// onClick and the timer work only on the rows now shown.
		LinearLayout lyGroup = new LinearLayout(this);
		LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lyGroup.setLayoutParams(lpGroup);
		lyGroup.setOrientation(LinearLayout.VERTICAL);
		this.lyCurrentGroup = lyGroup;
		lyContent.addView(lyGroup);

		for (int j = 0; j < examInfo.getOptionList().size(); j++) {
			String sOption = (String) examInfo.getOptionList().get(j);
			if (sOption.equals("")) {
				continue;
			}

			LinearLayout lyOption = (LinearLayout) getLayoutInflater().inflate(
					R.layout.hdict_exam_activity_option_item, null);
			LinearLayout.LayoutParams lpOption = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpOption.topMargin = NorbemexAppUtil.dpTopx(this, 2);
			lyOption.setLayoutParams(lpOption);
			int nPadding = NorbemexAppUtil.dpTopx(this, 8);
			lyOption.setPadding(nPadding, nPadding, nPadding, nPadding);
			ImageView imgCheckbox = (ImageView) lyOption
					.findViewById(R.id.imgCheckbox);

			TextView txtOrder = (TextView) lyOption.findViewById(R.id.txtOrder);
			// The row label is derived from the index: j=0 gives 'A' (65) and j=2 gives 'C'.
			// onClick reverses this by subtracting 64.
			txtOrder.setText(String.valueOf((char) (j + 65)));
			TextView txtAnswer = (TextView) lyOption
					.findViewById(R.id.txtAnswer);
			txtAnswer.setText(sOption);

			// Row taps reach onClick under the inflated layout's lyOption id.
			lyOption.setOnClickListener(this);
			lyGroup.addView(lyOption);

			imgCheckbox
					.setBackgroundResource(R.drawable.hdict_exam_radiobutton_normal);
			lyOption.setBackgroundResource(R.drawable.hdict_exam_activity_question_option_single_bg_selector);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Picking an option pauses the timer and stores the answer as a 1-based number. It then
		// scores the answer and records the elapsed seconds.
		case R.id.lyOption:
			bPause = true;
			TextView txtOrder = (TextView) v.findViewById(R.id.txtOrder);
			char chCharpter = txtOrder.getText().charAt(0);
			// 'B' is 66, so it becomes 2, which is compared as a string with the expected answer.
			int nOption = ((int) chCharpter) - 64;
			examInfo.setFillAnswer(String.valueOf(nOption));

			calculateScore();
			txtScore.setText(String.valueOf(nTotalScore));
			examInfo.setAnswerDuration(String.valueOf(nAnswerDurationTime));

			// Every row loses its click listener so only one answer counts. The chosen row is
			// marked right or wrong, and if the choice was wrong the correct row is highlighted.
			for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
				View vChild = lyCurrentGroup.getChildAt(i);
				vChild.setOnClickListener(null);

				ImageView imgCheckBox = (ImageView) vChild
						.findViewById(R.id.imgCheckbox);

				if (vChild == v) {
					imgCheckBox
							.setBackgroundResource(R.drawable.hdict_exam_radiobutton_check);

					if (examInfo.getFillAnswer().equals(
							examInfo.getQuestionAnswer())) {
						ImageView answerStatusImg = (ImageView) vChild
								.findViewById(R.id.imgAnswerStatus);
						answerStatusImg
								.setBackgroundResource(R.drawable.hdict_exam_img_right);
						vChild.setBackgroundResource(R.color.green_D0E8A2);
					} else {
						ImageView answerStatusImg = (ImageView) vChild
								.findViewById(R.id.imgAnswerStatus);
						answerStatusImg
								.setBackgroundResource(R.drawable.hdict_exam_img_wrong);
						vChild.setBackgroundResource(R.color.gray_727171);
					}
				} else {
					if (examInfo.getQuestionAnswer().equals(
							String.valueOf(i + 1))) {
						ImageView answerStatusImg = (ImageView) vChild
								.findViewById(R.id.imgAnswerStatus);
						answerStatusImg
								.setBackgroundResource(R.drawable.hdict_exam_img_right);
						vChild.setBackgroundResource(R.color.green_D0E8A2);
					}
				}
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnNextQuestion:
			// Entries 0 to size-2 are real questions. With 11 entries, moving from index 8 to 9
			// swaps in the finish image, and pressing again at 9 uploads the results.
			if (nCurrentIndex < examInfoList.size() - 2) {
				nCurrentIndex++;
				loadExamQuestion(nCurrentIndex);
				if (nCurrentIndex == examInfoList.size() - 2) {
					btnNextQuestion
							.setBackgroundResource(R.drawable.hdict_btn_finish);
				}
			} else {
				// Disabled to prevent a second submission. It is re-enabled only when the server
				// reports an error.
				btnNextQuestion.setEnabled(false);

				if (timeTask != null && timeTask.getStatus() == AsyncTask.Status.RUNNING) {
					timeTask.cancel(false);
				}
				if (uploadExamTask != null
						&& uploadExamTask.getStatus() == AsyncTask.Status.RUNNING) {
					uploadExamTask.cancel(false);
				}
				uploadExamTask = new UploadHdictExamResultTask();
				uploadExamTask.execute();
			}
			break;
		case R.id.btnDelay:
			// The delay is added once per activity, because this button is never re-enabled. The
			// entry is marked "1" so the result shows the helper was used.
			nBeDelayTime += nDelayTime;

			btnDelay.setEnabled(false);
			examInfo.setSpecialKey("1");

			break;
		case R.id.btnRemoveWrong:
			// Needs more than two options, since half of them are removed.
			if (examInfo.getOptionList().size() <= 2) {
				Toast.makeText(this, "该功能不适用本题", Toast.LENGTH_LONG).show();
				return;
			}

			btnRemoveWrong.setEnabled(false);
			examInfo.setSpecialKey("2");

			// 随机选出一半的错误选项
			int nRemoveCount = examInfo.getOptionList().size() / 2;
			int[] removeList = new int[nRemoveCount];
			for (int t = 0; t < nRemoveCount; t++) {
				removeList[t] = -1;
			}

			// Draws random indices until nRemoveCount distinct ones are found that are not the
			// answer, which is stored 1-based, hence nRan + 1. Slots start at -1 so no real index
			// matches an unfilled slot.
			for (int i = 0; i < nRemoveCount;) {
				int nRan = RandomUtil.getNextInt(examInfo.getOptionList().size());
				if (nRan + 1 == Integer.parseInt(examInfo.getQuestionAnswer())) {
					continue;
				}

				boolean bSame = false;
				for (int t = 0; t < nRemoveCount; t++) {
					if (nRan == removeList[t]) {
						bSame = true;
						break;
					}
				}

				if (!bSame) {
					removeList[i] = nRan;
					i++;
				} else {
					continue;
				}
			}

			for (int i = 0; i < nRemoveCount; i++) {
				// The drawn indices are used as child positions; those rows are greyed out and
				// made unclickable.
				View v2 = lyCurrentGroup.getChildAt(removeList[i]);

				v2.setBackgroundColor(getResources().getColor(
						R.color.gray_727171));

				ImageView imgCheckbox = (ImageView) v2
						.findViewById(R.id.imgCheckbox);
				imgCheckbox
						.setBackgroundResource(R.drawable.hdict_exam_radiobutton_wrong);

				v2.setOnClickListener(null);
			}

			break;
		case R.id.btnReplaceQues:
			// The current entry is marked "3" and the reserved last entry is shown in its place.
			// getAnswerResult later writes the replacement in that row.
			btnReplaceQues.setEnabled(false);
			examInfo.setSpecialKey("3");
			loadExamQuestion(examInfoList.size() - 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Streak scoring replaces the per-question score rather than adding to it. With defaults
	 * 1/3/2, four right answers in a row score 1, 1, 2, 2, for 6 in total; a wrong answer scores 0
	 * and resets the streak.
	 */
	private void calculateScore() {
		int nThisQuesScore = 0;

		if (examInfo.getFillAnswer().equals(examInfo.getQuestionAnswer())) {
			nThisQuesScore = nEachQuesScore;

			nContinueRightAnswer++;

			if (nContinueRightAnswer >= nContinueRightQues) {
				nThisQuesScore = nContinueRightScore;
			}
		} else {
			nContinueRightAnswer = 0;
		}

		nTotalScore += nThisQuesScore;
		examInfo.setQuestionScore(String.valueOf(nThisQuesScore));
	}

	/**
	 * Loops once per second until cancelled. Each pass publishes either the remaining time or a
	 * timeout, then counts the second only while not paused.
	 */
	private class TimerTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			while (true) {
				if (isCancelled()) {
					return null;
				}

				// With a 20 s limit and no delay, second 21 gives -1, so time_out is published.
				// Because time_out sets bPause, the value stays at -1 and time_out repeats each
				// tick until the next question resets it.
				if (nEachQuestTime - nAnswerDurationTime + nBeDelayTime >= 0) {
					publishProgress("refreash_time");
				} else {
					publishProgress("time_out");
				}

				ThreadUtil.sleep(1000);

				if (!bPause) {
					nAnswerDurationTime++;
				}
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (!isCancelled()) {
				if (values[0].toString().equals("refreash_time")) {
					txtTimeLeft.setText(StringUtil
							.intToTime(nEachQuestTime - nAnswerDurationTime + nBeDelayTime));
					clockView.setDegree(nEachQuestTime - nAnswerDurationTime + nBeDelayTime);
				} else if (values[0].toString().equals("time_out")) {
					// On timeout no answer or score is stored. The rows are locked, the correct
					// one is highlighted and the others show the wrong marker.
					bPause = true;

					for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
						View vChild = lyCurrentGroup.getChildAt(i);
						vChild.setOnClickListener(null);

						if (examInfo.getQuestionAnswer().equals(
								String.valueOf(i + 1))) {
							vChild.setBackgroundResource(R.color.green_D0E8A2);
						} else {
							ImageView imgCheckBox = (ImageView) vChild
									.findViewById(R.id.imgCheckbox);
							imgCheckBox
									.setBackgroundResource(R.drawable.hdict_exam_radiobutton_wrong);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the result CSV: a header, then one row per real question, with no trailing line
	 * break. Line breaks inside a row are removed so each entry stays a single CSV record. With 11
	 * entries, 10 rows are written.
	 */
	private String getAnswerResult() {
		String retStr = "标识,试题内容,特殊功能,填写结果,积分,历时,答案,媒体文件,选项1,选项2,选项3,选项4,选项5,选项6\r\n";
		for (int i = 0; i < examInfoList.size() - 2; i++) {
			HdictExamCsvInfo info = examInfoList.get(i);
			// A replaced question is written as the reserved entry, marked "3" so the special key
			// survives the substitution.
			if (info.getSpecialKey().equals("3")) {
				info = examInfoList.get(examInfoList.size() - 1);
				info.setSpecialKey("3");
			}
			retStr += info.getResult().replace("\r\n", "").replace("\n", "")
					+ "\r\n";
		}
		HdictExamCsvInfo lastInfo = examInfoList.get(examInfoList.size() - 2);
		if (lastInfo.getSpecialKey().equals("3")) {
			lastInfo = examInfoList.get(examInfoList.size() - 1);
			lastInfo.setSpecialKey("3");
		}
		retStr += lastInfo.getResult()
				.replace("\r\n", "").replace("\n", "");

		return retStr;
	}

	private class UploadHdictExamResultTask extends
			AsyncTask<Object, Object, BaseResponse> {
		private UploadResultResponse uploadResultResponse;
		long startTime = 0;

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The dialog is shown as not cancelable; its listener would cancel the task and
				// clear pd.
				pd = ProgressDialog.show(HdictExamActivity.this, null,
						"正在上传结果...", true, false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						UploadHdictExamResultTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}

			startTime = System.currentTimeMillis();
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			if (isCancelled()) {
				return null;
			}

			BaseResponse baseRresponse = null;

			HdictExamSumitFillinRequest request = new HdictExamSumitFillinRequest();

			// A millisecond timestamp names the file; the answers are written in GBK encoding.
			String sFileName = String.valueOf(System.currentTimeMillis()) + ".csv";
			String sResultPath = ConstantUtil
					.getImageTempSavePath(HdictExamActivity.this) + sFileName;

			NorbemexFileUtil.createFile(
					ConstantUtil.getImageTempSavePath(HdictExamActivity.this),
					sFileName, true);
			NorbemexFileUtil.writeToFile(sResultPath, getAnswerResult(), "GBK");

			String sServiceUrl = NetworkUtil.getServiceUrl(
					HdictExamActivity.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				// 上传地址为服务地址在扩展名前加上_upload
				String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
				int nDot = sServiceUrl.lastIndexOf('.');
				String sFileWithNoExt = sServiceUrl.substring(0, nDot);
				String sUploadUrl = sFileWithNoExt + "_upload."
						+ sExtensionName;

				uploadResultResponse = XMLHandlerUtil
						.getUploadResultResponse(NetworkUtil.uploadFile(
								HdictExamActivity.this, sUploadUrl, sResultPath));

				// The submit request carries the receipt returned by the upload and gets the same
				// single redirect retry as the loading request.
				if (uploadResultResponse != null) {
					request.setUploadReceiptFilling(uploadResultResponse
							.getUploadReceipt());
					baseRresponse = XMLHandlerUtil.getBaseResponse(NetworkUtil
							.getPostResponse(HdictExamActivity.this,
									sServiceUrl,
									request.toXMLString(HdictExamActivity.this)));

					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(HdictExamActivity.this,
								request.getTransCode(), "", sServiceUrl);

						baseRresponse = XMLHandlerUtil.getBaseResponse(NetworkUtil
								.getPostResponse(HdictExamActivity.this,
										sServiceUrl, request
												.toXMLString(HdictExamActivity.this)));
					}

					if (baseRresponse != null
							&& baseRresponse.getErrorCode().equals("")) {
					}
				}
			}

			return baseRresponse;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}

				// An empty error code means success: the result is set to 1 and the activity
				// closes. An error message re-enables the finish button for a retry, and no
				// response at all sets result 2 and closes.
				if (result != null) {
					if (result != null && !result.getPopMsg().equals("")) {
						Toast.makeText(HdictExamActivity.this,
								result.getPopMsg(), Toast.LENGTH_SHORT).show();
					}

					if (result.getErrorCode().equals("")) {
						Toast.makeText(HdictExamActivity.this, "上传成功",
								Toast.LENGTH_LONG).show();

						HdictExamActivity.this.setResult(1);
						HdictExamActivity.this.finish();
					} else {
						Toast.makeText(HdictExamActivity.this,
								"上传失败。" + result.getErrorString(),
								Toast.LENGTH_LONG).show();
						btnNextQuestion.setEnabled(true);
					}
				} else {
					Toast.makeText(HdictExamActivity.this, "上传失败",
							Toast.LENGTH_LONG).show();

					HdictExamActivity.this.setResult(2);
					HdictExamActivity.this.finish();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A second back press within 1500 ms exits. For example, presses 1.2 s apart exit, while
		// presses 2 s apart show the hint again and restart the window.
		if (sBackPressedTime.equals("")
				|| DateTimeUtil.getMilliSeconds(sBackPressedTime,
						DateTimeUtil.getNowMsTime()).intValue() > 1500) {
			sBackPressedTime = DateTimeUtil.getNowMsTime();
			Toast.makeText(this, "再按一下返回键退出答题。", Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(false) only sets the cancelled flag; the loops notice it at their next
		// isCancelled check, which for the timer is within about a second.
		if (timeTask != null && timeTask.getStatus() == AsyncTask.Status.RUNNING) {
			timeTask.cancel(false);
		}
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		if (uploadExamTask != null
				&& uploadExamTask.getStatus() == AsyncTask.Status.RUNNING) {
			uploadExamTask.cancel(false);
		}

		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}
}
