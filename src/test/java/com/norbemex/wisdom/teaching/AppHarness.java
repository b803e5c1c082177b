/*
 * Gives Robolectric tests a shared fixture and helpers for driving the app end to end. Each test
 * starts a SchoolServer, writes testing-mode settings that point at its DNS URL, and clears three
 * static singletons before any activity runs. Robolectric does not run the activities and services
 * the app starts, so next() polls for the next started activity intent and builds it, and
 * services() builds chosen services. idle() is where most helpers wait: it drains the main looper
 * until the looper, the AsyncTask executors and every app-package thread are quiet twice in a row.
 * Other helpers find views, simulate taps, read what the server received and render windows to
 * PNG.
 */
package com.norbemex.wisdom.teaching;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.server.SchoolServer;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil.ConfigType;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexHPSImageTextView;
import com.norbemex.wisdom.teaching.widget.NorbemexImageTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 启动与各功能测试共用的步骤（测试类继承它）：启动替代学校服务器，写入管理员配置页保存“测试”时写的设置，
 * 挂上外部存储；跟随 App 启动的 Activity 与服务，等待后台工作，把窗口存成 target/screens/ 下的 PNG.
 * 真标签页用 TabShadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { TabShadows.PlainTabActivity.class,
		TabShadows.PlainTabHost.class, TabShadows.PlainTabSpec.class, TabShadows.NoSandboxActivity.class,
		TabShadows.PlainActivityGroup.class, TabShadows.ChildActivity.class })
public abstract class AppHarness {
	/** 等待的最长时间（毫秒）. */
	private static final long TIMEOUT = 20000;

	/** 替代学校服务器. */
	protected SchoolServer server;

	// Set in startServer; its shadow queues the activity and service intents that next() and
	// services() consume.
	protected Application app;

	@Before
	public void startServer() throws IOException {
		// Started before the preferences are written, because the DNS URL comes from the running
		// server.
		server = new SchoolServer();
		server.start();
		app = RuntimeEnvironment.getApplication();
		// 与 AdminConfigActivity 保存测试模式时写的相同，LauncherActivity 启动时读取
		SharedPreferencesUtil.putString(app, "config_type", ConfigType.Testing.toString());
		// Sends the app's requests to this test's server.
		SharedPreferencesUtil.putString(app, "dns_url", server.getDnsUrl());
		// 像有 SD 卡的手机
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 像新装的 App：不用上一个测试留下的数据库单例（其中有缓存）、打开的 Activity 名单和推送标签
		ReflectionHelpers.setStaticField(SQLiteDBUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
	}

	@After
	public void stopServer() {
		// Runs after every test, so each test gets a fresh server.
		server.stop();
	}

	/** 创建并运行 Intent 所指的 Activity（到 onResume），等后台工作做完. */
	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) throws Exception {
		// The intent must name an explicit component; getComponent returns null for an implicit
		// intent.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() drives the activity through create, start and resume before the wait for
		// background work.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** 等到 App 启动下一个 Activity（其间 App 的时钟照常走），再创建并运行它. */
	protected Activity next() throws Exception {
		// Wall-clock limit of TIMEOUT (20 s), separate from the looper's simulated clock.
		long deadline = System.currentTimeMillis() + TIMEOUT;
		Intent intent;
		// getNextStartedActivity removes the intent from the queue, so each launch is built once.
		while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
			assertTrue("no activity was started", System.currentTimeMillis() < deadline);
			// Advancing the paused main looper by 100 ms lets postDelayed steps fire; a 3000 ms
			// delay takes about 30 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			idle();
		}
		return start(intent);
	}

