/*
 * Shows a downloaded training exam one question at a time. On creation it reads an exam id from
 * the intent and starts DownloadExamTask, which posts a paper request, downloads the paper CSV and
 * the images it references into a cache, then on the UI thread loads the first question and marks
 * its options through init. loadExamQuestion rebuilds the question text, images, blank tabs and
 * option groups from infoList at nCurrentIndex. onClick moves nCurrentIndex, toggles folding and
 * switches tabs, and it writes fold state back into the question entries so the state survives
 * navigation. getResultStr turns the answers held in infoList into a CSV answer sheet ordered by
 * questionUidList.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ExamQuestionCsvInfo;
import com.norbemex.wisdom.teaching.message.request.TrainExamDownloadPaperRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.TrainExamDownloadPaperResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.StringUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexImageView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is its own click listener, so every view registered in onCreate or loadExamQuestion
 * is dispatched to onClick by view id.
 */
public class ExamActivity extends Activity implements View.OnClickListener {
	String sServiceUrl;
	/**
	 * Built in doInBackground; the response is kept as a field because onPostExecute reads its
	 * pop-up message after the background work ends.
	 */
	private TrainExamDownloadPaperRequest paperDownloadRequest;
	private TrainExamDownloadPaperResponse paperDownloadResponse;
	/** 上阶部分 **/
	// 父问题标题
	private TextView txtParentQuestion;
	// 父问题图片
	private NorbemexImageView imgParentQuestion;
	// 父问题折叠
	private ImageView imgParentFold;
	/** 下阶部分 **/
	// 问题的标题
	private TextView txtQuestion;
	// 问题的图片
	private NorbemexImageView imgQuestion;
	// 问题的折叠
	private ImageView imgFold;
	/** 选项部分 **/
	// 选项的内容
	private LinearLayout lyContent;
	/** 下一题按钮部分 **/
	// 上一题按钮
	private Button btnPreQuestion;
	// 当前题目位置
	private TextView txtCurrentQuestion;
	// 下一题按钮
	private Button btnNextQuestion;
	// 返回按钮
	private ImageButton btnBack;

	// 加载对话框
	private DialogUtil.DownloadingDialog loadingDialog;
	// 父问题是否折叠
	private boolean bFoldParentQuestion = false;
	// 问题是否折叠
	private boolean bFoldQuestion = false;
	// 是否有父图片
	private boolean bHasParentImg = false;
	/**
	 * Set only when the current question's own image is found in the cache; it lets a single-line
	 * question still be folded, since folding then hides the image.
	 */
	private boolean bHasImg = false;
	// 回答完成
	private int nFinishCount = 0;
	// 回答未完成
	private int unFinishCount = 0;
	// 考试时长
	private int nExamDuration = 0;
	// 图片最大宽度
	private int nImgMaxWidth = 720;

	/**
	 * Filled from the "ExamUid" intent extra in onCreate; the download runs only when it is
	 * non-empty.
	 */
	private String sExamUid = "";
	/**
	 * Index of the blank whose tab is selected; reset to 0 each time a question is loaded and
	 * updated when a tab is clicked.
	 */
	private int nCurrentTag = 0;
	// 当前题目位置
	private int nCurrentIndex;
	// 试题实体
	private ExamQuestionCsvInfo info;
	// 所有问题实体列表
	private ArrayList<ExamQuestionCsvInfo> infoList;

