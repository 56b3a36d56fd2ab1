/*
 * Runs a hex-grid colour-flooding game in which each side grows a region from a corner cell by
 * picking colours. It supports a solo round with a move limit and optional clock, and contests
 * against a computer opponent, some with a goal cell. Start methods build the board, load images
 * into static caches and draw everything into the off-screen boardImage. Move routines change the
 * board through floodFill, update counters and Game.state, then call drawBoard again. paintGame
 * copies that image each frame and adds the HUD, banners and turn panel. All state is static and
 * shared with Game, so the move routines rely on fillValue and tempValue being left as the
 * previous routine set them.
 */
package syvozo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import syvozo.playw.template.Mid;

public final class SyvoZo {
	/**
	 * Cell grid indexed [column][row]. Values 1 to tileKinds are colours. playerTile (0) and
	 * virusTile (9) mark cells owned by each side, and 8 marks the goal cell that type-2 games put
	 * at the top of the middle column.
	 */
	private static int[][] board;

	/**
	 * Value floodFill writes into each cell it visits. Move code sets it to the chosen colour for
	 * the first pass and to the owner marker for the second.
	 */
	public static int fillValue;
	/**
	 * Value floodFill spreads into, since only neighbours equal to it are visited. Before a move
	 * it must equal the moving side's marker, which is why the move routines end by setting it to
	 * the marker of the side that plays next.
	 */
	public static int tempValue;
	/**
	 * Colour the player chose last. applyPlayerMove ignores a repeat of it, and drawBoard uses it
	 * to pick the tint of the player's cells.
	 */
	public static int lastMove;
	/**
	 * Colour the opponent chose last. It is refused to both sides in handleTurn and playTile, and
	 * it picks the tint of the opponent's cells.
	 */
	public static int lastAiMove;
	/**
	 * Player's flood origin; every board builder here puts it at column 0 of the bottom row.
	 */
	public static int playerY;
	public static int playerX;
	/**
	 * Opponent's flood origin, placed by buildBoard; buildBoardForMode leaves it unchanged.
	 */
	public static int virusY;
	public static int virusX;

	/**
	 * Cleared while a move is being applied and set again once the board has been redrawn.
	 */
	public static boolean acceptingInput = true;

	/**
	 * Board size last passed to a builder; floodFill's bounds tests and the full-board tests use
	 * these values.
	 */
	public static int boardCols;
	public static int boardRows;

	/**
	 * Score multiplier per colour in playTile, indexed by lastMove, so gaining 4 cells with colour
	 * 2 adds 4 * 10 = 40.
	 */
	private static final int bonusTable[] = {0, 5, 10, 3, 6, 2, 7};

	/**
	 * Owned-cell images per colour. virusTileImages is loaded only by buildBoard and is indexed by
	 * lastAiMove, or by 2 for one goal-cell case.
	 */
	private static Image playerTileImages[], virusTileImages[];
	/**
	 * Plain hex images indexed by colour, index 0 included. The length minus one is the number of
	 * selectable colours, and the AI score tables and the selector strip are sized from these
	 * arrays.
	 */
	private static Image tileImages[];
	private static Image selectorImages[];
	private static Image selectorColorImage;
	private static Image pauseIcon;

	public static Animation menuAnim;
	public static Animation hexAnim;
	public static Animation avatarAnim;
	public static Animation bigStartAnim;
	public static Animation heartAnim;
	public static Animation startAnim;

	private static Image scoreIcon;
	private static Image playerProfile;
	private static Image virusProfile;
	private static Image heartIcon;
	private static Image curtainImage;
	public static Image boardImage;
	public static Graphics boardGraphics;

	/**
	 * Owner markers, kept outside the colour range 1 to 6 so a flood pass cannot confuse an owned
	 * cell with a colour.
	 */
	public static int playerTile = 0;
	public static int virusTile = 9;
	/**
	 * Side whose move is next in playTile and AI play; floodFill records aiTargets only while it
	 * equals virusTile.
	 */
	public static int turnOwner;

	public static int playerCount = 0;
	public static int virusCount = 0;
	/**
	 * Moves remaining in solo play, and reaching zero ends the round as a loss. loadNextStage adds
	 * to it instead of resetting it, so resetProgress must zero it before a new run.
	 */
	public static int movesLeft = 0;
	public static boolean gameWon;
	public static int levelIndex;
	public static int score;
	private static int sizeMode = 0;
	/**
	 * The sizeMode that the images in tileImages and playerTileImages were loaded for.
	 */
	private static int tileSizeMode = 0;

	/**
	 * Colour counts for the three board kinds. levelTable copies these values when the class is
	 * initialised, so later changes to the fields do not reach it.
	 */
	public static int kindSmall = 4;
	public static int kindMedium = 5;
	public static int kindLarge = 6;
	/**
	 * Number of colours buildBoardForMode uses; its image arrays get tileKinds + 1 entries.
	 */
	public static int tileKinds;

	/**
	 * Stage rows for loadNextStage as {tileKinds, sizeMode, move adjustment}. Rows with sizeMode 1
	 * give an 11 by 9 board with big hex images, the others 14 by 12. The third value is added to
	 * movesLeft on top of the simulated par, and past the end the last row is reused.
	 */
	private static final int levelTable[][] = {
		{kindSmall, 1, 3},
		{kindMedium, 1, 1},
		{kindLarge, 1, 1},
		{kindSmall, 0, 0},
		{kindMedium, 0, 0},
		{kindLarge, 0, 0},
		{kindLarge, 0, 0},
		{kindLarge, 0, 0},
		{kindLarge, 0, 0},
		{kindLarge, 0, -1},
		{kindLarge,0,-1}
    };

	/**
	 * Round type. 0 ends when the two markers fill the board and compares their counts. 1 uses a
	 * clock and a move limit on a board with no opponent origin. 2 adds the goal cell that decides
	 * the round when captured.
	 */
	public static int gameType;
	private static int difficulty;
	/**
	 * Sum of the roundScore values added by addRoundScore since startModeIndexed last cleared it.
	 */
	private static int totalScore;
	private static int roundScore;
	/**
	 * Best totalScore per starting group, in slot levelIndex / 4, so there is one slot for each
	 * starting row startModeIndexed can choose.
	 */
	public static int bestScores[] = {0, 0, 0, 0, 0};

	/**
	 * Campaign rows as {gameType, difficulty}, stepped through by nextLevel. startModeIndexed
	 * enters at row index * 4, so indices 0 to 4 start at rows 0, 4, 8, 12 and 16, and each group
	 * of four rows shares one bestScores slot.
	 */
	private static final int modeTable[][] = {
		{0, 0},
		{2, 0},
		{2, 0},
		{0, 0},
		{2, 0},
		{1, 0},
		{0, 1},
		{1, 1},
		{0, 1},
		{1, 1},
		{2, 1},
		{1, 1},
		{2, 1},
		{0, 1},
		{1, 2},
		{0, 2},
		{2, 2},
		{1, 2},
		{2, 2},
		{0, 2}
    };

	/**
	 * Seconds allowed in a timed round; drawResult overwrites it with the seconds still shown in
	 * timeText.
	 */
	private static int timeLimit;
	/**
	 * Countdown text for the HUD. It is refreshed from the clock only while Game.state is 2, so it
	 * keeps its last value once play stops.
	 */
	private static String timeText;

	/**
	 * Stage of drawEndPanel. 0 slides the panel in, 1 holds it, 2 draws nothing and 3 returns play
	 * to state 2.
	 */
	public static int endPhase = 0;
	public static boolean moveStarted = false;
	/**
	 * Set after the first applied player move; it hides the start-cell animation in
	 * drawStartHighlight.
	 */
	public static boolean moveFinished = false;

	/**
	 * Cell chosen by touch. handleTouch computes selectedY from the touch position and reads
	 * selectedX as already set.
	 */
	public static int selectedX = 0;
	public static int selectedY = 0;
	/**
	 * Side to move in handleTurn. It starts as playerTile and is swapped after every accepted
	 * move.
	 */
	public static int currentPlayer = playerTile;
	/**
	 * Row of aiTargets that floodFill updates during a type-2 opponent trial; it is set to the
	 * colour being tried.
	 */
	public static int aiStep = 0;
	/**
	 * For each colour, the cell floodFill recorded while that colour was tried for the opponent in
	 * type-2 play. aiGreedyMove rebuilds it, starting every row from the opponent's origin.
	 */
	public static int aiTargets[][];
	/**
	 * Frames of menuAnim, assigned in drawBoard. handleTouch, paintGame and drawBackground read
	 * it, so drawBoard must have run first.
	 */
	private static Image hudImages[];

	/**
	 * Ids returned by menuAnim.draw for the two arrows. While an id is -1, frame time 0 is drawn
	 * and the matching time counter is reset.
	 */
	public static int menuLeftAnimId = -1;
	public static int menuLeftTime = -1;
	public static int menuRightAnimId = -1;
	public static int menuRightTime = -1;
	/**
	 * Same idle convention for the colour hexagon animation above the board.
	 */
	public static int hexAnimTime = -1;
	public static int hexAnimId = -1;
	public static int heartAnimTime = -1;

	/**
	 * Cell a highlight animation is drawn on; recomputed on every paint by the highlight methods.
	 */
	public static int hintRow = 0;
	public static int hintCol = 0;
	/**
	 * Horizontal slide state of the avatar in drawEndPanel, used for the player and the opponent
	 * respectively.
	 */
	public static int slideStart = 0;
	public static int slideOffset = 0;

	/**
	 * Frames of avatarAnim, taken on first use in drawEndPanel. endIndex picks one: 4 to 7 when
	 * the player moves next, 0 to 3 otherwise.
	 */
	public static Image[] endImages;
	/**
	 * Height of the black panel rising from the bottom edge; it grows by 6 on each paint in
	 * endPhase 0.
	 */
	public static int panelHeight = 0;
	public static int endIndex = 0;
	/**
	 * Whole seconds of Game.stateTime at the last countdown refresh; this is the class's only
	 * instance field.
	 */
	private int elapsedSeconds = 0;

	/**
	 * Curtain cells covered so far, with the first index used as the column. transitionFilled
	 * counts the true entries, and transitionToggle makes every other step skip.
	 */
	public static boolean[][] transitionCells;
	public static boolean transitionDone = false;
	public static int transitionFilled = 0;
	public static int transitionTicks = 0;
	public static boolean transitionToggle = true;

