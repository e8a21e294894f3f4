package com.fenvetec.brainmatterlib;

import android.media.AudioManager;

/**
 * Alarm version of the application, without ads.
 * 
 * 
 */
public class BrainAWakeApp extends BrainMatterAppFull {

	/**
	 * Create the application
	 * 
	 */
	public BrainAWakeApp() {
		super();
		// Alarm builds show no ads.
		this.setShowAds(false);
		this.setVersion(Version.ALARM);
		// Sound and volume keys use the alarm stream, so they follow the device's alarm volume.
		setStreamType(AudioManager.STREAM_ALARM);
		AdComp.adId = "ALARM_AD_ID_PLACEHOLDER";
		AdComp.adIdMenus = "ALARM_MENUS_AD_ID_PLACEHOLDER";
	}
}
