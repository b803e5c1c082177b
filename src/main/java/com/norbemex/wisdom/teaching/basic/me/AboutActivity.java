/*
 * Shows an about screen listing the installed version, with rows for a version check and a notice
 * screen, and runs the in-app upgrade flow. CheckVersionTask posts device details to the server,
 * follows one redirect, and stores the parsed reply in the response field. That reply either
 * produces a toast or opens an upgrade dialog whose buttons and cancel event come back to this
 * activity's onClick and onCancel. The OK button's text decides whether onClick starts
 * DownloadApkTask, cancels it, or installs the finished file. DownloadApkTask reports progress
 * through nProgerss, sProgress and coded publishProgress values.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ApnInfo;
import com.norbemex.wisdom.teaching.message.request.AppStartupRequest;
import com.norbemex.wisdom.teaching.message.response.AppStartupResponse;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexApnUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListView.OnItemClickListener;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 定义AboutActivity类
 * 关于控制器。
 * 
 */
public class AboutActivity extends Activity implements OnClickListener, OnCancelListener {
    
    /**
     * Bytes written so far in the current download. It is reset to zero before each write loop and
     * compared against the dialog's progress maximum in onProgressUpdate.
     */
    private int nProgerss = 0;                                  // 存放进度条当前值
    /**
     * Percentage text built in the download loop, such as "25.0%". It is read on the UI thread
     * when code 1 is published.
     */
    private String sProgress = "";                              // 存放进度条当前文本
    private View viewAdministrator;                             // 管理员View
    /**
     * Time of the first tap on the admin area. An empty string means no tap has been recorded yet.
     */
    private String sBackPressedTime = "";                       // 存放上次点击管理员View的时间
    private EditText edtAdminGatePsw;                           // 管理员模式输入框
    private Button btnAdminGateConfirm;                         // 管理员模式确认按钮
    private ImageButton btnBack;                                // 后退按钮  
    private TextView txtAppName;                                // 应用名文本框
    private NorbemexListView lvAbout;                             // 列表视图
    private ArrayList<HashMap<String, Object>> aboutItemList;   // 数据列表
    private NorbemexListViewAdapter adapterAbout;                 // 列表视图适配器
    private ProgressDialog pd;                                  // 等待进度条
    /**
     * Created fresh in CheckVersionTask.onPostExecute, and only when an upgrade is offered.
     * onClick, onCancel and DownloadApkTask all rely on a check having created it first.
     */
    private DialogUtil.UpgradeDialog dialog;                    // 自定义对话框
    /**
     * Reply from the last version check. It supplies the download URL, version, upgrade style and
     * messages used by the dialog, the download and the cancel handling.
     */
    private AppStartupResponse response;                        // 应用程序启动响应
    /**
     * Result of the last download attempt. It is null when that attempt failed or storage was
     * unavailable; otherwise it is the file the install step hands to the system.
     */
    private File fileApk;                                       // Apk安装文件
    private SharedPreferences setting;                          // 定义用户首选项对象
    /**
     * A running instance is cancelled before a new one is started, so a new download is not
     * launched alongside an old one without first asking the old one to stop.
     */
    private DownloadApkTask downloadTask;                       // 下载Apk安装文件任务
    private CheckVersionTask checkTask;                         // 检测版本任务
    
