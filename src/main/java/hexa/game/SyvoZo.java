/*
 * Runs a hexagonal flood-fill color game. A board of color indices is flooded from the player's
 * corner each time a color is chosen, and in versus modes also from an opponent's corner, with all
 * game state held in static fields. The setup methods build a random board, load tile images and
 * animations, size the move budget with a greedy simulation, and render the static board into an
 * off-screen canvas. The move methods rewrite the board through the two-pass floodFill, update
 * counts and score, set GameContext.state on a win or loss, and redraw the canvas. paint copies
 * that canvas every frame and layers animations, the HUD and result overlays on top, while
 * drawTransition animates a curtain of hexagon tiles between screens.
 */
package hexa.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import hexa.game.playw.template.Mid;

public final class SyvoZo {
	/**
	 * Cell grid indexed [column][row]. Each cell holds a color index from 1 to colorCount,
	 * playerMark (0) for a player-owned cell, virusMark (9) for an opponent cell, or 8 for the
	 * goal cell in gameMode 2.
	 */
	private static int[][] board; 
	/**
	 * Value that floodFill writes into every cell it reaches. Each move sets it to the chosen
	 * color for the first pass and to the owner's mark for the second pass.
	 */
	public static int fillColor; 
	/**
	 * Value that floodFill spreads over: a cell is filled only when it equals this. Between moves
	 * it holds the mark of the side about to move, so that side's first pass repaints its own
	 * territory. If fillColor equals oldColor the recursion never stops, because filled cells
	 * still match.
	 */
	public static int oldColor; 
	/**
	 * Last color each side picked. drawBoard uses it to choose the tile for owned cells, and the
	 * move methods refuse a pick equal to the mover's current color.
	 */
	public static int playerColor; 
	public static int virusColor; 
	/**
	 * Flood origins. A side's territory always contains its start cell, so every fill begins
	 * there.
	 */
	public static int playerRow; 
	public static int playerCol; 
	public static int virusRow; 
	public static int virusCol; 

	/**
	 * Cleared while a move rewrites the board and set again once the board has been redrawn.
	 */
	public static boolean ready = true;

	public static int boardCols;
	public static int boardRows; 

	/**
	 * Per-color multiplier used by playerMove: the score grows by scoreWeights[playerColor] for
	 * each newly gained cell. Index 0 is the player's mark, never a chosen color.
	 */
	private final static int[] scoreWeights = {0, 5, 10, 3, 6, 2, 7}; 

	private static Image[] playerTiles; 
	private static Image[] virusTiles; 
	private static Image[] hexTiles; 
	private static Image[] selectorTiles;  
	private static Image selectorColor;  
	private static Image pauseIcon; 

	public static Animation interfaceAnim, hexAnim, avatarAnim , 
	goodAnim, badAnim, bigStartAnim, heartAnim, startAnim;
	/**
	 * Six slots of {roll, row, col, fillType} describing the small cell animations that drawTiles
	 * replays until animState returns to -1.
	 */
	public static int[][] animSlots = new int[6][4];
	/**
	 * -1 tells drawTiles to pick fresh random cells for animSlots. Otherwise it holds the last
	 * state returned by the good or bad animation.
	 */
	public static int animState = -1;
	private static Image scoreIcon; 
	private static Image playerProfile; 
	private static Image virusProfile,heartImage; 
	private static Image curtainImage;
 
	/**
	 * Off-screen 352x416 image holding the board and interface. drawBoard paints into it and paint
	 * copies it to the screen each frame, so a board change shows only after drawBoard runs.
	 */
	public static Image canvas; 
	public static Graphics canvasGraphics;

	/**
	 * Board value for player-owned cells. As a value of turnOwner or currentMark it means the
	 * player moves.
	 */
	public static int playerMark = 0; 
	/**
	 * Board value for opponent-owned cells. It sits above every color index and the goal value 8,
	 * so it never matches a color.
	 */
	public static int virusMark = 9; 
	/**
	 * Whose turn it is in the versus modes. floodFill records pathPoints only while this equals
	 * virusMark, which playerMove sets before handing over the turn.
	 */
	public static int turnOwner; 

	public static int playerCount = 0; 
	public static int virusCount = 0; 

	/**
	 * Remaining color picks. Fill moves decrement it, and reaching zero ends the round as lost.
	 * advanceStage adds to it, so unused moves carry into the next stage.
	 */
	public static int movesLeft = 0; 
	public static boolean gameWon; 
	public static int level;
	public static int score;
	/**
	 * 0 selects the 19x19 board with small tiles and 1 the 12x12 board with big tiles. Only
	 * advanceStage sets it to 1, taking the value from stageTable.
	 */
	private static int boardSize = 0; 
	/**
	 * The boardSize that the images in hexTiles and playerTiles were loaded for.
	 */
	private static int tileSize = 0;

	/**
	 * Color counts for stage boards: colorCount takes one of these, and random cells then fall in
	 * 1..colorCount.
	 */
	public static int typeFirst = 4, typeSecond = 5, typeThird = 6;

	/**
	 * Stage rows of {colorCount, boardSize, extra moves}, read by advanceStage at the current
	 * level. Levels past the end reuse the last row and also lose some moves.
	 */
	private static final int[][] stageTable = {
		{typeFirst, 1, 3}, {typeSecond, 1, 1}, {typeThird, 1, 1}, {typeFirst, 0, 0}, 
		{typeSecond, 0, 0}, {typeThird, 0, 0}, {typeThird, 0, 0}, {typeThird, 0, 0}, 
		{typeThird, 0, 0}, {typeThird, 0, -1}, {typeThird, 0, -1}};

		public static int gameMode;
		private static int variant;
		private static int runScore; 
		private static int roundPoints;
		/**
		 * Best run score per group of four levels, indexed by level / 4.
		 */
		public static int[] bestScores = {0,0,0,0,0};

		/**
		 * Twenty rows of {gameMode, variant}, one per level. startLevel enters at row mode * 4 and
		 * nextLevel steps one row, so nextLevel must not go past row 19.
		 */
		private static final int[][] modeTable = {
			{0,0 }, {2,0 }, {2,0 }, {0,0 }, {2,0 }, {1,0 }, {0,1 }, {1,1 }, {0,1 }, {1,1 }, {2,1 }, {1,1 }, {2,1 }, {0,1 },                     {1,2 }, {0,2 }, {2,2 }, {1,2 }, {2,2 }, {0,2 }
		};

		/**
		 * Seconds allowed in gameMode 1. computeTimerText counts down from it, and drawResult
		 * overwrites it with the seconds that were left.
		 */
		private static int timeLimit;
		private static String timerText;

		public static int phase = 0;
		public static boolean selectionLocked = false;
		public static boolean moveDone = false; 

		public static int cursorCol = 0, cursorRow = 0; 
		/**
		 * Side to move in alternateMove. It flips between playerMark and virusMark after every
		 * accepted pick.
		 */
		public static int currentMark = SyvoZo.playerMark;

		/**
		 * Candidate color being tried by greedyVirusMove in gameMode 2. floodFill records reached
		 * cells into pathPoints at this index.
		 */
		public static int candidateIndex = 0;
		/**
		 * For each candidate color, the cell reached by the virus flood that lies furthest up and
		 * left, starting from the virus cell. greedyVirusMove plays the candidate with the
		 * smallest column plus row. Allocated from the start, since floodFill records into it
		 * whichever opponent floods.
		 */
		public static int[][] pathPoints = new int[7][2]; 
		private static Image[] uiFrames; 
		/**
		 * ARGB pixels for the band drawn by drawFrame. They are filled with a single value on
		 * first use and kept afterwards.
		 */
		public static int[] pixelBuffer = null;

		/**
		 * A state of -1 means the arrow animation is idle: paint draws its first frame and resets
		 * the time. Otherwise paint stores the returned state each frame.
		 */
		public static int rightAnimState = -1, rightAnimTime = -1; 
		public static int leftAnimState  = -1, leftAnimTime = -1; 

		public static int centerAnimTime = -1, centerAnimState = -1; 

		public int roll = 0, spriteIndex = 0; 
		public static int animTime = -1;

		public static int animRow = 0, animCol = 0;

		public static int playerSlide = 0, virusSlide = 0, panelSlide = 0; 

		public static Image[] avatarFrames;
		public static int avatarIndex = 0;
		/**
		 * Grid of curtain tiles for the screen transition, where true means the tile is drawn.
		 * revealedCount tracks how many tiles are true.
		 */
		public static boolean[][] transitionMask; 
		public static boolean transitionDone = false;
		public static int revealedCount = 0, frameCount = 0; 
		/**
		 * Toggled on every transition step. Tiles are added or removed only on steps where it is
		 * true, which halves the pace.
		 */
		public static boolean flipPhase = true;

		private int elapsedSeconds = 0; 

		/**
		 * Loads the curtain image used by initTransition and drawTransition. Those static methods
		 * read curtainImage, so an instance must be built before any transition starts.
		 */
		public SyvoZo() { 
			curtainImage = AssetManager.loadImage("cortinilla.png");
		}

		/**
		 * Starts one game in the given mode without level progression. Mode 1 builds a timed
		 * six-color board whose move budget is the greedy simulation plus a variant bonus; other
		 * modes build the versus board. The board is built before the canvas is drawn, because
		 * drawBoard reads the tiles and interface frames the build loads.
		 */
		public static void startMode(int mode) {
			gameMode = mode;
			boardSize = 0; 
			selectionLocked = false;
			moveDone = false;

			if (mode == 1) {
				colorCount = SyvoZo.typeThird;
				buildStageBoard(19, 19);
				byte extra; 
				if (variant == 0) {
					extra = 5;
					timeLimit = 80;
					// Example: with variant 0, a board the greedy simulation clears in 21 picks
					// gives 26 moves and 80 seconds.
					movesLeft = simulateMoves() + extra;
				} else {
					if (variant == 1) {
						extra = 2;
						timeLimit = 60; 
						movesLeft = simulateMoves() + extra;
					} else {
						extra = 2;
						timeLimit = 50; 
						movesLeft = simulateMoves() + extra;
					} 
				} 

				timerText = Integer.toString(timeLimit);
			} else
				buildBoard(19, 19); 

			// simulateMoves leaves virusColor at its last simulated pick, so both colors are reset
			// before play.
			playerColor = 0; virusColor = 0; 
			if (gameMode == 2) 
				board[board.length / 2][0] = 8; 
			// drawBoard reads the tile images and interface frames loaded by the build above, so
			// the canvas is created and drawn only after it.
			canvas = Image.createImage(352, 416);
			canvasGraphics = canvas.getGraphics();
			drawBoard();
			turnOwner = SyvoZo.playerMark;
		}

		/**
		 * Begins a run of levels. Each mode value enters modeTable at row mode * 4 (mode 2 starts
		 * at row 8). It resets the run score and builds the board for that row.
		 */
		public static void startLevel(byte mode) {
			level = mode * 4;
			gameMode = modeTable[level][0];
			variant = modeTable[level][1];  
			selectionLocked = false;
			moveDone = false;
			boardSize = 0; 
			runScore = 0;
			setupLevel(); 

			canvas = Image.createImage(352, 416);
			canvasGraphics = canvas.getGraphics();
			drawBoard();
			turnOwner = playerMark; 
		}

		/**
		 * Moves to the next modeTable row and rebuilds the board and canvas for its mode and
		 * variant. runScore is kept, so round points accumulate across the run.
		 */
		public static void nextLevel() {
			level++;
			gameMode = modeTable[level][0];
			variant = modeTable[level][1]; 

			boardSize = 0; 
			selectionLocked = false;
			moveDone = false;
			setupLevel();
			canvas = Image.createImage(352, 416);
			canvasGraphics = canvas.getGraphics();
			drawBoard();
			turnOwner = playerMark; 
		}

