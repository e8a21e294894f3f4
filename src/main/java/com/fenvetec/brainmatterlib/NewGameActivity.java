/*
 * Offers the ways to start a game: pick a level, play a random or the next level, play a custom
 * game, or edit the custom settings. The random, next and custom buttons are enabled only when the
 * highest unlocked level is above zero, which is checked at creation and again on every resume, so
 * they turn on after returning from a game that unlocked a level.
 */
package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Version;

public class NewGameActivity extends MainMenuActivity {

	private Button rndButton;
	private Button nextButton;
	private Button custButton;
	private Button custSettingsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before the base onCreate, which reads views from this layout.
		setContentView(R.layout.new_game);
		
		super.onCreate(savedInstanceState);

		Button levelsButton = (Button) findViewById(R.id.levelsButton);
		rndButton = (Button) findViewById(R.id.rndButton);
		nextButton = (Button) findViewById(R.id.nextButton);
		custButton = (Button) findViewById(R.id.custButton);
		custSettingsButton = (Button) findViewById(R.id.custSettingsButton);
		Button backButton = (Button) findViewById(R.id.backButton);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		levelsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three known versions open the level picker; any other version value throws.
				if (getApp().getVersion() == Version.MEMORY) {
					pickLevel();
				} else if (getApp().getVersion() == Version.FULL) {
					pickLevel();
				} else if (getApp().getVersion() == Version.ALARM) {
					pickLevel();
				} else {
					throw new RuntimeException("Unhandled version ");
				}
			}
		});
		
		rndButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app picks the random level, and the game is started by its id.
				play(getApp().getRandomLevel().getId(), false);
			}
		});
		
		custButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playCust(false, false);
			}
		});
		
		custSettingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustSettings();
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play(getApp().getNextLevel().getId(), false);
			}
		});
		
		// Unlocking gates the buttons that start a game without picking a level: a maximum of 0
		// disables all three, while 1 enables them.
		if(getApp().getMaxUnlockedLevel() > 0) {
			rndButton.setEnabled(true);
			nextButton.setEnabled(true);
			custButton.setEnabled(true);
		} else {
			rndButton.setEnabled(false);
			nextButton.setEnabled(false);
			custButton.setEnabled(false);
		}

	}

	@Override
	public void back() {
		finish();
	}

	protected void onResume() {
		if(getApp().getMaxUnlockedLevel() > 0) {
			rndButton.setEnabled(true);
			nextButton.setEnabled(true);
			custButton.setEnabled(true);
		} else {
			rndButton.setEnabled(false);
			nextButton.setEnabled(false);
			custButton.setEnabled(false);
		}
		super.onResume();
	}

}
