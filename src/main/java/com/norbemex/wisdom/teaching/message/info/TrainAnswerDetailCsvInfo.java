/*
 * Holds display data for one answer detail: a bar colour and text, a font colour, an image URL and
 * a video URL. All start as "".
 */
package com.norbemex.wisdom.teaching.message.info;

public class TrainAnswerDetailCsvInfo {

    private String barColor = "";
    private String barText = "";
    private String fontColor = "";
    private String imgUrl = "";
    /**
     * Accessed through getVideoUrl and setVideoUrl.
     */
    private String video_url = "";

    public String getBarColor() {
        return barColor;
    }

    public void setBarColor(String barColor) {
        this.barColor = barColor;
    }

    public String getBarText() {
        return barText;
    }

    public void setBarText(String barText) {
        this.barText = barText;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public void setVideoUrl(String video_url) {
        this.video_url = video_url;
    }
}
