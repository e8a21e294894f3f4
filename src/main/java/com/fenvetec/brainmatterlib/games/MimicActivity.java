package com.fenvetec.brainmatterlib.games;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.android_util.view.comp.ButtonGrid;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Difficulty;
import com.fenvetec.brainmatterlib.R;

import java.util.Random;

/**
 * Mimic: a sequence of digits is shown one at a time in a large text, then the player taps it
 * back in order on a grid of the digits.
 */
public class MimicActivity extends MiniGameActivity {
	private static final String Tag = "MimicActivity";

	/* Per difficulty (EASY, MODERATE, HARD) */
	/** Sequence length */
	static final int[] LENGTH = {3, 5, 7};
	/** Digit buttons */
	static final int[] BUTTONS = {4, 6, 9};

	/** The digits to repeat */
	int[] sequence;

	/** Shows the digits, then the prompt */
	private TextView display;

	private ButtonGrid grid;

	/** Digits repeated so far */
	int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		Difficulty d = getDifficulty();
		sequence = sequence(rnd, d);
		Log.d(Tag, "Difficulty " + d + ", " + sequence.length + " digits");

		display = new TextView(this);
		display.setTextSize(72);
		display.setGravity(Gravity.CENTER);
		getMainView().addView(display);

		grid = new ButtonGrid(this, labels(d));
		grid.setVisibility(View.GONE);
		grid.setOnClickListener(new ButtonGrid.OnClickListener() {
			@Override
			public void submit(String label) {
				tap(label);
			}
		});
		getMainView().addView(grid);

		// One hidden timer per step, all started now, so a pause holds them all: timer k shows
		// digit k, the last one begins the player's turn.
		display.setText(String.valueOf(sequence[0]));
		long itemTime = getItemTime();
		for (int i = 1; i <= sequence.length; i++) {
			final int k = i;
			startHiddenTimer(k * itemTime, new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (k < sequence.length) {
								display.setText(String.valueOf(sequence[k]));
							} else {
								beginTurn();
							}
						}
					});
				}
			});
		}
	}

	/** Hides the digits, shows the grid and starts the time limit. */
	private void beginTurn() {
		display.setTextSize(24);
		display.setText(R.string.mimicYourTurn);
		grid.setVisibility(View.VISIBLE);
		startTurn();
	}

	/** A digit tapped (on the grid's thread). */
	private synchronized void tap(String label) {
		if (!isPlayersTurn()) {
			return;
		}
		Boolean result = check(sequence, pos++, Integer.parseInt(label));
		Log.d(Tag, "Tapped " + label + ": " + result);
		if (result != null) {
			report(result);
		}
	}

	/**
	 * The rule: tap number pos (from 0) of digit is false when wrong, true when it completes the
	 * sequence, null while more are due.
	 */
	static Boolean check(int[] sequence, int pos, int digit) {
		if (sequence[pos] != digit) {
			return false;
		}
		return pos == sequence.length - 1 ? true : null;
	}

	/**
	 * A sequence of the difficulty's length of digits 1 to its button count, each unlike the one
	 * before (so each step shows as a change).
	 */
	static int[] sequence(Random r, Difficulty d) {
		int[] s = new int[LENGTH[d.getId()]];
		for (int i = 0; i < s.length; i++) {
			do {
				s[i] = 1 + r.nextInt(BUTTONS[d.getId()]);
			} while (i > 0 && s[i] == s[i - 1]);
		}
		return s;
	}

	/** The grid labels: the digits 1 to the difficulty's button count. */
	static String[] labels(Difficulty d) {
		String[] labels = new String[BUTTONS[d.getId()]];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = String.valueOf(i + 1);
		}
		return labels;
	}
}
