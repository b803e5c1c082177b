/*
 * Base for UI-show tasks that tie the screen's title bar to the task's lifecycle. The constructor
 * finds the title text and refresh button inside the activity's title_template view. A template
 * attribute keyed "标题" sets the title text. onPreExecute disables the refresh button and runs a
 * loading animation on it, and onPostExecute stops that animation and restores the button.
 */
package com.norbemex.wisdom.teaching.score.tools;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;

/**
 * 功能描述：UIShow Task 界面显示的异步任务处理类
 */
public abstract class AppUIShowTask extends NorbemexUIShowTask {

	/**
	 * 所属界面
	 */
	private Activity activity;
	
	/**
	 * 标题文本控件
	 */
    TextView txtTitle;
    
    /**
     * 刷新按钮控件
     */
    ImageButton btnRefresh;
    
    /**
     * 刷新加载动画
     */
    private AnimationDrawable adLoading;
    
	/**
	 * 构造函数,用来初始化变量
	 * @param activity 界面
	 * @param request UIShow交易请求信息
	 */
	public AppUIShowTask(Activity activity, UIShowRequest request) {
		super(activity, request);
		this.activity = activity;
		// initView reads the activity field, so it must run after that field is set. The
		// activity's layout must already contain title_template, otherwise findViewById returns
		// null and the next lookup throws.
		initView();
	}
	
    /**
     * 功能描述：初始化控件
     */
    private void initView() {
    	View titleTemplate = activity.findViewById(R.id.title_template);
    	txtTitle = (TextView)titleTemplate.findViewById(R.id.txtTitle);
    	btnRefresh = (ImageButton)titleTemplate.findViewById(R.id.btnRefresh);
    }
	
	/**
	 * 功能描述：加载模板属性CSV信息,并初始化模板控件
	 * @param info 模板属性CSV信息
	 */
	@Override
	public void loadTemplateAttrInfo(TemplateAttrCsvInfo info) {
		//标题
		if(info.getKey().equals("标题") && txtTitle != null) {
			// Only the "标题" key touches the title; every attribute, including this one, is still
			// passed on to the parent.
			txtTitle.setText(info.getValue());
		}
		super.loadTemplateAttrInfo(info);
	}
	
	/**
	 * 进入程序处理方法
	 */
	@Override
	protected void onPreExecute() {
		if (!isCancelled() && btnRefresh != null) {
			btnRefresh.setEnabled(false);
			btnRefresh.setBackgroundResource(R.anim.app_refresh_load_anim);
			btnRefresh.setImageDrawable(null);
			// The background was just set from the animation resource, so that resource must
			// inflate to an AnimationDrawable or this cast fails. Keeping the drawable in
			// adLoading is how onPostExecute knows the animation was started.
			adLoading = (AnimationDrawable)btnRefresh.getBackground();
			adLoading.start();
		}
		super.onPreExecute();
	}

	/**
	 * 功能描述：任务执行完成处理方法，在UI线程中被执行
	 * @param result true执行成功，false执行失败
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// adLoading is non-null only when onPreExecute started the animation, so a task cancelled
		// before then leaves the button as it was.
		if (adLoading != null) {
			adLoading.stop();
			adLoading = null;
			if (btnRefresh != null) {
				btnRefresh.setBackgroundResource(R.drawable.app_title_refresh_selector);
				btnRefresh.setImageDrawable(activity.getResources().getDrawable(R.drawable.app_title_refresh_icon));
				btnRefresh.setEnabled(true);
			}
		}
	}
}
