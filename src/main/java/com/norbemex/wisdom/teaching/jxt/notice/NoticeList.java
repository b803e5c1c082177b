/*
 * Shows a pull-to-refresh list of notices built from CSV files, and lets the user start a new
 * notice from text, a camera photo or a gallery image. onCreate builds the request and widgets,
 * then showCacheContent draws any complete cached CSV set and starts a head refresh. Each refresh
 * runs LoadNoticeTask, which reuses the cached files or posts the request, downloads the CSVs and
 * reads them on a background thread; onPostExecute then applies the general settings and refills
 * the list the adapter shares. The path, list, response and flag fields are written by the task
 * and read on the UI thread. Photo work chains through onActivityResult with request codes 0
 * (camera), 1 (gallery), 2 (crop) and 3 (NoticeAdd).
 */
package com.norbemex.wisdom.teaching.jxt.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.NoticeCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil.AddNoticeDialog;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.ImageDownloader.OnDownloadCompleteListener;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView.OnRefreshListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 工作通知界面
 * 
 */
public class NoticeList extends Activity implements OnClickListener, OnItemClickListener, OnRefreshListener {
    /**
     * Built once in onCreate; it is both the key for every SQLiteDBUtil cache lookup and the body
     * posted to the server.
     */
    private UIShowRequest request; // UIShow请求
    /**
     * Set by LoadNoticeTask from the parsed server reply; downloadCsvFile reads its CSV addresses
     * and onPostExecute reads its pop-up message.
     */
    private UIShowResponse response; // UIShow响应
    /**
     * The task from the latest refresh; onHeadRefreshing and onDestroy cancel it while it is
     * running.
     */
    private LoadNoticeTask task; // 加载通知任务
    private ImageButton btnBack; // 返回按钮
    private ImageButton btnAdd; // 添加通知按钮
    private NorbemexRefreshListView lvNotice; // 通知列表
    private NoticeListAdapter adapterNotice; // 通知列表适配器项
    private AddNoticeDialog addNoticeDialog; // 添加通知Dialog
    private NorbemexLoadCommonView loadView; // 加载视图
    /**
     * The same list instance is handed to the adapter, so loadNoticeDataInfo refills it in place
     * and one notifyDataSetChanged redraws the rows.
     */
    private ArrayList<HashMap<String, Object>> noticeItemList; // 通知数据集合
    private ArrayList<GeneralCsvInfo> generalList; // Csv信息集合
    private ArrayList<NoticeCsvInfo> noticeList; // 通知数据集合
    /**
     * In seconds; loadGeneralInfo sets it and passes it to the cache table.
     */
    private int nCacheDuration; // 缓存时长
    /**
     * True when the current data came from existing cache files, or once loadGeneralInfo has
     * recorded the cache duration; it stops the duration being recorded twice and keeps the old
     * refresh time. Each task run resets it to false.
     */
    private boolean bCacheFile; // 缓存文件
    /**
     * Outcome of the last load, also returned as the task result.
     */
    private boolean bDownloadResult; // 下载结果
    private String sGeneralPath = ""; // 通用数据文件路径
    private String sTemplateAttrPath = ""; // 模板属性文件路径
    /**
     * One or more data file paths joined by "|"; only the first one is read into noticeList.
     */
    private String sTemplateDataPath = ""; // 内容数据文件路径
    /**
     * The first head refresh, started by showCacheContent, keeps the cache; every later refresh
     * deletes it so the task goes to the network.
     */
    private boolean bInitUI = true;

    /**
     * Shared target of the camera and crop steps: created in startCamera or startGallery,
     * overwritten by the crop, then shrunk and passed to NoticeAdd.
     */
    private File fileContentImage; // 内容图片文件

