package com.melrorix.daringraccoon;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the parts that run before or outside an activity.
 */
public class App extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
