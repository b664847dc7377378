/*
 * Feeds a ViewPager a looping set of home pages. Its 1000 virtual positions are folded onto the
 * entries of CommonUtil.strs88, and each entry's name picks the fragment to build.
 * FragmentStatePagerAdapter calls getItem whenever it needs a page it doesn't hold.
 */
package com.velvalio.aczst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velvalio.aczst.fragment.home.Home_CarCheck_Fragment_88;
import com.velvalio.aczst.fragment.home.Home_CarCheck_Fragment_88_Carnum;
import com.velvalio.aczst.util.CommonUtil;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

	public HomeViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Map the virtual position (centred on 500) onto an index of strs88
		int utemPosition;
		// Both branches give (position - 500) mod strs88.length as a non-negative index. With 3
		// entries, 501 gives 1, while 499 gives 1 and then (3 - 1) % 3 = 2, so paging left from
		// 500 walks the list backwards. An empty strs88 makes the % throw.
		if (position < 500) {
			utemPosition = Math.abs(position-500)%CommonUtil.strs88.length;
			utemPosition = (CommonUtil.strs88.length - utemPosition)%CommonUtil.strs88.length;
		}else {
			utemPosition = Math.abs(position-500)%CommonUtil.strs88.length;
		}
		// Only the names carCheck and carData map to a fragment, and a new instance is built on
		// each call.
		if(CommonUtil.strs88[utemPosition].equals("carCheck")){
			return Home_CarCheck_Fragment_88.newInstance();
		}else if (CommonUtil.strs88[utemPosition].equals("carData")) {
			return Home_CarCheck_Fragment_88_Carnum.newInstance();
		}
		else {
			return null;
		}
	}
	
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		// A fixed count of 1000 leaves 500 positions on either side of the centre.
		return 1000;
	}
}
