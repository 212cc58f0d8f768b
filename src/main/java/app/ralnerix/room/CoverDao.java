package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.ui.main.FileUploadAction;
import app.ui.main.OnConnectedCallback;

/**
 * Access to cover_model rows, which can be read by tag or all at once.
 */
public interface CoverDao {
  Object insertAll(@NotNull List list, @NotNull OnConnectedCallback p1);

  Object getByTag(@NotNull String p0, @NotNull FileUploadAction p1);

  Object getAll(@NotNull OnConnectedCallback p0);

  /**
   * Blocking call; the implementation rejects the main thread.
   */
  void clear();
}
