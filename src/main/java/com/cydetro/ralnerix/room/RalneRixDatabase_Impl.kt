package com.cydetro.ralnerix.room

import B0.g_2
import B0.s_2

import android.util.Log

import androidx.room.InvalidationTracker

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
     * The two empty maps mean no view-to-table mappings and no shadow tables; the names listed are
     * the tables whose changes observers can follow.
     */
    override fun d(): InvalidationTracker =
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

    override fun e(config: g_2): F0.h_2 {
        val openCallback = s_2(
            config,
            object : s_2.b_2(3) {
                override fun a(db: G0.b_2) {
                    db.p("CREATE TABLE IF NOT EXISTS `tag_model` (`tag_id` TEXT NOT NULL, `tag_name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`tag_id`))")
                    db.p("CREATE TABLE IF NOT EXISTS `cover_model` (`model_id` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `model_rank` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `md5` TEXT NOT NULL, `modelSize` INTEGER NOT NULL, PRIMARY KEY(`model_id`))")
                    db.p("CREATE TABLE IF NOT EXISTS `generation_record` (`generation_id` TEXT NOT NULL, `status` TEXT NOT NULL, `src_id` TEXT NOT NULL, `src_title` TEXT NOT NULL, `src_url` TEXT NOT NULL, `model_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `dest_url` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`generation_id`))")
                    db.p("CREATE TABLE IF NOT EXISTS `train_record` (`train_id` TEXT NOT NULL, `model_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`train_id`))")
                    // Unlike the other tables, separation_record stores created_at as TEXT; the
                    // check in g expects TEXT too, so both must change together.
                    db.p("CREATE TABLE IF NOT EXISTS `separation_record` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `service_type` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` TEXT NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, `src_url` TEXT NOT NULL, `dest_url` TEXT NOT NULL, `dest_md5` TEXT NOT NULL, `dest_path` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // The fixed row id 42 holds the single identity hash; INSERT OR REPLACE
                    // overwrites it on every create, so the stored hash always matches the schema
                    // just built.
                    db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '699e2a450dc2bbfe1144dc0fe53cf6b0')")
                }

                override fun b(db: G0.b_2) {
                    // Dropping all five tables clears every row; the tables are created again by a
                    // afterwards.
                    db.p("DROP TABLE IF EXISTS `tag_model`")
                    db.p("DROP TABLE IF EXISTS `cover_model`")
                    db.p("DROP TABLE IF EXISTS `generation_record`")
                    db.p("DROP TABLE IF EXISTS `train_record`")
                    db.p("DROP TABLE IF EXISTS `separation_record`")
                    // The loop bodies are empty, so registered callbacks are walked but never
                    // invoked here.
                    val callbacks = this@RalneRixDatabase_Impl.g
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            // Registered callbacks have no work to do here
                        }
                    }
                }

                override fun c(db: G0.b_2) {
                    val callbacks = this@RalneRixDatabase_Impl.g
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            // Registered callbacks have no work to do here
                        }
                    }
                }

                override fun d(db: G0.b_2) {
                    // The connection is stored before tracker setup because that setup and later
                    // DAO calls run against this handle.
                    this@RalneRixDatabase_Impl.a = db
                    // Set up the invalidation tracker's modification log once per database
                    val tracker = this@RalneRixDatabase_Impl.e
                    // Locking the tracker's monitor makes the setup below run at most once even if
                    // two connections open concurrently; a second run only logs and leaves the
                    // existing log table and statement in place.
                    synchronized(tracker.m) {
                        if (tracker.h) {
                            Log.e("ROOM", "Invalidation tracker is initialized twice :/.")
                        } else {
                            // Keeping temp storage in memory holds the TEMP modification log table
                            // off disk; recursive triggers let the tracker's triggers fire for
                            // rows changed by other triggers.
                            db.p("PRAGMA temp_store = MEMORY;")
                            db.p("PRAGMA recursive_triggers='ON';")
                            db.p("CREATE TEMP TABLE room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
                            tracker.f(db)
                            // This precompiled statement clears the invalidated flags after they
                            // have been read, so each change is reported once per refresh rather
                            // than on every check.
                            tracker.i = db.x("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1")
                            // The flag is set only after every step above succeeds, so a failure
                            // part way leaves the tracker uninitialised and the next open retries
                            // the setup.
                            tracker.h = true
                        }
                    }
                    val callbacks = this@RalneRixDatabase_Impl.g
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            // Registered callbacks have no work to do here
                        }
                    }
                }

                // Nothing needs to run before migrations here.
                override fun e(db: G0.b_2) = Unit

                // This runs after migrations and removes the content sync triggers so they can be
                // created again for the current schema.
                override fun f(db: G0.b_2) {
                    // Collect all trigger names in the database
                    val triggers = f7.b_2<String>()
                    // Trigger names are gathered into a set first and dropped afterwards, so
                    // sqlite_master is not changed while its cursor is still open.
                    db.b("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
                        while (cursor.moveToNext()) {
                            triggers.add(cursor.getString(0))
                        }
                    }
                    e7.n_2.a(triggers).forEach { triggerName ->
                        // Drop only the triggers originating from room_fts_content_sync_
                        if (triggerName.startsWith("room_fts_content_sync_")) {
                            db.p("DROP TRIGGER IF EXISTS $triggerName")
                        }
                    }
                }

                override fun g(db: G0.b_2): s_2.c_2 {
                    // Each expected table lists its name, its columns and empty sets of foreign
                    // keys and indices; any difference from the table read back from the file
                    // rejects the open and names the entity.
                    val tagModelExpected = D0.c_2(
                        "tag_model",
                        HashMap<String, D0.c_2.a_2>(3).apply {
                            // A primary key position of 1 marks the key column and 0 marks every
                            // other column; every column here is NOT NULL with no default.
                            put("tag_id", D0.c_2.a_2("tag_id", "TEXT", true, 1, null, 1))
                            put("tag_name", D0.c_2.a_2("tag_name", "TEXT", true, 0, null, 1))
                            put("created_at", D0.c_2.a_2("created_at", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<D0.c_2.c_3>(0),
                        HashSet<D0.c_2.e_2>(0),
                    )
                    val tagModelFound = D0.c_2.a(db, "tag_model")
                    // The first mismatch returns at once, so at most one table is reported per
                    // failed check, in the order the tables are listed.
                    if (tagModelExpected != tagModelFound) {
                        return s_2.c_2(false, "tag_model(com.cydetro.ralnerix.room.TagModel).\n Expected:\n$tagModelExpected\n Found:\n$tagModelFound")
                    }

                    val coverModelExpected = D0.c_2(
                        "cover_model",
                        HashMap<String, D0.c_2.a_2>(8).apply {
                            put("model_id", D0.c_2.a_2("model_id", "TEXT", true, 1, null, 1))
                            put("tag_id", D0.c_2.a_2("tag_id", "TEXT", true, 0, null, 1))
                            put("model_name", D0.c_2.a_2("model_name", "TEXT", true, 0, null, 1))
                            put("model_avatar", D0.c_2.a_2("model_avatar", "TEXT", true, 0, null, 1))
                            put("model_rank", D0.c_2.a_2("model_rank", "INTEGER", true, 0, null, 1))
                            put("created_at", D0.c_2.a_2("created_at", "INTEGER", true, 0, null, 1))
                            put("md5", D0.c_2.a_2("md5", "TEXT", true, 0, null, 1))
                            put("modelSize", D0.c_2.a_2("modelSize", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<D0.c_2.c_3>(0),
                        HashSet<D0.c_2.e_2>(0),
                    )
                    val coverModelFound = D0.c_2.a(db, "cover_model")
                    if (coverModelExpected != coverModelFound) {
                        return s_2.c_2(false, "cover_model(com.cydetro.ralnerix.room.CoverModel).\n Expected:\n$coverModelExpected\n Found:\n$coverModelFound")
                    }

                    val generationRecordExpected = D0.c_2(
                        "generation_record",
                        HashMap<String, D0.c_2.a_2>(12).apply {
                            put("generation_id", D0.c_2.a_2("generation_id", "TEXT", true, 1, null, 1))
                            put("status", D0.c_2.a_2("status", "TEXT", true, 0, null, 1))
                            put("src_id", D0.c_2.a_2("src_id", "TEXT", true, 0, null, 1))
                            put("src_title", D0.c_2.a_2("src_title", "TEXT", true, 0, null, 1))
                            put("src_url", D0.c_2.a_2("src_url", "TEXT", true, 0, null, 1))
                            put("model_id", D0.c_2.a_2("model_id", "TEXT", true, 0, null, 1))
                            put("model_name", D0.c_2.a_2("model_name", "TEXT", true, 0, null, 1))
                            put("model_avatar", D0.c_2.a_2("model_avatar", "TEXT", true, 0, null, 1))
                            put("dest_url", D0.c_2.a_2("dest_url", "TEXT", true, 0, null, 1))
                            put("created_at", D0.c_2.a_2("created_at", "INTEGER", true, 0, null, 1))
                            put("estimated_at", D0.c_2.a_2("estimated_at", "INTEGER", true, 0, null, 1))
                            put("completed_at", D0.c_2.a_2("completed_at", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<D0.c_2.c_3>(0),
                        HashSet<D0.c_2.e_2>(0),
                    )
                    val generationRecordFound = D0.c_2.a(db, "generation_record")
                    if (generationRecordExpected != generationRecordFound) {
                        return s_2.c_2(false, "generation_record(com.cydetro.ralnerix.room.GenerationRecord).\n Expected:\n$generationRecordExpected\n Found:\n$generationRecordFound")
                    }

                    val trainRecordExpected = D0.c_2(
                        "train_record",
                        HashMap<String, D0.c_2.a_2>(8).apply {
                            put("train_id", D0.c_2.a_2("train_id", "TEXT", true, 1, null, 1))
                            put("model_id", D0.c_2.a_2("model_id", "TEXT", true, 0, null, 1))
                            put("model_name", D0.c_2.a_2("model_name", "TEXT", true, 0, null, 1))
                            put("model_avatar", D0.c_2.a_2("model_avatar", "TEXT", true, 0, null, 1))
                            put("status", D0.c_2.a_2("status", "TEXT", true, 0, null, 1))
                            put("created_at", D0.c_2.a_2("created_at", "INTEGER", true, 0, null, 1))
                            put("estimated_at", D0.c_2.a_2("estimated_at", "INTEGER", true, 0, null, 1))
                            put("completed_at", D0.c_2.a_2("completed_at", "INTEGER", true, 0, null, 1))
                        },
                        HashSet<D0.c_2.c_3>(0),
                        HashSet<D0.c_2.e_2>(0),
                    )
                    val trainRecordFound = D0.c_2.a(db, "train_record")
                    if (trainRecordExpected != trainRecordFound) {
                        return s_2.c_2(false, "train_record(com.cydetro.ralnerix.room.TrainRecord).\n Expected:\n$trainRecordExpected\n Found:\n$trainRecordFound")
                    }

                    val separationRecordExpected = D0.c_2(
                        "separation_record",
                        HashMap<String, D0.c_2.a_2>(11).apply {
                            put("id", D0.c_2.a_2("id", "TEXT", true, 1, null, 1))
                            put("title", D0.c_2.a_2("title", "TEXT", true, 0, null, 1))
                            put("service_type", D0.c_2.a_2("service_type", "TEXT", true, 0, null, 1))
                            put("status", D0.c_2.a_2("status", "TEXT", true, 0, null, 1))
                            // created_at is TEXT here while the other four tables use INTEGER;
                            // this must match the CREATE statement for separation_record.
                            put("created_at", D0.c_2.a_2("created_at", "TEXT", true, 0, null, 1))
                            put("estimated_at", D0.c_2.a_2("estimated_at", "INTEGER", true, 0, null, 1))
                            put("completed_at", D0.c_2.a_2("completed_at", "INTEGER", true, 0, null, 1))
                            put("src_url", D0.c_2.a_2("src_url", "TEXT", true, 0, null, 1))
                            put("dest_url", D0.c_2.a_2("dest_url", "TEXT", true, 0, null, 1))
                            put("dest_md5", D0.c_2.a_2("dest_md5", "TEXT", true, 0, null, 1))
                            put("dest_path", D0.c_2.a_2("dest_path", "TEXT", true, 0, null, 1))
                        },
                        HashSet<D0.c_2.c_3>(0),
                        HashSet<D0.c_2.e_2>(0),
                    )
                    val separationRecordFound = D0.c_2.a(db, "separation_record")
                    if (separationRecordExpected != separationRecordFound) {
                        return s_2.c_2(false, "separation_record(com.cydetro.ralnerix.room.SeparationRecord).\n Expected:\n$separationRecordExpected\n Found:\n$separationRecordFound")
                    }

                    // Success is reported only after all five tables match.
                    return s_2.c_2(true, null)
                }
            },
            "699e2a450dc2bbfe1144dc0fe53cf6b0",
            "09b65e9db0b4a5b12038c116914de684",
        )
        // Only the context and the name are copied from config; the two false flags are passed as
        // fixed values.
        val builder = F0.h_2.b_2.a_2(config.a)
        builder.b = config.b
        val configuration = F0.h_2.b_2(builder.a, builder.b, openCallback, false, false)
        // The open helper comes from the factory held in config, so the kind of storage is decided
        // by whoever builds config.
        return config.c.a(configuration)
    }

    /**
     * The specs map is not read; both migration objects are built new on every call.
     */
    override fun g(autoMigrationSpecs: LinkedHashMap<*, *>): List<Any> =
        arrayListOf(TrainRecordMigration(), SeparationRecordMigration())

    /**
     * An empty set means no auto-migration spec classes are required.
     */
    override fun i(): Set<Class<Any>> = HashSet()

    /**
     * Each listed DAO type maps to an empty list, meaning none of them needs type converters.
     */
    override fun j(): Map<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>().apply {
        put(TagDao::class.java, Collections.emptyList())
        put(CoverDao::class.java, Collections.emptyList())
        put(SeparationDao::class.java, Collections.emptyList())
        put(TrainDao::class.java, Collections.emptyList())
        put(GenerationRepository::class.java, Collections.emptyList())
    }

    /**
     * Double-checked locking: the field is read without the lock first, then again inside it, so
     * at most one DAO is built per database even when calls race.
     */
    override fun getCoverDao(): CoverDao =
        coverModelDao ?: synchronized(this) {
            // The instance is stored before it is returned, so later calls take the fast path
            // without locking.
            coverModelDao ?: CoverDaoImpl(this).also { coverModelDao = it }
        }

    override fun getUserDao(): SeparationDao =
        generationRecordDao ?: synchronized(this) {
            generationRecordDao ?: GenerationRecordDaoImpl(this).also { generationRecordDao = it }
        }

    override fun getSongDao(): GenerationRepository =
        separationRecordDao ?: synchronized(this) {
            separationRecordDao ?: SeparationDaoImpl(this).also { separationRecordDao = it }
        }

    override fun getHistoryDao(): TagDao =
        tagModelDao ?: synchronized(this) {
            tagModelDao ?: TagDaoImpl(this).also { tagModelDao = it }
        }

    override fun getTaskDao(): TrainDao =
        trainRecordDao ?: synchronized(this) {
            trainRecordDao ?: TrainDaoImpl(this).also { trainRecordDao = it }
        }
}
