import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// The item and ingredient pictures, /img/<index>.png, each loaded once. A picture holds square
// frames side by side.
public final class ImageCache {
	private static final Hashtable images = new Hashtable();

	public static Image getImage(int index) {
		Integer key = new Integer(index);
		Image img = (Image) images.get(key);
		if (img == null) {
			img = Painter.loadImage(null, "/img/" + index + ".png");
			images.put(key, img);
		}
		return img;
	}

	public static byte[] getFrameSize(int index) {
		int h = getImage(index).getHeight();
		return new byte[] {(byte) h, (byte) h};
	}
}
