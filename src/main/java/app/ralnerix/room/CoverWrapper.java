package app.ralnerix.room;

/**
 * JSON wrapper whose cover field stays null when the payload has no cover key.
 */
public final class CoverWrapper {

	@q5.b_2("cover")
	private CoverDestination cover;

	public final CoverDestination getCover() {
		return cover;
	}
}
