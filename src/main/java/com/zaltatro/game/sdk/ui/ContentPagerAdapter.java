/*
 * Supplies pages to a pager from the fragment list set through setFragments; with no list set it
 * reports zero pages.
 */
package com.zaltatro.game.sdk.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ContentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public ContentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A null list, an empty list or an out-of-range position gives null instead of throwing.
		return (fragments != null && fragments.size() > 0 && position >= 0 && position < fragments
				.size()) ? fragments.get(position) : null;
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}

}
