/*
 * Lets the user pick one or more classes from a checkbox list and returns the picked class ids and
 * names to the calling activity. onCreate builds the request and calls showCacheContent, which
 * fills the list at once from CSV files already on disk, then starts LoadClassListTask to refresh
 * them from the cache or the network. Both paths end in loadDataInfo, which rebuilds
 * classNameIdList and isSelected by index for GradeAdapter. The header row, the item clicks and
 * the sure button all read or write isSelected by that index. The CSV path fields and parsed lists
 * are written by the background task and read later on the UI thread.
 */
package com.norbemex.wisdom.teaching.jxt.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TeacherSwitchClassCourseInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.BaseCsvFileUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NoticeClassListActivity extends Activity implements View.OnClickListener {

    private CheckBox cbCheckAll;

    /**
     * Set by the background task and returned as its result; it is true only when the CSV files
     * were downloaded or were found complete in the cache.
     */
    private boolean bClassListDownloadResult = false;

    private UIShowRequest classListRequest;
    private UIShowResponse classListResponse;

    private ImageButton btnBack;
    private DialogUtil.LoadingDialog loadingDialog;
    private Button btnSure;

    private View headView;
    private GradeAdapter gradeAdapter;
    private ListView lvGrades;

    /**
     * Paths looked up from SQLiteDBUtil for the current request. sTemplateDataPath may hold
     * several file paths joined by "|".
     */
    private String sGeneralPath = "";
    private String sTemplateAttrPath = "";
    private String sTemplateDataPath = "";
    /**
     * True when the background task used the cached files without contacting the server; passed on
     * to BaseCsvFileUtil.loadGeneralInfo.
     */
    private boolean bCacheFile;

    private ArrayList<GeneralCsvInfo> generalList;// 通用CSV文件
    private ArrayList<TemplateAttrCsvInfo> templateAttrList;// 模板CSV文件
    /**
     * Parsed only from the first path in sTemplateDataPath; the other data files are never read
     * here.
     */
    private ArrayList<TeacherSwitchClassCourseInfo> classInfoList;// 教师班级课程
    // 数据CSV文件

    private ArrayList<HashMap<String, String>> classNameIdList;// 存储该资源id及对应名称
    /**
     * Keyed by list index, not by id, so it stays aligned with classNameIdList and with adapter
     * positions. GradeAdapter.getView unboxes these values, so every index below getCount must
     * have an entry, which loadDataInfo ensures.
     */
    private HashMap<Integer, Boolean> isSelected;// 记录班级选中状态
    private LoadClassListTask loadClassListTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_class_list_activity);

        classNameIdList = new ArrayList<HashMap<String, String>>();
        isSelected = new HashMap<Integer, Boolean>();

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        loadingDialog = new DialogUtil.LoadingDialog(this);

        btnSure = (Button) findViewById(R.id.btnSure);
        btnSure.setOnClickListener(this);

        // 设置加载列表表头
        headView = View.inflate(this,
                R.layout.notice_add_class_listview_item, null);
        TextView txtCheckAll = (TextView) headView.findViewById(R.id.txtGrade);
        cbCheckAll = (CheckBox) headView.findViewById(R.id.cbTargetClass);
        txtCheckAll.setText("全选");
        cbCheckAll.setChecked(false);

        lvGrades = (ListView) findViewById(R.id.lvClassList);
        // The header is added before setAdapter, as older platform ListViews require; it takes
        // list position 0 and shifts every class row down by one.
        lvGrades.addHeaderView(headView);
        gradeAdapter = new GradeAdapter();
        lvGrades.setAdapter(gradeAdapter);
        lvGrades.setOnItemClickListener(new ClassListItemClickListener());

        headView.setOnClickListener(new HeadViewClickListener());

        // Action and command identify this request both for the SQLiteDBUtil cache lookups and for
        // NetworkUtil.getServiceUrl, so they must be set before showCacheContent runs.
        classListRequest = new UIShowRequest();
        classListRequest
                .setAction("query_teacher_switch_class_course_list");
        classListRequest.setCommand("ui_show");
        showCacheContent();
    }

    /**
     * Shows whatever is already cached without waiting, then always starts a fresh
     * LoadClassListTask. The list is drawn only when the general file, the template attribute file
     * and every data file listed in sTemplateDataPath exist. The pipe is escaped because split
     * takes a regular expression.
     */
    private void showCacheContent() {
        if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(classListRequest,
                false, false)) {
            sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
                    classListRequest);
            sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
                    .getTemplateAttrPath(classListRequest);
            sTemplateDataPath = SQLiteDBUtil.getInstance(this)
                    .getTemplateDataPath(classListRequest);
            if (NorbemexFileUtil.fileIsExists(sGeneralPath)
                    && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                    && !sTemplateDataPath.equals("")
                    && NorbemexFileUtil.fileListIsExists(sTemplateDataPath
                    .split("\\|"))) {
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                templateAttrList = NorbemexFileUtil
                        .readTemplateAttrCsv(sTemplateAttrPath);
                // split drops trailing empty strings, so a path made only of separators, such as
                // "|", splits to zero elements. This guard avoids indexing [0] on such an array.
                if (sTemplateDataPath.split("\\|").length > 0) {
                    classInfoList = NorbemexFileUtil
                            .readTeacherSwitchClassCourseInfo(sTemplateDataPath
                                    .split("\\|")[0]);
                }
                // Called from onCreate before any task has run, so bCacheFile still has its
                // default false here.
                BaseCsvFileUtil.loadGeneralInfo(generalList, bCacheFile,
                        classListRequest, this);
                loadDataInfo();
            }
        }

        // A task still running from an earlier call is cancelled with interruption before a new
        // one replaces the field, so only the newest task updates the screen.
        if (loadClassListTask != null
                && loadClassListTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadClassListTask.cancel(true);
        }
        loadClassListTask = new LoadClassListTask();
        loadClassListTask.execute();
    }

    /**
     * Refreshes the class list off the UI thread. When no cached request is recorded, it
     * downloads. When one is recorded and all its files exist, it uses them. When files are
     * missing, it drops the cache record and downloads again. It then parses the CSVs into the
     * shared fields.
     */
    private class LoadClassListTask extends
            AsyncTask<Object, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!isCancelled()) {
                loadingDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Both flags are reset first so a failed run cannot report the previous run's success.
            bCacheFile = false;
            bClassListDownloadResult = false;
            if (!SQLiteDBUtil.getInstance(NoticeClassListActivity.this)
                    .requestAlreadyCache(classListRequest, false, true)) {

                String sResponse = "";
                BaseResponse baseRresponse;

                // An empty service URL skips the network call, leaving sResponse empty, so the
                // later checks find no usable general CSV and the task returns false.
                String sServiceUrl = NetworkUtil.getServiceUrl(
                        NoticeClassListActivity.this, classListRequest
                                .getTransCode(), classListRequest.getAction());
                if (!sServiceUrl.equals("")) {
                    sResponse = NetworkUtil.getPostResponse(
                            NoticeClassListActivity.this, sServiceUrl,
                            classListRequest
                                    .toXMLString(NoticeClassListActivity.this));
                    baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                    // A response carrying a redirect URL causes that URL to be saved for this
                    // transcode and action, and the same request is posted once more to it. Only
                    // one redirect is followed.
                    if (baseRresponse != null
                            && !baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil.setServiceUrl(NoticeClassListActivity.this,
                                classListRequest.getTransCode(), classListRequest
                                        .getAction(), sServiceUrl);
                        sResponse = NetworkUtil
                                .getPostResponse(
                                        NoticeClassListActivity.this,
                                        sServiceUrl,
                                        classListRequest
                                                .toXMLString(NoticeClassListActivity.this));
                    }
                }

                // Checked after the blocking network calls so a task cancelled meanwhile does not
                // download files or overwrite shared fields.
                if (isCancelled()) {
                    return false;
                }

                classListResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
                // A response without a general CSV name counts as failure. The paths are re-read
                // from SQLiteDBUtil after downloadCsvFile, which registers the files for this
                // request.
                if (classListResponse != null
                        && !classListResponse.getGeneralCsv().equals("")) {
                    bClassListDownloadResult = BaseCsvFileUtil.downloadCsvFile(
                            NoticeClassListActivity.this, classListResponse,
                            classListRequest);
                    sGeneralPath = SQLiteDBUtil.getInstance(
                            NoticeClassListActivity.this).getGeneralPath(
                            classListRequest);
                    sTemplateAttrPath = SQLiteDBUtil
                            .getInstance(NoticeClassListActivity.this)
                            .getTemplateAttrPath(classListRequest);
                    sTemplateDataPath = SQLiteDBUtil
                            .getInstance(NoticeClassListActivity.this)
                            .getTemplateDataPath(classListRequest);
                }
            } else {
                if (isCancelled()) {
                    return false;
                }

                sGeneralPath = SQLiteDBUtil.getInstance(
                        NoticeClassListActivity.this).getGeneralPath(
                        classListRequest);
                sTemplateAttrPath = SQLiteDBUtil
                        .getInstance(NoticeClassListActivity.this)
                        .getTemplateAttrPath(classListRequest);
                sTemplateDataPath = SQLiteDBUtil
                        .getInstance(NoticeClassListActivity.this)
                        .getTemplateDataPath(classListRequest);
                // The same completeness test as showCacheContent. Passing it marks success without
                // any network traffic and sets bCacheFile.
                if (NorbemexFileUtil.fileIsExists(sGeneralPath)
                        && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                        && !sTemplateDataPath.equals("")
                        && NorbemexFileUtil.fileListIsExists(sTemplateDataPath
                        .split("\\|"))) {
                    bClassListDownloadResult = true;
                    bCacheFile = true;
                } else {
                    // The cache record points at files that are gone, so it is deleted before
                    // downloading, letting the new download register fresh paths.
                    SQLiteDBUtil.getInstance(NoticeClassListActivity.this)
                            .delRequestCache(classListRequest);

                    String sResponse = "";
                    BaseResponse baseRresponse;

                    String sServiceUrl = NetworkUtil.getServiceUrl(
                            NoticeClassListActivity.this, classListRequest
                                    .getTransCode(), classListRequest
                                    .getAction());
                    if (!sServiceUrl.equals("")) {
                        sResponse = NetworkUtil.getPostResponse(
                                NoticeClassListActivity.this, sServiceUrl,
                                classListRequest
                                        .toXMLString(NoticeClassListActivity.this));
                        baseRresponse = XMLHandlerUtil
                                .getBaseResponse(sResponse);
                        if (baseRresponse != null
                                && !baseRresponse.getRedirectUrl().equals("")) {
                            sServiceUrl = baseRresponse.getRedirectUrl();
                            NetworkUtil.setServiceUrl(
                                    NoticeClassListActivity.this,
                                    classListRequest.getTransCode(),
                                    classListRequest.getAction(), sServiceUrl);
                            sResponse = NetworkUtil
                                    .getPostResponse(
                                            NoticeClassListActivity.this,
                                            sServiceUrl,
                                            classListRequest
                                                    .toXMLString(NoticeClassListActivity.this));
                        }
                    }

                    if (isCancelled()) {
                        return false;
                    }

                    classListResponse = XMLHandlerUtil
                            .getUIShowResponse(sResponse);
                    if (classListResponse != null
                            && !classListResponse.getGeneralCsv().equals("")) {
                        bClassListDownloadResult = BaseCsvFileUtil
                                .downloadCsvFile(NoticeClassListActivity.this,
                                        classListResponse, classListRequest);
                        sGeneralPath = SQLiteDBUtil.getInstance(
                                NoticeClassListActivity.this).getGeneralPath(
                                classListRequest);
                        sTemplateAttrPath = SQLiteDBUtil
                                .getInstance(NoticeClassListActivity.this)
                                .getTemplateAttrPath(classListRequest);
                        sTemplateDataPath = SQLiteDBUtil
                                .getInstance(NoticeClassListActivity.this)
                                .getTemplateDataPath(classListRequest);
                    }
                }
            }

            if (isCancelled()) {
                return false;
            }

            // The CSVs are parsed here on the worker thread, so onPostExecute only copies the
            // parsed data into views.
            if (bClassListDownloadResult) {
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                templateAttrList = NorbemexFileUtil
                        .readTemplateAttrCsv(sTemplateAttrPath);
                if (sTemplateDataPath.split("\\|").length > 0) {
                    classInfoList = NorbemexFileUtil
                            .readTeacherSwitchClassCourseInfo(sTemplateDataPath
                                    .split("\\|")[0]);
                }
            }
            return bClassListDownloadResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask does not call onPostExecute for a cancelled task; this check additionally
            // guards against a task cancelled after the worker finished. A server pop-up message
            // is shown whether or not loading succeeded.
            if (!isCancelled()) {
                loadingDialog.dismiss();
                if (classListResponse != null
                        && !classListResponse.getPopMsg().equals("")) {
                    Toast.makeText(NoticeClassListActivity.this,
                            classListResponse.getPopMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
                if (result) {
                    BaseCsvFileUtil.loadGeneralInfo(generalList, bCacheFile,
                            classListRequest, NoticeClassListActivity.this);
                    // Rebuilding the list resets every selection, so any checks made while the
                    // cached list was shown are cleared when the refresh arrives.
                    loadDataInfo();
                } else {
                    Toast.makeText(NoticeClassListActivity.this, "加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadDataInfo() {
        // Each entry becomes a single-key map from the department name to its id, and its index is
        // marked unselected. For example, records (A, 11) and (B, 12) give [{A=11}, {B=12}] and
        // isSelected {0=false, 1=false}. Keys at or above the new size are not removed.
        classNameIdList.clear();
        for (int i = 0; i < classInfoList.size(); i++) {
            TeacherSwitchClassCourseInfo info = classInfoList.get(i);
            HashMap<String, String> classNameIdMap = new HashMap<String, String>();
            classNameIdMap.put(info.getDeptName(), info.getDeptId());
            classNameIdList.add(classNameIdMap);
            isSelected.put(i, false);
        }
        gradeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                this.finish();
                break;
            // Collects every index marked true in isSelected, in the map's iteration order. Ids
            // are joined with "|" and names with ",", then the trailing separator is cut by
            // substring. Selecting {A=11} and {C=13} gives classId "11|13", className "A,C" and
            // iClassNum 2. With nothing selected no result is set, so the caller receives the
            // default RESULT_CANCELED.
            case R.id.btnSure:
                // 获取选中结果
                Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet()
                        .iterator();
                StringBuilder classId = new StringBuilder();
                StringBuilder className = new StringBuilder();
                int iClassNum = 0;
                while (iter.hasNext()) {
                    Map.Entry<Integer, Boolean> entry = iter.next();
                    if (entry.getValue()) {
                        // Each map in classNameIdList holds exactly one entry, so the first entry
                        // from the iterator is the class name and id pair.
                        Map.Entry<String, String> classNameId = classNameIdList
                                .get(entry.getKey()).entrySet().iterator()
                                .next();
                        classId.append(classNameId.getValue()).append("|");
                        className.append(classNameId.getKey()).append(",");
                        iClassNum++;
                    }
                }

                if (classId.toString().length() != 0) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("classId",
                            classId.toString().substring(0,
                                    classId.toString().length() - 1));
                    resultIntent.putExtra("className", className.toString()
                            .substring(0,
                                    className.toString().length() - 1));
                    resultIntent.putExtra("iClassNum", iClassNum);
                    this.setResult(RESULT_OK, resultIntent);
                }
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * The header row acts as a select-all switch. Its checkbox is toggled, and every index is set
     * to the new state before the adapter redraws all rows.
     */
    public class HeadViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            cbCheckAll.toggle();
            for (int i = 0; i < classNameIdList.size(); i++) {
                isSelected.put(i, cbCheckAll.isChecked());
            }
            gradeAdapter.notifyDataSetChanged();
        }

    }

    public class ClassListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position 0 is the header, whose own listener handles it. Class rows are offset by
            // one, so position 3 updates index 2. The row's checkbox is toggled directly, so that
            // row shows the change without a full redraw.
            if (position != 0) {
                GradeAdapter.ViewHolder holder = (GradeAdapter.ViewHolder) view
                        .getTag();
                holder.cbTargetClass.toggle();
                isSelected.put(position - 1, holder.cbTargetClass.isChecked());
            }
        }

    }

    public class GradeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classNameIdList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is provided. Rows read classNameIdList and isSelected by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through the ViewHolder kept in the view tag. The checkbox is always
         * reset from isSelected, because a recycled row may still show another row's checked
         * state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(NoticeClassListActivity.this,
                        R.layout.notice_add_class_listview_item, null);
                holder.txtGrade = (TextView) convertView
                        .findViewById(R.id.txtGrade);
                holder.cbTargetClass = (CheckBox) convertView
                        .findViewById(R.id.cbTargetClass);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtGrade.setText((CharSequence) classNameIdList.get(position)
                    .entrySet().iterator().next().getKey());
            holder.cbTargetClass.setChecked(isSelected.get(position));
            return convertView;
        }

        public class ViewHolder {
            TextView txtGrade;
            CheckBox cbTargetClass;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled without interruption, so a running download may finish, but its result is not
        // delivered to this destroyed activity.
        if (loadClassListTask != null
                && loadClassListTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadClassListTask.cancel(false);
        }
        ActivityUtil.getInstance().delActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so the activity is removed from the ActivityUtil registry as
        // well.
        this.finish();
    }

    @Override
    public void finish() {
        // Removes this activity from the ActivityUtil registry when it is closed by a button or by
        // back; onDestroy removes it again.
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

}
