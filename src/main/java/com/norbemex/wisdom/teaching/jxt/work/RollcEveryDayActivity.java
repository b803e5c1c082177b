/*
 * Shows a teacher's list of daily attendance records and keeps it in step with the server.
 * onCreate builds a fixed ui_show request. showCacheContent first draws any CSV files that SQLite
 * still marks as valid cache, then always starts a LoadingTask. That task posts the request,
 * follows at most one redirect, downloads the general, template-attr and template-data CSVs under
 * one UUID, parses them and redraws the list. The lists, the three path strings, nCacheDuration
 * and bCacheFile are shared by the cache path, the task and the load methods. Tapping a row or the
 * add button opens the detail screen with request code 1, and a RESULT_OK return reloads the list.
 */
package com.norbemex.wisdom.teaching.jxt.work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.RollcHistoryCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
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

public class RollcEveryDayActivity extends Activity implements View.OnClickListener{
	private TextView txtTitle;
	private NorbemexRefreshListView rollcHistory;
	//加载中图片的动画
	private AnimationDrawable adLoading;
	private ImageView btnAdd;
	private ImageButton btnBack;
	/**
	 * The one task that may be in flight. A new instance is made for each load and cancelled
	 * before navigating away or being destroyed.
	 */
	private LoadingTask loadingTask;
	/**
	 * The last parsed server reply. It is written in doInBackground and read by downloadCsvFile on
	 * the same background thread.
	 */
	private UIShowResponse response;
	private UIShowRequest request;
	/**
	 * doInBackground copies these into request at the start of every run, so each reload posts the
	 * same command, action and parameter.
	 */
	private String sCommand, sAction, sParameter;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<RollcHistoryCsvInfo> rollcHistoryList;
	/**
	 * Cache lifetime in seconds. loadGeneralInfo sets it, defaulting to 1209600 (14 × 24 × 3600),
	 * and downloadCsvFile stores it. It is 0 until loadGeneralInfo first runs.
	 */
	private int nCacheDuration;
	private SubjectListAdapter adapter;
	/**
	 * Reset to false at the start of each task run. loadGeneralInfo sets it true after writing the
	 * cache duration, so that write happens once per loaded response.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult = false;
	private UIShowRequest requestOriginal;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * May hold several file paths joined by "|", one per template-data CSV.
	 */
	private String sTemplateDataPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_checking);
		
		//初始化界面控件
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnAdd = (ImageView)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		rollcHistory = (NorbemexRefreshListView) findViewById(R.id.rollcHistory);
		// Pull-to-refresh is off at both ends, so the list reloads only through LoadingTask.
		rollcHistory.setHeadRefreshEnable(false);
		rollcHistory.setFootRefreshEnable(false);
		
		rollcHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions are shifted by one against the data list: position 1 reads
				// rollcHistoryList element 0.
				String cmd  = rollcHistoryList.get(position-1).getCmd();
				String action = rollcHistoryList.get(position-1).getAction();
				String action_parameter = rollcHistoryList.get(position-1).getAction_parameter();
				String can_edit = rollcHistoryList.get(position-1).getCan_edit();
				String photo_url = rollcHistoryList.get(position-1).getImg_url();
				String rollc_uid = rollcHistoryList.get(position-1).getRollc_uid();
				
				//跳转到详情Activity
				Intent rolloc_detail = new Intent(RollcEveryDayActivity.this,RollcMultipleDetailsActivity.class);
				rolloc_detail.putExtra("cmd", cmd);
				rolloc_detail.putExtra("action", action);
				rolloc_detail.putExtra("action_parameter", action_parameter);
				rolloc_detail.putExtra("can_edit",can_edit);
				rolloc_detail.putExtra("photo_url", photo_url);
				rolloc_detail.putExtra("rollc_uid", rollc_uid);
				
				// Request code 1 is the only code onActivityResult reacts to.
				startActivityForResult(rolloc_detail,1);
			}
		});
		
		rollcHistory.hideFootView();
		sCommand = "ui_show";
		sAction = "rollc_teacher_index";
		sParameter = "";
		
		//页面显示默认内部定义，以便缓存
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		//判断缓存状态，加载文件
		showCacheContent();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnAdd:
				//跳转前，先结束正在运行的异步
				if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadingTask.cancel(true);
				}
				//跳转到详情Activity
				Intent rolloc_detial = new Intent(RollcEveryDayActivity.this,RollcMultipleDetailsActivity.class);
				// Opens the detail screen for a new record: a fixed action, the literal text
				// "null" as parameter and can_edit "add", instead of a row's values.
				rolloc_detial.putExtra("cmd", "ui_show");
				rolloc_detial.putExtra("action", "rollc_detail_info");
				rolloc_detial.putExtra("action_parameter", "null");
				rolloc_detial.putExtra("can_edit", "add");
				startActivityForResult(rolloc_detial,1);
				break;
		}
		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回刷新页面（检查修改和新增）
			 if (requestCode == 1 && resultCode == RESULT_OK) {
				//刷新时，先结束正在运行的异步
				if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadingTask.cancel(true);
				}
				// A fresh task is built because an AsyncTask instance can only be executed once.
				loadingTask = new LoadingTask();
				loadingTask.execute();
			 }
	}
	
	/**
	 * 根据判断文件缓存状态，读取本地文件
	 */
	private void showCacheContent() {
		//判断请求是否缓存，包括是否过期
		if (SQLiteDBUtil.getInstance(RollcEveryDayActivity.this).requestAlreadyCache(request, false, false)) {
			//缓存有效，直接读取本地
			sGeneralPath = SQLiteDBUtil.getInstance(RollcEveryDayActivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(RollcEveryDayActivity.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(RollcEveryDayActivity.this).getTemplateDataPath(request);
			//对应路径下必须有值，并且文件存在
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&&  !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				//读取文件，刷新界面
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// Only the first template-data file is parsed into rollcHistoryList. Any further
				// paths in the joined string are not read here.
				if(sTemplateDataPath.split("\\|").length > 0)
					rollcHistoryList = NorbemexFileUtil.readRollcHistoryInfo(sTemplateDataPath.split("\\|")[0]);
				// On this path bCacheFile is still false, so loadGeneralInfo writes the cache
				// duration to SQLite again. templateAttrList is not read from the cache, so the
				// title changes only after a network load.
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			}
		}	
		// Runs whether or not cached content was drawn, so cached rows show first and are then
		// replaced by the downloaded ones.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * Posts the request and fetches the CSVs off the UI thread, parses them there, and leaves all
	 * view updates to onPostExecute or onCancelled.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>{

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				//刷新时，改变刷新按钮背景为载入动画
				btnAdd.setEnabled(false);
				// Swaps the add button for the loading animation and disables it. onPostExecute or
				// onCancelled restores the button.
				btnAdd.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnAdd.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnAdd.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			
			String sResponse = "";
			// An empty service URL sends nothing and leaves sResponse empty. The response is then
			// parsed from "" and the load ends as failed unless the parser yields a general CSV
			// URL.
			String sServiceUrl = NetworkUtil.getServiceUrl(RollcEveryDayActivity.this, request.getTransCode(), request.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(RollcEveryDayActivity.this, sServiceUrl, request.toXMLString(RollcEveryDayActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A non-empty redirect URL is saved through setServiceUrl, so later requests use
				// it directly, and the post is repeated once there.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(RollcEveryDayActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(RollcEveryDayActivity.this, sServiceUrl, request.toXMLString(RollcEveryDayActivity.this));
				}
			}
			// Returning early after a cancel skips parsing and downloading. A cancelled AsyncTask
			// gets onCancelled, not onPostExecute.
			if (isCancelled()) {
		        return false;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			//响应有效时，下载csv文件
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}
			if (isCancelled()) {
		        return false;
			}
			// The paths read here are the new ones that downloadCsvFile just assigned.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length > 0)
					rollcHistoryList = NorbemexFileUtil.readRollcHistoryInfo(sTemplateDataPath.split("\\|")[0]);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// result is false when there was no usable reply or when any download failed. The
			// failure toast then appears and the list keeps its current content.
			if (!isCancelled()) {
				//加载完后，停止动画，恢复刷新按钮背景
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnAdd.setImageDrawable(getResources().getDrawable(R.drawable.work_add));
					btnAdd.setEnabled(true);
				}
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadContactDataInfo();
				}else {
					Toast.makeText(RollcEveryDayActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Only the button is restored. The lists and adapter keep their last content.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnAdd.setImageDrawable(getResources().getDrawable(R.drawable.work_add));
				btnAdd.setEnabled(true);
			}
		}
	}
	
	/**
	 * 下载csv文件到本地
	 * @return
	 */
	private boolean downloadCsvFile() {
		// One UUID names every file of this response. With two data files and UUID u, the names
		// are template_data_u1.csv and template_data_u2.csv, and sTemplateDataPath becomes
		// dir/template_data_u1.csv|dir/template_data_u2.csv.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		// Rebuilt from empty so paths from an earlier download are not kept.
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1)
				sTemplateDataPath += "|";
		}
		
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		// Stops at the first data file that fails. With zero data files the flag stays true.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			bTemplateDataResult = NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]);
			if (!bTemplateDataResult) {
				break;
			}
		}
		//文件缓存到数据库
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		// The SQLite record above is written with the nCacheDuration left by the previous
		// loadGeneralInfo. The later loadGeneralInfo call on this response updates it through
		// cacheRequestTemp. Returns true only when the general, attr and all data downloads
		// succeeded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * 加载general info表中数据
	 */
	private void loadGeneralInfo() {
		//默认缓存时长2周
		nCacheDuration = 1209600;
		// Scans every key/value row. If a key appears twice, the later row wins.
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			}
			else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		//设置了缓存时间，本次第一次加载文件，更新应用数据，以便缓存生效（第一次是通过请求获取响应，第二次先判断请求缓存有效，再从本地读取文件）
		if (!sCacheDuration.equals("") && !bCacheFile) {
			// parseInt throws NumberFormatException on non-numeric text. Only the unit "天" (day)
			// converts, for example "3" becomes 3 × 86400 = 259200 seconds. Any other unit keeps
			// the number as seconds. With no duration row, the 1209600 default stays and nothing
			// is written.
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 解析template attr表中数据
	 */
	private void loadTemplateAttrInfo() {
		// Null on the cache-only path, so the title is left as it is.
		if (templateAttrList != null) {
			for (int i = 0; i < templateAttrList.size(); i++) {
				TemplateAttrCsvInfo info = templateAttrList.get(i);
				// The last "标题" (title) row sets the title text.
				if (info.getKey().equals("标题")) {
					txtTitle.setText(info.getValue());
				}
			}
		}
	}
	
	/**
	 * 加载考勤记录列表数据
	 */
	private void loadContactDataInfo() {
		// A new adapter is built on each load, bound to the list object current at that moment.
		adapter = new SubjectListAdapter(rollcHistoryList);
		rollcHistory.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	 /*
	   * 自定义内部类，考勤记录列表的适配器
	  */
	private class SubjectListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener{
		private ArrayList<RollcHistoryCsvInfo> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;
		/**
		 * Builds the adapter's image downloader and registers the adapter as its completion
		 * listener.
		 */
		public SubjectListAdapter(ArrayList<RollcHistoryCsvInfo> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(RollcEveryDayActivity.this);
			imageDownloader = new ImageDownloader(RollcEveryDayActivity.this);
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
			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and caches its child views in a
			// ViewHolder tag, and a reused row takes its holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.work_checking_item, parent, false);
				holder = new ViewHolder();
				holder.work_img = (ImageView) convertView.findViewById(R.id.work_img);
				holder.work_unexist_parent = (LinearLayout)convertView.findViewById(R.id.work_unexist_parent);
				holder.work_lated_parent = (LinearLayout)convertView.findViewById(R.id.work_lated_parent);
				holder.work_early_parent = (LinearLayout)convertView.findViewById(R.id.work_early_parent);
				holder.work_unexist = (TextView)convertView.findViewById(R.id.work_unexist);
				holder.work_unexist_num = (TextView)convertView.findViewById(R.id.work_unexist_num);
				holder.work_lated_num = (TextView)convertView.findViewById(R.id.work_lated_num);
				holder.work_early_num = (TextView)convertView.findViewById(R.id.work_early_num);
				holder.work_date = (TextView)convertView.findViewById(R.id.work_date);
				holder.work_editable = (ImageView)convertView.findViewById(R.id.work_editable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String img_url = mItemList.get(position).getImg_url();
			String rolloc_date = mItemList.get(position).getRollc_time();
			holder.work_date.setText(rolloc_date);
			int nLate = mItemList.get(position).getLateCnt();
			int nEquit = mItemList.get(position).getEquitCnt();
			int nMiss = mItemList.get(position).getMissCnt();
			//处理出缺勤状态
			workStatus(holder.work_unexist_parent, holder.work_lated_parent, holder.work_early_parent,
					   holder.work_unexist, holder.work_unexist_num, holder.work_lated_num, holder.work_early_num,
					   nMiss,nLate,nEquit);
			// An empty URL shows the default image. Otherwise the view is tagged with its URL so
			// onDownloadComplete can find it, and it shows whatever the downloader returns now
			// until that callback runs.
			if (img_url.equals("")) {
				holder.work_img.setImageResource(R.drawable.work_bg);
			} else {
				holder.work_img.setTag(img_url);
				Drawable drawable = imageDownloader.getImageDrawable(img_url);
				holder.work_img.setImageDrawable(drawable);
			}
			
			String status = mItemList.get(position).getCan_edit();
			//判断是否能修改或进入
			if(status.toString().equals("Y")){
				holder.work_editable.setBackgroundResource(R.drawable.work_update);
			}else{
				holder.work_editable.setBackgroundResource(R.drawable.work_updated);
			}
			
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// Searches only the rows currently attached to the list, by URL tag. Rows scrolled off
			// or reused for another URL are not updated.
			for (int i = 0; i < rollcHistory.getChildCount(); i++) {
				View imageView = rollcHistory.getChildAt(i).findViewWithTag(url);
				if (imageView != null) {
					((ImageView) imageView).setImageDrawable(drawable);
				}
			}
		}
		/**
		 * The eight branches cover every zero/non-zero mix of the three counts, so exactly one
		 * runs and each hidden section is set to GONE. For example, absent 2, late 0, early 1
		 * shows the absent section as "2人", shows early as "1人" and hides late. With all counts 0
		 * it shows "全勤" (full attendance).
		 */
		public void workStatus(LinearLayout work_unexist_parent,LinearLayout work_lated_parent,
							   LinearLayout work_early_parent,TextView work_unexist,
						       TextView work_unexist_num ,TextView work_lated_num,
						       TextView work_early_num,int unexist_num,int late_num,int early_num){
			if(late_num==0&&early_num==0&&unexist_num==0){
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("全勤");
				work_unexist_num.setText("");;
				work_lated_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.GONE);
			}else if(unexist_num!=0&&late_num==0&&early_num==0){
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("缺勤");
				work_unexist_num.setText(String.valueOf(unexist_num)+"人");
				work_lated_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.GONE);
			}else if(unexist_num==0&&late_num!=0&&early_num==0){
				work_lated_parent.setVisibility(View.VISIBLE);
				work_lated_num.setText(String.valueOf(late_num)+"人");
				work_unexist_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.GONE);
			}else if(unexist_num==0&&late_num==0&&early_num!=0){
				work_early_parent.setVisibility(View.VISIBLE);
				work_early_num.setText(String.valueOf(early_num)+"人");
				work_unexist_parent.setVisibility(View.GONE);
				work_lated_parent.setVisibility(View.GONE);
			}else if(unexist_num!=0&&late_num!=0&&early_num==0){
				work_early_parent.setVisibility(View.GONE);
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_lated_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("缺勤");
				work_unexist_num.setText(String.valueOf(unexist_num)+"人");
				work_lated_num.setText(String.valueOf(late_num)+"人");
			}else if(unexist_num!=0&&late_num==0&&early_num!=0){
				work_lated_parent.setVisibility(View.GONE);
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_early_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("缺勤");
				work_unexist_num.setText(String.valueOf(unexist_num)+"人");
				work_early_num.setText(String.valueOf(early_num)+"人");
			}else if(unexist_num==0&&late_num!=0&&early_num!=0){
				work_unexist_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.VISIBLE);
				work_lated_parent.setVisibility(View.VISIBLE);
				work_early_num.setText(String.valueOf(early_num)+"人");
				work_lated_num.setText(String.valueOf(late_num)+"人");
			}else if(unexist_num!=0&&late_num!=0&&early_num!=0){
				work_lated_parent.setVisibility(View.VISIBLE);
				work_early_parent.setVisibility(View.VISIBLE);
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("缺勤");
				work_early_num.setText(String.valueOf(early_num)+"人");
				work_lated_num.setText(String.valueOf(late_num)+"人");
				work_unexist_num.setText(String.valueOf(unexist_num)+"人");
			}
		}
	}
	
	/**
	 * Holds one row's child views so getView can skip findViewById on recycled rows.
	 */
	private class ViewHolder {
		
		private ImageView work_img;
		private LinearLayout work_unexist_parent;
		private LinearLayout work_lated_parent;
		private LinearLayout work_early_parent;
		private TextView work_unexist;
		private TextView work_unexist_num;
		private TextView work_lated_num;
		private TextView work_early_num;
		private TextView work_date;
		private ImageView work_editable;
	}
	
	@Override
	protected void onDestroy() {
		// A running task is cancelled so it does not update this screen's views after it is
		// destroyed.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}
		super.onDestroy();
	}

}
