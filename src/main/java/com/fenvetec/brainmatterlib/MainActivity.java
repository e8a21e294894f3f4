/*
 * Shows the start menu: it loads the Heyzap library, wires the play, alarm, settings, about and
 * exit buttons to the base screen's actions, and keeps play, settings and alarm disabled until the
 * app reports that its setup is complete. A background thread polls that flag, then enables those
 * buttons on the UI thread and shows the alarm message when the starting intent carries the
 * alarm-mode extra. For the alarm version, destroying the screen sets the alarm again and releases
 * any held wake lock.
 */
package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.fenvetec.brainmatterlib.BrainMatterMemApp.Version;
import com.heyzap.sdk.HeyzapButton;
import com.heyzap.sdk.HeyzapLib;

public class MainActivity extends MainMenuActivity {

	private static final String Tag = MainActivity.class.getSimpleName();

	public static String ALARM_MODE_EXTRA_KEY = "alarmMode";

	private Button playButton;
	private Button setAlarmButton;
	private Button settingsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		HeyzapLib.load(this, getApp().isShowAds());

		playButton = (Button) findViewById(R.id.playButton);
		setAlarmButton = (Button) findViewById(R.id.setAlarmButton1);
		settingsButton = (Button) findViewById(R.id.settingsButton);
		Button exitButton = (Button) findViewById(R.id.exitButton);
		Button aboutButton = (Button) findViewById(R.id.aboutButton);

		HeyzapButton hzButton = (HeyzapButton) findViewById(R.id.hzCheckInButton);
		hzButton.setCheckinMessage("Just started playing "
				+ getResources().getString(R.string.app_name) + " for Android, check it out!");

		if (getApp().getVersion() == Version.ALARM) {
			if (getApp().isShowAds()) {
			}
		} else if (getApp().getVersion() == Version.FULL) {
			if (getApp().isShowAds()) {
			}
		}

		// These stay off until the setup thread below turns them on, so no game or settings screen
		// opens before setup finishes.
		playButton.setEnabled(false);
		settingsButton.setEnabled(false);
		setAlarmButton.setEnabled(false);

		// Only the alarm version shows this button; in the others it is hidden, though the thread
		// below still enables it.
		if (getApp().getVersion() != Version.ALARM) {
			setAlarmButton.setVisibility(View.GONE);
		}

		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				showGoodbye();
			}
		});

		setAlarmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlarmSettings();
			}
		});

		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settings();
			}
		});

		aboutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				about();
			}
		});

		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newGame();
			}
		});

		// wait for setup to be completed, then enable the buttons and show the alarm message if started by the alarm
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Checks the flag every 100 ms with no time limit, so the buttons stay disabled
				// for as long as setup is not complete.
				while (!getApp().isSetupComplete()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				// Views may only be changed on the UI thread, so the enabling is posted there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						playButton.setEnabled(true);
						settingsButton.setEnabled(true);
						setAlarmButton.setEnabled(true);
						if (getIntent().getBooleanExtra(ALARM_MODE_EXTRA_KEY, false)) {
							showAlarmMessage();
						}
					}
				});
			}
		});
		t.start();
	}

	@Override
	public void back() {
		finish();
		showGoodbye();
	}

	@Override
	protected void onDestroy() {
		if (getApp().getVersion().equals(Version.ALARM)) {
			getApp().setAlarm();

			// The field is cleared after release so that a later destroy does not release the same
			// lock again.
			if (getApp().getWakeLock() != null) {
				getApp().getWakeLock().release();
				getApp().setWakeLock(null);
			}
		}
		super.onDestroy();
	}

}