    /**
     * 创建NoticeList
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with ActivityUtil here and removed again in finish and onDestroy.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);

        // 创建请求
        request = new UIShowRequest();
        request.setCommand("ui_show");
        request.setAction("jxt_notify_list");

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnAdd = (ImageButton) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);

        // Only pull-down refresh is enabled, which is why onFootRefreshing can stay empty.
        lvNotice = (NorbemexRefreshListView) findViewById(R.id.lvNotice);
        lvNotice.setOnRefreshListener(this);
        lvNotice.setHeadRefreshEnable(true);
        lvNotice.setFootRefreshEnable(false);
        noticeItemList = new ArrayList<HashMap<String, Object>>();
        adapterNotice = new NoticeListAdapter(noticeItemList);
        lvNotice.setAdapter(adapterNotice);
        lvNotice.setOnItemClickListener(this);

        // 初始化添加通知Dialog
        addNoticeDialog = new DialogUtil.AddNoticeDialog(this);
        // The text option and the send-message option both open NoticeAdd with code 3; an OK
        // result from it triggers a refresh in onActivityResult.
        addNoticeDialog.setTextClickListener(new OnClickListener() {
            public void onClick(View v) {
                addNoticeDialog.dismiss();
                Intent add = new Intent(NoticeList.this, NoticeAdd.class);
                startActivityForResult(add, 3);
            }
        });
        addNoticeDialog.setTakePhotoClickListener(new OnClickListener() {
            public void onClick(View v) {
                addNoticeDialog.dismiss();
                startCamera();
            }
        });
        addNoticeDialog.setLocalPhotoClickListener(new OnClickListener() {
            public void onClick(View v) {
                addNoticeDialog.dismiss();
                startGallery();
            }
        });
        addNoticeDialog.setSendMessageClickListener(new OnClickListener() {
            public void onClick(View v) {
                addNoticeDialog.dismiss();
                Intent sendMessage = new Intent(NoticeList.this, NoticeAdd.class);
                startActivityForResult(sendMessage, 3);
            }
        });
        addNoticeDialog.setCancelClickListener(new OnClickListener() {
            public void onClick(View v) {
                addNoticeDialog.dismiss();
            }
        });

        loadView = new NorbemexLoadCommonView(this);
        // Tapping the load view, for example after setNetWorkException has marked a failure,
        // starts a new head refresh.
        loadView.setOnclickListener(new OnClickListener() {
            public void onClick(View v) {
                lvNotice.headRefreshing();
            }
        });
        loadView.setInitialPercent(40);

        // Must run last, because it fills the adapter, hides loadView and starts a refresh on
        // lvNotice.
        showCacheContent();
    }

    /**
     * 开始拍照
     */
    private void startCamera() {
        // Names the file from the current milliseconds and passes it as EXTRA_OUTPUT, so the
        // camera writes the full picture there; a successful result under code 0 leads to
        // startCutFromCamera.
        NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
        fileContentImage = new File(ConstantUtil.getImageTempSavePath(this) + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileContentImage));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 0);
    }

    /**
     * 开始本地相册
     */
    private void startGallery() {
        // The new file receives nothing from the gallery itself; it is the crop output used after
        // the picked image arrives under code 1.
        NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
        fileContentImage = new File(ConstantUtil.getImageTempSavePath(this) + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1);
    }

    /**
     * 从相机裁剪图片
     */
    private void startCutFromCamera() {
        // The crop reads from and writes back to fileContentImage, and its result comes back as
        // code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(fileContentImage), "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileContentImage));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);
    }

    /**
     * 从相册裁剪图片
     * 
     * @param data
     */
    private void startCutFromGallery(Intent data) {
        // The crop source is the URI returned by the gallery pick, while its output goes to
        // fileContentImage, so both paths end with the image in that file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data.getData(), "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileContentImage));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);
    }

    /**
     * 展示缓存内容
     */
    private void showCacheContent() {
        // Cached files are drawn only when the general and attribute files exist, the data path is
        // not empty and every "|"-separated data file exists.
        if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
            sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
            sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
            sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
            if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                    && !sTemplateDataPath.equals("")
                    && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                // The "|" is escaped because split takes a regular expression; only the first data
                // file becomes the notice list.
                if (sTemplateDataPath.split("\\|").length > 0) {
                    noticeList = NorbemexFileUtil.readNoticeCsvInfo(sTemplateDataPath.split("\\|")[0]);
                }
                lvNotice.setHeadRefreshTime("最后更新:" + SQLiteDBUtil.getInstance(this).getRequestCreateTime(request));
                loadGeneralInfo();
                loadNoticeDataInfo();
            }
        }
        // Runs whether or not the cache was drawn; because bInitUI is still true, this first
        // refresh does not delete the cache.
        lvNotice.headRefreshing();
    }

    /**
     * 下载CSV文件
     * 
     * @return 下载结果
     */
    private boolean downloadCsvFile() {
        // Every file of one reply shares one UUID suffix, and data file i also gets its 1-based
        // index. With two data CSVs the names end in "<uid>1.csv" and "<uid>2.csv", and
        // sTemplateDataPath becomes the two full paths joined by "|"; with none it stays empty.
        // The general and attribute files are always attempted, but data downloads stop at the
        // first failure. The paths are recorded in SQLite whatever the outcome, and the method
        // returns true only when every download succeeded.
        boolean bGeneralResult = true;
        boolean bTemplateAttrResult = true;
        boolean bTemplateDataResult = true;

        String sUID = UUID.randomUUID().toString();
        String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
        sTemplateDataPath = "";
        String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
            sTemplateDataPath = sTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
            if (i < response.getTemplateDataCsvList().size() - 1) {
                sTemplateDataPath = sTemplateDataPath + "|";
            }
        }

        bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
        bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i),
                    ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
                bTemplateDataResult = false;
                break;
            }
        }
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath,
                sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }

    /**
     * 预加载通用信息
     */
    private void loadGeneralInfo() {
        // The default 1209600 seconds is 14 × 24 × 3600. For a repeated key, the last row in the
        // list wins.
        nCacheDuration = 1209600; // 默认缓存时长为2周
        String sCacheDuration = "";
        String sDurationUnit = "";
        for (int i = 0; i < generalList.size(); i++) {
            GeneralCsvInfo info = generalList.get(i);
            if (info.getKey().equals("缓存时长")) {
                sCacheDuration = info.getValue();
            } else if (info.getKey().equals("时长单位")) {
                sDurationUnit = info.getValue();
            }
        }
        // Runs only when a duration was given and nothing has been recorded yet for this load;
        // with no duration row the default stays in the field and nothing is passed to the cache
        // table. A value that is not an integer makes parseInt throw here.
        if (!sCacheDuration.equals("") && !bCacheFile) {
            nCacheDuration = Integer.parseInt(sCacheDuration);
            // Only the unit "天" (day) is converted. "3" with "天" gives 3 × 86400 = 259200 seconds,
            // while any other unit keeps the number as given.
            if (sDurationUnit.equals("天")) {
                nCacheDuration = nCacheDuration * 24 * 60 * 60;
            }
            bCacheFile = true;
            SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
        }
    }

    /**
     * 预加载通知数据信息
     */
    private void loadNoticeDataInfo() {
        // Rebuilds the shared list from scratch, one map per notice, under the keys that getView
        // and onItemClick read.
        noticeItemList.clear();
        for (int i = 0; i < noticeList.size(); i++) {
            NoticeCsvInfo info = noticeList.get(i);
            HashMap<String, Object> hmItem = new HashMap<String, Object>();
            hmItem.put("notice_month", info.getMonth() + "月");
            hmItem.put("notice_date", info.getDate() + "日");
            hmItem.put("publish_teacher", info.getPublishTeacher());
            hmItem.put("publish_teacher_icon", info.getPublishTeacherIcon());
            hmItem.put("notice_title", info.getTitle());
            hmItem.put("notice_subtitle", info.getSubTitle());
            hmItem.put("content_image_icon", info.getContentImageIcon());
            // Takes characters 11 to 15, which is the HH:mm part of a "yyyy-MM-dd HH:mm:ss" value;
            // a shorter string throws StringIndexOutOfBoundsException.
            hmItem.put("publish_time", info.getPublishTime().substring(11, 16));
            hmItem.put("cmd", info.getCommand());
            hmItem.put("action", info.getAction());
            hmItem.put("parameter", info.getParameter());
            noticeItemList.add(hmItem);
        }
        loadView.hideView();
        adapterNotice.notifyDataSetChanged();
    }

    /**
     * 点击项跳转界面
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of the list indices, so position 1 maps to the first
        // notice. Only "ui_show" commands open NoticeDetail, and any exception, such as index -1
        // when position 0 is tapped, is swallowed.
        synchronized (noticeItemList) {
            try {
                String sCommand = noticeItemList.get(position - 1).get("cmd").toString();
                if (!sCommand.equals("")) {
                    if (sCommand.equals("ui_show")) {
                        Intent detial = new Intent(NoticeList.this, NoticeDetail.class);
                        detial.putExtra("cmd", sCommand);
                        detial.putExtra("action", noticeItemList.get(position - 1).get("action").toString());
                        detial.putExtra("parameter", noticeItemList.get(position - 1).get("parameter").toString());
                        startActivity(detial);
                    }
                }
            } catch (Exception e) {}
            return;
        }
    }

    /**
     * 加载最新数据
     * 
     * @param listView
     */
    public void onHeadRefreshing(NorbemexRefreshListView listView) {
    	// After the first call the cached request is deleted, so the task's cache check fails and
    	// it fetches fresh data.
    	if(bInitUI){
    		bInitUI = false;
    	} else {
    		SQLiteDBUtil.getInstance(this).delRequestCache(request);
    	}
        // A running task is cancelled before a new one starts, so only the newest run goes on to
        // update the views.
        if (task != null && task.getStatus() == Status.RUNNING) {
            task.cancel(true);
        }
        task = new LoadNoticeTask();
        task.execute();
    }

    public void onFootRefreshing(NorbemexRefreshListView listView) {}

    /**
     * 点击
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            finish();
            break;
        case R.id.btnAdd:
            addNoticeDialog.show();
            break;
        }
    }

    /**
     * 压缩图片
     * 
     * @param filePath
     * @param file
     */
    private void zoomImage(String filePath, File file) {
        // The first decode reads only the dimensions. An image is re-sampled only when a side is
        // over 1024 and the larger ratio reaches 1.5. For example, 3000×2000 gives ratios 2.93 and
        // 1.95, so inSampleSize is round(2.93) = 3, and about 1000×667 pixels are written as JPEG
        // at quality 80. A 1400×900 image gives 1.37 and is left unchanged.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int nWidth = options.outWidth;
            int nHeight = options.outHeight;
            if (nWidth > 1024 || nHeight > 1024) {
                float fSampleWidth = nWidth / 1024.0f;
                float fSampleHeight = nHeight / 1024.0f;
                float fInSamleSize = (fSampleWidth >= fSampleHeight ? fSampleWidth : fSampleHeight);
                if (fInSamleSize >= 1.5) {
                    options.inSampleSize = Math.round(fInSamleSize); // 缩小的比例
                    options.inJustDecodeBounds = false;
                    Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
                    // onActivityResult passes the same file as source and target, so the smaller
                    // JPEG overwrites the original; any exception leaves the file as it was.
                    FileOutputStream out = new FileOutputStream(file);
                    bmp.compress(CompressFormat.JPEG, 80, out);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * 回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each step runs only on RESULT_OK, so cancelling the camera, gallery or crop ends the
        // chain without opening NoticeAdd.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            startCutFromCamera();
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                startCutFromGallery(data);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Intent add = new Intent(NoticeList.this, NoticeAdd.class);
            zoomImage(fileContentImage.getAbsolutePath(), fileContentImage);
            add.putExtra("ContentImage", fileContentImage.getAbsolutePath());
            startActivityForResult(add, 3);
        }
        // A notice saved in NoticeAdd comes back as code 3 with OK, and the list refreshes to show
        // it.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            lvNotice.headRefreshing();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按下返回键
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here makes onPostExecute skip its view updates, because it checks isCancelled
        // first.
        if (task != null && task.getStatus() == Status.RUNNING) {
            task.cancel(true);
        }
        ActivityUtil.getInstance().delActivity(this);
        super.onDestroy();
    }

    /**
     * Removes the activity from ActivityUtil on finish as well; onDestroy calls delActivity again.
     */
    public void finish() {
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    /**
     * 加载通知异步任务
     * 
     */
    private class LoadNoticeTask extends AsyncTask<Object, Object, Boolean> {

        /**
         * Both flags are reset for each run. The cache check here passes true where
         * showCacheContent passes false.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            bCacheFile = false;
            bDownloadResult = false;

            if (!SQLiteDBUtil.getInstance(NoticeList.this).requestAlreadyCache(request, false, true)) {
                String sResponse = "";
                // An empty service URL skips the post, leaving an empty reply to parse. When the
                // reply carries a redirect URL, the URL is stored for this transaction code and
                // action, and the request is posted there once more.
                String sServiceUrl = NetworkUtil.getServiceUrl(NoticeList.this, request.getTransCode(),
                        request.getAction());
                if (!sServiceUrl.equals("")) {
                    sResponse = NetworkUtil.getPostResponse(NoticeList.this, sServiceUrl, request.toXMLString(NoticeList.this));
                    BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                    if (baseRresponse != null) {
                        if(!baseRresponse.getRedirectUrl().equals("")){
                            sServiceUrl = baseRresponse.getRedirectUrl();
                            NetworkUtil.setServiceUrl(NoticeList.this, request.getTransCode(), request.getAction(),
                                    sServiceUrl);
                            sResponse = NetworkUtil
                                    .getPostResponse(NoticeList.this, sServiceUrl, request.toXMLString(NoticeList.this));
                        }
                    }
                }
                // Checked right after the network calls, so a cancelled run returns before parsing
                // or downloading anything.
                if (isCancelled()) {
                    return false;
                }
                response = XMLHandlerUtil.getUIShowResponse(sResponse);
                if (response != null) {
                    // CSVs are fetched only when the reply names a general CSV; otherwise
                    // bDownloadResult stays false and the load is reported as failed.
                    if (!response.getGeneralCsv().equals("")) {
                        bDownloadResult = downloadCsvFile();
                    }
                }
            } else {
                if (isCancelled()) {
                    return false;
                }
                // Cached paths are reused only when all files still exist, and bCacheFile keeps
                // the old refresh time and the recorded cache duration.
                sGeneralPath = SQLiteDBUtil.getInstance(NoticeList.this).getGeneralPath(request);
                sTemplateAttrPath = SQLiteDBUtil.getInstance(NoticeList.this).getTemplateAttrPath(request);
                sTemplateDataPath = SQLiteDBUtil.getInstance(NoticeList.this).getTemplateDataPath(request);
                if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                        && !sTemplateDataPath.equals("")
                        && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
                    bDownloadResult = true;
                    bCacheFile = true;
                } else {
                    // A cache entry with missing files is deleted, then the same post, redirect
                    // and download steps run as for an uncached request.
                    SQLiteDBUtil.getInstance(NoticeList.this).delRequestCache(request);
                    String sResponse = "";
                    String sServiceUrl = NetworkUtil.getServiceUrl(NoticeList.this, request.getTransCode(),
                            request.getAction());
                    if (!sServiceUrl.equals("")) {
                        sResponse = NetworkUtil.getPostResponse(NoticeList.this, sServiceUrl, request.toXMLString(NoticeList.this));
                        BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                        if (baseRresponse != null) {
                            if(!baseRresponse.getRedirectUrl().equals("")){
                                sServiceUrl = baseRresponse.getRedirectUrl();
                                NetworkUtil.setServiceUrl(NoticeList.this, request.getTransCode(), request.getAction(),
                                        sServiceUrl);
                                sResponse = NetworkUtil
                                        .getPostResponse(NoticeList.this, sServiceUrl, request.toXMLString(NoticeList.this));
                            }
                        }
                    }
                    if (isCancelled()) {
                        return false;
                    }
                    response = XMLHandlerUtil.getUIShowResponse(sResponse);
                    if (response != null) {
                        if (!response.getGeneralCsv().equals("")) {
                            bDownloadResult = downloadCsvFile();
                        }
                    }
                }
            }
            if (isCancelled()) {
                return false;
            }
            // Files are parsed here on the background thread, so onPostExecute only copies the
            // results into the views.
            if (bDownloadResult) {
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                if (sTemplateDataPath.split("\\|").length > 0) {
                    noticeList = NorbemexFileUtil.readNoticeCsvInfo(sTemplateDataPath.split("\\|")[0]);
                }
            }
            return bDownloadResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled run changes nothing; a newer run or onDestroy owns the screen.
            if (!isCancelled()) {
                lvNotice.headRefreshFinish();
                if (response != null) {
                    if (!response.getPopMsg().equals("")) {
                        Toast.makeText(NoticeList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                if (result) {
                    // The refresh time shows the current moment only for fresh downloads that held
                    // at least one notice; cached loads keep the time set by showCacheContent.
                    if (!bCacheFile) {
                        if (noticeList.size() > 0) {
                            lvNotice.setHeadRefreshTime("最后更新:" + DateTimeUtil.getNowTime());
                        }
                    }
                    loadGeneralInfo();
                    loadNoticeDataInfo();
                } else {
                    // On failure the list keeps its earlier rows, the load view shows the network
                    // error and a "加载失败" (load failed) toast appears.
                    loadView.setNetWorkException();
                    Toast.makeText(NoticeList.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 通知列表适配器类
     * 
     */
    private class NoticeListAdapter extends BaseAdapter implements OnDownloadCompleteListener {
        /**
         * Reads rows straight from the activity's shared list and receives image download
         * callbacks as the listener.
         */
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> mItemList;
        private ImageDownloader imageDownloader;

        public NoticeListAdapter(ArrayList<HashMap<String, Object>> itemList) {
            mItemList = itemList;
            mInflater = LayoutInflater.from(NoticeList.this);
            imageDownloader = new ImageDownloader(NoticeList.this);
            imageDownloader.setOnDownloadCompleteListener(this);
        }

        public int getCount() {
            return mItemList.size();
        }

        public Object getItem(int position) {
            return mItemList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, and each new row stores a ViewHolder as its tag so the child views
         * are looked up only once.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notice_list_listview_item, parent, false);
                vh = new ViewHolder();
                vh.txtNoticeMonth = (TextView) convertView.findViewById(R.id.txtNoticeMonth);
                vh.txtNoticeDate = (TextView) convertView.findViewById(R.id.txtNoticeDate);
                vh.imgTeacherIcon = (ImageView) convertView.findViewById(R.id.imgTeacherIcon);
                vh.txtTeacherName = (TextView) convertView.findViewById(R.id.txtTeacherName);
                vh.txtNoticeTitle = (TextView) convertView.findViewById(R.id.txtNoticeTitle);
                vh.txtNoticeSubTitle = (TextView) convertView.findViewById(R.id.txtNoticeSubTitle);
                vh.txtPublishTime = (TextView) convertView.findViewById(R.id.txtPublishTime);
                vh.imgContentImageIcon = (ImageView) convertView.findViewById(R.id.imgContentImageIcon);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            String sNoticeMonth = mItemList.get(position).get("notice_month").toString();
            vh.txtNoticeMonth.setText(Html.fromHtml(sNoticeMonth));

            String sNoticeDate = mItemList.get(position).get("notice_date").toString();
            vh.txtNoticeDate.setText(Html.fromHtml(sNoticeDate));

            String sTeacherName = mItemList.get(position).get("publish_teacher").toString();
            vh.txtTeacherName.setText(Html.fromHtml(sTeacherName));

            // A non-empty URL is set as the ImageView's tag, so onDownloadComplete can later find
            // that view and give it the downloaded drawable.
            String sTeacherIconUrl = (String) mItemList.get(position).get("publish_teacher_icon");
            if (sTeacherIconUrl.equals("")) {
                vh.imgTeacherIcon.setImageResource(R.drawable.default_head_icon);
            } else {
                vh.imgTeacherIcon.setTag(sTeacherIconUrl);
                Drawable drawable = imageDownloader.getImageDrawable(sTeacherIconUrl);
                vh.imgTeacherIcon.setImageDrawable(drawable);
            }

            String sNoticeTitle = mItemList.get(position).get("notice_title").toString();
            vh.txtNoticeTitle.setText(Html.fromHtml(sNoticeTitle));

            String sSubTitle = mItemList.get(position).get("notice_subtitle").toString();
            // A notice with a subtitle hides the content image. Without one, the content image or
            // the default notice icon is shown, so every recycled row has its visibility set
            // either way.
            if (!sSubTitle.equals("")) {
                vh.txtNoticeSubTitle.setText(Html.fromHtml(sSubTitle));
                vh.imgContentImageIcon.setImageDrawable(null);
                vh.imgContentImageIcon.setVisibility(View.GONE);
            } else {
                vh.txtNoticeSubTitle.setText("");
                String sContentImageIconUrl = (String) mItemList.get(position).get("content_image_icon");
                if (sContentImageIconUrl.equals("")) {
                    vh.imgContentImageIcon.setImageResource(R.drawable.default_notice_icon);
                } else {
                    vh.imgContentImageIcon.setTag(sContentImageIconUrl);
                    Drawable drawable = imageDownloader.getImageDrawable(sContentImageIconUrl);
                    vh.imgContentImageIcon.setImageDrawable(drawable);
                }
                vh.imgContentImageIcon.setVisibility(View.VISIBLE);
            }

            String sPublishTime = mItemList.get(position).get("publish_time").toString();
            vh.txtPublishTime.setText(Html.fromHtml(sPublishTime));

            return convertView;
        }

        /**
         * 获取图片回调函数
         */
        public void onDownloadComplete(String url, Drawable drawable) {
            // Only visible rows are searched, and findViewWithTag matches the URL tag set in
            // getView; a recycled row that now shows another URL is not touched.
            for (int i = 0; i < lvNotice.getChildCount(); i++) {
                View imageView = lvNotice.getChildAt(i).findViewWithTag(url);
                if (imageView != null) {
                    ((ImageView) imageView).setImageDrawable(drawable);
                }
            }
        }

        /**
         * 内部类
         * 
         */
        private class ViewHolder {
            /**
             * Holds one row's child views, which getView fills on the first inflate and reuses
             * afterwards.
             */
            private TextView txtNoticeMonth;
            private TextView txtNoticeDate;
            private ImageView imgTeacherIcon;
            private TextView txtTeacherName;
            private TextView txtNoticeTitle;
            private TextView txtNoticeSubTitle;
            private TextView txtPublishTime;
            private ImageView imgContentImageIcon;
        }
    }
}
