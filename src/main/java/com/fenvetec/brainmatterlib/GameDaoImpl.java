/*
 * Extends the generic game dao only to supply the GameSettings defaults. The database name and
 * version pass straight to the parent.
 */
package com.fenvetec.brainmatterlib;

import android.content.Context;

import com.fenvetec.game.general.Settings;
import com.fenvetec.game.sc.android.dao.GameDaoDefaultImpl;

/**
 * Default Dao Implementation 
 *
 */
public class GameDaoImpl extends GameDaoDefaultImpl {


	/**
	 * Create the game dao
	 */
	public GameDaoImpl(Context context,  String databaseName, int databaseVersion) {
		super(context, databaseName, databaseVersion);
	}
	
	@Override
    public Settings getDefaultSettings() throws Exception {
		// Used when no settings are stored.
		Settings s = new GameSettings(); 
		s.addSetting(GameSettings.GAME_SPEED_KEY, GameSettings.DEFAULT_GAME_SPEED);
		// Mode settings are stored by their enum id, while game speed, target points, volume, ring
		// tone and the alarm hour and minute are stored as the default values themselves.
		s.addSetting(GameSettings.ALARM_MODE_KEY, GameSettings.DEFAULT_ALARM_MODE.getId());
		s.addSetting(GameSettings.ALERT_MODE_KEY, GameSettings.DEFAULT_ALERT_MODE.getId());
		s.addSetting(GameSettings.VIB_MODE_KEY, GameSettings.DEFAULT_VIB_MODE.getId());
		s.addSetting(GameSettings.PLAY_MODE_KEY, GameSettings.DEFAULT_PLAY_MODE.getId());
		s.addSetting(GameSettings.TARGET_POINTS_KEY, GameSettings.DEFAULT_TARGET_PNTS);
		s.addSetting(GameSettings.SNOOZE_MODE_KEY, GameSettings.DEFAULT_SNOOZE_MODE.getId());
		s.addSetting(GameSettings.VOLUME_KEY, GameSettings.DEFAULT_VOLUME);
		s.addSetting(GameSettings.RING_TONE_KEY, GameSettings.DEFAULT_RINGTONE1);
		s.addSetting(GameSettings.ALARM_HR_KEY, GameSettings.DEFAULT_ALARM_HR);
		s.addSetting(GameSettings.ALARM_MIN_KEY, GameSettings.DEFAULT_ALARM_MIN);
		// The declared return type is Settings, but the object is a GameSettings, so callers can
		// cast it.
		return s;
	}

}
