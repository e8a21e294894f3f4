/*
 * Tests the parts shared by screens and dialogs: the volume dialog, the rotating menu links, the
 * house ads and the shared ad views. Time is moved on with the main looper's idleFor, after
 * showWindow has told the views they are visible. The last test clears the static ad fields so
 * they start unmade, then checks that each ad view made again belongs to the screen that is still
 * alive.
 */
package com.fenvetec.brainmatterlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvetec.android_util.view.comp.LinkTextView;
import com.fenvetec.android_util.view.comp.RotatingViewComp;
import com.fenvetec.android_util.view.comp.VolumeComp;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game.Result;
import com.fenvetec.brainmatterlib.games.MiniGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuComponentsTest {

	/**
	 * Robolectric's window manager does not report the window as shown, which a ViewFlipper waits
	 * for: tell the views, as the window manager does.
	 */
	private static void showWindow(MainActivity main) {
		main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Checks the root before its children and returns the first match in depth-first order, or
		// null when none matches.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theVolumeDialogSetsTheStreamVolume() throws Exception {
		MainActivity main = AppStart.launch();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Starting from a known volume of 4 lets the bar's starting position be checked.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.volumeMenuItem));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		VolumeComp bar = find(dialog.getWindow().getDecorView(), VolumeComp.class);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		assertEquals(4, bar.getProgress());
		// Calls the listener directly as a user drag to 9, which must set the music stream volume
		// itself.
		bar.onProgressChanged(bar, 9, true);
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted dismiss so the positive button's close has taken effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theMenuLinksRotateAndOpenTheirAddress() throws Exception {
		MainActivity main = AppStart.launch();
		RotatingViewComp links = (RotatingViewComp) ((LinearLayout) main.findViewById(R.id.otherProductsAdArea)).getChildAt(0);
		assertEquals(4, links.getChildCount());
		assertEquals(0, links.getDisplayedChild());
		showWindow(main);
		// Moving the clock on 15 s must flip the links exactly once, from child 0 to child 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(1, links.getDisplayedChild());

		LinkTextView link = (LinkTextView) links.getCurrentView();
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
		// Clicking the link's first URL span must start a VIEW intent for otherProductsURL.
		spans[0].onClick(link);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(main.getString(R.string.otherProductsURL), opened.getDataString());
	}

	@Test
	@Config(application = BrainMatterAppFree.class)
	public void theHouseAdsRotateImageButtonsThatOpenTheirAddress() throws Exception {
		MainActivity main = AppStart.launch();
		AdComp houseAd = (AdComp) ((LinearLayout) main.findViewById(R.id.houseAdArea)).getChildAt(0);
		// The rotator sits somewhere inside the house ad, so it is found by type.
		RotatingViewComp ads = find(houseAd, RotatingViewComp.class);
		assertEquals(4, ads.getChildCount());
		showWindow(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(ads.getCurrentView() instanceof ImageButton);
		ads.getCurrentView().performClick();
		assertEquals(main.getString(R.string.premiumURL), shadowOf(main).getNextStartedActivity().getDataString());
	}

	private static ActivityController<? extends Activity> build(Intent i) throws Exception {
		// Builds whatever activity class the intent names, which mini game intents choose at run
		// time.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	/**
	 * The ads shared by menus, by dialogs and by mini games are made again once the screen they
	 * were made for is destroyed, so they hold no destroyed screen. The shared ads start unmade,
	 * as in a new process.
	 */
	@Test
	@Config(application = BrainMatterAppFree.class)
	public void sharedAdsAreMadeAgainOnceTheirScreenIsDestroyed() throws Exception {
		BrainMatterMemApp app = (BrainMatterMemApp) AppStart.launch().getApplication();
		// Clears the static ad fields of menus, dialogs and mini games through reflection so each
		// is made again from nothing.
		ReflectionHelpers.setStaticField(MainMenuActivity.class, "adW", null);
		ReflectionHelpers.setStaticField(AppActivity.class, "dialogAdComp", null);
		ReflectionHelpers.setStaticField(MiniGameActivity.class, "adW", null);
		for (BrainMatterMemApp.MiniGame g : app.getMiniGames()) {
			// With every count at 0, Custom opens the none-enabled dialog, which puts the dialog
			// ad on screen.
			app.getSettings().addSetting(g.getName() + "_c", 0);
		}
		ActivityController<NewGameActivity> first = Robolectric.buildActivity(NewGameActivity.class).setup();
		first.get().findViewById(R.id.custButton).performClick();
		ActivityController<NewGameActivity> next = Robolectric.buildActivity(NewGameActivity.class).setup();
		// first made the ads. It is destroyed while next is alive, then next is resumed and opens
		// the dialog, so both ads must now have next as their context.
		first.pause().stop().destroy();
		next.pause().resume();
		next.get().findViewById(R.id.custButton).performClick();
		LinearLayout ads = (LinearLayout) next.get().findViewById(R.id.adArea);
		assertEquals(1, ads.getChildCount());
		assertSame(next.get(), ads.getChildAt(0).getContext());
		assertSame(next.get(), find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), AdComp.class).getContext());

		app.setCurrentGame(app.generateNewGame(0));
		ActivityController<? extends Activity> game1 = build(app.getCurrentGame().getNextMiniGameIntent(null));
		// game2 is built while game1 is alive. game1 is then destroyed, so the ad in game3, built
		// afterwards, must have game3 as its context.
		ActivityController<? extends Activity> game2 = build(app.getCurrentGame().getNextMiniGameIntent(Result.PASSED));
		game1.pause().stop().destroy();
		ActivityController<? extends Activity> game3 = build(app.getCurrentGame().getNextMiniGameIntent(Result.PASSED));
		assertSame(game3.get(), ((LinearLayout) game3.get().findViewById(R.id.adArea)).getChildAt(0).getContext());
		game2.pause().stop().destroy();
		game3.pause().stop().destroy();
	}
}
