/*
 * Keeps the game's and the alarm's user settings on top of the inherited Settings store, with one
 * key string and one default for each value. Mode choices are enums that carry a fixed integer id.
 * Setters store that id, and getters read the int back and turn it into an enum through the enum's
 * parse method. Plain numbers, booleans and dates go straight to the inherited getters and
 * setters. The ringtone is kept as a string and handed out as a Uri.
 */
package com.fenvetec.brainmatterlib;

import android.net.Uri;
import android.util.Log;

import com.fenvetec.game.general.Settings;

import java.util.Date;

public class GameSettings extends Settings {
	
	/**
	 * The key strings name each stored value, so changing one reads and writes under a different
	 * name from then on.
	 */
	public static final String ALERT_MODE_KEY = "alertMode";
	public static final String PLAY_MODE_KEY = "playMode";
	public static final String LAST_LEVEL_KEY = "lastLevel";
	public static final String TARGET_POINTS_KEY = "targetPnts";
	public static final String GAME_SPEED_KEY = "GameSpeed";
	public static final String GENDER_KEY = "Gender";
	public static final String BORN_KEY = "Born";
	public static final String FIRST_RUN_KEY = "firstRun";
	public static final String SHOW_ADS_KEY = "showAds";
	public static final String CREDITS_KEY = "credits";
	public static final String VOLUME_KEY = "volume";
	public static final String ALARM_MODE_KEY = "alarmMode";
	public static final String ALARM_HR_KEY = "alarmHr";
	public static final String ALARM_MIN_KEY = "alarmMin";
	public static final String SNOOZE_MODE_KEY = "snooze";
	public static final String VIB_MODE_KEY = "vibBode";
	public static final String RING_TONE_KEY = "ringTone";
	
	public static final int DEFAULT_TARGET_PNTS = 600;
	public static final int DEFAULT_GAME_SPEED = 5;
	public static final int DEFAULT_CREDITS = 4000;
	public static final int DEFAULT_VOLUME = 3;

	public static final AlarmMode DEFAULT_ALARM_MODE = AlarmMode.ON;
	public static final int DEFAULT_ALARM_HR = 8;
	public static final int DEFAULT_ALARM_MIN = 0;
	public static final PlayMode DEFAULT_PLAY_MODE = PlayMode.CUSTOM_TARGET;
	public static final SnoozeMode DEFAULT_SNOOZE_MODE = SnoozeMode.OFF;
	public static final VibrationMode DEFAULT_VIB_MODE = VibrationMode.OFF;
	public static final AlertMode DEFAULT_ALERT_MODE = AlertMode.TIMEOUT_1_MIN;
	
	/**
	 * Not final, and nothing shown assigns it, so it stays null until some other code sets it; the
	 * ringtone getter and setter both fall back to it.
	 */
	public static String DEFAULT_RINGTONE1;

	/**
	 * Each mode has a stored id and a timeout in milliseconds; for example TIMEOUT_3_MIN is 3 * 60
	 * * 1000 = 180000 ms, and PLAY_TILL_DONE still carries 600000 ms.
	 */
	public enum AlertMode {
		/**
		 * Ids are what gets persisted, not ordinals or minutes: TIMEOUT_5_MIN has id 4, so
		 * reordering constants is harmless but changing an id changes how saved values are read.
		 */
		PLAY_TILL_DONE(0, 10 * 60 * 1000),
		TIMEOUT_1_MIN(1, 1 * 60 * 1000),
		TIMEOUT_2_MIN(2, 2 * 60 * 1000),
		TIMEOUT_3_MIN(3, 3 * 60 * 1000),
		TIMEOUT_5_MIN(4, 5 * 60 * 1000);

		private int id;
		private int timeout;
		
		AlertMode(int id, int timeout) {
			this.timeout = timeout;
			this.id = id;
		}

		public int getId() {
			return id;
		}
		
		public int getTimeout() {
			return timeout;
		}
		
		/**
		 * Compares the id against each constant in turn; an id that matches none, such as 5,
		 * throws a RuntimeException instead of falling back to a default.
		 */
		public static AlertMode parse(int id) {
			AlertMode rc;
			if (id == PLAY_TILL_DONE.getId()) {
				rc = PLAY_TILL_DONE;
			} else if (id == TIMEOUT_1_MIN.getId()) {
				rc = TIMEOUT_1_MIN;				
			} else if (id == TIMEOUT_2_MIN.getId()) {
				rc = TIMEOUT_2_MIN;			
			} else if (id == TIMEOUT_3_MIN.getId()) {
				rc = TIMEOUT_3_MIN;
			} else if (id == TIMEOUT_5_MIN.getId()) {
				rc = TIMEOUT_5_MIN;
			} else {
				throw new RuntimeException("Unknown alert mode " + id);
			}
			return rc;
		}
		
	};
	
