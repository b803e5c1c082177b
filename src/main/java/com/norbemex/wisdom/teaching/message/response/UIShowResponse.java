package com.norbemex.wisdom.teaching.message.response;

import java.util.ArrayList;

/**
 * Screen data as CSV: general info, template attributes, and one or more template data blocks.
 */
public class UIShowResponse extends BaseResponse{
    
    /** 基本信息 CSV */
    private String generalCsv = "";
    
    /** 模板属性 CSV */
    private String templateAttrCsv = "";
    
    /** 模板数据 CSV */
    private ArrayList<String> templateDataCsvList = new ArrayList<String>();
    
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
        // Returns the live list, so callers can change it.
        return templateDataCsvList;
    }

    /**
     * <p>
     * 模板数据 CSV文字列List 追加
     * </p>
     */
    public void addTemplateDataCsv(String templateDataCsv) {
        // Blocks keep the order in which they were added.
        this.templateDataCsvList.add(templateDataCsv);
    }
}
