/*
 * Returns the argument, or throws NullPointerException with the given message when it is null.
 */
package app.util;

public final class NullChecks {
	public static <T>  T requireNonNull(T obj, String message) {
		if (obj == null) {
			throw new NullPointerException(message);
		}
		return obj;
	}
}
