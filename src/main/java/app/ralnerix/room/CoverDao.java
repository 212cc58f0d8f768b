/*
 * Declares the cover storage operations: a suspending bulk insert, tag-filtered and full reads
 * that resume through a Kotlin continuation, and a clear that returns directly.
 */
package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface CoverDao {
  Object insertAll(@NotNull List<CoverModel> list, @NotNull Continuation<? super Unit> continuation);

  Object getByTag(@NotNull String tagId, @NotNull Continuation<? super List<CoverModel>> continuation);

  Object getAll(@NotNull Continuation<? super List<CoverModel>> continuation);

  /**
   * Runs synchronously on the caller's thread, unlike the three continuation-based methods.
   */
  void clear();
}
