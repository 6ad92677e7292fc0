/*
 * Checks that launching AssShooter gives a full-screen window, an AdView in the layout, the canvas
 * on its splash room, a loaded click sound and a message already queued on the timer handler.
 */
package com.blogspot.lorraria.assshooter;

import static org.junit.Assert.*;

import android.view.WindowManager;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchesFullScreenOnTheSplashRoom() {
		AssShooter a = Robolectric.setupActivity(AssShooter.class);
		assertTrue((a.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		MyCanvas c = a.findViewById(R.id.mycanvas);
		assertTrue(a.findViewById(R.id.adView) instanceof AdView);
		assertSame(c.room0, c.gameEngineRoom);
		assertTrue(a.clickSound != 0);
		assertTrue(a.timerHandler.hasMessages(0));
	}
}
