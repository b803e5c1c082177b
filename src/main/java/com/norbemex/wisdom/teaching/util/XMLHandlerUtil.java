/*
 * Parses server reply XML into typed response objects. Each getter makes a new handler, runs it
 * through parse, and reads the result from the handler only when parse succeeded. parse builds its
 * own SAX parser on each call, so no parser or handler is shared between calls. A getter returns
 * null when the text is null or the parse throws; otherwise it returns whatever the handler built,
 * which parse does not check and may itself be null. NetworkUtil calls parse directly for the
 * service lookup and getBaseResponse to spot redirects.
 */
package com.norbemex.wisdom.teaching.util;

import com.norbemex.wisdom.teaching.message.handler.AddNoticeHandler;
import com.norbemex.wisdom.teaching.message.handler.AppStartupHandler;
import com.norbemex.wisdom.teaching.message.handler.BBSSubjectReplyHandler;
import com.norbemex.wisdom.teaching.message.handler.BBSSubjectSubmitHandler;
import com.norbemex.wisdom.teaching.message.handler.BaseRequestHandler;
import com.norbemex.wisdom.teaching.message.handler.ChatNewPieceRequestHandler;
import com.norbemex.wisdom.teaching.message.handler.EquityUseSubmitHandler;
import com.norbemex.wisdom.teaching.message.handler.ExchangeSubmitHandler;
import com.norbemex.wisdom.teaching.message.handler.ExchangeWaitProductStartHandler;
import com.norbemex.wisdom.teaching.message.handler.ExchangeWaitProductSubmitHandler;
import com.norbemex.wisdom.teaching.message.handler.LoginHandler;
import com.norbemex.wisdom.teaching.message.handler.LogoutHandler;
import com.norbemex.wisdom.teaching.message.handler.ProductExchangeGetHandler;
import com.norbemex.wisdom.teaching.message.handler.RollingEnterHandler;
import com.norbemex.wisdom.teaching.message.handler.RollingStartHandler;
import com.norbemex.wisdom.teaching.message.handler.SendVerificationCodeHandler;
import com.norbemex.wisdom.teaching.message.handler.ShakeOverHandler;
import com.norbemex.wisdom.teaching.message.handler.TemplateDataMoreCsvHandler;
import com.norbemex.wisdom.teaching.message.handler.TrainExamDownloadPaperRequestHandler;
import com.norbemex.wisdom.teaching.message.handler.UIShowHandler;
import com.norbemex.wisdom.teaching.message.handler.UploadResultHandler;
import com.norbemex.wisdom.teaching.message.handler.UserAccountInfoGetHandler;
import com.norbemex.wisdom.teaching.message.handler.UserInfoGetHandler;
import com.norbemex.wisdom.teaching.message.handler.UserInfoSetHandler;
import com.norbemex.wisdom.teaching.message.handler.UserSwitchOneAccountLoginHandler;
import com.norbemex.wisdom.teaching.message.handler.UserSwitchTeacherClassCourseHandler;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectReplyInfo;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectSubmitInfo;
import com.norbemex.wisdom.teaching.message.response.AddNoticeResponse;
import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.ChatNewPieceResponse;
import com.norbemex.wisdom.teaching.message.response.EquityUseSubmitResponse;
import com.norbemex.wisdom.teaching.message.response.ExchangeSubmitResponse;
import com.norbemex.wisdom.teaching.message.response.ExchangeWaitProductStartResponse;
import com.norbemex.wisdom.teaching.message.response.ExchangeWaitProductSubmitResponse;
import com.norbemex.wisdom.teaching.message.response.LoginResponse;
import com.norbemex.wisdom.teaching.message.response.LogoutResponse;
import com.norbemex.wisdom.teaching.message.response.ProductExchangeGetResponse;
import com.norbemex.wisdom.teaching.message.response.RollingEnterResponse;
import com.norbemex.wisdom.teaching.message.response.RollingStartResponse;
import com.norbemex.wisdom.teaching.message.response.SendVerificationCodeResponse;
import com.norbemex.wisdom.teaching.message.response.ShakeOverResponse;
import com.norbemex.wisdom.teaching.message.response.TemplateDataCsvResponse;
import com.norbemex.wisdom.teaching.message.response.TrainExamDownloadPaperResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.message.response.UserAccountInfoGetResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchOneAccountLoginResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchTeacherClassCourseResponse;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * 应答报文解析工具类. 每个方法用 message/handler 中对应的 Handler 解析服务器应答, 应答为 null 或无法解析时返回 null.
 */
public class XMLHandlerUtil {

