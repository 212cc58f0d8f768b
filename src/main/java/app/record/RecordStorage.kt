package app.record

import app.base.BaseApp
import java.io.File

/**
 * The audio a custom voice is trained from (and the voice tests upload): the in-app recordings and
 * the files picked from storage ("audio-" names), kept together in one folder of the app cache,
 * [rootPath].
 */
object RecordStorage {
    val rootPath: String
        get() = File(BaseApp.getInstance().cacheDir, "record").absolutePath

    /** The folder of the recordings and picked files, made when missing. */
    fun getRecordDir(): String = File(rootPath).apply { mkdirs() }.absolutePath

    /** The stored files, oldest first. */
    fun getRecords(): List<File> =
        File(getRecordDir()).listFiles()?.filter { it.isFile }?.sortedWith(compareBy({ it.lastModified() }, { it.name }))
            ?: emptyList()

    fun getRecordPaths(): List<String> = getRecords().map { it.absolutePath }

    /** A new file for a recording, named by its start time. */
    fun newRecordFile(extension: String): File = File(getRecordDir(), "record-${System.currentTimeMillis()}.$extension")

    /** The bytes of all files under [dir]. */
    fun getFolderSize(dir: File): Long = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    fun delete(file: File): Boolean = file.delete()

    /** Deletes everything inside [dir] and keeps the folder itself. */
    fun clear(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
