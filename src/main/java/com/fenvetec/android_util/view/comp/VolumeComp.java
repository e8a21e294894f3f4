package com.fenvetec.android_util.view.comp;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.fenvetec.android_util.view.util.SoundService;
import com.fenvetec.util.ServiceManager;

/**
 * A bar over the stream volume of the registered SoundService: it starts at the current volume,
 * and moving it sets the volume.
 */
public class VolumeComp extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private SoundService soundService;

	public VolumeComp(Context context) {
		super(context);
		soundService = (SoundService) ServiceManager.getService(SoundService.SERVICE_NAME);
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		setMax(mgr.getStreamMaxVolume(soundService.getStreamType()));
		setProgress(soundService.getVolume());
		setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			soundService.setVolume(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
