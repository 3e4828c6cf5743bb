/*
 * Filters debug output by stream name: log writes to Log.d only for streams subscribed directly or
 * through an ALL subscription, unless that stream was unsubscribed. Names are compared uppercased,
 * and subscribe and unsubscribe each move a name out of the opposite list, so it is never in both.
 * The caller's original casing is kept as the log tag.
 */
package com.eltelor.furby;

import android.util.Log;

import java.util.ArrayList;

public class Logger {
	private static ArrayList<String> subscriptions = new ArrayList<String>();
	private static ArrayList<String> nonsubscriptions = new ArrayList<String>();
	
	public static void subscribe(String streamName) {
		String Upper = streamName.toUpperCase();
		if (!subscriptions.contains(Upper)) {
    		subscriptions.add(Upper);
    		
    		int index = nonsubscriptions.indexOf(Upper);
    		if (index != -1) {
    			nonsubscriptions.remove(index);
    		}
    	}
	}
	
    public static void unsubscribe(String streamName) {
    	String Upper = streamName.toUpperCase();
    	if (!nonsubscriptions.contains(Upper)) {
    		nonsubscriptions.add(Upper);
    		
    		int index = subscriptions.indexOf(Upper);
    		if (index != -1) {
    			subscriptions.remove(index);
    		}
    	}
	}
    
    public static void log(String streamName, String message) {
    	String Upper = streamName.toUpperCase();
    	
    	if ( (subscriptions.contains(Upper) || subscriptions.contains("ALL")) && (nonsubscriptions.indexOf(Upper) == -1) ) {
    		Log.d(streamName, message);
    	}
	}
}
