/*
 * Keeps a process-wide list of the activities passed to addActivity and finishes them all in one
 * call. getInstance lazily creates the single instance under the class lock.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * description： 关闭所有Activity
 */

public class CloseActivitys extends Application {

	private List<Activity> activities = new LinkedList<Activity>();
	private static CloseActivitys instance;

	private CloseActivitys() {

	}

	public synchronized static CloseActivitys getInstance() {
		if (null == instance) {
			instance = new CloseActivitys();
		}
		return instance;
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		// Duplicates are kept, and only finishAll or clearActivities ever empties the list.
		activities.add(activity);
		LogUtils.log("CloseActivitys", "-------------" + activities.size());
	}

	/**
	 * 销毁所有Activity
	 */
	public void finishAll() {
		// If finishing throws, the exception is printed and the list is left uncleared.
		try {
			for (Activity activity : activities) {
				if (null != activity) {
					activity.finish();
				}
			}
			clearActivities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearActivities() {
		if (null != activities) {
			activities.clear();
		}
	}

	/**
	 * 低内存的时候执行
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}


}
