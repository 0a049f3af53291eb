/*
 * Process-wide SQLite helper for the adc.db history database at schema version 4, which holds one
 * adc_hist table. getInstance creates the single instance on first use. onCreate builds the table,
 * and onUpgrade drops and rebuilds it, so stored rows are lost on any version change.
 */
package zhan.android.aircable.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class HistoryDatabase extends SQLiteOpenHelper {
    private static HistoryDatabase instance = null;

    private HistoryDatabase(Context context) {
        super(context, "adc.db", null, 4);
    }

    public static HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context);
        }
        return instance;
    }

    @Override
    public final void close() {
        // close() goes through getWritableDatabase, which opens the database if needed and then
        // closes it only while it is open.
        SQLiteDatabase db = getWritableDatabase();
        if (db.isOpen()) {
            db.close();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table adc_hist(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT not null, path TEXT not null, size UNSIGNED BIG INT not null, modified UNSIGNED BIG INT not null, type TINYINT not null, hist_date UNSIGNED BIG INT not null, image BLOB null );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS adc_hist ");
        onCreate(db);
    }
}
