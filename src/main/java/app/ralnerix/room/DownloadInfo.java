package app.ralnerix.room;

import org.jetbrains.annotations.NotNull;

import json.JsonName;

/**
 * Download location and checksum parsed from the "destMd5" and "destUrl" JSON keys.
 */
public final class DownloadInfo {
  @NotNull
  @JsonName(value = "destMd5")
  private final String destMd5;

  @NotNull
  @JsonName(value = "destUrl")
  private final String destUrl;

  /**
   * Both fields start empty, so a missing key leaves "" rather than null.
   */
  public DownloadInfo() {
    this.destMd5 = "";
    this.destUrl = "";
  }

  @NotNull
  public final String getDestMd5() {
    return destMd5;
  }

  @NotNull
  public final String getDestUrl() {
    return destUrl;
  }
}
