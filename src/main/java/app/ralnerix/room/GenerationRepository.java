/*
 * Contract for SeparationRecord storage: observeAll exposes a live Flow of record lists, while
 * title searches, lookups by id, updates, saves, deletes and bulk syncs report their results
 * through the supplied continuation.
 */
package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Repository for separation records; every method except observeAll is a suspend call taking a
 * continuation.
 */
public interface GenerationRepository {

	@NotNull
	Flow<List<SeparationRecord>> observeAll();

	Object searchByTitle(@NotNull String pattern, @NotNull Continuation<? super List<SeparationRecord>> continuation);

	Object update(@NotNull SeparationRecord record, @NotNull Continuation<? super Unit> continuation);

	Object getById(@NotNull String id, @NotNull Continuation<? super SeparationRecord> continuation);

	Object delete(@NotNull SeparationRecord record, @NotNull Continuation<? super Integer> continuation);

	Object save(SeparationRecord record, @NotNull Continuation<? super Unit> continuation);

	Object syncAll(@NotNull List<SeparationRecord> records, SeparationListResponse response, @NotNull Continuation<? super Unit> continuation);
}
