/*
 * Shows a paper's knowledge point results as a radar chart above a list with one row per point.
 * onCreate builds the request from the intent and starts a LoadDataTask. The task parses CSV rows
 * into responseList, which the radar view and the list adapter both use. The refresh button
 * deletes the cached entry for the request and starts a new task. The radar header is sized from
 * the screen width whenever the window gains focus.
 */
package com.norbemex.wisdom.teaching.score;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.tools.NorbemexBaseAdapter;
import com.norbemex.wisdom.teaching.score.view.RadarView;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 知识点的详细数据展示
 * 
 */

public class KnowledgePointActivity extends NorbemexActivity implements View.OnClickListener {
	private ListView listView;
	private MyAdapter adapter;
	
	private ImageButton btnRefresh;
	private UIShowRequest request;
	private LoadDataTask loadingTask;
	private TextView txtTitle;
	private RadarView rv;
	/**
	 * The adapter holds this same list object, so loads must clear and refill it in place;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	private ArrayList<KnowledgePointRespone> responseList = new ArrayList<KnowledgePointRespone>();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledgepoint);

		
		View titleTemplate = findViewById(R.id.title_template);
		txtTitle = (TextView)titleTemplate.findViewById(R.id.txtTitle);
		txtTitle.setText(Tools.getResString(R.string.knowpoint_activity_txt_title)); 
		btnRefresh = (ImageButton)titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		titleTemplate.findViewById(R.id.btnBack).setOnClickListener(this);
		
		// The radar starts hidden and is only shown after a load yields at least one row.
		rv = new RadarView(context);
		rv.setVisibility(View.GONE);
		//画雷达图
		rv.setViewType(1);
		listView=(ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, which older ListView versions require, so the
		// radar scrolls with the rows.
		listView.addHeaderView(rv);
		adapter=new MyAdapter(KnowledgePointActivity.this, responseList, R.layout.activity_know_point_listview_item);
		listView.setAdapter(adapter);

		// initRequest must run first, because the task started by showCacheContent takes the
		// request object it fills.
		initRequest();
		showCacheContent();
	}
	//显示缓存中的数据
	private void showCacheContent()
	{
		// Starts the same task that refresh uses, but without first deleting the cached entry for
		// the request.
		loadingTask = new LoadDataTask(this, request);
		loadingTask.execute();
	}
	
	//获取请求参数 刷新请求、查看成绩请求的参数
	private void initRequest()
	{
		// Example: with no parameter extra and paper_uid P7, the parameter becomes paper_uid=P7;
		// if paper_uid is also missing, string concatenation yields paper_uid=null.
		request = new UIShowRequest();
		request.setCommand(getIntent().getStringExtra("cmd"));
		request.setAction(getIntent().getStringExtra("action"));
		// ScoreActivity hands on the paper uid, ScoreDetailsActivity the row's whole parameter.
		request.setParameter(getIntent().hasExtra("parameter") ? getIntent().getStringExtra("parameter") : "paper_uid=" + getIntent().getStringExtra("paper_uid"));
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
				// The cache entry is deleted before the new task starts, so the reload does not
				// find the old entry for this request.
				SQLiteDBUtil.getInstance(KnowledgePointActivity.this).delRequestCache(request);
				//关闭任务
				if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					loadingTask.cancel(true);
				}
				// An AsyncTask instance can run only once, so each refresh creates a new one.
				loadingTask = new LoadDataTask(KnowledgePointActivity.this, request);
				loadingTask.execute();
				break;
			default:
				break;
		}
	}
	
	 @Override  
	public void onWindowFocusChanged(boolean hasFocus) {  
	     if(hasFocus){  
	    	// Sets the header to the full screen width and four fifths of it in height; for
	    	// example, 1080 px wide gives 864 px high. AbsListView.LayoutParams is used because
	    	// the view sits in a ListView. This runs on every focus gain.
	    	int vWidth=DeviceUtil.getScreenWidth(context);
			int vHeight=(int) (vWidth *4f/5f);
			
			AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(
					vWidth, vHeight);
			rv.setLayoutParams(aParams);

	     }  
	     super.onWindowFocusChanged(hasFocus);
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
			// loadPosition is ignored; the whole file is parsed by the radar CSV reader into
			// knowledge point rows.
			return AppCSVFileReader.readRadarInfoCsv(filePath);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap)
		{
			
			// Clearing first keeps rows from an earlier load from mixing with the new ones.
			responseList.clear();
			if(tempDataMap != null)
			{
				// Only the list stored under key 0 is read, and its elements are cast to
				// KnowledgePointRespone.
				for(KnowledgePointRespone info : (ArrayList<KnowledgePointRespone>)tempDataMap.get(0))
				{
					responseList.add(info);
				}
				
				// Example: zero rows hides the radar and shows the no-data toast, while three rows
				// are passed to the radar, which is then made visible.
				if(responseList.size() > 0)
				{
					//加载雷达图的数据
					rv.loadData(responseList);
					rv.setVisibility(View.VISIBLE);
					
				}
				else
				{
					rv.setVisibility(View.GONE);
					Tools.showToast(Tools.getResString(R.string.knowpoint_activity_toast_hint_noknowpoint), Toast.LENGTH_LONG); //暂无数据
				}
				
				adapter.notifyDataSetChanged();
				
			}else
			{
				rv.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo tempAttrInfo)
		{
			super.loadTemplateAttrInfo(tempAttrInfo);
			if(tempAttrInfo.getKey().equals("\u77e5\u8bc6\u70b9action"))
			{
				tempAttrInfo.getValue();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
		}
	}
	
	
	class MyAdapter extends NorbemexBaseAdapter{

		public MyAdapter(Context context, ArrayList list, int resID) {
			super(context, list, resID);
		}

		@Override
		public View getMyView(int position, View convertView, ViewGroup parent, ArrayList list) {
			KnowledgePointRespone info=(KnowledgePointRespone) list.get(position);
			TextView tv_know_code=(TextView) convertView.findViewById(R.id.tv_know_code);
			TextView tv_know_name=(TextView) convertView.findViewById(R.id.tv_know_name);
			TextView tv_know_fullscore=(TextView) convertView.findViewById(R.id.tv_know_fullscore);
			TextView tv_know_acvScore=(TextView) convertView.findViewById(R.id.tv_know_acvScore);
			TextView tv_know_classPercent=(TextView) convertView.findViewById(R.id.tv_know_classPercent);
			TextView tv_know_PesonScore=(TextView) convertView.findViewById(R.id.tv_know_PesonScore);
			TextView tv_know_PesonPercent=(TextView) convertView.findViewById(R.id.tv_know_PesonPercent);
			
			tv_know_code.setText(info.getKnowledgePiontCode());
			tv_know_name.setText(info.getKnowledgePiontName());
			tv_know_fullscore.setText(info.getKnowledgePiontFullScore());
			tv_know_acvScore.setText(info.getKnowledgePiontAverScore());
			tv_know_classPercent.setText(info.getKnowledgePiontClassPercent()+"%");
			
			// Both visibility branches are set because convertView may be reused from a row in the
			// opposite state; an empty personal score hides ll_peson1.
			if(!info.getKnowledgePiontPesonScore().equals("")){
				tv_know_PesonScore.setText(info.getKnowledgePiontPesonScore());
				convertView.findViewById(R.id.ll_peson1).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.ll_peson1).setVisibility(View.GONE);
			}
			
			// The personal percent follows the same rule: 62 shows as 62%, and an empty string
			// hides ll_peson2.
			if(!info.getKnowledgePiontPersonPercent().equals("")){
				tv_know_PesonPercent.setText(info.getKnowledgePiontPersonPercent()+"%");
				convertView.findViewById(R.id.ll_peson2).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.ll_peson2).setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
}
