/*
 * Builds the news home screen from server-described CSV layouts and keeps it in step with the
 * server. onCreate first shows a layout right away, either from the cached CSV files recorded in
 * the database or from a CSV bundled in the assets. It then starts LoadNewContentTask, which
 * fetches or revalidates the layout off the main thread, downloads the CSV files and rebuilds the
 * views only when the rows changed. Building from the cache or the server starts
 * ImageDownLoadTask, which downloads or reuses images and sets them on the views mapped in
 * hmImageView. Clicks on the generated views are routed through handleCommand to other screens or
 * a tip dialog.
 */
package com.norbemex.wisdom.teaching.information.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.information.news_sc.ScEduSubjectList;
import com.norbemex.wisdom.teaching.information.news_sc.ScSummary;
import com.norbemex.wisdom.teaching.information.news_sc.ScSummarySwitchSchoolList;
import com.norbemex.wisdom.teaching.jxt.bbs.BBSBlockList;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.service.ExitAppService;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexImageTextView;
import com.norbemex.wisdom.teaching.widget.NorbemexPagerAdapter;
import com.norbemex.wisdom.teaching.widget.NorbemexViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Activity state is shared between the UI thread and the two AsyncTasks: the background task
 * writes the paths, request, response and lists that onPostExecute and the build methods then read
 * on the UI thread.
 */
@SuppressWarnings("deprecation")
public class NewsActivity extends Activity {
	/**
	 * 控件变量
	 */
	private LinearLayout lyTitleBar;
	private LinearLayout lyContent;

	/**
	 * 变量
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more template data file paths joined with "|"; only the first path is ever
	 * parsed into rows.
	 */
	private String sTemplateDataPath = "";
	/**
	 * Empty until the first back press; afterwards it holds the time of the latest press, used for
	 * the double-press exit check.
	 */
	private String sBackPressedTime = "";
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";
	/**
	 * Static, so the last school id read survives across instances; onResume compares it with the
	 * stored preference to decide whether to reload.
	 */
	private static String sSchoolId = "";
	/**
	 * Set when the current files came from a valid cache or once the cache duration has been
	 * written, so loadGeneralInfo writes the duration at most once per refresh.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult;
	/**
	 * Cache lifetime in seconds for the downloaded CSV set, defaulting to 1209600 seconds (14
	 * days) unless the general CSV says otherwise.
	 */
	private int nCacheDuration;
	private UIShowRequest request;
	private UIShowResponse response;
	private LoadNewContentTask loadContentTask;
	private ImageDownLoadTask downloadTask;
	/**
	 * Carousels built for the current layout, kept so onPause can stop their automatic switching.
	 */
	private ArrayList<NorbemexViewPager> vpList;
	/**
	 * Distinct image URLs of the current layout, in first-seen order; ImageDownLoadTask walks this
	 * list.
	 */
	private ArrayList<String> imageUrlList;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<MainUIDataCsvInfo> mainUIDataList;
	/**
	 * The rows that were on screen before the background task replaced mainUIDataList, used only
	 * to decide whether a rebuild is needed.
	 */
	private ArrayList<MainUIDataCsvInfo> tempMainUIDataList;
	/**
	 * Maps each generated view to its image URL; several views may share one URL, which is why the
	 * URLs are also kept de-duplicated in imageUrlList.
	 */
	private HashMap<NorbemexImageTextView, String> hmImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else so ActivityUtil.exitApplication can close this screen
		// along with the others.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_activity);

		sCommand = "ui_show";
		sAction = "show_home_page";
		// An empty school id means no school is chosen, and the school_id parameter is then
		// omitted from the request.
		sSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");

		if (!sSchoolId.equals("")) {
			sParameter = "layout_id=edunews_home&school_id=" + sSchoolId;
		} else {
			sParameter = "layout_id=edunews_home";
		}

		request = new UIShowRequest();

		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		vpList = new ArrayList<NorbemexViewPager>();

