/*
 * Drives the game through Phone the way a player would. Each test picks a menu entry, plays with
 * the colour that grows its side most, and checks the GameContext and SyvoZo statics that the
 * canvas thread updates. Those statics outlive a test, so the @After step walks any leftover
 * screen back to the menu before the next test starts.
 */
package hexa.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The menu's jobs, one after another in one run of the program.
 */
public class GameTest {
	@Before
	public void toTheMenu() {
		Phone.start();
	}

	@After
	public void back() {
		// Ten tries is enough to pass the round-over, result and final screens. The 3100 ms wait
		// passes the 3000 ms that a round-over banner needs before the canvas accepts a key.
		for (int i = 0; i < 10 && GameContext.state != GameContext.MENU; i++) {
			if (GameContext.state == 2)
				Phone.leave();
			else {
				Phone.sleep(3100);
				Phone.press(Canvas.FIRE);
			}
		}
	}

	/**
	 * After the banner, a key through the result (and a loss's banner) back to the menu.
	 */
	private static void keysToTheMenu() {
		// In state 3 a key counts only after 3000 ms. A won round may already have been moved to
		// RESULT by tick.
		Phone.waitFor("the banner's time", () -> GameContext.timer > 3000 || GameContext.state != 3);
		// One key usually reaches the menu, since next calls toMenu for these games. Up to three
		// keys cover a loss banner followed by its result.
		for (int i = 0; i < 3 && GameContext.state != GameContext.MENU; i++)
			Phone.press(Canvas.FIRE);
		assertEquals(GameContext.MENU, GameContext.state);
		assertNull(SyvoZo.canvas);
	}

	@Test
	public void versusEndsWhenTheBoardIsSplit() {
		Phone.startEntry(0, 0);
		Phone.move(Phone.bestColour());
		assertEquals(SyvoZo.playerMark, SyvoZo.turnOwner);
		assertTrue(SyvoZo.getVirusColor() != 0);
		Phone.playRound();
		// The board has 19 by 19 cells, and each one must belong to one side.
		assertEquals(19 * 19, SyvoZo.playerCount + SyvoZo.virusCount);
		assertEquals(SyvoZo.playerCount > SyvoZo.virusCount, SyvoZo.gameWon);
		keysToTheMenu();
	}

	@Test
	public void timeAttackSpendsMovesAndCountsDown() {
		Phone.startEntry(1, 0);
		// A time attack runs in gameMode 1, so beginRound sets displayMode 1.
		assertEquals(1, GameContext.displayMode);
		int moves = SyvoZo.movesLeft;
		Phone.move(Phone.bestColour());
		assertEquals(moves - 1, SyvoZo.movesLeft);
		assertTrue(SyvoZo.score > 0);
		int limit = ((Integer) Phone.get(SyvoZo.class, "timeLimit")).intValue();
		// Waiting past a second lets the shown countdown drop below the limit.
		Phone.waitFor("a second", () -> GameContext.timer > 1100);
		Phone.waitFor("the countdown", () -> Integer.parseInt((String) Phone.get(SyvoZo.class, "timerText")) < limit);
		Phone.playRound();
		int[][] board = Phone.board();
		// Mark 0 is the player's, as in Phone.bestColour. The round is won only when the player's
		// region holds all 361 cells.
		assertEquals(SyvoZo.gameWon, Phone.region(board, 0, 18, 0, 0) == 19 * 19);
		keysToTheMenu();
	}

	@Test
	public void theGoalCellDecidesCaptureTheFlag() {
		Phone.startEntry(2, 0);
		Phone.playRound();
		int[][] board = Phone.board();
		// The goal sits at column 19 / 2 = 9, row 0. Whoever's mark covers it decides the round.
		assertEquals(SyvoZo.gameWon ? SyvoZo.playerMark : SyvoZo.virusMark, board[board.length / 2][0]);
		keysToTheMenu();
	}

