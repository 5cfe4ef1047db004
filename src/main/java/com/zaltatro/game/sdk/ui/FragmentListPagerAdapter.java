/*
 * Supplies pager pages from a fragment list handed in through setFragments, reporting zero pages
 * until one is set. Overriding destroyItem without calling the parent keeps FragmentPagerAdapter
 * from detaching pages that scroll away.
 */
package com.zaltatro.game.sdk.ui;

import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter{
	
	private ArrayList<Fragment> fragments;
	
    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    /**
     * The list is stored as given, not copied, and setting it does not notify the pager by itself.
     */
    public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments = fragments;
	}

    @Override
    public Fragment getItem(int position) {
        // A null or empty list yields null; otherwise the position goes straight to get.
        return fragments!=null&&fragments.size()>0?fragments.get(position):null;
    }

    @Override
    public int getCount() {
        return fragments!=null?fragments.size():0;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// 不销毁页面，不调用父类实现
    }
}
