/*
 * Lets the user pick one or more classes from a list loaded in the background, then returns the
 * chosen ids to the calling screen. onCreate wires the buttons and list, sets up the request, and
 * calls refresh, which clears the cached entry for that request and starts a LoadDataTask. The
 * task's loadDataInfo rebuilds listClass as a select-all row at index 0 followed by deduplicated
 * entries. The adapter draws each row's check mark from its "Y"/"N" flag. Row clicks flip those
 * flags, and the OK button collects the selected ids.
 */
package com.norbemex.wisdom.teaching.score.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.info.VideoClassInfo;
import com.norbemex.wisdom.teaching.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.teaching.score.tools.AppUIShowTask;
import com.norbemex.wisdom.teaching.score.tools.NorbemexBaseAdapter;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassChooseActivity extends NorbemexActivity implements
		View.OnClickListener {

	/**
	 * Shared by the adapter, the click handlers and the load task; once data is loaded, index 0 is
	 * the synthetic select-all row.
	 */
	private ArrayList<VideoClassInfo> listClass = new ArrayList<VideoClassInfo>();
	private LoadDataTask loadingTask;
	private UIShowRequest request = new UIShowRequest();
	private ImageButton btnRefresh;
	private ListView listView;
	private Button bt_ok;

	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_class_choose_activity);

		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);

		adapter = new MyAdapter(context, listClass, R.layout.video_class_item);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 修改状态：第一行为全选，其余为单个班级
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row 0 is the select-all row, so it sets every row instead of toggling one.
				if (position == 0) {
					changeStateAll();
				} else {
					changeState(position);
				}
				// Without this call the check marks would not redraw after the flags change.
				adapter.notifyDataSetChanged();
			}
		});

		request.setCommand("ui_show");
		request.setAction("query_teacher_switch_class_course_list");

		refresh();
	}

	/**
	 * 切换单个班级的选中状态
	 * @param position
	 */
	private void changeState(int position) {
		// Ignores positions outside the list so a stale click cannot throw.
		if (listClass == null || position <= -1 || position >= listClass.size()) {
			return;
		}
		VideoClassInfo temp = listClass.get(position);
		if (temp == null) {
			return;
		}
		// The flag is a "Y"/"N" string; any value other than "Y" counts as unselected and becomes
		// "Y".
		if (temp.getSelected().equals("Y")) {
			temp.setSelected("N");
		} else {
			temp.setSelected("Y");
		}
	}

	/**
	 * 全选状态：按第一行的状态切换所有行
	 */
	private void changeStateAll() {
		if (listClass == null) {
			return;
		}
		// The new state is the opposite of row 0's: if row 0 is "N", every row, row 0 included,
		// becomes "Y"; otherwise all become "N".
		String state = "N";
		if (listClass.get(0).getSelected().equals("N")) {
			state = "Y";
		}
		VideoClassInfo temp = null;
		for (int i = 0; i < listClass.size(); i++) {
			temp = listClass.get(i);
			if (temp == null) {
				continue;
			}
			temp.setSelected(state);
		}
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {

		// Removes the stored cache entry for this request before a new load starts.
		SQLiteDBUtil.getInstance(this).delRequestCache(request);

		// 取消正在运行的加载任务
		if (this.loadingTask != null
				&& this.loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.loadingTask.cancel(true);
		}
		// A new task is built on every refresh because an AsyncTask instance can be executed only
		// once.
		this.loadingTask = new LoadDataTask(this, request);

		this.loadingTask.execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			// 0 equals Activity.RESULT_CANCELED, so the caller gets no selection.
			setResult(0);
			finish();
			break;
		case R.id.btnRefresh:
			refresh();
			break;
		case R.id.bt_ok:
			Intent intent = new Intent();
			String classIds = "";
			String firshClass = "";
			int sizeClass = 0;
			for (VideoClassInfo info : listClass) {
				// Skips the select-all row, which is recognised by its display name rather than
				// its position.
				if (info.getDeptName().equals("全选")) {
					continue;
				}
				if (!info.getSelected().equals("Y")) {
					continue;
				}
				classIds = classIds + info.getDeptId() + "|";
				sizeClass += 1;
				if (firshClass.equals("")) {
					firshClass = info.getDeptName();
				}
			}
			// An empty string means nothing was selected, so a toast is shown and the screen stays
			// open.
			if (classIds.length() == 0) {
				Tools.showToast("请至少选择一个班级");
				break;
			}
			classIds = classIds.substring(0, classIds.length() - 1);
			intent.putExtra("target_class_id_list", classIds);
			intent.putExtra("firshClass", firshClass);
			intent.putExtra("sizeClass", sizeClass);
			// -1 equals Activity.RESULT_OK, so the caller reads the three extras.
			setResult(-1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends NorbemexBaseAdapter {

		public MyAdapter(Context context, ArrayList list, int resID) {
			super(context, list, resID);
		}

		@Override
		public View getMyView(int position, View convertView, ViewGroup parent,
				ArrayList list) {

			CheckedTextView ctv_class = (CheckedTextView) convertView
					.findViewById(R.id.ctv_class);

			// Rows outside the list are returned without being filled.
			if (position > -1 && position < list.size()) {

				VideoClassInfo info = (VideoClassInfo) list
						.get(position);
				if (info != null) {
					ctv_class.setText(info.getDeptName());
					if (info.getSelected().equals("Y")) {
						ctv_class.setChecked(true);
					} else {
						ctv_class.setChecked(false);
					}
				}
				// 控制列表背景色 偶数行为白
				if (position % 2 == 0) {
					convertView
							.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					convertView
							.setBackgroundColor(Color.parseColor("#f0f0f0"));
				}
			}
			return convertView;
		}

	}

	/**
	 * 加载数据任务。
	 */
	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		/** 读取所有需要从文件中读取的消息数据 */
		@Override
		protected List<?> readDataInfoCsv(String keyStr, int firstRawIndex) {
			// Only keyStr is used; firstRawIndex is ignored for this file.
			return AppCSVFileReader.readVideoClassCsvInfo(keyStr);
		}

		/**
		 * 填充数据
		 * 
		 * @param tempDataMap
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap) {
			if (tempDataMap == null || tempDataMap.size() <= 0) {
				return;
			}
			// The class list is expected under map key 0.
			ArrayList<VideoClassInfo> info = (ArrayList<VideoClassInfo>) tempDataMap
					.get(0);
			if (info == null) {
				return;
			}

			String classid="";
			// A reload discards the old rows and their selection flags; the new select-all row
			// always starts as "N".
			listClass.clear();
			VideoClassInfo quanxuan = new VideoClassInfo();
			quanxuan.setSelected("N");
			quanxuan.setDeptName("全选");
			listClass.add(quanxuan);
			for (VideoClassInfo e : info) {
				
				//把重复的班级过滤掉
				if(("|"+classid).indexOf("|"+e.getDeptId()+"|")<0){
					listClass.add(e);
				}
				classid=classid+e.getDeptId()+"|";
			}
			
			adapter.notifyDataSetChanged();
		}


	}

}
