package hexa.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import hexa.game.playw.template.Mid;

public class GermanTest {
	@Test
	public void aGermanPhoneGetsTheGermanTexts() {
		// a German phone's locale; the emulator started on the system class loader passes the
		// JVM's property on as it is
		System.setProperty("microedition.locale", "de-DE");
		Phone.start();
		assertSame("de", Mid.languages[Mid.language]);
		assertEquals("Beliebige Taste drücken", GameContext.texts[6]);
		assertEquals("Verloren", GameContext.texts[67]);
	}
}
