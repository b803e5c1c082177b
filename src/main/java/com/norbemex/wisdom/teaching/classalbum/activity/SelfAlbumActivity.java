package com.norbemex.wisdom.teaching.classalbum.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 个人相册界面：一个用户的相册，由用户信息界面带 cmd、action、parameter 打开；行按日期排，不能在这里发布相册.
 */
public class SelfAlbumActivity extends ClassAlbumActivity {

	public SelfAlbumActivity() {
		sCacheType = NorbemexEnumUtil.CacheListType.SelfAlbum.toString();
		nItemLayoutId = R.layout.album_listview_self_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.albumName)).setText("个人相册");
		findViewById(R.id.btnAddPhoto).setVisibility(View.GONE);
	}
}
