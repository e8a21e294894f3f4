/*
 * Both constructors call setup, so a button built in code or inflated from XML gets the same
 * three-state rounded background and white text.
 */
package com.fenvetec.android_util.view.comp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button on a rounded background: blue when normal, dark blue when pressed, gray when disabled.
 */
public class RoundedButton extends Button {
	public static final int NORMAL_COLOR = 0xFF1E88E5;
	public static final int PRESSED_COLOR = 0xFF0D47A1;
	public static final int DISABLED_COLOR = 0xFF9E9E9E;

	public RoundedButton(Context context) {
		super(context);
		setup();
	}

	public RoundedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		StateListDrawable background = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches. Disabled comes first, so a
		// disabled button stays gray even while pressed, and the empty set comes last to match
		// every other case.
		background.addState(new int[]{-android.R.attr.state_enabled}, rounded(DISABLED_COLOR));
		background.addState(new int[]{android.R.attr.state_pressed}, rounded(PRESSED_COLOR));
		background.addState(new int[]{}, rounded(NORMAL_COLOR));
		setBackground(background);
		setTextColor(Color.WHITE);
	}

	private GradientDrawable rounded(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// The radius is 10 dp converted to pixels: at density 2.0 it is 20 px.
		shape.setCornerRadius(10 * getResources().getDisplayMetrics().density);
		return shape;
	}
}
