/*
 * Upgrades the database from schema version 1 to 2 by creating the train_record table, keyed by
 * train_id, with all eight columns NOT NULL and the three time columns typed as integers.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class TrainRecordMigration extends Migration {
  public TrainRecordMigration() {
    super(1, 2);
  }

  @Override
  public final void migrate(@NonNull final SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `train_record` (`train_id` TEXT NOT NULL, `model_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`train_id`))");
  }
}
