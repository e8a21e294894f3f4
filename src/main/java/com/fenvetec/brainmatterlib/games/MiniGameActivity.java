package com.fenvetec.brainmatterlib.games;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenvetec.android_util.view.comp.RoundedButton;
import com.fenvetec.android_util.view.util.Rotate3dAnimation;
import com.fenvetec.brainmatterlib.AdComp;
import com.fenvetec.brainmatterlib.AppActivity;
import com.fenvetec.brainmatterlib.BrainMatterMemApp;
import com.fenvetec.brainmatterlib.GameSettings;
import com.fenvetec.brainmatterlib.R;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * MiniGameActivity.java
 * 
 * Activity for All minigames
 * 
 */
public class MiniGameActivity extends AppActivity implements
		View.OnClickListener, BrainMatterMemApp.Game.GameListener {
	private static final String Tag = "MiniGameActivity";

	/* Constants */
	public static String FLAG_DIFFICULTY;

	/** Ad Component */
	private static AdComp adW;

	protected static Random rnd = new Random();

	/* Fields */
	
	/** Difficulty of Level */
	private BrainMatterMemApp.Difficulty difficulty;
	
	/** Pass Button */
	private Button passButton;

	/** More Button */
	private Button moreButton;
	
	/** Special Button 1 */
	private Button specialButton1;
	
	/** Special Button 2 */
	private Button specialButton2;

	/** ScrollView */
	private ScrollView scrollView;

	/** Time limit of the player's turn per difficulty (EASY, MODERATE, HARD), in ms */
	private static final long[] TURN_LIMIT = {30000L, 25000L, 20000L};

	/** The player's turn has begun; it has ended: answered or timed out */
	private boolean turnStarted, turnOver;
	
	/** MainView */
	private LinearLayout mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		super.requestWindowFeature(Window.FEATURE_PROGRESS);
		super.setProgressBarVisibility(true);
		
		setContentView(R.layout.play);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		this.difficulty = (BrainMatterMemApp.Difficulty) this.getIntent().getSerializableExtra(FLAG_DIFFICULTY);

		this.mainView = (LinearLayout) findViewById(R.id.surfaceArea);
		this.scrollView = (ScrollView) findViewById(R.id.scrollView);

		this.moreButton = (Button) findViewById(R.id.moreButton);
		this.moreButton.setOnClickListener(this);

		this.passButton = (Button) findViewById(R.id.passButton);
		this.passButton.setOnClickListener(this);
		
		// The layout holds RoundedButton views, but they are kept and exposed as plain Buttons.
		this.specialButton1 = (RoundedButton) findViewById(R.id.specialButton1);
		this.specialButton1.setOnClickListener(this);
		
		this.specialButton2 = (RoundedButton) findViewById(R.id.specialButton2);
		this.specialButton2.setOnClickListener(this);
		
		// Both special buttons start hidden; subclasses reach them through the getters to show
		// them.
		getSpecialButton1().setVisibility(View.GONE);
		getSpecialButton2().setVisibility(View.GONE);

		// show ads?
		if (getApp().isShowAds()) {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adArea);
			// The ad view is static and outlives this activity, so a later instance must detach it
			// from its old parent before adding it here; a view can have only one parent.
			if (MiniGameActivity.adW == null) {
				MiniGameActivity.adW = new AdComp(this, AdComp.adId);
				adLayout.addView(MiniGameActivity.adW);
			} else {
				((LinearLayout) MiniGameActivity.adW.getParent())
						.removeAllViews();
				adLayout.addView(MiniGameActivity.adW);
			}
		}

		// Each link of the current-game chain is checked in turn, so a missing app, game, level or
		// level name closes the activity before the title or listener is set.
		if (getApp() == null) {
			Log.d(Tag, "App is null, please submit bug report.");
			finish();
		} else if (getApp().getCurrentGame() == null) {
			Log.d(Tag, "Game is null, please submit bug report.");
			finish();
		} else if (getApp().getCurrentGame().getLevel() == null) {
			Log.d(Tag, "Level is null, please submit bug report. " + getApp().getCurrentGame().toString());
			finish();
		} else if (getApp().getCurrentGame().getLevel().getName() == null) {
			Log.d(Tag, "Level name is null, please submit bug report. " + getApp().getCurrentGame().toString());
			finish();
		}else{
			// set screen title
			this.setTitle(getString(R.string.app_name) + " " + getApp().getCurrentGame().getLevel().getName());
			
			getApp().getCurrentGame().setGameListener(this);
		}
	}
	
	public void setBackground(int backgroud){
		try{
			// A bad resource id only logs an error and leaves the background unchanged.
			scrollView.setBackgroundResource(backgroud);
		}catch(Exception e){
			Log.e(Tag, "Unable to set background", e);
		}
	}
	
	public BrainMatterMemApp.Difficulty getDifficulty(){
		return this.difficulty;
	}

	public ScrollView getScrollView(){
		return this.scrollView;
	}
	
	public Button getSpecialButton1(){
		return specialButton1;
	}
	
	public Button getSpecialButton2(){
		return specialButton2;
	}
	
	@Override
	public void terminated() {
		// A delayed finish may already be pending, so finish is called only if the activity is not
		// already finishing.
		if (!this.isFinishing()) {
			this.finish();
		}
	}

	@Override
	public void paused(boolean paused) {
		this.pauseTimers(paused);
	}

	@Override
	public void gameWon() {
		this.levelOver();
		if (!this.isFinishing()) {
			this.finish();
		}
	}
	
	@Override
	public void gameLost() {
		this.levelOver();
		if (!this.isFinishing()) {
			this.finish();
		}
	}
	

	@Override
	public void onClick(View v) {
		if (v == this.passButton) {
			pass();

		}else if(v == this.moreButton){
			this.openOptionsMenu();
		}
	}

	/* ===================================================================
	 * ========== Common Methods =========================================
	 * ===================================================================
	 */
	
	/**
	 * Time has expired, show the alarm message or go on to the next
	 * minigame.
	 * 
	 */
	protected void expired() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				disableButtons(true);
				if (getApp().getCurrentGame().isAlarmMode()) {
					if (getApp().getSettings().getSnoozeMode() == GameSettings.SnoozeMode.ON_GAME_TIMEOUT) {
						// With snooze on game timeout, the next minigame starts, and this activity
						// closes, only from the alarm message's callback; otherwise it starts at
						// once after a toast.
						showAlarmMessage(MiniGameActivity.this, getString(R.string.timesup) + ".", new Runnable() {
							public void run() {
								showNextMiniGameActivity(BrainMatterMemApp.Game.Result.PASSED);
								finish();
							}
						});
						return;
					} else {
						Toast.makeText(MiniGameActivity.this, getString(R.string.timesup) + ".",
								Toast.LENGTH_SHORT).show();
						showNextMiniGameActivity(BrainMatterMemApp.Game.Result.PASSED);
					}
				} else {
					Toast.makeText(MiniGameActivity.this, getString(R.string.timesup) + ".",
							Toast.LENGTH_SHORT).show();
					showNextMiniGameActivity(BrainMatterMemApp.Game.Result.PASSED);
				}

				// This activity finishes 500 ms after the next minigame is requested, so the next
				// screen is already starting when this one closes.
				passButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500L);
			}
		});
	}

	/**
	 * Pass Game and go to next.
	 */
	protected void pass() {
		// Pass ends the player's turn, as an answer or the time limit does, so nothing after it
		// reports a result.
		if (!endTurn()) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				disableButtons(true);

				showPercentDone(getString(R.string.passed));
				showNextMiniGameActivity(BrainMatterMemApp.Game.Result.PASSED);
			}
		});

		passButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500L);
	}

	private void showPercentDone(String msg) {
		float percent;

		if (getApp().getCurrentGame().getLevel().isTargetPointsMode()) {
			// The percentage is a fraction that DecimalFormat's % pattern multiplies by 100, e.g.
			// 3 correct of 10 target points gives 0.3, shown as "30 %".
			percent = ((float) getApp().getCurrentGame().getCorrectPoints() / (float) getApp().getCurrentGame().getLevel().getTargetPoints());

		} else {
			// Step over the number of minigames in the level, e.g. step 2 of 8 shows "25 %".
			percent = ((float) getApp().getCurrentGame().getStep() / (float) getApp().getCurrentGame().getLevel().getMiniGames().length);

		}
		if(msg!=null){
			Toast.makeText(
					this,
					msg + ". " + getString(R.string.sequence) + " "
							 + new DecimalFormat("###,##0 %").format(percent) + " "	+ getString(R.string.complete)
							+ ".", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(
					this,
					getString(R.string.sequence) + " "
							 + new DecimalFormat("###,##0 %").format(percent) + " "	+ getString(R.string.complete)
							+ ".", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Game was won.
	 * 
	 * @param wait
	 *            , delay in msec before launching next minigame.
	 */
	protected void correct(final long wait) {
		disableButtons(true);

		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// ignore
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// In target-points mode the percentage is computed after
						// showNextMiniGameActivity runs, in step mode before it; keep this order
						// per mode.
						if (getApp().getCurrentGame().getLevel().isTargetPointsMode()) {
							showNextMiniGameActivity(BrainMatterMemApp.Game.Result.CORRECT);
							showPercentDone(null);
						} else {
							showPercentDone(null);
							showNextMiniGameActivity(BrainMatterMemApp.Game.Result.CORRECT);
						}
					}
				});
			}
		})).start();

		// Finishing is timed after the wait plus 500 ms, e.g. wait 1000 gives finish at 1500 ms.
		passButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500L + wait);
	}

	/**
	 * Set Enabled/Disable buttons.
	 * 
	 * @param disabled
	 *            , if true disabled, otherwise enabled,
	 */
	private void disableButtons(final boolean disabled) {
		// Callers may be on a worker thread, so the button state change is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				passButton.setEnabled(!disabled);
				moreButton.setEnabled(!disabled);
				specialButton1.setEnabled(!disabled);
				specialButton2.setEnabled(!disabled);
			}
		});
	}

	/**
	 * Game was lost.
	 * 
	 * @param wait
	 *            , delay in msec before launching next minigame.
	 */
	protected void incorrect(final long wait) {
		disableButtons(true);

			(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						// ignore
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showPercentDone(null);
							showNextMiniGameActivity(BrainMatterMemApp.Game.Result.INCORRECT);

						}
					});
				}
			})).start();

		passButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500L + wait);
	}


	public LinearLayout getMainView() {
		return mainView;
	}

	/**
	 * Begins the player's turn: expired() is called when the difficulty's time limit runs out,
	 * unless the turn has ended before.
	 */
	protected synchronized void startTurn() {
		turnStarted = true;
		startPrimaryTimer(TURN_LIMIT[getDifficulty().getId()], new Runnable() {
			@Override
			public void run() {
				if (endTurn()) {
					expired();
				}
			}
		});
	}

	/**
	 * Ends the player's turn and its time limit the first time only; false when it has already
	 * ended, so a result is reported once.
	 */
	protected synchronized boolean endTurn() {
		if (turnOver) {
			return false;
		}
		turnOver = true;
		stopPrimaryTimer();
		return true;
	}

	/**
	 * Reports the player's result, right (correct) or wrong (incorrect), once: it ends the turn,
	 * and does nothing when the turn has already ended.
	 */
	protected void report(boolean right) {
		if (endTurn()) {
			if (right) {
				correct(1000);
			} else {
				incorrect(1000);
			}
		}
	}

	/**
	 * How long a shown item stays, in ms: (11 - game speed) * 200.
	 */
	protected long getItemTime() {
		return (11 - getApp().getSettings().getGameSpeed()) * 200L;
	}

	/**
	 * True from the start of the player's turn until it ends: the time to take input.
	 */
	protected synchronized boolean isPlayersTurn() {
		return turnStarted && !turnOver;
	}

	@Override
	protected void onResume() {
		getApp().getCurrentGame().doUnPause();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The current game can be null here, so pausing is guarded.
		if(getApp().getCurrentGame() != null){
			getApp().getCurrentGame().doPause();
		}
		
		
		// The wake lock is released and cleared when leaving the foreground, so it is never held
		// in the background or released twice.
		if(getApp().getWakeLock()!=null){
			getApp().getWakeLock().release();
			getApp().setWakeLock(null);
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The shared ad holds the mini game it was made for, so it is made again once that one is
		// destroyed.
		if (MiniGameActivity.adW != null && MiniGameActivity.adW.getContext() == this) {
			MiniGameActivity.adW = null;
		}
		super.onDestroy();
	}

	@Override
	protected BrainMatterMemApp getApp() {
		return (BrainMatterMemApp) getApplicationContext();
	}

	/* ============================================================
	 * ========== Menu ============================================
	 * ============================================================
	 */

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.play_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.volumeMenuItem:
			showVolumeDialog();
			break;
		case R.id.settingsMenuItem:
			settings();
			break;
		case R.id.aboutMenuItem:
			about();
			break;
		case R.id.pauseMenuItem:
			showPauseDialog();
			break;
		case R.id.exitMenuItem:
			// Exit opens the same pause dialog as Pause, so leaving always needs confirmation.
			showPauseDialog();
			break;
		case R.id.instructionsMenuItem:
			this.showInstructions(1);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, so keys not listed here get no default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME: // HOME Key
				showPauseDialog();
				break;
			// Back does not leave the game; it pauses and asks through the dialog.
			case KeyEvent.KEYCODE_BACK: // BACK Key
				showPauseDialog();
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				getApp().getSoundService().volumeUp(getApplicationContext());
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				getApp().getSoundService().volumeDown(
						getApplicationContext());
				break;
			}
		}			
			return true;
	}

	private void showPauseDialog() {
		// The game is paused before the dialog shows. The dialog cannot be cancelled, so only
		// Continue resumes and only Exit terminates.
		getApp().getCurrentGame().doPause();

		AlertDialog.Builder builder = generateAlertBuilder(this, getString(R.string.paused), null, 20, getApp().isShowAds());
		
		builder.setCancelable(false)
				.setPositiveButton(getString(R.string.cont), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// continue
						getApp().getCurrentGame().doUnPause();
					}
				})
				.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						exit();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Exit game. 
	 */
	protected void exit() {
		getApp().getCurrentGame().doTerminate();
	}

	protected void applyRotation(float fromDegrees, float toDegrees) {
        // Find the center of the container
        final float centerX = mainView.getWidth() / 2.0f;
        final float centerY = mainView.getHeight() / 2.0f;
        
        // Create a new 3D rotation with the supplied parameter
        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 310.0f, false);
        rotation.setDuration(1000);
        // The view keeps its final angle after the 1000 ms rotation ends.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());

        mainView.startAnimation(rotation);
    }

}
