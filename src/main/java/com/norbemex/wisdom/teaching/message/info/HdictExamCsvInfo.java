/*
 * Holds one answered exam question and renders it as a single comma-separated row through
 * getResult. Every string field starts as "", so getResult and getAnswerDurationInt can call
 * methods on them unless a setter stores null. getOptionList hands out the live list that
 * getResult later writes.
 */
package com.norbemex.wisdom.teaching.message.info;

import java.util.ArrayList;

public class HdictExamCsvInfo {

    private String uid = "";
    private String content = "";
    private boolean foldQuestion = false;
    private String score = "";
    private String questionAnswer = "";
    private String file = "";
    /**
     * getResult writes these after the eight fixed columns and pads them to six.
     */
    private ArrayList<String> optionList = new ArrayList<String>();
    private String specialKey = "";
    private String fillAnswer = "";
    private String answerDuration = "";

    public String getQuestionUid() {
        return uid;
    }

    public void setQuestionUid(String uid) {
        this.uid = uid;
    }

    public String getQuestionContent() {
        return content;
    }

    public void setQuestionContent(String content) {
        this.content = content;
    }

    public boolean getFoldQuestion() {
        return foldQuestion;
    }

    public void setFoldQuestion(boolean foldQuestion) {
        this.foldQuestion = foldQuestion;
    }

    public String getQuestionScore() {
        return score;
    }

    public void setQuestionScore(String score) {
        this.score = score;
    }

    public String getQuestionAnswer() {
        return questionAnswer;
    }

    public void setQuestionAnswer(String questionAnswer) {
        this.questionAnswer = questionAnswer;
    }

    public String getMediaFile() {
        return file;
    }

    public void setMediaFile(String file) {
        this.file = file;
    }

    public ArrayList<String> getOptionList() {
        return optionList;
    }

    public void addAnswerOption(String answerOption) {
        optionList.add(answerOption);
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    public String getFillAnswer() {
        return fillAnswer;
    }

    public void setFillAnswer(String fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    public String getAnswerDuration() {
        return answerDuration;
    }

    public void setAnswerDuration(String answerDuration) {
        this.answerDuration = answerDuration;
    }

    /**
     * Empty text gives 0 and "45" gives 45; text that is not an integer, such as "4.5", throws
     * NumberFormatException.
     */
    public int getAnswerDurationInt() {
        int ret = 0;
        if (!answerDuration.equals("")) {
            ret = Integer.parseInt(answerDuration);
        }
        return ret;
    }

    /**
     * Column order is uid, content, specialKey, fillAnswer, score, answerDuration, questionAnswer,
     * media file, then the options. Each ASCII comma in a value becomes the full-width "，", so a
     * value never adds a column when the row is split on ",".
     */
    public String getResult() {
        String retStr = "";
        retStr = retStr + getQuestionUid().replace(",", "，") + ",";
        retStr = retStr + getQuestionContent().replace(",", "，") + ",";
        retStr = retStr + getSpecialKey().replace(",", "，") + ",";
        retStr = retStr + getFillAnswer().replace(",", "，") + ",";
        retStr = retStr + getQuestionScore().replace(",", "，") + ",";
        retStr = retStr + getAnswerDuration().replace(",", "，") + ",";
        retStr = retStr + getQuestionAnswer().replace(",", "，") + ",";
        retStr = retStr + getMediaFile().replace(",", "，");
        // Each option gets its own leading comma, after the media file column.
        for (int i = 0; i < optionList.size(); i++) {
            retStr = retStr + "," + optionList.get(i).replace(",", "，");
        }

        // Pads up to six option columns: with 2 options it adds 4 commas, giving 13 commas and 14
        // fields. With 6 or more options no padding is added.
        for (int i = 6 - optionList.size(); i > 0; i--) {
            retStr = retStr + ",";
        }
        return retStr;
    }
}
