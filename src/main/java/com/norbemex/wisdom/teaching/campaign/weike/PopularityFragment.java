/*
 * Loads a ranked list of items by popularity and shows it in a ListView with a rank badge on each
 * row. When the view is created, a background LoadingTask posts the "ui_show" request and follows
 * one redirect if the server gives one. It then downloads the CSV files named in the response into
 * the cache directory and parses them. Back on the UI thread, the general CSV sets the cache
 * duration and the first template-data CSV feeds the adapter. The lists and paths are shared
 * fields that the background thread writes and onPostExecute reads afterwards.
 */
package com.norbemex.wisdom.teaching.campaign.weike;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeFragmentCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

public class PopularityFragment extends Fragment {

	private ListView commonList;
	public ProgressBar progressBar;
	public	commonListAdapter adapter;
	private AnimationDrawable adLoading;
	private ImageView btnRefresh;
	private ImageButton btnBack;

	/**
	 * Built in onCreateView and refilled with the same command, action and parameter on every task
	 * run.
	 */
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
	
	/**
	 * Lets loadGeneralInfo store the cache duration through cacheRequestTemp at most once per task
	 * run; doInBackground resets it to false.
	 */
	private boolean bCacheFile = false;
	private boolean bDownloadResult = false;
	private String sCommand;
	private String sAction;
	private String sParameter;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * A duration in the same unit as loadGeneralInfo's default of 14 days, 1209600.
	 */
	private int nCacheDuration;
	
    private LoadingTask loadingTask;
	
