/*
 * Shows one micro-lesson's details passed in through the launching Intent, lets the user play its
 * video and vote on it, and hands the vote back to the caller. onCreate wires the views and the
 * vote dialog, then getIntentData fills the text fields and starts a LoadingTask, whose completion
 * calls loadContactDataInfo to apply cached background and teacher images. onDownloadComplete sets
 * whichever of those two images matches a downloaded URL. Confirming the dialog stores the grade
 * in ngrade and runs UserUploadVoteTask, which posts it and, on success, returns RESULT_OK with
 * the list position and vote count. onDestroy cancels either task that is still running.
 */
package com.norbemex.wisdom.teaching.campaign.weike;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.learning.txt.train.PlayVideoLineActivity;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.request.WeiKeSubmitVoteRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

public class WeiKeDetailActivity extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener, ImageDownloader.OnDownloadFailedListener {

	/**
	 * Lesson id read from the Intent and sent with the vote request.
	 */
	private String slessonUid;

	private ImageButton btnBack;

	private ImageView btnRefresh;

	private AnimationDrawable adLoading;

	private String sCommand;

	private String sAction;

	private String sParameter;

	private ProgressDialog pd;

	private UserUploadVoteTask uploadTask;

	/**
	 * Grade read from the dialog on OK; read again on the upload task's background thread and
	 * echoed back in the result Intent.
	 */
	private int ngrade;

	private DialogUtil.WeiKeConfirmDialog weikeDialog;

	private LoadingTask loadingTask;

	private UIShowRequest request;

	private boolean bDownloadResult = false;

	private TextView weikeDescText;

	private ImageView weikeBgImage;

	private ImageView weikePlayer;

	/**
	 * Background image URL; also used as the view tag and matched against downloaded URLs in
	 * onDownloadComplete.
	 */
	private String sweikeBgImg;

	/**
	 * Teacher icon URL, used the same way as sweikeBgImg for headView.
	 */
	private String sweikeTeacherIcon;

	private TextView weikeRankNumText;

	private TextView weikeTotalNumText;

	private ImageView weikeVoteView;

	private TextView weikeSchoolText;

	private TextView weikeUserNameText;

	private TextView weikeNameText;

	private TextView subjectText;

	private TextView weikeTeacherDescText;

	private RatingBar weikeRatingBar;

	private NorbemexRadiusImageView headView;

	/**
	 * List position supplied by the caller (0 when absent), returned with the vote so the caller
	 * can update that row.
	 */
	private int position;

	private ImageDownloader imageDownloader;

	private String steacherDesc;

	private String sVideoUrl;

