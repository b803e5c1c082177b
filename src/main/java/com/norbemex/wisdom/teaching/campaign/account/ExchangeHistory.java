/*
 * Shows the user's exchange history as a list, built from CSV files named by a ui_show request
 * with action exchange_self_history. onCreate builds the request and the views. showCacheContent
 * then draws any cached CSVs at once and always starts QueryExchangeHistoryTask. That task either
 * reuses the cached files recorded in SQLiteDBUtil or posts the request, follows one redirect and
 * downloads fresh CSVs through downloadCsvFile. The task and the UI thread share the path fields,
 * response, generalList, historyDataList and the two flags: doInBackground fills them, and
 * onPostExecute renders them through loadGeneralInfo and loadHistoryDataInfo.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ExchangeHistoryCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ExchangeHistory extends Activity implements OnClickListener {
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	private LinearLayout lyContent;
	private NorbemexListView lvHistory;
	/**
	 * Rows that back adapterHistory; loadHistoryDataInfo clears and refills this same list in
	 * place rather than replacing it, then notifies the adapter.
	 */
	private ArrayList<HashMap<String, Object>> historyItemList;
	private NorbemexListViewAdapter adapterHistory;
	private TextView txtDesc;
	private DialogUtil.TipDialog tipDialog;
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<ExchangeHistoryCsvInfo> historyDataList;
	/**
	 * Reset by each task run and set once the shown data came from a cache entry or has been
	 * registered as one; loadGeneralInfo checks it so the cache duration is recorded at most once
	 * per load.
	 */
	private boolean bCacheFile;
	private int nCacheDuration;
	private QueryExchangeHistoryTask queryTask;
	private AnimationDrawable adLoading;
	/**
	 * Result of the last query: true when the cached files were complete or when every download
	 * succeeded.
	 */
	private boolean bDownloadResult;
	/**
	 * The three CSV locations of the current load; sTemplateDataPath may hold several paths joined
	 * by '|'. Written by showCacheContent, doInBackground and downloadCsvFile, and read when
	 * parsing.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private String sMiscText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_history);

		// create request
		request = new UIShowRequest();
		// The same request object keys every SQLiteDBUtil cache lookup and the service URL lookup,
		// so it must exist before showCacheContent runs.
		request.setCommand("ui_show");
		request.setAction("exchange_self_history");

		// bind views
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		vCommonLoad = (View) findViewById(R.id.vCommonLoad);
		vCommonError = (View) findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		lvHistory = (NorbemexListView) findViewById(R.id.lvHistory);
		historyItemList = new ArrayList<HashMap<String, Object>>();
		// The list is handed to the adapter once; later loads change its contents and call
		// notifyDataSetChanged.
		adapterHistory = new NorbemexListViewAdapter(this, lvHistory,
				historyItemList);
		lvHistory.setInset(false);
		lvHistory.setAdapter(adapterHistory);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtDesc.setText(Html.fromHtml(sMiscText));
		// dialog
		tipDialog = new DialogUtil.TipDialog(this);
		// OK only dismisses, because the dialog is reused for the empty-history notice in
		// onPostExecute.
		tipDialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		// Start in the loading state; showCacheContent or onPostExecute later switches to the
		// content or error view.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		lyContent.setVisibility(View.GONE);

		showCacheContent();
	}

	// show cached content first, then refresh from the network
	private void showCacheContent() {
		// Cached files are used only when the general and template-attr files exist and every
		// '|'-separated template data path exists; otherwise the loading view stays until the task
		// finishes.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// only show the first template data
				if (sTemplateDataPath.split("\\|").length > 0) {
					historyDataList = NorbemexFileUtil
							.readExchangeHistoryCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadHistoryDataInfo();
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				lyContent.setVisibility(View.VISIBLE);
			}
		}
		// The task starts whether or not cached content was shown, so cached data is replaced by
		// the query result when it arrives.
		queryTask = new QueryExchangeHistoryTask();
		queryTask.execute();
	}

	/**
	 * Runs the query off the UI thread. A task stopped with cancel(true) gets onCancelled instead
	 * of onPostExecute, and the isCancelled checks stop it before it parses or stores further
	 * results.
	 */
	private class QueryExchangeHistoryTask extends
			AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// Visible content means this is a background refresh, so progress is shown as an
			// animated refresh button instead of the full-screen loading view; the button stays
			// disabled until onPostExecute.
			if (!this.isCancelled()) {
				btnRefresh.setEnabled(false);
				if (lyContent.getVisibility() == View.VISIBLE) {
					btnRefresh
							.setBackgroundDrawable(getResources().getDrawable(
									R.anim.small_load_anim));
					btnRefresh.setImageDrawable(null);
					adLoading = (AnimationDrawable) btnRefresh.getBackground();
					adLoading.start();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			// With no cached entry, query the server; with one, reuse its files if they all still
			// exist, otherwise drop the entry and query as in the first branch.
			if (!SQLiteDBUtil.getInstance(ExchangeHistory.this)
					.requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						ExchangeHistory.this, request.getTransCode(),
						request.getAction());
				// An empty service URL skips the post and leaves sResponse empty.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							ExchangeHistory.this, sServiceUrl,
							request.toXMLString(ExchangeHistory.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// A non-empty redirect URL is saved for this trans code and action, and the
					// request is posted once more to it; a redirect in that second answer is not
					// followed.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ExchangeHistory.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								ExchangeHistory.this, sServiceUrl,
								request.toXMLString(ExchangeHistory.this));
					}
				}
				if (this.isCancelled()) {
					return false;
				}
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the task reports failure.
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null
						&& !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (this.isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(
						ExchangeHistory.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						ExchangeHistory.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						ExchangeHistory.this).getTemplateDataPath(request);
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil
								.fileListIsExists(sTemplateDataPath
										.split("\\|"))) {
					// Setting bCacheFile here keeps loadGeneralInfo from registering the cache
					// duration again for files that are already cached.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The entry points at missing files, so it is deleted before fresh ones are
					// fetched.
					SQLiteDBUtil.getInstance(ExchangeHistory.this)
							.delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							ExchangeHistory.this, request.getTransCode(),
							request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil
								.getPostResponse(ExchangeHistory.this,
										sServiceUrl,
										request.toXMLString(ExchangeHistory.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(ExchangeHistory.this,
									request.getTransCode(),
									request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(
									ExchangeHistory.this, sServiceUrl,
									request.toXMLString(ExchangeHistory.this));
						}
					}
					if (this.isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			if (this.isCancelled()) {
				return false;
			}
			// Parsing happens here, off the UI thread, so onPostExecute only binds results; as in
			// showCacheContent, only the first template data file is read.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// only show the first template data
				if (sTemplateDataPath.split("\\|").length > 0) {
					historyDataList = NorbemexFileUtil
							.readExchangeHistoryCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				// The animation exists only if onPreExecute started it, that is, when content was
				// already visible.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);

				// pop msg
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(ExchangeHistory.this,
							response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				if (result) {
					loadGeneralInfo();
					loadHistoryDataInfo();
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					lyContent.setVisibility(View.VISIBLE);
					// An empty history still shows the empty list and adds a notice dialog on top.
					if (historyDataList.size() <= 0) {
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("您还没有兑过奖哦");
						tipDialog.show();
					}
				} else {
					// On failure, content already on screen from the cache or an earlier load is
					// kept; the error view with its Reload button replaces only the loading view.
					if (lyContent.getVisibility() != View.VISIBLE) {
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.VISIBLE);
						lyContent.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private boolean downloadCsvFile() {
		// One UUID names all files of a download, keeping them together and apart from earlier
		// downloads. Example: with UUID u and two template data URLs, the names are
		// template_data_u1.csv and template_data_u2.csv, and sTemplateDataPath becomes
		// <cache>template_data_u1.csv|<cache>template_data_u2.csv.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true, so an empty template data list counts as success; the loop below stops at
		// the first file that fails.
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(ExchangeHistory.this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(
				ExchangeHistory.this, response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(ExchangeHistory.this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The paths are recorded under the UUID even when a download failed; only the returned
		// value tells the caller whether all files arrived.
		SQLiteDBUtil.getInstance(ExchangeHistory.this).addRequestTemp(sUID,
				request, sGeneralPath, sTemplateAttrPath,
				sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}

	/**
	 * Reads the cache settings from the key/value rows of the general CSV; when a key repeats, the
	 * last row wins.
	 */
	private void loadGeneralInfo() {
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalInfo = generalList.get(i);
			if (generalInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalInfo.getValue();
			} else if (generalInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalInfo.getValue();
			}
		}

		// Registers a duration only when the CSV gives one and this load is not already cached.
		// Integer.parseInt throws NumberFormatException on a non-numeric value. Example: 3 with
		// the day unit gives 3*24*60*60 = 259200; any other unit keeps the number as written.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60; // days->seconds
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	/**
	 * Rebuilds the adapter rows from historyDataList, mapping icon, title and subtitle to the keys
	 * icon, text and value2; clearing first keeps a cache load followed by a network load from
	 * showing rows twice.
	 */
	private void loadHistoryDataInfo() {
		historyItemList.clear();
		for (int i = 0; i < historyDataList.size(); i++) {
			ExchangeHistoryCsvInfo rankCsvInfo = historyDataList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("icon", rankCsvInfo.getIcon());
			hmItem.put("text", rankCsvInfo.getTitle());
			hmItem.put("value2", rankCsvInfo.getSubTitle());
			historyItemList.add(hmItem);
		}
		adapterHistory.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack: {
			finish();
			break;
		}
		// Refresh and Reload act the same: show the loading view only when no content is shown,
		// delete this request's cache entry, cancel a running task and start a new one.
		case R.id.btnRefresh: {
			if (lyContent.getVisibility() != View.VISIBLE) {
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				lyContent.setVisibility(View.GONE);
			}
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (queryTask != null
					&& queryTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(true) also interrupts the worker thread; the old task's isCancelled
				// checks keep it from finishing, and its onPostExecute is not called.
				queryTask.cancel(true);
			}
			queryTask = new QueryExchangeHistoryTask();
			queryTask.execute();
			break;
		}
		case R.id.btnReload: {
			if (lyContent.getVisibility() != View.VISIBLE) {
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				lyContent.setVisibility(View.GONE);
			}
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (queryTask != null
					&& queryTask.getStatus() == AsyncTask.Status.RUNNING) {
				queryTask.cancel(true);
			}
			queryTask = new QueryExchangeHistoryTask();
			queryTask.execute();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish, which also deregisters the activity.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here means a query that ends after destruction gets onCancelled instead of
		// onPostExecute, so it does not touch this activity's views.
		if (queryTask != null
				&& queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The activity is deregistered here and in onDestroy, matching the registration in
		// onCreate. Both back paths route through finish.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
