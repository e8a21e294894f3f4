package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Level;
import com.fenvetec.game.general.Score;

import java.text.DecimalFormat;

/**
 * Lists the app's levels in order, each with its best score, credits to play and whether it is
 * unlocked. A tap plays the level, or says why it cannot be played.
 */
public class LevelsActivity extends MainMenuActivity {
	private static final String Tag = "LevelsActivity";

	private LinearLayout levelList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.levels);

		super.onCreate(savedInstanceState);

		levelList = (LinearLayout) findViewById(R.id.levelList);
	}

	/**
	 * The rows are built here, so that scores stored by a game just played show on return.
	 */
	@Override
	protected void onResume() {
		showLevels();
		super.onResume();
	}

	private void showLevels() {
		levelList.removeAllViews();
		for (final Level level : getApp().getLevels()) {
			View row = getLayoutInflater().inflate(R.layout.level_row, levelList, false);
			Score score = getApp().getScore(level.getId());
			String best = score == null ? getString(R.string.levelsNoScore)
					: new DecimalFormat("###,##0 %").format(score.getScore());
			String lock = getString(getApp().isUnlocked(level) ? R.string.levelsUnlocked
					: R.string.levelsLocked);
			((TextView) row.findViewById(R.id.levelName)).setText(level.getName());
			((TextView) row.findViewById(R.id.levelInfo)).setText(getString(R.string.levelsInfo,
					best, level.getCreditsToPlay(), lock));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(level);
				}
			});
			levelList.addView(row);
		}
	}

	/**
	 * Play the level if it is unlocked and the credits cover it, otherwise say why not.
	 */
	private void pick(Level level) {
		Log.i(Tag, "Picked level " + level.getId());
		if (!getApp().isUnlocked(level)) {
			// Non-free levels are locked while ads show: offer the full version.
			if (!level.isFreeLevel() && getApp().isShowAds()) {
				showBuyFullDialog();
			} else {
				Toast.makeText(this, getString(R.string.levelsLockedMessage), Toast.LENGTH_LONG).show();
			}
		} else if (getApp().getCredits() < level.getCreditsToPlay()) {
			showNeedMoreCreditsDialog();
		} else {
			play(level.getId(), false);
		}
	}

	@Override
	public void back() {
		finish();
	}
}
