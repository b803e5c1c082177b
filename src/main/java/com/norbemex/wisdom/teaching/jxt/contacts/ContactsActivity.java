/*
 * Shows a list of contacts described by CSV files that a server names in reply to a request built
 * from the launch intent. onCreate turns the extras cmd, action and parameter into one
 * UIShowRequest, shows any cached copy at once through showCacheContent, and then always starts a
 * LoadingTask. On a background thread the task either reuses cached CSV paths recorded by
 * SQLiteDBUtil, or posts the request, follows one redirect, downloads the CSVs through
 * downloadCsvFile and parses them into the list fields. On the UI thread, loadGeneralInfo,
 * loadTemplateAttrInfo and loadContactDataInfo then apply the results in that order. The path
 * fields, parsed lists, response and flags are shared by the task and the UI code.
 */
package com.norbemex.wisdom.teaching.jxt.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ChatContactInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexSideBarView;

import java.util.ArrayList;
import java.util.UUID;

/* 联系人 */
public class ContactsActivity extends Activity implements View.OnClickListener {

    /**
     * Replaced whenever the first data CSV is parsed. The item click listener indexes into this
     * field by row position, while the adapter keeps the reference it was given when built.
     */
    private ArrayList<ChatContactInfo> chatContactList; // 数据内容列表
    private ArrayList<GeneralCsvInfo> generalList; // 基本信息列表
    private ArrayList<TemplateAttrCsvInfo> templateAttrList; // 模板属性信息列表
    private ListView listContacts; // 联系人列表
    private ContactsAdapter adapter; // listview适配器
    /**
     * Reset at the start of every doInBackground. It becomes true either when all cached files are
     * verified to exist or when downloadCsvFile reports success, and it is the value the task
     * returns.
     */
    private boolean bDownloadResult = false; // 文件下载的结果
    private String sGeneralPath = ""; // 基本信息csv文件路径
    private String sTemplateAttrPath = ""; // 标题csv文件路径
    /**
     * Holds every data CSV path joined by '|', for example "dir/a.csv|dir/b.csv". An empty string
     * means there are no data files, and the cache checks treat that as a miss.
     */
    private String sTemplateDataPath = ""; // 数据内容csv文件路径
    /**
     * In seconds. loadGeneralInfo resets it to the 14-day default and may overwrite it from the
     * general CSV. downloadCsvFile stores whatever value it holds at that moment with the new
     * cache entry; before any loadGeneralInfo call this is the int default 0.
     */
    private int nCacheDuration; // 缓存时长
    /**
     * Cleared at the start of every load. It is set when the cached files are verified, or once
     * loadGeneralInfo has registered the cache duration, and it stops loadGeneralInfo from calling
     * cacheRequestTemp again within the same load.
     */
    private boolean bCacheFile; // 是否缓存文件
    private String sCommand; // 传入的命令
    private String sAction; // 传入的动作
    /**
     * These three extras are copied into request here and copied in again at the start of every
     * doInBackground.
     */
    private String sParameter; // 传入的action中所存在的参数
    private TextView txtTitle; // 标题控件
    private NorbemexSideBarView sideBar; // 侧边字母栏
    private TextView text_dialog; // 点击侧边字母表时显示的字母
    private ImageButton btnRefresh; // 刷新图标

    /**
     * Only the most recently started task is referenced. Refresh and onDestroy cancel it with
     * cancel(false), which lets doInBackground run on but makes Android call onCancelled instead
     * of onPostExecute.
     */
    private LoadingTask loadingTask; // 加载任务
    private UIShowRequest request; // UI展现请求
    private UIShowResponse response; // UI展现响应
    /**
     * The refresh button's background while a load runs. It is set to null once stopped, so only
     * the first of onPostExecute or onCancelled restores the button.
     */
    private AnimationDrawable adLoading; // 加载动画

