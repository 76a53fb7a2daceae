package cn.solsatix.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.solsatix.model.Category;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of SummaryFragment instances. Every access is synchronized on the map. A new
 * fragment receives its category as the SummaryFragment.KEY_CATEGORY argument.
 */
public class FragmentFactory {
	private static final Map<String, Fragment> mFragemts = new LinkedHashMap<String, Fragment>();
	
	public static Fragment getFragment(Category category) {
		synchronized (mFragemts) {
			Fragment fragment = mFragemts.get(category.id + category.categoryAttr);
			if(fragment == null) {
				fragment = new SummaryFragment();
				Bundle args = new Bundle();
				args.putSerializable(SummaryFragment.KEY_CATEGORY, category);
				fragment.setArguments(args);
				mFragemts.put(category.id + category.categoryAttr, fragment);
			}
			return fragment;
		}
	}
}
