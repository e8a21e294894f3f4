/*
 * Rotating ad view whose fallback ads come from two parallel arrays built from resources, passed
 * to the parent constructor with the given ad id.
 */
package com.fenvetec.brainmatterlib;

import android.app.Activity;
import android.content.Context;

import com.fenvetec.android_util.view.comp.ads.AdWhirlCompWithRotatingView;

public class AdComp extends AdWhirlCompWithRotatingView {

	public static String adId = "";
	public static String adIdMenus = "";
		
	public AdComp(Activity context,String adId) {
		super(context,adId,getUrls(context),getImages(context));
		
	}
	
	/**
	 * Entry i here pairs with image i in getImages, so both arrays must keep the same order and
	 * length.
	 */
	private static String[] getUrls(Context context) {
		return new String[]{context.getString(R.string.ad1URL),context.getString(R.string.premiumURL),context.getString(R.string.ad2URL),context.getString(R.string.ad3URL)};
	}
	
	private static int[] getImages(Context context) {
		return new int[]{R.drawable.ad1,R.drawable.full_ver_ad,R.drawable.ad2,R.drawable.ad3};
	}

}
