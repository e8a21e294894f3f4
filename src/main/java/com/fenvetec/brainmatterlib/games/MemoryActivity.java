package com.fenvetec.brainmatterlib.games;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.android_util.view.comp.ButtonGrid;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Difficulty;
import com.fenvetec.brainmatterlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Memory: a few distinct letters are shown together, then hidden; the player finds each of them,
 * in any order, on a grid of candidate letters.
 */
public class MemoryActivity extends MiniGameActivity {
	private static final String Tag = "MemoryActivity";

	/* Per difficulty (EASY, MODERATE, HARD) */
	/** Letters shown */
	static final int[] SHOWN = {2, 3, 4};
	/** Candidate letters on the grid */
	static final int[] CANDIDATES = {4, 6, 9};

	/** The letters shown */
	Set<String> shown;

	/** The shown letters found so far */
	private Set<String> found = new HashSet<String>();

	/** Shows the letters, then the prompt */
	private TextView display;

	private ButtonGrid grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		Difficulty d = getDifficulty();
		List<String> letters = candidates(rnd, d);
		List<String> show = letters.subList(0, SHOWN[d.getId()]);
		shown = new HashSet<String>(show);
		Log.d(Tag, "Difficulty " + d + ", " + shown.size() + " of " + letters.size() + " letters");

		display = new TextView(this);
		display.setTextSize(48);
		display.setGravity(Gravity.CENTER);
		display.setText(TextUtils.join("  ", show));
		getMainView().addView(display);

		Collections.shuffle(letters, rnd);
		grid = new ButtonGrid(this, letters.toArray(new String[0]));
		grid.setVisibility(View.GONE);
		grid.setOnClickListener(new ButtonGrid.OnClickListener() {
			@Override
			public void submit(String letter) {
				tap(letter);
			}
		});
		getMainView().addView(grid);

		startHiddenTimer(shown.size() * getItemTime(), new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						display.setTextSize(24);
						display.setText(R.string.memoryYourTurn);
						grid.setVisibility(View.VISIBLE);
						startTurn();
					}
				});
			}
		});
	}

	/** A letter tapped (on the grid's thread). */
	private synchronized void tap(String letter) {
		if (!isPlayersTurn()) {
			return;
		}
		Boolean result = check(shown, found, letter);
		Log.d(Tag, "Tapped " + letter + ": " + result);
		if (result != null) {
			report(result);
		}
	}

	/**
	 * The rule: a letter not shown is false; a shown one joins found (again changes nothing),
	 * true once all are found, null while some are left.
	 */
	static Boolean check(Set<String> shown, Set<String> found, String letter) {
		if (!shown.contains(letter)) {
			return false;
		}
		found.add(letter);
		return found.size() == shown.size() ? true : null;
	}

	/**
	 * The difficulty's count of distinct random letters; the first of them, as many as are
	 * shown, are the ones to show.
	 */
	static List<String> candidates(Random r, Difficulty d) {
		List<String> letters = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(String.valueOf(c));
		}
		Collections.shuffle(letters, r);
		return new ArrayList<String>(letters.subList(0, CANDIDATES[d.getId()]));
	}
}
