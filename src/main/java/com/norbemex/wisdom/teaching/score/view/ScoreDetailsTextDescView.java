/*
 * Text block with a title, subtitle and description from an inflated layout, where each setter
 * parses its string as HTML. getView must run before any setter, since it is where the three
 * TextViews are looked up.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 自定义文本控件
 */
public class ScoreDetailsTextDescView extends NorbemexBaseWidget {
	
	// TITLE
	private TextView txtTitle;
	
	// SUBTITLE
	private TextView txtSubTitle;
	
	// DESCTEXT
	private TextView txtDescText;
	
	/**
	 * Builds through the Activity constructor so the inherited activity field is set, which
	 * getView needs to inflate the layout.
	 */
	public ScoreDetailsTextDescView(Activity activity) {
		super(activity);
	}
	
	public void setTitle(String title) {
		this.txtTitle.setText(Html.fromHtml(title));
	}
	
	public void setSubTitle(String subTitle) {
		this.txtSubTitle.setText(Html.fromHtml(subTitle));
	}
	
	public void setDescText(String descText) {
		this.txtDescText.setText(Html.fromHtml(descText));
	}
	
	public View getView() {
		// Each call inflates a new layout with a 15dp bottom margin and rebinds the fields, so the
		// setters affect only the latest layout.
		View retView = activity.getLayoutInflater().inflate(R.layout.score_details_test_description_view, null);
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(L_MATCH_PARENT, L_WRAP_CONTENT);
		linearLayout.setMargins(0, 0, 0, NorbemexAppUtil.dpTopx(activity, 15));
		retView.setLayoutParams(linearLayout);
		txtTitle = (TextView) retView.findViewById(R.id.txtTitle);
		txtSubTitle = (TextView) retView.findViewById(R.id.txtSubTitle);
		txtDescText = (TextView) retView.findViewById(R.id.txtDescText);
		return retView;
	}
}
