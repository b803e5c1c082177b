package com.norbemex.wisdom.teaching.message.response;

import java.util.ArrayList;

/**
 * Same CSV layout as UIShowResponse, plus two single CSV strings.
 */
public class TemplateDataCsvResponse extends BaseResponse {
    /** 基本信息 CSV */
    private String generalCsv = "";
    
    /** 模板属性 CSV */
    private String templateAttrCsv = "";
    
    /** 模板数据 CSV */
    private ArrayList<String> templateDataCsvList = new ArrayList<String>();

	/**
	 * These two fields are package-private and are separate from the list. Nothing here syncs them
	 * with the list.
	 */
	String templateDataCsv2="";
	String templateDataCsv1 = "";
    
    /**
     * <p>
     * 基本信息 CSV文字列 取得
     * </p>
     * 
     * @return
     */
    public String getGeneralCsv() {
        return generalCsv;
    }
    
    /**
     * <p>
     * 基本信息 CSV文字列 设置
     * </p>
     */
    public void setGeneralCsv(String generalCsv) {
        this.generalCsv = generalCsv;
    }
    
    /**
     * <p>
     * 模板属性 CSV文字列 取得
     * </p>
     * 
     * @return
     */
    public String getTemplateAttrCsv() {
        return templateAttrCsv;
    }
    
    /**
     * <p>
     * 模板属性 CSV文字列 设置
     * </p>
     */
    public void setTemplateAttrCsv(String templateAttrCsv) {
        this.templateAttrCsv = templateAttrCsv;
    }
    
    /**
     * <p>
     * 模板数据 CSV文字列List 取得
     * </p>
     * 
     * @return
     */
    public ArrayList<String> getTemplateDataCsvList() {
        // Returns the live list, not a copy. Changes made by the caller affect this response.
        return templateDataCsvList;
    }

    /**
     * <p>
     * 模板数据 CSV文字列List 追加
     * </p>
     */
    public void addTemplateDataCsv(String templateDataCsv) {
        // Items are appended in arrival order, and null or duplicate items are accepted.
        this.templateDataCsvList.add(templateDataCsv);
    }

	public String getTemplateDataCsv2() {
		return templateDataCsv2;
	}

	public void setTemplateDataCsv2(String templateDataCsv2) {
		this.templateDataCsv2 = templateDataCsv2;
	}

	public String getTemplateDataCsv1() {
		return templateDataCsv1;
	}

	public void setTemplateDataCsv1(String templateDataCsv1) {
		this.templateDataCsv1 = templateDataCsv1;
	}


}
