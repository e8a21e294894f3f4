/*
 * Tests the Application object of each app variant under Robolectric: seeded and stored settings,
 * the database each variant uses, unlocking by score and its reset, the next alarm date, the
 * service registry and sound. Each test first calls app(), which waits until the app reports setup
 * complete. Stored values can reach storage after the calls that write them, so the tests poll
 * with await instead of asserting at once. stored() reads settings back through a new cached DAO
 * over the named database rather than through the app's own settings object.
 */
package com.fenvetec.brainmatterlib;

import android.media.MediaPlayer;
import android.net.Uri;

import com.fenvetec.android_util.view.util.SoundService;
import com.fenvetec.game.general.Score;
import com.fenvetec.game.sc.android.dao.GameDaoCachedImpl;
import com.fenvetec.util.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	/**
	 * Calls done up to 200 times with 50 ms sleeps between, so about 10 s in all, then calls it
	 * once more and asserts the result. A condition still false at that point fails the test, and
	 * an exception thrown by done ends the test with that exception.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/**
	 * The unchecked cast lets a caller assign the result to a variant type such as
	 * BrainMatterAppFull; if the running application is not of that type, the caller's assignment
	 * throws ClassCastException.
	 */
	private static <T extends BrainMatterMemApp> T app() throws Exception {
		final BrainMatterMemApp app = (BrainMatterMemApp) RuntimeEnvironment.getApplication();
		await(() -> app.isSetupComplete());
		return (T) app;
	}

	private static GameSettings stored(String database) throws Exception {
		// Each call opens a new DAO pair on the database at version 1, so it reads what storage
		// holds at that moment.
		return (GameSettings) new GameDaoCachedImpl(new GameDaoImpl(RuntimeEnvironment.getApplication(), database, 1)).getSettings();
	}

	@Test
	public void theFirstRunIsSeededAndStored() throws Exception {
		BrainMatterMemApp app = app();
		// Waits for the first run to reach storage before comparing it with the app's value.
		await(() -> stored("brainMatter").getFirstRun() != null);
		GameSettings back = stored("brainMatter");
		assertEquals(app.getFirstRun(), back.getFirstRun());
		assertEquals(4000, back.getCredits());
		assertEquals(Boolean.FALSE, back.getBooleanSetting(GameSettings.SHOW_ADS_KEY, null));
		assertEquals(GameSettings.DEFAULT_GAME_SPEED, back.getGameSpeed());
	}

	@Test
	@Config(application = BrainMatterAppFree.class)
	public void theAdSupportedVersionKeepsItsOwnDatabase() throws Exception {
		app();
		// The free variant stores ads on in brainMatterFree, while brainMatter stays without a
		// first run, so the two variants keep separate storage.
		await(() -> stored("brainMatterFree").getFirstRun() != null);
		assertEquals(Boolean.TRUE, stored("brainMatterFree").getBooleanSetting(GameSettings.SHOW_ADS_KEY, null));
		assertNull(stored("brainMatter").getFirstRun());
	}

	@Test
	public void aStoredScoreUnlocksItsDependentsUntilTheScoresAreReset() throws Exception {
		final BrainMatterMemApp app = app();
		final BrainMatterMemApp.Level level1 = app.getLevel(1);
		// Level 1 starts locked. After a level 0 score of 0.25 is saved, level 1 unlocks.
		// resetScores locks it again and removes the stored level 0 row, which is then read
		// through a new GameDaoImpl.
		assertFalse(app.isUnlocked(level1));
		Score score = new Score();
		score.setLevel(0);
		score.setScore(.25f);
		score.setScoreDate(new Date());
		app.saveOrUpdate(score);
		await(() -> app.isUnlocked(level1));
		assertEquals(.25f, app.getScore(0).getScore(), 0);

		app.resetScores();
		await(() -> !app.isUnlocked(level1));
		assertNull(new GameDaoImpl(app, "brainMatter", 1).getScore(0));
	}

	@Test
	public void resetSettingsForgetsTheStoredValues() throws Exception {
		final BrainMatterMemApp app = app();
		await(() -> stored("brainMatter").getFirstRun() != null);
		app.resetSettings();
		await(() -> app.getFirstRun() == null);
		assertNull(stored("brainMatter").getFirstRun());
	}

	@Test
	@Config(application = BrainAWakeApp.class)
	public void theNextAlarmFollowsTheAlarmMode() throws Exception {
		BrainMatterMemApp app = app();
		GameSettings s = app.getSettings();
		// The settings are changed in place with no save, and getNextAlarmDate is expected to read
		// them at once.
		s.setAlarmHr(6);
		s.setAlarmMin(45);
		Date before = new Date();
		Date on = app.getNextAlarmDate();
		// The date must be strictly after now and at most 24 * 3600 * 1000 = 86,400,000 ms later,
		// so it is the next 6:45.
		assertTrue(on.after(before) && on.getTime() - before.getTime() <= 24 * 3600 * 1000L);
		Calendar c = Calendar.getInstance();
		c.setTime(on);
		assertEquals(6, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, c.get(Calendar.MINUTE));

		s.setAlarmMode(GameSettings.AlarmMode.WEEKDAYS);
		c.setTime(app.getNextAlarmDate());
		assertNotEquals(Calendar.SATURDAY, c.get(Calendar.DAY_OF_WEEK));
		assertNotEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
		// The weekday date must fall on a weekday and may not come before the daily date.
		assertFalse(c.getTime().before(on));
	}

	@Test
	public void theServicesAreRegisteredByName() throws Exception {
		BrainMatterAppFull app = app();
		assertSame(app.getSoundService(), ServiceManager.getService(SoundService.SERVICE_NAME));
		assertSame(app.getGeoService(), ServiceManager.getService("geoService"));
	}

	@Test
	public void theSoundServicePlaysTheBundledTone() throws Exception {
		BrainMatterMemApp app = app();
		Uri tone = Uri.parse(GameSettings.DEFAULT_RINGTONE1);
		// Registers media info for the tone's data source, 500 ms long with no preparation delay,
		// so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
		final MediaPlayer[] played = new MediaPlayer[1];
		// Captures the player the sound service creates; played[0] stays null if no player is
		// made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		app.getSoundService().setVolume(5);
		app.getSoundService().playSound(R.raw.alarm);
		assertTrue(played[0].isPlaying());
		assertEquals(DataSource.toDataSource(app, tone), org.robolectric.Shadows.shadowOf(played[0]).getDataSource());
	}
}
