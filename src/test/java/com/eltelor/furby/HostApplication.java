package com.eltelor.furby;

import android.app.Application;
import android.os.AsyncTask;

import java.util.concurrent.Executors;

/**
 * The host's part under Robolectric: Android runs execute() tasks in parallel for apps that target
 * SDK 12 or lower, as the manifest does, and Robolectric does not apply that rule. Each app start
 * gets a pool of its own with no upper bound, so endless tasks left by an earlier test in the same
 * JVM never hold back this one's.
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AsyncTask.setDefaultExecutor(Executors.newCachedThreadPool());
	}
}
