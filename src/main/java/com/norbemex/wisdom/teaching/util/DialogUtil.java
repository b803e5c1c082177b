/*
 * Groups the app's custom dialogs as static nested classes of one holder. Each builds its content
 * from a layout resource in onCreate, which the platform runs the first time the dialog is shown
 * or created, and then sizes its window from the host Activity's display metrics. Most setters
 * follow one pattern: store the value in a field and, if the view already exists, push it to the
 * view at once, while onCreate applies whatever was stored earlier. That lets callers configure a
 * dialog before or after show(). CommonDialog.setCommonDialog and VoteDialog.setVoteDialog keep no
 * state and touch only views that exist, so they take effect only once onCreate has run. Every
 * onCreate reads the display through an Activity cast from the constructor's Context, so each
 * dialog needs an Activity as its context.
 */
package com.norbemex.wisdom.teaching.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.PageBrowser;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.widget.NorbemexImageView;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;
import com.norbemex.wisdom.teaching.widget.NorbemexProgressBar;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no state of its own and only serves as the enclosing namespace; each dialog below is
 * created directly through its own constructor.
 */
public class DialogUtil {

	/**
	 * Full-screen dialog that hosts the view of a NorbemexWheelViewHelper. The context passed to any
	 * constructor must be an Activity, because onCreate casts it to read the screen size.
	 */
	public static class TeachCourseDialog extends AlertDialog {
		/**
		 * Supplies the view placed in the wheelview container. It may arrive before or after
		 * onCreate, and whichever of the two runs second performs the addView.
		 */
		private NorbemexWheelViewHelper wheelHelper;
		/**
		 * The container from the layout. It is null until onCreate, and setWheelHelper uses that
		 * null to tell whether the view tree exists yet.
		 */
		private LinearLayout wheelview;
		private Context mContext = null;

		public TeachCourseDialog(Context context) {
			super(context);
			mContext = context;
		}
		 
		public TeachCourseDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}
		
