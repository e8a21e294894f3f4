/*
 * Stand-in for the AdWhirl ad SDK's layout, which no registry serves. It is an empty layout: no
 * ad network is reached and no ad arrives.
 */
package com.adwhirl;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	private static final String Tag = "AdWhirlLayout";

	/** Receives the layout's generic events. */
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlManager adWhirlManager;

	private AdWhirlInterface adWhirlInterface;

	private int maxWidth;

	private int maxHeight;

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		adWhirlManager = new AdWhirlManager();
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	public void setMaxWidth(int width) {
		this.maxWidth = width;
	}

	public void setMaxHeight(int height) {
		this.maxHeight = height;
	}

	/** Asks for the next ad: there is no network here, so nothing is shown. */
	public void rotateThreadedNow() {
		Log.d(Tag, "No ad network: nothing to rotate");
	}
}