	/**
	 * A flag board: colour 1 a path from the virus at 18, 16 up its column and along the top to
	 * the goal; colour 2 a block beside the virus, from column left and row top; colour 3 the two
	 * bottom rows; colour 5 round the player; 4 elsewhere.
	 */
	private static void flagBoard(int[][] board, int left, int top) {
		// For example, flagBoard(board, 10, 5) makes cell 12, 8 colour 2, cell 5, 8 colour 4 and
		// cell 5, 17 colour 3.
		for (int c = 0; c < 19; c++)
			for (int r = 0; r < 19; r++)
				board[c][r] = r > 16 && c > 1 ? 3 : (c >= left && c < 18 && r >= top && r <= 16 ? 2 : 4);
		for (int r = 0; r < 16; r++)
			board[18][r] = 1;
		for (int c = 10; c < 18; c++)
			board[c][0] = 1;
		// Goal value 8 joins any colour in a flood, as in Phone.region.
		board[9][0] = 8;
		board[0][17] = board[1][17] = board[1][18] = 5;
		board[0][18] = SyvoZo.playerMark;
		board[18][16] = SyvoZo.virusMark;
		SyvoZo.virusCol = 18;
		SyvoZo.virusRow = 16;
		// Both colours are 0, so no colour is barred, and the turn goes to the computer.
		SyvoZo.playerColor = 0;
		SyvoZo.virusColor = 0;
		SyvoZo.turnOwner = SyvoZo.virusMark;
	}

	@Test
	public void aTrialFloodThatReachesTheGoalDoesNotEndTheRound() {
		Phone.startEntry(2, 0);
		// paused, the canvas leaves the board alone
		Phone.press(-6);
		int[][] board = Phone.board();
		// the smart opponent keeps the clear leader, colour 2
		flagBoard(board, 10, 5);
		SyvoZo.smartVirusMove();
		// The block holds 8 by 12 = 96 cells against the 24-cell colour 1 path. Colour 1 would
		// touch the goal, yet the goal stays 8 and the pause stays on.
		assertEquals(2, SyvoZo.getVirusColor());
		assertEquals(8, board[9][0]);
		assertEquals(7, GameContext.state);
		// the greedy one plays the colour that reaches furthest up and left, the block to 2, 2
		flagBoard(board, 2, 2);
		SyvoZo.greedyVirusMove();
		assertEquals(2, SyvoZo.getVirusColor());
		assertEquals(8, board[9][0]);
		assertEquals(7, GameContext.state);
	}

	@Test
	public void aLevelRunGoesOnWhileRoundsAreWonAndKeepsItsBest() {
		Phone.startEntry(3, 0);
		int points = 0;
		for (int round = 0; round < 4; round++) {
			assertEquals(round, SyvoZo.getLevel());
			Phone.playRound();
			boolean won = SyvoZo.gameWon;
			// After a win, tick moves to RESULT. After a loss, a key works once 3000 ms have
			// passed.
			Phone.waitFor("the result", () -> won ? GameContext.state == GameContext.RESULT : GameContext.timer > 3000);
			Phone.sleep(100);
			if (won)
				points += ((Integer) Phone.get(SyvoZo.class, "roundPoints")).intValue();
			Phone.press(Canvas.FIRE);
			// A loss ends the run, and so does round 3, because (3 + 1) % 4 == 0.
			if (!won || round == 3)
				break;
			assertEquals(2, GameContext.state);
		}
		assertEquals(GameContext.FINAL, GameContext.state);
		// runScore must equal the sum of the points that addRoundPoints added after each win.
		assertEquals(points, ((Integer) Phone.get(SyvoZo.class, "runScore")).intValue());
		assertTrue(SyvoZo.bestScores[0] >= points);
		Phone.press(Canvas.FIRE);
		assertEquals(GameContext.MENU, GameContext.state);
	}

	@Test
	public void aWonStageBuildsTheNextWithTheMovesLeft() {
		Phone.startEntry(4, 0);
		// The stage run opens on its two-second banner, with stage 1 already built by
		// advanceStage.
		assertEquals(4, GameContext.state);
		assertEquals(1, SyvoZo.getLevel());
		Phone.waitFor("play", () -> GameContext.state == 2);
		Phone.playRound();
		assertTrue(SyvoZo.gameWon);
		int left = SyvoZo.movesLeft;
		Phone.waitFor("the result", () -> GameContext.state == GameContext.RESULT);
		Phone.press(Canvas.FIRE);
		// A FIRE on the result builds stage 2 and shows its banner again.
		assertEquals(4, GameContext.state);
		assertEquals(2, SyvoZo.getLevel());
		assertTrue(SyvoZo.movesLeft > left);
		Phone.waitFor("play", () -> GameContext.state == 2);
	}