		public TeachCourseDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}
	 
		
		@Override

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.norbemex_wheel_view_bg);
			
			wheelview = (LinearLayout) findViewById(R.id.wheelview);
			// A helper set before the dialog was shown has its view attached here; otherwise
			// setWheelHelper attaches it later, when the container already exists.
			if (wheelHelper != null) {
				wheelview.addView(wheelHelper.getView(),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			// The window attributes get the full display size, e.g. 1080 by 1920 pixels on such a
			// screen, so the wheel background covers the whole screen; the cast relies on mContext
			// being an Activity.
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels;

			lp.height = dm.heightPixels;
		}

		public void setWheelHelper(NorbemexWheelViewHelper wheelHelper) {
			// Always stores the helper, but adds its view right away only when onCreate has
			// already found the container. A helper set before show is therefore added once, by
			// onCreate.
			this.wheelHelper = wheelHelper;
			if (wheelview != null) {
				wheelview.addView(wheelHelper.getView(),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * 通用的Dialog
	 * 
	 */
	public static class CommonDialog extends AlertDialog {

		private TextView txtTitle;
		private TextView txtMessage;
		private Button btnAction1;
		private Button btnAction2;
		/**
		 * The host Activity, cast in every constructor, so a context that is not an Activity fails
		 * with ClassCastException at construction rather than at show.
		 */
		private Activity activity;

		public CommonDialog(Context context) {
			super(context);
			activity = (Activity) context;
		}

		public CommonDialog(Context context, int theme) {
			super(context, theme);
			activity = (Activity) context;
		}

		public CommonDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			activity = (Activity) context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.common_dialog);

			// These four views stay null until onCreate, and both setCommonDialog overloads skip
			// any null view, so calling them before the dialog is shown has no effect.
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtMessage = (TextView) findViewById(R.id.txtMessage);
			btnAction1 = (Button) findViewById(R.id.btnAction1);
			btnAction2 = (Button) findViewById(R.id.btnAction2);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width is four fifths of the display width with integer division, e.g. 1080 * 4 / 5 =
			// 864 pixels, or 1081 * 4 / 5 = 864 after dropping the .8. The height keeps the
			// window's default.
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);
		}
		
		/**
		 * 需要交互的对话框（单按钮）
		 * 
		 * @param title
		 *            标题
		 * @param message
		 *            信息
		 * @param text
		 *            按钮显示文字
		 * @param action
		 *            按钮动作
		 * @param param
		 *            按钮动作参数
		 */
		public void setCommonDialog(String title, String message, String text,
				String action, String param) {

			if (txtTitle != null) {
				// Title, message and button text are parsed as HTML, so markup such as bold tags
				// is rendered, and a literal less-than sign has to be escaped.
				txtTitle.setText(Html.fromHtml(title));
			}

			if (txtMessage != null) {
				txtMessage.setText(Html.fromHtml(message));
			}

			if (btnAction1 != null) {
				btnAction1.setText(Html.fromHtml(text));
				// The click behaviour comes from the action string: close, back or open_url. param
				// is used only by open_url, as the address handed to PageBrowser.
				btnAction1.setOnClickListener(new ActionOnClickListener(action,
						param));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnAction1
						.getLayoutParams();
				// With the second button hidden, the first needs no right margin, so it is zeroed.
				// The two-button overload sets the margin back to the half-margin dimension.
				lp.rightMargin = 0;
				btnAction1.setLayoutParams(lp);
			}

			if (btnAction2 != null) {
				// GONE rather than INVISIBLE, so the hidden button takes no space in the row.
				btnAction2.setVisibility(View.GONE);
			}
		}

		/**
		 * 需要交互的对话框
		 * 
		 * @param title
		 *            标题
		 * @param message
		 *            信息
		 * @param text1
		 *            按钮1显示文字
		 * @param action1
		 *            按钮1动作
		 * @param param1
		 *            按钮1动作参数
		 * @param text2
		 *            按钮2显示文字
		 * @param action2
		 *            按钮2动作
		 * @param param2
		 *            按钮2动作参数
		 */
		public void setCommonDialog(String title, String message, String text1,
				String action1, String param1, String text2, String action2,
				String param2) {

			if (txtTitle != null) {
				txtTitle.setText(Html.fromHtml(title));
			}

			if (txtMessage != null) {
				txtMessage.setText(Html.fromHtml(message));
			}

			if (btnAction1 != null) {
				btnAction1.setText(Html.fromHtml(text1));
				btnAction1.setOnClickListener(new ActionOnClickListener(action1,
						param1));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnAction1
						.getLayoutParams();
				// A gap of the ListViewHalfMargin dimension, converted to pixels, separates the
				// two buttons. It also undoes a zero margin left by an earlier single-button call
				// on the same dialog.
				lp.rightMargin = activity.getResources().getDimensionPixelSize(
						R.dimen.ListViewHalfMargin);
				btnAction1.setLayoutParams(lp);
			}

			if (btnAction2 != null) {
				btnAction2.setText(Html.fromHtml(text2));
				btnAction2.setOnClickListener(new ActionOnClickListener(action2,
						param2));
				// Made visible explicitly because an earlier single-button call on this dialog may
				// have set it to GONE.
				btnAction2.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Maps a button's action string to what its click does. As an inner class it can call the
		 * enclosing dialog's dismiss() and use its activity.
		 */
		private class ActionOnClickListener implements
				android.view.View.OnClickListener {

			private String action;
			private String param;

			public ActionOnClickListener(String action, String param) {
				this.action = action;
				this.param = param;
			}

			@Override
			public void onClick(View v) {
				// action is compared by calling equals on itself, so it must not be null. An
				// action other than close, back or open_url makes the click do nothing.
				if (action.equals("close")) {
					dismiss();
				} else if (action.equals("back")) {
					dismiss();
					if (activity != null) {
						try {
							if (ActivityUtil.getInstance().getActivityCount() > 1) {
								activity.finish();
							}
						} catch (Exception e) {
						}
					}
				} else if (action.equals("open_url")) {
					// open_url does not call dismiss. It finishes the host under the same count
					// check, then starts PageBrowser with param as the PAGE_URL extra. An
					// exception at any step is caught and ignored, and the steps after it are
					// skipped.
					if (activity != null) {
						try {
							if (ActivityUtil.getInstance().getActivityCount() > 1) {
								activity.finish();
							}
							Intent browser = new Intent(activity,
									PageBrowser.class);
							browser.putExtra("PAGE_URL", param);
							// Starting an activity after finish() on the host still works, because
							// finish only marks the host for removal.
							activity.startActivity(browser);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Progress dialog with one message line and a ProgressBar. Message, progress and maximum are
	 * kept in fields, so they can be set before show and are applied again in onCreate.
	 */
	public static class DownloadingDialog extends AlertDialog {
		ProgressBar progressBar;
		private TextView txtMessage;
		/**
		 * An empty message means none was set, and onCreate then keeps the layout's own text.
		 */
		private String message = "";
		private int progress = 0;
		/**
		 * Defaults to 100, so progress values read as percentages unless setProgressMax changes
		 * the scale.
		 */
		private int progressMax = 100;
		private Context mContext = null;

		public DownloadingDialog(Context context) {
			super(context);
			mContext = context;
		}

		public DownloadingDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public DownloadingDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.downloading_dialog);

			txtMessage = (TextView) findViewById(R.id.txtMessage);
			if (!message.equals("")) {
				txtMessage.setText(message);
			}

			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setProgress(progress);
			progressBar.setMax(progressMax);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// Four fifths of the display width, centred, e.g. 864 of 1080 pixels.
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);
		}

		/**
		 * Takes a String, so a String argument binds here rather than to the inherited
		 * CharSequence setMessage. Unlike onCreate, it writes the text even when it is empty, so
		 * after show setMessage("") blanks the line.
		 */
		public void setMessage(String message) {
			this.message = message;
			if (txtMessage != null) {
				txtMessage.setText(message);
			}
		}

		/**
		 * Returns the stored value, which follows every setProgress call. It is not read back from
		 * the bar.
		 */
		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}
		}

		public void setProgressMax(int pMax) {
			// Kept in progressMax and pushed to the bar when the bar exists; otherwise onCreate
			// applies it.
			this.progressMax = pMax;
			if (progressBar != null) {
				progressBar.setMax(progressMax);
			}
		}
	}

	/**
	 * Two-button confirmation dialog whose title, message and both click handlers can be set
	 * before or after show. A button whose listener was never set gets a null listener, so
	 * clicking it does nothing. The dialog closes only through what the listeners themselves do.
	 */
	public static class ConfirmDialog extends AlertDialog {
		private TextView txtTitle;
		private TextView txtMessage;
		private Button btnOk;
		private Button btnCancel;
		/**
		 * Empty strings mark the title and message as unset, and onCreate then leaves the layout's
		 * texts.
		 */
		private String title = "";
		private String message = "";
		private View.OnClickListener mOkClickListener = null;
		private View.OnClickListener mCancelClickListener = null;
		private Context mContext;

		public ConfirmDialog(Context context) {
			super(context);
			mContext = context;
		}

		public ConfirmDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public ConfirmDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.confirm_dialog);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			if (!title.equals("")) {
				txtTitle.setText(title);
			}

			txtMessage = (TextView) findViewById(R.id.txtMessage);
			if (!message.equals("")) {
				txtMessage.setText(message);
			}

			btnOk = (Button) findViewById(R.id.btnOk);
			// Listeners stored by the setters before show are attached here. They may be null.
			btnOk.setOnClickListener(mOkClickListener);

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(mCancelClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// Width is four fifths of the display, centred, e.g. 864 of 1080 pixels.
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);
		}

		/**
		 * 设置显示的标题
		 * 
		 * @param title
		 *            要设置的标题
		 */
		public void setTitle(String title) {
			// Takes a String, so it overloads the CharSequence setTitle inherited from
			// AlertDialog. A call with a String argument resolves here and writes into the
			// layout's own title view, not the platform title.
			this.title = title;
			if (txtTitle != null) {
				txtTitle.setText(title);
			}
		}

		/**
		 * 设置显示的信息
		 * 
		 * @param message
		 *            要设置的信息
		 */
		public void setMessage(String message) {
			this.message = message;
			if (txtMessage != null) {
				txtMessage.setText(message);
			}
		}

		/**
		 * 设置“确定”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setOkClickListener(View.OnClickListener listener) {
			// Kept so onCreate can attach it if the button does not exist yet. When the button
			// does exist, it gets the listener immediately.
			mOkClickListener = listener;
			if (btnOk != null) {
				btnOk.setOnClickListener(mOkClickListener);
			}
		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {
			mCancelClickListener = listener;
			if (btnCancel != null) {
				btnCancel.setOnClickListener(mCancelClickListener);
			}
		}
	}

	/**
	 * 带验证码的确认框
	 */
	public static class ExchangeConfirmDialog extends Dialog {
		private TextView txtTitle;
		private TextView txtMessage;
		/**
		 * Input for the verification code, exposed through getEditText; it is null before
		 * onCreate.
		 */
		private EditText edtVNCode;
		private Button btnSendVNCode;
		private Button btnOk;
		private Button btnCancel;
		private LinearLayout lyVNCode;
		private String title = "";
		private String message = "";
		/**
		 * When true, the verification-code row is hidden. It is false by default, so the row shows
		 * unless setIgnoreVncode(true) is called.
		 */
		private boolean ignoreVncode = false;
		private View.OnClickListener mSendVNCodeClickListener = null;
		private View.OnClickListener mOkClickListener = null;
		private View.OnClickListener mCancelClickListener = null;
		private Context mContext;

		public ExchangeConfirmDialog(Context context) {
			super(context);
			mContext = context;
		}

		public ExchangeConfirmDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public ExchangeConfirmDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Extends Dialog rather than AlertDialog but follows the same pattern: stored texts,
			// row visibility and listeners are applied here once the layout exists.
			setContentView(R.layout.exchange_confirm_dialog);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			if (!title.equals("")) {
				txtTitle.setText(title);
			}

			txtMessage = (TextView) findViewById(R.id.txtMessage);
			if (!message.equals("")) {
				txtMessage.setText(message);
			}
			lyVNCode = (LinearLayout) findViewById(R.id.lyVNCode);
			// Visibility is set in both branches, so the row matches the flag whatever the layout
			// declares.
			if (ignoreVncode) {
				lyVNCode.setVisibility(View.GONE);
			} else {
				lyVNCode.setVisibility(View.VISIBLE);
			}

			edtVNCode = (EditText) findViewById(R.id.edtVNCode);

			btnSendVNCode = (Button) findViewById(R.id.btnSendVNCode);
			btnSendVNCode.setOnClickListener(mSendVNCodeClickListener);

			btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setOnClickListener(mOkClickListener);

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(mCancelClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// Width is four fifths of the display, centred.
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);
		}

		/**
		 * 设置显示的标题
		 * 
		 * @param title
		 *            要设置的标题
		 */
		public void setTitle(String title) {
			this.title = title;
			if (txtTitle != null) {
				txtTitle.setText(title);
			}
		}

		/**
		 * 设置显示的信息
		 * 
		 * @param message
		 *            要设置的信息
		 */
		public void setMessage(String message) {
			this.message = message;
			if (txtMessage != null) {
				txtMessage.setText(message);
			}
		}

		public boolean getIgnoreVncode() {
			return ignoreVncode;
		}

		/**
		 * 设置是否掩藏验证码部分
		 * 
		 * @param ignore
		 *            要设置的掩藏标志
		 */
		public void setIgnoreVncode(boolean ignore) {
			// Acts only when the flag changes; an equal value leaves both the field and the row
			// untouched. Before onCreate only the field changes, and onCreate applies it.
			if (ignoreVncode != ignore) {
				ignoreVncode = ignore;
				if (lyVNCode != null) {
					if (ignoreVncode) {
						lyVNCode.setVisibility(View.GONE);
					} else {
						lyVNCode.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		public EditText getEditText() {
			// Returns the live input view, from which callers read the entered code. It is null
			// before the dialog is created.
			return edtVNCode;
		}

		public Button getButton() {
			// Returns the send-code button itself, so callers can change more than its listener.
			// It is null before onCreate.
			return btnSendVNCode;
		}

		/**
		 * 设置“获取验证码”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setSendVNCodeClickListener(View.OnClickListener listener) {
			mSendVNCodeClickListener = listener;
			// If the button does not exist yet, onCreate attaches the stored listener instead.
			if (btnSendVNCode != null) {
				btnSendVNCode.setOnClickListener(mSendVNCodeClickListener);
			}

		}

		/**
		 * 设置“确定”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setOkClickListener(View.OnClickListener listener) {
			mOkClickListener = listener;
			if (btnOk != null) {
				btnOk.setOnClickListener(mOkClickListener);
			}
		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {
			mCancelClickListener = listener;
			if (btnCancel != null) {
				btnCancel.setOnClickListener(mCancelClickListener);
			}
		}
	}

	/**
	 * 评分对话框
	 */
	public static class VoteDialog extends AlertDialog {
		private TextView txtTitle;
		private RatingBar ratingBar;
		float currentRating = 0;
		private TextView txtMessage;
		private Button btnAction1;
		private Button btnAction2;
		private View.OnClickListener mOkClickListener = null;
		private View.OnClickListener mCancelClickListener = null;
		/**
		 * Cast from the context in every constructor, so a context that is not an Activity fails
		 * at construction.
		 */
		private Activity activity;

		public VoteDialog(Context context) {
			super(context);
			activity = (Activity) context;
		}

		public VoteDialog(Context context, int theme) {
			super(context, theme);
			activity = (Activity) context;
		}

		public VoteDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			activity = (Activity) context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.vote_dialog);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtMessage = (TextView) findViewById(R.id.txtMessage);
			btnAction1 = (Button) findViewById(R.id.btnAction1);
			btnAction2 = (Button) findViewById(R.id.btnAction2);
			ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
			// The bar starts at one star, matching the floor of 1 that setVoteDialog enforces.
			ratingBar.setRating(1);
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A transparent window background leaves only the layout's own drawing visible.
			window.setBackgroundDrawableResource(R.color.transparent_00000000);
			lp.width = dm.widthPixels * 4 / 5;
			// Alpha 0.8 makes the whole window, content included, 80 percent opaque.
			lp.alpha = 0.8F;
			window.setGravity(Gravity.CENTER);
		}

		/**
		 * Works only after onCreate, since it touches only views that exist. It wires the rating
		 * floor and attaches whatever listeners are stored at the moment of the call.
		 */
		public void setVoteDialog() {

			if (ratingBar != null) {
				ratingBar
						.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							public void onRatingChanged(RatingBar ratingBar,
									float rating, boolean fromUser) {
								// Any rating under 1, e.g. the user dragging to 0, is set back to
								// 1. If that setRating fires the listener again with 1, the value
								// passes the check and nothing more happens.
								if (rating < 1)
									ratingBar.setRating(1);
							}
						});
				ratingBar.setVisibility(View.VISIBLE);
			}

			if (btnAction1 != null) {
				// In this dialog btnAction1 is the cancel button and btnAction2 the OK button, and
				// the two listener setters below update the matching one.
				btnAction1.setOnClickListener(mCancelClickListener);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnAction1
						.getLayoutParams();
				lp.rightMargin = activity.getResources().getDimensionPixelSize(
						R.dimen.ListViewHalfMargin);
				btnAction1.setLayoutParams(lp);
			}

			if (btnAction2 != null) {

				btnAction2.setOnClickListener(mOkClickListener);
				btnAction2.setVisibility(View.VISIBLE);
			}

		}

		public String getRatingNum() {

			// Turns the float rating into text and keeps only its first character, e.g. 3.0 gives
			// "3.0" and then "3", and 4.5 gives "4". ratingBar is assigned in onCreate, so this
			// must be called after the dialog has been created.
			return (ratingBar.getRating() + "").substring(0, 1);
		}

		/**
		 * 设置“确定”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setOkClickListener(View.OnClickListener listener) {
			mOkClickListener = listener;
			if (btnAction2 != null) {
				btnAction2.setOnClickListener(mOkClickListener);
			}

		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {

			mCancelClickListener = listener;
			if (btnAction1 != null) {
				btnAction1.setOnClickListener(mCancelClickListener);
			}

		}
	}

	/**
	 * Single-button notice dialog. The message is rendered as HTML, while the title is shown as
	 * plain text.
	 */
	public static class TipDialog extends AlertDialog {
		private TextView txtTitle;
		private TextView txtMessage;
		private Button btnOk;
		private String title = "";
		private String message = "";
		private View.OnClickListener mOkClickListener = null;
		private Context mContext;

		public TipDialog(Context context) {
			super(context);
			mContext = context;
		}

		public TipDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public TipDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tip_dialog);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			if (!title.equals("")) {
				txtTitle.setText(title);
			}

			txtMessage = (TextView) findViewById(R.id.txtMessage);
			if (!message.equals("")) {
				// The stored message is parsed as HTML only when shown; the field itself keeps the
				// raw string.
				txtMessage.setText(Html.fromHtml(message));
			}

			btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setOnClickListener(mOkClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);
		}

		public void setTitle(String title) {
			this.title = title;
			if (txtTitle != null) {
				txtTitle.setText(title);
			}
		}

		public String getMessage() {
			// Returns the raw stored string, markup included, not the rendered text.
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
			if (txtMessage != null) {
				txtMessage.setText(Html.fromHtml(message));
			}
		}

		public void setOkClickListener(View.OnClickListener listener) {
			mOkClickListener = listener;
			if (btnOk != null) {
				btnOk.setOnClickListener(mOkClickListener);
			}
		}
	}

	/**
	 * Behaves like TeachCourseDialog: a full-screen window whose container hosts the view of a
	 * NorbemexWheelViewHelper, attached either in onCreate or in setWheelHelper, whichever runs
	 * once the container exists.
	 */
	public static class WheelViewDialog extends AlertDialog {
		private NorbemexWheelViewHelper wheelHelper;
		private LinearLayout wheelview;
		private Context mContext = null;

		public WheelViewDialog(Context context) {
			super(context);
			mContext = context;
		}
		 
		public WheelViewDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}
		
		public WheelViewDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}
	 
		
		@Override

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.norbemex_wheel_view_bg);
			
			wheelview = (LinearLayout) findViewById(R.id.wheelview);
			if (wheelHelper != null) {
				wheelview.addView(wheelHelper.getView(),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// Full display width and height, e.g. 1080 by 1920 pixels, with no gravity change.
			lp.width = dm.widthPixels;

			lp.height = dm.heightPixels;
		}

		public void setWheelHelper(NorbemexWheelViewHelper wheelHelper) {
			// Needs a non-null helper once the container exists, since getView is then called on
			// it directly.
			this.wheelHelper = wheelHelper;
			if (wheelview != null) {
				wheelview.addView(wheelHelper.getView(),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
		}
	}

	/**
	 * Upgrade prompt with a detail text, two buttons and a NorbemexProgressBar. Every displayed
	 * property is kept in an m-prefixed field and applied again in onCreate, so a caller can
	 * reshape the dialog before or after show.
	 */
	public static class UpgradeDialog extends AlertDialog {
		private TextView txtUpgradeDetail;
		private NorbemexProgressBar pbDownloadProgress;
		private Button btnOk;
		private Button btnCancel;
		private View.OnClickListener mOkClickListener = null;
		private View.OnClickListener mCancelClickListener = null;
		private String mUpgradeDetail = "";
		private String mOkButtonText = "";
		private String mCancelButtonText = "";
		private String mProgressText = "";
		/**
		 * The progress bar starts hidden. setProgressBarVisibility takes a View visibility
		 * constant such as View.VISIBLE.
		 */
		private int mVisible = View.GONE;
		private int mProgress = 0;
		/**
		 * Zero means no maximum was set, and onCreate then keeps the bar's layout maximum.
		 */
		private int mProgressMax = 0;
		/**
		 * Enabled state of the cancel button only; the OK button's state is not managed here.
		 */
		private boolean mEnabled = true;
		private Context mContext = null;

		public UpgradeDialog(Context context) {
			super(context);
			mContext = context;
		}

		public UpgradeDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public UpgradeDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.upgrade_dialog);

			btnOk = (Button) findViewById(R.id.btnDownloadNow);
			btnOk.setOnClickListener(mOkClickListener);
			// Empty button texts mean unset, so the layout's labels remain.
			if (!mOkButtonText.equals("")) {
				btnOk.setText(mOkButtonText);
			}

			btnCancel = (Button) findViewById(R.id.btnDealLater);
			if (!mCancelButtonText.equals("")) {
				btnCancel.setText(mCancelButtonText);
			}
			btnCancel.setOnClickListener(mCancelClickListener);
			// The cancel listener is attached whether or not the button is enabled. A disabled
			// button ignores clicks until setCancelButtonEnabled(true).
			btnCancel.setEnabled(mEnabled);

			txtUpgradeDetail = (TextView) findViewById(R.id.txtUpgradeDetail);
			// The detail text is always set, even when empty, and is parsed as HTML.
			txtUpgradeDetail.setText(Html.fromHtml(mUpgradeDetail));

			pbDownloadProgress = (NorbemexProgressBar) findViewById(R.id.pbDownloadProgress);
			pbDownloadProgress.setVisibility(mVisible);
			pbDownloadProgress.setText(mProgressText);
			// A maximum set before onCreate is applied here, before the progress, so the
			// progress is not clamped to the layout's maximum.
			if (mProgressMax > 0) {
				pbDownloadProgress.setMax(mProgressMax);
			}
			pbDownloadProgress.setProgress(mProgress);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels * 4 / 5;
			// Fixed window size of four fifths of the width by two thirds of the height, e.g. 864
			// by 1280 pixels on a 1080 by 1920 display.
			lp.height = dm.heightPixels * 2 / 3;
			window.setGravity(Gravity.CENTER);
		}

		public void setUpgradeDetail(String detail) {
			mUpgradeDetail = detail;
			if (txtUpgradeDetail != null) {
				txtUpgradeDetail.setText(Html.fromHtml(mUpgradeDetail));
			}
		}

		public void setProgressBarVisibility(int visible) {
			mVisible = visible;
			if (pbDownloadProgress != null) {
				pbDownloadProgress.setVisibility(mVisible);
			}
		}

		public void setProgressText(String text) {
			mProgressText = text;
			if (pbDownloadProgress != null) {
				pbDownloadProgress.setText(mProgressText);
			}
		}

		public void setProgress(int progress) {
			mProgress = progress;
			if (pbDownloadProgress != null) {
				pbDownloadProgress.setProgress(mProgress);
			}
		}

		public int getProgressMax() {
			// After onCreate this returns the bar's own maximum, which is the layout value when
			// none was set. Before onCreate it returns the stored value, 0 if never set.
			if (pbDownloadProgress != null) {
				return pbDownloadProgress.getMax();
			} else {
				return mProgressMax;
			}
		}

		public void setProgressMax(int max) {
			mProgressMax = max;
			if (pbDownloadProgress != null) {
				pbDownloadProgress.setMax(mProgressMax);
			}
		}

		public String getOkButtonText() {
			// Before onCreate this returns "" even after setOkButtonText, because it reads the
			// button and not mOkButtonText.
			if (btnOk != null) {
				return btnOk.getText().toString();
			} else {
				return "";
			}
		}

		public void setOkButtonText(String text) {
			mOkButtonText = text;
			if (btnOk != null) {
				btnOk.setText(mOkButtonText);
			}
		}

		public void setCancelButtonText(String text) {
			mCancelButtonText = text;
			if (btnCancel != null) {
				btnCancel.setText(mCancelButtonText);
			}
		}

		public void setCancelButtonEnabled(boolean enabled) {
			// Stored so onCreate can apply it; only the cancel button can be disabled this way.
			mEnabled = enabled;
			if (btnCancel != null) {
				btnCancel.setEnabled(mEnabled);
			}
		}

		/**
		 * 设置“确定”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setOkClickListener(View.OnClickListener listener) {
			mOkClickListener = listener;
			if (btnOk != null) {
				btnOk.setOnClickListener(mOkClickListener);
			}
		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {
			mCancelClickListener = listener;
			if (btnCancel != null) {
				btnCancel.setOnClickListener(mCancelClickListener);
			}
		}
	}

	/**
	 * Full-width action sheet pinned to the bottom of the screen, with three option buttons and a
	 * cancel button. Each button's listener is stored and attached either in onCreate or at once
	 * when the button exists.
	 */
	public static class TrainTxtDialog extends AlertDialog {
		private Button btnMyTrainResult;
		private Button btnThemeResult;
		private Button btnTrainExplain;
		private Button btnCancel;
		private Context mContext = null;
		private View.OnClickListener mTrainResultClickListener = null;
		private View.OnClickListener mThemeResultClickListener = null;
		private View.OnClickListener mTrainExplainClickListener = null;
		private View.OnClickListener mCanceClickListener = null;

		public TrainTxtDialog(Context context) {
			super(context);
			mContext = context;
		}

		public TrainTxtDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public TrainTxtDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.train_detail_dialog);

			btnMyTrainResult = (Button) findViewById(R.id.btnMyTrainResult);
			btnMyTrainResult.setOnClickListener(mTrainResultClickListener);

			btnThemeResult = (Button) findViewById(R.id.btnThemeResult);
			btnThemeResult.setOnClickListener(mThemeResultClickListener);

			btnTrainExplain = (Button) findViewById(R.id.btnTrainExplain);
			btnTrainExplain.setOnClickListener(mTrainExplainClickListener);

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(mCanceClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels;
			// Full display width with BOTTOM | CENTER_HORIZONTAL gravity, so the window sits along
			// the bottom edge. The height comes from the layout.
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}

		/**
		 * 设置“我的培训详情”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setMyTrainResultClickListener(View.OnClickListener listener) {
			mTrainResultClickListener = listener;
			if (btnMyTrainResult != null) {
				btnMyTrainResult.setOnClickListener(mTrainResultClickListener);
			}
		}

		/**
		 * 设置“主题培训详情”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setThemeResultClickListener(View.OnClickListener listener) {
			mThemeResultClickListener = listener;
			if (btnThemeResult != null) {
				btnThemeResult.setOnClickListener(mThemeResultClickListener);
			}
		}

		/**
		 * 设置“培训说明”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setTrainExplainClickListener(View.OnClickListener listener) {
			mTrainExplainClickListener = listener;
			if (btnTrainExplain != null) {
				btnTrainExplain.setOnClickListener(mTrainExplainClickListener);
			}
		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {
			mCanceClickListener = listener;
			if (btnCancel != null) {
				btnCancel.setOnClickListener(mCanceClickListener);
			}
		}

	}

	/**
	 * Bottom action sheet with take-photo, local-photo and cancel buttons, built the same way as
	 * TrainTxtDialog.
	 */
	public static class SetHeadDialog extends AlertDialog {
		private Button btnTakePhoto;
		private Button btnLocalPhoto;
		private Button btnCancel;
		private Context mContext = null;
		private View.OnClickListener mTakePhotoClickListener = null;
		private View.OnClickListener mLocalPhotoClickListener = null;
		private View.OnClickListener mCanceClickListener = null;

		public SetHeadDialog(Context context) {
			super(context);
			mContext = context;
		}

		public SetHeadDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public SetHeadDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.set_head_dialog);

			btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
			btnTakePhoto.setOnClickListener(mTakePhotoClickListener);

			btnLocalPhoto = (Button) findViewById(R.id.btnLocalPhoto);
			btnLocalPhoto.setOnClickListener(mLocalPhotoClickListener);

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(mCanceClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels;
			// Full width along the bottom edge of the screen, like the other action sheets here.
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}

		/**
		 * 设置“拍照”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setTakePhotoClickListener(View.OnClickListener listener) {
			mTakePhotoClickListener = listener;
			if (btnTakePhoto != null) {
				btnTakePhoto.setOnClickListener(mTakePhotoClickListener);
			}
		}

		/**
		 * 设置“从相册获取”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setLocalPhotoClickListener(View.OnClickListener listener) {
			mLocalPhotoClickListener = listener;
			if (btnLocalPhoto != null) {
				btnLocalPhoto.setOnClickListener(mLocalPhotoClickListener);
			}
		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {
			mCanceClickListener = listener;
			if (btnCancel != null) {
				btnCancel.setOnClickListener(mCanceClickListener);
			}
		}

	}

	/**
	 * Bottom action sheet with five buttons, each with a stored listener, so it can be configured
	 * before show.
	 */
	public static class AddNoticeDialog extends AlertDialog {
		private Button btnMessageSendButton;
		private Button btnText;
		private Button btnTakePhoto;
		private Button btnLocalPhoto;
		private Button btnCancel;
		private Context mContext = null;
		private View.OnClickListener mTextClickListener = null;
		private View.OnClickListener mTakePhotoClickListener = null;
		private View.OnClickListener mLocalPhotoClickListener = null;
		private View.OnClickListener mCanceClickListener = null;
		private View.OnClickListener mSendMessageClickListener = null;

		public AddNoticeDialog(Context context) {
			super(context);
			mContext = context;
		}

		public AddNoticeDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public AddNoticeDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.add_notice_dialog);

			btnText = (Button) findViewById(R.id.btnText);
			btnText.setOnClickListener(mTextClickListener);

			btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
			btnTakePhoto.setOnClickListener(mTakePhotoClickListener);

			btnLocalPhoto = (Button) findViewById(R.id.btnLocalPhoto);
			btnLocalPhoto.setOnClickListener(mLocalPhotoClickListener);

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(mCanceClickListener);

			// The field name differs from the view id btnMessageSend. setSendMessageClickListener
			// updates this same button.
			btnMessageSendButton = (Button) findViewById(R.id.btnMessageSend);
			btnMessageSendButton
					.setOnClickListener(mSendMessageClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels;
			// Full width along the bottom edge; the height comes from the layout.
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}

		/**
		 * 设置“文本”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setTextClickListener(View.OnClickListener listener) {
			this.mTextClickListener = listener;
			if (this.btnText != null) {
				this.btnText.setOnClickListener(this.mTextClickListener);
			}
		}

		/**
		 * 设置“拍照”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setTakePhotoClickListener(View.OnClickListener listener) {
			this.mTakePhotoClickListener = listener;
			if (this.btnTakePhoto != null) {
				this.btnTakePhoto.setOnClickListener(this.mTakePhotoClickListener);
			}
		}

		/**
		 * 设置“从相册获取”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setLocalPhotoClickListener(View.OnClickListener listener) {
			this.mLocalPhotoClickListener = listener;
			if (this.btnLocalPhoto != null) {
				this.btnLocalPhoto
						.setOnClickListener(this.mLocalPhotoClickListener);
			}
		}

		/**
		 * 设置“发送”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setSendMessageClickListener(View.OnClickListener listener) {
			this.mSendMessageClickListener = listener;
			if (this.btnMessageSendButton != null) {
				this.btnMessageSendButton
						.setOnClickListener(this.mSendMessageClickListener);
			}
		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {
			this.mCanceClickListener = listener;
			if (this.btnCancel != null) {
				this.btnCancel.setOnClickListener(this.mCanceClickListener);
			}
		}
	}

	/**
	 * Loading dialog with an animated image and a text line. The one-argument and theme
	 * constructors inflate the layout. With the cancelable constructor, view, txt1 and img1 stay
	 * null.
	 */
	public static class LoadingDialog extends AlertDialog {
		private TextView txt1;
		private ImageView img1;
		/**
		 * Used in onCreate both for the display metrics, through an Activity cast, and for loading
		 * the animation drawable.
		 */
		private Context mContext = null;
		private View view;

		public LoadingDialog(Context context) {
			super(context);
			mContext = context;
			// Inflated here without a parent, so txt1 exists before show and setText works any
			// time after construction.
			view = LayoutInflater.from(context).inflate(
					R.layout.loading_dialog, null);
			txt1 = (TextView) view.findViewById(R.id.txt1);
			img1 = (ImageView) view.findViewById(R.id.img1);
		}

		public LoadingDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
			view = LayoutInflater.from(context).inflate(
					R.layout.loading_dialog, null);
			txt1 = (TextView) view.findViewById(R.id.txt1);
			img1 = (ImageView) view.findViewById(R.id.img1);
		}

		public LoadingDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Uses the view inflated by the constructor instead of a layout id.
			setContentView(view);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);

			// The animation resource becomes the image background and is then started explicitly.
			// The cast to AnimationDrawable holds only if that resource inflates to one.
			img1.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.anim.small_load_anim));
			AnimationDrawable adLoading = (AnimationDrawable) (img1
					.getBackground());
			adLoading.start();
		}

		public void setText(String text) {
			// Changes only the text view. No field remembers the text, since with these
			// constructors the view already exists before show.
			if (this.txt1 != null) {
				this.txt1.setText(text);
			}
		}
	}

	/**
	 * Result dialog with an HTML message, a clickable image, a share button and two back buttons
	 * that share one listener. Its views are exposed through getters, so callers can change them
	 * directly after onCreate.
	 */
	public static class ShakeWinPrizeDialog extends AlertDialog {
		private TextView txtMessage;
		private NorbemexImageView imgAdPic;
		/**
		 * Button row exposed by getLinearLayout; this class only looks it up and leaves its
		 * content alone.
		 */
		private LinearLayout lyButton;
		private Button btnBack1;
		private Button btnShare;
		private Button btnBack2;
		private String message = "";
		private View.OnClickListener mShareClickListener = null;
		private View.OnClickListener mBackClickListener = null;
		private View.OnClickListener mImageClickListener = null;
		private Context mContext = null;

		public ShakeWinPrizeDialog(Context context) {
			super(context);
			mContext = context;
		}

		public ShakeWinPrizeDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public ShakeWinPrizeDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shake_winprize_dialog);

			txtMessage = (TextView) findViewById(R.id.txtMessage);
			if (!message.equals("")) {
				// Only a non-empty stored message replaces the layout's text, and it is parsed as
				// HTML.
				txtMessage.setText(Html.fromHtml(message));
			}

			imgAdPic = (NorbemexImageView) findViewById(R.id.imgAdPic);
			imgAdPic.setOnClickListener(mImageClickListener);

			btnBack1 = (Button) findViewById(R.id.btnBack1);
			btnBack1.setOnClickListener(mBackClickListener);

			lyButton = (LinearLayout) findViewById(R.id.lyButton);

			btnShare = (Button) findViewById(R.id.btnShare);
			btnShare.setOnClickListener(mShareClickListener);

			btnBack2 = (Button) findViewById(R.id.btnBack2);
			// The same back listener goes to both btnBack1 and btnBack2, so both close or navigate
			// the same way.
			btnBack2.setOnClickListener(mBackClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);
		}

		/**
		 * 设置显示的信息
		 * 
		 * @param message
		 *            要设置的信息
		 */
		public void setMessage(String message) { 
			this.message = message;
			if (txtMessage != null) {
				txtMessage.setText(Html.fromHtml(message));
			}
		}

		public TextView getTextView() {
			// These getters return the live views, each null until onCreate has run.
			return txtMessage;
		}

		public LinearLayout getLinearLayout() {
			return lyButton;
		}

		public Button getButton() {
			return btnBack1;
		}

		public NorbemexImageView getNorbemexImageView() {
			return imgAdPic;
		}

		/**
		 * 设置“分享”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setShareClickListener(View.OnClickListener listener) {
			mShareClickListener = listener;
			if (btnShare != null) {
				btnShare.setOnClickListener(mShareClickListener);
			}
		}

		/**
		 * 设置“返回”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setBackClickListener(View.OnClickListener listener) {
			mBackClickListener = listener;
			// Updates both back buttons, each only if it already exists.
			if (btnBack1 != null) {
				btnBack1.setOnClickListener(mBackClickListener);
			}
			if (btnBack2 != null) {
				btnBack2.setOnClickListener(mBackClickListener);
			}
		}

		/**
		 * 设置“图片”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setImageClickListener(View.OnClickListener listener) {
			mImageClickListener = listener;
			if (imgAdPic != null) {
				imgAdPic.setOnClickListener(mImageClickListener);
			}
		}
	}

	/**
	 * 微课评分
	 */
	public static class WeiKeConfirmDialog extends AlertDialog {
		private TextView txtTitle;
		private RatingBar weikeratingdailog;
		private Button btnOk; 
		private Button btnCancel;
		private String title = "";
		private View.OnClickListener mOkClickListener = null;
		private View.OnClickListener mCancelClickListener = null;
		/**
		 * Holds the last value returned by getVoteGrade and is rewritten on every call.
		 */
		private int grade = 0;
		private Context mContext;

		public WeiKeConfirmDialog(Context context) {
			super(context);
			mContext = context;
		}

		public WeiKeConfirmDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public WeiKeConfirmDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.weike_vote_dialog);

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			weikeratingdailog = (RatingBar) findViewById(R.id.weikeratingdailog);

			// A title set before show replaces the layout's text only when it is non-empty.
			if (!title.equals("")) {
				txtTitle.setText(title);
			}

			btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setOnClickListener(mOkClickListener);

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(mCancelClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);
		}

		/**
		 * 设置显示的标题
		 * 
		 * @param title
		 *            要设置的标题
		 */
		public void setTitle(String title) {
			this.title = title;
			if (txtTitle != null) {
				txtTitle.setText(title);
			}
		}

		/**
		 * 设置“确定”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setOkClickListener(View.OnClickListener listener) {
			mOkClickListener = listener;
			if (btnOk != null) {
				btnOk.setOnClickListener(mOkClickListener);
			}
		}

		/**
		 * 设置“取消”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setCancelClickListener(View.OnClickListener listener) {
			mCancelClickListener = listener;
			if (btnCancel != null) {
				btnCancel.setOnClickListener(mCancelClickListener);
			}
		}

		/**
		 * 返回用户评分值
		 */
		public int getVoteGrade() {

			// Casting the float rating to int truncates, e.g. 3.5 stars gives 3. weikeratingdailog
			// is found in onCreate, so this must run after the dialog is created.
			grade = (int) weikeratingdailog.getRating();

			return grade;
		}
	}

	/**
	 * 兑奖未领取
	 */
	public static class NotReceivePrizeDialog extends AlertDialog {
		private TextView txtTitle;
		private NorbemexListView lvPrize;
		private ImageButton btnHelp;
		private Button btnOk;
		private String title = "";
		private NorbemexListViewAdapter adapterPrize;
		private ArrayList<HashMap<String, Object>> prizeItemList;
		private View.OnClickListener mOkClickListener = null;
		private NorbemexListView.OnButtonClickListener mButtonClickListener = null;
		/**
		 * Package-private, like url; both are read by the help button's listener.
		 */
		Context mContext = null;
		/**
		 * Read when the help button is clicked, not when it is wired, so setUrl works before or
		 * after show. It is empty by default.
		 */
		String url = "";

		public NotReceivePrizeDialog(Context context) {
			super(context);
			mContext = context;
		}

		public NotReceivePrizeDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public NotReceivePrizeDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.not_receive_prize_dialog);

			btnHelp = (ImageButton) findViewById(R.id.btnHelp);
			// Opens CommonWebViewActivity with url under the weburl extra; the dialog itself stays
			// open.
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browser = new Intent(mContext,
							CommonWebViewActivity.class);
					browser.putExtra("weburl", url);
					// mContext is an Activity, since onCreate casts it, so starting an activity
					// from it needs no new-task flag.
					mContext.startActivity(browser);
				}
			});

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			if (!title.equals("")) {
				txtTitle.setText(title);
			}

			lvPrize = (NorbemexListView) findViewById(R.id.lvPrize);

			// Created empty if no list was set, so the adapter always receives a non-null list.
			if (prizeItemList == null) {
				prizeItemList = new ArrayList<HashMap<String, Object>>();
			}
			// The adapter is built once, over the list object held at this moment.
			adapterPrize = new NorbemexListViewAdapter(mContext, lvPrize,
					prizeItemList);
			lvPrize.setAdapter(adapterPrize);
			lvPrize.setInset(false);
			lvPrize.setOnButtonClickListener(mButtonClickListener);

			btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setOnClickListener(mOkClickListener);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels * 4 / 5;
			// Fixed size of four fifths of the width by half the height, e.g. 864 by 960 pixels on
			// a 1080 by 1920 display. The multiplication by 1 runs before the division by 2, so
			// the factor does not round to 0.
			lp.height = dm.heightPixels * 1 / 2;
			window.setGravity(Gravity.CENTER);
		}

		/**
		 * 设置显示的标题
		 * 
		 * @param title
		 *            要设置的标题
		 */
		public void setTitle(String title) {
			this.title = title;
			if (txtTitle != null) {
				txtTitle.setText(title);
			}
		}

		/**
		 * 帮助页面
		 * 
		 * @param url
		 *            帮助页面地址
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		public ArrayList<HashMap<String, Object>> getNotReceivePrizeItemList() {
			// Returns the same list object the dialog keeps, first creating and keeping an empty
			// one if none exists.
			if (prizeItemList == null) {
				prizeItemList = new ArrayList<HashMap<String, Object>>();
			}
			return prizeItemList;
		}

		public void setNotReceivePrizeItemList(
				ArrayList<HashMap<String, Object>> prizeItemList) {
			// A null argument is ignored and the current list stays. Otherwise the field is
			// replaced and, after onCreate, the adapter is told its data changed.
			if (prizeItemList != null) {
				this.prizeItemList = prizeItemList;
				if (adapterPrize != null) {
					adapterPrize.notifyDataSetChanged();
				}
			}
		}

		/**
		 * 设置“确定”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setOkClickListener(View.OnClickListener listener) {
			mOkClickListener = listener;
			if (btnOk != null) {
				btnOk.setOnClickListener(mOkClickListener);
			}
		}

		/**
		 * 设置列表项按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setOnButtonClickListener(NorbemexListView.OnButtonClickListener listener) {
			// Listener for buttons inside list rows, handed to the NorbemexListView. It is stored
			// so onCreate can attach it if the list does not exist yet.
			mButtonClickListener = listener;
			if (lvPrize != null) {
				lvPrize.setOnButtonClickListener(mButtonClickListener);
			}
		}

	}

	/**
	 * 幸运大转盘
	 */

	public static class RotaryTableDialog extends AlertDialog {

		private TextView txtMessage;
		private String message = "";
		private Button btnBack;
		private LinearLayout lyBox;
		private View.OnClickListener mBackClickListener = null;
		private Context mContext = null;

		public RotaryTableDialog(Context context) {
			super(context);
			mContext = context;
		}

		public RotaryTableDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public RotaryTableDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.rotary_table_dialog);

			txtMessage = (TextView) findViewById(R.id.txtMessage);
			// A scrolling movement method lets a long message scroll inside its own TextView.
			txtMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
			if (!message.equals("")) {
				txtMessage.setText(Html.fromHtml(message));
			}

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(mBackClickListener);

			// Looked up only to be returned by getLinearLayout, for callers to fill after
			// onCreate.
			lyBox = (LinearLayout) findViewById(R.id.lyBox);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			lp.width = dm.widthPixels * 4 / 5;
			window.setGravity(Gravity.CENTER);

		}

		public void setMessage(String message) { 
			// Before onCreate the string is only stored, and onCreate renders it if it is
			// non-empty. After onCreate it is rendered as HTML at once.
			this.message = message;
			if (txtMessage != null) {
				txtMessage.setText(Html.fromHtml(message));
			}
		}

		public LinearLayout getLinearLayout() {
			return lyBox;
		}

		/**
		 * 设置“返回”按钮的事件监听
		 * 
		 * @param listener
		 *            要设置的事件监听
		 */
		public void setBackClickListener(View.OnClickListener listener) {
			mBackClickListener = listener;
			if (btnBack != null) {
				btnBack.setOnClickListener(mBackClickListener);
			}
		}

	}

}
