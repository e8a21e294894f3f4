package com.fenvetec.game.general;

import java.util.Date;

/**
 * A level's score: the fraction of points won (0 to 1) and when it was played.
 */
public class Score {
	private int level;
	private Date scoreDate;
	private float score;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Date getScoreDate() {
		return scoreDate;
	}

	public void setScoreDate(Date scoreDate) {
		this.scoreDate = scoreDate;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	@Override
	public String toString() {
		return "Score{level=" + level + ", scoreDate=" + scoreDate + ", score=" + score + '}';
	}
}
