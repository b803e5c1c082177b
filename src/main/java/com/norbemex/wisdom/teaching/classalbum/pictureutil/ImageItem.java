/*
 * Serializable record of one pickable image: its id, thumbnail path, full path and selection flag.
 */
package com.norbemex.wisdom.teaching.classalbum.pictureutil;

import java.io.Serializable;

/**
 * 选择图片类
 */
public class ImageItem implements Serializable{

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