		/**
		 * Builds the next stage of the endless single-player run from stageTable at the current
		 * level, then increments level. The move budget is added to what remains rather than
		 * replacing it.
		 */
		public static void advanceStage() { 

			selectionLocked = false;
			moveDone = false;

			// Past the end of the table, the last row is reused.
			if (level >= stageTable.length) {
				colorCount = stageTable[stageTable.length - 1][0];
				boardSize = stageTable[stageTable.length - 1][1]; 
				movesLeft += stageTable[stageTable.length - 1][2]; 
			} else { 
				colorCount = stageTable[level][0];
				boardSize = stageTable[level][1]; 
				movesLeft += stageTable[level][2]; 
			} 
			int cols, rows; 

			// boardSize 0 gives 19x19 small cells; boardSize 1 gives 12x12 big cells.
			if (boardSize == 0) {
				cols = 19; rows = 19;
			} else {
				cols = 12; rows = 12;
			} 

			buildStageBoard(cols, rows);

			// The greedy simulation runs on the new board, so the budget becomes the moves it
			// needed plus the row's extra moves plus any leftover moves.
			movesLeft += simulateMoves(); 
			// Beyond the table the budget shrinks by two per full pass. With 11 rows, level 13
			// subtracts 2 and level 22 subtracts 4.
			if (level >= stageTable.length)
				movesLeft -= (level / stageTable.length) * 2; 
			playerColor = 0;
			virusColor = 0; 
			canvas = Image.createImage(352, 416);
			canvasGraphics = canvas.getGraphics();
			drawBoard();

			// Incremented last, so the row used above belongs to the level before the increment.
			level++;
		} 
		/**
		 * Clears level, score and the move budget, so the next advanceStage starts from the first
		 * stageTable row with no carried moves.
		 */
		public static void resetProgress() {
			level = 0;
			score = 0;
			movesLeft = 0; 
		} 
		/**
		 * Resets the score, the player color and both cell counts. The board and images are left
		 * as they are.
		 */
		public static void releaseResources() {

			score = 0; playerColor = 0; playerCount = 0; virusCount = 0;  
		} 

		/**
		 * Builds the board for the gameMode and variant taken from modeTable. It follows the same
		 * gameMode 1 rules as startMode, except that variants above 1 get a one-move bonus.
		 */
		private static void setupLevel() {
			if (gameMode == 1) {
				byte extra; 
				colorCount = SyvoZo.typeThird;
				buildStageBoard(19, 19);
				if (variant == 0) {
					extra = 5;
					timeLimit = 80;
					movesLeft = simulateMoves() + extra;
				} else if (variant == 1) {
					extra = 2;
					timeLimit = 60;
					movesLeft = simulateMoves() + extra;
				} else {
					extra = 1;
					timeLimit = 50;
					movesLeft = simulateMoves() + extra;
				} 
				timerText = Integer.toString(timeLimit);
			} else
				buildBoard(19, 19); 
			playerColor = 0; virusColor = 0;  
			if (gameMode == 2) 
				board[board.length / 2][0] = 8; 
		}

		public static int getMode() {
			return gameMode;
		}

		public static int getVariant() {
			return variant;
		}

		public static int getLevel() {
			return level;
		}

		/**
		 * Builds a six-color versus board. It fills every cell at random, places both start cells,
		 * marks the goal in gameMode 2, and loads the tile images and animations that drawBoard
		 * and paint need. Mid.screen.refresh is called between steps so the loading screen, driven
		 * by GameContext.loading and loadStep, can repaint.
		 */
		private static void buildBoard(int cols, int rows) {
			boardCols = cols; 
			boardRows = rows; 

			board = new int[boardCols][boardRows];
			animState = -1;

			GameContext.loading = true;
			GameContext.loadStep = 5;
			GameContext.loadSubStep = 0;
			Mid.screen.refresh();

			// Every cell gets a color from RandomUtil.range(1, 6) before the marks are placed.
			for (int col = 0; col < board.length; col++) 
				for (int row = 0; row < board[0].length; row++) {
					board[col][row] = RandomUtil.range(1, 6);
				} 
			Mid.screen.refresh();

			// The player starts in the bottom-left cell, overwriting its random color.
			playerCol = 0; playerRow = boardRows - 1;  
			board[playerCol][playerRow] = playerMark; 

			// In gameMode 2 the virus starts in the right column, one, two or three rows from the
			// bottom depending on variant. Otherwise it starts in the top-right cell.
			if (gameMode == 2) {
				virusCol = boardCols - 1; 
				if (variant == 0) {
					virusRow = boardRows - 1;
				} else
					if (variant == 1) {
						virusRow = boardRows - 2;
					} else
						virusRow = boardRows - 3;
			} else {
				virusCol = boardCols - 1; virusRow = 0; 
			}
			Mid.screen.refresh();

			board[virusCol][virusRow] = virusMark; 
			// Tile arrays are indexed by color, so seven entries cover 0..6. drawBoard indexes
			// them directly with playerColor and virusColor. A stage board leaves virusTiles
			// unallocated.
			if (hexTiles == null || virusTiles == null) {
				hexTiles = new Image[7]; 
				selectorTiles = new Image[7]; 
				playerTiles = new Image[7]; 
				virusTiles = new Image[7]; 
				for (int i = 0; i < hexTiles.length; i++) {
					hexTiles[i] = AssetManager.loadImage("HexagonoSmall" + i + ".png");
					selectorTiles[i] = AssetManager.loadImage("Selector" + i + ".png");
					playerTiles[i] = AssetManager.loadImage("HexagonoSmallPlayer" + i + ".png");
					virusTiles[i] = AssetManager.loadImage("HexagonoSmallVirus" + i + ".png");
				} 
				tileSize = 0;
			} else {
				// releaseAll nulls the entries but keeps the arrays, so a null first entry means
				// the images must be loaded again.
				if (hexTiles[0] == null || hexTiles.length < 7) { // fallback
					if (hexTiles.length < 7) {
						hexTiles = new Image[7]; 
						selectorTiles = new Image[7]; 
						playerTiles = new Image[7]; 
						virusTiles = new Image[7]; 
					} 
					for (int i = 0; i < hexTiles.length; i++) {
						hexTiles[i] = AssetManager.loadImage("HexagonoSmall" + i + ".png");
						selectorTiles[i] = AssetManager.loadImage("Selector" + i + ".png");
						playerTiles[i] = AssetManager.loadImage("HexagonoSmallPlayer" + i + ".png");
						virusTiles[i] = AssetManager.loadImage("HexagonoSmallVirus" + i + ".png");
					} 
					tileSize = 0;
				} 
			} 
			Mid.screen.refresh();

			if (gameMode == 2) 
				board[board.length / 2][0] = 8; 

			Mid.screen.refresh();

			selectorColor = AssetManager.loadImage("SelectorColor.png");

			pauseIcon = AssetManager.loadImage("iconoPausaMenu.png");

			// Animations are loaded once and kept across boards. releaseAll drops interfaceAnim,
			// avatarAnim and startAnim, so they are reloaded here the next time.
			if (interfaceAnim == null) {
				interfaceAnim = new Animation(AssetManager.instance().readResource("interface.ajo"), 0);
			} 

			if (hexAnim == null) {
				hexAnim = new Animation(AssetManager.instance().readResource("animHexagono.ajo"), 0);
			} 
			if (heartAnim == null) {
				heartAnim = new Animation(AssetManager.instance().readResource("animacionCorazonCaptureTheFlag.ajo"), 0);
			} 

			if (avatarAnim == null) {
				avatarAnim = new Animation(AssetManager.instance().readResource("avatarAnimation.ajo"), 0);
			} 
			Mid.screen.refresh();
			if (bigStartAnim == null) {
				bigStartAnim = new Animation(AssetManager.instance().readResource("animacionComienzoPartidaBig.ajo"), 0);
			} 
			Mid.screen.refresh();

			if (startAnim == null) {
				startAnim = new Animation(AssetManager.instance().readResource("animacionComienzoPartidaSmall.ajo"), 0);
			} 
			byte[] data;
			// Big boards load only the good cell animation. The small set also loads badAnim,
			// which drawTiles plays on opponent cells.
			if (boardSize == 1) {
				data = AssetManager.instance().readResource("animacionInGameGoodBig.ajo");
				goodAnim = new Animation(data, 0);
			} else {
				data = AssetManager.instance().readResource("animacionInGameGoodSmall.ajo");
				goodAnim = new Animation(data, 0);
				data = AssetManager.instance().readResource("animacionInGameBadSmall.ajo");
				badAnim = new Animation(data, 0);
			} 

			Mid.screen.refresh();
			scoreIcon = AssetManager.loadImage("iconoScore.png");

			playerProfile = AssetManager.loadImage("perfilPlayer.png");
			virusProfile = AssetManager.loadImage("perfilVirus.png");  
			gameWon = false;
			Mid.screen.refresh();

			GameContext.loading = false;
		}

