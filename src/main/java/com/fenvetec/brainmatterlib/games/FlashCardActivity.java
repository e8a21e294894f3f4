package com.fenvetec.brainmatterlib.games;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Difficulty;
import com.fenvetec.brainmatterlib.R;

import java.util.Random;

/**
 * Flash cards: cards turn in one by one; from the second on the player says whether each is the
 * same as the card before (special button 1) or different (special button 2).
 */
public class FlashCardActivity extends MiniGameActivity {
	private static final String Tag = "FlashCardActivity";

	/* Per difficulty (EASY, MODERATE, HARD) */
	/** Cards in the stack */
	static final int[] CARDS = {5, 8, 12};
	/** Symbols in use */
	static final int[] SYMBOL_COUNT = {3, 4, 5};

	/** The card symbols */
	static final String[] SYMBOLS = {"\u2605", "\u25CF", "\u25B2", "\u25A0", "\u2666"};

	/** The stack: an index into SYMBOLS per card */
	int[] cards;

	/** The card shown */
	private int current;

	private TextView card;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		Difficulty d = getDifficulty();
		cards = stack(rnd, d);
		Log.d(Tag, "Difficulty " + d + ", " + cards.length + " cards");

		card = new TextView(this);
		card.setTextSize(96);
		card.setGravity(Gravity.CENTER);
		getMainView().addView(card);

		getSpecialButton1().setText(R.string.same);
		getSpecialButton2().setText(R.string.different);
		getSpecialButton1().setVisibility(View.VISIBLE);
		getSpecialButton2().setVisibility(View.VISIBLE);
		getSpecialButton1().setEnabled(false);
		getSpecialButton2().setEnabled(false);

		showCard(0);
		startHiddenTimer(getItemTime(), new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCard(1);
						getSpecialButton1().setEnabled(true);
						getSpecialButton2().setEnabled(true);
						startTurn();
					}
				});
			}
		});
	}

	/** Turns card i in. */
	private void showCard(int i) {
		current = i;
		card.setText(SYMBOLS[cards[i]]);
		applyRotation(90, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == getSpecialButton1() || v == getSpecialButton2()) {
			answer(v == getSpecialButton1());
		} else {
			super.onClick(v);
		}
	}

	/** The player says the card shown is the same as the one before, or not. */
	private void answer(boolean same) {
		if (!isPlayersTurn()) {
			return;
		}
		Log.d(Tag, "Card " + current + " same " + same + ": " + check(cards, current, same));
		if (!check(cards, current, same)) {
			report(false);
		} else if (current == cards.length - 1) {
			report(true);
		} else {
			showCard(current + 1);
		}
	}

	/** The rule: whether the answer "same" (or not) about card i (from 1) is right. */
	static boolean check(int[] cards, int i, boolean same) {
		return (cards[i] == cards[i - 1]) == same;
	}

	/**
	 * A stack of the difficulty's size over its symbols; a card repeats the one before half the
	 * time, and a new draw may match it too: two times in three at EASY (five in eight at
	 * MODERATE, three in five at HARD). A stack may hold only one of the answers.
	 */
	static int[] stack(Random r, Difficulty d) {
		int[] cards = new int[CARDS[d.getId()]];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = i > 0 && r.nextBoolean() ? cards[i - 1] : r.nextInt(SYMBOL_COUNT[d.getId()]);
		}
		return cards;
	}
}
