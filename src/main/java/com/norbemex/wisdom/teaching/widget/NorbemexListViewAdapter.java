/*
 * Builds one Android row view at a time from a list of string-keyed maps, where each map is one
 * row and the keys it holds decide the layout, which widgets appear and how they look. getView
 * picks one of four builders by style and divider key, and each builder reads the map at that
 * position and, where it sets a background, asks getBackgroundResource for a first, last, single
 * or middle look. Remote icons come from ImageDownloader by URL; the ImageView is tagged with that
 * URL so that onDownloadComplete can later find it in the list view and swap in the finished
 * drawable. The map list is shared with the caller and changed in place by the state setters, and
 * observers registered here hear of changes only when notifyDataSetChanged is called.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds one row view per item from a list of string-keyed maps; which keys are present decides
 * which parts of the row are shown. It is not an android.widget.Adapter, but keeps its own
 * observable so a NorbemexListView can register for change notifications.
 */
public class NorbemexListViewAdapter implements ImageDownloader.OnDownloadCompleteListener {

	/**
	 * Observers registered here are told of changes only through the notifyDataSetChanged methods;
	 * the state setters below change the list without notifying.
	 */
	private DataSetObservable mDataSetObservable = new DataSetObservable();

	/**
	 * Held by reference, so changes the caller makes to this list or its maps show up on the next
	 * getView. getCount and every per-position method assume it is non-null and the position is in
	 * range.
	 */
	private ArrayList<HashMap<String, Object>> mItemList;
	private LayoutInflater mInflater;
	private NorbemexListView mListView;
	private Context mContext;

	/**
	 * Created in each constructor with this adapter as its completion listener, so finished
	 * downloads come back through onDownloadComplete.
	 */
	private ImageDownloader imageDownloader;

	/**
	 * Only kept here and passed on to the downloader; this class never reads it for anything else.
	 */
	private String mCacheTime;

	/**
	 * Leaves the downloader's cache time as the downloader itself sets it; use the four-argument
	 * constructor or setCacheTime to give one.
	 */
	public NorbemexListViewAdapter(Context context, NorbemexListView listView,
			ArrayList<HashMap<String, Object>> itemList) {
		mContext = context;
		mListView = listView;
		mItemList = itemList;

		mInflater = LayoutInflater.from(context);

		this.imageDownloader = new ImageDownloader(context);
		this.imageDownloader.setOnDownloadCompleteListener(this);
	}

	/**
	 * Same as the other constructor, but the cache time reaches the downloader before the listener
	 * is set and before any row is built.
	 */
	public NorbemexListViewAdapter(Context context, NorbemexListView listView,
			ArrayList<HashMap<String, Object>> itemList, String cacheTime) {
		mContext = context;
		mListView = listView;
		mItemList = itemList;

		mInflater = LayoutInflater.from(context);

		mCacheTime = cacheTime;

		imageDownloader = new ImageDownloader(context);
		imageDownloader.setCacheTime(mCacheTime);
		imageDownloader.setOnDownloadCompleteListener(this);
	}

	/**
	 * Null or empty values are ignored, so an earlier cache time stays in force.
	 */
	public void setCacheTime(String cacheTime) {
		if (cacheTime != null && !cacheTime.equals("")) {
			mCacheTime = cacheTime;
			imageDownloader.setCacheTime(mCacheTime);
		}
	}

	/**
	 * Counts every map, dividers included, so the position tests in getBackgroundResource treat a
	 * divider as a row like any other.
	 */
	public int getCount() {
		return mItemList.size();
	}

	/**
	 * Parses the string form of each "check" value, so Boolean.TRUE and "TRUE" both count while
	 * "yes" does not. For example, rows holding true, "TRUE", false and no key give 2. A null or
	 * empty list gives 0.
	 */
	public int getSelectCount() {
		int nSelectCount = 0;

		if (mItemList != null && mItemList.size() > 0) {
			for (int i = 0; i < mItemList.size(); i++) {
				if (mItemList.get(i).get("check") != null) {
					if (Boolean.parseBoolean(mItemList.get(i).get("check")
							.toString()) == true) {
						nSelectCount++;
					}
				}
			}
		}

		return nSelectCount;
	}

	/**
	 * Any non-null "divider" value makes the row a divider, even an empty string; getView uses the
	 * same test to pick the divider layout.
	 */
	public boolean isDivider(int position) {
		return mItemList.get(position).get("divider") != null;
	}

	/**
	 * Checkbox rows are the ones that carry a "check" key at all, whatever its value.
	 */
	public boolean isShowCheckBox(int position) {
		return mItemList.get(position).get("check") != null;
	}

	public boolean isShowRadioButton(int position) {
		return mItemList.get(position).get("radio") != null;
	}

	public boolean isShowButton(int position) {
		return mItemList.get(position).get("button") != null;
	}

	/**
	 * Only rows that already carry "check" are changed, so this cannot turn a plain row into a
	 * checkbox row. The stored Boolean is read back through toString when the row is rebuilt.
	 */
	public void setCheckBoxState(int position, boolean state) {
		if (mItemList.get(position).get("check") != null) {
			mItemList.get(position).put("check", state);
		}
	}

	/**
	 * Sets only this row; other radio rows keep their state, so keeping one choice at a time is up
	 * to the caller.
	 */
	public void setRadioButtonState(int position, boolean state) {
		if (mItemList.get(position).get("radio") != null) {
			mItemList.get(position).put("radio", state);
		}
	}

