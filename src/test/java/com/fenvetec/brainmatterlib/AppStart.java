package com.fenvetec.brainmatterlib;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: one method per variant (Application class). Each starts
 * the launcher activity as the launcher does, waits until the app reports setup complete and
 * prints what the main screen shows. Run by `mvn -q test -Dtest=AppStart` (or AppStart#name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@Config(application = BrainMatterMemApp.class)
	public void BrainMatterMemApp() throws Exception {
		start();
	}

	@Test
	@Config(application = BrainMatterAppFull.class)
	public void BrainMatterAppFull() throws Exception {
		start();
	}

	@Test
	@Config(application = BrainMatterAppFree.class)
	public void BrainMatterAppFree() throws Exception {
		start();
	}

	@Test
	@Config(application = BrainAWakeApp.class)
	public void BrainAWakeApp() throws Exception {
		start();
	}

	@Test
	@Config(application = BrainAWakeAppFree.class)
	public void BrainAWakeAppFree() throws Exception {
		start();
	}

	/**
	 * Starts the launcher's activity and returns it once setup is complete and the main screen
	 * has been updated.
	 */
	public static MainActivity launch() throws Exception {
		BrainMatterMemApp app = (BrainMatterMemApp) RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = (MainActivity) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class), launcher).setup().get();
		for (int i = 0; i < 300 && !app.isSetupComplete(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	private void start() throws Exception {
		MainActivity main = launch();
		BrainMatterMemApp app = (BrainMatterMemApp) main.getApplication();
		System.out.println("== " + app.getClass().getSimpleName() + ": version " + app.getVersion() + ", ads "
				+ (app.isShowAds() ? "shown" : "off") + ", setup complete " + app.isSetupComplete());
		print(main.findViewById(android.R.id.content));
	}

	private void print(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			System.out.println("  [" + b.getText() + "] " + (b.getVisibility() == View.VISIBLE ? "visible" : "hidden")
					+ ", " + (b.isEnabled() ? "enabled" : "disabled"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
