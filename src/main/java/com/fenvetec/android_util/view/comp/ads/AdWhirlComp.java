/*
 * Builds a vertical container that hosts an AdWhirl ad layout sized to a 320 by 50
 * density-independent slot, optionally followed by a fallback view passed in by a subclass. The
 * constructor sets this view's layout params before calling setup2, which needs them because it
 * overwrites their width and height. Gender and age are static, so every instance shares them.
 * They are pushed to AdWhirlTargeting only when setup2 runs, so setMale and setAge affect only
 * components built afterwards. rotate forces an immediate ad change on the hosted layout.
 */
package com.fenvetec.android_util.view.comp.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;

public abstract class AdWhirlComp extends LinearLayout implements AdWhirlLayout.AdWhirlInterface 
{
	private AdWhirlLayout adWhirlLayout;
	private static String Tag = "AdWhirlCompSimple";
	private Activity context;
	
	public static boolean testing=false;
	public static Boolean male = null;
	public static Integer age = null;
	private View altView;
	private String adId;
	
	public Boolean getMale() 
	{
		return male;
	}

	public void setMale(Boolean male) 
	{
		AdWhirlComp.male = male;
	}

	public Integer getAge() 
	{
		return age;
	}

	public void setAge(Integer age) 
	{
		AdWhirlComp.age = age;
	}
	
	private void setupViewerInfo()
	{
		// Age is forwarded only when it is set and below 50, and a null gender leaves the
		// targeting gender untouched.
		if (age!=null && age<50)
			AdWhirlTargeting.setAge(age);
		
		if (male!=null)
		{
			if (male)
				AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);
			else
				AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.FEMALE);
		}
		
	}

	public AdWhirlComp(Activity context, View altView, String adId) 
	{
		super(context);
		this.altView = altView;
		this.adId=adId;
	    
		this.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    lp3.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	    lp3.weight = 0;
	    setLayoutParams(lp3);

		setup2(context);
		
	}

	
	
	private void setup2(Activity context)
	{
		// Sets the config cache expiry to 1000*60*5 = 300000 ms, which is five minutes.
		AdWhirlManager.setConfigExpireTimeout(1000*60*5);
		
		setupViewerInfo();
		
		adWhirlLayout = new AdWhirlLayout(context, adId);
		RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
	    															LayoutParams.FILL_PARENT,
	    															LayoutParams.WRAP_CONTENT );
	    
	    int diWidth = 320;
	    int diHeight = 50;
	    float density = context.getResources().getDisplayMetrics().density; 
	    
	    adWhirlLayout.setAdWhirlInterface(this);
	    // Pixel caps come from dp times screen density, for example 480 by 75 pixels at density
	    // 1.5.
	    adWhirlLayout.setMaxWidth((int) (diWidth * density));
		adWhirlLayout.setMaxHeight((int) (diHeight * density));
	    
	    adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    adWhirlLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
	    
	    // This overwrites the FILL_PARENT width set in the constructor with the fixed banner size
	    // in pixels.
	    getLayoutParams().height=(int) (diHeight * density);
	    getLayoutParams().width=(int) (diWidth * density);
	    
	    
	    setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	    addView(adWhirlLayout, adWhirlLayoutParams);
	    
		if (altView!=null)
		{
			LinearLayout.LayoutParams altViewLP = new LinearLayout.LayoutParams ((int) (diWidth * density),(int) ((diWidth - 1) * density));
			altViewLP.gravity = Gravity.CENTER_HORIZONTAL;
			altViewLP.weight = 0;
		    this.addView(altView, adWhirlLayoutParams);			
		}
	    
	    // Adds 2 dp and rounds half up, so at density 1.5 the height is (int)(52*1.5+0.5) = 78
	    // pixels, while the width is (int)(320*1.5) = 480.
	    final int scaledHeight = (int)((diHeight + 2) * density + 0.5f);
	    final int scaledWidth = (int)(diWidth * density);

		// Stretch image banners to fill the ad area
		adWhirlLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() 
		{
			
			@Override
			public void onChildViewRemoved(View parent, View child) 
			{
			}
			@Override
			public void onChildViewAdded(View parent, View child) 
			{
				// Only banners whose first child is an ImageView are stretched to fill the slot,
				// and other ad views are left as delivered.
				if (child instanceof RelativeLayout)
				{
					RelativeLayout banner = (RelativeLayout)child;
					if (banner.getChildAt(0) instanceof ImageView)
					{
						ImageView im = (ImageView) banner.getChildAt(0);
						
						im.setMinimumHeight(scaledHeight);
						im.setMinimumWidth(scaledWidth);
						im.setScaleType(ImageView.ScaleType.FIT_XY);
						
						child.postInvalidate();
					}	
				}	
			}
		});
	    
	    
	    postInvalidate();
	}

	
	@Override
	public void adWhirlGeneric() 
	{
		Log.i(Tag, "adWhirlGeneric");
	}
	
	public void rotate()
	{
		if (adWhirlLayout != null)
		{
			Log.i(Tag, "Rotating");
			adWhirlLayout.rotateThreadedNow();
			adWhirlLayout.adWhirlManager.resetRollover();
		} 
	}
}
