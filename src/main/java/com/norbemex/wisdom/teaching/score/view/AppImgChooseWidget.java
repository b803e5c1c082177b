/*
 * Builds image cells sized to fit three across the screen and lets the user pick up to three of
 * them in order, badging each pick with its rank. createView registers a cell under its position
 * in shared maps. onClick toggles a cell's selected flag, adds or removes its number badge and
 * renumbers the other picks. getChooseBitmap then reads back a selected bitmap. The renumbering
 * loop and getChooseBitmap both expect positions to run 0, 1, 2 in creation order.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppImgChooseWidget extends AppBaseWidget implements View.OnClickListener {
	Activity activity;
	private int imgWidth;
	private int imgHeight;

	private int viewWidth;
	private int viewHeight;

	/**
	 * Rank the next selection will get. It starts at 1, and the check in onClick lets it reach at
	 * most 4, so at most three cells are picked at once.
	 */
	private int tvnNum = 1;
	private ArrayList<Bitmap> list = new ArrayList<Bitmap>();
	/**
	 * Selected flag per position, seeded false by createImageView. onClick, changeNumState and
	 * getChooseBitmap unbox it, so a position must be created before it is clicked or queried.
	 */
	private Map<Integer, Boolean> numMap = new HashMap<Integer, Boolean>();
	private Map<Integer, RelativeLayout> rlMap = new HashMap<Integer, RelativeLayout>();
	private Map<Integer, View> tvMap = new HashMap<Integer, View>();

	private boolean isRun = true;

	public AppImgChooseWidget(Context context, int imgWidth, int imgHeight) {
		super(context);
		activity = (Activity) context;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.cleanAll();
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public View createView(Bitmap bitmap, int position) {

		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Three cells with four 10dp gaps: on a 1080px screen at density 3, (1080 - 4*30) / 3 =
		// 320px wide. The height keeps the imgWidth:imgHeight ratio.
		viewWidth = (screenWidth - dipToPx(10) * 4) / 3;
		viewHeight = viewWidth * imgHeight / imgWidth;

		RelativeLayout rl_index = new RelativeLayout(context);
		lParams = new LinearLayout.LayoutParams(viewWidth, viewHeight);
		lParams.setMargins(dipToPx(10), 0, 0, 0);
		rl_index.setLayoutParams(lParams);
		rl_index.addView(createImageView(bitmap, position));
		rlMap.put(position, rl_index);
		list.add(bitmap);
		return rl_index;
	}

	private ImageView createImageView(Bitmap bitmap, int position) {
		ImageView imageView = new ImageView(context);
		// The image is inset 2dp so the cell's pressed background, set on selection, shows around
		// it.
		rParams = new RelativeLayout.LayoutParams(viewWidth - dipToPx(4), viewHeight - dipToPx(4));

		rParams.setMargins(dipToPx(2), dipToPx(2), 0, 0);
		imageView.setLayoutParams(rParams);
		imageView.setImageBitmap(bitmap);
		imageView.setTag(position);
		numMap.put(position, false);
		imageView.setBackgroundResource(R.drawable.image_choose_view_bg);
		imageView.setOnClickListener(this);
		return imageView;
	}

	private View createNumView(int tvnNum) {
		TextView tv_num = new TextView(context);
		rParams = new RelativeLayout.LayoutParams(dipToPx(20), dipToPx(20));

		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tv_num.setLayoutParams(rParams);
		tv_num.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		tv_num.setPadding(0, 0, dipToPx(1), -dipToPx(1));
		tv_num.setText(tvnNum + "");
		tv_num.setTextColor(Color.parseColor("#ffffff"));
		tv_num.setBackgroundResource(R.drawable.image_choose_view_on_icon);
		return tv_num;
	}

	private int dipToPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		if (isRun) {

			int num = (Integer) v.getTag();
			RelativeLayout rl_index = rlMap.get(num);

			if (rl_index != null) {
				// Deselect: drop the badge, then shift down every still-selected rank above the
				// removed one. For example, with picks ranked 1, 2, 3, removing 2 turns 3 into 2,
				// and tvnNum goes from 4 to 3.
				if (numMap.get(num)) {
					changeNumState(num);
					rl_index.removeView(tvMap.get(num));
					rl_index.setBackgroundDrawable(null);
					TextView view = (TextView) tvMap.get(num);
					int nowNum = Integer.valueOf(view.getText().toString());
					// renumber the remaining selections that came after the removed one
					for (int i = 0; i < numMap.size(); i++) {
						TextView view2 = (TextView) tvMap.get(i);
						if (view2 != null) {
							int nowNum2 = Integer.valueOf(view2.getText().toString());
							if (nowNum2 > nowNum) {
								if (numMap.get(i)) {
									view2.setText((nowNum2 - 1) + "");
								}
							}
						}
					}
					tvnNum--;
				} else {
					// Select only while fewer than three cells are picked; any further tap on an
					// unselected cell is ignored.
					if (tvnNum <= 3) {
						changeNumState(num);
						TextView view = (TextView) createNumView(tvnNum);
						rl_index.addView(view);
						rl_index.setTag(view.getText().toString());
						rl_index.setBackgroundResource(R.drawable.image_choose_view_press);
						tvMap.put(num, view);
						tvnNum++;
					}
				}
			}
		}
	}

	private boolean changeNumState(int num) {
		if (!numMap.get(num)) {
			numMap.put(num, true);
		} else {
			numMap.put(num, false);
		}
		return numMap.get(num);
	}

	public Bitmap getChooseBitmap(int num) {

		return numMap.get(num) ? list.get(num) : null;
	}

	public void cleanAll() {
		list.clear();
		numMap.clear();
		rlMap.clear();
		tvMap.clear();
	}

}
