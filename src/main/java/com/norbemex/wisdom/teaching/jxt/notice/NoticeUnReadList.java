package com.norbemex.wisdom.teaching.jxt.notice;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.classalbum.task.BaseRequestTask;
import com.norbemex.wisdom.teaching.message.info.NoticeUnReadCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.BaseCsvFileUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知公告未读人员列表
 */
public class NoticeUnReadList extends Activity implements View.OnClickListener {

	private ImageButton btnBack;// 返回按键(标题栏)
	private ImageButton btnRefresh;// 刷新按键(标题栏)
	private NorbemexListView lvUnRead;// 未读人员列表
	private ArrayList<HashMap<String, Object>> unReadItemList;// 未读人员列表项列表
	private NorbemexListViewAdapter adapterUnRead;// 未读人员列表适配器
	private AnimationDrawable adLoading;// 加载动画
	private LoadUnReadListTask task;// 加载任务

	private UIShowRequest request;// 请求对象

	@Override
	public void onCreate(Bundle savedInstanceState) {

		/* 将当前Activity加入ActivityUtil缓存 */
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_unread_list);

		/* 构造请求对象(命令、子命令、参数由通知详情传入) */
		request = new UIShowRequest();
		request.setCommand(getIntent().getStringExtra("cmd"));
		request.setAction(getIntent().getStringExtra("action"));
		request.setParameter(getIntent().getStringExtra("parameter"));

		/* 标题栏控件绑定 */
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		/* 未读人员列表绑定 */
		lvUnRead = (NorbemexListView) findViewById(R.id.lvUnRead);
		lvUnRead.setInset(false);
		unReadItemList = new ArrayList<HashMap<String, Object>>();
		adapterUnRead = new NorbemexListViewAdapter(this, lvUnRead, unReadItemList);
		lvUnRead.setAdapter(adapterUnRead);

		/* 展现缓存内容 */
		showCacheContent();

	}

	/**
	 * 展现缓存内容，再从服务器加载
	 */
	private void showCacheContent() {
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			String sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			if (!sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				loadUnReadDataInfo(NorbemexFileUtil
						.readNoticeUnReadCsvInfo(sTemplateDataPath.split("\\|")[0]));
			}
		}

		task = new LoadUnReadListTask();
		task.execute();
	}

	/**
	 * 加载任务(异步)：请求未读人员页面并读取TemplateData_X.csv
	 */
	private class LoadUnReadListTask extends BaseRequestTask {

		private ArrayList<NoticeUnReadCsvInfo> unReadList;// TemplateData_X.csv数据列表

		LoadUnReadListTask() {
			super(NoticeUnReadList.this, NoticeUnReadList.this.request);
		}

		@Override
		protected void onPreExecute() {
			/* 设置刷新加载动画 */
			btnRefresh.setEnabled(false);
			btnRefresh.setBackgroundDrawable(getResources().getDrawable(
					R.anim.small_load_anim));
			btnRefresh.setImageDrawable(null);
			adLoading = (AnimationDrawable) btnRefresh.getBackground();
			adLoading.start();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = super.doInBackground(params);
			if (result) {
				unReadList = NorbemexFileUtil
						.readNoticeUnReadCsvInfo(sTemplateDataPath.split("\\|")[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				stopLoading();
				/* 若有弹出消息，则进行弹出 */
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(NoticeUnReadList.this, response.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
				if (result) {
					/* 按General.csv的缓存时长缓存请求，并显示信息 */
					BaseCsvFileUtil.loadGeneralInfo(generalList, false,
							request, NoticeUnReadList.this);
					loadUnReadDataInfo(unReadList);
				} else {
					Toast.makeText(NoticeUnReadList.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			stopLoading();
		}
	}

	/**
	 * 标题栏刷新按键复原
	 */
	private void stopLoading() {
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

	/**
	 * 显示未读人员：头像(没有时为默认头像)、姓名、副标题
	 */
	private void loadUnReadDataInfo(ArrayList<NoticeUnReadCsvInfo> unReadList) {
		unReadItemList.clear();
		for (NoticeUnReadCsvInfo info : unReadList) {
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			if (info.getIcon().equals("")) {
				hmItem.put("icon", R.drawable.default_head_icon);
			} else {
				hmItem.put("icon", info.getIcon());
			}
			hmItem.put("text", info.getTitle());
			if (!info.getSubTitle().equals("")) {
				hmItem.put("value2", info.getSubTitle());
			}
			unReadItemList.add(hmItem);
		}
		adapterUnRead.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:// 返回按键
			finish();
			break;
		case R.id.btnRefresh:// 刷新按键
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadUnReadListTask();
			task.execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {

		/* 从ActivityUtil缓存中删除当前Activity */
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}
}
