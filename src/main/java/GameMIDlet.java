/*
 * Loads the player tables before building the game screen, which stores itself in
 * GameConfig.settings for startApp to show.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
	public GameMIDlet() {
		PlayerData.load();
		new GameConfig(this);
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(GameConfig.settings);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
