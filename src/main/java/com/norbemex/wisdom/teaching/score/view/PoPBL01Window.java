/*
 * Popup window that builds a vertical option list in code. A subclass fills the options in
 * initData, and the first show builds the view once from the title, colors, width and backgrounds
 * set before it. Each option row keeps its index in its tag; a tap passes that index to
 * onClickListener and then dismisses the window. The popup is shown on the view with id parentId,
 * looked up through the context, which must be an Activity.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 弹出选项列表：标题下排出initData给出的选项，点中一项时按位置交给onClickListener，然后关闭.
 */
public abstract class PoPBL01Window extends PopupWindow implements View.OnClickListener {

	private static final int L_MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	private static final int L_WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

	private Context context;

	// 弹出时所依附视图的ID
	private int parentId;

	// 列表背景资源
	private int backgroundRes;

	private String title;

	private int titleBGColor = Color.TRANSPARENT;

	private int itemWidth = L_MATCH_PARENT;

	private int itemBackground = 0;

	private ArrayList<PoPItemInfo> popList = new ArrayList<PoPItemInfo>();

	/**
	 * Set once the first show has built the content. Later shows reuse that view, so setters
	 * called after the first show no longer change the list.
	 */
	private boolean bMain = false;

	public PoPBL01Window(Context context, int parentId, int backgroundRes) {
		// By default the window fills the parent's width and wraps its content's height.
		this(context, parentId, backgroundRes, L_MATCH_PARENT, L_WRAP_CONTENT);
	}

	public PoPBL01Window(Context context, int parentId, int backgroundRes, int width, int height) {
		super(width, height);
		this.context = context;
		this.parentId = parentId;
		this.backgroundRes = backgroundRes;
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景时点到窗外才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 选项，icon为0时不显示图标.
	 */
	public static class PoPItemInfo {
		private int icon;
		private String text;

		public PoPItemInfo(int icon, String text) {
			this.icon = icon;
			this.text = text;
		}
	}

	/** 填写选项列表. */
	public abstract void initData(ArrayList<PoPItemInfo> popList);

	/** 选项点击，position为选项位置. */
	public void onClickListener(View v, int position) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleBGColor(int color) {
		this.titleBGColor = color;
	}

	public void setItemWidth(int width) {
		this.itemWidth = width;
	}

	public void setItemBackground(int resId) {
		this.itemBackground = resId;
	}

	public void show() {
		show(Gravity.BOTTOM);
	}

	/**
	 * 依附在parentId所指视图上弹出；列表在第一次弹出时生成.
	 */
	public void show(int gravity) {
		if (!bMain) {
			initData(popList);
			setContentView(getListView());
			bMain = true;
		}
		// The cast needs an Activity context. The parentId view only anchors showAtLocation, and
		// the gravity with zero offsets places the popup.
		View parent = ((Activity) context).findViewById(parentId);
		showAtLocation(parent, gravity, 0, 0);
	}

	private View getListView() {
		// The outer layout centers the box, so a box narrower than the window, set through
		// itemWidth, sits in the middle.
		LinearLayout ll_index = new LinearLayout(context);
		ll_index.setOrientation(LinearLayout.VERTICAL);
		ll_index.setGravity(Gravity.CENTER);

		LinearLayout ll_box = new LinearLayout(context);
		ll_box.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, L_WRAP_CONTENT));
		ll_box.setOrientation(LinearLayout.VERTICAL);
		ll_box.setBackgroundResource(backgroundRes);
		ll_index.addView(ll_box);

		if (title != null) {
			TextView tv_title = new TextView(context);
			tv_title.setLayoutParams(new LinearLayout.LayoutParams(L_MATCH_PARENT, dpToPx(45)));
			tv_title.setText(title);
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// A transparent title background gets grey text; any other title color gets white
			// text.
			tv_title.setTextColor(titleBGColor == Color.TRANSPARENT ? Color.parseColor("#676767") : Color.WHITE);
			tv_title.setBackgroundColor(titleBGColor);
			tv_title.setGravity(Gravity.CENTER);
			ll_box.addView(tv_title);
		}

		// A one-pixel divider goes before every row, including the first, which also separates the
		// title, if any, from the options.
		for (int i = 0; i < popList.size(); i++) {
			ll_box.addView(createLineView());
			ll_box.addView(createItemView(i));
		}
		return ll_index;
	}

	private View createItemView(int position) {
		PoPItemInfo info = popList.get(position);
		LinearLayout ll_item = new LinearLayout(context);
		ll_item.setLayoutParams(new LinearLayout.LayoutParams(L_MATCH_PARENT, dpToPx(50)));
		ll_item.setOrientation(LinearLayout.HORIZONTAL);
		ll_item.setGravity(Gravity.CENTER);
		if (itemBackground != 0) {
			ll_item.setBackgroundResource(itemBackground);
		}
		// 位置记在tag里，点击时取回
		ll_item.setTag(position);
		// The window handles every row click itself and reads the index back from the tag in
		// onClick.
		ll_item.setOnClickListener(this);

		if (info.icon != 0) {
			ImageView iv_icon = new ImageView(context);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30));
			lParams.setMargins(0, 0, dpToPx(10), 0);
			iv_icon.setLayoutParams(lParams);
			iv_icon.setImageResource(info.icon);
			ll_item.addView(iv_icon);
		}

		TextView tv_text = new TextView(context);
		tv_text.setText(info.text);
		tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_text.setTextColor(Color.parseColor("#333333"));
		ll_item.addView(tv_text);
		return ll_item;
	}

	private View createLineView() {
		View line = new View(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(L_MATCH_PARENT, 1));
		line.setBackgroundColor(Color.parseColor("#d9d9d9"));
		return line;
	}

	@Override
	public void onClick(View v) {
		// The tag is always the Integer set in createItemView. onClickListener runs before
		// dismiss.
		onClickListener(v, (Integer) v.getTag());
		dismiss();
	}

	private int dpToPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 45dp at density 1.5 is 67.5, which gives 68.
		return (int) (dip * scale + 0.5f);
	}
}
