/*
 * Sends XML requests to the server over HTTP POST, downloads files, and uploads files as multipart
 * form data. Service URLs are resolved per transaction code and action. getServiceUrl first checks
 * a map held by the application object; on a miss it posts a lookup to DNS_SERVICE_URL and caches
 * the answer. postWithRedirect then posts the request, and if the reply names a redirect URL it
 * replaces the cached entry and posts once more there. Downloads and uploads share copy, which
 * moves data in 8 KB chunks; for uploadFileNew it also reports progress to the instance's listener
 * and stops when the static bUploadRun flag is cleared.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;

import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.message.handler.ServiceUrlHandler;
import com.norbemex.wisdom.teaching.message.request.BaseRequest;
import com.norbemex.wisdom.teaching.message.request.ServiceUrlRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.ServiceUrlResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络工具类: 服务地址的查询与缓存, infobus 报文的 POST, 文件的下载与上传.
 */
public class NetworkUtil {

	/**
	 * Default timeouts in milliseconds: 15 s to connect and 30 s per read, used by every
	 * connection here except callers of the five-argument getPostResponse.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	private static final String MSG_SYSTEM_BUSY = "目前系统繁忙，请稍后再试";

	private static final String MSG_NETWORK_ERROR = "网络连接异常，请稍后再试";

	/**
	 * Separates the parts of the multipart body in upload; the same string goes into the
	 * Content-Type header so the server can split the body.
	 */
	private static final String BOUNDARY = "----NorbemexFormBoundary7MA4YWxk";

	/** 上传运行开关, 为 false 时 uploadFileNew 中止. */
	private static volatile boolean bUploadRun = true;

	/**
	 * Per-instance listener; only upload started from uploadFileNew passes this instance to copy,
	 * so the static uploadFile overloads never notify it.
	 */
	private OnProgressLinstener onProgressLinstener;

	/** 上传进度监听器. */
	public interface OnProgressLinstener {
		/** 自上次通知以来又发送的字节数. */
		void onProgress(int length);
	}

	/** 设置上传进度监听器. */
	public void setOnProgressLinstener(OnProgressLinstener onProgressLinstener) {
		this.onProgressLinstener = onProgressLinstener;
	}

	/** 设置上传运行开关. */
	public static void setBUploadRun(boolean run) {
		// The flag is static, so clearing it stops a stoppable upload running on any instance;
		// uploadFileNew sets it back to true when it starts.
		bUploadRun = run;
	}

	/** 获取交易的服务地址: 先查缓存, 没有时向 DNS 服务查询并缓存; 查不到时返回"". */
	public static String getServiceUrl(Context context, String transCode, String action) {
		// The map belongs to the application object and is shared by all callers, so every access
		// locks on the map itself; a key looks like "A01|" for code "A01" with empty action.
		HashMap<String, String> hmServiceUrl = ((NorbemexApplication) context.getApplicationContext()).getServiceUrl();
		String sKey = transCode + "|" + action;
		// Only the lookup is locked, so the network query below runs without holding the map; two
		// threads missing at once may both query, and the later put replaces the earlier.
		synchronized (hmServiceUrl) {
			String sUrl = hmServiceUrl.get(sKey);
			if (sUrl != null) {
				return sUrl;
			}
		}
		ServiceUrlRequest request = new ServiceUrlRequest();
		request.setTransCode(transCode);
		ServiceUrlHandler handler = new ServiceUrlHandler();
		// Only the transaction code is set on the lookup request; the action serves only to split
		// the cache key.
		String sResponse = getPostResponse(context, ConstantUtil.DNS_SERVICE_URL, request.toXMLString(context));
		// A null reply from a failed POST makes parse return false, so network errors and
		// malformed replies both end here with "".
		if (!XMLHandlerUtil.parse(sResponse, handler) || handler.getServiceUrlResponse() == null) {
			return "";
		}
		ServiceUrlResponse response = handler.getServiceUrlResponse();
		String sUrl = response.getServiceUrl().trim();
		// A non-empty error code or a blank URL is not cached, so the next call for the same key
		// queries again.
		if (!response.getErrorCode().equals("") || sUrl.equals("")) {
			return "";
		}
		setServiceUrl(context, transCode, action, sUrl);
		return sUrl;
	}

	/** 设置(缓存)交易的服务地址. */
	public static void setServiceUrl(Context context, String transCode, String action, String url) {
		HashMap<String, String> hmServiceUrl = ((NorbemexApplication) context.getApplicationContext()).getServiceUrl();
		synchronized (hmServiceUrl) {
			hmServiceUrl.put(transCode + "|" + action, url);
		}
	}

