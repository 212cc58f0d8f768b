/*
 * Gson fills separationList from the JSON key of the same name. The field stays null when that key
 * is absent.
 */
package app.ralnerix.room;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class SeparationListResponse {
  @SerializedName(value = "separationList")
  private List<SeparationRecord> separationList;

  public final List<SeparationRecord> getSeparationList() {
    return separationList;
  }
}
