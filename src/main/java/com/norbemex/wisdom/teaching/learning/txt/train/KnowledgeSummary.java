/*
 * Shows a list of training knowledge items for the "parameter" extra of the launching intent,
 * built from CSV files that a "ui_show"/"txt_fillin_kbnode" request points to. On creation, any
 * cached CSV set for the request is read and shown at once. A LoadingTask then always runs: it
 * either confirms the cache, or posts the request, follows one redirect and downloads the general,
 * template-attribute and template-data CSVs. The task fills shared fields (response, paths, parsed
 * lists, flags) on its worker thread. onPostExecute then runs loadGeneralInfo,
 * loadTemplateAttrInfo and loadDataInfo on the UI thread to fill the adapter's list.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TrainKnowledgeSummaryInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 训练知识页面
 */
public class KnowledgeSummary extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView txtTitle;
	private ListView lvKnowledge;
	private KnowledgeListAdapter adapterKnowledge;
	private ArrayList<HashMap<String, Object>> knowledgeItemList;
	private UIShowRequest request;
	private UIShowResponse response;
	private LoadingTask loadingTask;
	private ImageButton btnRefresh;
	private AnimationDrawable adLoading;
	
	/**
	 * Result of the latest load; reset at the start of each task run and returned from
	 * doInBackground.
	 */
	private boolean bDownloadResult = false;
	/**
	 * Cache file paths for the current request; sTemplateDataPath may hold several paths joined by
	 * "|".
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * True when the files came from an existing cache entry, or once loadGeneralInfo has stored a
	 * duration; it keeps loadGeneralInfo from storing the duration again.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime passed to addRequestTemp and cacheRequestTemp; it is 0 until loadGeneralInfo
	 * first sets it.
	 */
	private int nCacheDuration;
	/**
	 * Parsed CSV contents, written by showCacheContent or the task's worker thread and read by the
	 * load methods on the UI thread.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TrainKnowledgeSummaryInfo> dataInfoList;
	
	/**
	 * Wires the buttons and list, and builds the request from the fixed command and action plus
	 * the intent's "parameter" extra before trying the cache. The adapter holds the same
	 * knowledgeItemList object, so loadDataInfo only refills it and notifies.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_knowledge_summary);
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lvKnowledge = (ListView) findViewById(R.id.lvKnowledge);
		knowledgeItemList = new ArrayList<HashMap<String, Object>>();
		adapterKnowledge = new KnowledgeListAdapter(knowledgeItemList);
		lvKnowledge.setAdapter(adapterKnowledge);
		lvKnowledge.setOnItemClickListener(this);
		sCommand = "ui_show";
		sAction = "txt_fillin_kbnode";
		sParameter = getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		showCacheContent();
	}
	
	/**
	 * 显示缓存数据
	 */
	private void showCacheContent() {
		// Cached content is shown only if the database has an entry and the general file, the
		// attribute file and every "|"-separated data file exist; otherwise the list stays empty
		// until the task finishes. A LoadingTask is started in both cases.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Only the first data path is parsed; any further data files are fetched but not
				// read here.
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil.readTrainKonwledgeSummaryInfo(sTemplateDataPath.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 下载数据
	 * @return 是否成功
	 */
	private boolean downloadCsvFile() {
		// One random UUID names every file of this download. With three data URLs and UUID u, the
		// data files are template_data_u1.csv, template_data_u2.csv and template_data_u3.csv, and
		// sTemplateDataPath is their three full paths joined by "|" with no trailing separator.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Data downloads stop at the first failure, leaving later files unfetched.
		boolean bTemplateDataResult = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The entry is recorded whether or not the downloads succeeded; only the return value
		// reports success. nCacheDuration here is whatever the last loadGeneralInfo left, because
		// the new general CSV is not parsed yet.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * 加载常规信息
	 */
	private void loadGeneralInfo() {
		// Default used when the general CSV gives no duration.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Later rows with the same key overwrite earlier ones.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		// A duration is stored only when the CSV supplies one and the files did not come from a
		// cache hit. Example: "缓存时长" = 3 with "时长单位" = "天" (day) gives 3 * 24 * 60 * 60 = 259200;
		// any other unit keeps the raw 3. A non-numeric value makes parseInt throw.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 加载模板特定信息
	 */
	private void loadTemplateAttrInfo() {
		// Each row keyed "标题" sets the title, so the last one wins.
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			}
		}
	}
	
	/**
	 * 加载Data数据
	 */
	private void loadDataInfo() {
		// Clearing first keeps a second load (cache, then network) from appending duplicate rows.
		// The keys written here are the ones getView and onItemClick read back.
		knowledgeItemList.clear();
		for (int i = 0; i < dataInfoList.size(); i++) {
			TrainKnowledgeSummaryInfo info = dataInfoList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("knowledge_icon", info.getIcon());
			hmItem.put("knowledge_title", info.getTitle());
			hmItem.put("knowledge_star", info.getStarCnt());
			hmItem.put("knowledge_eval", info.getNumTips());
			hmItem.put("cmd", info.getCmd());
			hmItem.put("action", info.getAction());
			hmItem.put("parameter", info.getActionParameter());
			knowledgeItemList.add(hmItem);
		}
		adapterKnowledge.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the "ui_show" command opens KnowledgeExplain, which receives the row's cmd, action
		// and parameter. Any exception, such as a missing key or a stale position, is caught, and
		// the tap then does nothing.
		synchronized (knowledgeItemList) {
			try {
				String sCommand = knowledgeItemList.get(position).get("cmd").toString();
				if (!sCommand.equals("") && sCommand.equals("ui_show")) {
					Intent explain = new Intent(this, KnowledgeExplain.class);
					explain.putExtra("cmd", sCommand);
					explain.putExtra("action", knowledgeItemList.get(position).get("action").toString());
					explain.putExtra("parameter", knowledgeItemList.get(position).get("parameter").toString());
					startActivity(explain);
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Deleting the cache entry first makes the new task's cache check miss, so it posts
			// the request again and downloads fresh files. A running task is cancelled without
			// interruption and stops at its next isCancelled check.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// cancel(false) lets the worker finish its current call; onCancelled then runs instead of
		// onPostExecute, so the views are not refilled after destroy.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * Runs the cache check or network fetch off the UI thread, and keeps the refresh button
	 * disabled and animated while it runs.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Flags are reset and the request is rebuilt from the stored command, action and
			// parameter on each run.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			if (!SQLiteDBUtil.getInstance(KnowledgeSummary.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				// If the first reply carries a non-empty redirect URL, that URL is saved as the
				// service URL for this trans code and action and the request is posted to it once
				// more; only one redirect is followed.
				String sServiceUrl = NetworkUtil.getServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();		
						NetworkUtil.setServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
					}
				}
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(KnowledgeSummary.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(KnowledgeSummary.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(KnowledgeSummary.this).getTemplateDataPath(request);
				// A cache entry whose files all exist is used as it is. If any file is gone, the
				// entry is deleted and the same fetch as the uncached branch runs.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					SQLiteDBUtil.getInstance(KnowledgeSummary.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();		
							NetworkUtil.setServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
						}
					}
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			if (isCancelled()) {
				return false;
			}
			// Parsing happens on the worker thread, so onPostExecute only copies the data into
			// views.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil.readTrainKonwledgeSummaryInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The button is restored whether or not the load worked. On failure, a toast is shown
			// and any rows already shown from the cache stay.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(KnowledgeSummary.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * Renders the shared row maps and loads icons through ImageDownloader, updating the matching
	 * ImageView when a download completes.
	 */
	private class KnowledgeListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {
		
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mItemList;
		private ImageDownloader imageDownloader;
		
		public KnowledgeListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(KnowledgeSummary.this);
			imageDownloader = new ImageDownloader(KnowledgeSummary.this);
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
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.train_konwledge_listview_item, parent, false);
				vh = new ViewHolder();
				vh.imgItemIcon = (ImageView) convertView.findViewById(R.id.imgItemIcon);
				vh.txtItemTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
				vh.rbItemEval = (RatingBar) convertView.findViewById(R.id.rbItemEval);
				vh.txtItemEval = (TextView) convertView.findViewById(R.id.txtItemEval);
				vh.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The icon view is tagged with its URL so onDownloadComplete can find it with
			// findViewWithTag. With an empty URL, a recycled view keeps its earlier tag and image.
			String sUrl = (String) mItemList.get(position).get("knowledge_icon");
			if (!sUrl.equals("")) {
				vh.imgItemIcon.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				vh.imgItemIcon.setImageDrawable(drawable);
			}
			String txtItemTitle = (String) mItemList.get(position).get("knowledge_title").toString();
			vh.txtItemTitle.setText(Html.fromHtml(txtItemTitle));
			// The star value must be an integer string, or Integer.valueOf throws while the row is
			// drawn.
			int nRating = Integer.valueOf(mItemList.get(position).get("knowledge_star").toString());
			vh.rbItemEval.setRating(nRating);
			String txtItemEval = (String) mItemList.get(position).get("knowledge_eval").toString();
			vh.txtItemEval.setText(Html.fromHtml(txtItemEval));
			// The arrow shows only on rows with a non-empty command.
			if (!mItemList.get(position).get("cmd").toString().equals("")) {
				vh.imgArrow.setVisibility(View.VISIBLE);
			} else {
				vh.imgArrow.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		private class ViewHolder {
			private ImageView imgItemIcon;
			private TextView txtItemTitle;
			private RatingBar rbItemEval;
			private TextView txtItemEval;
			private ImageView imgArrow;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// If the row was recycled for another URL before the download finished, no view
			// carries this tag and the drawable is not applied.
			ImageView imageView = (ImageView) lvKnowledge.findViewWithTag(url);
			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}
	
}
