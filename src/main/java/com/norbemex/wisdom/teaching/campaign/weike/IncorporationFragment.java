/*
 * Loads a ranking list from a server and shows it in a ListView. onCreateView builds a
 * UIShowRequest for action "wkx_rank_list" with parameter "rank_type=canyu" and starts
 * LoadingTask. In the background the task posts the request, follows a server redirect once and
 * parses the response. It then calls downloadCsvFile to save the general, template-attribute and
 * template-data CSVs into the cache folder and reads them into fields. Back on the UI thread,
 * loadGeneralInfo sets the cache duration and loadContactDataInfo binds the rows. The fields are
 * shared between the two threads, and onDestroy cancels the task.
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

public class IncorporationFragment extends Fragment{

	private ListView commonList;
	public commonListAdapter adapter;
	public ProgressBar progressBar;
	
	private LoadingTask loadingTask;
	private AnimationDrawable adLoading;
	
	private UIShowResponse response;
	private String sAction;
	private String sCommand;
	private String sParameter;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Set only when every CSV download succeeds; doInBackground returns it, which picks the list
	 * or the failure toast.
	 */
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more template-data file paths joined with "|", built by downloadCsvFile.
	 */
	private String sTemplateDataPath = "";
	/**
	 * Reset at the start of each load, so loadGeneralInfo writes the cache duration at most once
	 * per load.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds. It keeps the int default 0 until loadGeneralInfo first runs, and
	 * downloadCsvFile passes it to SQLite before that.
	 */
	private int nCacheDuration;
	private UIShowRequest request;	
	private ImageButton btnBack;
	private ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
	
	public IncorporationFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weike_rank_fragment_layout, null);
		commonList = (ListView)view.findViewById(R.id.commonList);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		sCommand = "ui_show";
		sAction = "wkx_rank_list";
		sParameter = "rank_type=canyu";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		// Each call creates a new task and replaces the reference, so onDestroy cancels only the
		// latest one.
		showCacheContent();
		return view;
	}

	private void showCacheContent() {		
		loadingTask = new LoadingTask();
		loadingTask.execute();		
	}

	@Override
	public void onDestroy() {
		// cancel(true) may interrupt the worker thread, and onCancelled then runs instead of
		// onPostExecute.
		if (loadingTask != null) {
			loadingTask.cancel(true);
		}
		super.onDestroy();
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

			bCacheFile = false;		
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// Removes any stored cache entry for this request first, so the load always goes to
			// the network.
			SQLiteDBUtil.getInstance(getActivity()).delRequestCache(request);
			String sResponse = "";
			
			String sServiceUrl = NetworkUtil.getServiceUrl(getActivity(),
					request.getTransCode(), request.getAction());
			
			// With no configured URL, sResponse stays empty and parsing yields no usable response,
			// so the load reports failure.
			if (!sServiceUrl.equals("")) {
				
				sResponse = NetworkUtil.getPostResponse(getActivity(),
						sServiceUrl,
						request.toXMLString(getActivity()));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				
				if (baseRresponse != null) {
					
					// When the server returns a redirect URL, it is saved for this trans code and
					// action so later requests go there directly, and the request is posted again
					// once.
					if (!baseRresponse.getRedirectUrl().equals("")) {
						
						sServiceUrl = baseRresponse.getRedirectUrl();
						
						NetworkUtil.setServiceUrl(getActivity(), request.getTransCode(),
								request.getAction(), sServiceUrl);
						
						sResponse = NetworkUtil.getPostResponse(getActivity(),
								sServiceUrl,
								request.toXMLString(getActivity()));
					}
				}
			}
			
			// Checked after the slow network calls, so nothing is parsed or downloaded for a
			// cancelled task.
			if (isCancelled()) {

				return false;
			}
			
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			
			if (response != null) {
				
				// Files are fetched only when a general CSV location is given; otherwise
				// bDownloadResult stays false.
				if (!response.getGeneralCsv().equals("")) {
					
					bDownloadResult = downloadCsvFile();
				}
			}		
			
			if (isCancelled()) {

				return false;
			}
		
			if (bDownloadResult) {
										
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				
				// String.split always returns at least one element, and only the first
				// template-data path is read into the rank list.
				if (sTemplateDataPath.split("\\|").length>0) {
					
					weikeRankList = NorbemexFileUtil.readWeiKeIncorporationCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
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

			// loadGeneralInfo runs first, so the cache duration is stored before the list is
			// shown.
			if (result) {

				loadGeneralInfo();			
				// 显示界面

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
	
	/**
	 * Names every file with one shared UUID and fills the path fields that doInBackground later
	 * reads. For UUID u with two data CSVs, the data path becomes
	 * cache/template_data_u1.csv|cache/template_data_u2.csv, with the index written straight after
	 * the UUID.
	 */
	private boolean downloadCsvFile() {

		boolean bGeneralDownload = false;
		boolean bTemplateAttrDownload = false;
		boolean bTemplateDataDownload = false;

		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

		String[] sTemplateDataFileNames;

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(getActivity())
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(getActivity())
				+ sTemplateAttrFileName;

		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); ++i) {

			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";

			sTemplateDataPath += ConstantUtil
					.getUiShowCsvCachePath(getActivity())
					+ sTemplateDataFileNames[i];

			if (i < response.getTemplateDataCsvList().size() - 1) {

				sTemplateDataPath += "|";
			}
		}

		// 下载文件
		bGeneralDownload = NetworkUtil.downloadFile(getActivity(),
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(getActivity()),
				sGeneralFileName);

		bTemplateAttrDownload = NetworkUtil.downloadFile(getActivity(),
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(getActivity()),
				sTemplateAttrFileName);

		// Starts true, so a response with no data CSVs still counts as success; the loop stops at
		// the first failed download.
		bTemplateDataDownload = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); ++i) {

			if (!NetworkUtil.downloadFile(getActivity(), response
					.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(getActivity()),
					sTemplateDataFileNames[i])) {

				bTemplateDataDownload = false;
				break;
			}
		}	

		// The temp record is written whether or not the downloads succeeded, using the current
		// nCacheDuration.
		SQLiteDBUtil.getInstance(getActivity()).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return bGeneralDownload && bTemplateAttrDownload
				&& bTemplateDataDownload;
	}
	
	public class commonListAdapter extends BaseAdapter {

		/**
		 * Keeps its own reference to the list given at construction; it does not track the
		 * fragment's field.
		 */
		ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
		public commonListAdapter(ArrayList<WeiKeFragmentCsvInfo> weikeRankList) {

			this.weikeRankList = weikeRankList;
		}
		
		@Override
		public int getCount() {
			return weikeRankList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the boxed position rather than the row's data object.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up child views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.weike_rank_fragment_item_layout, null, false);
				holder.weikeLeftImage = (ImageView)convertView.findViewById(R.id.weike_list_left);
				holder.weikeTitle = (TextView)convertView.findViewById(R.id.weiketitle);
				holder.weikeTotalVote = (TextView)convertView.findViewById(R.id.weiketotalvote);
				holder.starImageView = (ImageView)convertView.findViewById(R.id.star);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Position 0 gets the first-place icon, 1 the second, and every later row the
			// third-place icon.
			if(position==0){
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_first);
			}else if(position==1){
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_second);
			}else if(position>=2){
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_thrid);
			}
			holder.weikeTitle.setText(weikeRankList.get(position).getTitleContent().toString());
			holder.weikeTotalVote.setText(weikeRankList.get(position).getSumNumber().toString());
			// The star is hidden on every row, including recycled ones that might have shown it.
			holder.starImageView.setVisibility(View.GONE);
			
			return convertView;
		}

		private class ViewHolder {

			private ImageView weikeLeftImage;
			private TextView weikeTitle;
			private TextView weikeTotalVote;
			private ImageView starImageView;
		}
	}
	
	private void loadGeneralInfo() {

		GeneralCsvInfo info;

		// Default of 14 days in seconds: 14 × 24 × 3600 = 1,209,600. It applies when the general
		// CSV has no cache-duration key.
		nCacheDuration = 14 * 24 * 3600;
		String sCacheDuration = "";
		String sCacheUnit = "";

		for (int i = 0; i < generalList.size(); ++i) {

			info = generalList.get(i);

			// Keys must match exactly; if a key repeats, its last value wins.
			if (info.getKey().equals("缓存时长")) {

				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {

				sCacheUnit = info.getValue();
			}

		}

		// Integer.parseInt throws on a non-numeric value. If the unit is "天", a value of "3"
		// becomes 3 × 86400 = 259,200 seconds; any other unit leaves the number as it is.
		if (!sCacheDuration.equals("") && bCacheFile == false) {

			nCacheDuration = Integer.parseInt(sCacheDuration);

			if (sCacheUnit.equals("天")) {

				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}

			bCacheFile = true;

			// Stores the request as cached for nCacheDuration seconds.
			SQLiteDBUtil.getInstance(getActivity()).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	private void loadTemplateAttrInfo() {

		TemplateAttrCsvInfo info = null;

		// Scans for the title key, but the matching branch takes no action, so this method changes
		// nothing.
		for (int i = 0; i < templateAttrList.size(); ++i) {

			info = templateAttrList.get(i);

			if (info.getKey().equals("标题")) {

				// 标题部分
			}

		}
	}

	private void loadContactDataInfo() {
		// Builds a new adapter on each load from the list read in the background, then hides the
		// progress bar.
		adapter = new commonListAdapter(weikeRankList);
		commonList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}
}
