/*
 * Checks three things against Robolectric's application: settings of each value type survive a
 * save and reload, a null value unsets a key, each level keeps one score, and the cached store
 * writes through and empties on reset.
 */
package com.fenvetec.game.sc.android.dao;

import com.fenvetec.game.general.Score;
import com.fenvetec.game.general.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class GameDaoTest {

	/**
	 * Each call builds a new store with the same name and version, so reading through a fresh one
	 * shows what was persisted, not what an instance holds in memory.
	 */
	private GameDaoDefaultImpl dao() {
		return new GameDaoDefaultImpl(RuntimeEnvironment.getApplication(), "test", 1);
	}

	private Score score(int level, float value) {
		Score s = new Score();
		s.setLevel(level);
		s.setScore(value);
		// The date grows by 1000 ms per level, so level 3 gets 3000 ms, which lets the date check
		// tell which saved score was kept.
		s.setScoreDate(new Date(1000L * level));
		return s;
	}

	@Test
	public void settingsComeBackWithTheirTypesAndNullUnsets() throws Exception {
		Settings s = new Settings();
		Date date = new Date(1234567890123L);
		s.addSetting("i", 7);
		s.addSetting("b", false);
		s.addSetting("s", "text");
		s.addSetting("d", date);
		s.addSetting("gone", 1);
		// A null after a value is expected to remove the key, so a later read falls back to the
		// default of 5.
		s.addSetting("gone", null);
		dao().saveOrUpdate(s);

		Settings back = dao().getSettings();
		assertEquals(Integer.valueOf(7), back.getIntegerSetting("i", 0));
		assertEquals(Boolean.FALSE, back.getBooleanSetting("b", true));
		assertEquals("text", back.getStringSetting("s", null));
		assertEquals(date, back.getDateSetting("d", null));
		assertEquals(Integer.valueOf(5), back.getIntegerSetting("gone", 5));
		assertNull(back.getBooleanSetting("unset", null));
	}

	@Test
	public void aLevelHasOneScoreAndNoneBeforeItIsPlayed() throws Exception {
		GameDaoDefaultImpl dao = dao();
		assertNull(dao.getScore(3));
		dao.saveOrUpdate(score(3, .5f));
		// This second save for the level replaces the first even though its score is lower: .25 is
		// kept, not .5.
		dao.saveOrUpdate(score(3, .25f));
		dao.saveOrUpdate(score(4, 1f));
		assertEquals(.25f, dao.getScore(3).getScore(), 0);
		assertEquals(new Date(3000), dao.getScore(3).getScoreDate());
		assertEquals(1f, dao.getScore(4).getScore(), 0);
	}

	@Test
	public void theCacheWritesThroughAndForgetsOnReset() throws Exception {
		GameDaoCachedImpl cached = new GameDaoCachedImpl(dao());
		assertNull(cached.getScore(1));
		cached.saveOrUpdate(score(1, .75f));
		assertEquals(.75f, cached.getScore(1).getScore(), 0);
		assertEquals(.75f, dao().getScore(1).getScore(), 0);
		Settings settings = cached.getSettings();
		settings.addSetting("credits", 10);
		cached.saveOrUpdate(settings);
		// The cache must hand back the very object it was given, not a reloaded copy.
		assertSame(settings, cached.getSettings());

		cached.resetScores();
		cached.resetSettings();
		assertNull(cached.getScore(1));
		assertNull(dao().getScore(1));
		assertNull(cached.getSettings().getIntegerSetting("credits", null));
	}
}
