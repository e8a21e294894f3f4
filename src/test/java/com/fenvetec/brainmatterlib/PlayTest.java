/*
 * Drives the app under Robolectric from the main menu through New game and Levels into a level's
 * instructions and mini games, then checks the Level over screen and the score, credits, unlocking
 * and next-level rules behind it. The helpers share main and app, which start() sets; levels()
 * calls start() only when main is still null. next() waits for the activity a click started and
 * builds it from its intent, so each UI step is a click followed by next(). Some tests skip the UI
 * instead: levelOver() plays a whole Game with one result and builds LevelOverActivity straight
 * from the current game. Scores show up later than the call that saves them, so checks on them
 * poll first with waitForScore().
 */
package com.fenvetec.brainmatterlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game.Result;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Level;
import com.fenvetec.brainmatterlib.games.MathActivity;
import com.fenvetec.brainmatterlib.games.MiniGameActivity;
import com.fenvetec.game.general.Score;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a level: the levels list, a game from start to Level over, credits, instructions, and
 * the rules they rest on (best score, credits won, next level).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrainMatterAppFull.class)
public class PlayTest {
	/**
	 * Both fields are set by start(); levels() reuses them when a test has already started the
	 * app.
	 */
	private BrainMatterMemApp app;
	private Activity main;

	/** Waits (bounded) for the activity that from starts, then creates it. */
	private Activity next(Activity from) throws Exception {
		// This waits at most 200 tries of 50 ms, about 10 s, and idles the main looper each time
		// so that a start posted from another thread can run. If nothing starts in time, i is null
		// and the build below fails the test with an exception.
		for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// getNextStartedActivity consumes the intent, so a second next() on the same activity
		// waits for the one started after it.
		Intent i = shadowOf(from).getNextStartedActivity();
		// The class is taken from the intent's component, and the intent is passed on so the new
		// activity sees its extras; setup() takes it through create, start and resume.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	private void start() throws Exception {
		main = AppStart.launch();
		app = (BrainMatterMemApp) main.getApplication();
	}

	/** Main menu, New game, Levels. */
	private LevelsActivity levels() throws Exception {
		if (main == null) {
			start();
		}
		main.findViewById(R.id.playButton).performClick();
		Activity newGame = next(main);
		newGame.findViewById(R.id.levelsButton).performClick();
		return (LevelsActivity) next(newGame);
	}

	/**
	 * The tests treat the child position as the level id, for example row 11 and app.getLevel(11).
	 */
	private View row(LevelsActivity a, int i) {
		return ((LinearLayout) a.findViewById(R.id.levelList)).getChildAt(i);
	}

