/*
 * Shows a list of exam questions with their scores, built from a CSV result that a background load
 * task fetches for the cmd, action and parameter passed in the launching intent. onCreate wires
 * the title bar and list, copies those extras into one shared request, then starts the task. The
 * task's callback stores the parsed question records, and loadData flattens them into string-keyed
 * maps that the adapter renders. Tapping a row with a non-empty cmd opens QuesDetailsActivity for
 * that row. Refresh drops the cached response and reloads, while onPause and onResume cancel and
 * restart an unfinished load.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.IDFScoreQuesListInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.view.AppShowScoreWidget;
import com.norbemex.wisdom.teaching.score.view.NorbemexScorePOPHImage;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsQuesFragment extends NorbemexActivity implements View.OnClickListener {
	private ImageButton btnRefresh;
	private ListView lyScoreQuest;
	/**
	 * One request object serves every load task and the cache removal on refresh, so both act on
	 * the command, action and parameter set in initRequest.
	 */
	private UIShowRequest request = new UIShowRequest();
	
	/**
	 * Holds the most recent load. It is replaced on refresh and on resume, and it is checked in
	 * onPause and onResume to decide whether to cancel or restart.
	 */
	private LoadDataTask loadDataTask;
	private QuesListAdapter adapterRanking;
	
	// 试题列表信息
	private ArrayList<IDFScoreQuesListInfo> quesListInfo;
	/**
	 * Holds the row maps read by key in getView. The adapter keeps this same list instance, so
	 * loadData must clear and refill it in place rather than assign a new list, or
	 * notifyDataSetChanged would keep showing the old rows.
	 */
	private ArrayList<HashMap<String,Object>> quesListData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.score_details_ques_fragment);
		
		// initView must come first because loadData writes into the list and adapter created
		// there.
		initView();
		
		// The request has to be filled from the intent before showCsvData builds the task around
		// it.
		initRequest();
		
		showCsvData();
	}
	
	private void initView(){
		// 标题
		View titleLayout = findViewById(R.id.title_template);
		btnRefresh = (ImageButton) titleLayout.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
        TextView txtTitle = ((TextView)titleLayout.findViewById(R.id.txtTitle));
        txtTitle.setText(Tools.getResString(R.string.details_ques_title));
        titleLayout.findViewById(R.id.btnBack).setOnClickListener(this);
        
		// 列表
		lyScoreQuest = (ListView) this.findViewById(R.id.lyScoreQuest);
		
		// 列表信息
		quesListInfo = new ArrayList<IDFScoreQuesListInfo>();
		quesListData = new ArrayList<HashMap<String,Object>>();
		
		adapterRanking = new QuesListAdapter(quesListData);
		lyScoreQuest.setAdapter(adapterRanking);
		lyScoreQuest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row whose cmd is null or empty has no detail screen, so the tap does nothing.
				String sCmd = (String) quesListData.get(position).get("cmd");
				if (sCmd == null || sCmd.equals("")) {
					return;
				}
				Intent intent = new Intent(DetailsQuesFragment.this, QuesDetailsActivity.class);
				intent.putExtra("cmd", sCmd);
				// toString is called directly on action and parameter, so any row that carries a
				// cmd needs both keys to hold values.
				intent.putExtra("action",quesListData.get(position).get("action").toString());
				intent.putExtra("parameter",quesListData.get(position).get("parameter").toString());
				startActivity(intent);
			}
		});
	}
	
	private void initRequest(){
		String sCmd = this.getIntent().getStringExtra("cmd");
		String sAction = this.getIntent().getStringExtra("action");
		String sParameter = this.getIntent().getStringExtra("parameter");
		
		request.setCommand(sCmd);
		request.setAction(sAction);
		request.setParameter(sParameter);
	}
	
	private void showCsvData(){
		// A new task object is built on every call because an AsyncTask runs only once; onResume
		// relies on this to restart after a cancel.
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}
	
	private void loadData(){
		// Clearing first makes a reload replace the rows instead of appending to them. For
		// example, a refresh that returns 3 questions after an earlier load of 5 leaves exactly 3
		// rows.
		quesListData.clear();
		
		for(int i = 0; i < quesListInfo.size(); i++){
			IDFScoreQuesListInfo listInfo = quesListInfo.get(i);
			// Each map stores the record's getter results under the keys that getView reads
			// through getStrData, which casts every value to String.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("avg_score", listInfo.getAvgScore());
			hashMap.put("full_score", listInfo.getFullScore());
			hashMap.put("has_video", listInfo.getHasVideo());
			hashMap.put("inround_color", listInfo.getInRoundColor());
			hashMap.put("is_right", listInfo.getIsRight());
			hashMap.put("outround_area", listInfo.getOutRoundArea());
			hashMap.put("ques_no", listInfo.getQuesNo());
			hashMap.put("score", listInfo.getScore());
			hashMap.put("title", listInfo.getTitle());
			hashMap.put("cmd", listInfo.getCmd());
			hashMap.put("action", listInfo.getAction());
			hashMap.put("parameter", listInfo.getActionParameter());
			quesListData.add(hashMap);
		}
		adapterRanking.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(context).delRequestCache(request);// 刷新：删除缓存数据
			// Only a task that is still running is cancelled, so its older result is not delivered
			// after the new load has started.
			if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
				loadDataTask.cancel(true);
			}
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
			break;
		}
	}
	
	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest mRequest) {
			super(activity, mRequest);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int position) {
			// This uses the question-list CSV parser; the position argument is not used.
			return AppCSVFileReader.readIDFScoreQuesListCsvInfo(filePath);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> resultList) {
			// Only the list under key 0 is taken; it replaces quesListInfo before loadData
			// rebuilds the rows from it.
			quesListInfo = (ArrayList<IDFScoreQuesListInfo>) resultList.get(0);
			
			// 加载数据到UI界面
			loadData();
		}
	}
	
	/**
	 * Renders the shared row maps and also listens for finished image downloads, which are matched
	 * to views by a tag equal to the URL.
	 */
	private class QuesListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {

		private ArrayList<HashMap<String, Object>> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public QuesListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			this.mItemList = itemList;
			this.mInflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader(context);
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
			return position;
		}
		
		/**
		 * Casts the stored value to String; a key that is missing from the map gives null.
		 */
		private String getStrData(int position,String key){
			String value = (String) mItemList.get(position).get(key);
			return value;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A row view is inflated and its children are looked up only once, then cached in a
			// ViewHolder tag; a recycled row only rebinds the values below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.score_queslist_item,
						parent, false);
				vh = new ViewHolder();

				vh.txtFullScore = (TextView) convertView
						.findViewById(R.id.txtFullScore);
				vh.txtAvgScore = (TextView) convertView
						.findViewById(R.id.txtAvgScore);
				vh.imgVideoIcon = (TextView) convertView
						.findViewById(R.id.imgVideoIcon);
				vh.txtTitle = (TextView) convertView
						.findViewById(R.id.txtTitle);
				vh.lyContent = (LinearLayout) convertView
						.findViewById(R.id.lyContent);
				ImageView imageView1 = ((ImageView) convertView.findViewById(R.id.iv_fenshu01));
				ImageView imageView2 = ((ImageView) convertView.findViewById(R.id.iv_fenshu02));
				ImageView imageView3 = ((ImageView) convertView.findViewById(R.id.iv_fenshu03));
				ImageView imageView4 = ((ImageView) convertView.findViewById(R.id.iv_fenshu04));
				// The four score image views are handed to one widget, which later receives the
				// score text through setText.
				vh.showScoreTool = new AppShowScoreWidget(imageView1, imageView2, imageView3, imageView4);
				vh.outround_area = (NorbemexScorePOPHImage) convertView
						.findViewById(R.id.iv_outround_area);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			String ques_no = getStrData(position, "ques_no");
			String title = getStrData(position, "title");
			vh.txtTitle.setText(ques_no + " " + title);
			
			String full_score = getStrData(position, "full_score");
			vh.txtFullScore.setText("满分: " + full_score);
			// An empty full score marks a row with no scoring: the title turns red and the
			// lyContent block is hidden. Both branches set the color and the visibility so that a
			// recycled row does not keep another row's state.
			if(full_score.equals("")){
				vh.txtTitle.setTextColor(Color.RED);
				vh.lyContent.setVisibility(View.GONE);
			}else{
				vh.txtTitle.setTextColor(Color.BLACK);
				vh.lyContent.setVisibility(View.VISIBLE);
			}
			
			String avg_score = getStrData(position, "avg_score");
			vh.txtAvgScore.setText("平均分: " + avg_score);
			
			String score = getStrData(position, "score");
			vh.showScoreTool.setText(score);
			
			String has_video = getStrData(position, "has_video");
			// Only the exact value "Y" shows the video marker; any other value hides it with
			// INVISIBLE, so it still takes up its space.
			if(has_video.equals("Y")){
				vh.imgVideoIcon.setVisibility(View.VISIBLE);
			}else{
				vh.imgVideoIcon.setVisibility(View.INVISIBLE);
			}
			
			String outround_area = getStrData(position, "outround_area");
			String inround_color = getStrData(position, "inround_color");
			// With no outround_area value the image is hidden. Otherwise it is tagged with the row
			// position and given outround_area, inround_color and is_right to draw.
			if(outround_area==null||outround_area.equals("")){
				vh.outround_area.setVisibility(View.INVISIBLE);
			}else{
				vh.outround_area.setTag(position);
				vh.outround_area.loadData(outround_area, inround_color,
						getStrData(position, "is_right"));
				vh.outround_area.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

		private class ViewHolder {
			TextView txtFullScore, txtAvgScore, txtTitle;
			TextView imgVideoIcon;
			LinearLayout lyContent;
			NorbemexScorePOPHImage outround_area;
			AppShowScoreWidget showScoreTool;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// The view whose tag equals the downloaded URL receives the drawable; if no view in
			// the list carries that tag, nothing is changed.
			ImageView imageView = (ImageView) lyScoreQuest.findViewWithTag(url);
			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A load cancelled in onPause leaves isCancelled true, so resuming starts a fresh task. A
		// load that finished without a cancel is not repeated.
		if (loadDataTask != null && loadDataTask.isCancelled()){
			showCsvData();
		}
	}
	
	@Override
	public void onPause() {
		// Cancelling on pause keeps a running load from delivering results to a paused screen.
		// onResume starts a new load when the screen resumes.
		if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			loadDataTask.cancel(true);
		}
		super.onPause();
	}
}
