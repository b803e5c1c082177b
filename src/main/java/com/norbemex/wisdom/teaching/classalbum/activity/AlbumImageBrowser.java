/*
 * Shows album photos passed in by the launching intent as a swipeable pager with a "current/total"
 * indicator. The activity can also save the showing photo to the device and, when the caller
 * allows it, delete that photo after a confirm dialog. Deletion runs in a background task that
 * posts a request. On success it removes the entry from the URL and picture-uid lists, which the
 * pager adapter reads, and refreshes the pager. The result intent is set with RESULT_OK in
 * onCreate, carrying the deleted-index list and the caller's list row position. Saving goes
 * through ImageDownloader, whose callbacks write the bitmap to a file.
 */
package com.norbemex.wisdom.teaching.classalbum.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowserContainer;
import com.norbemex.wisdom.teaching.message.request.DeletePhotoRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexViewPager;

import java.util.ArrayList;

public class AlbumImageBrowser extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener,
		ImageDownloader.OnDownloadFailedListener {
	private NorbemexViewPager vpImage;
	private TextView txtIndicator;
	private Button btnDelPhoto;
	/**
	 * Same list instance the adapter holds, so removals made after a deletion change the pager's
	 * count directly.
	 */
	private ArrayList<String> urlList;
	private int index;
	private NorbemexImagePagerAdapter adapterImage;
	private TextView txtPhotoalbumDesc;
	private String photoalbumDesc;
	private String photoalbumUid;
	private Intent resultIntent;
	/**
	 * Must stay index-aligned with urlList, because the uid for a deletion is looked up by the
	 * pager position. The initial empty list is replaced by the intent extra in onCreate.
	 */
	private ArrayList<String> pictureUidList = new ArrayList<String>();
	/**
	 * The delete button is shown only when this is exactly "Y". The extra must be present, since
	 * equals is called on it.
	 */
	private String canBeDel;
	private DialogUtil.ConfirmDialog albumDialog;
	/**
	 * Each entry is the position at the moment of its deletion, so later positions shift. For
	 * example, deleting index 2 twice in a row of a five-photo list records 2 and 2.
	 */
	private ArrayList<Integer> indexesBeDelList;
	private int positionInListView;
	private ImageDownloader imageDownloader;
	private String sImageUrl = "";

	private ImageButton btnExit;
	private ImageView imageDownloadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and removed in both finish and onDestroy.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alubm_image_browser_can_del);

		urlList = getIntent().getStringArrayListExtra("IMAGE_LIST");
		index = getIntent().getIntExtra("IMAGE_INDEX", 0);
		// Defaults to -1 when the caller sends no row position. The value is only passed back in
		// the result.
		positionInListView = getIntent().getIntExtra("position", -1);
		photoalbumDesc = getIntent().getStringExtra("photoalbum_desc");
		photoalbumUid = getIntent().getStringExtra("photoalbum_uid");
		pictureUidList = getIntent()
				.getStringArrayListExtra("pictureUidList");
		canBeDel = getIntent().getStringExtra("canBeDel");

		imageDownloadView = (ImageView) findViewById(R.id.image_download);
		imageDownloadView.setOnClickListener(this);
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);

		vpImage = (NorbemexViewPager) findViewById(R.id.vpImage);
		vpImage.setBrowser(true);
		btnExit = (ImageButton) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		adapterImage = new NorbemexImagePagerAdapter(getSupportFragmentManager(),
				urlList);
		vpImage.setAdapter(adapterImage);
		vpImage.setOnPageChangeListener(this);
		txtIndicator = (TextView) findViewById(R.id.txtIndicator);
		btnDelPhoto = (Button) findViewById(R.id.btnDelPhoto);

		if (canBeDel.equals("Y")) {
			btnDelPhoto.setOnClickListener(this);
			btnDelPhoto.setVisibility(View.VISIBLE);
		} else {
			btnDelPhoto.setVisibility(View.GONE);
		}

		txtPhotoalbumDesc = (TextView) findViewById(R.id.txtPhotoalbumDesc);
		txtPhotoalbumDesc.setText(photoalbumDesc);

		resultIntent = new Intent();
		albumDialog = new DialogUtil.ConfirmDialog(this);
		albumDialog.setTitle("提示");
		albumDialog.setMessage("要删除这张照片吗");
		// This activity handles the dialog's clicks. In onClick, the btnOk case starts the
		// deletion and the btnCancel case dismisses the dialog.
		albumDialog.setOkClickListener(this);
		albumDialog.setCancelClickListener(this);
		indexesBeDelList = new ArrayList<Integer>();
		resultIntent.putExtra("indexesBeDelList", indexesBeDelList);
		resultIntent.putExtra("position", positionInListView);
		// Set before any deletion, so leaving by back or exit still returns RESULT_OK with an
		// empty index list.
		setResult(RESULT_OK, resultIntent);

		if (savedInstanceState != null) {
			// A restored page position overrides the index from the intent.
			index = savedInstanceState.getInt("CURRENT_INDEX");
		}

		vpImage.setCurrentItem(index);
		// The indicator is 1-based: index 0 of five photos reads "1/5".
		txtIndicator.setText(new StringBuilder(String.valueOf(index + 1))
				.append("/").append(vpImage.getAdapter().getCount()).toString());
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		txtIndicator.setText(new StringBuilder(String.valueOf(arg0 + 1))
				.append("/").append(vpImage.getAdapter().getCount()).toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate as CURRENT_INDEX.
		outState.putInt("CURRENT_INDEX", vpImage.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtil.getInstance().delActivity(this);
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnExit:
				finish();
				break;
		case R.id.btnDelPhoto:
			albumDialog.show();
			break;
		case R.id.btnCancel:
			albumDialog.dismiss();
			break;
		case R.id.image_download:
			// Uses the pager's current item rather than sImageUrl, which follows whichever page
			// was built last; the pager may build neighbouring pages ahead.
			imageDownloader.getImageDrawable(urlList.get(vpImage.getCurrentItem()));
			break;
		case R.id.btnOk:
			// A new task is created on each OK tap, since an AsyncTask instance can run only once.
			DelPictureTask delPictureTask = new DelPictureTask();
			delPictureTask.execute();
			break;
		default:
			break;
		}
	}

	public class DelPictureTask extends AsyncTask<Object, Object, BaseResponse> {
		ProgressDialog pd = new ProgressDialog(getBaseContext());
		/**
		 * Captured when the task is constructed, that is, on the OK tap. The same position is used
		 * for the request and for the list removals even if the user swipes meanwhile.
		 */
		int currentIndex = vpImage.getCurrentItem();

		protected void onPreExecute() {
			albumDialog.dismiss();
			pd = ProgressDialog
					.show(AlbumImageBrowser.this, null, "正在删除图片...",
							true, false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			DeletePhotoRequest request = new DeletePhotoRequest();
			request.setCommand("jxt_cphoto_picture_delete");
			BaseResponse response = new BaseResponse();
			String pictureUid = pictureUidList.get(currentIndex);
			request.setPictureUid(pictureUid);
			request.setPhotoalbumUid(photoalbumUid);
			String sServiceUrl = NetworkUtil.getServiceUrl(
					AlbumImageBrowser.this,
					NorbemexEnumUtil.TransCode.CPhotoPictureDelete.toString(), "");
			String sResponse = "";
			// An empty service URL skips the network call, and the empty response string goes
			// straight to the parser.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(
						AlbumImageBrowser.this, sServiceUrl,
						request.toXMLString(AlbumImageBrowser.this));
			}
			return XMLHandlerUtil.getBaseResponse(sResponse);
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {

				pd.dismiss();
				pd = null;
				if (result != null) {
					// An empty error code is treated as success. Any other code is shown as a
					// toast and the lists stay unchanged.
					if (result.getErrorCode().equals("")) {
						indexesBeDelList.add(currentIndex);
						// Deleting the only photo finishes the activity, but the lists are still
						// updated below.
						if (urlList.size() == 1) {
							finish();
						}
						urlList.remove(currentIndex);
						// keep picture uids aligned with the remaining urls
						pictureUidList.remove(currentIndex);
						adapterImage.notifyDataSetChanged();

						// When the last page was deleted, the pager now shows the previous one.
						// Example with three photos: deleting index 2 leaves size 2 and shows " 2
						// / 2", while deleting index 0 shows " 1 / 2".
						if (currentIndex == urlList.size()) {
							txtIndicator.setText(" " + currentIndex + " / "
									+ urlList.size());
						} else
							txtIndicator.setText(" " + (currentIndex + 1)
									+ " / " + urlList.size());

						Toast.makeText(AlbumImageBrowser.this, "删除图片成功！",
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(AlbumImageBrowser.this,
								result.getErrorCode(), Toast.LENGTH_SHORT)
								.show();
					// The server's pop message is shown whenever it is non-empty, whether the
					// deletion succeeded or not.
					if (!result.getPopMsg().equals(""))
						Toast.makeText(AlbumImageBrowser.this,
								result.getPopMsg(), Toast.LENGTH_SHORT).show();
				} else {
					// A null parsed response is reported as a network failure.
					Toast.makeText(AlbumImageBrowser.this, "删除图片失败,请检查网络连接！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class NorbemexImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the activity's own list reference, so getCount reflects deletions once
		 * notifyDataSetChanged runs.
		 */
		private ArrayList<String> urlList;

		public NorbemexImagePagerAdapter(FragmentManager fm,
				ArrayList<String> urlList) {
			super(fm);
			this.urlList = urlList;
		}

		@Override
		public Fragment getItem(int position) {
			String url = urlList.get(position);
			// This holds the url of the most recently built page.
			sImageUrl = url;
			return ImageBrowserContainer.getInstance(AlbumImageBrowser.this,
					url);
		}

		@Override
		public int getCount() {
			// A missing IMAGE_LIST extra gives an empty pager instead of a crash here.
			return urlList == null ? 0 : urlList.size();
		}

		// forces pages to be rebuilt after the list changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	public void onDownloadFailed(String url) {
		Toast.makeText(this, "下载图片失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// Assumes the downloader delivers a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		NorbemexFileUtil.saveBitmapToFile(this, url, bitmap);
	}
}
