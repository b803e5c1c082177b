/*
 * Holds one exam question: its texts, fold flags, type, score, answer, media paths, choice options
 * and fill-in answers, and passes it between Android components as a Parcelable. Setters and
 * addAnswerOption fill the object, and writeToParcel flattens it. CREATOR.createFromParcel
 * rebuilds it by reading the same fields in the same order: four strings, two flags as ints, five
 * strings, the option list, the blank count and the answer array. Any field added to one side must
 * be added at the same position on the other, or every later read shifts.
 */
package com.norbemex.wisdom.teaching.message.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExamQuestionCsvInfo implements Parcelable {

    /**
     * Unlike the other strings, level starts as null, so getQuestionLevel returns null on a fresh
     * object until a setter or parcel fills it.
     */
    private String level = null;
    private String uid = "";
    private String content = "";
    private String parentContent = "";
    private boolean foldQuestion = false;
    private boolean foldParentQuestion = false;
    private String type = "";
    private String score = "";
    private String questionAnswer = "";
    private String file = "";
    private String parentFile = "";
    private ArrayList<String> optionList = new ArrayList<String>();

    //如果是填空题，则 count 空格数量
    private int count = 1;
    //如果是填空题，则 answerList 每一个空要填入的答案
    private String[] answerList = new String[]{"", "", "", "", "", "", "", "", "", ""};

    public String getQuestionLevel() {
        return level;
    }

    public void setQuestionLevel(String level) {
        this.level = level;
    }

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

    public String getParentContent() {
        return parentContent;
    }

    public void setParentContent(String parentContent) {
        this.parentContent = parentContent;
    }

    public boolean getFoldQuestion() {
        return foldQuestion;
    }

    public void setFoldQuestion(boolean foldQuestion) {
        this.foldQuestion = foldQuestion;
    }

    public boolean getFoldParentQuestion() {
        return foldParentQuestion;
    }

    public void setFoldParentQuestion(boolean foldParentQuestion) {
        this.foldParentQuestion = foldParentQuestion;
    }

    public String getQuestionType() {
        return type;
    }

    public void setQuestionType(String type) {
        this.type = type;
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

    public String getParentMediaFile() {
        return parentFile;
    }

    public void setParentMediaFile(String parentFile) {
        this.parentFile = parentFile;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes to it change this question and what
     * writeToParcel sends.
     */
    public ArrayList<String> getOptionList() {
        return optionList;
    }

    /**
     * Appends as given, keeping duplicates and empty strings; hasAnswerOption is what skips the
     * empty entries.
     */
    public void addAnswerOption(String answerOption) {
        optionList.add(answerOption);
    }

    public int getSpacesCount() {
        return this.count;
    }

    /**
     * Only stores the number; answerList keeps its ten slots whatever count is set to.
     */
    public void setSpacesCount(int count) {
        this.count = count;
    }

    /**
     * Returns the live ten-slot array, so writes through it show up here and in the parcel.
     */
    public String[] getAnswerList() {
        return answerList;
    }

    /**
     * pos indexes the fixed ten-slot array, so valid positions are 0 to 9 regardless of count; pos
     * 10 throws ArrayIndexOutOfBoundsException.
     */
    public void updatetAnswerList(String text, int pos) {
        answerList[pos] = text;
    }

    /**
     * Scans options in order and stops at the first non-empty one: ["", "B"] returns true at i =
     * 1, while an empty list or all "" entries return false. A null option throws
     * NullPointerException on equals.
     */
    public boolean hasAnswerOption() {
        boolean ret = false;
        for (int i = 0; i < optionList.size(); i++) {
            if (!optionList.get(i).equals("")) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings, ints, a list and a string array, none of them
        // file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(level);
        dest.writeString(uid);
        dest.writeString(content);
        dest.writeString(parentContent);
        // Booleans go out as 1 or 0; the reader treats exactly 1 as true.
        if (foldQuestion == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        if (foldParentQuestion == true) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeString(type);
        dest.writeString(score);
        dest.writeString(questionAnswer);
        dest.writeString(file);
        // parentFile follows file on both sides.
        dest.writeString(parentFile);
        // The list is written after the eleven strings and two ints; createFromParcel reads it
        // back at the same point.
        dest.writeList(optionList);

        // count and the answer array come last, matching the final two reads in createFromParcel.
        dest.writeInt(count);
        dest.writeStringArray(answerList);
    }

    /**
     * Android finds this creator through the static field named CREATOR when it rebuilds the
     * object.
     */
    public static final Parcelable.Creator<ExamQuestionCsvInfo> CREATOR = new Parcelable.Creator<ExamQuestionCsvInfo>() {
        @Override
        public ExamQuestionCsvInfo createFromParcel(Parcel source) {
            // Starts from default fields, then overwrites each one in written order.
            ExamQuestionCsvInfo info = new ExamQuestionCsvInfo();
            info.level = source.readString();
            info.uid = source.readString();
            info.content = source.readString();
            info.parentContent = source.readString();
            info.foldQuestion = source.readInt() == 1;
            info.foldParentQuestion = source.readInt() == 1;
            info.type = source.readString();
            info.score = source.readString();
            info.questionAnswer = source.readString();
            info.file = source.readString();
            info.parentFile = source.readString();
            // readList appends into the fresh object's empty list, so the result holds exactly the
            // written options.
            source.readList(info.optionList, ExamQuestionCsvInfo.class.getClassLoader());

            info.count = source.readInt();
            // Fills the existing ten-slot array in place, so the parcel must carry an array of
            // that same length.
            source.readStringArray(info.answerList);
            return info;
        }

        @Override
        public ExamQuestionCsvInfo[] newArray(int size) {
            // Elements are null until the caller fills them.
            return new ExamQuestionCsvInfo[size];
        }
    };
}
