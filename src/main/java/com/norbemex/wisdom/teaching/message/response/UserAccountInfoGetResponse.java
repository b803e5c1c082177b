/*
 * Holds account amounts: an int current and an int currentDiamond, each paired with a String valid
 * value, plus a yp_type string.
 */
package com.norbemex.wisdom.teaching.message.response;

public class UserAccountInfoGetResponse extends BaseResponse {
	
	/**
	 * 当前的玲币
	 */
	private int current = 0;
	
	/**
	 * 当前可兑换的 UP.
	 */
	private String currentValidYP = "";
	
	/**
	 * Read and written through getCurrentDiamond and setCurrentDiamond, and 0 until set.
	 */
	private int currentDiamond = 0;
	
	/**
	 * 当前可兑换的 冰钻.
	 */
	private String currentDiaValidYP = "";

	
	/**
	 * 代金码类型
	 */
	private String yp_type = "";

	/**
	 * The valid amounts are Strings while current and currentDiamond are ints. Comparing them
	 * needs a parse, and Integer.parseInt throws on empty or non-numeric text.
	 */
	public String getCurrentValidYP() {
		return currentValidYP;
	}

	public void setCurrentValidYP(String currentValidYP) {
		this.currentValidYP = currentValidYP;
	}


	public int getCurrentYP() {
		return current;
	}

	public void setCurrentYP(int current) {
		this.current = current;
	}

	public int getCurrentDiamond() {
		return currentDiamond;
	}

	public void setCurrentDiamond(int currentDiamond) {
		this.currentDiamond = currentDiamond;
	}

	public String getCurrentDiaValidYP() {
		return currentDiaValidYP;
	}

	public void setCurrentDiaValidYP(String currentDiaValidYP) {
		this.currentDiaValidYP = currentDiaValidYP;
	}

	public String getYp_type() {
		return yp_type;
	}

	public void setYp_type(String yp_type) {
		this.yp_type = yp_type;
	}

}
