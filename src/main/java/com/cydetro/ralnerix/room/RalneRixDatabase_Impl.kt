/*
 * Creates, opens and checks a Room-backed SQLite database with five tables: tags, cover models,
 * generation records, training records and separation records. createOpenHelper wraps a
 * RoomOpenHelper delegate that builds, drops, migrates and validates the schema at version 3. The
 * open helper itself comes from the factory in the Room configuration. onOpen stores the live
 * database and starts invalidation tracking over the five table names listed in
 * createInvalidationTracker, so those names must stay in step with the CREATE statements. The DAO
 * getters use this instance as their lock and build each DAO at most once, and clearAllTables
 * wipes every table from a background thread.
 */
package com.cydetro.ralnerix.room

import androidx.room.DatabaseConfiguration
import androidx.room.RoomOpenHelper

import android.util.Log

import androidx.room.InvalidationTracker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import app.ralnerix.room.CoverDao
import app.ralnerix.room.CoverDaoImpl
import app.ralnerix.room.GenerationRecordDaoImpl
import app.ralnerix.room.GenerationRepository
import app.ralnerix.room.SeparationDao
import app.ralnerix.room.SeparationDaoImpl
import app.ralnerix.room.SeparationRecordMigration
import app.ralnerix.room.TagDao
import app.ralnerix.room.TagDaoImpl
import app.ralnerix.room.TrainDao
import app.ralnerix.room.TrainDaoImpl
import app.ralnerix.room.TrainRecordMigration

import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Room implementation of [RalneRixDatabase] for the tag, cover model, generation,
 * training and separation tables. DAOs are created lazily, once per database.
 */
class RalneRixDatabase_Impl : RalneRixDatabase() {

    @Volatile @JvmField var tagModelDao: TagDaoImpl? = null
    @Volatile @JvmField var coverModelDao: CoverDaoImpl? = null
    @Volatile @JvmField var generationRecordDao: GenerationRecordDaoImpl? = null
    @Volatile @JvmField var trainRecordDao: TrainDaoImpl? = null
    @Volatile @JvmField var separationRecordDao: SeparationDaoImpl? = null

