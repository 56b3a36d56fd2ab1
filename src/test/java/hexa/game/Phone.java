package hexa.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import hexa.game.playw.template.Mid;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host, once a JVM, and drives it by the
 * canvas's own key and pointer handlers.
 */
final class Phone {
	static void start() {
		if (Mid.screen == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
					"--resizableDevice", "352", "416", "hexa.game.playw.template.Mid"});
		}
		waitFor("the title or the menu", () -> Mid.screen != null && !GameContext.loading
				&& (GameContext.state == GameContext.TITLE || GameContext.state == GameContext.MENU));
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Presses the key of a game action (Canvas.FIRE...) or, below zero, the key with that code,
	 * and waits until the canvas has handled it.
	 */
	static void press(int action) {
		Mid.screen.keyPressed(action < 0 ? action : Mid.screen.getKeyCode(action));
		waitFor("the key to be handled", () -> queued() == 0);
	}

	static void touch(int x, int y) {
		Mid.screen.pointerPressed(x, y);
		waitFor("the press to be handled", () -> queued() == 0);
	}

	private static int queued() {
		return ((java.util.Vector) get(Mid.screen, "events")).size();
	}

	static Object get(Object owner, String name) {
		try {
			Class type = owner instanceof Class ? (Class) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int[][] board() {
		return (int[][]) get(SyvoZo.class, "board");
	}

	/**
	 * From the title or the menu, starts menu entry 0..5 and waits for play (the stage run's
	 * banner first). For the level run, level chooses n.
	 */
	static void startEntry(int entry, int level) {
		if (GameContext.state == GameContext.TITLE)
			press(Canvas.FIRE);
		while (((Integer) get(Mid.screen, "menuEntry")).intValue() != entry)
			press(Canvas.DOWN);
		while (entry == 3 && ((Integer) get(Mid.screen, "levelChoice")).intValue() != level)
			press(Canvas.RIGHT);
		press(Canvas.FIRE);
		waitFor("the game", () -> GameContext.state == 2 || GameContext.state == 4);
	}

	/**
	 * Pauses and leaves to the menu.
	 */
	static void leave() {
		press(-6);
		waitFor("the pause", () -> GameContext.state == 7);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor("the menu", () -> GameContext.state == GameContext.MENU && !GameContext.loading);
	}

	/**
	 * Cells reached from col, row through cells of mark or colour (8, the goal, takes any
	 * colour): the size of the mover's territory after picking colour, by floodFill's neighbours.
	 */
	static int region(int[][] board, int col, int row, int mark, int colour, boolean[][] reached) {
		if (col < 0 || row < 0 || col >= board.length || row >= board[0].length || reached[col][row])
			return 0;
		int cell = board[col][row];
		if (cell != mark && cell != colour && cell != 8)
			return 0;
		reached[col][row] = true;
		int up = col % 2 == 0 ? -1 : 1;
		return 1 + region(board, col - 1, row, mark, colour, reached) + region(board, col + 1, row, mark, colour, reached)
				+ region(board, col, row - 1, mark, colour, reached) + region(board, col, row + 1, mark, colour, reached)
				+ region(board, col - 1, row + up, mark, colour, reached) + region(board, col + 1, row + up, mark, colour, reached);
	}

	static int region(int[][] board, int col, int row, int mark, int colour) {
		return region(board, col, row, mark, colour, new boolean[board.length][board[0].length]);
	}

	/**
	 * The colour that most grows the side to move, other than both sides' colours.
	 */
	static int bestColour() {
		int[][] board = board();
		boolean virus = GameContext.subState == 6 && SyvoZo.currentMark == SyvoZo.virusMark;
		int best = 0, most = -1;
		for (int colour = 1; colour <= SyvoZo.getMaxColor(); colour++) {
			if (colour == SyvoZo.getPlayerColor() || (SyvoZo.gameMode != 1 && colour == SyvoZo.getVirusColor()))
				continue;
			int size = virus ? region(board, SyvoZo.virusCol, SyvoZo.virusRow, 9, colour)
					: region(board, SyvoZo.playerCol, SyvoZo.playerRow, 0, colour);
			if (size > most) {
				most = size;
				best = colour;
			}
		}
		return best;
	}

	/**
	 * Selects colour with the arrows and plays it, with the computer's answer.
	 */
	static void move(int colour) {
		while (GameContext.selectedColor != colour)
			press(Canvas.RIGHT);
		press(Canvas.FIRE);
	}

	/**
	 * Plays the best colour until the round is over.
	 */
	static void playRound() {
		for (int i = 0; i < 400 && GameContext.state == 2; i++)
			move(bestColour());
		assertTrue("the round is over", GameContext.state == 3);
	}
}
