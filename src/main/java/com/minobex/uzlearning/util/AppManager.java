package com.minobex.uzlearning.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the open activities (BaseActivity adds each in onCreate and removes it in onDestroy), so
 * exitApp can close the whole app.
 */
public class AppManager {

	private static AppManager instance = new AppManager();

	/**
	 * Only the main thread should touch this list; ArrayList is not synchronized.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every open activity.
	 */
	public void exitApp(Context context) {
		// finish() only schedules onDestroy, so removeActivity runs after this loop and clear, not
		// during the iteration.
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
