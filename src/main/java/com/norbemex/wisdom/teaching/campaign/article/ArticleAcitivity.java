/*
 * Runs the article campaign screen: a title bar with a search box, a banner area, and two tabs
 * that swap a vote list and an examine list in one fragment container. onCreate wires the views,
 * the banner downloader and the filter chooser, then adds the vote fragment. That fragment hands
 * its template back through loadTemplateFinish, which sets the title, the banner and whether the
 * tab bar appears. Tab clicks go through switchContent, with nowFragment tracking the fragment on
 * screen. Regaining window focus reloads both lists when the detail screen's flag asks for it.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.weike.WeiKeChoiceArea;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloaderNew;

public class ArticleAcitivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout ll_search;
	private LinearLayout ll_title;
	private RelativeLayout rl_index;
	
	private ImageView btnSearch;
	private ImageView iv_back;
	private EditText article_search;

	private TextView tv_activity_title;
	private LinearLayout ll_tag_title;
	private TextView tv_tag_vote;
	private TextView tv_tag_examine;
	private LinearLayout ll_condition;
	private TextView tv_condition;

	private FragmentManager fm;
	/**
	 * Fragment now on screen; switchContent hides it before showing another, so it must be
	 * reassigned after every switch.
	 */
	private Fragment nowFragment;
	private ArticleVoteFragment articleVoteFragment;
	private ArticleExamineFragment articleExamineFragment;

	/**
	 * Filter chooser; its callbacks store the three picked texts below and, on confirm, join them
	 * into tv_condition.
	 */
	WeiKeChoiceArea choiceArea;

	String weikeVoteAreaText;
	String subjectText;  //科目等
	String regionText;

	/**
	 * Fragment tags indexed by the int passed to switchContent: 0 for the vote list, 1 for the
	 * examine list.
	 */
	private String[] tags = {"vote", "examine"};
	
	/**
	 * Records which layout was last applied; it starts false, so onCreate applies the
	 * non-headmaster layout before any template arrives.
	 */
	private boolean isHeadmaster = false;
	/**
	 * Starts true, which keeps the condition row invisible and removes the tag bar in the
	 * non-headmaster layout.
	 */
	private boolean isCloseTag = true;
	
	/**
	 * Loads the banner; its listeners fall back to the bundled banner when the file can't be
	 * turned into an image or the download fails.
	 */
	private NorbemexFileDownloaderNew imageDownloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: the vote fragment is an anonymous class, which the
		// fragment manager cannot re-create, and setDefaultFragment below adds a new one anyway.
		super.onCreate(null);
		context = this;

		// With translucent bars the content draws under the status bar, which is why
		// onWindowFocusChanged pushes the title bar down by the bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
		
		setContentView(R.layout.campaign_article_activity);
		
		fm = getFragmentManager();
		
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		rl_index = (RelativeLayout) findViewById(R.id.rl_index);
		
		article_search = (EditText) findViewById(R.id.article_search);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_condition = (TextView) findViewById(R.id.tv_condition);
		
		btnSearch.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		article_search.clearFocus();
		article_search.setSelected(false);
		
		// The keyboard action searches the vote list only; returning false leaves the action's
		// default handling in place.
		article_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(articleVoteFragment!=null){
					articleVoteFragment.loadData(article_search.getText().toString());
				}
				return false;
			}
		});
		
		ll_tag_title = (LinearLayout) findViewById(R.id.ll_tag_title);
		tv_tag_vote = (TextView) findViewById(R.id.tv_tag_vote);
		tv_tag_examine = (TextView) findViewById(R.id.tv_tag_examine);
		ll_condition = (LinearLayout) findViewById(R.id.ll_condition);

		tv_tag_vote.setOnClickListener(this);
		tv_tag_examine.setOnClickListener(this);
		ll_condition.setOnClickListener(this);

		// The vote tab starts highlighted because the vote fragment is the one added first.
		tv_tag_vote.setBackgroundResource(R.drawable.campaign_article_tag_bg);
		tv_tag_vote.setTextColor(Color.parseColor("#ffffff"));
		
		//暂时隐藏
		if(isCloseTag){
			ll_condition.setVisibility(LinearLayout.INVISIBLE);
		}
		
		imageDownloader = new NorbemexFileDownloaderNew(context);
		imageDownloader.setOnDownloadCompleteListener(new NorbemexFileDownloaderNew.OnDownloadCompleteListener() {

			@Override
			public void onDownloadComplete(String url, String path) {
				
				Drawable drawable = imageDownloader.getDrawableByPath(url, path);
				if(drawable != null) {
					rl_index.setBackgroundDrawable(drawable);
				}else {
					rl_index.setBackgroundResource(R.drawable.campaign_article_banner);
				}
			}
		});
		imageDownloader.setOnDownloadFailedListener(new NorbemexFileDownloaderNew.OnDownloadFailedListener() {

			@Override
			public void onDownloadFailed(String url) {
				rl_index.setBackgroundResource(R.drawable.campaign_article_banner);
			}
		});
		
		choiceArea = new WeiKeChoiceArea(ArticleAcitivity.this);
		choiceArea.setWeiKeTextSelectedListener(new WeiKeChoiceArea.OnWeiKeTextSelectedListener() {
			
			@Override
			public void onVoteAreaTextSelected(String name) {
				weikeVoteAreaText = name;
			}
			
			@Override
			public void onVoteAreaTextIdSelected(String id) {
			}
			
			@Override
			public void onSubjectTextSelected(String subject) {
				subjectText = subject;
			}
			
			@Override
			public void onRegionTextSelected(String region) {
				regionText = region;
			}
			
			@Override
			public void onConfirmButtonOnClicked() {
				// An item never picked shows as the text null, e.g. area A and subject B with no
				// region give A/B/null.
				tv_condition.setText(weikeVoteAreaText+"/"+subjectText+"/"+regionText);
			}

		});
		
		setDefaultFragment();
		
		// isHeadmaster is still false here, so the non-headmaster layout is applied; a template
		// can switch it later.
		if(isHeadmaster){
			isHeadmaster();
		}else{
			isNotHeadmaster();
		}
		
		
	}
	
	@SuppressLint("NewApi")
	private void setDefaultFragment() {
		// Anonymous subclass so the fragment's template callback reaches loadTemplateFinish.
		articleVoteFragment = new ArticleVoteFragment(){
			@Override
			public void loadTemplate(ArticleVoteFragment.LoadDataTask.TemplateInfo templateInfo) {
				loadTemplateFinish(templateInfo);
			}
		};
		nowFragment = articleVoteFragment;
		// from and to are the same fragment here, so switchContent adds it under tag vote without
		// hiding anything.
		switchContent(articleVoteFragment, nowFragment, 0);
	}
	
	/**
	 * Takes the template reported by the vote fragment. getDrawable gives an image for the icon
	 * URL or null, and null falls back to the bundled banner.
	 */
	public void loadTemplateFinish(ArticleVoteFragment.LoadDataTask.TemplateInfo templateInfo){
		tv_activity_title.setText(templateInfo.getTitle());
		
		Drawable drawable = imageDownloader.getDrawable(templateInfo.getIcon());
		if(drawable != null) {
			rl_index.setBackgroundDrawable(drawable);
		}else {
			rl_index.setBackgroundResource(R.drawable.campaign_article_banner);
		}
		
		// Only the exact values N and Y change the layout; any other value keeps the current one.
		if(templateInfo.getIsHeadmaster().equals("N")){
			isNotHeadmaster();
		}else if(templateInfo.getIsHeadmaster().equals("Y")){
			isHeadmaster();
		}
		
	}
	
	/**
	 * Hides both tabs, left-aligns the condition row with a 10 dp margin, and removes the tag bar
	 * while isCloseTag holds.
	 */
	private void isNotHeadmaster(){
		tv_tag_vote.setVisibility(TextView.GONE);
		tv_tag_examine.setVisibility(TextView.GONE);
		ll_condition.setGravity(Gravity.LEFT);
		if(isCloseTag){
			ll_tag_title.setVisibility(LinearLayout.GONE);
		}
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) ll_condition.getLayoutParams();
		if(lParams != null){
			lParams.leftMargin = Tools.dpToPx(10);
		}
		isHeadmaster = false;
	}
	
	/**
	 * Shows both tabs and the tag bar and centres the condition row with no left margin.
	 */
	private void isHeadmaster(){
		tv_tag_vote.setVisibility(TextView.VISIBLE);
		tv_tag_examine.setVisibility(TextView.VISIBLE);
		ll_tag_title.setVisibility(LinearLayout.VISIBLE);
		ll_condition.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) ll_condition.getLayoutParams();
		if(lParams != null){
			lParams.leftMargin = Tools.dpToPx(0);
		}
		
		//暂时隐藏
		if(isCloseTag){
			ll_condition.setVisibility(LinearLayout.INVISIBLE);
		}
		isHeadmaster = true;
	}
	
	/**
	 * Shows to in the mainFragment container, committing one transaction per call. A fragment not
	 * yet added is added under tags[i], hiding from unless from and to are the same object. An
	 * added fragment is shown while from is hidden. i must be 0 or 1.
	 */
	@SuppressLint("NewApi")
	public void switchContent(Fragment from, Fragment to, int i) {
		
		FragmentTransaction transaction = fm.beginTransaction();
		if (!to.isAdded()) { // 先判断是否被add过
			//隐藏当前的fragment，add下一个到Activity中
			if (from == to) {
				//没有fragment的时候直接添加不hide隐藏
				transaction.add(R.id.mainFragment, to, tags[i]).commit();
			}else{
				transaction.hide(from).add(R.id.mainFragment, to, tags[i]).commit();
			}	
		} else {
			//隐藏当前的fragment，显示下一个
			transaction.hide(from).show(to).commit();
		}
	}
	
	/**
	 * On every focus gain the title bar is moved below the status bar. When
	 * ArticeDetailActivity.bRef is set, both lists reload with the current search text.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
			if(rParams!=null){
				int barHeight = getBarHeight();
				// If the status bar dimension isn't found, getBarHeight yields -1 and the margin
				// becomes -1 pixel.
				rParams.topMargin = barHeight;
			}	
			if (ArticeDetailActivity.bRef) {
				if(articleVoteFragment!=null){
					articleVoteFragment.loadData(article_search.getText().toString());
				}				
				if(articleExamineFragment!=null){
					articleExamineFragment.loadData(article_search.getText().toString());
				}
			}	
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Looks up the system status_bar_height dimension by name and returns it in pixels, or -1 when
	 * no resource id is found.
	 */
	private int getBarHeight(){
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Like the keyboard action, this reloads only the vote list with the entered text.
		case R.id.btnSearch:
			if(articleVoteFragment!=null){
				articleVoteFragment.loadData(article_search.getText().toString());
			}
			break;
		// Highlights the vote tab, greys the examine tab, shows the search row, re-creates the
		// vote fragment if it is null and switches to it.
		case R.id.tv_tag_vote:
			tv_tag_vote.setBackgroundResource(R.drawable.campaign_article_tag_bg);
			tv_tag_examine.setBackgroundColor(Color.parseColor("#f8f8f8"));
			tv_tag_examine.setTextColor(Color.parseColor("#8c8c8c"));
			tv_tag_vote.setTextColor(Color.parseColor("#ffffff"));
			if(!isCloseTag){
				ll_condition.setVisibility(LinearLayout.VISIBLE);
			}	
			ll_search.setVisibility(LinearLayout.VISIBLE);
			if(articleVoteFragment==null){
				articleVoteFragment = new ArticleVoteFragment(){
					@Override
					public void loadTemplate(ArticleVoteFragment.LoadDataTask.TemplateInfo templateInfo) {
						loadTemplateFinish(templateInfo);
					}
				};
			}
			// switchContent must run before nowFragment is reassigned, since it hides the old one;
			// clicking the tab already shown hides and shows the same fragment.
			switchContent(nowFragment, articleVoteFragment, 0);
			nowFragment = articleVoteFragment;
			break;
		// The search and condition rows are hidden here because searching only drives the vote
		// list; the examine fragment is created on first use.
		case R.id.tv_tag_examine:
			tv_tag_examine.setBackgroundResource(R.drawable.campaign_article_tag_bg);
			tv_tag_vote.setBackgroundColor(Color.parseColor("#f8f8f8"));
			tv_tag_vote.setTextColor(Color.parseColor("#8c8c8c"));
			tv_tag_examine.setTextColor(Color.parseColor("#ffffff"));
			ll_condition.setVisibility(LinearLayout.INVISIBLE);
			ll_search.setVisibility(LinearLayout.INVISIBLE);
			if(articleExamineFragment==null){
				articleExamineFragment = new ArticleExamineFragment();	
			}
			switchContent(nowFragment, articleExamineFragment, 1);
			nowFragment = articleExamineFragment;
			break;
		case R.id.ll_condition:
			switchCondition();
			break;
		default:
			break;
		}
	}
	
	//选择条件
	private void switchCondition() {
		// Selections come back through the listener set in onCreate.
		choiceArea.startLoadData();
	}
}