		/**
		 * Builds a single-player board with colorCount colors and the player in the bottom-left
		 * cell. Tile arrays are sized to colorCount + 1, and images already loaded are reused
		 * where the new set fits. Small or big images are chosen by boardSize, the per-board
		 * animations are reloaded every time, and the HUD images are loaded only when absent.
		 */
		private static void buildStageBoard(int cols, int rows) {
			boardCols = cols; 
			boardRows = rows; 

			board = new int[boardCols][boardRows];
			animState = -1;
			// Fresh animation slots, so drawTiles never replays cells from the previous board.
			animSlots = new int[6][4];
			GameContext.loading = true;
			GameContext.loadStep = 4;
			GameContext.loadSubStep = 0;
			Mid.screen.refresh();

			// Each cell gets a color from RandomUtil.range(1, colorCount); with typeFirst that
			// means four colors.
			for (int col = 0; col < board.length; col++) 
				for (int row = 0; row < board[0].length; row++) {
					board[col][row] = RandomUtil.range(1, colorCount);
				} 
			playerCol = 0; playerRow = boardRows - 1; 
			board[playerCol][playerRow] = playerMark; 

			Image[] oldHex = null;
			Image[] oldPlayer = null;
			Image[] oldSelector = null;

			// The existing arrays are kept aside for reuse unless their length equals colorCount -
			// 1 or their images have the other board size. The new arrays hold indices
			// 0..colorCount.
			if (hexTiles != null && hexTiles.length != colorCount - 1 && tileSize == boardSize) {
				oldHex = hexTiles;
				oldPlayer = playerTiles;
				oldSelector = selectorTiles;
			} 
			hexTiles = new Image[colorCount + 1]; 
			selectorTiles = new Image[colorCount + 1]; 
			playerTiles = new Image[colorCount + 1]; 
			Mid.screen.refresh();

			if (oldHex == null) {
				for (int i = 0; i < hexTiles.length; i++) {
					if (boardSize == 0) {
						hexTiles[i] = AssetManager.loadImage("HexagonoSmall" + i + ".png");  
						playerTiles[i] = AssetManager.loadImage("HexagonoSmallPlayer" + i + ".png");
					} else {
						hexTiles[i] = AssetManager.loadImage("HexagonoBig" + i + ".png");  
						playerTiles[i] = AssetManager.loadImage("HexagonoBigPlayer" + i + ".png");
					} 
					selectorTiles[i] = AssetManager.loadImage("Selector" + i + ".png");  
				} 
			} else {
				// A null first entry means releaseAll cleared the images, so every index is
				// reloaded.
				if (oldHex[0] == null) { // fallback
					for (int i = 0; i < hexTiles.length; i++) {
						if (boardSize == 0) {
							hexTiles[i] = AssetManager.loadImage("HexagonoSmall" + i + ".png");  
							playerTiles[i] = AssetManager.loadImage("HexagonoSmallPlayer" + i + ".png");
						} else {
							hexTiles[i] = AssetManager.loadImage("HexagonoBig" + i + ".png");  
							playerTiles[i] = AssetManager.loadImage("HexagonoBigPlayer" + i + ".png");
						} 
						selectorTiles[i] = AssetManager.loadImage("Selector" + i + ".png");  
					} 
				} else if (hexTiles.length < oldHex.length) { 
					for (int i = 0; i < hexTiles.length; i++) {
						if (boardSize == 0) {
							hexTiles[i] = AssetManager.loadImage("HexagonoSmall" + i + ".png");  
							playerTiles[i] = AssetManager.loadImage("HexagonoSmallPlayer" + i + ".png");
						} else {
							hexTiles[i] = AssetManager.loadImage("HexagonoBig" + i + ".png");  
							playerTiles[i] = AssetManager.loadImage("HexagonoBigPlayer" + i + ".png");
						} 
						selectorTiles[i] = AssetManager.loadImage("Selector" + i + ".png");  
					} 
				} else { // reutiliza imágenes ya cargadas
					// Copies the old images into the lower slots and loads only the new higher
					// indices. For example, going from 5 to 7 entries loads indices 5 and 6. The
					// copied images keep the size set they were loaded with.
					for (int i = 0; i < oldHex.length; i++) {
						hexTiles[i] = oldHex[i];
						playerTiles[i] = oldPlayer[i];
						selectorTiles[i] = oldSelector[i];
					} 
					if (hexTiles.length > oldHex.length) {
						for (int i = oldHex.length; i < hexTiles.length; i++) {
							if (boardSize == 0) {
								hexTiles[i] = AssetManager.loadImage("HexagonoSmall" + i + ".png");
								playerTiles[i] = AssetManager.loadImage("HexagonoSmallPlayer" + i + ".png");
							} else {
								hexTiles[i] = AssetManager.loadImage("HexagonoBig" + i + ".png");  
								playerTiles[i] = AssetManager.loadImage("HexagonoBigPlayer" + i + ".png");
							} 
							selectorTiles[i] = AssetManager.loadImage("Selector" + i + ".png");
						} 
					} 
				} 
			} 
			tileSize = boardSize;
			Mid.screen.refresh();

			// pauseIcon and selectorColor are loaded together, so a missing pauseIcon triggers
			// loading both.
			if (pauseIcon == null) {

				pauseIcon = AssetManager.loadImage("iconoPausaMenu.png");
				selectorColor = AssetManager.loadImage("SelectorColor.png");
			} 

			if (interfaceAnim == null) {
				interfaceAnim = new Animation(AssetManager.instance().readResource("interface.ajo"), 0);

				hexAnim = new Animation(AssetManager.instance().readResource("animHexagono.ajo"), 0);

				avatarAnim = new Animation(AssetManager.instance().readResource("avatarAnimation.ajo"), 0);
			} 
			byte[] data;
			// The start and cell animations differ by board size, so they are reloaded on every
			// stage.
			if (boardSize == 1) {
				data = AssetManager.instance().readResource("animacionInGameGoodBig.ajo");
				goodAnim = new Animation(data, 0);

				data = AssetManager.instance().readResource("animacionComienzoPartidaBig.ajo");
				startAnim = new Animation(data, 0);
			} else {
				data = AssetManager.instance().readResource("animacionInGameGoodSmall.ajo");
				goodAnim = new Animation(data, 0);
				data = AssetManager.instance().readResource("animacionInGameBadSmall.ajo");
				badAnim = new Animation(data, 0);

				data = AssetManager.instance().readResource("animacionComienzoPartidaSmall.ajo");
				startAnim = new Animation(data, 0);
			} 
			Mid.screen.refresh();

			if (playerProfile == null) {
				playerProfile = AssetManager.loadImage("perfilPlayer.png");
			} 

			if (scoreIcon == null) {
				scoreIcon = AssetManager.loadImage("iconoScore.png");
			} 
			if (heartImage == null) {
				heartImage = AssetManager.loadImage("corazoncorazon.png");
			} 

			Mid.screen.refresh();

			Mid.screen.refresh();

			GameContext.loading = false;
			gameWon = false;
		} 

		/**
		 * Drops the board, tile images, canvas and the interface, avatar and start animations.
		 * The tile arrays themselves stay allocated with null entries, which the builders detect
		 * and reload. A new board must be built before drawBoard or paint run again.
		 */
		public static void releaseAll() { 
			board = null;
			GameContext.resultImage = null;

			if (hexTiles != null) {
				for (int i = 0; i < hexTiles.length; i++) {
					hexTiles[i] = null; selectorTiles[i] = null;
					playerTiles[i] = null;
					if (virusTiles != null)
						virusTiles[i] = null;  
				} 
			} 

			Animation.clearCache();
			canvasGraphics = null; canvas = null;

			interfaceAnim = null;
			uiFrames = null;
			avatarAnim = null;
			startAnim = null;

			GameContext.backdrop = null;

			avatarFrames = null;
		} 

