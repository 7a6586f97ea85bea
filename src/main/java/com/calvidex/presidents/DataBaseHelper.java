package com.calvidex.presidents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's database: the presidents, the chosen difficulty and the high scores. It is created
 * on first start from the SQL script shipped in the assets; later starts keep what is stored.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "presidents.db";
	private static final String DB_SCRIPT = "presidents.sql";
	private static final int DB_VERSION = 1;

	private final Context myContext;
	private String createScript;
	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
	}

	/**
	 * Reads the script from the assets and opens the database, which runs it in onCreate when the
	 * database does not exist yet.
	 */
	public void createDataBase() throws IOException {
		InputStream in = myContext.getAssets().open(DB_SCRIPT);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			createScript = out.toString("UTF-8");
		} finally {
			in.close();
		}
		getWritableDatabase();
		createScript = null;
	}

	public void openDataBase() {
		myDataBase = getWritableDatabase();
	}

	/**
	 * Runs in a transaction, so a failed script leaves no half-made database behind.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : createScript.split(";\\s*\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor fetchPresidents() {
		return myDataBase.query("presidents", new String[] {BaseColumns._ID, "name", "year", "hint"},
				null, null, null, null, BaseColumns._ID);
	}

	/**
	 * The cursor is already on its one row, the difficulty in column 0.
	 */
	public Cursor fetchDifficulty() {
		Cursor c = myDataBase.query("settings", new String[] {"difficulty"}, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public void updateDifficulty(int difficulty) {
		ContentValues values = new ContentValues();
		values.put("difficulty", difficulty);
		myDataBase.update("settings", values, null, null);
	}

	public void updateHighScore(int score, int scholar, int sharpEye, int factsFanatic, int bookworm) {
		ContentValues values = new ContentValues();
		values.put("scores", score);
		values.put("scholar", scholar);
		values.put("sharpeye", sharpEye);
		values.put("factsfanatic", factsFanatic);
		values.put("bookworm", bookworm);
		myDataBase.insert("highscores", null, values);
	}

	/**
	 * Every stored game, highest score first.
	 */
	public Cursor fetchHighScore() {
		return myDataBase.query("highscores", new String[] {BaseColumns._ID, "scores", "scholar", "sharpeye",
				"factsfanatic", "bookworm"}, null, null, null, null, "scores DESC");
	}
}
