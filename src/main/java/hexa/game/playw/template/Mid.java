/*
 * The MIDlet: picks the language from the phone's locale, creates the game canvas once, shows
 * it and starts its loop.
 */
package hexa.game.playw.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import hexa.game.GameContext;

public class Mid extends MIDlet {
	public static GameContext screen;
	/**
	 * Language codes, one texts file each. SyvoZo compares them with ==, so they stay literals.
	 */
	public static String[] languages = {"en", "de"};
	public static int language = 0;

	protected void startApp() {
		if (screen == null) {
			String locale = System.getProperty("microedition.locale");
			for (int i = 0; i < languages.length; i++) {
				if (locale != null && locale.startsWith(languages[i]))
					language = i;
			}
			screen = new GameContext();
			Display.getDisplay(this).setCurrent(screen);
			new Thread(screen).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
