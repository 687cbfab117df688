/*
 * Describes a task failure as a code string, a text for the user, optional log details and an
 * optional cause. ErrorCode supplies the fixed codes that callers compare, and toString joins all
 * four for logging.
 */
package rs.lib;

/**
 * Why a task failed: a code from ErrorCode, a text for the user and details for the log.
 */
public class TaskError {
	public static class ErrorCode {
		public static String general() {
			return "general";
		}

		public static String network() {
			return "network";
		}

		public static String connection() {
			return "connection";
		}

		public static String internetLocked() {
			return "internetLocked";
		}
	}

	private final String myCode;
	private final String myText;
	private final Throwable myCause;
	private String myDetails;

	public TaskError(String code, String text) {
		// The cast picks the details constructor, since a bare null would match both
		// three-argument constructors.
		this(code, text, (String) null);
	}

	public TaskError(String code, String text, String details) {
		myCode = code;
		myText = text;
		myCause = null;
		myDetails = details;
	}

	/**
	 * Details stay null here until setDetails() is called, because this constructor sets none.
	 */
	public TaskError(String code, Throwable cause, String text) {
		myCode = code;
		myText = text;
		myCause = cause;
	}

	public String getCode() {
		return myCode;
	}

	public String getText() {
		return myText;
	}

	public String getDetails() {
		return myDetails;
	}

	/**
	 * Details can be added after construction, which also works for errors built with a cause.
	 */
	public void setDetails(String details) {
		myDetails = details;
	}

	@Override
	public String toString() {
		return "TaskError, code=" + myCode + ", text=" + myText + ", details=" + myDetails + ", cause=" + myCause;
	}
}
