/*
 * getById, insert and update suspend and resume through a Kotlin continuation, with insert
 * resuming with a Long. getAll and clear return directly on the caller's thread. observeAll and
 * observeGeneration hand back Flows that the caller collects.
 */
package app.ralnerix.room;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import com.cydetro.ralnerix.room.GenerationRecord;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Access to the generation records (the covers), offered as observable flows and as one-shot reads.
 */
public interface SeparationDao {
  @NotNull
  Flow<List<GenerationRecord>> observeAll();

  @NotNull
  Flow<GenerationRecord> observeGeneration(@NotNull String id);

  Object getById(@NotNull String id, @NotNull Continuation<? super GenerationRecord> continuation);

  Object insert(@NotNull GenerationRecord record, @NotNull Continuation<? super Long> continuation);

  @NotNull
  ArrayList getAll();

  Object update(GenerationRecord record, @NotNull Continuation<? super Unit> continuation);

  void clear();
}
