package com.fenvetec.brainmatterlib;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
}
