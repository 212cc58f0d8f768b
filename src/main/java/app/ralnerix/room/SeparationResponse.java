/*
 * Gson maps the separation key to a DownloadInfo. The field is null when that key is absent.
 */
package app.ralnerix.room;

import com.google.gson.annotations.SerializedName;

public final class SeparationResponse {
  @SerializedName(value = "separation")
  private DownloadInfo separation;

  public final DownloadInfo getSeparation() {
    return separation;
  }
}
