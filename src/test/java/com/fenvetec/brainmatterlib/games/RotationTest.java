/*
 * Starts the app, makes a freshly generated game current, opens the Mimic mini-game from the first
 * mini-game's intent at easy difficulty, and checks that a 0 to 90 degree turn leaves a one-second
 * 3D rotation animation on the main view.
 */
package com.fenvetec.brainmatterlib.games;

import com.fenvetec.android_util.view.util.Rotate3dAnimation;
import com.fenvetec.brainmatterlib.AppStart;
import com.fenvetec.brainmatterlib.BrainMatterMemApp;
import com.fenvetec.brainmatterlib.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {

	@Test
	public void applyRotationTurnsThePlayArea() throws Exception {
		MainActivity main = AppStart.launch();
		BrainMatterMemApp app = (BrainMatterMemApp) main.getApplication();
		app.setCurrentGame(app.generateNewGame(0));
		// setup() takes the activity through creation and resume, so its main view exists before
		// the rotation is applied.
		MiniGameActivity game = Robolectric.buildActivity(MimicActivity.class, app.getMiniGame(0).getIntent()
				.putExtra(MiniGameActivity.FLAG_DIFFICULTY, BrainMatterMemApp.Difficulty.EASY)).setup().get();
		game.applyRotation(0, 90);
		assertTrue(game.getMainView().getAnimation() instanceof Rotate3dAnimation);
		assertEquals(1000, game.getMainView().getAnimation().getDuration());
	}
}
