/*
 * Logs in through home(4), opens a link in the in-app browser, and checks that the loaded address
 * gains a msisdn query parameter set to the logged-in account name.
 */
package com.norbemex.wisdom.teaching.basic.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;

import org.junit.Test;

/** 应用内打开链接（电子券说明、转盘对话框里的链接）：登录后地址带上账号. */
public class PageBrowserTest extends AppHarness {

	@Test
	public void aLinkOpensInTheAppWithTheAccount() throws Exception {
		home(4);
		// 与 MyEquityDetail 点说明里的链接时相同
		Activity browser = start(new Intent(app, PageBrowser.class).putExtra("PAGE_URL", server.url("bureau_notice.html")));
		assertEquals(server.url("bureau_notice.html") + "?msisdn=wangli",
				loadedUrl(browser.findViewById(R.id.wvPage)));
	}
}
