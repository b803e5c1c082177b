/*
 * Shows a read-only review of a fill-in exam that was already taken. On creation a background task
 * posts a ui_show request and follows at most one server redirect. It then downloads the general,
 * template attribute and template data CSV files into a cache folder, and downloads or reuses a
 * cached image for each question. On success the UI thread sets the title, counts right answers
 * and the score, and shows the first question; on failure it shows a toast and finishes. The
 * previous and next buttons then move nCurrentIndex through examInfoList, and each move rebuilds
 * the option rows and marks the correct, chosen and unanswered options.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import android.app.Activity;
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
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is the click listener for the back button, the question text, both navigation
 * buttons and every inflated option row, but onClick acts only on the back and navigation ids.
 */
public class HdictHistoryExamActivity extends Activity implements View.OnClickListener{
	
	private DialogUtil.DownloadingDialog loadingDialog;
	private LoadingTask loadingTask;
	/**
	 * Set from the CSV download and then from each image download, and returned as the task's
	 * result, so it is true only when every needed file was obtained.
	 */
	private boolean bDownloadResult = false;
    private UIShowRequest request;
    private UIShowResponse response;
    
    private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<HdictExamCsvInfo> examInfoList;
	
	private HdictExamCsvInfo examInfo;
	
	private int nCacheDuration;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds the local template data CSV paths built by downloadCsvFile, joined by '|'; only its
	 * first entry is read as exam data.
	 */
	private String sTemplateDataPath = "";
	
	private String sCommand = "ui_show";
	private String sAction = "hdict_fillin_fetch_history";
	private String sParameter = "";
	
	/**
	 * Index of the question on screen; callers keep it between 0 and examInfoList.size() - 1
	 * before calling loadExamQuestion.
	 */
	private int nCurrentIndex = 0;
	
	// UI
	private Button btnPerQuestion;
	private TextView txtQuestion;
	private TextView txtCurrentIndex;
	private LinearLayout lyContent;
	
	private Button btnNextQuestion;
	
	private ImageView imgTop;
	private TextView txtTitle;
	private TextView txtRightAnswerCount;
	private TextView txtTotalScore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds this activity to the shared activity registry; finish and onDestroy both remove it.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hdict_history_exam_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtQuestion.setOnClickListener(this);
		txtCurrentIndex = (TextView) findViewById(R.id.txtCurrentIndex);
		lyContent = (LinearLayout)findViewById(R.id.lyContent);
		
		btnPerQuestion = (Button) findViewById(R.id.btnPerQuestion);
		btnPerQuestion.setOnClickListener(this);
		btnNextQuestion = (Button) findViewById(R.id.btnNextQuestion);
		btnNextQuestion.setOnClickListener(this);
		imgTop = (ImageView) findViewById(R.id.imgTop);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtRightAnswerCount = (TextView) findViewById(R.id.txtRightAnswerCount);
		txtTotalScore = (TextView) findViewById(R.id.txtTotalScore);
		
