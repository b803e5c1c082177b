/*
 * Builds a home screen from a flat list of row-numbered layout records. createView groups the
 * records by row number and picks a builder from each row's area id. The builders fill the title
 * bar, class bar, flexible-height bar or scrolling content column with image tiles, image-text
 * tiles and looping ad carousels. Each tile keeps its record's command, action and parameter and
 * passes them to the registered OnPageClickListener when clicked. Tiles are indexed by image URL
 * in mapImage, so a finished download can paint every tile sharing that URL. loading, loadFail and
 * loadSuccess switch between the loading, error and content views, and the reload button restarts
 * the cycle through onReloadClick.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomePageView extends LinearLayout implements
		NorbemexFileDownloaderNew.OnDownloadCompleteListener {

	private NorbemexHPSImageTextView classImageView;
	private Context context;
	private NorbemexScrollView svContent;
	private LinearLayout lyContent;
	private LinearLayout lyChooseClassBar;
	private LinearLayout lyFlewHeight;
	private LinearLayout lyTitleBar;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	/**
	 * Collects the pager of every carousel built by createADBar, one per AD_BAR row.
	 */
	private ArrayList<NorbemexViewPager> viewPageList = new ArrayList<NorbemexViewPager>();
	/**
	 * Maps each image URL to every tile showing that image; the tile builders fill it and
	 * onDownloadComplete reads it.
	 */
	private Map<String, ArrayList<View>> mapImage = new HashMap<String, ArrayList<View>>();
	private NorbemexFileDownloaderNew imageDownloader;
	/**
	 * Holds the adapter of the most recently built AD_BAR row, because each new ad row overwrites
	 * it.
	 */
	private NorbemexPagerAdapter adapterPage;
	private OnPageClickListener onPageClickListener;
	private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
	private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Class-bar label kept across rebuilds: setTextClass stores it and createChooseClassBar
	 * applies it to each newly built class tile.
	 */
	private String textString="";

	/**
	 * The other two constructors chain into this one, so initView runs exactly once per instance.
	 */
	public HomePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public HomePageView(Context context) {
		this(context, null);
		this.context = context;
	}

	public HomePageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
		this.context = context;
	}

	private void initView() {
		// Inflating with this view as root attaches the layout's children to it, so the lookups
		// below find them inside this view.
		View view = View.inflate(context, R.layout.homepage_activity, this);
		svContent = (NorbemexScrollView) view.findViewById(R.id.svContent);
		lyTitleBar = (LinearLayout) view.findViewById(R.id.lyTitleBar);
		lyChooseClassBar = (LinearLayout) view.findViewById(R.id.lyChooseClassBar);
		lyFlewHeight=(LinearLayout) view.findViewById(R.id.lyFlewHeight);
		vCommonLoad = view.findViewById(R.id.vCommonLoad);
		vCommonError = view.findViewById(R.id.vCommonError);
		btnReload = (Button) view.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loading();
			}
		});
		imageDownloader = new NorbemexFileDownloaderNew(context);
		// Finished downloads come back to onDownloadComplete, which paints the tiles registered
		// for that URL.
		imageDownloader.setOnDownloadCompleteListener(this);
	}

	/**
	 * Rebuilds the whole page: it clears the four containers, puts a fresh content column into the
	 * scroll view, then builds rows in ascending row number. A null list shows the error view
	 * instead.
	 */
	public void createView(ArrayList<MainUIDataCsvInfo> infoList) {
		vCommonLoad.setVisibility(View.VISIBLE);
		svContent.removeAllViews();
		lyTitleBar.removeAllViews();
		lyChooseClassBar.removeAllViews();
		lyFlewHeight.removeAllViews();
		// lyContent must exist before loadFail, which clears it, and before the row builders,
		// which append to it.
		lyContent = createContentView();
		svContent.addView(lyContent);
		if (infoList == null) {
			loadFail();
		} else {
			loadSuccess();
			// Rows are counted from 1, so records with a row number of 0 or less are never built.
			// A number gap produces an empty row list, which the size check skips.
			int nMaxRow = getMaxRow(infoList);
			for (int nRow = 1; nRow <= nMaxRow; nRow++) {
				ArrayList<MainUIDataCsvInfo> infoListTemp = getMainUIDataInfoList(
						infoList, nRow);
				if (infoListTemp.size() > 0) {
					// The first record's area id decides the row type, except for the class bar,
					// which is recognised by its second record; a row matching no id becomes a
					// table row.
					if (infoListTemp.get(0).getAreaId().equals("TITLE_BAR")) {
						createTitleBar(infoListTemp);
					} else if (infoListTemp.get(0).getAreaId()
							.equals("BOTTOM_BAR")) {
						createBottomBar(infoListTemp);
					} else if (infoListTemp.get(0).getAreaId()
							.equals("AD_BAR")) {
						createADBar(infoListTemp);
					} else if (infoListTemp.size() > 1&&infoListTemp.get(1).getAreaId()
							.equals("CHOOSE_CLASS_BAR")) {
						createChooseClassBar(infoListTemp);
					} else if (infoListTemp.get(0).getAreaId()
							.equals("FLEXBLE_HEIGHT")){
						createFlexbleHeight(infoListTemp);
					}else{
						createTableBar(infoListTemp);
					}
				}
			}
		}
	}

	/**
	 * Turns each record of the row into a fixed-height tile in lyFlewHeight, in record order.
	 */
	private void createFlexbleHeight(ArrayList<MainUIDataCsvInfo> infoList){
		for (MainUIDataCsvInfo info : infoList) {
			lyFlewHeight.addView(createNorbemexFlexbleHeightImageView(info));
		}
	}
	private void createChooseClassBar(ArrayList<MainUIDataCsvInfo> infoList) {
		for (MainUIDataCsvInfo info : infoList) {
			// Only the CHOOSE_CLASS_BAR record becomes the labelled class tile and the rest become
			// plain images; with several such records, classImageView ends up on the last one.
			if(info.getAreaId().equals("CHOOSE_CLASS_BAR")){
				classImageView = (NorbemexHPSImageTextView) createHPSNorbemexImageTxtView(info);
				// The stored label replaces the title set by the builder, so a label given before
				// a rebuild survives it.
				classImageView.setText(textString);
				lyChooseClassBar.addView(classImageView);
			}else{
				lyChooseClassBar.addView(createNorbemexImageView(info));
			}			
		}
	}

	/**
	 * Creates the vertical column that holds the content rows; createView makes a new one each
	 * time, so old rows are dropped.
	 */
	private LinearLayout createContentView() {
		LinearLayout lyContent = new LinearLayout(context);
		lyContent.setOrientation(LinearLayout.VERTICAL);
		lyContent.setLayoutParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		return lyContent;
	}

	public void loadSuccess() {
		vCommonLoad.setVisibility(View.GONE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.VISIBLE);
	}

	public void loadFail() {
		vCommonLoad.setVisibility(View.GONE);
		vCommonError.setVisibility(View.VISIBLE);
		svContent.setVisibility(View.GONE);
		// Needs createView to have run first, because lyContent is only assigned there.
		lyContent.removeAllViews();
	}

	/**
	 * Only switches the visible state and notifies onReloadClick; nothing here rebuilds the page.
	 */
	public void loading() {
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		if (onPageClickListener != null) {
			onPageClickListener.onReloadClick();
		}
	}

	private void createTitleBar(ArrayList<MainUIDataCsvInfo> infoList) {
		for (MainUIDataCsvInfo info : infoList) {
			lyTitleBar.addView(createNorbemexImageView(info));
		}
	}

	/**
	 * Appends each bottom-bar record directly to the content column as its own entry, not inside a
	 * shared row.
	 */
	private void createBottomBar(ArrayList<MainUIDataCsvInfo> infoList) {
		for (MainUIDataCsvInfo info : infoList) {
			lyContent.addView(createNorbemexImageView(info));
		}
	}

	private View createADBar(ArrayList<MainUIDataCsvInfo> infoList) {
		RelativeLayout rlRow = new RelativeLayout(context);
		LayoutParams lpRow = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		rlRow.setLayoutParams(lpRow);
		NorbemexViewPager viewPager = new NorbemexViewPager(context);
		// The pager keeps the first ad's aspect ratio at full screen width: a 1080 px screen and a
		// 640 x 320 image give 1080 * 320 / 640 = 540 px. An image width of 0 gives an infinite
		// float, which the int cast turns into Integer.MAX_VALUE.
		float fHeight = (float) DeviceUtil.getScreenWidth(context)
				* infoList.get(0).getImageHeight()
				/ infoList.get(0).getImageWidth();
		RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(lpRow.width, (int) fHeight);
		viewPager.setLayoutParams(lpViewPager);
		rlRow.addView(viewPager);
		lyContent.addView(rlRow);
		// The row is already added to lyContent here, so createView ignores the returned view.
		viewPageList.add(viewPager);

		// 创建页数层
		LinearLayout lyPage = new LinearLayout(context);
		RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(lpRow.width, lpRow.height);
		// -1 is RelativeLayout.TRUE, which pins the dot strip to the bottom of the ad row, over
		// the pager.
		lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		lyPage.setLayoutParams(lpPage);
		lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(context, 7));
		lyPage.setGravity(Gravity.CENTER);
		lyPage.setOrientation(LinearLayout.HORIZONTAL);
		rlRow.addView(lyPage);

		// 创建广告层
		ArrayList<View> viewList = new ArrayList<View>();
		for (int i = 0; i < infoList.size(); i++) {
			MainUIDataCsvInfo info = infoList.get(i);
			NorbemexImageView imageView = createNorbemexImageView(info);
			viewList.add(imageView);

			// 只有2张广告时，再各复制一张，形成(1,2,1,2)用于循环
			if (infoList.size() == 2 && i == 1) {
				NorbemexImageView imageView2 = createNorbemexImageView(infoList
						.get(0));
				viewList.add(imageView2);
				NorbemexImageView imageView3 = createNorbemexImageView(infoList
						.get(1));
				viewList.add(imageView3);
			}
			// Dots are made once per original record, so two ads give four pages but only two
			// dots.
			createPageImage(lyPage, i);
		}

		// 设置适配器
		adapterPage = new NorbemexPagerAdapter(viewList, true);
		viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener(
				lyPage));
		viewPager.setAdapter(adapterPage);
		// With more than one item, the pager starts far into the looping range and switches on its
		// own: for 3 ads it starts at 3000, and 3000 % 3 = 0 matches dot 0, already marked
		// current. Otherwise the dots, looping and swiping are switched off.
		if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
			viewPager.setCurrentItem(viewList.size() * 1000);
			viewPager.startSwitchImage();
		} else {
			lyPage.setVisibility(View.GONE);
			adapterPage.setLoopSwitch(false);
			viewPager.setCanSlide(false);
		}
		return rlRow;
	}

	/**
	 * Lays a row's records out in a horizontal row, sharing width by weight: an empty title gives
	 * a plain image tile, any other gives an image-with-text tile, and a null title throws.
	 */
	private View createTableBar(ArrayList<MainUIDataCsvInfo> infoList) {
		LinearLayout lyRow = new LinearLayout(context);
		LayoutParams lpRow = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		lyRow.setLayoutParams(lpRow);
		lyRow.setOrientation(LinearLayout.HORIZONTAL);
		lyContent.addView(lyRow);
		for (int i = 0; i < infoList.size(); i++) {
			MainUIDataCsvInfo info = infoList.get(i);
			if (info.getTitle().equals("")) {
				lyRow.addView(createNorbemexImageView(info));
			} else {
				lyRow.addView(createNorbemexImageTxtView(info));
			}
		}
		return lyRow;
	}

	/**
	 * Each dot is 8 dp square with 3 dp side margins; its tag holds its index for onPageSelected,
	 * and only index 0 starts as current.
	 */
	private void createPageImage(LinearLayout lyPage, int index) {
		ImageView imageNumber = new ImageView(context);
		LayoutParams lpNumber = new LayoutParams(
				NorbemexAppUtil.dpTopx(context, 8),
				NorbemexAppUtil.dpTopx(context, 8));
		lpNumber.setMargins(NorbemexAppUtil.dpTopx(context, 3), 0,
				NorbemexAppUtil.dpTopx(context, 3), 0);
		imageNumber.setLayoutParams(lpNumber);
		if (index == 0) {
			imageNumber.setImageResource(R.drawable.page_current);
		} else {
			imageNumber.setImageResource(R.drawable.page_normal);
		}
		imageNumber.setTag(index);
		lyPage.addView(imageNumber);
	}

	private View createNorbemexFlexbleHeightImageView(MainUIDataCsvInfo info)
	{
		NorbemexImageView imageView = new NorbemexImageView(context);
		// The width weight is read as ten-thousandths of the screen height: weight 1500 on a 1920
		// px screen gives 0.15 * 1920 = 288 px. The same weight also sets the tile's horizontal
		// share.
		int height=(int) ((float)info.getWidthWeight()/10000.0F*DeviceUtil.getScreenHeight(context));
		Tools.printLog("height:"+height+"  ScreenHeight:"+DeviceUtil.getScreenHeight(context));
		LayoutParams lpImage = new LayoutParams(0, height, info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Tools.printLog("Imageheight:"+info.getImageHeight()+"  ImageWidth:"+info.getImageWidth() );
		imageView.setOnClickListener(new MyOnclickListener(
				info.getCommand(), info.getAction(), info
						.getParameter()));
		// Registering the tile under its URL lets onDownloadComplete paint it later; if a drawable
		// is already returned below, the tile is painted at once.
		ArrayList<View> imgList = mapImage.get(info.getImageUrl());
		if (imgList == null || imgList.isEmpty()) {
			imgList = new ArrayList<View>();
		}
		imgList.add(imageView);
		mapImage.put(info.getImageUrl(), imgList);
		Drawable drawable = imageDownloader.getDrawable(info.getImageUrl());
		// On null the tile keeps the white background set above until a download callback for this
		// URL paints it.
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
		return imageView;
	}
	private NorbemexImageView createNorbemexImageView(MainUIDataCsvInfo info) {
		NorbemexImageView imageView = new NorbemexImageView(context);
		// Width 0 plus the record's weight gives the tile its weighted share of the row width.
		LayoutParams lpImage = new LayoutParams(0, WRAP_CONTENT,
				info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setBackgroundColor(getResources().getColor(
				R.color.white_FFFFFF));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAutoSize(1);
		// Passes the record's image width and height to the tile's auto-size settings.
		imageView.setAutoWidth(info.getImageWidth());
		imageView.setAutoHeight(info.getImageHeight());
		imageView.setOnClickListener(new MyOnclickListener(
				info.getCommand(), info.getAction(), info
						.getParameter()));
		ArrayList<View> imgList = mapImage.get(info.getImageUrl());
		if (imgList == null || imgList.isEmpty()) {
			imgList = new ArrayList<View>();
		}
		imgList.add(imageView);
		mapImage.put(info.getImageUrl(), imgList);
		Drawable drawable = imageDownloader.getDrawable(info.getImageUrl());
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
		return imageView;
	}

	/**
	 * Works like createNorbemexImageView but also shows the record title; table rows use it for
	 * records with a non-empty title.
	 */
	private View createNorbemexImageTxtView(MainUIDataCsvInfo info) {
		NorbemexImageTextView imageView = new NorbemexImageTextView(context);
		LayoutParams lpImage = new LayoutParams(0, WRAP_CONTENT,
				info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setBackgroundColor(getResources().getColor(
				R.color.white_FFFFFF));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAutoSize(1);
		imageView.setAutoWidth(info.getImageWidth());
		imageView.setAutoHeight(info.getImageHeight());
		imageView.setText(info.getTitle());
		imageView.setOnClickListener(new MyOnclickListener(
				info.getCommand(), info.getAction(), info
						.getParameter()));
		ArrayList<View> imgList = mapImage.get(info.getImageUrl());
		if (imgList == null || imgList.isEmpty()) {
			imgList = new ArrayList<View>();
		}
		imgList.add(imageView);
		mapImage.put(info.getImageUrl(), imgList);
		Drawable drawable = imageDownloader.getDrawable(info.getImageUrl());
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
		return imageView;
	}
	
	/**
	 * Builds the class-bar tile; its title is set here, but createChooseClassBar then overwrites
	 * it with the stored label.
	 */
	private View createHPSNorbemexImageTxtView(MainUIDataCsvInfo info) {
		NorbemexHPSImageTextView imageView = new NorbemexHPSImageTextView(context);
		LayoutParams lpImage = new LayoutParams(0, WRAP_CONTENT,
				info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setBackgroundColor(getResources().getColor(
				R.color.white_FFFFFF));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAutoSize(1);
		imageView.setAutoWidth(info.getImageWidth());
		imageView.setAutoHeight(info.getImageHeight());
		imageView.setText(info.getTitle());
		imageView.setOnClickListener(new MyOnclickListener(
				info.getCommand(), info.getAction(), info
						.getParameter()));
		ArrayList<View> imgList = mapImage.get(info.getImageUrl());
		if (imgList == null || imgList.isEmpty()) {
			imgList = new ArrayList<View>();
		}
		imgList.add(imageView);
		mapImage.put(info.getImageUrl(), imgList);
		Drawable drawable = imageDownloader.getDrawable(info.getImageUrl());
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
		return imageView;
	}
	/**
	 * Captures the record's values when the tile is built, but reads the listener at click time,
	 * so it can be set after createView; clicks with no listener are ignored.
	 */
	private class MyOnclickListener implements View.OnClickListener {

		String command;
		String action;
		String actionParameter;

		public MyOnclickListener(String command, String action,
				String actionParameter) {
			this.command = command;
			this.action = action;
			this.actionParameter = actionParameter;
		}

		@Override
		public void onClick(View v) {
			if (onPageClickListener != null) {
				onPageClickListener.onClick(command, action, actionParameter);
			}
		}

	}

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

		/**
		 * Pager positions run far past the dot count, so each position is reduced modulo the dot
		 * count: position 3001 with 3 dots lights dot 1. Two ads duplicated to four pages give
		 * 4003 % 2 = 1, matching the 1,2,1,2 order.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (lyPage != null) {
				for (int i = 0; i < lyPage.getChildCount(); i++) {
					ImageView imgPage = (ImageView) lyPage.getChildAt(i);
					if (Integer.valueOf(imgPage.getTag().toString()) == arg0
							% lyPage.getChildCount()) {
						imgPage.setImageResource(R.drawable.page_current);
					} else {
						imgPage.setImageResource(R.drawable.page_normal);
					}
				}
			}
		}
	}

	/**
	 * Returns the highest row number, or 0 for a null or empty list; createView scans every row up
	 * to it.
	 */
	private int getMaxRow(ArrayList<MainUIDataCsvInfo> mainUIDataList) {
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
	 * Keeps records in list order, which decides the record that classifies the row and the order
	 * of its tiles.
	 */
	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(
			ArrayList<MainUIDataCsvInfo> mainUIDataList, int row) {
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();
		for (int i = 0; i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo info = mainUIDataList.get(i);
			if (info.getRowNumber() == row) {
				infoList.add(info);
			}
		}
		return infoList;
	}

	public OnPageClickListener getOnPageClickListener() {
		return onPageClickListener;
	}

	/**
	 * Receives tile clicks and reload requests; null is allowed and silences both.
	 */
	public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
		this.onPageClickListener = onPageClickListener;
	}

	public interface OnPageClickListener {
		public void onClick(String command, String action, String actionParameter);

		public void onReloadClick();
	}

	@Override
	public void onDownloadComplete(String url, String localPath) {
		ArrayList<View> imgList = mapImage.get(url);
		if (imgList != null && !imgList.isEmpty()) {
			for (View imageView : imgList) {
				Drawable drawable = imageDownloader.getDrawableByPath(url, localPath);
				if (drawable != null) {
					imageView.setBackgroundDrawable(drawable);
				}
			}
		}
	}
	
	/**
	 * Updates the live class tile when it exists and the text is non-null, and always stores the
	 * text, even null, for the next class-bar rebuild.
	 */
	public void setTextClass(String text){
		if(classImageView!=null){
			if(text!=null){
				classImageView.setText(text);				
			}
		}
		textString=text;
	}
	
	/**
	 * Notifies only the adapter of the last AD_BAR row built; earlier carousels are not refreshed.
	 */
	public void setDataChangedNotifiet(){
		if(adapterPage!=null){
			adapterPage.notifyDataSetChanged();
		}
	}
}
