/*
 * Runs a com.sun HttpServer on a free loopback port. It answers DNS lookups under /zxdns/, file
 * downloads under /files/, uploads, and XML posts, and records what arrived. NetworkUtil is
 * pointed at it in startServer: the Testing config and a dns_url are stored in SharedPreferences,
 * and that URL is copied into the static ConstantUtil.DNS_SERVICE_URL, which stopServer restores.
 * Tests then check address caching and redirects, failure messages, the UTF-8 envelope, downloads,
 * and single and multi-file uploads.
 */
package com.norbemex.wisdom.teaching.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.message.request.LogoutRequest;
import com.norbemex.wisdom.teaching.message.request.RollingEnterRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.teaching.score.tools.FileUploadMulti;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 服务地址的查询与缓存, 报文 POST, 文件下载与上传, 对本机的 HTTP 服务. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NorbemexApplication.class)
public class NetworkUtilTest {

	private NorbemexApplication app;
	private HttpServer server;
	private String base;
	private String savedDnsUrl;
	/** trans_code of each DNS lookup, and each request the service got: path, Content-Type, body. */
	private final List<String> dnsLookups = Collections.synchronizedList(new ArrayList<String>());
	private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
	/**
	 * Tests change the DNS reply on their own thread while server threads read it, hence volatile.
	 */
	private volatile String dnsReply;

	@Before
	public void startServer() throws Exception {
		app = (NorbemexApplication) RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port. The real port is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					answer(exchange);
				} catch (Exception e) {
					// answer throws checked exceptions that handle cannot declare, so they are
					// rethrown unchecked.
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// By default every transaction resolves to /svc/app_service.aspx on this server.
		dnsReply = "<infobus><dns.url>" + base + "/svc/app_service.aspx</dns.url></infobus>";
		// The Testing mode that AdminConfigActivity saves and LauncherActivity.loadAppConfig applies.
		SharedPreferencesUtil.putString(app, "config_type", NorbemexEnumUtil.ConfigType.Testing.toString());
		SharedPreferencesUtil.putString(app, "dns_url", base + "/zxdns/dns_service.aspx");
		// The static is saved here so that stopServer can put it back; otherwise later tests would
		// keep pointing at a stopped server.
		savedDnsUrl = ConstantUtil.DNS_SERVICE_URL;
		ConstantUtil.DNS_SERVICE_URL = SharedPreferencesUtil.getString(app, "dns_url", "");
	}

	@After
	public void stopServer() {
		ConstantUtil.DNS_SERVICE_URL = savedDnsUrl;
		server.stop(0);
	}

	/**
	 * Routes by path. /zxdns/ records the trans_code and returns dnsReply. /files/ serves only
	 * list.csv, in GBK. Any other path is recorded, then answered with an upload receipt
	 * "R-<filename>-<body length>", a bodiless 500 for /broken/, a redirect to /svc2/ for
	 * user_logout under /svc/, or a pop_message that echoes the trans_code.
	 */
	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		// ISO-8859-1 maps each byte to one char, so tests can recover the exact request bytes with
		// getBytes(ISO_8859_1).
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String reply;
		int status = 200;
		if (path.startsWith("/zxdns/")) {
			dnsLookups.add(element(new String(body, StandardCharsets.UTF_8), "trans_code"));
			reply = dnsReply;
		} else if (path.startsWith("/files/")) {
			if (!path.equals("/files/list.csv")) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			reply = "标题,副标题\n通知,今天\n";
			byte[] csv = reply.getBytes("GBK");
			exchange.sendResponseHeaders(200, csv.length);
			exchange.getResponseBody().write(csv);
			exchange.close();
			return;
		} else {
			received.add(new String[] { path, exchange.getRequestHeaders().getFirst("Content-Type"), text });
			String utf8 = new String(body, StandardCharsets.UTF_8);
			if (path.endsWith("_upload.aspx")) {
				Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(utf8);
				reply = "<infobus><receipt.receipt>R-" + (m.find() ? m.group(1) : "") + "-" + body.length + "</receipt.receipt></infobus>";
			} else if (path.startsWith("/broken/")) {
				status = 500;
				reply = "";
			} else if (path.startsWith("/svc/") && element(utf8, "trans_code").equals("user_logout")) {
				reply = "<infobus><yc_redirect_request_to>" + base + "/svc2/app_service.aspx</yc_redirect_request_to></infobus>";
			} else {
				reply = "<infobus><pop_message>已收到：" + element(utf8, "trans_code") + "</pop_message></infobus>";
			}
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		// An empty reply, which only /broken/ produces, is sent as a bodiless 500. Every other
		// reply is sent as UTF-8 with its length.
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static String element(String xml, String name) {
		// Takes the text of the first <name>…</name> match, with no attributes or nested tags. An
		// absent element gives "".
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) bos.write(buffer, 0, n);
		return bos.toByteArray();
	}

