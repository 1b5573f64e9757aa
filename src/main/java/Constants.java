/**
 * Holds one shared style byte, zero until some code assigns it.
 */
public final class Constants {
	public static byte listStyle = 0;
}
