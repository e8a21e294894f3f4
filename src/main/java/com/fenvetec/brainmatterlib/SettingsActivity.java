package com.fenvetec.brainmatterlib;

public class SettingsActivity extends MainMenuActivity {
	@Override
	public void back() {
		finish();
	}
}
