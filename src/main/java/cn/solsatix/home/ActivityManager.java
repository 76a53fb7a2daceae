/*
 * Keeps a lazily created, process-wide set of screen names that are currently alive. Screens push
 * their name when created and pull it when destroyed, and isClear reports when none remain.
 */
package cn.solsatix.home;

import java.util.LinkedHashSet;
import java.util.Set;

public class ActivityManager {
	
	private static ActivityManager sActivityManager;
	/**
	 * Insertion-ordered and duplicate-free, so two live screens with the same name share one entry
	 * and a single pull removes it.
	 */
	private Set<String> mActivities;
	
	public static ActivityManager getInstance() {
		if(sActivityManager == null) {
			synchronized (ActivityManager.class) {
				if(sActivityManager == null){
					sActivityManager = new ActivityManager();
				}
			}
		}
		return sActivityManager;
	}
	
	private ActivityManager() {
		mActivities = new LinkedHashSet<String>();
	}
	
	public void push(String activity) {
		mActivities.add(activity);
	}
	
	public void pull(String activity) {
		mActivities.remove(activity);
	}
	
	public boolean isClear() {
		return mActivities.size() == 0;
	}
}
