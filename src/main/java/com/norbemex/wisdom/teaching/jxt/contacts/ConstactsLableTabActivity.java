/*
 * Shows a two-tab contacts screen in which each tab runs ContactsActivity with a different
 * user_role query passed as intent extras. onCreate fills activityList, and only then builds the
 * tabs, because the tab loop runs once per entry. Each tab's indicator view carries its tag from
 * tagArray. onClick uses that tag to select the tab, and the back button's "btnBack" tag to close
 * the screen.
 */
package com.norbemex.wisdom.teaching.jxt.contacts;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;

import java.util.ArrayList;

public class ConstactsLableTabActivity extends TabActivity  implements View.OnClickListener {
	private ImageButton btnBack;
	
	/**
	 * Entry i names tab i and tags its indicator view, and onClick compares against these exact
	 * strings, so the two must stay identical.
	 */
	private String[] tagArray = {"teacherContact", "studentCotact"};
	private String[] textArray = {"教师", "学生"};
	
	private LayoutInflater layoutInflater;  
	private TabHost tabHost;
	
	/**
	 * Each entry yields one tab, and tagArray and textArray are read at the same index, so they
	 * need at least as many entries.
	 */
	private ArrayList<Class> activityList = new ArrayList<Class>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contacts_tabhost_activity);
        
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setTag("btnBack");
        btnBack.setOnClickListener(this);
        //初始化数据
        activityList.add(ContactsActivity.class);
        activityList.add(ContactsActivity.class);
        
        layoutInflater = LayoutInflater.from(this);
        this.tabHost = (TabHost)findViewById(android.R.id.tabhost);
        this.loadTabItemView();
        
    }
	
	private void loadTabItemView()
	{
		for(int i = 0; i < this.activityList.size(); i++)
    	{
    		TabHost.TabSpec tabSpec =  this.tabHost.newTabSpec(this.tagArray[i]).setIndicator(this.getTabItemView(i));
    		
    		Intent intent =  new Intent(this, this.activityList.get(i));
    		intent.putExtra("cmd", "ui_show");
    		intent.putExtra("action", "chat_addr_book_query");
    		
    		// Tab 0, labelled with the first text, queries user_role=teacher, and tab 1, labelled
    		// with the second text, queries user_role=parent.
    		if(i == 0)
    		{
    			intent.putExtra("parameter", "user_role=teacher");
    		}
    		else if(i == 1)
    		{
    			intent.putExtra("parameter", "user_role=parent");
    		}
    		
    		tabSpec.setContent(intent);
    		// Once added, the tab's indicator is child i of the tab widget, and its click listener
    		// is set to this activity, so onClick must switch tabs itself.
    		this.tabHost.addTab(tabSpec);
    		//加载事件
    		tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
    	}
		//设置默认tab
    	tabHost.setCurrentTab(0);
	}
	
	
	
	private View getTabItemView(int i)
    {
    	View contactsTabbar_item = layoutInflater.inflate(R.layout.contact_tabbar_item, null);  
    	//文字
    	TextView txtItem = (TextView)contactsTabbar_item.findViewById(R.id.txtItem);
    	txtItem.setText(this.textArray[i]);
    	txtItem.setTextSize(20);
    	//设置TAG
    	contactsTabbar_item.setTag(this.tagArray[i]);
    	
    	return contactsTabbar_item;
    }

	
	@Override
	public void onClick(View v) 
	{
		// "btnBack" matches no tab tag, so the back button passes this check, matches neither
		// branch, and reaches the finish check below.
		if(!tabHost.getCurrentTabTag().equals(v.getTag().toString()))
		{
			if(v.getTag().equals("teacherContact"))
	    	{
				tabHost.setCurrentTabByTag(v.getTag().toString());
	    	}
	    	else if(v.getTag().equals("studentCotact"))
	    	{
	    		tabHost.setCurrentTabByTag(v.getTag().toString());
	    	}
		}
		
		if(v.getTag().equals("btnBack"))
    	{
    		finish();
    	}
	}

}
