/*
 * The game canvas. Its own thread loads the texts, fonts and images, then ticks about fifty
 * times a second: it advances GameContext.timer and SyvoZo's animation times, handles the keys
 * and pointer presses queued by the event thread, steps the screens on and repaints. Boards are
 * built on this thread, since SyvoZo's builders call Mid.screen.refresh() to show the loading
 * progress. Screens: the title, the menu, the curtain, play and SyvoZo's overlays, the round's
 * result and a level run's final score. In the stage run a press on a cell plays its colour.
 */
package hexa.game;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import hexa.game.playw.template.Mid;

public final class GameContext extends Canvas implements Runnable {
	/**
	 * While true, paint shows only the loading progress: loadSubStep of loadStep * 2 parts.
	 */
	public static boolean loading = true;
	public static int loadStep = 2, loadSubStep = 0;
	/**
	 * SyvoZo's states are 2 play, 3 round over, 4 the stage banner, 5 a stage loss, 7 pause and 8
	 * the turn hand-over; the others are the canvas's own screens below.
	 */
	public static int state = 0;
	public static final int TITLE = 0, MENU = 6, CURTAIN_IN = 9, CURTAIN_OUT = 10, RESULT = 11, FINAL = 12;
	/**
	 * 4 one player against the computer or alone, 5 the stage run, 6 two players.
	 */
	public static int subState = 4;
	/**
	 * Milliseconds, counting up; reset when play starts.
	 */
	public static long timer = 0;
	public static int selectedColor = 1;
	public static int displayMode = 0;
	public static String[] texts;
	public static TextFont font, textFont;
	public static Image backdrop, resultImage;

	/**
	 * Menu entries, in the order of their labels, texts 0 to 5.
	 */
	private static final int VERSUS = 0, TIME_ATTACK = 1, FLAG = 2, LEVEL_RUN = 3, STAGE_RUN = 4, TWO_PLAYERS = 5;
	private static final int KEY = 0, POINTER = 1;
	private static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private int menuEntry = 0, levelChoice = 0, game, pauseEntry;
	private SyvoZo syvozo;
	/**
	 * The curtain closes over a copy of the menu: each step draws only its new tiles.
	 */
	private Image curtain;
	private Graphics curtainGraphics;
	private final Vector events = new Vector();

	public GameContext() {
		setFullScreenMode(true);
	}

	/**
	 * Counts one loading step and repaints at once.
	 */
	public void refresh() {
		loadSubStep++;
		repaint();
		serviceRepaints();
	}