	private File tempFile(String name, int size) throws Exception {
		File file = new File(app.getCacheDir(), name);
		byte[] data = new byte[size];
		// Each byte is its index cast to byte, so the content repeats every 256 bytes.
		for (int i = 0; i < size; i++) data[i] = (byte) i;
		OutputStream os = new FileOutputStream(file);
		os.write(data);
		os.close();
		return file;
	}

	@Test
	public void serviceUrlIsLookedUpOnceAndARedirectReplacesIt() {
		String service = base + "/svc/app_service.aspx";
		assertEquals(service, NetworkUtil.getServiceUrl(app, "user_login", ""));
		assertEquals(service, NetworkUtil.getServiceUrl(app, "user_login", ""));
		// The second user_login is served from the cached address, so only one lookup reached the
		// DNS path.
		assertEquals(Arrays.asList("user_login"), dnsLookups);
		// Each action of ui_show is looked up on its own.
		NetworkUtil.getServiceUrl(app, "ui_show", "show_home_page");
		assertEquals(2, dnsLookups.size());

		// The service answers user_logout with a redirect: the request goes once more to the new
		// address, which is kept for that transaction.
		LogoutRequest logout = new LogoutRequest();
		// This send makes the third lookup, for user_logout. received[0] is the post to /svc/, and
		// received[1] the resend to /svc2/ after the redirect.
		String reply = NetworkUtil.sendRequst(app, logout, logout.toXMLString(app));
		assertEquals("已收到：user_logout", XMLHandlerUtil.getBaseResponse(reply).getPopMsg());
		assertEquals("/svc2/app_service.aspx", received.get(1)[0]);
		assertEquals(base + "/svc2/app_service.aspx", NetworkUtil.getServiceUrl(app, "user_logout", ""));

		// A logout clears the map, so the next request looks its address up again.
		app.getServiceUrl().clear();
		assertEquals(service, NetworkUtil.getServiceUrl(app, "user_logout", ""));
		// The fourth lookup comes from user_logout being looked up again once the map is emptied.
		assertEquals(4, dnsLookups.size());
	}

	@Test
	public void failedLookupsAndPostsTellTheCallerAndKeepNothing() {
		dnsReply = "<infobus><error_code>E9</error_code><dns.url>x</dns.url></infobus>";
		// An error_code makes the lookup fail even though dns.url is present. The failure is not
		// cached, so the later user_login lookup reaches DNS again and gets the /broken/ address.
		assertEquals("", NetworkUtil.getServiceUrl(app, "user_login", ""));
		// With no address, the post reports the busy message instead of sending.
		assertEquals("目前系统繁忙，请稍后再试", NetworkUtil.getServicePostResponse(app, new RollingEnterRequest()));
		dnsReply = "<infobus><dns.url>" + base + "/broken/app_service.aspx</dns.url></infobus>";
		assertEquals(base + "/broken/app_service.aspx", NetworkUtil.getServiceUrl(app, "user_login", ""));
		// An HTTP 500 from the service gives the connection-error message, and the bare
		// getPostResponse gives null.
		assertEquals("网络连接异常，请稍后再试", NetworkUtil.getServicePostResponse(app, new RollingEnterRequest()));
		assertNull(NetworkUtil.getPostResponse(app, base + "/broken/app_service.aspx", "<infobus/>"));

		// Nothing listens on port 1 of the loopback address, so the lookup fails to connect and
		// gives "".
		ConstantUtil.DNS_SERVICE_URL = "http://127.0.0.1:1/zxdns/dns_service.aspx";
		assertEquals("", NetworkUtil.getServiceUrl(app, "ui_show", ""));
	}

