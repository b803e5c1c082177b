/*
 * Shows one exam's class results in three tabs: score ranking, name ranking, and students who have
 * not answered. Each tab sets the action on one shared UIShowRequest and starts a
 * LoadDetailListTask. The task reuses CSV files recorded in the SQLite cache when they all exist;
 * otherwise it posts the request, follows one server redirect, and downloads fresh CSVs. Which
 * ListView is visible decides which list is read in the background and refilled on completion.
 * Tapping a row in either ranking list stores that row's parameter and opens a dialog whose
 * buttons pass it to the next screen.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TrainStudentAnswerDetailCsvInfo;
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
import com.norbemex.wisdom.teaching.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Activity that owns the three tabs, their adapters, the cached CSV paths and the single
 * background task that loads whichever tab is visible.
 */
public class TrainStudentAnswerDetail extends Activity implements View.OnClickListener {
	private ImageButton btnBack = null;
	private ImageButton btnRefresh = null;
	private TextView txtTitle = null;
	private Button btnScoreRanking = null;
	private Button btnNameRanking = null;
	private Button btnNotAnswer = null;
	private ListView lvScoreRanking = null;
	private ListView lvNameRanking = null;
	private ListView lvNotAnswer = null;
	private AnswerDetailListAdapter adapterScoreRanking = null;
	private AnswerDetailListAdapter adapterNameRanking = null;
	private AnswerDetailListAdapter adapterNotAnswer = null;
	/**
	 * Taken from the refresh button's background while loading; non-null means the animation is
	 * running, so onPostExecute or onCancelled restores the button only once.
	 */
	private AnimationDrawable adLoading = null;
	/**
	 * Backing lists handed to the adapters in onCreate; they are cleared and refilled in place so
	 * the adapters keep pointing at them.
	 */
	private ArrayList<HashMap<String, Object>> scoreRankingItemList = null;
	private ArrayList<HashMap<String, Object>> nameRankingItemList = null;
	private ArrayList<HashMap<String, Object>> notAnswerItemList = null;
	/**
	 * Row-action dialog; its button listeners read sParameter, so it is shown only after a row
	 * click has set that field.
	 */
	private DialogUtil.TrainTxtDialog dialog = null;
	
	/**
	 * One request object for all tabs: onClick changes its action per tab, and it is the key for
	 * every SQLite cache lookup, insert and delete.
	 */
	private UIShowRequest request = null;
	private UIShowResponse response = null;
	/**
	 * Parsed CSV contents; the task fills only the data list for the visible tab, and
	 * showCacheContent pre-fills scoreRankingList.
	 */
	private ArrayList<GeneralCsvInfo> generalList = null;
	private ArrayList<TrainStudentAnswerDetailCsvInfo> scoreRankingList = null;
	private ArrayList<TrainStudentAnswerDetailCsvInfo> nameRankingList = null;
	private ArrayList<TrainStudentAnswerDetailCsvInfo> notAnswerList = null;
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * '|'-joined list of template data CSV paths; only the first entry is ever parsed here.
	 */
	private String sTemplateDataPath = "";
	private String sTitle = "";
	private String sExamUid = "";
	/**
	 * Parameter of the most recently clicked ranking row, forwarded as the "parameter" extra by
	 * the dialog buttons.
	 */
	private String sParameter = "";
	/**
	 * Cache lifetime in seconds, computed by loadGeneralInfo.
	 */
	private int nCacheDuration = 0;
	
	/**
	 * True when the data came from already-cached files or the cache lifetime has been stored;
	 * loadGeneralInfo stores the lifetime only while this is false.
	 */
	private boolean bCacheFile = false;
	private boolean bDownloadResult = false;
	
	/**
	 * Latest started task; kept so refresh, tab changes and onDestroy can cancel it while it is
	 * running.
	 */
	private LoadDetailListTask task = null;
	
	/**
	 * Loads the current request's CSVs off the UI thread and then fills the visible tab;
	 * cancelling skips onPostExecute, so a stale result never lands in a new tab.
	 */
	private class LoadDetailListTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				// The background set just above is expected to be an animation drawable, so this
				// cast depends on small_load_anim being one.
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// These are activity fields that outlive each task, so they are reset before every
			// run.
			bCacheFile = false;
			bDownloadResult = false;
			
