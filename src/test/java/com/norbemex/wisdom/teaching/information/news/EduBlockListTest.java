/*
 * Checks both column lists reached from the home screen: the education news columns and the school
 * news columns. For each, it checks that the list shows the server's columns in order and that
 * tapping a row opens that column's subject list under the column's title. It also checks which
 * request parameters reach the server. The school variant sends the logged-in user's school id s01
 * with both the column request and the subject request.
 */
package com.norbemex.wisdom.teaching.information.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;

import org.junit.Test;

/** 教育资讯、校园资讯的栏目列表：列出服务器的栏目，点栏目打开该栏目的新闻列表. */
public class EduBlockListTest extends AppHarness {

	@Test
	public void eachBoardListShowsItsBoardsAndATappedBoardOpensItsNews() throws Exception {
		Activity home = home(2);
		Activity blocks = tile(home, "教育资讯");
		View rows = blocks.findViewById(R.id.lvBlock);
		assertEquals("教育资讯", text(blocks, R.id.txtTitle));
		assertEquals("教育新闻|教育政策|", texts(rows));
		shoot(blocks, "edu_block_list");
		// Row index 1 is the second column, 教育政策, so the subject request asserted below must carry
		// its block id jyzc and its name.
		tapRow(rows, 1);
		Activity news = next();
		assertEquals("教育政策", text(news, R.id.txtTitle));
		assertEquals("block_id=jyzc&block_name=教育政策", last(sent("news_show_subject_list")));
		assertTrue(texts(news.findViewById(R.id.lvSubject)).contains("|义务教育学校管理标准修订发布|"));

		// 校园资讯：wangli 的学校 s01 的栏目
		blocks = tile(home, "校园资讯");
		rows = blocks.findViewById(R.id.lvBlock);
		assertEquals("校园资讯", text(blocks, R.id.txtTitle));
		assertEquals("校园新闻|校园活动|", texts(rows));
		// The column request already carries s01 before any row is tapped; the subject request
		// then adds the tapped column's id and name after it.
		assertEquals("school_id=s01", last(sent("scnews_show_block_list")));
		tapRow(rows, 1);
		news = next();
		assertEquals("校园活动", text(news, R.id.txtTitle));
		assertEquals("school_id=s01&block_id=xyhd&block_name=校园活动", last(sent("scnews_show_subject_list")));
		assertTrue(texts(news.findViewById(R.id.lvSubject)).contains("|明德实验小学读书月活动开始|"));
	}
}
