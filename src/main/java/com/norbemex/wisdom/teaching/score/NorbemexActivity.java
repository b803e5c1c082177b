/*
 * Base activity that registers each screen with ActivityUtil on creation and removes it on finish
 * or destroy. It also sets context and makes the status and navigation bars translucent on KitKat
 * and later.
 */
package com.norbemex.wisdom.teaching.score;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norbemex.wisdom.teaching.util.ActivityUtil;

public class NorbemexActivity extends Activity
{
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityUtil.getInstance().addActivity(NorbemexActivity.this);
		// context is set here, so subclasses can use it only after calling super.onCreate.
		context = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	
	protected int getColorForId(int id) 
	{ 
		return getResources().getColor(id);
	}
	protected String getStringForId(int id) 
	{ 
		// An id of zero or below returns an empty string instead of a resource lookup.
		return (id > 0) ? getResources().getString(id) : "";
	}
	@Override
	public void finish()
	{
		// The activity is removed here and again in onDestroy(), so it is also removed when it is
		// destroyed another way.
		ActivityUtil.getInstance().delActivity(NorbemexActivity.this);
		super.finish();
	}
	@Override
	protected void onDestroy()
	{
		ActivityUtil.getInstance().delActivity(NorbemexActivity.this);
		super.onDestroy();
	}
}
