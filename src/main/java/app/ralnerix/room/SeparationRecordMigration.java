/*
 * Moves the database from schema version 2 to 3 by creating the separation_record table, keyed by
 * id, with every column NOT NULL.
 */
package app.ralnerix.room;

import androidx.annotation.NonNull;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SeparationRecordMigration extends Migration {
  public SeparationRecordMigration() {
    super(2, 3);
  }

  @Override
  public final void migrate(@NonNull final SupportSQLiteDatabase database) {
    // IF NOT EXISTS leaves an existing table untouched, so the statement does not fail when the
    // table is already present.
    database.execSQL("CREATE TABLE IF NOT EXISTS `separation_record` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `service_type` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` TEXT NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, `src_url` TEXT NOT NULL, `dest_url` TEXT NOT NULL, `dest_md5` TEXT NOT NULL, `dest_path` TEXT NOT NULL, PRIMARY KEY(`id`))");
  }
}