	/**
	 * Shorthand for the clickable, selector-based background.
	 */
	private int getBackgroundResource(boolean inset, int position,
			boolean divider) {
		return getBackgroundResource(inset, position, divider, true);
	}

	/**
	 * Picks a divider or item background family, then a shape by position when inset: single when
	 * the list has one row, first at 0, last at getCount()-1, otherwise middle; without inset it
	 * is always middle. The clickable flag then picks a selector or a static drawable. Example:
	 * inset, item, clickable, 3 rows, position 2 gives listview_item_inset_last_selector.
	 */
	private int getBackgroundResource(boolean inset, int position,
			boolean divider, boolean clickable) {
		// A default only; every branch below replaces it.
		int mResource = R.drawable.listview_divider_normal_bg_selector;

		if (divider == true) {
			if (inset == true) {
				// Position 0 is checked first, so a one-row list gets the single background rather
				// than first or last.
				if (position == 0) {
					if (getCount() == 1) {
						if (clickable == true) {
							mResource = R.drawable.listview_divider_inset_single_bg_selector;
						} else {
							mResource = R.drawable.listview_divider_inset_single_bg_normal;
						}
					} else {
						if (clickable == true) {
							mResource = R.drawable.listview_divider_inset_first_bg_selector;
						} else {
							mResource = R.drawable.listview_divider_inset_first_bg_normal;
						}
					}
				} else if (position == getCount() - 1) {
					if (clickable == true) {
						mResource = R.drawable.listview_divider_inset_last_bg_selector;
					} else {
						mResource = R.drawable.listview_divider_inset_last_bg_normal;
					}
				} else {
					if (clickable == true) {
						mResource = R.drawable.listview_divider_normal_bg_selector;
					} else {
						mResource = R.drawable.listview_divider_normal_bg_normal;
					}
				}
			} else {
				if (clickable == true) {
					mResource = R.drawable.listview_divider_normal_bg_selector;
				} else {
					mResource = R.drawable.listview_divider_normal_bg_normal;
				}
			}
		} else {
			if (inset == true) {
				if (position == 0) {
					if (getCount() == 1) {
						if (clickable == true) {
							mResource = R.drawable.listview_item_inset_single_selector;
						} else {
							mResource = R.drawable.listview_item_inset_single_normal;
						}
					} else {
						if (clickable == true) {
							mResource = R.drawable.listview_item_inset_first_selector;
						} else {
							mResource = R.drawable.listview_item_inset_first_normal;
						}
					}
				} else if (position == getCount() - 1) {
					if (clickable == true) {
						mResource = R.drawable.listview_item_inset_last_selector;
					} else {
						mResource = R.drawable.listview_item_inset_last_normal;
					}
				} else {
					if (clickable == true) {
						mResource = R.drawable.listview_item_normal_selector;
					} else {
						mResource = R.drawable.listview_item_normal_normal;
					}
				}
			} else {
				if (clickable == true) {
					mResource = R.drawable.listview_item_normal_selector;
				} else {
					mResource = R.drawable.listview_item_normal_normal;
				}
			}
		}

		return mResource;
	}

