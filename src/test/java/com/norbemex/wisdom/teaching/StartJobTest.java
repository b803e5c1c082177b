package com.norbemex.wisdom.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.norbemex.wisdom.teaching.basic.main.HomePageNewActivity;
import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.widget.NorbemexImageTextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 启动：LauncherActivity 经版本检查进入主界面，第一个标签页显示服务器给的首页格子. */
public class StartJobTest extends AppHarness {

	@Test
	public void launcherOpensTheMainTabsWithTheHomeTilesFromTheServer() throws Exception {
		start(new Intent(app, LauncherActivity.class));
		MainActivity main = (MainActivity) next();
		Activity home = main.getLocalActivityManager().getActivity("homepage");
		assertEquals(HomePageNewActivity.class, home.getClass());

		List<String> titles = new ArrayList<String>();
		for (Map<String, String> tile : server.getStore().where("tiles", "layout_id", "zxdx_teacher_home")) {
			if (tile.get("area_id").equals("GRID")) {
				titles.add(tile.get("title"));
			}
		}
		List<NorbemexImageTextView> tiles = new ArrayList<NorbemexImageTextView>();
		collect(home.findViewById(R.id.homePageView), tiles);
		List<String> shown = new ArrayList<String>();
		for (NorbemexImageTextView tile : tiles) {
			shown.add((String) ReflectionHelpers.getField(tile, "text"));
			// 格子的图已从服务器下载
			assertTrue(tile.getBackground() instanceof BitmapDrawable);
		}
		assertEquals(titles, shown);

		assertEquals(1, server.received("app_startup").size());
		List<Infobus> shows = server.received("ui_show");
		assertEquals(1, shows.size());
		assertEquals("show_home_page", shows.get(0).get("action"));
		assertEquals("zxdx_teacher_home", shows.get(0).param("layout_id"));
	}

	private static void collect(View view, List<NorbemexImageTextView> tiles) {
		if (view instanceof NorbemexImageTextView) {
			tiles.add((NorbemexImageTextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), tiles);
			}
		}
	}
}
