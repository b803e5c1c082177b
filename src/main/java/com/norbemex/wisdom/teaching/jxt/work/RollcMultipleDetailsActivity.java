/*
 * Shows one roll-call record as a list of the students whose result is not "出勤", with per-result
 * counts in a list header, and in add or edit mode lets the teacher take a photo, pick contacts
 * and upload the result. Data comes from a UI-show request built from the intent's cmd, action and
 * action_parameter: cached CSV files are shown first, then LoadingTask fetches the response,
 * downloads its general, template-attribute and template-data CSVs and renders them. The two
 * AsyncTasks share fields such as request, response, the CSV paths and both lists with the
 * activity. The handler applies the photo and the counters on the UI thread, and
 * UploadRollCallResultTask sends the photo, then a results CSV, then the submit request.
 */
package com.norbemex.wisdom.teaching.jxt.work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RollcDetailCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.RollCalCsvlSubmitRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRadiusImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.UUID;

public class RollcMultipleDetailsActivity extends Activity implements View.OnClickListener{
	
	private ImageView view_bg;
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	/**
	 * Static and public, so it is visible to other classes and outlives this instance; it holds
	 * every row of the first template-data CSV, and finish() empties it.
	 */
	public static ArrayList<RollcDetailCsvInfo> chatContactListOriginal;
	/**
	 * Holds only the rows whose result is "迟到", "早退" or "缺勤", in source order; the adapter shows
	 * this list, and getRollCallResult builds the upload from it.
	 */
	public ArrayList<RollcDetailCsvInfo> chatContactListAfter;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	
	private LoadingTask loadingTask;
	/**
	 * Marks that the cache duration from the general CSV was applied for the current load;
	 * doInBackground resets it to false on each load.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult = false;
	/**
	 * Cache lifetime in seconds. downloadCsvFile stores whatever value this holds at that moment,
	 * which is the one set by the last loadGeneralInfo call, or 0 if none has run yet.
	 */
	private int nCacheDuration;
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * One or more local CSV paths joined by "|"; only the first entry is ever parsed.
	 */
	private String sTemplateDataPath = "";
	