	/**
	 * 依次创建并运行 App 已启动的、属于 types 的服务（Robolectric 不运行服务），其余的丢下
	 * （如 GPSLocationService 在没有定位时占住 AsyncTask 一分钟），返回运行的个数.
	 */
	@SuppressWarnings("unchecked")
	protected int services(Class<?>... types) throws Exception {
		int count = 0;
		Intent intent;
		// Drains every started service; intents whose class is not in types are dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (Arrays.asList(types).contains(type)) {
				// The start id is the running count, so the first service built gets 1.
				Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, ++count);
			}
		}
		return count;
	}

	/** 等到主线程没有到期的消息，后台也没有 App 的工作（AsyncTask 与 App 自己的线程）. */
	protected void idle() throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Exits only after two checks in a row find nothing busy; any busy check resets the count
		// to 0. For example, busy, quiet, busy, quiet, quiet ends on the fifth pass.
		for (int quiet = 0; quiet < 2; quiet = busy() ? 0 : quiet + 1) {
			assertTrue("background work did not finish", System.currentTimeMillis() < deadline);
			main.idle();
			// Gives background threads time to finish and post their results to the main looper.
			Thread.sleep(5);
		}
	}

	/** 执行主线程的消息，直到条件成立（App 有不停的后台工作，如聊天的轮询时用）. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		// Skips busy(), so it also works while the app keeps polling in the background.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean busy() {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) {
			return true;
		}
		// 串行执行器交给线程池、线程还没接手的任务也算
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Reads the serial executor's private mActive field to see a task that has left its queue
		// but is not yet in the pool.
		if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null
				|| pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			return true;
		}
		// Any thread with a frame from the app package counts as busy, unless that frame also lies
		// in the server's package.
		String app = AppHarness.class.getPackage().getName() + ".", server = SchoolServer.class.getPackage().getName() + ".";
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is skipped, since its own stack always contains harness frames.
			for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
				if (frame.getClassName().startsWith(app) && !frame.getClassName().startsWith(server)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从启动画面进主界面，点第 index 个标签；App 要求登录时在“账号登录”页用 wangli 登录，
	 * 回到主界面再点该标签. 返回该标签里运行的 Activity.
	 */
	protected Activity home(int index) throws Exception {
		// Logs in with the default test account when login is required.
		return home(index, "wangli", "wl123456");
	}

	/** 同 home(index)，要求登录时用这个账号. */
	protected Activity home(int index, String user, String password) throws Exception {
		// The launcher then starts the main tab activity, which next() builds.
		start(new Intent(app, LauncherActivity.class));
		ActivityGroup main = (ActivityGroup) next();
		tab(main, index);
		// Peeking leaves the intent queued, so next() can still build the login page.
		Intent login = shadowOf(app).peekNextStartedActivity();
		if (login != null && login.getComponent().getClassName().equals(LoginTabActivity.class.getName())) {
			accountLogin((ActivityGroup) next(), user, password);
			// After login the app starts the main activity again, so the tab is clicked a second
			// time.
			main = (ActivityGroup) next();
			tab(main, index);
		}
		// The activity running in the selected tab.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** 在登录页的“账号登录”页填账号密码、点登录，等后台工作做完. 返回该页. */
	protected Activity accountLogin(ActivityGroup tabs, String account, String password) throws Exception {
		// Tab 1 of the login activity is the account-login page.
		tab(tabs, 1);
		Activity page = tabs.getLocalActivityManager().getCurrentActivity();
		type(page, R.id.edtAccount, account);
		type(page, R.id.edtPassword, password);
		page.findViewById(R.id.btnLogin).performClick();
		idle();
		return page;
	}

	/** 点首页（home 返回的页面）上标题为 title 的格子，返回它打开的页面. */
	protected Activity tile(Activity home, String title) throws Exception {
		// A tile with this title must be on the page; the lookup returns null otherwise.
		tile(home.findViewById(R.id.homePageView), title).performClick();
		idle();
		// next() waits for the page the tile launches.
		return next();
	}

	/** 点标签页的第 index 个标签，等后台工作做完. */
	protected void tab(Activity activity, int index) throws Exception {
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		idle();
	}

	/** 获取 view 下标题为 title 的首页格子（NorbemexImageTextView），没有时为 null. */
	protected static View tile(View view, String title) {
		for (View found : views(view)) {
			// The title is read from the view's private text field by reflection.
			if (found instanceof NorbemexImageTextView && title.equals(ReflectionHelpers.getField(found, "text"))) {
				return found;
			}
		}
		return null;
	}

	/** 获取 view 和它下面的全部视图，父在子前. */
	protected static List<View> views(View view) {
		List<View> all = new ArrayList<View>();
		all.add(view);
		// Depth-first: every child subtree is added right after its parent.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return all;
	}

	/** 获取 Activity、对话框或视图里 id 所指文字视图的文字. */
	protected static String text(Object window, int id) {
		// Anything that is not an Activity or View is cast to Dialog, so other types fail.
		View view = window instanceof Activity ? ((Activity) window).findViewById(id)
				: window instanceof View ? ((View) window).findViewById(id) : ((Dialog) window).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** 在输入框里填字. */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 点 root 下显示 text 的视图（或接收点击的上层视图），等后台工作做完. */
	protected void click(View root, String text) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no view shows " + text, !found.isEmpty());
		// The first match in tree order is the one clicked.
		View view = found.get(0);
		// Climbs to the nearest clickable ancestor, such as a clickable row around a label.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** 像手指一样点 NorbemexListView 的第 index 行（行是其内层布局的第 2×index 个子视图），等后台工作做完. */
	protected void tapRow(View list, int index) throws Exception {
		View row = ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(index * 2);
		// Down and up are sent at the row's centre with no move between, so the list sees a tap at
		// that point.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** view（WebView，或内有 WebView 的 NorbemexWebView）最后打开的地址. */
	protected static String loadedUrl(View view) {
		// Follows first children down until it reaches a WebView.
		while (!(view instanceof WebView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return shadowOf((WebView) view).getLastLoadedUrl();
	}

	/** 服务器收到的该 ui_show 页面请求的 action_parameter，按收到的顺序. */
	protected List<String> sent(String action) {
		List<String> parameters = new ArrayList<String>();
		// Only ui_show requests whose action matches, in the order received.
		for (Infobus in : server.received("ui_show")) {
			if (in.get("action").equals(action)) {
				parameters.add(in.get("action_parameter"));
			}
		}
		return parameters;
	}

	/** view 下显示的全部非空文字，以 | 分隔. */
	protected static String texts(View view) {
		if (view instanceof TextView) {
			// A TextView, including an EditText or Button, contributes its text and a bar, or
			// nothing when empty; "A" and "B" give "A|B|".
			return ((TextView) view).length() == 0 ? "" : ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/** 列表一行里显示着的非空文字，以空格分隔. */
	protected static String rowText(View row) {
		String text = "";
		for (View view : views(row)) {
			// Only shown views with text, joined by single spaces, such as "Math 8:00".
			if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
				text += (text.equals("") ? "" : " ") + ((TextView) view).getText();
			}
		}
		return text;
	}

	/** 像 Android 那样把结束了的 from 的结果交回打开它的 to，等后台工作做完. */
	protected void back(Activity from, Activity to) throws Exception {
		// from must already have called finish.
		assertTrue(from.isFinishing());
		// Delivers from's result code and data to to, with from's own intent as the request.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** 获取列表的最后一项. */
	protected static <T> T last(List<T> list) {
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}

	/** 首页（HomePageNewActivity）上带标题的格子，按标题；班级条的键为 "". */
	protected static Map<String, View> tiles(Activity home) {
		Map<String, View> found = new LinkedHashMap<String, View>();
		for (View view : views(home.findViewById(R.id.homePageView))) {
			if (view instanceof NorbemexImageTextView || view instanceof NorbemexHPSImageTextView) {
				// A repeated title replaces the earlier view but keeps its first position in the
				// map.
				found.put(view instanceof NorbemexHPSImageTextView ? "" : (String) ReflectionHelpers.getField(view, "text"), view);
			}
		}
		return found;
	}

	/** 最近一次登录设给推送的标签（学校、学校加班级、去掉 - 的用户 id），以空格分隔. */
	protected static String pushTags() {
		StringBuilder names = new StringBuilder();
		// Reads the push manager singleton that startServer cleared, so only tags set during this
		// test appear.
		for (Tag tag : PushManager.getInstance().getTags()) {
			names.append(names.length() == 0 ? "" : " ").append(tag.getName());
		}
		return names.toString();
	}

	/** 等后台工作做完，把 Activity 的窗口画成 target/screens/name.png. */
	protected File shoot(Activity activity, String name) throws Exception {
		idle();
		View decor = activity.getWindow().getDecorView();
		// The decor must already be laid out; createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Uses the basedir system property when set, otherwise the working directory.
		File file = new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value has no effect; the assertion fails if encoding
			// fails.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		} finally {
			out.close();
		}
		return file;
	}
}
