/*
 * Holds one prize record as seven strings with plain accessors. Every field starts as "", so
 * getters return a non-null value unless a setter was given null.
 */
package com.norbemex.wisdom.teaching.message.info;

public class PrizeDataCsvInfo {

    private String icon = "";
    /**
     * Kept as text; no formatting or checking is done here.
     */
    private String msisdn = "";
    private String userName = "";
    private String prizeName = "";
    /**
     * prizeTime is a plain string; nothing here parses it as a date.
     */
    private String prizeTime = "";
    private String winCaption = "";
    private String showText = "";


    /**
     * Does nothing beyond the implicit default constructor; fields keep their "" initializers.
     */
    public PrizeDataCsvInfo() {
        super();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getPrizeTime() {
        return prizeTime;
    }

    public void setPrizeTime(String prizeTime) {
        this.prizeTime = prizeTime;
    }

    public String getWinCaption() {
        return winCaption;
    }

    public void setWinCaption(String winCaption) {
        this.winCaption = winCaption;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
