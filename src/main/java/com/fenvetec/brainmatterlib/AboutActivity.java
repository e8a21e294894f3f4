package com.fenvetec.brainmatterlib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		TextView email = (TextView) findViewById(R.id.aboutEmail);
		// LinkMovementMethod lets links inside this text be tapped; the same is done for the next
		// two views.
		email.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView copyWrite = (TextView) findViewById(R.id.aboutCopyWrite);
		copyWrite.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView otherProducts = (TextView) findViewById(R.id.aboutOtherProducts);
		otherProducts.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView packageName = (TextView) findViewById(R.id.packageName);
		packageName.setText(getString(R.string.packageName) + ": " + this.getApplicationContext().getPackageName());
		
		try {
			// The last-modified time of the installed package file at sourceDir serves as the
			// update time, formatted as month/day/year with 24-hour time.
			ApplicationInfo appInfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0).applicationInfo;
			String appFile = appInfo.sourceDir;
			Date installDate = new Date(new File(appFile).lastModified());
			TextView installDateText = (TextView)findViewById(R.id.updateDate);
			installDateText.setText(getString(R.string.updated) + ": " + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(installDate));
		} catch (Exception e) {
			
		}
		
	}
}