	// 标签控件集合
	private ArrayList<TextView> tabList;
	/**
	 * One option group per blank, in blank order, so group i matches tab i and the i-th
	 * "[%blank%]" placeholder.
	 */
	private ArrayList<LinearLayout> groupList;
	/**
	 * The visible option group; init and initAnswer read and mark only this group's children.
	 */
	private LinearLayout lyCurrentGroup;
	// 按顺序保存问题唯一标识（答卷使用）
	private ArrayList<String> questionUidList;
	/**
	 * Kept so onDestroy can cancel a download that is still running.
	 */
	private DownloadExamTask downloadTask;
	/**
	 * Local path of the downloaded paper CSV, set in doInBackground just before the download and
	 * read back when the questions are parsed.
	 */
	private String sExamPaperPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.train_exam_activity);
		// Replaces the 720 default with the screen width minus 56dp; every question image is
		// scaled against this width.
		this.nImgMaxWidth = DeviceUtil.getScreenWidth(this)
				- NorbemexAppUtil.dpTopx(this, 56);

		/** 上阶部分 **/
		// 父问题标题
		this.txtParentQuestion = (TextView) this
				.findViewById(R.id.txtParentQuestion);
		this.txtParentQuestion.setOnClickListener(this);
		// 问题的标题
		this.txtQuestion = (TextView) this.findViewById(R.id.txtQuestion);
		this.txtQuestion.setOnClickListener(this);
		// 问题图片与父问题图片
		this.imgQuestion = (NorbemexImageView) this
				.findViewById(R.id.imgQuestion);
		this.imgParentQuestion = (NorbemexImageView) this
				.findViewById(R.id.imgParentQuestion);
		// 父问题折叠
		this.imgParentFold = (ImageView) this.findViewById(R.id.imgParentFold);
		// 问题的折叠
		this.imgFold = (ImageView) this.findViewById(R.id.imgFold);
		this.imgFold.setOnClickListener(this);
		this.imgParentFold.setOnClickListener(this);

		/** 中阶部分 **/
		// 选项的内容
		this.lyContent = (LinearLayout) this.findViewById(R.id.lyContent);

		/** 下阶部分 **/
		// 上一题按钮
		this.btnPreQuestion = (Button) this.findViewById(R.id.btnPreQuestion);
		this.btnPreQuestion.setOnClickListener(this);
		// 下一题按钮
		this.btnNextQuestion = (Button) this.findViewById(R.id.btnNextQuestion);
		this.btnNextQuestion.setOnClickListener(this);
		// 当前位置
		this.txtCurrentQuestion = (TextView) this
				.findViewById(R.id.txtCurrentQuestion);
		// 返回按钮
		this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this);

		this.tabList = new ArrayList<TextView>();
		this.groupList = new ArrayList<LinearLayout>();
		// With an empty id no task is started, so the screen stays without questions.
		this.sExamUid = this.getIntent().getStringExtra("ExamUid");

		if (!this.sExamUid.equals("")) {
			// 判断异步任务是否已经存在,如果存在并且正在执行，就先取消上一个异步任务
			if (downloadTask != null
					&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
				downloadTask.cancel(false);
			}
			// 创建异步任务
			downloadTask = new DownloadExamTask();
			// 执行异步任务
			downloadTask.execute();
		}

	}

	/*
	 * 首先判断当前是否显示父试题内容
	 * 再次判断当前试题类型
	 */
	private void loadExamQuestion(final int index) {
		// Position is shown 1-based, e.g. index 0 of 12 questions shows "1/12".
		this.txtCurrentQuestion
				.setText((index + 1) + "/" + this.infoList.size());
		// Disabling the buttons at either end matches the bounds checks in onClick, so navigation
		// never steps outside infoList.
		if (index == 0) {
			this.btnPreQuestion.setEnabled(false);
		} else {
			this.btnPreQuestion.setEnabled(true);
		}
		if (index >= this.infoList.size() - 1) {
			this.btnNextQuestion.setEnabled(false);
		} else {
			this.btnNextQuestion.setEnabled(true);
			this.btnNextQuestion.setText("下一题");
		}

		// 初始化
		this.info = this.infoList.get(index);
		// The same views are reused for every question, so the options, tabs, groups, images and
		// flags left by the previous question are cleared first; image heights go to 0 so an old
		// size does not linger when the new question has no image.
		this.lyContent.removeAllViews();
		this.tabList.clear();
		this.groupList.clear(); // 初始化group列表
		this.imgParentQuestion.setImageDrawable(null);
		this.imgParentQuestion.getLayoutParams().height = 0;
		this.imgQuestion.setImageDrawable(null);
		this.imgQuestion.getLayoutParams().height = 0;
		this.imgParentFold.setVisibility(View.GONE);
		this.imgFold.setVisibility(View.GONE);
		this.nCurrentTag = 0;
		this.bHasParentImg = false;
		this.bHasImg = false;
		String sParentImgPath = "";

		// Without parent content the question itself is shown in the parent slot and the lower
		// question views are hidden; its image comes from getMediaFile and its fold flag from
		// getFoldQuestion.
		if (this.info.getParentContent().equals("")) {
			this.txtParentQuestion.setText(Html.fromHtml(this.info
					.getQuestionContent()));
			this.txtQuestion.setText("");
			this.txtQuestion.setVisibility(View.GONE);
			this.imgQuestion.setVisibility(View.GONE);

			sParentImgPath = SQLiteDBUtil.getInstance(this).getImageCachePath(
					this.info.getMediaFile());
			if (!sParentImgPath.equals("")) {
				this.bHasParentImg = true;
				Drawable drawable = Drawable.createFromPath(sParentImgPath);
				int nHeight = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = this.imgParentQuestion
						.getLayoutParams();
				// Images narrower than 640 and than the max width are scaled in proportion to a
				// 640 base; e.g. with nImgMaxWidth 912 and a 320x240 image, width = 912*320/640 =
				// 456 and height = 456*240/320 = 342. Otherwise the width is set to nImgMaxWidth
				// and the height keeps the aspect ratio.
				if (nWidth < 640 && nWidth < this.nImgMaxWidth) {
					lpParent.width = this.nImgMaxWidth * nWidth / 640;
					lpParent.height = lpParent.width * nHeight / nWidth;
				} else {
					lpParent.width = this.nImgMaxWidth;
					lpParent.height = lpParent.width * nHeight / nWidth;
				}
				this.imgParentQuestion.setImageDrawable(drawable);
				this.imgParentQuestion.setVisibility(View.VISIBLE);
			} else {
				this.imgParentQuestion.setVisibility(View.GONE);
			}

			// A folded question is shown on one line with its image hidden and the fold icon
			// shown, so the user can expand it again.
			this.bFoldParentQuestion = this.info.getFoldQuestion();
			this.txtParentQuestion.setSingleLine(this.bFoldParentQuestion);
			if (this.bFoldParentQuestion) {
				this.imgParentQuestion.setVisibility(View.GONE);
				this.imgParentFold.setVisibility(View.VISIBLE);
			}
		} else {
			// With parent content the parent text and image fill the upper slot and the question
			// text and image fill the lower slot, each sized the same way as above.
			this.txtParentQuestion.setText(Html.fromHtml(this.info
					.getParentContent()));
			this.txtQuestion.setText(Html.fromHtml(this.info
					.getQuestionContent()));
			this.txtQuestion.setVisibility(View.VISIBLE);
			this.imgQuestion.setVisibility(View.VISIBLE);

			sParentImgPath = SQLiteDBUtil.getInstance(this)
					.getImageCachePath(this.info.getParentMediaFile());
			if (!sParentImgPath.equals("")) {
				this.bHasParentImg = true;
				Drawable drawable = Drawable.createFromPath(sParentImgPath);
				int nHeight = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = this.imgParentQuestion
						.getLayoutParams();
				if (nWidth < 640 && nWidth < this.nImgMaxWidth) {
					lpParent.width = this.nImgMaxWidth * nWidth / 640;
					lpParent.height = lpParent.width * nHeight / nWidth;
				} else {
					lpParent.width = this.nImgMaxWidth;
					lpParent.height = lpParent.width * nHeight / nWidth;
				}
				this.imgParentQuestion.setImageDrawable(drawable);
				this.imgParentQuestion.setVisibility(View.VISIBLE);
			} else {
				this.imgParentQuestion.setVisibility(View.GONE);
			}

			String sImgPath = SQLiteDBUtil.getInstance(this).getImageCachePath(
					this.info.getMediaFile());
			if (!sImgPath.equals("")) {
				this.bHasImg = true;
				Drawable drawable = Drawable.createFromPath(sImgPath);
				int nHeight = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = this.imgQuestion.getLayoutParams();
				if (nWidth < 640 && nWidth < this.nImgMaxWidth) {
					lpParent.width = this.nImgMaxWidth * nWidth / 640;
					lpParent.height = lpParent.width * nHeight / nWidth;
				} else {
					lpParent.width = this.nImgMaxWidth;
					lpParent.height = lpParent.width * nHeight / nWidth;
				}
				this.imgQuestion.setImageDrawable(drawable);
				this.imgQuestion.setVisibility(View.VISIBLE);
			} else {
				this.imgQuestion.setVisibility(View.GONE);
			}

			// The parent fold flag is stored per question, and onClick copies it to neighbouring
			// questions with the same parent, so siblings show the same fold state.
			this.bFoldParentQuestion = this.info.getFoldParentQuestion();
			this.txtParentQuestion.setSingleLine(this.bFoldParentQuestion);
			if (this.bFoldParentQuestion) {
				this.imgParentQuestion.setVisibility(View.GONE);
				this.imgParentFold.setVisibility(View.VISIBLE);
			}

			this.bFoldQuestion = this.info.getFoldQuestion();
			this.txtQuestion.setSingleLine(this.bFoldQuestion);
			if (this.bFoldQuestion) {
				this.imgQuestion.setVisibility(View.GONE);
				this.imgFold.setVisibility(View.VISIBLE);
			}
		}

		// 创建标签栏
		if (this.info.getSpacesCount() > 1) {
			LinearLayout lyAllTab = new LinearLayout(this);
			LinearLayout.LayoutParams lpAllTab = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lyAllTab.setLayoutParams(lpAllTab);
			lyAllTab.setOrientation(LinearLayout.HORIZONTAL);
			lyAllTab.setGravity(Gravity.CENTER);
			this.lyContent.addView(lyAllTab);

			for (int i = 0; i < this.info.getSpacesCount(); i++) {
				TextView txtTab = (TextView) this.getLayoutInflater().inflate(
						R.layout.train_exam_activity_option_tab, null);
				LinearLayout.LayoutParams lpTab = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				txtTab.setLayoutParams(lpTab);
				// The first tab keeps the background from its layout, marking it as selected; the
				// others start gray to match the hidden groups.
				if (i != 0) {
					txtTab.setBackgroundResource(R.color.gray_C0C0C0);
				}
				txtTab.setText(String.valueOf(i + 1));
				// The tag "1".."n" is what onClick compares to find which tab was pressed.
				txtTab.setTag(String.valueOf(i + 1));
				txtTab.setOnClickListener(this);
				lyAllTab.addView(txtTab);
				this.tabList.add(txtTab);
			}
		}

		// 创建选项列表
		for (int i = 0; i < this.info.getSpacesCount(); i++) {
     
			// One vertical group per blank; only the first is visible and becomes lyCurrentGroup,
			// the rest stay GONE until their tab is chosen.
			LinearLayout lyGroup = new LinearLayout(this);
			LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lyGroup.setLayoutParams(lpGroup);
			lyGroup.setOrientation(LinearLayout.VERTICAL);
			if (i == 0) {
				this.lyCurrentGroup = lyGroup;
			} else {
				lyGroup.setVisibility(View.GONE);
			}
			this.lyContent.addView(lyGroup);
			this.groupList.add(lyGroup);

			// For single choice with several blanks, the group is tagged with that blank's stored
			// answer; the blank-filling pass below reads this tag to show the chosen letter.
			if (this.info.getQuestionType().equals("单选")) {
				if (this.info.getSpacesCount() > 1) {
					lyGroup.setTag(this.info.getAnswerList()[i]);

				}
			}

			// Options are listed in order and the first empty option string ends the list, so
			// options after an empty one are not shown.
			for (int j = 0; j < this.info.getOptionList().size(); j++) {   
				String sOption = (String) this.info.getOptionList().get(j);   
				if (sOption.equals("")) {   //为空退出
					break;
				}

				LinearLayout lyOption = (LinearLayout) this
						.getLayoutInflater().inflate(
								R.layout.train_exam_activity_option_item, null);
				LinearLayout.LayoutParams lpOption = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lpOption.topMargin = NorbemexAppUtil.dpTopx(this, 1);
				lyOption.setLayoutParams(lpOption);

				ImageView imgCheckbox = (ImageView) lyOption
						.findViewById(R.id.imgCheckbox);
				TextView txtOrder = (TextView) lyOption
						.findViewById(R.id.txtOrder);
				// Labels options A, B, C... from their index: 65 is 'A', so j = 2 gives 'C'.
				txtOrder.setText(String.valueOf((char) (j + 65)));
				TextView txtAnswer = (TextView) lyOption
						.findViewById(R.id.txtAnswer);
				txtAnswer.setText(sOption);
				lyOption.setOnClickListener(this);
				lyGroup.addView(lyOption);

				// 判断单选、多选、判断的选中状态
				if (this.info.getQuestionType().equals("单选")) {

					imgCheckbox
							.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
					// Stored single-choice answers are 1-based option numbers as strings; e.g. "3"
					// highlights the option at j = 2. With several blanks each group reads its own
					// entry i, otherwise entry 0 is used.
					if (this.info.getSpacesCount() > 1) {
						if (!this.info.getAnswerList()[i].equals("")   
								&& (Integer.parseInt(this.info.getAnswerList()[i]) - 1) == j) {

							lyOption.setBackgroundResource(R.color.blue_07b5c0);
							imgCheckbox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						}
					} else {
						if (!this.info.getAnswerList()[0].equals("")
								&& (Integer.parseInt(this.info.getAnswerList()[0]) - 1) == j) {

							lyOption.setBackgroundResource(R.color.blue_07b5c0);
							imgCheckbox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						}
					}
				} else if (this.info.getQuestionType().equals("多选")) {
					imgCheckbox
							.setBackgroundResource(R.drawable.train_exam_checkbox_normal);
					// For multiple choice, answer entry j holds j+1 when option j is chosen, e.g.
					// entry 1 = "2" selects B; the "Selected" tag records the checked state on the
					// option view.
					if (!this.info.getAnswerList()[j].equals("")
							&& (Integer.parseInt(this.info.getAnswerList()[j]) - 1) == j) {   
						// 选中初始考试修改状态
						lyOption.setBackgroundResource(R.color.blue_07b5c0);
						lyOption.setTag("Selected");
						imgCheckbox
								.setBackgroundResource(R.drawable.train_exam_checkbox_checked);
					}
				} else if (this.info.getQuestionType().equals("判断")) {
					imgCheckbox
							.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
					// True/false stores "Y" or "N" in entry 0; "Y" highlights the first option and
					// "N" the second.
					if (!this.info.getAnswerList()[0].equals("")) {
						if (this.info.getAnswerList()[0].equals("Y") && j == 0) {
							lyOption.setBackgroundResource(R.color.blue_07b5c0);
							imgCheckbox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						} else if (this.info.getAnswerList()[0].equals("N")
								&& j == 1) {
							lyOption.setBackgroundResource(R.color.blue_07b5c0);
							imgCheckbox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						}
					}
				}
			}
		}

		// Each "[%blank%]" in the question text is replaced in turn by replaceFirst, so the i-th
		// placeholder goes with group i. An answered blank shows the number from
		// StringUtil.getRoundNum plus a full-width letter, e.g. tag "2" gives getDoubleByte(1) =
		// "Ｂ"; an unanswered blank gets spaces.
		String sQuestion = this.info.getQuestionContent();

		for (int i = 0; i < this.groupList.size(); i++) {
			LinearLayout lyGroup = this.groupList.get(i);
			if (lyGroup.getTag() != null && !lyGroup.getTag().equals("")) {
				String sNewStr = this.getDoubleByte(Integer.parseInt(lyGroup
						.getTag().toString()) - 1);
				sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]",
						"<font color='blue'><u>　"
								+ StringUtil.getRoundNum(i + 1) + "　" + sNewStr
								+ "　</u></font>");
			} else {
				sQuestion = sQuestion.replaceFirst(
						"\\[\\%blank\\%\\]",
						"<font color='blue'><u>　"
								+ StringUtil.getRoundNum(i + 1) + "　　　</u></font>");
			}
		}

		// The filled-in text goes to whichever view holds the question: txtQuestion when a parent
		// exists, otherwise txtParentQuestion.
		if (this.txtQuestion.getVisibility() == View.VISIBLE) {
			this.txtQuestion.setText(Html.fromHtml(sQuestion));
		} else {
			this.txtParentQuestion.setText(Html.fromHtml(sQuestion));
		}
	}

	@Override
	public void onClick(View v) {
		// Both a fold icon and its text view toggle the same fold; tabs are told apart by their
		// tags, not their ids.
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.imgFold:
		case R.id.txtQuestion:
			if (this.bFoldQuestion) {
				this.bFoldQuestion = false;
				this.imgQuestion.setVisibility(View.VISIBLE);
				this.imgFold.setVisibility(View.GONE);
			} else {
				// Folding is allowed only when it changes something: the text spans more than one
				// line or there is an image to hide; otherwise the click does nothing.
				if (this.txtQuestion.getLineCount() != 1 || this.bHasImg) {
					this.bFoldQuestion = true;
					this.imgQuestion.setVisibility(View.GONE);
					this.imgFold.setVisibility(View.VISIBLE);
				} else {
					break;
				}
			}

			// The new fold state is saved into the question entry so reloading this question
			// restores it.
			this.info.setFoldQuestion(this.bFoldQuestion);
			this.txtQuestion.setSingleLine(this.bFoldQuestion);
			break;
		case R.id.btnNextQuestion:
			// Moving to the next or previous question reloads every view through loadExamQuestion;
			// the index checks keep it inside infoList.
			if (this.nCurrentIndex < (this.infoList.size() - 1)) { // 下一题
				this.nCurrentIndex++;
				this.loadExamQuestion(this.nCurrentIndex);

			}
			break;
		case R.id.imgParentFold:
		case R.id.txtParentQuestion:
			if (this.bFoldParentQuestion) {
				this.bFoldParentQuestion = false;
				this.imgParentQuestion.setVisibility(View.VISIBLE);
				this.imgParentFold.setVisibility(View.GONE);
			} else {
				if (this.txtParentQuestion.getLineCount() != 1
						|| this.bHasParentImg) {
					this.bFoldParentQuestion = true;
					this.imgParentQuestion.setVisibility(View.GONE);
					this.imgParentFold.setVisibility(View.VISIBLE);
				} else {
					break;
				}
			}
			// The parent fold is copied backward and forward to adjacent entries with the same
			// parent content, stopping at the first entry with a different parent, so only the
			// contiguous run sharing this parent changes.
			if (!this.info.getParentContent().equals("")) {
				this.info.setFoldParentQuestion(this.bFoldParentQuestion);
				ExamQuestionCsvInfo perInfo = null;
				for (int i = this.nCurrentIndex - 1; i >= 0; i--) {
					perInfo = this.infoList.get(i);
					if (perInfo.getParentContent().equals(
							this.info.getParentContent())) {
						perInfo.setFoldParentQuestion(this.bFoldParentQuestion);
					} else {
						break;
					}
				}
				ExamQuestionCsvInfo nextInfo = null;
				for (int i = this.nCurrentIndex + 1; i < this.infoList.size(); i++) {
					nextInfo = this.infoList.get(i);
					if (nextInfo.getParentContent().equals(
							this.info.getParentContent())) {
						nextInfo.setFoldParentQuestion(this.bFoldParentQuestion);
					} else {
						break;
					}
				}
			} else {
				// Without parent content the upper slot holds the question itself, so the state is
				// stored as the question fold, the flag loadExamQuestion reads in that branch.
				this.info.setFoldQuestion(this.bFoldParentQuestion);
			}

			this.txtParentQuestion.setSingleLine(this.bFoldParentQuestion);
			break;
		case R.id.btnPreQuestion: 
			if (this.nCurrentIndex > 0) {
				this.nCurrentIndex--;
				this.loadExamQuestion(this.nCurrentIndex);
			}
			break;
		case R.id.txtTab:
			// 切换到对应空格的选项组
			if (v.getTag() != null) {
				for (int i = 0; i < this.tabList.size(); i++) {
					TextView txtTab = this.tabList.get(i); 
					if (txtTab.getTag().equals(v.getTag())) {
						this.nCurrentTag = i;
						txtTab.setBackgroundResource(R.color.blue_07b5c0);
						this.lyCurrentGroup = this.groupList.get(i);
						this.lyCurrentGroup.setVisibility(View.VISIBLE);
					} else {
						txtTab.setBackgroundResource(R.color.gray_C0C0C0);
						this.groupList.get(i).setVisibility(View.GONE);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 根据试题答案标记选项
	 */
	public void init() {
		// Marks options from getQuestionAnswer on the current group. For single choice with
		// several blanks it first syncs each group's tag into the answer list through
		// updatetAnswerList and rebuilds the blank text the same way loadExamQuestion does.
		if (this.info.getQuestionType().equals("单选")) {
			if (this.info.getSpacesCount() > 1) {
				String sQuestion = this.info.getQuestionContent();

				for (int i = 0; i < this.groupList.size(); i++) {
					LinearLayout lyGroup = this.groupList.get(i);
					if (lyGroup.getTag() != null
							&& !lyGroup.getTag().equals("")) {
						this.info.updatetAnswerList(lyGroup.getTag().toString(), i);
						String sNewStr = this.getDoubleByte(Integer
								.parseInt(lyGroup.getTag().toString()) - 1);
						sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]",
								"<font color='blue'><u>　"
										+ StringUtil.getRoundNum(i + 1) + "　"
										+ sNewStr + "　</u></font>");
					} else {
						this.info.updatetAnswerList("", i);
						sQuestion = sQuestion.replaceFirst(
								"\\[\\%blank\\%\\]",
								"<font color='blue'><u>　"
										+ StringUtil.getRoundNum(i + 1)
										+ "　　　</u></font>");
					}
				}

				String answer = this.info.getQuestionAnswer();                 // 只取第一个字符
				for (int j = 0; j < this.lyCurrentGroup.getChildCount(); j++) {
					View vChild = this.lyCurrentGroup.getChildAt(j);
					ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);

					// Only the first character of the answer is parsed, as a 1-based option
					// number; e.g. answer "2" checks the child at j = 1.
					if ((Integer.parseInt(String.valueOf(answer.charAt(0))) - 1) == j) {
						imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						vChild.setBackgroundResource(R.color.blue_07b5c0);
					}
				}

				if (this.txtQuestion.getVisibility() == View.VISIBLE) {
					this.txtQuestion.setText(Html.fromHtml(sQuestion));
				} else {
					this.txtParentQuestion.setText(Html.fromHtml(sQuestion));
				}
			} else {
				// With a single blank the answer is a 1-based number; the matching option is
				// checked and every other option is reset to the normal look.
				for (int j = 0; j < this.lyCurrentGroup.getChildCount(); j++) {
					View vChild = this.lyCurrentGroup.getChildAt(j);
					ImageView imgCheckBox = (ImageView) vChild
							.findViewById(R.id.imgCheckbox);
					if (j == Integer.parseInt(this.info
							.getQuestionAnswer()) - 1) {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						vChild.setBackgroundResource(R.color.blue_07b5c0);
					} else {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
					}
				}
			}
		} else if (this.info.getQuestionType().equals("多选")) {
			Toast.makeText(getApplicationContext(), "this is duoxian",Toast.LENGTH_LONG).show();
			String anwser = this.info.getQuestionAnswer();
			// Multiple-choice answers are 1-based numbers separated by "|"; e.g. "1|3" checks the
			// children at 0 and 2. Empty pieces are skipped.
			for (String j : anwser.split("\\|")) {
				if (!j.equals("")) {
					Toast.makeText(getApplicationContext(), "k：" + j,
							Toast.LENGTH_LONG).show();
					View vChild = this.lyCurrentGroup.getChildAt(Integer.parseInt(j) - 1);
					ImageView imgCheckBox = (ImageView) vChild
							.findViewById(R.id.imgCheckbox);
					imgCheckBox
							.setBackgroundResource(R.drawable.train_exam_checkbox_checked);
					vChild.setBackgroundResource(R.color.blue_07b5c0);
				}
			}
		} else if (this.info.getQuestionType().equals("判断")) {
			// "Y" checks the first option and "N" the second; other options are left unchanged.
			for (int i = 0; i < this.lyCurrentGroup.getChildCount(); i++) {
				View vChild = this.lyCurrentGroup.getChildAt(i);
				ImageView imgCheckBox = (ImageView) vChild
						.findViewById(R.id.imgCheckbox);
				if (this.info.getQuestionAnswer().equals("Y") && i == 0) {
					imgCheckBox
							.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
					vChild.setBackgroundResource(R.color.blue_07b5c0);
				} else if (this.info.getQuestionAnswer().equals("N") && i == 1) {
					imgCheckBox
							.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
					vChild.setBackgroundResource(R.color.blue_07b5c0);
				}
			}
		}
	}
/*
 * 根据答案更新选项状态
 */
	public void initAnswer(final int index) {
		// Same steps as init but reads the question text by the given index, updating the answer
		// list from the group tags before redrawing the blanks.
		if (this.info.getQuestionType().equals("单选")) {
			if (this.info.getSpacesCount() > 1) {
				String sQuestion = this.infoList.get(index).getQuestionContent(); 

				for (int i = 0; i < this.groupList.size(); i++) {
					LinearLayout lyGroup = this.groupList.get(i);
					if (lyGroup.getTag() != null && !lyGroup.getTag().equals("")) {
						this.info.updatetAnswerList(lyGroup.getTag().toString(), i);
						String sNewStr = this.getDoubleByte(Integer.parseInt(lyGroup.getTag().toString()) - 1);
						sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]",
								"<font color='blue'><u>　"
										+ StringUtil.getRoundNum(i + 1) + "　"
										+ sNewStr + "　</u></font>");
					} else {
						this.info.updatetAnswerList("", i);
						sQuestion = sQuestion.replaceFirst(
								"\\[\\%blank\\%\\]",
								"<font color='blue'><u>　"
										+ StringUtil.getRoundNum(i + 1)
										+ "　　　</u></font>");
					}
				}

				for (int j = 0; j < this.lyCurrentGroup.getChildCount(); j++) {
					View vChild = this.lyCurrentGroup.getChildAt(j);
					ImageView imgCheckBox = (ImageView) vChild
							.findViewById(R.id.imgCheckbox);
					if (j == Integer.parseInt(this.info
							.getQuestionAnswer())) {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						vChild.setBackgroundResource(R.color.blue_07b5c0);
					} else {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
					}
				}

				if (this.txtQuestion.getVisibility() == View.VISIBLE) {
					this.txtQuestion.setText(Html.fromHtml(sQuestion));
				} else {
					this.txtParentQuestion.setText(Html.fromHtml(sQuestion));
				}
			} else {
				for (int j = 0; j < this.lyCurrentGroup.getChildCount(); j++) {
					View vChild = this.lyCurrentGroup.getChildAt(j);
					ImageView imgCheckBox = (ImageView) vChild
							.findViewById(R.id.imgCheckbox);
					if (j == Integer.parseInt(this.info
							.getQuestionAnswer()) - 1) {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						vChild.setBackgroundResource(R.color.blue_07b5c0);   
					} else {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
					}
				}
			}
		} else if (this.info.getQuestionType().equals("多选")) {
			//多选反选另做处理
			if (this.lyCurrentGroup.getChildAt(0).getTag() != null
					&& this.lyCurrentGroup.getChildAt(0).getTag()
							.equals("Selected")) {
				// For multiple choice this only flips the first option's tag between "Selected"
				// and empty.
				this.lyCurrentGroup.getChildAt(0).setTag("");
			} else {
				this.lyCurrentGroup.getChildAt(0).setTag("Selected");
			}
			for (int j = 0; j < this.lyCurrentGroup.getChildCount(); j++) {
				View vChild = this.lyCurrentGroup.getChildAt(j);
				ImageView imgCheckBox = (ImageView) vChild
						.findViewById(R.id.imgCheckbox);
			}
		} else if (this.info.getQuestionType().equals("判断")) {

			for (int i = 0; i < this.lyCurrentGroup.getChildCount(); i++) {
				View vChild = this.lyCurrentGroup.getChildAt(i);
				ImageView imgCheckBox = (ImageView) vChild
						.findViewById(R.id.imgCheckbox);
				if (this.info.getQuestionAnswer().equals("Y") && i == 0) {
					imgCheckBox
							.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
					vChild.setBackgroundResource(R.color.blue_07b5c0);
				} else if (this.info.getQuestionAnswer().equals("N") && i == 1) {
					imgCheckBox
							.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
					vChild.setBackgroundResource(R.color.blue_07b5c0);
				}
			}
		}
	}

	/**
	 * Runs the paper download off the UI thread. Progress values reach onProgressUpdate either as
	 * a String, which replaces the dialog message, or as an Integer from 0 to 100, which sets the
	 * progress.
	 */
	private class DownloadExamTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// The dialog's cancel listener only dismisses the dialog; it does not cancel the task.
			if (!this.isCancelled()) {

				loadingDialog = new DialogUtil.DownloadingDialog(
						ExamActivity.this);

				loadingDialog.setMessage("正在下载试题..");
				loadingDialog.show();
				loadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						});
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// The request carries the exam id, and the service URL is looked up by the request's
			// trans code; an empty URL skips the network call, leaving sResponse empty.
			paperDownloadRequest = new TrainExamDownloadPaperRequest();
			paperDownloadRequest.setExamUid(sExamUid);
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(ExamActivity.this,
					paperDownloadRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ExamActivity.this, sServiceUrl,
						paperDownloadRequest.toXMLString(ExamActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// When the first reply names a redirect URL, that URL is saved for this trans code
				// and the same request is posted again to it, so only the second reply is parsed.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ExamActivity.this,
							paperDownloadRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ExamActivity.this,
							sServiceUrl,
							paperDownloadRequest.toXMLString(ExamActivity.this));
				}
			}
			boolean bDownloadResult = false;
			paperDownloadResponse = XMLHandlerUtil
					.getTrainExamDownloadPaperResponse(sResponse);
			// The paper CSV gets a random UUID file name in the temp path, so repeated downloads
			// do not overwrite each other.
			if (paperDownloadResponse != null
					&& !paperDownloadResponse.getPaperCsvUrl().equals("")) {
				String sUrl = paperDownloadResponse.getPaperCsvUrl();
				String sExamPaperName = UUID.randomUUID().toString() + ".csv";
				String sPath = ConstantUtil.getImageTempSavePath(ExamActivity.this);
				sExamPaperPath = sPath + sExamPaperName;

				bDownloadResult = NetworkUtil.downloadFile(ExamActivity.this, sUrl,
						sPath, sExamPaperName);
			}
			if (bDownloadResult) {
				// 20 is the share of progress given to the paper itself; images fill the remaining
				// 80.
				this.publishProgress(20);
				// 读取试卷csv文件，并下载其中用到的图片
				questionUidList = new ArrayList<String>();
				// The reader fills questionUidList in paper order, the order getResultStr later
				// uses for the answer sheet.
				infoList = NorbemexFileUtil.readExamQuestionCsvInfo(
						sExamPaperPath, questionUidList);

				int mediaCount = 0; 
				ArrayList<String> mediaFileUrlList = new ArrayList<String>();
				// Collects image URLs to fetch: each non-empty question image is added, while a
				// parent image is added only if not already listed, so a parent shared by several
				// questions is fetched once.
				for (ExamQuestionCsvInfo info : infoList) {
					// 计算考试题图片和父类图片的数量
					if (!info.getMediaFile().equals("")) {
						mediaCount++;
						mediaFileUrlList.add(info.getMediaFile());
					}
					if (!info.getParentMediaFile().equals("")
							&& !mediaFileUrlList.contains(info
									.getParentMediaFile())) {
						mediaCount++;
						mediaFileUrlList.add(info.getParentMediaFile());
					}
				}
				if (mediaCount > 0) {
					// mediaCount always equals the list size, so index i walks every collected
					// URL.
					for (int i = 0; i < mediaCount; i++) {
						// 显示下载进度
						this.publishProgress("下载图片(" + (i + 1) + "/" + mediaCount
								+ ")");
						String url = mediaFileUrlList.get(i);

						String sCachePath = SQLiteDBUtil.getInstance(
								ExamActivity.this).getImageCachePath(url);
						// An image is fetched only when the cache has no path for its URL or the
						// cached file is gone; otherwise it just counts toward progress.
						if (sCachePath.equals("")
								|| !NorbemexFileUtil.fileIsExists(sCachePath)) { // 不存在
																				// 就重新下载
							String sFileName = "image_"
									+ UUID.randomUUID().toString() + "."
									+ NorbemexFileUtil.getExtensionName(url);

							sCachePath = ConstantUtil.getImageCachePath(ExamActivity.this)
									+ sFileName;
							// Each image gets up to 3 download attempts; a success is recorded in
							// the image cache so later loads find it by URL.
							int nTotalCount = 1;
							while (nTotalCount <= 3) {
								bDownloadResult = NetworkUtil.downloadFile(
										ExamActivity.this, url,
										ConstantUtil.getImageCachePath(ExamActivity.this),
										sFileName);
								if (bDownloadResult) {
									break;
								}
								nTotalCount++;
							}
							if (bDownloadResult) {
								// Progress spreads the images over 20..100; e.g. with 4 images it
								// reports 40, 60, 80 and 100.
								int nProgress = 20 + (i + 1) * 80 / mediaCount;
								this.publishProgress(nProgress);
								SQLiteDBUtil.getInstance(ExamActivity.this)
										.addImageCache(url, sCachePath, null);
							} else {
								// An image that fails all three tries stops the loop with
								// bDownloadResult false, so the whole download is reported as
								// failed.
								break;
							}
						} else {
							int nProgress = 20 + (i + 1) * 80 / mediaCount;
							this.publishProgress(nProgress);
						}
					}
				}
			}
			// True only if the paper downloaded and every missing image was fetched; a paper with
			// no images returns the CSV result.
			return bDownloadResult;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (!this.isCancelled()) {
				// Only single values are handled, matching the single-argument publishProgress
				// calls in doInBackground.
				if (values.length == 1) {
					if (values[0] instanceof String) {
						loadingDialog.setMessage(values[0]
								.toString());
					} else if (values[0] instanceof Integer) {
						loadingDialog.setProgress(Integer.parseInt(
								values[0].toString()));
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				// Any message from the server is shown whether or not the download succeeded.
				if (paperDownloadResponse != null
						&& !paperDownloadResponse.getPopMsg().equals("")) {
					Toast.makeText(ExamActivity.this,
							paperDownloadResponse.getPopMsg(), Toast.LENGTH_SHORT)
							.show();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// On success the first question is loaded and then init marks its options, an
				// order init needs because it reads lyCurrentGroup built by loadExamQuestion. On
				// failure the activity closes.
				if (result) {
					nCurrentIndex = 0;
					if (infoList.size() > 0) {
						loadExamQuestion(nCurrentIndex);
						init();
					}
				} else {
					Toast.makeText(ExamActivity.this, "下载试题失败，请稍后再试。",
							Toast.LENGTH_SHORT).show();
					ExamActivity.this.finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel, so the dialog still gets dismissed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Maps a 0-based option index to a full-width letter, e.g. 0 to "Ａ" and 9 to "Ｊ"; any index
	 * outside 0..9 gives an empty string.
	 */
	private String getDoubleByte(int tag) {
		String[] doubleBytes = new String[] { "Ａ", "Ｂ", "Ｃ", "Ｄ", "Ｅ", "Ｆ",
				"Ｇ", "Ｈ", "Ｉ", "Ｊ" };
		if (tag < 0 || tag >= doubleBytes.length) {
			return "";
		} else {
			return doubleBytes[tag];
		}
	}
/**
 * 生成答卷结果字符串
 */
	private String getResultStr() {
		// Builds CSV text with a header row and one CRLF-separated "uid,answer" row per entry in
		// questionUidList, and recounts finished and unfinished questions on each call.
		String sResult = "标识,填写结果";
		this.unFinishCount = 0;
		this.nFinishCount = 0;
		for (String sUid : this.questionUidList) {
			boolean bHasQuestion = false;
			sResult += "\r\n";
			for (int i = 0; i < this.infoList.size(); i++) {
				ExamQuestionCsvInfo info = this.infoList.get(i);
				if (info.getQuestionUid().equals(sUid)) {
					sResult += info.getQuestionUid() + ",";
					if (info.getQuestionType().equals("单选")) {
						// Single choice with several blanks joins every blank, empty ones
						// included, with "|" and drops the trailing one; e.g. answers "2", "", "1"
						// give "2||1".
						if (info.getSpacesCount() > 1) {
							for (int j = 0; j < info.getSpacesCount(); j++) {
								sResult += info.getAnswerList()[j] + "|";
							}
							sResult = sResult.substring(0, sResult.length() - 1);
						} else {
							sResult += info.getAnswerList()[0];
						}
					} else if (info.getQuestionType().equals("多选")) {
						// Multiple choice joins only non-empty entries, e.g. "1", "", "3" give
						// "1|3"; the trailing "|" is removed only if one was written.
						for (int j = 0; j < info.getAnswerList().length; j++) {
							if (!info.getAnswerList()[j].equals("")) {
								sResult += info.getAnswerList()[j] + "|";
							}
						}
						if (sResult.endsWith("|")) {
							sResult = sResult.substring(0, sResult.length() - 1);
						}
					} else if (info.getQuestionType().equals("判断")) {
						sResult += info.getAnswerList()[0];
					}

					// A question counts as finished when at least one answer entry is non-empty;
					// each matched question adds to exactly one of the two counts.
					boolean bFinish = false;
					for (int j = 0; j < info.getAnswerList().length; j++) {
						if (!info.getAnswerList()[j].equals("")) {
							this.nFinishCount++;
							bFinish = true;
							break;
						}
					}
					if (!bFinish) {
						this.unFinishCount++;
					}
					bHasQuestion = true;
					break;
				}
			}
			// A uid with no matching question still gets a row with an empty answer, so the row
			// count always equals the size of questionUidList.
			if (!bHasQuestion) {
				sResult += sUid + ",";
			}
		}
		return sResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1, result 1 is passed on to the caller before closing, and result 2
		// restarts at the first question.
		if (requestCode == 1) {
			if (resultCode == 1) {
				this.setResult(1);
				this.finish();
			}
			if (resultCode == 2) {
				this.nCurrentIndex = 0;
				this.loadExamQuestion(this.nCurrentIndex);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt doInBackground; it makes onCancelled run instead of
		// onPostExecute, so the finished task does not load questions into a destroyed screen.
		if (downloadTask != null
				&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(false);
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
		// Removes this activity from the ActivityUtil registry on every finish path, including the
		// back button and a failed download.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
