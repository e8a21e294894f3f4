/*
 * Stores the settings and the per-level scores in two SQLite tables that this helper creates
 * itself. Reads go through getReadableDatabase and writes through getWritableDatabase. Saving
 * settings replaces the whole settings table in one transaction, while saving a score replaces
 * only its own level's row.
 */
package com.fenvetec.game.sc.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvetec.game.general.Score;
import com.fenvetec.game.general.Settings;
import com.fenvetec.game.general.dao.GameDao;

import java.util.Date;
import java.util.Map;

/**
 * SQLite game dao. A setting is a row of name, type and value as text, so each value comes back
 * with the type it was stored with; saving settings stores exactly the names set. A level has one
 * score row.
 */
public class GameDaoDefaultImpl extends SQLiteOpenHelper implements GameDao {
	private static final String Tag = "GameDao";

	private static final String SETTINGS = "settings";
	private static final String SCORES = "scores";

	public GameDaoDefaultImpl(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Settings are keyed by name and scores by level, so inserting an existing key conflicts.
		// scoreDate holds milliseconds since the epoch.
		db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, type TEXT NOT NULL, value TEXT NOT NULL)");
		db.execSQL("CREATE TABLE scores (level INTEGER PRIMARY KEY, score REAL NOT NULL, scoreDate INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration here: stored settings and scores are all discarded whenever the
		// database version is raised.
		db.execSQL("DROP TABLE IF EXISTS settings");
		db.execSQL("DROP TABLE IF EXISTS scores");
		onCreate(db);
	}

	/**
	 * Settings with nothing stored; GameDaoImpl fills in the game's defaults.
	 */
	@Override
	public Settings getDefaultSettings() throws Exception {
		return new Settings();
	}

	@Override
	public Settings getSettings() throws Exception {
		Settings settings = getDefaultSettings();
		// Rows come back in no set order, which does no harm because the primary key allows each
		// name only once.
		Cursor c = getReadableDatabase().query(SETTINGS, new String[]{"name", "type", "value"}, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				// The stored type text chooses the parse: a row typed Integer with value 600 comes
				// back as the Integer 600, not as a String.
				settings.addSetting(c.getString(0), toValue(c.getString(1), c.getString(2)));
			}
		} finally {
			c.close();
		}
		return settings;
	}

	@Override
	public void saveOrUpdate(Settings settings) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting every row first makes the table hold exactly the current names. If toText
			// throws part way, setTransactionSuccessful is never reached, so endTransaction rolls
			// the delete back as well.
			db.delete(SETTINGS, null, null);
			for (Map.Entry<String, Object> e : settings.getSettings().entrySet()) {
				ContentValues v = new ContentValues();
				v.put("name", e.getKey());
				// The simple class name, such as Integer or Date, is the text that toValue
				// switches on when reading back.
				v.put("type", e.getValue().getClass().getSimpleName());
				v.put("value", toText(e.getValue()));
				db.insert(SETTINGS, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Log.d(Tag, "Saved " + settings);
	}

	@Override
	public void saveOrUpdate(Score score) throws Exception {
		ContentValues v = new ContentValues();
		v.put("level", score.getLevel());
		v.put("score", score.getScore());
		v.put("scoreDate", score.getScoreDate().getTime());
		// With level as the primary key, REPLACE deletes any earlier row for the level before
		// inserting, so a level never holds two scores.
		getWritableDatabase().insertWithOnConflict(SCORES, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public Score getScore(int level) throws Exception {
		Cursor c = getReadableDatabase().query(SCORES, new String[]{"score", "scoreDate"}, "level = ?",
				new String[]{String.valueOf(level)}, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Score score = new Score();
			score.setLevel(level);
			score.setScore(c.getFloat(0));
			score.setScoreDate(new Date(c.getLong(1)));
			return score;
		} finally {
			c.close();
		}
	}

	@Override
	public void resetSettings() throws Exception {
		getWritableDatabase().delete(SETTINGS, null, null);
	}

	@Override
	public void resetScores() throws Exception {
		getWritableDatabase().delete(SCORES, null, null);
	}

	private static String toText(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		} else if (value instanceof Integer || value instanceof Boolean || value instanceof String) {
			return value.toString();
		}
		throw new IllegalArgumentException("Unhandled setting type " + value.getClass());
	}

	private static Object toValue(String type, String text) {
		if (type.equals("Integer")) {
			return Integer.valueOf(text);
		} else if (type.equals("Boolean")) {
			return Boolean.valueOf(text);
		} else if (type.equals("Date")) {
			return new Date(Long.parseLong(text));
		} else if (type.equals("String")) {
			return text;
		}
		throw new IllegalArgumentException("Unhandled setting type " + type);
	}
}
