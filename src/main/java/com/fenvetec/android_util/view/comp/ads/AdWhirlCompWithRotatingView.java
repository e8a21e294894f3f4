/*
 * Supplies AdWhirlComp with a fallback view. The view is a RotatingViewComp that cycles every 15
 * seconds through one item per URL: either an HTML link label or an image button that opens the
 * URL with an ACTION_VIEW intent. The helpers are static because they must build the view as an
 * argument to the super constructor, before the instance exists. The url array drives each loop,
 * so text or imageId must hold at least as many entries as url.
 */
package com.fenvetec.android_util.view.comp.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetec.android_util.view.comp.LinkTextView;
import com.fenvetec.android_util.view.comp.RotatingViewComp;

public class AdWhirlCompWithRotatingView extends AdWhirlComp
{

	public AdWhirlCompWithRotatingView(Activity context, String adId, final String[] url, String[] text)
	{
		super(context,getAltView(context, url, text), adId);
	}

	public AdWhirlCompWithRotatingView(Activity context, String adId, final String[] url, int[] imageId)
	{
		super(context,getAltView(context, url, imageId), adId);
	}

	private static View getAltView(Activity context, final String[] url, String[] text)
	{
		RotatingViewComp rotatingViewComp = new RotatingViewComp(context);
		for (int i = 0; i < url.length; i++)
		{
			String ad = "<a href=\"" + url[i] + "\">" + text[i] + "</a>";
			LinkTextView link = new LinkTextView(context);
			link.setHTML(ad);
			link.setTextSize(12);
			rotatingViewComp.addItem(link);
		}
		// The period is 15000 ms, and rotation is started before the view is returned to the
		// parent constructor.
		rotatingViewComp.setRotationPeriod(1000*15);
		rotatingViewComp.start();
		return rotatingViewComp;
	}
	
	private static View getAltView(final Activity context, final String[] url, int[] imageId)
	{

		RotatingViewComp rotatingViewComp = new RotatingViewComp(context);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    lp3.gravity = Gravity.CENTER_HORIZONTAL;

		float mDensity = context.getResources().getDisplayMetrics().density;
	    final int diHeight = 50;
	    final int diWidth = 320;
	    // At density 2 this gives minimums of 100 by 640 pixels, so each image button fills the
	    // banner slot.
	    final int scaledHeight = (int)(diHeight * mDensity + 0.5f);
	    final int scaledWidth = (int)(diWidth * mDensity);
		
		
		for (int i = 0; i < url.length; i++)
		{
			// The loop index is copied into a final variable so the click listener can capture the
			// matching URL.
			final int j = i;
			ImageButton button =new ImageButton(context);
			button.setBackgroundResource(imageId[i]);
			
			button.setLayoutParams(lp3);
			button.setPadding(0, 0, 0, 0);
			button.setAdjustViewBounds(true);
			button.setScaleType(ImageView.ScaleType.FIT_XY);
			button.setMinimumHeight(scaledHeight);
			button.setMinimumWidth(scaledWidth);
				
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url[j]));
					context.startActivity(in);
				}
			});
			rotatingViewComp.addItem(button);
		}
		
		rotatingViewComp.setRotationPeriod(1000*15);
		rotatingViewComp.start();
		return rotatingViewComp;
	}




}
