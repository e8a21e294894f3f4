/*
 * Robolectric tests that drive the alarm flow end to end. The settings screen saves into the
 * stored GameSettings and schedules one alarm. Firing that alarm opens the main menu in alarm mode
 * with tone, vibration and wake lock, and dismissing its message starts a mini game. Most helpers
 * lean on waitFor, which polls while idling the main looper, because much of the app's work
 * reaches that looper from timers and other threads.
 */
package com.fenvetec.brainmatterlib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Level;
import com.fenvetec.brainmatterlib.GameSettings.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The alarm jobs of the alarm variants: settings screen, firing, dismissing, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrainAWakeApp.class)
public class AlarmTest {

	BrainMatterMemApp app;
	List<MediaPlayer> players;

	@Before
	public void setUp() {
		app = (BrainMatterMemApp) RuntimeEnvironment.getApplication();
		// Set up before each test body runs, so every player the app creates is captured.
		players = tone();
	}

	/** Registers the bundled tone with the host's media player and collects the players made. */
	public static List<MediaPlayer> tone() {
		// The shadow media player needs media info for a source before it can play it. This gives
		// the default ringtone a 1000 ms length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(GameSettings.DEFAULT_RINGTONE1)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> l = new ArrayList<>();
		// The create listener is static and replaced on each call, so only the list from the
		// latest tone call keeps filling.
		ShadowMediaPlayer.setCreateListener((p, s) -> l.add(p));
		return l;
	}

