package com.fenvetec.brainmatterlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetec.android_util.view.activity.BaseActivity;
import com.fenvetec.android_util.view.comp.LinkTextView;
import com.fenvetec.android_util.view.util.SoundService;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Game.State;
import com.fenvetec.brainmatterlib.BrainMatterMemApp.Level;
import com.fenvetec.brainmatterlib.GameSettings.PlayMode;
import com.fenvetec.brainmatterlib.GameSettings.VibrationMode;

import java.util.Date;

/**
 * Base class for activities in Brain Matter application
 * 
 * 
 */
public class AppActivity extends BaseActivity {
	/**
	 * Tag for logging
	 */
	private static String Tag = "AppActivity";

	/**
	 * Add volume controls
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the volume control stream type
		if (getApp().getSoundService() != null) {
			// Volume keys then adjust the stream the sound service plays on; this is skipped when
			// the app has no sound service.
			this.setVolumeControlStream(getApp().getSoundService()
					.getStreamType());
		}
	}

	/**
	 * Settings action, when user presses the settings menu
	 * 
	 */
	protected void settings() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
	}

	/**
	 * Show custom alarm settings
	 * 
	 */
	protected void showAlarmSettings() {
		Intent i = new Intent(this, AlarmSettingsActivity.class);
		startActivity(i);
	}

	/**
	 * Show customize level settings
	 * 
	 */
	protected void showCustSettings() {
		Intent i = new Intent(this, CustomLevelSettingsActivity.class);
		startActivity(i);
	}

	/**
	 * Show the app about window
	 * 
	 */
	protected void about() {
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}

	/**
	 * Show the volume dialog
	 * 
	 */
	protected void showVolumeDialog() {
		SoundService.showVolControl(this);
	}

	/**
	 * Get the current app
	 * 
	 * @return the application
	 */
	protected BrainMatterMemApp getApp() {
		// Assumes the application class is BrainMatterMemApp or a subclass; any other application
		// class makes this cast throw.
		return (BrainMatterMemApp) getApplicationContext();
	}

	/**
	 * Play the customized level
	 * 
	 * @param alarmMode
	 *            is this in alarm mode
	 */
	protected void playCust(boolean alarmMode, boolean targeted) {
		// If this is not the full version, and the credits are below the
		// minimum, dont play
		if (getApp().isShowAds()
				&& getApp().getCredits() < getApp().getCreditsToPlayCustom()) {
			// Show a dialog informing the user to purchase more credits.
			generateAlertBuilder(this, getString(R.string.needMoreCredits),
					null, getApp().isShowAds()).setCancelable(true)
					.setPositiveButton(getString(R.string.dismiss),
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

		} else {
			// Otherwise, start the customized level.
			Level level = getApp().buildCustLevel(alarmMode, targeted);
			// With no custom mini games enabled, the built level is empty, so a message is shown
			// instead of starting a game with nothing to play.
			if (level.getMiniGames().length == 0) {
				generateAlertBuilder(
						this,
						getString(R.string.noneOfTheCustMiniGamesAreEnabled),
						null, getApp().isShowAds()).setCancelable(true)
						.setPositiveButton(getString(R.string.dismiss),
								new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			} else {
				// Start a new game
				if (targeted) {
					// Target points come from settings and are set only for targeted play, before
					// the level is handed to the game task.
					level.setTargetPoints(getApp().getSettings()
							.getTargetPoints());
					// Set the target points mode for this level
					level.setTargetPointsMode(true);
				}
				play(level, alarmMode);
			}
		}
	}

	/**
	 * Start playing the specified lvlId
	 * 
	 * @param lvlId
	 * @param alarmMode
	 *            true starts alarm mode, false starts standard mode
	 */
	protected void play(int lvlId, boolean alarmMode) {
		// The AsyncTask is built and executed on the UI thread, because its progress dialog and
		// execute() need the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new NewGameTask(getApp().getLevel(lvlId), alarmMode).execute();
			}
		});
	}

	/**
	 * Play the level
	 * 
	 * @param alarmMode
	 *            true starts alarm mode, false starts standard mode
	 * @param lvl
	 *            to play
	 */
	protected void play(final Level lvl, final boolean alarmMode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new NewGameTask(lvl, alarmMode).execute();
			}
		});
	}

	/**
	 * Display the next mini game activity of the current game, if there is one
	 * 
	 * 
	 * 
	 */
	protected void showNextMiniGameActivity(
			Game.Result result) {
		// Expects a current game to be set; a null intent means no mini game follows, so nothing
		// is started.
		BrainMatterMemApp.Game g = getApp().getCurrentGame();
		Intent i = g.getNextMiniGameIntent(result);
		if (i != null) {
			startActivity(i);
		}
	}

	/**
	 * Show level over activity
	 * 
	 * 
	 */
	protected void levelOver() {
		Intent i = new Intent(this, LevelOverActivity.class);
		startActivity(i);
	}

	/**
	 * Display the new game activity
	 * 
	 */
	protected void newGame() {
		Intent i = new Intent(this, NewGameActivity.class);
		startActivity(i);
	}

	/**
	 * Display hints
	 * 
	 */
	protected void showHints() {
		Intent i = new Intent(this, HintsActivity.class);
		startActivity(i);

	}

	protected void showInstructions(int action) {
		Intent i = new Intent(this, InstructionsActivity.class);
		// The "Action" key and its value must match what InstructionsActivity reads.
		i.putExtra("Action", action);
		startActivity(i);
	}

	/**
	 * Show instructions for the current level
	 * 
	 * 
	 */
	private void showInstructions() {
		showInstructions(2);
	}

	/**
	 * Pick a level to play
	 * 
	 */
	protected void pickLevel() {
		Intent i = new Intent(this, LevelsActivity.class);
		startActivity(i);
	}

	/**
	 * Build a dialog with the given text
	 * 
	 * @param activity
	 * @param text
	 */
	protected static AlertDialog.Builder generateAlertBuilder(
			final Activity activity, String text, View other, boolean showAd) {
		// Default message text size is 15.
		return generateAlertBuilder(activity, text, other, 15, showAd);
	}

	/**
	 * Build a dialog with the given text
	 * 
	 * @param activity
	 * @param text
	 */
	protected static AlertDialog.Builder generateAlertBuilder(
			final Activity activity, String text, View other, int textSize,
			boolean showAd) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Minimum dialog size is 250 x 100 dp, converted to pixels for this display.
		layout.setMinimumWidth(dp(activity, 250));
		layout.setMinimumHeight(dp(activity, 100));

		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setGravity(Gravity.CENTER);
		layout.addView(textView, lp);

		if (other != null) {
			layout.addView(other, lp);
		}
		if (showAd) {
			// One ad view is shared by every dialog. A view can have only one parent, so a reused
			// ad is detached first; this clears the whole earlier layout, not just the ad.
			if (dialogAdComp == null) {
				dialogAdComp = new AdComp(activity, AdComp.adIdMenus);
			} else {
				((LinearLayout) dialogAdComp.getParent()).removeAllViews();
			}
			layout.addView(dialogAdComp);
			// This minimum is 80 px, not dp.
			dialogAdComp.setMinimumHeight(80);
			dialogAdComp.setPadding(0, 0, 0, 0);
		}
		
		Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		return builder;
	}

	/**
	 * Show the alarm message with a sound
	 * 
	 * @param activity
	 *            the running activity
	 * @param message
	 *            to show
	 * @param next
	 *            runnable to handle the play mode
	 */
	public void showAlarmMessage(final Activity activity, String message,
			final Runnable next) {
		// build the dialog
		AlertDialog.Builder builder = generateAlertBuilder(activity, message,
				null, 18, false);

		// Play the alarm sound
		GameSettings s = getApp().getSettings();
		// A failure to play the ring tone is swallowed, so the dialog still appears.
		Uri sound = s.getRingTone();
		MediaPlayer mp = null;
		if (sound != null) {
			try {
				mp = getApp().getSoundService().playSound(sound);
				if (mp != null) {
					// Loops until the dialog is cancelled or the timeout job stops it.
					mp.setLooping(true);
				}
			} catch (Exception e) {

			}
		}
		// Vibrate
		Vibrator v = null;
		if (s.getVibrationMode() != VibrationMode.OFF) {
			try {
				v = (Vibrator) activity
						.getSystemService(Context.VIBRATOR_SERVICE);
				// A repeat index of -1 plays the vibration pattern once.
				v.vibrate(s.getVibrationMode().getArray(), -1);
			} catch (Exception e) {
			}
		}
		// handle the cancel
		final MediaPlayer mpf = mp;
		// Final copies so the cancel listener and the timeout job can both stop the same player
		// and vibrator.
		final Vibrator vf = v;
		builder.setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cleanup errors are ignored so that next always runs. It runs on a new
						// thread, so any UI work it does must be posted to the UI thread.
						try {
							// Stop the sound
							if (mpf != null) {
								try {
									// Cancel and timeout can both stop and release the same
									// player; a call on an already released player throws, and the
									// catch absorbs that.
									mpf.stop();
									mpf.release();
								} catch (Exception e) {

								}
							}
							// cancel vibration
							if (vf != null) {
								vf.cancel();
							}
						} catch (Exception e) {

						}
						// Continue
						new Thread(next).start();
					}
				})
				.setPositiveButton(getString(R.string.dismiss),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The button cancels rather than dismisses, so the cancel listener
								// runs and the alarm stops and continues.
								dialog.cancel();
							}

						});
		// Schedule a job to stop the sound/vibration
		startHiddenTimer(s.getAlertMode().getTimeout(), new Runnable() {
			@Override
			public void run() {
				// Fires after the alert mode timeout whether or not the dialog is still open. It
				// only silences the alarm; next still waits for the dialog to be cancelled.
				Log.i(Tag, "Stop Sound");
				// Stop the sound and the vibration
				try {
					if (mpf != null) {
						mpf.stop();
						mpf.release();
					}
					if (vf != null) {
						vf.cancel();
					}
				} catch (Exception e) {

				}
			}
		});
		// Show the message
		builder.create().show();

		// Schedule the next alarm
		getApp().setAlarm();
	}

	/**
	 * Show a dialog offering the full version
	 * 
	 */
	public void showBuyFullDialog() {
		// HTML anchor rendered as a clickable link by LinkTextView.
		String ad = "<a href=\"" + getString(R.string.premiumURL) + "\">"
				+ getString(R.string.clickHereNowToStart) + "</a>";
		LinkTextView link1 = new LinkTextView(this);
		link1.setHTML(ad);
		link1.setPadding(10, 10, 10, 10);
		// Not cancelable, so only the continue button closes it. No ad is added to this dialog.
		AlertDialog.Builder builder = generateAlertBuilder(this,
				getString(R.string.buyFullVersion), link1, 20, false)
				.setCancelable(false).setPositiveButton(getString(R.string.cont),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Show a dialog telling the user that more credits are needed
	 * 
	 */
	public void showNeedMoreCreditsDialog() {
		AlertDialog.Builder builder = generateAlertBuilder(this,
				getString(R.string.needMoreCredits), null, 20, false)
				.setCancelable(false).setNegativeButton(
				getString(R.string.cont), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void resetSettings() {
		getApp().resetSettings();
	}

	public void resetLevels() {
		getApp().resetScores();
	}

	public Date getFirstRunDate() {
		return getApp().getFirstRun();
	}

	public void showGoodbye() {
		// The goodbye screen appears only in versions that show ads.
		if (getApp().isShowAds()) {
			Intent i = new Intent(this, GoodbyeActivity.class);
			startActivity(i);
		}
	}

	private static AdComp dialogAdComp;

	/**
	 * The shared dialog ad holds the screen it was made for, so it is made again once that screen
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (dialogAdComp != null && dialogAdComp.getContext() == this) {
			dialogAdComp = null;
		}
		super.onDestroy();
	}

	/**
	 * Back and Home are consumed on key down so they do nothing here. Volume keys go to the sound
	 * service instead of the system, and do nothing while there is none yet.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keycode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Up/down volume
				if (getApp().getSoundService() != null) {
					getApp().getSoundService().volumeUp(getApplicationContext());
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Up/down volume
				if (getApp().getSoundService() != null) {
					getApp().getSoundService().volumeDown(getApplicationContext());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Play an alarm
	 * 
	 */
	public void showAlarmMessage() {
		// An alarm is dropped while a game is in PLAYING state.
		if (getApp().getCurrentGame() != null
				&& getApp().getCurrentGame().getState() == State.PLAYING) {
			// Dont show messages when user is playing
			Log.d(Tag, "Ignoring alarm, playing game");
		} else {
			showAlarmMessage(this, getString(R.string.app_name) + " "
					+ getString(R.string.alarm) + ".", new Runnable() {

				// Runs on the thread started by the cancel listener, so each branch posts its play
				// call to the UI thread.
				@Override
				public void run() {
					// Get the play mode, and handle it
					PlayMode mode = getApp().getSettings().getPlayMode();
					// If next, go the to the 'next' level
					if (mode == PlayMode.NEXT) {
						// Get the next level
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								play(getApp().getNextLevel().getId(), true);
							}
						});
						// IF random, get a random level and play it
					} else if (mode == PlayMode.RANDOM) {
						// Get a random level
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								play(getApp().getRandomLevel().getId(), true);
							}
						});
						// If customized, launch the customized level
					} else if (mode == PlayMode.CUSTOM) {
						// Create the customized level
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								playCust(true, false);
							}
						});
					} else if (mode == PlayMode.CUSTOM_TARGET) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								playCust(true, true);
							}
						});
					} else {
						// Never
						throw new RuntimeException("Unhandled play mode " + mode);
					}

				}
			});
		}
	}

	/**
	 * Builds a new game off the UI thread while a non-cancelable progress dialog blocks input,
	 * then starts its first mini game.
	 */
	private class NewGameTask extends AsyncTask<Object, Void, Game> {
		/**
		 * Created when the task is constructed; play() always constructs it on the UI thread.
		 */
		ProgressDialog d = new ProgressDialog(AppActivity.this);
		private BrainMatterMemApp.Level level;
		private Boolean alarmMode;

		private NewGameTask(Level level, Boolean alarmMode) {
			this.level = level;
			this.alarmMode = alarmMode;
			d.setCancelable(false);
			d.setMessage(getResources().getText(R.string.pleaseWait) + "....");
			d.setIndeterminate(true);
		}

		protected void onPreExecute() {
			d.show();
			super.onPreExecute();
		}

		@Override
		protected Game doInBackground(Object... arg0) {
			// generate a new game
			Game game = getApp().generateNewGame(level);
			game.setAlarmMode(alarmMode);
			// Clear memory
			System.gc();
			// Wait 3 seconds
			try {
				// Keeps the please-wait dialog up for at least 3 seconds on top of game generation
				// time.
				Thread.sleep(3000);
			} catch (Exception e) {

			}
			return game;
		}

		protected void onPostExecute(final Game result) {
			// Must be set before showNextMiniGameActivity, which reads the current game.
			getApp().setCurrentGame(result);
			// onPostExecute already runs on the UI thread, so this Runnable runs right away.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showNextMiniGameActivity(null);
					// Instructions are skipped in alarm mode. Started after the mini game, they
					// open on top of it.
					if (!result.isAlarmMode()) {
						showInstructions();
					}
					// Dismissing after the activity's window is gone can throw, so the call is
					// guarded and any error is ignored.
					if (!isFinishing() && d.isShowing()) {
						try {
							d.dismiss();
						} catch (Exception e) {
						}
					}
				}
			});

		}
	}

}
