/*
 * Plays the full version's math, word scramble and geo quiz mini games through their on-screen
 * buttons and checks the points each answer earns. start() makes a new level 0 game and steps its
 * intents to the wanted mini game. result() then waits for the intent that hands on to the next
 * mini game and reads the current game's correct points, 100 for a right answer and 0 for a wrong
 * one. Buttons are found by their exact text through a depth-first walk of the view tree. Every
 * activity built is kept so tearDown can destroy it.
 */
package com.fenvetec.brainmatterlib;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game.Result;
import com.fenvetec.brainmatterlib.games.GeoQuizActivity;
import com.fenvetec.brainmatterlib.games.MathActivity;
import com.fenvetec.brainmatterlib.games.MiniGameActivity;
import com.fenvetec.brainmatterlib.games.WordScrambleActivity;
import com.fenvetec.geo.model.Country;
import com.fenvetec.geo.model.dao.impl.GeoDaoInMemoryImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full version's mini games 3, 4 and 5, each started as level 0 starts it, answered right
 * and then wrong on its own buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrainMatterAppFull.class)
public class FullMiniGamesTest {
	private BrainMatterAppFull app;
	/**
	 * Filled by start() and emptied of activities by tearDown; each test gets a new instance of
	 * this list.
	 */
	private List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Destroys the activities built, which stops their timers. */
	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void math() throws Exception {
		// A negative answer (typed with the sign key), after an Enter with nothing typed.
		MathActivity a;
		long answer;
		int tries = 0;
		// Reads the question as "a + b" or "a - b" split on spaces and tries new games, at most
		// 100 times, until the answer is negative; for example, "3 - 8" gives 3 + (-1) * 8 = -5.
		do {
			a = start(MathActivity.class, 0);
			String[] q = ((TextView) a.getMainView().getChildAt(0)).getText().toString().split(" ");
			answer = Long.parseLong(q[0]) + (q[1].equals("+") ? 1 : -1) * Long.parseLong(q[2]);
		} while (answer >= 0 && ++tries < 100);
		String enter = app.getString(R.string.enter);
		click(a, enter);
		Thread.sleep(300);
		// Types the digits of the answer's magnitude and then presses the sign key, so -5 is
		// entered as 5 followed by +-.
		type(a, -answer);
		click(a, "+-");
		click(a, enter);
		assertEquals(100, result(a, WordScrambleActivity.class));

		a = start(MathActivity.class, 0);
		String[] q = ((TextView) a.getMainView().getChildAt(0)).getText().toString().split(" ");
		// Types the magnitude plus 1, which never equals the answer: an answer of -5 gets 6, and
		// an answer of 5 gets 6.
		type(a, Math.abs(Long.parseLong(q[0]) + (q[1].equals("+") ? 1 : -1) * Long.parseLong(q[2])) + 1);
		click(a, enter);
		assertEquals(0, result(a, WordScrambleActivity.class));
	}

	@Test
	public void wordScramble() throws Exception {
		WordScrambleActivity a = start(WordScrambleActivity.class, 1);
		List<String> letters = labels(a.getMainView().getChildAt(1));
		String word = null;
		// Finds the word whose sorted letters match the grid's sorted letters; when several words
		// match, the last one found wins.
		for (String w : app.getResources().getStringArray(R.array.wordScrambleEasy)) {
			if (sorted(w).equals(sorted(String.join("", letters)))) {
				word = w;
			}
		}
		TextView answer = (TextView) a.getMainView().getChildAt(0);
		// Clicks the button labelled word.substring(3), which must be a single letter for click to
		// find it. The expected text is that letter, and special button 1 must then empty the
		// answer.
		tap(a, word.substring(3), answer, word.substring(3));
		a.getSpecialButton1().performClick();
		assertEquals("", answer.getText().toString());
		// Spells the word one letter at a time, and each tap waits until the answer shows the
		// prefix typed so far.
		for (int i = 0; i < word.length(); i++) {
			tap(a, word.substring(i, i + 1), answer, word.substring(0, i + 1));
		}
		assertEquals(100, result(a, GeoQuizActivity.class));

		// The letters in the grid's order never spell the word.
		a = start(WordScrambleActivity.class, 1);
		answer = (TextView) a.getMainView().getChildAt(0);
		letters = labels(a.getMainView().getChildAt(1));
		for (int i = 0; i < letters.size(); i++) {
			tap(a, letters.get(i), answer, String.join("", letters.subList(0, i + 1)));
		}
		assertEquals(0, result(a, GeoQuizActivity.class));
	}

