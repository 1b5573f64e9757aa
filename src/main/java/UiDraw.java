import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiDraw {
	public static final int iconSize = 16;
	// 1 when the open panel hands focus back
	public static byte focusState;
	// frames drawn so far: steps the list icons and the scrolling hint
	static int tick;

	public static String keyLabel(int key) {
		return key == 0 ? "左软键" : "右软键";
	}

	// The rows that fit in the box, scrolled so that the cursor row is in view.
	public static void drawList(Graphics g, ItemList list, int x, int y, int w, int h, int rowH) {
		int rows = h / rowH;
		if (list.cursor >= 0 && list.cursor < list.scroll) {
			list.scroll = list.cursor;
		} else if (list.cursor >= list.scroll + rows) {
			list.scroll = (short) (list.cursor - rows + 1);
		}
		for (int i = list.scroll; i < list.count() && i < list.scroll + rows; ++i) {
			int rowY = y + (i - list.scroll) * rowH;
			Object[] row = (Object[]) list.rows.elementAt(i);
			int[] v = (int[]) row[2];
			if (i == list.cursor) {
				g.setColor(0xB89C68);
				g.fillRect(x, rowY, w, rowH);
			}
			Util.drawImageRegion(g, (Image) row[1], v[0], v[1], tick % (v[2] + 1), x + 2, rowY + (rowH - v[1]) / 2, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
			Util.drawString(g, (String) row[0], x + iconSize + 6, rowY + (rowH - Util.lineHeight) / 2, v[4], 0x000000, Graphics.TOP | Graphics.LEFT);
		}
	}

	// The foot line, clipped to clipW and scrolling sideways when the text is wider.
	public static void drawText(Graphics g, String text, int clipW) {
		int x = (GameConfig.settings.screenWidth - clipW) / 2;
		int y = GameConfig.settings.screenHeight - Util.lineHeight - 2;
		int textW = Util.font.stringWidth(text);
		g.setClip(x, y, clipW, Util.lineHeight);
		x += textW > clipW ? clipW - tick * 3 % (textW + clipW) : (clipW - textW) / 2;
		g.setColor(0x3A2A1A);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void endFrame(Graphics g) {
		g.setClip(0, 0, GameConfig.settings.screenWidth, GameConfig.settings.screenHeight);
		++tick;
	}
}
