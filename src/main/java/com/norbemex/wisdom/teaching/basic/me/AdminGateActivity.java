/*
 * Shows the administrator's menu, a two-row list whose rows open the notice list and the
 * configuration screen. onCreate builds the row data, hands it to the list adapter and attaches an
 * item listener that maps a row's index to the activity it starts. Both the on-screen back button
 * and the system back key finish the activity. finish and onDestroy each remove it from the
 * ActivityUtil container it joins in onCreate.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.jxt.notice.NoticeList;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理员入口Activity
 */
public class AdminGateActivity extends Activity implements OnClickListener {

    private NorbemexListView lvAdmin;
    private NorbemexListViewAdapter adapterAdmin;
    private ArrayList<HashMap<String, Object>> adminItemList;
    private ImageButton btnBack;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);//添加Activity到Activity容器中
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_gate_activity);
		
		lvAdmin = (NorbemexListView) findViewById(R.id.lvAdminGate);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
		
		// Each row is a map with "text" as its label and "arrow" set to true; the order rows are
		// added here is the index the item listener switches on, so adding or reordering rows
		// means updating that switch.
		adminItemList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		hmItem.put("text", "通知");
		hmItem.put("arrow", true);
		adminItemList.add(hmItem);
		HashMap<String, Object> hmItem1 = new HashMap<String, Object>();
		hmItem1.put("text", "配置");
		hmItem1.put("arrow", true);
		adminItemList.add(hmItem1);
		
		adapterAdmin = new NorbemexListViewAdapter(this, null, adminItemList);
        lvAdmin.setAdapter(adapterAdmin);
        lvAdmin.setOnItemClickListener(new AdminOnItemClickListener());
	}

	/**点击事件的处理方法请在此方法内部添加*/
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
		    finish();
		    break;
		}
	}
	
	/**系统返回按钮按下事件处理方法请在此方法内部添加*/
	@Override
	public void onBackPressed() {
	    // This calls finish directly instead of the default back handling, so the system back key
	    // behaves exactly like btnBack.
	    finish();
	}

	/**此Activity被销毁事件处理方法请在此方法内部添加*/
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    ActivityUtil.getInstance().delActivity(this);
	}

	/**此Activity结束时事件处理方法请在此方法内部添加*/
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);//从Activity容器中删除此Activity
		super.finish();
	}

	private class AdminOnItemClickListener implements NorbemexListView.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position1, int position2, boolean divider) {
            Intent intent = null;
            // Only position2 is read: 0 opens NoticeList, 1 opens AdminConfigActivity, and any
            // other value starts nothing.
            switch(position2) {
            case 0:
                intent = new Intent(AdminGateActivity.this, NoticeList.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(AdminGateActivity.this, AdminConfigActivity.class);
                startActivity(intent);
                break;
            }
        }
        
    }
}
