/*
 * Shows the gift bag screen as two fragment pages in a ViewPager, switched by a two-button
 * RadioGroup acting as tabs, and reports a stat item when the screen is created. The left and
 * right buttons select pages 0 and 1. Swiping checks the button at the same child index as the
 * page, so the group's children and the fragment list must share one order.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import com.zaltatro.game.sdk.ui.FragmentListPagerAdapter;
import com.zaltatro.game.sdk.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.game.sdk.stat.StatTasks;
import com.zaltatro.game.sdk.ui.recharge.GiftBagFragment;
import com.zaltatro.game.sdk.ui.recharge.AllGiftBagFragment;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

public class GiftBagActivity extends BaseCommonTitleFragmentActivity {

	private RadioGroup radioGroup;
	
	private ViewPager viewPager;
	

	private FragmentListPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int layoutId = ResourceIds.getLayoutId(this, "kg_activity_gift_bag_layout");
		if (layoutId != 0) {
			setContentView(layoutId);
			initViews();
		}
		// The stat report runs whether or not the layout was found.
		StatTasks.reportItemStatDefault(this, 5);
	}

	private void initViews(){
		setTitleText("礼包");
		int viewPagerId =  ResourceIds.getIdId(this, "kg_appcenter_viewpager");
		if(viewPagerId != 0){
			viewPager = (ViewPager) findViewById(viewPagerId);
		}

		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		// Page 0 is AllGiftBagFragment and page 1 is GiftBagFragment, and both radio handlers
		// address them by these indices.
		fragmentList.add(AllGiftBagFragment.newInstance());
		fragmentList.add(GiftBagFragment.newInstance());
		
		pagerAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager());
		pagerAdapter.setFragments(fragmentList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// radioGroup is read at call time, so it sees the group assigned later in
				// initViews. The already-checked test skips a redundant check that would re-enter
				// the group listener and reselect the same page.
				int rbId = radioGroup.getChildAt(index).getId();
				if (radioGroup != null
						&& radioGroup.getCheckedRadioButtonId() != rbId) {
					((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		int radioGroupId = ResourceIds.getIdId(this, "kg_radio_group");
		if(radioGroupId != 0){
			radioGroup = (RadioGroup) findViewById(radioGroupId);
			
			final int leftButtonId = ResourceIds.getIdId(this, "kg_rb_left");
			final int rightButtonId = ResourceIds.getIdId(this, "kg_rb_right");
			
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// An id of 0 means the resource was not resolved, so it is skipped and can
					// never match a checked id.
					if(leftButtonId != 0 && checkedId == leftButtonId){
						selectPage(0);
					}else if(rightButtonId != 0 && checkedId == rightButtonId){
						selectPage(1);
					}
					
				}
			});
		}
		

	}

	/**
	 * Jumps to the page without animation.
	 */
	private void selectPage(final int index) {
		
		viewPager.setCurrentItem(index, false);
	}
	
}
