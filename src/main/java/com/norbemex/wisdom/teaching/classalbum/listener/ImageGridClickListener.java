/*
 * Opens the album image browser for whichever photo thumbnail in a list row was tapped. The row
 * index comes from the view's tag, and that row's photo list is flattened into parallel lists of
 * large-image URLs and picture uids. The tapped view id is then turned into a photo index whose
 * mapping depends on how many photos the row holds. Everything is passed as intent extras, and the
 * browser is started for a result with the request code given at construction.
 */
package com.norbemex.wisdom.teaching.classalbum.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.classalbum.activity.AlbumImageBrowser;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumPhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridClickListener implements View.OnClickListener {

	private ArrayList<HashMap<String, Object>> appItemList;
	private int requestCode;
	private Activity activity;

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {

		int iSelectIndex = -1;
		ArrayList<String> imagUrlList = new ArrayList<String>();
		// 附带图片uid数组
		ArrayList<String> pictureUidList = new ArrayList<String>();
		// The row index travels on the tapped view under R.id.tag_first; going through toString
		// before parseInt accepts either an Integer or a String tag.
		int position = Integer.parseInt(v.getTag(R.id.tag_first).toString());
		HashMap<String, Object> hmData = appItemList.get(position);
		String canBeDel = (String) hmData.get("can_be_del");
		ArrayList<CacheAlbumPhotoInfo> photoInfos = (ArrayList<CacheAlbumPhotoInfo>) hmData
				.get("photoInfos");
		for (int i = 0; i < photoInfos.size(); i++) {
			imagUrlList.add(photoInfos.get(i).getPictureBig());
			pictureUidList.add(photoInfos.get(i).getPictureUid());

		}
		// 四张图片时使用 image1、image2、image4、image5 组成的 2x2 布局
		if (photoInfos.size() == 1) {
			// With exactly one photo, any tap opens that photo whatever the view id.
			iSelectIndex = 1;
		} else if (photoInfos.size() == 4) {
			// In this layout image4 maps to the third photo and image5 to the fourth, so tapping
			// image4 sends IMAGE_INDEX 2.
			switch (v.getId()) {
			case R.id.image1:
				iSelectIndex = 1;
				break;
			case R.id.image2:
				iSelectIndex = 2;
				break;
			case R.id.image4:
				iSelectIndex = 3;
				break;
			case R.id.image5:
				iSelectIndex = 4;
				break;
			default:
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.image1:
				iSelectIndex = 1;
				break;
			case R.id.image2:
				iSelectIndex = 2;
				break;
			case R.id.image3:
				iSelectIndex = 3;
				break;
			case R.id.image4:
				iSelectIndex = 4;
				break;
			case R.id.image5:
				iSelectIndex = 5;
				break;
			case R.id.image6:
				iSelectIndex = 6;
				break;
			case R.id.image7:
				iSelectIndex = 7;
				break;
			case R.id.image8:
				iSelectIndex = 8;
				break;
			case R.id.image9:
				iSelectIndex = 9;
				break;
			default:
				break;
			}
		}

		Intent intent = new Intent();
		intent.putExtra("IMAGE_LIST", imagUrlList);
		intent.putExtra("position", position);
		intent.putExtra("photoalbum_uid", photoInfos.get(0).getPhotoalbumUid());
		intent.putExtra("pictureUidList", pictureUidList);
		// iSelectIndex is one-based, so subtracting 1 gives the list index; an id matched by no
		// case leaves -1 and sends -2.
		intent.putExtra("IMAGE_INDEX", iSelectIndex - 1);
		intent.putExtra("photoalbum_desc",
				(String) hmData.get("photoalbum_desc"));
		intent.putExtra("canBeDel", canBeDel);
		intent.setClass(activity, AlbumImageBrowser.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public ImageGridClickListener(int requestCode,
			ArrayList<HashMap<String, Object>> appItemList, Activity activity) {
		this.requestCode = requestCode;
		this.appItemList = appItemList;
		this.activity = activity;
	}
}
