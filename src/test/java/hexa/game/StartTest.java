/*
 * Checks what the midlet shows after start-up on the title screen, and how animation playback
 * picks a step from elapsed time. Starting once before all tests means both tests read the same
 * static state.
 */
package hexa.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import hexa.game.playw.template.Mid;

public class StartTest {
	@BeforeClass
	public static void start() {
		// Runs once for the class; later assertions depend on the state it leaves.
		Phone.start();
	}

	@Test
	public void theMidletShowsTheTitleWithTheTextsLoaded() {
		assertEquals(GameContext.TITLE, GameContext.state);
		assertEquals(352, Mid.screen.getWidth());
		assertEquals(416, Mid.screen.getHeight());
		assertEquals("en", Mid.languages[Mid.language]);
		assertEquals("Press any key", GameContext.texts[6]);
		assertEquals("Level", GameContext.texts[30]);
		assertNotNull(GameContext.backdrop);
		assertNotNull(GameContext.resultImage);
	}

	@Test
	public void animationsShowTheStepAtATimeAndEndOrWrap() {
		byte[] data = AssetManager.instance().readResource("interface.ajo");
		Animation arrows = new Animation(data, 0);
		Image image = Image.createImage(352, 416);
		// animation 1: four steps of 60 ms
		assertEquals(0, arrows.play(image.getGraphics(), 1, 0L, 100, 100, (byte) 0, false));
		assertEquals(0, arrows.play(image.getGraphics(), 1, 59L, 100, 100, (byte) 0, false));
		assertEquals(1, arrows.play(image.getGraphics(), 1, 60L, 100, 100, (byte) 0, false));
		// 239 ms over 60 ms steps gives step 3, the last.
		assertEquals(3, arrows.play(image.getGraphics(), 1, 239L, 100, 100, (byte) 0, false));
		// At 240 ms all four steps are over, so non-looping play returns -1.
		assertEquals(-1, arrows.play(image.getGraphics(), 1, 240L, 100, 100, (byte) 0, false));
		assertEquals(0, arrows.play(image.getGraphics(), 1, 240L, 100, 100, (byte) 0, true));
		// Looping takes time modulo 240: 1330 ms leaves 130, which falls in step 2.
		assertEquals(2, arrows.play(image.getGraphics(), 1, 240L * 5 + 130, 100, 100, (byte) 0, true));
		// the frames of a file are decoded once, until the cache is cleared
		assertSame(arrows.frames, new Animation(data, 0).frames);
		// After clearing, decoding the same data builds new frames.
		Animation.clearCache();
		assertNotSame(arrows.frames, new Animation(data, 0).frames);
	}
}
