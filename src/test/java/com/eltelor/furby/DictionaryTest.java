package com.eltelor.furby;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.eltelor.furby.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	@Test
	public void explore() throws Exception {
		SoundPlayer.initSounds(RuntimeEnvironment.getApplication());
		Device device = new Device();
		Activity a = device.start(new Intent(RuntimeEnvironment.getApplication(), Dictionary.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		device.run(1500);
		Dictionary d = (Dictionary) a;
		System.out.println("word " + d.playFurbishButton.getText() + " / " + d.languagePhrase.getText() + " / " + d.bigTopLetters.getText());
		d.findViewById(R.id.rightArrow).performClick();
		device.run(100);
		System.out.println("word " + d.playFurbishButton.getText() + " / " + d.languagePhrase.getText() + " / " + d.bigTopLetters.getText());
	}
}
