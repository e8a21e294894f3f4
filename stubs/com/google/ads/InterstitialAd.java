/*
 * Stand-in for the AdMob SDK's full page ad, which no registry serves. There is no ad network here:
 * a load always ends in onFailedToReceiveAd(NETWORK_ERROR), posted to the main thread, and show()
 * has nothing to show.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private AdListener adListener;

	private boolean loading;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loading && adListener != null) {
					adListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NETWORK_ERROR);
				}
				loading = false;
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void show() {
	}

	public void stopLoading() {
		loading = false;
	}
}
