/*
 * Builds each mini game of the memory app as a level starts it: start() sets the game speed, makes
 * the level the current game, gets its first intent by reflection and builds the activity. The
 * play tests answer correctly to get the next mini game's intent, then answer wrongly to reach
 * LevelOverActivity, with the points staying at 100. Every controller built is destroyed after
 * each test. The rule tests call the games' static generators and their check(), which gives null
 * to go on, true when done and false on a mistake.
 */
package com.fenvetec.brainmatterlib.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenvetec.brainmatterlib.BrainMatterMemApp;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Difficulty;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game;
import com.fenvetec.brainmatterlib.LevelOverActivity;
import com.fenvetec.brainmatterlib.R;

import java.lang.reflect.Method;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The memory version's mini games, each started as a level starts it (tutorial levels 0-2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrainMatterMemApp.class)
public class MemGamesTest {
	private BrainMatterMemApp app;
	/**
	 * start() reads this, so pausePassTimeOut sets it to 1 before calling it.
	 */
	private int speed = 10;
	private final List<ActivityController<?>> built = new ArrayList<>();

	/** At the game speed (10 unless set), makes level lvl the current game and builds its first mini game. */
	private <T extends MiniGameActivity> T start(Class<T> c, int lvl) throws Exception {
		app = (BrainMatterMemApp) RuntimeEnvironment.getApplication();
		await(app::isSetupComplete);
		app.getSettings().setGameSpeed(speed);
		app.setCurrentGame(app.generateNewGame(lvl));
		// Reflection reaches getNextMiniGameIntent from this package.
		Method m = Game.class.getDeclaredMethod("getNextMiniGameIntent", Game.Result.class);
		m.setAccessible(true);
		// The cast passes a single null argument, the "no result yet" call for the first mini
		// game.
		return build(c, (Intent) m.invoke(app.getCurrentGame(), (Object) null));
	}

	private <T extends MiniGameActivity> T build(Class<T> c, Intent i) {
		// Fails early if the game hands over a different mini game than the test expects.
		assertEquals(c.getName(), i.getComponent().getClassName());
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		built.add(ac);
		return ac.get();
	}

	@After
	public void destroy() {
		// Destroying every built activity keeps its timers from running into the next test.
		built.forEach(ActivityController::destroy);
	}

