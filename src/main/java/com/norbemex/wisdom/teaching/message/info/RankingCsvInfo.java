/*
 * Holds one ranking row as six strings with plain accessors. Each field starts as "", so getters
 * return a non-null value unless a setter stored null.
 */
package com.norbemex.wisdom.teaching.message.info;

public class RankingCsvInfo {

    private String rankingIcon = "";
    /**
     * The position is text; nothing here converts it to a number.
     */
    private String rankingPosition = "";
    private String headIcon = "";
    private String title = "";
    private String subtitle = "";
    /**
     * Stored as text; any numeric use needs parsing by the caller.
     */
    private String praiseCount = "";

    public String getRankingIcon() {
        return rankingIcon;
    }

    public void setRankingIcon(String rankingIcon) {
        this.rankingIcon = rankingIcon;
    }

    public String getRankingPosition() {
        return rankingPosition;
    }

    public void setRankingPosition(String rankingPosition) {
        this.rankingPosition = rankingPosition;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }
}