	/**
	 * 用 handler 解析报文, 成功返回 true. The parser reports local names (the handlers match on
	 * them).
	 */
	public static boolean parse(String xml, DefaultHandler handler) {
		// NetworkUtil passes the null that a failed POST yields, so a null reply counts as a
		// failed parse instead of throwing on getBytes.
		if (xml == null) {
			return false;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			// The handler also receives error callbacks; DefaultHandler's fatalError rethrows, so
			// malformed XML lands in the catch and returns false, while recoverable errors and
			// warnings are ignored unless a handler overrides them.
			reader.setErrorHandler(handler);
			// The text is re-encoded as UTF-8 bytes; the parser takes the encoding from the XML
			// declaration if present and otherwise uses UTF-8, so the two agree when the
			// declaration is absent or says UTF-8.
			reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
			// True means only that parsing threw nothing; a well-formed reply lacking the expected
			// elements still returns true.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 获取发布通知的应答. */
	public static AddNoticeResponse getAddNoticeResponse(String xml) {
		AddNoticeHandler handler = new AddNoticeHandler();
		// The handler's getter is reached only after parse returns true, so no result is read from
		// a failed parse.
		return parse(xml, handler) ? handler.getAddNoticeResponse() : null;
	}

	/** 获取论坛回帖的应答. */
	public static BBSSubjectReplyInfo getBBSSubjectReplyInfo(String xml) {
		BBSSubjectReplyHandler handler = new BBSSubjectReplyHandler();
		// The forum getters return Info objects built by their handlers, not Response types; the
		// null rules are the same.
		return parse(xml, handler) ? handler.getBBSSubjectReplyInfo() : null;
	}

	/** 获取论坛发帖的应答. */
	public static BBSSubjectSubmitInfo getBBSSubjectSubmitInfo(String xml) {
		BBSSubjectSubmitHandler handler = new BBSSubjectSubmitHandler();
		return parse(xml, handler) ? handler.getBBSSubjectSubmitInfo() : null;
	}

	/** 获取通用应答(错误、转向、提示). */
	public static BaseResponse getBaseResponse(String xml) {
		// postWithRedirect relies on the null result here to skip redirects when the reply is
		// missing or malformed.
		BaseRequestHandler handler = new BaseRequestHandler();
		return parse(xml, handler) ? handler.getBaseResponse() : null;
	}

	/** 获取发送聊天消息的应答. */
	public static ChatNewPieceResponse getChatNewPieceResponse(String xml) {
		ChatNewPieceRequestHandler handler = new ChatNewPieceRequestHandler();
		// Like the other getters, a fresh handler is used per call, so replies parsed on different
		// threads do not mix.
		return parse(xml, handler) ? handler.getChatNewPieceResponse() : null;
	}

	/** 获取使用权益的应答. */
	public static EquityUseSubmitResponse getEquityUseSubmitResponse(String xml) {
		EquityUseSubmitHandler handler = new EquityUseSubmitHandler();
		return parse(xml, handler) ? handler.getEquityUseSubmitResponse() : null;
	}

	/** 获取兑换提交的应答. */
	public static ExchangeSubmitResponse getExchangeSubmitResponse(String xml) {
		ExchangeSubmitHandler handler = new ExchangeSubmitHandler();
		return parse(xml, handler) ? handler.getExchangeSubmitResponse() : null;
	}

	/** 获取开始实物兑换的应答. */
	public static ExchangeWaitProductStartResponse getExchangeWaitProductStartResponse(String xml) {
		ExchangeWaitProductStartHandler handler = new ExchangeWaitProductStartHandler();
		return parse(xml, handler) ? handler.getExchangeWaitProductStartResponse() : null;
	}

	/** 获取提交实物兑换的应答. */
	public static ExchangeWaitProductSubmitResponse getExchangeWaitProductSubmitResponse(String xml) {
		ExchangeWaitProductSubmitHandler handler = new ExchangeWaitProductSubmitHandler();
		return parse(xml, handler) ? handler.getExchangeWaitProductSubmitResponse() : null;
	}

	/** 获取登录的应答. */
	public static LoginResponse getLoginResponse(String xml) {
		LoginHandler handler = new LoginHandler();
		return parse(xml, handler) ? handler.getLoginResponse() : null;
	}

	/** 获取注销的应答. */
	public static LogoutResponse getLogoutResponse(String xml) {
		LogoutHandler handler = new LogoutHandler();
		return parse(xml, handler) ? handler.getLogoutResponse() : null;
	}

	/** 获取商品兑换信息的应答. */
	public static ProductExchangeGetResponse getProductExchangeGetResponse(String xml) {
		ProductExchangeGetHandler handler = new ProductExchangeGetHandler();
		return parse(xml, handler) ? handler.getProductExchangeGetResponse() : null;
	}

	/** 获取进入转盘的应答. */
	public static RollingEnterResponse getRollingEnterResponse(String xml) {
		RollingEnterHandler handler = new RollingEnterHandler();
		return parse(xml, handler) ? handler.getRollingEnterResponse() : null;
	}

	/** 获取开始转盘的应答. */
	public static RollingStartResponse getRollingStartResponse(String xml) {
		RollingStartHandler handler = new RollingStartHandler();
		return parse(xml, handler) ? handler.getRollingStartResponse() : null;
	}

	/** 获取发送验证码的应答. */
	public static SendVerificationCodeResponse getSendVerificationCodeResponse(String xml) {
		SendVerificationCodeHandler handler = new SendVerificationCodeHandler();
		return parse(xml, handler) ? handler.getSendVerificationCodeResponse() : null;
	}

	/** 获取摇一摇结束的应答. */
	public static ShakeOverResponse getShakeOverResponse(String xml) {
		ShakeOverHandler handler = new ShakeOverHandler();
		return parse(xml, handler) ? handler.getShakeOverResponse() : null;
	}

	/** 获取下载试卷的应答. */
	public static TrainExamDownloadPaperResponse getTrainExamDownloadPaperResponse(String xml) {
		TrainExamDownloadPaperRequestHandler handler = new TrainExamDownloadPaperRequestHandler();
		// This handler exposes its result through getResponse instead of a type-specific getter.
		return parse(xml, handler) ? handler.getResponse() : null;
	}

	/** 获取界面显示(UIShow)的应答. */
	public static UIShowResponse getUIShowResponse(String xml) {
		UIShowHandler handler = new UIShowHandler();
		return parse(xml, handler) ? handler.getUIShowResponse() : null;
	}

	/** 获取启动(版本检查)的应答. */
	public static AppStartupResponse getUpgradeResponse(String xml) {
		AppStartupHandler handler = new AppStartupHandler();
		// The startup reply is read through AppStartupHandler, whose getter is named
		// getUpgradeResponse.
		return parse(xml, handler) ? handler.getUpgradeResponse() : null;
	}

	/** 获取上传文件的应答. */
	public static UploadResultResponse getUploadResultResponse(String xml) {
		UploadResultHandler handler = new UploadResultHandler();
		return parse(xml, handler) ? handler.getUploadResultResponse() : null;
	}

	/** 获取用户账户信息的应答. */
	public static UserAccountInfoGetResponse getUserAccountInfoGetResponse(String xml) {
		UserAccountInfoGetHandler handler = new UserAccountInfoGetHandler();
		return parse(xml, handler) ? handler.getUserAccountInfoGetResponse() : null;
	}

	/** 获取用户信息的应答. */
	public static UserInfoGetResponse getUserInfoGetResponse(String xml) {
		UserInfoGetHandler handler = new UserInfoGetHandler();
		return parse(xml, handler) ? handler.getUserInfoGetResponse() : null;
	}

	/** 获取修改用户信息的应答. */
	public static UserInfoSetResponse getUserInfoSetResponse(String xml) {
		UserInfoSetHandler handler = new UserInfoSetHandler();
		return parse(xml, handler) ? handler.getUserInfoSetResponse() : null;
	}

	/** 获取一键切换账号登录的应答. */
	public static UserSwitchOneAccountLoginResponse getUserSwitchOneAccountLoginResponse(String xml) {
		UserSwitchOneAccountLoginHandler handler = new UserSwitchOneAccountLoginHandler();
		return parse(xml, handler) ? handler.getUserSwitchTeacherClassCourseResponse() : null;
	}

	/** 获取切换班级课程的应答. */
	public static UserSwitchTeacherClassCourseResponse getUserSwitchTeacherClassCourseResponse(String xml) {
		UserSwitchTeacherClassCourseHandler handler = new UserSwitchTeacherClassCourseHandler();
		return parse(xml, handler) ? handler.getUserSwitchTeacherClassCourseResponse() : null;
	}

	/** 获取模板数据CSV的应答. */
	public static TemplateDataCsvResponse getWeiKeRSubjectResponse(String xml) {
		TemplateDataMoreCsvHandler handler = new TemplateDataMoreCsvHandler();
		// The CSV template reply is read through TemplateDataMoreCsvHandler's WeiKeRSubjecResponse
		// method.
		return parse(xml, handler) ? handler.WeiKeRSubjecResponse() : null;
	}
}
