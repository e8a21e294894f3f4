/*
 * Plays registered or ad-hoc sounds through MediaPlayer on one audio stream and adjusts that
 * stream's volume. Subclasses map sound ids to URIs in initSounds, which the constructor calls, so
 * a subclass's own field initializers have not yet run at that point. The playing counter caps
 * simultaneous sounds at MAX_STREAM: starting a sound increments it, and completion or failure
 * decrements it. reset forces the counter back to zero. showVolControl is a static helper that
 * builds a volume dialog without needing an instance.
 */
package com.fenvetec.android_util.view.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetec.android_util.R;
import com.fenvetec.android_util.view.comp.VolumeComp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class SoundService {

	public static final String SERVICE_NAME = "SoundService";

	private static final String Tag = "SoundService";

	private static final int MAX_STREAM = 25;

	/**
	 * The map is synchronized so ids can be registered and looked up from different threads, and
	 * registering an id again replaces its earlier URI.
	 */
	private Map<Integer, Uri> soundPoolMap = Collections.synchronizedMap(new HashMap<Integer, Uri>());

	protected int streamType;

	protected Context context;

	protected int playing;

	protected SoundService(Context context, int streamType) {
		this.streamType = streamType;
		this.context = context;
		playing = 0;
		initSounds();
	}

	/**
	 * Add a new Sound/Ringtone
	 */
	protected void add(int Id, Uri uri) {
		Log.d(Tag, "Adding sound " + (Integer.toString(Id)) + "=" + uri.toString());
		soundPoolMap.put(Id, uri);
	}

	/**
	 * Load sounds
	 */
	protected abstract void initSounds();

	/**
	 * Audio Stream Type
	 */
	public int getStreamType() {
		return this.streamType;
	}

	public void reset() {
		playing = 0;
	}

	/**
	 * Play a sound
	 */
	public MediaPlayer playSound(final Context ctx, Uri uri) {
		// Once 25 sounds are counted as playing, new sounds are dropped and null is returned. Both
		// URI variants share this counter.
		if (playing >= MAX_STREAM) {
			Log.d(Tag, "Ignoring sound, too many already playing: " + playing);
			return null;
		}
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		float volume = mgr.getStreamVolume(streamType);
		// A muted stream skips playback and returns null without creating a player.
		if (volume == 0) {
			return null;
		}

		MediaPlayer player = null;
		try {
			// MediaPlayer.create prepares the player itself. If it returns null, start throws and
			// the catch returns null without touching the counter.
			player = MediaPlayer.create(ctx, uri);
			player.start();
			playing++;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// The player is released when it finishes, so callers must not use the
						// returned player after completion.
						mp.release();
						playing--;
					} catch (Exception e) {
					}
				}
			});

		} catch (Exception e) {
			Log.e(Tag, e.getMessage(), e);
			player = null;
		}
		return player;
	}

	public MediaPlayer playSound(Uri uri) {
		if (playing >= MAX_STREAM) {
			Log.d(Tag, "Ignoring sound, too many already playing: " + playing);
			return null;
		}
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		float volume = mgr.getStreamVolume(streamType);
		if (volume == 0) {
			return null;
		}

		Log.d(Tag, "Playing " + uri.toString());
		// Counted as soon as it is made, so the catch below always undoes a matching increment.
		final MediaPlayer player = new MediaPlayer();
		playing++;
		try {
			player.setDataSource(context, uri);
			player.setAudioStreamType(getStreamType());
			player.setLooping(false);

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					try {
						player.stop();
						player.release();
						playing--;
					} catch (Exception e) {
					}
				}
			});
			// This listener decrements the counter for errors reported after prepare, while the
			// catch below covers failures thrown during setup.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					playing--;
					return false;
				}
			});
			// prepare is synchronous, so this call blocks until the data source is ready, and any
			// failure goes to the catch below.
			player.prepare();
			player.start();
			return player;
		} catch (Exception e) {
			player.release();
			playing--;
			Log.e(Tag, e.toString(), e);
		}
		return null;
	}

	/**
	 * Play a sound
	 */
	public void playSound(int sound) {
		// Unknown ids are logged and ignored instead of being thrown to the caller.
		if (!soundPoolMap.containsKey(sound)) {
			Log.e(Tag, "Sound is not registered in sound pool map " + sound);
			return;
		}
		try {
			Uri uri = soundPoolMap.get(sound);

			playSound(uri);
		} catch (Exception e) {
			Log.e(Tag, e.getMessage(), e);
		}
	}

	/**
	 * Play a sound
	 */
	public void playSound(Context ctx, int sound) {
		if (!soundPoolMap.containsKey(sound)) {
			Log.e(Tag, "Sound is not registered in sound pool map " + sound);
			return;
		}
		try {
			Uri uri = soundPoolMap.get(sound);

			playSound(ctx, uri);
		} catch (Exception e) {
			Log.e(Tag, e.getMessage(), e);
		}
	}

	public void volumeUp(Context ctx) {
		AudioManager mgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mgr.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	}

	public void volumeDown(Context ctx) {
		AudioManager mgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mgr
				.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	}

	public void setVolume(int v) {
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// FLAG_REMOVE_SOUND_AND_VIBRATE sets the level without feedback sound or vibration, and v
		// is on the stream's own volume scale.
		mgr.setStreamVolume(getStreamType(), v, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public int getVolume() {
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return mgr.getStreamVolume(getStreamType());
	}

	/**
	 * Convenience variant whose OK action does nothing.
	 */
	public static AlertDialog showVolControl(final Context context) {
		return showVolControl(context, new Runnable() {
			public void run() {
			}
		});
	}

	public static AlertDialog showVolControl(final Context context, final Runnable done) {

		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp3.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setLayoutParams(lp3);

		final VolumeComp vol = new VolumeComp(context);

		final TextView volText = new TextView(context);
		volText.setText(R.string.volume);
		volText.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(volText, lp3);
		layout.addView(vol, lp3);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true).setView(layout).setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						done.run();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();

		// The dialog dismisses itself after 50000 ms, which is 50 seconds. done is not run on this
		// path or when the dialog is cancelled.
		vol.postDelayed(new Runnable() {
			public void run() {
				alert.dismiss();
			}
		}, 50000);
		return alert;
	}

}
