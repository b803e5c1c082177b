/*
 * Keeps a process-wide stack of live activities behind a lazily created singleton, so screens can
 * be finished by class, all but the bottom one, or all at once before the process is killed.
 * Activities join through addActivity and leave through delActivity; the finishing loops make
 * progress only as finished activities are removed from the stack that way.
 */
package com.norbemex.wisdom.teaching.util;

import android.app.Activity;

import com.norbemex.wisdom.teaching.basic.main.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityUtil {
	private MainActivity activity;
	private static Stack<Activity> activityList;
	private static ActivityUtil instance;
	
	private ActivityUtil() {
		activityList = new Stack<Activity>();
	}
	
	public static ActivityUtil getInstance() {
		if (instance == null) instance = new ActivityUtil();
		return instance;
	}
	
	public MainActivity getMainActivity() {
		return activity;
	}
	
	public void setMainActivity(MainActivity activity) {
		this.activity = activity;
	}
	
	public void addActivity(Activity activity) {
		// contains() keeps the same activity from being registered twice.
		if (!activityList.contains(activity)) activityList.add(activity);
	}
	
	public void delActivity(Activity activity) {
		for (int i=0; i<activityList.size(); i++) {
			// Compares by identity and removes only the first matching entry.
			if (activity == activityList.elementAt(i)) {
				activityList.remove(i);
				break;
			}
		}
	}
	
	public void finishActivity(Class<? extends Activity> classType) {
		ArrayList<Activity> clazzList = new ArrayList<Activity>();
		for (int i=0; i<activityList.size(); i++) {
			// Matches the exact class name, so subclasses of classType are not finished.
			if (activityList.elementAt(i).getClass().getName().equals(classType.getName())) {
				clazzList.add(activityList.elementAt(i));
			}
		}
		// Matches are collected first and finished afterwards, so entries leaving the stack during
		// finish() cannot shift the index walk above.
		for (int i=0; i<clazzList.size(); i++) {
			clazzList.get(i).finish();
		}
	}
	
	public int getActivityCount() {
		return activityList.size();
	}
	
	public void finishAllExceptMainActiviy() {
		// Finishes the top entry on each pass, leaving only the bottom one.
		while (!activityList.isEmpty() && activityList.size() > 1) {
			activityList.get(activityList.size() - 1).finish();
		}
	}
	
	public void exitApplication() {
		while (!activityList.isEmpty()) {
			// Finishes from the bottom of the stack up; the process is killed only after the stack
			// is empty.
			activityList.get(0).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
