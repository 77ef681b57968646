/*
 * Records user events and page views. recordEvent reports to MobclickAgent, and both record
 * methods queue an EventRecordEntity in a shared static list. Once the list holds eventLimit
 * entries, uploadEvents turns it into JSON and passes it to BehaviorUploader, but only if the
 * cached "is_upload_behavior" flag is "1". The list is emptied either way. Resume and pause page
 * tracking uses the activity's manifest label as the page name and skips activities without a
 * usable label. All state is static and has no locking.
 */
package com.belnevex.pro.hudongba.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import app.api.service.entity.EventRecordEntity;
import app.api.service.request2.BehaviorUploader;

import com.alibaba.fastjson.JSON;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnalyticsUtil {
	/**
	 * 累计到该数量的事件时上传
	 */
	private static final int eventLimit = 20;
	/**
	 * Queue shared by both record methods. It is cleared after every upload attempt, so events
	 * queued while uploads are off are discarded.
	 */
	private static List<EventRecordEntity> eventList = new LinkedList<>();

	private static HashMap<String, Object> params = new LinkedHashMap<>();

	/**
	 * These initializers run once, at class load, and need MainApplication.appContext to be set
	 * first. userId is read again at each upload, so a later login is picked up.
	 */
	private static String userId = AppStore.getUserId();
	private static String imei = CommonUtils.getDeviceId(MainApplication.appContext);
	private static String version = CommonUtils.getVersionName(MainApplication.appContext);
	private static String appChannel = CommonUtils.getChannel(MainApplication.appContext);

	/**
	 * 记录事件
	 */
	public static void recordEvent(String eventId) {
		MobclickAgent.onEvent(MainApplication.appContext, eventId);
		EventRecordEntity record = new EventRecordEntity();
		record.eventTime = "" + System.currentTimeMillis();
		record.eventId = eventId;
		eventList.add(record);
		// The twentieth queued event triggers the upload, and the list then starts again from
		// empty.
		if (eventList.size() >= eventLimit) {
			uploadEvents();
		}
	}

	/**
	 * 记录事件和参数
	 */
	public static void recordEventParam(String eventId, String key, String param) {
		HashMap<String, String> map = new HashMap<>();
		EventRecordEntity record = new EventRecordEntity();
		record.eventTime = "" + System.currentTimeMillis();
		record.eventId = eventId;
		map.put(key, param);
		// Each parameterised record carries a map with exactly one key/value pair.
		record.pramas = map;
		eventList.add(record);
		if (eventList.size() >= eventLimit) {
			uploadEvents();
		}

		recordEventMap(eventId, map);
	}

	private static void uploadEvents() {
		params.put("imie", imei);
		params.put("appChannel", appChannel);
		String strParams = JSON.toJSONString(eventList);
		params.put("events", strParams);
		// The flag defaults to "0" when absent, so nothing is sent until it is explicitly set to
		// "1".
		if (CacheHelper.getString(MainApplication.appContext, "is_upload_behavior", "0").equals("1")) {
			userId = AppStore.getUserId();
			new BehaviorUploader().upload(userId, imei, appChannel, strParams);
		}
		params.clear();
		// The clear runs whether or not the upload was attempted.
		eventList.clear();
	}

	public static void recordEventMap(String eventId, Map<String, String> map) {
	}

	/**
	 * 生命周期onResume
	 */
	public static void onActivityResume(Activity activity) {
		String name;
		// An empty page name skips both Umeng calls. onActivityPause applies the same test, so
		// page start and page end stay paired.
		if (CommonUtils.isNullOrEmpty(name = getPageName(activity))) {
			return;
		}
		MobclickAgent.onResume(activity);
		MobclickAgent.onPageStart(name);
	}

	/**
	 * 根据activity获取存储页面名
	 */
	private static String getPageName(Activity activity) {
		String name = "";
		try {
			String localClassName = activity.getLocalClassName();
			String packageName = activity.getPackageName();
			// getLocalClassName is relative to the package, so prefixing the package name rebuilds
			// the full class name for the manifest lookup.
			ComponentName componentName = new ComponentName(packageName,
					packageName + "." + localClassName);
			PackageManager pm = activity.getPackageManager();
			name = pm.getActivityInfo(componentName, 0)
					.loadLabel(pm).toString();
			// An activity with no label of its own inherits the application label, and matching
			// that string clears the name so such activities are not tracked.
			if (name.equals("互动吧")) {
				name = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the activity is not found, the name stays empty, and callers then skip tracking.
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 生命周期onPause
	 */
	public static void onActivityPause(Activity activity) {
		String name;
		if (CommonUtils.isNullOrEmpty(name = getPageName(activity))) {
			return;
		}
		MobclickAgent.onPause(activity);
		MobclickAgent.onPageEnd(name);
	}

}
