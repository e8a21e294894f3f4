/*
 * Inflates the hints layout after super.onCreate and closes with finish when the OK button is
 * tapped. It reads no intent extras and keeps no state.
 */
package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.view.View;

/**
 * Shows playing hints until its button closes it.
 */
public class HintsActivity extends AppActivity {
	private static final String Tag = "HintsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hints);

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