		/**
		 * Applies a single-player pick of a color. The player's region is flooded with that
		 * color, then every connected cell of that color is absorbed into playerMark. It costs one
		 * move, ends the round at zero moves or a full board, adds one point per gained cell and
		 * redraws the canvas. Picking the current color changes nothing and costs no move.
		 */
		public static void fillMove(int color) {
			ready = false;
			int prevFilled = 0; 

			// Owned cells before the move, used to score the gain.
			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					if (board[c][r] == playerMark)
						prevFilled++;
				} 
			} 

			if (color != playerColor) {
				fillColor = color;
				// First pass: oldColor holds playerMark here, so the player's region is repainted
				// with the chosen color.
				floodFill(playerCol, playerRow);
				oldColor = fillColor;
				fillColor = playerMark;
				// Second pass: the region now has the chosen color, so flooding it back to
				// playerMark also takes in every adjacent cell of that color. Example: a 12-cell
				// region touching 5 cells of that color ends with 17 player cells.
				floodFill(playerCol, playerRow);
				fillColor = oldColor;
				playerColor = oldColor;
				// The start cell is now playerMark, so oldColor is left ready for the next first
				// pass.
				oldColor = board[playerCol][playerRow];

				movesLeft--; 

				// A loss sets a 2000 ms timer before the result shows. The full-board check below
				// runs afterwards and can still turn the last move into a win.
				if (movesLeft == 0) {
					GameContext.state = 3;
					GameContext.timer = 2000L;
					gameWon = false;
				} 
				int filled = 0; 

				for (int c = 0; c < board.length; c++) {
					for (int r = 0; r < board[0].length; r++) {
						if (board[c][r] == playerMark)
							filled++;
					} 
				} 

				if (filled == boardCols * boardRows) {
					GameContext.state = 3;GameContext.timer = 0L;
					gameWon = true;
				} 

				// Example: 30 owned cells before and 42 after adds 12 points.
				if ((filled - prevFilled) > 0)
					score += filled - prevFilled;
			} 

			drawBoard(); ready = true; moveDone = true;
		} 

		/**
		 * Maps a screen y to a board row. If the cell at cursorCol and that row holds a
		 * color from 1 to 6, it plays it through fillMove; anything else switches
		 * GameContext.subState to 5. It acts only in GameContext.state 2.
		 */
		public static void pickColumn(int y) {
			if (GameContext.state == 2) {
				int rowHeight  = hexTiles[0].getHeight();

				// Subtracts the top frame height and a third of a tile, then divides by the tile
				// height. Integer division truncates toward zero.
				cursorRow = (y - (uiFrames[0].getHeight() + rowHeight / 3)) / rowHeight;
				int elementColor = 0; 
				// Only the upper bounds are tested. A marked cell (0, 8 or 9) is rejected by the
				// color test below.
				if (cursorCol < board.length && cursorRow < board[0].length)
					elementColor = board[cursorCol][cursorRow];
				else
					elementColor = 0; 

				if ((elementColor > 0) && (elementColor < 7)) {
					GameContext.selectedColor = elementColor;
					fillMove(elementColor);
				} else
					GameContext.subState = 5;
			} 
		} 

		/**
		 * Plays one pick for whichever side currentMark names, for two players sharing the device.
		 * The chosen color must differ from both sides' colors. After an accepted pick it flips
		 * currentMark, picks an avatar frame for the next side, and switches to state 8 so
		 * drawAvatarResult can show it.
		 */
		public static void alternateMove(int color) {
			ready = false;
			int prevFilled = 0; 

			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					if (board[c][r] == currentMark)
						prevFilled++;
				} 
			} 

			if ((color != playerColor) && (color != virusColor)) {
				int nextMark; 

				// The player's second pass absorbs into playerMark; the virus branch absorbs into
				// virusMark.
				if (currentMark == playerMark) {
					fillColor = color;
					floodFill(playerCol, playerRow);
					oldColor = fillColor;
					fillColor = playerMark;
					floodFill(playerCol, playerRow);
					fillColor = oldColor;
					playerColor = oldColor;
					nextMark = virusMark;
				} else {
					fillColor = color;
					floodFill(virusCol, virusRow);
					oldColor = fillColor;
					fillColor = virusMark;
					floodFill(virusCol, virusRow);
					fillColor = oldColor;
					virusColor = oldColor;
					nextMark = playerMark;
				} 

				// oldColor becomes the mark of the side moving next, so that side's first pass
				// repaints its own region.
				oldColor = nextMark; 
				// Each half-turn spends one move from the shared budget.
				movesLeft--; 

				if (movesLeft == 0) {
					GameContext.state = 3;GameContext.timer = 2000L;
					gameWon = false;
				} 
				int filled = 0; 

				for (int c = 0; c < board.length; c++) {
					for (int r = 0; r < board[0].length; r++) {
						if (board[c][r] == currentMark)
							filled++;
					} 
				} 

				if (filled == boardCols * boardRows) {
					GameContext.state = 3;GameContext.timer = 0L;
					gameWon = true;
				} 

				// The score counts the gain of whichever side just moved.
				if ((filled - prevFilled) > 0)
					score += filled - prevFilled;
				drawBoard(); 
				currentMark = currentMark == playerMark ? virusMark : playerMark; 
				GameContext.state = 8;
				int lo, hi;
				// Avatar frames 4..7 are drawn from when the player moves next, and 0..3 when the
				// virus does.
				if (currentMark == playerMark) {
					lo = 4; hi = 7; 
				} else {
					lo = 0; hi = 3; 
				} 
				avatarIndex = RandomUtil.range(lo, hi);

				updateScores(); 
				GameContext.timer = 0L;
			} 
			ready = true;
		} 

		/**
		 * Applies the player's pick against the computer; the pick is rejected if it matches
		 * either side's color. An accepted pick floods from the player's start, leaves oldColor at
		 * virusMark for the opponent's first pass, and sets turnOwner to virusMark. The score
		 * grows by the weighted gain, and the canvas is always redrawn.
		 */
		public static void playerMove(int color) {
			ready = false;
			int prevFilled = 0; 

			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					if (board[c][r] == playerMark)
						prevFilled++;
				} 
			} 

			if ((color != virusColor) && (color != playerColor)) {
				fillColor = color;
				// In gameMode 2 the goal cell takes the chosen color first, so the flood can reach
				// and absorb it. checkEnd then tests whether it became playerMark.
				if (gameMode == 2)
					board[board.length / 2][0] = fillColor;
				floodFill(playerCol, playerRow);
				oldColor = fillColor;
				fillColor = playerMark;
				floodFill(playerCol, playerRow);
				fillColor = oldColor;
				playerColor = oldColor;
				oldColor = virusMark;
				if (gameMode == 2) {
					checkEnd(playerMark);
					updateScores();
				} 

				turnOwner = virusMark;
			} 

			int filled = 0; 

			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					if (board[c][r] == playerMark)
						filled++;
				} 
			} 

			// Example: picking color 2 (weight 10) and gaining 5 cells adds 50. A rejected pick
			// gains no cells and scores nothing.
			if ((filled - prevFilled) > 0)
				score += scoreWeights[playerColor] * (filled - prevFilled);
			drawBoard(); ready = true; moveDone = true;
		} 

		/**
		 * Computer opponent that tries random colors until its territory grows beyond virusCount
		 * or every color has been used. Each attempt is applied directly to the board, so an
		 * attempt that does not grow the territory still changes the virus color. It leaves
		 * oldColor at playerMark, returns the turn to the player and refreshes the counts.
		 */
		public static void randomVirusMove() {
			// Marks colors already tried or held by either side. Index 0 is the player's mark and
			// never a candidate.
			boolean usedColor[] = new boolean[hexTiles.length];
			usedColor[0] = true;
			int attempts = 0; 
			boolean done = false; 
			for (int i = 1; i < usedColor.length; i++)
				usedColor[i] = false;
			usedColor[playerColor] = true;
			usedColor[virusColor] = true;

			while (!done) {
				// fillColor is virusMark after a previous pass, which forces a fresh draw. On the
				// twentieth draw the highest unused index is taken instead.
				while ((fillColor == virusMark) || (usedColor[fillColor])) {
					fillColor = RandomUtil.range(1, 5);
					if (++attempts == 20) {
						for (int i = 1; i < usedColor.length; i++) {
							if (!usedColor[i])
								fillColor = i;
						} 
					} 
				} 

				if (gameMode == 2)
					board[board.length / 2][0] = fillColor;
				usedColor[fillColor] = true;
				floodFill(virusCol, virusRow);
				oldColor = fillColor;
				fillColor = virusMark;
				floodFill(virusCol, virusRow);
				virusColor = oldColor;
				oldColor = virusMark;
				if (gameMode == 2)
					checkEnd(virusMark);
				int filled = 0; 

				for (int c = 0; c < board.length; c++) {
					for (int r = 0; r < board[0].length; r++) {
						if (board[c][r] == virusMark)
							filled++;
					} 
				} 

				// virusCount holds the count from the last updateScores, so any growth ends the
				// search.
				done = filled > virusCount;

				if (!done) {
					done = true;

					// Without growth, the search continues only while some color is still untried.
					for (int i = 1; i < usedColor.length; i++) {
						if (!usedColor[i])
							done = false;
					} 
				} 
			} 

			// oldColor is set to playerMark so the player's next first pass repaints the player's
			// region.
			fillColor = oldColor; oldColor = playerMark;
			drawBoard();
			turnOwner = playerMark;
			updateScores();
		} 

		/**
		 * Computer opponent that tries every allowed color and plays the one that helps most. In
		 * gameMode 2 that is the color whose flood reached furthest toward the top-left, as
		 * recorded in pathPoints; otherwise it is the color giving the most virus cells. Colors
		 * held by either side are skipped. The board is restored from a copy after each trial,
		 * then the chosen color is applied for real.
		 */
		public static void greedyVirusMove() {
			int[][] backup = new int[boardCols][boardRows];

			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					backup[c][r] = board[c][r];
				} 
			} 

			int[] scores = new int[hexTiles.length];

			// Each candidate's path record starts at the virus cell, so a color that reaches
			// nothing keeps the virus position.
			if (gameMode == 2) {
				pathPoints = new int[hexTiles.length][2];

				for (int i = 1; i < pathPoints.length; i++) {
					pathPoints[i][0] = virusCol;
					pathPoints[i][1] = virusRow;
				} 
			} 

			int bestColor = 0;
			int highScore = 0; 
			int savedVirus = virusColor; 

			for (int i = 1; i < scores.length; i++) {
				fillColor = i;
				if (gameMode == 2)
					candidateIndex = i; 

				if ((fillColor != playerColor) && (fillColor != savedVirus)) {
					if (gameMode == 2)
						board[board.length / 2][0] = fillColor;
					floodFill(virusCol, virusRow);
					oldColor = fillColor;
					fillColor = virusMark;
					floodFill(virusCol, virusRow);
					virusColor = oldColor;
					oldColor = virusMark;

					int filled = 0; 

					for (int c = 0; c < board.length; c++) {
						for (int r = 0; r < board[0].length; r++) {
							if (board[c][r] == virusMark)
								filled++;
						} 
					} 

					// scores is indexed by color, since virusColor was just set to the color being
					// tried.
					scores[virusColor] = filled;
				} 

				// The board is restored after every candidate, whether or not it was tried, so
				// each trial starts from the same board.
				for (int c = 0; c < board.length; c++) {
					for (int r = 0; r < board[0].length; r++) {
						board[c][r] = backup[c][r];
					} 
				} 
			} 

			// Chooses the candidate whose recorded column plus row is smallest. Starting from 99,
			// the first candidate always qualifies. highScore is set to 1 only to mark that a
			// choice exists.
			if (gameMode == 2) {
				int bestCol = 99;
				int bestRow = 99; 

				for (int i = 1; i < pathPoints.length; i++) {
					if (((pathPoints[i][0] - (board.length / 2)) < bestRow) ||
							(pathPoints[i][1] < bestCol)) {
						if (bestCol < 0) {
							bestCol = bestCol * -1;
						}
						if ((pathPoints[i][0] + pathPoints[i][1]) <
								(bestRow + bestCol)) {
							bestRow = pathPoints[i][0];
							bestCol = pathPoints[i][1];
							bestColor = i;
							highScore = 1;
						}
					}
				} 
			} else {
				// Example: trial scores {0, 14, 0, 22, 9, 0, 0} pick color 3. Ties keep the lower
				// color.
				for (int i = 0; i < scores.length; i++) {
					if (scores[i] > highScore) {
						highScore = scores[i];
						bestColor = i;
					} 
				} 
			} 

			// highScore stays 0 only if no candidate was tried, and then the board is left
			// unchanged.
			if (highScore != 0) {
				if (gameMode == 2)
					board[board.length / 2][0] = bestColor;
				fillColor = bestColor;
				floodFill(virusCol, virusRow);
				oldColor = bestColor;
				fillColor = virusMark;
				floodFill(virusCol, virusRow);
				fillColor = oldColor;
				virusColor = bestColor;
				oldColor = playerMark;
				if (gameMode == 2)
					checkEnd(virusMark);
			} 

			// Leaves oldColor at playerMark for the player's next first pass.
			fillColor = oldColor; oldColor = playerMark;
			drawBoard();
			turnOwner = playerMark;
			updateScores();
		} 

		/**
		 * Computer opponent that scores each allowed color by the virus cells it would own plus
		 * the player cells left after flooding the same color from the player's corner. It plays
		 * the best or runner-up of those scores. It falls back to the largest pure gain when the
		 * choice would not grow the virus. Every trial is undone from a copy of the board.
		 */
		public static void smartVirusMove() {
			// Virus cells before the move. A pick whose gain equals this count would not grow the
			// territory.
			int virusBefore = 0; 
			int[][] backup = new int[boardCols][boardRows];

			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					backup[c][r] = board[c][r]; 
					if (board[c][r] == virusMark)
						virusBefore++;
				} 
			} 

			int[] virusGain = new int[hexTiles.length]; 
			int[] playerLoss = new int[hexTiles.length]; 

			int savedVirus = virusColor; 

			for (int color = 1; color < virusGain.length; color++) {
				fillColor = color; 
				if ((fillColor != playerColor) && (fillColor != savedVirus)) {
					if (gameMode == 2)
						board[board.length / 2][0] = fillColor;
					floodFill(virusCol, virusRow);
					oldColor = fillColor;
					fillColor = virusMark;
					floodFill(virusCol, virusRow);
					virusColor = oldColor;
					oldColor = virusMark;

					int gained = 0; 

					for (int c = 0; c < board.length; c++) {
						for (int r = 0; r < board[0].length; r++) {
							if (board[c][r] == virusMark)
								gained++;
						} 
					} 

					virusGain[virusColor] = gained;
				} 

				for (int c = 0; c < board.length; c++) {
					for (int r = 0; r < board[0].length; r++) {
						board[c][r] = backup[c][r];
					} 
				} 
			} 

			// Tries each color on the player's side: flood from the player's start, absorb into
			// playerMark and count player cells, stored by color. The trials overwrite virusColor,
			// so the final block sets it again. The virus trials left oldColor at virusMark, so it
			// is set to playerMark for the first pass to repaint the player's region.
			oldColor = playerMark;
			for (int color = 1; color < playerLoss.length; color++) {
				fillColor = color; 
				if ((fillColor != playerColor) && (fillColor != savedVirus)) {
					if (gameMode == 2)
						board[board.length / 2][0] = fillColor;
					floodFill(playerCol, playerRow);
					oldColor = fillColor;
					fillColor = playerMark;
					floodFill(playerCol, playerRow);
					virusColor = oldColor;
					oldColor = playerMark;
					if (gameMode == 2)
						checkEnd(virusMark);

					int lost = 0; 

					for (int c = 0; c < board.length; c++) {
						for (int r = 0; r < board[0].length; r++) {
							if (board[c][r] == playerMark)
								lost++;
						} 
					} 

					playerLoss[virusColor] = lost;
				} 

				for (int c = 0; c < board.length; c++) {
					for (int r = 0; r < board[0].length; r++) {
						board[c][r] = backup[c][r];
					} 
				} 
			} 

			// Keeps the two best combined values. Ties keep the earlier color.
			int[] topColors = {0, 0};
			int[] topValues = {0, 0}; 
			int bestChoice = 0; 
			int highScore = 0; 

			for (int i = 0; i < virusGain.length; i++) {
				if ((virusGain[i] + playerLoss[i]) > topValues[0]) {
					topColors[1] = topColors[0];
					topValues[1] = topValues[0];
					topColors[0] = i;
					topValues[0] = virusGain[i] + playerLoss[i];
				} else {
					if ((virusGain[i] + playerLoss[i]) > topValues[1]) {
						topColors[1] = i;
						topValues[1] = virusGain[i] + playerLoss[i];
					} 
				} 
			} 

			// Keeps a leader that is ahead by more than 3. Otherwise it takes the runner-up when
			// the leader's player count is below the runner-up's virus gain and the runner-up's
			// player count is not zero. Example: color 3 with gain 35 and player count 30 (total
			// 65) leads color 2 with gain 40 and player count 22 (total 62). Since 65 is only 3
			// ahead, 30 < 40 and 22 is not zero, color 2 is played with a value of 62.
			if ((topValues[0] - topValues[1]) > 3)
				bestChoice = 0;
			else
				if ((playerLoss[topColors[0]] < virusGain[topColors[1]]) &&
						(playerLoss[topColors[1]] != 0))
					bestChoice = 1;
				else
					bestChoice = 0;
			highScore = topValues[bestChoice]; 
			bestChoice = topColors[bestChoice];

			if (highScore < virusGain[bestChoice]) { 
				highScore = 0;

				for (int i = 0; i < virusGain.length; i++) {
					if (virusGain[i] > highScore) {
						highScore = virusGain[i];
						bestChoice = i;
					} 
				} 
			} 

			// If the pick would leave the virus count unchanged, the color with the largest gain
			// is used instead.
			if (virusGain[bestChoice] == virusBefore) {
				highScore = 0;

				for (int i = 0; i < virusGain.length; i++) {
					if (virusGain[i] > highScore) {
						highScore = virusGain[i];
						bestChoice = i;
					} 
				} 
			} 

			if (highScore != 0) {
				if (gameMode == 2)
					board[board.length / 2][0] = bestChoice;
				fillColor = bestChoice;
				// The trials left oldColor at playerMark, so it is set to virusMark here for the
				// first pass to repaint the virus region.
				oldColor = virusMark;
				floodFill(virusCol, virusRow);
				oldColor = bestChoice;
				fillColor = virusMark;
				floodFill(virusCol, virusRow);
				fillColor = oldColor;
				virusColor = bestChoice;
				oldColor = playerMark;
				if (gameMode == 2)
					checkEnd(virusMark);
			} 

			// Leaves oldColor at playerMark for the player's turn.
			fillColor = oldColor; oldColor = playerMark;
			drawBoard();
			turnOwner = playerMark;
			updateScores();
		} 

		/**
		 * Estimates how many picks the player's corner needs to cover the whole board by playing
		 * greedily on the real board and undoing everything at the end. Each step tries every
		 * color except the one picked last and keeps the one giving the largest region. The region
		 * is marked with virusMark so isBoardFull can detect completion. It returns the step count
		 * and overwrites virusColor, fillColor and oldColor on the way.
		 */
		private static int simulateMoves() {
			int totalMoves = 0; 
			int[][] backup = new int[boardCols][boardRows];

			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					backup[c][r] = board[c][r];
				} 
			} 

			// Each step absorbs every neighbor of the chosen color, and that color is then
			// excluded, so the region grows on every step and the loop ends.
			while (!isBoardFull()) {
				totalMoves++;
				int[][] backup2 = new int[boardCols][boardRows];

				for (int c = 0; c < board.length; c++) {
					for (int r = 0; r < board[0].length; r++) {
						backup2[c][r] = board[c][r];
					} 
				} 

				int[] scores = new int[hexTiles.length];

				int bestColor = 0;
				int highScore = 0; 

				int savedVirus = virusColor; 

				for (int i = 1; i < scores.length; i++) {
					fillColor = i;
					if (gameMode == 2)
						candidateIndex = i; 

					// Only the color picked in the last step is skipped, since the simulation has
					// no opponent.
					if (fillColor != savedVirus) {
						if (gameMode == 2)
							board[board.length / 2][0] = fillColor;
						// Flooded from the player's start but absorbed into virusMark, so the
						// counts below read virus cells.
						floodFill(playerCol, playerRow);
						oldColor = fillColor;
						fillColor = virusMark;
						floodFill(playerCol, playerRow);
						virusColor = oldColor;
						oldColor = virusMark;

						int filled = 0; 

						for (int c = 0; c < board.length; c++) {
							for (int r = 0; r < board[0].length; r++) {
								if (board[c][r] == virusMark)
									filled++;
							} 
						} 

						scores[virusColor] = filled;
					} 

					for (int c = 0; c < board.length; c++) {
						for (int r = 0; r < board[0].length; r++) {
							board[c][r] = backup2[c][r];
						} 
					} 
				} 

				// The gameMode 2 choice uses the same path rule as greedyVirusMove.
				if (gameMode == 2) {
					int bestCol = 99;
					int bestRow = 99; 

					for (int i = 1; i < pathPoints.length; i++) {
						if (((pathPoints[i][0] - (board.length / 2)) < bestRow) ||
								(pathPoints[i][1] < bestCol)) {
							if (bestCol < 0) {
								bestCol = bestCol * -1;
							}
							if ((pathPoints[i][0] + pathPoints[i][1]) <
									(bestRow + bestCol)) {
								bestRow = pathPoints[i][0];
								bestCol = pathPoints[i][1];
								bestColor = i;
								highScore = 1;
							}
						}
					} 
				} else {
					for (int i = 0; i < scores.length; i++) {
						if (scores[i] > highScore) {
							highScore = scores[i];
							bestColor = i;
						} 
					} 
				} 

				if (highScore != 0) {
					if (gameMode == 2)
						board[board.length / 2][0] = bestColor;
					fillColor = bestColor;
					floodFill(playerCol, playerRow);
					oldColor = bestColor;
					fillColor = virusMark;
					floodFill(playerCol, playerRow);
					fillColor = oldColor;
					virusColor = bestColor;
					oldColor = virusMark;
				} 
				fillColor = oldColor; oldColor = virusMark;
			} 

			// Undoes every simulated step so play starts on the generated board.
			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					board[c][r] = backup[c][r];
				} 
			} 
			return totalMoves;
		} 

		/**
		 * Ends a gameMode 2 round when the goal cell now holds mark, as a win only for
		 * playerMark. Otherwise it restores the goal value 8, which the mover overwrote with its
		 * color before flooding.
		 */
		private static void checkEnd(int mark) {
			if (board[board.length / 2][0] == mark) {
				GameContext.state = 3;GameContext.timer = 0L;
				if (mark == playerMark) {
					gameWon = true;
				} else
					gameWon = false;
			} else {
				board[board.length / 2][0] = 8;
			} 
		} 

		/**
		 * Recounts both territories into playerCount and virusCount. In gameMode 0, a board fully
		 * split between the two sides ends the round after 1500 ms; it is a win only if the player
		 * holds strictly more cells, so a tie is a loss.
		 */
		private static void updateScores() {
			playerCount = 0; virusCount = 0; 
			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					if (board[c][r] == playerMark)
						playerCount++;
					else
						if (board[c][r] == virusMark)
							virusCount++;
				} 
			} 

			if ((playerCount + virusCount) == (boardRows * boardCols) &&
					(gameMode == 0)) {
				GameContext.state = 3;
				GameContext.timer = 1500L;
				gameWon = playerCount > virusCount;
			} 
		} 

		/**
		 * Returns true when every cell is virusMark, and also leaves that count in virusCount.
		 */
		private static boolean isBoardFull() {
			virusCount = 0;
			for (int c = 0; c < board.length; c++) {
				for (int r = 0; r < board[0].length; r++) {
					if (board[c][r] == virusMark)
						virusCount++;
				} 
			} 
			if (virusCount == boardRows * boardCols) {
				return true;
			} else {
				return false;
			} 
		} 

		/**
		 * Recursive fill that writes fillColor at (col, row) and visits every neighbor equal to
		 * oldColor. Neighbors follow the column-offset hex layout that drawBoard uses, where odd
		 * columns sit half a cell lower. So odd columns also reach the two cells diagonally below,
		 * and even columns the two diagonally above. Recursion depth grows with the region size,
		 * up to a whole 19x19 board.
		 */
		private static void floodFill(int col, int row) {
			// The start cell is written even when it does not equal oldColor, which is how each
			// move's first pass enters its own region.
			board[col][row] = fillColor; 

			// lógica solo relevante en modo 2
			if (gameMode == 2 && (turnOwner == virusMark) &&
			(col <= pathPoints[candidateIndex][0]) && (row <= pathPoints[candidateIndex][1])) { 
				// The record is replaced only when the reached cell is in a column no further
				// right and a row no lower than the stored one.
				pathPoints[candidateIndex][0] = col;
				pathPoints[candidateIndex][1] = row;
			} 

			// izquierda
			if (col - 1 >= 0 && col - 1 < boardCols && row >= 0 &&
					row < boardRows && board[col - 1][row] == oldColor) {
				floodFill(col - 1, row); 
			} 
			// derecha
			if (col + 1 >= 0 && col + 1 < boardCols && row >= 0 &&
					row < boardRows && board[col + 1][row] == oldColor) {
				floodFill(col + 1, row); 
			} 
			// arriba
			if (col >= 0 && col < boardCols && row - 1 >= 0 &&
					row - 1 < boardRows && board[col][row - 1]
							== oldColor) {
				floodFill(col, row - 1); 
			} 
			// abajo
			if (col >= 0 && col < boardCols && row + 1 >= 0 &&
					row + 1 < boardRows && board[col][row + 1]
							== oldColor) {
				floodFill(col, row + 1); 
			} 

			// diagonal inferior izquierda (columna impar)
			if (col - 1 >= 0 && col - 1 < boardCols && row + 1 >= 0 &&
					row + 1 < boardRows && board[col - 1][row + 1]
							== oldColor && (col % 2 != 0)) {
				floodFill(col - 1, row + 1); 
			} 
			// diagonal inferior derecha (columna impar)
			if (col + 1 >= 0 && col + 1 < boardCols && row + 1 >= 0 &&
					row + 1 < boardRows && board[col + 1][row + 1]
							== oldColor && (col % 2 != 0)) {
				floodFill(col + 1, row + 1); 
			} 
			// diagonal superior izquierda (columna par)
			if (col - 1 >= 0 && col - 1 < boardCols && row - 1 >= 0 &&
					row - 1 < boardRows && board[col - 1][row - 1]
							== oldColor && (col % 2 == 0)) {
				floodFill(col - 1, row - 1); 
			} 
			// diagonal superior derecha (columna par)
			if (col + 1 >= 0 && col + 1 < boardCols && row - 1 >= 0 &&
					row - 1 < boardRows && board[col + 1][row - 1]
							== oldColor && (col % 2 == 0)) {
				floodFill(col + 1, row - 1); 
			} 
		}

		/**
		 * Highest selectable color, one less than the tile array length. paint's color cycling
		 * wraps at this value.
		 */
		public static int getMaxColor() {
			return hexTiles.length - 1;
		} 

		public static int getVirusColor() {
			return virusColor;
		} 
		/**
		 * Color count for the board being built. Stage boards draw cells from 1..colorCount and
		 * size their tile arrays to colorCount + 1.
		 */
		public static int colorCount; 

		public static int getPlayerColor() {
			return playerColor;
		} 

		/**
		 * Repaints the off-screen canvas: fills it blue, lays the twelve interface frames around
		 * the play area, then draws every cell. It must follow any board change, since paint only
		 * copies the canvas. Anchor 20 is Graphics.TOP | Graphics.LEFT.
		 */
		public static void drawBoard() { 
			canvasGraphics.setColor(0x0000FF);
			canvasGraphics.fillRect(0, 0, 352, 416);

			// Stored for paint, pickColumn, drawFrame and the animation helpers, which read
			// uiFrames without loading it.
			uiFrames = interfaceAnim.frames;

			canvasGraphics.drawImage(uiFrames[0], 0, 0, 20);
			canvasGraphics.drawImage(uiFrames[1], uiFrames[0].getWidth(), 0, 20);
			canvasGraphics.drawImage(uiFrames[2], 0, uiFrames[0].getHeight(), 20);
			canvasGraphics.drawImage(uiFrames[3], 0, uiFrames[0].getHeight() + uiFrames[2].getHeight(), 20);

			canvasGraphics.drawImage(uiFrames[4], 352 - uiFrames[4].getWidth(), uiFrames[0].getHeight(), 20); 
			canvasGraphics.drawImage(uiFrames[5], 352 - uiFrames[4].getWidth(), uiFrames[0].getHeight() + uiFrames[4].getHeight(), 20);

			canvasGraphics.drawImage(uiFrames[6], uiFrames[2].getWidth(), uiFrames[0].getHeight(), 20);
			canvasGraphics.drawImage(uiFrames[7], uiFrames[2].getWidth(), uiFrames[0].getHeight() + uiFrames[6].getHeight(), 20);

			canvasGraphics.drawImage(uiFrames[8], uiFrames[2].getWidth() + uiFrames[6].getWidth(), uiFrames[0].getHeight(), 20); 
			canvasGraphics.drawImage(uiFrames[9], uiFrames[2].getWidth() + uiFrames[6].getWidth(), uiFrames[0].getHeight() + uiFrames[6].getHeight(), 20);

			canvasGraphics.drawImage(uiFrames[10], 0, 416 - uiFrames[10].getHeight(), 20);
			canvasGraphics.drawImage(uiFrames[11], uiFrames[10].getWidth(), 416 - uiFrames[10].getHeight(), 20); 

			// Hex columns overlap by a quarter tile, so the column step is three quarters of the
			// width; a 24-pixel tile gives 18-pixel columns.
			int cellW = hexTiles[0].getWidth() - hexTiles[0].getWidth() / 4;
			int cellH = hexTiles[0].getHeight();
			int halfH = cellH / 2; 

			// Big boards are shifted right by a quarter column.
			int baseX;
			if (boardSize == 0)
				baseX = uiFrames[2].getWidth();
			else
				baseX = uiFrames[2].getWidth() + cellW / 4;
			int baseY = uiFrames[0].getHeight() + cellH / 3; 

			// The outer index is the column and sets x. Odd columns are drawn
			// half a cell lower to match floodFill's neighbors.
			for (int col = 0; col < board.length; col++) {
				for (int row = 0; row < board[0].length; row++) {
					int cell = board[col][row];
					if (col % 2 == 0) {
						if (col != 0) {
							if (cell == playerMark) {
								canvasGraphics.drawImage(playerTiles[playerColor], col * cellW + baseX, row * cellH + baseY, 20);
							} else if (cell == virusMark) {
								canvasGraphics.drawImage(virusTiles[virusColor], col * cellW + baseX, row * cellH + baseY, 20);
							} else if (cell == 8) {
								canvasGraphics.drawImage(virusTiles[2], col * cellW + baseX, row * cellH + baseY, 20);
							} else
								canvasGraphics.drawImage(hexTiles[cell], col * cellW + baseX, row * cellH + baseY, 20);
						} else if (cell == playerMark) {
							canvasGraphics.drawImage(playerTiles[playerColor], col * cellW + baseX, row * cellH + baseY, 20);
						} else if (cell == virusMark) {
							canvasGraphics.drawImage(virusTiles[virusColor], col * cellW + baseX, row * cellH + baseY, 20);
						} else if (cell == 8) {
							canvasGraphics.drawImage(hexTiles[1], col * cellW + baseX, row * cellH + baseY, 20);
						} else
							canvasGraphics.drawImage(hexTiles[cell], col * cellW + baseX, row * cellH + baseY, 20);
					} else {
						// columnas impares desplazadas media celda hacia abajo
						if (col == 0) {
							if (cell == playerMark)
								canvasGraphics.drawImage(playerTiles[playerColor], col * cellW + baseX, row * cellH + halfH + baseY, 20);
							if (cell == virusMark)
								canvasGraphics.drawImage(virusTiles[virusColor], col * cellW + baseX, row * cellH + halfH + baseY, 20);
							else
								canvasGraphics.drawImage(hexTiles[cell], col * cellW + baseX, row * cellH + halfH + baseY, 20);
						} else if (cell == playerMark) {
							canvasGraphics.drawImage(playerTiles[playerColor], col * cellW + baseX, row * cellH + halfH + baseY, 20);
						} else if (cell == virusMark) {
							canvasGraphics.drawImage(virusTiles[virusColor], col * cellW + baseX, row * cellH + halfH + baseY, 20);
						} else if (cell == 8) {
							canvasGraphics.drawImage(hexTiles[1], col * cellW + baseX, row * cellH + halfH + baseY, 20);
						} else
							canvasGraphics.drawImage(hexTiles[cell], col * cellW + baseX, row * cellH + halfH + baseY, 20);
					} 
				} 
			} 
		} 

		/**
		 * Draws the interface frames without cells into the canvas, then lays a band of pixels
		 * across the middle edged by two black lines. uiFrames must already have been set by
		 * drawBoard.
		 */
		public static void drawFrame() { 
			canvasGraphics.setColor(0x0000FF);
			canvasGraphics.fillRect(0, 0, 352, 416);

			canvasGraphics.drawImage(uiFrames[0], 0, 0, 20);
			canvasGraphics.drawImage(uiFrames[1], uiFrames[0].getWidth(), 0, 20);
			canvasGraphics.drawImage(uiFrames[2], 0, uiFrames[0].getHeight(), 20);
			canvasGraphics.drawImage(uiFrames[3], 0, uiFrames[0].getHeight() + uiFrames[2].getHeight(), 20);

			canvasGraphics.drawImage(uiFrames[4], 352 - uiFrames[4].getWidth(), uiFrames[0].getHeight(), 20); 
			canvasGraphics.drawImage(uiFrames[5], 352 - uiFrames[4].getWidth(), uiFrames[0].getHeight() + uiFrames[4].getHeight(), 20);

			canvasGraphics.drawImage(uiFrames[6], uiFrames[2].getWidth(), uiFrames[0].getHeight(), 20);
			canvasGraphics.drawImage(uiFrames[7], uiFrames[2].getWidth(), uiFrames[0].getHeight() + uiFrames[6].getHeight(), 20);

			canvasGraphics.drawImage(uiFrames[8], uiFrames[2].getWidth() + uiFrames[6].getWidth(), uiFrames[0].getHeight(), 20); 
			canvasGraphics.drawImage(uiFrames[9], uiFrames[2].getWidth() + uiFrames[6].getWidth(), uiFrames[0].getHeight() + uiFrames[6].getHeight(), 20);
			canvasGraphics.drawImage(uiFrames[10], 0, 416 - uiFrames[10].getHeight(), 20);
			canvasGraphics.drawImage(uiFrames[11], uiFrames[10].getWidth(), 416 - uiFrames[10].getHeight(), 20); 

			if (pixelBuffer == null) {
				pixelBuffer = new int[352 * 52];

				for (int i = 0; i < pixelBuffer.length; i++) {
					pixelBuffer[i] = 0x7FC21E44; 
				} 
			} 

			// processAlpha is true, so the buffer's alpha channel is applied when the band is
			// drawn over the frames.
			canvasGraphics.drawRGB(pixelBuffer, 0, 52, 0, 138, 352, 141, true);

			canvasGraphics.setColor(0, 0, 0);
			canvasGraphics.fillRoundRect(0, 138, 352, 2, 5, 5);
			canvasGraphics.fillRoundRect(0, 279, 352, 2, 5, 5); 
		} 

		/**
		 * Draws one frame. It copies the canvas and, outside state 7, adds the cell animations,
		 * the start and goal animations, the color selector with its arrows, the mode's HUD and
		 * the center hex. It then overlays a banner for the level intro (state 4 or 1 with
		 * subState 5), the result (state 3) or a loss (state 5), and the avatar panel in state 8.
		 * In the timed HUD it also advances the countdown, which can end the round.
		 */
		public final void paint(Graphics g) {
			TextFont tf = GameContext.textFont;
			g.drawImage(canvas, 0, 0, 20);
			// State 7 shows only the canvas and the overlays below.
			if (GameContext.state != 7) {
				drawTiles(g);

				drawStartAnim(g);

				if (gameMode == 2)
					drawHeartAnim(g);

				// originX centers the wider highlight image over a selector tile.
				int originX = (selectorColor.getWidth() - selectorTiles[0].getWidth()) / 2;
				int tileW = selectorTiles[0].getWidth();

				// Centers selectorTiles.length + 1 tile widths on x = 176. With 7 tiles of 30
				// pixels, baseX is 56 and tile i sits at 56 + 30 i.
				int baseX = 176 - ((selectorTiles.length + 1) * tileW) / 2;
				int baseY = uiFrames[0].getHeight() / 2; 

				g.drawImage(pauseIcon, 352 - pauseIcon.getWidth(), 416 - pauseIcon.getHeight(), 20);
				// Index 0 is the player's mark, so the selector starts at color 1.
				for (int i = 1; i < selectorTiles.length; i++)
					g.drawImage(selectorTiles[i], i * tileW + baseX, baseY, 20);
				int colorIdx = GameContext.selectedColor;
				// The highlight and the selected tile are drawn again on top of the row, so the
				// current color stands out.
				g.drawImage(selectorColor, colorIdx * tileW - originX + baseX, baseY + 1, 20);
				g.drawImage(selectorTiles[colorIdx], colorIdx * tileW + baseX, baseY, 20); 

				if (rightAnimState == -1) {
					interfaceAnim.play(g, 1, 0L, 176 + (uiFrames[12].getWidth() * 2), uiFrames[12].getHeight() + uiFrames[12].getHeight() / 3, (byte)0, false);
					rightAnimTime = 0;
				} else
					rightAnimState = interfaceAnim.play(g, 1, rightAnimTime, 176 + (uiFrames[12].getWidth() * 2), uiFrames[12].getHeight() + uiFrames[12].getHeight() / 3, (byte)0, false); 

				if (leftAnimState == -1) {
					interfaceAnim.play(g, 2, 0L, 176 - (uiFrames[12].getWidth() * 2), uiFrames[12].getHeight() + uiFrames[12].getHeight() / 3, (byte)0, false);
					leftAnimTime = 0;
				} else
					leftAnimState = interfaceAnim.play(g, 2, leftAnimTime, 176 - (uiFrames[12].getWidth() * 2), uiFrames[12].getHeight() + uiFrames[12].getHeight() / 3, (byte)0, false);
				// HUD by mode. subState 5 shows moves left and score; displayMode 1 shows moves
				// and the countdown; otherwise both territory counts are shown, with the mover's
				// marker in subState 6.
				if (GameContext.subState == 5) {
					g.drawImage(playerProfile, playerProfile.getWidth() / 2, playerProfile.getHeight() / 4, 20);
					tf.draw(g, Integer.toString(movesLeft), (int)(playerProfile.getWidth() * 1.6), playerProfile.getHeight() - playerProfile.getHeight() / 4, 6);

					g.drawImage(scoreIcon, 246, scoreIcon.getHeight() - scoreIcon.getHeight() / 3, 20);

					GameContext.textFont.draw(g, Integer.toString(score), 352 - (int)(scoreIcon.getWidth() * 2.8), scoreIcon.getHeight(), 6); 
				} else if (GameContext.displayMode == 1 && GameContext.state != 7) {
					g.drawImage(playerProfile, playerProfile.getWidth() / 2, playerProfile.getHeight() / 4, 20);
					GameContext.font.draw(g, Integer.toString(movesLeft), (int)(playerProfile.getWidth() * 1.6), (int) (playerProfile.getHeight() / 1.5), 6);
					g.drawImage(heartImage, 176 + ((int)(heartImage.getWidth() * 1.7)), (int) (heartImage.getHeight() / 1.5), 3);
					// Recomputed only while playing (state 2); otherwise the last text stays on
					// screen.
					if (GameContext.state == 2)
						timerText = computeTimerText();
					GameContext.font.draw(g, timerText, 176 + (int)(heartImage.getWidth() * 2.3), (int) (playerProfile.getHeight() / 1.5), 6);
				} else {
					g.drawImage(playerProfile, playerProfile.getWidth() / 2, playerProfile.getHeight() / 4, 20);
					GameContext.font.draw(g, Integer.toString(playerCount), (int)(playerProfile.getWidth() * 1.6), (int) (playerProfile.getHeight() / 1.5), 6);

					g.drawImage(virusProfile, 352 - virusProfile.getWidth() / 2, virusProfile.getHeight() / 4, 24);

					GameContext.font.draw(g, Integer.toString(virusCount), 352 - (int)(virusProfile.getWidth() * 1.6), (int) (virusProfile.getHeight() / 1.5), 10);
					if (GameContext.subState == 6) {
						if (currentMark == playerMark) {
							bigStartAnim.play(g, 0, GameContext.timer, playerProfile.getWidth() - playerProfile.getWidth() / 13, (playerProfile.getHeight() / 2) + (playerProfile.getHeight() / 5), (byte)0, true);
						} else
							bigStartAnim.play(g, 0, GameContext.timer, 352 - playerProfile.getWidth(), (playerProfile.getHeight() / 2) + (playerProfile.getHeight() / 5), (byte)0, true); 
					} 
				} 

				// At rest the center hex shows the selected color. During its first states it
				// shows a neighboring color, the previous one while the right arrow animates and
				// the next one otherwise, wrapping between 1 and getMaxColor. Example: color 1
				// with the right arrow active shows getMaxColor.
				if (centerAnimState == -1) {
					hexAnim.play(g, GameContext.selectedColor, 0L, 352 / 2, uiFrames[0].getHeight() / 4 + 2, (byte)0, true);
					centerAnimTime = 0;
				} else {
					if (centerAnimState < 3) {
						int cycleIdx = GameContext.selectedColor;
						if (rightAnimState != -1) {
							cycleIdx--;
						} else
							cycleIdx++;
						if (cycleIdx < 1)
							cycleIdx = getMaxColor();
						else
							if (cycleIdx > getMaxColor())
								cycleIdx = 1;
						centerAnimState = hexAnim.play(g, cycleIdx, centerAnimTime, 352 / 2, uiFrames[0].getHeight() / 4 + 2, (byte)0, false);
					} else {
						centerAnimState = hexAnim.play(g, GameContext.selectedColor, centerAnimTime, 352 / 2, uiFrames[0].getHeight() / 4 + 2, (byte)0, false);
					} 
				} 
			} 

			if (((GameContext.state == 4) || (GameContext.state == 1)) && (GameContext.subState == 5)) {
				// Banner band 104 pixels high, centered on y 208 and shared by the overlays below.
				// Anchor 3 centers the text on both axes.
				g.setColor(0, 0, 0);
				g.fillRect(0, 156, 352, 104); 

				g.setColor(149, 63, 80);
				g.fillRoundRect(0, 156, 352, 2, 5, 5);
				g.fillRoundRect(0, 260, 352, 2, 5, 5);

				GameContext.font.draw(g, GameContext.texts[30] + " "
				+ level, 176, 208, 3);
			} else if (GameContext.state == 3) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 156, 352, 104);

				g.setColor(149, 63, 80);
				g.fillRoundRect(0, 156, 352, 2, 5, 5);
				g.fillRoundRect(0, 260, 352, 2, 5, 5);
				if (GameContext.subState == 6) {
					if (gameWon) {
						// German text is drawn with textFont; other languages use font.
						if (Mid.languages[Mid.language] == "de") {
							tf.draw(g, GameContext.texts[110], 176, 208, 3);
						} else
							GameContext.font.draw(g, GameContext.texts[110], 176, 208, 3);
					} else if (Mid.languages[Mid.language] == "de") {
						GameContext.textFont.draw(g, GameContext.texts[111], 176, 208, 3);
					} else
						GameContext.font.draw(g, GameContext.texts[111], 176, 208, 3); 
				} else if (gameWon) {
					if (Mid.languages[Mid.language] == "de") {
						tf.draw(g, GameContext.texts[66], 176, 208, 3);
					} else
						GameContext.font.draw(g, GameContext.texts[66], 176, 208, 3);
				} else if (Mid.languages[Mid.language] == "de") {
					GameContext.textFont.draw(g, GameContext.texts[67], 176, 208, 3);
				} else
					GameContext.font.draw(g, GameContext.texts[67], 176, 208, 3); 
			} else if (GameContext.state == 5) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 156, 352, 104);
				GameContext.font.draw(g, GameContext.texts[67], 176, 208, 3);
			} 

			if (GameContext.state == 8)
				drawAvatarResult(g);
		} 

		/**
		 * Plays small animations on up to six owned cells. When animState is -1, each slot tries
		 * up to ten random cells until one holds playerMark or virusMark, and records it. Later
		 * calls replay the recorded slots at animTime. The sprite index depends on the side's
		 * current color, so a color change changes the sprite.
		 */
		private void drawTiles(Graphics g) {
			int cellW = hexTiles[0].getWidth() - hexTiles[0].getWidth() / 4;
			int cellH = hexTiles[0].getHeight();
			int halfH = cellH / 2; 
			// Rows start two cells minus a quarter below the top frame.
			int startY = uiFrames[0].getHeight() + cellH - cellH / 4 + cellH;

			int startX; 
			if (boardSize == 1) {
				startX = uiFrames[2].getWidth() + cellW - cellW / 6;
			} else {
				startX = uiFrames[2].getWidth() + cellW / 2 + cellW /
				cellW;
			} 

			int i, fillType; 
			if (animState == -1) { 

				for (i = 0; i < animSlots.length; i++) {
					animSlots[i][0] = 0;		// roll
					animSlots[i][1] = 0;		// row
					animSlots[i][2] = 0;		// col
					animSlots[i][3] = 1;		// fillType
				} 

				 
				for (i = 0; i < animSlots.length; i++) {
					roll = RandomUtil.range(1, 6);
					fillType = 1;
					int iterations = 0;
					// fillType starts at 1, a plain color, so the search runs at least once. After
					// ten misses the slot is skipped and keeps fillType 1, for which the replay
					// draws nothing.
					while ((fillType != playerMark) && (fillType != virusMark) && (iterations < 10)) {
						animRow = RandomUtil.range(0, board.length - 2);
						animCol = RandomUtil.range(0, board[0].length - 2);
						// Reads the cell one row below the chosen one, with the board indexed
						// [column][row].
						fillType = board[animCol][animRow + 1];
						iterations++;
					} 

					// Player sprites come in rows of six per color: color 3 with roll 2 gives
					// sprite 19.
					spriteIndex = playerColor * 6 + roll - 1;
					animTime = 0;
					if (fillType == playerMark) {
						if (animCol % 2 == 0) {
							animState = goodAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY, (byte)0, false);
						} else {
							animState = goodAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY + halfH, (byte)0, false);
						} 
					} else if (fillType == virusMark) {
						// Virus sprites come in rows of five per color, with the roll from
						// RandomUtil.range(1, 4).
						roll = RandomUtil.range(1, 4);
						spriteIndex = virusColor * 5 + roll - 1;
						if (animCol % 2 == 0) {
							animState = badAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY, (byte)0, false);
						} else
							animState = badAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY + halfH, (byte)0, false); 
					} else 
						continue;

					animSlots[i][0] = roll;
					animSlots[i][1] = animRow;
					animSlots[i][2] = animCol;
					animSlots[i][3] = fillType;
				} 
			} else { 
				for (i = 0; i < animSlots.length; i++) {
					roll = animSlots[i][0];
					animRow = animSlots[i][1];
					animCol = animSlots[i][2];
					fillType = animSlots[i][3];
					spriteIndex = (playerColor * 6 + roll) - 1;

					if (fillType == playerMark) {
						if (animCol % 2 == 0) {
							animState = goodAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY, (byte)0, false);
						} else {
							animState = goodAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY + halfH, (byte)0, false);
						} 
					} else if (fillType == virusMark) {
						spriteIndex = (virusColor * 5 + roll) - 1;
						if (animCol % 2 == 0) {
							animState = badAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY, (byte)0, false);
						} else
							animState = badAnim.play(g, spriteIndex, animTime, animCol * cellW + startX, animRow * cellH + startY + halfH, (byte)0, false); 
					} 
				} 
			} 
		} 

		/**
		 * Marks the player's start cell with startAnim during subStates 4 and 5, until the first
		 * move sets moveDone.
		 */
		private static void drawStartAnim(Graphics g) {
			int cellW = hexTiles[0].getWidth() - hexTiles[0].getWidth() / 4;
			int cellH = hexTiles[0].getHeight(); 
			int startY = uiFrames[0].getHeight() + cellH - cellH / 4 + cellH;

			int startX; 
			if (boardSize == 1)
				startX = uiFrames[2].getWidth() + cellW - cellW / 6;
			else
				startX = uiFrames[2].getWidth() + cellW / 2 + cellW /
				cellW; 
			animCol = 0; 
			animRow = board[0].length - 2;
			if ((GameContext.subState == 4) || (GameContext.subState == 5)) {
				if (!moveDone) {
					startAnim.play(g, 0, GameContext.timer, animCol * cellW + startX, animRow * cellH + startY, (byte)0, true);
				} 
			} 
		} 
		/**
		 * Draws the goal animation one row above the top of the middle column, offset by half a
		 * cell when that column is odd.
		 */
		private static void drawHeartAnim(Graphics g) {
			int cellW = hexTiles[0].getWidth() - hexTiles[0].getWidth() / 4;
			int cellH = hexTiles[0].getHeight();
			int halfH = cellH / 2; 
			int startY = uiFrames[0].getHeight() + cellH - cellH / 4 + cellH;
			int startX = uiFrames[2].getWidth() + cellW / 2 + cellW /
			cellW; 
			animRow = -1; 
			animCol = board.length / 2;
			if (animCol % 2 == 0) {
				heartAnim.play(g, 1, animTime, animCol * cellW + startX, animRow * cellH + startY, (byte)0, true);
			} else
				heartAnim.play(g, 1, animTime, animCol * cellW + startX, animRow * cellH + startY + halfH, (byte)0, true); 
		} 
		/**
		 * Shows the turn handover in state 8 as a small state machine on phase. Phase 0 slides a
		 * black panel up 13 pixels per frame while the next side's avatar slides in from its edge;
		 * after 500 ms it fixes the panel at 104 pixels and moves to phase 1. Phase 1 holds the
		 * panel and avatar, and phase 3 returns to play (state 2) and resets. Any other phase
		 * draws nothing, and this method only moves phase from 0 to 1.
		 */
		private static void drawAvatarResult(Graphics g) {
			if (avatarFrames == null)
				avatarFrames = avatarAnim.frames;

			switch (phase) {
			case 0: 
				// On the first frame (timer 0), the slide offsets start off screen for the side
				// about to move.
				if (GameContext.timer == 0) {
					if (currentMark == playerMark)
						playerSlide = avatarFrames[avatarIndex].getWidth() * 2 + 10;
					else
						virusSlide = (avatarFrames[6].getWidth() - avatarFrames[avatarIndex].getWidth()) * 2;
				} 

				panelSlide = panelSlide + 13;
				g.setColor(0, 0, 0);
				g.fillRect(0, 416 - panelSlide, 352, panelSlide);
				g.setColor(149, 63, 80);
				g.fillRoundRect(0, 416 - panelSlide, 352, 2, 5, 5);
				g.fillRoundRect(0, 414, 352, 2, 5, 5);

				// The player avatar's x is held at -10 or less, so it never comes fully onto the
				// screen from the left.
				int drawX = avatarFrames[avatarIndex].getWidth() - playerSlide;
				if (drawX > -10)
					drawX = -10;

				// The virus avatar slides in no further than its own width.
				if (virusSlide > avatarFrames[avatarIndex].getWidth())
					virusSlide = avatarFrames[avatarIndex].getWidth();

				if (currentMark == playerMark)
					g.drawImage(avatarFrames[avatarIndex], drawX, 416 - avatarFrames[avatarIndex].getHeight() - 15, 20);
				else
					g.drawImage(avatarFrames[avatarIndex], 352 - virusSlide, 416 - avatarFrames[avatarIndex].getHeight() - 15, 20); 

				playerSlide -= avatarFrames[6].getWidth() / 6;
				virusSlide += avatarFrames[avatarIndex].getWidth() / 6;

				if (GameContext.timer > 500) {
					panelSlide = 104;
					phase = 1;GameContext.timer = 0L; virusSlide = 0;
				} 
				break;

			case 1: 
				if (currentMark == playerMark) {
					g.setColor(0, 0, 0);
					g.fillRect(0, 416 - panelSlide, 352, panelSlide);
					g.setColor(149, 63, 80);
					g.fillRoundRect(0, 416 - panelSlide, 352, 2, 5, 5);
					g.fillRoundRect(0, 414, 352, 2, 5, 5);
					g.drawImage(avatarFrames[avatarIndex], 0 - avatarFrames[avatarIndex].getWidth() / 4, 416 - avatarFrames[avatarIndex].getHeight() - 15, 20);
				} else {
					g.setColor(0, 0, 0);
					g.fillRect(0, 416 - panelSlide, 352, panelSlide);
					g.setColor(149, 63, 80);
					g.fillRoundRect(0, 416 - panelSlide, 352, 2, 5, 5);
					g.fillRoundRect(0, 414, 352, 2, 5, 5);
					g.drawImage(avatarFrames[avatarIndex], (352 - avatarFrames[avatarIndex].getWidth()) + 10, 416 - avatarFrames[avatarIndex].getHeight() - 15, 20);
				} 
				break;

			case 3: 
				GameContext.state = 2;
				phase = 0; panelSlide = 0;
				break;
			} 
		} 
		public static void drawBackdrop(Graphics g) {
			g.drawImage(GameContext.backdrop, 0, 0, 20);
			GameContext.drawPanel(g, 1);
		} 
		/**
		 * Draws the round result. In subState 5 it shows moves left on a win or the score on a
		 * loss. Otherwise, on a win, it computes roundPoints for the mode and draws the breakdown.
		 * addRoundPoints reads roundPoints afterwards, so drawResult must run first.
		 */
		public static void drawResult(Graphics g) {
			TextFont tf = GameContext.textFont;
			if (GameContext.subState == 5) {
				if (gameWon) {
					GameContext.font.draw(g, GameContext.texts[72], 176, 138, 3);
					GameContext.font.draw(g, Integer.toString(movesLeft), 176, 208, 3);
				} else {
					g.setColor(0, 0, 0);
					g.fillRect(0, 357, 352, 27);
					GameContext.font.draw(g, GameContext.texts[78] + " "
					+ Integer.toString(score) + " " + GameContext.texts[71],
					176, 370, 3);
				} 
			} else if (gameWon) {
				GameContext.font.draw(g, GameContext.texts[73], 0, 26, 352, 20, 3);
				if (gameMode == 0) {
					// Example: 150 player cells at level 3 give 1500 + 40 = 1540.
					roundPoints = (playerCount * 10) + ((level + 1) *
					10);
					tf.draw(g, GameContext.texts[74], 35, 138, 6);
					tf.draw(g, Integer.toString(playerCount) + " X "
					+ Integer.toString(10), 317, 138, 10);
					tf.draw(g, GameContext.texts[77], 35, 208, 6);
					tf.draw(g, Integer.toString(level + 1) + " X "
					+ Integer.toString(10), 317, 208, 10);
					GameContext.font.draw(g, "-----------------".toCharArray(), 35, 249, 6);
					tf.draw(g, GameContext.texts[78], 35, 312, 6);
					tf.draw(g, Integer.toString(roundPoints) + " " +
					GameContext.texts[71], 317, 312, 10);
				} else
					if (gameMode == 1) {
						// timerText holds the seconds left when the round ended. Example: 23
						// seconds and 4 moves left give 230 + 40 = 270.
						timeLimit = Integer.parseInt(timerText);
						roundPoints = (timeLimit * 10) + (movesLeft *
						10);
						tf.draw(g, GameContext.texts[75], 35, 138, 6);
						tf.draw(g, Integer.toString(movesLeft) + " X " +
						Integer.toString(10), 317, 138, 10);
						tf.draw(g, GameContext.texts[76], 35, 208, 6);
						tf.draw(g, Integer.toString(timeLimit) + " X " +
						Integer.toString(10), 317, 208, 10);
						GameContext.font.draw(g, "-----------------".toCharArray(), 35, 249, 6);
						tf.draw(g, GameContext.texts[78], 35, 312, 6);
						tf.draw(g, Integer.toString(roundPoints) + " " + GameContext.texts[71], 317, 312, 10);
					} else
						if (gameMode == 2) {
							roundPoints = (playerCount * 10) + ((level +
							1) * 10);
							tf.draw(g, GameContext.texts[74], 35, 138, 6);
							tf.draw(g, Integer.toString(playerCount) + " X "
							+ Integer.toString(10), 317, 138, 10);
							tf.draw(g, GameContext.texts[77], 35, 208, 6);
							tf.draw(g, Integer.toString(level + 1) + " X "
							+ Integer.toString(10), 317, 208, 10);
							GameContext.font.draw(g, "-----------------".toCharArray(), 35, 249, 6);
							tf.draw(g, GameContext.texts[78], 35, 312, 6);
							tf.draw(g, Integer.toString(roundPoints) + " " +
							GameContext.texts[71], 317, 312, 10);
						} 
				GameContext.font.draw(g, GameContext.texts[79], 176, 389, 3);
			} 
		} 
		/**
		 * Adds the last roundPoints computed by drawResult to the run total.
		 */
		public static void addRoundPoints() {
			runScore += roundPoints;
		} 
		/**
		 * Stores runScore as the best for the current group of four levels if it is higher, and
		 * reports whether it did. Level 9 uses slot 2.
		 */
		public static boolean updateBestScore() {
			if (bestScores[level / 4] < runScore) {
				bestScores[level / 4] = runScore;
				return true;
			} else
				return false;
		} 

		/**
		 * Draws the saved result image, the run total on a black strip near the bottom, and then
		 * panel 1.
		 */
		public static void drawFinal(Graphics g) {
			g.drawImage(GameContext.resultImage, 0, 0, 20);
			g.setColor(0, 0, 0);
			g.fillRect(0, 357, 352, 27);
			GameContext.font.draw(g, GameContext.texts[78] + " "
			+ Integer.toString(runScore) + " " + GameContext.texts[71],
			176, 370, 3);
			GameContext.drawPanel(g, 1);
		} 

		/**
		 * Turns GameContext.timer into seconds left. At zero or below it ends the round as lost
		 * with a 2000 ms delay and shows 0. Example: a 60-second limit with timer 45300 gives 45
		 * elapsed and 15 left.
		 */
		private String computeTimerText() {
			elapsedSeconds = (int)(GameContext.timer / 1000);
			int secondsLeft = timeLimit - elapsedSeconds;

			if (secondsLeft <= 0) {
				GameContext.state = 3;
				GameContext.timer = 2000L;
				gameWon = false;
				secondsLeft = 0;
			} 
			return Integer.toString(secondsLeft);
		} 
		/**
		 * Whole elapsed seconds from the last computeTimerText, in milliseconds: a timer of 45300
		 * reads as 45000.
		 */
		public final int getElapsedMs() {
			return elapsedSeconds * 1000;
		} 

		/**
		 * Prepares the curtain grid for drawTransition. Opening starts with all tiles off and a
		 * zero count; closing starts with all tiles on and a full count. Each dimension adds three
		 * tiles beyond the screen size, so a 32x32 curtain image gives a 14 by 16 grid of 224
		 * tiles.
		 */
		public static void initTransition(boolean toOpen) {
			transitionMask = new boolean[(352 / curtainImage.getHeight()) + 3][(416 / curtainImage.getWidth()) + 3];
			for (int i = 0; i < transitionMask.length; i++) {
				for (int j = 0; j < transitionMask[0].length; j++) {
					transitionMask[i][j] = !toOpen;
				} 
			} 
			if (toOpen) {
				frameCount = 0;
				revealedCount = 0;
			} else
				revealedCount = transitionMask[0].length * transitionMask.length;
			transitionDone = false;
		} 

		public static boolean isTransitionDone() {
			return transitionDone;
		} 

		/**
		 * Advances the curtain by four steps per call. Opening adds and draws one random tile on
		 * every other step. Closing redraws every remaining tile on each step and removes one
		 * random tile on every other step. transitionDone is set when the count reaches the full
		 * grid or zero.
		 */
		public static void drawTransition(Graphics g, boolean toOpen) {
			g.setClip(0, 0, 352, 416);
			for (int i = 0; i < 4; i++) { 
				int dx, dy;
				// Tiles are laid out like board cells: columns three quarters of a tile apart,
				// with odd columns half a tile lower.
				int w = curtainImage.getWidth() - curtainImage.getWidth() / 4;
				int h = curtainImage.getHeight(); 

				if (toOpen) {
					// APERTURA
					boolean chosen = false; 
					if (flipPhase) {
						// Retries random positions until a free tile is found. The count check
						// ends the loop once the grid is full, so it cannot spin forever.
						while (!chosen) {
							int row = RandomUtil.range(0, 
							transitionMask[0].length - 1);
							int col = RandomUtil.range(0,
							transitionMask.length - 1);
							if (!transitionMask[col][row]) {
								revealedCount++;
								transitionMask[col][row] = true;
								chosen = true;
								if (col % 2 == 0) { 
									dx = col * w - curtainImage.getWidth() / 2;
									dy = (row * h);
									g.drawImage(curtainImage, dx, dy - curtainImage.getHeight() / 2, 20);
								} else {
									dx = col * w - curtainImage.getWidth() / 2;
									dy = (row * h) + h / 2;
									g.drawImage(curtainImage, dx, dy - curtainImage.getHeight() / 2, 20);
								} 
							} 
							if (revealedCount >= transitionMask[0].length * transitionMask.length) {
								transitionDone = true;
								chosen = true;
							}  
						} 
					} 
					frameCount++;
					flipPhase = !flipPhase;
				} else {
					// CIERRE
					for (int col = 0; col < transitionMask.length; col++) {
						for (int row = 0; row < transitionMask[0].length; row++) {
							if (col % 2 == 0) {
								if (transitionMask[col][row]) {
									dx = col * w - curtainImage.getWidth() / 2;
									dy = (row * h);
									g.drawImage(curtainImage, dx, dy - curtainImage.getHeight() / 2, 20);
								} 
							} else {
								if (transitionMask[col][row]) {
									dx = col * w - curtainImage.getWidth() / 2;
									dy = (row * h) + h / 2;
									g.drawImage(curtainImage, dx, dy - curtainImage.getHeight() / 2, 20);
								} 
							} 
						} 
					} 
					// Removes one tile on flip steps and stops once the count reaches zero.
					if (flipPhase) {
						boolean chosen = false; 
						while (!chosen) {
							int row = RandomUtil.range(0, transitionMask[0].length - 1);
							int col = RandomUtil.range(0, transitionMask.length - 1);
							if (transitionMask[col][row]) {
								revealedCount--;
								transitionMask[col][row] = false;
								chosen = true;
							} 
							if (revealedCount <= 0) {
								transitionDone = true;
								chosen = true;
							} 
						} 
					} 
					frameCount++;
					flipPhase = !flipPhase;
				} 
			} 
		} 
}
