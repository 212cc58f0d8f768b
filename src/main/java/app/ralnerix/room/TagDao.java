/*
 * Declares tag storage: a suspending bulk insert and full read through Kotlin continuations, and a
 * clear that runs on the caller's thread.
 */
package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface TagDao {
  Object insertAll(@NotNull List<TagModel> tags, @NotNull Continuation<? super Unit> continuation);

  Object getAll(@NotNull Continuation<? super List<TagModel>> continuation);

  void clear();
}
