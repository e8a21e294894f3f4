package com.fenvetec.game.general;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Named settings of the types Integer, Boolean, String and Date. A name that is unset, or set to
 * null, reads as the default the caller passes. Safe to read and save while another thread sets.
 */
public class Settings {

	private Map<String, Object> settings = new ConcurrentSkipListMap<String, Object>();

	/**
	 * Sets a value; null unsets the name.
	 */
	public void addSetting(String name, Object value) {
		if (value == null) {
			settings.remove(name);
		} else {
			settings.put(name, value);
		}
	}

	/**
	 * Every set name with its value.
	 */
	public Map<String, Object> getSettings() {
		return settings;
	}

	private Object get(String name, Object defaultValue) {
		return settings.containsKey(name) ? settings.get(name) : defaultValue;
	}

	public Integer getIntegerSetting(String name, Integer defaultValue) {
		return (Integer) get(name, defaultValue);
	}

	public Boolean getBooleanSetting(String name, Boolean defaultValue) {
		return (Boolean) get(name, defaultValue);
	}

	public String getStringSetting(String name, String defaultValue) {
		return (String) get(name, defaultValue);
	}

	public Date getDateSetting(String name, Date defaultValue) {
		return (Date) get(name, defaultValue);
	}

	@Override
	public String toString() {
		return "Settings" + settings;
	}
}
