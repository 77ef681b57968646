/*
 * Keeps a static list of open activities so they can all be finished together; addActivity creates
 * the list on first use, and exitApp finishes every entry before killing the process.
 */
package com.belnevex.pro.hudongba.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {
	private static List<Activity> activities;

	public static void exitApp() {
		finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 往集合中添加activity
	 */
	public static void addActivity(Activity activity) {
		if (activities == null) {
			activities = new ArrayList<>();
		}
		activities.add(activity);
	}

	/**
	 * 从集合中移除指定的activity
	 */
	public static void removeActivity(Activity activity) {
		if (activities != null && activities.size() > 0) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
		}
	}

	/**
	 * finish集合中的所有activity
	 */
	public static void finishAll() {
		// The list is created only by addActivity, so this needs at least one earlier addActivity
		// call.
		int count = activities.size();
		for (int i = 0; i < count; i++) {
			if (i >= count) {
				return;
			}
			if (activities.get(i) != null) {
				activities.get(i).finish();
			}
		}
		activities.clear();
	}
}
