/*
 * Lets the user edit the alarm and game settings held in the app's GameSettings. It loads them
 * into spinners and a time picker shortly after creation and writes them back when the screen is
 * destroyed. Each enum setting appears as a localized label: the toString overloads turn values
 * into spinner labels for doUpdate, and the parse methods turn the selected label back into an
 * enum for updateAppSettings. The test buttons copy the screen into the settings first, so
 * previews use unsaved choices. Ringtone and volume are written to the settings directly by the
 * picker result and the volume dialog callback.
 */
package com.fenvetec.brainmatterlib;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenvetec.android_util.view.util.SoundService;
import com.fenvetec.brainmatterlib.GameSettings.AlarmMode;
import com.fenvetec.brainmatterlib.GameSettings.AlertMode;
import com.fenvetec.brainmatterlib.GameSettings.PlayMode;
import com.fenvetec.brainmatterlib.GameSettings.SnoozeMode;
import com.fenvetec.brainmatterlib.GameSettings.VibrationMode;

public class AlarmSettingsActivity extends MainMenuActivity
 {

	private static String Tag = "AlarmSettingsActivity";

	/**
	 * Ties the ringtone picker launch to its result in onActivityResult; the value only has to
	 * match between those two uses.
	 */
	private static final int SEL_RINGTONE_ACTIVITY_RESULT_CODE = 22;
	
	/**
	 * Adapters are kept as fields because doUpdate uses their getPosition to turn a settings value
	 * back into a spinner index.
	 */
	private ArrayAdapter<String> alarmModeAdapter;
	private Spinner alarmModeSpinner;
	private ArrayAdapter<String> playModeAdapter;
	private Spinner playModeSpinner;
	private ArrayAdapter<Integer> targetScoreAdapter;
	private Spinner targetScoreSpinner;
	private ArrayAdapter<String> snoozeModeAdapter;
	private Spinner snoozeModeSpinner;
	private TimePicker timePicker;
	private ArrayAdapter<String> vibModeAdapter;
	private Spinner vibModeSpinner;
	private ArrayAdapter<String> alertModeAdapter;
	private Spinner alertModeSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this must
		// come before setContentView.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		// The layout is set before super.onCreate, so it is already in place when the parent's
		// onCreate runs.
		setContentView(R.layout.alarm_settings);
		
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		final Button okButton = (Button) findViewById(R.id.okButton);
	    
		final Button ringtoneSelButton = (Button) findViewById(R.id.ringtoneSelectButton);
		
		final Button testAlertButton = (Button) findViewById(R.id.testSoundButton);
        
		final Button testPlayButton = (Button)findViewById(R.id.testPlayButton);
		
		final Button volumeButton = (Button)findViewById(R.id.volumeButton);
		
		
		alarmModeSpinner = (Spinner) findViewById(R.id.alarmModePicker);
		alarmModeAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.alarmModes));
		alarmModeSpinner.setAdapter(alarmModeAdapter);

		playModeSpinner = (Spinner) findViewById(R.id.playModePicker);
		playModeAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.playModes));
		playModeSpinner.setAdapter(playModeAdapter);
		
		targetScoreSpinner = (Spinner) findViewById(R.id.targetScoreSpinner);
		// ArrayAdapter holds objects, so the int resource array is boxed into Integer[]; the
		// getPosition lookup in doUpdate and the Integer cast in updateAppSettings both rely on
		// this.
		int[] scores = getResources().getIntArray(R.array.targetScores);
		Integer[] intArray = new Integer[scores.length];
		for (int i =0;i<scores.length;i++) {
			intArray[i] = scores[i];
		}
		targetScoreAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,intArray);
		targetScoreSpinner.setAdapter(targetScoreAdapter);
		
		
		
		timePicker = (TimePicker) findViewById(R.id.alarmTimePicker);

		snoozeModeSpinner = (Spinner) findViewById(R.id.snoozeModePicker);
		snoozeModeAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.snoozeModes));
		snoozeModeSpinner.setAdapter(snoozeModeAdapter);

		vibModeSpinner = (Spinner) findViewById(R.id.vibModePicker);
		vibModeAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.vibrationModes));
		vibModeSpinner.setAdapter(vibModeAdapter);

		alertModeSpinner = (Spinner) findViewById(R.id.alertModePicker);
		alertModeAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.alertModes));
		alertModeSpinner.setAdapter(alertModeAdapter);
			
		
		volumeButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the volume dialog calls back, the callback moves to the UI thread and
				// copies the sound service's current volume into the settings, so it is saved in
				// onDestroy with the rest.
				SoundService.showVolControl(AlarmSettingsActivity.this, new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getApp().getSettings().setVolume((getApp().getSoundService().getVolume()));
								Log.d(Tag, "Volume Set to: " + getApp().getSettings().getVolume());
							}
						});
					}
				});
			}
		});
		
		okButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing leads to onDestroy, where the on-screen values are copied into the
				// settings and saved.
				finish();
			}
		});

		ringtoneSelButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Opens the system ringtone picker for every ringtone type, offering
						// silent and default entries and preselecting the stored ringtone; the
						// choice comes back in onActivityResult.
						Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
						i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_ALL);
						i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,ringtoneSelButton.getText());
						i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,true);
						i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,getApp().getSettings().getRingTone());
						i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,true);
						startActivityForResult(i, SEL_RINGTONE_ACTIVITY_RESULT_CODE);
					}
					
				});
			}
			
		});
		
		testPlayButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the screen into the settings before previewing, so the test uses unsaved
				// choices such as a changed play mode or target score.
				updateAppSettings();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showAlarmMessage();
					}

				});
			}
		});
		testAlertButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateAppSettings();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Shows the alarm alert with a test message; the completion callback does
						// nothing.
						showAlarmMessage(AlarmSettingsActivity.this,getString(R.string.testAlert), new Runnable(){
							@Override
							public void run() {
							}
						});
					}

				});
			}
		});
		
		
		//Cust level
		Button custButtonSettings = (Button)findViewById(R.id.custLevelSettingsButton);
		custButtonSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCustSettings();
			}
		});
		
		
		// Fills the widgets from the stored settings via the timer with a delay of 1.
		update(1);
	}
	
	
	
	

	@Override
	public void back() {
		this.finish();		
	}

	/**
	 * Hands a task to the primary timer with the given delay; runOnUiThread makes doUpdate run on
	 * the UI thread whichever thread the timer calls the task from.
	 */
	public void update(long delay) {
		startPrimaryTimer(delay, new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						doUpdate();
					}

				});
			}

		});
	}

	/**
	 * Pushes the stored settings into the widgets: each enum is turned into its label with the
	 * matching toString, and the adapter's getPosition finds that label by equals among the
	 * spinner entries.
	 */
	public void doUpdate() {
		Log.i(Tag,"doUpdate " + getApp().getSettings().toString());
		alarmModeSpinner.setSelection(alarmModeAdapter.getPosition(toString(getApp().getSettings().getAlarmMode())));
		timePicker.setCurrentHour(getApp().getSettings().getAlarmHr());
		timePicker.setCurrentMinute(getApp().getSettings().getAlarmMin());
		snoozeModeSpinner.setSelection(snoozeModeAdapter.getPosition(toString(getApp().getSettings().getSnoozeMode())));
		playModeSpinner.setSelection(playModeAdapter.getPosition(toString(getApp().getSettings().getPlayMode())));
		
		// The target score is matched by value among the adapter's boxed Integer entries; for
		// example, a stored 500 selects whichever position holds 500 in the targetScores array.
		targetScoreSpinner.setSelection(targetScoreAdapter.getPosition(getApp().getSettings().getTargetPoints()));
		Log.i(Tag,"---->" + getApp().getSettings().getTargetPoints());
		Log.i(Tag,"----->" + targetScoreAdapter.getPosition(getApp().getSettings().getTargetPoints()));
		
		alertModeSpinner.setSelection(alertModeAdapter.getPosition(toString(getApp().getSettings().getAlertMode())));
		vibModeSpinner.setSelection(vibModeAdapter.getPosition(toString(getApp().getSettings().getVibrationMode())));
		// Volume flows the other way here: the stored volume is applied to the sound service.
		getApp().getSoundService().setVolume(getApp().getSettings().getVolume());

		alarmModeSpinner.postInvalidate(); 
		timePicker.postInvalidate();
		snoozeModeSpinner.postInvalidate();
		alertModeSpinner.postInvalidate();
		vibModeSpinner.postInvalidate();
		Log.i(Tag,"doUpdate Done");
	}
	
	/**
	 * Labels must equal entries of the alertModes array exactly, because doUpdate looks up the
	 * spinner position by this string and parseAlertMode reverses it; an unmapped mode throws.
	 */
	private String toString(AlertMode mode) {
		String modeStr;
		if (mode == AlertMode.PLAY_TILL_DONE) {
			modeStr = getString(R.string.playTillDone);
		} else if (mode == AlertMode.TIMEOUT_1_MIN) {
			modeStr = getString(R.string.playMin1);
		} else if (mode == AlertMode.TIMEOUT_2_MIN) {
			modeStr = getString(R.string.playMin2);
		} else if (mode == AlertMode.TIMEOUT_3_MIN) {
			modeStr = getString(R.string.playMin3);
		} else if (mode == AlertMode.TIMEOUT_5_MIN) {
			modeStr = getString(R.string.playMin5);
		} else {
			throw new RuntimeException("Unhandled alarm mode");

		}
		return modeStr;
	}

	/**
	 * R.string.off is also the label for vibration and snooze OFF; this works because each spinner
	 * has its own adapter and its own parse method.
	 */
	private String toString(AlarmMode alarmMode) {
		String modeStr;
		if (alarmMode == AlarmMode.ON) {
			modeStr = getString(R.string.on);
		} else if (alarmMode == AlarmMode.OFF) {
			modeStr = getString(R.string.off);
		} else if (alarmMode == AlarmMode.WEEKDAYS) {
			modeStr = getString(R.string.weekdays);
		} else {
			throw new RuntimeException("Unhandled alarm mode");
		}
		return modeStr;
	}

	private String toString(VibrationMode mode) {
		String modeStr;
		if (mode == VibrationMode.NORMAL) {
			modeStr = getString(R.string.normal);
		} else if (mode == VibrationMode.OFF) {
			modeStr = getString(R.string.off);
		} else if (mode == VibrationMode.PULSE) {
			modeStr = getString(R.string.pulse);
		} else {
			throw new RuntimeException("Unhandled alarm mode");
		}
		return modeStr;
	}
	

	/**
	 * CUSTOM and CUSTOM_TARGET have distinct labels, so parsePlayMode can tell them apart when
	 * reading the spinner back.
	 */
	private String toString(PlayMode mode) {
		String modeStr;
		if (mode == PlayMode.NEXT) {
			modeStr = getString(R.string.playNextLevel);
		} else if (mode == PlayMode.RANDOM) {
			modeStr = getString(R.string.playRandomLevel);
		} else if (mode == PlayMode.CUSTOM) {
			modeStr = getString(R.string.playCustLevel);
		} else if (mode == PlayMode.CUSTOM_TARGET) {
			modeStr = getString(R.string.playCustLevelTargeted);
		} else {
			throw new RuntimeException("Unhandled play mode " + mode.name());
		}
		return modeStr;
	}
	
	/**
	 * Reverses toString(VibrationMode) by comparing the selected label with each resource string
	 * in turn; a label matching none of them throws a RuntimeException naming it.
	 */
	private VibrationMode parseVibrationMode(String modeStr) {
		VibrationMode mode;
		if (modeStr.equals(getString(R.string.normal))) {
			mode = VibrationMode.NORMAL;
		} else if (modeStr.equals(getString(R.string.off))) {
			mode = VibrationMode.OFF;
		} else if (modeStr.equals(getString(R.string.pulse))) {
			mode = VibrationMode.PULSE;
		} else {
			throw new RuntimeException("Unhandled mode " + modeStr);
		}
		return mode;

	}

	/**
	 * For example, if the alarm spinner shows the weekdays string, the first two comparisons fail
	 * and WEEKDAYS is returned.
	 */
	private AlarmMode parseAlarmMode(String modeStr) {
		AlarmMode mode;
		if (modeStr.equals(getString(R.string.on))) {
			mode = AlarmMode.ON;
		} else if (modeStr.equals(getString(R.string.off))) {
			mode = AlarmMode.OFF;
		} else if (modeStr.equals(getString(R.string.weekdays))) {
			mode = AlarmMode.WEEKDAYS;
		} else {
			throw new RuntimeException("Unhandled alarm mode " + modeStr);
		}
		return mode;
	}
	
	/**
	 * For example, a selected playRandomLevel label fails the first comparison, matches the second
	 * and yields RANDOM.
	 */
	private PlayMode parsePlayMode(String modeStr) {
		PlayMode mode;
		if (modeStr.equals(getString(R.string.playNextLevel))) {
			mode = PlayMode.NEXT;
		} else if (modeStr.equals(getString(R.string.playRandomLevel))) {
			mode = PlayMode.RANDOM;
		} else if (modeStr.equals(getString(R.string.playCustLevel))) {
			mode = PlayMode.CUSTOM;
		} else if (modeStr.equals(getString(R.string.playCustLevelTargeted))) {
			mode = PlayMode.CUSTOM_TARGET;
		} else {
			throw new RuntimeException("Unhandled play mode " + modeStr);
		}

		return mode;
	}

	/**
	 * Only two snooze modes have labels; their strings must appear in the snoozeModes array for
	 * doUpdate to find them.
	 */
	private String toString(SnoozeMode mode) {
		String modeStr;
		if (mode == SnoozeMode.OFF) {
			modeStr = getString(R.string.off);
		} else if (mode == SnoozeMode.ON_GAME_TIMEOUT) {
			modeStr = getString(R.string.onGameTimeOut);
		} else {
			throw new RuntimeException("Unhandled mode");
		}
		return modeStr;
	}

	/**
	 * Mirrors toString(SnoozeMode); the off label is compared first and maps to SnoozeMode.OFF.
	 */
	private SnoozeMode parseSnoozeMode(String modeStr) {
		SnoozeMode mode;
		if (modeStr.equals(getString(R.string.off))) {
			mode = SnoozeMode.OFF;
		} else if (modeStr.equals(getString(R.string.onGameTimeOut))) {
			mode = SnoozeMode.ON_GAME_TIMEOUT;
		} else {
			throw new RuntimeException("Unhandled mode " + modeStr);
		}
		return mode;
	}
	
	/**
	 * Compares against each timeout label in the same order as toString(AlertMode); for example,
	 * the playMin3 label yields TIMEOUT_3_MIN.
	 */
	private AlertMode parseAlertMode(String modeStr) {
		AlertMode mode;
		if (modeStr.equals(getString(R.string.playTillDone))) {
			mode = AlertMode.PLAY_TILL_DONE;
		} else if (modeStr.equals(getString(R.string.playMin1)))  {
			mode = AlertMode.TIMEOUT_1_MIN;
		} else if (modeStr.equals(getString(R.string.playMin2)))  {
			mode = AlertMode.TIMEOUT_2_MIN;
		} else if (modeStr.equals(getString(R.string.playMin3)))  {
			mode = AlertMode.TIMEOUT_3_MIN;
		} else if (modeStr.equals(getString(R.string.playMin5)))  {
			mode = AlertMode.TIMEOUT_5_MIN;
		} else {
			throw new RuntimeException("Unhandled mode " + modeStr);
		}
		return mode;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or from a cancelled picker, are ignored, so backing out
		// of the picker keeps the stored ringtone.
		if ((requestCode != SEL_RINGTONE_ACTIVITY_RESULT_CODE) || (resultCode != RESULT_OK))
			return;
	
		// The picker returns a null URI when the silent entry is chosen; it is only logged when
		// present but is still passed to setRingTone.
		Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		if (uri != null) {
			Log.i(Tag,"Ringtone Set to: " + uri.toString());
		}
		this.getApp().getSettings().setRingTone(uri);
	}
	/**
	 * Copies the values selected on screen into the app settings.
	 */
	private void updateAppSettings() {
		// Each selected item is cast back to String, or to Integer for the target score, and
		// parsed. If a parse throws, the fields set before it keep their new values and the rest
		// are left unchanged. Ringtone and volume are not touched here, since they are stored as
		// soon as they are chosen.
		GameSettings s = getApp().getSettings();
		Log.i(Tag,"Alarm Mode: " + alarmModeSpinner.getSelectedItem());
		s.setAlarmMode(parseAlarmMode((String)alarmModeSpinner.getSelectedItem()));
		s.setPlayMode(parsePlayMode((String)playModeSpinner.getSelectedItem()));
		s.setAlarmHr(timePicker.getCurrentHour());
		s.setAlarmMin(timePicker.getCurrentMinute());
		s.setSnoozeMode(parseSnoozeMode((String)snoozeModeSpinner.getSelectedItem()));
		s.setTargetPoints(((Integer)targetScoreSpinner.getSelectedItem()).intValue());
		s.setVibrationMode(parseVibrationMode((String)vibModeSpinner.getSelectedItem()));
		s.setAlertMode(parseAlertMode((String)alertModeSpinner.getSelectedItem()));
	}
	
	
    @Override
	protected void onDestroy() {
		// The screen is copied into the settings before saving; both the OK button and back()
		// finish the activity, so leaving by either way reaches this and persists the choices.
		updateAppSettings();
		
		getApp().saveSettings();
		
		// The toast uses the application context, which outlives this activity while it is being
		// destroyed.
		Toast t = Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT);
		t.show();
		
		super.onDestroy();

	}
}
