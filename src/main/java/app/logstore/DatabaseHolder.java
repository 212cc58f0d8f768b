/*
 * Provides one shared SQLite helper for the log store. It opens the database named in the LogStats
 * settings at schema version 2 and creates the log, failedLog and pageLog tables on first open. On
 * an upgrade it drops all three tables and recreates them, so every stored row is discarded.
 */
package app.logstore;

import app.log.LogStats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHolder extends SQLiteOpenHelper {

    public static DatabaseHolder instance;

    private DatabaseHolder(Context context) {
        super(context, LogStats.getConfig().settings.databaseName, null, 2);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. It keeps the application
     * context, so the singleton never holds a shorter-lived context such as an Activity.
     */
    public static synchronized DatabaseHolder getInstance(Context context) {
        if (instance == null) {
            context = context.getApplicationContext();
            instance = new DatabaseHolder(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log(_id INTEGER PRIMARY KEY AUTOINCREMENT, logContent TEXT, logServer TEXT )");
        db.execSQL("CREATE TABLE failedLog(_id INTEGER PRIMARY KEY AUTOINCREMENT, logContent TEXT, logCount INTEGER, logServer TEXT, logRetryTimes INTEGER, logRetryDate TEXT, extras TEXT )");
        db.execSQL("CREATE TABLE pageLog(_id INTEGER PRIMARY KEY AUTOINCREMENT, pageName TEXT, startTime TEXT, endTime TEXT, logServer TEXT, params TEXT )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs whenever the stored version is below 2. Older layouts are dropped, not
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS log");
        db.execSQL("DROP TABLE IF EXISTS failedLog");
        db.execSQL("DROP TABLE IF EXISTS pageLog");
        onCreate(db);
    }
}
