/*
 * Feeds hand-built server replies, XML under an infobus root, to XMLHandlerUtil's per-reply
 * parsers and to AppXMLHandlerUtil's notice parser, then checks the fields on each typed response.
 * Null input, plain text, an unclosed root and a document with another root all give null. Every
 * reply carries the base fields (error code and string, redirect, pop message), and dialog replies
 * add the md_ dialog fields to their own. Entity escapes are expected to come back decoded in the
 * values.
 */
package com.norbemex.wisdom.teaching.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.ExchangeWaitProductStartResponse;
import com.norbemex.wisdom.teaching.message.response.TemplateDataCsvResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchOneAccountLoginResponse;
import com.norbemex.wisdom.teaching.score.respone.TongzhiAddResponse;
import com.norbemex.wisdom.teaching.score.tools.AppXMLHandlerUtil;

import org.junit.Test;

/** 各类服务器应答经 XMLHandlerUtil 解析. */
public class XMLHandlerUtilTest {

	/**
	 * This is the shared prolog and opening root tag; each reply appends its elements and the
	 * closing tag. The error_code-only case leaves the closing tag off, and that reply parses to
	 * null.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<infobus>\n";

	@Test
	public void noReplyOrABrokenOneGivesNull() {
		assertNull(XMLHandlerUtil.getBaseResponse(null));
		// A network error message that is not XML gives null rather than an exception.
		assertNull(XMLHandlerUtil.getUIShowResponse("网络连接异常，请稍后再试"));
		// The root is never closed, so the document is not well formed and the parser returns
		// null.
		assertNull(XMLHandlerUtil.getLoginResponse(HEAD + "<error_code></error_code>"));
		// This XML is well formed, but its root is reply, not infobus, so the receipt inside is
		// not taken and the result is null.
		assertNull(XMLHandlerUtil.getUploadResultResponse("<reply><receipt.receipt>R1</receipt.receipt></reply>"));
		// Text in a known element before <infobus> fails the parse.
		assertNull(XMLHandlerUtil.getBaseResponse("<x><error_code>E</error_code><infobus/></x>"));
	}

	@Test
	public void everyReplyIsFirstReadForItsRedirect() {
		// Unknown elements such as other are skipped, and the spaces and newlines between elements
		// do not end up in any value.
		BaseResponse response = XMLHandlerUtil.getBaseResponse(HEAD
				+ "  <error_code>E1</error_code><error_string>忙 &amp; 慢</error_string>\n"
				+ "  <yc_redirect_request_to>http://127.0.0.1/b/app.aspx</yc_redirect_request_to>\n"
				+ "  <pop_message1>你好</pop_message1><other>x</other>\n</infobus>");
		assertEquals("E1", response.getErrorCode());
		// &amp; is decoded to & in the value.
		assertEquals("忙 & 慢", response.getErrorString());
		assertEquals("http://127.0.0.1/b/app.aspx", response.getRedirectUrl());
		assertEquals("你好", response.getPopMsg());
	}

	@Test
	public void dialogRepliesCarryTheDialogAndTheirOwnFields() {
		// The md_ elements fill the dialog fields, and md_show Y reads as true. md_btn2_text is
		// absent, yet the other button fields are still filled.
		ExchangeWaitProductStartResponse response = XMLHandlerUtil.getExchangeWaitProductStartResponse(HEAD
				+ "<md_show>Y</md_show><md_title>兑换</md_title><md_message>确认？</md_message>"
				+ "<md_btn1_text>好</md_btn1_text><md_btn1_action>close</md_btn1_action>"
				+ "<md_btn2_action>open_url</md_btn2_action><md_btn2_param>http://h/p.html</md_btn2_param>"
				+ "<prompt>将消耗 &lt;10&gt; 云朵</prompt><ignore_vncode>Y</ignore_vncode></infobus>");
		assertTrue(response.getShowDialog());
		assertEquals("兑换", response.getDialogTitle());
		assertEquals("确认？", response.getDialogMessage());
		assertEquals("close", response.getButton1Action());
		assertEquals("http://h/p.html", response.getButton2Parameter());
		// &lt; and &gt; come back as < and >.
		assertEquals("将消耗 <10> 云朵", response.getPrompt());
		assertTrue(response.getIgnoreVncode());
		// ignore_vncode Y gives true and an absent element gives false; an empty prompt element
		// does not stop the parse.
		assertFalse(XMLHandlerUtil.getExchangeWaitProductStartResponse(HEAD + "<prompt/></infobus>").getIgnoreVncode());
	}

	@Test
	public void accountAndTemplateRepliesComeThroughTheirHandlers() {
		// The login reply exposes the user name, account uid and dept id read from their elements.
		UserSwitchOneAccountLoginResponse login = XMLHandlerUtil.getUserSwitchOneAccountLoginResponse(HEAD
				+ "<user_name>李老师</user_name><user_account_uid>T-2</user_account_uid><school_id>S1</school_id>"
				+ "<dept_id>C3</dept_id><new_terminal_mac>M9</new_terminal_mac></infobus>");
		assertEquals("李老师", login.getUserName());
		assertEquals("T-2", login.getUserAccountUid());
		assertEquals("C3", login.getDeptId());
		// getWeiKeRSubjectResponse returns a TemplateDataCsvResponse whose general, attribute and
		// numbered data CSV links come back as given.
		TemplateDataCsvResponse template = XMLHandlerUtil.getWeiKeRSubjectResponse(HEAD
				+ "<general_csv>http://h/g.csv</general_csv><template_attr_csv>http://h/a.csv</template_attr_csv>"
				+ "<template_data_csv1>http://h/d1.csv</template_data_csv1></infobus>");
		assertEquals("http://h/g.csv", template.getGeneralCsv());
		assertEquals("http://h/d1.csv", template.getTemplateDataCsv1());
		// The text force in upg maps to UpgradeStyle.Force, and the app version, download link and
		// new MAC address are read alongside it.
		AppStartupResponse startup = XMLHandlerUtil.getUpgradeResponse(HEAD
				+ "<upg>force</upg><appv>2.0</appv><url>http://h/app.apk</url><new_terminal_mac>M7</new_terminal_mac></infobus>");
		assertEquals(NorbemexEnumUtil.UpgradeStyle.Force, startup.getUpgradeStyle());
		assertEquals("2.0", startup.getAppVersion());
		assertEquals("M7", startup.getNewMacAddress());
	}

	@Test
	public void uploadAndPublishRepliesGiveTheirReceiptsAndIds() {
		// The receipt element's name contains a dot, and an empty error_code element does not stop
		// the receipt from being read.
		UploadResultResponse upload = XMLHandlerUtil.getUploadResultResponse(HEAD
				+ "<error_code/><receipt.receipt>RCPT-1</receipt.receipt></infobus>");
		assertEquals("RCPT-1", upload.getUploadReceipt());
		// The notice and equity replies are checked only for the base fields they carry.
		assertEquals("E2", XMLHandlerUtil.getAddNoticeResponse(HEAD + "<error_code>E2</error_code></infobus>").getErrorCode());
		assertEquals("已使用", XMLHandlerUtil.getEquityUseSubmitResponse(HEAD + "<pop_message>已使用</pop_message></infobus>").getPopMsg());
		// The score module's own parser reads the notify and news ids of a notice that has just
		// been added.
		TongzhiAddResponse tongzhi = AppXMLHandlerUtil.getTongzhiResponse(HEAD
				+ "<notify_uid>N-1</notify_uid><news_uid>W-2</news_uid></infobus>");
		assertEquals("N-1", tongzhi.getNotify_uid());
		assertEquals("W-2", tongzhi.getNews_uid());
	}
}
