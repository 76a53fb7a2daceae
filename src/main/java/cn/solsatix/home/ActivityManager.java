package cn.solsatix.home;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lazily created singleton that holds a set of names. Because it is a set, pushing the same name
 * twice needs only one pull before isClear returns true.
 */
public class ActivityManager {
	
	private static ActivityManager sFragmentManager;
	private Set<String> mFragemnts;
	
	public static ActivityManager getInstance() {
		if(sFragmentManager == null) {
			synchronized (ActivityManager.class) {
				if(sFragmentManager == null){
					sFragmentManager = new ActivityManager();
				}
			}
		}
		return sFragmentManager;
	}
	
	private ActivityManager() {
		mFragemnts = new LinkedHashSet<String>();
	}
	
	public void push(String activity) {
		mFragemnts.add(activity);
	}
	
	public void pull(String activity) {
		mFragemnts.remove(activity);
	}
	
	public boolean isClear() {
		return mFragemnts.size() == 0;
	}
}
