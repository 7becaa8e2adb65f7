/*
 * Hands a ViewPager the fragments of a given list by index through FragmentPagerAdapter, one page
 * per list entry. A null list yields zero pages.
 */
package com.jx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fgList=new ArrayList<Fragment>();;
	
	public ViewPagerAdapter(FragmentManager fm,List<Fragment> fgList) {
		super(fm);
		this.fgList = fgList;
	}

	@Override
	public Fragment getItem(int i) {
		return fgList.get(i);
	}

	@Override
	public int getCount() {
		return fgList == null?0:fgList.size();
	}
}
