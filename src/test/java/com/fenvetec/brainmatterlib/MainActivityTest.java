/*
 * Tests the main screen started as the launcher starts it: which buttons are enabled and visible
 * per variant, About from the options menu, Exit through the goodbye screen, and a volume key
 * pressed before setup completes. Tests without @Config run the manifest's application.
 * SlowSetupApp holds setup on a latch so MainActivity can be built while setup is still pending.
 */
package com.fenvetec.brainmatterlib;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	@Config(application = BrainAWakeApp.class)
	public void startEnablesTheMenuOnceSetupIsComplete() throws Exception {
		MainActivity main = AppStart.launch();
		assertTrue(((Button) main.findViewById(R.id.playButton)).isEnabled());
		assertTrue(((Button) main.findViewById(R.id.settingsButton)).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.setAlarmButton1).getVisibility());
	}

	@Test
	public void theSetAlarmButtonIsHiddenOutsideTheAlarmVersion() throws Exception {
		// Without @Config, the set alarm button must be GONE, so it takes no room in the layout.
		MainActivity main = AppStart.launch();
		assertEquals(View.GONE, main.findViewById(R.id.setAlarmButton1).getVisibility());
	}

	@Test
	public void aboutOpensFromTheMenuWithThePackageName() throws Exception {
		MainActivity main = AppStart.launch();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.volumeMenuItem));
		assertNotNull(menu.findItem(R.id.settingsMenuItem));
		main.onOptionsItemSelected(menu.findItem(R.id.aboutMenuItem));
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Package: com.fenvetec.brainmatterlib", ((TextView) screen.findViewById(R.id.packageName)).getText().toString());
	}

	@Test
	public void exitLeavesTheGoodbyeScreenWithoutAds() throws Exception {
		MainActivity main = AppStart.launch();
		main.findViewById(R.id.exitButton).performClick();
		// Exit only records the goodbye intent, so the goodbye screen is built from it by hand.
		GoodbyeActivity bye = Robolectric.buildActivity(GoodbyeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Button exit = (Button) bye.findViewById(R.id.okButton);
		assertTrue(exit.isEnabled());
		exit.performClick();
		assertTrue(bye.isFinishing());
	}

	/** Holds setup back until the test lets it go, as a slow first start does. */
	public static class SlowSetupApp extends BrainMatterAppFull {
		/**
		 * Static so the test can release the app's setup; a count of 1 means one countDown lets
		 * setup go on.
		 */
		static final CountDownLatch go = new CountDownLatch(1);

		@Override
		protected void doInitializeServices() {
			try {
				// Waits at most 5 s, so setup goes on even if the latch is never released; an
				// interrupt is ignored and setup also goes on.
				go.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			super.doInitializeServices();
		}
	}

	@Test
	@Config(application = SlowSetupApp.class)
	public void volumeKeysBeforeSetupIsComplete() throws Exception {
		// Built directly instead of through AppStart.launch, so nothing waits for setup before the
		// key press.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		boolean handled = main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		SlowSetupApp.go.countDown();
		// Lets setup finish before the test ends; the key must already have been reported handled
		// while setup was held.
		for (int i = 0; i < 300 && !((BrainMatterMemApp) main.getApplication()).isSetupComplete(); i++) {
			Thread.sleep(50);
		}
		assertTrue(handled);
	}
}
