/*
 * Gson model for a cover's "destUrl" value; the no-argument constructor gives destUrl a non-null
 * default when the JSON omits it.
 */
package app.ralnerix.room;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class CoverDestination {
	@NotNull
    @SerializedName("destUrl")
    private final String destUrl;

	public CoverDestination() {
		destUrl = "";
	}
	
	@NotNull
	public final String getDestUrl() {
		return destUrl;
	}
}
