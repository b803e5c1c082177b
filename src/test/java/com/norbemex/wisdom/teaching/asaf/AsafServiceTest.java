/*
 * Logs in through home(1), opens the library tile on the home tab, and checks that the page loaded
 * in the web view is the platform service address with the token saved at login. The test also
 * fetches that address to confirm the server returns the expected page.
 */
package com.norbemex.wisdom.teaching.asaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;

import org.junit.Test;

import java.net.URL;
import java.util.Scanner;

/** 学习空间的“数字读书馆”格子：ASAF 平台的页面（地址经 DNS 查 h5_show），带登录时得到的令牌. */
public class AsafServiceTest extends AppHarness {

	@Test
	public void theLibraryTileOpensThePlatformPageWithTheLoginToken() throws Exception {
		home(1);
		Activity home = ActivityUtil.getInstance().getMainActivity().getLocalActivityManager().getActivity("homepage");
		tiles(home).get("数字读书馆").performClick();
		Activity asaf = next();
		assertEquals("数字读书馆", text(asaf, R.id.txtTitle));

		// The token must have been saved during login; an empty value would fail before the URL
		// check.
		String token = SharedPreferencesUtil.getString(app, "asaf_login_token", "");
		assertFalse(token.equals(""));
		String url = loadedUrl(asaf.findViewById(R.id.webView1));
		// The address is the service URL with asafService=P14 and the saved token appended as
		// query parameters.
		assertEquals(server.getServiceUrl() + "?asafService=P14&asaf_token=" + token, url);
		// 网页里显示的平台页面
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("<h1>数字读书馆</h1><p>本周推荐：《草房子》"));
	}
}
