/*
 * Converts cached album records into display rows, attaching to each album the photos and comments
 * whose album uid matches its own. The caller's list is changed in place and also returned: new
 * rows go either before or after the existing rows, and an empty batch with neither flag set
 * clears the list. Each row is a map keyed by the string names below, with the matched photos and
 * comments as lists in input order.
 */
package com.norbemex.wisdom.teaching.util;

import com.norbemex.wisdom.teaching.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumListInfo;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumPhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumCsvFileUtil {
	/**
	 * insertAfter is read only in the empty-batch check; with albums present, any call without
	 * insertHead appends. Matching scans the whole photo and comment lists once per album, so the
	 * work grows with albums times (photos plus comments).
	 */
	public static ArrayList<HashMap<String, Object>> loadAlbumInfo(ArrayList<CacheAlbumListInfo> albumInfoList, ArrayList<CacheAlbumPhotoInfo> albumPhotoList, ArrayList<CacheAlbumCommentInfo> albumCommentList, ArrayList<HashMap<String, Object>> appItemList, boolean insertHead, boolean insertAfter) {
		// An empty batch with either flag set leaves the list unchanged; only an empty batch with
		// both flags false empties it.
		if (albumInfoList.size() == 0 && !insertHead && !insertAfter) {
			appItemList.clear();
		}
		if (albumInfoList.size() != 0) {
			if (insertHead) {
				ArrayList<HashMap<String, Object>> headItemList = new ArrayList<HashMap<String, Object>>();
				// Snapshot of the current rows, taken before clear() so they can be re-added after
				// the new ones: existing [A, B] plus new [C, D] ends as [C, D, A, B].
				ArrayList<HashMap<String, Object>> oldItemArray = new ArrayList<HashMap<String, Object>>(appItemList);
				for (int i=0; i<albumInfoList.size(); i++) {
					ArrayList<CacheAlbumPhotoInfo> photoInfos = new ArrayList<CacheAlbumPhotoInfo>();
					HashMap<String, Object> hmItem = new HashMap<String, Object>();
					CacheAlbumListInfo info = albumInfoList.get(i);
					ArrayList<CacheAlbumCommentInfo> commentInfos = new ArrayList<CacheAlbumCommentInfo>();
					String photoalbumUid = info.photoalbumUid;
					for (int j=0; j<albumPhotoList.size(); j++) {
						// info.photoalbumUid must not be null, since equals is called on it; a
						// photo whose uid matches no album in the batch is left out.
						if (info.photoalbumUid.equals(albumPhotoList.get(j).getPhotoalbumUid())) {
							photoInfos.add(albumPhotoList.get(j));
						}
					}
					for (int j=0; j<albumCommentList.size(); j++) {
						if (info.photoalbumUid.equals(albumCommentList.get(j).getPhotoalbumUid())) {
							commentInfos.add(albumCommentList.get(j));
						}
					}
					hmItem.put("user_head_icon", info.userHeadIcon);
					hmItem.put("user_name", info.userName);
					hmItem.put("photoalbum_uid", photoalbumUid);
					hmItem.put("photoalbum_desc", info.photoalbumDesc);
					hmItem.put("can_be_del", info.canBeDel);
					hmItem.put("create_time", info.createTime);
					// Each row gets fresh lists, so an album with no matching photos or comments
					// still carries empty lists rather than missing keys.
					hmItem.put("photoInfos", photoInfos);
					hmItem.put("commentInfos", commentInfos);
					headItemList.add(hmItem);
				}
				appItemList.clear();
				appItemList.addAll(headItemList);
				appItemList.addAll(oldItemArray);
			} else {
				// Append path: new rows follow the existing ones in batch order.
				for (int i=0; i<albumInfoList.size(); i++) {
					ArrayList<CacheAlbumPhotoInfo> photoInfos = new ArrayList<CacheAlbumPhotoInfo>();
					HashMap<String, Object> hmItem = new HashMap<String, Object>();
					CacheAlbumListInfo info = albumInfoList.get(i);
					ArrayList<CacheAlbumCommentInfo> commentInfos = new ArrayList<CacheAlbumCommentInfo>();
					String photoalbumUid = info.photoalbumUid;
					for (int j=0; j<albumPhotoList.size(); j++) {
						if (info.photoalbumUid.equals(albumPhotoList.get(j).getPhotoalbumUid())) {
							photoInfos.add(albumPhotoList.get(j));
						}
					}
					for (int j=0; j<albumCommentList.size(); j++) {
						if (info.photoalbumUid.equals(albumCommentList.get(j).getPhotoalbumUid())) {
							commentInfos.add(albumCommentList.get(j));
						}
					}
					hmItem.put("user_head_icon", info.userHeadIcon);
					hmItem.put("user_name", info.userName);
					hmItem.put("photoalbum_uid", photoalbumUid);
					hmItem.put("photoalbum_desc", info.photoalbumDesc);
					hmItem.put("can_be_del", info.canBeDel);
					hmItem.put("create_time", info.createTime);
					hmItem.put("photoInfos", photoInfos);
					hmItem.put("commentInfos", commentInfos);
					appItemList.add(hmItem);
				}
			}
		}
		return appItemList;
	}
}
