/*
 * Holds one photo within a cached album list: the list and item ids, the owning album id, three
 * picture strings of different sizes, the small picture's height and width, the picture id and a
 * list position. It shares the itemUid, listUid, photoalbumUid and listOrder fields with the other
 * cached album holders. Like them, it fills every field through setters after an empty
 * constructor.
 */
package com.norbemex.wisdom.teaching.message.info;

public class CacheAlbumPhotoInfo {
	private String itemUid = "";
	private String listUid = "";
	private String photoalbumUid="";
	private String pictureBig="";
	private String pictureIcon="";
	private String pictureSmall="";
	/**
	 * Height and width are strings that default to "", so code that needs numbers must parse them
	 * and handle the empty value itself.
	 */
	private String pictureSmallHeight ="";
	private String pictureSmallWidth = "";
	private String pictureUid = "";
	
	/**
	 * Position in the list; it stays 0 until setListOrder is called.
	 */
	private int listOrder = 0;
	
	public CacheAlbumPhotoInfo(){}
	
	public String getItemUid() {
		return itemUid;
	}

	public void setItemUid(String itemUid) {
		this.itemUid = itemUid;
	}

	public String getListUid() {
		return listUid;
	}

	public void setListUid(String listUid) {
		this.listUid = listUid;
	}

	public String getPhotoalbumUid() {
		return photoalbumUid;
	}

	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}

	public String getPictureBig() {
		return pictureBig;
	}

	public void setPictureBig(String pictureBig) {
		this.pictureBig = pictureBig;
	}

	public String getPictureIcon() {
		return pictureIcon;
	}

	public void setPictureIcon(String pictureIcon) {
		this.pictureIcon = pictureIcon;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public void setPictureSmall(String pictureSmall) {
		this.pictureSmall = pictureSmall;
	}
	

	public String getPictureSmallHeight() {
		return pictureSmallHeight;
	}

	public void setPictureSmallHeight(String pictureSmallHeight) {
		this.pictureSmallHeight = pictureSmallHeight;
	}

	public String getPictureSmallWidth() {
		return pictureSmallWidth;
	}

	public void setPictureSmallWidth(String pictureSmallWidth) {
		this.pictureSmallWidth = pictureSmallWidth;
	}

	public String getPictureUid() {
		return pictureUid;
	}

	public void setPictureUid(String pictureUid) {
		this.pictureUid = pictureUid;
	}
	
	public int getListOrder() {
		return listOrder;
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}

}