	private String sCommand;
	private String sAction;
	private String sParameter;
	private AnimationDrawable adLoading;
	private RollocDetailsAdapter adapter;
	private UploadRollCallResultTask uploadExamTask;
	private TextView txtTitle;
	private ImageView work_upload;
	private ImageButton btnRefresh;
	private ImageButton btnBack;
	private ListView listContacts;
	public LinearLayout work_arrow_right;
	private ProgressDialog pd;
	private LinearLayout work_upload_head;
	private ImageView work_center_photo;
	private ImageView work_bottom_photo;
	/**
	 * The photo to upload. It comes either from the cached photo_url image or from a new camera
	 * file; upload is refused while it is null.
	 */
	private File filePhoto;
	private View view;
	private TextView work_exist;
	private TextView work_late;
	private TextView work_early;
	private TextView work_unexist;
	private LinearLayout work_upload_linearlayout;
	/**
	 * "N" means view only, "add" means a new roll call, and any other value means edit; onCreate
	 * calls toString on it, so the intent must supply can_edit.
	 */
	private String canBeEdit = "";
	/**
	 * Sent with the submit request only when it is longer than 5 characters.
	 */
	private String rollcUid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_upload);
		
		// The photo, the counters and the arrow live in this header layout and not in the activity
		// layout, so they are looked up through view.
		view = LayoutInflater.from(this).inflate(R.layout.work_upload_head, null);
		work_arrow_right = (LinearLayout) view.findViewById(R.id.work_arrow_right);
		// The arrow stays unclickable until add mode enables it or loadContactDataInfo has shown
		// loaded data.
		work_arrow_right.setClickable(false);
		work_center_photo = (ImageView) view.findViewById(R.id.work_center_photo);
		work_bottom_photo = (ImageView) view.findViewById(R.id.work_bottom_photo);
		work_upload_head = (LinearLayout) view.findViewById(R.id.work_upload_head);
		view_bg = (ImageView) view.findViewById(R.id.view_bg);
		work_exist = (TextView) view.findViewById(R.id.work_exist);
		work_late = (TextView) view.findViewById(R.id.work_late);
		work_early = (TextView) view.findViewById(R.id.work_early);
		work_unexist = (TextView) view.findViewById(R.id.work_unexist);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		work_upload_linearlayout = (LinearLayout) findViewById(R.id.work_upload_linearlayout);
		
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		work_upload = (ImageView) findViewById(R.id.work_upload);
		listContacts = (ListView) findViewById(R.id.user_lated);
		work_arrow_right.setOnClickListener(this);
		work_center_photo.setOnClickListener(this);
		work_bottom_photo.setOnClickListener(this);
		view_bg.setOnClickListener(this);
		work_upload.setOnClickListener(this);
		// addHeaderView runs before setAdapter, which older ListView versions require.
		listContacts.addHeaderView(view);
		
		// Both lists are recreated on every onCreate, which replaces whatever the static list held
		// before.
		chatContactListOriginal = new ArrayList<RollcDetailCsvInfo>();
		chatContactListAfter  = new ArrayList<RollcDetailCsvInfo>();
		
		adapter = new RollocDetailsAdapter(RollcMultipleDetailsActivity.this, chatContactListAfter);
		listContacts.setAdapter(adapter);
		
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("action_parameter");
		// The request is both the cache key for the SQLite lookups and the body that LoadingTask
		// posts; doInBackground refills it with the same three values.
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		canBeEdit = getIntent().getStringExtra("can_edit");
		rollcUid = getIntent().getStringExtra("rollc_uid");
		String photoUrl = getIntent().getStringExtra("photo_url");
		// When the intent names an existing photo, the cached file for that URL is shown and
		// becomes filePhoto, so upload can proceed without a new picture.
		if (photoUrl != null && !photoUrl.equals("")){
			String sPhotoCachePath = SQLiteDBUtil.getInstance(this).getImageCachePath(photoUrl);
			Bitmap bitmap = BitmapFactory.decodeFile(sPhotoCachePath);
			view_bg.setImageBitmap(bitmap);
			work_center_photo.setVisibility(View.GONE);
			work_upload_head.setVisibility(View.VISIBLE);
			filePhoto = new File(sPhotoCachePath);
		}
		// In view mode the upload bar, photo header and arrow are hidden. In add mode the bar and
		// arrow are shown, the header and refresh button are hidden, and the arrow is clickable at
		// once. In edit mode everything is shown but the arrow waits for loaded data.
		if(canBeEdit.toString().equals("N")){//查看点名记录
		    work_upload_linearlayout.setVisibility(View.GONE);
			work_upload_head.setVisibility(View.GONE);
			work_arrow_right.setVisibility(View.GONE);
		}else if(canBeEdit.toString().equals("add")){//添加点名
			work_upload_linearlayout.setVisibility(View.VISIBLE);
			work_upload_head.setVisibility(View.GONE);
			work_arrow_right.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.GONE);
			work_arrow_right.setClickable(true);
		}else{//点名编辑
			work_upload_linearlayout.setVisibility(View.VISIBLE);
			work_upload_head.setVisibility(View.VISIBLE);
			work_arrow_right.setVisibility(View.VISIBLE);
		}
		
		
		// The parameter must be non-null; the literal text "null" skips loading entirely, and any
		// other value shows the cache and then starts a network load.
		if (!sParameter.toString().equals("null")){
			showCacheContent();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnRefresh:
			// The cached entry is deleted before reloading. cancel(false) does not interrupt a
			// running task, but its isCancelled checks make it drop its result.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			
			if (loadingTask != null && loadingTask.getStatus() == LoadingTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			
			break;
			
		case R.id.work_upload:
			// A photo is required. A running load and a running upload are both cancelled before
			// the new upload starts.
			if (filePhoto == null) {
				Toast.makeText(this, "拍张照片再发布吧!", 1).show();
			} else {
				if (loadingTask != null && loadingTask.getStatus() == LoadingTask.Status.RUNNING) {
					loadingTask.cancel(false);
				}
				if (uploadExamTask != null && uploadExamTask.getStatus() == UploadRollCallResultTask.Status.RUNNING) {
					uploadExamTask.cancel(false);
				}
				uploadExamTask = new UploadRollCallResultTask();
				uploadExamTask.execute();
			}
			break;
			
		case R.id.view_bg:
			if (filePhoto != null) {
				// ImageBrowser receives a one-element array holding the local file path.
				String[] sFullUrls = {filePhoto.getPath()};
				Intent browser = new Intent(this, ImageBrowser.class);
				browser.putExtra("IMAGE_LIST", sFullUrls);
				startActivity(browser);
			}
			break;

		case R.id.work_center_photo:
			// Makes sure the temp directory exists, names the file after the current milliseconds,
			// and asks the camera app to write the full image there. The result returns with
			// requestCode 0, and both photo buttons behave the same way.
			NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
			filePhoto = new File(ConstantUtil.getImageTempSavePath(RollcMultipleDetailsActivity.this) + 	System.currentTimeMillis() + ".jpg");
			Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePhoto));
			intent_photo.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent_photo, 0);
			break;
		case R.id.work_bottom_photo:
			NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
			filePhoto = new File(ConstantUtil.getImageTempSavePath(RollcMultipleDetailsActivity.this) + 	System.currentTimeMillis() + ".jpg");
			Intent intent_bottom_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			intent_bottom_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePhoto));
			intent_bottom_photo.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent_bottom_photo, 0);
			break;
		case R.id.work_arrow_right:
			// Contacts are picked with requestCode 1. The filtered list is emptied right away, so
			// the list stays blank until onActivityResult rebuilds it, while the counters keep
			// their old text.
			Intent intent = new Intent(this,RollcContactsActivity.class);
			startActivityForResult(intent,1);
			chatContactListAfter.clear();
			adapter.notifyDataSetChanged();//清除掉前一次刷新的数据
			break;
		}
	}
	
	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only resultCode 1 with requestCode 1 rebuilds the list; resultCode 1 is not RESULT_OK,
		// which is -1. Rows are appended to the list that the arrow click emptied. Here exist
		// counts the "出勤" rows directly: for rows 迟到, 出勤, 出勤, 缺勤 the list gets 2 rows and exist=2,
		// late=1, unexist=1, early=0.
		if (resultCode == 1 && requestCode == 1) {
			int exist = 0,late=0,unexist=0,early=0; 
			for (int i = 0; i <= chatContactListOriginal.size() - 1; i++) {
				if(chatContactListOriginal.get(i).getRollc_result().toString().equals("迟到")){
					chatContactListAfter.add(chatContactListOriginal.get(i));
					late++;
				}else if(chatContactListOriginal.get(i).getRollc_result().toString().equals("早退")){
					chatContactListAfter.add(chatContactListOriginal.get(i));
					early++;
				}else if(chatContactListOriginal.get(i).getRollc_result().toString().equals("缺勤")){
					chatContactListAfter.add(chatContactListOriginal.get(i));
					unexist++;
				}else if(chatContactListOriginal.get(i).getRollc_result().toString().equals("出勤")){
					exist++;
				}
			}
			if (exist < 0) {
				exist = 0;
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			adapter.notifyDataSetChanged();
			bundle.putString("exist", String.valueOf(exist));
			bundle.putString("late", String.valueOf(late));
			bundle.putString("early", String.valueOf(early));
			bundle.putString("unexist", String.valueOf(unexist));
			msg.setData(bundle);
			msg.what = 1;
			handler.sendMessage(msg);
			
		} else if (requestCode == 0) {
			// resultCode is not checked for the camera. If no file was written, case 0 below
			// catches FileNotFoundException and leaves the view unchanged.
			handler.sendEmptyMessage(0);
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Decodes the full-size image written by the camera into view_bg and swaps the
					// empty-photo button for the photo header.
					FileInputStream is = new FileInputStream(filePhoto);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					view_bg.setImageBitmap(bitmap);
					work_center_photo.setVisibility(View.GONE);
					work_upload_head.setVisibility(View.VISIBLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Bundle bundle = msg.getData();
				// Each count arrives as a string and is shown with the "人" unit appended.
				work_exist.setText(bundle.getString("exist")+"人");
				work_late.setText(bundle.getString("late")+"人");
				work_early.setText(bundle.getString("early")+"人");
				work_unexist.setText(bundle.getString("unexist")+"人");
				break;
			}
			super.dispatchMessage(msg);
		}
		
	};
	
	private void showCacheContent() {
		// A cache hit needs the general and attribute files, a non-empty data path and every
		// "|"-separated data file to exist. Cached content is rendered at once, and the network
		// load below starts either way, replacing it on success.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// The pipe is escaped because split takes a regex; splitting a non-empty string
				// yields at least one element, so only the first data file is read.
				if (sTemplateDataPath.split("\\|").length > 0)
					chatContactListOriginal = NorbemexFileUtil.readRollcDetailsInfo(sTemplateDataPath.split("\\|")[0]);
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	private boolean downloadCsvFile() {
		// One UUID names all files of this download; with two data CSVs sTemplateDataPath becomes
		// "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv".
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		boolean bGeneralResult;
		boolean bTemplateAttrResult;
		boolean bTemplateDataResult = true;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1)
				sTemplateDataPath += "|";
		}
		// Data downloads stop at the first failure. The cache entry is recorded whatever the
		// outcome, and true is returned only if the general, attribute and all data downloads
		// succeeded.
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * Scans the key/value rows for "缓存时长" and "时长单位"; when several rows share a key, the last one
	 * wins. The duration is applied only once per load because of bCacheFile; "天" converts days to
	 * seconds, and any other unit leaves the number unchanged. For example, "7" with "天" gives
	 * 604800, and with no duration row the value stays 1209600. Integer.parseInt throws on
	 * non-numeric text.
	 */
	private void loadGeneralInfo() {
		// 14 days in seconds
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		for (int i=0; i<generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长"))
				sCacheDuration = info.getValue();
			else if (info.getKey().equals("时长单位"))
				sDurationUnit = info.getValue();
		}
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
		
	}
	
	private void loadTemplateAttrInfo() {
		// The last "标题" row sets the screen title; other keys are ignored.
		for (int i=0; i<templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题"))
				txtTitle.setText(info.getValue());
		}
	}
	
	/**
	 * Rebuilds the filtered list from the full list, clearing it first so repeated loads do not
	 * duplicate rows.
	 */
	private void loadContactDataInfo() {
		int exist = 0,late=0,unexist=0,early=0;
		chatContactListAfter.clear();
		for(int i=0;i<=chatContactListOriginal.size()-1;i++){
			if(chatContactListOriginal.get(i).getRollc_result().toString().equals("迟到")){
				chatContactListAfter.add(chatContactListOriginal.get(i));
				late++;
			}else if(chatContactListOriginal.get(i).getRollc_result().toString().equals("早退")){
				chatContactListAfter.add(chatContactListOriginal.get(i));
				early++;
			}else if(chatContactListOriginal.get(i).getRollc_result().toString().equals("缺勤")){
				chatContactListAfter.add(chatContactListOriginal.get(i));
				unexist++;
			}else if(chatContactListOriginal.get(i).getRollc_result().toString().equals("出勤")){
				exist++;
			}
		}
		// exist is overwritten by the stored Student_Num minus the other three counts. For
		// example, 40 - 2 late - 1 early - 3 absent gives 34; with no stored value, 0 - 6 is
		// clamped to 0.
		exist = SharedPreferencesUtil.getInt(getApplicationContext(), "Student_Num", 0) - late -early - unexist;
		
		if (exist < 0) {
			exist = 0;
		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("exist", String.valueOf(exist));
		bundle.putString("late", String.valueOf(late));
		bundle.putString("early", String.valueOf(early));
		bundle.putString("unexist", String.valueOf(unexist));
		msg.setData(bundle);
		msg.what = 1;
		handler.sendMessage(msg);
		// A new adapter is bound on every load. The refresh button is then hidden, after
		// onPostExecute made it visible, and the arrow becomes clickable.
		adapter = new RollocDetailsAdapter(RollcMultipleDetailsActivity.this, chatContactListAfter);
        listContacts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		btnRefresh.setVisibility(View.INVISIBLE);
		btnRefresh.setClickable(false);
		work_arrow_right.setClickable(true);
	}
	
	private String getRollCallResult(){
		// Builds CSV text with CRLF line ends: a header, then one row per filtered entry, for
		// example "<uid>,late". "出勤" rows are skipped, and a result outside the three mapped
		// values leaves result null, which the concatenation writes as "null".
		String retStr = "user_account_uid,rollc_result\r\n";
		for(int i=0;i<=chatContactListAfter.size()-1;i++){
			RollcDetailCsvInfo info = chatContactListAfter.get(i);
			if(info.getRollc_result().equals("出勤"))
				continue;
			String result = null;
			if (info.getRollc_result().equals("迟到"))
				result = "late";
			else if (info.getRollc_result().equals("缺勤")) 
				result = "miss";
			else if (info.getRollc_result().equals("早退")) 
				result = "equit";
			retStr += info.getUser_account_uid() + "," + result + "\r\n";
		}
		
		return retStr;
	}
	
	@Override
	public void finish() {
		// Empties the static list, which other classes can still reach after this activity ends.
		if (chatContactListOriginal != null)
			chatContactListOriginal.clear();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// cancel(false) lets doInBackground finish; onPostExecute then returns early because
		// isCancelled is true.
		if (loadingTask != null && loadingTask.getStatus() == LoadingTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}
	
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		
		/**
		 * Replaces the refresh icon with R.anim.small_load_anim; that background must be an
		 * AnimationDrawable, or the cast fails.
		 */
		protected void onPreExecute() {
			if (isCancelled())
				return;
			btnRefresh.setEnabled(false);
			btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
			btnRefresh.setImageDrawable(null);
			adLoading = (AnimationDrawable) btnRefresh.getBackground();
			adLoading.start();
	
		}
		
		@Override
		protected Boolean doInBackground(Object... arg0) {
			String sResponse = "";
			String sServiceUrl = "";
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			
			// Posts the request XML. If the reply carries a redirect URL, it is stored for this
			// trans code and action, and the post is repeated once against it. An empty service
			// URL skips the network and leaves sResponse empty.
			sServiceUrl = NetworkUtil.getServiceUrl(RollcMultipleDetailsActivity.this, request.getTransCode(), request.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(RollcMultipleDetailsActivity.this, sServiceUrl, request.toXMLString(RollcMultipleDetailsActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(RollcMultipleDetailsActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(RollcMultipleDetailsActivity.this, sServiceUrl, request.toXMLString(RollcMultipleDetailsActivity.this));
				}
			}
			if (isCancelled())
				return false;
			
			// A download is tried only for a non-null response with a non-empty general CSV;
			// otherwise bDownloadResult stays false and a failure toast follows.
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (response != null && !response.getGeneralCsv().equals(""))
				bDownloadResult = downloadCsvFile();
			
			if (isCancelled())
				return false;
			
			// The CSVs are parsed here, off the UI thread, into the shared fields; the views are
			// only touched in onPostExecute.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length > 0)
					chatContactListOriginal = NorbemexFileUtil.readRollcDetailsInfo(sTemplateDataPath.split("\\|")[0]);
			}
			return bDownloadResult;
		}
		
		/**
		 * Restores the refresh icon first. On success the three loaders render in order, general
		 * first so the cache duration is applied; on failure a "加载失败" toast is shown.
		 */
		protected void onPostExecute(Boolean result) {
			if (isCancelled())
				return;
			
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
				btnRefresh.setVisibility(View.VISIBLE);
			}
			
			if (result) {
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			}
			else {
				Toast.makeText(RollcMultipleDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Restores the icon but, unlike onPostExecute, does not change the button's visibility.
		 */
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
	
	private class UploadRollCallResultTask extends AsyncTask<Object, Object, BaseResponse> {
		private UploadResultResponse uploadResultResponse;
		private String sCachePath = "";
		
		@Override
		protected void onPreExecute() {
			if (isCancelled())
				return;
			// The dialog is indeterminate and not cancelable, so Back does not dismiss it and the
			// cancel listener runs only if the dialog is cancelled from code.
			pd = ProgressDialog.show(RollcMultipleDetailsActivity.this, null, "正在上传考勤结果...", true, false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					UploadRollCallResultTask.this.cancel(true);
					pd.dismiss();
					pd = null;
				}
			});
		}
		
		@Override
		protected BaseResponse doInBackground(Object... params) {
			BaseResponse baseRresponse = null;
			RollCalCsvlSubmitRequest request = new RollCalCsvlSubmitRequest();
			
			try{
					// The photo is copied under a new UUID name that keeps its extension, and the
					// copy is uploaded. Any exception in this photo step is caught and leaves the
					// photo receipt unset.
					String sFileName = "head_" + UUID.randomUUID().toString() + "."
							+ NorbemexFileUtil.getExtensionName(filePhoto.getAbsolutePath());
					 sCachePath =ConstantUtil.getHeadSavePath(RollcMultipleDetailsActivity.this) + sFileName;
					if (NorbemexFileUtil.copyFile(filePhoto.getAbsolutePath(), ConstantUtil.getHeadSavePath(RollcMultipleDetailsActivity.this), sFileName) ) {
						//上传拍照结果
						String sServiceUrl = NetworkUtil.getServiceUrl(RollcMultipleDetailsActivity.this, request.getTransCode(), "");
						if (!sServiceUrl.equals("")) {
							// The upload URL inserts "_upload" before the last extension:
							// "svc/rollc.ashx" becomes "svc/rollc_upload.ashx".
							String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
							int nDot = sServiceUrl.lastIndexOf('.');
							String sFileWithNoExt = sServiceUrl.substring(0, nDot);
							String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
							String sResponse = NetworkUtil.uploadFile(RollcMultipleDetailsActivity.this, sUploadUrl, sCachePath);
							UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
							if (uploadResultResponse != null) {
								request.setReceipt_photo(uploadResultResponse.getUploadReceipt());
							}
						}
					}
		
			}catch (Exception e) {
				
			}
			
			if (isCancelled())
				return null;
			
			
			// Nothing else is sent unless the photo produced a receipt; otherwise null is returned
			// and a "提交失败" toast follows.
			if (!request.getReceipt_photo().equals("")) {
				
				// The results CSV is written GBK-encoded to the temp directory under a millisecond
				// timestamp name, then uploaded to the same kind of derived URL.
				String sFileName = String.valueOf(System.currentTimeMillis()) + ".csv";
				String sResultPath = ConstantUtil.getImageTempSavePath(RollcMultipleDetailsActivity.this) + sFileName;
				NorbemexFileUtil.createFile(ConstantUtil.getImageTempSavePath(RollcMultipleDetailsActivity.this), sFileName, true);
				NorbemexFileUtil.writeToFile(sResultPath, getRollCallResult(), "GBK");
				
				String sServiceUrl = NetworkUtil.getServiceUrl(RollcMultipleDetailsActivity.this, request.getTransCode(), "");
				if (!sServiceUrl.equals("")) {
					String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
					int nDot = sServiceUrl.lastIndexOf('.');
					String sFileWithNoExt = sServiceUrl.substring(0, nDot);
					String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
					String sResponse = NetworkUtil.uploadFile(RollcMultipleDetailsActivity.this, sUploadUrl, sResultPath);
					uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
					if (uploadResultResponse != null) {
						request.setReceipt_csv(uploadResultResponse.getUploadReceipt());
						// The record id is attached only when it is longer than 5 characters;
						// otherwise the request goes out without it.
						if(rollcUid!=null && rollcUid.length()>5){
							request.setRollcUid(rollcUid);
						}
						
						// Submits both receipts, retrying once at a redirect URL, which is stored
						// under an empty action.
						baseRresponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(RollcMultipleDetailsActivity.this, sServiceUrl, request.toXMLString(RollcMultipleDetailsActivity.this)));
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(RollcMultipleDetailsActivity.this, request.getTransCode(), "", sServiceUrl);
							baseRresponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(RollcMultipleDetailsActivity.this, sServiceUrl, request.toXMLString(RollcMultipleDetailsActivity.this)));
						}
					}
				}
			}
			return baseRresponse;
		}
		
		/**
		 * A pop-up message from the server is shown first. An empty error code means success:
		 * RESULT_OK is set and the activity finishes. The literal duration 1 equals
		 * Toast.LENGTH_LONG.
		 */
		protected void onPostExecute(BaseResponse result) { 
			if (isCancelled())
				return;
			if (pd != null)
				pd.dismiss();
			
			if (result != null) {
				if (result != null && !result.getPopMsg().equals(""))
					Toast.makeText(RollcMultipleDetailsActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				if (result.getErrorCode().equals("")) {
					Toast.makeText(RollcMultipleDetailsActivity.this, "提交成功", 1).show();
					RollcMultipleDetailsActivity.this.setResult(RESULT_OK);
					RollcMultipleDetailsActivity.this.finish();
				}else {
					Toast.makeText(RollcMultipleDetailsActivity.this, "提交失败。" + result.getErrorString(), 1).show();
				}
			}
			else {
				Toast.makeText(RollcMultipleDetailsActivity.this, "提交失败", 1).show();
			}
		}
	}

	/**
	 * The field below shadows the outer static list; the activity always passes
	 * chatContactListAfter, so the adapter shows only the filtered rows.
	 */
	private class RollocDetailsAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {
		protected LayoutInflater mInflater;
		protected Context context;
		ArrayList<RollcDetailCsvInfo> chatContactListOriginal;
		private ImageDownloader imageDownloader;
		private Bitmap headBitmap;
		private Drawable lated_background;
		private Drawable exist_background;
		private Drawable early_background;
		private Drawable unexist_background;
		
		public RollocDetailsAdapter(Context context, ArrayList<RollcDetailCsvInfo> chatContactListOriginal) {
			this.chatContactListOriginal = chatContactListOriginal;
			init(context);
		}
		
		/**
		 * The default head icon and the status backgrounds are decoded once per adapter, so each
		 * new adapter from loadContactDataInfo decodes them again.
		 */
		private void init(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader(context);
			imageDownloader.setOnDownloadCompleteListener(this);
			headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_head_icon);
			Bitmap work_latedBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.work_upload_latedbg);
			Bitmap work_earlyBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.work_upload_earlybg);
			Bitmap work_unexistBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.work_upload_unexistbg);
			lated_background = new BitmapDrawable(work_latedBitmap);
			early_background = new BitmapDrawable(work_earlyBitmap);
			unexist_background = new BitmapDrawable(work_unexistBitmap);
			
		}
		
		@Override
		public int getCount() {
			return chatContactListOriginal.size();
		}
		
		@Override
		public Object getItem(int position) {
			return chatContactListOriginal.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			HolderView holdview;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.work_upload_item, null);
				holdview = new HolderView();
				holdview.imgIcon = (NorbemexRadiusImageView) convertView.findViewById(R.id.imgIcon);
				holdview.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holdview.work_status = (TextView) convertView.findViewById(R.id.work_status);
				holdview.txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
				convertView.setTag(holdview);
			} else {
				holdview = (HolderView) convertView.getTag();
			}
			
			String sUrl = this.chatContactListOriginal.get(pos).getUser_head_icon();
			String txtName = this.chatContactListOriginal.get(pos).getUser_name();
			String work_flag = this.chatContactListOriginal.get(pos).getRollc_result();
			String txtNumber = this.chatContactListOriginal.get(pos).getStu_code();
			holdview.txtName.setText(txtName);
			holdview.txtNumber.setText(txtNumber);
			holdview.work_status.setText(work_flag);
			if(work_flag.equals("迟到")){
				holdview.work_status.setBackground(lated_background);
			}else if(work_flag.equals("早退")){
				holdview.work_status.setBackground(early_background);
			}else if(work_flag.equals("缺勤")){
				holdview.work_status.setBackground(unexist_background);
			}else if(work_flag.equals("出勤")){
				holdview.work_status.setBackground(early_background);
			}
			holdview.imgIcon.setmBorderThickness(0);
			
			if(sUrl.equals("")){
				holdview.imgIcon.setImageBitmap(headBitmap);
			} else {
				Drawable drawable;
				// The URL is stored as the image view's tag so onDownloadComplete can find the
				// view; until the drawable is available, the default head icon is shown.
				holdview.imgIcon.setTag(sUrl);
				drawable = imageDownloader.getImageDrawable(sUrl);
				if(drawable == null)
					holdview.imgIcon.setImageBitmap(headBitmap);
				else
					holdview.imgIcon.setImageDrawable(drawable);
			}
			
			return convertView;
		}
		
		/**
		 * Keeps the four child views of a row, found once when the row is inflated.
		 */
		public class HolderView {
			public NorbemexRadiusImageView imgIcon;
			public TextView txtName;
			public TextView work_status;
			public TextView txtNumber;
		}
		
		@Override
		public void onDownloadComplete(String url, final Drawable drawable) {
			for (int i = 0; i < listContacts.getChildCount(); i++){
				final ImageView imageView = (ImageView)listContacts.getChildAt(i).findViewWithTag(url);
				if (imageView != null) {
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
				}
			}
		}
		
	}
	
}
