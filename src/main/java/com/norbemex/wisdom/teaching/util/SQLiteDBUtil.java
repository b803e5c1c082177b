/*
 * Keeps the app's local caches in one SQLite database: cached UI request files, image, file and
 * video download records, GPS fixes, generic and album list data, chat sessions and messages, and
 * BBS subjects, posts and images. A single shared helper comes from getInstance, and each data
 * method gets the database from getReadableDatabase or getWritableDatabase inherited from
 * SQLiteOpenHelper, which opens the file on first use. Many rows carry a cache_time that reads
 * compare with the current time through DateTimeUtil; the expiry branch deletes the rows and, for
 * request, image, file and video entries, also the files their stored paths name. Several delete
 * methods call one another, so removing a list, block or subject also clears its child rows and,
 * for BBS images and album covers, their image cache entries.
 */
package com.norbemex.wisdom.teaching.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norbemex.wisdom.teaching.message.info.BBSSubjectDetailInfo;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.teaching.message.info.BBSSubjectInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumListInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumPhotoInfo;
import com.norbemex.wisdom.teaching.message.info.CacheListCsvInfo;
import com.norbemex.wisdom.teaching.message.info.CacheListItemCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ChatListInfo;
import com.norbemex.wisdom.teaching.message.info.ChatingInfo;
import com.norbemex.wisdom.teaching.message.info.GPSLocationInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/** 
 * @description SQLite数据库工具类
 * 
 */
public class SQLiteDBUtil extends SQLiteOpenHelper {

	/**
	 * Request cache rows are keyed by request_uid and split by cache_type: "temp" rows come from
	 * addRequestTemp and become "cache" rows in cacheRequestTemp, while lookups by command, action
	 * and parameter only see "cache" rows.
	 */
	private final static String TB_REQUEST_CACHE = "request_cache_table";
	private final static String TB_IMAGE_CACHE = "image_cache_table";
	/**
	 * GPS fixes are keyed by their time text; getGPSLocationInfo reads one row from this table
	 * with no ordering.
	 */
	private final static String TB_GPS_LOCATION = "gps_location_table";
	private final static String TB_COMMON_LIST_CACHE = "common_list_cache_table";
	private final static String TB_COMMON_LIST_ITEM_CACHE = "common_list_item_cache_table";
	/**
	 * One summary row per chat session, holding an unread count stored as text, next to a message
	 * table that has many rows per session.
	 */
	private final static String TB_CHAT_NEW_PIECE_CNT_TABLE = "chat_new_piece_cnt_table";
	private final static String TB_CHATING_CACHE = "chating_cache_table";
	private final static String TB_FILE_CACHE = "file_cache_table";
	private final static String TB_VIDEO_CACHE = "video_cache_table";
	/**
	 * BBS data spans three tables: subjects keyed by subject_id, and post details and images keyed
	 * by generated UUIDs and linked back through block_id and subject_id.
	 */
	private final static String TB_BBS_SUBJECT_CACHE = "bbs_subject_cache_table";
	private final static String TB_BBS_SUBJECT_DETAIL_CACHE = "bbs_subject_detail_cache_table";
	private final static String TB_BBS_SUBJECT_IMAGE_CACHE = "bbs_subject_image_cache_table";

	// 相册相关
	private final static String TB_COMMON_ALBUM_LIST_ITEM_CACHE = "common_album_list_item_cache_table";
	/**
	 * Album items, photos and comments share a list_uid with a header row in TB_COMMON_LIST_CACHE,
	 * and each of the three tables keeps its own list_order sequence.
	 */
	private final static String TB_COMMON_ALBUM_PHOTO_CACHE = "common_album_photo_cache_table";
	private final static String TB_COMMON_ALBUM_COMMENT_CACHE = "common_album_comment_cache_table";
	/**
	 * Cover rows are read back as one map by getAlbumCoverCache.
	 */
	private final static String TB_COMMON_ALBUM_COVER_CACHE = "common_album_cover_cache_table";

	/**
	 * Filled once, on the first getInstance call, and never changed afterwards; the constructor
	 * hands it to SQLiteOpenHelper, so it has to be set before the first instance is built.
	 */
	private static String DB_NAME = "";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * and recreates every table, so all cached data is lost on any schema change.
	 */
	private static final int VERSION = 9; // 数据库版本号
	/**
	 * Shared helper built by the first getInstance call and kept from then on; nothing in this
	 * class resets it.
	 */
	private static SQLiteDBUtil instance;

	// 获取单例
	public static SQLiteDBUtil getInstance(Context context) {
		// The empty-string test is the only guard, so the name comes from
		// DeviceUtil.getPackageName on the first Context passed in plus the suffix _db; later
		// contexts do not change it.
		if(DB_NAME.equals("")) {
			DB_NAME = DeviceUtil.getPackageName(context) + "_db";
		}
		// Lazy creation: the first caller's Context builds the helper, and every later call
		// returns that same object whatever Context it passes.
		if (instance == null) {
			instance = new SQLiteDBUtil(context);
		}
		return instance;
	}

	// 私有构造
	private SQLiteDBUtil(Context context) {
		// A null CursorFactory selects the default cursors; SQLiteOpenHelper creates or opens the
		// file only when a database is first requested, and that is when onCreate or onUpgrade
		// run.
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Builds the full schema of sixteen tables. SQLite does not enforce the declared varchar
	 * lengths, so longer values are stored as they are rather than being truncated or rejected.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sSQL = "";
		// Every table is dropped with "if exists" before any create: on a fresh database this does
		// nothing, but it lets onUpgrade rerun this method on an existing one without a create
		// failing on a table that is already there.
		sSQL = "drop table if exists " + TB_REQUEST_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_IMAGE_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_GPS_LOCATION;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_COMMON_LIST_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_COMMON_LIST_ITEM_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_CHAT_NEW_PIECE_CNT_TABLE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_CHATING_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_FILE_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_VIDEO_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_BBS_SUBJECT_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_BBS_SUBJECT_DETAIL_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_BBS_SUBJECT_IMAGE_CACHE;
		db.execSQL(sSQL);

		sSQL = "drop table if exists " + TB_COMMON_ALBUM_LIST_ITEM_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_COMMON_ALBUM_PHOTO_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_COMMON_ALBUM_COVER_CACHE;
		db.execSQL(sSQL);
		sSQL = "drop table if exists " + TB_COMMON_ALBUM_COMMENT_CACHE;
		db.execSQL(sSQL);

		// 缓存的请求信息表
		StringBuilder sbRequestCache = new StringBuilder();
		// Request cache schema: the three *_path columns point at files on disk that the delete
		// methods remove together with the row, the *_name columns hold the names derived from
		// those paths, and cache_type holds "temp" or "cache".
		sbRequestCache.append("create table ").append(TB_REQUEST_CACHE)
				.append(" (");
		sbRequestCache.append("request_uid varchar(36) primary key,");
		sbRequestCache.append("request_cmd varchar(32),");
		sbRequestCache.append("request_action varchar(64),");
		sbRequestCache.append("request_parameter varchar(255),");
		sbRequestCache.append("general_name varchar(64),");
		sbRequestCache.append("general_path varchar(255),");
		sbRequestCache.append("template_attr_name varchar(64),");
		sbRequestCache.append("template_attr_path varchar(255),");
		sbRequestCache.append("template_data_name varchar(64),");
		sbRequestCache.append("template_data_path varchar(255),");
		// create_time is the base time passed to addRequestTemp; cache_time is that time shifted
		// by cache_duration seconds and is the value compared with the current time to decide
		// expiry.
		sbRequestCache.append("create_time varchar(19),");
		sbRequestCache.append("cache_duration integer,");
		sbRequestCache.append("cache_time varchar(19),");
		sbRequestCache.append("cache_type varchar(16));");
		db.execSQL(sbRequestCache.toString());

		// 缓存的图片信息表
		StringBuilder sbImageCache = new StringBuilder();
		// Image cache rows map a URL to a local file path; cache_url is the primary key, so there
		// is at most one row per URL, and cache_time is treated as an expiry moment, defaulted by
		// addImageCache to now plus 14 days.
		sbImageCache.append("create table ").append(TB_IMAGE_CACHE)
				.append(" (");
		sbImageCache.append("cache_url varchar(255) primary key,");
		sbImageCache.append("cache_path varchar(255),");
		sbImageCache.append("cache_time varchar(19));");
		db.execSQL(sbImageCache.toString());

		// GPS位置信息表
		StringBuilder sbGpsLocation = new StringBuilder();
		sbGpsLocation.append("create table ").append(TB_GPS_LOCATION)
				.append(" (");
		// gps_time is the primary key, so inserting a second fix with the same time text fails and
		// SQLiteDatabase.insert returns -1 instead of throwing.
		sbGpsLocation.append("gps_time varchar(23) primary key,");
		sbGpsLocation.append("gps_longitude varchar(16),");
		sbGpsLocation.append("gps_latitude varchar(16));");
		db.execSQL(sbGpsLocation.toString());

		// 缓存的列表主信息表
		StringBuilder sbCommonListCache = new StringBuilder();
		sbCommonListCache.append("create table ")
				.append(TB_COMMON_LIST_CACHE).append(" (");
		// One row per cached list: list_type with relative_id is the lookup key in
		// getCacheListInfo, list_uid links to the item and album rows, and the drag_after_* and
		// drag_before_* triples are stored and returned as given.
		sbCommonListCache.append("list_uid varchar(36) primary key,");
		sbCommonListCache.append("list_type varchar(16),");
		sbCommonListCache.append("relative_id varchar(36),");
		sbCommonListCache.append("drag_after_cmd varchar(32),");
		sbCommonListCache.append("drag_after_action varchar(64),");
		sbCommonListCache.append("drag_after_action_parameter varchar(255),");
		sbCommonListCache.append("drag_before_cmd varchar(32),");
		sbCommonListCache.append("drag_before_action varchar(64),");
		sbCommonListCache.append("drag_before_action_parameter varchar(255),");
		sbCommonListCache.append("create_time varchar(19),");
		sbCommonListCache.append("cache_time varchar(19),");
		sbCommonListCache.append("praise_rank_title varchar(100),");
		sbCommonListCache.append("praise_rank_sub_title varchar(36));");
		db.execSQL(sbCommonListCache.toString());

		// 缓存的列表子项信息表
		StringBuilder sbCommonListItemCache = new StringBuilder();
		sbCommonListItemCache.append("create table ")
				.append(TB_COMMON_LIST_ITEM_CACHE).append(" (");
		// Item rows are ordered within their list by list_order; is_readed and is_top hold the
		// single characters Y or N written by addCacheListItemInfo.
		sbCommonListItemCache.append("item_uid varchar(36) primary key,");
		sbCommonListItemCache.append("list_uid varchar(36),");
		sbCommonListItemCache.append("subject_id varchar(36),");
		sbCommonListItemCache.append("notice_id varchar(36),");
		sbCommonListItemCache.append("icon_url varchar(255),");
		sbCommonListItemCache.append("title varchar(64),");
		sbCommonListItemCache.append("sub_title varchar(255),");
		sbCommonListItemCache.append("source varchar(64),");
		sbCommonListItemCache.append("publish_teacher varchar(64),");
		sbCommonListItemCache.append("publish_time varchar(19),");
		sbCommonListItemCache.append("ticks_count integer,");
		sbCommonListItemCache.append("read_count integer,");
		sbCommonListItemCache.append("unread_count integer,");
		sbCommonListItemCache.append("month varchar(16),");
		sbCommonListItemCache.append("date varchar(16),");
		sbCommonListItemCache.append("is_readed char(1),");
		sbCommonListItemCache.append("is_top char(1),");
		sbCommonListItemCache.append("cmd varchar(32),");
		sbCommonListItemCache.append("action varchar(64),");
		sbCommonListItemCache.append("action_parameter varchar(255),");
		sbCommonListItemCache.append("list_order integer);");
		db.execSQL(sbCommonListItemCache.toString());

		// 新聊天片数表
		StringBuilder sbChatNewPieceCnt = new StringBuilder();
		sbChatNewPieceCnt.append("create table ")
				.append(TB_CHAT_NEW_PIECE_CNT_TABLE).append(" (");
		// session_uid is the primary key; unread_cnt_inc is text, so updateChatNewPieceCntInZero
		// writes the string "0", and final_chat_time sorts as text in getChatNewPieceCntList.
		sbChatNewPieceCnt.append("session_uid varchar(36) primary key,");
		sbChatNewPieceCnt.append("sender_icon varchar(64),");
		sbChatNewPieceCnt.append("session_type varchar(32),");
		sbChatNewPieceCnt.append("session_name varchar(64),");
		sbChatNewPieceCnt.append("unread_cnt_inc varchar(16),");
		sbChatNewPieceCnt.append("final_chat_time varchar(19),");
		sbChatNewPieceCnt.append("opp_user_account_uid varchar(36),");
		sbChatNewPieceCnt.append("opp_user_role varchar(16),");
		sbChatNewPieceCnt.append("last_message_text text)");
		db.execSQL(sbChatNewPieceCnt.toString());

		// 聊天信息缓存表
		StringBuilder sbChatingCache = new StringBuilder();
		sbChatingCache.append("create table ").append(TB_CHATING_CACHE)
				.append(" (");
		// Message rows, each with a generated chating_uid; many rows share a session_uid, and
		// getChatingInfoList returns them sorted by send_time as text.
		sbChatingCache.append("chating_uid varchar(36) primary key,");
		sbChatingCache.append("sender_icon varchar(64),");
		sbChatingCache.append("sender_role varchar(64),");
		sbChatingCache.append("sender_name varchar(64),");
		sbChatingCache.append("sender_uid varchar(36),");
		sbChatingCache.append("send_time varchar(19),");
		sbChatingCache.append("message_type varchar(16),");
		sbChatingCache.append("message_text text,");
		sbChatingCache.append("image_full_url varchar(64),");
		sbChatingCache.append("image_icon_url varchar(64),");
		sbChatingCache.append("image_width varchar(16),");
		sbChatingCache.append("image_height varchar(16),");
		sbChatingCache.append("voice_url varchar(64),");
		sbChatingCache.append("voice_duration varchar(16),");
		sbChatingCache.append("scopii varchar(64),");
		sbChatingCache.append("session_uid varchar(36),");
		sbChatingCache.append("session_type varchar(16),");
		sbChatingCache.append("before_cmd varchar(16),");
		sbChatingCache.append("before_action varchar(16),");
		sbChatingCache.append("before_parameter varchar(64),");
		sbChatingCache.append("after_cmd varchar(16),");
		sbChatingCache.append("after_action varchar(16),");
		sbChatingCache.append("chat_log_detail_uid varchar(36),");
		sbChatingCache.append("after_parameter varchar(64))");
		db.execSQL(sbChatingCache.toString());

		// 文件缓存表
		StringBuilder sbFileCache = new StringBuilder();
		sbFileCache.append("create table ").append(TB_FILE_CACHE)
				.append(" (");
		// Same shape as the image cache table, used by the file cache methods with a 1000-row cap
		// and a 30-day default expiry.
		sbFileCache.append("cache_url varchar(255) primary key,");
		sbFileCache.append("cache_path varchar(255),");
		sbFileCache.append("cache_time varchar(19));");
		db.execSQL(sbFileCache.toString());

		// 视频缓存表
		StringBuilder sbVideoCache = new StringBuilder();
		sbVideoCache.append("create table ").append(TB_VIDEO_CACHE)
				.append(" (");
		// Video rows are keyed by a generated cache_uid, so one URL can own several rows;
		// cache_seq orders those rows when getVideoCachePaths returns them.
		sbVideoCache.append("cache_uid varchar(36) primary key,");
		sbVideoCache.append("cache_url varchar(255),");
		sbVideoCache.append("cache_path varchar(255),");
		sbVideoCache.append("cache_seq integer,");
		sbVideoCache.append("cache_time varchar(19));");
		db.execSQL(sbVideoCache.toString());

		// BBS标题主信息表
		StringBuilder sbBbsSubjectCache = new StringBuilder();
		sbBbsSubjectCache.append("create table ")
				.append(TB_BBS_SUBJECT_CACHE).append(" (");
		// Subject rows keyed by subject_id and grouped by block_id; is_hot, is_top and
		// is_essential hold Y or N.
		sbBbsSubjectCache.append("subject_id varchar(36) primary key,");
		sbBbsSubjectCache.append("block_id varchar(36),");
		sbBbsSubjectCache.append("icon_url varchar(255),");
		sbBbsSubjectCache.append("title varchar(64),");
		sbBbsSubjectCache.append("sub_title varchar(64),");
		sbBbsSubjectCache.append("is_hot char(1),");
		sbBbsSubjectCache.append("is_top char(1),");
		sbBbsSubjectCache.append("is_essential char(1),");
		sbBbsSubjectCache.append("cmd varchar(32),");
		sbBbsSubjectCache.append("action varchar(64),");
		sbBbsSubjectCache.append("action_parameter varchar(255),");
		sbBbsSubjectCache.append("create_time varchar(19),");
		sbBbsSubjectCache.append("cache_time varchar(19))");
		db.execSQL(sbBbsSubjectCache.toString());

		// BBS标题文章信息表
		StringBuilder sbBbsSubjectDetailCache = new StringBuilder();
		sbBbsSubjectDetailCache.append("create table ")
				.append(TB_BBS_SUBJECT_DETAIL_CACHE).append(" (");
		// Post rows for a subject, read back in publish_order; cache_uid is a fresh UUID for each
		// insert.
		sbBbsSubjectDetailCache.append("cache_uid varchar(36) primary key,");
		sbBbsSubjectDetailCache.append("block_id varchar(36),");
		sbBbsSubjectDetailCache.append("subject_id varchar(36),");
		sbBbsSubjectDetailCache.append("publish_order integer,");
		sbBbsSubjectDetailCache.append("title varchar(64),");
		sbBbsSubjectDetailCache.append("content text,");
		sbBbsSubjectDetailCache.append("publish_time varchear(19),");
		sbBbsSubjectDetailCache.append("author_icon varchar(255),");
		sbBbsSubjectDetailCache.append("author_id varchar(36),");
		sbBbsSubjectDetailCache.append("author_name varchar(64),");
		sbBbsSubjectDetailCache.append("reply_id varchar(36),");
		sbBbsSubjectDetailCache.append("create_time varchar(19),");
		sbBbsSubjectDetailCache.append("cache_time varchar(19))");
		db.execSQL(sbBbsSubjectDetailCache.toString());

		// BBS标题图片信息表
		StringBuilder sbBbsSubjectImageCache = new StringBuilder();
		sbBbsSubjectImageCache.append("create table ")
				.append(TB_BBS_SUBJECT_IMAGE_CACHE).append(" (");
		// Image rows tied to a post through subject_id and publish_order; small_image and
		// full_image are URLs that also serve as keys into the image cache when a block or subject
		// is deleted.
		sbBbsSubjectImageCache.append("cache_uid varchar(36) primary key,");
		sbBbsSubjectImageCache.append("block_id varchar(36),");
		sbBbsSubjectImageCache.append("subject_id varchar(36),");
		sbBbsSubjectImageCache.append("publish_order integer,");
		sbBbsSubjectImageCache.append("small_image varchar(255),");
		sbBbsSubjectImageCache.append("full_image varchar(255),");
		sbBbsSubjectImageCache.append("image_desc varchear(255))");
		db.execSQL(sbBbsSubjectImageCache.toString());

		// 相册缓存的列表子项信息表
		StringBuilder sbAlbumListItemCache = new StringBuilder();
		sbAlbumListItemCache.append("create table ")
				.append(TB_COMMON_ALBUM_LIST_ITEM_CACHE).append(" (");
		// Album item rows; list_order controls read order and starts at 10000 on a full load so
		// head inserts can go below it.
		sbAlbumListItemCache.append("item_uid varchar(36) primary key,");
		sbAlbumListItemCache.append("list_uid varchar(36),");
		sbAlbumListItemCache.append("userHeadIcon varchar(255),");
		sbAlbumListItemCache.append("userName varchar(36),");
		sbAlbumListItemCache.append("photoalbumUid varchar(36),");
		sbAlbumListItemCache.append("photoalbumDesc varchar(255),");
		sbAlbumListItemCache.append("canBeDel varchar(2),");
		sbAlbumListItemCache.append("createTime varchar(36),");
		sbAlbumListItemCache.append("cmd varchar(32),");
		sbAlbumListItemCache.append("action varchar(64),");
		sbAlbumListItemCache.append("action_parameter varchar(255),");
		sbAlbumListItemCache.append("userUid varchar(36),");
		sbAlbumListItemCache.append("praiseCount varchar(2),");
		sbAlbumListItemCache.append("commentCount varchar(2),");
		sbAlbumListItemCache.append("list_order integer)");
		db.execSQL(sbAlbumListItemCache.toString());

		// 相册照片表
		StringBuilder sbAlbumPhotoCache = new StringBuilder();
		sbAlbumPhotoCache.append("create table ")
				.append(TB_COMMON_ALBUM_PHOTO_CACHE).append(" (");
		// Photo rows keep their own list_order sequence under the same list_uid as the album
		// items.
		sbAlbumPhotoCache.append("item_uid varchar(36) primary key,");
		sbAlbumPhotoCache.append("list_uid varchar(36),");
		sbAlbumPhotoCache.append("photoalbumUid varchar(36),");
		sbAlbumPhotoCache.append("pictureBig varchar(64),");
		sbAlbumPhotoCache.append("pictureIcon varchar(64),");
		sbAlbumPhotoCache.append("pictureSmall varchar(64),");
		sbAlbumPhotoCache.append("pictureSmallHeight varchar(2),");
		sbAlbumPhotoCache.append("pictureSmallWidth varchar(2),");
		sbAlbumPhotoCache.append("pictureUid varchar(32),");
		sbAlbumPhotoCache.append("list_order integer)");
		db.execSQL(sbAlbumPhotoCache.toString());

		// 相册封面表
		StringBuilder sbAlbumCoverCache = new StringBuilder();
		sbAlbumCoverCache.append("create table ")
				.append(TB_COMMON_ALBUM_COVER_CACHE).append(" (");
		// Cover rows hold three text values that getAlbumCoverCache folds into one map.
		sbAlbumCoverCache.append("item_uid varchar(36) primary key,");
		sbAlbumCoverCache.append("headIcon varchar(64),");
		sbAlbumCoverCache.append("albumCover varchar(64),");
		sbAlbumCoverCache.append("userName varchar(32))");
		db.execSQL(sbAlbumCoverCache.toString());

		// 相册评论缓存的列表子项信息表
		StringBuilder sbAlbumCommentCache = new StringBuilder();
		sbAlbumCommentCache.append("create table ")
				.append(TB_COMMON_ALBUM_COMMENT_CACHE).append(" (");
		// Comment rows keep a third list_order sequence under the same list_uid; commentType and
		// canBeDel are stored and returned as text.
		sbAlbumCommentCache.append("item_uid varchar(36) primary key,");
		sbAlbumCommentCache.append("list_uid varchar(36),");
		sbAlbumCommentCache.append("photoalbumUid varchar(36),");
		sbAlbumCommentCache.append("commentUid varchar(36),");
		sbAlbumCommentCache.append("fromUserUid varchar(36),");
		sbAlbumCommentCache.append("toUserUid varchar(36),");
		sbAlbumCommentCache.append("fromUserName varchar(15),");
		sbAlbumCommentCache.append("toUserName varchar(15),");
		sbAlbumCommentCache.append("commentType varchar(8),");
		sbAlbumCommentCache.append("canBeDel varchar(2),");
		sbAlbumCommentCache.append("commentContext varchar(255),");
		sbAlbumCommentCache.append("cmd varchar(32),");
		sbAlbumCommentCache.append("actionParameter varchar(32),");
		sbAlbumCommentCache.append("list_order integer)");
		db.execSQL(sbAlbumCommentCache.toString());
	}

