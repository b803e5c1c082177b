package com.norbemex.wisdom.teaching.tool.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.ArticleAcitivity;

import org.junit.Test;

import java.net.URL;
import java.util.Scanner;

/** 在线活动的“征文规则”格子：服务器上的规则页，“参与活动”打开征文活动. */
public class CommonWebViewActivityTest extends AppHarness {

	@Test
	public void theRulesTileShowsTheRulePageAndLeadsToTheArticles() throws Exception {
		tiles(home(3)).get("征文规则").performClick();
		Activity web = next();
		assertEquals("规则介绍", ((TextView) web.findViewById(R.id.txtTitle)).getText().toString());
		String url = loadedUrl(web.findViewById(R.id.wvPage));
		assertEquals(server.url("article_rule.html"), url);
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("征文活动：每位老师可投稿一篇"));

		click(web.getWindow().getDecorView(), "参与活动");
		assertEquals(ArticleAcitivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
