package com.cydetro.ralnerix.push

import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.ralnerix.room.RalneRixDatabase

/**
 * After a push: the covers still generating ask the server for their status, so the stored rows
 * (and the home page's card that follows them) show what the push announced.
 */
suspend fun refreshGeneratingCovers() {
    // Reads every stored row, then refreshes only generation records still in progress, one after
    // another.
    RalneRixDatabase.instance.userDao.getAll().filterIsInstance<GenerationRecord>()
        .filter { it.isInProgress() }
        .forEach { it.refreshStatus() }
}
