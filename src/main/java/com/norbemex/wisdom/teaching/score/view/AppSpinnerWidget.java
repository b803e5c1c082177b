/*
 * Drop-down picker built in code. getSpinnerView makes a trigger row showing the current choice,
 * and tapping it opens this PopupWindow holding a scrollable list of the given strings. Picking a
 * row copies its string into the trigger, dismisses the popup and passes the value to the
 * listener. One onClick serves both: the trigger carries the tag "index", and list rows carry
 * their array index. getSpinnerView must run before a row is picked, since setVaule and getVaule
 * use the TextView it creates.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;

public class AppSpinnerWidget extends PopupWindow implements View.OnClickListener {

	private Context context;

	/**
	 * Choices shown. It must hold at least one entry, as the trigger starts on list[0].
	 */
	private String[] list;

	/**
	 * Resource id of a view in the hosting Activity that anchors the popup, so the context must be
	 * that Activity.
	 */
	private int parentId;

	private LinearLayout.LayoutParams lParams;
	private RelativeLayout.LayoutParams rParams;

	private static final int L_MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	private static final int L_WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

	TextView tv_content;

	OnValueChangeListener onValueChangeListener;

	/**
	 * Set once the list content is built, so repeated show calls reuse it.
	 */
	private boolean bMain = false;

	public AppSpinnerWidget(Context context, int id, String[] list) {
		super(L_WRAP_CONTENT, L_WRAP_CONTENT);
		this.context = context;
		this.parentId = id;
		this.list = list;
		setOutsideTouchable(true);
		// With the background drawable set below, these let a touch outside the popup dismiss it.
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.image_choose_view_press));

	}

	public void show() {
		show(Gravity.CENTER, 0, 0);
	}

	public void show(int mode) {
		show(mode, 0, 0);
	}

	public void show(int mode, int x, int y) {

		if (!bMain) {
			setContentView(getListView());
			bMain = !bMain;
		}

		View parent = ((Activity) context).findViewById(parentId);
		this.showAtLocation(parent, mode, x, y);
		// The listener returns true, so the anchor view consumes every touch it receives from then
		// on.
		parent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public View getSpinnerView() {

		LinearLayout ll_index = new LinearLayout(context);
		lParams = new LinearLayout.LayoutParams(L_WRAP_CONTENT, L_WRAP_CONTENT);
		ll_index.setLayoutParams(lParams);
		ll_index.setOrientation(LinearLayout.HORIZONTAL);
		ll_index.setPadding(dipToPx(10), 0, dipToPx(10), 0);
		ll_index.setBackgroundResource(R.drawable.image_choose_view_press);
		ll_index.setGravity(Gravity.CENTER_VERTICAL);
		ll_index.setTag("index");
		ll_index.setOnClickListener(this);

		tv_content = new TextView(context);
		tv_content.setText(list[0]);
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_content.setTextColor(Color.parseColor("#e23f52"));
		ll_index.addView(tv_content);

		ImageView iv_icon = new ImageView(context);
		lParams =
				new LinearLayout.LayoutParams(dipToPx(15), L_WRAP_CONTENT);
		lParams.setMargins(dipToPx(5), 0, 0, 0);
		iv_icon.setLayoutParams(lParams);
		iv_icon.setImageResource(R.drawable.spinner_arrow_bottom_icon);
		iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ll_index.addView(iv_icon);

		return ll_index;
	}

	public View getListView() {
		LinearLayout ll_index = new LinearLayout(context);
		// The list is capped at 300dp tall; the ScrollView inside scrolls longer lists.
		lParams = new LinearLayout.LayoutParams(L_WRAP_CONTENT, dipToPx(300));
		ll_index.setLayoutParams(lParams);
		ll_index.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollView = new ScrollView(context);
		lParams = new LinearLayout.LayoutParams(L_WRAP_CONTENT, L_WRAP_CONTENT);
		scrollView.setLayoutParams(lParams);
		ll_index.addView(scrollView);

		LinearLayout ll_box = new LinearLayout(context);
		lParams = new LinearLayout.LayoutParams(L_WRAP_CONTENT, L_WRAP_CONTENT);
		ll_box.setLayoutParams(lParams);
		ll_box.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(ll_box);

		TextView tv_text = new TextView(context);
		tv_text.setText("你好的");
		for (int i = 0; i < list.length; i++) {
			ll_box.addView(createItemView(i));
			ll_box.addView(createLineView());
		}

		return ll_index;
	}

	private View createItemView(int id) {
		TextView tv_value = new TextView(context);

		WindowManager wm =
				(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		// Row width is 547/720 of the screen width, for example 547px on a 720px screen or 820px
		// on a 1080px screen.
		lParams = new LinearLayout.LayoutParams(width * 547 / 720, dipToPx(50));
		lParams.setMargins(dipToPx(10), 0, 0, 0);
		tv_value.setLayoutParams(lParams);
		tv_value.setText(list[id]);
		tv_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		// onClick parses this index tag back to find the chosen string.
		tv_value.setTag(id);
		tv_value.setOnClickListener(this);
		tv_value.setTextColor(Color.parseColor("#676767"));
		tv_value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		return tv_value;
	}

	private View createLineView() {
		TextView tv_line = new TextView(context);
		lParams = new LinearLayout.LayoutParams(L_MATCH_PARENT, 1);
		tv_line.setLayoutParams(lParams);
		tv_line.setBackgroundColor(Color.parseColor("#a9a9a9"));
		return tv_line;
	}

	private void setVaule(int id) {
		tv_content.setText(list[id]);
	}

	public String getVaule() {
		return tv_content.getText().toString();
	}

	private int dipToPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Item tags are Integers, so toString followed by Integer.valueOf recovers the index.
		String tag = v.getTag().toString();
		if (tag.equals("index")) {
			this.show();
		} else {
			int id = Integer.valueOf(tag);
			setVaule(id);
			this.dismiss();
			// The listener is optional and gets the new text after the popup has closed.
			if (onValueChangeListener != null)
				onValueChangeListener.onChange(getVaule());
		}
	}

	public void setOnvalueChngeListener(OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	public static interface OnValueChangeListener {
		public void onChange(String obj);
	}
}
