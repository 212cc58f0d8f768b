/*
 * Keeps log batches that failed to upload in the failedLog table and hands back the ones due for
 * another try. saveFailedLog stores a batch as one row, with its server and extras written as
 * JSON. takeFailedLogs reads up to five due rows, deletes them in the same transaction and returns
 * them, so a batch that fails again must be saved again to stay queued. Errors are only printed,
 * never rethrown.
 */
package app.logstore;

import app.log.LogStats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import app.model.DefaultServer;
import app.model.LogBatch;
import app.util.Clock;
import app.util.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class PendingQueue {
    public final Context context;

    public PendingQueue(Context context) {
        this.context = context;
    }

    /**
     * Caps how many rows a single takeFailedLogs call returns.
     */
    private static final int MAX_RETRY_LOG_COUNT = 5;
    final private static String LOG_CONTENT = "logContent"; // log内容
    final private static String LOG_SERVER = "logServer"; // log上传server
    final private static String LOG_RETRY_TIMES = "logRetryTimes"; // log重试上传次数
    final private static String LOG_RETRY_DATE = "logRetryDate"; // log重试上传的时间
    final private static String LOG_COUNT = "logCount"; // log内容包含的log条数
    final private static String EXTRAS = "extras"; // log附加参数

    /**
     * A null batch is ignored. retryTimes and retryDate are stored exactly as given, and nothing
     * here advances them.
     */
    public final void saveFailedLog(@Nullable LogBatch log) {
        if (log == null) {
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(LOG_CONTENT, log.content);
            contentValues.put(LOG_SERVER, JsonUtil.toJson(DefaultServer.class, log.server));
            contentValues.put(LOG_RETRY_TIMES, log.retryTimes);
            contentValues.put(LOG_RETRY_DATE, log.retryDate);
            contentValues.put(LOG_COUNT, log.count);
            // Extras are written with the Map<String, Object> type, but takeFailedLogs reads them
            // back with the Map<String, String> type.
            contentValues.put(EXTRAS, new Gson().toJson(log.extras, new ObjectMapTypeToken(this).getType()));
            DatabaseHolder.getInstance(context).getWritableDatabase().insert("failedLog", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public final ArrayList<LogBatch> takeFailedLogs() {
        final ArrayList<LogBatch> result = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = DatabaseHolder.getInstance(context).getWritableDatabase();
            // The select and the delete share one transaction, so rows are removed only if the
            // whole pass succeeds.
            db.beginTransaction();
            // A row is due when its retry date sorts before the current date string, or equals it
            // while its retry count is below settings.maxRetries. For example, with maxRetries 3,
            // a row dated today with 2 tries is taken. One with 3 tries is taken only once the
            // current date sorts after its date. Dates compare as text. The _id > 0 test holds for
            // every AUTOINCREMENT id.
            String sql = String.format(Locale.US, "select * from %s where " +
                            BaseColumns._ID + " > %d and (" + LOG_RETRY_DATE + " < '%s' or (" + LOG_RETRY_DATE + " = '%s' and " + LOG_RETRY_TIMES + " < %d )) limit %d ",
                    "failedLog", 0, Clock.currentDate(), Clock.currentDate(), LogStats.getConfig().settings.maxRetries, MAX_RETRY_LOG_COUNT);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) { // cursor != null 防止空指针异常
                StringBuilder sqlInValueSb = new StringBuilder();
                sqlInValueSb.append("(");
                try {
                    while (cursor.moveToNext()) {
                        sqlInValueSb.append(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                        // No comma follows the last row, so ids 3, 7 and 9 give (3,7,9).
                        if (!cursor.isLast()) {
                            sqlInValueSb.append(",");
                        }
                        LogBatch logBatch = new LogBatch();
                        logBatch.content = cursor.getString(cursor.getColumnIndex(LOG_CONTENT));
                        logBatch.retryDate = cursor.getString(cursor.getColumnIndex(LOG_RETRY_DATE));
                        logBatch.retryTimes = cursor.getInt(cursor.getColumnIndex(LOG_RETRY_TIMES));
                        String serverJson = cursor.getString(cursor.getColumnIndex(LOG_SERVER));
                        DefaultServer server = null;
                        try {
                            server = new Gson().fromJson(serverJson, DefaultServer.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 反序列化失败时 server 为 null
                        }
                        logBatch.server = server;
                        logBatch.count = cursor.getInt(cursor.getColumnIndex(LOG_COUNT));
                        logBatch.extras = (Map) new Gson().fromJson(cursor.getString(cursor.getColumnIndex(EXTRAS)), TypeToken.get(new StringMapTypeToken(this).getType()));
                        result.add(logBatch);
                    }
                    sqlInValueSb.append(")");
                } finally {
                    cursor.close();
                }
                // This runs only when at least one row came back, so the IN list is never empty.
                db.execSQL("delete from " + "failedLog" + " where " + BaseColumns._ID + " in " + sqlInValueSb);
                // With no due rows, or after an exception, endTransaction rolls back instead,
                // which undoes the delete.
                db.setTransactionSuccessful();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // db is null if opening failed, and inTransaction is false if beginTransaction never
            // ran.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return result;
    }
}
