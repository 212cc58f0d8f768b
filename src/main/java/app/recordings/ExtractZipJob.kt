/*
 * Unpacks a zip archive into a folder, starting one coroutine per entry and skipping any entry
 * whose resolved path lands outside that folder. Every entry job is awaited before the archive is
 * closed and the zip file is deleted.
 */
package app.recordings

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile

suspend fun extractZip(outputDir: File, zipFile: File) {
    outputDir.mkdirs()
    // The canonical base is compared against each entry's canonical path, so an entry named "../x"
    // resolves above the folder and is skipped.
    val baseDir = outputDir.canonicalFile
    val archive = ZipFile(zipFile)
    coroutineScope { // 创建协程作用域
        val futures = mutableListOf<Deferred<Unit>>()
        archive.entries().asSequence().forEach {
            futures.add(
                async<Unit> {
                    val file = File(outputDir, it.name)
                    if (!isInsideDir(baseDir, file)) return@async
                    // A folder entry is made as a folder; a file's folders are made before it.
                    if (it.isDirectory) {
                        file.mkdirs()
                        return@async
                    }
                    file.parentFile?.mkdirs()
                    archive.getInputStream(it).use { input ->
                        FileOutputStream(file).use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            )
        }
        // Waiting for every entry keeps the archive open while any entry stream is still being
        // read.
        futures.awaitAll()
    }
    archive.close()
    zipFile.delete()
}

private fun isInsideDir(baseDir: File, file: File): Boolean {
    // Path.startsWith compares whole name elements, so "/out2/a" does not count as inside "/out".
    return file.canonicalFile.toPath().startsWith(baseDir.toPath())
}
