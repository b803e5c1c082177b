/*
 * Hosts three ranking fragments (popularity, organization, incorporation) in one container and
 * switches among them with a radio group. setSelector hides every fragment already created, then
 * adds the chosen one under a fixed tag on first use or shows it otherwise, so each is built once
 * and stays alive while hidden. After recreation, onCreate recovers existing fragments by those
 * tags before showing the first one.
 */
package com.norbemex.wisdom.teaching.campaign.weike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.norbemex.wisdom.teaching.R;

public class WeiKeRankDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	// ui
	private ImageButton btnBack;

	// fragment
	// 最佳人气
	private Fragment popularityFragment;
	// 最佳组织
	private Fragment organizationFragment;
	// 最佳作品
	private Fragment incorporationFragment;

	private RadioGroup bestRadioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_rank_detail_activity_layout);
		bestRadioGroup = (RadioGroup) findViewById(R.id.bestRadioGroup);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		bestRadioGroup
				.setOnCheckedChangeListener(new BestRadioCheckedListener());
		// Looking fragments up by tag lets a recreated activity reuse the restored ones instead of
		// adding duplicates to the container.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			popularityFragment = fm.findFragmentByTag("popularity");
			organizationFragment = fm.findFragmentByTag("organization");
			incorporationFragment = fm.findFragmentByTag("incorporation");
		}
		// 初始化页面
		setSelector(0);

	}

	/**
	 * Index 0, 1 or 2 picks popularity, organization or incorporation; any other value only hides
	 * all three.
	 */
	public void setSelector(int id) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragment(transaction);
		switch (id) {
		case 0:
			if (popularityFragment == null) {
				popularityFragment = new PopularityFragment();
				transaction.add(R.id.fragmentChoice, popularityFragment, "popularity");
			} else {
				transaction.show(popularityFragment);
			}
			break;
		case 1:
			if (organizationFragment == null) {
				organizationFragment = new OrganizationFragment();
				transaction.add(R.id.fragmentChoice, organizationFragment, "organization");
			} else {
				transaction.show(organizationFragment);
			}
			break;
		case 2:
			if (incorporationFragment == null) {
				incorporationFragment = new IncorporationFragment();
				transaction.add(R.id.fragmentChoice, incorporationFragment, "incorporation");
			} else {
				transaction.show(incorporationFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (popularityFragment != null) {
			transaction.hide(popularityFragment);
		}
		if (organizationFragment != null) {
			transaction.hide(organizationFragment);
		}
	
		if (incorporationFragment != null) {
			transaction.hide(incorporationFragment);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	public class BestRadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button is read from the group and mapped to its fragment index; unknown
			// ids do nothing.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.bestPopularityRadio:
				setSelector(0);
				break;
			case R.id.bestOrganizationRadio:
				setSelector(1);
				break;
			case R.id.bestIncorporationRadio:
				setSelector(2);
				break;
			default:
				break;
			}
		}
	}
}
