/*
 * Walks the education news subject list, always entered through newsList(). The first test checks
 * page ordering, paging through the load-more footer, opening a detail, and opening the image
 * browser from a thumbnail. The second test stops the shared server and checks that the detail and
 * the list each answer a refresh with the load-failed toast. The server is started again only as
 * that test's final step.
 */
package com.norbemex.wisdom.teaching.information.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.server.Infobus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 教育资讯 → 教育新闻：列表与“更多”、详情、点图看大图. */
public class EduSubjectListTest extends AppHarness {

	/** 用 wangli 登录后在 教育资讯 标签点“教育新闻”格. */
	private Activity newsList() throws Exception {
		return tile(home(2), "教育新闻");
	}

	@Test
	public void newsListPagesWithMoreAndOpensADetailWithItsImages() throws Exception {
		Activity list = newsList();
		ListView rows = list.findViewById(R.id.lvSubject);
		assertEquals("教育新闻", text(list, R.id.txtTitle));
		// 置顶的在前，再按发布时间新的在前，一页三条；时间只显示日期
		assertEquals("下拉刷新|全省中小学春季开学工作部署会召开|要求各地做好开学安全检查|省教育厅|2025-02-10|"
				+ "义务教育课后服务实现全覆盖|全市小学课后服务参与率超过九成|市教育局|2025-03-18|"
				+ "第五届中小学生读书节启动|市教育局|2025-03-05|上拉加载更多|", texts(rows));
		shoot(list, "edu_subject_list");

		// “更多”发服务器给的下一页请求，较早的新闻接在后面
		click(rows, "上拉加载更多");
		// The next page is appended after the last old subject, and the load-more footer stays as
		// the final row.
		assertTrue(texts(rows).endsWith("|第五届中小学生读书节启动|市教育局|2025-03-05|教师信息技术应用能力培训开班|首批300名教师参加|"
				+ "市教师进修学院|2025-02-26|寒假学生安全提示|市教育局|2025-01-15|上拉加载更多|"));
		// The second-to-last ui_show is the original list request with block id and name. The last
		// is the load-more request, whose start is 3 because the first page held three subjects.
		List<Infobus> shows = server.received("ui_show");
		assertEquals("block_id=jyxw&block_name=教育新闻", shows.get(shows.size() - 2).get("action_parameter"));
		assertEquals("3", shows.get(shows.size() - 1).param("start"));

		// Child 0 is the pull-down header row, so child 1 at position 1 is the first subject; the
		// detail title asserted next confirms it.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity detail = next();
		assertEquals("全省中小学春季开学工作部署会召开", text(detail, R.id.txtSubjectTitle));
		assertEquals("来源：省教育厅", text(detail, R.id.txtSubjectSource));
		assertEquals("2025-02-10 09:00:00", text(detail, R.id.txtPublishTime));
		assertEquals("点击数：129", text(detail, R.id.txtTicksCount));
		assertTrue(text(detail, R.id.txtSubjectContent).startsWith("2月10日，全省中小学春季开学工作部署会召开。\n\n会议要求"));
		// 服务器记下这次浏览
		assertEquals("129", server.getStore().find("news", "news_id", "e01").get("ticks"));

		// 点第二张小图：大图浏览从第二张起
		LinearLayout images = detail.findViewById(R.id.lyImageList);
		assertEquals(3, images.getChildCount());
		// Clicking the second thumbnail opens the browser at 2 of 3. The IMAGE_LIST extra still
		// carries all three image URLs in display order, not just the tapped one.
		images.getChildAt(1).findViewById(R.id.lyImgSmall).performClick();
		Activity browser = next();
		assertEquals("2/3", text(browser, R.id.txtIndicator));
		assertArrayEquals(new String[] { server.url("1f618d.png"), server.url("2e86c1.png"), server.url("f1c40f.png") },
				browser.getIntent().getStringArrayExtra("IMAGE_LIST"));
	}

	@Test
	public void aListOrDetailThatCannotReachTheServerSaysLoadFailed() throws Exception {
		Activity list = newsList();
		ListView rows = list.findViewById(R.id.lvSubject);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity detail = next();

		// With the server stopped, the detail's refresh must fail. idle() lets the failed request
		// complete before the latest toast is read.
		server.stop();
		detail.findViewById(R.id.btnRefresh).performClick();
		idle();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// 已显示的内容留着
		assertEquals("全省中小学春季开学工作部署会召开", text(detail, R.id.txtSubjectTitle));

		// The list's refresh hits the same stopped server and must give the same toast.
		list.findViewById(R.id.btnRefresh).performClick();
		idle();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		server.start();
	}
}
