/*
 * Overlays a status image, either "no network" or "no data", on an Activity's root layout near its
 * list or scroll view. The constructors capture the first child of the content frame.
 * setInitialPercent creates and inserts the ImageView once and later only shows it again; the
 * exception setters swap its background, and hideView hides it. Clicks go to the listener from
 * setOnclickListener or, failing that, to imageButton.performClick. Call setOnclickListener before
 * setInitialPercent, and setInitialPercent before either exception setter.
 */
package com.norbemex.wisdom.teaching.tool.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.DeviceUtil;

public class NorbemexLoadCommonView {
	private Context mContext;
	/**
	 * The first child of the content frame, which is the layout root set by the activity. It is
	 * cast to ViewGroup, so that root must be a ViewGroup.
	 */
	private ViewGroup rootView;
	private ImageView imageButton;

	private ImageView imageView;

	/**
	 * Read only when the image is first created, so changing it afterwards does not affect an
	 * existing image.
	 */
	private View.OnClickListener listener;

	public NorbemexLoadCommonView(Activity mContext,ImageView imageButton) {
		this.mContext = mContext;
		this.imageButton = imageButton;
		rootView = (ViewGroup) getRootView(mContext);
	}

	public void setOnclickListener(View.OnClickListener mListener) {
		listener = mListener;
	}

	public NorbemexLoadCommonView(Activity mContext) {
		this.mContext = mContext;
		rootView = (ViewGroup) getRootView(mContext);
	}

	/**
	 * 
	 * @param mCurrentPercent 相对定位距离屏幕顶部百分比距离
	 */
	public void setInitialPercent(int mCurrentPercent) {
		// Converts a whole percent to a fraction, for example 25 becomes 0.25.
		float percent = mCurrentPercent / 100.0f;
		// On a second or later call, the percent is ignored and the existing image is simply shown
		// again.
		if (imageView != null) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			int[] location;
			int topMargin;
			int height;
			// In this branch no layout params or click listener are set. If there is no ListView
			// or ScrollView child, the image is never added.
			if (rootView instanceof LinearLayout) {
				int count = ((LinearLayout) rootView).getChildCount();
				for (int i = 0; i < count; i++) {
					// In a LinearLayout the image is inserted before the first ListView or ScrollView
					// child, which shifts the later children and shows a warning toast.
					if (((LinearLayout) rootView).getChildAt(i) instanceof ListView) {
						((LinearLayout) rootView).addView(imageView, i);
						Toast.makeText(
								mContext,
								"LinearLayout 布局不能正常添加View,建议改成RelativeLayout,",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (((LinearLayout) rootView).getChildAt(i) instanceof ScrollView) {
						((LinearLayout) rootView).addView(imageView, i);
						Toast.makeText(
								mContext,
								"LinearLayout 布局不能正常添加View,建议改成RelativeLayout,",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
			if (rootView instanceof RelativeLayout) {
				int count = ((RelativeLayout) rootView).getChildCount();
				// The child count is read before addView, so the image added inside the loop is
				// not visited.
				for (int i = 0; i < count; i++) {
					if (((RelativeLayout) rootView).getChildAt(i) instanceof ListView) {
						ListView listview = (ListView) ((RelativeLayout) rootView)
								.getChildAt(i);
						location = new int[2];
						listview.getLocationOnScreen(location);
						height = DeviceUtil.getScreenHeight(mContext);
						// For a ListView, the top margin is the given fraction of the screen
						// height, for example 1920 * 0.30 = 576 px.
						topMargin = (int) (height * percent);
						((RelativeLayout) rootView).addView(imageView);
						// addView must come first, because the layout params are only present once
						// RelativeLayout has attached its defaults.
						ViewGroup.LayoutParams mPayParams = imageView.getLayoutParams();
						mPayParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						mPayParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						((RelativeLayout.LayoutParams) imageView
								.getLayoutParams()).topMargin = topMargin;
						((RelativeLayout.LayoutParams) imageView
								.getLayoutParams())
								.addRule(RelativeLayout.CENTER_HORIZONTAL);
						imageView.setLayoutParams(mPayParams);
						if (listener != null)
							imageView.setOnClickListener(listener);
						else
							imageView.setOnClickListener(new ImageOnclickListener());
					}
					if (((RelativeLayout) rootView).getChildAt(i) instanceof ScrollView) {
						ScrollView listview = (ScrollView) ((RelativeLayout) rootView)
								.getChildAt(i);
						location = new int[2];
						listview.getLocationOnScreen(location);
						height = DeviceUtil.getScreenHeight(mContext);
						((RelativeLayout) rootView).addView(imageView);
						ViewGroup.LayoutParams mPayParams = imageView.getLayoutParams();
						mPayParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						mPayParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						// For a ScrollView the percent is ignored: the image sits a quarter of the
						// way from the scroll view's top to the screen bottom. For example, a
						// screen height of 1920 and a top of 200 give 1720/4+200 = 630.
						topMargin = ((height - location[1]) / 4)
								+ location[1];
						((RelativeLayout.LayoutParams) imageView
								.getLayoutParams()).topMargin = topMargin;
						((RelativeLayout.LayoutParams) imageView
								.getLayoutParams())
								.addRule(RelativeLayout.CENTER_HORIZONTAL);
						imageView.setLayoutParams(mPayParams);
						if (listener != null)
							imageView.setOnClickListener(listener);
						else
							imageView.setOnClickListener(new ImageOnclickListener());
					}
				}
			}
		}
	}

	/**
	 * Returns the on-screen x and y plus the width and height from measuring with UNSPECIFIED
	 * specs. That is the size the view asks for, not its laid-out size, and the call re-measures
	 * v.
	 */
	public int[] getLocation(final View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();
		return loc;

	}

	public void setNetWorkException() {
		// imageView exists only after setInitialPercent, so calling this earlier throws
		// NullPointerException. The image stays clickable here so that a tap can retry, whereas
		// setSourceException turns clicking off.
		imageView.setBackgroundResource(R.drawable.common_no_network);
		imageView.setVisibility(View.VISIBLE);
		imageView.setClickable(true);
	}

	public void setSourceException() {
		imageView.setBackgroundResource(R.drawable.common_no_data);
		imageView.setVisibility(View.VISIBLE);
		imageView.setClickable(false);
	}

	public void startAnimtion() {

	}

	public void stopAnimtion() {

	}

	public void hideView() {
		if (imageView != null)
			imageView.setVisibility(View.GONE);
	}

	private static View getRootView(Activity context) {
		// android.R.id.content is the frame that holds the activity's content, so this must run
		// after setContentView.
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	public class ImageOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Does nothing when the one-argument constructor was used, since imageButton is then
			// null.
			if (imageButton != null)
				imageButton.performClick();
		}

	}
}
