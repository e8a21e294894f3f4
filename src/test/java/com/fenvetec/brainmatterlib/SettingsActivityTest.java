/*
 * Opens Settings from the memory app's main menu, changes fields, leaves, and then checks three
 * places: the app's settings in memory, the static age and gender fields the ad component reads,
 * and what a new GameDaoImpl reads back from the database. launch() must run before open().
 * leave() presses OK and then pauses, stops and destroys the screen, so any work done on leaving
 * has happened before the asserts. Stored values are written later than the click, so assertions
 * on them poll with waitFor().
 */
package com.fenvetec.brainmatterlib;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetec.android_util.view.comp.VolumeComp;
import com.fenvetec.android_util.view.comp.ads.AdWhirlComp;
import com.fenvetec.game.general.Score;
import com.fenvetec.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as the main menu's Settings button opens it, in the memory version (ads shown). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrainMatterMemApp.class)
public class SettingsActivityTest {
	private MainActivity main;
	private BrainMatterMemApp app;
	/**
	 * Kept so that leave() can drive the same screen through its lifecycle.
	 */
	private ActivityController<SettingsActivity> screen;

	private void launch() throws Exception {
		main = AppStart.launch();
		app = (BrainMatterMemApp) main.getApplication();
	}

	private SettingsActivity open() {
		main.findViewById(R.id.settingsButton).performClick();
		// The intent the Settings button started is consumed and used to build the screen.
		screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return screen.get();
	}

	/** Presses OK; the screen is then destroyed, as leaving it does. */
	private void leave() {
		screen.get().findViewById(R.id.okButton).performClick();
		screen.pause().stop().destroy();
	}

	/** The settings as a new start of the app reads them from its database. */
	private GameSettings stored() throws Exception {
		// Each call makes a new DAO, so it reads what is in the database now and not the app's
		// object in memory.
		return (GameSettings) new GameDaoImpl(app, "brainMatterFree", 1).getSettings();
	}

	/**
	 * This polls at most 200 × 50 ms, idling the main looper, then asserts once more so that a
	 * timeout fails as an assertion.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void speedGenderAndYearAreSavedAndReachAdTargeting() throws Exception {
		// Clearing the static fields keeps values left by an earlier test from passing this one.
		AdWhirlComp.age = null;
		AdWhirlComp.male = null;
		launch();
		SettingsActivity s = open();
		((Spinner) s.findViewById(R.id.gameSpeedSpinner)).setSelection(7);
		((Spinner) s.findViewById(R.id.genderSpinner)).setSelection(2);
		((EditText) s.findViewById(R.id.yearBornText)).setText("1980");
		leave();
		// The age is the current year minus the year born, 1980.
		assertEquals(DateTimeUtil.getYear(new Date()) - 1980, (int) AdWhirlComp.age);
		assertEquals(false, AdWhirlComp.male);
		// Spinner position 7 is stored as speed 8, and gender position 2 is stored as false.
		waitFor(() -> stored().getGameSpeed() == 8);
		assertEquals(false, stored().getGender());
		assertEquals(1980, (int) stored().getYearBorn());
	}

	@Test
	public void nonNumericYearLeavesItUnset() throws Exception {
		launch();
		app.getSettings().setYearBorn(1970);
		EditText year = open().findViewById(R.id.yearBornText);
		assertEquals("1970", year.getText().toString());
		// Text that is not a number clears the year instead of keeping 1970.
		year.setText("19a0");
		leave();
		assertNull(app.getSettings().getYearBorn());
	}

	@Test
	public void yearParsing() {
		assertEquals(1980, (int) SettingsActivity.parseYear("1980"));
		// Empty or non-numeric text gives null.
		assertNull(SettingsActivity.parseYear(""));
		assertNull(SettingsActivity.parseYear("abc"));
	}

	@Test
	public void resetSettingsRestoresDefaultsAndLeavingKeepsThem() throws Exception {
		launch();
		GameSettings old = app.getSettings();
		// Speed 9 is saved first so that the reset makes a visible change.
		old.setGameSpeed(9);
		app.saveSettings();
		waitFor(() -> stored().getGameSpeed() == 9);
		open().findViewById(R.id.resetSettingsButton).performClick();
		// The reset puts in a new settings object, so comparing by identity detects it.
		waitFor(() -> app.getSettings() != old);
		leave();
		Thread.sleep(300);
		assertEquals(GameSettings.DEFAULT_GAME_SPEED, app.getSettings().getGameSpeed());
		assertEquals(GameSettings.DEFAULT_GAME_SPEED, stored().getGameSpeed());
		// The stored defaults after a reset have no first-run date.
		assertNull(stored().getFirstRun());
	}

	@Test
	public void resetLevelsLocksDependentsAgain() throws Exception {
		launch();
		Score score = new Score();
		score.setLevel(0);
		score.setScore(1f);
		score.setScoreDate(new Date());
		app.saveOrUpdate(score);
		// A full score on level 0 unlocks level 1, and resetting the levels removes the score,
		// which locks it again.
		waitFor(() -> app.isUnlocked(app.getLevel(1)));
		open().findViewById(R.id.resetLevelsButton).performClick();
		waitFor(() -> app.getScore(0) == null);
		assertFalse(app.isUnlocked(app.getLevel(1)));
	}

	@Test
	public void firstRunDateShows() throws Exception {
		launch();
		TextView firstRun = open().findViewById(R.id.firstRunText);
		// The date is formatted with the default locale's date format.
		assertTrue(firstRun.getText().toString().contains(DateFormat.getDateInstance().format(app.getFirstRun())));
	}

	@Test
	public void volumeButtonOpensVolumeDialog() throws Exception {
		launch();
		open().findViewById(R.id.volumeButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The dialog's view holds the volume component as its second child.
		assertTrue(((ViewGroup) shadowOf(d).getView()).getChildAt(1) instanceof VolumeComp);
	}
}
