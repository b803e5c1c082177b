/*
 * Drives MeActivity's share row under Robolectric. Each choice opens the share popup, clicks an
 * item by its visible text, and checks that the popup has closed and what reached WXAPIFactory.
 * Choosing Weibo must leave WXAPIFactory.lastReq null. Choosing WeChat must fill it with a webpage
 * request that carries Constants.ShapeWebInfo.URL.
 */
package com.norbemex.wisdom.teaching.score.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.basic.me.MeActivity;
import com.norbemex.wisdom.teaching.basic.me.shape.Constants;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The popup list as MeActivity's share row opens it: a chosen item reaches MeActivity and the list closes. */
public class PoPBL01WindowTest extends AppHarness {

	@Before
	public void setUp() {
		// lastReq is static and outlives each test, so a request left by an earlier test would
		// break the null check after the Weibo choice.
		WXAPIFactory.lastReq = null;
	}

	/** Opens the share list and clicks the item with the given text; returns the list. */
	private static PopupWindow choose(MeActivity me, String text) {
		me.findViewById(R.id.ll_shape).performClick();
		// The latest popup is whichever one was shown last, so the ll_shape click must come first.
		PopupWindow popup = shadowOf(me.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		popup.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match keeps the click from landing on the wrong item. The click then goes to
		// the matched label's parent view rather than the label itself.
		assertEquals(1, found.size());
		((View) found.get(0).getParent()).performClick();
		return popup;
	}

	@Test
	public void choosingWeChatSharesTheAppPageAndClosesTheList() throws Exception {
		MeActivity me = (MeActivity) home(4);

		// Weibo is chosen first, while lastReq is still null, so the null check proves this choice
		// sends nothing through WXAPIFactory.
		assertFalse(choose(me, "分享到新浪微博").isShowing());
		assertNull(WXAPIFactory.lastReq);

		assertFalse(choose(me, "分享到微信").isShowing());
		assertEquals(Constants.ShapeWebInfo.URL, ((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);
	}
}
