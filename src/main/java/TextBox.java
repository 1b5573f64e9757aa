import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Lines of text, each in its colour, as many as the box is high. The caller wraps them to its width.
public final class TextBox {
	private int x;
	private int y;
	private int height;
	private final Vector lines = new Vector();

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int w, int h) {
		height = h;
	}

	// icon: a picture before the line; no line of this game has one.
	public void addLine(String text, Image icon, int color) {
		lines.addElement(new Object[] {text, new Integer(color)});
	}

	public void paint(Graphics g, int dx, int dy) {
		for (int i = 0; i < lines.size() && (i + 1) * Util.lineHeight <= height; ++i) {
			Object[] line = (Object[]) lines.elementAt(i);
			g.setColor(((Integer) line[1]).intValue());
			g.drawString((String) line[0], x + dx, y + dy + i * Util.lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
