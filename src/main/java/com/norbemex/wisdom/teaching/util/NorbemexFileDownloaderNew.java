/*
 * Fetches remote files into a local cache on background threads and decodes them into Drawable or
 * Bitmap objects, keeping decoded results in soft-reference caches. getDrawable and getBitmap
 * check those caches, then call getLocalPath. For strings starting with "http:", it returns a
 * cached path or starts one DownloadThread and returns an empty string; any other string is
 * returned unchanged as a local file path. DownloadThread reuses a database-recorded file or
 * downloads with up to three tries. It records the result under this object's lock and posts a
 * message that triggers the success or failure listener. getDrawable yields null rather than a
 * placeholder while nothing is on disk.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norbemex.wisdom.teaching.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * 异步下载图片
 * */
public class NorbemexFileDownloaderNew {
    private Context context = null;
    private DownloadHandler handler = null;
    private OnDownloadCompleteListener mOnDownloadCompleteListener = null;
    private OnDownloadFailedListener mOnDownloadFailedListener = null;
    private String sFileCachePath = "";
    /**
     * Written only by DownloadThread after a successful download.
     */
    private HashMap<String, String> hmFile; //保存下载的文件的url和对应的本地存储路径
    /**
     * Keys are URLs whose download is running; the values are unused empty strings.
     */
    private HashMap<String, Object> hmUrl;
    /**
     * Soft references may be cleared by the garbage collector, after which the getters decode the
     * file again.
     */
    private HashMap<String, SoftReference<Drawable>> hmImage = new HashMap<String, SoftReference<Drawable>>();
    private HashMap<String, SoftReference<Bitmap>> hmBitmp = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Passed to SQLiteDBUtil.addFileCache; null until setCacheTime receives a non-empty string.
     */
    private String cacheTime;

    public NorbemexFileDownloaderNew(Context context) {
        this.context = context;
        // The handler takes the Looper of the constructing thread, so listener callbacks run
        // there; construction on a thread without a Looper throws.
        handler = new DownloadHandler();
        hmFile = new HashMap<String, String>();
        hmUrl = new HashMap<String, Object>();
        sFileCachePath = ConstantUtil.getImageCachePath(context);
    }

    public NorbemexFileDownloaderNew(Context context, String sCachePath) {
        this.context = context;
        handler = new DownloadHandler();
        hmFile = new HashMap<String, String>();
        hmUrl = new HashMap<String, Object>();
        // The file name is appended to this path without a separator, so the path should end with
        // one.
        sFileCachePath = sCachePath;
    }

    public void setCacheTime(String cacheTime) {
        // Null or empty values are ignored, so a set expiry cannot be cleared here.
        if (cacheTime != null && !cacheTime.equals(""))
            this.cacheTime = cacheTime;
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener downloadCompleteListener) {
        // A null listener is ignored, so an existing listener cannot be removed this way.
        if (downloadCompleteListener != null)
            mOnDownloadCompleteListener = downloadCompleteListener;
    }

    public void setOnDownloadFailedListener(OnDownloadFailedListener downloadFailedListener) {
        if (downloadFailedListener != null)
            mOnDownloadFailedListener = downloadFailedListener;
    }

    /**
     * Only strings beginning with "http:" are treated as remote; anything else, including an https
     * URL, comes back unchanged as if it were a local path. A null url throws from indexOf. For a
     * remote URL a miss starts at most one download at a time and returns an empty string until
     * the completion callback.
     */
    public String getLocalPath(String url) {
        String sFilePath = "";
        int index = url.indexOf("http:");
        if (index == 0) {
            // Only the map checks hold the lock that DownloadThread takes while it updates hmFile
            // and hmUrl.
            synchronized (this) {
                if (hmFile.containsKey(url)) {
                    sFilePath = hmFile.get(url);
                } else {
                    if (!hmUrl.containsKey(url)) {
                        hmUrl.put(url, "");
                        new DownloadThread(url).start();
                    }
                }
            }
        } else {
            sFilePath = url;
        }
        return sFilePath;
    }

