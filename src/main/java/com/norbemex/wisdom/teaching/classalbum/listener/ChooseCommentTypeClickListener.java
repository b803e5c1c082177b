/*
 * Click handler bound to one list row that opens a comment-type popup beside the tapped view.
 * Before showing it, the handler scans that row's comments. If any of them is a deletable praise
 * whose sender matches the name in txtUserName, the popup's praise label is set to "取消". The popup
 * is then sized to 180 by 40 dp, made dismissable by outside touches and dropped down next to the
 * view.
 */
package com.norbemex.wisdom.teaching.classalbum.listener;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCommentTypeClickListener implements View.OnClickListener {

	private PopupWindow popWin;
	private int position;
	private View popView;
	private ArrayList<HashMap<String, Object>> appItemList;
	private TextView txtUserName;
	private Activity activity;

	public ChooseCommentTypeClickListener(PopupWindow popWin, int position,
			View popView, ArrayList<HashMap<String, Object>> appItemList,
			TextView txtUserName, Activity activity) {
		this.popWin = popWin;
		this.position = position;
		this.popView = popView;
		this.appItemList = appItemList;
		this.txtUserName = txtUserName;
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		ArrayList<CacheAlbumCommentInfo> commentInfos = (ArrayList<CacheAlbumCommentInfo>) appItemList
				.get(position).get("commentInfos");
		for (int k = 0; k < commentInfos.size(); k++) {
			// Sender names may carry a bracketed suffix, so "abc (x)" is split on "(" and trimmed
			// to "abc" to match the plain name shown in txtUserName.
			String sName = commentInfos.get(k).getFromUserName().split("\\(")[0]
					.trim();
			if (sName.equals(txtUserName.getText().toString()) && commentInfos.get(k).getCommentType().equals("praise") && commentInfos.get(k).getCanBeDel().equals("Y")) {
				((TextView) popView.findViewById(R.id.txt_praise)).setText("取消");
			}
		}
		popWin.setWidth(NorbemexAppUtil.dpTopx(activity, 180));
		popWin.setHeight(NorbemexAppUtil.dpTopx(activity, 40));
		popWin.setContentView(popView);
		// 设置可被外部touch的标志位
		popWin.setOutsideTouchable(true);
		// A 185 dp left offset on a 180 dp wide popup puts its right edge 5 dp left of the anchor,
		// and the 30 dp upward offset pulls it up level with the view instead of below it.
		popWin.showAsDropDown(v, -NorbemexAppUtil.dpTopx(activity, 185), -NorbemexAppUtil.dpTopx(activity, 30));
	}

}
