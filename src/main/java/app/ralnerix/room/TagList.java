/*
 * Gson holder that maps the JSON "tags" array to a TagModel list.
 */
package app.ralnerix.room;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class TagList {
	@SerializedName("tags")
	private List<TagModel> tags;

	public final List<TagModel> getTags() {
		return tags;
	}
}