	public void run() {
		refresh();
		texts = readTexts(Mid.languages[Mid.language]);
		font = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xFFFFFF);
		textFont = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0xFFFFFF);
		refresh();
		loadImages();
		syvozo = new SyvoZo();
		curtain = Image.createImage(352, 416);
		curtainGraphics = curtain.getGraphics();
		refresh();
		loading = false;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			tick(now - last);
			last = now;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Reads texts_LANGUAGE.txt: a line "index=text" each.
	 */
	private static String[] readTexts(String language) {
		String[] result = new String[112];
		String all;
		try {
			all = new String(AssetManager.instance().readResource("texts_" + language + ".txt"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("no UTF-8");
		}
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0)
				end = all.length();
			int equals = all.indexOf('=', start);
			if (equals > start && equals < end)
				result[Integer.parseInt(all.substring(start, equals))] = all.substring(equals + 1, end);
			start = end + 1;
		}
		return result;
	}

	/**
	 * SyvoZo.releaseAll drops the two images, so every return to the menu loads them again.
	 */
	private static void loadImages() {
		backdrop = AssetManager.loadImage("fondo.png");
		resultImage = AssetManager.loadImage("resultado.png");
	}

	protected void keyPressed(int keyCode) {
		events.addElement(new int[] {KEY, keyCode, 0});
	}

	protected void pointerPressed(int x, int y) {
		events.addElement(new int[] {POINTER, x, y});
	}

	private void tick(long elapsed) {
		timer += elapsed;
		SyvoZo.rightAnimTime += elapsed;
		SyvoZo.leftAnimTime += elapsed;
		SyvoZo.centerAnimTime += elapsed;
		SyvoZo.animTime += elapsed;
		while (events.size() > 0) {
			handle((int[]) events.elementAt(0));
			events.removeElementAt(0);
		}
		switch (state) {
		case CURTAIN_IN:
			if (SyvoZo.isTransitionDone()) {
				startGame();
				SyvoZo.initTransition(false);
				state = CURTAIN_OUT;
			}
			break;
		case CURTAIN_OUT:
			if (SyvoZo.isTransitionDone()) {
				state = game == STAGE_RUN ? 4 : 2;
				timer = 0;
			}
			break;
		case 4:
			if (timer > 2000) {
				state = 2;
				timer = 0;
			}
			break;
		case 3:
			// A loss shows its banner until a key, but in the stage run, where the score is shown.
			if (timer > 3000 && (SyvoZo.gameWon || subState == 5))
				state = SyvoZo.gameWon ? RESULT : 5;
			break;
		case 8:
			if (SyvoZo.phase == 1 && timer > 1500)
				SyvoZo.phase = 3;
			break;
		}
	}

	private void handle(int[] event) {
		boolean key = event[0] == KEY;
		int action = key ? getGameAction(event[1]) : 0;
		switch (state) {
		case TITLE:
			if (key)
				state = MENU;
			break;
		case MENU:
			if (action == UP || action == DOWN)
				menuEntry = (menuEntry + (action == UP ? 5 : 1)) % 6;
			else if (menuEntry == LEVEL_RUN && (action == LEFT || action == RIGHT))
				levelChoice = (levelChoice + (action == LEFT ? 4 : 1)) % 5;
			else if (action == FIRE) {
				game = menuEntry;
				drawMenu(curtainGraphics);
				SyvoZo.initTransition(true);
				state = CURTAIN_IN;
			}
			break;
		case 2:
			if (!key)
				touch(event[1], event[2]);
			else if (event[1] == SOFT_LEFT || event[1] == SOFT_RIGHT) {
				pauseEntry = 0;
				SyvoZo.drawFrame();
				state = 7;
			} else
				play(action);
			break;
		case 7:
			if (action == UP || action == DOWN)
				pauseEntry = 1 - pauseEntry;
			else if (action == FIRE && pauseEntry == 0) {
				SyvoZo.drawBoard();
				timer = syvozo.getElapsedMs();
				state = 2;
			} else if (action == FIRE)
				toMenu();
			break;
		case 8:
			if (SyvoZo.phase == 1)
				SyvoZo.phase = 3;
			break;
		case 3:
			if (key && timer > 3000)
				next();
			break;
		case 5:
		case RESULT:
		case FINAL:
			if (key)
				next();
			break;
		}
	}

	private void play(int action) {
		if (action == LEFT || action == RIGHT) {
			selectedColor += action == RIGHT ? 1 : -1;
			if (selectedColor < 1)
				selectedColor = SyvoZo.getMaxColor();
			else if (selectedColor > SyvoZo.getMaxColor())
				selectedColor = 1;
			if (action == RIGHT) {
				SyvoZo.rightAnimState = 0;
				SyvoZo.rightAnimTime = 0;
				SyvoZo.leftAnimState = -1;
			} else {
				SyvoZo.leftAnimState = 0;
				SyvoZo.leftAnimTime = 0;
				SyvoZo.rightAnimState = -1;
			}
			SyvoZo.centerAnimState = 0;
			SyvoZo.centerAnimTime = 0;
		} else if (action == FIRE) {
			if (SyvoZo.gameMode == 1)
				SyvoZo.fillMove(selectedColor);
			else if (subState == 6)
				SyvoZo.alternateMove(selectedColor);
			else {
				SyvoZo.playerMove(selectedColor);
				if (state == 2 && SyvoZo.turnOwner == SyvoZo.virusMark) {
					if (SyvoZo.getVariant() == 0)
						SyvoZo.randomVirusMove();
					else if (SyvoZo.getVariant() == 1)
						SyvoZo.greedyVirusMove();
					else
						SyvoZo.smartVirusMove();
				}
			}
		}
	}

	/**
	 * A press on a board cell in the stage run picks that cell's color: the column from x with
	 * drawBoard's column step, the row by pickColumn.
	 */
	private void touch(int x, int y) {
		if (subState == 5) {
			// the 12 by 12 board has the big tiles, shifted right by a quarter column
			boolean big = SyvoZo.boardCols == 12;
			int tileWidth = AssetManager.loadImage(big ? "HexagonoBig0.png" : "HexagonoSmall0.png").getWidth();
			int step = tileWidth - tileWidth / 4;
			int left = SyvoZo.interfaceAnim.frames[2].getWidth() + (big ? step / 4 : 0);
			if (x >= left && y >= SyvoZo.interfaceAnim.frames[0].getHeight()) {
				SyvoZo.cursorCol = (x - left) / step;
				SyvoZo.pickColumn(y);
			}
		}
	}

	/**
	 * Builds the chosen game once the curtain has closed.
	 */
	private void startGame() {
		SyvoZo.resetProgress();
		SyvoZo.currentMark = SyvoZo.playerMark;
		subState = game == STAGE_RUN ? 5 : (game == TWO_PLAYERS ? 6 : 4);
		if (game == LEVEL_RUN)
			SyvoZo.startLevel((byte) levelChoice);
		else if (game == STAGE_RUN) {
			SyvoZo.gameMode = 1;
			SyvoZo.advanceStage();
		} else
			SyvoZo.startMode(game == TWO_PLAYERS ? VERSUS : game);
		beginRound();
	}

	private static void beginRound() {
		selectedColor = 1;
		displayMode = SyvoZo.gameMode == 1 ? 1 : 0;
		timer = 0;
	}

	/**
	 * After a round's result: the level run goes on to its next round while the round was won
	 * and rounds of its four are left, else shows the run's score; a won stage builds the next
	 * stage; everything else returns to the menu.
	 */
	private void next() {
		if (game == LEVEL_RUN && state != FINAL) {
			if (SyvoZo.gameWon)
				SyvoZo.addRoundPoints();
			if (SyvoZo.gameWon && (SyvoZo.level + 1) % 4 != 0) {
				// the HUD's counts start again with the new board
				SyvoZo.releaseResources();
				SyvoZo.nextLevel();
				beginRound();
				state = 2;
			} else {
				SyvoZo.updateBestScore();
				state = FINAL;
			}
		} else if (game == STAGE_RUN && state == RESULT) {
			SyvoZo.advanceStage();
			beginRound();
			state = 4;
		} else
			toMenu();
	}

	private void toMenu() {
		loading = true;
		state = MENU;
		SyvoZo.releaseAll();
		SyvoZo.releaseResources();
		loadImages();
		loading = false;
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, 352, 416);
		if (loading) {
			g.setColor(0);
			g.fillRect(0, 0, 352, 416);
			int width = loadSubStep * 312 / (loadStep * 2);
			g.setColor(0x953F50);
			g.fillRect(20, 200, width > 312 ? 312 : width, 16);
			return;
		}
		switch (state) {
		case TITLE:
			SyvoZo.drawBackdrop(g);
			break;
		case MENU:
			drawMenu(g);
			break;
		case CURTAIN_IN:
			SyvoZo.drawTransition(curtainGraphics, true);
			g.drawImage(curtain, 0, 0, 20);
			break;
		case RESULT:
			g.drawImage(resultImage, 0, 0, 20);
			SyvoZo.drawResult(g);
			break;
		case FINAL:
			SyvoZo.drawFinal(g);
			break;
		default:
			syvozo.paint(g);
			if (state == CURTAIN_OUT)
				SyvoZo.drawTransition(g, false);
			else if (state == 5)
				SyvoZo.drawResult(g);
			else if (state == 7) {
				font.draw(g, texts[7], 176, 185, 3);
				font.draw(g, texts[8], 176, 235, 3);
				g.setColor(0xFFFFFF);
				g.drawRect(96, 168 + pauseEntry * 50, 160, 34);
			}
		}
	}

	private void drawMenu(Graphics g) {
		g.drawImage(backdrop, 0, 0, 20);
		for (int i = 0; i < 6; i++) {
			String label = texts[i];
			if (i == LEVEL_RUN)
				label += " < " + (levelChoice + 1) + " >";
			if (i == menuEntry) {
				g.setColor(0x953F50);
				g.fillRect(40, 84 + i * 44, 272, 36);
			}
			font.draw(g, label, 176, 102 + i * 44, 3);
		}
	}

	/**
	 * Panel 1: the strip at the bottom of the title and the final score, asking for a key.
	 */
	public static void drawPanel(Graphics g, int panel) {
		if (panel == 1) {
			g.setColor(0);
			g.fillRect(0, 384, 352, 32);
			textFont.draw(g, texts[6], 176, 400, 3);
		}
	}
}
