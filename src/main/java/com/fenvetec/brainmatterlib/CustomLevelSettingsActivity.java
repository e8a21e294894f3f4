package com.fenvetec.brainmatterlib;

public class CustomLevelSettingsActivity extends MainMenuActivity {
	@Override
	public void back() {
		finish();
	}
}
