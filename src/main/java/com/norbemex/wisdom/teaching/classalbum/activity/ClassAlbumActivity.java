/*
 * Shows an album feed with photos, likes and comments, and lets the user publish albums, like,
 * comment, reply and delete. Three UIShowRequests drive loading: requestOriginal fetches a full
 * page, requestDragAfter fetches newer albums for the top, and requestDragBefore fetches older
 * ones for the bottom. Each LoadAlbumTask result updates these requests, the cache tables in
 * SQLiteDBUtil and appItemList, which AlbumListAdapter draws. Changes go through SubmitTask; after
 * a success, a head refresh reloads either the whole page, when bRefreshAll is set, or only the
 * newer albums. Intent extras switch the same screen from the class album to a personal album.
 */
package com.norbemex.wisdom.teaching.classalbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.classalbum.listener.ChooseCommentTypeClickListener;
import com.norbemex.wisdom.teaching.classalbum.listener.ImageGridClickListener;
import com.norbemex.wisdom.teaching.classalbum.pictureutil.ImageItem;
import com.norbemex.wisdom.teaching.classalbum.ranking.FriendRanking;
import com.norbemex.wisdom.teaching.classalbum.task.BaseRequestTask;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumListInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumPhotoInfo;
import com.norbemex.wisdom.teaching.message.info.CacheListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.BaseRequest;
import com.norbemex.wisdom.teaching.message.request.CreateAlbumCommentRequest;
import com.norbemex.wisdom.teaching.message.request.CreateAlbumRequest;
import com.norbemex.wisdom.teaching.message.request.DeleteAlbumCommentRequest;
import com.norbemex.wisdom.teaching.message.request.DeleteAlbumRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.AlbumCsvFileUtil;
import com.norbemex.wisdom.teaching.util.BaseCsvFileUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级相册界面：相册列表（照片、点赞、评论），发布和删除相册，点赞、评论和删除评论.
 * 列表缓存在相册缓存表里，下拉取更新的相册插到头部，上拉取更早的相册接在尾部.
 */
