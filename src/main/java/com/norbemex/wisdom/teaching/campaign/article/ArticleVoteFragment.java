/*
 * Shows a searchable, pull-to-refresh list of article vote entries and passes header values from
 * the server template to a subclass through loadTemplate. loadData builds a ui_show request for
 * vote_works_list, clears the shared list unless a load-more is running, and starts a
 * LoadDataTask. The task fills articleVoteList, the list behind the adapter, first from cached CSV
 * files and then from downloaded ones. It then switches between the list and the tip image and
 * hands a TemplateInfo to loadTemplate. Pulling down reloads the first page, and pulling up
 * appends rows using a page parameter taken from the template attributes. Tapping a row opens its
 * detail screen.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ArticleVoteInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.widget.pulltoref.MyListener;
import com.norbemex.wisdom.teaching.widget.pulltoref.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArticleVoteFragment extends Fragment implements View.OnClickListener {

	private MyAdapter adapter;
	/**
	 * Backing list shared with the adapter; LoadDataTask writes into it, and each change is
	 * followed by notifyDataSetChanged so the ListView stays in step.
	 */
	private ArrayList<ArticleVoteInfo> articleVoteList = new ArrayList<ArticleVoteInfo>();
	private ListView listView;
	private ImageView iv_tip;
	private PullToRefreshLayout ptrl;
	
	/**
	 * Last search text; the pull gestures reuse it so a refresh or load-more keeps the current
	 * search.
	 */
	private String searchText = "";
	/**
	 * Extra query for the next page, set from the template attribute drag_before_action_parameter
	 * and appended only on load-more.
	 */
	private String parameter = "";
	// 实例化Task类，将提交和刷新功能放入
	private LoadDataTask loadDataTask;
	
	//上下拉刷新相关
	private boolean bFootRef = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.campaign_article_vote_fragment, container, false);

		iv_tip = (ImageView) view.findViewById(R.id.iv_tip);
		listView = (ListView)view.findViewById(R.id.content_view);

		adapter = new MyAdapter(getActivity(), articleVoteList, 
				R.layout.campaign_article_vote_item);
		listView.setAdapter(adapter);
		
		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        //加入下拉刷新功能监听事件
        ptrl.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            	// Pull-down reloads from the first page: clearing the flag makes loadData empty
            	// the list, and the stored page parameter is not sent.
            	bFootRef = false;
            	loadData(searchText, "");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            	// Pull-up appends: with the flag set, neither loadData nor loadDataInfo clears the
            	// list, and the stored parameter is sent along with the search text.
            	bFootRef = true;
            	loadData(searchText, parameter);
            }
        });
        
        iv_tip.setOnClickListener(this);
        
		// The adapter must exist before this first load, because loadData notifies it and the task
		// constructor may fill the list from cache.
		loadData();
		
		return view;
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		bFootRef = false;
		loadData("");
	}
	
	/**
	 * 加载数据
	 * @param text
	 */
	public void loadData(String text){
		// Public entry for a new search; it always starts from the first page, so any pending
		// load-more state is reset.
		bFootRef = false;
		loadData(text, "");
	} 
	
	/**
	 * 加载数据
	 * @param text
	 * @param parameter
	 */
	private void loadData(String text, String parameter) {
		// Stored so that later pull gestures repeat the same search.
		this.searchText = text;
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setTransCode("ui_show");
		request.setAction("vote_works_list");
		// Example: text "abc" with parameter "p=2" gives "search_text=abc&p=2", and with a null or
		// empty parameter just "search_text=abc".
		if(parameter == null || parameter.equals("")){
			request.setParameter("search_text=" + text);
		}else{
			request.setParameter("search_text=" + text 
					+ "&" + parameter);
		}
		// Clearing must happen before the task is built, because LoadDataTask's constructor may
		// refill the list from cached CSV files; old rows would otherwise mix with that cached
		// content.
		if(!bFootRef){
			articleVoteList.clear();
		}
		adapter.notifyDataSetChanged();
		
		// 如果task不为空，并且状态为执行状态，则取消任务
		if (loadDataTask != null
				&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
			loadDataTask.cancel(true);
		// A running task is cancelled first so only the newest request updates the list; an
		// AsyncTask runs once, hence a fresh task every time.
		loadDataTask = new LoadDataTask(getActivity(), request);
		loadDataTask.execute(new UIShowRequest[] {});
	} 
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping the empty or failure tip retries a first-page load; the tip is not clickable
		// while a task runs.
		case R.id.iv_tip:
			loadData();
			break;
		}
	}
	
	/**
	 * 加载模板
	 */
	public abstract void loadTemplate(LoadDataTask.TemplateInfo templateInfo);

	/**
	 * Connects the generic CSV-loading task to this fragment: data rows go into the shared list,
	 * template attributes fill TemplateInfo and the page parameter, and the callbacks switch
	 * between the list and the tip view.
	 */
	class LoadDataTask extends NorbemexUIShowTask {

		TemplateInfo templateInfo =	new TemplateInfo();
		
		public LoadDataTask(Activity activity,
				UIShowRequest uiShowRequest) {
			super(activity, uiShowRequest);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks retries from the tip until onFinish enables it again.
			iv_tip.setClickable(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String sCsvPath, int position) {
			// Every data file is parsed as article vote rows whatever its position; this runs on
			// the worker thread in doInBackground and on the constructing thread for cached files.
			return NorbemexFileUtil.readArticleVoteCsvInfo(sCsvPath);
		}

		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap) {
			// Only the first data file (index 0) feeds the list; a missing entry leaves the list
			// untouched.
			@SuppressWarnings("unchecked")
			ArrayList<ArticleVoteInfo> articleVoteList = (ArrayList<ArticleVoteInfo>)tempDataMap.get(0);
			if(articleVoteList != null){
				// Same first-page versus append rule as loadData, needed because the constructor
				// and onPostExecute can each deliver data for one request.
				if(!bFootRef){
					ArticleVoteFragment.this.articleVoteList.clear();
				}
				for(ArticleVoteInfo info : articleVoteList){
					ArticleVoteFragment.this.articleVoteList.add(info);
				}
				adapter.notifyDataSetChanged();
			}
		};
		
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo info){
			// The base constructor calls this for cached files before this class's field
			// initializers run, so templateInfo can still be null here.
			if(templateInfo == null){
				templateInfo =	new TemplateInfo();
			}
			// drag_before_action_parameter updates the fragment's page parameter for the next
			// load-more; the other keys fill the header fields handed to loadTemplate.
			if (info.getKey().equals("drag_before_action_parameter")) {
				parameter = info.getValue();
			}else if (info.getKey().equals("活动标题")) {
				templateInfo.setTitle(info.getValue());
			} else if (info.getKey().equals("活动图片")) {
				templateInfo.setIcon(info.getValue());
			} else if (info.getKey().equals("活动时间")) {
				templateInfo.setTime(info.getValue());
			} else if (info.getKey().equals("是否班主任")) {
				templateInfo.setIsHeadmaster(info.getValue());
			}
			super.loadTemplateAttrInfo(info);
		}
		
		/*
		 * 请求失败执行 空列表
		 */
		protected void onFail() {
			// On failure the list is hidden and the tip shown, so the user can tap to retry.
			iv_tip.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			super.onFail();
		}

		/*
		 * 请求成功
		 */
		protected void onSuccess() {
			// 空列表
			if (articleVoteList.size() == 0) {
				// This reads the fragment's list, which loadDataInfo has already merged, since
				// onPostExecute calls loadDataInfo before onSuccess.
				iv_tip.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				iv_tip.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// Header info goes to the subclass on every success, load-more included.
			loadTemplate(templateInfo);
			super.onSuccess();
		}
		
		@Override
		protected void onFinish() {
			// Both pull indicators are closed because this callback does not know which gesture
			// started the load.
			ptrl.refreshFinish(0);
            ptrl.loadmoreFinish(0);
            iv_tip.setClickable(true);
			super.onFinish();
		}

		/**
		 * 模板
		 */
		class TemplateInfo{
			/**
			 * Header values for the subclass; each stays an empty string until a matching template
			 * attribute arrives.
			 */
			String icon = "";
			String time = "";
			String title = "";
			String isHeadmaster = "";
			
			public String getIcon() {
				return icon;
			}
			public void setIcon(String icon) {
				this.icon = icon;
			}
			public String getTime() {
				return time;
			}
			public void setTime(String time) {
				this.time = time;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public String getIsHeadmaster() {
				return isHeadmaster;
			}
			public void setIsHeadmaster(String isHeadmaster) {
				this.isHeadmaster = isHeadmaster;
			}
			
		}

	}
	
	/**
	 * Row adapter over the shared list; it also receives image download callbacks so icons can be
	 * filled in after rows are drawn.
	 */
	class MyAdapter extends BaseAdapter 
			implements NorbemexFileDownloaderNew.OnDownloadCompleteListener,
			NorbemexFileDownloaderNew.OnDownloadFailedListener{
		NorbemexFileDownloaderNew imageDownloader;
		
		
		public MyAdapter(Context context, ArrayList<?> arrayList, int resId) {
			super(context, arrayList, resId);
			imageDownloader = new NorbemexFileDownloaderNew(context);
			imageDownloader.setOnDownloadCompleteListener(this);
			imageDownloader.setOnDownloadFailedListener(this);
		}

		class Holder{
			ImageView iv_icon;
			TextView tv_title;
			TextView tv_author;
			TextView tv_time;
			TextView tv_votes;
			TextView tv_content;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// View-holder reuse: new rows inflate the item layout once and cache their child views
			// in the tag, and recycled rows read them back.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(resId,parent,false);
				holder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
				holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.tv_author = (TextView)convertView.findViewById(R.id.tv_author);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				holder.tv_votes = (TextView)convertView.findViewById(R.id.tv_votes);
				holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			ArticleVoteInfo info = (ArticleVoteInfo)arrayList.get(position);

			String sIconPath = info.getIcon();
			Bitmap bitmap = imageDownloader.getBitmap(sIconPath);
			// The icon view is tagged with its image path so onDownloadComplete can find it; a
			// recycled row takes the new path, so a late download for its old item no longer
			// matches.
			holder.iv_icon.setTag(sIconPath);
			// Shows the bitmap when the downloader returns one, otherwise a loading placeholder
			// until the download callback replaces it.
			if (bitmap != null) {
				holder.iv_icon.setImageBitmap(bitmap);
			} else {
				holder.iv_icon
						.setImageResource(R.drawable.details_loading_selector);
			}
			
			holder.tv_title.setText(info.getTitle());
			holder.tv_author.setText(info.getAuthor());
			holder.tv_time.setText(info.getTime());
			holder.tv_votes.setText(info.getVotes());
			// Content is treated as HTML and rendered with its markup.
			holder.tv_content.setText(Html.fromHtml(info.getContent()));

			// A new listener on each call binds the click to this position's item, because a
			// recycled view may have shown another item before.
			convertView.setOnClickListener(new ItemOnclick(info));
			
			return convertView;
		}
		
		@Override
		public void onDownloadComplete(String url, String filePath) {
			// Looks up the tag among the list's current views; if the row has scrolled away or
			// been reused, nothing matches and the download result is dropped.
			ImageView iv =(ImageView)listView.findViewWithTag(url);
			if (iv != null) {
				Bitmap bitmap = imageDownloader.getBitmapByPath(url,filePath);
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				} else {
					iv.setImageResource(R.drawable.details_loading_selector);
				}
			}
		}
		
		/**
		 * Failures leave the placeholder that getView set.
		 */
		@Override
		public void onDownloadFailed(String filePath) {
			
		}
		/**
		 * Opens ArticeDetailActivity with the item stored as a Serializable in a Bundle under
		 * "data", and "type" set to "vote".
		 */
		class ItemOnclick implements View.OnClickListener{

			ArticleVoteInfo info;
			
			public ItemOnclick(ArticleVoteInfo info) {
				this.info = info;
			}
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("articleVoteInfo", info);
				
				Intent intent = new Intent(getActivity(),ArticeDetailActivity.class);
				intent.putExtra("data", bundle);
				intent.putExtra("type", "vote");
				startActivity(intent);
			}
			
		}
	}
}