		lyTitleBar = (LinearLayout) findViewById(R.id.lyTitleBar);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);

		imageUrlList = new ArrayList<String>();
		hmImageView = new HashMap<NorbemexImageTextView, String>();

		// Shows something at once and then starts the network refresh; the refresh runs whether or
		// not a cache was found.
		showCacheContent();
	}

	/**
	 * Cached files are used only if the database has an entry for this request and every recorded
	 * file still exists; otherwise the bundled default layout is shown.
	 */
	private void showCacheContent() {
		boolean bHasCache = false;

		// The cache lookup here passes false as the last argument, while the background task
		// passes true for the same request.
		if (SQLiteDBUtil.getInstance(NewsActivity.this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(NewsActivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(NewsActivity.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(NewsActivity.this).getTemplateDataPath(request);

			// The data path is split on "|" because several template data files may be recorded;
			// the cache counts only if all of them exist.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);

				if (sTemplateDataPath.split("\\|").length > 0) {
					// Only the first template data file supplies the rows that are drawn.
					mainUIDataList = NorbemexFileUtil.readMainUIDataCsv(sTemplateDataPath.split("\\|")[0]);
				}

				bHasCache = true;

				// The general info runs before the rows are built, so the cache duration is
				// applied before any layout appears.
				loadGeneralInfo();
				loadMainUIDataInfo();
			}
		}

		if (!bHasCache) {
			// Fallback when there is no usable cache: the layout comes from an asset CSV and its
			// images are read from assets too, so no download task is started.
			mainUIDataList = NorbemexFileUtil.readDefaultMainUIDataCsv(NewsActivity.this, "default_news_ui.csv");

			loadDefaultMainUIDataInfo();
		}

		// The task object is stored so onDestroy can cancel it while it is running.
		loadContentTask = new LoadNewContentTask();
		loadContentTask.execute();
	}

	/**
	 * Downloads the general, template attribute and every template data CSV named in response, and
	 * returns true only if all downloads succeed. It must run after response has been set, and it
	 * overwrites the three path fields.
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;

		// One UUID names the whole file set, so the paths recorded together share an id; with two
		// data files the names are template_data_<uuid>1.csv and template_data_<uuid>2.csv.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(NewsActivity.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(NewsActivity.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";

		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";

			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(NewsActivity.this) + sTemplateDataFileNames[i];

			// The separator goes only between entries, so two files give "dir/a.csv|dir/b.csv"
			// with no trailing "|".
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean downloadResult1 = true;
		boolean downloadResult2 = true;
		boolean downloadResult3 = true;

		downloadResult1 = NetworkUtil.downloadFile(NewsActivity.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(NewsActivity.this), sGeneralFileName);
		downloadResult2 = NetworkUtil.downloadFile(NewsActivity.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(NewsActivity.this), sTemplateAttrFileName);

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// The data file loop stops at the first failed download, and the later files are not
			// attempted.
			if (!NetworkUtil.downloadFile(NewsActivity.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(NewsActivity.this), sTemplateDataFileNames[i])) {
				downloadResult3 = false;

				break;
			}
		}

		// The record is written under sUID with all the new paths before the results are checked;
		// loadGeneralInfo later sets its cache duration through cacheRequestTemp.
		SQLiteDBUtil.getInstance(NewsActivity.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		if (downloadResult1 && downloadResult2 && downloadResult3) {
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Reads the cache duration and its unit from the general key/value list and, once per refresh,
	 * stores the duration for the current request in the database.
	 */
	private void loadGeneralInfo() {
		String sCacheDuration = "";
		String sDurationUnit = "";

		// Reset to the default on each call, so a list without a duration key still leaves
		// 1209600.
		nCacheDuration = 1209600;

		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);

			// Keys are matched exactly as the Chinese strings shown; if a key repeats, the last
			// value wins.
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Skipped when no duration is given or when the files already came from a valid cache, so
		// an existing cache entry keeps its stored duration.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);

			// Only the day unit converts; a value of 3 becomes 3 * 24 * 60 * 60 = 259200 seconds.
			// Any other unit leaves the number as seconds.
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}

			bCacheFile = true;

			SQLiteDBUtil.getInstance(NewsActivity.this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * Two lists count as equal only if neither is null, they have the same size and each pair at
	 * the same index matches on action, area id, command, image URL, parameter, column, image
	 * size, row and width weight. Two empty lists are equal. The title is not among the fields
	 * compared, so a change only in titles does not cause a rebuild.
	 */
	private boolean isSameMainUIDataList(ArrayList<MainUIDataCsvInfo> list1, ArrayList<MainUIDataCsvInfo> list2) {
		boolean bResult = false;

		if (list1 != null && list2 != null) {
			if (list1.size() == list2.size()) {
				if (list1.size() > 0) {
					for (int i = 0; i < list1.size(); i++) {
						MainUIDataCsvInfo info1 = list1.get(i);
						MainUIDataCsvInfo info2 = list2.get(i);

						if (info1.getAction().equals(info2.getAction()) && info1.getAreaId().equals(info2.getAreaId()) && info1.getCommand().equals(info2.getCommand()) && info1.getImageUrl().equals(info2.getImageUrl()) && info1.getParameter().equals(info2.getParameter()) && info1.getColNumber() == info2.getColNumber() && info1.getImageHeight() == info2.getImageHeight() && info1.getImageWidth() == info2.getImageWidth() && info1.getRowNumber() == info2.getRowNumber()
								&& info1.getWidthWeight() == info2.getWidthWeight()) {
							bResult = true;
						} else {
							bResult = false;

							break;
						}
					}
				} else {
					bResult = true;
				}
			}
		}

		return bResult;
	}

	/**
	 * Rows are numbered from 1; with a null or empty list this returns 0 and the build loops
	 * create no rows.
	 */
	private int getMaxRow() {
		int nMaxRow = 0;

		if (mainUIDataList != null) {
			for (int i = 0; i < mainUIDataList.size(); i++) {
				MainUIDataCsvInfo info = mainUIDataList.get(i);

				if (info.getRowNumber() > nMaxRow) {
					nMaxRow = info.getRowNumber();
				}
			}
		}

		return nMaxRow;
	}

	/**
	 * Rebuilds every view from mainUIDataList, clearing the previous views, carousels and image
	 * maps first so nothing from the old layout stays behind. The area id of the first item in a
	 * row decides how the whole row is drawn. Images are not read here: views are registered in
	 * hmImageView and filled in later by ImageDownLoadTask.
	 */
	private void loadMainUIDataInfo() {
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();

		int nMaxRow = getMaxRow();

		// Row numbers with no items are skipped, so gaps in the numbering leave no empty rows.
		for (int nRow = 1; nRow <= nMaxRow; nRow++) {
			ArrayList<MainUIDataCsvInfo> infoList = getMainUIDataInfoList(nRow);

			if (infoList.size() > 0) {
				// Title bar items go into the fixed title container rather than the scrolling
				// content.
				if (infoList.get(0).getAreaId().equals("TITLE_BAR")) {
					for (int i = 0; i < infoList.size(); i++) {
						MainUIDataCsvInfo info = infoList.get(i);

						NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

						LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

						imageView.setLayoutParams(lpImage);
						imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setAutoSize(1);
						imageView.setAutoWidth(info.getImageWidth());
						imageView.setAutoHeight(info.getImageHeight());
						imageView.setText(info.getTitle());

						lyTitleBar.addView(imageView);

						imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

						// The view gets its bitmap later, when onProgressUpdate matches this URL.
						hmImageView.put(imageView, info.getImageUrl());

						// Several views may share one URL; the list keeps each URL once so it is
						// downloaded once, while the map still points every view to it.
						if (!imageUrlList.contains(info.getImageUrl())) {
							imageUrlList.add(info.getImageUrl());
						}
					}
				} else if (infoList.get(0).getAreaId().equals("BOTTOM_BAR")) {
					for (int i = 0; i < infoList.size(); i++) {
						MainUIDataCsvInfo info = infoList.get(i);

						NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

						LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

						imageView.setLayoutParams(lpImage);
						imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setAutoSize(1);
						imageView.setAutoWidth(info.getImageWidth());
						imageView.setAutoHeight(info.getImageHeight());
						imageView.setText(info.getTitle());

						lyContent.addView(imageView);

						imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

						hmImageView.put(imageView, info.getImageUrl());

						if (!imageUrlList.contains(info.getImageUrl())) {
							imageUrlList.add(info.getImageUrl());
						}
					}
				} else {
					// A carousel row: a pager with page dots overlaid at its bottom edge, holding
					// one view per item in the row.
					if (infoList.get(0).getAreaId().equals("SCHOOL_BAR_IMAGE")) {
						RelativeLayout rlRow = new RelativeLayout(NewsActivity.this);

						LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						rlRow.setLayoutParams(lpRow);

						lyContent.addView(rlRow);

						NorbemexViewPager viewPager = new NorbemexViewPager(NewsActivity.this);

						DisplayMetrics dm = new DisplayMetrics();

						getWindowManager().getDefaultDisplay().getMetrics(dm);

						// Height follows the first item's aspect ratio at full screen width; a
						// 1080 px wide screen and a 640 x 320 image give 1080 * 320 / 640 = 540
						// px.
						float fHeight = (float) dm.widthPixels * infoList.get(0).getImageHeight() / infoList.get(0).getImageWidth();

						RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) fHeight);

						viewPager.setLayoutParams(lpViewPager);

						rlRow.addView(viewPager);

						vpList.add(viewPager);

						LinearLayout lyPage = new LinearLayout(NewsActivity.this);

						RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						// Placing the dots at the parent's bottom lays them over the lower edge of
						// the pager, lifted 7 dp by the padding.
						lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

						lyPage.setLayoutParams(lpPage);
						lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 7));
						lyPage.setGravity(Gravity.CENTER);
						lyPage.setOrientation(LinearLayout.HORIZONTAL);

						rlRow.addView(lyPage);

						ArrayList<View> viewList = new ArrayList<View>();

						for (int i = 0; i < infoList.size(); i++) {
							MainUIDataCsvInfo info = infoList.get(i);

							NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

							LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

							imageView.setLayoutParams(lpImage);

							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setAutoSize(1);
							imageView.setAutoWidth(info.getImageWidth());
							imageView.setAutoHeight(info.getImageHeight());
							imageView.setText(info.getTitle());

							imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

							viewList.add(imageView);

							hmImageView.put(imageView, info.getImageUrl());

							if (!imageUrlList.contains(info.getImageUrl())) {
								imageUrlList.add(info.getImageUrl());
							}

							ImageView imageNumber = new ImageView(NewsActivity.this);
							LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(NewsActivity.this, 8), NorbemexAppUtil.dpTopx(NewsActivity.this, 8));

							lpNumber.setMargins(NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0);

							imageNumber.setLayoutParams(lpNumber);

							// The first dot starts as current, matching the item shown first.
							if (i == 0) {
								imageNumber.setImageResource(R.drawable.page_current);
							} else {
								imageNumber.setImageResource(R.drawable.page_normal);
							}

							// The tag holds the item index that NorbemexOnPageChangeListener
							// compares with the selected page.
							imageNumber.setTag(i);

							lyPage.addView(imageNumber);
						}

						NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(viewList, true);

						viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
						viewPager.setAdapter(adapterPage);

						// With more than one item, the pager starts at size * 1000, which is a
						// multiple of the size and so lands on item 0; with 3 items the start is
						// 3000 and 3000 % 3 = 0.
						if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
							viewPager.setCurrentItem(viewList.size() * 1000);
							viewPager.startSwitchImage();
						} else {
							// A single item gets no dots, no looping and no sliding, and its pager
							// is never started, which is why onPause checks the count too.
							lyPage.setVisibility(View.GONE);

							adapterPage.setLoopSwitch(false);
							viewPager.setCanSlide(false);
						}
					} else {
						// Any other area id becomes a horizontal row whose items share its width
						// by weight, since each width is 0; weights 1 and 2 give one third and two
						// thirds.
						LinearLayout lyRow = new LinearLayout(NewsActivity.this);

						LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						lyRow.setLayoutParams(lpRow);
						lyRow.setOrientation(LinearLayout.HORIZONTAL);

						lyContent.addView(lyRow);

						for (int i = 0; i < infoList.size(); i++) {
							MainUIDataCsvInfo info = infoList.get(i);

							NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

							LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

							imageView.setLayoutParams(lpImage);
							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setAutoSize(1);
							imageView.setAutoWidth(info.getImageWidth());
							imageView.setAutoHeight(info.getImageHeight());
							imageView.setText(info.getTitle());

							lyRow.addView(imageView);

							imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

							hmImageView.put(imageView, info.getImageUrl());

							if (!imageUrlList.contains(info.getImageUrl())) {
								imageUrlList.add(info.getImageUrl());
							}
						}
					}
				}
			}
		}

		// Must run after the loops above, because the task reads imageUrlList and onProgressUpdate
		// reads hmImageView as filled here.
		downloadTask = new ImageDownLoadTask();
		downloadTask.execute();
	}

	/**
	 * Same row building as loadMainUIDataInfo, but each image URL is an asset path decoded on the
	 * UI thread, and no URLs are collected or downloaded.
	 */
	private void loadDefaultMainUIDataInfo() {
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();

		int nMaxRow = getMaxRow();

		for (int nRow = 1; nRow <= nMaxRow; nRow++) {
			ArrayList<MainUIDataCsvInfo> infoList = getMainUIDataInfoList(nRow);

			if (infoList.size() > 0) {
				if (infoList.get(0).getAreaId().equals("TITLE_BAR")) {
					for (int i = 0; i < infoList.size(); i++) {
						MainUIDataCsvInfo info = infoList.get(i);

						NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

						LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

						imageView.setLayoutParams(lpImage);
						imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setAutoSize(1);
						imageView.setAutoWidth(info.getImageWidth());
						imageView.setText(info.getTitle());
						imageView.setAutoHeight(info.getImageHeight());

						lyTitleBar.addView(imageView);

						imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

						try {
							// If the asset cannot be opened or decoded the exception is ignored
							// and the view keeps only its white background and title.
							Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(info.getImageUrl()));

							imageView.setImageBitmap(bmp);
						} catch (Exception ex) {
						}
					}
				} else if (infoList.get(0).getAreaId().equals("BOTTOM_BAR")) {
					for (int i = 0; i < infoList.size(); i++) {
						MainUIDataCsvInfo info = infoList.get(i);

						NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

						LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

						imageView.setLayoutParams(lpImage);
						imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setAutoSize(1);
						imageView.setAutoWidth(info.getImageWidth());
						imageView.setAutoHeight(info.getImageHeight());
						imageView.setText(info.getTitle());

						lyContent.addView(imageView);

						imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

						try {
							Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(info.getImageUrl()));

							imageView.setImageBitmap(bmp);
						} catch (Exception ex) {
						}
					}
				} else {
					if (infoList.get(0).getAreaId().equals("SCHOOL_BAR_IMAGE")) {
						RelativeLayout rlRow = new RelativeLayout(NewsActivity.this);

						LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						rlRow.setLayoutParams(lpRow);

						lyContent.addView(rlRow);

						NorbemexViewPager viewPager = new NorbemexViewPager(NewsActivity.this);

						DisplayMetrics dm = new DisplayMetrics();

						getWindowManager().getDefaultDisplay().getMetrics(dm);

						float fHeight = (float) dm.widthPixels * infoList.get(0).getImageHeight() / infoList.get(0).getImageWidth();

						RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) fHeight);

						viewPager.setLayoutParams(lpViewPager);

						rlRow.addView(viewPager);

						vpList.add(viewPager);

						LinearLayout lyPage = new LinearLayout(NewsActivity.this);

						RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

						lyPage.setLayoutParams(lpPage);
						lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 7));
						lyPage.setGravity(Gravity.CENTER);
						lyPage.setOrientation(LinearLayout.HORIZONTAL);

						rlRow.addView(lyPage);

						ArrayList<View> viewList = new ArrayList<View>();

						for (int i = 0; i < infoList.size(); i++) {
							MainUIDataCsvInfo info = infoList.get(i);

							NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

							LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

							imageView.setLayoutParams(lpImage);
							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setAutoSize(1);
							imageView.setAutoWidth(info.getImageWidth());
							imageView.setAutoHeight(info.getImageHeight());
							imageView.setText(info.getTitle());

							imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

							viewList.add(imageView);

							try {
								Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(info.getImageUrl()));

								imageView.setImageBitmap(bmp);
							} catch (Exception ex) {
							}

							ImageView imageNumber = new ImageView(NewsActivity.this);
							LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(NewsActivity.this, 8), NorbemexAppUtil.dpTopx(NewsActivity.this, 8));

							lpNumber.setMargins(NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0);

							imageNumber.setLayoutParams(lpNumber);

							if (i == 0) {
								imageNumber.setImageResource(R.drawable.page_current);
							} else {
								imageNumber.setImageResource(R.drawable.page_normal);
							}

							imageNumber.setTag(i);

							lyPage.addView(imageNumber);
						}

						NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(viewList, true);

						viewPager.setAdapter(adapterPage);
						viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));

						if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
							viewPager.setCurrentItem(viewList.size() * 1000);
							viewPager.startSwitchImage();
						} else {
							lyPage.setVisibility(View.GONE);

							adapterPage.setLoopSwitch(false);
							viewPager.setCanSlide(false);
						}
					} else {
						LinearLayout lyRow = new LinearLayout(NewsActivity.this);

						LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						lyRow.setLayoutParams(lpRow);
						lyRow.setOrientation(LinearLayout.HORIZONTAL);

						lyContent.addView(lyRow);

						for (int i = 0; i < infoList.size(); i++) {
							MainUIDataCsvInfo info = infoList.get(i);

							NorbemexImageTextView imageView = new NorbemexImageTextView(NewsActivity.this);

							LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, info.getWidthWeight());

							imageView.setLayoutParams(lpImage);
							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setAutoSize(1);
							imageView.setAutoWidth(info.getImageWidth());
							imageView.setAutoHeight(info.getImageHeight());
							imageView.setText(info.getTitle());

							lyRow.addView(imageView);

							imageView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(), info.getParameter()));

							try {
								Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(info.getImageUrl()));

								imageView.setImageBitmap(bmp);
							} catch (Exception ex) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collects the items of one row in their CSV order, which is the order the views are added in.
	 */
	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(int row) {
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();

		for (int i = 0; i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo info = mainUIDataList.get(i);

			if (info.getRowNumber() == row) {
				infoList.add(info);
			}
		}

		return infoList;
	}

	/**
	 * Maps a clicked item's command and action to a screen: subject lists, the school summary,
	 * school news subjects, the forum block list, or a dialog with the parameter as text. A null
	 * or empty command, or an unmatched pair, does nothing.
	 */
	private void handleCommand(String command, String action, String parameter) {
		if (command != null && !command.equals("")) {
			if (command.equals("ui_show") && action.equals("news_show_subject_list")) {
				Intent newsList = new Intent(NewsActivity.this, EduSubjectList.class);

				newsList.putExtra("cmd", command);
				newsList.putExtra("action", action);
				newsList.putExtra("parameter", parameter);

				startActivity(newsList);
			} else if (command.equals("ui_show") && action.equals("scsummary_block_list")) {
				// The stored school id is read again here, so a school chosen on another screen is
				// used even before onResume reloads.
				String sSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");

				// Without a school, the user is sent to the school picker instead of the requested
				// screen.
				if (sSchoolId.equals("")) {
					Intent scSummarySwitchSchool = new Intent(NewsActivity.this, ScSummarySwitchSchoolList.class);

					scSummarySwitchSchool.putExtra("cmd", "ui_show");
					scSummarySwitchSchool.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchool.putExtra("parameter", "");

					startActivity(scSummarySwitchSchool);
				} else {
					Intent scSummary = new Intent(NewsActivity.this, ScSummary.class);

					scSummary.putExtra("cmd", command);
					scSummary.putExtra("action", action);

					// The school id is added in front only if the parameter does not already
					// mention it; "block=1" with school 12 becomes "school_id=12&block=1".
					if (!parameter.contains("school_id")) {
						parameter = "school_id=" + sSchoolId + "&" + parameter;
					}

					scSummary.putExtra("parameter", parameter);

					startActivity(scSummary);
				}
			}

			else if (command.equals("ui_show") && action.equals("scnews_show_subject_list")) {
				String sSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");

				if (sSchoolId.equals("")) {
					Intent scSummarySwitchSchool = new Intent(NewsActivity.this, ScSummarySwitchSchoolList.class);

					scSummarySwitchSchool.putExtra("cmd", "ui_show");
					scSummarySwitchSchool.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchool.putExtra("parameter", "");

					startActivity(scSummarySwitchSchool);
				} else {
					Intent scSummary = new Intent(NewsActivity.this, ScEduSubjectList.class);

					scSummary.putExtra("cmd", command);
					scSummary.putExtra("action", action);

					if (!parameter.contains("school_id")) {
						parameter = "school_id=" + sSchoolId + "&" + parameter;
					}

					scSummary.putExtra("parameter", parameter);

					startActivity(scSummary);
				}
			}

			else if (command.equals("ui_show") && action.equals("bbs_show_block_list")) {
				Intent bbsBlockList = new Intent(NewsActivity.this, BBSBlockList.class);

				bbsBlockList.putExtra("cmd", command);
				bbsBlockList.putExtra("action", action);
				bbsBlockList.putExtra("parameter", parameter);

				startActivity(bbsBlockList);
			}

			else if (command.equals("show_fobideen_msg") && !parameter.equals("")) {
				final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(NewsActivity.this);

				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(parameter);
				tipDialog.setOkClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						tipDialog.dismiss();
					}

				});
				tipDialog.show();
			}
		}
	}

	/**
	 * Reloads only when the stored school id differs from the last one read; the first resume
	 * after onCreate matches and starts no second task.
	 */
	@Override
	protected void onResume() {
		String sNewSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");

		if (!sSchoolId.equals(sNewSchoolId)) {
			sSchoolId = sNewSchoolId;

			loadContentTask = new LoadNewContentTask();
			loadContentTask.execute();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Only carousels with more than one item were started, so only those are stopped.
		for (int i = 0; i < vpList.size(); i++) {
			NorbemexViewPager viewPager = vpList.get(i);

			if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
				viewPager.stopSwitchImage();
			}
		}

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The first press only records the time and shows a hint; a second press within 1500 ms
		// starts the exit service and closes every registered activity.
		if (sBackPressedTime.equals("")) {
			sBackPressedTime = DateTimeUtil.getNowMsTime();

			Toast.makeText(NewsActivity.this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
		} else {
			// A press after more than 1500 ms counts as a new first press and restarts the timing.
			int nTimeDiff = DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime()).intValue();

			if (nTimeDiff <= 1500) {
				Intent letExitService = new Intent(NewsActivity.this, ExitAppService.class);

				// 启动退出服务
				startService(letExitService);

				// 退出程序
				ActivityUtil.getInstance().exitApplication();
			} else {
				sBackPressedTime = DateTimeUtil.getNowMsTime();

				Toast.makeText(NewsActivity.this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The content task is cancelled only while running; a pending or finished task is left
		// alone.
		if (loadContentTask != null && loadContentTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadContentTask.cancel(true);
		}

		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removed from ActivityUtil on finish as well as in onDestroy, so it is unregistered as
		// soon as it is finishing.
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}

	/**
	 * 内部类
	 */
	private class LoadNewContentTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * Rebuilds the request with the current school id, then uses the cached files if the
		 * database still holds them and they exist, and otherwise posts the request and downloads
		 * the CSV files. Returns true only when a complete file set is available, after reading
		 * the general list and replacing mainUIDataList.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			// Reset at the start of each run so the flags from an earlier refresh do not leak into
			// this one.
			bCacheFile = false;
			bDownloadResult = false;
			sSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");

			if (!sSchoolId.equals("")) {
				sParameter = "layout_id=edunews_home&school_id=" + sSchoolId;
			} else {
				sParameter = "layout_id=edunews_home";
			}

			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			if (!SQLiteDBUtil.getInstance(NewsActivity.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				// Without a configured service URL no request is sent, sResponse stays empty and
				// nothing is downloaded.
				String sServiceUrl = NetworkUtil.getServiceUrl(NewsActivity.this, request.getTransCode(), request.getAction());

				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(NewsActivity.this, sServiceUrl, request.toXMLString(NewsActivity.this));

					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

					// A non-empty redirect URL from the server replaces the stored service URL,
					// and the request is posted once more to it.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();

						NetworkUtil.setServiceUrl(NewsActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);

						sResponse = NetworkUtil.getPostResponse(NewsActivity.this, sServiceUrl, request.toXMLString(NewsActivity.this));
					}
				}

				// Checked after the network calls so a cancelled task does not parse the reply or
				// download files.
				if (isCancelled()) {
					return false;
				}

				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				// Files are downloaded only when the response names a general CSV.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}

				sGeneralPath = SQLiteDBUtil.getInstance(NewsActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(NewsActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(NewsActivity.this).getTemplateDataPath(request);

				// A valid cache sets bCacheFile, so loadGeneralInfo does not write the cache
				// duration again for these files.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The entry is deleted because its files are gone, then the request is posted
					// as if there were no cache.
					SQLiteDBUtil.getInstance(NewsActivity.this).delRequestCache(request);

					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(NewsActivity.this, request.getTransCode(), request.getAction());

					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(NewsActivity.this, sServiceUrl, request.toXMLString(NewsActivity.this));

						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();

							NetworkUtil.setServiceUrl(NewsActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);

							sResponse = NetworkUtil.getPostResponse(NewsActivity.this, sServiceUrl, request.toXMLString(NewsActivity.this));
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
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);

					if (sTemplateDataPath.split("\\|").length > 0) {
						// The old rows are saved before being replaced so onPostExecute can tell
						// whether the layout changed.
						tempMainUIDataList = mainUIDataList;
						mainUIDataList = NorbemexFileUtil.readMainUIDataCsv(sTemplateDataPath.split("\\|")[0]);
					}
				}

				return bDownloadResult;
			}
		}

		/**
		 * A pop-up message in the response is shown even when the task failed; the screen is
		 * rebuilt only if the task succeeded, was not cancelled and the new rows differ from the
		 * old.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (response != null && !response.getPopMsg().equals("")) {
				Toast.makeText(NewsActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}

			if (!isCancelled()) {
				if (result) {
					loadGeneralInfo();

					if (!isSameMainUIDataList(tempMainUIDataList, mainUIDataList)) {
						loadMainUIDataInfo();
					}
				}
			}
		}
	}

	private class ImageDownLoadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			for (int i = 0; i < imageUrlList.size() && !isCancelled(); i++) {
				String sCacheUrl = imageUrlList.get(i);
				String sCachePath = SQLiteDBUtil.getInstance(NewsActivity.this).getImageCachePath(sCacheUrl);

				if (sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)) {
					if (!isCancelled()) {
						String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(sCacheUrl);

						sCachePath = ConstantUtil.getImageCachePath(NewsActivity.this) + sFileName;

						boolean bDownloadResult = false;

						// Up to three attempts; the first success ends the loop, and after three
						// failures the URL is skipped with no record and no update.
						for (int nTotalCount = 1; nTotalCount <= 3; nTotalCount++) {
							if (!isCancelled()) {
								bDownloadResult = NetworkUtil.downloadFile(NewsActivity.this, sCacheUrl, ConstantUtil.getImageCachePath(NewsActivity.this), sFileName);

								if (bDownloadResult) {
									break;
								}
							} else {
								return null;
							}
						}

						if (bDownloadResult) {
							if (!isCancelled()) {
								// The cache record expires 1209600 seconds after the download.
								SQLiteDBUtil.getInstance(NewsActivity.this).addImageCache(sCacheUrl, sCachePath, DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), 1209600L));

								// The third value is null to mark an image result; a non-null
								// third value would be shown as a toast instead.
								publishProgress(sCacheUrl, sCachePath, null);
							} else {
								return null;
							}
						}
					} else {
						return null;
					}
				} else {
					if (!isCancelled()) {
						publishProgress(sCacheUrl, sCachePath, null);
					} else {
						return null;
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (values[2] != null) {
				Toast.makeText(NewsActivity.this, String.valueOf(values[2]), Toast.LENGTH_SHORT).show();
			} else if (values[0] != null && values[1] != null) {
				// Every mapped view is checked because several views may show the same URL; a file
				// that fails to decode is skipped.
				for (Map.Entry<NorbemexImageTextView, String> entryImageView : hmImageView.entrySet()) {
					if (!isCancelled() && entryImageView.getValue().equals(String.valueOf(values[0]))) {
						try {
							Bitmap bmp = BitmapFactory.decodeFile(String.valueOf(values[1]));

							entryImageView.getKey().setImageBitmap(bmp);
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	/**
	 * Holds the command, action and parameter of one item so a click can be passed to
	 * handleCommand.
	 */
	private class NorbemexOnClickListener implements View.OnClickListener {
		private String command = "";
		private String action = "";
		private String parameter = "";

		public NorbemexOnClickListener(String command, String action, String parameter) {
			this.command = command;
			this.action = action;
			this.parameter = parameter;
		}

		@Override
		public void onClick(View v) {
			handleCommand(command, action, parameter);
		}
	}

	/**
	 * Moves the current-dot image to the dot of the selected page.
	 */
	private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private LinearLayout lyPage = null;

		public NorbemexOnPageChangeListener(LinearLayout lyPage) {
			this.lyPage = lyPage;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			if (lyPage != null) {
				for (int i = 0; i < lyPage.getChildCount(); i++) {
					ImageView imgPage = (ImageView) lyPage.getChildAt(i);

					// The pager position is reduced modulo the dot count; with 3 dots, page 3001
					// gives 3001 % 3 = 1, so the second dot becomes current.
					if (Integer.valueOf(imgPage.getTag().toString()) == arg0 % lyPage.getChildCount()) {
						imgPage.setImageResource(R.drawable.page_current);
					} else {
						imgPage.setImageResource(R.drawable.page_normal);
					}
				}
			}
		}
	}
}
