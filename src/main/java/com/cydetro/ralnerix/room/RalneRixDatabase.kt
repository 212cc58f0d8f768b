package com.cydetro.ralnerix.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.ralnerix.room.CoverDao
import app.ralnerix.room.GenerationRepository
import app.ralnerix.room.SeparationDao
import app.ralnerix.room.TagDao
import app.ralnerix.room.TrainDao
import app.base.BaseApp

@Database(version = 1, exportSchema = false, entities = [TaskEntity::class, FromHistoryEntity::class, CvHistoryEntity::class, CvUserEntity::class, CvLocalEntity::class])
abstract class RalneRixDatabase : RoomDatabase() {
    abstract fun getTaskDao(): TrainDao
    abstract fun getHistoryDao(): TagDao
    abstract fun getSongDao(): GenerationRepository
    abstract fun getUserDao(): SeparationDao
    abstract fun getCoverDao(): CoverDao

    companion object {
        /**
         * Initialized once when the companion loads; the getter below builds a new database on
         * each read, so this is what keeps one shared instance.
         */
        val instance = database
    }
}

private val database: RalneRixDatabase
    get() {
        // The product picks both the file name and the bundled asset copied in on first open.
        val name = when (BaseApp.instance.product) {
            "singupcn" -> "singup_cn.db"
            else -> "ai_cover.db"
        }
        // Main-thread queries are allowed, so callers may touch any DAO from the UI thread.
        return Room.databaseBuilder(BaseApp.instance, RalneRixDatabase::class.java, name)
            .createFromAsset(name)
            .allowMainThreadQueries()
            .build()
    }
