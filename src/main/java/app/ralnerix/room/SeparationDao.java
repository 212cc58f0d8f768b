package app.ralnerix.room;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import app.generation.result.FindRecordAction;
import com.cydetro.ralnerix.room.GenerationRecord;
import continuation.BaseContinuation;
import flow.DataFlow;

/**
 * Access to separation records, offered as observable flows and as one-shot reads.
 */
public interface SeparationDao {
  @NotNull
  DataFlow observeAll();

  /**
   * Emits the record with the given id each time the table changes.
   */
  @NotNull
  DataFlow observeById(@NotNull String id);

  Object getByName(@NotNull String p0, @NotNull FindRecordAction p1);

  Object insert(@NotNull GenerationRecord p0, @NotNull InsertRecordContinuation p1);

  /**
   * Returns synchronously rather than through a continuation.
   */
  @NotNull
  ArrayList getAll();

  Object update(GenerationRecord record, @NotNull BaseContinuation p1);

  void clear();
}
