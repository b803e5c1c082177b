/*
 * Holds one student's roll-call row and converts its result between codes and labels.
 * getRollc_result turns a stored code into a Chinese label, while getResult turns a stored label
 * back into a code and returns it as a "uid,code" pair. The class also collects answer option
 * strings in a list.
 */
package com.norbemex.wisdom.teaching.score.info;

import java.util.ArrayList;

public class RollcDetailCsvInfo {
	public String name_simplicity;
	public String user_account_uid;
	public String user_name;
	public String user_head_icon;
	public String stu_code;
	public String rollc_result;
	/**
	 * The list is created for each instance and returned directly by getOptionList, so changes
	 * made through that reference affect this object.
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

	public String getRollc_result() {
		// rollc_result must be set first, because equals is called on it; "" maps to 出勤, "late" to
		// 迟到, and an unknown code such as "x" comes back unchanged.
		if(rollc_result.equals("")){
			return "出勤";
		}else if(rollc_result.equals("late")){
			return "迟到";
		}else if(rollc_result.equals("miss")){
			return "缺勤";
		}else if(rollc_result.equals("equit")){
			return "早退";
		}else{
			return rollc_result;
		}
		
	}

	public void setRollc_result(String rollc_result) {
		this.rollc_result = rollc_result;
	}

	public ArrayList<String> getOptionList() {
		return optionList;
	}

	public void addAnswerOption(String option) {
		optionList.add(option);
	}

	public String getResult() {
		String result ;
		
		// Here the stored value is compared with labels, not codes: with rollc_result "迟到" and uid
		// "u1" the result is "u1,late", while a stored "late" or "" falls through to "what".
		if(rollc_result.equals("迟到")){
			result = "late";
		}else if(rollc_result.equals("缺勤")){
			result = "miss";
		}else if(rollc_result.equals("早退")){
			result = "equit";
		}else{
			result = "what";
		}
		
		String retStr = user_account_uid+","+result;
		return retStr;
	}

}
