/*
 * Shared helpers for outlined text, wrapping, digit counters, frames cut from sprite sheets,
 * reading UTF-8 resources, parsing tab-separated record blocks into fields and numbers, and
 * growing arrays one slot at a time. splitRecords builds on split, and splitPairs on
 * parseShortArray and parseShort. The append methods share copy, which skips a null source.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Util {
	public static final Font font = Font.getDefaultFont();
	/**
	 * The step between every drawn text line, taken once from the default font.
	 */
	public static final int lineHeight = font.getHeight();

	/**
	 * Draws the text four times, shifted one pixel each way in the outline colour, then once on
	 * top in color, which gives a one-pixel outline.
	 */
	public static void drawString(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	// Breaks at any character, so texts with no spaces wrap too.
	public static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int end = 1; end <= text.length(); ++end) {
			// Measures the text up to and including the next character; if that is too wide, the
			// line closes before it. For "abc" where only two characters fit: end=1 measures "ab"
			// and it fits; end=2 measures "abc", so "ab" is kept; end=3 ends the text and gives
			// "c". Every line holds at least one character, and empty text gives no lines.
			if (end == text.length() || font.substringWidth(text, start, end + 1 - start) > width) {
				lines.addElement(text.substring(start, end));
				start = end;
			}
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	public static void drawCounter(Graphics g, int n, int x, int y, Image digits, int w, int h, int anchor) {
		String s = String.valueOf(n);
		for (int i = 0; i < s.length(); ++i) {
			// Each decimal digit picks the frame with that number, placed w pixels to the right of
			// the one before.
			drawImageRegion(g, digits, w, h, s.charAt(i) - '0', x + i * w, y, anchor, Sprite.TRANS_NONE);
		}
	}

	// Frames are laid left to right, then top to bottom.
	public static void drawImageRegion(Graphics g, Image img, int frameW, int frameH, int frame, int x, int y, int anchor, int transform) {
		int columns = img.getWidth() / frameW;
		// For example, frame 5 in a 64-wide sheet of 16-wide frames: 4 columns, so the frame is
		// cut at x=16, y=frameH.
		g.drawRegion(img, frame % columns * frameW, frame / columns * frameH, frameW, frameH, transform, x, y, anchor);
	}

	public static String readTextResource(String path) throws IOException {
		InputStream in = Util.class.getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decodes as UTF-8 so multibyte characters come out whole.
		return new String(out.toByteArray(), "UTF-8");
	}

	static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int start = 0;
		// Each match moves start past the separator. The tail after the last one, even if empty,
		// is added below, so n separators give n+1 parts.
		for (int i; (i = s.indexOf(sep, start)) != -1; start = i + sep.length()) {
			parts.addElement(s.substring(start, i));
		}
		parts.addElement(s.substring(start));
		String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	// The records between the line begin and the next line end, each split into fields; one record
	// a line when sep is null. Null when there is no line begin.
	public static String[][] splitRecords(String text, String begin, String end, String sep, String fieldSep) {
		// Lines split on a newline keep any carriage return, and the trim below drops it.
		String[] records = split(text, sep == null ? "\n" : sep);
		Vector rows = new Vector();
		boolean inBlock = false;
		for (int i = 0; i < records.length; ++i) {
			String record = records[i].trim();
			if (!inBlock) {
				// Lines before begin are skipped, and the begin line itself adds no row.
				inBlock = record.equals(begin);
			} else if (record.equals(end)) {
				break;
			} else if (record.length() > 0) {
				rows.addElement(split(record, fieldSep));
			}
		}
		String[][] out = new String[rows.size()][];
		rows.copyInto(out);
		// A block with a begin line but no end line still returns its rows, read to the end of the
		// text.
		return inBlock ? out : null;
	}

	public static short parseShort(String s) {
		// The value is trimmed first and cast from int, so numbers outside short range wrap.
		return (short) Integer.parseInt(s.trim());
	}

	public static byte parseByte(String s) {
		return (byte) Integer.parseInt(s.trim());
	}

	public static short[] parseShortArray(String s, String sep) {
		String[] parts = split(s, sep);
		short[] out = new short[parts.length];
		for (int i = 0; i < parts.length; ++i) {
			out[i] = parseShort(parts[i]);
		}
		return out;
	}

	// "id,qty|id,qty" gives {{id, qty}, {id, qty}}.
	public static short[][] splitPairs(String s, String rowSep, String sep) {
		String[] rows = split(s, rowSep);
		short[][] out = new short[rows.length][];
		for (int i = 0; i < rows.length; ++i) {
			out[i] = parseShortArray(rows[i], sep);
		}
		return out;
	}

	// The append methods return the array one longer, a new one from null.
	public static short[] appendShort(short[] a, short v) {
		// From null this gives {v}; from {4} it gives {4, v}.
		short[] b = new short[a == null ? 1 : a.length + 1];
		copy(a, b, b.length - 1);
		b[b.length - 1] = v;
		return b;
	}

	public static byte[] appendByte(byte[] a, byte v) {
		byte[] b = new byte[a == null ? 1 : a.length + 1];
		copy(a, b, b.length - 1);
		b[b.length - 1] = v;
		return b;
	}

	public static short[][] appendRow(short[][] a, short[] row) {
		short[][] b = new short[a == null ? 1 : a.length + 1][];
		copy(a, b, b.length - 1);
		b[b.length - 1] = row;
		return b;
	}

	/**
	 * A null source copies nothing and leaves the new array holding only its defaults.
	 */
	private static void copy(Object from, Object to, int n) {
		if (from != null) {
			System.arraycopy(from, 0, to, 0, n);
		}
	}
}
