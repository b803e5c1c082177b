/*
 * Opens the image browser on three images from the test server, starting at the second, as a news
 * detail would. The tests check the page indicator, the save button, and a download that fails.
 * browser() builds the intent that both tests start from. saved() derives the file path the app
 * writes to, so a test can check that the right file exists or is absent.
 */
package com.norbemex.wisdom.teaching.basic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** 大图浏览：新闻详情点小图时打开，左右翻看，保存当前这张. */
public class ImageBrowserTest extends AppHarness {

	/** 像 EduSubjectDetail 点第二张小图那样打开. */
	private Activity browser() throws Exception {
		Intent intent = new Intent(app, ImageBrowser.class);
		intent.putExtra("IMAGE_LIST", new String[] { server.url("1f618d.png"), server.url("2e86c1.png"), server.url("f1c40f.png") });
		// Index 1 is the second of three images, so the indicator reads "2/3".
		intent.putExtra("IMAGE_INDEX", 1);
		return start(intent);
	}

	/** 保存的图片：地址去掉 / 和 . 再加 .jpg，放在 SD 卡的 norbemex 目录. */
	private File saved(String url) {
		return new File(Environment.getExternalStorageDirectory(), "norbemex/" + url.replace("/", "").replace(".", "") + ".jpg");
	}

	@Test
	public void swipeToTheNextImageAndSaveIt() throws Exception {
		Activity browser = browser();
		TextView indicator = browser.findViewById(R.id.txtIndicator);
		assertEquals("2/3", indicator.getText().toString());
		// 翻到下一张（手指划过时 ViewPager 做的）
		((ViewPager) browser.findViewById(R.id.vpImage)).setCurrentItem(2);
		// Advancing the main looper clock by a second runs the work the page change scheduled
		// before the indicator is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idle();
		assertEquals("3/3", indicator.getText().toString());
		shoot(browser, "image_browser");

		browser.findViewById(R.id.image_download).performClick();
		idle();
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
		// 存下的是第三张（服务器的 f1c40f 纯色图）
		Bitmap bitmap = BitmapFactory.decodeFile(saved(server.url("f1c40f.png")).getPath());
		assertNotNull(bitmap);
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// JPEG 存储略有色差
		assertTrue(Math.abs(Color.red(pixel) - 0xf1) < 16 && Math.abs(Color.green(pixel) - 0xc4) < 16 && Math.abs(Color.blue(pixel) - 0x0f) < 16);
		// The image shown at the start is not saved.
		assertFalse(saved(server.url("2e86c1.png")).exists());
	}

	@Test
	public void anImageThatCannotBeDownloadedIsNotSaved() throws Exception {
		// With the server down the first download fails as soon as the browser opens, and
		// resetting the toasts makes the one after the save click a new one.
		server.stop();
		Activity browser = browser();
		assertEquals("下载图片失败", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		browser.findViewById(R.id.image_download).performClick();
		idle();
		assertEquals("下载图片失败", ShadowToast.getTextOfLatestToast());
		assertFalse(saved(server.url("2e86c1.png")).exists());
		// The server is started again for the tests that follow.
		server.start();
	}
}
