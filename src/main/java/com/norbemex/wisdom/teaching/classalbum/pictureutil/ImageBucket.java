/*
 * Plain holder for one image folder: its name, image count and images.
 */
package com.norbemex.wisdom.teaching.classalbum.pictureutil;

import java.util.List;

/**
 * 选择图片文件夹类
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