    /**
     * The two empty maps mean no shadow tables and no view-to-table mappings. Only the five named
     * tables are watched, so a table added to createAllTables but not listed here would never
     * notify observers when it changes.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(
            this,
            HashMap<String, String>(0),
            HashMap<String, Set<String>>(0),
            "tag_model",
            "cover_model",
            "generation_record",
            "train_record",
            "separation_record",
        )

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The number passed to Delegate is the schema version that RoomOpenHelper compares with
        // the version stored in the file. A new file gets createAllTables, while an older one is
        // routed through the migrations returned by getAutoMigrations.
        val openCallback = RoomOpenHelper(
            config,
            object : RoomOpenHelper.Delegate(3) {
                override fun createAllTables(db: SupportSQLiteDatabase) {
                    // Every column type, NOT NULL flag and primary key here must match the
                    // TableInfo built for the same table in onValidateSchema, or validation
                    // reports that table as mismatched when the database opens.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `tag_model` (`tag_id` TEXT NOT NULL, `tag_name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`tag_id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `cover_model` (`model_id` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `model_rank` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `md5` TEXT NOT NULL, `modelSize` INTEGER NOT NULL, PRIMARY KEY(`model_id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `generation_record` (`generation_id` TEXT NOT NULL, `status` TEXT NOT NULL, `src_id` TEXT NOT NULL, `src_title` TEXT NOT NULL, `src_url` TEXT NOT NULL, `model_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `dest_url` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`generation_id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `train_record` (`train_id` TEXT NOT NULL, `model_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`train_id`))")
                    // Unlike the other tables, created_at here is TEXT rather than INTEGER, and
                    // the expected TableInfo in onValidateSchema also says TEXT. Changing the type
                    // in one place means changing it in both.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `separation_record` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `service_type` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` TEXT NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, `src_url` TEXT NOT NULL, `dest_url` TEXT NOT NULL, `dest_md5` TEXT NOT NULL, `dest_path` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    // Row 42 of room_master_table holds the schema identity hash, which
                    // RoomOpenHelper reads on open. The value written here must equal the first
                    // hash string passed to RoomOpenHelper below.
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '699e2a450dc2bbfe1144dc0fe53cf6b0')")
                }

                // No table declares foreign keys, so the drop order is free. IF EXISTS lets this
                // run against a file where some of the tables were never created.
                override fun dropAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS `tag_model`")
                    db.execSQL("DROP TABLE IF EXISTS `cover_model`")
                    db.execSQL("DROP TABLE IF EXISTS `generation_record`")
                    db.execSQL("DROP TABLE IF EXISTS `train_record`")
                    db.execSQL("DROP TABLE IF EXISTS `separation_record`")
                    val callbacks = this@RalneRixDatabase_Impl.mCallbacks
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            // Registered callbacks have no work to do here
                        }
                    }
                }

                override fun onCreate(db: SupportSQLiteDatabase) {
                    val callbacks = this@RalneRixDatabase_Impl.mCallbacks
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            // Registered callbacks have no work to do here
                        }
                    }
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    this@RalneRixDatabase_Impl.mDatabase = db
                    // Set up the invalidation tracker's modification log once per database
                    internalInitInvalidationTracker(db)
                    val callbacks = this@RalneRixDatabase_Impl.mCallbacks
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            // Registered callbacks have no work to do here
                        }
                    }
                }

                // No preparation is needed before migrations run, so this returns at once.
                override fun onPreMigrate(db: SupportSQLiteDatabase) = Unit

                // Runs after migrations finish and removes stale triggers left in the schema.
                override fun onPostMigrate(db: SupportSQLiteDatabase) {
                    // Collect all trigger names in the database
                    val triggers = mutableListOf<String>()
                    // Trigger names are first copied into a list and the cursor is closed by use,
                    // so no DROP changes sqlite_master while it is still being read.
                    db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
                        while (cursor.moveToNext()) {
                            triggers.add(cursor.getString(0))
                        }
                    }
                    triggers.forEach { triggerName ->
                        // Drop only the triggers originating from room_fts_content_sync_
                        if (triggerName.startsWith("room_fts_content_sync_")) {
                            // IF EXISTS keeps a trigger that is already gone from failing the
                            // whole post-migrate step.
                            db.execSQL("DROP TRIGGER IF EXISTS $triggerName")
                        }
                    }
                }

                override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    // In each Column, the fourth argument is the primary-key position: 1 for the
                    // single key column and 0 for every other column. The null means no default
                    // value is expected.
                    val tagModelExpected = TableInfo(
                        "tag_model",
                        HashMap<String, TableInfo.Column>(3).apply {
                            put("tag_id", TableInfo.Column("tag_id", "TEXT", true, 1, null, 1))
                            put("tag_name", TableInfo.Column("tag_name", "TEXT", true, 0, null, 1))
                            put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<TableInfo.ForeignKey>(0),
                        HashSet<TableInfo.Index>(0),
                    )
                    val tagModelFound = TableInfo.read(db, "tag_model")
                    // TableInfo equality compares columns, foreign keys and indices. The method
                    // returns on the first table that differs, so a file with two bad tables
                    // reports only the earlier one, with the expected and found descriptions in
                    // the message.
                    if (tagModelExpected != tagModelFound) {
                        return RoomOpenHelper.ValidationResult(false, "tag_model(com.cydetro.ralnerix.room.TagModel).\n Expected:\n$tagModelExpected\n Found:\n$tagModelFound")
                    }

                    val coverModelExpected = TableInfo(
                        "cover_model",
                        HashMap<String, TableInfo.Column>(8).apply {
                            put("model_id", TableInfo.Column("model_id", "TEXT", true, 1, null, 1))
                            put("tag_id", TableInfo.Column("tag_id", "TEXT", true, 0, null, 1))
                            put("model_name", TableInfo.Column("model_name", "TEXT", true, 0, null, 1))
                            put("model_avatar", TableInfo.Column("model_avatar", "TEXT", true, 0, null, 1))
                            put("model_rank", TableInfo.Column("model_rank", "INTEGER", true, 0, null, 1))
                            put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
                            put("md5", TableInfo.Column("md5", "TEXT", true, 0, null, 1))
                            put("modelSize", TableInfo.Column("modelSize", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<TableInfo.ForeignKey>(0),
                        HashSet<TableInfo.Index>(0),
                    )
                    val coverModelFound = TableInfo.read(db, "cover_model")
                    if (coverModelExpected != coverModelFound) {
                        return RoomOpenHelper.ValidationResult(false, "cover_model(com.cydetro.ralnerix.room.CoverModel).\n Expected:\n$coverModelExpected\n Found:\n$coverModelFound")
                    }

                    // All twelve columns are NOT NULL with no default, matching the CREATE
                    // statement for generation_record.
                    val generationRecordExpected = TableInfo(
                        "generation_record",
                        HashMap<String, TableInfo.Column>(12).apply {
                            put("generation_id", TableInfo.Column("generation_id", "TEXT", true, 1, null, 1))
                            put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
                            put("src_id", TableInfo.Column("src_id", "TEXT", true, 0, null, 1))
                            put("src_title", TableInfo.Column("src_title", "TEXT", true, 0, null, 1))
                            put("src_url", TableInfo.Column("src_url", "TEXT", true, 0, null, 1))
                            put("model_id", TableInfo.Column("model_id", "TEXT", true, 0, null, 1))
                            put("model_name", TableInfo.Column("model_name", "TEXT", true, 0, null, 1))
                            put("model_avatar", TableInfo.Column("model_avatar", "TEXT", true, 0, null, 1))
                            put("dest_url", TableInfo.Column("dest_url", "TEXT", true, 0, null, 1))
                            put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
                            put("estimated_at", TableInfo.Column("estimated_at", "INTEGER", true, 0, null, 1))
                            put("completed_at", TableInfo.Column("completed_at", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<TableInfo.ForeignKey>(0),
                        HashSet<TableInfo.Index>(0),
                    )
                    val generationRecordFound = TableInfo.read(db, "generation_record")
                    if (generationRecordExpected != generationRecordFound) {
                        return RoomOpenHelper.ValidationResult(false, "generation_record(com.cydetro.ralnerix.room.GenerationRecord).\n Expected:\n$generationRecordExpected\n Found:\n$generationRecordFound")
                    }

                    val trainRecordExpected = TableInfo(
                        "train_record",
                        HashMap<String, TableInfo.Column>(8).apply {
                            put("train_id", TableInfo.Column("train_id", "TEXT", true, 1, null, 1))
                            put("model_id", TableInfo.Column("model_id", "TEXT", true, 0, null, 1))
                            put("model_name", TableInfo.Column("model_name", "TEXT", true, 0, null, 1))
                            put("model_avatar", TableInfo.Column("model_avatar", "TEXT", true, 0, null, 1))
                            put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
                            put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, 1))
                            put("estimated_at", TableInfo.Column("estimated_at", "INTEGER", true, 0, null, 1))
                            put("completed_at", TableInfo.Column("completed_at", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<TableInfo.ForeignKey>(0),
                        HashSet<TableInfo.Index>(0),
                    )
                    val trainRecordFound = TableInfo.read(db, "train_record")
                    if (trainRecordExpected != trainRecordFound) {
                        return RoomOpenHelper.ValidationResult(false, "train_record(com.cydetro.ralnerix.room.TrainRecord).\n Expected:\n$trainRecordExpected\n Found:\n$trainRecordFound")
                    }

                    // Eleven columns, with the TEXT created_at noted in createAllTables.
                    val separationRecordExpected = TableInfo(
                        "separation_record",
                        HashMap<String, TableInfo.Column>(11).apply {
                            put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
                            put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
                            put("service_type", TableInfo.Column("service_type", "TEXT", true, 0, null, 1))
                            put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
                            put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, 1))
                            put("estimated_at", TableInfo.Column("estimated_at", "INTEGER", true, 0, null, 1))
                            put("completed_at", TableInfo.Column("completed_at", "INTEGER", true, 0, null, 1))
                            put("src_url", TableInfo.Column("src_url", "TEXT", true, 0, null, 1))
                            put("dest_url", TableInfo.Column("dest_url", "TEXT", true, 0, null, 1))
                            put("dest_md5", TableInfo.Column("dest_md5", "TEXT", true, 0, null, 1))
                            put("dest_path", TableInfo.Column("dest_path", "TEXT", true, 0, null, 1))
                        },
                        HashSet<TableInfo.ForeignKey>(0),
                        HashSet<TableInfo.Index>(0),
                    )
                    val separationRecordFound = TableInfo.read(db, "separation_record")
                    if (separationRecordExpected != separationRecordFound) {
                        return RoomOpenHelper.ValidationResult(false, "separation_record(com.cydetro.ralnerix.room.SeparationRecord).\n Expected:\n$separationRecordExpected\n Found:\n$separationRecordFound")
                    }

                    // Reached only when all five tables equal their expected shape.
                    return RoomOpenHelper.ValidationResult(true, null)
                }
            },
            "699e2a450dc2bbfe1144dc0fe53cf6b0",
            "09b65e9db0b4a5b12038c116914de684",
        )
        val builder = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        builder.name(config.name)
        // The configuration carries the Room callback built above, and the factory from
        // DatabaseConfiguration then creates the helper, so any factory set on the Room builder
        // takes effect here.
        val configuration = SupportSQLiteOpenHelper.Configuration(config.context, config.name, openCallback, false, false)
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    /**
     * Returns two new migration objects on every call and does not read the specs map, so it needs
     * no entries in getRequiredAutoMigrationSpecs.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        arrayListOf(TrainRecordMigration(), SeparationRecordMigration())

    /**
     * An empty set means Room does not require any AutoMigrationSpec to be registered on the
     * builder.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    /**
     * Each listed DAO maps to an empty list, so none of them requires a type converter to be
     * provided when the database is built.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>().apply {
        put(TagDao::class.java, Collections.emptyList())
        put(CoverDao::class.java, Collections.emptyList())
        put(SeparationDao::class.java, Collections.emptyList())
        put(TrainDao::class.java, Collections.emptyList())
        put(GenerationRepository::class.java, Collections.emptyList())
    }

    /**
     * Empties all five tables in one transaction, then checkpoints the log and vacuums the file.
     */
    override fun clearAllTables() {
        // Rejects calls from the main thread unless the Room builder allowed main-thread queries,
        // because deleting and vacuuming can block for a long time.
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            // DELETE without WHERE empties each table but keeps its definition, and all five
            // deletes commit or roll back together inside the transaction.
            for (table in listOf("tag_model", "cover_model", "generation_record", "train_record", "separation_record")) {
                db.execSQL("DELETE FROM `$table`")
            }
            super.setTransactionSuccessful()
        } finally {
            // The finally block ends the transaction even when a DELETE throws, so the writable
            // database is not left with an open transaction.
            super.endTransaction()
            // A FULL checkpoint copies write-ahead log content back into the main file before
            // VACUUM runs. The cursor is closed right away because its result is not used.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction
            // open, endTransaction above only closes the inner one, inTransaction stays true, and
            // the vacuum is skipped.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Double-checked creation: the first read skips the lock once the DAO exists. If two threads
     * both see null, one builds the CoverDaoImpl under the lock, and the other then finds the
     * field set and returns that same instance.
     */
    override fun getCoverDao(): CoverDao =
        coverModelDao ?: synchronized(this) {
            coverModelDao ?: CoverDaoImpl(this).also { coverModelDao = it }
        }

    /**
     * Same lazy pattern, locked on this database and cached in generationRecordDao.
     */
    override fun getUserDao(): SeparationDao =
        generationRecordDao ?: synchronized(this) {
            generationRecordDao ?: GenerationRecordDaoImpl(this).also { generationRecordDao = it }
        }

    /**
     * Same lazy pattern, cached in separationRecordDao.
     */
    override fun getSongDao(): GenerationRepository =
        separationRecordDao ?: synchronized(this) {
            separationRecordDao ?: SeparationDaoImpl(this).also { separationRecordDao = it }
        }

    /**
     * Same lazy pattern, cached in tagModelDao.
     */
    override fun getHistoryDao(): TagDao =
        tagModelDao ?: synchronized(this) {
            tagModelDao ?: TagDaoImpl(this).also { tagModelDao = it }
        }

    /**
     * Same lazy pattern, cached in trainRecordDao. All five getters lock on the same monitor, so
     * creating one DAO briefly blocks creation of the others.
     */
    override fun getTaskDao(): TrainDao =
        trainRecordDao ?: synchronized(this) {
            trainRecordDao ?: TrainDaoImpl(this).also { trainRecordDao = it }
        }
}