	public enum PlayMode {
		RANDOM(0),
		NEXT(1),
		CUSTOM(2),
		CUSTOM_TARGET(3);

		private int id;
		
		PlayMode(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
		
		/**
		 * Maps a stored id 0 to 3 back to its constant; any other value throws, so a corrupt
		 * stored play mode makes getPlayMode throw.
		 */
		public static PlayMode parse(int id) {
			PlayMode rc;
			if (id == RANDOM.getId()) {
				rc = RANDOM;
			} else if (id == NEXT.getId()) {
				rc = NEXT;				
			} else if (id == CUSTOM.getId()) {
				rc = CUSTOM;				
			} else if (id == CUSTOM_TARGET.getId()) {
				rc = CUSTOM_TARGET;				
			} else {
				throw new RuntimeException("Unhandled mode " + id);
			}
			return rc;
			
		}
	};
	
	public enum SnoozeMode {
		OFF(0),
		ON_GAME_TIMEOUT(1);
		
		
		private int id;

		SnoozeMode(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
		
		/**
		 * Only ids 0 and 1 are valid; anything else throws a RuntimeException.
		 */
		public static SnoozeMode parse(int id) {
			SnoozeMode rc;
			if (id == OFF.getId()) {
				rc = OFF;
			} else if (id == ON_GAME_TIMEOUT.getId()) {
				rc = ON_GAME_TIMEOUT;				
			} else {
				throw new RuntimeException("Unhandled mode " + id);
			}
			return rc;
		}		
	};
	
	
	public enum AlarmMode {
		OFF(0),
		ON(1),
		WEEKDAYS(2);
		
		private int id;
		
		AlarmMode(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
		
		/**
		 * Ids 0, 1 and 2 map to OFF, ON and WEEKDAYS; other ids throw.
		 */
		public static AlarmMode parse(int id) {
			AlarmMode rc;
			if (id == OFF.getId()) {
				rc = OFF;
			} else if (id == ON.getId()) {
				rc = ON;				
			} else if (id == WEEKDAYS.getId()) {
				rc = WEEKDAYS;				
			} else {
				throw new RuntimeException("Unhandled alarm mode " + id);
			}
			return rc;
			
		}
	};
	
	/**
	 * Each mode carries an array of durations; OFF carries an empty array, not null.
	 */
	public enum VibrationMode {
		OFF(0,new long[] {}),
		NORMAL(1, new long[]{0, 1000}),
		PULSE(2,new long[]{0, 200,100,200,100,200, 1000, 200,100,200,100,200});
		
		private int id;
		private long[] array;

		VibrationMode(int id, long[] array) {
			this.id = id;
			this.array = array;
		}
		/**
		 * Returns the enum's own array, so a caller that writes into it changes it for every later
		 * use of that mode.
		 */
		public long[] getArray() {
			return array; 
		}
		
		public int getId() {
			return id;
		}
		
		/**
		 * Valid ids are 0, 1 and 2; any other id throws.
		 */
		public static VibrationMode parse(int id) {
			VibrationMode rc;
			if (id == OFF.getId()) {
				rc = OFF;
			} else if (id == NORMAL.getId()) {
				rc = NORMAL;				
			} else if (id == PULSE.getId()) {
				rc = PULSE;				
			} else {
				throw new RuntimeException("Unhandled vib mode " + id);
			}
			return rc;
		}
		
	};
	
	/**
	 * The stored id, or the default mode's id as the fallback argument, goes through parse, so a
	 * stored id outside 0 to 4 throws here.
	 */
	public AlertMode getAlertMode() {
		return AlertMode.parse(this.getIntegerSetting(ALERT_MODE_KEY, DEFAULT_ALERT_MODE.getId()));
	}
		
	public void setAlertMode(AlertMode mode) {
		this.addSetting(ALERT_MODE_KEY, mode.getId());		
	}
	
	public void setPlayMode(PlayMode mode) {
		this.addSetting(PLAY_MODE_KEY, mode.getId());		
	}
	
	public PlayMode getPlayMode() {
		return PlayMode.parse(this.getIntegerSetting(PLAY_MODE_KEY, DEFAULT_PLAY_MODE.getId()));
	}
	
	public int getLastLevel() {
		return this.getIntegerSetting(LAST_LEVEL_KEY, 0);
	}
	
