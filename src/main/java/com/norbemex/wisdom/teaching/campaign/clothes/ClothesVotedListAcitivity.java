/*
 * Shows a ranked list of garments for a voting campaign, loaded through a ui_show request whose
 * server reply names CSV files to fetch. A filter, search, pull-to-refresh or return from the
 * detail screen first writes sCommand, sAction and sParameter into request. Then a background task
 * posts the request, follows one redirect URL if given, downloads the general, template-attribute
 * and template-data CSVs into a cache folder, records them in SQLite and parses them. Back on the
 * UI thread, loadGeneralInfo, loadTemplateAttrInfo and loadClothesRankDataInfo apply, in that
 * order, the cache duration, page texts and the load-more request, and the new rows. The flags
 * isHeadFresh, isFootFresh and isSearchFresh are shared by the callbacks and tasks and decide
 * whether rows replace or extend ClothesRankingListBackUp. Each new load first cancels a running
 * load so that only one task writes the shared fields.
 */
package com.norbemex.wisdom.teaching.campaign.clothes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ClothesRankListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowListMoreRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is its own listener for button clicks, row taps, pull-to-refresh at both ends, and
 * completion or failure of the background-image download.
 */
public class ClothesVotedListAcitivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		NorbemexRefreshListView.OnRefreshListener,
		ImageDownloader.OnDownloadCompleteListener,
		ImageDownloader.OnDownloadFailedListener {

	/**
	 * The current list query. Its command, action and parameter are rewritten from sCommand,
	 * sAction and sParameter before each reload, and it also serves as the key for the SQLite
	 * cache lookups.
	 */
	private UIShowRequest request;
	/**
	 * Filled only by loadTemplateAttrInfo from the drag_before_* keys, so loading more works only
	 * after one page has been loaded successfully.
	 */
	private UIShowListMoreRequest requestDragBefore;
	/**
	 * Both task handles are kept so that a new load can cancel a running one before starting.
	 */
	private LoadingRefreshTask refreshTask;
	private LoadingMoreTask loadingMore;
	/**
	 * The last parsed server reply. It is written on background threads and read by
	 * downloadCsvFile right after.
	 */
	private UIShowResponse response;

	private ImageButton btnBack;
	private ImageView btnSearch, clothesBgImageView;
	private AnimationDrawable adLoading;
	private NorbemexRefreshListView clothesVoteListView;
	private TextView styleText, genderText, clothesVoteSubtitleText;
	private RelativeLayout choiceStyleView;
	private EditText clothesSearchEdit;
	private TextView clothesTitle;
	private ImageDownloader imageDownloader;
	/**
	 * These three strings are copied into request again inside doInBackground, so changes made
	 * before a task runs reach the request.
	 */
	private String sCommand;
	private String sAction;
	private String sParameter;
	private ClothesVotedChoiceArea choiceArea;
	private WeiKeListAdapter adapter;

	/**
	 * Key/value rows from the general CSV. Only the cache-duration and duration-unit keys are
	 * used.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Rows parsed from the first template-data file of the latest load only.
	 */
	private ArrayList<ClothesRankListCsvInfo> ClothesRankingList;
	/**
	 * The rows on screen, built up across pages. The adapter holds this same list instance, so any
	 * change here shows after notifyDataSetChanged.
	 */
	private ArrayList<ClothesRankListCsvInfo> ClothesRankingListBackUp;

	private NorbemexLoadCommonView loadView;

	/**
	 * When this holds "Y", a load-more replaces the shown rows instead of appending to them.
	 */
	private String refresh_all;

	/**
	 * True when the data came from an existing cache record or its duration has already been
	 * stored. It stops loadGeneralInfo from storing the duration again.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult = false;
	/**
	 * In seconds. downloadCsvFile stores the value left by the previous loadGeneralInfo call, or 0
	 * if none has run yet.
	 */
	private int nCacheDuration;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * One or more cache paths joined by '|', one for each template-data CSV.
	 */
	private String sTemplateDataPath = "";

	private boolean isFootFresh = false;
	private boolean isHeadFresh = false;
	private boolean isSearchFresh = false;
	/**
	 * The row to scroll to after a load-more. It is set to the row count before loading, and to 1
	 * after a head or search refresh.
	 */
	private int oldPoistion = 0;
	private String mstyleCode = "";
	private String mgenderCode = "";
	/**
	 * "" means the list is filtered by gender and style. "null" means a search with empty text.
	 * Any other value is the search text that refreshes repeat.
	 */
	private String searchContent = "";

	/**
	 * Compared in onDownloadComplete so that only the current background image is applied.
	 */
	private String clothesVoteBgImageUrl = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clothes_vote_list_layout);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		clothesBgImageView = (ImageView) findViewById(R.id.clothes_bg_image);

		choiceStyleView = (RelativeLayout) findViewById(R.id.choice_area);
		choiceStyleView.setOnClickListener(this);
		clothesVoteListView = (NorbemexRefreshListView) findViewById(R.id.clothesListView);
		// and set the listener to listen to the refresh
		clothesVoteListView.setOnRefreshListener(this);
		clothesVoteListView.setHeadRefreshEnable(true);
		clothesVoteListView.setOnItemClickListener(this);

		styleText = (TextView) findViewById(R.id.style_text);
		genderText = (TextView) findViewById(R.id.gender_text);

		clothesSearchEdit = (EditText) findViewById(R.id.clothes_search);
		clothesTitle = (TextView) findViewById(R.id.clothes_title);

		clothesVoteSubtitleText = (TextView) findViewById(R.id.style_subtitle);
		styleText.setText("风格");
		genderText.setText("性别");

		// The empty gender and style values ask for the unfiltered list on the first load.
		sCommand = "ui_show";
		sAction = "gdc_garment_list";
		sParameter = "gender=" + "&" + "style=";

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		ClothesRankingListBackUp = new ArrayList<ClothesRankListCsvInfo>();

		requestDragBefore = new UIShowListMoreRequest();
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);

		choiceArea = new ClothesVotedChoiceArea(this);
		choiceArea
				.setClothesVoteTextSelectedListener(new ClothesVotedChoiceArea.OnClothesVoteTextSelectedListener() {

					@Override
					public void onClothoesStyleTextSelected(String styleCode) {
						// Picking a style or gender only updates the label. The list reloads only
						// when the confirm button is pressed.
						styleText.setText(styleCode);
					}

					@Override
					public void onClothesGenderCodeTextSelected(String gendeCode) {
						genderText.setText(gendeCode);
					}

					@Override
					public void onConfirmButtonOnClicked(String styleCode,
							String gendeCode) {
						// The chosen codes are kept so later head refreshes reuse them. For
						// example, style "A" and gender "M" give the parameter
						// "&gender=M&style=A".
						mgenderCode = gendeCode;
						mstyleCode = styleCode;
						sCommand = "ui_show";
						sAction = "gdc_garment_list";
						sParameter = "&" + "gender=" + gendeCode + "&"
								+ "style=" + styleCode;
						request.setCommand(sCommand);
						request.setAction(sAction);
						request.setParameter(sParameter);

						// Running loads are cancelled so their results cannot overwrite the newly
						// filtered list.
						if (refreshTask != null
								&& refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
							refreshTask.cancel(true);
						}

						if (loadingMore != null
								&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
							loadingMore.cancel(true);
						}
						// isSearchFresh makes loadClothesRankDataInfo clear the rows and hide the
						// keyboard. Clearing searchContent puts refreshes back into filter mode.
						isSearchFresh = true;
						searchContent = "";
						refreshTask = new LoadingRefreshTask(false, true);
						refreshTask.execute();
					}
				});

		// Any cached list is applied synchronously before the adapter below is created. Both
		// adapters wrap the same backup list, so nothing applied is lost.
		showCacheContent();
		adapter = new WeiKeListAdapter(ClothesRankingListBackUp);
		clothesVoteListView.setAdapter(adapter);
		// The loading view is anchored to the search button and starts at 50 percent.
		loadView = new NorbemexLoadCommonView(ClothesVotedListAcitivity.this,
				btnSearch);
		loadView.setInitialPercent(50);
	}

	// 实现OnItemClickListener接口
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int position,
			long arg3) {
		// Rows are read at position - 1, so position 0 of the refresh list is taken to be its
		// header. Request code 1 is matched in onActivityResult, which reloads the list when the
		// detail screen returns RESULT_OK.
		Intent intent = new Intent();
		intent.setClass(this, ClothesVotedDetailActivity.class);
		intent.putExtra("CLOTHES_IMG", ClothesRankingListBackUp.get(
				position - 1).getClothesImageUrl());
		intent.putExtra("CLOTHES_RANK", ClothesRankingListBackUp.get(
				position - 1).getColthesRankNum());
		intent.putExtra("CLOTHES_TOTAL_VOTE", ClothesRankingListBackUp.get(
				position - 1).getCothesTotalVotes());
		intent.putExtra("CLOTHES_DESC", ClothesRankingListBackUp.get(
				position - 1).getClothesDesc());
		intent.putExtra("CLOTHES_HAD_VOTED", ClothesRankingListBackUp.get(
				position - 1).getClothesHadVoted());
		intent.putExtra("CLOTHES_MY_VOTE", ClothesRankingListBackUp.get(
				position - 1).getColthesMyVoted());
		intent.putExtra("CLOTHES_LESSONUID", ClothesRankingListBackUp.get(
				position - 1).getGarmentUid());

		intent.putExtra("CLOTHES_VIDEO_URL", ClothesRankingListBackUp.get(
				position - 1).getClothesVideoUrl());

		intent.putExtra("CLOTHES_IS_VOTEABLE", ClothesRankingListBackUp.get(
				position - 1).getClothesVoteAble());
		intent.putExtra("CLOTHES_SEX", ClothesRankingListBackUp.get(
				position - 1).getColthesSex());

		intent.putExtra("CLOTHES_STYLE", ClothesRankingListBackUp.get(
				position - 1).getColthesStyle());

		intent.putExtra("CLOTHES_TITLE", ClothesRankingListBackUp.get(
				position - 1).getClothesCode());
		startActivityForResult(intent, 1);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSearch:
			// The search builds a ranked query with rank_view=Y and blank gender and style,
			// whatever filter was chosen before.
			searchContent = clothesSearchEdit.getText().toString();
			sCommand = "ui_show";
			sAction = "gdc_garment_list";
			sParameter = "search_text=" + searchContent + "&" + "rank_view=Y"
					+ "&" + "gender=" + "&" + "style=";
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			isSearchFresh = true;
			// Empty text is turned into the "null" marker only after sParameter is built, so this
			// query still sends an empty search_text. Later refreshes then repeat an empty search
			// instead of falling back to the filter.
			if (searchContent.equals("")) {
				searchContent = "null";
			}

			// The refresh task is cancelled without interrupting it, so its blocking network call
			// may finish. Its isCancelled checks still drop the result.
			if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
				refreshTask.cancel(false);
			}
			if (loadingMore != null
					&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
				loadingMore.cancel(true);
			}
			refreshTask = new LoadingRefreshTask(false, true);
			refreshTask.execute();
			break;
		case R.id.choice_area:
			// Starts loading the style and gender options whose callbacks were set up in onCreate.
			choiceArea.startLoadData();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads any cached CSVs on the UI thread first, then always starts LoadingCacheTask to check
	 * the cache or fetch fresh data in the background.
	 */
	private void showCacheContent() {
		if (SQLiteDBUtil.getInstance(ClothesVotedListAcitivity.this)
				.requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(
					ClothesVotedListAcitivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(
					ClothesVotedListAcitivity.this).getTemplateAttrPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(
					ClothesVotedListAcitivity.this).getTemplateDataPath(request);
			// The cached list is shown only when the general and attribute files exist and every
			// '|'-separated data path exists too.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				// Only the first template-data file is read, even when more than one is listed.
				if (sTemplateDataPath.split("\\|").length > 0) {

					ClothesRankingList = NorbemexFileUtil
							.readClothesRankCsvInfo(sTemplateDataPath
									.split("\\|")[0]);

				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadClothesRankDataInfo();
			}
		}
		// The task gets isRefreshing false, so the search button shows the loading animation while
		// it runs.
		LoadingCacheTask loadingCacheTask = new LoadingCacheTask(false, false);
		loadingCacheTask.execute();
	}

	/**
	 * Uses the SQLite cache record when its files are all present. Otherwise it fetches from the
	 * server and caches the result, then hands the parsed lists to the UI thread.
	 */
	private class LoadingCacheTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * When true, the search-button spinner is neither started nor reset by this task. The
		 * constructor's second argument is not stored.
		 */
		public boolean isRefreshing = false;

		public LoadingCacheTask(boolean isRefreshing, boolean isSearchFresh) {
			this.isRefreshing = isRefreshing;
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				if (!isRefreshing) {
					// The search button is disabled and shows an animation while loading, and
					// adLoading keeps the animation so the finishing callbacks can stop it.
					btnSearch.setEnabled(false);
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.anim.small_load_anim));
					btnSearch.setImageDrawable(null);
					adLoading = (AnimationDrawable) btnSearch.getBackground();
					adLoading.start();
				}

			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// The flags are reset because several tasks share them. The request is reloaded from
			// the fields because they may have changed since the task was created.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			if (!SQLiteDBUtil
					.getInstance(ClothesVotedListAcitivity.this)
					.requestAlreadyCache(request, false, true)) {
				// The service URL is looked up by trans code and action. If it is empty, no post
				// is made and an empty reply is parsed, so bDownloadResult stays false.
				String sRedirectUrl = NetworkUtil.getServiceUrl(
						ClothesVotedListAcitivity.this,
						request.getTransCode(), request.getAction());
				String sResponse = "";
				if (!sRedirectUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							ClothesVotedListAcitivity.this, sRedirectUrl,
							request.toXMLString(ClothesVotedListAcitivity.this));
					// If the reply carries a redirect URL, it is saved for this trans code and
					// action and the request is posted once more. Only one redirect is followed.
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sRedirectUrl = baseRresponse.getRedirectUrl();
						NetworkUtil
								.setServiceUrl(
										ClothesVotedListAcitivity.this,
										request.getTransCode(),
										request.getAction(), sRedirectUrl);
						sResponse = NetworkUtil
								.getPostResponse(
										ClothesVotedListAcitivity.this,
										sRedirectUrl,
										request.toXMLString(ClothesVotedListAcitivity.this));
					}
				}
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// CSVs are downloaded only when the reply names a general CSV. Otherwise the task
				// reports failure.
				if (response != null
						&& !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}

			} else if (SQLiteDBUtil
					.getInstance(ClothesVotedListAcitivity.this)
					.requestAlreadyCache(request, false, true)) {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(
						ClothesVotedListAcitivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil
						.getInstance(ClothesVotedListAcitivity.this)
						.getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil
						.getInstance(ClothesVotedListAcitivity.this)
						.getTemplateDataPath(request);

				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// All cached files are present, so nothing is fetched. Setting bCacheFile
					// keeps loadGeneralInfo from storing the cache duration again.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// A record whose files are gone is deleted and the data is fetched again, the
					// same way as the uncached branch.
					SQLiteDBUtil.getInstance(ClothesVotedListAcitivity.this)
							.delRequestCache(request);
					String sRedirectUrl = NetworkUtil.getServiceUrl(
							ClothesVotedListAcitivity.this,
							request.getTransCode(), request.getAction());

					String sResponse = "";
					if (!sRedirectUrl.equals("")) {
						sResponse = NetworkUtil
								.getPostResponse(
										ClothesVotedListAcitivity.this,
										sRedirectUrl,
										request.toXMLString(ClothesVotedListAcitivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sRedirectUrl = baseRresponse.getRedirectUrl();
							NetworkUtil
									.setServiceUrl(
											ClothesVotedListAcitivity.this,
											request.getTransCode(),
											request.getAction(), sRedirectUrl);
							sResponse = NetworkUtil
									.getPostResponse(
											ClothesVotedListAcitivity.this,
											sRedirectUrl,
											request.toXMLString(ClothesVotedListAcitivity.this));
						}
					}
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			if (isCancelled()) {
				return false;
			} else {
				// The CSVs are parsed here on the background thread, so onPostExecute only has to
				// update views.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {

						ClothesRankingList = NorbemexFileUtil
								.readClothesRankCsvInfo(sTemplateDataPath
										.split("\\|")[0]);

					}
				}
				return bDownloadResult;
			}
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(Boolean bResult) {
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnSearch
							.setImageDrawable(getResources().getDrawable(
									R.drawable.weike_search));
					btnSearch.setEnabled(true);
				}
				if (bResult) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadClothesRankDataInfo();
				} else {
					isFootFresh = false;
					isHeadFresh = false;
					isSearchFresh = false;
					loadView.setNetWorkException();
					clothesVoteListView.hideFootView();
					clothesSearchEdit.setText("");
				}
			}
		}

		@Override
		protected void onCancelled() {
			// The button is reset only when this task started the spinner. A cancelled task gets
			// this call instead of onPostExecute.
			if (adLoading != null && !isRefreshing) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(
						R.drawable.weike_search));
				btnSearch.setEnabled(true);
				isFootFresh = false;
				isHeadFresh = false;
				isSearchFresh = false;
				clothesSearchEdit.setText("");
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// After the detail screen returns OK, for example after a vote, the list is reloaded in
		// the mode stored in searchContent. Text "red" gives "search_text=red&rank_view=Y", and
		// "null" gives an empty search_text.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (searchContent.equals("")) {

				sCommand = "ui_show";
				sAction = "gdc_garment_list";
				sParameter = "gender=" + mgenderCode + "&" + "style="
						+ mstyleCode;

			} else if (searchContent.equals("null")) {
				sCommand = "ui_show";
				sAction = "gdc_garment_list";
				sParameter = "search_text=" + "&" + "rank_view=Y";
			} else {
				sCommand = "ui_show";
				sAction = "gdc_garment_list";
				sParameter = "search_text=" + searchContent + "&"
						+ "rank_view=Y";
			}
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			isHeadFresh = true;
			if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
				refreshTask.cancel(true);
			}
			if (loadingMore != null
					&& loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
				loadingMore.cancel(true);
			}
			// isRefreshing true means no spinner on the search button. isHeadFresh makes the rows
			// replace the old ones.
			refreshTask = new LoadingRefreshTask(true, false);
			refreshTask.execute();
		}
	}

	/**
	 * Runs on a background thread and reads the shared response. One random UUID names every file.
	 * With UUID U and two data CSVs, sTemplateDataPath becomes cache + "template_data_U1.csv|" +
	 * cache + "template_data_U2.csv".
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}

		}

		// All three file groups are downloaded before the result is judged. The data loop stops at
		// the first failed file.
		boolean bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response
					.getTemplateDataCsvList().get(i), ConstantUtil
					.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The SQLite record is added whatever the download results were. The method returns true
		// only when every file downloaded.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}

	/**
	 * Defaults to 14 days, which is 14 × 24 × 60 × 60 = 1,209,600 seconds. If a key appears twice,
	 * the last value wins.
	 */
	private void loadGeneralInfo() {
		nCacheDuration = 14 * 24 * 60 * 60;
		GeneralCsvInfo generalCsvInfo;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			generalCsvInfo = generalList.get(i);
			if (generalCsvInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalCsvInfo.getValue();
			}
		}
		// The duration is parsed with Integer.parseInt, so a non-numeric value throws
		// NumberFormatException. With value "3" and unit "天" (day), it becomes 3 × 86,400 =
		// 259,200 seconds. Any other unit keeps the number as given.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	/**
	 * Applies page settings from the attribute CSV. The drag_before_* keys set up the load-more
	 * request, and other keys set the title, the voting-time subtitle and the campaign background
	 * image. The "标题" key is matched but ignored.
	 */
	private void loadTemplateAttrInfo() {
		TemplateAttrCsvInfo templateAttrCsvInfo;
		for (int i = 0; i < templateAttrList.size(); i++) {
			templateAttrCsvInfo = templateAttrList.get(i);
			if (templateAttrCsvInfo.getKey().equals("refresh_all")) {
				refresh_all = templateAttrCsvInfo.getValue();
			} else if (templateAttrCsvInfo.getKey().equals("drag_before_cmd")) {
				requestDragBefore.setCommand(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals(
					"drag_before_action")) {
				requestDragBefore.setAction(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals(
					"drag_before_action_parameter")) {
				requestDragBefore.setParameter(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals("标题")) {

			} else if (templateAttrCsvInfo.getKey().equals("当前赛程名称")) {
				clothesTitle.setText(templateAttrCsvInfo.getValue());

			} else if (templateAttrCsvInfo.getKey().equals("投票时间")) {
				clothesVoteSubtitleText.setText(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals("活动图片")) {
				clothesVoteBgImageUrl = templateAttrCsvInfo.getValue();
				if (!clothesVoteBgImageUrl.equals("")) {
					// The URL is stored on the view and in clothesVoteBgImageUrl. If no cached
					// drawable is returned, the view stays as it is here, and onDownloadComplete
					// sets it if the downloader later reports this URL.
					clothesBgImageView.setTag(clothesVoteBgImageUrl);
					Drawable drawable = imageDownloader
							.getImageDrawable(clothesVoteBgImageUrl);

					if (drawable != null) {
						clothesBgImageView.setImageDrawable(drawable);
					}
				}
			}
		}
	}

	/**
	 * Merges the latest page into the shown rows according to the refresh flags, then clears the
	 * flags on every path except an empty search.
	 */
	@SuppressLint("NewApi")
	private void loadClothesRankDataInfo() {
		if (isFootFresh) {
			// With refresh_all "Y", a load-more clears the old rows before the new page is added.
			if (refresh_all.equals("Y")) {
				ClothesRankingListBackUp.clear();
			}
			clothesVoteListView.footRefreshFinish();
		}
		// Head and search refreshes always replace the rows and reset the scroll target to 1.
		if (isHeadFresh) {
			oldPoistion = 1;
			ClothesRankingListBackUp.clear();
			clothesVoteListView.headRefreshFinish();
		}
		if (isSearchFresh) {
			oldPoistion = 1;
			// The search box may have focus, so the keyboard is hidden before the list is rebuilt.
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			clothesSearchEdit.setText("");
			ClothesRankingListBackUp.clear();
		}

		// An empty page on load-more means the end of the list. The footer is hidden and a toast
		// saying everything is loaded is shown.
		if (ClothesRankingList.size() == 0 && isFootFresh) {
			isFootFresh = false;
			isHeadFresh = false;
			isSearchFresh = false;
			clothesVoteListView.hideFootView();
			Toast.makeText(getApplicationContext(), "已经加载完了",
					Toast.LENGTH_LONG).show();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		} else if (ClothesRankingList.size() == 0 && isSearchFresh) {
			clothesVoteListView.hideFootView();
			Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG)
					.show();
			loadView.setSourceException();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {

			clothesVoteListView.showFootView();

			if (ClothesRankingList != null) {
				for (int i = 0; i < ClothesRankingList.size(); i++) {

					ClothesRankingListBackUp.add(ClothesRankingList.get(i));

				}
			}

			// A fresh adapter is built on the same list each time, which also creates a new
			// ImageDownloader.
			adapter = new WeiKeListAdapter(ClothesRankingListBackUp);
			clothesVoteListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// With 20 rows shown, onFootRefreshing set oldPoistion to 20. Counting the header at
			// position 0, that is the last old row, so the view stays where the user was.
			if (isFootFresh) {
				clothesVoteListView.setSelection(oldPoistion);
			}
			loadView.hideView();

			isHeadFresh = false;
			isFootFresh = false;
			isSearchFresh = false;

		}

	}

	/**
	 * Picks the parameter from searchContent the same way onActivityResult does, then reloads with
	 * the head-refresh flag set.
	 */
	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {
		if (searchContent.equals("")) {

			sCommand = "ui_show";
			sAction = "gdc_garment_list";
			sParameter = "gender=" + mgenderCode + "&" + "style=" + mstyleCode;

		} else if (searchContent.equals("null")) {
			sCommand = "ui_show";
			sAction = "gdc_garment_list";
			sParameter = "search_text=" + "&" + "rank_view=Y";
		} else {
			sCommand = "ui_show";
			sAction = "gdc_garment_list";
			sParameter = "search_text=" + searchContent + "&" + "rank_view=Y";
		}
		isHeadFresh = true;
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadingMore != null && loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
			loadingMore.cancel(true);
		}
		// isRefreshing true keeps the search-button spinner off during a pull-down refresh.
		refreshTask = new LoadingRefreshTask(true, false);
		refreshTask.execute();
	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {

		// The row count is saved before loading so that the view can return to it after the new
		// rows are appended.
		isFootFresh = true;
		oldPoistion = ClothesRankingListBackUp.size();
		if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadingMore != null && loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
			loadingMore.cancel(true);
		}
		// Load-more uses requestDragBefore, which is built from the last template attributes, not
		// from request.
		loadingMore = new LoadingMoreTask(true, false);
		loadingMore.execute();
	}

	/**
	 * Posts requestDragBefore with the same single-redirect handling, downloads and parses the
	 * page, then deletes the downloaded files. No cache lookup is done first.
	 */
	private class LoadingMoreTask extends AsyncTask<Object, Object, Boolean> {
		public boolean isRefreshing = false;

		public LoadingMoreTask(boolean isRefreshing, boolean isSearchFresh) {
			this.isRefreshing = isRefreshing;
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				if (!isRefreshing) {
					btnSearch.setEnabled(false);
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.anim.small_load_anim));
					btnSearch.setImageDrawable(null);
					adLoading = (AnimationDrawable) btnSearch.getBackground();
					adLoading.start();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			bCacheFile = false;
			bDownloadResult = false;
			String sRedirectUrl = NetworkUtil.getServiceUrl(
					ClothesVotedListAcitivity.this,
					requestDragBefore.getTransCode(),
					requestDragBefore.getAction());
			String sResponse = "";
			if (!sRedirectUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(
						ClothesVotedListAcitivity.this, sRedirectUrl,
						requestDragBefore.toXMLString(ClothesVotedListAcitivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sRedirectUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ClothesVotedListAcitivity.this,
							requestDragBefore.getTransCode(),
							requestDragBefore.getAction(), sRedirectUrl);
					sResponse = NetworkUtil.getPostResponse(
							ClothesVotedListAcitivity.this,
							sRedirectUrl,
							requestDragBefore.toXMLString(ClothesVotedListAcitivity.this));
				}
			}
			if (isCancelled()) {
				return false;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);

			if (response != null && !response.getGeneralCsv().equals("")) {

				bDownloadResult = downloadCsvFile();
			}

			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {

						ClothesRankingList = NorbemexFileUtil
								.readClothesRankCsvInfo(sTemplateDataPath
										.split("\\|")[0]);

						// The files are deleted right after parsing, so pages fetched this way are
						// not kept on disk. Their SQLite record from downloadCsvFile remains.
						NorbemexFileUtil.deleteFile(sGeneralPath);
						NorbemexFileUtil.deleteFile(sTemplateAttrPath);
						NorbemexFileUtil.deleteFile(sTemplateDataPath);
					}

				}
				return bDownloadResult;
			}
		}

		protected void onPostExecute(Boolean bResult) {
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnSearch
							.setImageDrawable(getResources().getDrawable(
									R.drawable.weike_search));
					btnSearch.setEnabled(true);
				}
				if (bResult) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadClothesRankDataInfo();
				} else {
					// On failure, a load-failed toast is shown, the flags are cleared and the
					// footer's refresh state is closed so the user can try again.
					Toast.makeText(ClothesVotedListAcitivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
					isFootFresh = false;
					isHeadFresh = false;
					isSearchFresh = false;
					clothesVoteListView.footRefreshFinish();
					clothesSearchEdit.setText("");
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null && !isRefreshing) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(
						R.drawable.weike_search));
				btnSearch.setEnabled(true);

				isFootFresh = false;
				isHeadFresh = false;
				isSearchFresh = false;
				clothesSearchEdit.setText("");
			}
		}
	}

	/**
	 * Always deletes the cache record for the current request before posting, so every result
	 * comes from the server. The downloaded files are deleted after parsing.
	 */
	private class LoadingRefreshTask extends AsyncTask<Object, Object, Boolean> {
		public boolean isRefreshing = false;

		public LoadingRefreshTask(boolean isRefreshing, boolean isSearchFresh) {
			this.isRefreshing = isRefreshing;
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				if (!isRefreshing) {
					btnSearch.setEnabled(false);
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.anim.small_load_anim));
					btnSearch.setImageDrawable(null);
					adLoading = (AnimationDrawable) btnSearch.getBackground();
					adLoading.start();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			SQLiteDBUtil.getInstance(ClothesVotedListAcitivity.this)
					.delRequestCache(request);

			String sRedirectUrl = NetworkUtil.getServiceUrl(
					ClothesVotedListAcitivity.this, request.getTransCode(),
					request.getAction());
			String sResponse = "";
			if (!sRedirectUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(
						ClothesVotedListAcitivity.this, sRedirectUrl,
						request.toXMLString(ClothesVotedListAcitivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sRedirectUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ClothesVotedListAcitivity.this,
							request.getTransCode(), request.getAction(),
							sRedirectUrl);
					sResponse = NetworkUtil
							.getPostResponse(ClothesVotedListAcitivity.this,
									sRedirectUrl,
									request.toXMLString(ClothesVotedListAcitivity.this));
				}
			}
			if (isCancelled()) {
				return false;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);

			if (response != null && !response.getGeneralCsv().equals("")) {

				bDownloadResult = downloadCsvFile();
			}

			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {

						ClothesRankingList = NorbemexFileUtil
								.readClothesRankCsvInfo(sTemplateDataPath
										.split("\\|")[0]);

						NorbemexFileUtil.deleteFile(sGeneralPath);
						NorbemexFileUtil.deleteFile(sTemplateAttrPath);
						NorbemexFileUtil.deleteFile(sTemplateDataPath);
					}

				}
				return bDownloadResult;
			}
		}

		protected void onPostExecute(Boolean bResult) {
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnSearch
							.setImageDrawable(getResources().getDrawable(
									R.drawable.weike_search));
					btnSearch.setEnabled(true);
				}
				if (bResult) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadClothesRankDataInfo();
				} else {
					// On failure, a load-failed toast and the network-error view are shown, and
					// the header's refresh state is closed.
					Toast.makeText(ClothesVotedListAcitivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
					loadView.setNetWorkException();
					isFootFresh = false;
					isHeadFresh = false;
					isSearchFresh = false;
					clothesVoteListView.headRefreshFinish();
					clothesSearchEdit.setText("");
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null && !isRefreshing) {
				adLoading.stop();
				adLoading = null;
				btnSearch.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnSearch.setImageDrawable(getResources().getDrawable(
						R.drawable.weike_search));
				btnSearch.setEnabled(true);

				isFootFresh = false;
				isHeadFresh = false;
				isSearchFresh = false;
				clothesSearchEdit.setText("");
			}
		}
	}

	/**
	 * Renders the rows of the list passed in, by reference. It has its own ImageDownloader whose
	 * completion callback updates matching rows that are visible.
	 */
	private class WeiKeListAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {
		private LayoutInflater mInflater;
		private ArrayList<ClothesRankListCsvInfo> mItemList;
		private ImageDownloader imageDownloader;

		public WeiKeListAdapter(ArrayList<ClothesRankListCsvInfo> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(ClothesVotedListAcitivity.this);
			imageDownloader = new ImageDownloader(
					ClothesVotedListAcitivity.this);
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

		private class ViewHolder {
			private TextView clothesCode;
			private TextView clothesStyle;
			private TextView clothesGender;
			private TextView weikeTotalVote;
			private ImageView clothesImg;
			private ImageView clothesLeftImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated once and their child views kept in a ViewHolder. Recycled
			// views reuse the holder from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.clothes_list_item,
						null, false);
				holder.clothesImg = (ImageView) convertView
						.findViewById(R.id.weike_img);
				holder.clothesLeftImage = (ImageView) convertView
						.findViewById(R.id.weike_list_left);
				holder.clothesCode = (TextView) convertView
						.findViewById(R.id.weiketitle);
				holder.clothesStyle = (TextView) convertView
						.findViewById(R.id.teracher_name);
				holder.clothesGender = (TextView) convertView
						.findViewById(R.id.weikeschool);
				holder.weikeTotalVote = (TextView) convertView
						.findViewById(R.id.weiketotalvote);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String imgUrl = mItemList.get(position).getIcon();

			String imgTeacherIcon = mItemList.get(position).getIcon();

			if (imgUrl.equals("")) {
				if (!imgTeacherIcon.equals("")) {
					holder.clothesImg.setTag(imgTeacherIcon);
					Drawable drawable = imageDownloader
							.getImageDrawable(imgTeacherIcon);
					if (drawable != null) {
						holder.clothesImg.setImageDrawable(drawable);
					} else {
						holder.clothesImg
								.setImageResource(R.drawable.clothes_default_img);
					}
				} else {
					holder.clothesImg
							.setImageResource(R.drawable.clothes_default_img);
				}
			} else {
				// Tagging the image view with its URL lets onDownloadComplete find it later. A
				// recycled view gets the new row's URL, so a late image for its old row does not
				// land on it.
				holder.clothesImg.setTag(imgUrl);
				Drawable drawable = imageDownloader.getImageDrawable(imgUrl);
				if (drawable != null) {
					holder.clothesImg.setImageDrawable(drawable);
				} else {
					holder.clothesImg
							.setImageResource(R.drawable.clothes_default_img);
				}
			}

			// Here position is the adapter index with no header. Rows 0 and 1 get the first and
			// second badges, and every later row gets the third badge.
			if (position == 0) {
				holder.clothesLeftImage
						.setBackgroundResource(R.drawable.weike_rank_first);
			} else if (position == 1) {
				holder.clothesLeftImage
						.setBackgroundResource(R.drawable.weike_rank_second);
			} else if (position >= 2) {
				holder.clothesLeftImage
						.setBackgroundResource(R.drawable.weike_rank_thrid);
			}
			holder.clothesCode.setText(mItemList.get(position).getClothesCode());
			holder.clothesStyle
					.setText(mItemList.get(position).getColthesStyle());
			holder.clothesGender.setText(mItemList.get(position).getColthesSex());
			// The vote count is shown with the suffix "票" (votes).
			holder.weikeTotalVote.setText(mItemList.get(position)
					.getCothesTotalVotes() + "票");
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {

			// Only rows visible now are searched. A row scrolled off screen picks up the image
			// from the downloader the next time getView runs.
			for (int i = 0; i < clothesVoteListView.getChildCount(); i++) {

				View imageView = clothesVoteListView.getChildAt(i)
						.findViewWithTag(url);
				if (imageView != null) {
					((ImageView) imageView).setImageDrawable(drawable);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the choice area's loading before the activity leaves.
		choiceArea.stopLoadData();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled with interrupt, so their isCancelled checks skip
		// onPostExecute and view updates after the activity is destroyed.
		if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadingMore != null && loadingMore.getStatus() == AsyncTask.Status.RUNNING) {
			loadingMore.cancel(true);
		}
		if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		choiceArea.stopLoadData();
		super.onDestroy();
	}

	/**
	 * A failed download leaves the background image as it was.
	 */
	@Override
	public void onDownloadFailed(String url) {
	}

	@Override
	public void onDownloadComplete(final String url, final Drawable drawable) {
		// The drawable is posted to the UI thread. It is applied only if the URL is still the
		// current background URL, so a late download for an older URL is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (url.equals(clothesVoteBgImageUrl)) {
					clothesBgImageView.setImageDrawable(drawable);
				}
			}
		});
	}

}