public class ClassAlbumActivity extends Activity implements View.OnClickListener,
		NorbemexRefreshListView.OnRefreshListener, ImageDownloader.OnDownloadCompleteListener {
	private static final int REQUEST_IMAGE_BROWSER = 1; // 大图浏览
	private static final int REQUEST_PICK_PHOTO = 2; // 选择照片
	/**
	 * Also caps publishPhotos; IMAGE_IDS holds one grid cell per allowed photo.
	 */
	private static final int MAX_PHOTO_COUNT = 9; // 一本相册最多的照片数
	private static final int REFRESH_ALL = 0; // 整页刷新
	private static final int INSERT_HEAD = 1; // 更新的相册插到头部
	private static final int INSERT_AFTER = 2; // 更早的相册接在尾部
	private static final int[] IMAGE_IDS = { R.id.image1, R.id.image2, R.id.image3, R.id.image4,
			R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9 };

	/**
	 * The cover is cached and restored only when this equals the ClassAlbum type; any other value
	 * skips cover caching.
	 */
	protected String sCacheType = NorbemexEnumUtil.CacheListType.ClassAlbum.toString(); // 缓存列表类型
	/**
	 * Row layout inflated by AlbumListAdapter; views missing from it are found as null and skipped
	 * in getView.
	 */
	protected int nItemLayoutId = R.layout.album_listview_class_item; // 列表项布局

	private SharedPreferences setting;
	private UIShowRequest requestOriginal; // 相册列表请求
	private UIShowRequest requestDragBefore; // 更早的相册
	private UIShowRequest requestDragAfter; // 更新的相册
	private LoadAlbumTask loadTask;
	private SubmitTask submitTask;
	/**
	 * Set when the cached list no longer matches the server, so the next head refresh reloads
	 * through requestOriginal instead of fetching only newer albums; onHeadRefreshing clears it
	 * after one use.
	 */
	private boolean bRefreshAll = false; // 下次下拉整页刷新

	private ImageButton btnBack;
	private ImageButton btnAddPhoto;
	private TextView txtAlbumName;
	private NorbemexRefreshListView lvAlbum;
	private AlbumListAdapter adapterAlbum;
	private NorbemexLoadCommonView loadView;
	private View viewCover;
	private ImageView imgCover;
	private ImageView imgUserHead;
	private TextView txtUserName;
	private LinearLayout lyToRanking;
	private TextView txtUserRanking;
	private LinearLayout lyComment;
	private EditText edtComment;
	private Button btnSentComment;
	private PopupWindow popWin;
	private View popView;
	private TextView txtPraise;
	private DialogUtil.ConfirmDialog confirmDialog;
	private ImageDownloader imageDownloader;
	private ImageGridClickListener imageGridClickListener;

	/**
	 * Each row map holds keys such as photoalbum_uid, photoalbum_desc, create_time, can_be_del,
	 * user_head_icon and user_name, plus the lists photoInfos and commentInfos. The same list
	 * object is handed to ImageGridClickListener, so it is only cleared and refilled, never
	 * reassigned.
	 */
	private ArrayList<HashMap<String, Object>> appItemList; // 相册列表项
	/**
	 * "" until a cache list exists; loadAlbumDataInfo stores the uid returned by
	 * updateCacheListInfo.
	 */
	private String sListUid = ""; // 缓存列表uid
	private String sPraiseTitle = ""; // 我的点赞数
	private String sPraiseSubTitle = ""; // 我的点赞排名
	/**
	 * Set when the comment button or a comment line is tapped; praiseAlbum and sendComment read it
	 * after the popup or input bar.
	 */
	private HashMap<String, Object> hmCommentItem; // 正在点赞或评论的相册
	/**
	 * "" for a plain comment, or the uid of the author being replied to.
	 */
	private String sToUserUid = ""; // 回复的用户
	/**
	 * Held while the confirm dialog is open; btnOk submits it and picks the wait message by its
	 * type.
	 */
	private BaseRequest pendingRequest; // 待确认的删除请求

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_album);
		// Read for USER_LOGIN_NAME when the cached cover is shown.
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Activity.MODE_PRIVATE);

		// 班级相册不带参数打开，个人相册带 cmd、action、parameter
		requestOriginal = new UIShowRequest();
		requestOriginal.setCommand(getExtra("cmd", "ui_show"));
		requestOriginal.setAction(getExtra("action", "jxt_cphoto_album_list"));
		// The parameter also keys the cache list, so lists opened with different parameters keep
		// separate caches.
		requestOriginal.setParameter(getExtra("parameter", ""));
		// Both drag requests start empty; an empty command means there is no such page until the
		// cache or a server result fills them.
		requestDragBefore = new UIShowRequest();
		requestDragAfter = new UIShowRequest();

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnAddPhoto = (ImageButton) findViewById(R.id.btnAddPhoto);
		btnAddPhoto.setOnClickListener(this);
		txtAlbumName = (TextView) findViewById(R.id.albumName);
		lyComment = (LinearLayout) findViewById(R.id.ly_comment);
		edtComment = (EditText) findViewById(R.id.edt_comment);
		btnSentComment = (Button) findViewById(R.id.btn_sentComment);
		btnSentComment.setOnClickListener(this);

		viewCover = getLayoutInflater().inflate(R.layout.album_cover, null, false);
		imgCover = (ImageView) viewCover.findViewById(R.id.cover);
		imgUserHead = (ImageView) viewCover.findViewById(R.id.userHeadIcon);
		txtUserName = (TextView) viewCover.findViewById(R.id.userName);
		lyToRanking = (LinearLayout) viewCover.findViewById(R.id.lyToRanking);
		lyToRanking.setOnClickListener(this);
		txtUserRanking = (TextView) viewCover.findViewById(R.id.txtUserRanking);

		lvAlbum = (NorbemexRefreshListView) findViewById(R.id.albumListView);
		// The cover is added as a list header so it scrolls with the albums.
		lvAlbum.addHeaderView(viewCover);
		lvAlbum.setOnRefreshListener(this);
		lvAlbum.setHeadRefreshEnable(true);
		// The footer stays hidden until showAlbumList finds a drag_before request.
		lvAlbum.hideFootView();
		appItemList = new ArrayList<HashMap<String, Object>>();
		adapterAlbum = new AlbumListAdapter();
		lvAlbum.setAdapter(adapterAlbum);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		// The listener shares appItemList and uses REQUEST_IMAGE_BROWSER, whose result is handled
		// in onActivityResult.
		imageGridClickListener = new ImageGridClickListener(REQUEST_IMAGE_BROWSER, appItemList, this);

		popView = getLayoutInflater().inflate(R.layout.album_choose_comment_type, null, false);
		txtPraise = (TextView) popView.findViewById(R.id.txt_praise);
		popView.findViewById(R.id.ly_praise).setOnClickListener(this);
		popView.findViewById(R.id.ly_comment1).setOnClickListener(this);
		// One popup serves every album; hmCommentItem records which album it is open for.
		popWin = new PopupWindow(this);
		// 有背景时点外面才会关闭
		popWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		confirmDialog = new DialogUtil.ConfirmDialog(this);
		confirmDialog.setTitle("提示");
		// OK and cancel both route to this activity's onClick, as btnOk and btnCancel.
		confirmDialog.setOkClickListener(this);
		confirmDialog.setCancelClickListener(this);

		loadView = new NorbemexLoadCommonView(this);
		loadView.setOnclickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the load view retries by starting a head refresh, which runs
				// onHeadRefreshing.
				lvAlbum.headRefreshing();
			}
		});
		loadView.setInitialPercent(40);

		// Cached content appears first, and showCacheContent then starts a server refresh.
		showCacheContent();
	}

	/** 获取 Intent 的字符串参数，没有时为默认值. */
	private String getExtra(String name, String defaultValue) {
		String value = getIntent().getStringExtra(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * 展示缓存的相册列表，然后下拉刷新.
	 */
	private void showCacheContent() {
		SQLiteDBUtil db = SQLiteDBUtil.getInstance(this);
		// Only the class album keeps a cover cache; the login name is shown first, and
		// showAlbumCover replaces it only with a non-empty cached name.
		if (sCacheType.equals(NorbemexEnumUtil.CacheListType.ClassAlbum.toString())) {
			txtUserName.setText(setting.getString("USER_LOGIN_NAME", ""));
			HashMap<String, String> hmCover = db.getAlbumCoverCache();
			if (hmCover.containsKey("albumCover")) {
				showAlbumCover(hmCover.get("headIcon"), hmCover.get("userName"), hmCover.get("albumCover"));
			}
		}
		CacheListCsvInfo cacheInfo = db.getCacheListInfo(sCacheType, requestOriginal.getParameter(), false);
		// 过期的相册缓存在判断时删除
		if (cacheInfo != null && !db.isExpiredAlbumListCacheInfo(cacheInfo.getListUid())) {
			// With a valid cache, the paging requests and like ranking come from it, so the
			// following head refresh fetches only newer albums; without one, sListUid stays as it
			// was and the refresh loads a full page.
			sListUid = cacheInfo.getListUid();
			setRequest(requestDragBefore, cacheInfo.getDragBeforeCommand(), cacheInfo.getDragBeforeAction(),
					cacheInfo.getDragBeforeParameter());
			setRequest(requestDragAfter, cacheInfo.getDragAfterCommand(), cacheInfo.getDragAfterAction(),
					cacheInfo.getDragAfterParameter());
			showPraiseRanking(cacheInfo.getPaiseCount(), cacheInfo.getPaiseRanking());
			// Both flags false, the same as a REFRESH_ALL load in loadAlbumDataInfo.
			AlbumCsvFileUtil.loadAlbumInfo(db.getAlbumListCacheInfo(sListUid), db.getAlbumPhotoCacheInfo(sListUid),
					db.getAlbumCommentCacheInfo(sListUid), appItemList, false, false);
			lvAlbum.setHeadRefreshTime("最后更新:" + cacheInfo.getCreateTime());
			showAlbumList();
		}
		// The refresh runs even when a valid cache was shown, so every opening checks the list
		// against the server.
		lvAlbum.headRefreshing();
	}

	/** 设置请求的命令、动作和参数（缓存里没有的为""）. */
	private void setRequest(UIShowRequest request, String command, String action, String parameter) {
		// Cache columns and missing template attributes can be null; storing "" keeps later
		// equals("") checks, which treat an empty command as no page, from failing.
		request.setCommand(command == null ? "" : command);
		request.setAction(action == null ? "" : action);
		request.setParameter(parameter == null ? "" : parameter);
	}

	/** 开始加载相册，正在进行的加载取消. */
	private void startLoadAlbum(UIShowRequest source, int nMode) {
		// Only one load runs at a time: a new pull cancels the previous one, whose result is then
		// not applied.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		// The task gets its own copy because setRequest later overwrites the shared drag requests
		// in place when a result arrives.
		UIShowRequest request = new UIShowRequest();
		setRequest(request, source.getCommand(), source.getAction(), source.getParameter());
		loadTask = new LoadAlbumTask(request, nMode);
		loadTask.execute();
	}

	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {
		// 没有列表、改动之后或没有 drag_after 时整页刷新，否则只取更新的相册
		if (bRefreshAll || appItemList.size() == 0 || requestDragAfter.getCommand().equals("")) {
			startLoadAlbum(requestOriginal, REFRESH_ALL);
		} else {
			startLoadAlbum(requestDragAfter, INSERT_HEAD);
		}
		// The flag is used once; later head refreshes go back to fetching only newer albums.
		bRefreshAll = false;
	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {
		// Without a drag_before command there are no older albums, so the foot refresh ends at
		// once and the footer is hidden.
		if (requestDragBefore.getCommand().equals("")) {
			lvAlbum.footRefreshFinish();
			lvAlbum.hideFootView();
		} else {
			startLoadAlbum(requestDragBefore, INSERT_AFTER);
		}
	}

	/**
	 * 读取模板属性：标题、分页请求、我的点赞数和排名、封面.
	 */
	private void loadTemplateAttrInfo(ArrayList<TemplateAttrCsvInfo> templateAttrList, int nMode) {
		// Attributes become a key map, in which a repeated key keeps its last value.
		HashMap<String, String> hmAttr = new HashMap<String, String>();
		for (int i = 0; i < templateAttrList.size(); i++) {
			hmAttr.put(templateAttrList.get(i).getKey(), templateAttrList.get(i).getValue());
		}
		if (hmAttr.containsKey("标题")) {
			txtAlbumName.setText(hmAttr.get("标题"));
		}
		// 头部插入只换 drag_after，尾部接上只换 drag_before；没有 drag_before 即没有更早的相册
		if (nMode != INSERT_HEAD) {
			// If the server sends no drag_before keys, setRequest stores "", which hides the
			// footer in showAlbumList. drag_after, by contrast, stays unchanged when absent.
			setRequest(requestDragBefore, hmAttr.get("drag_before_cmd"), hmAttr.get("drag_before_action"),
					hmAttr.get("drag_before_action_parameter"));
		}
		if (nMode != INSERT_AFTER && hmAttr.containsKey("drag_after_cmd")) {
			setRequest(requestDragAfter, hmAttr.get("drag_after_cmd"), hmAttr.get("drag_after_action"),
					hmAttr.get("drag_after_action_parameter"));
		}
		if (hmAttr.containsKey("praise_rank_title")) {
			showPraiseRanking(hmAttr.get("praise_rank_title"), getValue(hmAttr, "praise_rank_sub_title"));
		}
		if (hmAttr.containsKey("album_cover")) {
			// A missing head icon or name becomes "", so the comparison with the cache below does
			// not fail on null.
			String sHeadIcon = getValue(hmAttr, "user_head_icon");
			String sUserName = getValue(hmAttr, "user_name");
			String sCover = hmAttr.get("album_cover");
			if (sCacheType.equals(NorbemexEnumUtil.CacheListType.ClassAlbum.toString())) {
				SQLiteDBUtil db = SQLiteDBUtil.getInstance(this);
				HashMap<String, String> hmCover = db.getAlbumCoverCache();
				// 封面变了才换缓存（旧封面图一并删除）
				if (!sCover.equals(hmCover.get("albumCover")) || !sHeadIcon.equals(hmCover.get("headIcon"))
						|| !sUserName.equals(hmCover.get("userName"))) {
					db.delAlbumCoverCache();
					db.addAlbumCoverCache(sHeadIcon, sUserName, sCover);
				}
			}
			// The cover is shown in every case, including albums whose cover is not cached.
			showAlbumCover(sHeadIcon, sUserName, sCover);
		}
	}

	/** 获取属性值，没有时为"". */
	private String getValue(HashMap<String, String> hmAttr, String key) {
		return hmAttr.containsKey(key) ? hmAttr.get(key) : "";
	}

	/**
	 * 更新相册缓存并展示：整页刷新替换全部，否则插到头部或接在尾部.
	 */
	private void loadAlbumDataInfo(ArrayList<CacheAlbumListInfo> albumList, ArrayList<CacheAlbumPhotoInfo> photoList,
			ArrayList<CacheAlbumCommentInfo> commentList, int nCacheDuration, int nMode) {
		SQLiteDBUtil db = SQLiteDBUtil.getInstance(this);
		// A full refresh drops the old cache rows and the in-memory list before the new page is
		// stored.
		if (nMode == REFRESH_ALL) {
			if (!sListUid.equals("")) {
				db.delAllAlbumListCache(sListUid);
			}
			appItemList.clear();
		}
		// The expiry is now plus nCacheDuration seconds; for example, 300 gives five minutes from
		// now.
		String sCacheTime = DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration);
		sListUid = db.updateCacheListInfo(sListUid, sCacheType, requestOriginal.getParameter(), sCacheTime,
				requestDragAfter.getCommand(), requestDragAfter.getAction(), requestDragAfter.getParameter(),
				requestDragBefore.getCommand(), requestDragBefore.getAction(), requestDragBefore.getParameter(),
				sPraiseTitle, sPraiseSubTitle);
		// The database call takes the append flag first and the head flag second, the reverse
		// order of loadAlbumInfo below.
		db.updateCacheListItemInfoList(sListUid, albumList, photoList, commentList, nMode == INSERT_AFTER,
				nMode == INSERT_HEAD);
		AlbumCsvFileUtil.loadAlbumInfo(albumList, photoList, commentList, appItemList, nMode == INSERT_HEAD,
				nMode == INSERT_AFTER);
		// Fetching older albums leaves the last-updated time alone, since the newest part of the
		// list was not reloaded.
		if (nMode != INSERT_AFTER) {
			lvAlbum.setHeadRefreshTime("最后更新:" + DateTimeUtil.getNowTime());
		}
		showAlbumList();
	}

	/** 刷新列表；有更早的相册时显示上拉. */
	private void showAlbumList() {
		// An empty drag_before command means there are no older albums to pull up for.
		if (requestDragBefore.getCommand().equals("")) {
			lvAlbum.hideFootView();
		} else {
			lvAlbum.showFootView();
		}
		// An empty list shows the load view's source-error state; a non-empty list hides the load
		// view.
		if (appItemList.size() == 0) {
			loadView.setSourceException();
		} else {
			loadView.hideView();
		}
		adapterAlbum.notifyDataSetChanged();
	}

	/** 显示我的点赞数和排名，没有时不显示排行入口. */
	private void showPraiseRanking(String sTitle, String sSubTitle) {
		sPraiseTitle = sTitle == null ? "" : sTitle;
		sPraiseSubTitle = sSubTitle == null ? "" : sSubTitle;
		lyToRanking.setVisibility(sPraiseTitle.equals("") ? View.GONE : View.VISIBLE);
		// Example: title "Likes 12" with sub-title "Rank 3" shows "Likes 12  Rank 3", with two
		// spaces. An empty sub-title shows the title alone, and an empty title hides the ranking
		// entry.
		txtUserRanking.setText(sPraiseSubTitle.equals("") ? sPraiseTitle : sPraiseTitle + "  " + sPraiseSubTitle);
	}

	/** 显示封面、头像和姓名. */
	private void showAlbumCover(String sHeadIcon, String sUserName, String sCover) {
		// An empty name keeps the text already shown, such as the login name set in
		// showCacheContent.
		if (!sUserName.equals("")) {
			txtUserName.setText(sUserName);
		}
		showImage(imgUserHead, sHeadIcon, R.drawable.default_head_icon);
		showImage(imgCover, sCover, 0);
	}

	/** 显示网络图片，还没下载时显示默认图（0 为不显示）. */
	private void showImage(ImageView imageView, String url, int nDefaultId) {
		// The URL goes on the view's plain tag so onDownloadComplete can find this view when the
		// image arrives; an empty URL skips the downloader.
		imageView.setTag(url);
		Drawable drawable = url.equals("") ? null : imageDownloader.getImageDrawable(url);
		// With no image and default 0, a null drawable is set, which clears any image left on a
		// reused view.
		if (drawable == null && nDefaultId != 0) {
			imageView.setImageResource(nDefaultId);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * 获取图片回调函数.
	 */
	public void onDownloadComplete(String url, Drawable drawable) {
		// Only the cover header and the rows currently attached are updated; rows drawn later call
		// showImage again.
		View view = viewCover.findViewWithTag(url);
		if (view != null) {
			((ImageView) view).setImageDrawable(drawable);
		}
		for (int i = 0; i < lvAlbum.getChildCount(); i++) {
			view = lvAlbum.getChildAt(i).findViewWithTag(url);
			// Several rows can show the same URL, for example one user's head icon, so every
			// attached row is searched.
			if (view != null) {
				((ImageView) view).setImageDrawable(drawable);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnAddPhoto:
			startGallery();
			break;
		case R.id.lyToRanking:
			startActivity(new Intent(this, FriendRanking.class));
			break;
		case R.id.btn_comment: {
			// getView stores each row's position under tag_first, which maps the button back to
			// appItemList.
			int position = (Integer) v.getTag(R.id.tag_first);
			hmCommentItem = appItemList.get(position);
			// 弹出框是同一个，先恢复成“赞”，自己赞过时监听器改成“取消”
			txtPraise.setText("赞");
			new ChooseCommentTypeClickListener(popWin, position, popView, appItemList, txtUserName, this).onClick(v);
			break;
		}
		case R.id.ly_praise:
			popWin.dismiss();
			praiseAlbum();
			break;
		case R.id.ly_comment1:
			popWin.dismiss();
			// An empty target uid makes sendComment post a plain comment rather than a reply.
			showCommentBar("", "评论");
			break;
		case R.id.txt_comment: {
			// Comment lines carry their CacheAlbumCommentInfo as the plain tag and the row
			// position under tag_first, both set in getView.
			CacheAlbumCommentInfo info = (CacheAlbumCommentInfo) v.getTag();
			hmCommentItem = appItemList.get((Integer) v.getTag(R.id.tag_first));
			// 自己的评论点了删除，别人的评论点了回复
			if (info.getCanBeDel().equals("Y")) {
				DeleteAlbumCommentRequest request = new DeleteAlbumCommentRequest();
				request.setCommentUid(info.getCommentUid());
				request.setPhotoalbumUid(info.getPhotoalbumUid());
				confirm(request, "要删除这条评论吗");
			} else {
				showCommentBar(info.getFromUserUid(), "回复" + info.getFromUserName());
			}
			break;
		}
		case R.id.btn_sentComment:
			sendComment();
			break;
		case R.id.canBeDel: {
			DeleteAlbumRequest request = new DeleteAlbumRequest();
			// The album uid is read at tap time, so OK deletes the album that was tapped even if
			// the list is reloaded in between.
			request.setPhotoalbumUid((String) appItemList.get((Integer) v.getTag(R.id.tag_first)).get("photoalbum_uid"));
			confirm(request, "要删除这个相册吗");
			break;
		}
		case R.id.btnOk:
			confirmDialog.dismiss();
			// confirm is only called with DeleteAlbumRequest or DeleteAlbumCommentRequest, so
			// anything else here is a comment delete.
			if (pendingRequest instanceof DeleteAlbumRequest) {
				submit(pendingRequest, null, "正在删除相册...", "删除相册成功！");
			} else {
				submit(pendingRequest, null, "正在删除评论...", "删除评论成功！");
			}
			break;
		case R.id.btnCancel:
			confirmDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/** 确认后提交删除请求. */
	private void confirm(BaseRequest request, String sMessage) {
		// A second confirm before OK replaces the pending request.
		pendingRequest = request;
		confirmDialog.setMessage(sMessage);
		confirmDialog.show();
	}

	/**
	 * 点赞；弹出框是“取消”时删除自己的赞.
	 */
	@SuppressWarnings("unchecked")
	private void praiseAlbum() {
		String sPhotoalbumUid = (String) hmCommentItem.get("photoalbum_uid");
		// The popup label decides between removing the user's like and adding one.
		if (txtPraise.getText().toString().equals("取消")) {
			ArrayList<CacheAlbumCommentInfo> commentInfos = (ArrayList<CacheAlbumCommentInfo>) hmCommentItem
					.get("commentInfos");
			// The user's own like is found by name: "A(x)" is cut at the first "(" and trimmed to
			// "A", then compared with the shown user name; the entry must also be of type praise
			// and deletable. Only the first match is removed, and with no match nothing is sent.
			for (int i = 0; i < commentInfos.size(); i++) {
				CacheAlbumCommentInfo info = commentInfos.get(i);
				// 与 ChooseCommentTypeClickListener 认自己的赞的方法相同
				if (info.getFromUserName().split("\\(")[0].trim().equals(txtUserName.getText().toString())
						&& info.getCommentType().equals("praise") && info.getCanBeDel().equals("Y")) {
					DeleteAlbumCommentRequest request = new DeleteAlbumCommentRequest();
					request.setCommentUid(info.getCommentUid());
					request.setPhotoalbumUid(sPhotoalbumUid);
					submit(request, null, "正在取消赞...", "已取消赞");
					return;
				}
			}
		} else {
			CreateAlbumCommentRequest request = new CreateAlbumCommentRequest();
			request.setPhotoalbumUid(sPhotoalbumUid);
			request.setCommentType("praise");
			submit(request, null, "正在点赞...", "点赞成功！");
		}
	}

	/** 显示评论输入栏. */
	private void showCommentBar(String sToUserUid, String sHint) {
		// Stored for sendComment; clearing the input keeps text typed for an earlier target from
		// being sent.
		this.sToUserUid = sToUserUid;
		edtComment.setText("");
		edtComment.setHint(sHint);
		lyComment.setVisibility(View.VISIBLE);
		// Focus comes first because the soft keyboard opens only for a focused view.
		edtComment.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edtComment, 0);
	}

	/** 隐藏评论输入栏. */
	private void hideCommentBar() {
		lyComment.setVisibility(View.GONE);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
	}

	/** 发表评论或回复. */
	private void sendComment() {
		// The trimmed text is both checked and sent, so whitespace alone counts as empty.
		String sContent = edtComment.getText().toString().trim();
		if (sContent.equals("")) {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		CreateAlbumCommentRequest request = new CreateAlbumCommentRequest();
		request.setPhotoalbumUid((String) hmCommentItem.get("photoalbum_uid"));
		request.setCommentType("comment");
		request.setCommentContext(sContent);
		request.setToUserUid(sToUserUid);
		hideCommentBar();
		submit(request, null, "正在发表评论...", "评论成功！");
	}

	/** 选择要发布的照片. */
	private void startGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// EXTRA_ALLOW_MULTIPLE asks the picker for several images; a picker that returns one image
		// through getData is handled too.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	/**
	 * 把选中的照片复制到临时目录，然后填写说明发布.
	 */
	private void publishPhotos(Intent data) {
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		// Intent.getClipData exists from API 16 (JELLY_BEAN); multiple picks arrive there, and a
		// single pick arrives in getData.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++) {
				uriList.add(data.getClipData().getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uriList.add(data.getData());
		}
		// Picking more than nine only warns; the loop below keeps the first nine copies that
		// succeed. Example: with 12 picked and the third unreadable, images 1, 2 and 4 to 10 are
		// kept.
		if (uriList.size() > MAX_PHOTO_COUNT) {
			Toast.makeText(this, "最多发布" + MAX_PHOTO_COUNT + "张照片", Toast.LENGTH_SHORT).show();
		}
		final ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
		NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
		for (int i = 0; i < uriList.size() && imageList.size() < MAX_PHOTO_COUNT; i++) {
			ImageItem item = new ImageItem();
			// Names combine the current milliseconds and the index, so copies in one batch do not
			// collide even when the clock value repeats.
			item.imagePath = ConstantUtil.getImageTempSavePath(this) + System.currentTimeMillis() + "_" + i + ".jpg";
			if (copyImage(uriList.get(i), item.imagePath)) {
				item.isSelected = true;
				imageList.add(item);
			}
		}
		if (imageList.size() == 0) {
			Toast.makeText(this, "读取照片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		final EditText edtDesc = new EditText(this);
		edtDesc.setHint("说点什么吧");
		// The title shows the number actually copied, which can be lower than the number picked.
		new AlertDialog.Builder(this).setTitle("发布相册（" + imageList.size() + "张照片）").setView(edtDesc)
				.setPositiveButton("发布", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CreateAlbumRequest request = new CreateAlbumRequest();
						request.setPhotoalbumDesc(edtDesc.getText().toString().trim());
						// Passing imageList makes SubmitTask upload the photos before sending the
						// create request.
						submit(request, imageList, "正在发布相册...", "发布相册成功！");
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 复制照片到文件，成功返回 true. */
	private boolean copyImage(Uri uri, String sPath) {
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(sPath);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream and never 0 for a non-empty buffer, so
				// > 0 ends the loop exactly at the end.
				for (int n; (n = is.read(buffer)) > 0;) {
					os.write(buffer, 0, n);
				}
			} finally {
				// The finally block closes the streams even when a read or write throws; the
				// exception then reaches the outer catch, and the copy counts as failed.
				os.close();
				is.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 大图浏览里删掉的照片从该行去掉；下标是删除当时的下标，依次去掉即与浏览界面一致.
	 */
	@SuppressWarnings("unchecked")
	private void dropDeletedPhotos(Intent data) {
		int position = data.getIntExtra("position", -1);
		ArrayList<Integer> indexList = (ArrayList<Integer>) data.getSerializableExtra("indexesBeDelList");
		// The browser returns the row position and the deleted indexes; an out-of-range position
		// or an empty index list changes nothing.
		if (position >= 0 && position < appItemList.size() && indexList != null && indexList.size() > 0) {
			ArrayList<CacheAlbumPhotoInfo> photoInfos = (ArrayList<CacheAlbumPhotoInfo>) appItemList.get(position)
					.get("photoInfos");
			// Example: photos [a, b, c] with indexes [1, 1] removes b, then c, leaving [a].
			for (int i = 0; i < indexList.size(); i++) {
				// intValue selects List.remove(int index); passing the Integer would call
				// remove(Object) and search for an equal element instead.
				photoInfos.remove(indexList.get(i).intValue());
			}
			adapterAlbum.notifyDataSetChanged();
			// 缓存里还有删掉的照片，整页刷新
			bRefreshAll = true;
			lvAlbum.headRefreshing();
		}
	}

	/** 提交请求（发布相册时先上传照片）. */
	private void submit(BaseRequest request, ArrayList<ImageItem> imageList, String sWaitMessage,
			String sSuccessMessage) {
		submitTask = new SubmitTask(request, imageList, sWaitMessage, sSuccessMessage);
		submitTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is checked for null because a result can arrive without an intent.
		if (requestCode == REQUEST_IMAGE_BROWSER && resultCode == RESULT_OK && data != null) {
			dropDeletedPhotos(data);
		} else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			publishPhotos(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment bar and leaves the page only when none is open.
		if (lyComment.getVisibility() == View.VISIBLE) {
			hideCommentBar();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled so they do not update the views of a destroyed activity, and
		// the popup is dismissed so its window does not outlive the activity.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
			submitTask.cancel(true);
		}
		popWin.dismiss();
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 加载相册异步任务：相册、照片、评论三个数据文件.
	 */
	private class LoadAlbumTask extends BaseRequestTask {
		private int nMode;
		private ArrayList<TemplateAttrCsvInfo> templateAttrList;
		private ArrayList<CacheAlbumListInfo> albumList;
		private ArrayList<CacheAlbumPhotoInfo> photoList;
		private ArrayList<CacheAlbumCommentInfo> commentList;

		/**
		 * The request passed in is the private copy made in startLoadAlbum.
		 */
		public LoadAlbumTask(UIShowRequest request, int nMode) {
			super(ClassAlbumActivity.this, request);
			this.nMode = nMode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The inherited request step supplies sTemplateAttrPath, sTemplateDataPath,
			// generalList and response; the CSV files are parsed here, off the UI thread, only
			// when that step succeeded.
			boolean bResult = super.doInBackground(params);
			if (bResult && !isCancelled()) {
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// The data paths are joined by "|" in album, photo, comment order, and a missing
				// second or third path is passed as null. Example: "a.csv|b.csv" reads albums and
				// photos with no comment file.
				String[] sDataPaths = sTemplateDataPath.split("\\|");
				albumList = NorbemexFileUtil.readAlbumListInfo(sDataPaths[0]);
				photoList = NorbemexFileUtil.readAlbumPhotoInfo(sDataPaths.length > 1 ? sDataPaths[1] : null);
				commentList = NorbemexFileUtil.readAlbumCommentInfo(sDataPaths.length > 2 ? sDataPaths[2] : null);
			}
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// Both refresh indicators are ended because one task class serves head and foot
				// pulls alike.
				lvAlbum.headRefreshFinish();
				lvAlbum.footRefreshFinish();
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(ClassAlbumActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (result) {
					// The returned duration is the number of seconds loadAlbumDataInfo adds to the
					// current time for the cache expiry.
					int nCacheDuration = BaseCsvFileUtil.loadGeneralInfo(generalList, false, request,
							ClassAlbumActivity.this);
					// Template attributes must be applied first, because loadAlbumDataInfo stores
					// the drag requests and ranking they set.
					loadTemplateAttrInfo(templateAttrList, nMode);
					loadAlbumDataInfo(albumList, photoList, commentList, nCacheDuration, nMode);
				} else {
					// On failure, a list already showing from cache or an earlier load stays; only
					// an empty list switches to the network-error view.
					if (appItemList.size() == 0) {
						loadView.setNetWorkException();
					}
					Toast.makeText(ClassAlbumActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 提交异步任务：发布相册（先逐张上传照片）、删除相册、点赞、评论、删除评论.
	 */
	private class SubmitTask extends AsyncTask<Object, Object, BaseResponse> {
		private BaseRequest submitRequest;
		private ArrayList<ImageItem> imageList;
		private String sWaitMessage;
		private String sSuccessMessage;
		private ProgressDialog pd;

		public SubmitTask(BaseRequest submitRequest, ArrayList<ImageItem> imageList, String sWaitMessage,
				String sSuccessMessage) {
			this.submitRequest = submitRequest;
			this.imageList = imageList;
			this.sWaitMessage = sWaitMessage;
			this.sSuccessMessage = sSuccessMessage;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
			// the request runs.
			pd = ProgressDialog.show(ClassAlbumActivity.this, null, sWaitMessage, true, false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// An empty service URL means the address lookup failed; returning null shows the
			// network-error message.
			String sServiceUrl = NetworkUtil.getServiceUrl(ClassAlbumActivity.this, submitRequest.getTransCode(), "");
			if (sServiceUrl.equals("")) {
				return null;
			}
			if (imageList != null) {
				// 上传地址是服务地址在扩展名前加 _upload
				int nDot = sServiceUrl.lastIndexOf('.');
				// Example: a service URL ending in "album.do" gives an upload URL ending in
				// "album_upload.do"; lastIndexOf takes the last dot, so dots earlier in the
				// address are ignored.
				String sUploadUrl = sServiceUrl.substring(0, nDot) + "_upload" + sServiceUrl.substring(nDot);
				for (int i = 0; i < imageList.size(); i++) {
					// Cancellation is checked before each photo, so a cancelled task stops between
					// uploads.
					if (isCancelled()) {
						return null;
					}
					String sPath = imageList.get(i).imagePath;
					UploadResultResponse uploadResponse = XMLHandlerUtil
							.getUploadResultResponse(NetworkUtil.uploadFile(ClassAlbumActivity.this, sUploadUrl, sPath));
					// The first failed upload ends the task: a null response shows the
					// network-error message, and a response with an error code is shown as that
					// error.
					if (uploadResponse == null || !uploadResponse.getErrorCode().equals("")) {
						return uploadResponse;
					}
					// The file name of the temp copy is set on each response before it is attached
					// to the request. The cast holds because only publishPhotos passes a non-null
					// imageList, always with a CreateAlbumRequest.
					uploadResponse.setFileName(new File(sPath).getName());
					((CreateAlbumRequest) submitRequest).addUploadResultResponse(uploadResponse);
				}
			}
			// Reached with no images, or after every upload succeeded; the request XML is posted
			// to the service URL and parsed into a BaseResponse.
			return XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(ClassAlbumActivity.this, sServiceUrl,
					submitRequest.toXMLString(ClassAlbumActivity.this)));
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {
				pd.dismiss();
				if (result == null) {
					Toast.makeText(ClassAlbumActivity.this, "提交失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!result.getPopMsg().equals("")) {
					Toast.makeText(ClassAlbumActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// An empty error code means success; any pop message was already shown above.
				if (result.getErrorCode().equals("")) {
					Toast.makeText(ClassAlbumActivity.this, sSuccessMessage, Toast.LENGTH_SHORT).show();
					// 新相册由 drag_after 取回插到头部，其余改动整页刷新
					bRefreshAll = !(submitRequest instanceof CreateAlbumRequest);
					lvAlbum.headRefreshing();
				} else {
					// The error text falls back to the raw code when the server gives no
					// description.
					Toast.makeText(ClassAlbumActivity.this, result.getErrorString().equals("") ? result.getErrorCode()
							: result.getErrorString(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// onPostExecute is not called after cancel, so the dialog is dismissed here instead.
			pd.dismiss();
		}
	}

	/**
	 * 相册列表适配器类.
	 */
	private class AlbumListAdapter extends BaseAdapter {

		public int getCount() {
			return appItemList.size();
		}

		public Object getItem(int position) {
			return appItemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Views are looked up and listeners attached only when a row is inflated, and the
			// ViewHolder keeps them; per-row data travels in tags set on every bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(nItemLayoutId, parent, false);
				vh = new ViewHolder();
				// 个人相册的行没有头像、姓名、时间和赞/评论按钮，班级相册的行没有日期
				vh.imgUserHead = (ImageView) convertView.findViewById(R.id.userHeadIcon);
				vh.txtUserName = (TextView) convertView.findViewById(R.id.userName);
				vh.txtTime = (TextView) convertView.findViewById(R.id.time);
				vh.btnComment = (Button) convertView.findViewById(R.id.btn_comment);
				vh.vSeparation = convertView.findViewById(R.id.separation);
				vh.txtDay = (TextView) convertView.findViewById(R.id.time1);
				vh.txtMonth = (TextView) convertView.findViewById(R.id.time2);
				vh.txtDesc = (TextView) convertView.findViewById(R.id.photoIntr);
				vh.imgSingle = (ImageView) convertView.findViewById(R.id.singlePhoto);
				vh.imgSingle.setOnClickListener(imageGridClickListener);
				vh.lyPhotoGrid = convertView.findViewById(R.id.photoGrid);
				vh.imgPhotos = new ImageView[IMAGE_IDS.length];
				for (int i = 0; i < IMAGE_IDS.length; i++) {
					vh.imgPhotos[i] = (ImageView) convertView.findViewById(IMAGE_IDS[i]);
					vh.imgPhotos[i].setOnClickListener(imageGridClickListener);
				}
				vh.txtDel = (TextView) convertView.findViewById(R.id.canBeDel);
				vh.txtDel.setOnClickListener(ClassAlbumActivity.this);
				if (vh.btnComment != null) {
					vh.btnComment.setOnClickListener(ClassAlbumActivity.this);
				}
				vh.lyCommentAndPraise = convertView.findViewById(R.id.ly_comment_and_praise);
				vh.lyPraise = convertView.findViewById(R.id.rl_praise);
				vh.txtPraiseUser = (TextView) convertView.findViewById(R.id.txt_praise_user);
				vh.vPraiseLine = convertView.findViewById(R.id.img_praise_line);
				vh.lyCommentContainer = (LinearLayout) convertView.findViewById(R.id.comment_container);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> hmItem = appItemList.get(position);
			// A head icon view marks the class album layout, where the user name view is used as
			// well.
			if (vh.imgUserHead != null) {
				showImage(vh.imgUserHead, (String) hmItem.get("user_head_icon"), R.drawable.default_head_icon);
				vh.txtUserName.setText((String) hmItem.get("user_name"));
			}
			String sDesc = (String) hmItem.get("photoalbum_desc");
			vh.txtDesc.setText(sDesc);
			// An empty description hides its text view so no blank line is left.
			vh.txtDesc.setVisibility(sDesc.equals("") ? View.GONE : View.VISIBLE);

			// 一张照片显示大图，多张用九宫格，四张排成 2x2（image1、image2、image4、image5）
			ArrayList<CacheAlbumPhotoInfo> photoInfos = (ArrayList<CacheAlbumPhotoInfo>) hmItem.get("photoInfos");
			// Zero photos hides both the single view and the grid.
			vh.imgSingle.setVisibility(photoInfos.size() == 1 ? View.VISIBLE : View.GONE);
			vh.lyPhotoGrid.setVisibility(photoInfos.size() > 1 ? View.VISIBLE : View.GONE);
			if (photoInfos.size() == 1) {
				showPhoto(vh.imgSingle, photoInfos.get(0), position);
			}
			int nPhoto = 0;
			for (int i = 0; i < IMAGE_IDS.length; i++) {
				// Cells are filled in order, except that cells 2 and 5 are skipped for exactly
				// four photos. Trace for four: cells 0 and 1 get photos 0 and 1, cell 2 is
				// skipped, cells 3 and 4 get photos 2 and 3, cell 5 is skipped, and cells 6 to 8
				// are hidden because nPhoto reached 4. With seven photos, cells 0 to 6 are shown.
				if (photoInfos.size() > 1 && nPhoto < photoInfos.size() && !(photoInfos.size() == 4 && (i == 2 || i == 5))) {
					showPhoto(vh.imgPhotos[i], photoInfos.get(nPhoto++), position);
					vh.imgPhotos[i].setVisibility(View.VISIBLE);
				} else {
					vh.imgPhotos[i].setVisibility(View.GONE);
				}
			}

			String sTime = (String) hmItem.get("create_time");
			if (vh.txtTime != null) {
				// A longer time is cut to 16 characters, which for "yyyy-MM-dd HH:mm:ss" drops the
				// seconds.
				vh.txtTime.setText(sTime.length() > 16 ? sTime.substring(0, 16) : sTime);
			}
			if (vh.txtDay != null) {
				// 同一天的相册只在第一本显示日期（yyyy-MM-dd）
				String sDate = sTime.length() >= 10 ? sTime.substring(0, 10) : "";
				// Each row is compared with the previous row's create_time, so the list must be
				// ordered by time to get one date label per day. For "yyyy-MM-dd", characters from
				// index 8 give the day and 5 to 7 the month, shown with 月. The separator appears
				// above every new day except on the first row.
				boolean bNewDay = position == 0
						|| !((String) appItemList.get(position - 1).get("create_time")).startsWith(sDate);
				vh.txtDay.setText(bNewDay && !sDate.equals("") ? sDate.substring(8) : "");
				vh.txtMonth.setText(bNewDay && !sDate.equals("") ? sDate.substring(5, 7) + "月" : "");
				vh.vSeparation.setVisibility(bNewDay && position > 0 ? View.VISIBLE : View.GONE);
			}
			// "Y".equals also handles a missing can_be_del value without failing.
			vh.txtDel.setVisibility("Y".equals(hmItem.get("can_be_del")) ? View.VISIBLE : View.GONE);
			// Positions are stored on every bind because a recycled row is reused at another
			// position.
			vh.txtDel.setTag(R.id.tag_first, position);
			if (vh.btnComment != null) {
				vh.btnComment.setTag(R.id.tag_first, position);
			}

			// 赞的人名连成一行，其余是评论或回复
			ArrayList<CacheAlbumCommentInfo> commentInfos = (ArrayList<CacheAlbumCommentInfo>) hmItem
					.get("commentInfos");
			String sPraiseUser = "";
			// The container is rebuilt on each bind so a recycled row does not keep another
			// album's comments.
			vh.lyCommentContainer.removeAllViews();
			for (int i = 0; i < commentInfos.size(); i++) {
				CacheAlbumCommentInfo info = commentInfos.get(i);
				if (info.getCommentType().equals("praise")) {
					// Example: likes from A and B read "A，B", joined with a full-width comma.
					sPraiseUser += (sPraiseUser.equals("") ? "" : "，") + info.getFromUserName();
				} else {
					TextView txtComment = (TextView) getLayoutInflater().inflate(R.layout.album_comment_item,
							vh.lyCommentContainer, false);
					String sFrom = info.getFromUserName();
					if (!info.getToUserName().equals("")) {
						// A reply reads "A回复B：text", while a plain comment reads "A：text".
						sFrom += "回复" + info.getToUserName();
					}
					txtComment.setText(sFrom + "：" + info.getCommentContext());
					txtComment.setTag(info);
					txtComment.setTag(R.id.tag_first, position);
					txtComment.setOnClickListener(ClassAlbumActivity.this);
					vh.lyCommentContainer.addView(txtComment);
				}
			}
			boolean bComment = vh.lyCommentContainer.getChildCount() > 0;
			vh.txtPraiseUser.setText(sPraiseUser);
			vh.lyPraise.setVisibility(sPraiseUser.equals("") ? View.GONE : View.VISIBLE);
			// The line between likes and comments shows only when both are present, and the whole
			// block hides when neither is.
			vh.vPraiseLine.setVisibility(!sPraiseUser.equals("") && bComment ? View.VISIBLE : View.GONE);
			vh.lyCommentAndPraise.setVisibility(!sPraiseUser.equals("") || bComment ? View.VISIBLE : View.GONE);
			return convertView;
		}

		/** 显示照片，tag_first 是 ImageGridClickListener 要的行号. */
		private void showPhoto(ImageView imageView, CacheAlbumPhotoInfo info, int position) {
			// The row position goes under tag_first while showImage uses the plain tag for the
			// URL, so both can sit on the same view.
			imageView.setTag(R.id.tag_first, position);
			showImage(imageView, info.getPictureSmall(), 0);
		}

		private class ViewHolder {
			private ImageView imgUserHead;
			private TextView txtUserName;
			private TextView txtTime;
			private Button btnComment;
			private View vSeparation;
			private TextView txtDay;
			private TextView txtMonth;
			private TextView txtDesc;
			private ImageView imgSingle;
			private View lyPhotoGrid;
			private ImageView[] imgPhotos;
			private TextView txtDel;
			private View lyCommentAndPraise;
			private View lyPraise;
			private TextView txtPraiseUser;
			private View vPraiseLine;
			private LinearLayout lyCommentContainer;
		}
	}
}
