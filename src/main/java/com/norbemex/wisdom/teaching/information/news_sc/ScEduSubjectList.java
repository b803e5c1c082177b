/*
 * Shows a scrollable list of subject items for one block, first from the local SQLite cache and
 * then from the server. onCreate builds the request from the launch intent and calls
 * showCacheContent, which shows any cached rows and starts LoadSubjectTask. The task goes to the
 * network only when the cache has expired or a refresh was asked for; it then downloads the
 * response's CSV files and parses them off the UI thread. onPostExecute runs loadGeneralInfo,
 * loadTemplateAttrInfo and loadSubjectDataInfo in that order to set the cache lifetime, save the
 * rows and fill the adapter. The refresh button reloads from the original request, while the list
 * footer sends the drag-before request and appends its rows.
 */
package com.norbemex.wisdom.teaching.information.news_sc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.CacheListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.CacheListItemCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 专题列表界面类
 */
public class ScEduSubjectList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        NorbemexRefreshListView.OnRefreshListener {

    private ImageButton btnBack, btnRefresh;
    private NorbemexRefreshListView lvSubject;
    private NorbemexLoadCommonView loadView;

    private SubjectListAdapter adapterSubject;
    private AnimationDrawable adLoading;

    /**
     * The one load task in flight; the refresh, footer and destroy paths cancel it while it is
     * running before replacing it.
     */
    private LoadSubjectTask task;
    /**
     * LoadSubjectTask sends request, which is overwritten from requestOriginal on refresh and from
     * requestDragBefore on footer loads. requestDragBefore starts empty and is filled from the
     * cache record or the template attributes.
     */
    private UIShowRequest request, requestOriginal, requestDragBefore;
    private UIShowResponse response;

    private String sCommand, sAction, sParameter;
    private String sBlockId, sBlockName;
    private TextView txtTitle;
    /**
     * Rows bound to the adapter, each a map with icon, title, subtitle, source, time and the
     * cmd/action/parameter used on click; the adapter holds this same list, so it is changed in
     * place and never reassigned.
     */
    private ArrayList<HashMap<String, Object>> subjectItemList;
    /**
     * Cache lifetime in seconds, set by loadGeneralInfo and used by loadTemplateAttrInfo to
     * compute the cache expiry.
     */
    private int nCacheDuration;

