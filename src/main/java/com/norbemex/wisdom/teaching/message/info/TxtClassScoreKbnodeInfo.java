/*
 * Holds one score row for a kbnode: its total, average and rate scores, all as strings starting as
 * "" with plain accessors.
 */
package com.norbemex.wisdom.teaching.message.info;

public class TxtClassScoreKbnodeInfo {

    private String kbnode = "";
    private String totalScore = "";
    private String avgScore = "";
    private String rateScore = "";

    public String getKbnode() {
        return kbnode;
    }

    public void setKbnode(String kbnode) {
        this.kbnode = kbnode;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public String getRateScore() {
        return rateScore;
    }

    public void setRateScore(String rateScore) {
        this.rateScore = rateScore;
    }
}
