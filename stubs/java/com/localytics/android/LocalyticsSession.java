/*
 * Stand-in for the analytics library's session class (the library is not served by any registry).
 * It keeps the events tagged while the session is open and writes each one to the log, so a run
 * shows what the app tagged. Nothing is sent anywhere: upload() only logs how many are kept.
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsSession {
	private static final String TAG = "LocalyticsSession";

	private final String appKey;
	private final List<String> events = new ArrayList<String>();
	private boolean open = false;

	public LocalyticsSession(Context context, String appKey) {
		this.appKey = appKey;
	}

	public void open() {
		open = true;
		Log.i(TAG, "open " + appKey);
	}

	public void close() {
		open = false;
		Log.i(TAG, "close " + appKey);
	}

	public void upload() {
		Log.i(TAG, "upload: " + events.size() + " events kept");
	}

	public void tagEvent(String event) {
		tagEvent(event, null);
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		String line = attributes == null ? event : event + " " + attributes;
		if (open) {
			events.add(line);
		}
		Log.i(TAG, "tagEvent " + line + (open ? "" : " (session closed)"));
	}
}
