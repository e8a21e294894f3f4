package com.fenvetec.game.general.dao;

import com.fenvetec.game.general.Score;
import com.fenvetec.game.general.Settings;

/**
 * Stores the game's settings and each level's score.
 */
public interface GameDao {

	/**
	 * The default settings with every stored value on top.
	 */
	Settings getSettings() throws Exception;

	void saveOrUpdate(Settings settings) throws Exception;

	/**
	 * Stores the score as its level's one score, replacing any earlier one.
	 */
	void saveOrUpdate(Score score) throws Exception;

	/**
	 * The level's stored score, or null when there is none.
	 */
	Score getScore(int level) throws Exception;

	void resetSettings() throws Exception;

	void resetScores() throws Exception;

	Settings getDefaultSettings() throws Exception;
}
