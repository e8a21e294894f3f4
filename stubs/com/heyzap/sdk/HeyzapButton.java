/*
 * Stand-in for the Heyzap social SDK's check-in button, which no registry serves. A plain button:
 * there is no network to check in to.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HeyzapButton extends Button {
	private String checkinMessage;

	public HeyzapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeyzapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCheckinMessage(String message) {
		this.checkinMessage = message;
	}
}
