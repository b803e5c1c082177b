/*
 * Shows a class score ranking as a star view together with a list of students, each with rank,
 * number, name, score, head icon and rank change. The data is loaded by a background task for a
 * request built from the launching intent's cmd, action and parameter. The task's callback hands
 * the parsed ranking records to loadData, which feeds each one to the star view and also flattens
 * it into string maps for the list adapter. Refresh deletes the cached response and reloads,
 * onPause cancels an unfinished load and onResume starts it again. Head icons come from an image
 * downloader, and finished downloads are matched back to list rows by URL tag.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.view.ScoreDetailsRankStarView;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsRankingFragment extends NorbemexActivity implements View.OnClickListener{
	private TextView txtTitle;
	private ImageButton btnRefresh;
	private ListView lvRanking;
	private ScoreDetailsRankStarView viewRankStar;
	/**
	 * One request object serves every load task and the cache removal on refresh.
	 */
	private UIShowRequest request = new UIShowRequest();

	/**
	 * Holds the latest load; onPause cancels it and onResume replaces it when it was cancelled.
	 */
	private LoadDataTask loadDataTask;
	private RankingAdapter adapterRanking;
	
	// 成绩排名信息
	private ArrayList<ScoreRankStarInfo> rankStarListInfo;
	/**
	 * The adapter holds this same list instance, so loadData refills it in place before calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,Object>> rankingListData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.score_details_ranking_fragment);
		
		initView();
		initRequest();
		showCacheContent();
	}
	
	private void initView(){
		// 标题
		View titleLayout = findViewById(R.id.title_template);
		btnRefresh = (ImageButton) titleLayout.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = ((TextView)titleLayout.findViewById(R.id.txtTitle));
        txtTitle.setText(Tools.getResString(R.string.details_rankchart_title));
        titleLayout.findViewById(R.id.btnBack).setOnClickListener(this);
        
		// 排名列表
		lvRanking = (ListView) this.findViewById(R.id.lyRanking);
		
		// 成绩排名信息
		rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
		viewRankStar = (ScoreDetailsRankStarView) this.findViewById(R.id.starView);
		// The star view is initialised here, before any record is added to it in loadData.
		viewRankStar.initView();
		rankingListData = new ArrayList<HashMap<String,Object>>();
		
		adapterRanking = new RankingAdapter(rankingListData);
		lvRanking.setAdapter(adapterRanking);
	}
	
	private void initRequest(){
		String sCmd = this.getIntent().getStringExtra("cmd");
		String sAction = this.getIntent().getStringExtra("action");
		String sParameter = this.getIntent().getStringExtra("parameter");
		
		request.setCommand(sCmd);
		request.setAction(sAction);
		request.setParameter(sParameter);
	}
	
	private void showCacheContent(){
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}
	
	private void loadData(){
		// The star view and the list are both cleared first, so a reload replaces entries rather
		// than appending to them. The star view is redrawn only once, by refreshData, after every
		// record has been added.
		viewRankStar.clearData();
		rankingListData.clear();
		
		for(int i = 0; i < rankStarListInfo.size(); i++){
			ScoreRankStarInfo rankInfo = rankStarListInfo.get(i);
			viewRankStar.addData(rankInfo);
			
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("icon", rankInfo.getHeadIcon());
			hashMap.put("name", rankInfo.getName());
			hashMap.put("rank", rankInfo.getRank());
			hashMap.put("score", rankInfo.getScore());
			hashMap.put("stu_no", rankInfo.getStuNo());
			hashMap.put("updown", rankInfo.getUpdown());
			rankingListData.add(hashMap);
		}
		viewRankStar.refreshData();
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
			// A running task is cancelled so its older result does not arrive after the new load
			// starts.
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
			// This uses the ranking CSV parser; the position argument is not used.
			return AppCSVFileReader.readScoreRankStarInfoCsvInfo(filePath);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> resultList) {
			// Only the list under key 0 is taken; it replaces rankStarListInfo before loadData
			// rebuilds the star view and the rows.
			rankStarListInfo = (ArrayList<ScoreRankStarInfo>) resultList.get(0);
			
			// 加载数据到UI界面
			loadData();
		}
	}
	
	private class RankingAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {

		private ArrayList<HashMap<String, Object>> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public RankingAdapter(ArrayList<HashMap<String, Object>> itemList) {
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
			// The views of a new row are looked up once and cached in a ViewHolder tag; a recycled
			// row only rebinds its values.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.score_details_ranking_item,
						parent, false);
				vh = new ViewHolder();

				vh.txtRank = (TextView) convertView
						.findViewById(R.id.tv_index);
				vh.imgHead = (NorbemexRadiusImageView) convertView
						.findViewById(R.id.iv_head);
				vh.txtName = (TextView) convertView
						.findViewById(R.id.tv_name);
				vh.txtStuNo = (TextView) convertView
						.findViewById(R.id.tv_stu_number);
				vh.txtScore= (TextView) convertView
						.findViewById(R.id.tv_score);
				vh.txtUpdown = (TextView) convertView
						.findViewById(R.id.tv_progress);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			String rank = getStrData(position, "rank");
			vh.txtRank.setText(rank);
			
			String stuNo = getStrData(position, "stu_no");
			vh.txtStuNo.setText(stuNo);
			
			String name = getStrData(position, "name");
			vh.txtName.setText(name);
			
			String score = getStrData(position, "score");
			vh.txtScore.setText(score + "分");
			
			String iconUrl = getStrData(position, "icon");
			// The head view is tagged with its URL before the image is set, so onDownloadComplete
			// can find this row. A recycled row takes the new URL, so a late download for its old
			// URL no longer matches it.
			vh.imgHead.setTag(iconUrl);
			// An empty URL shows the built-in default head icon; otherwise the drawable returned
			// by the downloader's getImageDrawable is shown as it is.
			if(iconUrl.equals("")){
				vh.imgHead.setImageDrawable(getResources().getDrawable(R.drawable.app_default_head_icon));
			}else{
				Drawable drawable = imageDownloader.getImageDrawable(iconUrl);
				vh.imgHead.setImageDrawable(drawable);
			}
			
			Drawable drawableup = getResources().getDrawable(R.drawable.score_details_ranking_up);
			// setCompoundDrawables draws a drawable only when its bounds are set, so each arrow is
			// sized to its minimum width and height here.
			drawableup.setBounds(0,0,drawableup.getMinimumWidth(),drawableup.getMinimumHeight());
			Drawable drawabledown = getResources().getDrawable(R.drawable.score_details_ranking_lower);
			drawabledown.setBounds(0,0,drawabledown.getMinimumWidth(),drawabledown.getMinimumHeight());
			
			String updown = getStrData(position, "updown");
			// The sign prefix picks the arrow and the text color, and the sign is stripped from
			// the text. For example, "+3" shows "3" with the up arrow, and "-2" shows "2" with the
			// down arrow. Any other value, such as "0" or "", clears both the arrow and the text.
			if(updown.startsWith("+")){
				vh.txtUpdown.setCompoundDrawables(null, null, drawableup, null);
				vh.txtUpdown.setText(updown.replace("+", ""));
				vh.txtUpdown.setTextColor(Color.parseColor("#14b50c"));
			}else if(updown.startsWith("-")){
				vh.txtUpdown.setCompoundDrawables(null, null, drawabledown, null);
				vh.txtUpdown.setText(updown.replace("-", ""));
				vh.txtUpdown.setTextColor(Color.parseColor("#e61818"));
			}else{
				vh.txtUpdown.setCompoundDrawables(null, null, null, null);
				vh.txtUpdown.setText("");
			}

			return convertView;
		}

		private class ViewHolder {
			TextView txtRank, txtName, txtStuNo, txtScore, txtUpdown;
			NorbemexRadiusImageView imgHead;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// The view whose tag equals the downloaded URL receives the drawable; when no row
			// carries that tag, nothing changes.
			ImageView imageView = (ImageView) lvRanking.findViewWithTag(url);
			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}
	
	@Override
	public void onPause() {
		// Only a running task is cancelled. A finished task is not marked cancelled, so onResume
		// does not reload it.
		if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			loadDataTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load cancelled by onPause is started again when the screen returns.
		if (loadDataTask != null && loadDataTask.isCancelled()){
			// A cancelled AsyncTask cannot be executed again, so a new task is built for the same
			// request.
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
		}
	}
}
