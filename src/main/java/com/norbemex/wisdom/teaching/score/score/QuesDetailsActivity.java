/*
 * Shows one question's details as stacked coloured text bars, with optional images and video, and
 * lets the user add the question to the error book. onCreate wires the views and copies the intent
 * extras into request, including exam_uid and fillin_ques_uid. Each time the window gains focus, a
 * LoadDataTask runs; its loadDataInfo stores detailInfoList and calls loadData, which rebuilds
 * lyContent. Images are matched back to their views by a URL tag when onDownloadComplete fires.
 * The append button runs TxtWabookAppendFillinTask, which posts both uids to the server and
 * follows one redirect.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.VideoPlayOLActivity;
import com.norbemex.wisdom.teaching.score.info.QuesErrorAppendInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloader;
import com.norbemex.wisdom.teaching.util.NorbemexImageUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexImageTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuesDetailsActivity extends NorbemexActivity implements NorbemexFileDownloader.OnDownloadCompleteListener,View.OnClickListener{

	private UIShowRequest request = new UIShowRequest();

	private LinearLayout lyMainContent;
	private ImageButton btnRefresh;

	private NorbemexFileDownloader imageDownloader;
	/**
	 * Both defaults are replaced in loadData; for example, if dpTopx returns 16 on a
	 * 1080-pixel-wide screen, nImgMaxWidth becomes 1080 - 2 * 16 = 1048.
	 */
	private int nImgMaxWidth = 640;
	int nPadding = 8;

	private LoadDataTask loadDataTask;

	private ArrayList<TrainAnswerDetailCsvInfo> detailInfoList;

	private Button btnWabookAppendFillin;
	private LinearLayout lyContent;

	/**
	 * These start empty and are filled in initRequest; the append task sends them as the exam and
	 * fill-in identifiers.
	 */
	private String examUid="";
	private String fillinQuesUid="";
	private TxtWabookAppendFillinTask txtWabookAppendFillinTask;
	private ProgressDialog pd;
	private LinearLayout lyBackgound;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_ques_detail_activity);

		initView();
		initRequest();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		View titleTemplate = findViewById(R.id.title_template);

		btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		TextView txtTitle = (TextView) titleTemplate.findViewById(R.id.txtTitle);
		txtTitle.setText(Tools.getResString(R.string.ques_details_title));
		titleTemplate.findViewById(R.id.btnBack).setOnClickListener(this);

		lyMainContent = (LinearLayout) findViewById(R.id.lyMainContent);

		imageDownloader = new NorbemexFileDownloader(this.context);
		imageDownloader.setOnDownloadCompleteListener(this);

		btnWabookAppendFillin =(Button)findViewById(R.id.btnWabookAppendFillin);
		btnWabookAppendFillin.setOnClickListener(this);

		lyBackgound = (LinearLayout) findViewById(R.id.lyBackgound);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
	}

	/**
	 * 获取传递过来的请求内容
	 */
	private void initRequest() {
		String cmd = this.getIntent().getStringExtra("cmd");
		String action = this.getIntent().getStringExtra("action");
		String parameter = this.getIntent().getStringExtra("parameter");

		this.request.setCommand(cmd);
		this.request.setAction(action);
		this.request.setParameter(parameter);
		// The question row's parameter names the exam and the student's answer for the error book.
		examUid = (String) NorbemexAppUtil.getParameters(parameter).get("exam_uid");
		// Map.get returns null for a missing key, so an absent key leaves the field null rather
		// than empty.
		fillinQuesUid = (String) NorbemexAppUtil.getParameters(parameter).get("fillin_ques_uid");
	}

	private void showCacheContent() {
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}

	private void loadData() {
		// loadData runs after every focus gain and every refresh, so old rows are cleared first to
		// avoid showing duplicate bars.
		lyContent.removeAllViews();

		ViewGroup.LayoutParams params;

		nPadding = NorbemexAppUtil.dpTopx(this.context, 8.0F);
		nImgMaxWidth = DeviceUtil.getScreenWidth(this.context) - nPadding * 2;
		for (int i = 0; i < detailInfoList.size(); i++) {
			TrainAnswerDetailCsvInfo info = detailInfoList.get(i);

			TextView txtBar = new TextView(this.context);
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			txtBar.setLayoutParams(params);
			txtBar.setPadding(nPadding, nPadding, nPadding, nPadding);
			// The CSV gives colours without the leading '#', so "FF0000" becomes "#FF0000";
			// Color.parseColor throws IllegalArgumentException for a malformed value.
			txtBar.setBackgroundColor(Color.parseColor("#" + info.getBarColor()));
			txtBar.setTextColor(Color.parseColor("#" + info.getFontColor()));
			txtBar.setTextSize(18);
			// Carriage returns are dropped and newlines become <br>. Double spaces become two
			// full-width spaces, which HTML does not collapse. Each [%blank%] placeholder becomes
			// a green, underlined gap.
			txtBar.setText(Html.fromHtml(
					info.getBarText().replace("\r", "").replace("\n", "<br>").replace("  ", "　　").replace("[%blank%]", "<font color='green'><u>　　　</u></font>"))
					);
			lyContent.addView(txtBar);

			// The image row shares the bar's background colour, but it is attached to lyContent
			// only when the row has an image URL.
			LinearLayout lyImgBar = new LinearLayout(this.context);
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lyImgBar.setLayoutParams(params);
			lyImgBar.setBackgroundColor(Color.parseColor("#" + info.getBarColor()));
			lyImgBar.setPadding(nPadding, nPadding, nPadding, nPadding);
			if (!info.getImgUrl().equals("")) {
				NorbemexImageTextView imgBar = new NorbemexImageTextView(this.context);
				String imageUrl = info.getImgUrl();
				// When no bitmap is returned yet, the view keeps its default size; the URL tag set
				// next is what onDownloadComplete matches to apply the bitmap later.
				Bitmap bitmap = imageDownloader.getBitmap(imageUrl);
				imgBar.setTag(imageUrl);
				if (bitmap != null) {
					NorbemexImageUtil.setImageLParams(imgBar,bitmap);
				}
				// A video URL longer than five characters counts as present; only then does the
				// image get a play overlay and a click listener that opens the player.
				if(info.getVideoUrl().length()>5){
					imgBar.setPlayBmp(BitmapFactory.decodeResource(getResources(), R.drawable.app_videoplay_view_bt_play));
					imgBar.setOnClickListener(new ImageViewClickListener(imageUrl,info.getVideoUrl()));
					imgBar.postInvalidate();
				}

				lyImgBar.addView(imgBar);

				lyContent.addView(lyImgBar);
			}
		}
		// The main content is made visible only after every row has been built.
		lyMainContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// 删除请求缓存
			SQLiteDBUtil.getInstance(this.context).delRequestCache(request);
			//取消原来正在执行的任务
			if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(false);
			}
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
			break;
		case R.id.btnWabookAppendFillin:
			//取消原来的任务
			if(txtWabookAppendFillinTask!= null &&txtWabookAppendFillinTask.getStatus() == AsyncTask.Status.RUNNING){
				// cancel(true) also interrupts the background thread of an append that is still
				// running before a new one is started.
				txtWabookAppendFillinTask.cancel(true);
			}
			txtWabookAppendFillinTask =new TxtWabookAppendFillinTask();
			txtWabookAppendFillinTask.execute();
			break;
		default:
			break;
		}

	}

	/**
	 * 开始任务
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A new LoadDataTask starts on every focus gain, for example when the user returns from
		// the video player.
		if (hasFocus) {
			showCacheContent();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onDownloadComplete(String url, String path) {
		// findViewWithTag compares tags with equals; if the rows were rebuilt and no view carries
		// this URL any more, the result is ignored.
		View view = lyContent.findViewWithTag(url);
		if (view != null) {
			Bitmap bitmap = imageDownloader.getBitmapByPath(url, path);
			if (bitmap != null) {
				ImageView imgBar = (ImageView) view;
				// The view is sized from the bitmap's dimensions before it is shown.
				NorbemexImageUtil.setImageLParams(imgBar,bitmap);
				imgBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 查看视频
	 */
	private class ImageViewClickListener implements View.OnClickListener{
		String  videoUrl="";
		String imageUrl ="";

		public ImageViewClickListener(String imageUrl,String videoUrl){
			this.videoUrl =videoUrl;
			this.imageUrl =imageUrl;
		}

		@Override
		public void onClick(View v) {
			if(videoUrl.length()>5){
				Intent intent = new Intent(context, VideoPlayOLActivity.class);
				intent.putExtra("videoUrl", videoUrl);
				intent.putExtra("imageUrl", imageUrl);
				startActivity(intent);
			}
			else{
				Tools.showToast("视频文件丢失，请联系管理员");
			}
		}

	}


	/**
	 * These are the hooks for AppUIShowTask. readDataInfoCsv ignores cardId and parses the file as
	 * answer-detail rows. loadDataInfo takes the list stored under key 0, with an unchecked cast,
	 * and rebuilds the screen.
	 */
	private class LoadDataTask extends AppUIShowTask{

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int cardId) {
			return AppCSVFileReader.readTrainAnswerDetailCsvInfo(filePath);
		}
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
			detailInfoList = (ArrayList<TrainAnswerDetailCsvInfo>) tempDataList.get(0);

			loadData();
		}
	}

	/**
	 *  增加到错题本的任务
	 *
	 */
	private class TxtWabookAppendFillinTask extends AsyncTask<Object, Object, BaseResponse>{

		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				// The last two arguments make the dialog indeterminate and not cancellable.
				pd = ProgressDialog.show(context,
						null,
						"正在加入错题本...",
						true,false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						TxtWabookAppendFillinTask.this.cancel(true);
						pd.dismiss();
						pd =null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... arg0) {
			BaseResponse response =null;
			// response stays null if the task is cancelled or no service URL is configured, and
			// onPostExecute reports both cases as a network error.
			if(!isCancelled()){
				QuesErrorAppendInfo  request =new QuesErrorAppendInfo();
				request.setExamUid(examUid);
				request.setFillinUid(fillinQuesUid);
				// 获取服务器地址
				String sServiceUrl = NetworkUtil.getServiceUrl(context,request.getTransCode(), "");
				if(!sServiceUrl.equals("")){
					String responseTxt = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
					response = XMLHandlerUtil.getBaseResponse(responseTxt);
					// If the server returns a redirect address, it is stored for this transaction
					// code so later calls use it, and the same request is posted once more to that
					// address.
					if(response != null && !response.getRedirectUrl().equals("")) {
						// 如果需要重定向，那么重定向地址
						sServiceUrl = response.getRedirectUrl();
						NetworkUtil.setServiceUrl(context, request.getTransCode(), "", sServiceUrl);
						responseTxt = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
						response = XMLHandlerUtil.getBaseResponse(responseTxt);
					}
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			// After a cancel, AsyncTask skips onPostExecute, so this check is a second guard. A
			// pop-up message and the result toast can both appear: first popMsg, then either the
			// error string when an error code is set or the success text.
			if(!isCancelled()){
				if(pd!=null){
					pd.dismiss();
				}
				if(response ==null){
					Toast.makeText(context, "网络连接异常。",Toast.LENGTH_LONG).show();
				}else{
					if(response!=null&&!response.getPopMsg().equals("")){
						Toast.makeText(context, response.getPopMsg(),Toast.LENGTH_LONG).show();
					}
					if(response != null && !response.getErrorCode().equals("")) {
						Toast.makeText(context, response.getErrorString(),Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(context, "添加成功。",Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}


}