    /**
     * 下载文件
     * */
    private String downloadFile(String url) {
        String retPath = SQLiteDBUtil.getInstance(context).getFileCachePath(url);
        // A database entry is used only when its file still exists; otherwise the URL is
        // downloaded again.
        if (retPath.equals("") || !NorbemexFileUtil.fileIsExists(retPath)) {
            boolean bDownloadResult = false;
            // A fresh random name per download, keeping the extension derived from the URL.
            String sFileName = UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(url);
            retPath = sFileCachePath + sFileName;
            // The count goes 1, 2, 3 across attempts and reaches 4 after a third failure, so at
            // most three attempts are made.
            int nTotalCount = 1;
            do {
                bDownloadResult = NetworkUtil.downloadFile(context, url, sFileCachePath, sFileName);
                if (bDownloadResult) {
                    break;
                }
                nTotalCount ++;
            } while (nTotalCount <= 3);

            if (bDownloadResult) {
                if (cacheTime != null && !cacheTime.equals("")) {
                    SQLiteDBUtil.getInstance(context).addFileCache(url, retPath, cacheTime);
                } else {
                    SQLiteDBUtil.getInstance(context).addFileCache(url, retPath, null);
                }
            } else {
                // An empty path is how failure reaches DownloadThread.
                retPath = "";
            }
        }
        return retPath;
    }

    /**
     * 下载文件并返回Drawable
     * */
    public Drawable getDrawable(String url) {
        Drawable drawable = null;
        // A null or empty url returns null. A pending download also ends in null, because the
        // empty path from getLocalPath names no existing file.
        if (url != null && !url.equals("")) {
            //在缓存中读取图片
            if (hmImage.containsKey(url)) {
                SoftReference<Drawable> srDrawable = hmImage.get(url);
                drawable = srDrawable.get();
                if (drawable != null) {
                    return drawable;
                }
            }

            //读取本地图片
            String path = getLocalPath(url);
            drawable = getDrawableByPath(url, path);
        }
        return drawable;
    }

    /**
     * 下载文件并返回Bitmap
     * */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap;
        if (url != null) {
            if (hmBitmp.containsKey(url)) {
                SoftReference<Bitmap> srBitmap = hmBitmp.get(url);
                if (srBitmap != null) {
                    bitmap = srBitmap.get();
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }

            //读取本地图片
            String path = getLocalPath(url);
            bitmap = getBitmapByPath(url, path);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.details_loading_selector);
        }
        return bitmap;
    }

    public Bitmap getBitmapByPath(String url, String path) {
        Bitmap bitmap;
        // Only a non-empty path is decoded and cached; the placeholder for an empty path is not
        // stored, so later calls look for the finished file again.
        if (path != null && !path.equals("")) {
            bitmap = ImageTools.compressImage(path);
            hmBitmp.put(url, new SoftReference<Bitmap>(bitmap));
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.details_loading_selector);
        }
        return bitmap;
    }

    /**
     * 根据本地路径返回Drawable，文件不存在时返回null
     * */
    public Drawable getDrawableByPath(String url, String path) {
       // Checks the file exists first, so a missing file or an empty path gives null instead of a
       // placeholder. Here compressImage receives an already decoded Bitmap, whereas
       // getBitmapByPath passes it the path.
       Drawable drawable = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmapBase = ImageTools.compressImage(BitmapFactory.decodeFile(path));
                drawable = new BitmapDrawable(bitmapBase);
                hmImage.put(url, new SoftReference<Drawable>(drawable));
            }
        }
        return drawable;
    }

    public interface OnDownloadCompleteListener {
        void onDownloadComplete(String url, String filePath);
    }

    public interface OnDownloadFailedListener {
        void onDownloadFailed(String url);
    }

    private class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A what of 0 carries the local path in obj; both cases put the URL in the data bundle
            // under "Url".
            switch (msg.what) {
                case 0:
                    //下载完成
                    if (mOnDownloadCompleteListener != null) {
                        mOnDownloadCompleteListener.onDownloadComplete(msg.getData().getString("Url"), (String)msg.obj);
                    }
                    break;
                case 1:
                    //下载失败
                    if (mOnDownloadFailedListener != null) {
                        mOnDownloadFailedListener.onDownloadFailed(msg.getData().getString("Url"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 下载文件线程
     * */
    private class DownloadThread extends Thread {
        private String url;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            String sFilePath = downloadFile(url);
            // The path is stored before the in-flight mark is cleared, both under the lock, so
            // getLocalPath never finds the URL in neither map after a success. A failed URL is
            // only unmarked, so the next request retries it.
            synchronized (NorbemexFileDownloaderNew.this) {
                if (!sFilePath.equals("")) {
                    hmFile.put(url, sFilePath);
                }
                hmUrl.remove(url);
            }
            // Messages go through the handler so listeners run on its thread, not this worker.
            if (!sFilePath.equals("")) {
                Message msg = handler.obtainMessage(0, sFilePath);
                Bundle data = new Bundle();
                data.putString("Url", url);
                msg.setData(data);
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage(1);
                Bundle data = new Bundle();
                data.putString("Url", url);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }
}
