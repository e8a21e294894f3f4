/*
 * Builds one row per mini game in onCreate and keeps that row's Spinner and its three CheckBoxes
 * in two lists, at the same index as the game in the sorted games list. onDestroy walks all three
 * lists in step by that index to write the values back. The lists must stay parallel, so a row
 * added, dropped or reordered in one must be matched in the others. The OK button and back only
 * finish, and the saving is left to onDestroy.
 */
package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.MiniGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen for the custom level: a row per mini game with its count (0 to 5) and the difficulties
 * allowed, stored under the mini game's name plus "_c", "_e", "_m" and "_h", the keys and defaults
 * buildCustLevel reads. Saved in onDestroy.
 */
public class CustomLevelSettingsActivity extends MainMenuActivity {

	private static final String Tag = "CustomLevelSettingsActivity";

	private List<MiniGame> games;
	private List<Spinner> counts = new ArrayList<>();
	private List<CheckBox[]> difficulties = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cust_level_settings);

		super.onCreate(savedInstanceState);

		games = getApp().getMiniGames();
		// Sorting by id fixes the row order, and the counts and difficulties lists follow this
		// same order for onDestroy.
		Collections.sort(games, new Comparator<MiniGame>() {
			@Override
			public int compare(MiniGame a, MiniGame b) {
				return Integer.compare(a.getId(), b.getId());
			}
		});

		GameSettings s = getApp().getSettings();
		LinearLayout rows = (LinearLayout) findViewById(R.id.custRows);
		for (MiniGame game : games) {
			String n = game.getName();
			LinearLayout row = new LinearLayout(this);
			TextView name = new TextView(this);
			name.setText(n);
			row.addView(name);

			Spinner count = new Spinner(this);
			count.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new Integer[] { 0, 1, 2, 3, 4, 5 }));
			// The items are 0 to 5 in order, so a stored count is also its spinner position: a
			// stored 3 selects position 3. The default is 1.
			count.setSelection(s.getIntegerSetting(n + "_c", 1));
			row.addView(count);
			counts.add(count);

			// Positions 0, 1 and 2 hold easy, moderate and hard, and onDestroy reads them by those
			// indices. By default easy and moderate are on and hard is off.
			CheckBox[] checks = new CheckBox[] { check(R.string.custEasy, s.getBooleanSetting(n + "_e", true)),
					check(R.string.custModerate, s.getBooleanSetting(n + "_m", true)),
					check(R.string.custHard, s.getBooleanSetting(n + "_h", false)) };
			for (CheckBox c : checks) {
				row.addView(c);
			}
			difficulties.add(checks);
			rows.addView(row);
		}

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private CheckBox check(int text, boolean checked) {
		CheckBox c = new CheckBox(this);
		c.setText(text);
		c.setChecked(checked);
		return c;
	}

	@Override
	public void back() {
		finish();
	}

	/**
	 * Writes every row back and saves, on every way out of the screen.
	 */
	@Override
	protected void onDestroy() {
		GameSettings s = getApp().getSettings();
		for (int i = 0; i < games.size(); i++) {
			String n = games.get(i).getName();
			// getSelectedItem returns the Integer shown, so the count itself is stored, for
			// example 3, and onCreate reads it back as a position.
			s.addSetting(n + "_c", counts.get(i).getSelectedItem());
			s.addSetting(n + "_e", difficulties.get(i)[0].isChecked());
			s.addSetting(n + "_m", difficulties.get(i)[1].isChecked());
			s.addSetting(n + "_h", difficulties.get(i)[2].isChecked());
		}
		Log.i(Tag, "Saving " + s);
		getApp().saveSettings();

		Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show();
		super.onDestroy();
	}
}