	@Test
	public void twoPlayersHandTheTurnOver() {
		Phone.startEntry(5, 0);
		assertEquals(6, GameContext.subState);
		int first = Phone.bestColour();
		Phone.move(first);
		// After one move the turn passes to the second side through hand-over state 8.
		assertEquals(8, GameContext.state);
		assertEquals(first, SyvoZo.getPlayerColor());
		assertEquals(SyvoZo.virusMark, SyvoZo.currentMark);
		Phone.waitFor("the panel", () -> SyvoZo.phase == 1);
		// FIRE counts in state 8 only once phase is 1, which it sets to 3.
		Phone.press(Canvas.FIRE);
		Phone.waitFor("play", () -> GameContext.state == 2);
		int second = Phone.bestColour();
		Phone.move(second);
		assertEquals(second, SyvoZo.getVirusColor());
		assertEquals(SyvoZo.playerMark, SyvoZo.currentMark);
		Phone.waitFor("play", () -> GameContext.state == 2);
	}

	@Test
	public void aPressOnACellPlaysItsColourInTheStageRunAlone() {
		Phone.startEntry(4, 0);
		Phone.waitFor("play", () -> GameContext.state == 2);
		int[][] board = Phone.board();
		int colour = board[0][10];
		int moves = SyvoZo.movesLeft;
		int top = SyvoZo.interfaceAnim.frames[0].getHeight();
		// The 12 by 12 board uses tiles 28 wide, so touch uses a column step of 28 - 7 = 21 and
		// shifts the board right by 21 / 4 = 5. With x = left + 10, the column is 10 / 21 = 0.
		int left = SyvoZo.interfaceAnim.frames[2].getWidth() + 5;
		// column 0, row 10: the cell above the player's corner (tiles of 28 by 21)
		Phone.touch(left + 10, top + 7 + 10 * 21 + 10);
		assertEquals(colour, SyvoZo.getPlayerColor());
		assertEquals(colour, GameContext.selectedColor);
		assertEquals(moves - 1, SyvoZo.movesLeft);
		// the HUD above the board is no cell
		Phone.touch(left + 10, top - 10);
		assertEquals(moves - 1, SyvoZo.movesLeft);
		Phone.leave();
		// in a time attack a press on the pause icon leaves the countdown running
		Phone.startEntry(1, 0);
		// This is the bottom-right corner of the 352 by 416 screen.
		Phone.touch(350, 414);
		assertEquals(4, GameContext.subState);
		String shown = (String) Phone.get(SyvoZo.class, "timerText");
		Phone.waitFor("the countdown", () -> !shown.equals(Phone.get(SyvoZo.class, "timerText")));
	}

	@Test
	public void pauseHoldsTheCountdownAndLeaves() {
		Phone.startEntry(1, 0);
		Phone.waitFor("a second", () -> GameContext.timer > 1100);
		Phone.press(-6);
		assertEquals(7, GameContext.state);
		Phone.sleep(2500);
		Phone.press(Canvas.FIRE);
		assertEquals(2, GameContext.state);
		// Resuming sets timer from getElapsedMs, so the 2500 ms spent paused are not counted.
		assertTrue(GameContext.timer < 2500);
		Phone.leave();
		assertNull(SyvoZo.canvas);
	}

	@Test
	public void theComputerAnswersByDifficulty() {
		// level runs 1, 3 and 5 begin with the random and the greedy opponent and a time attack
		Phone.startEntry(3, 0);
		assertEquals(0, SyvoZo.getVariant());
		Phone.move(Phone.bestColour());
		assertEquals(SyvoZo.playerMark, SyvoZo.turnOwner);
		assertTrue(SyvoZo.getVirusColor() != 0);
		Phone.leave();

		Phone.startEntry(3, 2);
		assertEquals(1, SyvoZo.getVariant());
		int[][] board = Phone.board();
		int colour = Phone.bestColour();
		int virusColour = SyvoZo.getVirusColor();
		boolean[][] player = new boolean[19][19];
		// The player's region after the move is marked 0, so the greedy reply is the largest
		// region the virus (mark 9) can then flood in another colour.
		Phone.region(board, 0, 18, 0, colour, player);
		for (int c = 0; c < 19; c++)
			for (int r = 0; r < 19; r++)
				if (player[c][r])
					board[c][r] = 0;
		int most = 0;
		for (int c = 1; c <= 6; c++)
			if (c != colour && c != virusColour)
				most = Math.max(most, Phone.region(board, SyvoZo.virusCol, SyvoZo.virusRow, 9, c));
		Phone.move(colour);
		assertEquals(most, SyvoZo.virusCount);
		Phone.leave();

		Phone.startEntry(3, 4);
		Phone.leave();
		Phone.startEntry(0, 0);
		// After a level run at choice 4, versus plays against variant 2.
		assertEquals(2, SyvoZo.getVariant());
		Phone.move(Phone.bestColour());
		assertEquals(SyvoZo.playerMark, SyvoZo.turnOwner);
		assertTrue(SyvoZo.getVirusColor() != 0);
	}
}
