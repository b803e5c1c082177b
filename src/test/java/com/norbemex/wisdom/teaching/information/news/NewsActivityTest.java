/*
 * Seeds two tile rows into the fake server's store for layout edunews_home, one for the title bar
 * and one for the bottom bar, then starts NewsActivity. The test passes when the title-bar tile is
 * found under lyTitleBar and the bottom-bar tile under lyContent.
 */
package com.norbemex.wisdom.teaching.information.news;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** 资讯首页（edunews_home）：服务器给的各行格子，底栏的也显示出来. */
public class NewsActivityTest extends AppHarness {

	@Test
	public void theBottomBarTilesAreShown() throws Exception {
		String[] columns = { "layout_id", "row", "col", "area_id", "width_weight", "image_width", "image_height", "image",
				"title", "cmd", "action", "action_parameter" };
		String[][] tiles = { { "edunews_home", "1", "1", "TITLE_BAR", "1", "90", "90", "2e86c1.png", "资讯", "", "", "" },
				{ "edunews_home", "2", "1", "BOTTOM_BAR", "1", "90", "90", "f39c12.png", "我的", "", "", "" } };
		for (String[] values : tiles) {
			Map<String, String> tile = new HashMap<String, String>();
			// Pairs each value with the column name at the same index, so the two arrays must keep
			// the same order and length.
			for (int i = 0; i < columns.length; i++) {
				tile.put(columns[i], values[i]);
			}
			server.getStore().insert("tiles", tile);
		}
		// 从启动画面进主界面（取得服务地址）后打开资讯首页
		home(0);
		Activity news = start(new Intent(app, NewsActivity.class));
		assertNotNull(tile(news.findViewById(R.id.lyTitleBar), "资讯"));
		// The bottom-bar tile is looked up inside lyContent, not in a view of its own.
		assertNotNull(tile(news.findViewById(R.id.lyContent), "我的"));
	}
}
