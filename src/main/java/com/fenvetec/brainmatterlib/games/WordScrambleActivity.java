package com.fenvetec.brainmatterlib.games;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.android_util.view.comp.ButtonGrid;
import com.fenvetec.brainmatterlib.R;

/**
 * Word scramble (mini game 4): the letters of a word, shuffled on a ButtonGrid, are tapped to
 * spell it. Special button 1 clears the answer.
 */
public class WordScrambleActivity extends MiniGameActivity {
	private static final String Tag = "WordScrambleActivity";

	/* Per difficulty (EASY, MODERATE, HARD): words (4, 6, 8 letters). */
	static final int[] WORDS = { R.array.wordScrambleEasy, R.array.wordScrambleModerate, R.array.wordScrambleHard };

	/** The word to spell */
	private String word;

	/** The letters tapped so far */
	private String answer = "";

	/** Shows the answer */
	private TextView answerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		String[] words = getResources().getStringArray(WORDS[getDifficulty().getId()]);
		word = words[rnd.nextInt(words.length)];
		Log.d(Tag, "Word " + word);

		answerView = new TextView(this);
		answerView.setTextSize(32);
		answerView.setGravity(Gravity.CENTER);
		getMainView().addView(answerView);

		ButtonGrid grid = new ButtonGrid(this, shuffle(word).split(""));
		grid.setOnClickListener(new ButtonGrid.OnClickListener() {
			@Override
			public void submit(String letter) {
				tap(letter);
			}
		});
		getMainView().addView(grid);

		getSpecialButton1().setText(com.fenvetec.android_util.R.string.clear);
		getSpecialButton1().setVisibility(View.VISIBLE);

		startTurn();
	}

	@Override
	public void onClick(View v) {
		if (v == getSpecialButton1()) {
			setAnswer("");
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Adds the tapped letter; at full length the answer is checked.
	 */
	private synchronized void tap(String letter) {
		setAnswer(addLetter(word, answer, letter));
		if (answer.length() == word.length()) {
			report(answer.equals(word));
		}
	}

	/**
	 * Sets and shows the answer, unless the turn has ended.
	 */
	private synchronized void setAnswer(final String a) {
		if (!isPlayersTurn()) {
			return;
		}
		answer = a;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				answerView.setText(a);
			}
		});
	}

	/**
	 * The letters of the word in a random order other than the word's own.
	 */
	static String shuffle(String word) {
		char[] letters = word.toCharArray();
		do {
			for (int i = letters.length - 1; i > 0; i--) {
				int j = rnd.nextInt(i + 1);
				char c = letters[i];
				letters[i] = letters[j];
				letters[j] = c;
			}
		} while (new String(letters).equals(word));
		return new String(letters);
	}

	/**
	 * The answer with the letter added, or unchanged when the answer already holds that letter as
	 * often as the word does.
	 */
	static String addLetter(String word, String answer, String letter) {
		return count(answer, letter) < count(word, letter) ? answer + letter : answer;
	}

	private static int count(String s, String letter) {
		return s.length() - s.replace(letter, "").length();
	}
}
