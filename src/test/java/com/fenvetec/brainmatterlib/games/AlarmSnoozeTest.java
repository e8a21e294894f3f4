package com.fenvetec.brainmatterlib.games;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fenvetec.brainmatterlib.AlarmTest;
import com.fenvetec.brainmatterlib.BrainAWakeApp;
import com.fenvetec.brainmatterlib.BrainMatterMemApp;
import com.fenvetec.brainmatterlib.GameSettings.SnoozeMode;
import com.fenvetec.brainmatterlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Snooze on game timeout: a mini game's time-out in an alarm game shows the alarm again, and the
 * mini game stays open under it until Dismiss hands on to the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrainAWakeApp.class)
public class AlarmSnoozeTest {

	@Test
	public void timeOutInAlarmGameShowsAlarmAgain() throws Exception {
		AlarmTest.tone();
		BrainMatterMemApp app = (BrainMatterMemApp) RuntimeEnvironment.getApplication();
		AlarmTest.waitFor(app::isSetupComplete);
		app.getSettings().setSnoozeMode(SnoozeMode.ON_GAME_TIMEOUT);
		Intent i = AlarmTest.dismiss(AlarmTest.fire().get(), AlarmTest.shown(AlarmTest.alarmText()));
		MiniGameActivity m = Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(MiniGameActivity.class), i).setup().get();
		assertTrue(app.getCurrentGame().isAlarmMode());
		m.expired();
		AlertDialog d = AlarmTest.shown(app.getString(R.string.timesup) + ".");
		// Past the 500 ms that close the screen in the other branches, it stays under the message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(d.isShowing() && !m.isFinishing());
		AlarmTest.dismiss(m, d);
		AlarmTest.waitFor(m::isFinishing);
	}
}