	/** Polls (bounded), running what threads posted, until cond holds. */
	private static void await(BooleanSupplier cond) throws Exception {
		// At most 300 tries, about 15 s, so a condition that never holds fails instead of hanging.
		for (int i = 0; !cond.getAsBoolean(); i++) {
			assertTrue(i < 300);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next started activity's intent. */
	private Intent next() throws Exception {
		Intent[] n = new Intent[1];
		// An array holds the intent because the lambda cannot assign a local variable, and the
		// app's shadow sees starts from any activity.
		await(() -> (n[0] = shadowOf(app).getNextStartedActivity()) != null);
		return n[0];
	}

	private void assertLevelOver() throws Exception {
		assertEquals(LevelOverActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Clicks the grid button labelled s; false when there is none. */
	private static boolean tap(MiniGameActivity a, Object s) {
		ArrayList<View> v = new ArrayList<>();
		// The main view's second child is the grid, and every matching view found there is
		// clicked.
		a.getMainView().getChildAt(1).findViewsWithText(v, s.toString(), View.FIND_VIEWS_WITH_TEXT);
		v.forEach(View::performClick);
		return !v.isEmpty();
	}

	private static void awaitGrid(MiniGameActivity a) throws Exception {
		await(() -> a.getMainView().getChildAt(1).getVisibility() == View.VISIBLE);
	}

	private static long time(Object timer) {
		// The timer's private remaining time, read by reflection.
		return ReflectionHelpers.getField(timer, "time");
	}

	/** The pause dialog holds the timer, Continue lets it run on. */
	private static void pauseHolds(MiniGameActivity a, Object timer) throws Exception {
		shadowOf(a).clickMenuItem(R.id.pauseMenuItem);
		// The sleep lets the pause take hold; then 500 ms without a change shows that the timer is
		// held, and after Continue it must fall.
		Thread.sleep(200);
		long left = time(timer);
		Thread.sleep(500);
		assertEquals(left, time(timer));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> time(timer) < left);
	}

	@Test
	public void mimicRightThenWrong() throws Exception {
		// Level 0 starts with Mimic.
		MimicActivity a = start(MimicActivity.class, 0);
		awaitGrid(a);
		for (int i = 0; i < a.sequence.length; i++) {
			tap(a, a.sequence[i]);
			int n = i + 1;
			// Each tap is confirmed by pos moving on before the next one.
			await(() -> a.pos == n);
		}
		Intent i = next();
		assertEquals(100, app.getCurrentGame().getCorrectPoints());
		MimicActivity b = build(MimicActivity.class, i);
		awaitGrid(b);
		// Labels run from 1 to 4 at this level, and x % 4 + 1 is never x: 2 gives 3, 4 gives 1. So
		// the first tap is wrong.
		tap(b, b.sequence[0] % 4 + 1);
		assertLevelOver();
		// A wrong answer ends the level and adds no points.
		assertEquals(100, app.getCurrentGame().getCorrectPoints());
	}

	@Test
	public void memoryRightThenWrong() throws Exception {
		// Level 2 starts with Memory, showing 2 items.
		MemoryActivity a = start(MemoryActivity.class, 2);
		awaitGrid(a);
		assertEquals(2, a.shown.size());
		a.shown.forEach(s -> tap(a, s));
		Intent i = next();
		assertEquals(100, app.getCurrentGame().getCorrectPoints());
		MemoryActivity b = build(MemoryActivity.class, i);
		awaitGrid(b);
		// Starting at A, shown labels are skipped until a tap hits a grid button, so the tap lands
		// on an item that was not shown.
		for (char c = 'A'; b.shown.contains("" + c) || !tap(b, c); c++);
		assertLevelOver();
		assertEquals(100, app.getCurrentGame().getCorrectPoints());
	}

	@Test
	public void flashCardsRightThenWrong() throws Exception {
		// Level 1 starts with flash cards: button 1 means Same and button 2 means different.
		FlashCardActivity a = start(FlashCardActivity.class, 1);
		assertEquals("Same", a.getSpecialButton1().getText().toString());
		assertEquals(View.VISIBLE, a.getSpecialButton2().getVisibility());
		await(() -> a.getSpecialButton1().isEnabled());
		for (int i = 1; i < a.cards.length; i++) {
			(a.cards[i] == a.cards[i - 1] ? a.getSpecialButton1() : a.getSpecialButton2()).performClick();
		}
		Intent i = next();
		assertEquals(100, app.getCurrentGame().getCorrectPoints());
		FlashCardActivity b = build(FlashCardActivity.class, i);
		await(() -> b.getSpecialButton2().isEnabled());
		(b.cards[1] == b.cards[0] ? b.getSpecialButton2() : b.getSpecialButton1()).performClick();
		assertLevelOver();
		assertEquals(100, app.getCurrentGame().getCorrectPoints());
	}

	/** Pause stops the display and the time limit, Continue resumes them; Pass and time out hand on. */
	@Test
	public void pausePassTimeOut() throws Exception {
		// Speed 1 gives the 30000 ms limit asserted below.
		speed = 1;
		MimicActivity a = start(MimicActivity.class, 0);
		List<?> display = ReflectionHelpers.getField(a, "hiddenTimers");
		// One of the display timers is paused while the sequence is shown, before the grid
		// appears.
		pauseHolds(a, display.get(2));
		awaitGrid(a);
		Object limit = ReflectionHelpers.getField(a, "primaryTimer");
		assertEquals(30000L, (long) ReflectionHelpers.getField(limit, "timeToExpire"));
		pauseHolds(a, limit);

		a.findViewById(R.id.passButton).performClick();
		MimicActivity b = build(MimicActivity.class, next());
		// A pass earns no points.
		assertEquals(0, app.getCurrentGame().getCorrectPoints());
		// Timing out ends the level with a Time's up toast.
		b.expired();
		assertLevelOver();
		assertEquals("Time's up.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mimicRule() {
		for (Difficulty d : Difficulty.values()) {
			int[] s = MimicActivity.sequence(new Random(), d);
			int n = MimicActivity.labels(d).length;
			// Each difficulty gives 4, 6 or 9 labels and 3, 5 or 7 steps, with values from 1 to n
			// and never the same twice in a row.
			assertEquals(new int[] {4, 6, 9}[d.getId()], n);
			assertEquals(new int[] {3, 5, 7}[d.getId()], s.length);
			for (int i = 0; i < s.length; i++) {
				assertTrue(s[i] >= 1 && s[i] <= n && (i == 0 || s[i] != s[i - 1]));
			}
		}
		int[] s = {2, 4, 1};
		// check(sequence, position, tap) gives false on a wrong tap (3, not 2), null on a right
		// tap before the end (4 at 1), and true on the last right tap (1 at 2).
		assertFalse(MimicActivity.check(s, 0, 3));
		assertNull(MimicActivity.check(s, 1, 4));
		assertTrue(MimicActivity.check(s, 2, 1));
	}

	@Test
	public void memoryRule() {
		for (Difficulty d : Difficulty.values()) {
			List<String> c = MemoryActivity.candidates(new Random(), d);
			// 4, 6 or 9 candidates, all distinct.
			assertEquals(new int[] {4, 6, 9}[d.getId()], new HashSet<>(c).size());
			assertEquals(c.size(), new HashSet<>(c).size());
		}
		// found collects hits between calls. Tapping A again gives null rather than false, C was
		// not shown and gives false, and B completes the set and gives true.
		Set<String> shown = Set.of("A", "B"), found = new HashSet<>();
		assertNull(MemoryActivity.check(shown, found, "A"));
		assertNull(MemoryActivity.check(shown, found, "A"));
		assertFalse(MemoryActivity.check(shown, found, "C"));
		assertTrue(MemoryActivity.check(shown, found, "B"));
	}

	@Test
	public void flashCardRule() {
		for (Difficulty d : Difficulty.values()) {
			int[] s = FlashCardActivity.stack(new Random(), d);
			// Stacks hold 5, 8 or 12 cards, with values from 0 below 3, 4 or 5.
			assertEquals(new int[] {5, 8, 12}[d.getId()], s.length);
			for (int c : s) {
				assertTrue(c >= 0 && c < new int[] {3, 4, 5}[d.getId()]);
			}
		}
		int[] c = {1, 1, 2};
		// check(cards, i, same) is true when same matches whether card i equals card i − 1: c[1]
		// equals c[0], so "same" is right, and c[2] differs, so "different" is right.
		assertTrue(FlashCardActivity.check(c, 1, true));
		assertFalse(FlashCardActivity.check(c, 1, false));
		assertTrue(FlashCardActivity.check(c, 2, false));
		assertFalse(FlashCardActivity.check(c, 2, true));
	}
}
