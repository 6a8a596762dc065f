package com.talrotec.tikids.bbt.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the screens that register themselves, so that logging out or exiting can close them all.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityStack.push(activity);
	}

	/** Finishes every registered screen except those of class cls; null finishes them all. */
	public void popAllActivityExceptOne(Class cls) {
		Stack<Activity> kept = new Stack<Activity>();
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (cls != null && activity.getClass().equals(cls)) {
				kept.add(0, activity);
			} else {
				activity.finish();
			}
		}
		activityStack = kept;
	}
}