	/** POST 报文, 返回应答文本; 失败时返回 null. */
	public static String getPostResponse(Context context, String url, String xml) {
		// Uses the class defaults of 15 s connect and 30 s read.
		return getPostResponse(context, url, xml, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/** POST 报文(连接超时、读取超时, 毫秒), 返回应答文本; 失败时返回 null. */
	public static String getPostResponse(Context context, String url, String xml, int connectTimeout, int readTimeout) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded first so that the fixed length set below counts UTF-8 bytes, not
			// characters.
			byte[] body = xml.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// Fixed-length streaming sends a Content-Length header and lets the connection stream
			// the body instead of buffering it; the bytes written must match body.length.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// readResponse gives null for any status other than 200, so callers see HTTP errors
			// and exceptions alike as null.
			return readResponse(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 查询服务地址并提交请求(跟随一次转向); 失败时返回提示文本. */
	public static String getServicePostResponse(Context context, BaseRequest request) {
		// Only UIShowRequest carries an action; every other request uses "", the same key
		// sendRequst uses.
		String sAction = request instanceof UIShowRequest ? ((UIShowRequest) request).getAction() : "";
		String sServiceUrl = getServiceUrl(context, request.getTransCode(), sAction);
		if (sServiceUrl.equals("")) {
			return MSG_SYSTEM_BUSY;
		}
		String sResponse = postWithRedirect(context, request.getTransCode(), sAction, sServiceUrl, request.toXMLString(context));
		// Failures come back as readable message text instead of null, so callers always get a
		// string to show; they can tell the two failure kinds apart only by comparing against
		// these messages.
		return sResponse == null ? MSG_NETWORK_ERROR : sResponse;
	}

	/** 查询服务地址并提交报文(跟随一次转向); 失败时返回 null. */
	public static String sendRequst(Context context, BaseRequest request, String xml) {
		// Always uses the empty action, so it shares cached entries with non-UIShow requests of
		// the same code.
		String sServiceUrl = getServiceUrl(context, request.getTransCode(), "");
		if (sServiceUrl.equals("")) {
			return null;
		}
		return postWithRedirect(context, request.getTransCode(), "", sServiceUrl, xml);
	}

	/** 下载文件到指定目录和文件名, 成功返回 true. */
	public static boolean downloadFile(Context context, String url, String dirPath, String fileName) {
		HttpURLConnection conn = null;
		File file = new File(dirPath, fileName);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// A non-200 status returns before any directory or file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The result of mkdirs is not checked; if the directory still does not exist,
			// FileOutputStream throws and the method returns false.
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				copy(is, os, null);
			} finally {
				os.close();
				is.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 上传文件, 返回应答文本; 失败时返回 null. */
	public static String uploadFile(Context context, String url, String filePath) {
		return uploadFile(context, url, new File(filePath));
	}

	/** 上传文件, 返回应答文本; 失败时返回 null. */
	public static String uploadFile(Context context, String url, File file) {
		return new NetworkUtil().upload(url, file, false);
	}

	/** 上传文件并通知进度, 可由 setBUploadRun(false) 中止; 返回应答文本, 失败时返回 null. */
	public String uploadFileNew(Context context, String url, String filePath) {
		bUploadRun = true;
		return upload(url, new File(filePath), true);
	}

	/**
	 * Sends the file as the one part "file" of a multipart/form-data POST.
	 */
	private String upload(String url, File file, boolean bStoppable) {
		HttpURLConnection conn = null;
		try {
			// Header of the single part; the file name is inserted as it stands, and the blank
			// line ends the part headers.
			byte[] head = ("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			InputStream is = new FileInputStream(file);
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// The declared length must equal exactly what is written: header bytes, then
				// file.length() bytes of content, then the closing boundary.
				conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
				OutputStream os = conn.getOutputStream();
				os.write(head);
				// On a stop, the method returns null without writing the tail; the finally blocks
				// still close the file and disconnect.
				if (!copy(is, os, bStoppable ? this : null)) {
					return null;
				}
				os.write(tail);
				os.close();
			} finally {
				// The file is closed before the reply is read, whichever way the copy ended.
				is.close();
			}
			return readResponse(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Posts once to the given URL and, when the reply names a redirect, keeps it as the service
	 * URL and posts the same text once more there.
	 */
	private static String postWithRedirect(Context context, String transCode, String action, String url, String xml) {
		// Only one redirect is followed; if the second reply also names one, that reply is
		// returned as it is.
		String sResponse = getPostResponse(context, url, xml);
		// getBaseResponse returns null for a null or unparseable reply, so failed posts skip the
		// redirect branch and return null.
		BaseResponse response = XMLHandlerUtil.getBaseResponse(sResponse);
		if (response != null && !response.getRedirectUrl().equals("")) {
			// Caching the redirect target sends later calls for this code and action straight to
			// it.
			setServiceUrl(context, transCode, action, response.getRedirectUrl());
			sResponse = getPostResponse(context, response.getRedirectUrl(), xml);
		}
		return sResponse;
	}

	/**
	 * Copies the stream; with an uploader given, reports each chunk to its listener and stops,
	 * returning false, once the run flag is cleared.
	 */
	private static boolean copy(InputStream is, OutputStream os, NetworkUtil uploader) throws Exception {
		byte[] buffer = new byte[8192];
		int nLength;
		while ((nLength = is.read(buffer)) != -1) {
			// The flag is checked after each read and before the write, so a chunk already read is
			// dropped when stopping.
			if (uploader != null && !bUploadRun) {
				return false;
			}
			os.write(buffer, 0, nLength);
			if (uploader != null && uploader.onProgressLinstener != null) {
				// Reports the size of this chunk, not a running total; a 20000-byte file read in
				// full buffers gives 8192, 8192, then 3616.
				uploader.onProgressLinstener.onProgress(nLength);
			}
		}
		return true;
	}

	/** The body of a 200 reply as UTF-8 text, else null. */
	private static String readResponse(HttpURLConnection conn) throws Exception {
		// The status is checked before getInputStream, which would throw for error statuses.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(is, bos, null);
		} finally {
			is.close();
		}
		// The whole body is decoded at once, so multibyte characters split across 8 KB chunks
		// still come out whole.
		return new String(bos.toByteArray(), "UTF-8");
	}
}
