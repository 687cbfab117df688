package rs.lib.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ObjectUtils {
	/**
	 * True when both are null or a equals b.
	 */
	public static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		// The text is that of printStackTrace, so it includes the message and the chain of causes.
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
