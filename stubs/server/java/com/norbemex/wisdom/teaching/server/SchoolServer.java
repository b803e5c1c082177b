package com.norbemex.wisdom.teaching.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.xml.sax.SAXException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 替代学校服务器（测试用）：App 自己的学校服务器在这里拿不到，由它在 127.0.0.1 的临时端口上代替。
 * DNS 地址答出服务地址；服务地址收 infobus POST，按 trans_code（ui_show 再按 action）分给登记的处理；
 * 服务地址加 _upload 收上传、答回执；/csv/ 与 /files/ 下的文件用 GET 取.
 */
public class SchoolServer {
	/** 一个交易：由请求得出应答. */
	public interface Transaction {
		Reply answer(Infobus in) throws Exception;
	}

	/** 一个 ui_show action：由请求得出页面的 CSV 文件. */
	public interface UIShow {
		Page show(Infobus in) throws Exception;
	}

	/** 一个网页：由地址的查询串得出 HTML，没有这页时为 null. */
	public interface WebPage {
		String show(String query) throws Exception;
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final String DNS_PATH = "/zxdns/service/dns_service/dns_service.aspx";
	private static final String SERVICE_PATH = "/service/app_service.aspx";
	private static final String REDIRECT_PATH = "/redirect/app_service.aspx";

	private final Store store;
	private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
	private final Map<String, UIShow> uiShows = new HashMap<String, UIShow>();
	private final Set<String> redirects = new HashSet<String>();
	private final List<Infobus> received = new CopyOnWriteArrayList<Infobus>();
	private final Map<String, byte[]> csvFiles = new ConcurrentHashMap<String, byte[]>();
	private HttpServer http;
	private WebPage webPage;
	private int pageSeq;

	/** 用 stubs/server/data 的数据. */
	public SchoolServer() {
		this(new File(System.getProperty("basedir", "."), "stubs/server/data"));
	}

