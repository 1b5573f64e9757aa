/*
 * A single shared image slot that any class reads or sets through the static field.
 */
import javax.microedition.lcdui.Image;

public final class ArrowImages {
	public static Image arrowImage;
}
