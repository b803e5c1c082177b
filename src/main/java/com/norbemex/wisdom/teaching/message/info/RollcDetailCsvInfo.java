/*
 * Holds one student's attendance detail and converts between a stored code and Chinese labels. The
 * string fields are public and have no initializer, so they are null until set directly or by a
 * setter. getRollc_result turns a code into a label for display, while getResult turns a label
 * back into a code and builds a "uid,code" row.
 */
package com.norbemex.wisdom.teaching.message.info;

import java.util.ArrayList;

public class RollcDetailCsvInfo {

    public String name_simplicity;
    public String user_account_uid;
    public String user_name;
    public String user_head_icon;
    public String stu_code;
    public String rollc_result;
    /**
     * Options added here are not part of the row getResult builds.
     */
    private ArrayList<String> optionList = new ArrayList<String>();

    public String getName_simplicity() {
        return name_simplicity;
    }

    public void setName_simplicity(String name_simplicity) {
        this.name_simplicity = name_simplicity;
    }

    public String getUser_account_uid() {
        return user_account_uid;
    }

    public void setUser_account_uid(String user_account_uid) {
        this.user_account_uid = user_account_uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_head_icon() {
        return user_head_icon;
    }

    public void setUser_head_icon(String user_head_icon) {
        this.user_head_icon = user_head_icon;
    }

    public String getStu_code() {
        return stu_code;
    }

    public void setStu_code(String stu_code) {
        this.stu_code = stu_code;
    }

    /**
     * Maps "" to 出勤 (present), "late" to 迟到, "miss" to 缺勤 and "equit" to 早退, and returns any other
     * value unchanged. A null rollc_result throws NullPointerException on equals.
     */
    public String getRollc_result() {
        String result = rollc_result;

        if (rollc_result.equals("")) {
            result = "出勤";
        } else if (rollc_result.equals("late")) {
            result = "迟到";
        } else if (rollc_result.equals("miss")) {
            result = "缺勤";
        } else if (rollc_result.equals("equit")) {
            result = "早退";
        }

        return result;
    }

    public void setRollc_result(String rollc_result) {
        this.rollc_result = rollc_result;
    }

    public ArrayList<String> getOptionList() {
        return optionList;
    }

    public void addAnswerOption(String answerOption) {
        optionList.add(answerOption);
    }

    /**
     * Reads rollc_result as a Chinese label, not a code: with uid "u1" and rollc_result "迟到" the
     * row is "u1,late". A stored code such as "late", or the label 出勤, falls through to "what".
     */
    public String getResult() {
        String result = "";

        if (rollc_result.equals("迟到")) {
            result = "late";
        } else if (rollc_result.equals("缺勤")) {
            result = "miss";
        } else if (rollc_result.equals("早退")) {
            result = "equit";
        } else {
            result = "what";
        }

        String retStr = "";
        // String concatenation writes a null uid as the text "null".
        retStr = retStr + user_account_uid + "," +
                result;

        return retStr;
    }

}