	public SchoolServer(File dataDir) {
		store = new Store(dataDir);
		on("ui_show", this::uiShow);
		// 每个功能在这里登记它的交易和页面
		StartFeature.register(this);
		HomeFeature.register(this);
		AlbumFeature.register(this);
		NoticeFeature.register(this);
		AccountFeature.register(this);
		ExitFeature.register(this);
		LeaspeechFeature.register(this);
		BbsFeature.register(this);
		ChatFeature.register(this);
		ContactsFeature.register(this);
		RollcFeature.register(this);
		HdictFeature.register(this);
		PrizeFeature.register(this);
		AsafFeature.register(this);
		NewsFeature.register(this);
		WeiKeFeature.register(this);
		ArticleFeature.register(this);
		ClothesFeature.register(this);
		ScoreFeature.register(this);
		PaperFeature.register(this);
		TrainFeature.register(this);
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public Store getStore() {
		return store;
	}

	/** 获取 App 设置里 dns_url 要填的地址. */
	public String getDnsUrl() {
		return getBaseUrl() + DNS_PATH;
	}

	/** 获取 DNS 答出的服务地址. */
	public String getServiceUrl() {
		return getBaseUrl() + SERVICE_PATH;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** 获取一个文件（上传的、data/files 里的，或 rrggbb.png 纯色图）的地址. */
	public String url(String fileName) {
		return getBaseUrl() + "/files/" + fileName;
	}

	/** 登记一个交易. */
	public void on(String transCode, Transaction transaction) {
		transactions.put(transCode, transaction);
	}

	/** 登记一个 ui_show action. */
	public void onUIShow(String action, UIShow uiShow) {
		uiShows.put(action, uiShow);
	}

	/** 登记服务地址上用 GET 打开的网页（DNS 对 h5_show 也答服务地址）. */
	public void onWebPage(WebPage page) {
		webPage = page;
	}

	/** 此后该交易在服务地址上先答一次 yc_redirect_request_to，到转向地址再作答. */
	public void redirect(String transCode) {
		redirects.add(transCode);
	}

	/** 获取收到的该交易的全部请求（客户端写了什么）. */
	public List<Infobus> received(String transCode) {
		List<Infobus> found = new ArrayList<Infobus>();
		for (Infobus in : received) {
			if (in.get("trans_code").equals(transCode)) {
				found.add(in);
			}
		}
		return found;
	}

	/** 获取最后发给该手机号的验证码（代替手机的短信）. */
	public String lastCode(String msisdn) {
		return store.lastCode(msisdn);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			if (path.equals(DNS_PATH)) {
				send(exchange, Reply.ok().put("dns.url", getServiceUrl()));
			} else if (path.endsWith("_upload.aspx")) {
				send(exchange, upload(exchange, body));
			} else if (path.equals(SERVICE_PATH) && exchange.getRequestMethod().equals("GET") && webPage != null) {
				String html = webPage.show(exchange.getRequestURI().getRawQuery());
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				send(exchange, html == null ? null : html.getBytes(UTF8));
			} else if (path.equals(SERVICE_PATH) || path.equals(REDIRECT_PATH)) {
				send(exchange, service(path, requestText(body)));
			} else if (path.startsWith("/csv/")) {
				send(exchange, csvFiles.get(path.substring(5)));
			} else if (path.startsWith("/files/")) {
				send(exchange, file(path.substring(7)));
			} else {
				send(exchange, (byte[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private Reply service(String path, String xml) throws Exception {
		Infobus in;
		try {
			in = Infobus.parse(xml);
		} catch (SAXException e) {
			return Reply.error("E00", "请求格式错误");
		}
		String transCode = in.get("trans_code");
		if (path.equals(SERVICE_PATH) && redirects.contains(transCode)) {
			return Reply.ok().put("yc_redirect_request_to", getBaseUrl() + REDIRECT_PATH);
		}
		received.add(in);
		Transaction transaction = transactions.get(transCode);
		if (transaction == null) {
			return Reply.error("E98", "不支持的交易：" + transCode);
		}
		try {
			return transaction.answer(in);
		} catch (Reply.Failure failure) {
			return Reply.error(failure.code, failure.getMessage());
		}
	}

	/** 页面的每个 CSV 文件用新的文件名，客户端按文件名缓存. */
	private Reply uiShow(Infobus in) throws Exception {
		String action = in.get("action");
		UIShow uiShow = uiShows.get(action);
		if (uiShow == null) {
			return Reply.error("E99", "不支持的页面：" + action);
		}
		Page page = uiShow.show(in);
		String prefix;
		synchronized (this) {
			prefix = (++pageSeq) + "_" + action;
		}
		Reply reply = Reply.ok()
				.put("general_csv", csv(prefix + "_general.csv", page.general))
				.put("template_attr_csv", csv(prefix + "_attr.csv", page.attr));
		for (int i = 0; i < page.data.size(); i++) {
			reply.put("template_data_csv" + (i == 0 ? "" : String.valueOf(i)), csv(prefix + "_data" + (i + 1) + ".csv", page.data.get(i)));
		}
		return reply;
	}

	/** 保存一个 CSV 文件（GBK），返回它的地址. */
	String csv(String name, Csv csv) throws Exception {
		csvFiles.put(name, csv.toBytes());
		return getBaseUrl() + "/csv/" + name;
	}

	/** 上传可以是原始字节（文件名取 Content-Disposition），也可以是 multipart/form-data（取第一个文件部分）. */
	private Reply upload(HttpExchange exchange, byte[] body) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String name = fileName(exchange.getRequestHeaders().getFirst("Content-Disposition"));
		if (type != null && type.startsWith("multipart/form-data")) {
			String text = new String(body, LATIN1);
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			for (String part : text.split(Pattern.quote(boundary))) {
				int start = part.indexOf("\r\n\r\n");
				if (start > 0 && part.substring(0, start).contains("filename=")) {
					name = fileName(new String(part.substring(0, start).getBytes(LATIN1), UTF8));
					body = part.substring(start + 4, part.length() - 2).getBytes(LATIN1);
					break;
				}
			}
		}
		return Reply.ok().put("receipt.receipt", store.addUpload(name, body));
	}

	private static String fileName(String disposition) {
		int n = disposition == null ? -1 : disposition.indexOf("filename=");
		return n < 0 ? "upload" : disposition.substring(n + 9).split("[;\r\n]")[0].replace("\"", "").trim();
	}

	/** 请求体是 XML；表单编码时取第一个以 < 开头的字段. */
	private static String requestText(byte[] body) throws IOException {
		String text = new String(body, UTF8);
		if (!text.trim().startsWith("<")) {
			for (String field : text.split("&")) {
				String value = URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8");
				if (value.trim().startsWith("<")) {
					return value;
				}
			}
		}
		return text;
	}

	private byte[] file(String name) throws IOException {
		byte[] bytes = store.file(name);
		if (bytes == null && name.matches("[0-9a-fA-F]{6}\\.png")) {
			// 没有美术图时的纯色占位图
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(new Color(Integer.parseInt(name.substring(0, 6), 16)));
			g.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			bytes = out.toByteArray();
		}
		return bytes;
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(exchange, reply.toString().getBytes(UTF8));
	}

	private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
