/*
 * Loads drawables for image addresses. Plain file paths are decoded at once, while http addresses
 * come from a soft-reference memory cache or from a background thread started per address. That
 * thread reuses the disk file recorded in the database if it still exists; otherwise it downloads
 * a new file with up to three attempts, records it, and decodes it, downsampling when memory is
 * tight. Results return through a Handler that calls the complete or failed listener with the
 * address, so set listeners before making requests.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

public class ImageDownloader {

	private Context context = null;
	private DownloadHandler handler = null;
	/**
	 * Decoded drawables by address; soft references let the collector reclaim them under memory
	 * pressure, and a cleared reference counts as a miss that starts a new download.
	 */
	private HashMap<String, SoftReference<Drawable>> hmImage;
	/**
	 * Addresses that have a download thread running; only the keys matter.
	 */
	private HashMap<String, Object> hmUrl;
	private OnDownloadCompleteListener mOnDownloadCompleteListener = null;
	private OnDownloadFailedListener mOnDownloadFailedListener = null;
	private String defaultImageCachePath = "";
	private String cacheTime;

	public ImageDownloader(Context context) {
		this.context = context;
		// The Handler binds to the constructing thread's Looper, so construction needs a Looper
		// thread and listener calls run on it.
		handler = new DownloadHandler();
		hmImage = new HashMap<String, SoftReference<Drawable>>();
		hmUrl = new HashMap<String, Object>();

		defaultImageCachePath = ConstantUtil.getImageCachePath(context);
	}

	/**
	 * This path is joined to the file name by plain concatenation when the record is written, so
	 * it should end with a separator to match the directory handed to NetworkUtil.
	 */
	public void setDefaultImageCachePath(String path) {
		this.defaultImageCachePath = path;
	}

	public void setCacheTime(String cacheTime) {
		if (cacheTime != null && !cacheTime.equals("")) {
			this.cacheTime = cacheTime;
		}
	}

	public void setOnDownloadCompleteListener(
			OnDownloadCompleteListener downloadCompleteListener) {
		if (downloadCompleteListener != null) {
			mOnDownloadCompleteListener = downloadCompleteListener;
		}
	}

	public void setOnDownloadFailedListener(
			OnDownloadFailedListener downloadFailedListener) {
		if (downloadFailedListener != null) {
			mOnDownloadFailedListener = downloadFailedListener;
		}
	}

	/**
	 * Reads the whole file into memory and compares its size in KB with an eighth of the free heap
	 * in KB; at or above that, it decodes with inSampleSize set to their ratio. For example, a
	 * 4000 KB file with 16000 KB free gives a threshold of 2000 and a scale of 2, halving width
	 * and height.
	 */
	private Drawable shrinkBitmap(String path) {

		FileInputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			in = new FileInputStream(new File(path));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		int fileSizeKb = out.size() / 1024;
		int freeMemoryKb = (int) (Runtime.getRuntime().freeMemory()) / 1024;

		Drawable bmpDrawable;

		// Downsample images that are large relative to the free heap
		if (fileSizeKb >= freeMemoryKb / 8) {
			int scale = (int) (fileSizeKb / (freeMemoryKb / 8));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScreenDensity = 480;
			options.inTargetDensity = 720;
			options.inDither = false;
			options.inSampleSize = scale;
			// Decodes from the bytes already read instead of reopening the file; the decoder
			// rounds inSampleSize down to a power of two.
			Bitmap bmp = BitmapFactory.decodeByteArray(out.toByteArray(), 0,
					out.size(), options);
			bmpDrawable = new BitmapDrawable(bmp);

		} else {
			bmpDrawable = Drawable.createFromPath(path);
		}

		try {
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmpDrawable;

	}

	/**
	 * Strings not starting with "http" (https included) are decoded synchronously on every call
	 * without caching, and a failed decode returns null with no download. For http addresses a
	 * live cached drawable is returned; otherwise a download starts unless one is running, and
	 * null is returned until the listener delivers the result.
	 */
	public Drawable getImageDrawable(String url) {

		if (!url.startsWith("http")) {
			try {
				Drawable drawableFromLocal = Drawable.createFromPath(url);
				if (drawableFromLocal != null) {
					return drawableFromLocal;
				}
			} catch (Exception e) {

			}
		} else {
			SoftReference<Drawable> srDrawable;
			synchronized (hmImage) {
				srDrawable = hmImage.get(url);
			}
			if (srDrawable != null) {
				Drawable drawable = srDrawable.get();
				if (drawable != null) {
					return drawable;
				}
			}

			synchronized (hmUrl) {
				// The check and the insert share one lock, so concurrent callers for the same
				// address start only one thread.
				if (!hmUrl.containsKey(url)) {
					hmUrl.put(url, "");
					new DownloadThread(url).start();
				}
			}
		}

		return null;
	}

	/**
	 * Runs on a download thread; returns null when all attempts fail or decoding throws, and the
	 * thread reports that as a failure.
	 */
	private Drawable downloadImage(String url) {
		Drawable drawableFromLocal = null;
		final String sCachePath = SQLiteDBUtil.getInstance(context)
				.getImageCachePath(url);

		// An empty recorded path, or a recorded file that is gone from disk, leads to a fresh
		// download.
		if (sCachePath.equals("")
				|| !NorbemexFileUtil.fileIsExists(sCachePath)) {

			boolean bDownloadResult = false;

			// A random name with the address's extension gives each download its own file.
			String sFileName = "image_"
					+ UUID.randomUUID().toString() + "."
					+ NorbemexFileUtil.getExtensionName(url);
			final String sCachePathOfUrl = defaultImageCachePath + sFileName;

			int nTotalCount = 3;

			for (int i = 1; i <= nTotalCount; i++) {
				bDownloadResult = NetworkUtil.downloadFile(context, url,
						defaultImageCachePath, sFileName);
				if (bDownloadResult) {
					break;
				}
			}

			if (bDownloadResult) {
				if (cacheTime != null && !cacheTime.equals("")) {
					SQLiteDBUtil.getInstance(context).addImageCache(url,
							sCachePathOfUrl, cacheTime);
				} else {
					SQLiteDBUtil.getInstance(context).addImageCache(url,
							sCachePathOfUrl, null);
				}

				try {
					drawableFromLocal = shrinkBitmap(sCachePathOfUrl);
				} catch (Exception e) {

				}
			}

		} else {
			try {
				drawableFromLocal = shrinkBitmap(sCachePath);
			} catch (Exception e) {

			}
		}

		return drawableFromLocal;
	}

	private class DownloadThread extends Thread {
		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			Drawable drawable = downloadImage(url);
			synchronized (hmUrl) {
				// Cleared before the result is posted, so a request after a failure starts a new
				// attempt.
				hmUrl.remove(url);
			}

			Message msg;
			Bundle data;
			if (drawable != null) {
				synchronized (hmImage) {
					// Cached before the message is sent, so a listener that calls getImageDrawable
					// from its callback gets a hit.
					hmImage.put(url, new SoftReference<Drawable>(drawable));
				}
				// what 0 carries the drawable in obj and what 1 means failure; both store the
				// address under "Url", which DownloadHandler reads back.
				msg = handler.obtainMessage(0, drawable);
				data = new Bundle();
				data.putString("Url", url);
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				msg = handler.obtainMessage(1);
				data = new Bundle();
				data.putString("Url", url);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}

	}

	private class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (mOnDownloadCompleteListener != null) {
					mOnDownloadCompleteListener.onDownloadComplete(msg
							.getData().getString("Url"),
							(Drawable) msg.obj);
				}
				break;
			case 1:
				if (mOnDownloadFailedListener != null) {
					mOnDownloadFailedListener.onDownloadFailed(msg.getData()
							.getString("Url"));
				}
				break;
			default:
				break;
			}
		}
	}

	public interface OnDownloadCompleteListener {
		public void onDownloadComplete(String url, Drawable drawable);
	}

	public interface OnDownloadFailedListener {
		public void onDownloadFailed(String url);
	}

}
