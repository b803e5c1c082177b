/*
 * Shows one article in either a voting view or a review view, picked by the intent's "type" extra,
 * and sends a vote or a pass/fail review to the server. onCreate wires the image downloader
 * callbacks, then loadData deserializes the article from the intent bundle, then initView fills
 * the views and sets which buttons are usable. Button clicks start AuditTask or, after the vote
 * dialog is confirmed, VoteTask; each posts an XML request on a background thread and updates the
 * buttons on the UI thread. A successful submit sets the static bRef flag so a list screen can
 * know to reload.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ArticleExamineInfo;
import com.norbemex.wisdom.teaching.message.info.ArticleVoteInfo;
import com.norbemex.wisdom.teaching.message.request.AuditStatusRequest;
import com.norbemex.wisdom.teaching.message.request.VoteRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

/***
 * 作品详情页面
 * 功能：审核完，投票、通过与不通过需要刷新列表
 */
public class ArticeDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Public static, so it outlives this activity; reset to false on every onCreate and set true
	 * only after a server reply with an empty error code.
	 */
	public static boolean bRef = false;//是否需要刷新列表;
	private TextView tv_line;
	private ImageButton imgBack;
	private TextView tv_title,tv_author,tv_artice_content,tv_date,tv_article_title,tv_ticketNum;
	private LinearLayout ll_title;
	private ImageView img_artice_pic,img_status;
	/**
	 * Both info objects start as empty instances, so initView has an object to read even when
	 * loadData does not replace it for the current type.
	 */
	private ArticleVoteInfo voteInfo = new ArticleVoteInfo();
	private ArticleExamineInfo info = new ArticleExamineInfo();
	private ProgressDialog pd;
	private DialogUtil.VoteDialog voteDialog;
	private Button btn_pass,btn_no_pass,btn_vote;
	/**
	 * Audit_status holds "Y" or "N" from the clicked review button and is read later by AuditTask
	 * on both threads; votes holds the dialog's rating as sent.
	 */
	private String Audit_status,votes,Works_uid;
	private boolean bPass = false;
	private AuditTask auditTask;
	private VoteTask voteTask;
	private Context context;
	private Button btn_comfirm;
	private Button btn_cancle;
	private NorbemexFileDownloaderNew imageDownloader;

	/**
	 * loadData must run before initView, because initView reads voteInfo or info; the downloader
	 * listeners are registered before initView asks the downloader for an image.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artice_detail);
		ArticeDetailActivity.bRef = false;
		context = this;
		imageDownloader = new NorbemexFileDownloaderNew(context);
		// When a download finishes, the bitmap is loaded from the local file; a null bitmap hides
		// the image view.
		imageDownloader.setOnDownloadCompleteListener(new NorbemexFileDownloaderNew.OnDownloadCompleteListener() {
			
			@Override
			public void onDownloadComplete(String urlFile, String localFile) 
			{
				Bitmap bitmap = imageDownloader.getBitmapByPath(urlFile, localFile);
				if (bitmap != null)
				{
					int bHeight = bitmap.getHeight();
					int bWidth = bitmap.getWidth();
					// Only landscape images get resized: height is scaled so the image fills the
					// screen width at its own aspect ratio, and portrait images keep the layout
					// height.
					if (bWidth > bHeight) {
						android.widget.LinearLayout.LayoutParams lParams = (android.widget.LinearLayout.LayoutParams) img_artice_pic
								.getLayoutParams();
						if (lParams != null) {
							// Multiplies before dividing so integer division keeps precision, e.g.
							// screen width 1080 with an 800x400 bitmap gives 1080*400/800 = 540.
							lParams.height = DeviceUtil.getScreenWidth(context)
									* bHeight / bWidth;
							img_artice_pic.setLayoutParams(lParams);
						}
					}

					img_artice_pic.setImageBitmap(bitmap);
					img_artice_pic.setVisibility(View.VISIBLE);
				}
				else
				{
					img_artice_pic.setVisibility(View.GONE);
				}
			}
		});
		
		// A failed download hides the image instead of leaving an empty frame.
		imageDownloader.setOnDownloadFailedListener(new NorbemexFileDownloaderNew.OnDownloadFailedListener() {
			
			@Override
			public void onDownloadFailed(String urlFile) {
				img_artice_pic.setVisibility(View.GONE);
			}
		});
		loadData();
		initView();
	}
	
	/**
	 * Only the object matching the "type" extra is replaced; for any other type both stay empty
	 * and initView falls through to the review layout.
	 */
	private void loadData(){
		Bundle bundle = getIntent().getBundleExtra("data");
		if("vote".equals(getIntent().getStringExtra("type"))){
			voteInfo = (ArticleVoteInfo) bundle.getSerializable("articleVoteInfo");
		}
		if("examine".equals(getIntent().getStringExtra("type"))){
			info = (ArticleExamineInfo) bundle.getSerializable("articleExamineInfo");
		}
	}
	
	/**
	 * Looks up all views, then configures them in one of two branches: "vote" gives the white
	 * title bar, vote count and vote button; every other type gives the review layout with pass
	 * and fail buttons.
	 */
	private void initView(){
		
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		tv_line = (TextView) findViewById(R.id.tv_line);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_article_title = (TextView) findViewById(R.id.tv_artice_title);
		tv_ticketNum = (TextView) findViewById(R.id.tv_ticket_nums);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_artice_content = (TextView) findViewById(R.id.tv_artice_content);
		tv_date = (TextView) findViewById(R.id.tv_date);
		img_artice_pic = (ImageView) findViewById(R.id.iv_artice_pic);
		img_status = (ImageView) findViewById(R.id.img_status);
		
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_pass.setOnClickListener(this);
		btn_no_pass = (Button) findViewById(R.id.btn_no_pass);
		btn_no_pass.setOnClickListener(this);
		btn_vote = (Button) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);
		
		imgBack = (ImageButton) findViewById(R.id.btnBack);
		imgBack.setOnClickListener(this);
		//投票详情
		if("vote".equals(getIntent().getStringExtra("type"))){
			// Vote mode hides both review buttons and the title text and shows the vote count,
			// vote button and divider line.
			ll_title.setBackgroundColor(getResources().getColor(R.color.white_title_bg));
			imgBack.setImageResource(R.drawable.btn_back_vote_gray);
			tv_title.setVisibility(View.INVISIBLE);
			tv_ticketNum.setVisibility(View.VISIBLE);
			btn_no_pass.setVisibility(View.GONE);
			btn_pass.setVisibility(View.GONE);
			btn_vote.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.VISIBLE);
			// Only the exact value "N" disables voting; any other value, null included, leaves the
			// button blue and clickable.
			if("N".equals(voteInfo.getCanVote())){
				btn_vote.setBackgroundColor(getResources().getColor(R.color.gray_btn_common));
				btn_vote.setClickable(false);
			}else{
				btn_vote.setBackgroundColor(getResources().getColor(R.color.blue_btn_vote));
				btn_vote.setClickable(true);
			}
			// An empty image URL hides the picture; otherwise a bitmap already returned by
			// getBitmap is shown at once, and a null result hides the view until the download
			// callback shows it again.
			if(!"".equals(voteInfo.getImage())){
				String urlImage = voteInfo.getImage();
				Bitmap bitmap = imageDownloader.getBitmap(urlImage);
				if (bitmap != null) {
					img_artice_pic.setImageBitmap(bitmap);
				} else {
					img_artice_pic.setVisibility(View.GONE);
					
				}
			}else{
				img_artice_pic.setVisibility(View.GONE);
			}
			tv_article_title.setText(voteInfo.getTitle());
			tv_author.setText("作者:" + voteInfo.getAuthor());
			// The article body is HTML, so it is rendered through Html.fromHtml rather than shown
			// as raw markup.
			tv_artice_content.setText(Html.fromHtml(voteInfo.getContent()));

			tv_date.setText(voteInfo.getTime());
			// The vote count shown here is the value from the intent; VoteTask later adds the new
			// rating to it.
			tv_ticketNum.setText("票数:" + voteInfo.getVotes());
		}else{
			//审核详情 
			if ("审核不通过".equals(info.getStateExamine())) {
				// An article already marked not passed or passed gets its status stamp and both
				// review buttons greyed and disabled; any other state leaves them active.
				img_status.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.article_no_pass));
				img_status.setVisibility(View.VISIBLE);
				btn_no_pass.setBackgroundColor(getResources().getColor(
						R.color.gray_btn_common));
				btn_no_pass.setClickable(false);
				btn_pass.setBackgroundColor(getResources().getColor(
						R.color.gray_btn_common));
				btn_pass.setClickable(false);
			} else if ("审核通过".equals(info.getStateExamine())) {
				img_status.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.article_pass));
				img_status.setVisibility(View.VISIBLE);
				btn_no_pass.setBackgroundColor(getResources().getColor(
						R.color.gray_btn_common));
				btn_no_pass.setClickable(false);
				btn_pass.setBackgroundColor(getResources().getColor(
						R.color.gray_btn_common));
				btn_pass.setClickable(false);
			}
			
			// Text and image are filled the same way as in vote mode, but from info.
			tv_article_title.setText(info.getTitle());
			tv_author.setText("作者:" + info.getAuthor());
			
			tv_artice_content.setText(Html.fromHtml(info.getContent()));

			tv_date.setText(info.getTime());
			if(!"".equals(info.getImage())){
				String urlImage = info.getImage();
				Bitmap bitmap = imageDownloader.getBitmap(urlImage);
				if (bitmap != null) {
					img_artice_pic.setImageBitmap(bitmap);
				} else {
					img_artice_pic.setVisibility(View.GONE);
				}
			}else{
				img_artice_pic.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; pass and fail differ only in the status code stored before
		// starting a new AuditTask.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_pass:
			Audit_status="Y";
			auditTask=new AuditTask();
			auditTask.execute();
			break;
		case R.id.btn_no_pass:
			Audit_status="N";
			auditTask=new AuditTask();
			auditTask.execute();
			break;
		case R.id.btn_vote:
			// The dialog is shown before setVoteDialog and the listeners are attached; the OK
			// listener starts VoteTask and the cancel listener only closes the dialog.
			voteDialog=new DialogUtil.VoteDialog(this);
			voteDialog.show();
			voteDialog.setVoteDialog();
			voteDialog.setOkClickListener(new MyOkOnClickListner());
			voteDialog.setCancelClickListener(new MyCancleOnClickListner());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 审核不通过：按钮背景修改为灰色，审核状态显示图片，两个按钮不能点击，弹出toast提示 （审核不通过）
	 */
	private void noPassStatusChange(){
		btn_pass.setBackgroundColor(getResources().getColor(R.color.gray_btn_common));
		btn_no_pass.setBackgroundColor(getResources().getColor(R.color.gray_btn_common));
		img_status.setVisibility(View.VISIBLE);
		img_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.article_no_pass));
		btn_pass.setClickable(false);
		btn_no_pass.setClickable(false);
		Tools.showToast("审核不通过");
	}
	
	/**
	 * 审核通过：按钮背景修改为灰色，审核状态显示图片，两个按钮不能点击，弹出toast提示 （审核通过）
	 */
	private void passStatusChange(){
		btn_pass.setBackgroundColor(getResources().getColor(R.color.gray_btn_common));
		btn_no_pass.setBackgroundColor(getResources().getColor(R.color.gray_btn_common));
		img_status.setVisibility(View.VISIBLE);
		img_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.article_pass));
		btn_pass.setClickable(false);
		btn_no_pass.setClickable(false);
		Tools.showToast("审核通过");
	}
	
	/**
	 * Sends the review result for info's uid with the status in Audit_status and, on success,
	 * locks both review buttons through passStatusChange or noPassStatusChange.
	 */
	private class AuditTask extends AsyncTask<Object, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {
			// The progress dialog can be cancelled by the user; cancelling also cancels the task,
			// so onPostExecute then shows nothing.
			if(!isCancelled()){
				pd = ProgressDialog.show(ArticeDetailActivity.this, null, "正在提交审核...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						AuditTask.this.cancel(true);
						pd.dismiss();
						// pd is nulled after dismissal, which is why onPostExecute checks it for
						// null before dismissing.
						pd=null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			AuditStatusRequest request = new AuditStatusRequest();
			request.setCmd("works_submit_audit");
			request.setWorks_uid(info.getUid());
			request.setTransCode("works_submit_audit");
			request.setAudit_status(Audit_status);
			
			Tools.printLog(""+request.toXMLString(context));
			
			// The service URL is looked up by transaction code, so the request's trans code must
			// be set before this call.
			String sServiceUrl = NetworkUtil.getServiceUrl(ArticeDetailActivity.this, request.getTransCode(), "");
			String sResponse = NetworkUtil.getPostResponse(ArticeDetailActivity.this, sServiceUrl, request.toXMLString(ArticeDetailActivity.this));
			
			BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
			// If the first reply carries a non-empty redirect URL, that URL is saved for this
			// trans code and the same request is posted once more; the second reply is what gets
			// returned.
			if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
			{
				sServiceUrl = baseRresponse.getRedirectUrl();
				NetworkUtil.setServiceUrl(ArticeDetailActivity.this, request.getTransCode(), "", sServiceUrl);
				sResponse = NetworkUtil.getPostResponse(ArticeDetailActivity.this, sServiceUrl, request.toXMLString(ArticeDetailActivity.this));
			}			
			
			// Without a redirect this parses the first reply again; a null result means the reply
			// could not be parsed.
			return XMLHandlerUtil.getBaseResponse(sResponse);
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if(!isCancelled()){
				if (pd != null) {
					pd.dismiss();
				}
				if (result == null) {
					Toast.makeText(ArticeDetailActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
				} else {
					// An empty error code means success; otherwise the server's error string is
					// shown and the buttons stay as they were.
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(ArticeDetailActivity.this, "审核失败："+result.getErrorString(), Toast.LENGTH_SHORT).show();
					} else {
						bRef = true;
						// Any status other than "N" is treated as a pass.
						if(Audit_status.equals("N")){
							noPassStatusChange();
						}else{
							passStatusChange();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Confirming the dialog closes it and starts a fresh VoteTask for the chosen rating.
	 */
	private class MyOkOnClickListner implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			voteDialog.dismiss();
			voteTask =new VoteTask();
			voteTask.execute();
		}
	}

	private class MyCancleOnClickListner implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			voteDialog.dismiss();
		}
	}
	
	/**
	 * Submits the dialog's rating as the vote count for voteInfo's uid, using the same
	 * redirect-and-retry step as AuditTask, then disables the vote button and updates the shown
	 * count.
	 */
	private class VoteTask extends AsyncTask<Object, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				pd = ProgressDialog.show(ArticeDetailActivity.this, null, "正在投票...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						VoteTask.this.cancel(true);
						pd.dismiss();
						pd=null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// The rating is read from the dialog, which stays in its field after dismissal, so the
			// value chosen before OK is sent.
			votes=voteDialog.getRatingNum();
			VoteRequest request = new VoteRequest();
			request.setCmd("works_submit_vote");
			request.setTransCode("works_submit_vote");
			request.setWorks_uid(voteInfo.getUid());
			request.setVote_cnt(votes);
			
			Tools.printLog(request.toXMLString(context));
			
			String sServiceUrl = NetworkUtil.getServiceUrl(ArticeDetailActivity.this, request.getTransCode(), "");
			String sResponse = NetworkUtil.getPostResponse(ArticeDetailActivity.this, sServiceUrl, request.toXMLString(ArticeDetailActivity.this));
			
			BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
			if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
			{
				sServiceUrl = baseRresponse.getRedirectUrl();
				NetworkUtil.setServiceUrl(ArticeDetailActivity.this, request.getTransCode(), "", sServiceUrl);
				sResponse = NetworkUtil.getPostResponse(ArticeDetailActivity.this, sServiceUrl, request.toXMLString(ArticeDetailActivity.this));
			}			
			
			return XMLHandlerUtil.getBaseResponse(sResponse);
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			// Like AuditTask, a cancelled task leaves the screen untouched.
			if(!isCancelled()){
				if (pd != null) {
					pd.dismiss();
				}
				if (result == null) {
					Toast.makeText(ArticeDetailActivity.this, "投票失败", Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(ArticeDetailActivity.this, "投票失败："+result.getErrorString(), Toast.LENGTH_SHORT).show();
					} else {
						
						// After a successful vote the button is greyed and disabled, the same look
						// initView gives when voting is not allowed.
						btn_vote.setBackgroundColor(getResources().getColor(R.color.gray_btn_common));
						btn_vote.setClickable(false);
						// The new total is the old count plus the submitted rating, e.g. 12
						// existing votes and a rating of 3 show 15; both values must be decimal
						// integer strings for parseInt.
						int newVotes=Integer.parseInt(voteDialog.getRatingNum());
						int oldVotes=Integer.parseInt(voteInfo.getVotes());
						tv_ticketNum.setText("票数:"+(newVotes+oldVotes));
						Tools.showToast("投票成功");
						bRef = true;
					}
				}
			}
		}
	}
}
