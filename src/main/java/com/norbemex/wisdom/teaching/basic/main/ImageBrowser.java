/*
 * Shows a set of image urls as swipeable full-screen pages and saves the page on screen to
 * storage. onCreate reads the url array and starting index from the intent, and the inner adapter
 * builds one ImageBrowserContainer fragment per url. onPageSelected keeps an "n/total" indicator
 * in step with the pager. The download button looks up the current page's image in a
 * NorbemexFileDownloaderNew and writes it through NorbemexFileUtil, while the same downloader's
 * complete and failed callbacks report through toasts. The current page index survives recreation
 * through the saved-instance bundle.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexViewPager;

public class ImageBrowser extends FragmentActivity implements ViewPager.OnPageChangeListener, NorbemexFileDownloaderNew.OnDownloadFailedListener, NorbemexFileDownloaderNew.OnDownloadCompleteListener {
	
	/**
	 * Urls from the IMAGE_LIST extra; when it is null the adapter reports zero pages.
	 */
	private String[] sFullUrls;
	
	private int index;
	
	private NorbemexViewPager vpImage;
	
	private NorbemexImagePagerAdapter adapterImage;
	
	private TextView txtIndicator;
	
	private ImageView image_download;
	
	private NorbemexFileDownloaderNew imageDownloader;
	
	/**
	 * Url of the image to save; written by the adapter each time it builds a page and by the
	 * download click, so it holds whichever happened last.
	 */
	private String sImageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		sFullUrls = this.getIntent().getStringArrayExtra("IMAGE_LIST");
		index = this.getIntent().getIntExtra("IMAGE_INDEX", 0);
		
		imageDownloader = new NorbemexFileDownloaderNew(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);
		
		vpImage = (NorbemexViewPager)this.findViewById(R.id.vpImage);
		image_download = (ImageView)this.findViewById(R.id.image_download);
		
		vpImage.setBrowser(true);
		adapterImage = new NorbemexImagePagerAdapter(this.getSupportFragmentManager(), sFullUrls);
		vpImage.setAdapter(adapterImage);
		vpImage.setOnPageChangeListener(this);
		txtIndicator = (TextView)this.findViewById(R.id.txtIndicator);

		// A saved index wins over the intent's, so after recreation the pager returns to the page
		// last shown rather than the one first opened.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("CURRENT_INDEX");
		}

		// Called after the adapter is attached, so the requested page exists.
		vpImage.setCurrentItem(index);
		// With one page or none the indicator is hidden; otherwise it reads index+1 over the
		// count, e.g. index 2 of 5 urls gives "3/5".
		if (vpImage.getAdapter().getCount() <= 1) {
			txtIndicator.setVisibility(View.GONE);
		} else {
			txtIndicator.setText(new StringBuilder(String.valueOf(index + 1)).append("/").append(vpImage.getAdapter().getCount()).toString());
		}
		
		image_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the pager also builds neighbouring pages, so take the url of the page on screen
				int current = vpImage.getCurrentItem();
				if (sFullUrls != null && current >= 0 && current < sFullUrls.length) {
					sImageUrl = sFullUrls[current];
				}
				// Only an image the downloader can already supply is saved here; when it returns
				// null the click does nothing further.
				Drawable drawable = imageDownloader.getDrawable(sImageUrl);
				if (drawable != null) {
					// Assumes the downloader's drawable is a BitmapDrawable; another kind would
					// throw ClassCastException here.
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap bm = bd.getBitmap();
					if(NorbemexFileUtil.saveBitmapToFile(ImageBrowser.this, sImageUrl, bm)){
						Toast.makeText(ImageBrowser.this, "保存图片成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(ImageBrowser.this, "无法保存图片。", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Same one-based format as onCreate, e.g. selecting position 0 of 4 pages shows "1/4".
		txtIndicator.setText(new StringBuilder(String.valueOf(arg0 + 1)).append("/").append(vpImage.getAdapter().getCount()).toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate as CURRENT_INDEX.
		outState.putInt("CURRENT_INDEX", vpImage.getCurrentItem());
	}
	
	public void onBackPressed() {
		this.finish();
	}
	
	protected void onDestroy(){
		image_download.destroyDrawingCache();
		vpImage.destroyDrawingCache();
		// Pairs with addActivity in onCreate; finish also calls it, so both the finish path and a
		// system destroy unregister the activity.
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onDownloadFailed(String url) {
		Toast.makeText(this, "下载图片失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadComplete(String url, String localPath) {
		// Gets the bitmap for the downloaded file through getBitmapByPath and saves it under
		// sImageUrl, reporting with the same toasts as the button.
		Bitmap bitmap = imageDownloader.getBitmapByPath(url, localPath);
		if(NorbemexFileUtil.saveBitmapToFile(ImageBrowser.this, sImageUrl, bitmap)){
			Toast.makeText(ImageBrowser.this, "保存图片成功", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(ImageBrowser.this, "无法保存图片。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 *
	 * 类描述：ViewPager适配器
	 * 
	 */
	private class NorbemexImagePagerAdapter extends FragmentStatePagerAdapter {

		private String[] urlList;

		public NorbemexImagePagerAdapter(FragmentManager fm, String[] urlList) {
			super(fm);
			this.urlList = urlList;
		}

		/**
		 * FragmentStatePagerAdapter calls this for the shown page and its neighbours, keeping only
		 * nearby fragments alive; each call also overwrites sImageUrl with that position's url.
		 */
		@Override
		public Fragment getItem(int position) {
			String url = urlList[position];
			sImageUrl = url;
			return ImageBrowserContainer.getInstance(ImageBrowser.this, url);
		}

		@Override
		public int getCount() {
			// A null url array counts as zero pages.
			return this.urlList == null ? 0 : this.urlList.length;
		}

	}

}