    @Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		
   		getArguments();
   	}

   	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container,
   			Bundle savedInstanceState) {
   		
   		View view = inflater.inflate(R.layout.weike_rank_fragment_layout, null);
   		commonList = (ListView) view.findViewById(R.id.commonList); 
   		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
   		sCommand = "ui_show";
   		sAction = "wkx_rank_list";
   		sParameter = "rank_type=renqi";
   		
   		// 拼Request请求
   		request = new UIShowRequest();

   		request.setCommand(sCommand);
   		request.setAction(sAction);
   		request.setParameter(sParameter);

   		showCacheContent();

   		return view;
   	}

   	@Override
   	public void onDestroyView() {
   		if (loadingTask != null) {
   			// Passing false lets a running network call finish instead of interrupting it; once
   			// the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
   			// views are touched after this point.
   			loadingTask.cancel(false);
   			loadingTask = null;
   		}
   		super.onDestroyView();
   	}
    
	private void showCacheContent() {

		// 启动异步处理，下载数据
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * Needs response to be set. Returns true only when the general file, the template-attr file
	 * and every template-data file all downloaded. An empty template-data list counts as success.
	 */
	private boolean downloadCsvFile() {
		
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		boolean bTemplateDataResult = true;

		// One UUID per run keeps this run's cached files apart from files left by earlier runs.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames = null;

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(getActivity())
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(getActivity())
				+ sTemplateAttrFileName;

		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];

		// The download number is appended straight after the UUID, so two entries give paths
		// ending template_data_<uuid>1.csv and template_data_<uuid>2.csv, joined as "path1|path2".
		// doInBackground splits on that pipe later.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(getActivity())
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}

		}

		bGeneralResult = NetworkUtil
				.downloadFile(getActivity(), response.getGeneralCsv(),
						ConstantUtil.getUiShowCsvCachePath(getActivity()),
						sGeneralFileName);

		bTemplateAttrResult = NetworkUtil.downloadFile(getActivity(),
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(getActivity()),
				sTemplateAttrFileName);

		// Stops at the first failed data file, so later files in the list are not fetched.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(
					getActivity(),
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(getActivity()),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
        // 将URL和缓存内容信息加上并写入到本地缓存到本地缓存临时数据库
		SQLiteDBUtil.getInstance(getActivity()).addRequestTemp(sUID,
				request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	private void loadGeneralInfo() {
		// Default of 14 days, 1209600, used when the general CSV has no "缓存时长" row.
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;

		// If a key appears more than once, the last row wins.
		for (int i = 0; i < generalList.size(); i++) {
			info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else {
				if (info.getKey().equals("时长单位")) {
					sDurationUnit = info.getValue();
				}
			}
		}

		// Only "天" is converted, by multiplying by 86400, so a value of 3 becomes 259200. Any
		// other unit keeps the raw number. A non-numeric value makes parseInt throw on the UI
		// thread.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(getActivity()).cacheRequestTemp(request,
					nCacheDuration);
		}
	}


	private void loadTemplateAttrInfo() {
		TemplateAttrCsvInfo info;
		for (int i = 0; i < templateAttrList.size(); i++) {
			info = templateAttrList.get(i);

			if (info.getKey().equals("标题")) {
			}
		}
	}

	private void loadContactDataInfo() {
		// A new adapter is made on each successful load, so the list is replaced rather than
		// merged.
		adapter = new commonListAdapter(weikeRankList);
		commonList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}


	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {

			if (isCancelled()) {
				return;
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset so a rerun does not reuse the outcome of an earlier run.
			bCacheFile = false;
			bDownloadResult = false;

			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			// Clears any cached entry for this request, so each run goes to the network.
			SQLiteDBUtil.getInstance(getActivity())
					.delRequestCache(request);
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(getActivity(),
					request.getTransCode(), request.getAction());
			// With no service URL configured, sResponse stays empty and the request is never
			// posted.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(getActivity(), sServiceUrl,
						request.toXMLString(getActivity()));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (baseRresponse != null) {
					// A non-empty redirect URL is saved for this trans code and action, so later
					// requests go there directly, and the request is posted once more to it. A
					// second redirect is not followed.
					if (!baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(getActivity(),
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(getActivity(),
								sServiceUrl, request.toXMLString(getActivity()));
					}
				}
			}

			// Checking cancellation here and again after the downloads keeps the shared fields
			// from being filled for a destroyed view.
			if (isCancelled()) {
				return false;
			} else {
				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				if (response != null) {
					// An empty general CSV URL is treated as failure and skips all downloads.
					if (!response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}

				if (isCancelled()) {
					return false;
				} else {
					if (bDownloadResult) {
						// 读取Csv文件到内存
						generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
						templateAttrList = NorbemexFileUtil
								.readTemplateAttrCsv(sTemplateAttrPath);
						// Only the first template-data file is parsed into the ranking list; any
						// further downloaded files are cached but not read.
						if(sTemplateDataPath.split("\\|").length > 0) {
						weikeRankList = NorbemexFileUtil
								.readWeiKePopularityCsvInfo(sTemplateDataPath
										.split("\\|")[0]);
						}
						}
					return bDownloadResult;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}

			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}

			// Order matters: loadGeneralInfo must run before the list is shown so that the cache
			// duration is stored with the request.
			if (result) {
				// 加载内容
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();

			} else {
				Toast.makeText(getActivity(), "加载失败",
						Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
		}

	}
	

	public class commonListAdapter extends BaseAdapter {
		
		/**
		 * Holds the list given by the fragment rather than a copy, so it can share the same list
		 * object.
		 */
		ArrayList<WeiKeFragmentCsvInfo> weikeRankList ;
		public commonListAdapter(ArrayList<WeiKeFragmentCsvInfo> weikeRankList) {
			this.weikeRankList = weikeRankList;
		}

		@Override
		public int getCount() {
			return weikeRankList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
				// Rows are recycled: a new row is inflated and its views looked up only once, and
				// the holder kept in the tag is reused after that.
				if(convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.weike_rank_fragment_item_layout, null, false);

					holder.weikeLeftImage = (ImageView)convertView.findViewById(R.id.weike_list_left);
					holder.weikeTitle = (TextView)convertView.findViewById(R.id.weiketitle);
					holder.weikeTotalVote = (TextView)convertView.findViewById(R.id.weiketotalvote);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Positions 0 and 1 get their own badges, and every later position shares the
				// third badge. It is set on each call, so a recycled row never keeps a badge from
				// its old position.
				if (position == 0) {
					holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_first);
				} else if (position == 1) {
					holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_second);
				} else if (position >= 2) {
					holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_thrid);
				}
				// Each position maps directly to the same index in the list; the title and sum
				// values must be non-null or toString throws.
				holder.weikeTitle.setText(weikeRankList.get(position).getTitleContent().toString());
				holder.weikeTotalVote.setText(weikeRankList.get(position).getSumNumber().toString());
			return convertView;
		}
		
		private class ViewHolder {
			private ImageView weikeLeftImage;
			private TextView weikeTitle;
			private TextView weikeTotalVote;
			
		}
		
	}

}
