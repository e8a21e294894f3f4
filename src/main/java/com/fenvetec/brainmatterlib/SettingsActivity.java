package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

/**
 * Screen for the player's settings: game speed, gender and year born, the volume, the two resets
 * and the first-run date. Widgets are filled from GameSettings on open, and on-screen values are
 * written back and saved in onDestroy.
 */
public class SettingsActivity extends MainMenuActivity {

	private static final String Tag = "SettingsActivity";

	private ArrayAdapter<Integer> gameSpeedAdapter;
	private Spinner gameSpeedSpinner;
	private Spinner genderSpinner;
	private EditText yearBornText;

	/**
	 * Set by Reset settings. The app then replaces the settings with fresh defaults on its own
	 * thread, so leaving the screen writes nothing back over them.
	 */
	private boolean settingsReset = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings);

		super.onCreate(savedInstanceState);

		gameSpeedSpinner = (Spinner) findViewById(R.id.gameSpeedSpinner);
		Integer[] speeds = new Integer[10];
		for (int i = 0; i < speeds.length; i++) {
			speeds[i] = i + 1;
		}
		gameSpeedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, speeds);
		gameSpeedSpinner.setAdapter(gameSpeedAdapter);

		// Positions 0, 1 and 2 stand for unset, male and female.
		genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
		genderSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[] {
				getString(R.string.settingsGenderUnset), getString(R.string.settingsMale), getString(R.string.settingsFemale) }));

		yearBornText = (EditText) findViewById(R.id.yearBornText);

		Date firstRun = getFirstRunDate();
		if (firstRun != null) {
			((TextView) findViewById(R.id.firstRunText)).setText(
					getString(R.string.settingsFirstRun, DateFormat.getDateInstance().format(firstRun)));
		}

		findViewById(R.id.volumeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVolumeDialog();
			}
		});

		findViewById(R.id.resetSettingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsReset = true;
				resetSettings();
			}
		});

		findViewById(R.id.resetLevelsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetLevels();
			}
		});

		((Button) findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		doUpdate();
	}

	@Override
	public void back() {
		this.finish();
	}

	/**
	 * Pushes the stored settings into the widgets; the reverse of updateAppSettings.
	 */
	private void doUpdate() {
		GameSettings s = getApp().getSettings();
		Log.i(Tag, "doUpdate " + s);
		gameSpeedSpinner.setSelection(gameSpeedAdapter.getPosition(s.getGameSpeed()));
		Boolean gender = s.getGender();
		genderSpinner.setSelection(gender == null ? 0 : (gender ? 1 : 2));
		Integer yearBorn = s.getYearBorn();
		yearBornText.setText(yearBorn == null ? "" : yearBorn.toString());
	}

	/**
	 * Copies the values on screen into the app settings.
	 */
	private void updateAppSettings() {
		GameSettings s = getApp().getSettings();
		s.setGameSpeed((Integer) gameSpeedSpinner.getSelectedItem());
		int gender = genderSpinner.getSelectedItemPosition();
		s.setGender(gender == 0 ? null : gender == 1);
		s.setYearBorn(parseYear(yearBornText.getText().toString()));
	}

	/**
	 * The year typed, or null when it is empty or not a number.
	 */
	static Integer parseYear(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Runs on every destroy, so every way out of the screen saves, unless the settings were reset
	 * here.
	 */
	@Override
	protected void onDestroy() {
		if (settingsReset) {
			Log.i(Tag, "Settings reset, nothing written back");
		} else {
			updateAppSettings();

			getApp().saveSettings();

			Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show();
		}
		super.onDestroy();
	}
}
