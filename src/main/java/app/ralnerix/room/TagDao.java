package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.ui.main.OnConnectedCallback;
import continuation.BaseContinuation;

/**
 * Access to the tag_model table.
 */
public interface TagDao {
  Object insertAll(@NotNull List tags, @NotNull OnConnectedCallback p1);

  Object getAll(@NotNull BaseContinuation p0);

  /**
   * Blocking call; the implementation rejects the main thread.
   */
  void clear();
}
