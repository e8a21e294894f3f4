package com.fenvetec.android_util.view.comp;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Shows one of its items at a time and moves on to the next every rotation period.
 */
public class RotatingViewComp extends ViewFlipper {

	public RotatingViewComp(Context context) {
		super(context);
	}

	public void addItem(View item) {
		addView(item);
	}

	public void setRotationPeriod(long ms) {
		setFlipInterval((int) ms);
	}

	public void start() {
		startFlipping();
	}
}
