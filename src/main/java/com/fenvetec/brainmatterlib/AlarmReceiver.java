package com.fenvetec.brainmatterlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Receives the alarm that BrainMatterMemApp.setAlarm() schedules: wakes the screen, hands the
 * wake lock to the app (released by MainActivity.onDestroy or MiniGameActivity.onPause) and
 * starts the main menu in alarm mode, which shows the alarm message once setup is complete.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String Tag = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(Tag, "Alarm received");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, Tag);
		wakeLock.acquire();
		((BrainMatterMemApp) context.getApplicationContext()).setWakeLock(wakeLock);

		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(MainActivity.ALARM_MODE_EXTRA_KEY, true);
		context.startActivity(i);
	}
}