	/**
	 * Any version change rebuilds the schema through onCreate, dropping every table and its rows;
	 * there is no per-version migration, so all caches start empty after an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * 添加临时请求
	 * 
	 * @param uid
	 * @param request
	 * @param generalPath
	 * @param templateAttrPath
	 * @param templateDataPath
	 * @param time
	 * @param duration
	 */
	public void addRequestTemp(String uid, UIShowRequest request,
			String generalPath, String templateAttrPath,
			String templateDataPath, String time, int duration) {

		// 配置变量
		ContentValues value = new ContentValues();
		// Stores a just-fetched request as a "temp" row that cacheRequestTemp can later promote to
		// "cache". The uid must be new, because request_uid is the primary key and a duplicate
		// insert fails with insert returning -1.
		value.put("request_uid", uid);
		value.put("request_cmd", request.getCommand());
		value.put("request_action", request.getAction());
		value.put("request_parameter", request.getParameter());
		value.put("general_name", NorbemexFileUtil.getFileName(generalPath));
		value.put("general_path", generalPath);
		value.put("template_attr_name",
				NorbemexFileUtil.getFileName(templateAttrPath));
		value.put("template_attr_path", templateAttrPath);
		String sTemplateDataName = "";
		// templateDataPath may hold several paths joined by "|"; the regex escape is needed
		// because a bare | in split means alternation. Example: "d1.csv|d2.csv" splits into two
		// pieces and yields getFileName("d1.csv") + "|" + getFileName("d2.csv"). A null
		// templateDataPath throws NullPointerException here, and String.split drops trailing empty
		// pieces, so "a|" counts as one piece.
		int nCount = templateDataPath.split("\\|").length;
		for (int i = 0; i < nCount; i++) {
			sTemplateDataName += NorbemexFileUtil.getFileName(templateDataPath
					.split("\\|")[i]);
			// The separator goes only between names, so n pieces give n-1 separators, matching the
			// layout of template_data_path.
			if (i < nCount - 1) {
				sTemplateDataName += "|";
			}
		}
		value.put("template_data_name", sTemplateDataName);
		value.put("template_data_path", templateDataPath);
		value.put("create_time", time);
		value.put("cache_duration", duration);
		// The expiry moment is derived from the supplied time and duration through
		// DateTimeUtil.addSeconds, while cache_duration keeps the raw seconds; for duration 600
		// this column holds time moved by 600 seconds and cache_duration holds 600.
		value.put("cache_time", DateTimeUtil.addSeconds(time, duration));
		// Temp rows are invisible to requestAlreadyCache and to the path and name getters, which
		// all match cache_type "cache" only.
		value.put("cache_type", "temp");

		// 插入临时信息
		getWritableDatabase().insert(TB_REQUEST_CACHE, null, value);
	}