	/**
	 * Callback of downloaded image complete.
	 */
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// Searches the rows already added to the list view for a view tagged with this URL and
		// gives it the drawable. Rows not yet built pick the image up later through
		// getImageDrawable when they are inflated.
		if (mListView != null) {
			// Assumes the list view's first child is the LinearLayout that holds the row views,
			// one child per row.
			LinearLayout lyChild = (LinearLayout) mListView.getChildAt(0);
			int nChildCount = lyChild.getChildCount();

			for (int i = 0; i < nChildCount; ++i) {
				View found = lyChild.getChildAt(i).findViewWithTag(url);
				// The usual case: getView tags the ImageView itself with the URL it requested.
				if (found instanceof ImageView) {
					((ImageView) found).setImageDrawable(drawable);
				} else if (found instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) found;
					for (int j = 0; j < group.getChildCount(); ++j) {
						View inner = group.getChildAt(j).findViewWithTag(url);
						if (inner instanceof ImageView) {
							((ImageView) inner).setImageDrawable(drawable);
						}
					}
				}
			}
		}
	}

	/**
	 * Font sizes of zero or less keep the sizes from the layout. The "visible" key is honoured
	 * only for the common and divider styles, not ImageText or Forum.
	 */
	public View getView(int position, boolean inset, NorbemexEnumUtil.ListViewStyle style,
			float textFontSize, float valueFontSize, float dividerFontSize) {
		View v = null;

		if (style == NorbemexEnumUtil.ListViewStyle.ImageText) {
			v = getImageTextItemView(position, inset, textFontSize,
					valueFontSize);
		} else if (style == NorbemexEnumUtil.ListViewStyle.Forum) {
			v = getForumItemView(position, inset, textFontSize, valueFontSize);
		} else {
			// The divider test runs before any item key is read, so a divider row ignores every
			// other key it holds.
			if (mItemList.get(position).get("divider") != null) {
				v = getListViewDividerView(position, inset, dividerFontSize);
			} else {
				v = getListViewItemView(position, inset, textFontSize,
						valueFontSize);
			}

			// Must hold an Integer visibility constant such as View.GONE; the cast fails on any
			// other type.
			if (mItemList.get(position).get("visible") != null) {
				v.setVisibility((Integer) mItemList.get(position).get("visible"));
			}
		}

		return v;
	}

	/**
	 * Builds the image-and-text row, which has a large and a normal sub-layout in one inflated
	 * view; only one of the two is made visible.
	 */
	private View getImageTextItemView(int position, boolean inset,
			float textFontSize, float valueFontSize) {

		View v = mInflater.inflate(R.layout.listview_item_imagetext, null);

		// Always uses the clickable item background family, never the divider one.
		v.setBackgroundResource(getBackgroundResource(inset, position, false));

		RelativeLayout rlBigItem = (RelativeLayout) v
				.findViewById(R.id.rlBigItem);
		RelativeLayout rlItem = (RelativeLayout) v.findViewById(R.id.rlItem);

		// Read through toString, so both Boolean.TRUE and the string "true" choose the large
		// layout.
		if (mItemList.get(position).get("big_view") != null
				&& Boolean.parseBoolean(mItemList.get(position)
						.get("big_view").toString()) == true) {
			rlBigItem.setVisibility(View.VISIBLE);
			rlItem.setVisibility(View.GONE);

			// Text goes through Html.fromHtml, so simple HTML markup in the value is rendered.
			if (mItemList.get(position).get("text") != null) {
				TextView txtItemText = (TextView) v
						.findViewById(R.id.txtBigItemText);
				String sText = mItemList.get(position).get("text").toString();
				txtItemText.setText(Html.fromHtml(sText));
			}

			if (mItemList.get(position).get("value") != null) {
				TextView txtItemValue = (TextView) v
						.findViewById(R.id.txtBigItemValue);
				String sValue = mItemList.get(position).get("value").toString();
				txtItemValue.setText(Html.fromHtml(sValue));
				txtItemValue.setVisibility(View.VISIBLE);

				// "value_size" is parsed from its string form, so a Float, Integer or numeric
				// string all work; setTextSize(float) takes scaled pixels.
				if (mItemList.get(position).get("value_size") != null) {
					float fSize = Float.valueOf(mItemList.get(position)
							.get("value_size").toString());
					txtItemValue.setTextSize(fSize);
				}
			}

			if (mItemList.get(position).get("icon") != null) {
				ImageView imgItemIcon = (ImageView) v
						.findViewById(R.id.imgBigItemIcon);

				// The icon value may be a URL String, a Drawable, or else it is cast to an Integer
				// resource id.
				if (mItemList.get(position).get("icon") instanceof String) {
					String sUrl = (String) mItemList.get(position).get("icon");

					// An empty URL hides the icon entirely in this layout.
					if (sUrl == null || sUrl.equals("") == true) {
						imgItemIcon.setVisibility(View.GONE);
					} else {
						Drawable drawable = imageDownloader
								.getImageDrawable(sUrl);
						// The tag must be the same URL the downloader was asked for, since
						// onDownloadComplete looks the view up by it.
						imgItemIcon.setTag(sUrl);
						imgItemIcon.setImageDrawable(drawable);
					}
				} else if (mItemList.get(position).get("icon") instanceof Drawable) {
					// In this style Drawable and resource icons are set as the view's background,
					// not its image.
					imgItemIcon
							.setBackgroundDrawable((Drawable) mItemList
									.get(position).get("icon"));
				} else {
					imgItemIcon
							.setBackgroundResource((Integer) mItemList.get(
									position).get("icon"));
				}
			}
		} else {
			rlItem.setVisibility(View.VISIBLE);
			rlBigItem.setVisibility(View.GONE);

			if (mItemList.get(position).get("text") != null) {
				TextView txtItemText = (TextView) v
						.findViewById(R.id.txtItemText);
				String sText = mItemList.get(position).get("text").toString();
				txtItemText.setText(Html.fromHtml(sText));
			}

			if (mItemList.get(position).get("value") != null) {
				TextView txtItemValue = (TextView) v
						.findViewById(R.id.txtItemValue);
				String sValue = mItemList.get(position).get("value").toString();
				txtItemValue.setText(Html.fromHtml(sValue));
				txtItemValue.setVisibility(View.VISIBLE);

				if (mItemList.get(position).get("value_size") != null) {
					float fSize = Float.valueOf(mItemList.get(position)
							.get("value_size").toString());
					txtItemValue.setTextSize(fSize);
				}
			}

			if (mItemList.get(position).get("icon") != null) {
				ImageView imgItemIcon = (ImageView) v
						.findViewById(R.id.imgItemIcon);

				if (mItemList.get(position).get("icon") instanceof String) {
					String sUrl = (String) mItemList.get(position).get("icon");

					if (sUrl == null || sUrl.equals("") == true) {
						imgItemIcon.setVisibility(View.GONE);
					} else {
						Drawable drawable = imageDownloader.getImageDrawable(sUrl);
						imgItemIcon.setTag(sUrl);
						imgItemIcon.setImageDrawable(drawable);						
					}
				} else if (mItemList.get(position).get("icon") instanceof Drawable) {
					imgItemIcon
							.setBackgroundDrawable((Drawable) mItemList
									.get(position).get("icon"));
				} else {
					imgItemIcon
							.setBackgroundResource((Integer) mItemList.get(
									position).get("icon"));
				}

				// Width and height override the icon's layout params in pixels, parsed from the
				// value's string form, and each is optional on its own.
				if (mItemList.get(position).get("icon_width") != null) {
					ViewGroup.LayoutParams lp = imgItemIcon.getLayoutParams();
					lp.width = Integer.valueOf(mItemList.get(position)
							.get("icon_width").toString());
					imgItemIcon.setLayoutParams(lp);
				}

				if (mItemList.get(position).get("icon_height") != null) {
					ViewGroup.LayoutParams lp = imgItemIcon.getLayoutParams();
					lp.height = Integer.valueOf(mItemList.get(position)
							.get("icon_height").toString());
					imgItemIcon.setLayoutParams(lp);
				}
			}

			// The arrow is only made visible when the value is true; false leaves the layout's
			// default visibility.
			if (mItemList.get(position).get("arrow") != null) {
				ImageView imgItemArrow = (ImageView) v
						.findViewById(R.id.imgItemArrow);
				boolean bVisible = Boolean.parseBoolean(mItemList
						.get(position).get("arrow").toString());

				if (bVisible == true) {
					imgItemArrow.setVisibility(View.VISIBLE);
				}
			}
		}

		// Enabled state is applied to the whole row view, after both sub-layouts are filled.
		if (mItemList.get(position).get("enabled") != null) {
			boolean bEnabled = Boolean.parseBoolean(mItemList.get(position)
					.get("enabled").toString());
			v.setEnabled(bEnabled);
		}

		return v;
	}

	/**
	 * Builds a forum row; unlike the other builders it sets no background, so the layout's own
	 * background stays.
	 */
	private View getForumItemView(int position, boolean inset,
			float textFontSize, float valueFontSize) {
		View v = mInflater.inflate(R.layout.listview_item_forum, null);

		if (mItemList.get(position).get("icon") != null) {
			ImageView imgItemIcon = (ImageView) v
					.findViewById(R.id.imgItemIcon);
			RelativeLayout ryItemIcon = (RelativeLayout) v
					.findViewById(R.id.ryItemIcon);

			// The icon width is also copied to the surrounding RelativeLayout, so the container
			// and image stay the same width.
			if (mItemList.get(position).get("icon_width") != null) {
				ViewGroup.LayoutParams lp = imgItemIcon.getLayoutParams();
				lp.width = Integer.valueOf(mItemList.get(position)
						.get("icon_width").toString());

				ryItemIcon.getLayoutParams().width = lp.width;
			}

			if (mItemList.get(position).get("icon") instanceof String) {
				String sUrl = (String) mItemList.get(position).get("icon");

				// An empty URL leaves the layout's default image shown, unlike the image-text
				// style, which hides the icon.
				if (sUrl != null && sUrl.equals("") == false) {
					Drawable drawable = imageDownloader.getImageDrawable(sUrl);
					imgItemIcon.setTag(sUrl);
					imgItemIcon.setImageDrawable(drawable);
				}
			} else if (mItemList.get(position).get("icon") instanceof Drawable) {
				imgItemIcon.setImageDrawable((Drawable) mItemList.get(position)
						.get("icon"));
			} else {
				imgItemIcon.setImageResource((Integer) mItemList.get(position)
						.get("icon"));
			}
		}

		// The tip value is shown as plain text, without HTML parsing.
		if (mItemList.get(position).get("tip") != null) {
			NorbemexNewTip ntItem = (NorbemexNewTip) v.findViewById(R.id.ntItem);
			String sTip = mItemList.get(position).get("tip").toString();
			ntItem.setVisibility(View.VISIBLE);
			ntItem.setText(sTip);
		}

		if (mItemList.get(position).get("name") != null) {
			TextView txtItemName = (TextView) v.findViewById(R.id.txtItemName);
			String sName = mItemList.get(position).get("name").toString();
			txtItemName.setText(Html.fromHtml(sName));
			txtItemName.setVisibility(View.VISIBLE);
		}

		if (mItemList.get(position).get("text") != null) {
			TextView txtItemText = (TextView) v.findViewById(R.id.txtItemText);
			String sText = mItemList.get(position).get("text").toString();
			txtItemText.setText(Html.fromHtml(sText));
			txtItemText.setVisibility(View.VISIBLE);

			// When true, the text is cut to one line ending in an ellipsis.
			if (mItemList.get(position).get("text_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position)
							.get("text_ellipsize").toString()) == true) {
				txtItemText.setSingleLine(true);
				txtItemText.setEllipsize(TextUtils.TruncateAt.END);
			}

			// textFontSize applies only to the main text; the three value fields use valueFontSize
			// instead.
			if (textFontSize > 0.0f) {
				txtItemText.setTextSize(textFontSize);
			}

			// Fake bold draws heavier strokes on the paint without switching typeface.
			if (mItemList.get(position).get("text_bold") != null
					&& Boolean.valueOf(mItemList.get(position).get("text_bold")
							.toString()) == true) {
				txtItemText.getPaint().setFakeBoldText(true);
			}
		}

		if (mItemList.get(position).get("value1") != null) {
			TextView txtItemValue1 = (TextView) v
					.findViewById(R.id.txtItemValue1);
			String sValue1 = mItemList.get(position).get("value1").toString();
			txtItemValue1.setText(Html.fromHtml(sValue1));
			txtItemValue1.setVisibility(View.VISIBLE);

			if (mItemList.get(position).get("value1_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position)
							.get("value1_ellipsize").toString()) == true) {
				txtItemValue1.setSingleLine(true);
				txtItemValue1.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (valueFontSize > 0.0f) {
				txtItemValue1.setTextSize(valueFontSize);
			}
		}

		if (mItemList.get(position).get("value2") != null) {
			TextView txtItemValue2 = (TextView) v
					.findViewById(R.id.txtItemValue2);
			String sValue2 = mItemList.get(position).get("value2").toString();
			txtItemValue2.setText(Html.fromHtml(sValue2));
			txtItemValue2.setVisibility(View.VISIBLE);

			if (mItemList.get(position).get("value2_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position)
							.get("value2_ellipsize").toString()) == true) {
				txtItemValue2.setSingleLine(true);
				txtItemValue2.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (valueFontSize > 0.0f) {
				txtItemValue2.setTextSize(valueFontSize);
			}
		}

		if (mItemList.get(position).get("value3") != null) {
			TextView txtItemValue3 = (TextView) v
					.findViewById(R.id.txtItemValue3);
			String sValue3 = mItemList.get(position).get("value3").toString();
			txtItemValue3.setText(Html.fromHtml(sValue3));
			txtItemValue3.setVisibility(View.VISIBLE);

			if (mItemList.get(position).get("value3_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position)
							.get("value3_ellipsize").toString()) == true) {
				txtItemValue3.setSingleLine(true);
				txtItemValue3.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (valueFontSize > 0.0f) {
				txtItemValue3.setTextSize(valueFontSize);
			}
		}

		// When the list is non-empty, an image strip is inflated and inserted just before the last
		// child of lyItem; for example, with four children it goes in at index 3.
		if (mItemList.get(position).get("small_image_list") != null) {
			@SuppressWarnings("unchecked")
			ArrayList<BBSSubjectImageInfo> imageList = (ArrayList<BBSSubjectImageInfo>) mItemList
					.get(position).get("small_image_list");

			LinearLayout lyItem = (LinearLayout) v.findViewById(R.id.lyItem);
			LinearLayout lyImageList = null;

			NorbemexImageView imgSmall1 = null;
			NorbemexImageView imgSmall2 = null;
			NorbemexImageView imgSmall3 = null;

			TextView txtDesc1 = null;
			TextView txtDesc2 = null;
			TextView txtDesc3 = null;

			// One array is shared by every click listener in this row. It is filled in the loop
			// below, so by the time a user clicks, every entry is set.
			String[] sFullUrl = new String[imageList.size()];

			if (imageList.size() > 0) {
				lyImageList = (LinearLayout) mInflater.inflate(
						R.layout.listview_item_forum_image, null);
				lyItem.addView(lyImageList, lyItem.getChildCount() - 1);

				imgSmall1 = (NorbemexImageView) lyImageList.findViewById(R.id.imgSmall1);
				imgSmall2 = (NorbemexImageView) lyImageList.findViewById(R.id.imgSmall2);
				imgSmall3 = (NorbemexImageView) lyImageList.findViewById(R.id.imgSmall3);

				txtDesc1 = (TextView) lyImageList.findViewById(R.id.txtDesc1);
				txtDesc2 = (TextView) lyImageList.findViewById(R.id.txtDesc2);
				txtDesc3 = (TextView) lyImageList.findViewById(R.id.txtDesc3);

				// Sizes 1 to 3 show that many slots and hide the rest; other sizes leave the
				// layout's own visibility.
				switch (imageList.size()) {
				case 1:
					imgSmall1.setVisibility(View.VISIBLE);
					txtDesc1.setVisibility(View.VISIBLE);

					imgSmall2.setVisibility(View.GONE);
					txtDesc2.setVisibility(View.GONE);

					imgSmall3.setVisibility(View.GONE);
					txtDesc3.setVisibility(View.GONE);
					break;
				case 2:
					imgSmall1.setVisibility(View.VISIBLE);
					txtDesc1.setVisibility(View.VISIBLE);

					imgSmall2.setVisibility(View.VISIBLE);
					txtDesc2.setVisibility(View.VISIBLE);

					imgSmall3.setVisibility(View.GONE);
					txtDesc3.setVisibility(View.GONE);
					break;
				case 3:
					imgSmall1.setVisibility(View.VISIBLE);
					txtDesc1.setVisibility(View.VISIBLE);

					imgSmall2.setVisibility(View.VISIBLE);
					txtDesc2.setVisibility(View.VISIBLE);

					imgSmall3.setVisibility(View.VISIBLE);
					txtDesc3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			// Each image goes to slot i % 3: image 0 to the first slot, 1 to the second, 2 to the
			// third.
			for (int i = 0; i < imageList.size(); i++) {
				sFullUrl[i] = imageList.get(i).getFullImage();

				switch (i % 3) {
				case 0:
					String sUrl = imageList.get(i).getSmallImage();

					// A click listener is attached only when a small image URL exists; it carries
					// this image's index and the shared full-size URL array.
					if (sUrl != null && sUrl.equals("") == false) {
						Drawable drawable = imageDownloader.getImageDrawable(sUrl);
						imgSmall1.setTag(sUrl);
						imgSmall1.setImageDrawable(drawable);
						
						LinearLayout lyImage1 = (LinearLayout) lyImageList.findViewById(R.id.lyImage1);

						// The container is tagged with the full-size URL while the ImageView
						// inside carries the small URL.
						lyImage1.setTag(imageList.get(i).getFullImage());
						lyImage1.setOnClickListener(new OnImageClickListener(i, sFullUrl));
					}

					// An empty description hides the caption; getImageDesc must not return null,
					// since equals is called on it.
					if (imageList.get(i).getImageDesc().equals("")) {
						txtDesc1.setVisibility(View.GONE);
					} else {
						txtDesc1.setVisibility(View.VISIBLE);
						txtDesc1.setText(Html.fromHtml(imageList.get(i)
								.getImageDesc()));
					}
					break;
				case 1:
					String sUrl1 = imageList.get(i).getSmallImage();

					if (sUrl1 != null && sUrl1.equals("") == false) {
						Drawable drawable = imageDownloader.getImageDrawable(sUrl1);
						imgSmall2.setTag(sUrl1);
						imgSmall2.setImageDrawable(drawable);

						LinearLayout lyImage2 = (LinearLayout) lyImageList.findViewById(R.id.lyImage2);
						
						lyImage2.setTag(imageList.get(i).getFullImage());
						lyImage2.setOnClickListener(new OnImageClickListener(i, sFullUrl));
					}

					if (imageList.get(i).getImageDesc().equals("")) {
						txtDesc2.setVisibility(View.GONE);
					} else {
						txtDesc2.setVisibility(View.VISIBLE);
						txtDesc2.setText(Html.fromHtml(imageList.get(i)
								.getImageDesc()));
					}
					break;
				case 2:
					String sUrl2 = imageList.get(i).getSmallImage();

					if (sUrl2 != null && sUrl2.equals("") == false) {
						Drawable drawable = imageDownloader.getImageDrawable(sUrl2);
						imgSmall3.setTag(sUrl2);
						imgSmall3.setImageDrawable(drawable);

						LinearLayout lyImage3 = (LinearLayout) lyImageList.findViewById(R.id.lyImage3);
						
						lyImage3.setTag(imageList.get(i).getFullImage());
						lyImage3.setOnClickListener(new OnImageClickListener(i, sFullUrl));
					}

					if (imageList.get(i).getImageDesc().equals("")) {
						txtDesc3.setVisibility(View.GONE);
					} else {
						txtDesc3.setVisibility(View.VISIBLE);
						txtDesc3.setText(Html.fromHtml(imageList.get(i)
								.getImageDesc()));
					}
					break;
				default:
					break;
				}
			}
		}

		return v;
	}

	/**
	 * Dividers always get the clickable divider background and take their label from the "divider"
	 * value itself, read as HTML.
	 */
	private View getListViewDividerView(int position, boolean inset,
			float dividerFontSize) {
		View v = mInflater.inflate(R.layout.listview_divider_common, null);
		v.setBackgroundResource(getBackgroundResource(inset, position, true));

		TextView txtItemText = (TextView) v.findViewById(R.id.txtItemText);
		String sText = mItemList.get(position).get("divider").toString();
		txtItemText.setText(Html.fromHtml(sText));

		if (dividerFontSize > 0.0f) {
			txtItemText.setTextSize(dividerFontSize);
		}

		return v;
	}

	/**
	 * Builds the general row, where each optional key turns on one widget such as icon, values,
	 * arrow, checkbox, radio, button or progress bar.
	 */
	private View getListViewItemView(int position, boolean inset,
			float textFontSize, float valueFontSize) {
		View v = mInflater.inflate(R.layout.listview_item_common, null);

		// An explicit "background" resource id takes precedence; next, "clickable" set to false
		// picks the static background; otherwise the selector is used.
		if (mItemList.get(position).get("background") != null) {
			v.setBackgroundResource((Integer) mItemList.get(position).get(
					"background"));
		} else if (mItemList.get(position).get("clickable") != null
				&& Boolean.parseBoolean(mItemList.get(position)
						.get("clickable").toString()) == false) {
			v.setBackgroundResource(getBackgroundResource(inset, position,
					false, false));
		} else {
			v.setBackgroundResource(getBackgroundResource(inset, position,
					false, true));
		}

		if (mItemList.get(position).get("icon") != null) {
			RelativeLayout rlIcon = (RelativeLayout) v
					.findViewById(R.id.rlIcon);
			rlIcon.setVisibility(View.VISIBLE);

			ImageView imgItemIcon = (ImageView) v
					.findViewById(R.id.imgItemIcon);

			// Width and height resize the icon's container, not the ImageView, unlike the
			// image-text style.
			if (mItemList.get(position).get("icon_width") != null) {
				ViewGroup.LayoutParams lp = rlIcon.getLayoutParams();
				lp.width = Integer.valueOf(mItemList.get(position)
						.get("icon_width").toString());
				rlIcon.setLayoutParams(lp);
			}

			if (mItemList.get(position).get("icon_height") != null) {
				ViewGroup.LayoutParams lp = rlIcon.getLayoutParams();
				lp.height = Integer.valueOf(mItemList.get(position)
						.get("icon_height").toString());
				rlIcon.setLayoutParams(lp);
			}

			// With "icon_path" true, the string is loaded as a local file through
			// Drawable.createFromPath; no tag is set, so onDownloadComplete never updates that
			// icon.
			if (mItemList.get(position).get("icon") instanceof String) {
				if (mItemList.get(position).get("icon_path") != null
						&& Boolean.parseBoolean(mItemList.get(position)
								.get("icon_path").toString()) == true) {
					String sPath = (String) mItemList.get(position).get("icon");
					Drawable drawable = Drawable.createFromPath(sPath);
					imgItemIcon.setImageDrawable(drawable);
				} else {
					String sUrl = (String) mItemList.get(position).get("icon");

					if (sUrl != null && sUrl.equals("") == false) {
						Drawable drawable = imageDownloader
								.getImageDrawable(sUrl);
						imgItemIcon.setTag(sUrl);
						imgItemIcon.setImageDrawable(drawable);
					}
				}
			} else if (mItemList.get(position).get("icon") instanceof Drawable) {
				imgItemIcon.setImageDrawable((Drawable) mItemList.get(position)
						.get("icon"));
			} else {
				imgItemIcon.setImageResource((Integer) mItemList.get(position)
						.get("icon"));
			}

			imgItemIcon.setVisibility(View.VISIBLE);

			if (mItemList.get(position).get("icon_tip") != null) {
				TextView txtIconTip = (TextView) v.findViewById(R.id.txtIconTip);
				String sIconTip = mItemList.get(position).get("icon_tip").toString();
				txtIconTip.setVisibility(View.VISIBLE);
				txtIconTip.setText(sIconTip);
			}
		}

		// Text is always set, so a row without a "text" key shows empty text instead of whatever
		// the layout holds.
		TextView txtItemText = (TextView) v.findViewById(R.id.txtItemText);
		String sText = "";
		if (mItemList.get(position).containsKey("text")) {
			sText = mItemList.get(position).get("text").toString();
		}
		txtItemText.setText(Html.fromHtml(sText));
		
		// A weight replaces the layout params with full width, wrapped height and the given
		// weight, parsed from its string form.
		if (mItemList.get(position).get("text_weight") != null) {
			txtItemText.setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							Float.valueOf(mItemList.get(position).get("text_weight").toString())));
		}

		if (mItemList.get(position).get("text_ellipsize") != null
				&& Boolean.valueOf(mItemList.get(position)
						.get("text_ellipsize").toString()) == true) {
			txtItemText.setSingleLine(true);
			txtItemText.setEllipsize(TextUtils.TruncateAt.END);
		}

		if (textFontSize > 0.0f) {
			txtItemText.setTextSize(textFontSize);
		}

		if (mItemList.get(position).get("value1") != null) {
			NorbemexTextView txtItemValue1 = (NorbemexTextView) v.findViewById(R.id.txtItemValue1);
			txtItemValue1.setText(Html.fromHtml(mItemList.get(position).get("value1").toString()));
			txtItemValue1.setVisibility(View.VISIBLE);
			
			// The gravity switch is only ever turned off here, and only when the value is false;
			// absent or true keeps the view's default.
			if (mItemList.get(position).get("value1_gravitySwitch") != null) {
				if (Boolean.valueOf(mItemList.get(position).get("value1_gravitySwitch").toString()) == false) {
					txtItemValue1.setGravitySwitch(false);
				}
			}
			
			if (mItemList.get(position).get("value1_weight") != null) {
				txtItemValue1.setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								Float.valueOf(mItemList.get(position).get("value1_weight").toString())));
			}

			if (mItemList.get(position).get("value1_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position).get("value1_ellipsize").toString()) == true) {
				txtItemValue1.setSingleLine(true);
				txtItemValue1.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (valueFontSize > 0.0f) {
				txtItemValue1.setTextSize(valueFontSize);
			}
		}

		if (mItemList.get(position).get("value2") != null) {
			TextView txtItemValue2 = (TextView) v
					.findViewById(R.id.txtItemValue2);
			txtItemValue2.setText(Html.fromHtml(mItemList.get(position).get("value2").toString()));
			txtItemValue2.setVisibility(View.VISIBLE);

			if (mItemList.get(position).get("value2_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position).get("value2_ellipsize").toString()) == true) {
				txtItemValue2.setSingleLine(true);
				txtItemValue2.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (valueFontSize > 0.0f) {
				txtItemValue2.setTextSize(valueFontSize);
			}
		}

		if (mItemList.get(position).get("value3") != null) {
			TextView txtItemValue3 = (TextView) v.findViewById(R.id.txtItemValue3);
			txtItemValue3.setText(Html.fromHtml(mItemList.get(position).get("value3").toString()));
			txtItemValue3.setVisibility(View.VISIBLE);
			
			if (mItemList.get(position).get("value3_weight") != null) {
				txtItemValue3.setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								Float.valueOf(mItemList.get(position).get("value3_weight").toString())));
			}

			if (mItemList.get(position).get("value3_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position).get("value3_ellipsize").toString()) == true) {
				txtItemValue3.setSingleLine(true);
				txtItemValue3.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (valueFontSize > 0.0f) {
				txtItemValue3.setTextSize(valueFontSize);
			}
		}

		// Same handling as value1, but the gravity switch for this field is read from the
		// "value1_gravitySwitch" key.
		if (mItemList.get(position).get("value4") != null) {
			NorbemexTextView txtItemValue4 = (NorbemexTextView) v.findViewById(R.id.txtItemValue4);
			txtItemValue4.setText(Html.fromHtml(mItemList.get(position).get("value4").toString()));
			txtItemValue4.setVisibility(View.VISIBLE);
			
			if (mItemList.get(position).get("value1_gravitySwitch") != null) {
				if (Boolean.valueOf(mItemList.get(position).get("value1_gravitySwitch").toString()) == false) {
					txtItemValue4.setGravitySwitch(false);
				}
			}
			
			if (mItemList.get(position).get("value4_weight") != null) {
				txtItemValue4.setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								Float.valueOf(mItemList.get(position).get("value4_weight").toString())));
			}

			if (mItemList.get(position).get("value4_ellipsize") != null
					&& Boolean.valueOf(mItemList.get(position).get("value4_ellipsize").toString()) == true) {
				txtItemValue4.setSingleLine(true);
				txtItemValue4.setEllipsize(TextUtils.TruncateAt.END);
			}

			if (valueFontSize > 0.0f) {
				txtItemValue4.setTextSize(valueFontSize);
			}
		}

		if (mItemList.get(position).get("arrow") != null) {
			ImageView imgItemArrow = (ImageView) v.findViewById(R.id.imgItemArrow);
			boolean bVisible = Boolean.parseBoolean(mItemList.get(position).get("arrow").toString());

			if (bVisible == true) {
				imgItemArrow.setVisibility(View.VISIBLE);
			}
		}
		
		// The number tip is shown as plain text, without HTML parsing.
		if (mItemList.get(position).get("number_tip") != null) {
			TextView txtNumberTip = (TextView) v.findViewById(R.id.txtNumberTip);
			String sNumberTip = mItemList.get(position).get("number_tip").toString();
			txtNumberTip.setVisibility(View.VISIBLE);
			txtNumberTip.setText(sNumberTip);
		}

		// Any "check" key shows the checkbox, even a false one; the same key drives getSelectCount
		// and setCheckBoxState.
		if (mItemList.get(position).get("check") != null) {
			NorbemexCheckBox chk = (NorbemexCheckBox) v.findViewById(R.id.chkItem);
			boolean bCheck = Boolean.parseBoolean(mItemList.get(position)
					.get("check").toString());

			chk.setChecked(bCheck);
			chk.setVisibility(View.VISIBLE);
		}

		// Same pattern as the checkbox, driven by the "radio" key and setRadioButtonState.
		if (mItemList.get(position).get("radio") != null) {
			NorbemexRadioButton rbtn = (NorbemexRadioButton) v
					.findViewById(R.id.rbtnItem);
			boolean bCheck = Boolean.parseBoolean(mItemList.get(position)
					.get("radio").toString());

			rbtn.setChecked(bCheck);
			rbtn.setVisibility(View.VISIBLE);
		}

		if (mItemList.get(position).get("button") != null) {
			Button btn = (Button) v.findViewById(R.id.btnItem);
			btn.setText(mItemList.get(position).get("button").toString());
			btn.setVisibility(View.VISIBLE);

			// "button_bg" must be an Integer drawable resource id.
			if (mItemList.get(position).get("button_bg") != null) {
				btn.setBackgroundResource((Integer) mItemList.get(position)
						.get("button_bg"));
			}
			
			// A "button_padding" value must be a Float and goes through NorbemexAppUtil.dpTopx;
			// otherwise the ButtonPadding dimension is read in pixels. The same padding is used on
			// all four sides.
			int nPadding = 0;

			if (mItemList.get(position).get("button_padding") != null) {
				nPadding = NorbemexAppUtil.dpTopx(mContext,
						(Float) mItemList.get(position).get("button_padding"));
			} else {
				nPadding = (int) mContext.getResources().getDimensionPixelSize(R.dimen.ButtonPadding);
			}

			btn.setPadding(nPadding, nPadding, nPadding, nPadding);
		}

		if (mItemList.get(position).get("progress") != null) {
			NorbemexProgressBar pb = (NorbemexProgressBar) v.findViewById(R.id.pbItem);
			// Must hold an Integer; other types fail the cast.
			int nProgress = (Integer) mItemList.get(position).get("progress");
			pb.setProgress(nProgress);

			if (mItemList.get(position).get("pbtext") != null) {
				String sPbText = mItemList.get(position).get("pbtext").toString();
				pb.setText(sPbText);
			}

			pb.setVisibility(View.VISIBLE);
		}

		// Applied last, to the whole row, after all child widgets are set up.
		if (mItemList.get(position).get("enabled") != null) {
			boolean bEnabled = Boolean.parseBoolean(mItemList.get(position).get("enabled").toString());
			v.setEnabled(bEnabled);
		}

		return v;
	}

	/**
	 * NorbemexListView or any other caller registers here to hear about notifyDataSetChanged.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Only notifies; rows are rebuilt only if an observer does so.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	/**
	 * The cache time is updated before observers are notified, so rows they rebuild already use
	 * it; a null or empty value keeps the old one.
	 */
	public void notifyDataSetChanged(String cacheTime) {
		if (cacheTime != null && !cacheTime.equals("")) {
			mCacheTime = cacheTime;
			imageDownloader.setCacheTime(mCacheTime);
		}

		mDataSetObservable.notifyChanged();
	}

	/**
	 * Holds the tapped image's index and the row's full-size URL array, which is shared with the
	 * other listeners in that row.
	 */
	private class OnImageClickListener implements View.OnClickListener {

		int index = 0;
		String[] sFullUrls;

		public OnImageClickListener(int index, String[] sFullUrls) {
			this.index = index;
			this.sFullUrls = sFullUrls;
		}

		@Override
		public void onClick(View v) {
			// Opens ImageBrowser with the whole URL array under "IMAGE_LIST" and the starting
			// position under "IMAGE_INDEX".
			Intent browser = new Intent(mContext, ImageBrowser.class);
			browser.putExtra("IMAGE_LIST", sFullUrls);
			browser.putExtra("IMAGE_INDEX", index);
			mContext.startActivity(browser);
		}

	}

}
