package rs.lib.locale;

public class Res {
	/**
	 * The text for the user in the app's language; the library ships English only.
	 */
	public static String get(String text) {
		// Returns the text unchanged, so the key is the English text itself.
		return text;
	}
}
