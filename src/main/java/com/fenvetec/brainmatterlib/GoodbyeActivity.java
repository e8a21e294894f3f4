/*
 * Shows a closing screen, reusing the main menu activity's setup. Four image buttons each open a
 * link taken from a string resource. When ads are shown, the exit button stays disabled for
 * countDown seconds, while a background thread counts its label down through the UI thread. Each
 * image button is also scheduled to shake now and then, at offsets that depend on a random choice.
 */
package com.fenvetec.brainmatterlib;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Random;

public class GoodbyeActivity extends MainMenuActivity {

	/**
	 * One shared Random drives both the schedule choice in onCreate and each coin flip in
	 * shakeAndRepeat.
	 */
	public static Random RND = new Random();
	
	/**
	 * Seconds before exit is allowed; it sets the enable delay and the label countdown, and the
	 * worker thread decrements it.
	 */
	private int countDown = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass's onCreate runs, so that method works on the
		// goodbye layout.
		setContentView(R.layout.goodbye);

		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		
		final Button okButton = (Button) findViewById(R.id.okButton);
		ImageButton buyButton = (ImageButton) findViewById(R.id.buyFullVersionButton);
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.premiumURL)));
				startActivity(viewIntent);
			}
		});
		
		ImageButton otherApps1 = (ImageButton) findViewById(R.id.otherApps1);
		ImageButton otherApps2 = (ImageButton) findViewById(R.id.otherApps2);
		ImageButton otherApps3 = (ImageButton) findViewById(R.id.otherApps3);
		
		otherApps1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad1URL)));
				startActivity(viewIntent);
			}
		});
		
		otherApps2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad2URL)));
				startActivity(viewIntent);
			}
		});
		
		otherApps3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad3URL)));
				startActivity(viewIntent);
			}
		});
		
		
		
		
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				GoodbyeActivity.this.finish();
			}
		});
		
		// With ads the button is re-enabled after 6 * 1000 ms, matching the countdown label;
		// without ads it is enabled at once.
		if (getApp().isShowAds()) {
			okButton.setEnabled(false);
			okButton.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					okButton.setEnabled(true);
					
				}
			}, countDown * 1000);
			
			okButton.setText(getString(R.string.exit) + " " + countDown);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs once for each value from 6 down to 0, so about seven one-second passes,
					// each posting a label update to the UI thread before decrementing. The final
					// post then leaves the label as the plain exit text.
					while (countDown >= 0) {
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {}
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(countDown <= 0) {
									okButton.setText(getString(R.string.exit));
								} else {
									okButton.setText(getString(R.string.exit) + " " + countDown);
								}
							}
						});
						
						countDown--;
					}
					
					GoodbyeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							okButton.setText(getString(R.string.exit));
						}
					});
				}
			}).start();
		} else {
			okButton.setEnabled(true);
		}
		
		
		// A coin flip picks one of two staggered schedules: buy, then apps 1 to 3 at 2, 3.5, 6 and
		// 8 seconds, or the reverse order at 8, 6, 4 and 2.5 seconds. After the first shake each
		// button repeats every 10 seconds.
		if(RND.nextBoolean()) {
			shakeAndRepeat(buyButton, 2 * 1000, 10 * 1000);
			shakeAndRepeat(otherApps1, (3 * 1000) + 500, 10 * 1000);
			shakeAndRepeat(otherApps2, 6 * 1000, 10 * 1000);
			shakeAndRepeat(otherApps3, 8 * 1000, 10 * 1000);
		} else {
			shakeAndRepeat(buyButton, 8 * 1000, 10 * 1000);
			shakeAndRepeat(otherApps1, 6 * 1000, 10 * 1000);
			shakeAndRepeat(otherApps2, 4 * 1000, 10 * 1000);
			shakeAndRepeat(otherApps3, (2 * 1000) + 500, 10 * 1000);	
		}
	}
	
	/**
	 * Posts a task to the view after wait ms. The task plays the shake animation on a coin flip,
	 * then calls this method again with repeatEvery as both delays. Each call only posts and
	 * returns, so the stack does not grow, and the cycle continues as long as the view runs posted
	 * tasks.
	 */
	private void shakeAndRepeat(final View v, final long wait, final long repeatEvery) {
		
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				if(RND.nextBoolean()) {
					Animation wiggle = AnimationUtils.loadAnimation(GoodbyeActivity.this, R.anim.shake);
					v.startAnimation(wiggle);
				}
				
				shakeAndRepeat(v, repeatEvery, repeatEvery);
				
			}
		}, wait);
	}

	@Override
	public void back() {
		// nothing to do
	}
	
}
