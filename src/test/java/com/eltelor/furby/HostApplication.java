package com.eltelor.furby;

import android.app.Application;
import android.os.AsyncTask;

/**
 * The host's part under Robolectric: Android runs execute() tasks in parallel for apps that target
 * SDK 12 or lower, as the manifest does, and Robolectric does not apply that rule.
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
