/*
 * Builds requests with the request classes under a Robolectric application context and reads the
 * generated infobus XML back with a small SAX handler, checking the common header fields. The
 * login fields come from shared preferences that the test writes halfway through, so the first
 * request is built before the write and the second after it. The device id is set through
 * DeviceUtil before any request is built.
 */
package com.norbemex.wisdom.teaching.message.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** 每个请求都要构造的 infobus 报文. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

	/**
	 * The Robolectric application serves as both the preferences store and the device-info source
	 * for the requests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The text of each element of a request, as a server reads it. */
	static HashMap<String, String> read(String xml) {
		final HashMap<String, String> values = new HashMap<String, String>();
		// Each start tag records its local name with an empty value, so an element with no text
		// still maps to "". Text is appended because characters() may arrive in pieces. The end
		// tag clears the current name, so whitespace after a child closes is not added to the
		// parent. When a name repeats, only its last occurrence is kept.
		boolean parsed = XMLHandlerUtil.parse(xml, new DefaultHandler() {
			private String tag;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				tag = localName;
				values.put(tag, "");
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (tag != null) values.put(tag, values.get(tag) + new String(ch, start, length));
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				tag = null;
			}
		});
		// The generated XML doubles as the failure message, so a document that does not parse is
		// shown in full.
		assertTrue(xml, parsed);
		return values;
	}

	@Test
	public void loginFieldsAreSentOnlyAfterALogin() {
		// The terminal id the server assigned in an app_startup reply, as LauncherActivity keeps it.
		DeviceUtil.setMacAddress(context, "M-42");
		HashMap<String, String> before = read(new UserInfoGetRequest().toXMLString(context));
		assertEquals("user_info_get", before.get("trans_code"));
		assertEquals("teacher", before.get("yc_user_role"));
		// This matches a timestamp such as "2024-04-20 08:05:09.123", with exactly three digits of
		// milliseconds.
		assertTrue(before.get("ptime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		assertEquals("M-42", before.get("from_client_id"));
		assertEquals(DeviceUtil.getAppVersion(context), before.get("from_client_version"));
		// Before the login flag is set, the account element is left out entirely rather than sent
		// empty.
		assertFalse(before.containsKey("yc_user_account_uid"));

		// What LoginAccountActivity stores after a successful login.
		SharedPreferences.Editor editor = context.getSharedPreferences(ConstantUtil.getSharedPreferencesName(context), Context.MODE_PRIVATE).edit();
		editor.putString("USER_LOGIN_ACCOUNT_UID", "T001");
		editor.putString("USER_LOGIN_SCHOOL_ID", "S1");
		editor.putBoolean("USER_HAS_LOGIN", true);
		// commit() writes synchronously, so the request built on the next line already sees the
		// login values.
		editor.commit();
		HashMap<String, String> after = read(new UserInfoGetRequest().toXMLString(context));
		assertEquals("T001", after.get("yc_user_account_uid"));
		assertEquals("S1", after.get("yc_school_id"));
		// The department was never stored, so its element is still sent, but with empty text.
		assertEquals("", after.get("yc_dept_id"));
	}

	@Test
	public void everyAmpersandIsEscapedOnceOverTheWholeDocument() {
		UIShowRequest request = new UIShowRequest();
		request.setAction("jxt_notify_list");
		request.setParameter("class_id=C1&page=2");
		String xml = request.toXMLString(context);
		// The parameter's raw & must appear as &amp; exactly once. A second escaping pass would
		// give &amp;amp; and fail this check, and reading the document back must return the
		// original string.
		assertTrue(xml.contains("<action_parameter>class_id=C1&amp;page=2</action_parameter>"));
		assertEquals("class_id=C1&page=2", read(xml).get("action_parameter"));
	}
}