    /**
     * request must be fully built before showCacheContent runs, because the cache lookups in the
     * database are keyed by it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);

        findViewById(R.id.btnBack).setOnClickListener(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);

        text_dialog = (TextView) findViewById(R.id.text_dialog);
        sideBar = (NorbemexSideBarView) findViewById(R.id.sidebar);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this); // 刷新图标赋值

        listContacts = (ListView) findViewById(R.id.listContacts);// 联系人列表

        sCommand = getIntent().getStringExtra("cmd"); // 获取传入的命令
        sAction = getIntent().getStringExtra("action"); // 获取传入的动作
        sParameter = getIntent().getStringExtra("parameter"); // 获取传入的参数
        request = new UIShowRequest(); // UI展现请求
        request.setCommand(sCommand);
        request.setAction(sAction);
        request.setParameter(sParameter);
        sideBar.setTextView(text_dialog);

        listContacts
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // 监听是否点击列表中的某一项
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // 跳转至个人详情
                        Intent userInfo = new Intent(ContactsActivity.this,
                                UserInfoActivity.class);
                        // UserInfoActivity receives the same cmd/action/parameter extras
                        // convention that this activity reads for itself.
                        userInfo.putExtra("cmd", "ui_show");
                        userInfo.putExtra("action", "user_info_query_other");
                        // arg2 is the clicked row. The role text picks the parameter key:
                        // "teacher" gives "teacher_uid=<uid>", and any other role gives
                        // "stu_uid=<uid>".
                        String sUserRole = chatContactList.get(arg2)
                                .getUserRole().toString();
                        String sUserUid = chatContactList.get(arg2)
                                .getUserAccountUid().toString();
                        // 根据不同的角色，携带参数
                        if (sUserRole.equals("teacher")) {
                            userInfo.putExtra("parameter", "teacher_uid="
                                    + sUserUid);
                        } else {
                            userInfo.putExtra("parameter", "stu_uid=" + sUserUid);
                        }
                        startActivity(userInfo);
                    }
                });

        // The letter handler uses the adapter field, so it depends on loadContactDataInfo having
        // already created an adapter.
        sideBar.setOnTuchingLetterChangedListener(new NorbemexSideBarView.OnTouchingLetterChangedListener() {
            // 监听是否点击侧边字母表
            @Override
            public void onTouchingLetterChanged(String s) {
                // 适配器
                int position = adapter.getPositionForSelection(s.charAt(0));
                // -1 means no contact starts with the touched letter, so the list is left where it
                // is.
                if (-1 != position) {
                    listContacts.setSelection(position);
                }
            }
        });

        showCacheContent();
    }

    /* 显示缓存的内容 */
    private void showCacheContent() {
        // When the database reports the request as cached and every recorded file is present, the
        // cached lists are parsed and shown before the network load starts. A missing file skips
        // this silently.
        if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
                false)) {
            sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
                    request); // 获取基本信息csv文件路径
            sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
                    .getTemplateAttrPath(request); // 获取标题csv文件路径
            sTemplateDataPath = SQLiteDBUtil.getInstance(this)
                    .getTemplateDataPath(request); // 获取数据内容csv文件路径
            // 验证缓存文件是否存在
            if (NorbemexFileUtil.fileIsExists(sGeneralPath)
                    && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                    && !sTemplateDataPath.equals("")
                    && NorbemexFileUtil.fileListIsExists(sTemplateDataPath
                    .split("\\|"))) {
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);// 读取并解析基本信息CSV文件
                templateAttrList = NorbemexFileUtil
                        .readTemplateAttrCsv(sTemplateAttrPath); // 读取并解析标题CSV文件

                // Only the first '|'-separated data file is parsed into contacts. Any further data
                // files are checked for existence but not read.
                if (sTemplateDataPath.split("\\|").length > 0) {
                    chatContactList = NorbemexFileUtil.readChatContactInfo(sTemplateDataPath
                            .split("\\|")[0]);
                }

                // Order matters: loadGeneralInfo sets the cache duration and bCacheFile before the
                // title and the list are filled.
                loadGeneralInfo(); // 加载基本信息
                loadTemplateAttrInfo(); // 加载标题
                loadContactDataInfo(); // 加载数据内容
            }
        }
        // The task runs whether or not cached content was shown, so the cache entry is checked
        // again and may be replaced by a fresh download.
        loadingTask = new LoadingTask(); // 尝试加载
        loadingTask.execute();
    }

    /* 下载文件 */
    private boolean downloadCsvFile() {
        String sUID = UUID.randomUUID().toString(); // UID
        String sGeneralFileName = "general_" + sUID + ".csv"; // 基本信息csv文件名称
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv"; // 标题csv文件名称

        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
                + sGeneralFileName; // 基本信息csv文件路径
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
                + sTemplateAttrFileName; // 标题csv文件路径
        sTemplateDataPath = ""; // 数据内容csv文件路径
        String[] sTemplateDataFileNames = new String[response
                .getTemplateDataCsvList().size()]; // 数据内容csv文件名称

        int i;
        // 获取数据内容csv文件名称和数据内容csv文件路径
        for (i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
                    + ".csv";
            sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
                    + sTemplateDataFileNames[i];
            if (i < response.getTemplateDataCsvList().size() - 1) {
                sTemplateDataPath += "|";
            }
        }

        // The general and title downloads are both attempted. The data loop below stops at the
        // first data file that fails.
        boolean bGeneralResult = NetworkUtil.downloadFile(this,
                response.getGeneralCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName); // 下载基本信息csv文件
        boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
                response.getTemplateAttrCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName); // 下载标题csv文件
        boolean bTemplateDataResult = true;
        // 依次下载数据内容csv
        for (i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            if (!NetworkUtil.downloadFile(this,
                    (String) response.getTemplateDataCsvList().get(i),
                    ConstantUtil.getUiShowCsvCachePath(this),
                    sTemplateDataFileNames[i])) {
                bTemplateDataResult = false;
                break;
            }
        }
        // 添加请求缓存
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
                sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
                DateTimeUtil.getNowTime(), nCacheDuration);

        // Succeeds only if every download reported success.
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }

    /* 加载基本信息 */
    private void loadGeneralInfo() {
        nCacheDuration = 1209600; // 1209600秒—14天
        String sCacheDuration = ""; // 缓存时长
        String sDurationUnit = ""; // 时长单位
        // 遍历基本信息特定参数内容
        for (int i = 0; i < generalList.size(); i++) {
            GeneralCsvInfo info = generalList.get(i);
            if (info.getKey().equals("缓存时长")) {
                sCacheDuration = info.getValue();
            } else if (info.getKey().equals("时长单位")) {
                sDurationUnit = info.getValue();
            }
        }
        // 如果获取到的内容不为空，首先将时长转换为秒（如果时长单位为天）再赋值给nCacheDuration，接着缓存文件
        if (!sCacheDuration.equals("") && !bCacheFile) {
            nCacheDuration = Integer.parseInt(sCacheDuration);
            if (sDurationUnit.equals("天")) {
                nCacheDuration = nCacheDuration * 24 * 60 * 60;
            }
            bCacheFile = true;
            SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
                    nCacheDuration); // 缓存文件
        }
    }

    /* 加载标题 */
    private void loadTemplateAttrInfo() {
        // 遍历标题内容
        for (int i = 0; i < templateAttrList.size(); i++) {
            TemplateAttrCsvInfo info = templateAttrList.get(i);
            if (info.getKey().equals("标题")) {
                txtTitle.setText(info.getValue());
            }
        }
    }

    /* 加载数据内容 */
    private void loadContactDataInfo() {
        // A new adapter is built on every load and is handed the current chatContactList
        // reference. The sidebar is only made visible once data is present.
        adapter = new ContactsAdapter(this, chatContactList);
        listContacts.setAdapter(adapter);
        sideBar.setShow(true);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;

            // The cache entry is deleted first so that the new task's requestAlreadyCache check
            // misses and the content is fetched again. Any running task is cancelled so that its
            // results never reach the UI.
            case R.id.btnRefresh:
                SQLiteDBUtil.getInstance(this)
                        .delRequestCache(request);
                if (loadingTask != null
                        && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadingTask.cancel(false);
                }
                loadingTask = new LoadingTask();
                loadingTask.execute();
                break;
        }
    }

    @Override
    public void finish() {
        // Removes this activity from the ActivityUtil registry before the normal finish.
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancelling here turns the pending onPostExecute into onCancelled, so no views are updated
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (loadingTask != null
                && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(false);
        }
        super.onDestroy();
    }

    /* 加载器 */
    private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!this.isCancelled()) {
                // The button is disabled while loading, so repeated taps cannot queue more loads.
                btnRefresh.setEnabled(false);
                btnRefresh.setVisibility(View.VISIBLE);
                btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                        R.anim.small_load_anim));
                btnRefresh.setImageDrawable(null);
                // The cast relies on small_load_anim being an animation drawable.
                adLoading = (AnimationDrawable) btnRefresh.getBackground();
                adLoading.start();
            }
        }

        @Override
        protected Boolean doInBackground(Object... arg0) {
            bCacheFile = false;
            bDownloadResult = false;
            // 初始化请求内容
            request.setCommand(sCommand);
            request.setAction(sAction);
            request.setParameter(sParameter);
            // 如果请求没有被缓存（请求的缓存信息不存在）
            if (!SQLiteDBUtil.getInstance(ContactsActivity.this)
                    .requestAlreadyCache(request, false, true)) {
                String sResponseText = "";
                // The service URL is looked up by transaction code and action. An empty URL means
                // no request is sent, so sResponseText stays "" and the parsed response cannot
                // supply a CSV URL.
                String sServiceUrl = NetworkUtil.getServiceUrl(
                        ContactsActivity.this, request.getTransCode(),
                        request.getAction());
                // 发送请求
                if (!sServiceUrl.equals("")) {
                    sResponseText = NetworkUtil.getPostResponse(
                            ContactsActivity.this, sServiceUrl,
                            request.toXMLString(ContactsActivity.this));
                    BaseResponse baseRresponse = XMLHandlerUtil
                            .getBaseResponse(sResponseText);
                    // A non-empty redirect URL in the first reply is saved as the new service URL
                    // for this code and action, and the request is posted once more to it. Only
                    // one redirect is followed.
                    if (baseRresponse != null
                            && !baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil.setServiceUrl(ContactsActivity.this,
                                request.getTransCode(), request.getAction(),
                                sServiceUrl);
                        sResponseText = NetworkUtil.getPostResponse(
                                ContactsActivity.this, sServiceUrl,
                                request.toXMLString(ContactsActivity.this));
                    }
                }
                // Checked after the network round trip so that a cancelled task neither parses nor
                // downloads.
                if (this.isCancelled()) {
                    return false;
                } else {
                    response = XMLHandlerUtil.getUIShowResponse(sResponseText); // 解析请求响应
                    // Without a general CSV URL nothing is downloaded, bDownloadResult stays
                    // false, and onPostExecute shows the failure toast.
                    if (response != null
                            && !response.getGeneralCsv().equals("")) {
                        bDownloadResult = ContactsActivity.this
                                .downloadCsvFile(); // 下载文件
                    }
                }
            } else {
                // Branch two runs when a cache entry exists: it reuses the recorded files if they
                // are all still present.
                if (this.isCancelled()) {
                    return false;
                } else {
                    // 获取基本信息csv文件路径
                    sGeneralPath = SQLiteDBUtil.getInstance(
                            ContactsActivity.this).getGeneralPath(request);
                    // 获取标题csv文件路径
                    sTemplateAttrPath = SQLiteDBUtil.getInstance(
                            ContactsActivity.this).getTemplateAttrPath(request);
                    // 获取数据内容csv文件路径
                    sTemplateDataPath = SQLiteDBUtil.getInstance(
                            ContactsActivity.this).getTemplateDataPath(request);
                    // 验证缓存文件是否存在
                    if (NorbemexFileUtil.fileIsExists(sGeneralPath)
                            && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                            && !sTemplateDataPath.equals("")
                            && NorbemexFileUtil.fileListIsExists(sTemplateDataPath
                            .split("\\|"))) {

                        // All recorded files exist, so nothing is downloaded. bCacheFile stops
                        // loadGeneralInfo from registering the cache again.
                        bDownloadResult = true;
                        bCacheFile = true;// 判断模板是否已缓存—>true
                    } else {
                        // 缓存文件不存在，表明缓存内容已被删除，则删除缓存信息并重新请求内容
                        SQLiteDBUtil.getInstance(ContactsActivity.this)
                                .delRequestCache(request);
                        String sResponseText = "";
                        String sServiceUrl = NetworkUtil.getServiceUrl(
                                ContactsActivity.this, request.getTransCode(),
                                request.getAction());
                        // 再次发送请求
                        if (!sServiceUrl.equals("")) {
                            sResponseText = NetworkUtil.getPostResponse(
                                    ContactsActivity.this, sServiceUrl,
                                    request.toXMLString(ContactsActivity.this));
                            BaseResponse baseRresponse = XMLHandlerUtil
                                    .getBaseResponse(sResponseText);
                            if (baseRresponse != null
                                    && !baseRresponse.getRedirectUrl()
                                    .equals("")) {
                                sServiceUrl = baseRresponse.getRedirectUrl();
                                NetworkUtil.setServiceUrl(
                                        ContactsActivity.this,
                                        request.getTransCode(),
                                        request.getAction(), sServiceUrl);
                                sResponseText = NetworkUtil
                                        .getPostResponse(
                                                ContactsActivity.this,
                                                sServiceUrl,
                                                request.toXMLString(ContactsActivity.this));
                            }
                        }
                        if (this.isCancelled()) {
                            return false;
                        } else {
                            response = XMLHandlerUtil
                                    .getUIShowResponse(sResponseText); // 解析请求响应
                            if (response != null
                                    && !response.getGeneralCsv().equals("")) {
                                bDownloadResult = ContactsActivity.this
                                        .downloadCsvFile();// 下载文件
                            }
                        }
                    }
                }
            }

            if (this.isCancelled()) {
                return false;
            } else {
                // The CSVs are parsed here, off the UI thread, and only after a successful
                // download or cache check. On failure the lists keep their previous contents.
                if (bDownloadResult) {
                    generalList = NorbemexFileUtil
                            .readGeneraCsv(sGeneralPath); // 读取并解析基本信息CSV文件

                    templateAttrList = NorbemexFileUtil
                            .readTemplateAttrCsv(sTemplateAttrPath); // 读取并解析标题CSV文件

                    if (sTemplateDataPath.split("\\|").length > 0) {
                        chatContactList = NorbemexFileUtil
                                .readChatContactInfo(sTemplateDataPath
                                        .split("\\|")[0]);
                    }
                }
                return bDownloadResult;
            }
        }

        /**
         * Always restores the normal refresh icon but leaves the button disabled and hidden. On
         * success the views are filled; otherwise the toast "加载失败" is shown.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!this.isCancelled()) {
                if (null != adLoading) {
                    adLoading.stop();
                    adLoading = null;
                    btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_refresh_selector));
                    btnRefresh.setImageDrawable(getResources().getDrawable(
                            R.drawable.btn_refresh));
                    btnRefresh.setEnabled(false);
                    btnRefresh.setVisibility(View.GONE);
                }
                if (result) {
                    loadGeneralInfo(); // 加载基本信息
                    loadTemplateAttrInfo(); // 加载标题
                    loadContactDataInfo(); // 加载数据内容
                } else {
                    Toast.makeText(ContactsActivity.this, "加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Runs instead of onPostExecute after cancel. It restores the button the same way but
         * changes neither the list nor the title.
         */
        @Override
        protected void onCancelled() {
            if (null != adLoading) {
                adLoading.stop();
                adLoading = null;
                btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_refresh_selector));
                btnRefresh.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_refresh));
                btnRefresh.setEnabled(false);
                btnRefresh.setVisibility(View.GONE);
            }
        }
    }

    /* 联系人适配器 */
    private class ContactsAdapter extends BaseAdapter implements
            ImageDownloader.OnDownloadCompleteListener {
        protected LayoutInflater mInflater;
        private ImageDownloader imageDownloader;
        /**
         * This field shadows the activity's list and keeps the list passed to the constructor,
         * even after the activity field is replaced.
         */
        ArrayList<ChatContactInfo> chatContactList;

        public ContactsAdapter(Context context,
                               ArrayList<ChatContactInfo> chatContactList) {
            this.chatContactList = chatContactList;
            init(context);
        }

        private void init(Context context) {
            mInflater = LayoutInflater.from(context);
            // Completed downloads call back onDownloadComplete on this adapter.
            imageDownloader = new ImageDownloader(context);
            imageDownloader.setOnDownloadCompleteListener(this);
        }

        // 返回列表的长度
        @Override
        public int getCount() {
            return chatContactList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatContactList.get(position); // 返回内容
        }

        @Override
        public long getItemId(int position) {
            return position; // 返回编号
        }

        // 构造布局
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatContactInfo info = chatContactList.get(position);

            // A fresh row is inflated on every call, so the holder is built anew each time and is
            // not stored on the view.
            convertView = mInflater.inflate(R.layout.contact_listview_item,
                    null);

            HolderView holdview = new HolderView();
            holdview.imgIcon = (ImageView) convertView
                    .findViewById(R.id.imgIcon);
            holdview.txtName = (TextView) convertView
                    .findViewById(R.id.txtName);
            holdview.txtCatalog = (TextView) convertView
                    .findViewById(R.id.txtCatalog);

            String sUrl = info.getIcon();
            String txtName = info.getUserName();

            // An empty URL gets the default avatar. Otherwise the URL is stored as the view's tag
            // so that onDownloadComplete can find this ImageView later, and whatever drawable the
            // downloader returns now is shown in the meantime.
            if (sUrl.equals("")) {
                holdview.imgIcon.setImageResource(R.drawable.default_head_icon); // 头像
            } else {
                holdview.imgIcon.setTag(sUrl);
                Drawable drawable = imageDownloader.getImageDrawable(sUrl);
                holdview.imgIcon.setImageDrawable(drawable);
            }
            Log.i("MyDebug", "姓名:" + info.getUserName() + "图片:" + info.getIcon());

            // The header letter appears only on the row that getPositionForSelection returns for
            // this contact's initial. For example, if rows 5, 6 and 7 start with Z, only row 5
            // shows "Z".
            int section = info.getFirstPinYin().charAt(0);
            int position1 = getPositionForSelection(section);

            if (position == position1) { // 判断显示A~Z---A、B.....
                holdview.txtCatalog.setVisibility(View.VISIBLE);
                holdview.txtCatalog.setText(info.getFirstPinYin());
            } else {
                holdview.txtCatalog.setVisibility(View.GONE);
            }

            holdview.txtName.setText(txtName);

            return convertView;
        }

        public class HolderView {
            private ImageView imgIcon; // 头像框
            public TextView txtName; // 姓名
            public TextView txtCatalog; // A~Z
        }

        // 返回首字母与selection匹配的第一个元素的位置，没有则返回-1
        public int getPositionForSelection(int selection) {
            for (int i = 0; i < chatContactList.size(); i++) {
                String Fpinyin = chatContactList.get(i).getFirstPinYin(); // 获取首字母
                char first = Fpinyin.toUpperCase().charAt(0);
                if (first == selection) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public void onDownloadComplete(String imageUrl, Drawable drawable) {
            // Only rows currently attached to the list can be found by tag. When the row is off
            // screen the result is null and the drawable is not applied here.
            ImageView imgView = (ImageView) listContacts
                    .findViewWithTag(imageUrl);
            if (imgView != null)
                imgView.setImageDrawable(drawable);
        }
    }
}
