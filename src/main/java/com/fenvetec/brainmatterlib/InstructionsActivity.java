package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.MiniGame;

/**
 * Shows the instructions for the current game: with action 2 (a level's start) the level's name
 * and instructions, with action 1 (a mini game's menu) the name and description of the mini game
 * being played.
 */
public class InstructionsActivity extends AppActivity {
	private static final String Tag = "InstructionsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);

		int action = getIntent().getIntExtra("Action", 2);
		Log.i(Tag, "Action " + action);
		Game game = getApp().getCurrentGame();
		TextView title = (TextView) findViewById(R.id.instructionsTitle);
		TextView text = (TextView) findViewById(R.id.instructionsText);
		if (action == 1) {
			// The step has moved past the mini game on screen, so it is the one before it.
			MiniGame miniGame = game.getLevel().getMiniGames()[game.getStep() - 1];
			title.setText(miniGame.getName());
			text.setText(miniGame.getDescription());
		} else {
			title.setText(game.getLevel().getName());
			text.setText(game.getLevel().getInstructions());
		}

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
