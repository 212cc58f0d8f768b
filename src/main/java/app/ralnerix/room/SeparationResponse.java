package app.ralnerix.room;

import json.JsonName;

/**
 * JSON wrapper whose "separation" key holds the download details.
 */
public final class SeparationResponse {
  @JsonName(value = "separation")
  private DownloadInfo separation;

  /**
   * Null when the "separation" key is absent.
   */
  public final DownloadInfo getSeparation() {
    return separation;
  }
}
