/*
 * Shows one clothes design passed in through Intent extras, loads its picture, and lets the user
 * submit a vote for it. onCreate wires the buttons, the image downloader and the vote dialog, then
 * getIntentData fills the views and starts LoadingTask. That task spins the refresh button and
 * then asks ImageDownloader for the picture, and onDownloadComplete scales it to the screen. The
 * vote button opens the dialog, and OK stores the chosen grade in ngrade. UserUploadVoteTask then
 * posts ngrade and garmentUid, and on success returns RESULT_OK with the vote extras and finishes.
 */
package com.norbemex.wisdom.teaching.campaign.clothes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
import com.norbemex.wisdom.teaching.message.request.ClothesVoteSubitVoteRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

/**
 * One onClick serves the back, refresh, picture and vote views and also the dialog's OK and Cancel
 * buttons, because all of them register this activity as their listener.
 */
public class ClothesVotedDetailActivity extends Activity implements
		View.OnClickListener, ImageDownloader.OnDownloadCompleteListener,
		ImageDownloader.OnDownloadFailedListener {

	private ImageButton btnBack;
	private ImageView btnRefresh;
	private LoadingTask loadingTask;
	private AnimationDrawable adLoading;
	/**
	 * Written by LoadingTask on its background thread and returned as that task's result.
	 */
	private boolean bDownloadResult = false;
	private ImageDownloader imageDownloader;
	private TextView clothesDetailTitle;
	private TextView styleTitle;
	private TextView genderTitle;
	private TextView genderTotalTitle;
	private UserUploadVoteTask uploadTask;
	private ProgressDialog pd;
	/**
	 * Set on the UI thread when OK is pressed, then read by UserUploadVoteTask in doInBackground
	 * as the vote count.
	 */
	private int ngrade;
	private ImageView clothesVoteView;
	private String sclothesImg;
	private ImageView clothesBgImage;
	private TextView clothesRankNumText;
	private TextView clothesTotalNumText;
	private RatingBar clothesRatingBar;
	private ImageView clothesImage;
	/**
	 * Filled from the CLOTHES_LESSONUID extra and sent as the garment uid of the vote request.
	 */
	private String garmentUid;
	private DialogUtil.WeiKeConfirmDialog clothesVoteDialog; // 投票窗口

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clothes_vote_detail_layout);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);

		clothesVoteDialog = new DialogUtil.WeiKeConfirmDialog(this); // 投票窗口
		clothesVoteDialog.setTitle("请为该校服设计投票");
		// OK and Cancel reach onClick under the ids btnOk and btnCancel, not through separate
		// callbacks.
		clothesVoteDialog.setOkClickListener(this);
		clothesVoteDialog.setCancelClickListener(this);

		// Must come after setContentView, since getIntentData looks up the views and starts the
		// first load.
		getIntentData();
	}

	@SuppressLint("CutPasteId")
	public void getIntentData() {
		String clothesRank = getIntent().getStringExtra("CLOTHES_RANK");
		String clothesTotalVote = getIntent().getStringExtra(
				"CLOTHES_TOTAL_VOTE");
		String clothesIsVoteable = getIntent().getStringExtra(
				"CLOTHES_IS_VOTEABLE");
		String clothesHadVoted = getIntent().getStringExtra("CLOTHES_HAD_VOTED");
		String clothesMyVote = getIntent().getStringExtra("CLOTHES_MY_VOTE");
		String clothesGender = getIntent().getStringExtra("CLOTHES_SEX");
		String clothesStyle = getIntent().getStringExtra("CLOTHES_STYLE");
		String clothesTitle = getIntent().getStringExtra("CLOTHES_TITLE");
		sclothesImg = getIntent().getStringExtra("CLOTHES_IMG");
		garmentUid = getIntent().getStringExtra("CLOTHES_LESSONUID");
		clothesVoteView = (ImageView) findViewById(R.id.cothes_vote);
		clothesBgImage = (ImageView) findViewById(R.id.clothes_image);
		clothesRankNumText = (TextView) findViewById(R.id.clothes_rank_num);
		clothesTotalNumText = (TextView) findViewById(R.id.clothes_total_num);
		clothesRatingBar = (RatingBar) findViewById(R.id.clothes_ratingbar);
		clothesDetailTitle = (TextView) findViewById(R.id.clothes_detail_title);
		styleTitle = (TextView) findViewById(R.id.style_detail_title);
		genderTitle = (TextView) findViewById(R.id.gender_detail_title);
		clothesImage = (ImageView) findViewById(R.id.clothes_image);
		genderTotalTitle = (TextView) findViewById(R.id.gender_total_title);
		clothesVoteView.setOnClickListener(this);
		clothesImage.setOnClickListener(this);
		// When present, the vote extra must be an integer string, because it is parsed before it
		// is shown as the rating.
		if (clothesMyVote != null) {
			clothesRatingBar.setRating(Integer.parseInt(clothesMyVote));
		}
		clothesRankNumText.setText(clothesRank);
		clothesTotalNumText.setText(clothesTotalVote);
		genderTitle.setText(clothesGender);
		styleTitle.setText(clothesStyle);
		clothesDetailTitle.setText(clothesTitle);
		genderTotalTitle.setText("总票:" + clothesTotalVote);
		// "N" hides the vote button entirely. Otherwise "Y" in CLOTHES_HAD_VOTED shows the voted
		// background and disables the button so the dialog can't open again. Any other value
		// leaves it enabled with the vote background.
		if (clothesIsVoteable.equals("N")) {
			Toast.makeText(this, "活动已结束，谢谢您的参与！", Toast.LENGTH_LONG).show();
			clothesVoteView.setVisibility(View.GONE);
		} else {
			if (clothesHadVoted.equals("Y")) {
				clothesVoteView.setBackgroundResource(R.drawable.weike_voted);
				clothesVoteView.setEnabled(false);
			} else {
				clothesVoteView.setBackgroundResource(R.drawable.weike_vote);

			}
		}
		// Cancels a load still in progress before its field is replaced, so only the newest task
		// drives the refresh animation.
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
		case R.id.btnRefresh:

			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.btnCancel:
			if (clothesVoteDialog != null) {
				clothesVoteDialog.dismiss();
			}
			break;
		case R.id.clothes_image:
			// The browser receives a single-element URL list opened at index 0.
			String[] sFullUrls = { sclothesImg };

			Intent i = new Intent(this, ImageBrowser.class);
			i.putExtra("IMAGE_LIST", sFullUrls);
			i.putExtra("IMAGE_INDEX", 0);
			startActivity(i);
			break;
		case R.id.cothes_vote:
			clothesVoteDialog.show();
			break;
		case R.id.btnOk:
			// A grade of zero or below means the user picked nothing, so no request is sent and
			// the dialog stays open.
			ngrade = clothesVoteDialog.getVoteGrade();
			if (ngrade <= 0) {
				Toast.makeText(this, "您还未选择票数哦！", Toast.LENGTH_LONG).show();
			} else {
				// Cancels an earlier submission that is still running, so only one vote request
				// drives pd and the result.
				if (uploadTask != null
						&& uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
					uploadTask.cancel(true);
				}

				uploadTask = new UserUploadVoteTask();
				uploadTask.execute();
				clothesVoteDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void loadClothesVoteDetailDataInfo() {
		// An empty URL skips the download. The tag holds the URL the view expects, and the refresh
		// button is hidden once loading has been requested.
		if (!sclothesImg.equals("")) {
			clothesBgImage.setTag(sclothesImg);
			imageDownloader.getImageDrawable(sclothesImg);
		}
		btnRefresh.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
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
	 * Scales the drawable so its width is 60% of the screen width, keeping the aspect ratio.
	 * Example: a 1080 screen and a 600x800 bitmap give scale 1080/600*0.6 = 1.08, so the view
	 * becomes 648x864. The drawable must be a BitmapDrawable; null is ignored.
	 */
	public void resizeImage(ImageView imageview, Drawable drawable) {
		if (drawable != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// 获得图片的宽高
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 取得想要缩放的matrix参数
			int screenWith = DeviceUtil.getScreenWidth(this);
			Matrix matrix = new Matrix();
			float scale = (float) screenWith / width * 0.6f;
			int changeWith = (int) (width * scale);
			int changeHeight = (int) (height * scale);
			matrix.postScale(scale, scale);
			// The layout params are resized as well, so the view's bounds match the scaled bitmap.
			ViewGroup.LayoutParams p = imageview.getLayoutParams();
			p.height = (int) changeHeight;
			p.width = (int) changeWith;
			imageview.setLayoutParams(p);
			// 得到新的图片
			Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
			// 把它显示出来
			imageview.setImageBitmap(newbm);
			imageview.invalidate();
		}
	}

	@Override
	public void onDownloadFailed(String url) {
		Toast.makeText(getApplicationContext(), "下载图片异常", Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onDownloadComplete(final String url, final Drawable drawable) {

		// Posts the work to the UI thread, so resizeImage touches views there whatever thread the
		// downloader calls back on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Applies only the drawable for the current picture URL and ignores other
				// downloads.
				if (url.equals(sclothesImg)) {
					resizeImage(clothesBgImage, drawable);
				}
			}
		});
	}

	/**
	 * Submits the vote in the background while a cancelable progress dialog is shown; a null
	 * result means no usable response.
	 */
	private class UserUploadVoteTask extends
			AsyncTask<Object, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(ClothesVotedDetailActivity.this, null,
						"正在提交...", true, true);

				// Backing out of the progress dialog cancels the task, so onPostExecute skips its
				// toast and the activity stays open.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						UserUploadVoteTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {

			BaseResponse response = null;

			ClothesVoteSubitVoteRequest request = new ClothesVoteSubitVoteRequest();

			request.setGarmentUid(garmentUid);
			request.setVoteCnt(String.valueOf(ngrade));

			// An empty service URL skips the network call and returns null, which onPostExecute
			// reports as a connection error.
			String sServiceUrl = NetworkUtil.getServiceUrl(
					ClothesVotedDetailActivity.this, request.getTransCode(), "");

			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						ClothesVotedDetailActivity.this, sServiceUrl,
						request.toXMLString(ClothesVotedDetailActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// A non-empty redirect URL in the first reply is saved for this transaction code
				// and the same request is posted once more to it. That reply then replaces the
				// first.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ClothesVotedDetailActivity.this,
							request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil
							.getPostResponse(ClothesVotedDetailActivity.this,
									sServiceUrl,
									request.toXMLString(ClothesVotedDetailActivity.this));
				}
				// The final reply is parsed here; errorCode and errorString decide the outcome in
				// onPostExecute.
				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				// Null means a connection failure, and an empty error code means success. Any
				// other code shows the failure toast with the server's error string.
				if (result == null) {
					Toast.makeText(ClothesVotedDetailActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				} else if (result.getErrorCode().equals("")) {
					Toast.makeText(ClothesVotedDetailActivity.this,
							"提交成功" + result.getErrorString(),
							Toast.LENGTH_SHORT).show();

					// 以Intent返回给记录页面，是否投票过，以及被投票数
					Intent intent = new Intent();
					// Tells the calling screen the grade just cast and that this entry is now
					// voted.
					intent.putExtra("WEIKE_VOTE_NUM", String.valueOf(ngrade));
					intent.putExtra("WEIKE_HAD_VOTE", "Y");
					ClothesVotedDetailActivity.this.setResult(Activity.RESULT_OK,
							intent);

					ClothesVotedDetailActivity.this.finish();
				} else {
					Toast.makeText(ClothesVotedDetailActivity.this,
							"提交失败" + result.getErrorString(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Runs the refresh button's loading animation around one background pass, then requests the
	 * picture when the result is true.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				// The animation drawable becomes the button background, and the icon is cleared so
				// only the spinner shows.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			for (int i = 0; i <= 10000; i++) {
				for (int j = 0; j <= 30000; j++) {
				}
			}

			bDownloadResult = true;

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task skips this step, and onCancelled restores the button without
			// loading the image.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				if (result) {
					loadClothesVoteDetailDataInfo();
				} else {
					Toast.makeText(ClothesVotedDetailActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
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
}
