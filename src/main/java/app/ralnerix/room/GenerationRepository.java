package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.media.DeleteRecordCoroutine;
import app.recordings.GenerationResultLayout;
import app.separation.SeparationLoader;

/**
 * Repository for separation records; every method except observeAll and syncAll is a suspend call
 * taking a continuation.
 */
public interface GenerationRepository {

	/**
	 * A stream of records that emits again when the stored data changes.
	 */
	@NotNull
	D7.r_2 observeAll();

	Object fetchById(@NotNull String id, @NotNull SeparationLoader.LoadContinuation continuation);

	Object update(@NotNull SeparationRecord record, @NotNull j7.c_2 continuation);

	Object deleteById(@NotNull String id, @NotNull j7.c_2 continuation);

	Object upload(@NotNull SeparationRecord record, @NotNull DeleteRecordCoroutine continuation);

	Object save(SeparationRecord record, @NotNull j7.c_2 continuation);

	Object syncAll(@NotNull List records, GenerationViewModel viewModel, @NotNull GenerationResultLayout layout);
}
