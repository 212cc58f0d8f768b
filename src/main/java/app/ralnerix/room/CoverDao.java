package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Access to cover_model rows, which can be read by tag or all at once.
 */
public interface CoverDao {
  Object insertAll(@NotNull List<CoverModel> list, @NotNull Continuation<? super Unit> p1);

  Object getByTag(@NotNull String p0, @NotNull Continuation<? super List<CoverModel>> p1);

  Object getAll(@NotNull Continuation<? super List<CoverModel>> p0);

  /**
   * Blocking call; the implementation rejects the main thread.
   */
  void clear();
}
