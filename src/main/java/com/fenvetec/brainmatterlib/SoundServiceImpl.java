package com.fenvetec.brainmatterlib;

import android.content.Context;
import android.net.Uri;

import com.fenvetec.android_util.view.util.SoundService;

/**
 * The app's sound service: the bundled alarm tone, under its resource id.
 */
public class SoundServiceImpl extends SoundService {

	public SoundServiceImpl(Context context, int streamType) {
		super(context, streamType);
	}

	@Override
	protected void initSounds() {
		add(R.raw.alarm, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm));
	}
}
