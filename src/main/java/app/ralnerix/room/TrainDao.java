package app.ralnerix.room;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.fenrania.ui.SaveTrainRecordAction;
import app.ui.main.RemoveTrainModel;
import app.ui.main.SaveTrainListAction;
import continuation.BaseContinuation;
import flow.DataFlow;
import options.InsertOptions;

/**
 * Access to train_record rows, both observed as a flow and read once.
 */
public interface TrainDao {
  @NotNull
  DataFlow observeAll();

  Object getAll(@NotNull BaseContinuation p0);

  Object insert(TrainRecord p0, @NotNull SaveTrainRecordAction p1);

  /**
   * Returns the record synchronously; the parameter is the train_id key.
   */
  @NotNull
  TrainRecord getById(@NotNull String trainId);

  Object update(@NotNull TrainRecord record, @NotNull RemoveTrainModel p1);

  /**
   * Saves a list of TrainRecord rows; the second argument carries insert options.
   */
  Object insertAll(@NotNull List list, InsertOptions p1, @NotNull SaveTrainListAction p2);

  Object delete(@NotNull TrainRecord record, @NotNull BaseContinuation p1);
}
