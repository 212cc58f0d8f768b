/*
 * Gson holder for the JSON "cover" object; cover stays null if that key is absent.
 */
package app.ralnerix.room;

import com.google.gson.annotations.SerializedName;

public final class CoverWrapper {

	@SerializedName("cover")
	private CoverDestination cover;

	public final CoverDestination getCover() {
		return cover;
	}
}