	@Test
	public void geoQuiz() throws Exception {
		for (boolean right : new boolean[] { true, false }) {
			GeoQuizActivity a = start(GeoQuizActivity.class, 2);
			String question = ((TextView) a.getMainView().getChildAt(0)).getText().toString();
			List<String> choices = labels(a.getMainView().getChildAt(1));
			String capital = null;
			List<String> capitals = new ArrayList<String>();
			// Matches the question against each country's formatted question to find the right
			// capital, and collects all capitals.
			for (Country c : new GeoDaoInMemoryImpl().getCountries()) {
				capitals.add(c.getCapital());
				if (question.equals(app.getString(R.string.geoQuestion, c.getName()))) {
					capital = c.getCapital();
				}
			}
			assertEquals(3, choices.size());
			assertTrue(capitals.containsAll(choices) && choices.contains(capital));
			// With the right capital removed, choices.get(0) is a wrong one for the second round.
			choices.remove(capital);
			click(a, right ? capital : choices.get(0));
			assertEquals(right ? 100 : 0, result(a, Class.forName("com.fenvetec.brainmatterlib.games.MimicActivity")));
		}
	}

	/** Pass ends the turn: taps right after it book nothing, and the level's next mini game follows. */
	@Test
	public void passThenTap() throws Exception {
		GeoQuizActivity a = start(GeoQuizActivity.class, 2);
		a.findViewById(R.id.passButton).performClick();
		for (String capital : labels(a.getMainView().getChildAt(1))) {
			click(a, capital);
		}
		assertEquals(0, result(a, Class.forName("com.fenvetec.brainmatterlib.games.MimicActivity")));
		// result() has already taken the first intent started, so after 1.5 s more no second
		// hand-on may have been started and the points must stay at 0.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, app.getCurrentGame().getCorrectPoints());
	}

	/**
	 * Starts level 0 (mini games 3, 4, 5, ... all EASY) as a level starts, passes the first skip
	 * mini games and builds the next one from its intent.
	 */
	private <T extends MiniGameActivity> T start(Class<T> cls, int skip) throws Exception {
		app = (BrainMatterAppFull) RuntimeEnvironment.getApplication();
		for (int i = 0; i < 200 && !app.isSetupComplete(); i++) {
			Thread.sleep(50);
		}
		// A new level 0 game is made on every call, so the points read later come from this game
		// alone. A null result gets the first intent, and each PASSED moves one mini game further.
		app.setCurrentGame(app.generateNewGame(0));
		Intent intent = app.getCurrentGame().getNextMiniGameIntent(null);
		for (int i = 0; i < skip; i++) {
			intent = app.getCurrentGame().getNextMiniGameIntent(Result.PASSED);
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Waits for the hand-on to the next mini game; returns the points the answer earned. */
	private int result(MiniGameActivity a, Class<?> next) throws Exception {
		Intent i = null;
		// Polls up to 100 times, 50 ms apart, running the main looper's posted work each time so
		// the delayed hand-on can start. If nothing starts, i stays null and the next line throws.
		for (int n = 0; n < 100 && i == null; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			i = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(next.getName(), i.getComponent().getClassName());
		return app.getCurrentGame().getCorrectPoints();
	}

	private void type(MiniGameActivity a, long n) {
		// Clicks one button per character of n, the minus sign included for a negative n, and runs
		// posted work after each key.
		for (char c : Long.toString(n).toCharArray()) {
			click(a, String.valueOf(c));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps a letter and waits until the answer shows the expected text. */
	private void tap(MiniGameActivity a, String letter, TextView answer, String expected) throws Exception {
		click(a, letter);
		// Waits up to 100 × 20 ms; if the text never matches, it carries on without failing.
		for (int n = 0; n < 100 && !answer.getText().toString().equals(expected); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void click(MiniGameActivity a, String text) {
		// Clicks the first button in depth-first order whose text matches exactly, and fails the
		// test if none does.
		for (View v : buttons(a.getMainView())) {
			if (((Button) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		fail("No button " + text);
	}

	private List<String> labels(View grid) {
		List<String> labels = new ArrayList<String>();
		for (View v : buttons(grid)) {
			labels.add(((Button) v).getText().toString());
		}
		return labels;
	}

	private List<View> buttons(View v) {
		List<View> found = new ArrayList<View>();
		if (v instanceof Button) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(buttons(((ViewGroup) v).getChildAt(i)));
			}
		}
		return found;
	}

	private String sorted(String s) {
		// Gives anagrams the same key, for example "tac" and "act" both become "act".
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}
}
