/*
 * Logs the arg1 code of each message the wrapper posts, on the given Looper's thread, and
 * separates a set of 'character' codes from other non-zero codes.
 */
package com.eltelor.furby.com;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltelor.furby.Logger;

public class LoggingComAirHandler extends Handler {
	public static final String TAG = LoggingComAirHandler.class.getCanonicalName();

    public LoggingComAirHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
		// 900..911 and -2 are treated as 'character' messages
		if ((msg.arg1 >= 0x00000384 && msg.arg1 <= 0x0000038F) || (msg.arg1 == -2)) {
			Logger.log(TAG, "ComAirHandler received 'character' msg:" + msg.arg1);

		} else if (msg.arg1 != 0) {
			Logger.log(TAG, "got msg:" + msg.arg1);
		}
    }

}
