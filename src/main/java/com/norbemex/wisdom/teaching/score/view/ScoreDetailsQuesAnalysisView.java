package com.norbemex.wisdom.teaching.score.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 描    述:成绩详情 小题分析 控件
 */
public class ScoreDetailsQuesAnalysisView extends NorbemexBaseWidget {

    /** 标题*/
    private TextView txtTitle;
    /** 副标题*/
    private TextView txtSubTitle;
    /**描述文本*/
    private TextView txtDescText;
    
    /**父视图*/
    View retView;
    
    /**
     * The text views exist only after getView, so the setters must be called after it.
     */
    public ScoreDetailsQuesAnalysisView(Activity activity) {
        super(activity);
    }
    
    /**
     * 描    述：设置 标题
     * 方 法 名：setTitle
     * 参    数：@param title
     * 返 回 值：void
     */
    public void setTitle(String title){
        // The title is parsed as HTML, so markup in the string is rendered, not shown as text. A
        // null string throws here.
        txtTitle.setText(Html.fromHtml(title));
    }
    
    /**
     * 描    述：设置 副标题 
     * 方 法 名：setSubTitle
     * 参    数：@param subTitle
     * 返 回 值：void
     */
    public void setSubTitle(String subTitle){
        txtSubTitle.setText(Html.fromHtml(subTitle));
    }
    
    /**
     * 描    述：设置 描述文本
     * 方 法 名：setDescText
     * 参    数：@param descText
     * 返 回 值：void
     */
    public void setDescText(String descText){
        txtDescText.setText(Html.fromHtml(descText));
    }
    
    @Override
    public View getView(){
        retView = activity.getLayoutInflater().inflate(R.layout.score_details_small_questions_view, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 15 dp of space goes above and below, converted to pixels for this screen's density.
        lp.setMargins(0, NorbemexAppUtil.dpTopx(activity, 15.0F), 0, NorbemexAppUtil.dpTopx(activity, 15.0F));
        
        retView.setLayoutParams(lp);
 
        // 获得标题及描述文本控件
        txtTitle = (TextView)retView.findViewById(R.id.txtTitle);
        txtSubTitle = (TextView)retView.findViewById(R.id.txtSubTitle);
        txtDescText = (TextView)retView.findViewById(R.id.txtDescText);
        return retView;
    }
    
    /**
     * This returns null until getView has run.
     */
    public View getRetView(){
        return retView;
    }
    
}
