package app.ralnerix.room;

import java.util.List;

/**
 * JSON wrapper for a tag list; the list is null when the key is missing.
 */
public final class TagList {
	@q5.b_2("tags")
	private List<TagModel> tags;

	public final List<TagModel> getTags() {
		return tags;
	}
}
