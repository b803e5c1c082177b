/*
 * Builds the share object against the Robolectric application and inspects the last request
 * captured in WXAPIFactory.lastReq. It checks that the app's webpage goes to a chat session with
 * the configured title, description and URL and a non-empty thumbnail.
 */
package com.norbemex.wisdom.teaching.basic.me.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 分享到微信. */
@RunWith(RobolectricTestRunner.class)
public class WXShareActivityTest {

	@Test
	public void shareSendsTheAppWebpageToAChat() {
		// Nothing else runs before lastReq is read, so the request must be sent while the object
		// is being constructed.
		new WXShareActivity(RuntimeEnvironment.getApplication());
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.transaction.startsWith("webpage"));
		assertEquals(Constants.ShapeWebInfo.Title, req.message.title);
		assertEquals(Constants.ShapeWebInfo.Content, req.message.description);
		assertEquals(Constants.ShapeWebInfo.URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
	}
}
