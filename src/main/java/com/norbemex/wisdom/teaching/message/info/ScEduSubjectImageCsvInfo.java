/*
 * Holds one subject image: an order number, small and full image paths, a description and imgBar,
 * with plain accessors. Strings start as "" and the number as 0.
 */
package com.norbemex.wisdom.teaching.message.info;

public class ScEduSubjectImageCsvInfo {

    /**
     * Exposed as getOrderNo and setOrderNo; stays 0 until set.
     */
    private int no = 0;
    private String smallImage = "";
    private String fullImage = "";
    private String imageDesc = "";
    private String imgBar = "";

    public int getOrderNo() {
        return no;
    }

    public void setOrderNo(int no) {
        this.no = no;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public String getImgBar() {
        return imgBar;
    }

    public void setImgBar(String imgBar) {
        this.imgBar = imgBar;
    }

}
