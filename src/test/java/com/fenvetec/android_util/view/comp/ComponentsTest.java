/*
 * Robolectric tests of the NumberPad, ButtonGrid and RoundedButton views, driven by clicking
 * buttons found by their text. Listener callbacks are pushed onto the shared submitted queue and
 * taken off with a timeout. A callback that never comes therefore fails its assertion with null
 * instead of hanging.
 */
package com.fenvetec.android_util.view.comp;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
	private Activity activity;
	private LinkedBlockingQueue<String> submitted = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Depth-first search for the first Button whose text equals text, checking the view itself
	 * before its children; returns null when nothing matches.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private NumberPad pad() {
		NumberPad pad = new NumberPad(activity, NumberPad.STYLE_WIDE, NumberPad.SIZE_NORMAL);
		// Each Enter shows up in the queue as number/text, for example 1205/1205.
		pad.setOnClickListener((number, text) -> submitted.add(number + "/" + text));
		activity.setContentView(pad);
		return pad;
	}

	private String type(NumberPad pad, String... keys) {
		for (String key : keys) {
			button(pad, key).performClick();
			// Idling the main looper after each click runs whatever the pad posted, so the display
			// is current before the next key.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The pad's first child is read as its display, framed as in [ 1,205 ].
		return ((TextView) pad.getChildAt(0)).getText().toString();
	}

	private String next() throws InterruptedException {
		return submitted.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void aTypedNumberShowsAndEnterHandsItOn() throws Exception {
		NumberPad pad = pad();
		assertEquals("[ 1,205 ]", type(pad, "1", "2", "0", "5"));
		type(pad, "Enter");
		assertEquals("1205/1205", next());
	}

	@Test
	public void theNumberPadKeepsItsRules() throws Exception {
		NumberPad pad = pad();
		type(pad, "Enter");
		// Enter with nothing typed hands on 0 with empty text.
		assertEquals("0/", next());
		// Of eight digits typed, only the first seven show, as 1,234,567.
		assertEquals("[ 1,234,567 ]", type(pad, "1", "2", "3", "4", "5", "6", "7", "8"));
		assertEquals("[ 0 ]", type(pad, "Clear"));
		// Toggling the sign on zero leaves 0; after 12 it gives -12, and a further 3 extends that
		// to -123.
		assertEquals("[ 0 ]", type(pad, "+-"));
		assertEquals("[ -12 ]", type(pad, "1", "2", "+-"));
		assertEquals("[ -123 ]", type(pad, "3"));
		type(pad, "Enter");
		assertEquals("-123/-123", next());
	}

	@Test
	public void theGridShapeFollowsTheLabelCountAndTapsAreHandedOn() throws Exception {
		// Rows by columns for 6, 4, 5 and 9 labels; five labels give a single column of five rows.
		assertEquals("2x3 2x2 5x1 3x3", ButtonGrid.getRows(new String[6]) + "x" + ButtonGrid.getCols(new String[6]) + " "
				+ ButtonGrid.getRows(new String[4]) + "x" + ButtonGrid.getCols(new String[4]) + " "
				+ ButtonGrid.getRows(new String[5]) + "x" + ButtonGrid.getCols(new String[5]) + " "
				+ ButtonGrid.getRows(new String[9]) + "x" + ButtonGrid.getCols(new String[9]));
		ButtonGrid grid = new ButtonGrid(activity, new String[]{"A", "B", "C", "D", "E", "F"});
		grid.setOnClickListener((ButtonGrid.OnClickListener) label -> submitted.add(label));
		button(grid, "E").performClick();
		assertEquals("E", next());
		assertTrue(button(grid, "A") instanceof RoundedButton);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aGridNeedsOneLabelPerButton() {
		// Three labels for a 2 by 2 grid must be refused.
		new ButtonGrid(activity, 2, 2, new String[]{"A", "B", "C"});
	}

	private static int color(RoundedButton b) {
		// The background is a state list whose current drawable is a GradientDrawable, so its fill
		// colour shows which state is being drawn.
		return ((GradientDrawable) b.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void aRoundedButtonDrawsItsStatesApart() {
		RoundedButton b = new RoundedButton(activity);
		assertEquals(RoundedButton.NORMAL_COLOR, color(b));
		b.setPressed(true);
		assertEquals(RoundedButton.PRESSED_COLOR, color(b));
		b.setPressed(false);
		b.setEnabled(false);
		assertEquals(RoundedButton.DISABLED_COLOR, color(b));
	}
}