	/**
	 * 删除请求缓存的相关信息
	 * 
	 * @param request
	 */
	public void delRequestCache(UIShowRequest request) {
		// Finds the "cache" row for this command, action and parameter and hands its uid to
		// delRequestCache(String), which removes the row and its files; the break limits this to
		// the first match, and nothing happens when none matches.
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "request_uid" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			String sRequestUid = cursor.getString(cursor
					.getColumnIndex("request_uid"));
			delRequestCache(sRequestUid);
			break;
		}
		cursor.close();
	}

	/**
	 * 根据命令和Action删除Request缓存
	 * 
	 * @param request
	 */
	public void delUiShowRequestCacheByAction(UIShowRequest request) {
		// Like delRequestCache(UIShowRequest) but without the parameter in the filter, so the
		// first "cache" row with this command and action is removed whatever parameter it was
		// stored under.
		Cursor cursor = getReadableDatabase().query(
				SQLiteDBUtil.TB_REQUEST_CACHE,
				new String[] { "request_uid" },
				"request_cmd=? and request_action=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						"cache" }, null, null, null);
		while (cursor.moveToNext()) {
			String requestUid = cursor.getString(cursor.getColumnIndex("request_uid"));
			delRequestCache(requestUid);
			break;
		}
		cursor.close();
	}

	/**
	 * 删除请求缓存的相关信息
	 * 
	 * @param uid
	 */
	public void delRequestCache(String uid) {
		// Removes one request cache row by uid and deletes the files at its general, template attr
		// and template data paths; File.delete returns false rather than throwing when a file is
		// absent.
		Cursor cursor = getReadableDatabase().query(
				TB_REQUEST_CACHE,
				new String[] { "general_path", "template_attr_path",
						"template_data_path", "request_uid" },
				"request_uid=?", new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {
			getWritableDatabase().delete(TB_REQUEST_CACHE, "request_uid=?",
					new String[] { uid });
			String sGeneralPath = cursor.getString(cursor
					.getColumnIndex("general_path"));
			File generalFile = new File(sGeneralPath);
			generalFile.delete();
			String sTemplateAttrPath = cursor.getString(cursor
					.getColumnIndex("template_attr_path"));
			File templateAttrFile = new File(sTemplateAttrPath);
			templateAttrFile.delete();
			String sTemplateDataPath = cursor.getString(cursor
					.getColumnIndex("template_data_path"));
			File templateDataFile = new File(sTemplateDataPath);
			templateDataFile.delete();
			// request_uid is the primary key, so at most one row matches and the break only ends
			// that single pass.
			break;
		}
		cursor.close();
	}

	/**
	 * 删除已过期的请求缓存信息
	 */
	public void delExpiredRequestCache() {
		// Walks every "cache" row and removes those that take the expiry branch, deleting the row
		// and its three files; "temp" rows are left for delTempRequestCache.
		Cursor cursor = getReadableDatabase().query(
				TB_REQUEST_CACHE,
				new String[] { "general_path", "template_attr_path",
						"template_data_path", "request_uid", "cache_time" },
				"cache_type=?", new String[] { "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			// A false result from DateTimeUtil.compareTime(cache_time, now) is the expiry branch
			// used throughout this class; rows taking the true branch are left untouched.
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				String sRequestUid = cursor.getString(cursor
						.getColumnIndex("request_uid"));
				getWritableDatabase().delete(TB_REQUEST_CACHE,
						"request_uid=?", new String[] { sRequestUid });
				String sGeneralPath = cursor.getString(cursor
						.getColumnIndex("general_path"));
				File generalFile = new File(sGeneralPath);
				generalFile.delete();
				String sTemplateAttrPath = cursor.getString(cursor
						.getColumnIndex("template_attr_path"));
				File templateAttrFile = new File(sTemplateAttrPath);
				templateAttrFile.delete();
				String sTemplateDataPath = cursor.getString(cursor
						.getColumnIndex("template_data_path"));
				File templateDataFile = new File(sTemplateDataPath);
				templateDataFile.delete();
			}
		}
		cursor.close();
	}

	/**
	 * 删除所有临时缓存的请求的信息
	 */
	public void delTempRequestCache() {
		// Removes every "temp" row and its files regardless of age, so any temp row not yet
		// promoted by cacheRequestTemp is discarded here.
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "general_path", "template_attr_path",
						"template_data_path", "request_uid" },
				"cache_type=?", new String[] { "temp" }, null, null, null);
		while (cursor.moveToNext()) {
			String sRequestUid = cursor.getString(cursor
					.getColumnIndex("request_uid"));
			getWritableDatabase().delete(TB_REQUEST_CACHE, "request_uid=?",
					new String[] { sRequestUid });
			String sGeneralPath = cursor.getString(cursor
					.getColumnIndex("general_path"));
			File generalFile = new File(sGeneralPath);
			generalFile.delete();
			String sTemplateAttrPath = cursor.getString(cursor
					.getColumnIndex("template_attr_path"));
			File templateAttrFile = new File(sTemplateAttrPath);
			templateAttrFile.delete();
			String sTemplateDataPath = cursor.getString(cursor
					.getColumnIndex("template_data_path"));
			File templateDataFile = new File(sTemplateDataPath);
			templateDataFile.delete();
		}
		cursor.close();
	}

	/**
	 * 删除全部缓存的请求的信息
	 */
	public boolean delAllRequestCache(Context context) {
		// Clears the whole request table, temp and cache rows alike, then removes the UI show CSV
		// cache directory; the returned flag is only the directory removal result, since execSQL
		// reports nothing.
		String sSQL = "delete from " + TB_REQUEST_CACHE + ";";
		getWritableDatabase().execSQL(sSQL);
		return NorbemexFileUtil.delDirectory(ConstantUtil
				.getUiShowCsvCachePath(context));
	}

	/**
	 * 判断某一个请求是否已经缓存
	 * 
	 * @param request
	 * @return
	 */
	public boolean requestAlreadyCache(UIShowRequest request) {
		// Default check: an expired entry is deleted with its files and reported as not cached.
		return this.requestAlreadyCache(request, true, true);
	}

	/**
	 * 判断某一个请求是否已经缓存
	 * 
	 * @param request
	 * @param delExpired
	 *            对于已缓存但已过期的数据，是否删除缓存数据
	 * @param judgeExpired
	 *            如果为true则只有不过期才返回已缓存
	 * @return
	 */
	public boolean requestAlreadyCache(UIShowRequest request,
			boolean delExpired, boolean judgeExpired) {
		// Decision on the first matching "cache" row: unexpired gives true; expired gives true
		// only when judgeExpired is false, and is deleted with its files first when delExpired is
		// true; no matching row gives false. Example: delExpired false and judgeExpired false on
		// an expired row keep the row and return true.
		boolean bAlreadyCache = false;
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "request_uid", "cache_time" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				if (delExpired) {
					String sRequestUid = cursor.getString(cursor
							.getColumnIndex("request_uid"));
					delRequestCache(sRequestUid);
				}
				// With judgeExpired false the caller accepts stale data, so a row just deleted
				// above because delExpired was true is still reported as cached.
				if (!judgeExpired) {
					bAlreadyCache = true;
				}
			} else {
				bAlreadyCache = true;
			}
			break;
		}
		cursor.close();
		return bAlreadyCache;
	}

	/**
	 * 获取General文件的路径
	 * 
	 * @param request
	 * @return
	 */
	public String getGeneralPath(UIShowRequest request) {
		// The getters from here on run the same command, action, parameter and cache_type "cache"
		// lookup and return one column of the first match, or the empty string when none matches;
		// temp rows are never seen and expiry is not checked, as only requestAlreadyCache and the
		// sweeps test cache_time.
		String sPath = "";
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "general_path" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			sPath = cursor.getString(cursor.getColumnIndex("general_path"));
			break;
		}
		cursor.close();
		return sPath;
	}

	/**
	 * 获取General文件的名字
	 * 
	 * @param request
	 * @return
	 */
	public String getGeneralName(UIShowRequest request) {
		// Returns the general file name that addRequestTemp derived from general_path with
		// getFileName, or the empty string when nothing is cached.
		String sName = "";
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "general_name" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			sName = cursor.getString(cursor.getColumnIndex("general_name"));
			break;
		}
		cursor.close();
		return sName;
	}

	/**
	 * 获取attr文件的名字
	 * 
	 * @param request
	 * @return
	 */
	public String getTemplateAttrName(UIShowRequest request) {
		// Returns template_attr_name of the first cached match, or the empty string.
		String sName = "";
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "template_attr_name" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			sName = cursor
					.getString(cursor.getColumnIndex("template_attr_name"));
			break;
		}
		cursor.close();
		return sName;
	}

	/**
	 * 获取Attr文件的路径
	 * 
	 * @param request
	 * @return
	 */
	public String getTemplateAttrPath(UIShowRequest request) {
		// Returns template_attr_path of the first cached match, or the empty string.
		String sPath = "";
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "template_attr_path" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			sPath = cursor
					.getString(cursor.getColumnIndex("template_attr_path"));
			break;
		}
		cursor.close();
		return sPath;
	}

	/**
	 * 获取data文件名字
	 * 
	 * @param request
	 * @return
	 */
	public String getTemplateDataName(UIShowRequest request) {
		// For a request cached with several data files this is the "|"-joined list of names built
		// in addRequestTemp, in the same order as the stored paths.
		String sName = "";
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "template_data_name" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			sName = cursor
					.getString(cursor.getColumnIndex("template_data_name"));
			break;
		}
		cursor.close();
		return sName;
	}

	/**
	 * 获取请求缓存的创建时间
	 * 
	 * @param request
	 * @return
	 */
	public String getRequestCreateTime(UIShowRequest request) {
		// create_time is the base time the expiry was computed from, and it stays unchanged when
		// cacheRequestTemp recomputes cache_time.
		String sCreateTime = "";
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "create_time" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			sCreateTime = cursor.getString(cursor.getColumnIndex("create_time"));
			break;
		}
		cursor.close();
		return sCreateTime;
	}

	/**
	 * 获取Data文件路径
	 * 
	 * @param request
	 * @return
	 */
	public String getTemplateDataPath(UIShowRequest request) {
		// The path text is returned exactly as stored, including any "|" separators between
		// several data files.
		String sPath = "";
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "template_data_path" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "cache" }, null, null, null);
		while (cursor.moveToNext()) {
			sPath = cursor
					.getString(cursor.getColumnIndex("template_data_path"));
			break;
		}
		cursor.close();
		return sPath;
	}

	/**
	 * 将一个临时请求转为正式缓存的请求
	 * 
	 * @param request
	 * @param duration
	 */
	public void cacheRequestTemp(UIShowRequest request, int duration) {
		// Promotes the first "temp" row for this request to "cache" and recomputes its expiry with
		// the new duration; with no temp row nothing changes, and any existing cached copy stays
		// in place.
		Cursor cursor = getReadableDatabase().query(TB_REQUEST_CACHE,
				new String[] { "request_uid", "create_time" },
				"request_cmd=? and request_action=? and request_parameter=? and cache_type=?",
				new String[] { request.getCommand(), request.getAction(),
						request.getParameter(), "temp" }, null, null, null);
		while (cursor.moveToNext()) {
			String sRequestUid = cursor.getString(cursor
					.getColumnIndex("request_uid"));
			String sCreateTime = cursor.getString(cursor
					.getColumnIndex("create_time"));

			// 配置变量
			ContentValues value = new ContentValues();
			value.put("cache_duration", duration);
			// The expiry is measured from the temp row's create_time, not from the moment of
			// promotion, so time spent as a temp row counts against the duration.
			value.put("cache_time", DateTimeUtil.addSeconds(sCreateTime,
					duration));
			value.put("cache_type", "cache");

			// 更新
			this.delRequestCache(request);
			// The old "cache" row for the same command, action and parameter was removed with its
			// files just before this update, so the old cached copy does not remain beside the
			// promoted one.
			getWritableDatabase().update(TB_REQUEST_CACHE, value,
					"request_uid=?", new String[] { sRequestUid });
			break;
		}
		cursor.close();
	}

	/**
	 * 添加一个图片缓存
	 * 
	 * @param url
	 * @param path
	 * @param time
	 */
	public void addImageCache(String url, String path, String time) {
		// 清除同url的缓存
		this.delImageCache(url);

		// LRU 缓存移除
		Cursor cursorCacheLru = getReadableDatabase().query(TB_IMAGE_CACHE,
				new String[] { "cache_url" }, null, null, null, null,
				"cache_time asc");
		// LRU trim: rows are sorted by cache_time ascending, and when the table already holds 300
		// or more, only the first row, the one with the earliest cache_time, is removed with its
		// file; the while with break acts as a single check on that row. Example: at 300 rows one
		// goes, and the insert below brings the count back to 300.
		while (cursorCacheLru.moveToNext()) {
			if (cursorCacheLru.getCount() >= 300) {
				this.delImageCache(cursorCacheLru.getString(cursorCacheLru
						.getColumnIndex("cache_url")));
			}
			break;
		}
		cursorCacheLru.close();

		// 配置变量
		ContentValues value = new ContentValues();
		// The row for this URL was cleared at the top of the method, so this insert does not clash
		// with the cache_url primary key.
		value.put("cache_url", url);
		value.put("cache_path", path);
		// Without a supplied time the expiry is now plus 14 * 24 * 60 * 60 = 1209600 seconds, that
		// is 14 days; a non-empty time is stored as given.
		value.put(
				"cache_time",
				(time == null || time.equals("")) ? DateTimeUtil.addSeconds(
						DateTimeUtil.getNowTime(), 14 * 24 * 60 * 60L) : time);

		// 插入缓存信息
		getWritableDatabase().insert(TB_IMAGE_CACHE, null, value);
	}

	/**
	 * 获取图片缓存在本地的路径
	 * 
	 * @param url
	 * @return
	 */
	public String getImageCachePath(String url) {
		// Returns the local path only while the entry is unexpired; an expired entry is deleted
		// together with its file and the empty string is returned, as it is when no entry exists.
		// Whether the file is still on disk is not checked here.
		String sCachePath = "";
		Cursor cursor = getReadableDatabase().query(TB_IMAGE_CACHE,
				new String[] { "cache_path", "cache_time" }, "cache_url=?",
				new String[] { url }, null, null, null);
		while (cursor.moveToNext()) {
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				this.delImageCache(url);
			} else {
				sCachePath = cursor.getString(cursor
						.getColumnIndex("cache_path"));
			}
			break;
		}
		cursor.close();
		return sCachePath;
	}

	/**
	 * 删除一个图片缓存，包括文件
	 * 
	 * @param url
	 */
	public void delImageCache(String url) {
		// Deletes the URL's row and then its file; the catch swallows any failure from reading the
		// path or deleting the file, such as new File throwing on a null cache_path, so file
		// problems do not reach the caller.
		Cursor cursor = getReadableDatabase().query(TB_IMAGE_CACHE,
				new String[] { "cache_path" }, "cache_url=?",
				new String[] { url }, null, null, null);
		while (cursor.moveToNext()) {
			getWritableDatabase().delete(TB_IMAGE_CACHE, "cache_url=?",
					new String[] { url });
			try {
				String sCachePath = cursor.getString(cursor
						.getColumnIndex("cache_path"));
				File file = new File(sCachePath);
				file.delete();
			} catch (Exception e) {
			}
			break;
		}
		cursor.close();
	}

	/**
	 * 删除已过期的图片缓存
	 */
	public void delExpiredImageCache() {
		// Sweeps every image row: expired rows lose their row and file, and unexpired rows whose
		// file NorbemexFileUtil.fileIsExists reports missing lose their row, so later lookups stop
		// returning a dead path.
		Cursor cursor = getReadableDatabase().query(TB_IMAGE_CACHE,
				new String[] { "cache_url", "cache_path", "cache_time" },
				null, null, null, null, "cache_time asc");
		while (cursor.moveToNext()) {
			String sCahceUrl = cursor.getString(cursor
					.getColumnIndex("cache_url"));
			String sCachePath = cursor.getString(cursor
					.getColumnIndex("cache_path"));
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				getWritableDatabase().delete(TB_IMAGE_CACHE, "cache_url=?",
						new String[] { sCahceUrl });
				File file = new File(sCachePath);
				file.delete();
			} else {
				// 如果文件不存在，则删除缓存数据
				if (!NorbemexFileUtil.fileIsExists(sCachePath)) {
					getWritableDatabase().delete(TB_IMAGE_CACHE, "cache_url=?",
							new String[] { sCahceUrl });
					File file = new File(sCachePath);
					file.delete();
				}
			}
		}
		cursor.close();
	}

	/**
	 * 获取GPS位置信息
	 * 
	 * @return
	 */
	public GPSLocationInfo getGPSLocationInfo() {
		// Returns the first GPS row in whatever order SQLite yields without an ORDER BY, or an
		// empty GPSLocationInfo when the table is empty, so the result is never null.
		GPSLocationInfo gpsInfo = new GPSLocationInfo();
		Cursor cursor = getReadableDatabase().query(TB_GPS_LOCATION,
				new String[] { "gps_time", "gps_longitude", "gps_latitude" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			gpsInfo.setTime(cursor.getString(cursor.getColumnIndex("gps_time")));
			gpsInfo.setLongitude(cursor.getString(cursor
					.getColumnIndex("gps_longitude")));
			gpsInfo.setLatitude(cursor.getString(cursor
					.getColumnIndex("gps_latitude")));
			break;
		}
		cursor.close();
		return gpsInfo;
	}

	/**
	 * 设置GPS位置信息
	 * 
	 * @param time
	 * @param longitude
	 * @param latitude
	 */
	public void setGPSLocationInfo(String time, String longitude,
			String latitude) {
		// 配置变量
		ContentValues value = new ContentValues();
		// Inserts without clearing earlier fixes; getGPSLocationInfo reads one unordered row, so
		// with several rows present which fix it returns is not defined, and delGPSLocationInfo is
		// what empties the table.
		value.put("gps_time", time);
		value.put("gps_longitude", longitude);
		value.put("gps_latitude", latitude);

		// 插入
		getWritableDatabase().insert(TB_GPS_LOCATION, null, value);
	}

	/**
	 * 删除GPS位置信息
	 */
	public void delGPSLocationInfo() {
		// Removes every stored fix.
		String sSQL = "delete from " + TB_GPS_LOCATION + ";";
		getWritableDatabase().execSQL(sSQL);
	}

	/**
	 * 删除缓存列表信息
	 * 
	 * @param uid
	 */
	public void delCacheListInfo(String uid) {
		// Deletes the list header row only; its item rows stay until delAllCacheListItem or
		// delAllAlbumListCache is called with the same uid.
		String sSQL = "delete from " + TB_COMMON_LIST_CACHE
				+ " where list_uid=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { uid });
	}

	/**
	 * 删除缓存列表项信息
	 * 
	 * @param uid
	 */
	public void delAllCacheListItem(String uid) {
		// Removes every generic item row of the list; album items, photos and comments live in
		// other tables and are not touched.
		String sSQL = "delete from " + TB_COMMON_LIST_ITEM_CACHE
				+ " where list_uid=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { uid });
	}

	/**
	 * 根据参数获取列表信息
	 * 
	 * @param type
	 * @param relativeId
	 * @return
	 */
	public CacheListCsvInfo getCacheListInfo(String type, String relativeId) {
		// Defaults to deleting an expired list, so an expired list gives null.
		return getCacheListInfo(type, relativeId, true);
	}

	/**
	 * 根据参数获取列表信息
	 * 
	 * @param type
	 * @param relativeId
	 * @param delCache
	 *            是否删除已过期的cache记录
	 * @return
	 */
	public CacheListCsvInfo getCacheListInfo(String type, String relativeId,
			boolean delCache) {
		// Looks up the list by list_type and relative_id and uses the first match. No row gives
		// null; an unexpired row is returned filled in; an expired row is either deleted with its
		// items, giving null, when delCache is true, or returned anyway when it is false. The
		// block id on the result is the relativeId argument, and the list type is parsed from the
		// type argument rather than from the stored column.
		CacheListCsvInfo info = null;
		Cursor cursor = getReadableDatabase().query(TB_COMMON_LIST_CACHE, null,
				"list_type=? and relative_id=?",
				new String[] { type, relativeId }, null, null, null);
		while (cursor.moveToNext()) {
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			String sListUid = cursor.getString(cursor
					.getColumnIndex("list_uid"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				if (delCache) {
					this.delCacheListInfo(sListUid);
					this.delAllCacheListItem(sListUid);
				} else {
					info = new CacheListCsvInfo();
					info.setListUid(cursor.getString(cursor
							.getColumnIndex("list_uid")));
					info.setListType(NorbemexEnumUtil.CacheListType.fromString(type));
					info.setBlockId(relativeId);
					info.setDragAfterCommand(cursor.getString(cursor
							.getColumnIndex("drag_after_cmd")));
					info.setDragAfterAction(cursor.getString(cursor
							.getColumnIndex("drag_after_action")));
					info.setDragAfterParameter(cursor.getString(cursor
							.getColumnIndex("drag_after_action_parameter")));
					info.setDragBeforeCommand(cursor.getString(cursor
							.getColumnIndex("drag_before_cmd")));
					info.setDragBeforeAction(cursor.getString(cursor
							.getColumnIndex("drag_before_action")));
					info.setDragBeforeParameter(cursor.getString(cursor
							.getColumnIndex("drag_before_action_parameter")));
					info.setCreateTime(cursor.getString(cursor
							.getColumnIndex("create_time")));
					// praise_rank_title goes into setPaiseCount and praise_rank_sub_title into
					// setPaiseRanking; only the twelve-argument updateCacheListInfo writes them,
					// so rows inserted by the other overload return null here.
					info.setPaiseCount(cursor.getString(cursor.getColumnIndex("praise_rank_title")));
					info.setPaiseRanking(cursor.getString(cursor.getColumnIndex("praise_rank_sub_title")));
					info.setCacheTime(sCacheTime);
				}
			} else {
				// The unexpired branch fills the same fields as the stale branch above; a new
				// column has to be read in both blocks.
				info = new CacheListCsvInfo();
				info.setListUid(cursor.getString(cursor
						.getColumnIndex("list_uid")));
				info.setListType(NorbemexEnumUtil.CacheListType.fromString(type));
				info.setBlockId(relativeId);
				info.setDragAfterCommand(cursor.getString(cursor
						.getColumnIndex("drag_after_cmd")));
				info.setDragAfterAction(cursor.getString(cursor
						.getColumnIndex("drag_after_action")));
				info.setDragAfterParameter(cursor.getString(cursor
						.getColumnIndex("drag_after_action_parameter")));
				info.setDragBeforeCommand(cursor.getString(cursor
						.getColumnIndex("drag_before_cmd")));
				info.setDragBeforeAction(cursor.getString(cursor
						.getColumnIndex("drag_before_action")));
				info.setDragBeforeParameter(cursor.getString(cursor
						.getColumnIndex("drag_before_action_parameter")));
				info.setCreateTime(cursor.getString(cursor
						.getColumnIndex("create_time")));
				info.setCacheTime(sCacheTime);
				info.setPaiseCount(cursor.getString(cursor.getColumnIndex("praise_rank_title")));
				info.setPaiseRanking(cursor.getString(cursor.getColumnIndex("praise_rank_sub_title")));
			}
			break;
		}
		cursor.close();
		return info;
	}

	/**
	 * 判断列表信息是否过期
	 * 
	 * @param uid
	 * @return
	 */
	public boolean isExpiredCacheListInfo(String uid) {
		// Returns true for a null or empty uid, for a uid with no row, and for an expired row,
		// which is deleted with its items before returning; only an existing unexpired row returns
		// false.
		boolean bExpired = true;
		if (uid == null || uid.equals("")) {
			return true;
		}
		Cursor cursor = getReadableDatabase().query(TB_COMMON_LIST_CACHE,
				new String[] { "cache_time" }, "list_uid=?",
				new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				this.delCacheListInfo(uid);
				this.delAllCacheListItem(uid);
			} else {
				bExpired = false;
			}
			break;
		}
		return bExpired;
	}

	/**
	 * 判断相册列表信息是否过期，过期则删除相册列表缓存
	 * 
	 * @param uid
	 * @return
	 */
	public boolean isExpiredAlbumListCacheInfo(String uid) {
		// Same decision as isExpiredCacheListInfo, but an expired album list loses its album item,
		// photo and comment rows through delAllAlbumListCache(uid) instead of the generic items.
		boolean bExpired = true;
		if (uid == null || uid.equals("")) {
			return true;
		}
		Cursor cursor = getReadableDatabase().query(TB_COMMON_LIST_CACHE,
				new String[] { "cache_time" }, "list_uid=?",
				new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				delCacheListInfo(uid);
				delAllAlbumListCache(uid);
			} else {
				bExpired = false;
			}
			break;
		}
		return bExpired;
	}

	/**
	 * 更新缓存列表信息
	 * 
	 * @param uid
	 * @param type
	 * @param relativeId
	 * @param cacheTime
	 * @param dragAfterCmd
	 * @param dragAfterAction
	 * @param dragAfterParameter
	 * @param dragBeforeCmd
	 * @param dragBeforeAction
	 * @param dragBeforeParameter
	 * @return
	 */
	public String updateCacheListInfo(String uid, String type,
			String relativeId, String cacheTime, String dragAfterCmd,
			String dragAfterAction, String dragAfterParameter,
			String dragBeforeCmd, String dragBeforeAction,
			String dragBeforeParameter) {
		// An empty uid means a new list: a random UUID is generated, inserted with the given type,
		// relative id and cache time, and returned for later updates. A non-empty uid updates
		// cache_time and each drag triple whose command is non-null; list_type and relative_id
		// stay as they are, and a uid with no row updates nothing. A null uid throws
		// NullPointerException at equals.
		if (uid.equals("")) {
			uid = UUID.randomUUID().toString();
			this.delCacheListInfo(uid);
			this.delAllCacheListItem(uid);
			// 配置变量
			ContentValues value = new ContentValues();
			value.put("list_uid", uid);
			value.put("list_type", type);
			value.put("relative_id", relativeId);
			// A null command skips its whole triple, so the action and parameter columns stay NULL
			// even when non-null values were passed for them.
			if (dragAfterCmd != null) {
				value.put("drag_after_cmd", dragAfterCmd);
				value.put("drag_after_action", dragAfterAction);
				value.put("drag_after_action_parameter", dragAfterParameter);
			}
			if (dragBeforeCmd != null) {
				value.put("drag_before_cmd", dragBeforeCmd);
				value.put("drag_before_action", dragBeforeAction);
				value.put("drag_before_action_parameter", dragBeforeParameter);
			}
			value.put("create_time", DateTimeUtil.getNowTime());
			value.put("cache_time", cacheTime);

			// 插入缓存信息
			getWritableDatabase().insert(TB_COMMON_LIST_CACHE, null, value);
		} else {
			ArrayList<Object> args = new ArrayList<Object>();
			// The SET clause and the args list grow in step, one ? for each added value, with uid
			// appended last for the WHERE placeholder; adding a column means adding to both.
			String sSQL = "update " + TB_COMMON_LIST_CACHE + " set cache_time=?";
			args.add(String.valueOf(cacheTime));
			if (dragAfterCmd != null) {
				sSQL += ",drag_after_cmd=?";
				args.add(dragAfterCmd);
				sSQL += ",drag_after_action=?";
				// String.valueOf turns a null action or parameter into the text "null", whereas
				// the insert branch above stores SQL NULL for a null value.
				args.add(String.valueOf(dragAfterAction));
				sSQL += ",drag_after_action_parameter=?";
				args.add(String.valueOf(dragAfterParameter));
			}
			if (dragBeforeCmd != null) {
				sSQL += ",drag_before_cmd=?";
				args.add(dragBeforeCmd);
				sSQL += ",drag_before_action=?";
				args.add(String.valueOf(dragBeforeAction));
				sSQL += ",drag_before_action_parameter=?";
				args.add(String.valueOf(dragBeforeParameter));
			}
			sSQL += " where list_uid=?" + ";";
			args.add(uid);
			getWritableDatabase().execSQL(sSQL, args.toArray());
		}
		return uid;
	}
	
	/**
	 * Same as the ten-argument overload but also stores the praise title and subtitle; in the
	 * update branch these two are written every time, a null becoming the text "null", unlike the
	 * drag triples which depend on their command being non-null.
	 */
	public String updateCacheListInfo(String uid, String type,
			String relativeId, String cacheTime, String dragAfterCmd,
			String dragAfterAction, String dragAfterParameter,
			String dragBeforeCmd, String dragBeforeAction,
			String dragBeforeParameter, String sPraiseCount, String sPraiseRanking) {
		if (uid.equals("")) {
			uid = UUID.randomUUID().toString();
			this.delCacheListInfo(uid);
			this.delAllCacheListItem(uid);
			// 配置变量
			ContentValues value = new ContentValues();
			value.put("list_uid", uid);
			value.put("list_type", type);
			value.put("relative_id", relativeId);
			if (dragAfterCmd != null) {
				value.put("drag_after_cmd", dragAfterCmd);
				value.put("drag_after_action", dragAfterAction);
				value.put("drag_after_action_parameter", dragAfterParameter);
			}
			if (dragBeforeCmd != null) {
				value.put("drag_before_cmd", dragBeforeCmd);
				value.put("drag_before_action", dragBeforeAction);
				value.put("drag_before_action_parameter", dragBeforeParameter);
			}
			value.put("create_time", DateTimeUtil.getNowTime());
			value.put("cache_time", cacheTime);
			value.put("praise_rank_title",sPraiseCount);
			value.put("praise_rank_sub_title",sPraiseRanking);

			// 插入缓存信息
			getWritableDatabase().insert(TB_COMMON_LIST_CACHE, null, value);
		} else {
			ArrayList<Object> args = new ArrayList<Object>();
			String sSQL = "update " + TB_COMMON_LIST_CACHE + " set cache_time=?";
			args.add(String.valueOf(cacheTime));
			sSQL += ",praise_rank_title=?";
			args.add(String.valueOf(sPraiseCount));
			sSQL += ",praise_rank_sub_title=?";
			args.add(String.valueOf(sPraiseRanking));
			if (dragAfterCmd != null) {
				sSQL += ",drag_after_cmd=?";
				args.add(dragAfterCmd);
				sSQL += ",drag_after_action=?";
				args.add(String.valueOf(dragAfterAction));
				sSQL += ",drag_after_action_parameter=?";
				args.add(String.valueOf(dragAfterParameter));
			}
			if (dragBeforeCmd != null) {
				sSQL += ",drag_before_cmd=?";
				args.add(dragBeforeCmd);
				sSQL += ",drag_before_action=?";
				args.add(String.valueOf(dragBeforeAction));
				sSQL += ",drag_before_action_parameter=?";
				args.add(String.valueOf(dragBeforeParameter));
			}
			sSQL += " where list_uid=?" + ";";
			args.add(uid);
			getWritableDatabase().execSQL(sSQL, args.toArray());
		}
		return uid;
	}

	/**
	 * 读取列表子项Cursor信息
	 * 
	 * @param cursor
	 * @return
	 */
	private CacheListItemCsvInfo readCacheListItemInfo(Cursor cursor) {
		// Maps the cursor's current row to a CacheListItemCsvInfo; columns are found by name, so
		// the query has to select all of them, which getCacheListItemInfoList does by passing null
		// as the column list.
		CacheListItemCsvInfo info = new CacheListItemCsvInfo();
		info.setItemUid(cursor.getString(cursor.getColumnIndex("item_uid")));
		info.setListUid(cursor.getString(cursor.getColumnIndex("list_uid")));
		info.setSubjectId(cursor.getString(cursor.getColumnIndex("subject_id")));
		info.setNoticeId(cursor.getString(cursor.getColumnIndex("notice_id")));
		info.setIcon(cursor.getString(cursor.getColumnIndex("icon_url")));
		info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_title")));
		info.setSource(cursor.getString(cursor.getColumnIndex("source")));
		info.setPublishTeacher(cursor.getString(cursor
				.getColumnIndex("publish_teacher")));
		info.setPublishTime(cursor
				.getString(cursor.getColumnIndex("publish_time")));
		info.setTicksCount(cursor.getInt(cursor.getColumnIndex("ticks_count")));
		info.setReadCount(cursor.getInt(cursor.getColumnIndex("read_count")));
		info.setUnReadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
		info.setTicksCount(cursor.getInt(cursor.getColumnIndex("ticks_count")));
		info.setMonth(cursor.getString(cursor.getColumnIndex("month")));
		info.setDate(cursor.getString(cursor.getColumnIndex("date")));
		// Only the exact text "Y" sets a flag, and "N" leaves the default; a NULL column would
		// make getString return null and equals throw, which rows written by addCacheListItemInfo
		// avoid because it always writes Y or N.
		if (cursor.getString(cursor.getColumnIndex("is_readed")).equals("Y")) {
			info.setReaded(true);
		}
		if (cursor.getString(cursor.getColumnIndex("is_top")).equals("Y")) {
			info.setIsTop(true);
		}
		info.setCommand(cursor.getString(cursor.getColumnIndex("cmd")));
		info.setAction(cursor.getString(cursor.getColumnIndex("action")));
		info.setParameter(cursor.getString(cursor
				.getColumnIndex("action_parameter")));
		info.setListOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
		return info;
	}

	/**
	 * 获取列表的子项列表信息
	 * 
	 * @param uid
	 * @return
	 */
	public ArrayList<CacheListItemCsvInfo> getCacheListItemInfoList(String uid) {
		// Returns the list's items sorted by list_order ascending, so items prepended at orders
		// 1..n come first; an unknown uid gives an empty list.
		ArrayList<CacheListItemCsvInfo> infoList = new ArrayList<CacheListItemCsvInfo>();
		Cursor cursor = getReadableDatabase().query(TB_COMMON_LIST_ITEM_CACHE,
				null, "list_uid=?", new String[] { uid }, null, null,
				"list_order asc");
		while (cursor.moveToNext()) {
			CacheListItemCsvInfo info = this.readCacheListItemInfo(cursor);
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * 添加列表子项信息
	 * 
	 * @param uid
	 * @param info
	 * @param listOrder
	 */
	private void addCacheListItemInfo(String uid, CacheListItemCsvInfo info,
			int listOrder) {
		// A null entry inserts nothing, but the caller's order counter has already advanced,
		// leaving a gap in list_order.
		if (info != null) {
			// 配置变量
			ContentValues value = new ContentValues();
			// Each insert gets a new item_uid, so adding the same item twice stores two rows;
			// nothing deduplicates by subject or notice id.
			value.put("item_uid", UUID.randomUUID().toString());
			value.put("list_uid", uid);
			value.put("subject_id", info.getSubjectId());
			value.put("notice_id", info.getNoticeId());
			value.put("icon_url", info.getIcon());
			value.put("title", info.getTitle());
			value.put("sub_title", info.getSubTitle());
			value.put("source", info.getSource());
			value.put("publish_teacher", info.getPublishTeacher());
			value.put("publish_time", info.getPublishTime());
			value.put("ticks_count", info.getTicksCount());
			value.put("read_count", info.getReadCount());
			value.put("unread_count", info.getUnReadCount());
			value.put("month", info.getMonth());
			value.put("date", info.getDate());
			// Booleans are stored as Y or N to match the test in readCacheListItemInfo.
			value.put("is_readed", info.getReaded() ? "Y" : "N");
			value.put("is_top", info.getIsTop() ? "Y" : "N");
			value.put("cmd", info.getCommand());
			value.put("action", info.getAction());
			value.put("action_parameter", info.getParameter());
			value.put("list_order", listOrder);

			// 插入列表子项缓存信息
			getWritableDatabase()
					.insert(TB_COMMON_LIST_ITEM_CACHE, null, value);
		}
	}

	/**
	 * 获取列表最大的List Order 列表序号
	 * 
	 * @param uid
	 * @return
	 */
	private int getChacheListItemInfoMinOrder(String uid) {
		// Returns the largest list_order among the list's items, via a descending sort and its
		// first row, or 0 when the list has no items; "limit 1" rides along in the orderBy text
		// that the query builder places after ORDER BY.
		int nOrder = 0;
		Cursor cursor = getReadableDatabase().query(TB_COMMON_LIST_ITEM_CACHE,
				null, "list_uid=?", new String[] { uid }, null, null,
				"list_order desc limit 1");
		while (cursor.moveToNext()) {
			nOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
		}
		cursor.close();
		return nOrder;
	}

	/**
	 * 获取列表最小的List Order 列表序号
	 * 
	 * @param uid
	 * @return
	 */
	private int getAlbumListCacheFirstOrder(String uid) {
		// Smallest list_order among the list's album items, or 0 when there are none; head inserts
		// count up to just below this value.
		int nOrder = 0;
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_LIST_ITEM_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order asc limit 1");
		while (cursor.moveToNext()) {
			nOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
		}
		cursor.close();
		return nOrder;
	}

	/**
	 * 获取列表最大的List Order 列表序号
	 * 
	 * @param uid
	 * @return
	 */
	private int getAlbumListCacheLastOrder(String uid) {
		// Largest list_order among the album items, or 0 when there are none; appends continue
		// from this value plus one.
		int nOrder = 0;
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_LIST_ITEM_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order desc limit 1");
		while (cursor.moveToNext()) {
			nOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
		}
		cursor.close();
		return nOrder;
	}

	/**
	 * 
	 * @Description :获取列表最小的 photo Order 列表序号
	 * @param uid
	 * @return
	 * @return:int
	 */
	private int getAlbumPhotoFirstOrder(String uid) {
		// Smallest photo list_order for the list, or 0 when it has no photos.
		int nOrder = 0;
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_PHOTO_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order asc limit 1");
		while (cursor.moveToNext()) {
			nOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
		}
		cursor.close();
		return nOrder;
	}

	/**
	 * 
	 * @Description :获取列表最大的 photo Order 列表序号
	 * @param uid
	 * @return:int
	 */
	private int getAlbumPhotoCacheLastOrder(String uid) {
		// Largest photo list_order for the list, or 0 when it has no photos.
		int nOrder = 0;
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_PHOTO_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order desc limit 1");
		while (cursor.moveToNext()) {
			nOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
		}
		cursor.close();
		return nOrder;
	}

	/**
	 * 
	 * @Description : 获取列表最小的 comment Order 列表序号
	 * @param uid
	 * @return:int
	 */
	private int getAlbumCommentFirstOrder(String uid) {
		// Smallest comment list_order for the list, or 0 when it has no comments.
		int nOrder = 0;
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_COMMENT_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order asc limit 1");
		while (cursor.moveToNext()) {
			nOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
		}
		cursor.close();
		return nOrder;
	}

	/**
	 * 
	 * @Description :获取列表最大的 comment Order 列表序号
	 * @param uid
	 * @return:int
	 */
	private int getAlbumCommentCacheLastOrder(String uid) {
		// Largest comment list_order for the list, or 0 when it has no comments.
		int nOrder = 0;
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_COMMENT_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order desc limit 1");
		while (cursor.moveToNext()) {
			nOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
		}
		cursor.close();
		return nOrder;
	}

	/**
	 * 更新已存在的列表子项顺序
	 * 
	 * @param uid
	 * @param delta
	 */
	private void updateChacheListItemInfoOrder(String uid, int delta) {
		// Shifts every item of the list by delta in one statement; delta is an int written into
		// the SQL text, while the uid is bound as a parameter.
		String sSQL = "update " + TB_COMMON_LIST_ITEM_CACHE
				+ " set list_order=list_order+" + delta;
		sSQL += " where list_uid=?" + ";";
		getWritableDatabase().execSQL(sSQL, new Object[] { uid });
	}

	/**
	 * 更新列表子项缓存信息
	 * 
	 * @param uid
	 * @param infoList
	 * @param insetAfter
	 */
	public void updateCacheListItemInfoList(String uid,
			ArrayList<CacheListItemCsvInfo> infoList, boolean insetAfter) {
		if (infoList != null) {
			if (insetAfter) {
				// Append mode continues after the current largest order. Example: items at 1..5
				// and three new items give orders 6, 7 and 8; on an empty list they get 1, 2 and
				// 3.
				int nOrder = this.getChacheListItemInfoMinOrder(uid) + 1;
				CacheListItemCsvInfo info;
				for (int i = 0; i < infoList.size(); i++) {
					info = infoList.get(i);
					this.addCacheListItemInfo(uid, info, nOrder++);
				}
			} else {
				// Prepend mode shifts the existing items up by the number of new ones, then
				// inserts the new ones at 1..n. Example: existing 1..5 plus three new items leaves
				// the old items at 4..8 and the new ones at 1, 2, 3. The shift must come before
				// the inserts, or the new rows would be shifted as well; a null infoList does
				// nothing in either mode.
				updateChacheListItemInfoOrder(uid, infoList.size());
				CacheListItemCsvInfo info;
				for (int i = 0; i < infoList.size(); i++) {
					info = infoList.get(i);
					this.addCacheListItemInfo(uid, info, i + 1);
				}
			}
		}
	}

	/**
	 * 添加新聊天片
	 * 
	 * @param info
	 */
	public void addChatNewPieceCnt(ChatListInfo info) {
		// Inserts a session summary; session_uid is the primary key, so for a session that already
		// has a row the insert fails with -1 and updateChatNewPieceCnt is the call that changes
		// it.
		ContentValues value = new ContentValues();
		value.put("session_uid", info.getSessionUid());
		value.put("sender_icon", info.getSenderIcon());
		value.put("session_type", info.getSessionType());
		value.put("session_name", info.getSessionName());
		value.put("unread_cnt_inc", info.getUnReadCntInc());
		value.put("final_chat_time", info.getFinalChatTime());
		value.put("opp_user_account_uid", info.getOppUserAccountUid());
		value.put("opp_user_role", info.getOppUserRole());
		value.put("last_message_text", info.getLastMessageText());

		// 插入
		getWritableDatabase().insert(TB_CHAT_NEW_PIECE_CNT_TABLE, null, value);
	}

	/**
	 * 更新新聊天片数量
	 * 
	 * @param info
	 */
	public void updateChatNewPieceCnt(ChatListInfo info) {
		// Overwrites every summary column except session_uid for the matching session; nothing is
		// inserted when the session has no row.
		ContentValues value = new ContentValues();
		value.put("sender_icon", info.getSenderIcon());
		value.put("session_type", info.getSessionType());
		value.put("session_name", info.getSessionName());
		value.put("unread_cnt_inc", info.getUnReadCntInc());
		value.put("final_chat_time", info.getFinalChatTime());
		value.put("opp_user_account_uid", info.getOppUserAccountUid());
		value.put("opp_user_role", info.getOppUserRole());
		value.put("last_message_text", info.getLastMessageText());

		// 更新
		getWritableDatabase().update(TB_CHAT_NEW_PIECE_CNT_TABLE, value,
				"session_uid=?", new String[] { info.getSessionUid() });
	}

	/**
	 * 更新新聊天片数量为0
	 * 
	 * @param uid
	 */
	public void updateChatNewPieceCntInZero(String uid) {
		ContentValues value = new ContentValues();
		// Resets the unread count to the text "0", matching the text column.
		value.put("unread_cnt_inc", "0");
		getWritableDatabase().update(TB_CHAT_NEW_PIECE_CNT_TABLE, value,
				"session_uid=?", new String[] { uid });
	}

	/**
	 * 删除所有的片数
	 */
	public void delAllChatNewPieceCnt() {
		// Removes every session summary.
		String sSQL = "delete from " + TB_CHAT_NEW_PIECE_CNT_TABLE + ";";
		getWritableDatabase().execSQL(sSQL);
	}

	/**
	 * 删除片数
	 * 
	 * @param uid
	 */
	public void delChatNewPieceCnt(String uid) {
		getWritableDatabase().delete(TB_CHAT_NEW_PIECE_CNT_TABLE,
				"session_uid=?", new String[] { uid });
	}

	/**
	 * 获取新片数列表
	 * 
	 * @return
	 */
	public ArrayList<ChatListInfo> getChatNewPieceCntList() {
		ArrayList<ChatListInfo> chatInfoList = new ArrayList<ChatListInfo>();
		// Returns all session summaries sorted by final_chat_time as text, ascending; an empty
		// table gives an empty list.
		Cursor cursor = getReadableDatabase().query(TB_CHAT_NEW_PIECE_CNT_TABLE,
				null, null, null, null, null, "final_chat_time asc");
		while (cursor.moveToNext()) {
			String sSessionUid = cursor.getString(cursor
					.getColumnIndex("session_uid"));
			String sSenderIcon = cursor.getString(cursor
					.getColumnIndex("sender_icon"));
			String sSessionType = cursor.getString(cursor
					.getColumnIndex("session_type"));
			String sSessionName = cursor.getString(cursor
					.getColumnIndex("session_name"));
			String sUnreadCntInc = cursor.getString(cursor
					.getColumnIndex("unread_cnt_inc"));
			String sFinalChatTime = cursor.getString(cursor
					.getColumnIndex("final_chat_time"));
			String sOppUserAccountUid = cursor.getString(cursor
					.getColumnIndex("opp_user_account_uid"));
			String sOppUserRole = cursor.getString(cursor
					.getColumnIndex("opp_user_role"));
			String sLastMessageText = cursor.getString(cursor
					.getColumnIndex("last_message_text"));

			ChatListInfo info = new ChatListInfo();
			info.setFinalChatTime(sFinalChatTime);
			info.setLastMessageText(sLastMessageText);
			info.setOppUserAccountUid(sOppUserAccountUid);
			info.setOppUserRole(sOppUserRole);
			info.setUnReadCntInc(sUnreadCntInc);
			info.setSessionUid(sSessionUid);
			info.setSessionType(sSessionType);
			info.setSessionName(sSessionName);
			info.setSenderIcon(sSenderIcon);

			chatInfoList.add(info);
		}
		cursor.close();
		return chatInfoList;
	}

	/**
	 * 获取聊天片信息
	 * 
	 * @param uid
	 * @return
	 */
	public ChatListInfo getChatNewPieceCnt(String uid) {
		// Returns an empty ChatListInfo rather than null when the session has no row; session_uid
		// is the primary key, so the loop sees at most one row.
		ChatListInfo info = new ChatListInfo();
		Cursor cursor = getReadableDatabase().query(TB_CHAT_NEW_PIECE_CNT_TABLE,
				null, "session_uid=?", new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {
			String sSessionUid = cursor.getString(cursor
					.getColumnIndex("session_uid"));
			String sSenderIcon = cursor.getString(cursor
					.getColumnIndex("sender_icon"));
			String sSessionType = cursor.getString(cursor
					.getColumnIndex("session_type"));
			String sSessionName = cursor.getString(cursor
					.getColumnIndex("session_name"));
			String sUnreadCntInc = cursor.getString(cursor
					.getColumnIndex("unread_cnt_inc"));
			String sFinalChatTime = cursor.getString(cursor
					.getColumnIndex("final_chat_time"));
			String sOppUserAccountUid = cursor.getString(cursor
					.getColumnIndex("opp_user_account_uid"));
			String sOppUserRole = cursor.getString(cursor
					.getColumnIndex("opp_user_role"));
			String sLastMessageText = cursor.getString(cursor
					.getColumnIndex("last_message_text"));

			info.setFinalChatTime(sFinalChatTime);
			info.setLastMessageText(sLastMessageText);
			info.setOppUserAccountUid(sOppUserAccountUid);
			info.setOppUserRole(sOppUserRole);
			info.setUnReadCntInc(sUnreadCntInc);
			info.setSessionUid(sSessionUid);
			info.setSessionType(sSessionType);
			info.setSessionName(sSessionName);
			info.setSenderIcon(sSenderIcon);
		}
		cursor.close();
		return info;
	}

	/**
	 * 根据聊天缓存的信息获取相应的SessionUID
	 * 
	 * @param sSessionType
	 *            会话类型
	 * @param userUid
	 *            若为点对点会话为对方的UID
	 * @return
	 */
	public String getSessionUidByChatingCache(String sSessionType,
			String userUid) {
		String sSessionUid = "";
		Cursor cursor;

		// For "class_group" the first returned message of that type is used whatever its sender,
		// so userUid is ignored; for any other type the message also needs sender_uid equal to
		// userUid. The match's session_uid is returned, or the empty string when none matches; a
		// null session type throws at equals.
		if (sSessionType.equals("class_group")) {
			cursor = getReadableDatabase().query(TB_CHATING_CACHE, null,
					"session_type=?", new String[] { sSessionType }, null,
					null, null);
		} else {
			cursor = getReadableDatabase().query(TB_CHATING_CACHE, null,
					"session_type=? and sender_uid=? ",
					new String[] { sSessionType, userUid }, null, null, null);
		}
		while (cursor.moveToNext()) {
			sSessionUid = cursor.getString(cursor
					.getColumnIndex("session_uid"));
			break;
		}
		cursor.close();
		return sSessionUid;
	}

	/**
	 * 添加聊天信息缓存
	 * 
	 * @param info
	 */
	public void addChatingCache(ChatingInfo info) {
		ContentValues value = new ContentValues();
		// Each message gets a new random chating_uid, so repeated calls with the same message
		// store duplicates.
		value.put("chating_uid", UUID.randomUUID().toString());
		value.put("sender_icon", info.getSenderIcon());
		value.put("sender_role", info.getSenderRole());
		value.put("sender_name", info.getSenderName());
		value.put("sender_uid", info.getSenderUid());
		value.put("send_time", info.getSendTime());
		value.put("message_type", info.getMessageType());
		value.put("message_text", info.getMessageText());
		value.put("image_full_url", info.getImageFullUrl());
		value.put("image_icon_url", info.getImageIconUrl());
		value.put("image_width", info.getImageWidth());
		value.put("image_height", info.getImageHeight());
		value.put("voice_url", info.getVoiceUrl());
		value.put("voice_duration", info.getVoiceDuration());
		value.put("scopii", info.getScopii());
		value.put("session_uid", info.getSessionUid());
		value.put("session_type", info.getSessionType());
		value.put("before_cmd", info.getBeforeCmd());
		value.put("before_action", info.getBeforeAction());
		value.put("before_parameter", info.getBeforeParameter());
		value.put("after_cmd", info.getAfterCmd());
		value.put("after_action", info.getAfterAction());
		value.put("after_parameter", info.getAfterParameter());
		value.put("chat_log_detail_uid", info.getChatLogDetailUid());

		// 插入缓存信息
		getWritableDatabase().insert(TB_CHATING_CACHE, null, value);
	}

	/**
	 * 更新聊天内容缓存
	 * 
	 * @param info
	 */
	public void updateChatingCache(ChatingInfo info) {
		ContentValues value = new ContentValues();
		// Updates only scopii and the before and after fields, and does so on every message row of
		// the session rather than one message; the message content columns keep their values.
		value.put("scopii", info.getScopii());
		value.put("before_cmd", info.getBeforeCmd());
		value.put("before_action", info.getBeforeAction());
		value.put("before_parameter", info.getBeforeParameter());
		value.put("after_cmd", info.getAfterCmd());
		value.put("after_action", info.getAfterAction());
		value.put("after_parameter", info.getAfterParameter());

		// 更新缓存内容
		getWritableDatabase().update(TB_CHATING_CACHE, value,
				"session_uid=?", new String[] { info.getSessionUid() });
	}

	/**
	 * 获取缓存的某个会话的聊天内容
	 * 
	 * @param sSessionUid
	 * @return
	 */
	public ArrayList<ChatingInfo> getChatingInfoList(String sSessionUid) {
		ArrayList<ChatingInfo> chatInfoList = new ArrayList<ChatingInfo>();
		// Returns the session's messages sorted by send_time as text, ascending; the session uid
		// set on each result comes from the argument.
		Cursor cursor = getReadableDatabase().query(TB_CHATING_CACHE, null,
				"session_uid=?", new String[] { sSessionUid }, null, null,
				"send_time asc");
		while (cursor.moveToNext()) {
			String sSenderIcon = cursor.getString(cursor
					.getColumnIndex("sender_icon"));
			String sSenderRole = cursor.getString(cursor
					.getColumnIndex("sender_role"));
			String sSenderName = cursor.getString(cursor
					.getColumnIndex("sender_name"));
			String sSenderUid = cursor.getString(cursor
					.getColumnIndex("sender_uid"));
			String sSendTime = cursor.getString(cursor
					.getColumnIndex("send_time"));
			String sMessageType = cursor.getString(cursor
					.getColumnIndex("message_type"));
			String sMessageText = cursor.getString(cursor
					.getColumnIndex("message_text"));
			String sImageFullUrl = cursor.getString(cursor
					.getColumnIndex("image_full_url"));
			String sImageIconUrl = cursor.getString(cursor
					.getColumnIndex("image_icon_url"));
			String sImageWidth = cursor.getString(cursor
					.getColumnIndex("image_width"));
			String sImageHeight = cursor.getString(cursor
					.getColumnIndex("image_height"));
			String sVoiceUrl = cursor.getString(cursor
					.getColumnIndex("voice_url"));
			String sVoiceDuration = cursor.getString(cursor
					.getColumnIndex("voice_duration"));
			String sScopii = cursor.getString(cursor.getColumnIndex("scopii"));
			String sSessionType = cursor.getString(cursor
					.getColumnIndex("session_type"));
			String sBeforeCmd = cursor.getString(cursor
					.getColumnIndex("before_cmd"));
			String sBeforeAction = cursor.getString(cursor
					.getColumnIndex("before_action"));
			String sBeforeParameter = cursor.getString(cursor
					.getColumnIndex("before_parameter"));
			String sAfterCmd = cursor.getString(cursor
					.getColumnIndex("after_cmd"));
			String sAfterAction = cursor.getString(cursor
					.getColumnIndex("after_action"));
			String sAfterParameter = cursor.getString(cursor
					.getColumnIndex("after_parameter"));
			String sChatLogDetailUid = cursor.getString(cursor
					.getColumnIndex("chat_log_detail_uid"));

			ChatingInfo info = new ChatingInfo();
			info.setSessionUid(sSessionUid);
			info.setSenderIcon(sSenderIcon);
			info.setSenderRole(sSenderRole);
			info.setSenderName(sSenderName);
			info.setSenderUid(sSenderUid);
			info.setSendTime(sSendTime);
			info.setMessageText(sMessageText);
			info.setMessageType(sMessageType);
			info.setImageFullUrl(sImageFullUrl);
			info.setImageIconUrl(sImageIconUrl);
			info.setImageWidth(sImageWidth);
			info.setImageHeight(sImageHeight);
			info.setVoiceUrl(sVoiceUrl);
			info.setVoiceDuration(sVoiceDuration);
			info.setScopii(sScopii);
			info.setSessionType(sSessionType);
			info.setBeforeCmd(sBeforeCmd);
			info.setBeforeAction(sBeforeAction);
			info.setBeforeParameter(sBeforeParameter);
			info.setAfterCmd(sAfterCmd);
			info.setAfterAction(sAfterAction);
			info.setAfterParameter(sAfterParameter);
			info.setChatLogDetailUid(sChatLogDetailUid);

			chatInfoList.add(info);
		}
		cursor.close();
		return chatInfoList;
	}

	/**
	 * 删除所有的聊天信息缓存
	 * 
	 * @param context
	 */
	public boolean delAllChatingCache(Context context) {
		// Clears every cached message row, then removes the chat cache directory; only the
		// directory removal decides the returned flag.
		String sSQL = "delete from " + TB_CHATING_CACHE + ";";
		getWritableDatabase().execSQL(sSQL);
		return NorbemexFileUtil.delDirectory(ConstantUtil
				.getChatCachePath(context));
	}

	/**
	 * 添加一个文件缓存
	 * 
	 * @param url
	 * @param path
	 * @param time
	 */
	public void addFileCache(String url, String path, String time) {
		// 清除同url的缓存
		this.delFileCache(url);

		// LRU 缓存移除
		Cursor cursorCacheLru = getReadableDatabase().query(TB_FILE_CACHE,
				new String[] { "cache_url" }, null, null, null, null,
				"cache_time asc");
		// Same single-row LRU trim as addImageCache with a cap of 1000: when 1000 or more rows
		// exist, the row with the earliest cache_time and its file are removed before the insert.
		while (cursorCacheLru.moveToNext()) {
			if (cursorCacheLru.getCount() >= 1000) {
				this.delFileCache(cursorCacheLru.getString(cursorCacheLru
						.getColumnIndex("cache_url")));
			}
			break;
		}
		cursorCacheLru.close();

		// 配置变量
		ContentValues value = new ContentValues();
		value.put("cache_url", url);
		value.put("cache_path", path);
		// Default expiry is now plus 30 * 24 * 60 * 60 = 2592000 seconds, that is 30 days.
		value.put(
				"cache_time",
				(time == null || time.equals("")) ? DateTimeUtil.addSeconds(
						DateTimeUtil.getNowTime(), 30 * 24 * 60 * 60L) : time);

		// 插入缓存信息
		getWritableDatabase().insert(TB_FILE_CACHE, null, value);
	}

	/**
	 * 获取文件缓存在本地的路径
	 * 
	 * @param url
	 * @return
	 */
	public String getFileCachePath(String url) {
		// Returns the path of an unexpired entry, deletes an expired one together with its file,
		// and returns the empty string when the entry is expired or absent.
		String sCachePath = "";
		Cursor cursor = getReadableDatabase().query(TB_FILE_CACHE,
				new String[] { "cache_path", "cache_time" }, "cache_url=?",
				new String[] { url }, null, null, null);
		while (cursor.moveToNext()) {
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				this.delFileCache(url);
			} else {
				sCachePath = cursor.getString(cursor
						.getColumnIndex("cache_path"));
			}
			break;
		}
		cursor.close();
		return sCachePath;
	}

	/**
	 * 删除一个文件缓存，包括文件
	 * 
	 * @param url
	 */
	public void delFileCache(String url) {
		// Removes the URL's row and then its file, ignoring any exception from the file step.
		Cursor cursor = getReadableDatabase().query(TB_FILE_CACHE,
				new String[] { "cache_path" }, "cache_url=?",
				new String[] { url }, null, null, null);
		while (cursor.moveToNext()) {
			getWritableDatabase().delete(TB_FILE_CACHE, "cache_url=?",
					new String[] { url });
			try {
				String sCachePath = cursor.getString(cursor
						.getColumnIndex("cache_path"));
				File file = new File(sCachePath);
				file.delete();
			} catch (Exception e) {
			}
			break;
		}
		cursor.close();
	}

	/**
	 * 删除已过期的文件缓存
	 */
	public void delExpiredFileCache() {
		// Same sweep as delExpiredImageCache over the file cache: expired rows and rows whose file
		// is gone are removed.
		Cursor cursor = getReadableDatabase().query(TB_FILE_CACHE,
				new String[] { "cache_url", "cache_path", "cache_time" }, null,
				null, null, null, "cache_time asc");
		while (cursor.moveToNext()) {
			String sCahceUrl = cursor.getString(cursor
					.getColumnIndex("cache_url"));
			String sCachePath = cursor.getString(cursor
					.getColumnIndex("cache_path"));
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				getWritableDatabase().delete(TB_FILE_CACHE, "cache_url=?",
						new String[] { sCahceUrl });
				File file = new File(sCachePath);
				file.delete();
			} else {
				// 如果文件不存在，则删除缓存数据
				if (!NorbemexFileUtil.fileIsExists(sCachePath)) {
					getWritableDatabase().delete(TB_FILE_CACHE, "cache_url=?",
							new String[] { sCahceUrl });
					File file = new File(sCachePath);
					file.delete();
				}
			}
		}
		cursor.close();
	}

	/**
	 * 添加视频缓存
	 * 
	 * @param url
	 * @param path
	 * @param seq
	 * @param time
	 */
	public void addVideoCache(String url, String path, int seq, String time) {
		// LRU 缓存移除
		Cursor cursorCacheLru = getReadableDatabase().query(TB_VIDEO_CACHE,
				new String[] { "cache_url" }, null, null, null, null,
				"cache_time asc");
		// LRU trim with a cap of 400: the URL of the earliest-cache_time row is passed to
		// delVideoCache, which removes every row and file of that URL, so several rows can go at
		// once. Rows for the incoming URL are not cleared first, since one URL may have several
		// rows told apart by cache_seq.
		while (cursorCacheLru.moveToNext()) {
			if (cursorCacheLru.getCount() >= 400) {
				this.delVideoCache(cursorCacheLru.getString(cursorCacheLru
						.getColumnIndex("cache_url")));
			}
			break;
		}
		cursorCacheLru.close();

		// 配置变量
		ContentValues value = new ContentValues();
		value.put("cache_uid", UUID.randomUUID().toString());
		value.put("cache_url", url);
		value.put("cache_path", path);
		value.put("cache_seq", seq);
		// Default expiry is now plus 15 * 24 * 60 * 60 = 1296000 seconds, that is 15 days.
		value.put(
				"cache_time",
				(time == null || time.equals("")) ? DateTimeUtil.addSeconds(
						DateTimeUtil.getNowTime(), 15 * 24 * 60 * 60L) : time);

		// 插入缓存信息
		getWritableDatabase().insert(TB_VIDEO_CACHE, null, value);
	}

	/**
	 * 获取视频缓存在本地的路径
	 * 
	 * @param url
	 * @return
	 */
	public ArrayList<String> getVideoCachePaths(String url) {
		ArrayList<String> sCachePathList = new ArrayList<String>();
		// Returns every stored path of the URL in cache_seq order; expiry and file presence are
		// not checked, and an unknown URL gives an empty list.
		Cursor cursor = getReadableDatabase().query(TB_VIDEO_CACHE,
				new String[] { "cache_path" }, "cache_url=?",
				new String[] { url }, null, null, "cache_seq asc");
		while (cursor.moveToNext()) {
			String sCachePath = cursor.getString(cursor
					.getColumnIndex("cache_path"));
			sCachePathList.add(sCachePath);
		}
		cursor.close();
		return sCachePathList;
	}

	/**
	 * 删除一个视频缓存，包括文件
	 * 
	 * @param url
	 */
	public void delVideoCache(String url) {
		Cursor cursor = getReadableDatabase().query(TB_VIDEO_CACHE,
				new String[] { "cache_path" }, "cache_url=?",
				new String[] { url }, null, null, null);
		// Deletes the file of each row for the URL, then all those rows in one delete; exceptions
		// from either step are caught and ignored.
		while (cursor.moveToNext()) {
			try {
				String sCachePath = cursor.getString(cursor
						.getColumnIndex("cache_path"));
				File file = new File(sCachePath);
				file.delete();
			} catch (Exception e) {
			}
		}
		try {
			getWritableDatabase().delete(TB_VIDEO_CACHE, "cache_url=?",
					new String[] { url });
		} catch (Exception e) {
		}
		cursor.close();
	}

	/**
	 * 删除已过期的视频缓存
	 */
	public void delExpiredVideoCache() {
		Cursor cursor = getReadableDatabase().query(TB_VIDEO_CACHE,
				new String[] { "cache_url", "cache_path", "cache_time" }, null,
				null, null, null, "cache_time asc");
		// Sweeps video rows like the image sweep but deletes by cache_path, so each expired or
		// missing piece is removed on its own while other rows of the same URL stay.
		while (cursor.moveToNext()) {
			String sCachePath = cursor.getString(cursor
					.getColumnIndex("cache_path"));
			String sCacheTime = cursor.getString(cursor
					.getColumnIndex("cache_time"));
			if (!DateTimeUtil.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
				getWritableDatabase().delete(TB_VIDEO_CACHE, "cache_path=?",
						new String[] { sCachePath });
				File file = new File(sCachePath);
				file.delete();
			} else {
				// 如果文件不存在，则删除缓存数据
				if (!NorbemexFileUtil.fileIsExists(sCachePath)) {
					getWritableDatabase().delete(TB_VIDEO_CACHE,
							"cache_path=?", new String[] { sCachePath });
					File file = new File(sCachePath);
					file.delete();
				}
			}
		}
		cursor.close();
	}

	/**
	 * 添加BBS标题信息
	 * 
	 * @param info
	 */
	public void addBBSSubject(BBSSubjectInfo info) {
		// 配置变量
		ContentValues value = new ContentValues();
		// Inserts a subject row; subject_id is the primary key, so a subject already cached is not
		// replaced (insert returns -1) unless delBBSSubject has cleared its block first.
		value.put("subject_id", info.getSubjectId());
		value.put("block_id", info.getBlockId());
		value.put("icon_url", info.getIcon());
		value.put("title", info.getTitle());
		value.put("sub_title", info.getSubTitle());
		// The three flags are stored as Y or N, which getBBSSubjectInfoList reads back by
		// comparing with "Y".
		if (info.getIsHot()) {
			value.put("is_hot", "Y");
		} else {
			value.put("is_hot", "N");
		}
		if (info.getIsTop()) {
			value.put("is_top", "Y");
		} else {
			value.put("is_top", "N");
		}
		if (info.getIsEssential()) {
			value.put("is_essential", "Y");
		} else {
			value.put("is_essential", "N");
		}
		value.put("cmd", info.getCommand());
		value.put("action", info.getAction());
		value.put("action_parameter", info.getParameter());
		value.put("create_time", info.getCreateTime());
		// cache_time is taken from the info as given; updateBBSSubjectCacheTime can later move it
		// for the whole block.
		value.put("cache_time", info.getCacheTime());

		// 插入缓存信息
		getWritableDatabase().insert(TB_BBS_SUBJECT_CACHE, null, value);
	}

	/**
	 * 添加BBS话题信息
	 * 
	 * @param info
	 */
	public void addBBSSubjectDetail(BBSSubjectDetailInfo info) {
		// 配置变量
		ContentValues value = new ContentValues();
		// Each post row gets a fresh cache_uid, so adding the same post again stores a second row
		// unless delBBSSubjectDetail ran first.
		value.put("cache_uid", UUID.randomUUID().toString());
		value.put("block_id", info.getBlockId());
		value.put("subject_id", info.getSubjectId());
		value.put("publish_order", info.getPublishOrder());
		value.put("title", info.getTitle());
		value.put("content", info.getContent());
		value.put("publish_time", info.getPublishTime());
		value.put("author_icon", info.getAuthorIcon());
		value.put("author_id", info.getAuthorId());
		value.put("author_name", info.getAuthorName());
		value.put("reply_id", info.getReplyId());
		value.put("create_time", info.getCreateTime());
		value.put("cache_time", info.getCacheTime());

		// 插入缓存信息
		getWritableDatabase().insert(TB_BBS_SUBJECT_DETAIL_CACHE, null, value);
	}

	/**
	 * 添加BBS话题中的图片
	 * 
	 * @param info
	 */
	public void addBBSSubjectImage(BBSSubjectImageInfo info) {
		// 配置变量
		ContentValues value = new ContentValues();
		// Image rows also get a fresh cache_uid and are tied to a post only through subject_id and
		// publish_order.
		value.put("cache_uid", UUID.randomUUID().toString());
		value.put("block_id", info.getBlockId());
		value.put("subject_id", info.getSubjectId());
		value.put("publish_order", info.getPublishOrder());
		value.put("small_image", info.getSmallImage());
		value.put("full_image", info.getFullImage());
		value.put("image_desc", info.getImageDesc());

		// 插入缓存信息
		getWritableDatabase().insert(TB_BBS_SUBJECT_IMAGE_CACHE, null, value);
	}

	/**
	 * 根据板块ID删除BBS标题信息
	 * 
	 * @param blockId
	 */
	public void delBBSSubject(String blockId) {
		// Removes a block's subjects, post details and images. The image rows are read before
		// their own delete so their small and full URLs can be cleared from the image cache, files
		// included; deleting the rows first would leave those cached image files behind.
		String sSQL = "";

		// 板块信息
		sSQL = "delete from " + TB_BBS_SUBJECT_CACHE + " where block_id=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { blockId });

		// 板块文章信息
		sSQL = "delete from " + TB_BBS_SUBJECT_DETAIL_CACHE
				+ " where block_id=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { blockId });

		// 板块图片信息
		ArrayList<BBSSubjectImageInfo> infoList = this
				.getBBSSubjectImageInfoListByBlockId(blockId);
		// Each URL is a key into the image cache; a URL with no image cache row is passed over by
		// delImageCache.
		for (int i = 0; i < infoList.size(); i++) {
			this.delImageCache(infoList.get(i).getSmallImage());
			this.delImageCache(infoList.get(i).getFullImage());
		}
		sSQL = "delete from " + TB_BBS_SUBJECT_IMAGE_CACHE + " where block_id=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { blockId });
	}

	/**
	 * 根据话题ID删除BBS话题信息
	 * 
	 * @param subjectId
	 */
	public void delBBSSubjectDetail(String subjectId) {
		// Same cascade as delBBSSubject for one subject: its post rows, the image cache entries
		// for its image URLs, then its image rows; the subject row itself stays.
		String sSQL = "";

		// 板块文章信息
		sSQL = "delete from " + TB_BBS_SUBJECT_DETAIL_CACHE + " where subject_id=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { subjectId });

		// 板块图片信息
		ArrayList<BBSSubjectImageInfo> infoList = this
				.getBBSSubjectImageInfoList(subjectId);
		for (int i = 0; i < infoList.size(); i++) {
			this.delImageCache(infoList.get(i).getSmallImage());
			this.delImageCache(infoList.get(i).getFullImage());
		}
		sSQL = "delete from " + TB_BBS_SUBJECT_IMAGE_CACHE + " where subject_id=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { subjectId });
	}

	/**
	 * 更改一个板块下面的所有标题信息过期时间
	 * 
	 * @param blockId
	 * @param time
	 */
	public void updateBBSSubjectCacheTime(String blockId, String time) {
		// Moves the expiry of every subject row in the block; String.valueOf turns a null time
		// into the text "null".
		String sSQL = "update " + TB_BBS_SUBJECT_CACHE
				+ " set cache_time=? where block_id=?;";
		getWritableDatabase().execSQL(sSQL,
				new Object[] { String.valueOf(time), blockId });
	}

	/**
	 * 更改一个话题下面的所有文章信息过期时间
	 * 
	 * @param subjectId
	 * @param time
	 */
	public void updateBBSSubjectDetailCacheTime(String subjectId, String time) {
		// Moves the expiry of every post row of the subject, the same way.
		String sSQL = "update " + TB_BBS_SUBJECT_DETAIL_CACHE
				+ " set cache_time=? where subject_id=?;";
		getWritableDatabase().execSQL(sSQL,
				new Object[] { String.valueOf(time), subjectId });
	}

	/**
	 * 根据板块ID 获取BBS标题信息
	 * 
	 * @param blockId
	 */
	public ArrayList<BBSSubjectInfo> getBBSSubjectInfoList(String blockId) {
		ArrayList<BBSSubjectInfo> infoList = new ArrayList<BBSSubjectInfo>();
		// Returns the block's subjects sorted by create_time as text, descending. Only the first
		// row's cache_time is tested: if it has expired, the whole block is deleted through
		// delBBSSubject and an empty list is returned, so the block expires as one unit judged by
		// that first row.
		Cursor cursor = getReadableDatabase()
				.query(TB_BBS_SUBJECT_CACHE,
						new String[] { "subject_id", "icon_url", "title",
								"sub_title", "is_hot", "is_top",
								"is_essential", "cmd", "action",
								"action_parameter", "create_time", "cache_time" },
						"block_id=?", new String[] { blockId }, null, null,
						"create_time desc");
		boolean bFirstRecord = true;
		BBSSubjectInfo info;
		while (cursor.moveToNext()) {
			if (bFirstRecord) {
				String sCacheTime = cursor.getString(cursor
						.getColumnIndex("cache_time"));
				if (!DateTimeUtil
						.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
					this.delBBSSubject(blockId);
					break;
				}
				// Later rows are not tested; updateBBSSubjectCacheTime writes one time across the
				// whole block.
				bFirstRecord = false;
			}
			info = new BBSSubjectInfo();
			info.setSubjectId(cursor.getString(cursor
					.getColumnIndex("subject_id")));
			info.setIcon(cursor.getString(cursor.getColumnIndex("icon_url")));
			info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			info.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_title")));
			// A NULL flag column would make equals throw; addBBSSubject always writes Y or N.
			if (cursor.getString(cursor.getColumnIndex("is_hot")).equals("Y")) {
				info.setIsHot(true);
			}
			if (cursor.getString(cursor.getColumnIndex("is_top")).equals("Y")) {
				info.setIsTop(true);
			}
			if (cursor.getString(cursor.getColumnIndex("is_essential")).equals("Y")) {
				info.setIsEssential(true);
			}
			info.setCommand(cursor.getString(cursor.getColumnIndex("cmd")));
			info.setAction(cursor.getString(cursor.getColumnIndex("action")));
			info.setParameter(cursor.getString(cursor
					.getColumnIndex("action_parameter")));
			info.setCreateTime(cursor.getString(cursor
					.getColumnIndex("create_time")));
			info.setCacheTime(cursor.getString(cursor
					.getColumnIndex("cache_time")));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	/**
	 * 根据话题ID获取BBS文章信息
	 * 
	 * @param subjectId
	 */
	public ArrayList<BBSSubjectDetailInfo> getBBSSubjectDetailInfoList(String subjectId) {
		ArrayList<BBSSubjectDetailInfo> infoList = new ArrayList<BBSSubjectDetailInfo>();
		// Returns the subject's posts in publish_order; if the first post's cache_time has
		// expired, the posts and images of the subject are deleted through delBBSSubjectDetail and
		// an empty list is returned. block_id comes from the rows, subject_id from the argument.
		Cursor cursor = getReadableDatabase()
				.query(TB_BBS_SUBJECT_DETAIL_CACHE,
						new String[] { "block_id", 
								"publish_order", "title", "content",
								"publish_time", "author_icon", "author_id",
								"author_name", "reply_id", "create_time", "cache_time" },
						"subject_id=?", new String[] { subjectId }, null, null,
						"publish_order asc");
		BBSSubjectDetailInfo info;
		boolean bFirstRecord = true;
		while (cursor.moveToNext()) {
			if (bFirstRecord) {
				String sCacheTime = cursor.getString(cursor
						.getColumnIndex("cache_time"));
				if (!DateTimeUtil
						.compareTime(sCacheTime, DateTimeUtil.getNowTime())) {
					this.delBBSSubjectDetail(subjectId);
					break;
				}
				bFirstRecord = false;
			}
			info = new BBSSubjectDetailInfo();
			info.setSubjectId(subjectId);
			info.setBlockId(cursor.getString(cursor.getColumnIndex("block_id")));
			info.setPublishOrder(cursor.getInt(cursor.getColumnIndex("publish_order")));
			info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			info.setContent(cursor.getString(cursor.getColumnIndex("content")));
			info.setPublishTime(cursor.getString(cursor
					.getColumnIndex("publish_time")));
			info.setAuthorIcon(cursor.getString(cursor
					.getColumnIndex("author_icon")));
			info.setAuthorId(cursor.getString(cursor.getColumnIndex("author_id")));
			info.setAuthorName(cursor.getString(cursor
					.getColumnIndex("author_name")));
			info.setReplyId(cursor.getString(cursor.getColumnIndex("reply_id")));
			info.setCreateTime(cursor.getString(cursor
					.getColumnIndex("create_time")));
			info.setCacheTime(cursor.getString(cursor
					.getColumnIndex("cache_time")));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	/**
	 * 根据话题ID获取BBS图片信息
	 * 
	 * @param subjectId
	 */
	public ArrayList<BBSSubjectImageInfo> getBBSSubjectImageInfoList(String subjectId) {
		ArrayList<BBSSubjectImageInfo> infoList = new ArrayList<BBSSubjectImageInfo>();
		// Returns every image row of the subject in publish_order with no expiry test; image rows
		// are removed when the subject's posts expire.
		Cursor cursor = getReadableDatabase().query(TB_BBS_SUBJECT_IMAGE_CACHE,
				new String[] { "block_id", "publish_order", "small_image", "full_image", "image_desc", }, "subject_id=?",
				new String[] { subjectId }, null, null,
				"publish_order asc");
		BBSSubjectImageInfo info;
		while (cursor.moveToNext()) {
			info = new BBSSubjectImageInfo();
			info.setSubjectId(subjectId);
			info.setBlockId(cursor.getString(cursor.getColumnIndex("block_id")));
			info.setPublishOrder(cursor.getInt(cursor.getColumnIndex("publish_order")));
			info.setSmallImage(cursor.getString(cursor.getColumnIndex("small_image")));
			info.setFullImage(cursor.getString(cursor.getColumnIndex("full_image")));
			info.setImageDesc(cursor.getString(cursor.getColumnIndex("image_desc")));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}
	
	/**
	 * 根据话题ID和发布序号获取BBS图片信息
	 * 
	 * @param subjectId
	 * @param order
	 */
	public ArrayList<BBSSubjectImageInfo> getBBSSubjectImageInfoList(String subjectId, int order) {
		ArrayList<BBSSubjectImageInfo> infoList = new ArrayList<BBSSubjectImageInfo>();
		// Filters to one post by publish_order; the int is bound as text, and SQLite applies the
		// column's INTEGER affinity to the comparison, so "3" matches a stored 3. No ordering is
		// requested, so several images of one post come back in no specified order.
		Cursor cursor = getReadableDatabase().query(TB_BBS_SUBJECT_IMAGE_CACHE,
				new String[] { "block_id", "publish_order", "small_image", "full_image", "image_desc", }, "subject_id=? and publish_order=?",
				new String[] { subjectId, String.valueOf(order) }, null, null, null);
		BBSSubjectImageInfo info;
		while (cursor.moveToNext()) {
			info = new BBSSubjectImageInfo();
			info.setSubjectId(subjectId);
			info.setBlockId(cursor.getString(cursor.getColumnIndex("block_id")));
			info.setPublishOrder(order);
			info.setSmallImage(cursor.getString(cursor.getColumnIndex("small_image")));
			info.setFullImage(cursor.getString(cursor.getColumnIndex("full_image")));
			info.setImageDesc(cursor.getString(cursor.getColumnIndex("image_desc")));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	/**
	 * 根据板块ID获取BBS图片信息
	 * 
	 * @param blockId
	 */
	public ArrayList<BBSSubjectImageInfo> getBBSSubjectImageInfoListByBlockId(String blockId) {
		ArrayList<BBSSubjectImageInfo> infoList = new ArrayList<BBSSubjectImageInfo>();
		// Collects every image row of a block; delBBSSubject uses the small and full URLs from
		// these rows to purge the image cache before the rows are deleted.
		Cursor cursor = getReadableDatabase().query(TB_BBS_SUBJECT_IMAGE_CACHE,
				new String[] { "subject_id", "publish_order", "small_image", "full_image", "image_desc", }, "block_id=?",
				new String[] { blockId }, null, null,
				"publish_order asc");
		BBSSubjectImageInfo info;
		while (cursor.moveToNext()) {
			info = new BBSSubjectImageInfo();
			info.setSubjectId(blockId);
			info.setBlockId(cursor.getString(cursor.getColumnIndex("subject_id")));
			info.setPublishOrder(cursor.getInt(cursor.getColumnIndex("publish_order")));
			info.setSmallImage(cursor.getString(cursor.getColumnIndex("small_image")));
			info.setFullImage(cursor.getString(cursor.getColumnIndex("full_image")));
			info.setImageDesc(cursor.getString(cursor.getColumnIndex("image_desc")));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	/**
	 * 
	 * @Description :更新相册列表、照片、评论缓存信息
	 * @param uid
	 * @param albumInfoList
	 * @param albumPhotoList
	 * @param albumCommentList
	 * @param insetAfter
	 * @param insertHead
	 * @return:void
	 */
	public void updateCacheListItemInfoList(String uid,
			ArrayList<CacheAlbumListInfo> albumInfoList,
			ArrayList<CacheAlbumPhotoInfo> albumPhotoList,
			ArrayList<CacheAlbumCommentInfo> albumCommentList,
			boolean insetAfter, boolean insertHead) {
		// Writes album items, photos and comments for one list in one of three modes. A null
		// albumInfoList does nothing; otherwise albumPhotoList and albumCommentList are iterated
		// without a null check, so all three lists have to be non-null. Each table keeps its own
		// order sequence.
		if (albumInfoList != null) {
			if (insetAfter) {
				// Append mode: each table continues after its own largest order. Example: items up
				// to 10004 and two new items give 10005 and 10006; an empty table starts at 1.
				int nOrderAlbumInfo = this.getAlbumListCacheLastOrder(uid) + 1;
				int nOrderAlbumPic = this.getAlbumPhotoCacheLastOrder(uid) + 1;
				int nOrderAlbumCom = this.getAlbumCommentCacheLastOrder(uid) + 1;
				CacheAlbumListInfo info;

				for (int i = 0; i < albumInfoList.size(); i++) {
					info = albumInfoList.get(i);
					this.addAlbumListCacheInfo(uid, info, nOrderAlbumInfo++);
				}

				CacheAlbumPhotoInfo photoInfo;
				for (int i = 0; i < albumPhotoList.size(); i++) {
					photoInfo = albumPhotoList.get(i);
					this.addAlbumPhotoCacheInfo(uid, photoInfo, nOrderAlbumPic++);
				}

				CacheAlbumCommentInfo commentInfo;
				for (int i = 0; i < albumCommentList.size(); i++) {
					commentInfo = albumCommentList.get(i);
					this.addAlbumCommentCacheInfo(uid, commentInfo, nOrderAlbumCom++);
				}
			} else if (insertHead) {
				// Head mode: each table counts up to just below its smallest order. Example:
				// smallest 10000 and three new items give 9997, 9998 and 9999, so the new items
				// read first and keep their own order; on an empty table the smallest is reported
				// as 0, giving -3, -2 and -1.
				int nOrderAlbumInfo = this.getAlbumListCacheFirstOrder(uid)
						- albumInfoList.size();
				int nOrderAlbumPic = this.getAlbumPhotoFirstOrder(uid)
						- albumPhotoList.size();
				int nOrderAlbumCom = this.getAlbumCommentFirstOrder(uid)
						- albumCommentList.size();
				CacheAlbumListInfo info;
				for (int i = 0; i < albumInfoList.size(); i++) {
					info = albumInfoList.get(i);
					this.addAlbumListCacheInfo(uid, info, nOrderAlbumInfo++);
				}
				CacheAlbumPhotoInfo photoInfo;
				for (int i = 0; i < albumPhotoList.size(); i++) {
					photoInfo = albumPhotoList.get(i);
					this.addAlbumPhotoCacheInfo(uid, photoInfo, nOrderAlbumPic++);
				}

				CacheAlbumCommentInfo commentInfo;
				for (int i = 0; i < albumCommentList.size(); i++) {
					commentInfo = albumCommentList.get(i);
					this.addAlbumCommentCacheInfo(uid, commentInfo, nOrderAlbumCom++);
				}
			} else {
				// 序号从10000开始，为头部插入留出空间
				for (int i = 0; i < albumInfoList.size(); i++) {
					CacheAlbumListInfo info = albumInfoList.get(i);
					// Full-load mode: orders 10000, 10001 and so on leave room below for head
					// inserts. Existing rows of the list are not removed here; clearing them is
					// left to delAllAlbumListCache.
					this.addAlbumListCacheInfo(uid, info, i + 10000);
				}

				for (int i = 0; i < albumPhotoList.size(); i++) {
					CacheAlbumPhotoInfo info = albumPhotoList.get(i);
					this.addAlbumPhotoCacheInfo(uid, info, i + 10000);
				}
				for (int i = 0; i < albumCommentList.size(); i++) {
					CacheAlbumCommentInfo info = albumCommentList.get(i);
					this.addAlbumCommentCacheInfo(uid, info, i + 10000);
				}
			}
		}
	}

	/**
	 * Inserts one album item with a fresh item_uid; a null info inserts nothing although the
	 * caller's order counter has moved on. Most values come straight from the info's public
	 * fields, while command, action and parameter come from getters.
	 */
	private void addAlbumListCacheInfo(String uid, CacheAlbumListInfo info,
			int listOrder) {
		if (info != null) {
			// 配置变量
			ContentValues value = new ContentValues();
			value.put("item_uid", UUID.randomUUID().toString());
			value.put("list_uid", uid);
			value.put("userHeadIcon", info.userHeadIcon);
			value.put("userName", info.userName);
			value.put("photoalbumUid", info.photoalbumUid);
			value.put("photoalbumDesc", info.photoalbumDesc);
			value.put("canBeDel", info.canBeDel);
			value.put("createTime", info.createTime);
			value.put("userUid", info.userUid);
			value.put("praiseCount", info.praiseCount);
			value.put("commentCount", info.commentCount);

			value.put("cmd", info.getCommand());
			value.put("action", info.getAction());
			value.put("action_parameter", info.getParameter());
			value.put("list_order", listOrder);

			// 插入列表子项缓存信息
			getWritableDatabase().insert(TB_COMMON_ALBUM_LIST_ITEM_CACHE, null,
					value);
		}
	}

	/**
	 * Inserts one photo row under the list with a fresh item_uid; a null info is skipped.
	 */
	private void addAlbumPhotoCacheInfo(String uid, CacheAlbumPhotoInfo info,
			int listOrder) {
		if (info != null) {
			// 配置变量
			ContentValues value = new ContentValues();
			value.put("item_uid", UUID.randomUUID().toString());
			value.put("list_uid", uid);
			value.put("photoalbumUid", info.getPhotoalbumUid());

			value.put("pictureBig", info.getPictureBig());
			value.put("pictureIcon", info.getPictureIcon());
			value.put("pictureSmall", info.getPictureSmall());
			value.put("pictureSmallHeight", info.getPictureSmallHeight());
			value.put("pictureSmallWidth", info.getPictureSmallWidth());
			value.put("pictureUid", info.getPictureUid());

			value.put("list_order", listOrder);

			// 插入列表子项缓存信息
			getWritableDatabase().insert(TB_COMMON_ALBUM_PHOTO_CACHE, null,
					value);
		}
	}

	/**
	 * Inserts one comment row with a fresh item_uid; the command goes to cmd and the parameter to
	 * actionParameter, as this table has no action column.
	 */
	private void addAlbumCommentCacheInfo(String uid,
			CacheAlbumCommentInfo info, int listOrder) {
		if (info != null) {
			// 配置变量
			ContentValues value = new ContentValues();
			value.put("item_uid", UUID.randomUUID().toString());
			value.put("list_uid", uid);
			value.put("photoalbumUid", info.getPhotoalbumUid());
			value.put("commentUid", info.getCommentUid());
			value.put("fromUserUid", info.getFromUserUid());
			value.put("toUserUid", info.getToUserUid());

			value.put("fromUserName", info.getFromUserName());
			value.put("toUserName", info.getToUserName());
			value.put("canBeDel", info.getCanBeDel());
			value.put("commentContext", info.getCommentContext());
			value.put("commentType", info.getCommentType());
			value.put("cmd", info.getCmd());
			value.put("actionParameter", info.getActionParameter());

			value.put("list_order", listOrder);

			// 插入列表子项缓存信息
			getWritableDatabase().insert(TB_COMMON_ALBUM_COMMENT_CACHE, null,
					value);
		}
	}

	/**
	 * 获取列表的子项列表信息
	 * 
	 * @param uid
	 * @return
	 */
	public ArrayList<CacheAlbumListInfo> getAlbumListCacheInfo(String uid) {
		ArrayList<CacheAlbumListInfo> infoList = new ArrayList<CacheAlbumListInfo>();
		// Returns the list's album items sorted by list_order ascending, so head-inserted items,
		// holding the lowest orders, come first.
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_LIST_ITEM_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order asc");
		while (cursor.moveToNext()) {
			CacheAlbumListInfo info = this.readAlbumListItemInfo(cursor);
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * 读取相册列表子项Cursor信息
	 * 
	 * @param cursor
	 * @return
	 */
	private CacheAlbumListInfo readAlbumListItemInfo(Cursor cursor) {
		// Maps one album item row back onto the public fields and setters that
		// addAlbumListCacheInfo read from; the query selects all columns, so every name lookup
		// finds its column.
		CacheAlbumListInfo info = new CacheAlbumListInfo();
		info.setItemUid(cursor.getString(cursor.getColumnIndex("item_uid")));
		info.setListUid(cursor.getString(cursor.getColumnIndex("list_uid")));
		info.userHeadIcon = cursor.getString(cursor
				.getColumnIndex("userHeadIcon"));
		info.userName = cursor.getString(cursor.getColumnIndex("userName"));
		info.photoalbumUid = cursor.getString(cursor
				.getColumnIndex("photoalbumUid"));

		info.photoalbumDesc = cursor.getString(cursor
				.getColumnIndex("photoalbumDesc"));
		info.userUid = cursor.getString(cursor.getColumnIndex("userUid"));
		info.praiseCount = cursor.getString(cursor
				.getColumnIndex("praiseCount"));

		info.commentCount = cursor
				.getString(cursor.getColumnIndex("commentCount"));
		info.canBeDel = cursor.getString(cursor.getColumnIndex("canBeDel"));
		info.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
		info.setCommand(cursor.getString(cursor.getColumnIndex("cmd")));
		info.setAction(cursor.getString(cursor.getColumnIndex("action")));
		info.setParameter(cursor.getString(cursor
				.getColumnIndex("action_parameter")));
		info.setListOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
		return info;
	}

	/**
	 * 
	 * @Description :获取照片列表信息
	 * @param uid
	 * @return
	 * @return:ArrayList<CacheAlbumPhotoInfo>
	 */
	public ArrayList<CacheAlbumPhotoInfo> getAlbumPhotoCacheInfo(String uid) {
		// Returns the list's photos sorted by list_order ascending.
		ArrayList<CacheAlbumPhotoInfo> infoList = new ArrayList<CacheAlbumPhotoInfo>();
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_PHOTO_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order asc");
		while (cursor.moveToNext()) {
			CacheAlbumPhotoInfo info = this.readAlbumPhotoCache(cursor);
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * 
	 * @Description :读取相册照片cursor
	 * @param cursor
	 * @return
	 * @return:CacheAlbumPhotoInfo
	 */
	private CacheAlbumPhotoInfo readAlbumPhotoCache(Cursor cursor) {
		// Maps one photo row; list_uid and list_order are not copied onto the result.
		CacheAlbumPhotoInfo info = new CacheAlbumPhotoInfo();

		info.setItemUid(cursor.getString(cursor.getColumnIndex("item_uid")));
		info.setPhotoalbumUid(cursor.getString(cursor
				.getColumnIndex("photoalbumUid")));
		info.setPictureBig(cursor.getString(cursor.getColumnIndex("pictureBig")));

		info.setPictureIcon(cursor.getString(cursor
				.getColumnIndex("pictureIcon")));
		info.setPictureSmall(cursor.getString(cursor
				.getColumnIndex("pictureSmall")));
		info.setPictureSmallHeight(cursor.getString(cursor
				.getColumnIndex("pictureSmallHeight")));
		info.setPictureSmallWidth(cursor.getString(cursor
				.getColumnIndex("pictureSmallWidth")));
		info.setPictureUid(cursor.getString(cursor
				.getColumnIndex("pictureUid")));

		return info;
	}

	/**
	 * 
	 * @Description : 获取评论信息
	 * @param uid
	 * @return
	 * @return:ArrayList<CacheAlbumCommentInfo>
	 */
	public ArrayList<CacheAlbumCommentInfo> getAlbumCommentCacheInfo(String uid) {
		// Returns the list's comments sorted by list_order ascending.
		ArrayList<CacheAlbumCommentInfo> infoList = new ArrayList<CacheAlbumCommentInfo>();
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_COMMENT_CACHE, null, "list_uid=?",
				new String[] { uid }, null, null, "list_order asc");
		while (cursor.moveToNext()) {
			CacheAlbumCommentInfo info = this.readAlbumCommentInfo(cursor);
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * 
	 * @Description :读取评论信息
	 * @param cursor
	 * @return
	 * @return:CacheAlbumCommentInfo
	 */
	private CacheAlbumCommentInfo readAlbumCommentInfo(Cursor cursor) {
		// Maps one comment row, including its list_uid and list_order.
		CacheAlbumCommentInfo info = new CacheAlbumCommentInfo();

		info.setItemUid(cursor.getString(cursor.getColumnIndex("item_uid")));
		info.setListUid(cursor.getString(cursor.getColumnIndex("list_uid")));
		info.setPhotoalbumUid(cursor.getString(cursor
				.getColumnIndex("photoalbumUid")));

		info.setCommentUid(cursor.getString(cursor.getColumnIndex("commentUid")));
		info.setFromUserUid(cursor.getString(cursor.getColumnIndex("fromUserUid")));
		info.setToUserUid(cursor.getString(cursor.getColumnIndex("toUserUid")));

		info.setFromUserName(cursor.getString(cursor
				.getColumnIndex("fromUserName")));
		info.setToUserName(cursor.getString(cursor.getColumnIndex("toUserName")));

		info.setCommentType(cursor.getString(cursor
				.getColumnIndex("commentType")));
		info.setCanBeDel(cursor.getString(cursor.getColumnIndex("canBeDel")));

		info.setCommentContext(cursor.getString(cursor
				.getColumnIndex("commentContext")));
		info.setCmd(cursor.getString(cursor.getColumnIndex("cmd")));
		info.setActionParameter(cursor.getString(cursor
				.getColumnIndex("actionParameter")));
		info.setListOrder(cursor.getInt(cursor.getColumnIndex("list_order")));
		return info;
	}

	/**
	 * 
	 * @Description :根据list uid删除相册列表数据库项
	 * @param uid
	 * @return:void
	 */
	public void delAllAlbumListCache(String uid) {
		// Deletes the album items, photos and comments of one list; the list's header row in
		// TB_COMMON_LIST_CACHE is left to delCacheListInfo.
		String sSQL = "delete from " + TB_COMMON_ALBUM_LIST_ITEM_CACHE
				+ " where list_uid=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { uid });
		sSQL = "delete from " + TB_COMMON_ALBUM_PHOTO_CACHE + " where list_uid=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { uid });

		sSQL = "delete from " + TB_COMMON_ALBUM_COMMENT_CACHE
				+ " where list_uid=?;";
		getWritableDatabase().execSQL(sSQL, new Object[] { uid });
	}

	/**
	 * 
	 * @Description :插入相册封面缓存数据
	 * @param headIcon
	 * @param userName
	 * @param albumCover
	 * @return:void
	 */
	public void addAlbumCoverCache(String headIcon, String userName,
			String albumCover) {
		// 配置变量
		ContentValues value = new ContentValues();
		// Adds a cover row without clearing earlier ones; getAlbumCoverCache keeps only the values
		// of the last row it reads.
		value.put("headIcon", headIcon);
		value.put("userName", userName);
		value.put("albumCover", albumCover);

		// 插入相册封面缓存信息
		getWritableDatabase().insert(TB_COMMON_ALBUM_COVER_CACHE, null, value);
	}

	/**
	 * 
	 * @Description 获取相册封面缓存信息
	 * @return:HashMap<String, String>
	 */

	public HashMap<String, String> getAlbumCoverCache() {
		// Folds the cover rows into one map keyed headIcon, userName and albumCover; each row
		// overwrites the previous values, so with several rows the last one read wins, and an
		// empty table gives an empty map. Columns are read by position, so the projection order
		// headIcon, userName, albumCover must stay as it is.
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_COVER_CACHE,
				new String[] { "headIcon", "userName", "albumCover" }, null,
				null, null, null, null);
		HashMap<String, String> albumCoverInfo = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			String headIcon = cursor.getString(0);
			String userName = cursor.getString(1);
			String albumCover = cursor.getString(2);
			albumCoverInfo.put("headIcon", headIcon);
			albumCoverInfo.put("userName", userName);
			albumCoverInfo.put("albumCover", albumCover);
		}
		return albumCoverInfo;

	}

	/**
	 * 
	 * @Description :删除相册封面的缓存
	 * @return:void
	 */
	public void delAlbumCoverCache() {

		// Each cover URL, the third projected column, is first removed from the image cache with
		// its file, then every cover row is deleted.
		Cursor cursor = getReadableDatabase().query(
				TB_COMMON_ALBUM_COVER_CACHE,
				new String[] { "headIcon", "userName", "albumCover" }, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			String albumCover = cursor.getString(2);
			this.delImageCache(albumCover);
		}
		String sSQL = "delete from " + TB_COMMON_ALBUM_COVER_CACHE + ";";
		getWritableDatabase().execSQL(sSQL);

	}

	/**
	 * 
	 * @Description :删除所有相册列表项缓存
	 * @return:void
	 */
	public void delAllAlbumListCache() {
		// Clears all album data: every album item, photo and comment row, the header rows whose
		// list_type is class_album or self_album, and finally the covers with their cached images;
		// unlike delAllAlbumListCache(uid) this is not limited to one list.
		String sSQL = "";
		sSQL = "delete from " + TB_COMMON_ALBUM_LIST_ITEM_CACHE + "";
		getWritableDatabase().execSQL(sSQL);
		sSQL = "delete from " + TB_COMMON_ALBUM_PHOTO_CACHE + "";
		getWritableDatabase().execSQL(sSQL);

		sSQL = "delete from " + TB_COMMON_ALBUM_COMMENT_CACHE + "";
		getWritableDatabase().execSQL(sSQL);
		sSQL = "delete from " + TB_COMMON_LIST_CACHE
				+ " where list_type='class_album'";
		getWritableDatabase().execSQL(sSQL);
		sSQL = "delete from " + TB_COMMON_LIST_CACHE
				+ " where list_type='self_album'";
		getWritableDatabase().execSQL(sSQL);
		delAlbumCoverCache();
	}

}