    /**
     * 重写onCreate方法
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 将当前Activity加入管理列表
        ActivityUtil.getInstance().addActivity(this);
        
        // 调用父类的同名方法
        super.onCreate(savedInstanceState);
        
        // 加载界面布局文件
        setContentView(R.layout.about_activity);
        
        // 初始化管理员模式View
        viewAdministrator = findViewById(R.id.viewAdministrator);
        viewAdministrator.setOnClickListener(this);
        edtAdminGatePsw = (EditText) findViewById(R.id.edtAdminGatePsw);
        btnAdminGateConfirm = (Button) findViewById(R.id.btnAdminGateConfirm);
        btnAdminGateConfirm.setOnClickListener(this);
        
        // 初始化用户首选项对象
        setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
        
        // 初始化管理员模式View
        viewAdministrator = findViewById(R.id.viewAdministrator);
        viewAdministrator.setOnClickListener(this);
        edtAdminGatePsw = (EditText) findViewById(R.id.edtAdminGatePsw);
        btnAdminGateConfirm = (Button) findViewById(R.id.btnAdminGateConfirm);
        btnAdminGateConfirm.setOnClickListener(this);
        
        // 初始化按钮对象
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        // 初始化文本框
        txtAppName = (TextView) findViewById(R.id.txtAppName);
        // Fake bold draws the app name bold through the text paint, without switching to a bold
        // typeface.
        txtAppName.getPaint().setFakeBoldText(true);
        
        // 初始化列表视图
        lvAbout = (NorbemexListView) findViewById(R.id.lvAbout);
        // The switch in AboutOnItemClickListener uses positions 1 and 2 for the second and third
        // rows added below, so reordering the rows means changing that switch too.
        lvAbout.setOnItemClickListener(new AboutOnItemClickListener());
        
        // 获取当前版本
        aboutItemList = new ArrayList<HashMap<String, Object>>();
        // Each row is a map from column keys to values: "text" holds the label, and this first row
        // also carries the installed version under "value1".
        HashMap<String, Object> hmItem = new HashMap<String, Object>();
        hmItem.put("text", "当前版本");
        hmItem.put("value1", DeviceUtil.getAppVersion(this));
        aboutItemList.add(hmItem);
        
        // 获取新版本检测
        HashMap<String, Object> hmItem1 = new HashMap<String, Object>();
        hmItem1.put("text", "新版本检测");
        // Only the two tappable rows get the "arrow" flag; the version row has none.
        hmItem1.put("arrow", true);
        aboutItemList.add(hmItem1);
        
        // 获取注意事项
        HashMap<String, Object> hmItem2 = new HashMap<String, Object>();
        hmItem2.put("text", "注意事项");
        hmItem2.put("arrow", true);
        aboutItemList.add(hmItem2);
        
        // 初始化适配器
        adapterAbout = new NorbemexListViewAdapter(this, null, aboutItemList);
        
        // 添加列表数据
        lvAbout.setAdapter(adapterAbout);
    }
    
    /**
     * 比较apk文件
     * 比较本地apk的包名和版本号
     * 
     * @param sFilePath 本地文件路径
     * @param sVersion 版本号
     * @param sPackageName 包名
     * @return 一致：true；否则：false
     */
    private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName) {
        // Reads the archive's package info without installing it. Any exception, for example from
        // a null argument, yields false, so the caller downloads again.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
            if(packageInfo == null) return false;
            // Both the package name and the version name must match. A file whose versionName
            // differs from the server's appVersion counts as stale and is downloaded again.
            if(sPackageName.equals(packageInfo.packageName) && sVersion.equals(packageInfo.versionName)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 安装apk文件
     * 安装新apk文件
     * 
     * @param apk 新apk文件
     */
    private void installApk(File apk) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file URI to the system installer. The installer
        // opens as a separate screen, so this method returns at once.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        startActivity(intent);
    }
    
    
    /**
     * 重写onClick方法
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Handles clicks from this layout and also from the upgrade dialog, because
        // CheckVersionTask registers this activity as that dialog's OK and cancel listener.
        switch(v.getId()) {
            
            // 执行后退按钮事件
            case R.id.btnBack:
                finish();
                break;
            
            // 执行管理员模式编辑框和确定按钮显示
            case R.id.viewAdministrator:
                // Two taps within 1500 ms reveal the admin fields. For example, a first tap at T
                // stores T. A second tap at T+900 gives 900 ≤ 1500 and shows the fields, while a
                // tap at T+2000 restarts the window from the new time. The stored time is not
                // cleared after the fields are revealed.
                if(sBackPressedTime.equals("")) {
                    sBackPressedTime = DateTimeUtil.getNowMsTime();
                } else if (DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime()).intValue() <= 1500) {
                    edtAdminGatePsw.setVisibility(View.VISIBLE);
                    btnAdminGateConfirm.setVisibility(View.VISIBLE);
                    
                } else {
                    sBackPressedTime = DateTimeUtil.getNowMsTime();
                }
                break;
            
            // 执行管理员模式确认按钮点击事件
            case R.id.btnAdminGateConfirm:
                // Opens the admin gate only when the typed text equals a fixed string. Any other
                // input does nothing and shows no message.
                if(edtAdminGatePsw.getText().toString().equals("psp")) {
                    Intent adminGate = new Intent(this, AdminGateActivity.class);
                    startActivity(adminGate);
                }
                break;
            
            // 执行立即下载按钮点击事件
            case R.id.btnDownloadNow:
                // The OK button's current text holds the dialog's state. "Download now" starts a
                // download, "cancel download" stops it, and any other text (the install text set
                // after a finished download) installs the stored file.
                if(dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now))) {
                    // 设置取消按钮不可用
                    dialog.setCancelButtonEnabled(false);
                    
                    // 设置用户不能使用返回键关闭对话框
                    dialog.setCancelable(false);
                    
                    // 重置进度条数据
                    dialog.setProgressText("正在下载：00.0%");
                    // Cancel and back were just disabled so the dialog stays open to show
                    // progress. They are enabled again on failure, on a manual cancel and in
                    // DownloadApkTask.onPostExecute. The bar starts at zero, and the task sets its
                    // maximum once the content length is known.
                    dialog.setProgressBarVisibility(View.VISIBLE);
                    dialog.setProgress(0);
                    
                    // 设置确定按钮文本为"取消下载"
                    dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));
                    
                    // 下载Apk安装文件
                    if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        // cancel(true) interrupts the running task. The loop in downloadApkFile
                        // checks isCancelled before each chunk, so the old task stops writing at
                        // its next buffer.
                        downloadTask.cancel(true);
                    }
                    downloadTask = new DownloadApkTask();
                    downloadTask.execute();
                    
                } else if(dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_cancel_download))) {
                    // 停止下载
                    if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadTask.cancel(true);
                    }
                    
                    // 删除Apk文件
                    String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
                    // The partial file is deleted so a later attempt starts from nothing instead
                    // of finding a half-written copy at the same path.
                    NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(this) + sFileName);
                    
                    // 复位进度条对话框
                    dialog.setProgressBarVisibility(View.GONE);
                    // Puts the dialog back in its idle state, so the next OK tap starts a fresh
                    // download.
                    dialog.setCancelButtonEnabled(true);
                    dialog.setCancelable(true);
                    dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
                    
                } else {
                    // 执行升级
                    if(fileApk != null) {
                        // fileApk is null when the last download failed, and in that case this tap
                        // does nothing.
                        installApk(fileApk);
                    }
                }
                break;
            
            // 执行稍后处理按钮点击事件
            case R.id.btnDealLater:
                // 停止下载任务
                if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // Declining the upgrade stops any running download before the dialog closes.
                    downloadTask.cancel(true);
                }
                
                // 判断升级方式
                if(response.getUpgradeStyle().toString().equals("force")) {
                    // 关闭对话框，退出程序
                    dialog.dismiss();
                    // For a forced upgrade, declining also exits the application through
                    // ActivityUtil. Any other style only closes the dialog.
                    ActivityUtil.getInstance().exitApplication();
                } else {
                    // 关闭对话框
                    dialog.dismiss();
                }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 重写onCancel方法
     * 
     * @param dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // 停止下载任务
        if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Runs when the upgrade dialog is cancelled by back or an outside touch while
            // cancelable, and it mirrors the deal-later button.
            downloadTask.cancel(true);
        }
        
        // 判断升级方式
        if(response.getUpgradeStyle().toString().equals("force")) {
            // 关闭对话框，退出程序
            dialog.dismiss();
            // The parameter hides the dialog field, so dismiss acts on whichever dialog fired the
            // cancel event.
            ActivityUtil.getInstance().exitApplication();
        } else {
            // 关闭对话框
            dialog.dismiss();
        }
    }
    
    /**
     * 重写onBackPressed方法
     */
    @Override
    public void onBackPressed() {
        // Back only finishes the activity; any running tasks are cancelled in onDestroy.
        finish();
    }
    
    /**
     * 重写onDestroy方法
     */
    @Override
    protected void onDestroy() {
        // 停止下载任务和检测版本任务
        if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so cancelling here
            // keeps the tasks from updating dialogs or starting the installer after the activity
            // is destroyed.
            downloadTask.cancel(true);
        }
        if(checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
        // Takes this activity out of the list it joined in onCreate.
        ActivityUtil.getInstance().delActivity(this);
        super.onDestroy();
    }
    
    /**
     * 重写finish方法
     */
    @Override
    public void finish() {
        // Removing the activity in finish takes it out of the managed list as soon as it starts
        // closing, ahead of onDestroy.
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }
    
    /**
     * 定义AboutOnItemClickListener
     * 关于列表项点击监听类。
     * 
     */
    private class AboutOnItemClickListener implements OnItemClickListener {
        
        /**
         * 重写onItemClick方法
         * 
         * @param view: 被点击的View
         * @param groupPosition: 组位置
         * @param itemPosition: 项目位置
         * @param divider
         */
        @Override
        public void onItemClick(View view, int groupPosition, int itemPosition, boolean divider) {
            Intent intent;
            // Only itemPosition is used. Position 0, the version row, has no case, so tapping it
            // does nothing.
            switch(itemPosition) {
                // 检测新版本
                case 1:
                    // A check that is still running is cancelled, so its onPostExecute is skipped
                    // and only the newest check reports to the user.
                    if(checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
                        checkTask.cancel(true);
                    }
                    checkTask = new CheckVersionTask();
                    checkTask.execute();
                    break;
                
                // 进入注意事项界面
                case 2:
                    intent = new Intent(AboutActivity.this, NoticeActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }
    
    /**
     * 定义CheckVersionTask类
     * 异步执行检测最新版本。
     * 
     */
    private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
        
        /**
         * 重写onPreExecute方法
         * 
         */
        @Override
        protected void onPreExecute() {
            // The progress dialog is cancelable. Cancelling it cancels this task, which skips
            // onPostExecute, so no result is shown.
            if(!isCancelled()) {
                // 创建"等待进度条"
                pd = ProgressDialog.show(AboutActivity.this, null, "正在检测新版本...", true, true);
                
                // 设置"等待进度条"取消监听
                pd.setOnCancelListener(new OnCancelListener() {
                    
                    /**
                     * 重写onCancel方法
                     * 
                     * @param dialog: 对话框
                     */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // pd is cleared after dismissing so that no later code dismisses a stale
                        // dialog.
                        cancel(true);
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
        }
        
        /**
         * 重写doInBackground方法
         * 
         * @param params: 异步任务传参
         */
        @Override
        protected Object doInBackground(Object... params) {
            // 新建应用程序启动请求对象
            AppStartupRequest request = new AppStartupRequest();
            
            // 初始化请求参数：是否新终端
            if(setting.getBoolean("IS_NEW_TERMINAL", true)) {
                // IS_NEW_TERMINAL defaults to true, so the first check on a device reports a new
                // terminal. Any parsed reply sets the flag to false further down.
                request.setIsNewTerminal(true);
            }
            
            // 初始化请求参数：IMEI、IMSI
            request.setIMEI(DeviceUtil.getPhoneIMEI(AboutActivity.this));
            request.setIMSI(DeviceUtil.getPhoneIMSI(AboutActivity.this));
            
            // 初始化请求参数：应用程序版本、客户端操作系统参数、操作系统版本、手机制造商、手机型号、
            //                  分辨率、网络制式、网络类型、运营商名称、手机类型、漫游状态
            request.setAppVersion(DeviceUtil.getAppVersion(AboutActivity.this));
            request.setClientOS("Android");
            request.setOSVersion(DeviceUtil.getSDKVersion());
            request.setManufacturer(DeviceUtil.getManufacturer());
            request.setPhoneModel(DeviceUtil.getPhoneModel());
            request.setResolution(DeviceUtil.getResolution(AboutActivity.this));
            request.setGeneration(DeviceUtil.getGeneration(AboutActivity.this));
            request.setNetworkType(DeviceUtil.getNetworkType(AboutActivity.this));
            request.setOperatorName(DeviceUtil.getOperatorName(AboutActivity.this));
            request.setPhoneType(DeviceUtil.getPhoneType(AboutActivity.this));
            request.setRoamingStatus(DeviceUtil.getRoamingStatus(AboutActivity.this));
            
            // 初始化请求参数：当前APN设置
            ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(AboutActivity.this);
            // When there is no preferred APN, the request leaves the current APN unset.
            if(apnInfo != null) {
                request.setCurrentApn(apnInfo.getApn());
            }
            
            // 初始化请求参数：是否使用WiFi上网
            if(DeviceUtil.getConnectNetwork(AboutActivity.this).equals("WiFi")) {
                // Only a connection reported exactly as "WiFi" counts as Wi-Fi; every other value
                // sends false.
                request.setUsingWifi(true);
            } else {
                request.setUsingWifi(false);
            }
            
            // 获取服务器地址
            String sServiceUrl = NetworkUtil.getServiceUrl(AboutActivity.this, request.getTransCode(), "");
            
            // An empty service URL skips the network call entirely.
            if(!sServiceUrl.equals("")) {
                // 获得服务器响应信息
                String sResponse = NetworkUtil.getPostResponse(AboutActivity.this, sServiceUrl, request.toXMLString(AboutActivity.this), 1000, 1500);
                
                // 获得基础响应对象
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                // A non-empty redirect URL is saved for this transaction code, so later requests
                // go straight to it. The same request is then re-sent once; a redirect in the
                // second reply is not followed. The final reply is parsed as the upgrade response,
                // and a null result means it could not be read.
                if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
                    // 更新服务器地址，再次请求
                    sServiceUrl = baseRresponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(AboutActivity.this, request.getTransCode(), "", sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(AboutActivity.this, sServiceUrl, request.toXMLString(AboutActivity.this), 1000, 1500);
                }
                
                // 获得应用程序启动响应对象
                response = XMLHandlerUtil.getUpgradeResponse(sResponse);
            }
            
            // Any parsed reply, even one carrying an error code, marks the terminal as known and
            // may replace the stored MAC address.
            if(response != null) {
                // 更新MAC地址
                if(!response.getNewMacAddress().equals("")) {
                    DeviceUtil.setMacAddress(AboutActivity.this, response.getNewMacAddress());
                }
                
                // 更新终端状态
                Editor editor = setting.edit();
                editor.putBoolean("IS_NEW_TERMINAL", false);
                editor.commit();
            }
            
            return null;
        }
        
        /**
         * 重写onPostExecute方法
         * 
         * @param result: 异步任务结果
         */
        @Override
        protected void onPostExecute(Object result) {
            // pd is null when the progress dialog was cancelled.
            if(pd != null) {
                pd.dismiss();
            }
            if(response != null) {
                // The server's pop-up message is shown whatever the error code or upgrade style.
                if(!response.getPopMsg().equals("")) {
                    Toast.makeText(AboutActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
                }    
                // An empty error code means success. UpgradeStyle.None then means there is no
                // newer version; any other style builds the upgrade dialog.
                if(response.getErrorCode().equals("")) {
                    if(response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
                        dialog = new DialogUtil.UpgradeDialog(AboutActivity.this);
                        // Builds the detail text with <br/> breaks. It holds the latest version,
                        // then the change notes, which are added only when non-empty.
                        String sDetail = "最新版本：<br/>" + response.getAppVersion();
                        if(!response.getAppDetail().equals("")) {
                            sDetail = sDetail + "<br/><br/>更新内容：<br/>" + response.getAppDetail();
                        }
                        dialog.setUpgradeDetail(sDetail);
                        // For a forced upgrade the cancel button becomes an exit button, in line
                        // with the exit paths in onClick and onCancel.
                        if(response.getUpgradeStyle().toString().equals("force")) {
                            dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
                        }
                        // onClick reacts to the two buttons through the ids btnDownloadNow and
                        // btnDealLater.
                        dialog.setOkClickListener(AboutActivity.this);
                        dialog.setCancelClickListener(AboutActivity.this);
                        dialog.setOnCancelListener(AboutActivity.this);
                        dialog.show();
                    } else {
                        Toast.makeText(AboutActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AboutActivity.this, "检测新版本失败：" + response.getErrorString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AboutActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * 定义DownloadApkTask类
     * 异步执行下载Apk安装文件。
     * 
     */
    private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
        
        /**
         * 重写doInBackground方法
         * 
         * @param params: 异步任务传参
         */
        @Override
        protected Object doInBackground(Object... params) {
            // fileApk is reassigned here, so a failed attempt replaces any earlier file with null.
            if(!isCancelled()) {
                fileApk = downloadApkFile();
            }
            return null;
        }
        
        /**
         * downloadApkFile方法
         * 实现下载Apk安装文件。
         *
         * @return File: 当前下载的文件
         */
        private File downloadApkFile() {
            // Downloads only when external storage is mounted; otherwise code 3 is published.
            String sSdCard = Environment.getExternalStorageState();
            if(isCancelled()) {
                return null;
            } else if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
                int nTotal = 0;
                InputStream is;
                FileOutputStream fos;
                BufferedInputStream bis;
                File fileDir, file;
                try {
                    if(isCancelled()) {
                        return null;
                    } else {
                        // 创建下载目录
                        fileDir = new File(ConstantUtil.getNewApplicationDownloadPath(AboutActivity.this));
                        // mkdirs also creates any missing parent folders. Its result is not
                        // checked, so a failure shows up later as an exception when the file is
                        // opened, which publishes code 2.
                        if(fileDir == null || !fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        
                        // 创建下载文件
                        String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
                        file = new File(ConstantUtil.getNewApplicationDownloadPath(AboutActivity.this) + sFileName);
                        
                        // 判断是否已下载:对比包名和版本号是否一致
                        if(file.exists() && compareApkFile(file.getPath(), response.getAppVersion(), getPackageName())) {
                            // A file already on disk with the expected package name and version is
                            // reused. Code 0 shows completion, and the file is returned without
                            // any network access.
                            publishProgress(0);
                            return file;
                        }
                        
                        // 对下载地址进行URL编码
                        String sUrl = URLEncoder.encode(response.getAppUrl(), "UTF-8");
                        
                        // 修改部分URL编码为文件URL正常编码
                        sUrl = sUrl.replaceAll("\\+", "%20");
                        // Encodes the whole URL, then restores what it needs to stay a URL. For
                        // example, "dir/a b.apk" encodes to "dir%2Fa+b.apk"; "+" becomes "%20" and
                        // "%2F" goes back to "/", giving "dir/a%20b.apk".
                        sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
                        
                        // 获得连接对象
                        HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
                        conn.setConnectTimeout(10000);
                        // Only the connect timeout is set, so reads use the connection's default.
                        // getContentLength returns -1 when the server sends no length, and that
                        // value then becomes the progress maximum.
                        nTotal = conn.getContentLength();
                        dialog.setProgressMax(nTotal);
                        
                        // 获得输入流
                        if(isCancelled()) {
                            return null;
                        } else {
                            is = conn.getInputStream();
                        }
                        
                        // 下载文件
                        if(!isCancelled()) {
                            // Any older file with this name failed the comparison above, so it is
                            // deleted before the new copy is written.
                            file.delete();
                            fos = new FileOutputStream(file);
                            bis = new BufferedInputStream(is);
                            byte[] buffer = new byte[1024];
                            nProgerss = 0;
                            int nLength;
                            // Reads up to 1024 bytes per chunk. A cancel request breaks out of the
                            // loop after the current chunk.
                            while((nLength = bis.read(buffer)) != -1) {
                                if(isCancelled()) {
                                    break;
                                } else {
                                    fos.write(buffer, 0, nLength);
                                    nProgerss += nLength;
                                    // Divides bytes so far by the total. For example, 512 of 2048
                                    // bytes gives 0.25 × 100 = 25.0, shown as "25.0%". The
                                    // trailing "" argument has no matching format specifier and is
                                    // ignored.
                                    sProgress = String.format("%2.1f", ((float)nProgerss / (float)nTotal) * 100, "") + "%";
                                    publishProgress(1);
                                }
                            }
                            fos.close();
                            bis.close();
                            is.close();
                        } else {
                            is.close();
                            return null;
                        }
                    }
                } catch (Exception e) {
                    // 异常
                    publishProgress(2);
                    // Any exception, from URL parsing to a write error, publishes code 2, which
                    // resets the dialog so the user can retry.
                    return null;
                }
                // Reached when the loop ends, either at end of stream or on a cancel break.
                return file;
            } else {
                publishProgress(3);
                return null;
            }
        }
        
        /**
         * 重写onProgressUpdate方法
         * 
         * @param values: 异步任务更新进度等参数值
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            // Runs on the UI thread, which is why dialog updates happen here. The codes are: 0 for
            // a reused file, 1 for each chunk written, 2 for an exception, 3 for unmounted
            // storage.
            if(values[0] != null) {
                switch(Integer.parseInt(values[0].toString())) {
                    // 下载完成
                    case 0:
                        dialog.setProgressText("下载完成(100.0%)");
                        dialog.setProgress(dialog.getProgressMax());
                        break;
                    
                    // 正在下载
                    case 1:
                        // Once the byte count reaches the maximum, the completed text is shown.
                        // With a 2048-byte maximum, for example, the chunk that brings nProgerss
                        // to 2048 fills the bar.
                        if(nProgerss >= dialog.getProgressMax()) {
                            dialog.setProgressText("下载完成(100.0%)");
                            dialog.setProgress(dialog.getProgressMax());
                        } else {
                            dialog.setProgressText("正在下载：" + sProgress);
                            dialog.setProgress(nProgerss);
                        }
                        break;
                    
                    // 下载失败
                    case 2:
                        // Failure sets the OK button back to its download text and allows closing
                        // again, so the next OK tap restarts the download through onClick.
                        dialog.setProgressText("下载失败，请重试！");
                        dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
                        dialog.setCancelButtonEnabled(true);
                        dialog.setCancelable(true);
                        break;
                    
                    // 无SD卡
                    case 3:
                        dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
                        dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
                        dialog.setCancelButtonEnabled(true);
                        dialog.setCancelable(true);
                        break;
                }
            }
        }
        
        /**
         * 重写onPostExecute方法
         * 
         * @param result: 异步任务结果
         */
        @Override
        protected void onPostExecute(Object result) {
            // This runs only after a normal finish, since cancelled tasks receive onCancelled.
            // Switching the OK text to install means a later OK tap installs the file again
            // through onClick.
            if(!isCancelled()) {
                dialog.setCancelButtonEnabled(true);
                dialog.setCancelable(true);
                // fileApk is null after codes 2 and 3, so the dialog stays in its retry state and
                // no installer opens.
                if(fileApk != null) {
                    dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
                    installApk(fileApk);
                }
            }
        }
    }
}