	public void setLastLevel(int level) {
		this.addSetting(LAST_LEVEL_KEY, level);		
	}		
	
	/**
	 * Returns a boxed Integer although the fallback is the int 600.
	 */
	public Integer getTargetPoints() {
		return this.getIntegerSetting(TARGET_POINTS_KEY, DEFAULT_TARGET_PNTS);
	}
	
	public void setTargetPoints(int points) {
		this.addSetting(TARGET_POINTS_KEY, points);
	}
	
	public int getGameSpeed() {
		return this.getIntegerSetting(GAME_SPEED_KEY, DEFAULT_GAME_SPEED);
	}
	
	/**
	 * Boxed, with null as the fallback, so callers must handle null; getYearBorn and getFirstRun
	 * follow the same pattern.
	 */
	public Boolean getGender() {
		return this.getBooleanSetting(GENDER_KEY, null);
	}
	
	public Integer getYearBorn() {
		return this.getIntegerSetting(BORN_KEY, null);
	}
	
	public Date getFirstRun() {
		return this.getDateSetting(FIRST_RUN_KEY, null);
	}
	
	public int getCredits() {
		return this.getIntegerSetting(CREDITS_KEY, DEFAULT_CREDITS);
	}
	
	public void setShowAds(boolean ads) {
		this.addSetting(SHOW_ADS_KEY, ads);
	}
	
	public void setCredits(int credits) {
		this.addSetting(CREDITS_KEY, credits);
	}

	public void setGameSpeed(int speed) {
		this.addSetting(GAME_SPEED_KEY, speed);
	}

	public void setGender(Boolean gender) {
		this.addSetting(GENDER_KEY, gender);
	}	

	public void setYearBorn(Integer yearBorn) {
		this.addSetting(BORN_KEY, yearBorn);
	}	
	
	public void setVolume(int volume) {
		this.addSetting(VOLUME_KEY, volume);
	}
	
	public int getVolume() {
		return this.getIntegerSetting(VOLUME_KEY, DEFAULT_VOLUME);
	}
		
	public void setAlarmMode(AlarmMode alarmMode) {
		this.addSetting(ALARM_MODE_KEY, alarmMode.getId());
	}
	
	public AlarmMode getAlarmMode() {
		return AlarmMode.parse(this.getIntegerSetting(ALARM_MODE_KEY, DEFAULT_ALARM_MODE.getId()));
	}
	
	public Integer getAlarmHr() {
		return this.getIntegerSetting(ALARM_HR_KEY, DEFAULT_ALARM_HR);
	}

	public void setAlarmHr(int hr) {
		this.addSetting(ALARM_HR_KEY, hr);
	}

	public Integer getAlarmMin() {
		return this.getIntegerSetting(ALARM_MIN_KEY, DEFAULT_ALARM_MIN);
	}
	
	public void setAlarmMin(int min) {
		this.addSetting(ALARM_MIN_KEY, min);
	}
	
	public SnoozeMode getSnoozeMode() {
		return SnoozeMode.parse(this.getIntegerSetting(SNOOZE_MODE_KEY, DEFAULT_SNOOZE_MODE.getId()));
	}

	public void setSnoozeMode(SnoozeMode snoozeMode) {
		this.addSetting(SNOOZE_MODE_KEY, snoozeMode.getId());
	}
	
	public void setVibrationMode(VibrationMode mode) {
		this.addSetting(VIB_MODE_KEY, mode.getId());
	}
	
	public VibrationMode getVibrationMode() {
		return VibrationMode.parse(this.getIntegerSetting(VIB_MODE_KEY, DEFAULT_VIB_MODE.getId()));
	}
	
	/**
	 * A null Uri stores the default ringtone string instead, which is itself null unless it has
	 * been assigned.
	 */
	public void setRingTone(Uri uri) {
		if (uri != null) {
			this.addSetting(RING_TONE_KEY, uri.toString());
		} else {
			this.addSetting(RING_TONE_KEY, DEFAULT_RINGTONE1);
		}
	}
	
	/**
	 * Reads the stored string with the default ringtone as fallback and logs both at info level.
	 * Null becomes a null Uri; any other string goes through Uri.parse.
	 */
	public Uri getRingTone() {
		String uri = this.getStringSetting(RING_TONE_KEY, DEFAULT_RINGTONE1);
		Log.i("xxxxxxxxxxxxxx", uri + "," + DEFAULT_RINGTONE1);
		return uri != null ? Uri.parse(uri) : null;
	}
	
		
	
}
