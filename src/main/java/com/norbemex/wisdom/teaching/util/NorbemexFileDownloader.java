/*
 * Fetches remote files into a local cache directory on background threads and turns them into
 * Drawable or Bitmap objects. getDrawable and getBitmap first try a soft-reference cache of
 * decoded images, then ask getLocalPath. getLocalPath returns a known path or, on a miss, starts
 * one DownloadThread per URL and returns an empty string, which the getters turn into a loading
 * placeholder. The thread reuses a database-recorded file or downloads with up to three tries,
 * then updates the shared URL maps under this object's lock. It then posts a message so the
 * registered listeners hear of success or failure and the caller can ask again.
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

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * 异步下载图片
 * */
public class NorbemexFileDownloader {
    private Context context = null;
    private DownloadHandler handler = null;
    private OnDownloadCompleteListener mOnDownloadCompleteListener = null;
    private OnDownloadFailedListener mOnDownloadFailedListener = null;
    private String sFileCachePath = "";
    /**
     * Filled only by DownloadThread after a successful download, and read by getLocalPath.
     */
    private HashMap<String, String> hmFile; //保存下载的文件的url和对应的本地存储路径
    /**
     * URLs with a download in flight; only the keys matter, the values being empty strings. They
     * stop getLocalPath from starting a second thread for the same URL.
     */
    private HashMap<String, Object> hmUrl;
    /**
     * Soft references let the garbage collector clear decoded images under memory pressure; the
     * getters then rebuild them from the file.
     */
    private HashMap<String, SoftReference<Drawable>> hmImage = new HashMap<String, SoftReference<Drawable>>();
    private HashMap<String, SoftReference<Bitmap>> hmBitmp = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Expiry value handed to SQLiteDBUtil.addFileCache; it stays null until setCacheTime receives
     * a non-empty string.
     */
    private String cacheTime;

    public NorbemexFileDownloader(Context context) {
        this.context = context;
        // A Handler created without a Looper binds to the constructing thread's Looper, so the
        // listener callbacks run on that thread, and construction on a thread without a Looper
        // throws.
        handler = new DownloadHandler();
        hmFile = new HashMap<String, String>();
        hmUrl = new HashMap<String, Object>();
        sFileCachePath = ConstantUtil.getImageCachePath(context);
    }

    public NorbemexFileDownloader(Context context, String sCachePath) {
        this.context = context;
        handler = new DownloadHandler();
        hmFile = new HashMap<String, String>();
        hmUrl = new HashMap<String, Object>();
        // downloadFile joins this path and the file name with no separator, so the path needs a
        // trailing one for the recorded path to match the written file.
        sFileCachePath = sCachePath;
    }

    public void setCacheTime(String cacheTime) {
        // Null or empty input is ignored, so once a value is set it cannot be cleared through this
        // method.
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
     * Returns the local path, or an empty string while the file is not yet available. Only the
     * first miss for a URL starts a DownloadThread; later misses during that download do nothing.
     * Callers should wait for the completion callback and then ask again. The method holds the
     * same lock DownloadThread takes when it updates hmFile and hmUrl.
     */
    public synchronized String getLocalPath(String url) {
        String sFilePath = "";
        if (hmFile.containsKey(url)) {
            sFilePath = hmFile.get(url);
        } else {
            if (!hmUrl.containsKey(url)) {
                hmUrl.put(url, "");
                new DownloadThread(url).start();
            }
        }
        return sFilePath;
    }

    /**
     * 下载图片
     * */
    private String downloadFile(String url) {
        // A path already recorded in the database is reused only if its file still exists;
        // otherwise the URL is fetched again under a new name.
        String retPath = SQLiteDBUtil.getInstance(context).getFileCachePath(url);
        if (retPath.equals("") || !NorbemexFileUtil.fileIsExists(retPath)) {
            boolean bDownloadResult = false;
            // A random name plus the extension taken from the URL, so repeated downloads of the
            // same URL never overwrite each other's files.
            String sFileName = UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(url);
            retPath = sFileCachePath + sFileName;
            // Attempts run at counts 1, 2 and 3; after a third failure the count reaches 4 and the
            // loop stops, so there are at most three tries.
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
                // An empty string tells DownloadThread the download failed.
                retPath = "";
            }
        }
        return retPath;
    }

    /**
     * 下载文件并返回Drawable
     * */
    public Drawable getDrawable(String url) {
        // Lookup order is the soft-reference cache, then getLocalPath. During a download the empty
        // path makes getDrawableByPath return the loading placeholder. A null url returns the
        // placeholder directly.
        Drawable drawable = null;
        if (url != null) {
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
        } else {
            drawable = context.getResources().getDrawable(R.drawable.details_loading_selector);
        }
        return drawable;
    }

    /**
     * 下载文件并返回Bitmap
     * */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap;
        if (url != null) {
            // The stored reference itself is also checked for null before it is dereferenced.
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
        // Only a real path is decoded and cached. The placeholder for an empty path is not cached,
        // so the next call checks again for the finished download.
        if (path != null && !path.equals("")) {
            bitmap = ImageTools.compressImage(path);
            hmBitmp.put(url, new SoftReference<Bitmap>(bitmap));
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.details_loading_selector);
        }
        return bitmap;
    }

    /**
     * 根据本地路径返回Drawable
     * */
    public Drawable getDrawableByPath(String url, String path) {
        Drawable drawable = null;
        if (path != null && !path.equals("")) {
            // Decodes the whole file, whereas getBitmapByPath goes through
            // ImageTools.compressImage.
            Bitmap bitmapBase = BitmapFactory.decodeFile(path);
            drawable = new BitmapDrawable(bitmapBase);
            hmImage.put(url, new SoftReference<Drawable>(drawable));
        } else {
            drawable = context.getResources().getDrawable(R.drawable.details_loading_selector);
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
            switch (msg.what) {
            // A what of 0 carries the local path in obj; both cases carry the URL in the data
            // bundle under "Url".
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
            // Clearing the in-flight mark and storing the path under one lock means getLocalPath
            // sees either the pending state or the finished path. On failure the URL is only
            // unmarked, so the next getLocalPath call starts a fresh download.
            synchronized (NorbemexFileDownloader.this) {
                hmUrl.remove(url);
                if (!sFilePath.equals("")) {
                    hmFile.put(url, sFilePath);
                }
            }
            // Posting through the handler moves the listener calls off this worker thread onto the
            // handler's thread.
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