		// The task is kept in a field so that onDestroy can cancel it while it runs.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog only dismisses it; the task keeps running and onPostExecute
			// still acts on its result.
			if (!this.isCancelled()) {
				loadingDialog = new DialogUtil.DownloadingDialog(HdictHistoryExamActivity.this);
				loadingDialog.setMessage("正在玩命加载..");
				loadingDialog.show();
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						if ((loadingDialog != null) && (loadingDialog.isShowing())) {
							loadingDialog.dismiss();
						}
					}
				});
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean result = false;
			// Reset here so that a failed or skipped request leaves the result false.
			bDownloadResult = false;
			
            request = new UIShowRequest();
            request.setCommand(sCommand);
            request.setAction(sAction);
            request.setParameter(sParameter);
            
            String sResponse = "";
            // An empty service URL skips both posts, so sResponse stays an empty string for the
            // parse below.
            String sServiceUrl = NetworkUtil.getServiceUrl(HdictHistoryExamActivity.this, request.getTransCode(), request.getAction());
            if (!sServiceUrl.equals("")) {
            	sResponse = NetworkUtil.getPostResponse(HdictHistoryExamActivity.this, sServiceUrl, request.toXMLString(HdictHistoryExamActivity.this));
            	BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
            	// If the first reply carries a redirect URL, that URL is saved for this trans code
            	// and action, and the same request is posted to it once more; a second redirect is
            	// not followed.
            	if ((baseRresponse != null) && !(baseRresponse.getRedirectUrl().equals(""))) {
            		sServiceUrl = baseRresponse.getRedirectUrl();
            		NetworkUtil.setServiceUrl(HdictHistoryExamActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
            		sResponse = NetworkUtil.getPostResponse(HdictHistoryExamActivity.this, sServiceUrl, request.toXMLString(HdictHistoryExamActivity.this));
            	}
			}
            // Progress values are percentages: 10 after the reply, 30 after the CSV step, then 20
            // plus each image's share of 80.
            if (!this.isCancelled()) {
            	publishProgress(10);
            	
            	response = XMLHandlerUtil.getUIShowResponse(sResponse);
            	// Files are downloaded only when the reply names a general CSV; otherwise
            	// bDownloadResult stays false and the load fails.
            	if ((response != null) && !response.getGeneralCsv().equals("")) {
    				bDownloadResult = downloadCsvFile();
            	}
            	
            	if (!this.isCancelled()) {
            		publishProgress(30);
					if (bDownloadResult) {
						generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
						templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
						// Only the first pipe-separated data file is parsed into examInfoList.
						if (sTemplateDataPath.split("\\|").length > 0) {
							examInfoList = NorbemexFileUtil.readHdictExamCsvInfo(sTemplateDataPath.split("\\|")[0]);
							
							int mediaCount = 0;
							ArrayList<String> mediaFileUrlList = new ArrayList<String>();
							// Collects the media URL of each question that has one, so mediaCount
							// always equals the size of the list.
							for (HdictExamCsvInfo examInfo:examInfoList) {
								if (!examInfo.getMediaFile().equals("")) {
									mediaCount ++;
									mediaFileUrlList.add(examInfo.getMediaFile());
								}
							}
							
							if (mediaCount > 0) {
								for (int index = 0; index < mediaCount; index++) {
									String url = mediaFileUrlList.get(index);
									
									// 检查图片缓存
									String sCachePath = SQLiteDBUtil.getInstance(HdictHistoryExamActivity.this).getImageCachePath(url);
									// A cache hit needs both a recorded path and that file still
									// on disk; otherwise a new file with a unique name is fetched.
									if (sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)) {
										// 不存在缓存，需要下载
										String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(url);
										sCachePath = ConstantUtil.getImageCachePath(HdictHistoryExamActivity.this) + sFileName;
										
										// 图片下载失败，则重试
										for (int i = 1; i <= 3; i++) {
											bDownloadResult = NetworkUtil.downloadFile(HdictHistoryExamActivity.this, url, ConstantUtil.getImageCachePath(HdictHistoryExamActivity.this), sFileName);
											if (bDownloadResult) {
												break;
											}
										}
										
										if (bDownloadResult) {
											// With 4 images, the second reports (2 * 80) / 4 + 20
											// = 60 and the last reports 100.
											int nProgress = (((index + 1) * 80) / mediaCount) + 20;
											publishProgress(nProgress);
											
											// 更新缓存表
											SQLiteDBUtil.getInstance(HdictHistoryExamActivity.this).addImageCache(url, sCachePath, null);
										}else {
											// A failed image ends the loop with bDownloadResult
											// false, so the whole load is reported as failed.
											break;
										}
									}else {
										// A cached image only advances the progress;
										// bDownloadResult keeps the value it had from the CSV step
										// or an earlier image.
										int nProgress = (((index + 1) * 80) / mediaCount) + 20;
										publishProgress(nProgress);
									}
								}
							}
						}
					}
					
					// Reached only when the task was not cancelled; a cancel found at any checked
					// point returns false.
					result = bDownloadResult;
            	}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				// The server's pop-up message is shown whether the load succeeded or not.
				if ((response != null) && !response.getPopMsg().equals("")) {
					Toast.makeText(HdictHistoryExamActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				if ((loadingDialog != null) && (loadingDialog.isShowing())) {
					loadingDialog.dismiss();
				}
				// The views are filled only on success, title first and then question data; on
				// failure the screen closes.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				}else {
					Toast.makeText(HdictHistoryExamActivity.this, "下载题目失败。", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// After a cancel this runs instead of onPostExecute, so the loading dialog must be
			// dismissed here.
			if ((loadingDialog != null) && (loadingDialog.isShowing())) {
				loadingDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// A String replaces the dialog text and an Integer sets its progress; this task
			// publishes only Integers.
			if (!this.isCancelled() && (values.length == 1)) {
				if (values[0] instanceof String) {
					loadingDialog.setMessage(values[0].toString());
				}else if (values[0] instanceof Integer) {
					loadingDialog.setProgress(Integer.parseInt(values[0].toString()));
				}
			}
		}
		
	}
	
	/**
	 * Builds local file names that share one random UID, downloads the general CSV, the template
	 * attribute CSV and each template data CSV, and records the request and paths in SQLite. It
	 * returns true only if all three kinds of download succeed, and the record is written even
	 * when one fails.
	 */
	private boolean downloadCsvFile() {
		boolean result = false;
		
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(HdictHistoryExamActivity.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(HdictHistoryExamActivity.this) + sTemplateAttrFileName;
		
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {						
			// Each data file name adds a 1-based index after the UID; two files give
			// "dir/template_data_<uid>1.csv|dir/template_data_<uid>2.csv", with no trailing bar.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(HdictHistoryExamActivity.this) + sTemplateDataFileNames[i]; 
			if (i < (response.getTemplateDataCsvList().size() - 1)) {
				sTemplateDataPath += "|";
			}
		}
		
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		
		bGeneralResult = NetworkUtil.downloadFile(HdictHistoryExamActivity.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(HdictHistoryExamActivity.this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(HdictHistoryExamActivity.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(HdictHistoryExamActivity.this), sTemplateAttrFileName);
		// Data downloads stop at the first failure, which leaves bTemplateDataResult false; an
		// empty list keeps it true.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			bTemplateDataResult = NetworkUtil.downloadFile(HdictHistoryExamActivity.this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(HdictHistoryExamActivity.this), sTemplateDataFileNames[i]);
			if (!bTemplateDataResult) {
				break;
			}
		}

		SQLiteDBUtil.getInstance(HdictHistoryExamActivity.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		
		result = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		
		return result;
	}
	
	private void loadGeneralInfo() {
		
	}
	
	private void loadTemplateAttrInfo() {
		// Sets the title from the attribute whose key equals the literal key; if several
		// attributes match, the last one wins.
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			}
		}
	}
	
	private void loadDataInfo() {
		int nTotalScore = 0;
		int nRightAnswerCount = 0;
		// A question counts as right when its filled answer string equals the stored answer; only
		// right answers add their score, parsed as an int. Example: three 10-point questions all
		// right give 30 + 5 = 35, and two right give 20.
		for(int i=0;i<examInfoList.size();i++) {
			HdictExamCsvInfo info = examInfoList.get(i);
			if(info.getFillAnswer().equals(info.getQuestionAnswer())) {
				nRightAnswerCount++;
				nTotalScore = nTotalScore + Integer.parseInt(info.getQuestionScore());
			}
		}
		// The 5-point bonus is given when every question is right; an empty list gets none.
		if(nRightAnswerCount>0 && nRightAnswerCount==examInfoList.size())
			nTotalScore = nTotalScore + 5;
		
		txtRightAnswerCount.setText("答对："+nRightAnswerCount);
		txtTotalScore.setText("得分："+nTotalScore);
		
		// An empty list shows no question and leaves nCurrentIndex at 0.
		if(examInfoList.size()>0)
    		loadExamQuestion(0);
	}

    /**
     * Rebuilds the screen for one question: the counter, the text, the top image and a new option
     * group that replaces any earlier views.
     */
    private void loadExamQuestion(int index) {    	
		nCurrentIndex = index;
		
		examInfo = examInfoList.get(index);
		lyContent.removeAllViews();
		
		// The counter is 1-based, so index 2 of 5 questions shows 3/5.
		txtCurrentIndex.setText(new StringBuilder(String.valueOf(nCurrentIndex+1)).append("/").append(examInfoList.size()).toString());
		txtQuestion.setText(examInfo.getQuestionContent());
		
		// Reads the path from the cache table filled by the task; if no path is recorded, the
		// default top image is used.
		String sImagePath = SQLiteDBUtil.getInstance(HdictHistoryExamActivity.this).getImageCachePath(examInfo.getMediaFile());
		if (!sImagePath.equals("")) {
			Drawable drawable = Drawable.createFromPath(sImagePath);
			
			int nHeight = NorbemexAppUtil.dpTopx(HdictHistoryExamActivity.this, drawable.getIntrinsicHeight());
			int nWidth = NorbemexAppUtil.dpTopx(HdictHistoryExamActivity.this, drawable.getIntrinsicWidth());
			ViewGroup.LayoutParams lpParent = imgTop.getLayoutParams();
			lpParent.width = DeviceUtil.getScreenWidth(this);
			// Scales the height to the screen width at the image's aspect ratio: a 200x100 image
			// on a 1080-pixel-wide screen gets a height of about 540.
			lpParent.height = (lpParent.width * nHeight) / nWidth;
			
			imgTop.setImageDrawable(drawable);
		}else {
			imgTop.setImageDrawable(getResources().getDrawable(R.drawable.hdict_exam_top_default_img));
		}
		
		LinearLayout lyGroup = new LinearLayout(HdictHistoryExamActivity.this);
		LinearLayout.LayoutParams rtlp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lyGroup.setLayoutParams(rtlp1);
		lyGroup.setOrientation(1);
		lyContent.addView(lyGroup);
		
		// An empty option string is skipped but still uses up its letter and number, so each
		// letter stays tied to its position in the list.
		for (int j = 0; j < examInfo.getOptionList().size(); j++) {
			String sOption = (String) examInfo.getOptionList().get(j);
			if (!sOption.equals("")) {
				LinearLayout lyOption = (LinearLayout)getLayoutInflater().inflate(R.layout.train_exam_activity_option_item, null);
				
				LinearLayout.LayoutParams rtlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int nMargin = NorbemexAppUtil.dpTopx(HdictHistoryExamActivity.this, 2.0F);
				rtlp2.topMargin=nMargin;
				lyOption.setLayoutParams(rtlp2);
				int nPadding = NorbemexAppUtil.dpTopx(HdictHistoryExamActivity.this, 8.0F);
				lyOption.setPadding(nPadding, nPadding, nPadding, nPadding);
				ImageView imgCheckbox = (ImageView) lyOption.findViewById(R.id.imgCheckbox);
				
				TextView txtOrder = (TextView) lyOption.findViewById(R.id.txtOrder);
				// Character 65 is 'A', so the options at positions 0, 1, 2 get the letters A, B,
				// C.
				txtOrder.setText(String.valueOf((char)(65+j)));
				TextView txtAnswer = (TextView) lyOption.findViewById(R.id.txtAnswer);
				txtAnswer.setText(sOption);
				
				lyOption.setOnClickListener(this);
				lyGroup.addView(lyOption);
				
				// Answers are 1-based option numbers held as strings: the correct option gets the
				// check mark and a chosen wrong option gets the wrong mark.
				if(String.valueOf(j+1).equals(examInfo.getQuestionAnswer())) { //正确选项
					imgCheckbox.setBackgroundResource(R.drawable.hdict_exam_radiobutton_check);
				}else if(String.valueOf(j+1).equals(examInfo.getFillAnswer())) { //错误选项
					imgCheckbox.setBackgroundResource(R.drawable.hdict_exam_radiobutton_wrong);
				}else {
					// When no answer was given (an empty string or "0"), every other option is
					// also marked wrong; otherwise the other options keep the normal look.
					if(examInfo.getFillAnswer().equals("") || examInfo.getFillAnswer().equals("0")) //未选答案
						imgCheckbox.setBackgroundResource(R.drawable.hdict_exam_radiobutton_wrong);
					else
						imgCheckbox.setBackgroundResource(R.drawable.hdict_exam_radiobutton_normal);
				}
				lyOption.setBackgroundResource(R.drawable.hdict_exam_activity_question_option_single_bg_selector);
			}
		}
	}
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()) {
    	case R.id.btnBack:		
    		finish();
    		break;	
    	case R.id.btnNextQuestion:
	    	// Next on the last question finishes the screen; reaching the last question switches
	    	// the button to its finish image.
	    	if(nCurrentIndex<examInfoList.size()-1)
	    	{
	    		nCurrentIndex = nCurrentIndex + 1;
	    		loadExamQuestion(nCurrentIndex);
	    		
	    		if(nCurrentIndex==(examInfoList.size()-1)) {
	    			btnNextQuestion.setBackgroundResource(R.drawable.hdict_btn_finish);
	    		}
	    	}else {
	    		finish();
	    	}
    		break;
    	case R.id.btnPerQuestion:
	    	// Stepping back from the last question restores the next image; comparing with size -
	    	// 2 matches only that step.
	    	if(nCurrentIndex>0)
	    	{
	    		nCurrentIndex = nCurrentIndex - 1;
	    		loadExamQuestion(nCurrentIndex);
	    		
	    		if(nCurrentIndex==(examInfoList.size()-2)) {
	    			btnNextQuestion.setBackgroundResource(R.drawable.hdict_btn_next);
	    		}
	    	}
    		break;
    	}
    }
    
    @Override
	public void onBackPressed() {
    	finish();
	}

	@Override
	protected void onDestroy() {
		if ((loadingTask != null) && (loadingTask.getStatus() == AsyncTask.Status.RUNNING)) {
			// cancel(false) does not interrupt a running doInBackground, but its result goes to
			// onCancelled instead of onPostExecute.
			loadingTask.cancel(false);
		}
		
		// finish also calls delActivity, so one instance can be removed from the registry twice.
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
		// Removes the activity from the registry on every finish path, including the back button
		// and finishing from the last question.
		ActivityUtil.getInstance().delActivity(this);
		
		super.finish();
	}
}
