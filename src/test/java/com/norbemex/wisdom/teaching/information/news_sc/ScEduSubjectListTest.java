/*
 * Checks the school news list for the logged-in user's school: only s01 news, newest first, then
 * paging through the load-more footer. It then opens a detail with its view count and uses the top
 * banner image to open the image browser. Server-side parameters are read from the ui_show log by
 * position, counting from its end.
 */
package com.norbemex.wisdom.teaching.information.news_sc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.server.Infobus;

import org.junit.Test;

import java.util.List;

/** 教育资讯 → 校园新闻：所选学校的新闻列表与“更多”、详情与顶部大图. */
public class ScEduSubjectListTest extends AppHarness {

	@Test
	public void schoolNewsOfTheChosenSchoolPageWithMoreAndOpenADetail() throws Exception {
		Activity list = tile(home(2), "校园新闻");
		ListView rows = list.findViewById(R.id.lvSubject);
		assertEquals("校园新闻", text(list, R.id.txtTitle));
		// 只有 wangli 的学校 s01 的新闻，新的在前
		assertEquals("下拉刷新|明德实验小学春季运动会圆满落幕|三年级一班获团体第一|明德实验小学|2025-04-12|"
				+ "明德实验小学开展植树活动|明德实验小学|2025-03-12|家长开放日邀请函|欢迎家长走进课堂|明德实验小学|2025-03-01|上拉加载更多|",
				texts(rows));
		click(rows, "上拉加载更多");
		assertTrue(texts(rows).endsWith("|明德实验小学|2025-03-01|明德实验小学校园开放日|明德实验小学|2025-02-20|上拉加载更多|"));
		List<Infobus> shows = server.received("ui_show");
		assertEquals("school_id=s01&block_id=xyxw&block_name=校园新闻", shows.get(shows.size() - 2).get("action_parameter"));
		// The load-more request keeps school, block id and name and inserts start=3, the number of
		// subjects on the first page.
		assertEquals("school_id=s01&block_id=xyxw&start=3&block_name=校园新闻", shows.get(shows.size() - 1).get("action_parameter"));

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity detail = next();
		// Indexing ui_show at the size captured after the two list requests picks the first
		// request logged after them, which is the detail request for s11.
		assertEquals("school_id=s01&news_id=s11", server.received("ui_show").get(shows.size()).get("action_parameter"));
		assertEquals("明德实验小学春季运动会圆满落幕", text(detail, R.id.txtSubjectTitle));
		assertEquals("来源：明德实验小学", text(detail, R.id.txtSubjectSource));
		assertEquals("点击数：65", text(detail, R.id.txtTicksCount));
		// The stored tick count for s11 must match the 65 shown on the detail.
		assertEquals("65", server.getStore().find("news", "news_id", "s11").get("ticks"));
		// 第一张图做顶部大图，两张都在小图条里
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgBar).getVisibility());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.lyImageList)).getChildCount());
		shoot(detail, "sc_edu_subject_detail");

		// Tapping the banner instead of a thumbnail opens the browser at 1 of 2, with both image
		// URLs passed in order.
		detail.findViewById(R.id.imgBar).performClick();
		Activity browser = next();
		assertEquals("1/2", text(browser, R.id.txtIndicator));
		assertArrayEquals(new String[] { server.url("28b463.png"), server.url("e74c3c.png") },
				browser.getIntent().getStringArrayExtra("IMAGE_LIST"));
	}
}
