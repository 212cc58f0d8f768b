package dbutil;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/**
 * Column lookup for the DAO cursor readers: Room's CursorUtil under the name the callers use.
 */
public final class CursorColumns {
  private CursorColumns() {
  }

  /** The index of the named column; throws IllegalArgumentException when the cursor lacks it. */
  public static int indexOf(Cursor cursor, String column) {
    return CursorUtil.getColumnIndexOrThrow(cursor, column);
  }
}
