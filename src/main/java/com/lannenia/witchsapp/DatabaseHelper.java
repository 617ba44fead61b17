package com.lannenia.witchsapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the downloaded practices. The screens read the columns by index, so their order is fixed:
 * 0 row id, 1 practid, 2 sentence, 3 to 5 answers, 6 response, 7 color, then book, lesson, type.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade: raising the version number would keep the existing
        // table unchanged, so any column change needs code in onUpgrade.
        super(context, "witchsapp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Add new columns only at the end, since the screens read columns by position.
        db.execSQL("CREATE TABLE practices (id INTEGER PRIMARY KEY AUTOINCREMENT, practid INTEGER, "
                + "sentence TEXT, answer1 TEXT, answer2 TEXT, answer3 TEXT, response TEXT, color TEXT, "
                + "book TEXT, lesson TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
