import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
	public static final int unit = 2;
	// The digits 0 to 9 side by side.
	public static final Image digitImage = loadImage(null, "/sys/digits.png");
	public static final int digitWidth = digitImage.getWidth() / 10;
	public static final int digitHeight = digitImage.getHeight();

	// The old image when there is one, else the one at path.
	public static Image loadImage(Image old, String path) {
		if (old != null) {
			return old;
		}
		try {
			return Image.createImage(path);
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static void drawBar(Graphics g, int x, int y, int width) {
		g.setColor(0x8C6E46);
		g.drawLine(x, y, x + width - 1, y);
	}

	public static int countWidth(int n) {
		return String.valueOf(n).length();
	}
}
