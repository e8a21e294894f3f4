/*
 * Drives the custom level screen the way a user reaches it, from the main screen through New game.
 * Robolectric only records the intent a click starts, so each next activity is built by hand from
 * that intent. Each row of the screen holds a label, a count spinner and Easy, Moderate and Hard
 * checkboxes, and leaving the screen stores them as settings under the mini game's name with the
 * endings _c, _e, _m and _h. The helpers share their fields and must run in order: startNewGame,
 * then openRows, then set and leave.
 */
package com.fenvetec.brainmatterlib;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Difficulty;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Level;
import com.fenvetec.game.general.Score;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static com.fenvetec.brainmatterlib.SettingsActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The custom level settings as New game's button opens them, and the custom level they build. */
@RunWith(RobolectricTestRunner.class)
public class CustomLevelSettingsActivityTest {
	/**
	 * Set by startNewGame and openRows; leave and the assertions read them.
	 */
	private BrainMatterMemApp app;
	private NewGameActivity newGame;
	private ActivityController<CustomLevelSettingsActivity> screen;

	/** Starts the app and opens New game; with unlock, first stores a score for level 0 so Custom is enabled. */
	private void startNewGame(boolean unlock) throws Exception {
		MainActivity main = AppStart.launch();
		app = (BrainMatterMemApp) main.getApplication();
		if (unlock) {
			Score score = new Score();
			score.setLevel(0);
			score.setScore(1f);
			score.setScoreDate(new Date());
			app.saveOrUpdate(score);
			// The unlock can trail the save, so this waits until the highest unlocked level is
			// above 0 before New game is opened.
			waitFor(() -> app.getMaxUnlockedLevel() > 0);
		}
		main.findViewById(R.id.playButton).performClick();
		newGame = Robolectric.buildActivity(NewGameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private LinearLayout openRows() {
		newGame.findViewById(R.id.custSettingsButton).performClick();
		screen = Robolectric.buildActivity(CustomLevelSettingsActivity.class, shadowOf(newGame).getNextStartedActivity()).setup();
		return screen.get().findViewById(R.id.custRows);
	}

	/** Sets row i's count and its Easy, Moderate and Hard checks. */
	private static void set(LinearLayout rows, int i, int count, boolean... checks) {
		// checks needs at least three values, for Easy, Moderate and Hard in that order. The
		// spinner is set by position, and these tests take the position to be the count itself.
		ViewGroup row = (ViewGroup) rows.getChildAt(i);
		((Spinner) row.getChildAt(1)).setSelection(count);
		for (int c = 0; c < 3; c++) {
			((CheckBox) row.getChildAt(2 + c)).setChecked(checks[c]);
		}
	}

	private void leave() {
		// Pressing OK and then destroying the screen is what these tests rely on to have the
		// choices stored before they read them.
		screen.get().findViewById(R.id.okButton).performClick();
		screen.pause().stop().destroy();
	}

	@Test
	@Config(application = BrainMatterAppFull.class)
	public void oneRowPerMiniGameWithTheDefaultsBuildCustLevelReads() throws Exception {
		// With the defaults, each of the 6 rows has count 1, so 5 rows at 1 plus row 3 at 4 gives
		// the 9 mini games checked at the end.
		startNewGame(false);
		LinearLayout rows = openRows();
		assertEquals(6, rows.getChildCount());
		for (int i = 0; i < 6; i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			assertEquals(app.getMiniGame(i).getName(), ((TextView) row.getChildAt(0)).getText().toString());
			assertEquals(1, ((Spinner) row.getChildAt(1)).getSelectedItem());
			assertTrue(((CheckBox) row.getChildAt(2)).isChecked() && ((CheckBox) row.getChildAt(3)).isChecked());
			assertFalse(((CheckBox) row.getChildAt(4)).isChecked());
		}
		set(rows, 3, 4, false, false, true);
		leave();
		String n = app.getMiniGame(3).getName();
		GameSettings s = app.getSettings();
		assertEquals(4, (int) s.getIntegerSetting(n + "_c", 0));
		assertEquals(false, s.getBooleanSetting(n + "_e", null));
		assertEquals(false, s.getBooleanSetting(n + "_m", null));
		assertEquals(true, s.getBooleanSetting(n + "_h", null));
		assertEquals(9, app.buildCustLevel(false, false).getMiniGames().length);
	}

	@Test
	@Config(application = BrainMatterMemApp.class)
	public void customLevelIsBuiltFromTheChoices() throws Exception {
		startNewGame(true);
		LinearLayout rows = openRows();
		// Counts 2, 0 and 3 give 2 + 0 + 3 = 5 mini games. Row 0 allows only Hard, so it yields 2
		// HARD id 0 entries; row 2 allows only Easy, so it yields 3 EASY id 2 entries; row 1
		// yields none despite all three checks.
		assertEquals(3, rows.getChildCount());
		set(rows, 0, 2, false, false, true);
		set(rows, 1, 0, true, true, true);
		set(rows, 2, 3, true, false, false);
		leave();
		newGame.findViewById(R.id.custButton).performClick();
		waitFor(() -> app.getCurrentGame() != null);
		Level level = app.getCurrentGame().getLevel();
		int hardMimic = 0, easyFlash = 0;
		for (int i = 0; i < level.getMiniGames().length; i++) {
			int id = level.getMiniGames()[i].getId();
			Difficulty d = level.getDifficulties()[i];
			hardMimic += (id == 0 && d == Difficulty.HARD) ? 1 : 0;
			easyFlash += (id == 2 && d == Difficulty.EASY) ? 1 : 0;
		}
		assertEquals(5, level.getMiniGames().length);
		assertEquals(2, hardMimic);
		assertEquals(3, easyFlash);
	}

	@Test
	@Config(application = BrainMatterMemApp.class)
	public void allCountsZeroShowsNoneEnabledMessage() throws Exception {
		startNewGame(true);
		LinearLayout rows = openRows();
		for (int i = 0; i < 3; i++) {
			set(rows, i, 0, true, true, false);
		}
		leave();
		newGame.findViewById(R.id.custButton).performClick();
		ViewGroup v = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(newGame.getString(R.string.noneOfTheCustMiniGamesAreEnabled), ((TextView) v.getChildAt(0)).getText().toString());
		assertNull(app.getCurrentGame());
	}
}
