/*
 * Holds one entry of attendance history: its time, three counters, edit flag, uid, image URL and a
 * cmd, action and action_parameter triple. The fields are public strings with no initializer, so
 * they are null until set. Each counter is stored as text and has an int getter that parses it,
 * treating empty text as zero.
 */
package com.norbemex.wisdom.teaching.message.info;

public class RollcHistoryCsvInfo {

    public String rollc_time;
    public String late_cnt;
    public String equit_cnt;
    public String miss_cnt;
    /**
     * can_edit stays text; no method here interprets it.
     */
    public String can_edit;
    public String rollc_uid;
    public String img_url;
    public String cmd;
    public String action;
    public String action_parameter;

    public String getRollc_time() {
        return rollc_time;
    }

    public void setRollc_time(String rollc_time) {
        this.rollc_time = rollc_time;
    }

    public String getLate_cnt() {
        return late_cnt;
    }

    /**
     * "" gives 0 and "3" gives 3. Non-numeric text throws NumberFormatException, and a null
     * late_cnt throws NullPointerException on equals.
     */
    public int getLateCnt() {
        int num = 0;
        if (!late_cnt.equals("")) {
            num = Integer.parseInt(late_cnt);
        }

        return num;
    }

    public void setLate_cnt(String late_cnt) {
        this.late_cnt = late_cnt;
    }

    public String getEquit_cnt() {
        return equit_cnt;
    }

    public void setEquit_cnt(String equit_cnt) {
        this.equit_cnt = equit_cnt;
    }

    /**
     * Same parsing as getLateCnt, applied to equit_cnt.
     */
    public int getEquitCnt() {
        int num = 0;
        if (!equit_cnt.equals("")) {
            num = Integer.parseInt(equit_cnt);
        }

        return num;
    }

    public String getMiss_cnt() {
        return miss_cnt;
    }

    public void setMiss_cnt(String miss_cnt) {
        this.miss_cnt = miss_cnt;
    }

    /**
     * Same parsing as getLateCnt, applied to miss_cnt.
     */
    public int getMissCnt() {
        int num = 0;
        if (!miss_cnt.equals("")) {
            num = Integer.parseInt(miss_cnt);
        }

        return num;
    }

    public String getCan_edit() {
        return can_edit;
    }

    public void setCan_edit(String can_edit) {
        this.can_edit = can_edit;
    }

    public String getRollc_uid() {
        return rollc_uid;
    }

    public void setRollc_uid(String rollc_uid) {
        this.rollc_uid = rollc_uid;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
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