    /**
     * Set in doInBackground only after every file downloaded and was parsed; onPostExecute
     * rebuilds the list only when it is true.
     */
    private boolean bUpdateUI = false;
    /**
     * When true, the task goes to the network even if the cache has not expired.
     */
    private boolean bRefreshNew = false;
    /**
     * Set by the refresh button when rows are already shown; makes loadTemplateAttrInfo delete the
     * cached items and loadSubjectDataInfo clear the visible rows instead of appending.
     */
    private boolean bForceRefreshAll;
    /**
     * Set from the server's refresh_all attribute; it clears the cached and visible rows just as
     * bForceRefreshAll does.
     */
    private boolean bAutoRefreshAll;
    private boolean bDownloadResult = false;
    private String sGeneralPath = "";
    private String sTemplateAttrPath = "";
    /**
     * Every template data file path joined with '|'; only the first is parsed.
     */
    private String sTemplateDataPath = "";
    private ArrayList<GeneralCsvInfo> generalList;
    private ArrayList<TemplateAttrCsvInfo> templateAttrList;
    private ArrayList<CacheListItemCsvInfo> subjectList;
    /**
     * Key of the cache list record; empty until a cache record is found or written, and reset to
     * empty when the refresh button drops the cache.
     */
    private String sListUid = "";
    private String sSchoolId = "";
    /**
     * Marks a load started from the list footer, so onPostExecute can end the footer's refreshing
     * state.
     */
    private boolean bFootRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with ActivityUtil before anything else; finish and onDestroy remove it again.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_subject_list);

        // Empty when no school id was saved; it is still used in the cache key and the school_id
        // parameter.
        sSchoolId = SharedPreferencesUtil.getString(this, "school_id", "");

        sCommand = getIntent().getStringExtra("cmd");
        sAction = getIntent().getStringExtra("action");

        sParameter = getIntent().getStringExtra("parameter");
        // The block name is everything after '&block_name=' in the parameter, e.g.
        // 'x=1&block_name=Math' gives 'Math'; it also serves as the block id in the cache key.
        int i = sParameter.indexOf("&block_name=");
        sBlockName = sParameter.substring("&block_name=".length() + i, sParameter.length());
        sBlockId = sBlockName;

        // requestOriginal keeps the launch request unchanged so the refresh button can restore it
        // after footer loads have overwritten request.
        requestOriginal = new UIShowRequest();
        requestOriginal.setCommand(sCommand);
        requestOriginal.setAction(sAction);
        requestOriginal.setParameter(sParameter);

        request = new UIShowRequest();
        request.setCommand(requestOriginal.getCommand());
        request.setAction(requestOriginal.getAction());
        request.setParameter(requestOriginal.getParameter());

        requestDragBefore = new UIShowRequest();

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(sBlockName);

        lvSubject = (NorbemexRefreshListView) findViewById(R.id.lvSubject);
        // Only footer loading is used; pull-down from the head is turned off and the footer stays
        // hidden until rows exist.
        lvSubject.setHeadRefreshEnable(false);
        lvSubject.hideFootView();
        lvSubject.setOnRefreshListener(this);

        subjectItemList = new ArrayList<HashMap<String, Object>>();
        adapterSubject = new SubjectListAdapter(subjectItemList);
        lvSubject.setAdapter(adapterSubject);
        lvSubject.setOnItemClickListener(this);

        // The load view is tied to the refresh button; loadSubjectDataInfo hides it and a failed
        // load switches it to the network error state.
        loadView = new NorbemexLoadCommonView(this, btnRefresh);
        loadView.setInitialPercent(40);

        // Showing cached rows and starting the first load come last, once the list, adapter and
        // load view exist.
        showCacheContent();
    }

    /**
     * 显示缓存内容
     */
    private void showCacheContent() {
        // Cache records are keyed by list type plus block id and school id, e.g.
        // 'Math&school_id=12'.
        CacheListCsvInfo cacheList = SQLiteDBUtil.getInstance(this).getCacheListInfo(
                NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId + "&school_id=" + sSchoolId, false);
        if (cacheList != null) {
            sListUid = cacheList.getListUid();

            subjectList = SQLiteDBUtil.getInstance(this).getCacheListItemInfoList(sListUid);
            if (subjectList != null && subjectList.size() > 0) {
                // With cached rows, the drag-before request is restored from the record so footer
                // loads work before any network reply; school_id is prefixed when the stored
                // parameter lacks it, e.g. 'page=2' becomes 'school_id=12&page=2'.
                requestDragBefore.setCommand(cacheList.getDragBeforeCommand());
                requestDragBefore.setAction(cacheList.getDragBeforeAction());
                if (!cacheList.getDragBeforeParameter().contains("school_id")) {
                    requestDragBefore.setParameter("school_id=" + sSchoolId + "&"
                            + cacheList.getDragBeforeParameter());
                } else {
                    requestDragBefore.setParameter(cacheList.getDragBeforeParameter());
                }

                // Cached rows are shown at once; bForceRefreshAll and bAutoRefreshAll are still
                // false here, so nothing is cleared.
                loadSubjectDataInfo();
            }
        }

        // With bRefreshNew false the task only goes to the network if the cache record has
        // expired.
        bRefreshNew = false;
        bForceRefreshAll = false;
        task = new LoadSubjectTask();
        task.execute();
    }

    /**
     * 下载数据文件
     * 
     * @return 全部文件下载成功时为 true
     */
    private boolean downloadCsvFile() {
        // A fresh UUID in each file name keeps the files of separate loads from overwriting each
        // other.
        String sUID = UUID.randomUUID().toString();
        String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        String[] sTemplateDataFileNames;

        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;

        sTemplateDataPath = "";
        // For two data CSVs the joined path is
        // '<cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv'; the separator is
        // added after every name except the last.
        sTemplateDataFileNames = new String[(response.getTemplateDataCsvList().size())];
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
            sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
                    + sTemplateDataFileNames[i];
            if (i < response.getTemplateDataCsvList().size() - 1) {
                sTemplateDataPath += "|";
            }
        }

        boolean bGeneralResult = true;
        boolean bTemplateAttrResult = true;
        boolean bTemplateDataResult = true;

        // The general and attribute files are each tried once; data files stop at the first failed
        // download and the rest are not fetched.
        bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
        bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            if (!NetworkUtil.downloadFile(this, (String) response.getTemplateDataCsvList().get(i),
                    ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
                bTemplateDataResult = false;
                break;
            }
        }
        // The request and file paths are recorded whether or not the downloads succeeded; the
        // return value is true only when all three groups succeeded.
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath,
                sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }

    /**
     * 加载显示信息
     */
    private void loadGeneralInfo() {
        // Default lifetime is 7 days times 2 in seconds, 1209600, used when the general file gives
        // no duration.
        nCacheDuration = 7 * 24 * 60 * 60 * 2;
        String sCacheDuration = "";
        String sDurationUnit = "";
        // 读取缓存时长
        for (int i = 0; i < generalList.size(); i++) {
            GeneralCsvInfo g = generalList.get(i);
            // Scans for the cache duration and duration unit keys; if a key repeats, the last
            // value wins.
            if (g.getKey().equals("缓存时长")) {
                sCacheDuration = g.getValue();
            } else if (g.getKey().equals("时长单位")) {
                sDurationUnit = g.getValue();
            }
        }
        // 计算缓存时长
        if (!sCacheDuration.equals("")) {
            // A given duration replaces the default and is taken as seconds unless the unit is
            // days, e.g. '3' with unit days gives 259200; a non-numeric value makes parseInt throw
            // here on the UI thread.
            nCacheDuration = Integer.parseInt(sCacheDuration);
            if (sDurationUnit.equals("天")) {
                nCacheDuration = nCacheDuration * 24 * 60 * 60;
            }
        }
    }

    /**
     * 加载属性信息
     */
    private void loadTemplateAttrInfo() {
        // Reset first so refresh_all from an earlier response does not carry over; only the value
        // 'Y' turns it on.
        bAutoRefreshAll = false;
        // 读取属性
        for (int i = 0; i < templateAttrList.size(); i++) {
            TemplateAttrCsvInfo ta = templateAttrList.get(i);
            if (ta.getKey().equals("refresh_all")) {
                if (ta.getValue().equals("Y")) {
                    bAutoRefreshAll = true;
                }
            } else if (ta.getKey().equals("drag_before_cmd")) {
                requestDragBefore.setCommand(ta.getValue());
            } else if (ta.getKey().equals("drag_before_action")) {
                requestDragBefore.setAction(ta.getValue());
            } else if (ta.getKey().equals("drag_before_action_parameter")) {
                // Same school_id prefixing as for the cached drag-before parameter.
                if (!ta.getValue().contains("school_id")) {
                    requestDragBefore.setParameter("school_id=" + sSchoolId + "&" + ta.getValue());
                } else {
                    requestDragBefore.setParameter(ta.getValue());
                }
                
            }
        }

        // On a full refresh the old cached items of the existing record are dropped before the new
        // rows are written.
        if (!sListUid.equals("")) {
            if (bForceRefreshAll || bAutoRefreshAll) {
                SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);
            }
        }
        // Expiry is now plus nCacheDuration, so loadGeneralInfo must run before this.
        String sCacheTime = DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration);
        // Writes the record with the new expiry and drag-before request; sListUid takes the
        // returned uid, under which the items below are stored.
        sListUid = SQLiteDBUtil.getInstance(this).updateCacheListInfo(sListUid,
                NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId + "&school_id=" + sSchoolId,
                sCacheTime, null, null, null, requestDragBefore.getCommand(),
                requestDragBefore.getAction(), requestDragBefore.getParameter());

        // 写入列表项
        SQLiteDBUtil.getInstance(this).updateCacheListItemInfoList(sListUid, subjectList, true);

    }

    /**
     * 加载数据
     */
    private void loadSubjectDataInfo() {
        // 全部刷新时清空列表
        if (subjectItemList.size() > 0) {
            // Visible rows are cleared only on a full refresh; otherwise, as after a footer load,
            // the new rows are appended below the existing ones.
            if (bForceRefreshAll || bAutoRefreshAll) {
                subjectItemList.clear();
            }
        }

        for (int i = 0; i < subjectList.size(); i++) {
            CacheListItemCsvInfo s = subjectList.get(i);
            HashMap<String, Object> hmItem = new HashMap<String, Object>();
            hmItem.put("subject_icon", s.getIcon());
            hmItem.put("subject_title", s.getTitle());
            hmItem.put("subject_subtitle", s.getSubTitle());
            hmItem.put("subject_Source", s.getSource());
            String sPublishTime = s.getPublishTime();
            // Publish times longer than 10 characters keep only the first 10, e.g. a 19-character
            // timestamp is cut to 10.
            if (sPublishTime.length() > 10) {
                sPublishTime = sPublishTime.substring(0, 10);
            }
            hmItem.put("subject_time", sPublishTime);
            hmItem.put("cmd", s.getCommand());
            hmItem.put("action", s.getAction());
            hmItem.put("parameter", s.getParameter());

            subjectItemList.add(hmItem);
        }

        // The footer that loads more rows is offered only once there are rows.
        if (subjectItemList.size() > 0) {
            lvSubject.showFootView();
        } else {
            lvSubject.hideFootView();
        }

        // Hiding the load view and notifying the adapter come after the list changes so the views
        // redraw from the updated list.
        loadView.hideView();
        adapterSubject.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Locks on the row list while reading the clicked row.
        synchronized (subjectItemList) {
            try {
                // The row index is position - 1, so the list view's first row is not a data row;
                // any exception, such as an index out of range or a missing key, is caught and the
                // click ignored.
                String sCommand = subjectItemList.get(position - 1).get("cmd").toString();
                // Only items whose cmd is 'ui_show' open the detail screen; other commands do
                // nothing.
                if (!sCommand.equals("") && sCommand.equals("ui_show")) {
                    String sAction = subjectItemList.get(position - 1).get("action").toString();
                    String sParameter = subjectItemList.get(position - 1).get("parameter").toString();

                    Intent detial = new Intent(this, ScEduSubjectDetail.class);
                    detial.putExtra("cmd", sCommand);
                    detial.putExtra("action", sAction);
                    // A school_id is prefixed when the item parameter lacks one, as for the
                    // drag-before request.
                    if (!sParameter.contains("school_id")) {
                    	sParameter = "school_id=" + sSchoolId + "&" + sParameter;
                    }
                    detial.putExtra("parameter", sParameter);
                    startActivity(detial);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Runs one load: background fetch, download and parse, then UI update. It returns true for an
     * unexpired cache or fully downloaded files, false otherwise.
     */
    private class LoadSubjectTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            // Disables the refresh button and shows the loading animation on it until the task
            // ends or is cancelled.
            if (!isCancelled()) {

                btnRefresh.setEnabled(false);
                btnRefresh.setBackgroundDrawable(getResources()
                        .getDrawable(R.anim.small_load_anim));
                btnRefresh.setImageDrawable(null);
                adLoading = (AnimationDrawable) btnRefresh.getBackground();
                adLoading.start();
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            String sResponse = "";

            // Both flags are reset each run so a previous load's result cannot trigger a UI
            // update.
            bUpdateUI = false;
            bDownloadResult = false;
            // An unexpired cache with no refresh request returns true with bUpdateUI false, so
            // onPostExecute only restores the button.
            if (!SQLiteDBUtil.getInstance(ScEduSubjectList.this).isExpiredCacheListInfo(
                    sListUid)
                    && !bRefreshNew) {
                return true;
            } else {
                // An empty service URL skips the request and leaves the response text empty.
                String sServiceUrl = NetworkUtil.getServiceUrl(ScEduSubjectList.this,
                        request.getTransCode(), request.getAction());
                if (!sServiceUrl.equals("")) {
                    // 获取数据文件路径 (重定向)
                    sResponse = NetworkUtil.getPostResponse(ScEduSubjectList.this, sServiceUrl,
                            request.toXMLString(ScEduSubjectList.this));
                    BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                    // If the server answers with a redirect URL, that URL is stored for this trans
                    // code and action and the same request is posted to it again.
                    if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil.setServiceUrl(ScEduSubjectList.this, request.getTransCode(),
                                request.getAction(), sServiceUrl);
                        sResponse = NetworkUtil.getPostResponse(ScEduSubjectList.this, sServiceUrl,
                                request.toXMLString(ScEduSubjectList.this));
                    }
                }

                // Cancellation is checked between network steps so a cancelled load stops before
                // downloading or parsing.
                if (isCancelled()) {
                    return false;
                } else {
                    // 解析返回数据内容
                    response = XMLHandlerUtil.getUIShowResponse(sResponse);
                    // 下载数据文件
                    if (response != null && !response.getGeneralCsv().equals("")) {
                        // Files are downloaded only when the response names a general CSV;
                        // otherwise bDownloadResult stays false and the load counts as failed.
                        bDownloadResult = downloadCsvFile();
                    }

                    if (isCancelled()) {
                        return false;
                    } else {
                        // 读取数据文件
                        if (bDownloadResult) {
                            // The parsed lists are kept in fields and read by onPostExecute on the
                            // UI thread.
                            generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                            templateAttrList = NorbemexFileUtil
                                    .readTemplateAttrCsv(sTemplateAttrPath);
                            // Only the first template data file is parsed into subjectList.
                            if (sTemplateDataPath.split("\\|").length > 0) {
                                subjectList = NorbemexFileUtil.readEduSubjectCsvInfo(sTemplateDataPath
                                        .split("\\|")[0]);
                            }

                            bUpdateUI = true;
                        }

                        return bDownloadResult;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                // A pop-up message from the server is shown whether or not the load succeeded.
                if (response != null && !response.getPopMsg().equals("")) {
                    Toast.makeText(ScEduSubjectList.this, response.getPopMsg(), Toast.LENGTH_SHORT)
                            .show();
                }

                // Restores the refresh button and stops the animation; adLoading is cleared so
                // this runs once.
                if (adLoading != null) {
                    adLoading.stop();
                    adLoading = null;
                    btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_refresh_selector));
                    btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
                    btnRefresh.setEnabled(true);
                }

                // Ends the footer's loading state only for loads started from the footer.
                if (bFootRefresh) {
                    bFootRefresh = false;
                    lvSubject.footRefreshFinish();
                }

                // The three steps run in this order because the cache lifetime feeds the expiry
                // and refresh_all decides whether rows are cleared.
                if (result) {
                    if (bUpdateUI) {
                        loadGeneralInfo();
                        loadTemplateAttrInfo();
                        loadSubjectDataInfo();
                    }
                } else {
                    // A false result shows the network error state and a failure toast.
                    loadView.setNetWorkException();
                    Toast.makeText(ScEduSubjectList.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (adLoading != null) {
                adLoading.stop();
                adLoading = null;
                btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_refresh_selector));
                btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
                btnRefresh.setEnabled(true);
            }
        }
    }

    @Override
    public void onHeadRefreshing(NorbemexRefreshListView listView) {}

    @Override
    public void onFootRefreshing(NorbemexRefreshListView listView) {
        // Footer loads send the drag-before request; bRefreshNew forces a network fetch even with
        // a valid cache, and bForceRefreshAll false makes the result append to the rows.
        request.setCommand(requestDragBefore.getCommand());
        request.setAction(requestDragBefore.getAction());
        request.setParameter(requestDragBefore.getParameter());
        // A running load is cancelled so only the newest task updates the list.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        bRefreshNew = true;
        bForceRefreshAll = false;
        bFootRefresh = true;

        task = new LoadSubjectTask();
        task.execute();
    }

    /**
     * Binds subjectItemList to row views and loads icons through NorbemexFileDownloaderNew, which
     * reports finished downloads to onDownloadComplete.
     */
    private class SubjectListAdapter extends BaseAdapter implements
            NorbemexFileDownloaderNew.OnDownloadCompleteListener {

        private ArrayList<HashMap<String, Object>> mItemList;
        private LayoutInflater mInflater;
        private NorbemexFileDownloaderNew imageDownloader;

        public SubjectListAdapter(ArrayList<HashMap<String, Object>> itemList) {
            mItemList = itemList;
            mInflater = LayoutInflater.from(ScEduSubjectList.this);
            imageDownloader = new NorbemexFileDownloaderNew(ScEduSubjectList.this);
            imageDownloader.setOnDownloadCompleteListener(this);
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 自定义视图
            ViewHolder vh;
            // A new view gets a ViewHolder stored as its tag; a recycled view reuses it to skip
            // the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.edu_subject_list_listview_item, parent,
                        false);
                vh = new ViewHolder();
                vh.imgItemIcon = (ImageView) convertView.findViewById(R.id.imgItemIcon);
                vh.txtItemTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
                vh.txtItemSubTitle = (TextView) convertView.findViewById(R.id.txtItemSubTitle);
                vh.txtItemSource = (TextView) convertView.findViewById(R.id.txtItemSource);
                vh.txtItemTime = (TextView) convertView.findViewById(R.id.txtItemTime);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // 更新图标
            String sUrl = (String) mItemList.get(position).get("subject_icon");
            // Rows with no icon URL show the default icon; otherwise the URL becomes the ImageView
            // tag so onDownloadComplete can find the view later.
            if (sUrl.equals("")) {
                vh.imgItemIcon.setImageResource(R.drawable.news_list_item_default_icon);
            } else {
                vh.imgItemIcon.setTag(sUrl);
                // Whatever the downloader returns for the URL is shown now; a finished download
                // replaces it through onDownloadComplete.
                Drawable drawable = imageDownloader.getDrawable(sUrl);
                vh.imgItemIcon.setImageDrawable(drawable);
            }

            // 更新标题
            String sItemTitle = mItemList.get(position).get("subject_title").toString();
            // Text fields go through Html.fromHtml, so HTML markup in them is rendered.
            vh.txtItemTitle.setText(Html.fromHtml(sItemTitle));
            // 更新副标题
            String sItemSubTitle = mItemList.get(position).get("subject_subtitle").toString();
            vh.txtItemSubTitle.setText(Html.fromHtml(sItemSubTitle));
            // 来源
            String sItemSource = mItemList.get(position).get("subject_Source").toString();
            vh.txtItemSource.setText(Html.fromHtml(sItemSource));
            // 更新时间
            String sItemTime = mItemList.get(position).get("subject_time").toString();
            vh.txtItemTime.setText(Html.fromHtml(sItemTime));

            return convertView;
        }

        /**
         * Only the list's current child views are searched, matched by the URL tag set in getView.
         */
        @Override
        public void onDownloadComplete(String url, String localPath) {
            // 获取所有子项
            for (int i = 0; i < lvSubject.getChildCount(); i++) {
                // 查找相应的图片并更新
                View imageView = lvSubject.getChildAt(i).findViewWithTag(url);
                if (imageView != null) {
                    ((ImageView) imageView).setImageDrawable(imageDownloader.getDrawableByPath(
                            url, localPath));
                }
            }
        }

        /**
         * Holds one row's views so they are looked up once per inflated view.
         */
        private class ViewHolder {
            private ImageView imgItemIcon;
            private TextView txtItemTitle, txtItemSubTitle, txtItemSource, txtItemTime;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRefresh:
                // Refresh restores the launch request, replacing any drag-before request left by
                // footer loads.
                request.setCommand(requestOriginal.getCommand());
                request.setAction(requestOriginal.getAction());
                request.setParameter(requestOriginal.getParameter());
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
                bRefreshNew = true;
                // With rows shown, the cache record and its items are deleted and sListUid
                // cleared, so the next load writes a new record and replaces the visible rows;
                // with no rows it simply reloads.
                if (subjectItemList.size() > 0) {
                    SQLiteDBUtil.getInstance(this).delCacheListInfo(sListUid);
                    SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);
                    sListUid = "";
                    bForceRefreshAll = true;
                } else {
                    bForceRefreshAll = false;
                }
                task = new LoadSubjectTask();
                task.execute();
                break;
        }
    }
    
    @Override
	public void onBackPressed() {
    	finish();
	}

    @Override
    protected void onDestroy() {
        // A running load is cancelled so onCancelled runs instead of onPostExecute.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        ActivityUtil.getInstance().delActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
	public void finish() {
    	// Unregisters from ActivityUtil whenever the screen finishes, whether from btnBack or the
    	// back key.
    	ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
