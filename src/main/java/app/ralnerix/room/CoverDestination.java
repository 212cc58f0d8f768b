package app.ralnerix.room;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a destUrl read from JSON; the empty default keeps it non-null when the key is absent.
 */
public final class CoverDestination {
	@NotNull
    @q5.b_2("destUrl")
    private final String destUrl;

	public CoverDestination() {
		destUrl = "";
	}
	
	@NotNull
	public final String getDestUrl() {
		return destUrl;
	}
}
