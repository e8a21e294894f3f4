package com.fenvetec.brainmatterlib;

import android.media.AudioManager;

/**
 * Free alarm version of the application, showing ads.
 * 
 * 
 */
public class BrainAWakeAppFree extends BrainMatterAppFull {

	/**
	 * Create the application
	 * 
	 */
	public BrainAWakeAppFree() {
		super();
		// Ads are shown in this free build.
		this.setShowAds(true);
		this.setVersion(Version.ALARM);
		// Sound and volume keys use the alarm stream, so they follow the device's alarm volume.
		setStreamType(AudioManager.STREAM_ALARM);
		AdComp.adId = "ALARM_AD_ID_PLACEHOLDER";
		AdComp.adIdMenus = "ALARM_MENUS_AD_ID_PLACEHOLDER";
	}
}
