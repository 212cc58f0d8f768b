package com.cydetro.ralnerix

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.room.Room
import app.model.TrainListResponse
import app.ralnerix.room.CoverModel
import app.ralnerix.room.SeparationRecord
import app.ralnerix.room.TagModel
import app.ralnerix.room.TrainRecord
import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * One test walks every DAO in turn on the shared singleton database, so each step leaves its
     * tables as the next one expects.
     */
    @Test fun eachTableThroughItsDao() = runBlocking {
        val db = RalneRixDatabase.instance // opened from the bundled ai_cover.db
        // Without this, rows left by other test classes (GenerationResultTest also uses the
        // singleton) would change the counts below.
        db.clearAllTables() // one database for the whole test run: earlier tests' rows go first
        db.historyDao.insertAll(listOf(TagModel("pop", "Pop", 1)))
        assertEquals(listOf("Pop"), db.historyDao.getAll().map { it.tagName })
        db.historyDao.clear()
        assertEquals(0, db.historyDao.getAll().size)

        db.coverDao.insertAll(listOf(CoverModel("m1", "pop,rock", modelRank = 2), CoverModel("m2", "rock", modelRank = 1)))
        // getAll orders by modelRank ascending: m2 (rank 1) comes before m1 (rank 2), whatever the
        // insert order.
        assertEquals(listOf("m2", "m1"), db.coverDao.getAll().map { it.modelId })
        // getByTag takes a LIKE pattern with the caller's own % wildcards: "pop,rock" matches
        // "%pop%", "rock" does not.
        assertEquals(listOf("m1"), db.coverDao.getByTag("%pop%").map { it.modelId })

        // A server answer as MainViewModel.generate stores it: nested model, 1910 failure reason.
        val json = """{"generationId":"g1","generationStatus":"FAILURE","estimatedCompletedAt":7,
            "coverModel":{"modelId":"m1","modelName":"Ann"},"statusReason":"{\"code\":\"1910\"}"}"""
        db.userDao.update(Gson().fromJson(json, GenerationRecord::class.java))
        val stored = db.userDao.getById("g1")!!
        // The stored status joins status and reason code ("FAILURE" + "1910" gives
        // "FAILURE-1910"), and modelName is lifted from the nested coverModel.
        assertEquals(listOf("FAILURE-1910", "Ann", "7"), listOf(stored.generationStatus, stored.modelName, "${stored.estimatedCompletedAt}"))
        assertEquals("g1", db.userDao.observeGeneration("g1").first()?.generationId)

        val song = SeparationRecord("s1", "My song", "FAST_VOCAL_INSTRUMENTS", "GENERATING", "2024-01-01", destPath = "/x")
        db.songDao.save(song)
        assertEquals(listOf(song), db.songDao.searchByTitle("%song%"))
        // The stored service-type string resolves to an entry with two tracks.
        assertEquals(2, db.songDao.getById("s1")!!.serviceTypeEnum.value!!.tracks.size)
        // delete returns the count of rows removed: 1 for the one saved song.
        assertEquals(1, db.songDao.delete(song))
        assertEquals(0, db.songDao.observeAll().first().size)

        db.taskDao.insert(TrainRecord("t1", processStatus = "GENERATING", estimatedCompletedAt = 99))
        // A fetched list keeps the locally stored estimate and takes modelId from the first model.
        val fetched = Gson().fromJson("""{"trains":[{"trainId":"t1","processStatus":"SUCCESS","coverModels":[{"modelId":"v1"}]}]}""", TrainListResponse::class.java)
        // insertAll merges the stored rows with the fetched list: status comes from the server,
        // and the local estimate of 99 survives the SUCCESS answer.
        db.taskDao.insertAll(db.taskDao.getAll(), fetched)
        val train = db.taskDao.getById("t1")!!
        assertEquals(listOf("SUCCESS", "v1", "99"), listOf(train.processStatus, train.modelId, "${train.estimatedCompletedAt}"))
        // Inserting an existing trainId replaces the row; single() fails if it were added twice.
        db.taskDao.insert(train.copy(modelName = "Me"))
        assertEquals("Me", db.taskDao.observeAll().first().single().modelName)
        db.taskDao.delete(train)
        assertNull(db.taskDao.getById("t1"))
    }

    @Test fun migratesVersionOneToThree() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The raw helper writes a version 1 file with only these three tables, so Room must run
        // its migrations on open.
        object : SQLiteOpenHelper(context, "old.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE `tag_model` (`tag_id` TEXT NOT NULL, `tag_name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`tag_id`))")
                db.execSQL("CREATE TABLE `cover_model` (`model_id` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `model_rank` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `md5` TEXT NOT NULL, `modelSize` INTEGER NOT NULL, PRIMARY KEY(`model_id`))")
                db.execSQL("CREATE TABLE `generation_record` (`generation_id` TEXT NOT NULL, `status` TEXT NOT NULL, `src_id` TEXT NOT NULL, `src_title` TEXT NOT NULL, `src_url` TEXT NOT NULL, `model_id` TEXT NOT NULL, `model_name` TEXT NOT NULL, `model_avatar` TEXT NOT NULL, `dest_url` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `estimated_at` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`generation_id`))")
                db.execSQL("INSERT INTO generation_record VALUES ('old', 'SUCCESS', '', '', '', '', '', '', '', 1, 2, 3)")
            }
            // Never called: the file is created fresh at version 1.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }.writableDatabase.close()

        // Room refuses DAO calls on the main thread without this, and Robolectric runs the test
        // body there.
        val db = Room.databaseBuilder(context, RalneRixDatabase::class.java, "old.db").allowMainThreadQueries().build()
        assertEquals("SUCCESS", db.userDao.getById("old")?.generationStatus)
        db.taskDao.insert(TrainRecord("t2"))
        db.songDao.save(SeparationRecord("s2"))
        // The one row in each table that version 1 lacked, plus version 3, show the migration
        // created them.
        assertEquals(listOf(1, 1, 3), listOf(db.taskDao.getAll().size, db.songDao.observeAll().first().size, db.openHelper.readableDatabase.version))
        db.close()
    }
}
