/*
 * A list of labelled picture rows, each keeping its frame size, last frame index, id and colour.
 * The cursor picks one row, and selectedId returns that row's id.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemList {
	public byte style;
	public short scroll;
	// -1 = nothing highlighted
	public short cursor = -1;
	// {label, image, {frameW, frameH, maxFrame, id, color}} a row
	final Vector rows = new Vector();

	public void add(String label, Image image, byte frameW, byte frameH, byte maxFrame, short id, int kind, int color) {
		rows.addElement(new Object[] {label, image, new int[] {frameW, frameH, maxFrame, id, color}});
	}

	public int count() {
		return rows.size();
	}

	public int selectedId() {
		// Gives -1 when the cursor is unset or past the end, as happens after clear.
		return cursor < 0 || cursor >= count() ? -1 : ((int[]) ((Object[]) rows.elementAt(cursor))[2])[3];
	}

	public void clear() {
		rows.removeAllElements();
	}
}
