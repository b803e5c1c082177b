/*
 * Feeds fixed server reply documents through the login, UI-show and service-URL SAX handlers and
 * checks the response objects they build. Each test makes a new handler, runs it once through the
 * shared parse helper, and only then reads the handler's response getter. The replies mix empty
 * and self-closing elements, text split by an entity, whitespace between elements, and elements no
 * handler knows.
 */
package com.norbemex.wisdom.teaching.message.handler;

import static org.junit.Assert.assertEquals;

import com.norbemex.wisdom.teaching.message.response.LoginResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

/** 服务器应答的 SAX 解析. */
public class ReplyHandlersTest {

	/**
	 * The string is encoded as UTF-8 bytes, so the Chinese text arrives intact whatever the
	 * platform default. Namespace awareness is switched on so handlers receive a filled-in
	 * localName; with it off, a SAX parser may pass an empty localName.
	 */
	static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
	}

	@Test
	public void loginReplyFillsUserFieldsJoinsSplitTextAndIgnoresOtherElements() throws Exception {
		LoginHandler handler = new LoginHandler();
		// The parser may deliver "王&amp;老师" as several characters() calls around the entity, so
		// the handler must join them to get "王&老师". The newline and spaces before pop_message sit
		// outside any field and must not end up in the asaf_token or pop_message values.
		parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><infobus>"
				+ "<trans_code>user_login</trans_code><error_code></error_code>"
				+ "<user_name>王&amp;老师</user_name><user_account_uid>T001</user_account_uid>"
				+ "<school_id>S1</school_id><school_name>第一中学</school_name>"
				+ "<dept_id>C1</dept_id><teach_course_id>K1</teach_course_id>"
				+ "<asaf_token>tok</asaf_token>\n  <pop_message>欢迎</pop_message></infobus>", handler);
		LoginResponse response = handler.getLoginResponse();
		// An empty error_code element still yields an empty string here.
		assertEquals("", response.getErrorCode());
		assertEquals("王&老师", response.getUserName());
		assertEquals("T001", response.getUserAccountUid());
		assertEquals("S1", response.getSchoolId());
		assertEquals("第一中学", response.getSchoolName());
		assertEquals("C1", response.getDeptId());
		assertEquals("K1", response.getTeachCourseId());
		assertEquals("tok", response.getAsafToken());
		assertEquals("欢迎", response.getPopMsg());
	}

	@Test
	public void loginErrorAndRedirectAreKept() throws Exception {
		LoginHandler handler = new LoginHandler();
		// This reply has no XML declaration, so the parser detects the encoding itself, and the
		// UTF-8 bytes from parse are read correctly.
		parse("<infobus><error_code>E01</error_code><error_string>密码错误</error_string>"
				+ "<yc_redirect_request_to>http://127.0.0.1/x</yc_redirect_request_to></infobus>", handler);
		assertEquals("E01", handler.getLoginResponse().getErrorCode());
		assertEquals("密码错误", handler.getLoginResponse().getErrorString());
		assertEquals("http://127.0.0.1/x", handler.getLoginResponse().getRedirectUrl());
	}

	@Test
	public void uiShowReplyNamesItsCsvFilesInOrder() throws Exception {
		UIShowHandler handler = new UIShowHandler();
		// The error_code element is self-closing and the unknown element must not disturb the
		// other fields. The numbered template_data_csv elements go into a list in document order,
		// so index 1 holds the csv2 address.
		parse("<infobus><error_code/><general_csv>http://h/g.csv</general_csv>"
				+ "<template_attr_csv>http://h/a.csv</template_attr_csv>"
				+ "<template_data_csv1>http://h/d1.csv</template_data_csv1>"
				+ "<template_data_csv2>http://h/d2.csv</template_data_csv2><unknown>x</unknown></infobus>", handler);
		UIShowResponse response = handler.getUIShowResponse();
		assertEquals("http://h/g.csv", response.getGeneralCsv());
		assertEquals("http://h/a.csv", response.getTemplateAttrCsv());
		assertEquals(2, response.getTemplateDataCsvList().size());
		assertEquals("http://h/d2.csv", response.getTemplateDataCsvList().get(1));
	}

	@Test
	public void serviceUrlReplyGivesTheServiceAddress() throws Exception {
		ServiceUrlHandler handler = new ServiceUrlHandler();
		// A dot is legal in an XML element name, so dns.url arrives as one name and the handler
		// must match all of it.
		parse("<infobus><error_code></error_code><dns.url>http://127.0.0.1:8080/svc.do</dns.url></infobus>", handler);
		assertEquals("http://127.0.0.1:8080/svc.do", handler.getServiceUrlResponse().getServiceUrl());
	}
}
