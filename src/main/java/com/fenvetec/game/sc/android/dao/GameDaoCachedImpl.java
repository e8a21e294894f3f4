package com.fenvetec.game.sc.android.dao;

import com.fenvetec.game.general.Score;
import com.fenvetec.game.general.Settings;
import com.fenvetec.game.general.dao.GameDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the settings and the scores read from the wrapped dao in memory, the levels with no score
 * too, and writes through to it. A reset forgets what it names.
 */
public class GameDaoCachedImpl implements GameDao {
	private GameDao gameDao;
	private Settings settings;
	private Map<Integer, Score> scores = new HashMap<Integer, Score>();

	public GameDaoCachedImpl(GameDao gameDao) {
		this.gameDao = gameDao;
	}

	@Override
	public synchronized Settings getSettings() throws Exception {
		if (settings == null) {
			settings = gameDao.getSettings();
		}
		return settings;
	}

	@Override
	public synchronized void saveOrUpdate(Settings settings) throws Exception {
		gameDao.saveOrUpdate(settings);
		this.settings = settings;
	}

	@Override
	public synchronized void saveOrUpdate(Score score) throws Exception {
		gameDao.saveOrUpdate(score);
		scores.put(score.getLevel(), score);
	}

	@Override
	public synchronized Score getScore(int level) throws Exception {
		if (!scores.containsKey(level)) {
			scores.put(level, gameDao.getScore(level));
		}
		return scores.get(level);
	}

	@Override
	public synchronized void resetSettings() throws Exception {
		gameDao.resetSettings();
		settings = null;
	}

	@Override
	public synchronized void resetScores() throws Exception {
		gameDao.resetScores();
		scores.clear();
	}

	@Override
	public Settings getDefaultSettings() throws Exception {
		return gameDao.getDefaultSettings();
	}
}
