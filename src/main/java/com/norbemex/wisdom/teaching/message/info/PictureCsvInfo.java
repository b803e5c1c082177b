/*
 * Holds one picture entry: album and picture ids, three picture URLs, the small picture's height
 * and width, and a cmd, action and action_parameter triple. All fields are strings with no
 * initializer, so each getter returns null until its setter runs. No method here checks, parses or
 * links the values, so callers own any conversion, such as turning the size strings into numbers.
 */
package com.norbemex.wisdom.teaching.message.info;

public class PictureCsvInfo {

    private String photoAlbumUid;
    private String urlPictureBig;
    private String urlPictureIcon;
    private String urlPictureSmall;
    /**
     * Height and width are kept as strings, so a caller needing numbers must parse them and handle
     * null or non-numeric text.
     */
    private String pictureSmallHeight;
    private String pictureSmallWidth;
    private String pictureUid;
    /**
     * cmd, action and action_parameter are stored exactly as given; nothing in this class reads or
     * validates them.
     */
    private String cmd;
    private String action;
    private String action_parameter;

    public String getPhotoAlbumUid() {
        return photoAlbumUid;
    }

    public void setPhotoAlbumUid(String photoAlbumUid) {
        this.photoAlbumUid = photoAlbumUid;
    }

    public String getUrlPictureBig() {
        return urlPictureBig;
    }

    public void setUrlPictureBig(String urlPictureBig) {
        this.urlPictureBig = urlPictureBig;
    }

    public String getUrlPictureIcon() {
        return urlPictureIcon;
    }

    public void setUrlPictureIcon(String urlPictureIcon) {
        this.urlPictureIcon = urlPictureIcon;
    }

    public String getUrlPictureSmall() {
        return urlPictureSmall;
    }

    public void setUrlPictureSmall(String urlPictureSmall) {
        this.urlPictureSmall = urlPictureSmall;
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

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction_parameter() {
        return action_parameter;
    }

    public void setAction_parameter(String action_parameter) {
        this.action_parameter = action_parameter;
    }
}