	/**
	 * Loads only the curtain image. initTransition divides by its size, so an instance must exist
	 * before any transition runs.
	 */
	public SyvoZo() {
		curtainImage = ResourceLoader.getInstance().loadImage("cortinilla.png");
	}

	/**
	 * Starts a round of the given type outside the campaign tables. Type 1 builds a 14 by 12 board
	 * with all six colours, gives 80 seconds at difficulty 0 and 60 or 50 seconds otherwise, and
	 * sets moves to the simulated par plus 5 or plus 2. Other types build a two-sided board. The
	 * board image is then recreated and drawn, and the player moves first.
	 */
	public static void startMode(int type) {
		gameType = type;
		// Small tiles are assumed here; buildBoardForMode compares this with tileSizeMode to
		// decide whether cached images still fit.
		sizeMode = 0;
		moveStarted = false;
		moveFinished = false;

		if (type == 1) {
			tileKinds = kindLarge;
			buildBoardForMode(14, 12);

			if (difficulty == 0) {
				timeLimit = 80;
				// countAiRounds needs the board and tileImages just built, so it must follow
				// buildBoardForMode.
				movesLeft = countAiRounds() + 5;
			} else {
				timeLimit = difficulty == 1 ? 60 : 50;
				movesLeft = countAiRounds() + 2;
			}

			timeText = Integer.toString(timeLimit);
		} else {
			buildBoard(14, 12);
		}

		lastMove = 0;
		lastAiMove = 0;
		if (gameType == 2) {
			// Marks the goal cell. The AI code also restores it to 8 after each move that does not
			// capture it.
			board[board.length / 2][0] = 8;
		}

		// A new 208 by 208 off-screen image is made for every round; drawBoard paints the whole
		// board into it and paintGame copies it to the screen each frame.
		boardImage = Image.createImage(208, 208);
		boardGraphics = boardImage.getGraphics();
		drawBoard();
		turnOwner = playerTile;
	}

	/**
	 * Starts a campaign at row index * 4 of modeTable and clears totalScore. For example index 2
	 * starts at row 8, {0, 1}: a count-decided contest at difficulty 1.
	 */
	public static void startModeIndexed(byte index) {
		levelIndex = index * 4;
		gameType = modeTable[levelIndex][0];
		difficulty = modeTable[levelIndex][1];
		moveStarted = false;
		moveFinished = false;
		sizeMode = 0;
		totalScore = 0;
		initRound();
		boardImage = Image.createImage(208, 208);
		boardGraphics = boardImage.getGraphics();
		drawBoard();
		turnOwner = playerTile;
	}

	/**
	 * Moves to the next modeTable row, keeps totalScore, and rebuilds the round the same way
	 * startModeIndexed does.
	 */
	public static void nextLevel() {
		levelIndex++;
		gameType = modeTable[levelIndex][0];
		difficulty = modeTable[levelIndex][1];
		sizeMode = 0;
		moveStarted = false;
		moveFinished = false;

		initRound();

		boardImage = Image.createImage(208, 208);
		boardGraphics = boardImage.getGraphics();
		drawBoard();
		turnOwner = playerTile;
	}

	/**
	 * Builds the next solo stage from levelTable row levelIndex and then increments levelIndex.
	 * movesLeft grows by the row's adjustment plus the par from countAiRounds. Past the table the
	 * last row is reused and 2 moves are removed per full pass: at levelIndex 22 with 11 rows,
	 * movesLeft changes by -1 + par - 4.
	 */
	public static void loadNextStage() {
		moveStarted = false;
		moveFinished = false;

		if (levelIndex < levelTable.length) {
			tileKinds = levelTable[levelIndex][0];
			sizeMode = levelTable[levelIndex][1];
			movesLeft += levelTable[levelIndex][2];
		} else {
			tileKinds = levelTable[levelTable.length - 1][0];
			sizeMode = levelTable[levelTable.length - 1][1];
			movesLeft += levelTable[levelTable.length - 1][2];
		}

		int w = sizeMode == 0 ? 14 : 11;
		int h = sizeMode == 0 ? 12 : 9;
		buildBoardForMode(w, h);
		movesLeft += countAiRounds();

		if (levelIndex >= levelTable.length) {
			movesLeft -= 2 * (levelIndex / levelTable.length);
		}

		lastMove = 0;
		lastAiMove = 0;

		boardImage = Image.createImage(208, 208);
		boardGraphics = boardImage.getGraphics();
		drawBoard();
		// Incremented after the row is read, so the first call after resetProgress uses row 0.
		levelIndex++;
	}

	/**
	 * Clears staged-run state. This is needed before loadNextStage because that method adds to
	 * movesLeft.
	 */
	public static void resetProgress() {
		levelIndex = 0;
		score = 0;
		movesLeft = 0;
	}

	public static void resetCounters() {
		score = 0;
		lastMove = 0;
		playerCount = virusCount = 0;
	}

	/**
	 * Builds the round for the gameType and difficulty already read from modeTable. Timed rounds
	 * get 80, 60 or 50 seconds and the simulated par plus 5, 2 or 1 moves for difficulty 0, 1 or
	 * any other value. Other types build a two-sided board.
	 */
	private static void initRound() {
		if (gameType == 1) {
			tileKinds = kindLarge;
			buildBoardForMode(14, 12);

			if (difficulty == 0) {
				timeLimit = 80;
				movesLeft = countAiRounds() + 5;
			} else if (difficulty == 1) {
				timeLimit = 60;
				movesLeft = countAiRounds() + 2;
			} else {
				timeLimit = 50;
				movesLeft = countAiRounds() + 1;
			}

			timeText = Integer.toString(timeLimit);
		} else {
			buildBoard(14, 12);
		}

		lastMove = 0;
		lastAiMove = 0;
		if (gameType == 2) {
			board[board.length / 2][0] = 8;
		}
	}