	private String sweikeName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_detail_layout);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		headView = (NorbemexRadiusImageView) findViewById(R.id.user_head_view);

		sCommand = "ui_show";
		sAction = "rollc_stu_my_child_rollc_list";
		sParameter = "";

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);

		headView.setmBorderThickness(0);

		// The activity is both OK and cancel listener, so the dialog's buttons reach onClick under
		// the btnOk and btnCancel ids.
		weikeDialog = new DialogUtil.WeiKeConfirmDialog(this);
		weikeDialog.setTitle("请为该微课视频投票");
		weikeDialog.setOkClickListener(this);
		weikeDialog.setCancelClickListener(this);
		// Must run after setContentView, since it looks up the views it fills.
		getIntentData();
	}

	public void getIntentData() {

		String weikeRank = getIntent().getStringExtra("WEIKE_RANK");

		String weikeTotalVote = getIntent().getStringExtra("WEIKE_TOTAL_VOTE");

		String weikeTeacher_name = getIntent().getStringExtra(
				"WEIKE_TEACHERNAME");

		String weikeSubject = getIntent().getStringExtra("WEIKE_SUBJECT");

		String weikeSchool = getIntent().getStringExtra("WEIKE_SCHOOL");

		String weikeDesc = getIntent().getStringExtra("WEIKE_DESC");

		String weikeMyVote = getIntent().getStringExtra("WEIKE_MY_VOTE");

		sweikeBgImg = getIntent().getStringExtra("WEIKE_IMG");

		slessonUid = getIntent().getStringExtra("WEIKE_LESSONUID");

		sweikeTeacherIcon = getIntent().getStringExtra("WEIKE_TEACHERICON");

		position = getIntent().getIntExtra("WEIKE_POSITION", 0);

		steacherDesc = getIntent().getStringExtra("WEIKE_TEACHER_DESC");

		sVideoUrl = getIntent().getStringExtra("WEIKE_VIDEO_URL");

		sweikeName = getIntent().getStringExtra("WEIKE_NAME");
		weikeDescText = (TextView) findViewById(R.id.weikeDesc);
		weikeVoteView = (ImageView) findViewById(R.id.weike_vote);
		weikeBgImage = (ImageView) findViewById(R.id.weike_bg_image);
		weikeRankNumText = (TextView) findViewById(R.id.weike_rank_num);
		weikeTotalNumText = (TextView) findViewById(R.id.weike_total_num);
		weikeTeacherDescText = (TextView) findViewById(R.id.teacher_desc_text);
		weikeUserNameText = (TextView) findViewById(R.id.weike_user_text);
		subjectText = (TextView) findViewById(R.id.subject);
		weikeNameText = (TextView) findViewById(R.id.weike_name);
		weikeSchoolText = (TextView) findViewById(R.id.weike_school);
		subjectText = (TextView) findViewById(R.id.subject);
		headView = (NorbemexRadiusImageView) findViewById(R.id.user_head_view);
		weikePlayer = (ImageView) findViewById(R.id.weikePlayer);
		weikePlayer.setOnClickListener(this);
		weikeRatingBar = (RatingBar) findViewById(R.id.weikeratingbar);
		weikeVoteView.setOnClickListener(this);

		// The rating is set only when the extra is present; Integer.parseInt throws on non-numeric
		// text, and "3" gives three stars.
		if (weikeMyVote != null) {
			weikeRatingBar.setRating(Integer.parseInt(weikeMyVote));
		}
		weikeRankNumText.setText(weikeRank);
		weikeTotalNumText.setText("总票：" + weikeTotalVote);
		weikeUserNameText.setText("作者：" + weikeTeacher_name);
		weikeTeacherDescText.setText(steacherDesc);
		weikeSchoolText.setText(weikeSchool);
		weikeNameText.setText(sweikeName);
		subjectText.setText("科目：" + weikeSubject);
		weikeDescText.setText(weikeDesc);

		// An empty URL hides the play button, so PlayVideoLineActivity is never opened without a
		// video.
		if (sVideoUrl.equals("")) {
			weikePlayer.setVisibility(View.GONE);
		} else {
			weikePlayer.setVisibility(View.VISIBLE);
		}

		// Cancel a running load before starting another so only one task drives the refresh
		// button's animation.
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Refresh restarts the load the same way getIntentData does.
		case R.id.btnRefresh:
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.btnCancel:// 取消
			if (weikeDialog != null)
				weikeDialog.dismiss();
			break;
		case R.id.btnOk:
			// 验证数据有效性
			ngrade = weikeDialog.getVoteGrade();
			// Zero or less means no choice was made; the dialog stays open so the user can pick.
			if (ngrade <= 0) {
				Toast.makeText(WeiKeDetailActivity.this, "您还未选择票数哦！",
						Toast.LENGTH_LONG).show();
			} else {
				// Any running upload is cancelled first, so only the newest vote is submitted and
				// reported.
				if (uploadTask != null
						&& uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
					uploadTask.cancel(true);
				}
				uploadTask = new UserUploadVoteTask();
				uploadTask.execute();
				weikeDialog.dismiss();
			}
			break;
		case R.id.weikePlayer:
			// The video URL and lesson name go to the player as its source and title.
			Intent intent0 = new Intent(this,
					PlayVideoLineActivity.class);
			intent0.putExtra("video_url", sVideoUrl);
			intent0.putExtra("title", sweikeName);
			startActivity(intent0);
			break;
		case R.id.weike_vote:
			weikeDialog.show();
			break;
		}
	}

	/**
	 * Applies images already held by the downloader; the teacher icon is attempted only when the
	 * background URL is non-empty, because that check is nested inside the background branch.
	 */
	private void loadContactDataInfo() {
		if (!sweikeBgImg.equals("")) {
			weikeBgImage.setTag(sweikeBgImg);
			Drawable drawable = imageDownloader.getImageDrawable(sweikeBgImg);
			if (drawable != null) {
				weikeBgImage.setImageDrawable(drawable);
			}
			if (!sweikeTeacherIcon.equals("")) {
				headView.setTag(sweikeTeacherIcon);
				Drawable drawable2 = imageDownloader
						.getImageDrawable(sweikeTeacherIcon);
				if (drawable2 != null) {
					headView.setImageDrawable(drawable2);
				}
			}
		}
		// Hides the refresh button once data is applied, so refresh is offered only until the
		// first successful load.
		btnRefresh.setVisibility(View.GONE);
	}

	/**
	 * Runs a timed busy wait off the UI thread while the refresh button shows a loading animation,
	 * then applies the images.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// 按钮设为不可用，并且开始显示加载动画
				btnRefresh.setEnabled(false);
				// The animation becomes the background and the foreground image is cleared so it
				// shows; the cast below relies on small_load_anim being an AnimationDrawable.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// 模拟耗时操作
			for (int i = 0; i <= 10000; i++) {
				// The empty loops run about 10,001 × 30,001, roughly 300 million, iterations.
				for (int j = 0; j <= 30000; j++) {
				}
			}
			// 结束循环
			bDownloadResult = true;
			// Always true here, so onPostExecute takes the branch that calls loadContactDataInfo.
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves restoring the button to onCancelled.
			if (!isCancelled()) {
				// The null check makes the restore happen once, whichever of onPostExecute or
				// onCancelled runs.
				if (adLoading != null) {
					// 停止加载动画，并且将按钮设为可用
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// 加载成功以后，显示图片
				if (result) {
					loadContactDataInfo();
				} else {
					Toast.makeText(WeiKeDetailActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the refresh button's normal drawables and re-enables it, matching
			// onPostExecute.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancel background work before the activity goes so neither task later touches its views
		// or calls finish.
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}
		if (uploadTask != null
				&& uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			uploadTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Posts the chosen grade for this lesson, shows a cancelable progress dialog meanwhile, and on
	 * success returns the vote to the caller.
	 */
	private class UserUploadVoteTask extends
			AsyncTask<Object, Object, BaseResponse> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// 开始显示进度条
				pd = ProgressDialog.show(WeiKeDetailActivity.this, null,
						"正在提交...", true, true);
				// Cancelling the progress dialog cancels the task, so onPostExecute is skipped and
				// no toast or result follows.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 当进度条被取消时，中止任务执行
						cancel(true);
						pd.dismiss();
						// Cleared so a later onPostExecute does not dismiss it again.
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			BaseResponse data = null;

			WeiKeSubmitVoteRequest weikesubmitRequest = new WeiKeSubmitVoteRequest();
			weikesubmitRequest.setLessonUid(slessonUid);
			// The grade is sent as text, e.g. 3 becomes "3".
			weikesubmitRequest.setVoteCnt(String.valueOf(ngrade));
			String sUrl = NetworkUtil.getServiceUrl(WeiKeDetailActivity.this,
					weikesubmitRequest.getTransCode(), "");
			// An empty service URL skips the request, leaving data null and producing the
			// network-error toast.
			if (!sUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						WeiKeDetailActivity.this, sUrl,
						weikesubmitRequest.toXMLString(WeiKeDetailActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// A non-empty redirect URL is stored for this transaction code and the same
				// request is posted once more to it.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(WeiKeDetailActivity.this,
							weikesubmitRequest.getTransCode(), "", sUrl);
					sResponse = NetworkUtil
							.getPostResponse(
									WeiKeDetailActivity.this,
									sUrl,
									weikesubmitRequest
											.toXMLString(WeiKeDetailActivity.this));
				}
				data = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			return data;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {

				if (pd != null)
					pd.dismiss();
				if (result == null) {
					Toast.makeText(WeiKeDetailActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				} else {
					// An empty error code means success; the server's message is appended to
					// either toast.
					if (result.getErrorCode().equals("")) {
						Toast.makeText(
								WeiKeDetailActivity.this,
								"提交成功" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
						// Result for the caller: list position, vote count as a string, and "Y" to
						// mark the lesson as voted.
						Intent data = new Intent();
						data.putExtra("WEIKE_POSITION", position);
						data.putExtra("WEIKE_VOTE_NUM", String.valueOf(ngrade));
						data.putExtra("WEIKE_HAD_VOTE", "Y");
						setResult(Activity.RESULT_OK, data);
						finish();
					} else {
						Toast.makeText(
								WeiKeDetailActivity.this,
								"提交失败" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	@Override
	public void onDownloadFailed(String url) {
	}

	@Override
	public void onDownloadComplete(final String url, final Drawable drawable) {
		// The image is set on the UI thread, and the view is chosen by comparing the URL with the
		// two stored image URLs.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (url.equals(sweikeBgImg)) {
					weikeBgImage.setImageDrawable(drawable);
				} else if (url.equals(sweikeTeacherIcon)) {
					headView.setImageDrawable(drawable);
				}
			}

		});
	}

}
