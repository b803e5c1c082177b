/*
 * Shows a pull-to-refresh list of exam score entries, each row offering buttons that open
 * question, student and knowledge-point screens for that paper. On creation a "ui_show" request
 * for "emark_paper_list" is built and LoadDataTask runs it; the task parses LearningMainInfo rows
 * from a CSV and puts them into scoreListData, the same list the adapter renders. Pull-down
 * refresh and the refresh button call delRequestCache for the request before reloading, while
 * pull-up load-more sends a stored parameter and appends the rows it gets back. Template
 * attributes handed to the task fill the action strings and the load-more parameter that later
 * clicks and paging use.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.CSVFileTool;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.KnowledgePointActivity;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.StudentActivity;
import com.norbemex.wisdom.teaching.score.info.LearningMainInfo;
import com.norbemex.wisdom.teaching.score.paper.PaperActivity;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.widget.pulltoref.MyListener;
import com.norbemex.wisdom.teaching.widget.pulltoref.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreActivity extends NorbemexActivity implements View.OnClickListener {

    /**
     * Set from template attributes in loadTemplateAttrInfo and null until a load delivers them;
     * each is passed as the "action" extra when the matching row button opens its screen.
     */
    private String testAction;
    private String studentAction;
    private String knowAction;
    /**
     * True during a load-more, so loadDataInfo appends instead of clearing; pull-down refresh sets
     * it back to false.
     */
    private boolean bFootRef = false;
    /**
     * Holds the value of the "drag_before_action_parameter" attribute and is sent as the request
     * parameter on load-more; empty until an attribute sets it.
     */
    private String parameter = "";
    private ImageButton btnRefresh;
    private TextView txtTitle;
    /**
     * Every load shares this one request; refresh and load-more change its parameter in place
     * before a new task is built from it.
     */
    private UIShowRequest request;
    private ListView listView;
    private PullToRefreshLayout ptrl;
    /**
     * The adapter holds this same instance, so loadDataInfo edits it directly and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<LearningMainInfo> scoreListData = new ArrayList<LearningMainInfo>();
    private LearningListAdapter adapterScore;
    private CSVFileTool csvFileTool = new CSVFileTool(this);

    /**
     * Keeps the latest task so refresh, the refresh button and onDestroy can cancel one that is
     * still running.
     */
    private LoadDataTask loadingTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_main_activity);
        // initView must come before showCacheContent because loaded rows go to the adapter it
        // creates, and initData must too because the task is built from request.
        initView();
        initData();
        // This first load does not call delRequestCache, unlike the refresh paths.
        showCacheContent();
    }

    private void initData() {
        request = new UIShowRequest();
        request.setCommand("ui_show");
        request.setAction("emark_paper_list");
    }

    private void initView() {
        View titleTemplate = findViewById(R.id.title_template);
        txtTitle = (TextView) titleTemplate.findViewById(R.id.txtTitle);
        txtTitle.setText("成绩");
        btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        btnRefresh.setVisibility(View.GONE);
        titleTemplate.findViewById(R.id.btnBack).setVisibility(View.GONE);

        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // An empty parameter asks for the first page, and bFootRef false makes
                // loadDataInfo replace the list rather than extend it.
                bFootRef = false;
                request.setParameter("");
                refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more sends the parameter taken from the last template attributes, and
                // bFootRef true makes the result append to the current rows.
                bFootRef = true;
                request.setParameter(parameter);
                refresh();
            }
        });

        listView = (ListView) findViewById(R.id.content_view);
        adapterScore = new LearningListAdapter(scoreListData);
        listView.setAdapter(adapterScore);
    }

    private void showCacheContent() {
        loadingTask = new LoadDataTask(this, request);
        loadingTask.execute();
    }

    private void refresh() {
        // The cache entry is removed before the new task starts, so the reload does not use the
        // stored result.
        SQLiteDBUtil.getInstance(this).delRequestCache(request);

        // Only a task in RUNNING state is cancelled; a pending or finished one is left as is
        // before being replaced.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
        }

        loadingTask = new LoadDataTask(this, request);
        loadingTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Stops a load still in progress when the activity goes away.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btnBack:
                finish();
                break;

            // Repeats refresh() but leaves the request parameter and bFootRef as they are, so the
            // result replaces or appends depending on the last gesture.
            case R.id.btnRefresh:

                SQLiteDBUtil.getInstance(this).delRequestCache(request);

                if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadingTask.cancel(true);
                }

                loadingTask = new LoadDataTask(this, request);
                loadingTask.execute();

                break;
            // The three row buttons carry the paper uid in their tag, set in getView, and each
            // screen receives it with the action string and the "ui_show" command.
            case R.id.ly_ques_btn: {
                Intent testPaper_intent = new Intent(context, PaperActivity.class);
                testPaper_intent.putExtra("action", testAction);
                testPaper_intent.putExtra("cmd", "ui_show");
                testPaper_intent.putExtra("paper_uid", arg0.getTag().toString());
                startActivity(testPaper_intent);
                break;
            }
            case R.id.ly_stu_btn: {
                Intent stuScoreList = new Intent(context, StudentActivity.class);
                stuScoreList.putExtra("action", studentAction);
                stuScoreList.putExtra("cmd", "ui_show");
                stuScoreList.putExtra("paper_uid", arg0.getTag().toString());
                startActivity(stuScoreList);
                break;
            }
            case R.id.ly_know_btn: {
                Intent KnowledgePoint = new Intent(context, KnowledgePointActivity.class);
                KnowledgePoint.putExtra("action", knowAction);
                KnowledgePoint.putExtra("cmd", "ui_show");
                KnowledgePoint.putExtra("paper_uid", arg0.getTag().toString());
                startActivity(KnowledgePoint);
                break;
            }

            default:
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Renders scoreListData with view-holder reuse; the item id is the position itself.
     */
    private class LearningListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<LearningMainInfo> mItemList;

        public LearningListAdapter(ArrayList<LearningMainInfo> itemList) {
            mItemList = itemList;
            mInflater = LayoutInflater.from(ScoreActivity.this);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;

            // Child views are looked up once per new row and cached in the tag; recycled rows take
            // the holder back from it.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.score_main_item, parent, false);

                vh = new ViewHolder();

                vh.txtSubject = (TextView) convertView.findViewById(R.id.tv_subject);
                vh.txtExamName = (TextView) convertView.findViewById(R.id.tv_exam_name);
                vh.txtPeopleCount = (TextView) convertView.findViewById(R.id.tv_ques_num);
                vh.txtAvgScore = (TextView) convertView.findViewById(R.id.tv_avg_score);
                vh.txtCreateTime = (TextView) convertView.findViewById(R.id.tv_creat_time);

                vh.lyQuesBtn = (LinearLayout) convertView.findViewById(R.id.ly_ques_btn);
                vh.lyStuBtn = (LinearLayout) convertView.findViewById(R.id.ly_stu_btn);
                vh.lyKnowledgePBtn = (LinearLayout) convertView.findViewById(R.id.ly_know_btn);
                vh.imgExamType=(ImageView)convertView.findViewById(R.id.tv_exam_type);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }


            LearningMainInfo info = mItemList.get(position);

            // Only the first character of the subject is shown, e.g. "数学" displays "数"; a
            // one-character or empty subject is shown unchanged.
            String Subjcet = info.getSubject();
            if (Subjcet.length() > 1) {
                Subjcet = info.getSubject().substring(0, 1);
            }

            vh.txtSubject.setText(Subjcet);

            if ((info.getSubject()).length() > 1) {
                vh.txtSubject.setText((info.getSubject()).substring(0, 1));
            } else {
                vh.txtSubject.setText((info.getSubject()));
            }

            // The background is chosen on the full subject name: three known names get their own
            // shapes and any other subject gets the fallback shape.
            if ("语文".equals(info.getSubject())) {
                vh.txtSubject.setBackgroundResource(R.drawable.score_item_subjet_shape_yw);
            } else if ("英语".equals(info.getSubject())) {
                vh.txtSubject.setBackgroundResource(R.drawable.score_item_subjet_shape_en);
            } else if ("数学".equals(info.getSubject())) {
                vh.txtSubject.setBackgroundResource(R.drawable.score_item_subjet_shape_sx);
            } else {
                vh.txtSubject.setBackgroundResource(R.drawable.score_item_subjet_shape_other);
            }

            vh.txtExamName.setText(info.getTitle());

            vh.txtPeopleCount.setText(info.getpNumber());

            vh.txtCreateTime.setText(info.getDate());

            vh.txtAvgScore.setText(info.getAvgScore());


            // Tags and the listener are set on every bind because a recycled row would otherwise
            // keep the previous row's paper uid.
            vh.lyQuesBtn.setTag(mItemList.get(position).getPaper_uid());
            vh.lyQuesBtn.setOnClickListener(ScoreActivity.this);

            vh.lyStuBtn.setTag(mItemList.get(position).getPaper_uid());
            vh.lyStuBtn.setOnClickListener(ScoreActivity.this);

            vh.lyKnowledgePBtn.setTag(mItemList.get(position).getPaper_uid());
            vh.lyKnowledgePBtn.setOnClickListener(ScoreActivity.this);

            // Both branches are needed since recycled rows keep the last visibility; INVISIBLE
            // rather than GONE keeps the icon's space in the row.
            if ("dtka".equals(info.getExam_type())) {
                vh.imgExamType.setVisibility(View.VISIBLE);
            } else {
                vh.imgExamType.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }

        private class ViewHolder {
            TextView txtSubject;
            TextView txtExamName;
            TextView txtPeopleCount;
            TextView txtAvgScore;
            TextView txtCreateTime;
            LinearLayout lyQuesBtn;
            LinearLayout lyStuBtn;
            LinearLayout lyKnowledgePBtn;
            ImageView imgExamType;

        }

    }

    /**
     * Runs the request through AppUIShowTask, supplying the CSV parser and applying rows, template
     * attributes and the refresh outcome to this activity.
     */
    private class LoadDataTask extends AppUIShowTask {

        public LoadDataTask(Activity activity, UIShowRequest request) {
            super(activity, request);
        }

        @Override
        protected List<?> readDataInfoCsv(String csvPath, int templateInfoID) {
            // templateInfoID is ignored; every CSV is parsed as LearningMainInfo rows.
            return AppCSVFileReader.readLearningMainInfoCsv(csvPath);
        }

        @Override
        protected void loadDataInfo(Map<Integer, List<?>> tempDataMap) {

            if (tempDataMap != null) {
                // Only the entry under key 0 is used, cast to an ArrayList of LearningMainInfo.
                ArrayList<LearningMainInfo> listDataInfo = (ArrayList<LearningMainInfo>) tempDataMap.get(0);

                // A first load or pull-down refresh replaces the rows, while a load-more keeps
                // them and adds the new ones after.
                if (!bFootRef) {
                    scoreListData.clear();
                }
                for (LearningMainInfo info : listDataInfo) {
                    scoreListData.add(info);
                }

                adapterScore.notifyDataSetChanged();
            }
        }

        @Override
        public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrInfo) {
            // Base handling runs first, then the key is matched by exact string; keys other than
            // these four are ignored.
            super.loadTemplateAttrInfo(templateAttrInfo);

            if (templateAttrInfo.getKey().equals("试题action")) {
                testAction = templateAttrInfo.getValue();
            } else if (templateAttrInfo.getKey().equals("学生action")) {
                studentAction = templateAttrInfo.getValue();
            } else if (templateAttrInfo.getKey().equals("drag_before_action_parameter")) {
                parameter = templateAttrInfo.getValue();
            } else if (templateAttrInfo.getKey().equals("知识点action")) {
                knowAction = templateAttrInfo.getValue();
            }
        }

        // 0 marks a successful finish of the pull-to-refresh layout
        @Override
        protected void onSuccess() {
            // Both finish calls are made whichever gesture started the load, so either header or
            // footer indicator is closed.
            ptrl.refreshFinish(0);
            ptrl.loadmoreFinish(0);
        }

        // 1 marks a failed finish of the pull-to-refresh layout
        @Override
        protected void onFail() {
            ptrl.refreshFinish(1);
            ptrl.loadmoreFinish(1);
        }

        @Override
        protected void onFinish() {
            super.onFinish();
        }

    }

}
