/*
 * Loads one interstitial ad per call and shows it as soon as it arrives. Set the static adId and
 * testing fields before calling showFullPageAd, because each call reads them when it builds the ad
 * and its request. Apart from showing the ad when it is received and stopping loading when the
 * user leaves the app, the listener only logs events.
 */
package com.fenvetec.android_util.view.comp.ads;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class AdMob 
{	
	public static String adId = null;
	public static boolean testing=false;
	private static String Tag = "AdComp";
	
	public static void showFullPageAd(Activity context)
	{
		final InterstitialAd interstitial = new InterstitialAd(context, adId);

		// Load an ad.
		AdRequest adRequest = new AdRequest();
		
		// In testing mode the request is marked for the emulator and one fixed device id, so those
		// devices get test ads.
		if (testing)
		{
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
			adRequest.addTestDevice("09DC572BE831FE3E70541B816184992B");	
		}
		
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener()
		{

			@Override
			public void onLeaveApplication(Ad ad) 
			{
				Log.d(Tag, "onLeaveApplication");
				interstitial.stopLoading();
			}

			@Override
			public void onReceiveAd(Ad ad) 
			{
				// The ad is shown from this callback, so nothing is displayed if loading fails.
				interstitial.show();
				Log.d(Tag, "onReceiveAd");
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) 
			{
				Log.d(Tag, "onFailedToReceiveAd");
			}

			@Override
			public void onPresentScreen(Ad ad) 
			{
				Log.d(Tag, "onPresentScreen");
			}

			@Override
			public void onDismissScreen(Ad ad) 
			{
				Log.d(Tag, "onDismissScreen");
			}
		});
	}

}
