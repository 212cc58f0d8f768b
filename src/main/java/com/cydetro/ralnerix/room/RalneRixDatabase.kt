/*
 * Declares the app's Room database of five entity tables and exposes five DAOs, each under a
 * getter and a property name. One shared instance is created when the companion object
 * initialises. It is built from a prepackaged asset whose file name depends on the product string,
 * and it allows queries on the main thread.
 */
package com.cydetro.ralnerix.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.ralnerix.room.CoverDao
import app.ralnerix.room.CoverModel
import app.ralnerix.room.GenerationRepository
import app.ralnerix.room.SeparationDao
import app.ralnerix.room.SeparationRecord
import app.ralnerix.room.TagDao
import app.ralnerix.room.TagModel
import app.ralnerix.room.TrainDao
import app.ralnerix.room.TrainRecord
import app.base.BaseApp

/**
 * Because exportSchema is false, Room writes no schema JSON for version 3.
 */
@Database(version = 3, exportSchema = false, entities = [TagModel::class, CoverModel::class, GenerationRecord::class, TrainRecord::class, SeparationRecord::class])
abstract class RalneRixDatabase : RoomDatabase() {
    abstract fun getTaskDao(): TrainDao
    abstract fun getHistoryDao(): TagDao
    abstract fun getSongDao(): GenerationRepository
    abstract fun getUserDao(): SeparationDao
    abstract fun getCoverDao(): CoverDao

    // Callers read the DAOs both as getters and as properties; the JVM names keep the two apart.
    @get:JvmName("taskDaoProperty") val taskDao: TrainDao get() = getTaskDao()
    @get:JvmName("historyDaoProperty") val historyDao: TagDao get() = getHistoryDao()
    @get:JvmName("songDaoProperty") val songDao: GenerationRepository get() = getSongDao()
    @get:JvmName("userDaoProperty") val userDao: SeparationDao get() = getUserDao()
    @get:JvmName("coverDaoProperty") val coverDao: CoverDao get() = getCoverDao()

    companion object {
        // This reads the top-level getter once at companion initialisation, so all callers share
        // one database object.
        val instance = database

        /** The same shared instance, for callers that ask for it by getter. */
        @JvmName("sharedInstance") fun getInstance(): RalneRixDatabase = instance
    }
}

/**
 * Each read of this getter builds a new database, so it is read only through the companion's
 * instance.
 */
private val database: RalneRixDatabase
    get() {
        // A product of "singupcn" gives "singup_cn.db"; any other value, such as "cover", gives
        // "ai_cover.db".
        val name = when (BaseApp.instance.product) {
            "singupcn" -> "singup_cn.db"
            else -> "ai_cover.db"
        }
        return Room.databaseBuilder(BaseApp.instance, RalneRixDatabase::class.java, name)
            .createFromAsset(name)
            .allowMainThreadQueries()
            .build()
    }
