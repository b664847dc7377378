/*
 * Does the same folding of 1000 virtual positions onto CommonUtil.strs88 as HomeViewPagerAdapter,
 * but the carCheck and carData entries build the not88 fragment variants.
 */
package com.velvalio.aczst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velvalio.aczst.fragment.home.Home_CarCheck_Fragment_not88;
import com.velvalio.aczst.fragment.home.Home_CarCheck_Fragment_not88_Carnum;
import com.velvalio.aczst.util.CommonUtil;

public class HomeViewPagerAdapter_not88 extends FragmentStatePagerAdapter {

	public HomeViewPagerAdapter_not88(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Map the virtual position (centred on 500) onto an index of strs88
		int utemPosition;
		// With 2 entries, 498 gives 2 % 2 = 0 and then (2 - 0) % 2 = 0, while 499 and 501 both
		// give 1, so pages alternate in both directions.
		if (position < 500) {
			utemPosition = Math.abs(position-500)%CommonUtil.strs88.length;
			utemPosition = (CommonUtil.strs88.length - utemPosition)%CommonUtil.strs88.length;
		}else {
			utemPosition = Math.abs(position-500)%CommonUtil.strs88.length;
		}
		if(CommonUtil.strs88[utemPosition].equals("carCheck")){
			return Home_CarCheck_Fragment_not88.newInstance();
		}else if (CommonUtil.strs88[utemPosition].equals("carData")) {
			return Home_CarCheck_Fragment_not88_Carnum.newInstance();
		}
		else {
			return null;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Delegating keeps the default POSITION_UNCHANGED result, so notifyDataSetChanged doesn't
		// rebuild pages already created.
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return 1000;
	}
}
