/*
 * Loads a list of works with their audit state through a ui_show request with action
 * audit_works_list and shows it in a pull-to-refresh list. loadData builds the request, clears the
 * list unless rows are being appended, cancels a running task and starts a new LoadDataTask. The
 * task parses the returned CSV into ArticleExamineInfo rows, adds them, and shows either the list
 * or the tip image. MyAdapter renders each row, fetches its icon and opens the detail screen on
 * tap. bFootRef, shared by loadData and the task, decides whether results replace or extend the
 * list.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ArticleExamineInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.widget.pulltoref.MyListener;
import com.norbemex.wisdom.teaching.widget.pulltoref.PullToRefreshLayout;
import com.norbemex.wisdom.teaching.widget.pulltoref.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleExamineFragment extends Fragment implements View.OnClickListener{

	private PullableListView listView;
	private MyAdapter adapter;
	private PullToRefreshLayout ptrl;
	private ImageView iv_tip;
	
	/**
	 * Last search text; pull-to-refresh and load-more reuse it.
	 */
	private String searchText = "";
	
	/**
	 * Paging parameter for the next load-more, taken from the latest response's
	 * drag_before_action_parameter attribute.
	 */
	private String parameter = "";

	private LoadDataTask loadDataTask;
	
	/**
	 * Backing list shared with the adapter; every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ArticleExamineInfo> articleExamineList = new ArrayList<ArticleExamineInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the vote fragment's layout, which holds the tip image, refresh layout and list.
		View view = inflater.inflate(R.layout.campaign_article_vote_fragment, container, false);
		
		iv_tip = (ImageView) view.findViewById(R.id.iv_tip);
		iv_tip.setOnClickListener(this);
		
		listView = (PullableListView) view.findViewById(R.id.content_view);
		adapter = new MyAdapter(getActivity(), articleExamineList, R.layout.campaign_article_examine_item);
		listView.setAdapter(adapter);
		
		ptrl = ((PullToRefreshLayout)view.findViewById(R.id.refresh_view));
		
		listView.setCanPullUp(false);
		ptrl.setOnRefreshListener(new MyListener(){
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down refresh restarts with no paging parameter and replaces the list.
				bFootRef = false;
				loadData(searchText, "");
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more sends the saved paging parameter and sets bFootRef so results are
				// appended.
				bFootRef = true;
				loadData(searchText, parameter);
			}
		});
		
		loadData();
		
		return view;
	}

	/**
	 * True while a load should append; it is read both in loadData and when the task delivers
	 * rows.
	 */
	private boolean bFootRef = false;
	
	private void loadData() {
	    bFootRef = false;
		loadData("");
	}
	
	/**
	 * Public entry used by the activity's searches; it resets paging so results replace the list.
	 */
	public void loadData(String text) {
	    bFootRef = false;
	    loadData(text, "");
	}
	
	private void loadData(String text, String parameterStr) {
		searchText = text;
				
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setTransCode("ui_show");
		request.setAction("audit_works_list");
		request.setParameter(parameterStr);
		
		// A fresh load empties the list at once, so old rows vanish before the response arrives.
		if (!bFootRef) {
		    articleExamineList.clear();
		    adapter.notifyDataSetChanged();
		}	
	
		// A task still running is cancelled before its replacement starts.
		if(loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}
		loadDataTask = new LoadDataTask(getActivity(), request);
		loadDataTask.execute();
	}
	
	@Override
	public void onClick(View v) {
		// The tip image, shown on failure or an empty result, acts as a retry for a fresh load.
		switch (v.getId()) {
		case R.id.iv_tip:
			loadData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs one ui_show request through NorbemexUIShowTask and applies its callbacks to this
	 * fragment's views. The tip is unclickable from onPreExecute until onFinish, so retries can't
	 * start mid-load.
	 */
	class LoadDataTask extends NorbemexUIShowTask {

		public LoadDataTask(Activity context, UIShowRequest uiShowRequest) {
			super(context, uiShowRequest);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			iv_tip.setClickable(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int fileOrder) {
			// fileOrder is ignored: every CSV is read as examine rows.
			return NorbemexFileUtil.readArticleExamineCsvInfo(filePath);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(
				Map<Integer, List<?>> readDataInfoCsvMap) {
			// Only the rows under key 0 are used; when that key is absent the list is left
			// unchanged.
			ArrayList<ArticleExamineInfo> articleVoteList = (ArrayList<ArticleExamineInfo>) readDataInfoCsvMap.get(0);
			if (articleVoteList != null) {
				// Decides again at delivery, with bFootRef as it stands now, whether rows replace
				// or extend the list.
				if (!bFootRef) {
					articleExamineList.clear();
				}
				for(ArticleExamineInfo info : articleVoteList){
					articleExamineList.add(info);
				}
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo info) {
			// Keeps the paging parameter for the next load-more, then passes every attribute on to
			// the base task.
			if (info.getKey().equals("drag_before_action_parameter")) {
				parameter = info.getValue();
			}
			super.loadTemplateAttrInfo(info);
		}
		
		@Override
		protected void onFail() {
			iv_tip.setVisibility(ImageView.VISIBLE);
			listView.setVisibility(PullableListView.GONE);
			super.onFail();
		}
		
		@Override
		protected void onSuccess() {
			// A successful but empty result still shows the tip instead of the list, e.g. a
			// refresh returning zero rows.
			if (articleExamineList.size() == 0) {
				iv_tip.setVisibility(ImageView.VISIBLE);
				listView.setVisibility(PullableListView.GONE);
			} else {
				iv_tip.setVisibility(ImageView.GONE);
				listView.setVisibility(PullableListView.VISIBLE);
			}
			super.onSuccess();
		}
		
		@Override
		protected void onFinish() {
			// Both indicators are ended because the task doesn't record which gesture started it.
			ptrl.refreshFinish(0);
			ptrl.loadmoreFinish(0);
			iv_tip.setClickable(true);
			super.onFinish();
		}
	}
	
	/**
	 * Adapter over articleExamineList with its own icon downloader; it listens to that downloader
	 * itself and matches finished downloads to rows by URL tag.
	 */
	class MyAdapter extends BaseAdapter implements NorbemexFileDownloaderNew.OnDownloadCompleteListener, NorbemexFileDownloaderNew.OnDownloadFailedListener{
		
		NorbemexFileDownloaderNew imageDownloader;
		
		public MyAdapter(Context context, ArrayList<?> arrayList, int resId) {
		    super(context, arrayList, resId);
		    
			imageDownloader = new NorbemexFileDownloaderNew(context);
			imageDownloader.setOnDownloadCompleteListener(this);
			imageDownloader.setOnDownloadFailedListener(this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView =  LayoutInflater.from(context).inflate(resId, parent, false);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_examine = (TextView) convertView.findViewById(R.id.tv_examine);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
				
			ArticleExamineInfo info = (ArticleExamineInfo) arrayList.get(position);
			
			String urlIcon = info.getIcon();
			// A null bitmap shows the loading image; tagging the view with the URL lets
			// onDownloadComplete find it later.
			Bitmap bitmap = imageDownloader.getBitmap(urlIcon);
			holder.iv_icon.setTag(urlIcon);
			if(bitmap != null) {
				holder.iv_icon.setImageBitmap(bitmap);
			}else {
				holder.iv_icon.setImageResource(R.drawable.details_loading_selector);
			}
			
			holder.tv_title.setText(info.getTitle());
			holder.tv_author.setText(info.getAuthor());
			holder.tv_time.setText(info.getTime());
			// The three known states get blue, green or red text; any other state keeps whatever
			// colour the recycled view last had.
			String stateExamine = info.getStateExamine();
			if(stateExamine.equals("待审核")){
				holder.tv_examine.setTextColor(Color.parseColor("#3f91f7"));
			}else if(stateExamine.equals("审核通过")){
				holder.tv_examine.setTextColor(Color.parseColor("#009944"));
			}else if(stateExamine.equals("审核不通过")){
				holder.tv_examine.setTextColor(Color.parseColor("#e94b5a"));
			}
			holder.tv_examine.setText(stateExamine);
			// Content is HTML, so its markup is rendered, not shown as text.
			holder.tv_content.setText(Html.fromHtml(info.getContent()));
			
			// A new listener on each bind ties the click to this row's data, since recycled views
			// move between rows.
			convertView.setOnClickListener(new ItemOnclick(info));

			return convertView;
		}
		
		/**
		 * Opens ArticeDetailActivity with the row's info in a bundle under data and type examine.
		 */
		class ItemOnclick implements View.OnClickListener {

			//当前点击数据
			ArticleExamineInfo info;
			
			public ItemOnclick(ArticleExamineInfo info) {
				this.info = info;
			}
			
			@Override
			public void onClick(View v) {		
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("articleExamineInfo", info);
				Intent intent = new Intent(getActivity(), ArticeDetailActivity.class);
				intent.putExtra("data", mBundle);
				intent.putExtra("type", "examine");
				startActivity(intent);
			}
		}
		
		@Override
		public void onDownloadComplete(String url, String path) {
			// If the row has scrolled away or been rebound to another URL, findViewWithTag returns
			// null and the image is dropped.
			ImageView iv_icon = (ImageView) listView.findViewWithTag(url);
			if(iv_icon != null) {
				Bitmap bitmap = imageDownloader.getBitmapByPath(url, path);
				if(bitmap != null) {
					iv_icon.setImageBitmap(bitmap);
				}else {
					iv_icon.setImageResource(R.drawable.details_loading_selector);
				}
			}
		}
		
		/**
		 * A failed download leaves the loading image in place.
		 */
		@Override
		public void onDownloadFailed(String url) {
			
		}
		
		/**
		 * Caches a row's child views on convertView's tag so findViewById runs once per inflated
		 * view.
		 */
		class Holder {
			ImageView iv_icon;
			TextView tv_title;
			TextView tv_author;
			TextView tv_time;
			TextView tv_examine;
			TextView tv_content;
		}
	}
}