	private String info(LevelsActivity a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.levelInfo)).getText().toString();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether a text view under v shows s. */
	private boolean shows(View v, String s) {
		// A TextView is compared as a whole, text exactly equal, and is not searched further;
		// groups are searched depth first, and any other view gives false.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().equals(s);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), s)) {
				return true;
			}
		}
		return false;
	}

	/** Taps a level's row; returns its first mini game, the instructions on top (started last) consumed. */
	private MiniGameActivity play(LevelsActivity a, int id) throws Exception {
		row(a, id).performClick();
		// The first intent consumed is the instructions screen and the second is the mini game,
		// the same order that levelsListAndLevel0Plays checks.
		next(a);
		return (MiniGameActivity) next(a);
	}

	private void waitForScore(int level) throws Exception {
		// This waits at most 100 × 50 ms without idling the looper, and returns quietly on
		// timeout, so the assertion that follows is what fails.
		for (int i = 0; i < 100 && app.getScore(level) == null; i++) {
			Thread.sleep(50);
		}
	}

	/** Starts the level over screen for a game of the level with every result r. */
	private LevelOverActivity levelOver(Level level, Result r) {
		Game g = new Game(level);
		// The call with null gets the first mini game. Each later call reports r for the mini game
		// before it, until null marks the end of the game.
		g.getNextMiniGameIntent(null);
		while (g.getNextMiniGameIntent(r) != null) ;
		app.setCurrentGame(g);
		// No intent is passed; the screen reads the game that setCurrentGame just stored.
		return Robolectric.buildActivity(LevelOverActivity.class).setup().get();
	}

	@Test
	@Config(application = BrainMatterAppFree.class)
	public void levelsListAndLevel0Plays() throws Exception {
		// The Free application: level 0 is unlocked, level 1 is locked, and level 12 costs 25
		// credits.
		LevelsActivity a = levels();
		assertEquals(app.getLevels().size(), ((LinearLayout) a.findViewById(R.id.levelList)).getChildCount());
		assertTrue(shows(row(a, 0), app.getLevel(0).getName()));
		assertEquals("Best score: none, credits to play: 0, unlocked", info(a, 0));
		assertEquals("Best score: none, credits to play: 0, locked", info(a, 1));
		assertEquals("Best score: none, credits to play: 25, locked", info(a, 12));

		row(a, 0).performClick();
		// A wait dialog shows from the tap until the instructions start (checked at 135).
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		Activity instructions = next(a);
		assertTrue(next(a) instanceof MathActivity);
		assertEquals(app.getLevel(0).getName(), text(instructions, R.id.instructionsTitle));
		assertEquals(app.getLevel(0).getInstructions(), text(instructions, R.id.instructionsText));
		assertFalse(wait.isShowing());
		instructions.findViewById(R.id.okButton).performClick();
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void passedLevel0UnlocksLevel1AndNextPlaysIt() throws Exception {
		LevelsActivity a = levels();
		MiniGameActivity m = play(a, 0);
		// Six mini games. Even i reports CORRECT and odd i presses Pass, so 3 are right: 300 of
		// 600 points, which is the 50 % score below, with each game worth 100.
		for (int i = 0; i < 6; i++) {
			if (i % 2 == 0) {
				m.showNextMiniGameActivity(Result.CORRECT);
			} else {
				m.findViewById(R.id.passButton).performClick();
			}
			// After the sixth mini game nothing follows, and the next start is the Level over
			// screen.
			if (i < 5) {
				m = (MiniGameActivity) next(m);
			}
		}
		Activity over = next(m);
		assertEquals(app.getLevel(0).getName(), text(over, R.id.levelName));
		assertEquals("Level won", text(over, R.id.levelOverResult));
		assertEquals("Points: 300 of 600", text(over, R.id.levelOverPoints));
		assertEquals("Score: 50 %", text(over, R.id.levelOverScore));
		assertEquals("Credits won: 0", text(over, R.id.levelOverCreditsWon));
		waitForScore(0);
		// A 0.5 score wins no credits yet is enough to unlock level 1.
		assertEquals(0.5f, app.getScore(0).getScore(), 0);
		assertTrue(app.isUnlocked(app.getLevel(1)));
		over.findViewById(R.id.okButton).performClick();
		assertTrue(over.isFinishing());

		main.findViewById(R.id.playButton).performClick();
		Activity newGame = next(main);
		// Once a level has been passed, all three start buttons are enabled.
		for (int id : new int[] { R.id.rndButton, R.id.nextButton, R.id.custButton }) {
			assertTrue(newGame.findViewById(id).isEnabled());
		}
		newGame.findViewById(R.id.nextButton).performClick();
		next(newGame);
		assertEquals(1, app.getCurrentGame().getLevel().getId());
	}

	@Test
	public void creditsChargedAtStartAndWonAndTooFew() throws Exception {
		// A full score on level 10 unlocks level 11, and 30 credits cover its cost of 25.
		start();
		Score s = new Score();
		s.setLevel(10);
		s.setScore(1f);
		s.setScoreDate(new Date());
		app.saveOrUpdate(s);
		waitForScore(10);
		app.getSettings().setCredits(30);
		LevelsActivity a = levels();
		assertEquals("Best score: none, credits to play: 25, unlocked", info(a, 11));

		MiniGameActivity m = play(a, 11);
		// Credits are charged when the level starts: 30 − 25 = 5.
		assertEquals(5, app.getCredits());
		Game g = app.getCurrentGame();
		while (g.getNextMiniGameIntent(Result.CORRECT) != null) ;
		Activity over = next(m);
		int won = app.getLevel(11).getCreditsWon(1f);
		assertTrue(won > 0);
		assertEquals("Credits won: " + won, text(over, R.id.levelOverCreditsWon));
		// Credits won are added to the 5 that were left.
		assertEquals(5 + won, app.getCredits());

		// 24 is below the cost of 25, so the tap shows the need-more-credits dialog and starts
		// nothing.
		app.getSettings().setCredits(24);
		row(a, 11).performClick();
		assertTrue(shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
				a.getString(R.string.needMoreCredits)));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	@Config(application = BrainMatterAppFree.class)
	public void lockedLevelsBuyFullOrSaySo() throws Exception {
		// In the Free application a level that needs the full version offers to buy it, while an
		// ordinary locked level only shows a toast.
		LevelsActivity a = levels();
		row(a, 12).performClick();
		assertTrue(shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
				a.getString(R.string.buyFullVersion)));
		row(a, 1).performClick();
		assertEquals(a.getString(R.string.levelsLockedMessage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void instructionsFromMiniGameMenu() throws Exception {
		MiniGameActivity m = play(levels(), 0);
		// Passing the level's first mini game brings up the second, whose menu instructions name
		// the word scramble game.
		m.findViewById(R.id.passButton).performClick();
		m = (MiniGameActivity) next(m);
		shadowOf(m).clickMenuItem(R.id.instructionsMenuItem);
		Activity i = next(m);
		assertEquals(app.getString(R.string.wordScrambleTitle), text(i, R.id.instructionsTitle));
		assertEquals(app.getString(R.string.wordScrambleDescription), text(i, R.id.instructionsText));
	}

	@Test
	public void bestScoreKeptLastLevelOnlyAppLevels() throws Exception {
		start();
		// A full score on level 0 is stored first, then a lost game on the same level must not
		// lower it.
		levelOver(app.getLevel(0), Result.CORRECT);
		waitForScore(0);
		LevelOverActivity lost = levelOver(app.getLevel(0), Result.INCORRECT);
		assertEquals("Level lost", text(lost, R.id.levelOverResult));
		// The wait gives a save of the lower score time to happen before the best score is
		// checked.
		Thread.sleep(300);
		assertEquals(1f, app.getScore(0).getScore(), 0);

		app.getSettings().setLastLevel(1);
		// A custom level leaves the stored last level unchanged.
		levelOver(app.buildCustLevel(false, false), Result.CORRECT);
		assertEquals(1, app.getSettings().getLastLevel());
	}

	@Test
	public void creditsWonAtEachThreshold() {
		Level l = new Level();
		// A score earns the credits of the highest threshold it reaches: .8 reaches .75 and gets
		// 1, .9 reaches .85 and gets 2, .5 reaches none and gets 0.
		l.addWinCredit(.75f, 1);
		l.addWinCredit(.85f, 2);
		l.addWinCredit(1f, 3);
		float[] scores = { .5f, .75f, .8f, .85f, .9f, 1f };
		int[] credits = { 0, 1, 1, 2, 2, 3 };
		for (int i = 0; i < scores.length; i++) {
			assertEquals(credits[i], l.getCreditsWon(scores[i]));
		}
	}

	@Test
	public void nextLevelAfterLastPlayed() throws Exception {
		start();
		// With nothing passed, the next level is the last one played.
		app.getSettings().setLastLevel(0);
		assertEquals(0, app.getNextLevel().getId());
		levelOver(app.getLevel(0), Result.CORRECT);
		waitForScore(0);
		// Once level 0 is passed, the next level after it is 1.
		assertEquals(1, app.getNextLevel().getId());
		app.getSettings().setLastLevel(1);
		assertEquals(1, app.getNextLevel().getId());
		app.getSettings().setLastLevel(5);
		// With last level 5 while only level 0 is passed, the next level goes back to 0.
		assertEquals(0, app.getNextLevel().getId());
	}
}
