/*
 * Sends feedback from the Me tab and reads back what the test server stored. The written report
 * and the exception log arrive as two uploads, looked up by the receipts up1 and up2 in upload
 * order.
 */
package com.norbemex.wisdom.teaching.basic.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Me → 意见反馈: the report, with the app's exception log, is uploaded to the error upload address. */
public class FeedBackActivityTest extends AppHarness {

	private String uploaded(String receipt) throws Exception {
		// Resolves a receipt to its stored file and decodes the bytes as UTF-8.
		return new String(server.getStore().file(server.getStore().uploadedFile(receipt)), "UTF-8");
	}

	@Test
	public void sendUploadsTheReportAndTheExceptionLog() throws Exception {
		home(4).findViewById(R.id.lyError).performClick();
		Activity feedback = next();

		// 没有问题描述时不发送
		feedback.findViewById(R.id.send_button).performClick();
		assertEquals("请描述您遇到的问题或建议", ShadowToast.getTextOfLatestToast());
		// An empty description is refused before any upload, so receipt up1 does not exist yet.
		assertNull(server.getStore().uploadedFile("up1"));

		// Writing a log first gives the second upload content to check.
		NorbemexFileUtil.writeAppException(feedback, "java.lang.IllegalStateException: boom");
		type(feedback, R.id.contact_edit, "13800000000");
		type(feedback, R.id.desc_edit, "通知列表打不开");
		feedback.findViewById(R.id.send_button).performClick();
		idle();
		assertTrue(feedback.isFinishing());

		assertEquals("发送成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		String report = uploaded("up1");
		assertTrue(report, report.contains("联系方式：13800000000") && report.contains("问题描述：通知列表打不开"));
		assertTrue(uploaded("up2").contains("IllegalStateException: boom"));
	}
}
