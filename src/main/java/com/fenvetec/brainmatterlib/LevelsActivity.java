package com.fenvetec.brainmatterlib;

public class LevelsActivity extends MainMenuActivity {
	@Override
	public void back() {
		finish();
	}
}
