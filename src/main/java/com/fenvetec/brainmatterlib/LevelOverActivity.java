package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Level;
import com.fenvetec.game.general.Score;

import java.text.DecimalFormat;

/**
 * Shown when the current game is won or lost: its level, result, points, score and credits won.
 * It also books the game: the credits won, the best score (which unlocks the levels depending on
 * it) and the last level played.
 */
public class LevelOverActivity extends AppActivity {
	private static final String Tag = "LevelOverActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_over);

		Game game = getApp().getCurrentGame();
		Level level = game.getLevel();
		Score score = game.getScore();
		int creditsWon = game.isWon() ? level.getCreditsWon(score.getScore()) : 0;
		Log.i(Tag, "Level over " + game + ", credits won " + creditsWon);

		GameSettings settings = getApp().getSettings();
		settings.setCredits(settings.getCredits() + creditsWon);
		Score best = getApp().getScore(level.getId());
		if (best == null || score.getScore() > best.getScore()) {
			getApp().saveOrUpdate(score);
		}
		// The custom and alarm levels are not the app's, and do not count for the next level.
		if (getApp().getLevel(level.getId()) != null) {
			settings.setLastLevel(level.getId());
		}
		getApp().saveSettings();

		((TextView) findViewById(R.id.levelName)).setText(level.getName());
		((TextView) findViewById(R.id.levelOverResult)).setText(game.isWon() ? R.string.levelOverWon
				: R.string.levelOverLost);
		((TextView) findViewById(R.id.levelOverPoints)).setText(getString(R.string.levelOverPoints,
				game.getCorrectPoints(), game.getPotentialPoints()));
		((TextView) findViewById(R.id.levelOverScore)).setText(getString(R.string.levelOverScore,
				new DecimalFormat("###,##0 %").format(score.getScore())));
		((TextView) findViewById(R.id.levelOverCreditsWon)).setText(getString(
				R.string.levelOverCreditsWon, creditsWon));

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
