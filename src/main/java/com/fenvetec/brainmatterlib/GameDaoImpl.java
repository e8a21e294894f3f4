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
		// Used when no settings are stored. Each key must match the name GameSettings reads,
		// including "vibBode" as spelled.
		Settings s = new GameSettings(); 
		s.addSetting("GameSpeed", 5);
		s.addSetting("alarmMode", GameSettings.DEFAULT_ALARM_MODE.getId());
		s.addSetting("alertMode", GameSettings.DEFAULT_ALERT_MODE.getId());
		s.addSetting("vibBode", GameSettings.DEFAULT_VIB_MODE.getId());
		s.addSetting("playMode", GameSettings.DEFAULT_PLAY_MODE.getId());
		s.addSetting("targetPnts", 600);
		s.addSetting("snooze", GameSettings.DEFAULT_SNOOZE_MODE.getId());
		s.addSetting("volume", 3);
		s.addSetting("ringTone", GameSettings.DEFAULT_RINGTONE1);
		// The default alarm time is 8:00.
		s.addSetting("alarmHr", 8);
		s.addSetting("alarmMin", 0);
		return s;
	}

}
