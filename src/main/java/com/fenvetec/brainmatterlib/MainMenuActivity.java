/*
 * Base for the menu screens: it consumes the back and volume keys, routes the options menu to
 * volume, settings and about, and fills the screen with ads. When ads are on, one banner ad kept
 * in a static field is shared by every menu screen, and each screen that is created or resumed
 * moves it from its previous parent layout into its own ad area. Every screen also gets a rotating
 * strip of four links and, when ads are on and the layout has a house ad area, a second ad of its
 * own. Subclasses must set their content view before calling onCreate and must supply back().
 */
package com.fenvetec.brainmatterlib;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetec.android_util.view.comp.LinkTextView;
import com.fenvetec.android_util.view.comp.RotatingViewComp;

public abstract class MainMenuActivity extends AppActivity {

	private static AdComp adW;

	private static String Tag = MainMenuActivity.class.getSimpleName();

	private LinearLayout adLayout;

	protected MainMenuActivity() {
		super();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key presses are handled; other actions and unlisted keys return false, so default
		// handling applies to them.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
				return true;
			case KeyEvent.KEYCODE_BACK:
				back();
				return true;
			// Volume keys are consumed even while the sound service is missing, so until it exists
			// they change nothing.
			case KeyEvent.KEYCODE_VOLUME_UP:
				// The sound service is made by the app's setup, which may still be running.
				if (getApp().getSoundService() != null) {
					getApp().getSoundService().volumeUp(getApplicationContext());
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (getApp().getSoundService() != null) {
					getApp().getSoundService().volumeDown(getApplicationContext());
				}
				return true;
			}
		}
		return false;
	}

	protected void onResume() {
		Log.i(Tag, "onResume()");
		if (getApp().isShowAds()) {
			// The shared ad is null once the screen it was made with has been destroyed, so a new
			// one is made with this screen.
			if (adW == null) {
				// An ad released while this screen showed it is still here.
				adLayout.removeAllViews();
				adW = new AdComp(this, AdComp.adIdMenus);
			} else {
				((LinearLayout) adW.getParent()).removeAllViews();
			}
			// A view can have only one parent, so the else branch above detaches the shared ad
			// from the screen that last showed it before it is added here.
			adLayout.addView(adW);
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i(Tag, "onCreate()");

		super.onCreate(savedInstanceState);

		// make the links in the copyright text clickable
		TextView copyWrite = (TextView) findViewById(R.id.mainCopyWrite);
		copyWrite.setMovementMethod(LinkMovementMethod.getInstance());

		// With ads on, two of the four links point to the premium URL and two to the
		// other-products URL; with ads off, all four point to other products, alternating its two
		// texts.
		String ad1, ad2, ad3, ad4;
		if (getApp().isShowAds()) {
			// adLayout is set only when ads are shown, and onResume reads it only in that case
			// too.
			adLayout = (LinearLayout) findViewById(R.id.adArea);
			if (adW == null) {
				adW = new AdComp(this, AdComp.adIdMenus);
			} else {
				((LinearLayout) adW.getParent()).removeAllViews();
			}
			adLayout.addView(adW);
			ad1 = "<a href=\"" + getString(R.string.premiumURL) + "\">" + getString(R.string.premiumAd1) + "</a>";
			ad2 = "<a href=\"" + getString(R.string.otherProductsURL) + "\">" + getString(R.string.otherProductsAd2) + "</a>";
			ad3 = "<a href=\"" + getString(R.string.premiumURL) + "\">" + getString(R.string.premiumAd2) + "</a>";
			ad4 = "<a href=\"" + getString(R.string.otherProductsURL) + "\">" + getString(R.string.otherProductsAd1) + "</a>";
		} else {
			ad1 = "<a href=\"" + getString(R.string.otherProductsURL) + "\">" + getString(R.string.otherProductsAd1) + "</a>";
			ad2 = "<a href=\"" + getString(R.string.otherProductsURL) + "\">" + getString(R.string.otherProductsAd2) + "</a>";
			ad3 = "<a href=\"" + getString(R.string.otherProductsURL) + "\">" + getString(R.string.otherProductsAd1) + "</a>";
			ad4 = "<a href=\"" + getString(R.string.otherProductsURL) + "\">" + getString(R.string.otherProductsAd2) + "</a>";
		}
		LinkTextView link1 = new LinkTextView(this);
		link1.setHTML(ad1);

		LinkTextView link2 = new LinkTextView(this);
		link2.setHTML(ad2);

		LinkTextView link3 = new LinkTextView(this);
		link3.setHTML(ad3);

		LinkTextView link4 = new LinkTextView(this);
		link4.setHTML(ad4);

		RotatingViewComp rotatingViewComp = new RotatingViewComp(getApplication());
		rotatingViewComp.addItem(link1);
		rotatingViewComp.addItem(link2);
		rotatingViewComp.addItem(link3);
		rotatingViewComp.addItem(link4);

		// Shows one link at a time, cycling through all four with a period of 15000.
		rotatingViewComp.setRotationPeriod(15000);
		rotatingViewComp.start();

		LinearLayout otherProductsAdLayout = (LinearLayout) findViewById(R.id.otherProductsAdArea);
		otherProductsAdLayout.addView(rotatingViewComp);

		LinearLayout houseAdLayout = (LinearLayout) findViewById(R.id.houseAdArea);
		// The house ad area is optional, so layouts without it get no house ad; unlike the banner,
		// this ad is made anew for each screen.
		if (getApp().isShowAds() && houseAdLayout != null) {
			AdComp houseAd = new AdComp(this, AdComp.adId);
			houseAdLayout.addView(houseAd);
		}
	}

	/**
	 * The shared ad holds the screen it was made for, so it is made again once that screen is
	 * destroyed; a screen that still shows it keeps it until that screen resumes.
	 */
	@Override
	protected void onDestroy() {
		if (adW != null && adW.getContext() == this) {
			adW = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	public abstract void back();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.volumeMenuItem:
			showVolumeDialog();
			break;
		case R.id.settingsMenuItem:
			settings();
			break;
		case R.id.aboutMenuItem:
			about();
			break;
		default:
			break;
		}
		// Every item, known or not, is reported as handled.
		return true;
	}

}
