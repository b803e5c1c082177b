/*
 * Lists a paper's students with head image, name, student number, score and rank, loaded by a
 * LoadDataTask from CSV rows into listData. The request is built from intent extras and reused by
 * refresh, which deletes its cache entry and restarts the task. Tapping a row opens
 * ScoreDetailsActivity with that row's cmd, action and parameter. Head images come from an
 * ImageDownloader whose callback finds the row's image view by its URL tag.
 */
package com.norbemex.wisdom.teaching.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.info.TQVStudentInfo;
import com.norbemex.wisdom.teaching.score.score.ScoreDetailsActivity;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.tools.NorbemexBaseAdapter;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentActivity extends NorbemexActivity implements View.OnClickListener{
	
	private LoadDataTask loadDataTask;
	private MyAdapter adapter;
	private ListView lvData;
	private LinearLayout ll_index;
	private UIShowRequest request;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<TQVStudentInfo> listData = new ArrayList<TQVStudentInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_student_list_activity);
		request = new UIShowRequest();
		initView();
		initRequest();
		showCacheContent();
	}

	private void showCacheContent()
	{
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}
	
	private void initView() {
		ImageButton btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(Tools.getResString(R.string.score_student_title));
		findViewById(R.id.btnBack).setOnClickListener(this);
		lvData = (ListView) findViewById(R.id.lvScoreList);
		adapter = new MyAdapter(this, listData, R.layout.score_student_list_item);
		lvData.setAdapter(adapter);
	}	
	
	//获取请求参数 刷新请求的参数
	protected void initRequest()
	{
		request.setAction(getIntent().getStringExtra("action"));
		request.setCommand(getIntent().getStringExtra("cmd"));
		// No parameter extra is read here; the parameter is always paper_uid= plus the extra, for
		// example paper_uid=P7.
		request.setParameter("paper_uid=" + getIntent().getStringExtra("paper_uid"));
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:
				// The cache entry is dropped first, any running task is cancelled, and a fresh
				// instance is started, because one AsyncTask runs only once.
				SQLiteDBUtil.getInstance(StudentActivity.this).delRequestCache(request);
				//关闭任务
				if(loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					loadDataTask.cancel(true);
				}
				loadDataTask = new LoadDataTask(StudentActivity.this, request);
				loadDataTask.execute();
				break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// A load still running when the screen is destroyed is cancelled so it does not go on for
		// a screen that is gone.
		if(loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			loadDataTask.cancel(true);
		}
		super.onDestroy();
	}

	//列表项的点击监听器
	private class ListItemClickListener implements View.OnClickListener
	{

		/**
		 * Captured per row when the row is bound, then passed on as the cmd, action and parameter
		 * extras.
		 */
		private String cmd;
		private String action;
		private String actionParameter;
		
		public ListItemClickListener(String cmd, String action, String actionParameter)
		{
			this.cmd = cmd;
			this.action = action;
			this.actionParameter = actionParameter;
		}
		
		@Override
		public void onClick(View v)
		{
			Intent stuScoreList = new Intent(context, ScoreDetailsActivity.class);
			stuScoreList.putExtra("cmd", cmd);
			stuScoreList.putExtra("action", action);
			stuScoreList.putExtra("parameter", actionParameter);
			startActivity(stuScoreList);
		}
		
	}
	
	//加载数据的任务
	private class LoadDataTask extends AppUIShowTask
	{
		public LoadDataTask(Activity activity, UIShowRequest request)
		{
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int loadPosition)
		{
			return AppCSVFileReader.readTQVStudentCSVInfo(filePath);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap)
		{
			if(tempDataMap != null)
			{
				// Clearing happens only when the map is non-null, so a null result leaves the
				// previous rows on screen.
				listData.clear();
				for(TQVStudentInfo info : (ArrayList<TQVStudentInfo>)tempDataMap.get(0))
				{
					// Rows whose student number is null or empty are dropped; for example, of
					// three rows where one has stuNo "", two are listed.
					if(info.getStuNo() != null && !info.getStuNo().equals(""))
					{
						listData.add(info);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class MyAdapter extends NorbemexBaseAdapter implements ImageDownloader.OnDownloadCompleteListener
	{
		private ImageDownloader imgDownLoader;
		
		public MyAdapter(Context context, ArrayList list, int resID)
		{
			super(context, list, resID);
			imgDownLoader = new ImageDownloader(context);
			imgDownLoader.setOnDownloadCompleteListener(this);
		}

		@Override
		public View getMyView(int position, View convertView, ViewGroup parent, ArrayList list)
		{
			// A ViewHolder is built once per inflated view and kept as its tag, so recycled views
			// skip the findViewById calls.
			if(convertView.getTag() == null)
			{
				ViewHolder vh = new ViewHolder();
				vh.lyItem = (LinearLayout)convertView.findViewById(R.id.lyItem);
				vh.imgHead = (NorbemexRadiusImageView)convertView.findViewById(R.id.imgHead);
				vh.txtName = (TextView)convertView.findViewById(R.id.txtName);
				vh.txtStuNo = (TextView)convertView.findViewById(R.id.txtStuNo);
				vh.txtScore = (TextView)convertView.findViewById(R.id.txtScore);
				vh.txtRank = (TextView)convertView.findViewById(R.id.txtRank);
				convertView.setTag(vh);
			}
			
			ViewHolder vh = (ViewHolder)convertView.getTag();
			TQVStudentInfo info = listData.get(position);
			Drawable drawable = imgDownLoader.getImageDrawable(info.getHead());
			// The image view is tagged with the head URL so onDownloadComplete can find it; a
			// recycled view takes the new row's URL, so an image arriving for its old row no
			// longer matches.
			vh.imgHead.setTag(info.getHead());
			
			// Until the downloader returns a drawable, the default head icon is shown, which also
			// replaces any image left from a recycled row.
			if(drawable != null)
			{
				vh.imgHead.setImageDrawable(drawable);
			}
			else
			{
				vh.imgHead.setImageDrawable(getResources().getDrawable(R.drawable.app_default_head_icon));
			}
			vh.txtName.setText(info.getName());
			vh.txtRank.setText(info.getRank());
			vh.txtScore.setText(info.getScore());
			vh.txtStuNo.setText(info.getStuNo());
			// A new listener is attached on every bind, so a recycled row opens the details of the
			// student it now shows.
			vh.lyItem.setOnClickListener(new ListItemClickListener(info.getCmd(), info.getAction(), info.getActionParameter()));
			return convertView;
		}
		
		@Override
		public void onDownloadComplete(String url, Drawable drawable)
		{
        	// Only a view now in the list with this URL as its tag is updated; if that row
        	// scrolled away or was reused, nothing happens.
        	View view=lvData.findViewWithTag(url);
        	if(view !=null)
        	{
        		((NorbemexRadiusImageView)view).setImageDrawable(drawable);
        	}
		}

		
		private class ViewHolder
		{
			LinearLayout lyItem;
			NorbemexRadiusImageView imgHead;
			TextView txtName;
			TextView txtStuNo;
			TextView txtScore;
			TextView txtRank;
		}
	}
}
