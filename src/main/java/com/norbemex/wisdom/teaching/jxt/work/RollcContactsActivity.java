/*
 * Shows a roster of students for roll call, lets the teacher mark each one with one of four
 * attendance results, and hands the marked roster back to RollcMultipleDetailsActivity through its
 * static chatContactListOriginal field. On start, showCacheContent fills the list from cached CSV
 * files if they exist, then always starts LoadingTask, which either reuses the cache or posts the
 * request and downloads fresh CSV files. The task runs loadGeneralInfo, loadTemplateAttrInfo and
 * loadContactDataInfo on the UI thread, in that order. Search, sort and shuffle rebuild the shown
 * list in place from a backup list that keeps the full roster.
 */
package com.norbemex.wisdom.teaching.jxt.work;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RollcDetailCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.RandomUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class RollcContactsActivity extends Activity implements View.OnClickListener,TextWatcher{
	private TextView txtTitle;
	private ImageButton btnRefresh;
	private EditText work_edit;
	private RadioButton work_name;
	private RadioButton work_number;
	private RadioButton work_random;
	private ImageView work_confirm;
	private ListView listContacts;
	private ImageButton btnBack;
	private ContactsAdapter adapter;
	/**
	 * List on screen; the adapter holds this same object, so in-place edits followed by
	 * notifyDataSetChanged update the view. It is replaced by a new list whenever the CSV data is
	 * read again.
	 */
	private ArrayList<RollcDetailCsvInfo> chatContactListOriginal;
	/**
	 * Full roster in load order; filtering, sorting and shuffling all rebuild the shown list from
	 * here. Both lists hold the same info objects, so a result set through one is seen through the
	 * other.
	 */
	private ArrayList<RollcDetailCsvInfo> chatContactListBackup;
	private AnimationDrawable adLoading;
	private LoadingTask loadingTask;
	private UIShowRequest request;
	private UIShowResponse response;
	/**
	 * True once the current data is known to be cached, so loadGeneralInfo does not register the
	 * cache again.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult = false;
	/**
	 * Cache lifetime passed to the database when a download is recorded; it stays 0 until
	 * loadGeneralInfo has run once.
	 */
	private int nCacheDuration;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private String canBeEdit;
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail);
		
		this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		this.btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
		this.work_edit=(EditText) this.findViewById(R.id.work_edit);
		this.work_name=(RadioButton) this.findViewById(R.id.work_name);
		this.work_number=(RadioButton) this.findViewById(R.id.work_number);
		this.work_random=(RadioButton) this.findViewById(R.id.work_random);
		this.work_confirm=(ImageView) this.findViewById(R.id.work_confirm);
		this.listContacts = (ListView) this.findViewById(R.id.listContacts);		
		this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		
		this.btnRefresh.setOnClickListener(this);
		this.work_confirm.setOnClickListener(this);
		this.work_name.setOnClickListener(this);
		this.work_number.setOnClickListener(this);
		this.work_random.setOnClickListener(this);
		this.work_edit.addTextChangedListener(this);
		this.btnBack.setOnClickListener(this);
		
		// Created up front so finish and the text watcher can use it before any data has loaded.
		chatContactListBackup=new ArrayList<RollcDetailCsvInfo>();
		
		sCommand = "ui_show";
		sAction = "chat_addr_book_query";
		sParameter = "user_role=parent";		
				
		// The same request object serves as the cache key in every SQLiteDBUtil call and as the
		// body of the network post.
		request = new UIShowRequest();	
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		work_edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// clear the search text when the back key is pressed
				if(keyCode==KeyEvent.KEYCODE_BACK){
					work_edit.setText("");
				}
				return false;
			}
		
		});
	
		// Also starts the first LoadingTask, so no separate load call is needed here.
		showCacheContent();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Nothing is shown until loadContactDataInfo has built the adapter, so typing before then
		// is ignored.
		if (adapter == null) return;
		// beforeTextChanged has already emptied the shown list; this refills it with roster
		// entries whose name or student code contains the text. An empty text matches every entry,
		// so clearing the box restores the full roster in load order.
		for(int i=0;i<=chatContactListBackup.size()-1;i++){
			if(chatContactListBackup.get(i).getUser_name().contains(s.toString())||chatContactListBackup.get(i).getStu_code().contains(s.toString())){
				chatContactListOriginal.add(chatContactListBackup.get(i));
			}
		}
			adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Clears the shown list first so that afterTextChanged only adds matches for the new text.
		if (adapter == null) return;
		chatContactListOriginal.clear();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			// Dropping the cache entry makes the next LoadingTask take the network path instead of
			// reusing files.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(false) does not interrupt the work; the old task stops at its next
				// isCancelled check, and onCancelled runs in place of onPostExecute.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.work_name:
			// Before data loads, the adapter and the shown list are not ready, so the sort buttons
			// do nothing.
			if (adapter == null) break;
			// Sorting by name here means restoring load order: the shown list is refilled from the
			// backup unchanged.
			if(chatContactListOriginal.size()>=1){
				chatContactListOriginal.clear();
			}
			for(int i=0;i<=chatContactListBackup.size()-1;i++){
				chatContactListOriginal.add(chatContactListBackup.get(i));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.work_number:
			if (adapter == null) break;
			if(chatContactListOriginal.size()>=1){
				chatContactListOriginal.clear();
			}				
			// Sorts by student code: entries with an empty code are added first in load order,
			// then entries whose code equals each sorted code in turn. With codes "3", "", "1" the
			// array becomes ["3","null","1"], sorts to ["1","3","null"], and the shown order is
			// the empty-code entry, then "1", then "3".
			String[] number_array = new String[chatContactListBackup.size()];
			for(int i=0;i<chatContactListBackup.size();i++){
				if(chatContactListBackup.get(i).getStu_code().toString().equals("")){
					chatContactListOriginal.add(chatContactListBackup.get(i));
					number_array[i]="null";
				}else{
					number_array[i]=chatContactListBackup.get(i).getStu_code();
				}					
			}
			Arrays.sort(number_array);
			for(int j=0;j<chatContactListBackup.size();j++){
				for(int k=0;k<chatContactListBackup.size();k++){
					if(number_array[j].equals(chatContactListBackup.get(k).getStu_code().toString())){
						chatContactListOriginal.add(chatContactListBackup.get(k));
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.work_random:
			if (adapter == null) break;
			// Each value in the returned array is used as an index into the backup to build the
			// new order.
			int[] randomArray=RandomUtil.changePosition(chatContactListBackup.size());
			if(chatContactListOriginal.size()>=1){
				chatContactListOriginal.clear();
			}
			for(int i=0;i<randomArray.length;i++){
				chatContactListOriginal.add(chatContactListBackup.get(randomArray[i]));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.work_confirm:
			// chatContactListOriginal is still null if no data has loaded; finish then refills the
			// published list from the backup.
			if (chatContactListOriginal != null) {
				RollcMultipleDetailsActivity.chatContactListOriginal=chatContactListOriginal;
			}
			finish();
			break;
		default:
			break;
		}
	}
	private void showCacheContent() {
		// Loads any cached copy right away so the list appears before the network task ends.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			// All four checks must pass: both single files exist, the data path is non-empty, and
			// every "|"-separated data file exists.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				// split on a non-empty string gives at least one element; only the first data file
				// is read as the contact list.
				if(sTemplateDataPath.split("\\|").length>0){
					chatContactListOriginal = NorbemexFileUtil
							.readRollcContactInfo(sTemplateDataPath.split("\\|")[0]);
				}			
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			}
		}

		// Started even when the cache was shown, so a changed server copy can replace it.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * Fetches or revalidates the roster off the UI thread; it checks isCancelled after each
	 * network step so a cancelled task stops before parsing or touching views.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			// Puts a loading animation on the refresh button and disables it; a non-null adLoading
			// marks that the button must be restored afterwards.
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Reset on every run, because the activity fields may still hold values from an
			// earlier run.
			bCacheFile = false;
			bDownloadResult = false;

			// Reapplies the query in case the request object was changed since onCreate.
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			// No cache entry: post the request, following one redirect if the server sends one,
			// then download the CSV files named in the reply.
			if (!SQLiteDBUtil.getInstance(RollcContactsActivity.this)
					.requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(
						RollcContactsActivity.this, request.getTransCode(),
						request.getAction());

				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil
							.getPostResponse(RollcContactsActivity.this,
									sServiceUrl,
									request.toXMLString(RollcContactsActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					if (baseRresponse != null) {
						// A non-empty redirect URL is stored for this transaction code and action,
						// and the request is posted once more to it.
						if (!baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(
									RollcContactsActivity.this,
									request.getTransCode(),
									request.getAction(), sServiceUrl);
							sResponse = NetworkUtil
									.getPostResponse(
											RollcContactsActivity.this,
											sServiceUrl,
											request.toXMLString(RollcContactsActivity.this));
						}
					}
				}
				if (isCancelled()) {
					return false;
				}

				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null) {
					// An empty general CSV address means there is nothing to download, so
					// bDownloadResult stays false and the toast shows.
					if (!response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {

				if (isCancelled()) {
					return false;
				}

				sGeneralPath = SQLiteDBUtil.getInstance(
						RollcContactsActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil
						.getInstance(RollcContactsActivity.this)
						.getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil
						.getInstance(RollcContactsActivity.this)
						.getTemplateDataPath(request);

				// Cached entry whose files are all on disk: use them as they are, and mark them as
				// cached so the duration is not recorded again.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The entry points at missing files, so it is dropped and the data is fetched
					// again exactly as in the branch above.
					SQLiteDBUtil.getInstance(RollcContactsActivity.this)
							.delRequestCache(request);

					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							RollcContactsActivity.this,
							request.getTransCode(), request.getAction());

					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(
								RollcContactsActivity.this, sServiceUrl,
								request.toXMLString(RollcContactsActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null) {
							if (!baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(
										RollcContactsActivity.this,
										request.getTransCode(),
										request.getAction(), sServiceUrl);
								sResponse = NetworkUtil
										.getPostResponse(
												RollcContactsActivity.this,
												sServiceUrl,
												request.toXMLString(RollcContactsActivity.this));
							}
						}
					}
					if (isCancelled()) {
						return false;
					}

					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null) {
						if (!response.getGeneralCsv().equals("")) {
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			}

			if (isCancelled()) {
				return false;
			}

			// Parses the CSV files here, off the UI thread; onPostExecute only pushes the parsed
			// lists into the views.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length>0){
					chatContactListOriginal = NorbemexFileUtil
							.readRollcContactInfo(sTemplateDataPath.split("\\|")[0]);
				}			
			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// When cancelled, Android calls onCancelled instead, so this branch only guards a late
			// cancel.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// false covers network failure, an empty or unparsed reply, and any failed
				// download.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadContactDataInfo();
				} else {
					Toast.makeText(RollcContactsActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the refresh button when a cancelled task never reaches onPostExecute.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * Downloads the general, template attribute and every template data CSV into the cache folder
	 * under names sharing one random UUID, and records them in the request table. Two data files
	 * give a path like "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv". The row is
	 * written whether or not the downloads succeed; the return value is true only if every
	 * download succeeded.
	 */
	private boolean downloadCsvFile() {
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true, so a reply with no template data files still counts as success.
		boolean bTemplateDataResult = true;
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

		// template data paths are joined with "|"
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, (String) response
					.getTemplateDataCsvList().get(i), ConstantUtil
					.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			} else {
				bTemplateDataResult = true;
			}
		}

		// Uses nCacheDuration as it stands now; on the first load it is still 0 until
		// loadGeneralInfo runs.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	private void loadGeneralInfo() {
		// Default lifetime: 604800 * 2 = 1209600, the seconds in fourteen days.
		nCacheDuration = 604800 * 2;

		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;

		for (int i = 0; i < generalList.size(); i++) {
			info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// A duration from the server is applied only for freshly downloaded data. With value "3"
		// and the day unit, 3 * 86400 = 259200; any other unit keeps the value unchanged. A
		// non-numeric value makes parseInt throw.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration *= 86400;
			}

			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	private void loadTemplateAttrInfo() {
		TemplateAttrCsvInfo info;
		// Only the title key is used; if it appears more than once, the last value wins.
		for (int i = 0; i < templateAttrList.size(); i++) {
			info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			}
		}
	}

	/**
	 * Expects RollcMultipleDetailsActivity.chatContactListOriginal to be non-null. A fresh entry
	 * whose user name matches an entry there is replaced by that entry, so results already
	 * recorded survive a reload.
	 */
	private void loadContactDataInfo() {
		// keep results already recorded in the detail screen
		if(RollcMultipleDetailsActivity.chatContactListOriginal.size()>0){
			for(int i=0;i<chatContactListOriginal.size();i++){
				for(int j=0;j<RollcMultipleDetailsActivity.chatContactListOriginal.size();j++){
					if(chatContactListOriginal.get(i).getUser_name().equals(RollcMultipleDetailsActivity.chatContactListOriginal.get(j).getUser_name())){
						chatContactListOriginal.set(i, RollcMultipleDetailsActivity.chatContactListOriginal.get(j));	
					}
				}
			}
		}
		// The backup is rebuilt from the merged list so that later filtering and sorting start
		// from the full roster.
		chatContactListBackup.clear();
		for (int i = 0; i < chatContactListOriginal.size(); i++) {				
				chatContactListBackup.add(chatContactListOriginal.get(i));
		}
		// A new adapter is bound to the new list object; the old adapter would still point at the
		// list read before.
		adapter = new ContactsAdapter(this, chatContactListOriginal);
		
		listContacts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Stores the roster size under "Student_Num" in shared preferences.
		SharedPreferencesUtil.putInt(getApplicationContext(), "Student_Num",
				chatContactListOriginal.size());
		// Checks the name-order button to match the load order now shown.
		this.work_name.setChecked(true);
	}
	   public void finish() {
		   // The shown list is refilled from the backup, so the caller gets the full roster in
		   // load order, not a filtered or shuffled view. The same list object is published again,
		   // and result code 1 is set. If nothing loaded, the activity closes with no result.
		   if(chatContactListOriginal!=null){
			   if(chatContactListOriginal.size()>=1){
					chatContactListOriginal.clear();
				}
				for(int i=0;i<=chatContactListBackup.size()-1;i++){
					chatContactListOriginal.add(chatContactListBackup.get(i));
				}
			   RollcMultipleDetailsActivity.chatContactListOriginal = chatContactListOriginal;
		   		setResult(1);
		   }
	        super.finish();
	    }

	/**
	 * Binds each roster entry to a row showing avatar, name, code and four result buttons; it
	 * works on the list given to it, which is the activity's shown list.
	 */
	private class ContactsAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {
		ArrayList<RollcDetailCsvInfo> chatContactListOriginal;
		private ImageDownloader imageDownloader;

		public ContactsAdapter(Context context,
				ArrayList<RollcDetailCsvInfo> chatContactListOriginal) {
			this.chatContactListOriginal = chatContactListOriginal;
			init(context);
		}

		protected LayoutInflater mInflater;

		private void init(Context context) {
			mInflater = LayoutInflater.from(context);

			this.imageDownloader = new ImageDownloader(context);
			this.imageDownloader
					.setOnDownloadCompleteListener(ContactsAdapter.this);

		}

		@Override
		public int getCount() {
			return this.chatContactListOriginal.size();
		}

		@Override
		public Object getItem(int position) {
			return this.chatContactListOriginal.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holdview = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.work_detail_item,
						null);
				holdview = new HolderView();

				holdview.imgIcon = (NorbemexRadiusImageView) convertView
						.findViewById(R.id.imgIcon);
				holdview.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				holdview.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
				holdview.work_exist = (RadioButton) convertView
						.findViewById(R.id.work_exist);
				holdview.work_late = (RadioButton) convertView
						.findViewById(R.id.work_late);
				holdview.work_early = (RadioButton) convertView
						.findViewById(R.id.work_early);
				holdview.work_unexist=(RadioButton) convertView
						.findViewById(R.id.work_unexist);

				convertView.setTag(holdview);
			} else {
				holdview = (HolderView) convertView.getTag();
			}

			String sUrl = this.chatContactListOriginal.get(position)
					.getUser_head_icon();
			String txtName = this.chatContactListOriginal.get(position)
					.getUser_name();
			String workExist = this.chatContactListOriginal.get(position)
					.getRollc_result();
			String txtNum = this.chatContactListOriginal.get(position)
					.getStu_code();
			holdview.imgIcon.setmBorderThickness(0);
			
			if (sUrl.equals("")) {
				Log.i("this", position + ":" + sUrl);
				holdview.imgIcon.setImageResource(R.drawable.default_head_icon);
			} else {
				// The URL tag lets onDownloadComplete find this image among the visible rows when
				// the picture arrives later.
				holdview.imgIcon.setTag(sUrl);
				Log.i("this", position + ":" + sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);

				// No drawable ready yet: show the default icon until onDownloadComplete supplies
				// the picture.
				if (drawable == null) {
					holdview.imgIcon
							.setImageResource(R.drawable.default_head_icon);
				} else {
					holdview.imgIcon.setImageDrawable(drawable);
				}
			}
            
			holdview.txtName.setText(txtName);
			holdview.txtNumber.setText(txtNum);
			
			// Exactly one button is checked for a known result; an empty or unknown result leaves
			// all four unchecked.
			if (workExist.equals("出勤")) {
				holdview.work_exist.setChecked(true);
				holdview.work_late.setChecked(false);
				holdview.work_early.setChecked(false);
				holdview.work_unexist.setChecked(false);
			} else if (workExist.equals("迟到")) {
				holdview.work_late.setChecked(true);
				holdview.work_exist.setChecked(false);
				holdview.work_early.setChecked(false);
				holdview.work_unexist.setChecked(false);
				
			} else if (workExist.equals("早退")) {
				holdview.work_early.setChecked(true);
				holdview.work_exist.setChecked(false);
				holdview.work_late.setChecked(false);
				holdview.work_unexist.setChecked(false);
			}else if (workExist.equals("缺勤")) {
				holdview.work_unexist.setChecked(true);
				holdview.work_exist.setChecked(false);
				holdview.work_late.setChecked(false);
				holdview.work_early.setChecked(false);
			}
			else {
				holdview.work_exist.setChecked(false);
				holdview.work_late.setChecked(false);
				holdview.work_early.setChecked(false);
				holdview.work_unexist.setChecked(false);
			}

			// Each listener gets the other three buttons of this row, so clicking one unchecks the
			// rest.
			holdview.work_exist.setOnClickListener(new RecordListener(
					position, holdview.work_late, holdview.work_early,holdview.work_unexist));
			holdview.work_late.setOnClickListener(new RecordListener(
					position, holdview.work_exist, holdview.work_early,holdview.work_unexist));
			holdview.work_early.setOnClickListener(new RecordListener(
					position, holdview.work_late, holdview.work_exist,holdview.work_unexist));
			holdview.work_unexist.setOnClickListener(new RecordListener(
					position, holdview.work_late, holdview.work_early,holdview.work_exist));
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, final Drawable drawable) {
			// Only visible rows are searched, so a picture for a row scrolled off screen is not
			// set here; that row gets it on its next bind if getImageDrawable then returns it.
			for (int i = 0; i < listContacts.getChildCount(); i++) {

				final View imageView = listContacts.getChildAt(i).findViewWithTag(
						url);

				if (imageView != null) {
					// post runs the update on the view's thread, whichever thread delivered the
					// download callback.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							((ImageView) imageView).setImageDrawable(drawable);
						}
					});
				}
			}
		}

		public class HolderView {
			 public NorbemexRadiusImageView imgIcon;
			 public TextView txtName;
			 public TextView txtNumber;
			public RadioButton work_exist;
			public RadioButton work_late;
			public RadioButton work_early;
			public RadioButton work_unexist;
		}

		// records the chosen result and unchecks the other three buttons
		public class RecordListener implements View.OnClickListener {
			private RadioButton rb1;
			private RadioButton rb2;
			private RadioButton rb3;
			/**
			 * Row index captured at bind time; since each bind replaces the listeners, it matches
			 * the entry the row shows.
			 */
			private Integer poistion;

			public RecordListener(Integer poistion, RadioButton rb1,
					RadioButton rb2, RadioButton rb3) {
				this.rb1 = rb1;
				this.rb2 = rb2;
				this.rb3 = rb3;
				this.poistion = poistion;
			}

			@Override
			public void onClick(View v) {
				// Writes the result for the clicked button straight into the info object. Because
				// the backup holds the same object, the result stays across filtering, sorting and
				// finish.
				switch (v.getId()) {
				case R.id.work_exist:
					ContactsAdapter.this.chatContactListOriginal.get(poistion).setRollc_result(
							"出勤");

					break;

				case R.id.work_late:

					ContactsAdapter.this.chatContactListOriginal.get(poistion).setRollc_result(
							"迟到");
					break;

				case R.id.work_early:
					ContactsAdapter.this.chatContactListOriginal.get(poistion).setRollc_result(
							"早退");
					break;
				case R.id.work_unexist:
					ContactsAdapter.this.chatContactListOriginal.get(poistion).setRollc_result(
							"缺勤");
					break;
				default:
					break;
				}

				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(false);

			}

		}

	}

	@Override
	protected void onDestroy() {
		// Stops a running load so it does not update views after the activity is gone; onCancelled
		// then restores the button.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}
}