	public static void waitFor(BooleanSupplier c) throws Exception {
		// Up to 300 polls 50 ms apart, about 15 seconds in all. Idling the main looper each round
		// runs work posted from other threads.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	/** Fires the scheduled alarm and opens the main menu as its receiver asks. */
	public static ActivityController<MainActivity> fire() throws Exception {
		BrainMatterMemApp app = (BrainMatterMemApp) RuntimeEnvironment.getApplication();
		// Waits for setup first, because the alarm to fire must already be scheduled.
		waitFor(app::isSetupComplete);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// Idling delivers the fired alarm, so its receiver starts the main menu before the intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertTrue(i.getBooleanExtra(MainActivity.ALARM_MODE_EXTRA_KEY, false));
		// setup takes the activity through create, start and resume with the alarm intent.
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	/** Waits for the alarm message with the given text. */
	public static AlertDialog shown(String text) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is expected as the first child of the dialog's custom view.
		assertEquals(text, ((TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).getText().toString());
		return d;
	}

	public static String alarmText() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getString(R.string.app_name) + " " + app.getString(R.string.alarm) + ".";
	}

	/** Presses Dismiss and returns the mini game started only then (no instructions follow in alarm mode). */
	public static Intent dismiss(Activity a, AlertDialog d) throws Exception {
		// Nothing may be started before the press, and exactly one activity after it.
		assertNull(shadowOf(a).peekNextStartedActivity());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(i.getComponent().getClassName().contains(".games."));
		return i;
	}

	private ActivityController<AlarmSettingsActivity> openSettings() throws Exception {
		// Goes through the main menu's set alarm button, so the settings screen opens from the
		// intent that the menu started.
		MainActivity main = AppStart.launch();
		main.findViewById(R.id.setAlarmButton1).performClick();
		ActivityController<AlarmSettingsActivity> c = Robolectric.buildActivity(AlarmSettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The widgets are filled on a timer; the target spinner starts off the stored 600.
		Spinner target = c.get().findViewById(R.id.targetScoreSpinner);
		waitFor(() -> app.getSettings().getTargetPoints().equals(target.getSelectedItem()));
		return c;
	}

	/**
	 * Selects the item equal to v. With no match the selection is left as it was, and with several
	 * matches the last one wins.
	 */
	private static void pick(Activity a, int id, Object v) {
		Spinner s = a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).equals(v)) {
				s.setSelection(i);
			}
		}
	}

	private String s(int id) {
		return app.getString(id);
	}

	/** Next time at hr:min from now, on a weekday only if asked. */
	private static long next(int hr, int min, boolean weekdays) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hr);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The AND binds tighter than the OR, so a past time moves on a day, and when weekdays is
		// asked so do Saturday and Sunday. At 07:00 on a Friday, next(6, 45, true) skips today,
		// Saturday and Sunday and gives Monday 06:45.
		while (c.getTimeInMillis() <= now || weekdays && (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
			c.add(Calendar.DATE, 1);
		}
		return c.getTimeInMillis();
	}

	@Test
	public void settingsScreenShowsSavesAndSchedules() throws Exception {
		waitFor(app::isSetupComplete);
		GameSettings gs = app.getSettings();
		// Stored before the screen opens, so its pickers must show these values.
		gs.setSnoozeMode(SnoozeMode.ON_GAME_TIMEOUT);
		gs.setAlertMode(AlertMode.TIMEOUT_3_MIN);
		ActivityController<AlarmSettingsActivity> c = openSettings();
		AlarmSettingsActivity a = c.get();
		assertEquals(s(R.string.onGameTimeOut), ((Spinner) a.findViewById(R.id.snoozeModePicker)).getSelectedItem());
		assertEquals(s(R.string.on), ((Spinner) a.findViewById(R.id.alarmModePicker)).getSelectedItem());
		assertEquals(s(R.string.playMin3), ((Spinner) a.findViewById(R.id.alertModePicker)).getSelectedItem());
		TimePicker t = a.findViewById(R.id.alarmTimePicker);
		// The time picker is expected to open at hour 8.
		assertEquals(8, (int) t.getCurrentHour());

		pick(a, R.id.alarmModePicker, s(R.string.weekdays));
		t.setCurrentHour(6);
		t.setCurrentMinute(45);
		pick(a, R.id.playModePicker, s(R.string.playRandomLevel));
		pick(a, R.id.targetScoreSpinner, 1200);
		pick(a, R.id.snoozeModePicker, s(R.string.off));
		pick(a, R.id.vibModePicker, s(R.string.pulse));
		pick(a, R.id.alertModePicker, s(R.string.playTillDone));
		a.findViewById(R.id.ringtoneSelectButton).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri u = Uri.parse("content://media/internal/audio/media/7");
		// Hands the screen a result as the ringtone picker would, with an arbitrary media URI.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, u));
		a.findViewById(R.id.okButton).performClick();
		// Saving and scheduling are checked only after the screen has been closed with OK and torn
		// down.
		c.pause().stop().destroy();

		assertEquals(s(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertEquals(AlarmMode.WEEKDAYS, gs.getAlarmMode());
		assertEquals(6, (int) gs.getAlarmHr());
		assertEquals(45, (int) gs.getAlarmMin());
		assertEquals(PlayMode.RANDOM, gs.getPlayMode());
		assertEquals(1200, (int) gs.getTargetPoints());
		assertEquals(SnoozeMode.OFF, gs.getSnoozeMode());
		assertEquals(VibrationMode.PULSE, gs.getVibrationMode());
		assertEquals(AlertMode.PLAY_TILL_DONE, gs.getAlertMode());
		assertEquals(u, gs.getRingTone());
		assertEquals(1, alarms().getScheduledAlarms().size());
		// The single alarm must trigger at the next weekday 06:45 from now.
		assertEquals(next(6, 45, true), alarms().peekNextScheduledAlarm().triggerAtTime);
		// A second dao on the same database reads what actually reached storage, not the app's
		// copy in memory. Read errors count as not yet, so the polling keeps going.
		GameDaoImpl dao = new GameDaoImpl(app, "brainMatter", 1);
		waitFor(() -> {
			try {
				return ((GameSettings) dao.getSettings()).getAlarmMode() == AlarmMode.WEEKDAYS;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void alarmModesOnAndOff() throws Exception {
		ActivityController<AlarmSettingsActivity> c = openSettings();
		pick(c.get(), R.id.alarmModePicker, s(R.string.on));
		((TimePicker) c.get().findViewById(R.id.alarmTimePicker)).setCurrentHour(23);
		c.pause().stop().destroy();
		assertEquals(next(23, 0, false), alarms().peekNextScheduledAlarm().triggerAtTime);
		c = openSettings();
		pick(c.get(), R.id.alarmModePicker, s(R.string.off));
		c.pause().stop().destroy();
		// Turning the alarm off leaves nothing scheduled.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void testSoundAndTestPlay() throws Exception {
		AlarmSettingsActivity a = openSettings().get();
		a.findViewById(R.id.testSoundButton).performClick();
		AlertDialog d = shown(s(R.string.testAlert));
		// The first player made after setUp is the one for the test sound.
		MediaPlayer p = players.get(0);
		assertTrue(p.isPlaying());
		assertEquals(Uri.parse(GameSettings.DEFAULT_RINGTONE1), shadowOf(p).getSourceUri());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the test message must release the player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());

		a.findViewById(R.id.testPlayButton).performClick();
		// Test play shows the alarm message, and dismissing it starts a game in alarm mode.
		dismiss(a, shown(alarmText()));
		assertTrue(app.getCurrentGame().isAlarmMode());
	}

	@Test
	public void alarmFires() throws Exception {
		waitFor(app::isSetupComplete);
		// Set before firing, so the vibrator gets the pulse pattern.
		app.getSettings().setVibrationMode(VibrationMode.PULSE);
		MainActivity main = fire().get();
		PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
		assertSame(wl, app.getWakeLock());
		assertTrue(wl.isHeld());
		// The flags are read from the lock by reflection: a full wake lock that also turns the
		// screen on.
		assertEquals(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, (int) ReflectionHelpers.getField(wl, "mFlags"));
		AlertDialog d = shown(alarmText());
		MediaPlayer p = players.get(0);
		assertTrue(p.isPlaying() && p.isLooping());
		Vibrator v = app.getSystemService(Vibrator.class);
		assertTrue(shadowOf(v).isVibrating());
		assertArrayEquals(VibrationMode.PULSE.getArray(), shadowOf(v).getPattern());
		dismiss(main, d);
		// Dismissing stops both the tone and the vibration.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		assertFalse(shadowOf(v).isVibrating());
		assertTrue(app.getCurrentGame().isAlarmMode());
	}

	@Test
	public void dismissPlaysPerPlayMode() throws Exception {
		MainActivity main = AppStart.launch();
		GameSettings gs = app.getSettings();
		// Every play mode reuses the same main menu, showing and dismissing the alarm message once
		// per mode.
		for (PlayMode m : PlayMode.values()) {
			gs.setPlayMode(m);
			// Read before dismissing, so it can be compared with the level that this dismiss
			// chooses.
			int nextId = app.getNextLevel().getId();
			main.showAlarmMessage();
			dismiss(main, shown(alarmText()));
			Level l = app.getCurrentGame().getLevel();
			assertTrue(app.getCurrentGame().isAlarmMode());
			if (m == PlayMode.NEXT) {
				assertEquals(nextId, l.getId());
			} else if (m == PlayMode.RANDOM) {
				// A random level must be one of the app's own level objects.
				assertSame(l, app.getLevel(l.getId()));
			} else {
				// The other modes play a level built for the alarm; only CUSTOM_TARGET makes it a
				// target points level, with the stored 600 points.
				assertEquals(s(R.string.alarm), l.getName());
				assertEquals(m == PlayMode.CUSTOM_TARGET, l.isTargetPointsMode());
				if (l.isTargetPointsMode()) {
					assertEquals(600, l.getTargetPoints());
				}
			}
		}
	}

	/** The alert-mode timeout (minutes: too long to wait for here) silences the alarm from a hidden timer. */
	@Test
	public void alertModeTimeoutRunsOnHiddenTimer() throws Exception {
		assertEquals(60 * 1000, AlertMode.TIMEOUT_1_MIN.getTimeout());
		AtomicBoolean ran = new AtomicBoolean();
		// A 300 ms hidden timer on a launched main menu must run its task, which waitFor observes
		// through the flag.
		AppStart.launch().startHiddenTimer(300, () -> ran.set(true));
		waitFor(ran::get);
	}

	@Test
	@Config(application = BrainAWakeAppFree.class)
	public void leavingMainMenuSetsAlarmAndReleasesWakeLock() throws Exception {
		ActivityController<MainActivity> c = fire();
		// Changed after firing, so the alarm set on leaving must use hour 5, with minute 0
		// expected.
		app.getSettings().setAlarmHr(5);
		c.get().findViewById(R.id.exitButton).performClick();
		c.pause().stop().destroy();
		assertEquals(next(5, 0, false), alarms().peekNextScheduledAlarm().triggerAtTime);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Leaving both releases the wake lock and drops the app's reference to it.
		assertNull(app.getWakeLock());
	}
}
