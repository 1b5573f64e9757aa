import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The game screen: draws the alchemy panel and a message over it, and hands it the keys.
public final class GameConfig extends Canvas implements Runnable {
	public static GameConfig settings;
	public int screenWidth;
	public int screenHeight;
	public int margin = 2;
	private final MIDlet midlet;
	private final PillCraftPanel panel = new PillCraftPanel();
	private String[] message;
	private volatile boolean running = true;

	GameConfig(MIDlet midlet) {
		settings = this;
		this.midlet = midlet;
		setFullScreenMode(true);
		UiDraw.focusState = 0;
		panel.init();
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
	}

	// The next key press closes the message and does nothing else.
	public void showMessage(String text, byte type, int time) {
		message = Util.wrapText(text, screenWidth - 40);
		repaint();
	}

	protected void paint(Graphics g) {
		screenWidth = getWidth();
		screenHeight = getHeight();
		g.setColor(0xE8DCC0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The pill list and exp line take the top 5/16, the foot 1/16.
		int lineY = screenHeight * 5 / 16;
		panel.render(g, 0, 0, lineY, screenWidth - 20, lineY, screenHeight / 16);
		if (message != null) {
			int boxH = message.length * Util.lineHeight + 16;
			int y = (screenHeight - boxH) / 2;
			g.setColor(0x3A2A1A);
			g.fillRect(12, y, screenWidth - 24, boxH);
			g.setColor(0xF8F2EE);
			g.drawRect(12, y, screenWidth - 25, boxH - 1);
			for (int i = 0; i < message.length; ++i) {
				g.drawString(message[i], 20, y + 8 + i * Util.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// Arrows and FIRE reach the panel as game actions, the soft keys as their codes.
	protected void keyPressed(int keyCode) {
		if (message != null) {
			message = null;
		} else {
			panel.handleKey(keyCode == KeyCodes.keyConfirm || keyCode == KeyCodes.keyBack ? keyCode : getGameAction(keyCode));
			if (UiDraw.focusState == 1) {
				running = false;
				midlet.notifyDestroyed();
			}
		}
		repaint();
	}
}