	@Test
	public void postSendsTheEnvelopeAsUtf8AndReadsTheReply() throws Exception {
		UIShowRequest request = new UIShowRequest();
		request.setAction("jxt_notify_list");
		request.setParameter("标题=通知&page=1");
		String service = NetworkUtil.getServiceUrl(app, request.getTransCode(), request.getAction());
		String xml = request.toXMLString(app);
		String reply = NetworkUtil.getPostResponse(app, service, xml);
		assertEquals("已收到：ui_show", XMLHandlerUtil.getBaseResponse(reply).getPopMsg());
		assertTrue(received.get(0)[1].startsWith("text/xml"));
		// The request bytes decode as UTF-8 back to the very XML string, Chinese parameter
		// included, so the envelope is posted as UTF-8.
		assertEquals(xml, new String(received.get(0)[2].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		// RotaryTable's one-call form finds the address that ui_show with this action keeps.
		assertEquals(reply, NetworkUtil.getServicePostResponse(app, request));
		// A single lookup in all shows that the one-call form reused the address cached for
		// ui_show with this action.
		assertEquals(1, dnsLookups.size());
	}

	@Test
	public void downloadWritesTheFileWhereTheCallerSaid() throws Exception {
		String dir = new File(app.getCacheDir(), "cache/csv").getPath() + "/";
		assertTrue(NetworkUtil.downloadFile(app, base + "/files/list.csv", dir, "g1.csv"));
		// The GBK bytes arrive unchanged, so the download copies bytes without re-encoding.
		assertArrayEquals("标题,副标题\n通知,今天\n".getBytes("GBK"), Files.readAllBytes(new File(dir + "g1.csv").toPath()));
		assertFalse(NetworkUtil.downloadFile(app, base + "/files/gone.csv", dir, "g2.csv"));
		// A 404 returns false and leaves no file behind under the requested name.
		assertFalse(new File(dir + "g2.csv").exists());
	}

	@Test
	public void uploadSendsTheFileAndTheReplyGivesItsReceipt() throws Exception {
		File photo = tempFile("head.jpg", 5000);
		String reply = NetworkUtil.uploadFile(app, base + "/svc/app_service_upload.aspx", photo.getPath());
		String receipt = XMLHandlerUtil.getUploadResultResponse(reply).getUploadReceipt();
		// The receipt carries the file name taken from the multipart header, for example
		// "R-head.jpg-" followed by the request body's length.
		assertTrue(receipt, receipt.startsWith("R-head.jpg-"));
		String body = received.get(0)[2];
		assertTrue(received.get(0)[1].startsWith("multipart/form-data; boundary="));
		// The raw 5000 bytes appear verbatim inside the multipart body, which the ISO-8859-1
		// decoding on both sides makes comparable.
		assertTrue(body.contains(new String(Files.readAllBytes(photo.toPath()), StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void multiFileUploadReportsProgressAndCanBeStopped() throws Exception {
		final File video = tempFile("v1.mp4", 40000);
		final File screen = tempFile("s1.jpg", 3000);
		final long[] progress = new long[1];
		final List<String> done = new ArrayList<String>();
		final FileUploadMulti uploader = new FileUploadMulti();
		uploader.setOnUploadLinstener(new FileUploadMulti.OnUploadLinstener() {
			public void onProgress(long length) { progress[0] = length; }
			public void onSpeed(long speed) {}
			public void onComplete(String path) { done.add("ok " + path); }
			public void onFail(String path) { done.add("fail " + path); }
		});
		String receipts = uploader.upload(new ArrayList<String>(Arrays.asList(video.getPath(), screen.getPath())), new UserInfoSetRequest());
		// Receipts for the two files come back joined by "|", in upload order, the video first.
		assertEquals(2, receipts.split("\\|").length);
		assertTrue(receipts.startsWith("R-v1.mp4-"));
		// The last progress report is the running total over both files: 40000 + 3000 = 43000
		// bytes.
		assertEquals(video.length() + screen.length(), progress[0]);
		assertEquals(Arrays.asList("ok " + video.getPath(), "ok " + screen.getPath()), done);
		// The upload lands on the service path with "_upload" added to the address from the
		// lookup.
		assertEquals("/svc/app_service_upload.aspx", received.get(0)[0]);

		// Stopping from the first progress report ends the upload before the next chunk.
		final File big = tempFile("v2.mp4", 60000);
		// Stopping from inside onProgress makes upload return null and report the file through
		// onFail.
		final FileUploadMulti stopped = new FileUploadMulti();
		done.clear();
		stopped.setOnUploadLinstener(new FileUploadMulti.OnUploadLinstener() {
			public void onProgress(long length) { stopped.stop(); }
			public void onSpeed(long speed) {}
			public void onComplete(String path) { done.add("ok " + path); }
			public void onFail(String path) { done.add("fail " + path); }
		});
		assertNull(stopped.upload(new ArrayList<String>(Arrays.asList(big.getPath())), new UserInfoSetRequest()));
		assertEquals(Arrays.asList("fail " + big.getPath()), done);
		// Only the two posts of the first upload were recorded, so the stopped upload never
		// produced a complete request at the server.
		assertEquals(2, received.size());
	}
}