			// No usable cache entry for this request, so take the network path.
			if (!SQLiteDBUtil.getInstance(TrainStudentAnswerDetail.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(TrainStudentAnswerDetail.this,
						request.getTransCode(), request.getAction());
				
				// An empty service URL skips the post and leaves sResponse empty.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(TrainStudentAnswerDetail.this, sServiceUrl, request.toXMLString(TrainStudentAnswerDetail.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					
					// A non-empty redirect URL is saved for this trans code and action, and the
					// same request is posted once more to it.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(TrainStudentAnswerDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(TrainStudentAnswerDetail.this, sServiceUrl, request.toXMLString(TrainStudentAnswerDetail.this));
					}
				}
				
				// Checked after the slow network calls so a cancelled task does not parse or
				// download anything.
				if (isCancelled()) {
					return false;
				}
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				
				// Download only when the response names a general CSV; otherwise bDownloadResult
				// stays false and the lists keep what they show.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			else {
				if (isCancelled()) {
					return false;
				}
				
				// A cache entry exists, so read the file paths recorded for this request.
				sGeneralPath = SQLiteDBUtil.getInstance(TrainStudentAnswerDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(TrainStudentAnswerDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(TrainStudentAnswerDetail.this).getTemplateDataPath(request);
				
				// All recorded files must still be on disk: the general and attr files, and every
				// '|'-separated data file.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// Marking bCacheFile stops loadGeneralInfo from storing the cache lifetime
					// again for files that are already cached.
					bDownloadResult = true;
					bCacheFile = true;
				}
				else {
					// The entry points at missing files, so drop it and fetch again exactly as on
					// the uncached path.
					SQLiteDBUtil.getInstance(TrainStudentAnswerDetail.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(TrainStudentAnswerDetail.this,
							request.getTransCode(), request.getAction());
					
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(TrainStudentAnswerDetail.this, sServiceUrl, request.toXMLString(TrainStudentAnswerDetail.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(TrainStudentAnswerDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(TrainStudentAnswerDetail.this, sServiceUrl, request.toXMLString(TrainStudentAnswerDetail.this));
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
			
			// The paths read here were set either from the cache entry or by downloadCsvFile.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				
				if (sTemplateDataPath.split("\\|").length > 0) {
					// Only the first data file is parsed, into the list for whichever ListView is
					// visible, the same choice onPostExecute makes.
					if (lvScoreRanking.getVisibility() == View.VISIBLE) {
						scoreRankingList = NorbemexFileUtil.readTrainStudentAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
					else if (lvNameRanking.getVisibility() == View.VISIBLE) {
						nameRankingList = NorbemexFileUtil.readTrainStudentAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
					else {
						notAnswerList = NorbemexFileUtil.readTrainStudentAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
			}
			
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Runs only for tasks that were not cancelled.
			if (!isCancelled()) {
				
				// Put back the normal refresh icon and re-enable the button that onPreExecute
				// disabled.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				
				// On success, apply the cache lifetime first, then rebuild the visible tab's rows
				// from the list parsed in the background.
				if (result) {
					loadGeneralInfo();
					
					if (lvScoreRanking.getVisibility() == View.VISIBLE) {
						loadScoreRankingDataInfo();
					}
					else if (lvNameRanking.getVisibility() == View.VISIBLE) {
						loadNameRankingDataInfo();
					}
					else {
						loadNotAnswerDataInfo();
					}
				}
			}
		}

		/**
		 * Called instead of onPostExecute after cancel; it restores the refresh button and leaves
		 * every list unchanged.
		 */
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
	 * Remembers the tapped score-ranking row's parameter and shows the action dialog.
	 */
	private class ScoreRankingOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			sParameter = scoreRankingItemList.get(position).get("parameter").toString();
			dialog.show();
		}
		
	}
	
	/**
	 * Same as the score-ranking listener, but reads nameRankingItemList.
	 */
	private class NameRankingOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			sParameter = nameRankingItemList.get(position).get("parameter").toString();
			dialog.show();
		}
		
	}
	
	/**
	 * Shared adapter for all three lists; each instance wraps the list passed in and has its own
	 * ImageDownloader that reports back to this adapter.
	 */
	private class AnswerDetailListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {
		private LayoutInflater mInflater;
	    private ArrayList<HashMap<String, Object>> mItemList;
	    private ImageDownloader imageDownloader = null;
	    
	    public AnswerDetailListAdapter(ArrayList<HashMap<String, Object>> itemList) {
		   	mItemList = itemList;
		    mInflater = LayoutInflater.from(TrainStudentAnswerDetail.this);
		    imageDownloader = new ImageDownloader(TrainStudentAnswerDetail.this);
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
		 * Inflates a row and caches its views in a ViewHolder tag, or reuses a recycled row's
		 * holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			
			if (convertView == null) {
	    		convertView = mInflater.inflate(R.layout.train_answer_detail_listview_item, parent, false);
	    		vh = new ViewHolder();
	    		vh.imgItemIcon = (ImageView) convertView.findViewById(R.id.imgItemIcon);
	    		vh.txtItemPosition = (TextView) convertView.findViewById(R.id.txtItemPosition);
	    		vh.txtItemName = (TextView) convertView.findViewById(R.id.txtItemName);
	    		vh.txtItemScore = (TextView) convertView.findViewById(R.id.txtItemScore);
	    		vh.imgItemArrow = (ImageView) convertView.findViewById(R.id.imgItemArrow);
	    		convertView.setTag(vh);
	    	}
	    	else {
	    		vh = (ViewHolder) convertView.getTag();
	    	}
			
			// Each item map must hold icon_url, position, student_name, score and arrow; the load
			// methods put all five.
			String sIconUrl = (String) mItemList.get(position).get("icon_url");
			
			// An empty URL shows the default head icon.
			if (sIconUrl.equals("")) {
				vh.imgItemIcon.setImageResource(R.drawable.default_head_icon);
			}
			else {
				// Tagging the ImageView with its URL lets onDownloadComplete find it again with
				// findViewWithTag.
				vh.imgItemIcon.setTag(sIconUrl);
				// Whatever drawable the downloader returns now is shown; onDownloadComplete later
				// updates the views tagged with this URL.
				Drawable drawable = imageDownloader.getImageDrawable(sIconUrl);
				vh.imgItemIcon.setImageDrawable(drawable);
			}
			
			String sPosition = mItemList.get(position).get("position").toString();
			
			// An empty position or score hides that field; not-answered rows use empty strings for
			// both.
			if (sPosition.equals("")) {
				vh.txtItemPosition.setVisibility(View.GONE);
			}
			else {
				vh.txtItemPosition.setText(Html.fromHtml(sPosition));
				vh.txtItemPosition.setVisibility(View.VISIBLE);
			}
			
			String sStudentName = mItemList.get(position).get("student_name").toString();
			vh.txtItemName.setText(Html.fromHtml(sStudentName));
			String sScore = mItemList.get(position).get("score").toString();
			
			if (sScore.equals("")) {
				vh.txtItemScore.setVisibility(View.GONE);
			}
			else {
				vh.txtItemScore.setText(Html.fromHtml(sScore));
				vh.txtItemScore.setVisibility(View.VISIBLE);
			}
			
			// The map stores a Boolean, so its string form parses back to the same value.
			boolean bArrow = Boolean.parseBoolean(mItemList.get(position).get("arrow").toString());
			
			if (bArrow) {
				vh.imgItemArrow.setVisibility(View.VISIBLE);
			}
			else {
				vh.imgItemArrow.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Updates the icon in currently attached rows of the visible ListView whose tag equals the
		 * finished URL; rows not attached at that moment are not touched here.
		 */
		@Override
		public void onDownloadComplete(String imageUrl, Drawable drawable) {
			
			if (lvScoreRanking.getVisibility() == View.VISIBLE) {
				for (int i = 0; i < lvScoreRanking.getChildCount(); i++) {
					View imageView = lvScoreRanking.getChildAt(i).findViewWithTag(imageUrl);
					
					if (imageView != null) {
						((ImageView) imageView).setImageDrawable(drawable);
					}
				}
			}
			else if (lvNameRanking.getVisibility() == View.VISIBLE) {
				for (int i = 0; i < lvNameRanking.getChildCount(); i++) {
					View imageView = lvNameRanking.getChildAt(i).findViewWithTag(imageUrl);
					
					if (imageView != null) {
						((ImageView) imageView).setImageDrawable(drawable);
					}
				}
			}
			else {
				for (int i = 0; i < lvNotAnswer.getChildCount(); i++) {
					View imageView = lvNotAnswer.getChildAt(i).findViewWithTag(imageUrl);
					
					if (imageView != null) {
						((ImageView) imageView).setImageDrawable(drawable);
					}
				}
			}
		}
		
		/**
		 * Row view references kept in the row's tag to avoid repeated findViewById.
		 */
		private class ViewHolder {
			private ImageView imgItemIcon = null;
			private TextView txtItemPosition = null;
			private TextView txtItemName = null;
			private TextView txtItemScore = null;
			private ImageView imgItemArrow = null;
	    }
		
	}
	
	/**
	 * Registers the activity, builds the request from the intent's Title and ExamUid, wires the
	 * three lists and the dialog, and then shows cached content and starts loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_student_anwser_detail);
		
		Intent intent = getIntent();
		sTitle = intent.getStringExtra("Title");
		sExamUid = intent.getStringExtra("ExamUid");
		
		request = new UIShowRequest();
		// Starts on the score-ranking action, matching showCacheContent, which puts cached data
		// into scoreRankingList.
		request.setCommand("ui_show");
		request.setAction("txt_class_score_rank");
		request.setParameter("exam_uid=" + sExamUid);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(Html.fromHtml(sTitle));
		btnScoreRanking = (Button) findViewById(R.id.btnScoreRanking);
		btnScoreRanking.setOnClickListener(this);
		btnNameRanking = (Button) findViewById(R.id.btnNameRanking);
		btnNameRanking.setOnClickListener(this);
		btnNotAnswer = (Button) findViewById(R.id.btnNotAnswer);
		btnNotAnswer.setOnClickListener(this);
		
		lvScoreRanking = (ListView) findViewById(R.id.lvScoreRanking);
		lvScoreRanking.setOnItemClickListener(new ScoreRankingOnItemClickListener());
		scoreRankingItemList = new ArrayList<HashMap<String,Object>>();
		adapterScoreRanking = new AnswerDetailListAdapter(scoreRankingItemList);
		lvScoreRanking.setAdapter(adapterScoreRanking);
		
		lvNameRanking = (ListView) findViewById(R.id.lvNameRanking);
		lvNameRanking.setOnItemClickListener(new NameRankingOnItemClickListener());
		nameRankingItemList = new ArrayList<HashMap<String,Object>>();
		adapterNameRanking = new AnswerDetailListAdapter(nameRankingItemList);
		lvNameRanking.setAdapter(adapterNameRanking);
		
		// The not-answered list gets no item click listener; its rows also hide the arrow.
		lvNotAnswer = (ListView) findViewById(R.id.lvNotAnswer);
		notAnswerItemList = new ArrayList<HashMap<String,Object>>();
		adapterNotAnswer = new AnswerDetailListAdapter(notAnswerItemList);
		lvNotAnswer.setAdapter(adapterNotAnswer);
		
		// Each dialog button dismisses the dialog first, then opens its screen with the remembered
		// sParameter.
		dialog = new DialogUtil.TrainTxtDialog(this);
		dialog.setMyTrainResultClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent myExamResult = new Intent(TrainStudentAnswerDetail.this, MyExamResult.class);
				myExamResult.putExtra("parameter", sParameter);
				startActivity(myExamResult);
			}
		});
		dialog.setThemeResultClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent myExamThemeResult = new Intent(TrainStudentAnswerDetail.this, MyExamThemeResult.class);
				myExamThemeResult.putExtra("parameter", sParameter);
				startActivity(myExamThemeResult);
			}
		});
		dialog.setTrainExplainClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent knowledgeSummary = new Intent(TrainStudentAnswerDetail.this, KnowledgeSummary.class);
				knowledgeSummary.putExtra("parameter", sParameter);
				startActivity(knowledgeSummary);
			}
		});
		dialog.setCancelClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Must run after the adapters and request exist, since it reads the cache for request and
		// starts the task.
		showCacheContent();
	}
	
	/**
	 * If the cache entry exists and all its files are present, parses the general and first data
	 * CSVs and applies the cache lifetime; the score rows are filled only when the task completes.
	 * The task is started in every case.
	 */
	private void showCacheContent() {
		
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				
				if (sTemplateDataPath.split("\\|").length > 0) {
					scoreRankingList = NorbemexFileUtil.readTrainStudentAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				
				loadGeneralInfo();
			}
		}

		task = new LoadDetailListTask();
		task.execute();
	}
	
	/**
	 * Downloads the response's general, attr and data CSVs into the UI-show cache directory under
	 * names sharing one random UUID, and records them in SQLite. It sets the three path fields
	 * that doInBackground then reads, and returns true only when every download succeeds.
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		// With no data CSVs in the response, the array is empty, sTemplateDataPath stays "" and
		// the data result stays true.
		String sTemplateDataFileName[] = new String[response.getTemplateDataCsvList().size()];
		
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// sUID is a String, so the index is appended as text: for UUID U and two data files
			// the names are template_data_U1.csv and template_data_U2.csv, joined as
			// dir/template_data_U1.csv|dir/template_data_U2.csv.
			sTemplateDataFileName[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileName[i];
			
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		
		// Stops at the first failed data download; files after it are not fetched.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			boolean bTemplateData = NetworkUtil.downloadFile(this, (String) response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileName[i]);
			
			if (!bTemplateData) {
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The entry is recorded even when a download failed; the next load's file-existence check
		// then finds missing files and deletes the entry.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath,
				sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * Derives the cache lifetime from the general CSV. The default is 14 days, which is
	 * 14*24*60*60 = 1,209,600 seconds.
	 */
	private void loadGeneralInfo() {
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		// If a key appears more than once, the last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalInfo = generalList.get(i);
			
			if (generalInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalInfo.getValue();
			}
			else if (generalInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalInfo.getValue();
			}
		}
		
		// Stored only when the CSV gives a lifetime and the data did not come from the cache. A
		// value of "3" with unit 天 gives 3*86400 = 259,200 seconds; any other unit uses the number
		// as is. A non-numeric value makes parseInt throw.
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
	 * Rebuilds the score rows in place from scoreRankingList, appends 分 to each score, and marks
	 * rows with an arrow because they are clickable.
	 */
	private void loadScoreRankingDataInfo() {
		scoreRankingItemList.clear();
		
		for (int i = 0; i < scoreRankingList.size(); i++) {
			TrainStudentAnswerDetailCsvInfo detailCsvInfo = scoreRankingList.get(i);
			
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("icon_url", detailCsvInfo.getHeadIcon());
			hmItem.put("position", detailCsvInfo.getRankingPosition());
			hmItem.put("student_name", detailCsvInfo.getStudentName());
			hmItem.put("score", detailCsvInfo.getScore() + "分");
			hmItem.put("parameter", detailCsvInfo.getParameter());
			hmItem.put("arrow", true);
			scoreRankingItemList.add(hmItem);
		}
		
		adapterScoreRanking.notifyDataSetChanged();
	}
	
	/**
	 * Same row layout as the score ranking, built from nameRankingList.
	 */
	private void loadNameRankingDataInfo() {
		nameRankingItemList.clear();
		
		for (int i = 0; i < nameRankingList.size(); i++) {
			TrainStudentAnswerDetailCsvInfo detailCsvInfo = nameRankingList.get(i);
			
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("icon_url", detailCsvInfo.getHeadIcon());
			hmItem.put("position", detailCsvInfo.getRankingPosition());
			hmItem.put("student_name", detailCsvInfo.getStudentName());
			hmItem.put("score", detailCsvInfo.getScore() + "分");
			hmItem.put("parameter", detailCsvInfo.getParameter());
			hmItem.put("arrow", true);
			nameRankingItemList.add(hmItem);
		}
		
		adapterNameRanking.notifyDataSetChanged();
	}
	
	/**
	 * Not-answered rows carry only the icon and name; empty position, score and parameter hide
	 * those fields, and arrow false hides the arrow.
	 */
	private void loadNotAnswerDataInfo() {
		notAnswerItemList.clear();
		
		for (int i = 0; i < notAnswerList.size(); i++) {
			TrainStudentAnswerDetailCsvInfo detailCsvInfo = notAnswerList.get(i);
			
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("icon_url", detailCsvInfo.getHeadIcon());
			hmItem.put("position", "");
			hmItem.put("student_name", detailCsvInfo.getStudentName());
			hmItem.put("score", "");
			hmItem.put("parameter", "");
			hmItem.put("arrow", false);
			notAnswerItemList.add(hmItem);
		}
		
		adapterNotAnswer.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
				
			// Deleting the cache entry first sends the new task to the network path; a running
			// task is cancelled so only one loads at a time.
			case R.id.btnRefresh:
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				
				task = new LoadDetailListTask();
				task.execute();
				break;
				
			// Acts only when switching to a different tab: it recolours the buttons, swaps
			// visibility, changes the action and restarts the task. Visibility is set before
			// execute because the task reads it to pick the target list.
			case R.id.btnScoreRanking:
				
				if (lvScoreRanking.getVisibility() != View.VISIBLE) {
					btnScoreRanking.setBackgroundColor(getResources().getColor(R.color.blue_0597FD));
					btnScoreRanking.setTextColor(getResources().getColor(R.color.white_FFFFFF));
					btnNameRanking.setBackgroundColor(getResources().getColor(R.color.gray_C0C0C0));
					btnNameRanking.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					btnNotAnswer.setBackgroundColor(getResources().getColor(R.color.gray_C0C0C0));
					btnNotAnswer.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					lvScoreRanking.setVisibility(View.VISIBLE);
					lvNameRanking.setVisibility(View.GONE);
					lvNotAnswer.setVisibility(View.GONE);
					request.setAction("txt_class_score_rank");
					
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					
					task = new LoadDetailListTask();
					task.execute();
				}
				
				break;
				
			case R.id.btnNameRanking:
				
				if (lvNameRanking.getVisibility() != View.VISIBLE) {
					btnScoreRanking.setBackgroundColor(getResources().getColor(R.color.gray_C0C0C0));
					btnScoreRanking.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					btnNameRanking.setBackgroundColor(getResources().getColor(R.color.blue_0597FD));
					btnNameRanking.setTextColor(getResources().getColor(R.color.white_FFFFFF));
					btnNotAnswer.setBackgroundColor(getResources().getColor(R.color.gray_C0C0C0));
					btnNotAnswer.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					lvScoreRanking.setVisibility(View.GONE);
					lvNameRanking.setVisibility(View.VISIBLE);
					lvNotAnswer.setVisibility(View.GONE);
					request.setAction("txt_class_score_by_name");
					
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					
					task = new LoadDetailListTask();
					task.execute();
				}
				
				break;
				
			case R.id.btnNotAnswer:
				
				if (lvNotAnswer.getVisibility() != View.VISIBLE) {
					btnScoreRanking.setBackgroundColor(getResources().getColor(R.color.gray_C0C0C0));
					btnScoreRanking.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					btnNameRanking.setBackgroundColor(getResources().getColor(R.color.gray_C0C0C0));
					btnNameRanking.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					btnNotAnswer.setBackgroundColor(getResources().getColor(R.color.blue_0597FD));
					btnNotAnswer.setTextColor(getResources().getColor(R.color.white_FFFFFF));
					lvScoreRanking.setVisibility(View.GONE);
					lvNameRanking.setVisibility(View.GONE);
					lvNotAnswer.setVisibility(View.VISIBLE);
					request.setAction("txt_class_score_miss");
					
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					
					task = new LoadDetailListTask();
					task.execute();
				}
				
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Routes Back through finish so the activity is unregistered.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Cancels a running task so it does not update views after destruction.
	 */
	@Override
	protected void onDestroy() {
		
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	/**
	 * Unregisters before finishing; onDestroy also unregisters.
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
