/*
 * Lists students' answers for one tab of the score detail screen. The activity calls loadData with
 * the shared rows, the full score, the video flag and a tab type. The fragment keeps either the
 * rows below full marks or those exactly at full marks and refreshes the list. Each row shows a
 * name, a score colored and badged by band, the video viewing state and a head icon. The icon
 * comes from NorbemexFileDownloader, whose completion listener fills it in.
 */
package com.norbemex.wisdom.teaching.score.score;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.score.info.ScoreErrorInfo;
import com.norbemex.wisdom.teaching.score.tools.NorbemexBaseAdapter;
import com.norbemex.wisdom.teaching.tool.ImageTools;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloader;

import java.util.ArrayList;

/**
 * 成绩错题列表详情
 */
public class ScoreErrorDetailFragment extends Fragment implements View.OnClickListener {

	public static String 				FRAGMENT_TAG	= ScoreErrorDetailFragment.class.getSimpleName();

	private Context						context;
	private ListView					listView;				// 列表视图

	private MyVideoListViewAdapter		adapter;				// 列表视图适配器

	private ArrayList<ScoreErrorInfo> 	dataList = new ArrayList<ScoreErrorInfo>();

	private String						fullScore;				// 满分
	private String						video;					// 是否有视频

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.context = this.getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.score_detail_fragment, null);

		listView = (ListView)view.findViewById(R.id.vv_listView);

		// dataList is handed to the adapter here, so loadData refills that same list object rather
		// than replacing it.
		adapter = new MyVideoListViewAdapter(this.context, this.dataList, R.layout.score_detail_fragment_item);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		return view;
	}

	/**
	 * Can run before onCreateView; the list is then still filled, and only the adapter
	 * notification is skipped because no adapter exists yet.
	 */
	public void loadData(ArrayList<ScoreErrorInfo> scoreErrorList, String fullScore, String video, int type) {

		// A null list leaves the rows, fullScore and video as they were, but the adapter is still
		// notified.
		if(scoreErrorList != null) {

			this.dataList.clear();
			for(ScoreErrorInfo info : scoreErrorList) {
				try {
					// Both values are parsed for each row. With fullScore "10", a score of "7" is
					// kept for type 0, "10" for type 1 and "12" for neither. A non-numeric score
					// or full score throws, and that row is skipped.
					int score = Integer.valueOf(info.getScore());
					int fullScore1 = Integer.valueOf(fullScore);
					if(type == 0 && score < fullScore1) {
						this.dataList.add(info);
					}
					else if(type == 1 && score == fullScore1) {
						this.dataList.add(info);
					}
				}
				catch(Exception e) {}
			}
			this.fullScore = fullScore;
			this.video = video;
		}

		if(this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {}

	//***************************   listView适配器类 *******************************************
	class MyVideoListViewAdapter extends NorbemexBaseAdapter {

		private NorbemexFileDownloader 	imageDownloader;

		public MyVideoListViewAdapter(Context context, ArrayList list, int resID) {
			super(context, list, resID);

			// The completion listener fills in head icons once their downloads finish.
			imageDownloader = new NorbemexFileDownloader(context);
			imageDownloader.setOnDownloadCompleteListener(new MyOnDownloadCompleteListener());
		}

		public View getMyView(int position, View convertView, ViewGroup parent, ArrayList list) {

			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			ImageView score_type = (ImageView) convertView.findViewById(R.id.score_type);
			TextView  tv_name = (TextView) convertView.findViewById(R.id.name);
			TextView  tv_score = (TextView) convertView.findViewById(R.id.score);
			ImageView iv_vedioType = (ImageView) convertView.findViewById(R.id.img_vedio);
			TextView  tv_date = (TextView) convertView.findViewById(R.id.date);
			TextView  tv_time = (TextView) convertView.findViewById(R.id.time);

			ScoreErrorInfo info = (ScoreErrorInfo) list.get(position);
			String score = info.getScore();

			tv_name.setText(info.getName());
			tv_score.setText(score);
			tv_date.setText(info.getVideoTime());
			tv_time.setText(info.getTime() + Tools.getResString(R.string.score_error_detail_activity_txt_watch_time));

			// Bands compare strings: "0" gets the zero style, any text not equal to fullScore the
			// normal style, and only an exact match the full-mark style; with fullScore "10", a
			// score of "10.0" shows as normal.
			if(score.equals("0")){
				tv_score.setTextColor(getActivity().getResources().getColor(R.color.score_zero_red));
				score_type.setImageResource(R.drawable.score_zero);
			}
			else if(!score.equals(fullScore)){
				tv_score.setTextColor(getActivity().getResources().getColor(R.color.score_other_blue));
				score_type.setImageResource(R.drawable.score_normal);
			}
			else {
				tv_score.setTextColor(getActivity().getResources().getColor(R.color.score_full_green));
				score_type.setImageResource(R.drawable.score_nice);
			}
			// Only the exact flag "Y" marks a video; a row with an empty viewing time then shows
			// the never-seen text in grey instead of a time.
			if(video.equals("Y")){
				iv_vedioType.setImageResource(R.drawable.score_vedio_have);
				if(info.getVideoTime().equals(""))  {
					tv_time.setVisibility(View.INVISIBLE);
					tv_date.setText(Tools.getResString(R.string.score_error_detail_activity_txt_never_see));
					tv_date.setTextColor(Color.parseColor("#9e9e9e"));
				} else {
					tv_time.setVisibility(View.VISIBLE);
					tv_date.setTextColor(Color.parseColor("#59719b"));
					tv_time.setTextColor(Color.parseColor("#59719b"));
				}
			} else {
				iv_vedioType.setImageResource(R.drawable.score_vedio_not_hava);
				tv_time.setVisibility(View.INVISIBLE);
				tv_date.setVisibility(View.INVISIBLE);
				tv_date.setText(Tools.getResString(R.string.score_error_detail_activity_txt_never_see));
				tv_date.setTextColor(Color.parseColor("#9e9e9e"));
			}
			// 下载小头像图片
			Bitmap bitmap = imageDownloader.getBitmap(info.getHeadIcon());

			// The tag links the view to its icon path so the listener can find the row with
			// findViewWithTag; a recycled row gets the new path, so a late download for its old
			// entry no longer matches it.
			iv_icon.setTag(info.getHeadIcon());

			if(bitmap != null) {
				Bitmap bitmap1;
				bitmap1 = bitmap;
				iv_icon.setImageBitmap(bitmap1);
			} else {
				iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.app_default_head_icon));
			}

			return convertView;
		}

		private class MyOnDownloadCompleteListener implements NorbemexFileDownloader.OnDownloadCompleteListener {

			public void onDownloadComplete(String filePath, String savePath) {

				Bitmap bitmap = imageDownloader.getBitmapByPath(filePath, savePath);
				ImageView iv_icon = (ImageView)listView.findViewWithTag(filePath);

				// iv_icon is null when no visible row carries that path any more, for example
				// after scrolling or reuse, and the downloaded image is then dropped.
				if(iv_icon != null && iv_icon.getTag() != null && iv_icon.getTag().toString().equals(filePath)) {
					Bitmap bitmap1 = ImageTools.compressImage(bitmap);
					iv_icon.setImageBitmap(bitmap1);
				}
			}
		}
	}
}
