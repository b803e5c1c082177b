/*
 * Holds one knowledge analysis row: the knowledge item, total score, average score and score rate,
 * all as strings starting as "".
 */
package com.norbemex.wisdom.teaching.message.info;

public class TrainKnowledgeAnalysisCsvInfo {

    private String knowledge = "";
    private String totalScore = "";
    private String averageScore = "";
    private String scoreRate = "";

    public String getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getAverageScore() {
        return averageScore;
    }

    /**
     * Sets averageScore, the value getAverageScore returns.
     */
    public void setScore(String averageScore) {
        this.averageScore = averageScore;
    }

    public String getScoreRate() {
        return scoreRate;
    }

    public void setScoreRate(String scoreRate) {
        this.scoreRate = scoreRate;
    }
}
