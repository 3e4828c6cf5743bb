package com.eltelor.furby.scratch;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.eltelor.furby.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.LooperMode;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
	@Test
	public void help() throws Exception {
		ShadowLog.stream = System.out;
		com.eltelor.furby.Analytics.getInstance(org.robolectric.RuntimeEnvironment.getApplication()); ActivityController<FurbulatorHelp> c = Robolectric.buildActivity(FurbulatorHelp.class).setup();
		c.get().onWindowFocusChanged(true);
		run(1500);
		FurbulatorHelp a = c.get();
		for (int i = 0; i < 4; i++) { a.findViewById(R.id.rightArrowButton).performClick(); run(100); }
		System.out.println("HELPTEXT " + ((android.widget.TextView) a.findViewById(R.id.helpText)).getText());
	}
	@Test
	public void furb() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<FurbulatorV2> c = Robolectric.buildActivity(FurbulatorV2.class).setup();
		c.get().onWindowFocusChanged(true);
		run(3000);
	}
}
