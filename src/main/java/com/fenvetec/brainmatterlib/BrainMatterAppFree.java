package com.fenvetec.brainmatterlib;

/**
 * Free version of the application, showing ads.
 * 
 * 
 */
public class BrainMatterAppFree extends BrainMatterAppFull {

	
	/**
	 * Create the application
	 * 
	 */
	public BrainMatterAppFree() {
		super();
		// Replaces the false set by the full constructor, which runs first.
		this.setShowAds(true);
	}

}
