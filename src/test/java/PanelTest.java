/*
 * Boots the MIDlet headless in MicroEmulator on a 240x320 screen, then drives the game screen with
 * key codes sent through the emulator's display and reads back what a frame draws. Frame is a
 * Graphics that records drawn strings, and digit-sheet regions as text, so checks can look for
 * labels, counts and messages. frame and press run painting on the event thread, so each check
 * sees the state after all earlier key events. The last tests call the record and drawing helpers
 * directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator and plays it through the game screen's keys.
public class PanelTest {
	// Keeps what a frame draws: the strings one after another, the counter's digits as "#d".
	static final class Frame extends Graphics {
		final StringBuffer text = new StringBuffer();
		/**
		 * Source corner of the last region drawn, for checks on frame offsets.
		 */
		int[] region;

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s);
		}

		public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
			region = new int[] {sx, sy};
			if (img == Painter.digitImage) {
				// Digits sit side by side in one row, so sx / w is the digit shown.
				text.append('#').append(sx / w);
			}
		}

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		public void drawImage(Image img, int x, int y, int anchor) {
		}

		public void setClip(int x, int y, int w, int h) {
		}
	}

	GameConfig game;
	Display display;

	@Before
	public void start() throws InterruptedException {
		// The system class loader makes the game use the same classes as this test, so its static
		// state, such as GameConfig.settings and PlayerData, can be read and set here.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
		game = GameConfig.settings;
		display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	}

	// Draws a frame on the event thread, after the events before it.
	String frame() throws InterruptedException {
		final Frame g = new Frame();
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the paint behind any pending key events.
		display.callSerially(() -> {
			game.paint(g);
			done.countDown();
		});
		// Fails the test if the event thread has not painted within five seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return g.text.toString();
	}

	// Presses keys as the emulator does, drawing a frame before each.
	String press(int... keys) throws InterruptedException {
		for (int key : keys) {
			frame();
			// Negative values are soft-key codes and are sent unchanged. Game actions are turned
			// into this device's key codes, which GameConfig turns back with getGameAction.
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key < 0 ? key : game.getKeyCode(key));
		}
		return frame();
	}

	/**
	 * The soft-key codes match KeyCodes; the rest are Canvas game actions.
	 */
	static final int CONFIRM = -6, BACK = -7, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

	@Test
	public void opensOnThePillList() throws InterruptedException {
		String f = frame();
		assertSame(game, display.getCurrent());
		// Expected in the first frame: pill names, the exp line, the first pill's description,
		// each ingredient with its held/needed counts, and the soft-key hint.
		for (String s : new String[] {"回春丹", "聚气丹", "培元丹", "炼丹经验/所需经验：0/0", "以灵草炼成的丹药", "灵草   7/2", "朱果   4/1", "按左软键选择数量"}) {
			assertTrue(s, f.contains(s));
		}
	}

	@Test
	public void backReturnsToTheListThenEndsTheGame() throws InterruptedException {
		// CONFIRM opens the count step, where the counter shows 1.
		assertTrue(press(CONFIRM).contains("#1"));
		String f = press(BACK);
		assertTrue(f.contains("按左软键选择数量") && !f.contains("#1"));
		// The second BACK is sent without drawing a frame. It leads GameConfig to call
		// notifyDestroyed, and the loop waits up to 100 × 20 ms = 2 s for the emulator to drop the
		// MIDlet.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(BACK);
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; ++i) {
			Thread.sleep(20);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
	}

	@Test
	public void browsingWrapsAndTheIngredientsFollow() throws InterruptedException {
		// UP from the first pill wraps round to the last one.
		String f = press(UP);
		assertTrue(f.contains("0/1000") && f.contains("龙血藤   0/1"));
		f = press(DOWN);
		assertTrue(f.contains("0/0") && f.contains("灵草   7/2") && !f.contains("龙血藤"));
	}

	@Test
	public void refusalsSayWhyAndCraftNothing() throws InterruptedException {
		// The second pill lacks ingredients; DOWN afterwards shows the message is gone.
		String f = press(DOWN, FIRE);
		assertTrue(f.contains("材料不足，无法炼制此丹药！"));
		assertFalse(press(DOWN).contains("无法炼制此丹药！"));
		// The third pill asks for more exp than the player has. Neither refusal used ingredients
		// or gave exp.
		assertTrue(press(DOWN, FIRE).contains("炼丹经验不足，无法炼制此丹药！"));
		assertEquals(1, PlayerData.ingredientCount(103));
		assertEquals(0, PlayerData.playerExp);
	}

	@Test
	public void countStopsAtOneAndAtWhatTheIngredientsAllow() throws InterruptedException {
		assertTrue(press(FIRE, LEFT).contains("#1"));
		// The count stops at 3 because 灵草 7/2 allows 3 and 朱果 4/1 allows 4, and the smaller wins.
		assertTrue(press(RIGHT, RIGHT).contains("#3"));
		assertTrue(press(RIGHT).contains("#3"));
		assertTrue(press(LEFT, LEFT, LEFT).contains("#1"));
	}

	@Test
	public void focusLoopsRoundCountIngredientsAndButton() throws InterruptedException {
		press(FIRE);
		assertTrue(press(DOWN).contains("灵草：山野间常见的灵草"));
		assertTrue(press(DOWN).contains("朱果：色泽朱红的灵果"));
		assertTrue(press(DOWN).contains("按左软键确认，按右软键返回炼丹选择列表"));
		assertTrue(press(DOWN).contains("按左右键选择炼制的数量"));
		assertTrue(press(UP, UP).contains("朱果：色泽朱红的灵果"));
		assertTrue(press(UP, UP).contains("按左右键选择炼制的数量"));
	}

	@Test
	public void craftingTakesIngredientsAndAddsPillsAndExp() throws InterruptedException {
		// Sets the count to 3 and confirms it twice.
		String f = press(FIRE, RIGHT, RIGHT, CONFIRM, CONFIRM);
		assertTrue(f.contains("恭喜您,炼丹成功,炼丹经验+180,获得“回春丹”x 3"));
		assertEquals(180, PlayerData.playerExp);
		assertEquals(3, PlayerData.itemCounts[PlayerData.itemIndex(201)]);
		// 7 − 3 × 2 = 1 灵草 and 4 − 3 × 1 = 1 朱果 left.
		assertTrue(f.contains("灵草   1/2") && f.contains("朱果   1/1"));
		assertFalse(press(FIRE).contains("恭喜您"));
	}

	@Test
	public void atTheExpCapPillsAreMadeWithoutExp() throws InterruptedException {
		// Exp is set where the first pill gives none, so crafting adds only the pill.
		PlayerData.playerExp = 500;
		assertTrue(press(FIRE, FIRE, FIRE).contains("人物经验达此丹药炼丹经验限制,获得“回春丹”x1"));
		assertEquals(500, PlayerData.playerExp);
		assertEquals(1, PlayerData.itemCounts[PlayerData.itemIndex(201)]);
		// One pill uses 2 of the 7 灵草 held, leaving 5.
		assertEquals(5, PlayerData.ingredientCount(101));
	}

	@Test
	public void recordRules() throws InterruptedException {
		// Only "3\t4" and "5\t6" are kept: lines before item: and after end are dropped, the
		// carriage return is trimmed, and the blank line is skipped.
		String[][] r = Util.splitRecords("x\n1\t2\nitem:\r\n3\t4\n\n5\t6\nend\n7\t8\n", "item:", "end", null, "\t");
		assertEquals(2, r.length);
		assertEquals("4", r[0][1]);
		assertEquals("5", r[1][0]);
		assertNull(Util.splitRecords("1\t2\n", "item:", "end", null, "\t"));
		short[][] pairs = Util.splitPairs("101,2|102,1", "|", ",");
		assertEquals(102, pairs[1][0]);
		assertEquals(1, pairs[1][1]);
		short[] a = Util.appendShort(Util.appendShort(null, (short) 4), (short) 5);
		assertEquals(5, a[1]);
	}

	@Test
	public void drawingRules() throws InterruptedException {
		String text = "以灵草炼成的丹药，服用后可以恢复大量气血。";
		String[] lines = Util.wrapText(text, 60);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; ++i) {
			assertTrue(lines[i].length() > 0 && (Util.font.stringWidth(lines[i]) <= 60 || lines[i].length() == 1));
			joined.append(lines[i]);
		}
		assertTrue(lines.length > 1);
		assertEquals(text, joined.toString());

		ItemList list = new ItemList();
		for (short i = 0; i < 5; ++i) {
			list.add("x", Painter.digitImage, (byte) 8, (byte) 14, (byte) 0, i, 1, 0);
		}
		// 45 / 20 gives 2 visible rows. Cursor 4 scrolls to 4 − 2 + 1 = 3; then cursor 1, above
		// the scroll, pulls scroll back to 1.
		list.cursor = 4;
		UiDraw.drawList(new Frame(), list, 0, 0, 100, 45, 20);
		assertEquals(3, list.scroll);
		list.cursor = 1;
		UiDraw.drawList(new Frame(), list, 0, 0, 100, 45, 20);
		assertEquals(1, list.scroll);

		Frame g = new Frame();
		// Frame 1 at width 10 starts at x=10 on the top row when the sheet is at least two frames
		// wide.
		Util.drawImageRegion(g, ArrowImages.arrowImage, 10, 20, 1, 0, 0, 20, 0);
		assertEquals(10, g.region[0]);
		assertEquals(0, g.region[1]);
		Image button = Painter.loadImage(null, "/sys/s_w18.png");
		// A 64-wide frame fits once across this picture, so frame 1 wraps to the second row at
		// y=20.
		Util.drawImageRegion(g, button, 64, 20, 1, 0, 0, 20, 0);
		assertEquals(0, g.region[0]);
		assertEquals(20, g.region[1]);
	}
}
