package com.fenvetec.brainmatterlib.games;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvetec.android_util.view.comp.NumberPad;
import com.fenvetec.brainmatterlib.BrainMatterMemApp;

/**
 * Math quiz (mini game 3): one problem "a op b = ?" answered on a NumberPad.
 */
public class MathActivity extends MiniGameActivity {
	private static final String Tag = "MathActivity";

	/* Per difficulty (EASY, MODERATE, HARD): operators and operand range. */
	static final String[] OPERATORS = { "+-", "+-\u00d7", "+-\u00d7\u00f7" };
	static final int[] MIN = { 1, 2, 2 };
	static final int[] MAX = { 10, 12, 12 };

	/** The problem asked */
	private Problem problem;

	/** The pad the answer is typed on */
	private NumberPad pad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		problem = newProblem(getDifficulty());
		Log.d(Tag, "Problem " + problem + " " + problem.answer);

		TextView question = new TextView(this);
		question.setTextSize(32);
		question.setGravity(Gravity.CENTER);
		question.setText(problem.toString());
		getMainView().addView(question);

		pad = new NumberPad(this, NumberPad.STYLE_WIDE, NumberPad.SIZE_NORMAL);
		pad.setOnClickListener(new NumberPad.OnClickListener() {
			@Override
			public void submit(long number, String text) {
				// Enter with nothing typed is ignored.
				if (text.length() > 0) {
					report(number == problem.answer);
				}
			}
		});
		getMainView().addView(pad);

		startTurn();
	}

	/**
	 * Ends the turn the first time only and stops the input; false when it has already ended.
	 */
	@Override
	protected synchronized boolean endTurn() {
		if (!super.endTurn()) {
			return false;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pad.setEnabled(false);
			}
		});
		return true;
	}

	/**
	 * A problem of the difficulty: a random operator of it, operands in its range. A division is
	 * built from divisor and quotient in the range, so its quotient is whole.
	 */
	static Problem newProblem(BrainMatterMemApp.Difficulty difficulty) {
		int d = difficulty.getId();
		char op = OPERATORS[d].charAt(rnd.nextInt(OPERATORS[d].length()));
		int a = MIN[d] + rnd.nextInt(MAX[d] - MIN[d] + 1);
		int b = MIN[d] + rnd.nextInt(MAX[d] - MIN[d] + 1);
		switch (op) {
		case '+':
			return new Problem(a, op, b, a + b);
		case '-':
			return new Problem(a, op, b, a - b);
		case '\u00d7':
			return new Problem(a, op, b, a * b);
		default:
			return new Problem(a * b, op, b, a);
		}
	}

	/**
	 * A problem "a op b = ?" and its answer.
	 */
	static class Problem {
		final int a, b, answer;
		final char op;

		Problem(int a, char op, int b, int answer) {
			this.a = a;
			this.op = op;
			this.b = b;
			this.answer = answer;
		}

		@Override
		public String toString() {
			return a + " " + op + " " + b + " = ?";
		}
	}
}