	public static int getGameType() { return gameType; }
	public static int getDifficulty() { return difficulty; }
	public static int getLevelIndex() { return levelIndex; }
	/**
	 * Builds a two-sided board with random colours, the player at the bottom-left and the opponent
	 * at the top-right. For type 2 the opponent is instead on the right edge, one, two or three
	 * rows up from the bottom by difficulty. It then makes sure all four seven-entry image sets
	 * and the animations exist, loads the HUD images, reports progress to the loading screen, and
	 * clears Game.loading at the end.
	 */
	private static void buildBoard(int cols, int rows) {
		boardCols = cols;
		boardRows = rows;
		board = new int[boardCols][boardRows];
		Game.loading = true;
		Game.progressMax = 5;
		Game.progress = 0;

		Mid.loadingScreen.advance();

		for (int x = 0; x < board.length; x++) {
			for (int y = 0; y < board[0].length; y++) {
				// Colours come from RandomUtil.random(1, 6) whatever tileKinds holds, matching the
				// seven-entry image arrays loaded below.
				board[x][y] = RandomUtil.random(1, 6);
			}
		}

		Mid.loadingScreen.advance();

		SyvoZo.playerX = 0;
		SyvoZo.playerY = boardRows - 1;
		board[playerX][playerY] = playerTile;

		if (gameType == 2) {
			SyvoZo.virusX = boardCols - 1;
			SyvoZo.virusY = difficulty == 0 ? boardRows - 1 : difficulty == 1 ? boardRows - 2 : boardRows - 3;
		} else {
			SyvoZo.virusX = boardCols - 1;
			SyvoZo.virusY = 0;
		}

		Mid.loadingScreen.advance();

		board[virusX][virusY] = virusTile;

		// Full sets are loaded when either array is missing; virusTileImages is tested because
		// buildBoardForMode never creates it.
		if (tileImages == null || virusTileImages == null) {
			tileImages = new Image[7];
			selectorImages = new Image[7];
			playerTileImages = new Image[7];
			virusTileImages = new Image[7];

			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmall" + i + ".png");
				selectorImages[i] = ResourceLoader.getInstance().loadImage("Selector" + i + ".png");
				playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallPlayer" + i + ".png");
				virusTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallVirus" + i + ".png");
			}
			// Records that the cached colour images are the small ones, so buildBoardForMode can
			// reuse them while sizeMode is 0.
			tileSizeMode = 0;
		} else if(tileImages[0] == null || tileImages.length < 7)
		{
			// Reached when the arrays exist but were emptied by releaseResources or left shorter
			// than seven by buildBoardForMode. Shorter arrays are replaced so indices 0 to 6
			// exist, and then every entry is reloaded.
			if(tileImages.length < 7)
			{
				tileImages = new Image[7];
				selectorImages = new Image[7];
				playerTileImages = new Image[7];
				virusTileImages = new Image[7];
			}
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmall" + i + ".png");
				selectorImages[i] = ResourceLoader.getInstance().loadImage("Selector" + i + ".png");
				playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallPlayer" + i + ".png");
				virusTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallVirus" + i + ".png");
			}
			tileSizeMode = 0;
		}

		Mid.loadingScreen.advance();

		if (gameType == 2) {
			board[board.length / 2][0] = 8;
		}

		Mid.loadingScreen.advance();

		selectorColorImage = ResourceLoader.getInstance().loadImage("SelectorColor.png");
		pauseIcon = ResourceLoader.getInstance().loadImage("iconoPausaMenu.png");

		// Animations are created once. releaseResources clears menuAnim, avatarAnim and startAnim
		// but keeps hexAnim, heartAnim and bigStartAnim.
		if (menuAnim == null) {
			menuAnim = new Animation(ResourceLoader.getInstance().loadBytes("interface.ajo"), 0);
		}

		if (hexAnim == null) {
			hexAnim = new Animation(ResourceLoader.getInstance().loadBytes("animHexagono.ajo"), 0);
		}

		if (heartAnim == null) {
			heartAnim = new Animation(ResourceLoader.getInstance().loadBytes("animacionCorazonCaptureTheFlag.ajo"), 0);
		}

		if (avatarAnim == null) {
			avatarAnim = new Animation(ResourceLoader.getInstance().loadBytes("avatarAnimation.ajo"), 0);
		}

		Mid.loadingScreen.advance();

		if (bigStartAnim == null) {
			bigStartAnim = new Animation(ResourceLoader.getInstance().loadBytes("animacionComienzoPartidaBig.ajo"), 0);
		}

		Mid.loadingScreen.advance();

		if (startAnim == null) {
			startAnim = new Animation(ResourceLoader.getInstance().loadBytes("animacionComienzoPartidaSmall.ajo"), 0);
		}

		Mid.loadingScreen.advance();

		scoreIcon = ResourceLoader.getInstance().loadImage("iconoScore.png");
		playerProfile = ResourceLoader.getInstance().loadImage("perfilPlayer.png");
		virusProfile = ResourceLoader.getInstance().loadImage("perfilVirus.png");

		gameWon = false;
		Mid.loadingScreen.advance();
		Game.loading = false;
	}

	/**
	 * Builds a solo board with tileKinds colours and only the player's origin. Colour images are
	 * reused from the previous board where possible, otherwise loaded from the small or big set
	 * chosen by sizeMode. startAnim is recreated every time to match that size.
	 */
	private static void buildBoardForMode(int cols, int rows) {
		boardCols = cols;
		boardRows = rows;
		board = new int[boardCols][boardRows];
		Game.loading = true;
		Game.progressMax = 4;
		Game.progress = 0;

		Mid.loadingScreen.advance();

		for (int x = 0; x < board.length; x++) {
			for (int y = 0; y < board[0].length; y++) {
				// Every cell gets a colour from RandomUtil.random between 1 and tileKinds, before
				// the player's origin is overwritten with its marker.
				board[x][y] = RandomUtil.random(1, SyvoZo.tileKinds);
			}
		}

		SyvoZo.playerX = 0;
		SyvoZo.playerY = boardRows - 1;
		board[playerX][playerY] = playerTile;

		Image[] prevTiles = tileImages;
		Image[] prevPlayerTiles = playerTileImages;
		Image[] prevSelectors = selectorImages;

		// The cache is dropped when nothing was loaded, when it was loaded for the other sizeMode,
		// or when its length equals tileKinds - 1. The last case applies when going from kindSmall
		// (5 entries) to kindLarge, since 5 equals 6 - 1.
		if (prevTiles == null || prevTiles.length == tileKinds - 1 || tileSizeMode != sizeMode) {
			prevTiles = null;
			prevPlayerTiles = null;
			prevSelectors = null;
		}

		// The new arrays always cover indices 0 to tileKinds; the branches below either reload or
		// copy into them.
		tileImages = new Image[tileKinds + 1];
		selectorImages = new Image[tileKinds + 1];
		playerTileImages = new Image[tileKinds + 1];
		Mid.loadingScreen.advance();

		if(prevTiles == null)
		{
			for(int i = 0; i < tileImages.length; ++i)
			{
				if(sizeMode == 0)
				{
					tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmall" + i + ".png");
					playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallPlayer" + i + ".png");
				} else
				{
					tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBig" + i + ".png");
					playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBigPlayer" + i + ".png");
				}

				selectorImages[i] = ResourceLoader.getInstance().loadImage("Selector" + i + ".png");
			}
		} else
		if(prevTiles[0] == null)
		{
			// The previous arrays were emptied by releaseResources, so everything is reloaded.
			for(int i = 0; i < tileImages.length; ++i)
			{
				if(sizeMode == 0)
				{
					tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmall" + i + ".png");
					playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallPlayer" + i + ".png");
				} else
				{
					tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBig" + i + ".png");
					playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBigPlayer" + i + ".png");
				}

				selectorImages[i] = ResourceLoader.getInstance().loadImage("Selector" + i + ".png");
			}
		} else
		if(tileImages.length < prevTiles.length)
		{
			// A shorter new array cannot hold all the old entries, so every entry is reloaded
			// instead.
			for(int i = 0; i < tileImages.length; ++i)
			{
				if((sizeMode == 0))
				{
					tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmall" + i + ".png");
					playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallPlayer" + i + ".png");
				} else
				{
					tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBig" + i + ".png");
					playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBigPlayer" + i + ".png");
				}

				selectorImages[i] = ResourceLoader.getInstance().loadImage("Selector" + i + ".png");
			}
		} else
		{
			// The new array is the same size or larger, so old entries are copied and only the
			// extra indices are loaded. Going from kindMedium (6 entries) to kindLarge (7) copies
			// indices 0 to 5 and loads 6.
			for(int i = 0; i < prevTiles.length; ++i)
			{
				tileImages[i] = prevTiles[i];
				playerTileImages[i] = prevPlayerTiles[i];
				selectorImages[i] = prevSelectors[i];
			}

			if(tileImages.length > prevTiles.length)
			{
				for(int i = prevTiles.length; i < tileImages.length; i++){
					if((sizeMode == 0))
					{
						tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmall" + i + ".png");
						playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoSmallPlayer" + i + ".png");
					}else
					{
						tileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBig" + i + ".png");
						playerTileImages[i] = ResourceLoader.getInstance().loadImage("HexagonoBigPlayer" + i + ".png");
					}

					selectorImages[i] = ResourceLoader.getInstance().loadImage("Selector" + i + ".png");
				}
			}
		}
		// Remembers which size set the arrays now hold, for the next call's reuse test.
		tileSizeMode = sizeMode;

		Mid.loadingScreen.advance();
		// pauseIcon and selectorColorImage are always loaded together, so one null test covers
		// both. In the same way, menuAnim guards hexAnim and avatarAnim.
		if(pauseIcon == null)
		{
			pauseIcon = ResourceLoader.getInstance().loadImage("iconoPausaMenu.png");
			selectorColorImage = ResourceLoader.getInstance().loadImage("SelectorColor.png");
		}

		if(menuAnim == null)
		{
			menuAnim = new Animation(ResourceLoader.getInstance().loadBytes("interface.ajo"), 0);
			hexAnim = new Animation(ResourceLoader.getInstance().loadBytes("animHexagono.ajo"), 0);
			avatarAnim = new Animation(ResourceLoader.getInstance().loadBytes("avatarAnimation.ajo"), 0);
		}

		if(SyvoZo.sizeMode == 1)
		{
			startAnim = new Animation(ResourceLoader.getInstance().loadBytes("animacionComienzoPartidaBig.ajo"), 0);
		} else
		{
			startAnim = new Animation(ResourceLoader.getInstance().loadBytes("animacionComienzoPartidaSmall.ajo"), 0);
		}

		Mid.loadingScreen.advance();
		if(playerProfile == null)
		{
			playerProfile = ResourceLoader.getInstance().loadImage("perfilPlayer.png");
		}

		if(scoreIcon == null)
		{
			scoreIcon = ResourceLoader.getInstance().loadImage("iconoScore.png");
		}

		if(heartIcon == null)
		{
			heartIcon = ResourceLoader.getInstance().loadImage("corazoncorazon.png");
		}

		Mid.loadingScreen.advance();
		Mid.loadingScreen.advance();
		Game.loading = false;
		SyvoZo.gameWon = false;
	}

	/**
	 * Drops the board, the image entries and several animations. The colour image arrays stay
	 * allocated with null entries, which the builders detect through element 0 and refill.
	 */
	public static void releaseResources() {
		board = null;
		Game.resultImage = null;

		if (tileImages != null) {
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = null;
				selectorImages[i] = null;
				playerTileImages[i] = null;

				if (virusTileImages != null) {
					virusTileImages[i] = null;
				}
			}
		}

		Animation.clearCache();
		boardGraphics = null;
		boardImage = null;
		menuAnim = null;
		hudImages = null;
		avatarAnim = null;
		startAnim = null;
		Game.introImage = null;
		endImages = null;
	}

	/**
	 * Applies a solo move in colour tile. The owned region, stored as playerTile, is first
	 * repainted in tile so it joins neighbours of that colour, and then the joined area of tile is
	 * relabelled playerTile. A repeat of lastMove changes nothing and costs no move. The score
	 * grows by the number of cells gained.
	 */
	public static void applyPlayerMove(int tile) {
		acceptingInput = false;
		int before = getTileCount(playerTile);

		if (tile != lastMove) {
			fillValue = tile;
			// Suppose the region is {(0,11)} and (1,11) holds 3, and the player chooses 3. The
			// first pass paints (0,11) as 3, and the second pass from there relabels (0,11),
			// (1,11) and every 3-cell joined to them as 0.
			floodFill(playerX, playerY);
			tempValue = fillValue;
			fillValue = playerTile;
			floodFill(playerX, playerY);
			fillValue = tempValue;
			lastMove = tempValue;
			// Resets tempValue to the marker at the origin, playerTile, so the next call's first
			// pass spreads through the owned region again.
			tempValue = board[playerX][playerY];
			movesLeft--;

			// The move-limit loss is set before the full-board test, so a last move that fills the
			// board still ends as a win, with no delay.
			if (movesLeft == 0) {
				Game.state = 3;
				Game.stateTime = 2000L;
				gameWon = false;
			}

			int after = getTileCount(playerTile);
			if (after == boardCols * boardRows) {
				Game.state = 3;
				Game.stateTime = 0L;
				gameWon = true;
			}

			int gained = after - before;
			if (gained > 0) {
				score += gained;
			}
		}

		drawBoard();
		acceptingInput = true;
		moveFinished = true;
	}

	/**
	 * Maps a touch at height y to a board row and plays the colour found in the selected cell.
	 * Touches are ignored unless Game.state is 2.
	 */
	public static void handleTouch(int y) {
		if (Game.state != 2) {
			return;
		}

		int tileW = tileImages[0].getWidth() - tileImages[0].getWidth() / 4;
		int tileH = tileImages[0].getHeight();
		int offsetX = sizeMode == 0 ? hudImages[1].getWidth() : hudImages[1].getWidth() + tileW / 4;
		int offsetY = hudImages[0].getHeight() + tileH / 3;
		// Rows are counted from below the top HUD frame, plus a third of a tile. For example, with
		// offsetY 30 and tileH 16, y = 70 gives row 2.
		selectedY = (y - offsetY) / tileH;

		int tile = 0;
		if (selectedX < board.length && selectedY < board[0].length) {
			tile = board[selectedX][selectedY];
		}

		// Values 1 to 6 are colours. A marker, the goal value 8 or an out-of-range cell makes no
		// move and sets Game.phase to 5.
		if (tile > 0 && tile < 7) {
			Game.selectedTile = tile;
			applyPlayerMove(tile);
		} else {
			Game.phase = 5;
		}
	}

	/**
	 * Applies a move for currentPlayer in a two-sided game, using the same two flood passes from
	 * that side's origin. It then checks the move limit and a full board, adds the gain to score,
	 * redraws, hands the turn to the other side and opens the turn panel.
	 */
	public static void handleTurn(int tile) {
		acceptingInput = false;
		int before = getTileCount(currentPlayer);

		// A colour that either side used last is refused. Nothing changes, no move is spent and
		// the turn does not pass.
		if (tile != lastMove && tile != lastAiMove) {
			if (currentPlayer == playerTile) {
				fillValue = tile;
				floodFill(playerX, playerY);
				tempValue = fillValue;
				fillValue = playerTile;
				floodFill(playerX, playerY);
				fillValue = tempValue;
				lastMove = tempValue;
				// tempValue is handed over as the other side's marker, so that side's next flood
				// spreads through its own region.
				tempValue = virusTile;
			} else {
				fillValue = tile;
				floodFill(virusX, virusY);
				tempValue = fillValue;
				fillValue = virusTile;
				floodFill(virusX, virusY);
				fillValue = tempValue;
				lastAiMove = tempValue;
				tempValue = playerTile;
			}

			movesLeft--;
			if (movesLeft == 0) {
				Game.state = 3;
				Game.stateTime = 2000L;
				gameWon = false;
			}

			int after = getTileCount(currentPlayer);
			if (after == boardCols * boardRows) {
				Game.state = 3;
				Game.stateTime = 0L;
				gameWon = true;
			}

			int gained = after - before;
			if (gained > 0) {
				score += gained;
			}

			drawBoard();
			currentPlayer = currentPlayer == playerTile ? virusTile : playerTile;
			// State 8 shows drawEndPanel's turn panel. It is set after the end checks above, and
			// checkEnd below can still replace it with 3 when a count-decided board is full.
			Game.state = 8;
			int start;
			int end;
			if (currentPlayer == playerTile) {
				start = 4;
				end = 7;
			} else {
				start = 0;
				end = 3;
			}
			// Picks which avatar frame the panel shows for the side now moving.
			endIndex = RandomUtil.random(start, end);
			checkEnd();
			Game.stateTime = 0L;
		}

		acceptingInput = true;
	}

	/**
	 * Applies the player's move against the computer. Both sides' last colours are refused, and on
	 * success the turn passes to the AI, with tempValue left at virusTile for the AI's flood.
	 */
	public static void playTile(int tile) {
		acceptingInput = false;
		int before = getTileCount(playerTile);

		if (tile != lastAiMove && tile != lastMove) {
			fillValue = tile;
			if (gameType == 2) {
				// In type 2 the goal cell takes the chosen colour before filling, so it is
				// absorbed like any neighbour of that colour. checkWinTile then either ends the
				// round or puts 8 back.
				board[board.length / 2][0] = fillValue;
			}

			floodFill(playerX, playerY);
			tempValue = fillValue;
			fillValue = playerTile;
			floodFill(playerX, playerY);
			fillValue = tempValue;
			lastMove = tempValue;
			tempValue = virusTile;

			if (gameType == 2) {
				checkWinTile(playerTile);
				checkEnd();
			}

			// Passes the turn to the AI; floodFill's goal tracking runs only while this is
			// virusTile.
			turnOwner = virusTile;
		}

		// The gain is measured even for a refused colour, where it is zero. Accepted gains are
		// multiplied by the bonus for the colour just played.
		int after = getTileCount(playerTile);
		int gained = after - before;
		if (gained > 0) {
			score += gained * bonusTable[lastMove];
		}

		drawBoard();
		acceptingInput = true;
		moveFinished = true;
	}

	/**
	 * Random opponent. It draws colours until one grows its region or every colour has been tried,
	 * then returns the turn to the player and updates the counts through checkEnd.
	 */
	public static void playAiTurn() {
		boolean done = false;
		boolean used[] = new boolean[tileImages.length];
		used[0] = true;
		int attempts = 0;

		for (int i = 1; i < used.length; i++) {
			used[i] = false;
		}

		// Colour 0 and both sides' last colours are marked as used before any try.
		used[lastMove] = true;
		used[lastAiMove] = true;

		do {
			// fillValue reaches this loop either as virusTile, left by an earlier try or call, or
			// as some other earlier value, and the loop rejects virusTile and used colours. Draws
			// come from RandomUtil.random(1, 5). When the attempt count reaches 20, the highest
			// unused index is taken instead, which can also be colour 6.
			while (fillValue == virusTile || used[fillValue]) {
				fillValue = RandomUtil.random(1, 5);
				++attempts;

				if (attempts == 20) {
					for (int i = 1; i < used.length; i++) {
						if (!used[i]) {
							fillValue = i;
						}
					}
				}
			}

			if (gameType == 2) {
				board[board.length / 2][0] = fillValue;
			}

			used[fillValue] = true;
			// Tries are applied straight to the board. A try that gains nothing only paints the
			// region and relabels it back, so the board is as before.
			floodFill(virusX, virusY);
			tempValue = fillValue;
			fillValue = virusTile;
			floodFill(virusX, virusY);
			lastAiMove = tempValue;
			tempValue = virusTile;

			if (gameType == 2) {
				checkWinTile(virusTile);
			}

			// virusCount holds the opponent's count from the last checkEnd or isBoardFull call, so
			// any growth past it ends the search.
			done = getTileCount(virusTile) > virusCount;
			if (!done) {
				done = true;
				for (int i = 1; i < used.length; i++) {
					if (!used[i]) {
						done = false;
					}
				}
			}
		} while (!done);

		// Leaves fillValue at virusTile, which the next call's draw loop rejects, and tempValue at
		// playerTile for the player's next flood.
		fillValue = tempValue;
		tempValue = playerTile;
		drawBoard();
		turnOwner = playerTile;
		checkEnd();
	}

	/**
	 * Greedy opponent. It tries every allowed colour on the board, restoring it from aux after
	 * each try, and plays the colour with the most resulting cells. In type 2 it plays the colour
	 * whose trial got nearest the top-left instead.
	 */
	public static void aiGreedyMove() {
		int aux[][] = new int[boardCols][boardRows];
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				aux[i][j] = board[i][j];
			}
		}

		// This local array shadows the static bestScores table. It holds the opponent's cell count
		// per tried colour, and the high-score table is untouched.
		int bestScores[] = new int[tileImages.length];

		if (gameType == 2) {
			aiTargets = new int[bestScores.length][2];
			for (int i = 1; i < bestScores.length; i++) {
				aiTargets[i][0] = virusX;
				aiTargets[i][1] = virusY;
			}
		}

		int previousAiMove = lastAiMove;
		for (int l = 1; l < bestScores.length; l++) {
			fillValue = l;

			if (gameType == 2) {
				aiStep = l;
			}

			// Colours used last by either side are skipped and keep a score of 0.
			if (fillValue != lastMove && fillValue != previousAiMove) {
				if (gameType == 2) {
					board[board.length / 2][0] = fillValue;
				}

				floodFill(virusX, virusY);
				tempValue = fillValue;
				fillValue = virusTile;
				floodFill(virusX, virusY);
				lastAiMove = tempValue;
				tempValue = virusTile;

				int count = 0;
				for (int i = 0; i < board.length; i++) {
					for (int k = 0; k < board[0].length; k++) {
						if (board[i][k] == virusTile) {
							count++;
						}
					}
				}

				bestScores[lastAiMove] = count;
			}

			// The board is restored after every colour, tried or not, so each trial starts from
			// the same position.
			for (int i = 0; i < board.length; i++) {
				for (int k = 0; k < board[0].length; k++) {
					board[i][k] = aux[i][k];
				}
			}
		}

		int bestColor = 0;
		int maxValue = 0;

		// In type 2 the colour whose recorded cell has the smallest column plus row wins, with 99
		// + 99 as the starting bound. maxValue is set to 1 only to mark that a colour was found.
		// Skipped colours keep the opponent's origin as their cell.
		if (gameType == 2) {
			int i = 99;
			int k = 99;

			for (int l = 1; l < aiTargets.length; l++) {
				if (aiTargets[l][0] - board.length / 2 >= k && aiTargets[l][1] >= i) {
					continue;
				}

				if (i < 0) {
					i *= -1;
				}

				if (aiTargets[l][0] + aiTargets[l][1] < k + i) {
					k = aiTargets[l][0];
					i = aiTargets[l][1];
					bestColor = l;
					maxValue = 1;
				}
			}
		} else {
			// Otherwise the largest count wins. Ties keep the lower colour because the test is
			// strict, and if every count is 0 no move is made.
			for (int l = 0; l < bestScores.length; l++) {
				if (bestScores[l] > maxValue) {
					bestColor = l;
					maxValue = bestScores[l];
				}
			}
		}

		if (maxValue != 0) {
			if (gameType == 2) {
				board[board.length / 2][0] = bestColor;
			}

			// The chosen colour is replayed on the real board with the same two passes used in the
			// trials.
			fillValue = bestColor;
			floodFill(virusX, virusY);
			tempValue = bestColor;
			fillValue = virusTile;
			floodFill(virusX, virusY);
			fillValue = tempValue;
			lastAiMove = bestColor;
			tempValue = playerTile;

			if (gameType == 2) {
				checkWinTile(virusTile);
			}
		}

		// Leaves tempValue at playerTile so the player's next flood works from the player's
		// region.
		fillValue = tempValue;
		tempValue = playerTile;
		drawBoard();
		turnOwner = playerTile;
		checkEnd();
	}

	/**
	 * Opponent that weighs its own gain against the player's. Each allowed colour is scored by the
	 * opponent's count after playing it plus the player's count after the player plays it. A close
	 * second choice can beat the top one, and the plain greedy choice is used when this scoring
	 * would not grow the opponent.
	 */
	public static void aiSmartMove() {
		int maxVirusCount = virusCount();
		int aux[][] = new int[boardCols][boardRows];
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				aux[i][j] = board[i][j];
			}
		}

		int bestScoresAI[] = new int[tileImages.length];
		int bestScoresPlayer[] = new int[tileImages.length];
		int previousAiMove = lastAiMove;

		for (int l = 1; l < bestScoresAI.length; l++) {
			fillValue = l;
			if (fillValue != lastMove && fillValue != previousAiMove) {
				if (gameType == 2) {
					board[board.length / 2][0] = fillValue;
				}

				floodFill(virusX, virusY);
				tempValue = fillValue;
				fillValue = virusTile;
				floodFill(virusX, virusY);
				lastAiMove = tempValue;
				tempValue = virusTile;

				int count = 0;
				for (int i = 0; i < board.length; i++) {
					for (int k = 0; k < board[0].length; k++) {
						if (board[i][k] == virusTile) {
							count++;
						}
					}
				}

				bestScoresAI[lastAiMove] = count;
			}

			for (int i = 0; i < board.length; i++) {
				for (int k = 0; k < board[0].length; k++) {
					board[i][k] = aux[i][k];
				}
			}
		}

		// The AI trials left tempValue at virusTile; the player's trials spread through playerTile.
		tempValue = playerTile;
		for (int l = 1; l < bestScoresPlayer.length; l++) {
			fillValue = l;
			if (fillValue != lastMove && fillValue != previousAiMove) {
				if (gameType == 2) {
					board[board.length / 2][0] = fillValue;
				}

				// Player trials use the same two passes from the player's corner. lastAiMove
				// serves here only as the index of the colour being scored and is set again when a
				// move is applied.
				floodFill(playerX, playerY);
				tempValue = fillValue;
				fillValue = playerTile;
				floodFill(playerX, playerY);
				lastAiMove = tempValue;
				tempValue = playerTile;

				if (gameType == 2) {
					checkWinTile(virusTile);
				}

				int count = 0;
				for (int i = 0; i < board.length; i++) {
					for (int k = 0; k < board[0].length; k++) {
						if (board[i][k] == playerTile) {
							count++;
						}
					}
				}

				bestScoresPlayer[lastAiMove] = count;
			}

			for (int i = 0; i < board.length; i++) {
				for (int k = 0; k < board[0].length; k++) {
					board[i][k] = aux[i][k];
				}
			}
		}

		// Keeps the two colours with the highest combined totals, shifting the old best into
		// second place when a new best appears.
		int first[] = {0, 0};
		int maxFirst[] = {0, 0};

		for (int l = 0; l < bestScoresAI.length; l++) {
			if (bestScoresAI[l] + bestScoresPlayer[l] > maxFirst[0]) {
				first[1] = first[0];
				maxFirst[1] = maxFirst[0];
				first[0] = l;
				maxFirst[0] = bestScoresAI[l] + bestScoresPlayer[l];
			} else if (bestScoresAI[l] + bestScoresPlayer[l] > maxFirst[1]) {
				first[1] = l;
				maxFirst[1] = bestScoresAI[l] + bestScoresPlayer[l];
			}
		}

		int bestColor;
		int maxValue;
		// Suppose colour 2 totals 40 (opponent 20, player 20) and colour 5 totals 38 (opponent 22,
		// player 16). The lead of 2 is not over 3, and player[2] = 20 < opponent[5] = 22 with
		// player[5] non-zero, so colour 5 is played.
		if (maxFirst[0] - maxFirst[1] > 3) {
			bestColor = first[0];
			maxValue = maxFirst[0];
		} else if (bestScoresPlayer[first[0]] < bestScoresAI[first[1]] && bestScoresPlayer[first[1]] != 0) {
			bestColor = first[1];
			maxValue = maxFirst[1];
		} else {
			bestColor = first[0];
			maxValue = maxFirst[0];
		}

		// If the total falls below the opponent's share for the same colour, the plain greedy
		// choice is used instead.
		if (maxValue < bestScoresAI[bestColor]) {
			maxValue = 0;
			for (int l = 0; l < bestScoresAI.length; l++) {
				if (bestScoresAI[l] > maxValue) {
					bestColor = l;
					maxValue = bestScoresAI[l];
				}
			}
		}

		// A chosen colour whose opponent count equals the starting count would gain nothing, so
		// the plain greedy choice is used instead.
		if (bestScoresAI[bestColor] == maxVirusCount) {
			maxValue = 0;
			for (int l = 0; l < bestScoresAI.length; l++) {
				if (bestScoresAI[l] > maxValue) {
					bestColor = l;
					maxValue = bestScoresAI[l];
				}
			}
		}

		if (maxValue != 0) {
			if (gameType == 2) {
				board[board.length / 2][0] = bestColor;
			}

			fillValue = bestColor;
			// The player trials left tempValue at playerTile, so it is set back to the opponent's
			// marker before flooding from the opponent's origin.
			tempValue = virusTile;
			floodFill(virusX, virusY);
			tempValue = bestColor;
			fillValue = virusTile;
			floodFill(virusX, virusY);
			fillValue = tempValue;
			lastAiMove = bestColor;
			tempValue = playerTile;

			if (gameType == 2) {
				checkWinTile(virusTile);
			}
		}

		fillValue = tempValue;
		tempValue = playerTile;
		drawBoard();
		turnOwner = playerTile;
		checkEnd();
	}

	/**
	 * Simulates greedy play from the player's corner until every cell is relabelled virusTile and
	 * returns the number of rounds; callers use it as the move par. The board is restored
	 * afterwards, but fillValue, tempValue, lastAiMove and virusCount keep the simulation's final
	 * values.
	 */
	private static int countAiRounds() {
		int rounds = 0;
		int aux[][] = new int[boardCols][boardRows];

		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				aux[i][j] = board[i][j];
			}
		}

		// isBoardFull also rewrites virusCount on each test.
		while (!isBoardFull()) {
			rounds++;

			int snapshot[][] = new int[boardCols][boardRows];
			for (int i = 0; i < board.length; i++) {
				for (int j = 0; j < board[0].length; j++) {
					snapshot[i][j] = board[i][j];
				}
			}

			int bestScores[] = new int[tileImages.length];
			int previousAiMove = lastAiMove;

			for (int l = 1; l < bestScores.length; l++) {
				fillValue = l;

				if (gameType == 2) {
					aiStep = l;
				}

				// Only the simulation's own previous colour is excluded, because there is no
				// second side to block another.
				if (fillValue != previousAiMove) {
					if (gameType == 2) {
						board[board.length / 2][0] = fillValue;
					}

					// Trials flood from the player's origin but relabel the grown region as
					// virusTile, which is what isBoardFull and the counts below look for.
					floodFill(playerX, playerY);
					tempValue = fillValue;
					fillValue = virusTile;
					floodFill(playerX, playerY);
					lastAiMove = tempValue;
					tempValue = virusTile;

					int count = 0;
					for (int i = 0; i < board.length; i++) {
						for (int k = 0; k < board[0].length; k++) {
							if (board[i][k] == virusTile) {
								count++;
							}
						}
					}

					bestScores[lastAiMove] = count;
				}

				for (int i = 0; i < board.length; i++) {
					for (int k = 0; k < board[0].length; k++) {
						board[i][k] = snapshot[i][k];
					}
				}
			}

			int bestColor = 0;
			int maxValue = 0;

			if (gameType == 2) {
				int i = 99;
				int k = 99;

				for (int l = 1; l < aiTargets.length; l++) {
					if (aiTargets[l][0] - board.length / 2 >= k && aiTargets[l][1] >= i) {
						continue;
					}

					if (i < 0) {
						i *= -1;
					}

					if (aiTargets[l][0] + aiTargets[l][1] < k + i) {
						k = aiTargets[l][0];
						i = aiTargets[l][1];
						bestColor = l;
						maxValue = 1;
					}
				}
			} else {
				for (int l = 0; l < bestScores.length; l++) {
					if (bestScores[l] > maxValue) {
						bestColor = l;
						maxValue = bestScores[l];
					}
				}
			}

			if (maxValue != 0) {
				if (gameType == 2) {
					board[board.length / 2][0] = bestColor;
				}

				fillValue = bestColor;
				floodFill(playerX, playerY);
				tempValue = bestColor;
				fillValue = virusTile;
				floodFill(playerX, playerY);
				fillValue = tempValue;
				lastAiMove = bestColor;
				tempValue = virusTile;
			}

			fillValue = tempValue;
			tempValue = virusTile;
		}

		// Puts back the board saved before the simulation started.
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				board[i][j] = aux[i][j];
			}
		}

		return rounds;
	}

	/**
	 * Ends the round if the goal cell now holds the given marker; a player capture is a win and
	 * any other is a loss. Otherwise the cell goes back to 8.
	 */
	private static void checkWinTile(int tile) {
		if (board[board.length / 2][0] == tile) {
			Game.state = 3;
			Game.stateTime = 0L;
			if (tile == playerTile) {
				gameWon = true;
				return;
			}

			gameWon = false;
			return;
		}

		board[board.length / 2][0] = 8;
	}

	/**
	 * Recounts both markers into playerCount and virusCount for the HUD and playAiTurn.
	 */
	private static void checkEnd() {
		playerCount = 0;
		virusCount = 0;

		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				if (board[i][j] == playerTile) {
					playerCount++;
					continue;
				}

				if (board[i][j] == virusTile) {
					virusCount++;
				}
			}
		}

		// Only type 0 ends on a full board here. A tie counts as a loss because the test is
		// strict.
		if (playerCount + virusCount == boardRows * boardCols && gameType == 0) {
			if (SyvoZo.playerCount > SyvoZo.virusCount) {
				Game.state = 3;
				Game.stateTime = 1500L;
				gameWon = true;
			} else {
				Game.state = 3;
				Game.stateTime = 1500L;
				gameWon = false;
			}
		}
	}

	/**
	 * Returns whether every cell is virusTile, and stores the count in virusCount as a side
	 * effect.
	 */
	private static boolean isBoardFull() {
		virusCount = 0;

		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				if (board[i][j] == virusTile) {
					virusCount++;
				}
			}
		}

		if (virusCount == boardRows * boardCols) {
			return true;
		}

		return false;
	}

	/**
	 * Recursive flood that writes fillValue at (x, y) and then visits each neighbour equal to
	 * tempValue. Columns are staggered as in drawBoard, with odd columns half a cell lower. So
	 * besides the four straight neighbours, an odd column reaches the two diagonal cells below and
	 * an even column the two above. fillValue must differ from tempValue, since a visited cell
	 * stops matching only once it is overwritten.
	 */
	private static void floodFill(int x, int y) {
		board[x][y] = fillValue;

		// During type-2 opponent turns, records in row aiStep each visited cell that is no further
		// right and no lower than the cell already stored there.
		if (gameType == 2 && turnOwner == virusTile && x <= aiTargets[aiStep][0] && y <= aiTargets[aiStep][1]) {
			aiTargets[aiStep][0] = x;
			aiTargets[aiStep][1] = y;
		}

		if (x - 1 >= 0 && x - 1 < boardCols && y >= 0 && y < boardRows && board[x - 1][y] == tempValue) {
			floodFill(x - 1, y);
		}

		if (x + 1 >= 0 && x + 1 < boardCols && y >= 0 && y < boardRows && board[x + 1][y] == tempValue) {
			floodFill(x + 1, y);
		}

		if (x >= 0 && x < boardCols && y - 1 >= 0 && y - 1 < boardRows && board[x][y - 1] == tempValue) {
			floodFill(x, y - 1);
		}

		if (x >= 0 && x < boardCols && y + 1 >= 0 && y + 1 < boardRows && board[x][y + 1] == tempValue) {
			floodFill(x, y + 1);
		}

		// For x = 3 the diagonal neighbours are (2, y+1) and (4, y+1); for x = 4 they are (3, y-1)
		// and (5, y-1).
		if (x - 1 >= 0 && x - 1 < boardCols && y + 1 >= 0 && y + 1 < boardRows && board[x - 1][y + 1] == tempValue && x % 2 != 0) {
			floodFill(x - 1, y + 1);
		}

		if (x + 1 >= 0 && x + 1 < boardCols && y + 1 >= 0 && y + 1 < boardRows && board[x + 1][y + 1] == tempValue && x % 2 != 0) {
			floodFill(x + 1, y + 1);
		}

		if (x - 1 >= 0 && x - 1 < boardCols && y - 1 >= 0 && y - 1 < boardRows && board[x - 1][y - 1] == tempValue && x % 2 == 0) {
			floodFill(x - 1, y - 1);
		}

		if (x + 1 >= 0 && x + 1 < boardCols && y - 1 >= 0 && y - 1 < boardRows && board[x + 1][y - 1] == tempValue && x % 2 == 0) {
			floodFill(x + 1, y - 1);
		}
	}

	/**
	 * Number of selectable colours, leaving out index 0.
	 */
	public static int getTileKindCount() { return tileImages.length - 1; }
	public static int getLastAiTile() { return lastAiMove; }
	public static int getLastPlayerMove() { return lastMove; }
	/**
	 * Same count as getTileCount(virusTile); unlike isBoardFull, it leaves the virusCount field
	 * unchanged.
	 */
	private static int virusCount() {
		int count = 0;
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				if (board[i][j] == virusTile) {
					count++;
				}
			}
		}

		return count;
	}

	private static int getTileCount(int tile) {
		int count = 0;
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[0].length; j++) {
				if (board[i][j] == tile) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Repaints the whole off-screen board: a blue fill, five HUD frames from menuAnim, then every
	 * cell in the staggered hex layout. The owned cells of each side are drawn in their own image
	 * set, tinted by that side's last colour.
	 */
	public static void drawBoard() {
		boardGraphics.setColor(0, 0, 255); // azul
		boardGraphics.fillRect(0, 0, 208, 208);

		hudImages = menuAnim.frames;

		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so each position is the image's top-left
		// corner.
		boardGraphics.drawImage(hudImages[0], 0, 0, 20);
		boardGraphics.drawImage(hudImages[1], 0, hudImages[0].getHeight(), 20);
		boardGraphics.drawImage(hudImages[2], 208 - hudImages[2].getWidth(), hudImages[0].getHeight(), 20);

		boardGraphics.drawImage(hudImages[3], hudImages[2].getWidth(), hudImages[0].getHeight(), 20);
		boardGraphics.drawImage(hudImages[4], 0, 208 - hudImages[4].getHeight(), 20);

		// Hexes interlock, so columns advance by three quarters of the image width; a 16-pixel
		// image gives 12, putting column 3 at 36 + offsetX.
		int tileW = tileImages[0].getWidth() - tileImages[0].getWidth() / 4;
		int tileH = tileImages[0].getHeight();
		int halfH = tileH / 2;

		// Big tiles shift an extra quarter column to the right.
		int offsetX = sizeMode == 0 ? hudImages[1].getWidth() : hudImages[1].getWidth() + tileW / 4;
		int offsetY = hudImages[0].getHeight() + tileH / 3;

		for (int x = 0; x < board.length; x++) {
			for (int y = 0; y < board[0].length; y++) {
				int tile = board[x][y];

				// Even columns sit at y * tileH and odd columns half a tile lower, matching the
				// neighbour rule in floodFill.
				if (x % 2 == 0) {
					if (x != 0) {
						if (tile == playerTile) {
							boardGraphics.drawImage(playerTileImages[lastMove], x * tileW + offsetX, y * tileH + offsetY, 20);
						} else if (tile == virusTile) {
							boardGraphics.drawImage(virusTileImages[lastAiMove], x * tileW + offsetX, y * tileH + offsetY, 20);
						} else if (tile == 8) {
							boardGraphics.drawImage(virusTileImages[2], x * tileW + offsetX, y * tileH + offsetY, 20);
						} else {
							boardGraphics.drawImage(tileImages[tile], x * tileW + offsetX, y * tileH + offsetY, 20);
						}
					} else if (tile == playerTile) {
						boardGraphics.drawImage(playerTileImages[lastMove], x * tileW + offsetX, y * tileH + offsetY, 20);
					} else if (tile == virusTile) {
						boardGraphics.drawImage(virusTileImages[lastAiMove], x * tileW + offsetX, y * tileH + offsetY, 20);
					} else if (tile == 8) {
						boardGraphics.drawImage(tileImages[1], x * tileW + offsetX, y * tileH + offsetY, 20);
					} else {
						boardGraphics.drawImage(tileImages[tile], x * tileW + offsetX, y * tileH + offsetY, 20);
					}
				} else {
					if (x != 0) {
						if (tile == playerTile) {
							boardGraphics.drawImage(playerTileImages[lastMove], x * tileW + offsetX, y * tileH + halfH + offsetY, 20);
						} else if (tile == virusTile) {
							boardGraphics.drawImage(virusTileImages[lastAiMove], x * tileW + offsetX, y * tileH + halfH + offsetY, 20);
						} else if (tile == 8) {
							boardGraphics.drawImage(tileImages[1], x * tileW + offsetX, y * tileH + halfH + offsetY, 20);
						} else {
							boardGraphics.drawImage(tileImages[tile], x * tileW + offsetX, y * tileH + halfH + offsetY, 20);
						}
					} else {
						if (tile == playerTile) {
							boardGraphics.drawImage(playerTileImages[lastMove], x * tileW + offsetX, y * tileH + halfH + offsetY, 20);
						}

						if (tile == virusTile) {
							boardGraphics.drawImage(virusTileImages[lastAiMove], x * tileW + offsetX, y * tileH + halfH + offsetY, 20);
						} else {
							boardGraphics.drawImage(tileImages[tile], x * tileW + offsetX, y * tileH + halfH + offsetY, 20);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the HUD frames on blue with a bordered band across the middle. It reuses hudImages, so
	 * drawBoard must have run earlier.
	 */
	public static void drawBackground() {
		boardGraphics.setColor(0, 0, 255); // azul
		boardGraphics.fillRect(0, 0, 208, 208);

		boardGraphics.drawImage(hudImages[0], 0, 0, 20);
		boardGraphics.drawImage(hudImages[1], 0, hudImages[0].getHeight(), 20);
		boardGraphics.drawImage(hudImages[2], 208 - hudImages[2].getWidth(), hudImages[0].getHeight(), 20);
		boardGraphics.drawImage(hudImages[3], hudImages[2].getWidth(), hudImages[0].getHeight(), 20);
		boardGraphics.drawImage(hudImages[4], 0, 208 - hudImages[4].getHeight(), 20);

		boardGraphics.setColor(180, 71, 96);
		boardGraphics.fillRect(0, 69, 208, 72);
		boardGraphics.setColor(0, 0, 0);
		boardGraphics.fillRoundRect(0, 69, 208, 2, 5, 5);
		boardGraphics.fillRoundRect(0, 141, 208, 2, 5, 5);
	}

	/**
	 * Paints one frame. It copies the board image and, unless Game.state is 7, adds the start and
	 * goal highlights, the colour strip and arrows, a HUD that varies by phase and display mode,
	 * and the colour hexagon. It then draws the banner for the current state and, in state 8, the
	 * turn panel.
	 */
	public final void paintGame(Graphics g) {
		TextFont bigFont = Game.bigFont;
		g.drawImage(boardImage, 0, 0, 20);

		if (Game.state != 7) {
			drawStartHighlight(g);
			if (gameType == 2) {
				drawGoalHighlight(g);
			}

			int offsetX = (selectorColorImage.getWidth() - selectorImages[0].getWidth()) / 2;
			int tileW = selectorImages[0].getWidth();
			// The strip is centred on x = 104. With 7 selector images 20 pixels wide, startX = 104
			// - 80 = 24, so colour i is drawn at 24 + 20i.
			int startX = 104 - (selectorImages.length + 1) * tileW / 2;
			int startY = hudImages[0].getHeight() / 2;

			g.drawImage(pauseIcon, 208 - pauseIcon.getWidth(), 208 - pauseIcon.getHeight(), 20);

			for (int i = 1; i < selectorImages.length; i++) {
				g.drawImage(selectorImages[i], i * tileW + startX, startY, 20);
			}

			int x = Game.selectedTile;
			// The wider colour frame is centred behind the selected colour by half the width
			// difference.
			g.drawImage(selectorColorImage, x * tileW - offsetX + startX, startY + 1, 20);
			g.drawImage(selectorImages[x], x * tileW + startX, startY, 20);

			// Each arrow draws frame time 0 while idle; otherwise it stores the id the animation
			// returns for the next paint.
			if (menuLeftAnimId == -1) {
				menuAnim.draw(g, 1, 0L, 104 + hudImages[6].getWidth() * 2, hudImages[6].getHeight(), (byte) 0, false);
				menuLeftTime = 0;
			} else {
				menuLeftAnimId = menuAnim.draw(g, 1, menuLeftTime, 104 + hudImages[6].getWidth() * 2, hudImages[6].getHeight(), (byte) 0, false);
			}

			if (menuRightAnimId == -1) {
				menuAnim.draw(g, 2, 0L, 104 - hudImages[6].getWidth() * 2, hudImages[6].getHeight(), (byte) 0, false);
				menuRightTime = 0;
			} else {
				menuRightAnimId = menuAnim.draw(g, 2, menuRightTime, 104 - hudImages[6].getWidth() * 2, hudImages[6].getHeight(), (byte) 0, false);
			}

			// Phase 5 shows moves left and score. Display mode 1 shows moves left and the
			// countdown. Otherwise the two sides' cell counts are shown, with the start animation
			// over the side to move in phase 6.
			if (Game.phase == 5) {
				g.drawImage(playerProfile, playerProfile.getWidth() / 2, playerProfile.getHeight() / 4, 20);
				Game.bigFont.draw(g, Integer.toString(movesLeft), playerProfile.getWidth() * 2, playerProfile.getHeight() - playerProfile.getHeight() / 4, 6);
				g.drawImage(scoreIcon, 145, scoreIcon.getHeight() / 2, 20);
				bigFont.draw(g, Integer.toString(score), 208 - scoreIcon.getWidth() * 3 + 5, playerProfile.getHeight() - playerProfile.getHeight() / 4, 6);
			} else if (Game.displayMode == 1 && Game.state != 7) {
				g.drawImage(playerProfile, playerProfile.getWidth() / 2, playerProfile.getHeight() / 4, 20);
				Game.smallFont.draw(g, Integer.toString(movesLeft), playerProfile.getWidth() * 2, playerProfile.getHeight() / 2, 6);
				// Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, centring the heart on that
				// point.
				g.drawImage(heartIcon, 104 + heartIcon.getWidth() * 2, heartIcon.getHeight() / 2, 3);

				// Refreshing the countdown can itself end the round when time runs out.
				if (Game.state == 2) {
					timeText = currentTimeText();
				}

				Game.smallFont.draw(g, timeText, 104 + heartIcon.getWidth() * 2 + heartIcon.getWidth() / 2 + 4, virusProfile.getHeight() / 2 + virusProfile.getHeight() / 4, 6);
			} else {
				g.drawImage(playerProfile, playerProfile.getWidth() / 2, playerProfile.getHeight() / 4, 20);
				Game.smallFont.draw(g, Integer.toString(playerCount), playerProfile.getWidth() * 2, playerProfile.getHeight() / 2, 6);
				g.drawImage(virusProfile, 208 - virusProfile.getWidth() / 2, virusProfile.getHeight() / 4, 24);
				Game.smallFont.draw(g, Integer.toString(virusCount), 208 - virusProfile.getWidth() * 2, virusProfile.getHeight() / 2, 10);

				if (Game.phase == 6) {
					if (currentPlayer == playerTile) {
						bigStartAnim.draw(g, 0, Game.stateTime, playerProfile.getWidth() - playerProfile.getWidth() / 13, playerProfile.getHeight() / 2 + playerProfile.getHeight() / 5, (byte) 0, true);
					} else {
						bigStartAnim.draw(g, 0, Game.stateTime, 208 - playerProfile.getWidth(), playerProfile.getHeight() / 2 + playerProfile.getHeight() / 5, (byte) 0, true);
					}
				}
			}

			// While hexAnimId is below 3 the neighbouring colour is shown, the previous one if the
			// left arrow is animating and the next one otherwise.
			if (hexAnimId == -1) {
				hexAnim.draw(g, Game.selectedTile, 0L, 104, hudImages[0].getHeight() / 4 + 2, (byte) 0, true);
				hexAnimTime = 0;
			} else {
				if (hexAnimId < 3) {
					int shownTile = Game.selectedTile;

					if (menuLeftAnimId != -1) {
						shownTile--;
					} else {
						shownTile++;
					}

					// The shown colour wraps within 1 to getTileKindCount(): with 6 colours,
					// selected 6 plus one gives 7, which becomes 1.
					if (shownTile < 1) {
						shownTile = getTileKindCount();
					} else if (shownTile > getTileKindCount()) {
						shownTile = 1;
					}

					hexAnimId = hexAnim.draw(g, shownTile, hexAnimTime, 104, hudImages[0].getHeight() / 4 + 2, (byte) 0, false);
				} else {
					hexAnimId = hexAnim.draw(g, Game.selectedTile, hexAnimTime, 104, hudImages[0].getHeight() / 4 + 2, (byte) 0, false);
				}
			}
		}

		// Level banner for states 4 and 1 in phase 5, and win or loss messages in state 3.
		if ((Game.state == 4 || Game.state == 1) && Game.phase == 5) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 78, 208, 52);
			g.setColor(149, 63, 80);
			g.fillRoundRect(0, 78, 208, 2, 5, 5);
			g.fillRoundRect(0, 130, 208, 2, 5, 5);
			Game.smallFont.draw(g, Game.texts[30] + " " + levelIndex, 104, 104, 3);
		} else if (Game.state == 3) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 78, 208, 52);
			g.setColor(149, 63, 80);
			g.fillRoundRect(0, 78, 208, 2, 5, 5);
			g.fillRoundRect(0, 130, 208, 2, 5, 5);

			if (Game.phase == 6) {
				if (gameWon) {
					// The "de" language entry uses the big font for these messages; the others use
					// the small one.
					if (Mid.languageCodes[Mid.languageIndex] == "de") {
						bigFont.draw(g, Game.texts[110], 104, 104, 3);
					} else {
						Game.smallFont.draw(g, Game.texts[110], 104, 104, 3);
					}
				} else if (Mid.languageCodes[Mid.languageIndex] == "de") {
					Game.bigFont.draw(g, Game.texts[111], 104, 104, 3);
				} else {
					Game.smallFont.draw(g, Game.texts[111], 104, 104, 3);
				}
			} else if (gameWon) {
				if (Mid.languageCodes[Mid.languageIndex] == "de") {
					bigFont.draw(g, Game.texts[66], 104, 104, 3);
				} else {
					Game.smallFont.draw(g, Game.texts[66], 104, 104, 3);
				}
			} else if (Mid.languageCodes[Mid.languageIndex] == "de") {
				Game.bigFont.draw(g, Game.texts[67], 104, 104, 3);
			} else {
				Game.smallFont.draw(g, Game.texts[67], 104, 104, 3);
			}
		} else if (Game.state == 5) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 78, 208, 52);
			Game.smallFont.draw(g, Game.texts[67], 104, 104, 3);
		}

		if (Game.state == 8) {
			drawEndPanel(g);
		}
	}

	/**
	 * Plays startAnim over the cell above the player's corner until the first move is finished, in
	 * phases 4 and 5.
	 */
	private static void drawStartHighlight(Graphics g) {
		int tileW = tileImages[0].getWidth() - tileImages[0].getWidth() / 4;
		int tileH = tileImages[0].getHeight();

		int offsetX = hudImages[1].getWidth();
		int baseY = hudImages[0].getHeight() + tileH - tileH / 4;
		int baseY2 = baseY + tileH;
		// tileW / tileW is 1, so small tiles put the animation half a column plus one pixel from
		// the HUD edge.
		int baseX = sizeMode == 1 ? offsetX + tileW - tileW / 6 : offsetX + tileW / 2 + tileW / tileW;

		hintCol = 0;
		hintRow = board[0].length - 2;

		if ((Game.phase == 4 || Game.phase == 5) && !moveFinished) {
			startAnim.draw(g, 0, Game.stateTime, hintCol * tileW + baseX, hintRow * tileH + baseY2, (byte) 0, true);
		}
	}

	/**
	 * Draws the heart one row above the middle column, where type 2 keeps its goal cell.
	 */
	private static void drawGoalHighlight(Graphics g) {
		int tileW = tileImages[0].getWidth() - tileImages[0].getWidth() / 4;
		int tileH = tileImages[0].getHeight();
		int tileHalf = tileH / 2;
		int offsetX = hudImages[1].getWidth();
		int baseY = hudImages[0].getHeight() + tileH - tileH / 4;
		int baseY2 = baseY + tileH;
		int baseX = offsetX + tileW / 2 + tileW / tileW;

		hintRow = -1;
		hintCol = board.length / 2;

		// A 14-column board gives hintCol 7, an odd column, so the heart drops half a tile as
		// drawBoard does for that column.
		if (hintCol % 2 == 0) {
			heartAnim.draw(g, 0, heartAnimTime, hintCol * tileW + baseX, hintRow * tileH + baseY2, (byte) 0, true);
		} else {
			heartAnim.draw(g, 0, heartAnimTime, hintCol * tileW + baseX, hintRow * tileH + baseY2 + tileHalf, (byte) 0, true);
		}
	}

	/**
	 * Animates the turn panel: a black band grows from the bottom while the avatar of the side to
	 * move slides in. The layout then holds until some other code advances endPhase, and phase 3
	 * hands play back to state 2.
	 */
	private static void drawEndPanel(Graphics g) {
		if (endImages == null) {
			endImages = avatarAnim.frames;
		}

		switch (endPhase) {
			case 0:
				int offsetX;
				// Slide starts are set only on the first paint of the state, when stateTime is
				// still 0.
				if (Game.stateTime == 0L) {
					if (currentPlayer == playerTile) {
						slideStart = endImages[endIndex].getWidth() * 2 + 10;
					} else {
						slideOffset = (endImages[6].getWidth() - endImages[endIndex].getWidth()) * 2;
					}
				}

				panelHeight += 6;
				g.setColor(0, 0, 0);
				g.fillRect(0, 208 - panelHeight, 208, panelHeight);
				g.setColor(149, 63, 80);
				g.fillRoundRect(0, 208 - panelHeight, 208, 2, 5, 5);
				g.fillRoundRect(0, 206, 208, 2, 5, 5);
				// If the avatar and endImages[6] are both 40 wide, slideStart starts at 90 and
				// offsetX at -50. offsetX then rises by 6 per paint until it is held at -10.
				offsetX = endImages[endIndex].getWidth() - slideStart;
				if (offsetX > -10) {
					offsetX = -10;
				}

				if (slideOffset > endImages[endIndex].getWidth()) {
					slideOffset = endImages[endIndex].getWidth();
				}

				if (currentPlayer == playerTile) {
					g.drawImage(endImages[endIndex], offsetX, 208 - endImages[endIndex].getHeight() - 15, 20);
				} else {
					g.drawImage(endImages[endIndex], 208 - slideOffset, 208 - endImages[endIndex].getHeight() - 15, 20);
				}

				slideStart -= endImages[6].getWidth() / 6;
				slideOffset += endImages[endIndex].getWidth() / 6;

				// After 500 ms the panel snaps to 52 pixels and the hold phase begins with a reset
				// clock.
				if (Game.stateTime > 500L) {
					panelHeight = 52;
					endPhase = 1;
					Game.stateTime = 0L;
					slideOffset = 0;
				}
				break;
			case 1:
				if (currentPlayer == playerTile) {
					g.setColor(0, 0, 0);
					g.fillRect(0, 208 - panelHeight, 208, panelHeight);
					g.setColor(149, 63, 80);
					g.fillRoundRect(0, 208 - panelHeight, 208, 2, 5, 5);
					g.fillRoundRect(0, 206, 208, 2, 5, 5);
					g.drawImage(endImages[endIndex], -endImages[endIndex].getWidth() / 4, 208 - endImages[endIndex].getHeight() - 15, 20);
				} else {
					g.setColor(0, 0, 0);
					g.fillRect(0, 208 - panelHeight, 208, panelHeight);
					g.setColor(149, 63, 80);
					g.fillRoundRect(0, 208 - panelHeight, 208, 2, 5, 5);
					g.fillRoundRect(0, 206, 208, 2, 5, 5);
					g.drawImage(endImages[endIndex], 208 - endImages[endIndex].getWidth() + 10, 208 - endImages[endIndex].getHeight() - 15, 20);
				}
				break;
			case 2:
				break;
			// Returns to play and clears the panel state so the next turn starts from phase 0.
			case 3:
				Game.state = 2;
				endPhase = 0;
				panelHeight = 0;
				break;
		}
	}

	/**
	 * Shows the intro image under the shared overlay.
	 */
	public static void drawIntro(Graphics g) {
		g.drawImage(Game.introImage, 0, 0, 20);
		Game.drawOverlay(g, 1);
	}

	/**
	 * Paints round results. Phase 5 shows moves left on a win, or the final score on a loss.
	 * Otherwise, on a win, it shows a breakdown and sets roundScore, which is assigned only here,
	 * so addRoundScore must follow a win paint.
	 */
	public static void drawResult(Graphics g) {
		TextFont bigFont = Game.bigFont;
		if (Game.phase == 5) {
			if (gameWon) {
				Game.smallFont.draw(g, Game.texts[72], 104, 69, 3);
				Game.smallFont.draw(g, Integer.toString(movesLeft), 104, 104, 3);
			} else {
				g.setColor(0, 0, 0);
				g.fillRect(0, 179, 208, 13);
				Game.smallFont.draw(g, Game.texts[78] + " " + Integer.toString(score) + " " + Game.texts[71], 104, 182, 3);
			}
		} else {
			if (gameWon) {
				Game.smallFont.draw(g, Game.texts[73], 0, 0, 208, 20, 3);

				if (gameType == 0) {
					// Cells and level are worth 10 each; 90 cells at levelIndex 4 give 900 + 50 =
					// 950.
					roundScore = playerCount * 10 + (levelIndex + 1) * 10;
					bigFont.draw(g, Game.texts[74], 20, 69, 6);
					bigFont.draw(g, Integer.toString(playerCount) + " X " + Integer.toString(10), 188, 69, 10);
					bigFont.draw(g, Game.texts[77], 20, 104, 6);
					bigFont.draw(g, Integer.toString(levelIndex + 1) + " X " + Integer.toString(10), 188, 104, 10);
					Game.smallFont.draw(g, "-----------------".toCharArray(), 20, 124, 6);
					bigFont.draw(g, Game.texts[78], 20, 156, 6);
					bigFont.draw(g, Integer.toString(roundScore) + " " + Game.texts[71], 188, 156, 10);
				} else if (gameType == 1) {
					// The seconds left on the countdown become the time bonus; 23 seconds and 3
					// moves give 230 + 30 = 260.
					timeLimit = Integer.parseInt(timeText);
					roundScore = timeLimit * 10 + movesLeft * 10;
					bigFont.draw(g, Game.texts[75], 20, 69, 6);
					bigFont.draw(g, Integer.toString(movesLeft) + " X " + Integer.toString(10), 188, 69, 10);
					bigFont.draw(g, Game.texts[76], 20, 104, 6);
					bigFont.draw(g, Integer.toString(timeLimit) + " X " + Integer.toString(10), 188, 104, 10);
					Game.smallFont.draw(g, "-----------------".toCharArray(), 20, 124, 6);
					bigFont.draw(g, Game.texts[78], 20, 156, 6);
					bigFont.draw(g, Integer.toString(roundScore) + " " + Game.texts[71], 188, 156, 10);
				} else if (gameType == 2) {
					roundScore = playerCount * 10 + (levelIndex + 1) * 10;
					bigFont.draw(g, Game.texts[74], 20, 69, 6);
					bigFont.draw(g, Integer.toString(playerCount) + " X " + Integer.toString(10), 188, 69, 10);
					bigFont.draw(g, Game.texts[77], 20, 104, 6);
					bigFont.draw(g, Integer.toString(levelIndex + 1) + " X " + Integer.toString(10), 188, 104, 10);
					Game.smallFont.draw(g, "-----------------".toCharArray(), 20, 124, 6);
					bigFont.draw(g, Game.texts[78], 20, 156, 6);
					bigFont.draw(g, Integer.toString(roundScore) + " " + Game.texts[71], 188, 156, 10);
				}

				Game.smallFont.draw(g, Game.texts[79], 104, 195, 3);
			}
		}
	}

	/**
	 * Adds the roundScore last computed by drawResult to the running total.
	 */
	public static void addRoundScore() { totalScore += roundScore; }
	/**
	 * Stores totalScore in the group slot if it is strictly higher. For example levelIndex 9 uses
	 * slot 2.
	 */
	public static boolean recordBest() {
		if (bestScores[levelIndex / 4] < totalScore) {
			bestScores[levelIndex / 4] = totalScore;
			return true;
		}

		return false;
	}

	/**
	 * Shows the result image with the running total in a black strip near the bottom.
	 */
	public static void drawTotal(Graphics g) {
		g.drawImage(Game.resultImage, 0, 0, 20);
		g.setColor(0, 0, 0);
		g.fillRect(0, 179, 208, 13);
		Game.smallFont.draw(g, Game.texts[78] + " " + Integer.toString(totalScore) + " " + Game.texts[71], 104, 182, 3);
		Game.drawOverlay(g, 1);
	}

	/**
	 * Remaining seconds are timeLimit minus the whole seconds in Game.stateTime; 60 with stateTime
	 * 12500 gives "48". At zero or below, the round ends as a loss in state 3.
	 */
	private String currentTimeText() {
		elapsedSeconds = (int) (Game.stateTime / 1000L);
		int remaining = timeLimit - elapsedSeconds;
		if (remaining <= 0) {
			Game.state = 3;
			Game.stateTime = 2000L;
			gameWon = false;
			return Integer.toString(0);
		}

		return Integer.toString(remaining);
	}

	/**
	 * Whole seconds from the last countdown refresh, so 12500 ms of play reports 12000.
	 */
	public final int getElapsedMillis() {
		return elapsedSeconds * 1000;
	}

	/**
	 * Sizes the curtain grid with spare cells so staggered tiles cover the edges; a 32 by 32
	 * curtain gives 10 by 8 cells. Entering starts empty, leaving starts full, and transitionDone
	 * is cleared.
	 */
	public static void initTransition(boolean enter) {
		transitionCells = new boolean[208 / curtainImage.getWidth() + 4][208 / curtainImage.getHeight() + 2];
		for (int i = 0; i < transitionCells.length; i++) {
			for (int j = 0; j < transitionCells[0].length; j++) {
				transitionCells[i][j] = !enter;
			}
		}

		if (enter) {
			transitionTicks = 0;
			transitionFilled = 0;
		} else {
			transitionFilled = transitionCells[0].length * transitionCells.length;
		}

		transitionDone = false;
	}

	public static boolean isTransitionDone() { return transitionDone; }

	/**
	 * Advances the curtain by four toggled steps, so two cells change per call. Entering draws one
	 * new random cell per change. Leaving redraws every remaining cell, then removes one, until
	 * transitionDone is set.
	 */
	public static void drawTransition(Graphics g, boolean enter) {
		g.setClip(0, 0, 208, 208);

		for (int iter = 0; iter < 4; iter++) {
			int tileW = curtainImage.getWidth() - curtainImage.getWidth() / 4;
			int tileH = curtainImage.getHeight();

			if (enter) {
				boolean done = false;

				if (transitionToggle) {
					while (!done) {
						int x = RandomUtil.random(0, transitionCells[0].length - 1);
						int y = RandomUtil.random(0, transitionCells.length - 1);

						// Cells already covered are skipped and another random cell is drawn.
						if (!transitionCells[y][x]) {
							transitionFilled++;
							transitionCells[y][x] = true;
							done = true;

							if (y % 2 == 0) {
								g.drawImage(curtainImage, y * tileW - curtainImage.getWidth() / 2, x * tileH - curtainImage.getHeight() / 2, 20);
							} else {
								int step = tileH / 2;
								g.drawImage(curtainImage, y * tileW - curtainImage.getWidth() / 2, x * tileH + step - curtainImage.getHeight() / 2, 20);
							}
						}

						if (transitionFilled >= transitionCells[0].length * transitionCells.length) {
							transitionDone = true;
							done = true;
						}
					}
				}

				transitionTicks++;
				transitionToggle = !transitionToggle;
				continue;
			}

			// Every remaining cell is redrawn on each leaving step, using the same half-tile
			// stagger for odd columns.
			for (int xi = 0; xi < transitionCells.length; xi++) {
				for (int yi = 0; yi < transitionCells[0].length; yi++) {
					if (xi % 2 == 0) {
						if (transitionCells[xi][yi]) {
							g.drawImage(curtainImage, xi * tileW - curtainImage.getWidth() / 2, yi * tileH - curtainImage.getHeight() / 2, 20);
						}
					} else if (transitionCells[xi][yi]) {
						int step = tileH / 2;
						g.drawImage(curtainImage, xi * tileW - curtainImage.getWidth() / 2, yi * tileH + step - curtainImage.getHeight() / 2, 20);
					}
				}
			}

			if (transitionToggle) {
				boolean done = false;
				while (!done) {
					int x = RandomUtil.random(0, transitionCells[0].length - 1);
					int y = RandomUtil.random(0, transitionCells.length - 1);

					// One covered cell is picked at random and removed, retrying until a covered
					// one is found or none remain.
					if (transitionCells[y][x]) {
						transitionFilled--;
						transitionCells[y][x] = false;
						done = true;
					}

					if (transitionFilled <= 0) {
						transitionDone = true;
						done = true;
					}
				}
			}

			transitionTicks++;
			transitionToggle = !transitionToggle;
		}
	}
}
