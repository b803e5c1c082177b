/*
 * Shows a fixed notice screen. On create it registers itself with the shared activity stack,
 * inflates the layout and fills the description view with numbered notice text, with the app name
 * from DeviceUtil inserted. The text is HTML so that its <br/> tags give line breaks. Both the
 * back button and the system back key finish the screen, and it leaves the stack on finish or
 * destroy.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;

public class NoticeActivity extends Activity implements View.OnClickListener {
	
	private ImageButton btnBack;
	
	private TextView txtDesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// add activity to stack
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.notice_activity);
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txtDesc = (TextView) this.findViewById(R.id.txtDesc);
		// set notice
		String sNotcie ="1、目前，" + DeviceUtil.getAppName(this) + "系统使用范围为西昌市的教育工作者及广大的学生家长；" +
				"<br/><br/>2、提供资讯、学生、沟通等一系列功能，并处于不断丰富中；<br/><br/>" +
				"3、各活动及相关规则的最终解释权归凉山州教育局所有；<br/><br/>" +
				"4、现在功能还在不断地丰富、调整和完善，请注意及时更新客户端； <br/>" +
				"<br/>5、您的满意，我们的动力，希望能多得到您的支持和鼓励。";
		// Html.fromHtml turns the <br/> tags into line breaks; setting the raw string would show
		// the tags as literal text.
		txtDesc.setText(Html.fromHtml(sNotcie));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:{
				this.finish();
			}break;
		}
	}

	@Override
	public void onBackPressed() {
		// Routing the system back key through the back button's click gives one exit path, so both
		// end in finish() and the stack removal.
		btnBack.performClick();
	}

	@Override
	public void finish() {
		// remove activity from stack
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onDestroy() {
		// This covers the case where the system destroys the activity without finish() being
		// called.
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

}
