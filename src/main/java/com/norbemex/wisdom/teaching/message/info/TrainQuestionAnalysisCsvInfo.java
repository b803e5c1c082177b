/*
 * Holds one question analysis row: the question, total score, average score and score rate, all as
 * strings starting as "".
 */
package com.norbemex.wisdom.teaching.message.info;

public class TrainQuestionAnalysisCsvInfo {

    private String question = "";
    private String totalScore = "";
    private String averageScore = "";
    private String scoreRate = "";

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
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
