/*
 * Gson fills destMd5 and destUrl from the JSON keys of the same names. Keys absent from the JSON
 * keep the empty strings set by the constructor.
 */
package app.ralnerix.room;

import org.jetbrains.annotations.NotNull;

import com.google.gson.annotations.SerializedName;

public final class DownloadInfo {
  @NotNull
  @SerializedName(value = "destMd5")
  private final String destMd5;

  @NotNull
  @SerializedName(value = "destUrl")
  private final String destUrl;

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
