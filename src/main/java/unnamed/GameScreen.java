/*
 * Runs one level of play. loadLevel() builds the level and its HUD, update() advances the
 * simulation, paint() draws the map, entities, counters and a typewriter text box, and the key
 * handlers route presses. A small state machine lives in the static fields prevState and
 * nextState. update(), advanceStep() and the key handlers only request a state through
 * setNextState(); the end of paint() applies the request, sets the matching countdown, and hands
 * key input to the spinner only while in state 2. Most state is static and shared with
 * GameScreen2, which holds the entities, the route of camera steps, the text box and the counters
 * of the two goal kinds A and B. loadLevel() must run before the first update or paint,
 * clearLevel() releases what it built, and onExit() reloads the empty level so the screen always
 * has one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen
{
	/**
	 * Seven points of the spawner's aim arrow in 16.16 fixed point: the tip (0), the wide shoulder
	 * points (1, 4), the narrow shoulder points (2, 5) and the narrow base points (3, 6); paint()
	 * reads only the tip's and point 1's y from here and scales them by the spawner's swing.
	 */
	private static final int[][] OFFSETS = {
		{ 0, -0x80000 }, { -2 << 16, -0x40000 }, { -1 << 16, -0x40000 }, { -1 << 16, 0 },
		{ 2 << 16, -0x40000 }, { 1 << 16, -0x40000 }, { 1 << 16, 0 }
	};
	/**
	 * Index triples into OFFSETS: the first makes the arrow head from the tip and the two wide
	 * points, the other two split the shaft rectangle 2, 5, 6, 3 into two triangles.
	 */
	private static final int[][] TRIANGLE_FACES = {{ 0, 1, 4 }, { 2, 5, 6 }, { 2, 6, 3 }};
	/**
	 * Ticks each state may last before update() requests the next one, indexed by prevState; a
	 * negative entry turns the countdown off. State 2 only needs a non-negative entry here,
	 * because its countdown is reloaded from the level's time limit when the state is entered.
	 */
	private static final int[] STATE_DELAYS;
	/**
	 * Camera target for the current tick in the same 16.16 world units as entity bounds, filled by
	 * GameUtils.copyPoint in update().
	 */
	private int[] position = new int[4];
	/**
	 * Camera position in 16.16 world units; update() eases the first two entries towards position
	 * and paint() turns them into pixels.
	 */
	private static int[] viewOffset;
	/**
	 * Shake length in ticks: each update() counts it down and flips shakeToggle, so paint() shifts
	 * the view by shakeTimer pixels on every other frame until it reaches 0.
	 */
	public static int shakeTimer;
	private static boolean shakeToggle;
	/**
	 * Result texts indexed by endState, built for every mode but -3; entry 5 is appended to the
	 * win text on a new best time and entry 6 is the extra message after the last level.
	 */
	private static GameText[] buttons;
	private static GameText menuButton;
	private static GameText retryButton;
	private static ScrollMenu dialog;
	/**
	 * Outcome of the level, -1 while playing: 1 time ran out without the required counts, 2 a live
	 * count fell below its requirement, 3 requirements met, 4 every goal finished, 6 the extra
	 * last-level message has been shown.
	 */
	public static int endState;
	private static int[] entityPos;
	public static int levelIndex;
	/**
	 * Ticks left before the automatic move to the next state; in state 2 it is the remaining level
	 * time that the HUD clock shows.
	 */
	private static int stateDelay;
	/**
	 * Current state: 0 counts down 40 ticks and moves to 1, 1 plays the route with its text and
	 * asks for 2 at the last step, 2 is timed play, 3 shows the result, 5 plays the route for mode
	 * -2 and leaves at its end, and 6 is the empty level where keys are ignored.
	 */
	private static int prevState;
	/**
	 * Requested state; equal to prevState when nothing is pending, and -1 asks for the state
	 * numbered one above the current one.
	 */
	private static int nextState;
	private int tick = 0;
	/**
	 * While set, update() does nothing; loadLevel() clears it.
	 */
	private static boolean busy;
	public Screen nextScreen;
	public static boolean finished;
	private Image bgImage;
	private Image smallImage;
	/**
	 * Level time limit in ticks, from the first section offset; it seeds the countdown in state 2
	 * and is the base of the best-time record.
	 */
	private int startLimit;
	/**
	 * -3 loads the empty level, -2 loads the same level id but starts in state 5 with retryButton
	 * as the soft key label, -1 loads the level at levelIndex.
	 */
	public static int pendingMode;
	/**
	 * Time of the last key 6 press that opened or reached the dialog, read by keyReleased() for
	 * the five-second hold.
	 */
	private static long lastClickTime;
	/**
	 * Whether paint() draws the HUD counters at all; the two row flags below hide the A or B row
	 * when the level does not use that kind.
	 */
	private static boolean showClock;
	private static boolean showScoreRow;
	private static boolean showCoinRow;
	/**
	 * Values shown in the HUD: score with hearts/maxHearts form the A row (live count, then done
	 * over required), hits with coins/maxCoins the B row.
	 */
	private static short score;
	private static short hits;
	private static short hearts;
	private static short coins;
	private static short maxHearts;
	private static short maxCoins;
	private static GameText popup;
	/**
	 * Milliseconds (clock ticks times 66) until which popup stays; -1 keeps it until it is
	 * replaced or cleared.
	 */
	private static long popupEnd;
	/**
	 * Tick count advanced by tickTimers(); it drives the HUD blink and the value animations.
	 */
	private static long clock;
	private static boolean showTime;
	/**
	 * Clock tick until which a changed value blinks; each has a flag that paint() checks before
	 * drawing that line.
	 */
	private static long scoreAnimEnd;
	private static boolean showScoreBlink;
	private static long hitsAnimEnd;
	private static boolean showHitsFlag;
	private static long heartsAnimEnd;
	private static boolean showHeartsFlag;
	private static long coinsAnimEnd;
	private static boolean showCoinsFlag;
	private static boolean blinkState;
	private static long nextBlink;
	/**
	 * Ticks shown by the HUD clock, converted at 66 ms per tick.
	 */
	private static long elapsed;
	private static BitmapFont font;
	/**
	 * HUD texts whose digit glyphs paint() rewrites in place at fixed byte positions before
	 * drawing.
	 */
	private static GameText timeLabel;
	private static GameText scoreLabel;
	private static GameText heartsLabel;
	private static GameText hitsLabel;
	private static GameText coinsLabel;
	private static GameText tooltip;

	static
	{
		STATE_DELAYS = new int[]{ 40, -1, 3651, -1, -1, -1, -1 };
		viewOffset = new int[]{ 0, 0, 0 };
		shakeTimer = 0;
		shakeToggle = true;
		entityPos = new int[]{ 0, 0, 0, 1 };
		stateDelay = STATE_DELAYS[1];
		prevState = 0;
		nextState = 0;
		// Starting at -3 makes the first load build the empty level.
		pendingMode = -3;
	}

	/**
	 * Cancels any spinner left from earlier play before the base class shows the screen.
	 */
	public final void show()
	{
		Spinner spinner = GameScreen2.activeSpinner;
		if(spinner != null)
		{
			spinner.onCancel();
		}
		super.show();
	}

	/**
	 * Releases the previous level first so loadLevel() starts from empty shared state; the result
	 * is false when the level data fails to load.
	 */
	public final boolean onEnter()
	{
		clearLevel();
		return loadLevel();
	}

	/**
	 * Builds a level for the current pendingMode and resets the shared counters and HUD fields; it
	 * returns false only when Level.loadLevel fails, in which case none of the later setup runs.
	 */
	public final boolean loadLevel()
	{
		GameScreen2.runState = 0;
		System.gc();
		endState = -1;
		GameScreen2.levelLoader = new Route();
		byte levelId = GameScreen2.levelIds[levelIndex];
		// Modes -3 and -2 load level id -1 instead of the entry for levelIndex.
		switch(pendingMode)
		{
			case -3:
			case -2:
				levelId = -1;
				break;
			default:
				break;
		}
		if(!Level.loadLevel(levelId, GameScreen2.screenWidth, GameScreen2.screenHeight))
		{
			return false;
		}
		// Each result text is wrapped to the screen width once here so paint() can draw it as is.
		if(pendingMode != -3)
		{
			buttons = new GameText[7];
			buttons[0] = new GameText(31, GameScreen2.textFont);
			buttons[1] = new GameText(32, GameScreen2.textFont);
			buttons[2] = new GameText(33, GameScreen2.textFont);
			buttons[3] = new GameText(34, GameScreen2.textFont);
			buttons[4] = new GameText(38, GameScreen2.textFont);
			buttons[5] = new GameText(39, GameScreen2.textFont);
			buttons[6] = new GameText(119, GameScreen2.textFont);
			for(int i = 0; i < buttons.length; i++)
			{
				GameText.wrapToWidth(buttons[i], GameScreen2.screenWidth);
			}
		}
		menuButton = new GameText(35, GameScreen2.textFont);
		if(GameScreen2.BITMAP_FONT == null)
		{
			GameScreen2.BITMAP_FONT = GameUtils.loadImage(471);
		}
		// Mark every effect slot idle so update() skips it.
		for(int s = 0; s < GameScreen2.slotCount; s++)
		{
			GameScreen2.slotState[s] = -1;
		}
		GameScreen2.activeListener = null;
		finished = false;
		// Starting state: 5 for mode -2, 0 for a normal level, 6 otherwise; nextState is set equal
		// so no transition is pending.
		switch(pendingMode)
		{
			case -2:
				prevState = 5;
				retryButton = new GameText(0, GameScreen2.textFont);
				break;
			case -1:
				prevState = 0;
				break;
			default:
				prevState = 6;
				break;
		}
		nextState = prevState;
		stateDelay = STATE_DELAYS[prevState];
		// Section offsets 1 and 2 hold how many goals of kinds A and B the level requires.
		int[] sections = Level.sectionOffsets;
		startLimit = sections[0];
		GameScreen2.requiredA = sections[1];
		GameScreen2.requiredB = sections[2];
		GameScreen2.doneA = 0;
		GameScreen2.doneB = 0;
		GameScreen2.countA = 0;
		GameScreen2.countB = 0;
		// Counts Lever entities among Vehicles of kind 2 by mode, 1 for A and 2 for B; totalA and
		// totalB keep these starting counts for the end checks in update().
		for(int e = 0; e < GameScreen2.entities.size(); e++)
		{
			Object entObj = GameScreen2.entities.get(e);
			if(entObj instanceof Vehicle)
			{
				Vehicle vehicle = (Vehicle) entObj;
				if(vehicle.kind == 2)
				{
					int mode = ((Lever) entObj).mode;
					if(mode == 1)
					{
						GameScreen2.countA++;
					}
					else if(mode == 2)
					{
						GameScreen2.countB++;
					}
				}
			}
		}
		GameScreen2.totalA = GameScreen2.countA;
		GameScreen2.totalB = GameScreen2.countB;
		// Only a normal level gets HUD counters; a row is hidden when the level has none of that
		// kind or requires none.
		if(pendingMode == -1)
		{
			GameScreen2.doneB = 0;
			GameScreen2.doneA = 0;
			boolean showA = true;
			boolean showB = true;
			if(GameScreen2.countA <= 0 || GameScreen2.requiredA <= 0)
			{
				showA = false;
			}
			if(GameScreen2.countB <= 0 || GameScreen2.requiredB <= 0)
			{
				showB = false;
			}
			font = GameScreen2.textFont;
			showClock = true;
			showScoreRow = showA;
			showCoinRow = showB;
			maxHearts = (short) GameScreen2.requiredA;
			maxCoins = (short) GameScreen2.requiredB;
			clock = 0L;
			nextBlink = clock + 3L;
			// The digit positions 2-3 and 5-6 in these templates are the ones paint() overwrites,
			// so the layout of each label must keep them.
			timeLabel = new GameText("$ 00:00", font);
			scoreLabel = new GameText("# 00", font);
			heartsLabel = new GameText("^ 00/00", font);
			hitsLabel = new GameText("* 00", font);
			coinsLabel = new GameText("^ 00/00", font);
			blinkState = true;
			showTime = true;
			showScoreBlink = true;
			showHitsFlag = true;
			showHeartsFlag = true;
			showCoinsFlag = true;
			scoreAnimEnd = 0L;
			hitsAnimEnd = 0L;
			heartsAnimEnd = 0L;
			coinsAnimEnd = 0L;
			setTooltip(null);
			// Values are seeded without animation; the clock stays hidden until entering state 2
			// turns showClock on.
			setScore(GameScreen2.countA, false);
			setHits(GameScreen2.countB, false);
			setHearts(GameScreen2.doneA, false);
			setCoins(GameScreen2.doneB, false);
			showClock = false;
		}
		if(pendingMode != -3)
		{
			// Text box art is loaded only on screens at least 176 pixels wide; narrower screens
			// get only the frame and text.
			if(GameScreen2.screenWidth < 176)
			{
				bgImage = null;
				smallImage = null;
			}
			else
			{
				bgImage = GameUtils.loadImage(468);
				smallImage = GameUtils.loadImage(470);
			}
			int width = GameScreen2.screenWidth;
			int height = GameScreen2.screenHeight;

			GameScreen2.overlayWidth = width;
			GameScreen2.overlayHeight = height;
			GameScreen2.textVisible = false;
			GameScreen2.hudFont = GameScreen2.textFont;
			GameScreen2.hudImage = bgImage;
			GameScreen2.hudSmallImage = smallImage;
			GameScreen2.hudVisible = true;
			GameScreen2.timerPaused = false;
			GameScreen2.typedCount = 0;
			GameScreen2.warning = false;
			GameScreen2.blinkOn = false;
			GameScreen2.blinkTimer = 0;
			GameScreen2.fullText = null;
			GameScreen2.shownText = null;
			GameScreen2.blinkStep = 0;

			// The box is laid out once with the reset fields and then hidden; mode -2 shows it
			// again at once when the first route step carries a text layer.
			GameScreen2.layoutOverlay(width, height, true);
			GameScreen2.setMessage(null);
			if(pendingMode == -2)
			{
				GameScreen2.setMessage(retryButton);
			}
			GameScreen2.timerPaused = true;
			GameScreen2.hudVisible = false;
			if(pendingMode == -2)
			{
				int mapLayer = GameScreen2.levelLoader.current().layer;
				if(mapLayer >= 0)
				{
					GameScreen2.selectLayer(mapLayer);
					GameScreen2.timerPaused = false;
					GameScreen2.hudVisible = true;
				}
			}
		}
		busy = false;
		return true;
	}

	/**
	 * Leaving the screen reloads the empty level (-3), so the screen never stays without a level
	 * loaded; the mode set for the next GameScreen is kept.
	 */
	public final boolean onExit(int code)
	{
		int mode = pendingMode;
		clearLevel();
		// Mode -3 skips the result texts and the text box and starts in state 6.
		setMode(-3);
		loadLevel();
		pendingMode = mode;
		return true;
	}

	/**
	 * Releases the level, HUD texts, images, entities, route and task list, and drops the active
	 * listener and spinner so no key reaches an object of the old level; always returns true.
	 */
	private boolean clearLevel()
	{
		Level.clearAll();
		showClock = false;
		popup = null;
		setTooltip(null);
		font = null;
		timeLabel = null;
		scoreLabel = null;
		heartsLabel = null;
		hitsLabel = null;
		coinsLabel = null;
		GameScreen2.hudVisible = false;
		GameScreen2.timerPaused = true;
		GameScreen2.setMessage(null);
		GameScreen2.hudFont = null;
		GameScreen2.hudImage = null;
		GameScreen2.hudSmallImage = null;
		bgImage = null;
		buttons = null;
		menuButton = null;
		retryButton = null;
		GameScreen2.entities.clear();
		GameScreen2.activeListener = null;
		GameScreen2.activeSpinner = null;
		if(GameScreen2.levelLoader != null)
		{
			GameScreen2.levelLoader.clear();
			GameScreen2.levelLoader = null;
		}
		if(GameScreen2.taskList != null)
		{
			GameScreen2.taskList.clear();
			GameScreen2.taskList = null;
		}
		GameUtils.playMusic();
		return true;
	}

	/**
	 * Fills a 12-pixel dark grey circle centred on (x, y): a round rect whose arcs equal its size.
	 */
	private static void setMarkerCircle(Graphics g, int x, int y)
	{
		g.setColor(0x424242);
		g.fillRoundRect(x - 6, y - 6, 12, 12, 12, 12);
	}

	/**
	 * Draws one frame and then applies a pending state change, so a request made in update() takes
	 * effect after this frame is drawn.
	 */
	public final void paint(Graphics g, int w, int h)
	{
		// World units to pixels at 600 units per tile: a view x of 1200 with 24-pixel tiles gives
		// 1200 * 24 / 600 = 48.
		int bgX = (viewOffset[0] >> 16) * Level.tileSize / 600;
		int bgY = (viewOffset[1] >> 16) * Level.tileSize / 600;

		// Clamp the view centre so the screen stays over the map: 40 columns of 24-pixel tiles on
		// a 176-wide screen allow 20 * 24 - 88 = 392 either way; the vertical range is shifted
		// down by one tile.
		int limitX = Level.tileIds[0].length / 2 * Level.tileSize - (w >> 1);
		int limitY = Level.tileIds.length / 2 * Level.tileSize - (h >> 1);
		int minY = -limitY + Level.tileSize;
		int maxY = limitY + Level.tileSize;
		if(bgX < -limitX)
		{
			bgX = -limitX;
		}
		if(bgX > limitX)
		{
			bgX = limitX;
		}
		if(bgY < minY)
		{
			bgY = minY;
		}
		if(bgY > maxY)
		{
			bgY = maxY;
		}
		if(shakeTimer > 0 && shakeToggle)
		{
			bgX -= shakeTimer;
			bgY -= shakeTimer;
		}

		int halfW = w >> 1;
		int halfH = h >> 1;

		// View corner in map pixels from the level origin and half the map size; the tile range
		// drawn starts at row 1 and column firstCol, its end bounds are exclusive, the last column
		// is never reached, and rows extend two past the screen bottom.
		Level.viewX = bgX - (Level.originX - (Level.tileIds[0].length - 1) * Level.tileSize / 2);
		Level.viewY = bgY - (Level.originY - (Level.tileIds.length - 1) * Level.tileSize / 2);
		Level.firstCol = Math.max(0, Level.viewX / Level.tileSize);
		Level.firstRow = Math.max(1, Level.viewY / Level.tileSize);
		Level.lastCol = Math.min((Level.viewX + Level.viewW) / Level.tileSize + 1,
		Level.tileIds[0].length - 1);
		Level.lastRow = Math.min((Level.viewY + Level.viewH) / Level.tileSize + 2,
		Level.tileIds.length);
		int colX = Level.firstCol * Level.tileSize - Level.viewX;
		Level.rowY = Level.firstRow * Level.tileSize - Level.viewY;
		for(Level.row = Level.firstRow; Level.row < Level.lastRow; Level.row++)
		{
			Image[] rowImgs = Level.tileImageGrid[Level.row];
			byte[] rowTypes = Level.tileTypeIds[Level.row];
			Level.colX = colX;
			for(Level.col = Level.firstCol; Level.col < Level.lastCol; Level.col++)
			{
				// Type 0 draws the tile as is; any other value is passed to drawRegion as the
				// transform over a viewTilesX by viewTilesY region, and a tile that throws is
				// logged and skipped.
				if(rowTypes[Level.col] == 0)
				{
					g.drawImage(rowImgs[Level.col], Level.colX, Level.rowY, 0);
				}
				else
				{
					try
					{
						g.drawRegion(rowImgs[Level.col], 0, 0, Level.viewTilesX, Level.viewTilesY,
						rowTypes[Level.col], Level.colX, Level.rowY, 0);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				Level.colX += Level.tileSize;
			}
			Level.rowY += Level.tileSize;
		}
		// Effects of layer 6 go under the entities and layer 8 over them, both offset by the
		// screen's top-left in map pixels.
		GameScreen2.drawEffects(g, bgX - halfW, bgY - halfH, 6);

		Vector objects = Level.objects;
		for(int idx = 0; idx < objects.size(); idx++)
		{
			try
			{
				Entity ent = (Entity) objects.elementAt(idx);
				boolean visible = true;
				// Vehicles that cannot move are not drawn.
				if(ent instanceof Vehicle)
				{
					Vehicle vehicle = (Vehicle) ent;
					visible = vehicle.canMove;
				}
				if(!visible)
				{
					continue;
				}

				entityPos[0] = (ent.getBounds()[0] >> 16) * Level.tileSize / 600;
				entityPos[1] = (ent.getBounds()[1] >> 16) * Level.tileSize / 600;
				entityPos[2] = ent.getBounds()[2] >> 16;

				// Screen position of the entity's anchor; entities whose anchor lies about 90
				// pixels or more off screen are skipped before any image lookup.
				int ox = entityPos[0] - bgX + halfW;
				int oy = entityPos[1] - bgY + halfH;
				if(ox > -95 && ox < w + 85 && oy > -95 && oy < h + 85)
				{
					// Each case picks an index into Level.levelImages and LevelData.frameOffsets;
					// heading-based ones use base + sector * 3 + frame, so a spinner in sector 2
					// on frame 1 uses 65 + 6 + 1 = 72.
					switch(ent.getState())
					{
						case 1:
							Spinner spinner = (Spinner) ent;
							int anim = 65 + spinner.getHeadingSector(45) * 3 + spinner.phase;
							int[] offs = LevelData.frameOffsets[anim];
							Image img = Level.levelImages[anim];
							// decayTicks moves the image up and left by one pixel per tick.
							int ix = ox + offs[0] - spinner.decayTicks;
							int iy = oy + offs[1] - spinner.decayTicks;
							if(spinner.trailing)
							{
								setMarkerCircle(g, ox, oy);
							}
							// The image is drawn only if some part of it falls on screen.
							if(ix > -img.getWidth() && ix < w && iy > -img.getHeight() && iy < h)
							{
								g.drawImage(img, ix, iy, 0);
							}
							break;

						case 8:
							Hunter hunterHead = (Hunter) ent;
							int hAnim = 89 + hunterHead.getHeadingSector(45) * 3 + hunterHead.frame;
							int[] hOffs = LevelData.frameOffsets[hAnim];
							Image hImg = Level.levelImages[hAnim];
							int hix = ox + hOffs[0] - hunterHead.decayTicks;
							int hiy = oy + hOffs[1] - hunterHead.decayTicks;
							if(hunterHead.trailing)
							{
								setMarkerCircle(g, ox, oy);
							}
							if(hix > -hImg.getWidth() && hix < w && hiy > -hImg.getHeight() && hiy < h)
							{
								g.drawImage(hImg, hix, hiy, 0);
							}
							break;

						case 4:
							Hunter hunterBelly = (Hunter) ent;
							int bAnim = 113 + hunterBelly.getHeadingSector(45) * 3 + hunterBelly.frame;
							int[] bOffs = LevelData.frameOffsets[bAnim];
							Image bImg = Level.levelImages[bAnim];
							int bix = ox + bOffs[0] - hunterBelly.decayTicks;
							int biy = oy + bOffs[1] - hunterBelly.decayTicks;
							if(hunterBelly.trailing)
							{
								setMarkerCircle(g, ox, oy);
							}
							if(bix > -bImg.getWidth() && bix < w && biy > -bImg.getHeight() && biy < h)
							{
								g.drawImage(bImg, bix, biy, 0);
							}
							break;

						case 2:
							Lever lever = (Lever) ent;
							int lAnim = lever.getHeadingSector(45);
							// Lever images start at 49 for mode 2 and at 57 for any other mode,
							// one per sector.
							if(lever.mode == 2)
							{
								lAnim += 49;
							}
							else
							{
								lAnim += 57;
							}
							int[] lOffs = LevelData.frameOffsets[lAnim];
							Image lImg = Level.levelImages[lAnim];
							int lix = ox + lOffs[0] - lever.decayTicks;
							int liy = oy + lOffs[1] - lever.decayTicks;
							if(lever.trailing)
							{
								setMarkerCircle(g, ox, oy);
							}
							if(lix > -lImg.getWidth() && lix < w && liy > -lImg.getHeight() && liy < h)
							{
								g.drawImage(lImg, lix, liy, 0);
							}
							break;

						case 16:
						case 32:
						case 64:
						case 128:
							Spark spark = (Spark) ent;
							int sAnim = 137 + spark.frame;
							int[] sOffs = LevelData.frameOffsets[sAnim];
							Image sImg = Level.levelImages[sAnim];
							int six = ox + sOffs[0];
							int siy = oy + sOffs[1];
							if(six > -sImg.getWidth() && six < w && siy > -sImg.getHeight() && siy < h)
							{
								g.drawImage(sImg, six, siy, 0);
							}
							break;

						case 256:
							Walker walker = (Walker) ent;
							int dAnim = 47 + walker.facing;
							int[] dOffs = LevelData.frameOffsets[dAnim];
							Image dImg = Level.levelImages[dAnim];
							int dix = ox + dOffs[0];
							int diy = oy + dOffs[1];
							if(dix > -dImg.getWidth() && dix < w && diy > -dImg.getHeight() && diy < h)
							{
								g.drawImage(dImg, dix, diy, 0);
							}
							break;

						case 512:
							Vehicle tower = (Vehicle) ent;
							// Towers use 90-degree sectors from image 35.
							int fcAnim = 35 + tower.getHeadingSector(90);
							int[] fcOffs = LevelData.frameOffsets[fcAnim];
							Image fcImg = Level.levelImages[fcAnim];
							int fcix = ox + fcOffs[0];
							int fciy = oy + fcOffs[1];
							if(fcix > -fcImg.getWidth() && fcix < w && fciy > -fcImg.getHeight() && fciy < h)
							{
								g.drawImage(fcImg, fcix, fciy, 0);
							}
							break;

						case 1024:
							Mine mine = (Mine) ent;
							int mineAnim = 34;
							int[] mineOffs = LevelData.frameOffsets[mineAnim];
							Image mineImg = Level.levelImages[mineAnim];
							// Mines add their body offset to the anchor.
							int mineix = ox + mine.body.x + mineOffs[0];
							int mineiy = oy + mine.body.y + mineOffs[1];
							if(mineix > -mineImg.getWidth() && mineix < w && mineiy > -mineImg.getHeight() && mineiy < h)
							{
								g.drawImage(mineImg, mineix, mineiy, 0);
							}
							break;

						case 2048:
							Spawner spawner = (Spawner) ent;
							// An active spawner draws its red aim arrow first; the base image 28
							// and a gauge image follow, the gauge chosen by phase in degrees, so
							// phase 90 << 16 gives 39 + 89 / 45 = 40.
							if(ent.isActive())
							{
								int[][] rotated = new int[OFFSETS.length][2];
								// swing >> 8 is a 16.16 scale on the arrow length: 1 << 16 keeps
								// the tip at -8 << 16.
								int swingScale = spawner.swing >> 8;
								int aimAngle = spawner.phase + GameScreen2.phaseOffset;
								int pt = 0;
								// Only the tip and point 1 are scaled; points 2, 4 and 5 copy
								// point 1's y and the base points stay at 0. Each pre-increment in
								// the left index runs before the right side is evaluated, so
								// OFFSETS[pt] reads the same point.
								rotated[pt][1] = (int)((long) OFFSETS[pt][1] * swingScale >> 16);
								rotated[++pt][1] = (int)((long) OFFSETS[pt][1] * swingScale >> 16);
								rotated[++pt][1] = rotated[pt - 1][1];
								rotated[++pt][1] = 0;
								rotated[++pt][1] = rotated[pt - 3][1];
								rotated[++pt][1] = rotated[pt - 4][1];
								rotated[++pt][1] = 0;
								for(int i = 0; i < rotated.length; i++)
								{
									rotated[i][0] = OFFSETS[i][0];
								}
								// rotate the arrow shape by the spawner's angle
								int sinAngle = GameUtils.sinFixed(aimAngle);
								// sinOffset takes the cosine role in the standard 2D rotation.
								int cosAngle = GameUtils.sinOffset(aimAngle);
								for(int i = 0; i < rotated.length; i++)
								{
									int tempX = (int)((long) rotated[i][0] * cosAngle >> 16)
									         - (int)((long) rotated[i][1] * sinAngle >> 16);
									int tempY = (int)((long) rotated[i][0] * sinAngle >> 16)
									         + (int)((long) rotated[i][1] * cosAngle >> 16);
									// >> 13 turns 16.16 units into pixels at eight per unit:
									// unrotated, the tip lands 64 pixels above the anchor and the
									// wide points 16 pixels to each side.
									rotated[i][0] = tempX >> 13;
									rotated[i][1] = tempY >> 13;
								}
								g.setColor(0xFF0000);
								for(int i = 0; i < TRIANGLE_FACES.length; i++)
								{
									g.fillTriangle(ox + rotated[TRIANGLE_FACES[i][0]][0],
												   oy + rotated[TRIANGLE_FACES[i][0]][1],
												   ox + rotated[TRIANGLE_FACES[i][1]][0],
												   oy + rotated[TRIANGLE_FACES[i][1]][1],
												   ox + rotated[TRIANGLE_FACES[i][2]][0],
												   oy + rotated[TRIANGLE_FACES[i][2]][1]);
								}
							}
							int mAnim = 28;
							int[] mOffs = LevelData.frameOffsets[mAnim];
							Image mImg = Level.levelImages[mAnim];
							int mix = ox + mOffs[0];
							int miy = oy + mOffs[1];
							if(mix > -mImg.getWidth() && mix < w && miy > -mImg.getHeight() && miy < h)
							{
								g.drawImage(mImg, mix, miy, 0);
							}
							int gAnim = 39 + ((spawner.phase >> 16) - 1) / 45;
							int[] gOffs = LevelData.frameOffsets[gAnim];
							Image gImg = Level.levelImages[gAnim];
							int gix = ox + gOffs[0];
							int giy = oy + gOffs[1];
							if(gix > -gImg.getWidth() && gix < w && giy > -gImg.getHeight() && giy < h)
							{
								g.drawImage(gImg, gix, giy, 0);
							}
							break;

						case 16384:
							Particle fx = (Particle) ent;
							int fxAnim = fx.slot;
							Image fxImg = Level.levelImages[fxAnim];
							// Particles subtract the frame's entries 2 and 3 instead of adding
							// entries 0 and 1.
							int fxix = ox - LevelData.frameOffsets[fxAnim][2];
							int fxiy = oy - LevelData.frameOffsets[fxAnim][3];
							if(fxix > -fxImg.getWidth() && fxix < w && fxiy > -fxImg.getHeight() && fxiy < h)
							{
								g.drawImage(fxImg, fxix, fxiy, 0);
							}
							break;

						default:
							break;
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		GameScreen2.drawEffects(g, bgX - halfW, bgY - halfH, 8);
		// HUD counters right-aligned at w - w / 32, one line each: the clock, then the A row pair,
		// then the B row pair; a line hidden by its blink flag still takes its space.
		if(showClock)
		{
			int lineHeight = font.lineHeight + 2;
			int offset = lineHeight;
			int rightMargin = w - (w >> 5);
			// Ticks to seconds at 66 ms a tick: 3651 ticks give 240966 ms, so 240 seconds, shown
			// as 04:00.
			long totalSeconds = elapsed * 66L / 1000L;
			byte[] time = new byte[2];
			time[0] = (byte)(totalSeconds / 60L);
			time[1] = (byte)(totalSeconds % 60L);
			char[] chars = formatTwoDigits(time[0]);
			timeLabel.setByte(2, font.indexOf(chars[0]));
			timeLabel.setByte(3, font.indexOf(chars[1]));
			chars = formatTwoDigits(time[1]);
			timeLabel.setByte(5, font.indexOf(chars[0]));
			timeLabel.setByte(6, font.indexOf(chars[1]));
			if(showTime)
			{
				timeLabel.draw(g, rightMargin, offset, BitmapFont.ANCHOR_RIGHT);
			}
			offset += lineHeight;
			if(showScoreRow)
			{
				chars = formatTwoDigits(score);
				scoreLabel.setByte(2, font.indexOf(chars[0]));
				scoreLabel.setByte(3, font.indexOf(chars[1]));
				if(showScoreBlink)
				{
					scoreLabel.draw(g, rightMargin, offset, BitmapFont.ANCHOR_RIGHT);
				}
				offset += lineHeight;
				chars = formatTwoDigits(hearts);
				heartsLabel.setByte(2, font.indexOf(chars[0]));
				heartsLabel.setByte(3, font.indexOf(chars[1]));
				chars = formatTwoDigits(maxHearts);
				heartsLabel.setByte(5, font.indexOf(chars[0]));
				heartsLabel.setByte(6, font.indexOf(chars[1]));
				if(showHeartsFlag)
				{
					heartsLabel.draw(g, rightMargin, offset, BitmapFont.ANCHOR_RIGHT);
				}
				offset += lineHeight;
			}
			if(showCoinRow)
			{
				chars = formatTwoDigits(hits);
				hitsLabel.setByte(2, font.indexOf(chars[0]));
				hitsLabel.setByte(3, font.indexOf(chars[1]));
				if(showHitsFlag)
				{
					hitsLabel.draw(g, rightMargin, offset, BitmapFont.ANCHOR_RIGHT);
				}
				offset += lineHeight;
				chars = formatTwoDigits(coins);
				coinsLabel.setByte(2, font.indexOf(chars[0]));
				coinsLabel.setByte(3, font.indexOf(chars[1]));
				chars = formatTwoDigits(maxCoins);
				coinsLabel.setByte(5, font.indexOf(chars[0]));
				coinsLabel.setByte(6, font.indexOf(chars[1]));
				if(showCoinsFlag)
				{
					coinsLabel.draw(g, rightMargin, offset, BitmapFont.ANCHOR_RIGHT);
				}
			}
		}
		if(tooltip != null)
		{
			tooltip.draw(g, 2, h - 2, GameText.ANCHOR_BOTTOM_LEFT);
		}
		if(popup != null)
		{
			// A popupEnd of -1 keeps the popup; otherwise it is dropped once clock * 66 passes
			// popupEnd.
			if(clock * 66L < popupEnd || popupEnd == -1L)
			{
				popup.draw(g, w >> 1, h >> 1, BitmapFont.ANCHOR_CENTER);
			}
			else
			{
				popup = null;
			}
		}
		// The text box and soft key label draw only while no dialog is open; an open dialog is
		// drawn over everything instead.
		if(dialog == null)
		{
			if(GameScreen2.hudVisible)
			{
				// With a soft key label present the box is lifted by one text line plus 3 pixels
				// to leave room for it.
				int lift = 1;
				if(GameScreen2.message != null)
				{
					lift = GameScreen2.hudFont.lineHeight + 3;
				}
				GameScreen2.layoutOverlay(w, h, false);
				if(GameScreen2.hudImage != null)
				{
					g.drawImage(GameScreen2.hudImage, GameScreen2.overlayX, GameScreen2.overlayY - lift, Graphics.TOP | Graphics.LEFT);
					if(GameScreen2.hudSmallImage != null && GameScreen2.blinkOn)
					{
						g.drawImage(GameScreen2.hudSmallImage, GameScreen2.overlayX + 23,
						GameScreen2.overlayY - lift + 29, Graphics.TOP | Graphics.LEFT);
					}
				}
				if(GameScreen2.shownText != null && GameScreen2.textVisible)
				{
					// Only the lines from windowStart to windowStart + windowLen are drawn, sliced
					// out of the shown text through lineOffsets.
					GameScreen2.shownText.substring(GameScreen2.lineOffsets[GameScreen2.windowStart],
					GameScreen2.lineOffsets[GameScreen2.windowStart + GameScreen2.windowLen])
					.draw(g, GameScreen2.textX, GameScreen2.overlayY - lift, BitmapFont.ANCHOR_LEFT);
				}
				ScrollMenu.drawFrame(g, GameScreen2.overlayX, GameScreen2.overlayY - lift - 2,
				GameScreen2.overlayW - 1, GameScreen2.overlayH + 2);
				// The arrow means "more text waiting", and the cross means "text finished". Both
				// turn grey on the last two of the five blink steps, which makes them blink.
				if(GameScreen2.warning || GameScreen2.isTextEnd())
				{
					int cx = w / 2;
					int cy = GameScreen2.overlayY - lift + GameScreen2.overlayH;
					int color = 0xFFFFFF;
					if(GameScreen2.blinkStep > 2)
					{
						color = 0x888888;
					}
					g.setColor(0);
					if(GameScreen2.warning)
					{
						// down arrow: dark outline, then the coloured inner lines
						for(int d = -2; d <= 1; d++)
						{
							g.drawLine(cx - 4 + d - 1, cy + 1 - 1, cx + d, cy + 5);
							g.drawLine(cx + 4 + d + 1, cy + 1 - 1, cx + d, cy + 5);
						}
						g.drawLine(cx - 1, cy + 6, cx, cy + 6);
						g.setColor(color);
						for(int d = -1; d <= 0; d++)
						{
							g.drawLine(cx - 4 + d, cy + 1, cx + d, cy + 5);
							g.drawLine(cx + 4 + d, cy + 1, cx + d, cy + 5);
						}
					}
					else if(GameScreen2.isTextEnd())
					{
						// cross: dark outline, then the coloured inner lines
						for(int d = -2; d <= 1; d++)
						{
							g.drawLine(cx - 3 + d, cy, cx + 3 + d, cy + 6);
							g.drawLine(cx + 3 + d, cy, cx - 3 + d, cy + 6);
						}
						g.setColor(color);
						for(int d = -1; d <= 0; d++)
						{
							g.drawLine(cx - 2 + d, cy + 1, cx + 2 + d, cy + 5);
							g.drawLine(cx + 2 + d, cy + 1, cx - 2 + d, cy + 5);
						}
					}
				}
			}
			// The soft key label shows with the text box or without it, as in the Help demo.
			if(GameScreen2.message != null)
			{
				GameScreen2.message.draw(g, w - 2, h - 2, GameText.ANCHOR_BOTTOM_RIGHT);
			}
		}
		if(dialog != null)
		{
			dialog.paint(g, w, h);
		}
		// Once finished, the screen is switched and no transition is applied this frame.
		if(finished)
		{
			Screen.currentScreen = nextScreen;
			return;
		}
		if(nextState != prevState)
		{
			int requested = nextState;
			finished = false;
			switch(prevState)
			{
				case 2:
					// A request for 3 with the countdown at 0 means time ran out: endState becomes
					// 3 when both done counts reach their requirements, otherwise 1.
					if(requested == 3 && stateDelay <= 0)
					{
						if(GameScreen2.doneA >= GameScreen2.requiredA && GameScreen2.doneB >= GameScreen2.requiredB)
						{
							endState = 3;
						}
						else
						{
							endState = 1;
						}
					}
					break;
				default:
					break;
			}
			// nextState is reset to the new state so a new request can be taken.
			if(requested == -1)
			{
				prevState++;
			}
			else
			{
				prevState = requested;
			}
			nextState = prevState;
			switch(prevState)
			{
				case 1:
				case 5:
					// Route states show the current step's text box only when the step has a text
					// layer.
					int mapLayer = GameScreen2.levelLoader.current().layer;
					if(mapLayer != -1)
					{
						GameScreen2.selectLayer(mapLayer);
						GameScreen2.timerPaused = false;
						GameScreen2.hudVisible = true;
					}
					else
					{
						GameScreen2.timerPaused = true;
						GameScreen2.hudVisible = false;
					}
					showClock = false;
					break;

				case 2:
					showClock = true;
					break;

				case 3:
					showClock = false;
					// Results: hide the counters and text box, stop the spinner and show the text
					// for endState.
					setTooltip(menuButton);
					GameScreen2.hudVisible = false;
					GameScreen2.activeSpinner.stop();
					GameScreen2.activeSpinner.onCancel();
					if(endState < buttons.length && endState >= 0)
					{
						setPopup(buttons[endState]);
					}
					if(endState == 3 || endState == 4)
					{
						// A win unlocks the next level index.
						if(GameUtils.progress <= levelIndex)
						{
							GameUtils.progress = levelIndex + 1;
						}
						GameScreen2.finishStage();
						if(endState == 4)
						{
							boolean newRecord = false;
							// Used time in milliseconds is the limit minus the remaining ticks,
							// times 66; a lower value than the stored one replaces it and adds the
							// record text on a new line to the popup.
							int recordTime = (startLimit - stateDelay) * 66;
							if(recordTime < GameUtils.highScores[levelIndex])
							{
								GameUtils.highScores[levelIndex] = recordTime;
								newRecord = true;
							}
							GameUtils.saveSettings();
							if(newRecord)
							{
								buttons[5] = GameText.concat(new GameText("\n", GameScreen2.textFont), buttons[5]);
								setPopup(GameText.concat(buttons[endState], buttons[5]));
							}
						}
					}
					else
					{
						GameScreen2.finishStage();
					}
					break;

				default:
					break;
			}
			// Timed play restarts the countdown from the level limit and routes keys to the
			// spinner; any other state cancels and drops the key listener.
			if(prevState == 2)
			{
				stateDelay = startLimit;
				GameScreen2.activeListener = GameScreen2.activeSpinner;
			}
			else
			{
				stateDelay = STATE_DELAYS[prevState];
				if(GameScreen2.activeListener != null)
				{
					GameScreen2.activeListener.onCancel();
				}
				GameScreen2.activeListener = null;
			}
		}
	}

	/**
	 * Advances one tick: effect slots, shake, HUD timers, text typing, the state countdown, the
	 * end checks, the camera and the depth order. Nothing runs while busy or while the pause
	 * dialog is open.
	 */
	public final void update()
	{
		if(busy || dialog != null)
		{
			return;
		}
		GameScreen2.updateEffects();
		// Slot animation: slotFrame runs from 3 down to 0, so slotState steps every four ticks;
		// after state 3 a negative slotRepeat loops forever, otherwise it counts down and the slot
		// goes idle at 0, so a repeat of 2 plays two rounds.
		for(int i = 0; i < GameScreen2.slotCount; i++)
		{
			if(GameScreen2.slotState[i] < 0)
			{
				continue;
			}
			// Flag 0x08 also counts the slot's timer and counter down every tick.
			if((GameScreen2.slotFlags[i] & 0x08) != 0)
			{
				GameScreen2.slotTimer[i]--;
				GameScreen2.slotCounter[i]--;
			}
			if(GameScreen2.slotFrame[i] > 0)
			{
				GameScreen2.slotFrame[i]--;
			}
			else
			{
				GameScreen2.slotFrame[i] = 3;
				GameScreen2.slotState[i]++;
				if(GameScreen2.slotState[i] < 4)
				{
					continue;
				}
				if(GameScreen2.slotRepeat[i] < 0)
				{
					GameScreen2.slotState[i] = 0;
					continue;
				}
				GameScreen2.slotRepeat[i]--;
				if(GameScreen2.slotRepeat[i] <= 0)
				{
					GameScreen2.slotState[i] = -1;
				}
				else
				{
					GameScreen2.slotState[i] = 0;
				}
			}
		}
		tick++;
		if(shakeTimer > 0)
		{
			shakeToggle = !shakeToggle;
			shakeTimer--;
		}
		// What the clock shows: the full limit in the route states, the remaining time in play, a
		// frozen value for results 0 and 2 (-2 leaves elapsed unchanged), zero in the other
		// states; other results do not tick the timers at all.
		switch(prevState)
		{
			case 1:
			case 5:
				tickTimers(startLimit);
				break;
			case 2:
				tickTimers(stateDelay);
				break;
			case 3:
				switch(endState)
				{
					case 0:
					case 2:
						tickTimers(-2L);
						break;
					default:
						break;
				}
				break;
			default:
				tickTimers(0L);
				break;
		}
		// blinkStep cycles 0 to 4; paint() greys the arrow or cross on steps 3 and 4.
		if(++GameScreen2.blinkStep > 4)
		{
			GameScreen2.blinkStep = 0;
		}
		// The small image toggles after nextRandom(6) + 1 ticks each time, and stays off while the
		// text waits for a key or has ended.
		if(GameScreen2.hudSmallImage != null)
		{
			if(GameScreen2.warning || GameScreen2.isTextEnd())
			{
				GameScreen2.blinkOn = false;
			}
			else if(--GameScreen2.blinkTimer < 0)
			{
				GameScreen2.blinkTimer = GameUtils.nextRandom(6) + 1;
				GameScreen2.blinkOn = !GameScreen2.blinkOn;
			}
		}
		// Typing copies one character of fullText into shownText per tick while the box is active.
		if(!GameScreen2.timerPaused && !GameScreen2.warning)
		{
			GameScreen2.typeTicks += 1L;
			if(GameScreen2.fullText != null && GameScreen2.shownText != null
			&& GameScreen2.charIndex < GameScreen2.fullText.length())
			{
				// -1 in fullText marks a line break. After WINDOW_LINES lines the typing stops
				// with warning set until the player presses key 1.
				if(GameScreen2.fullText.charAt(GameScreen2.charIndex) == -1)
				{
					GameScreen2.windowLen++;
					if(++GameScreen2.typedCount >= GameScreen2.WINDOW_LINES)
					{
						GameScreen2.warning = true;
					}
					if(GameScreen2.windowLen > GameScreen2.WINDOW_LINES && !GameScreen2.warning)
					{
						if(GameScreen2.windowStart + GameScreen2.windowLen < GameScreen2.windowMax)
						{
							GameScreen2.windowStart++;
						}
						GameScreen2.windowLen--;
					}
				}
				// While warning is set the break is neither copied nor passed, so typing resumes
				// only after key 1 copies it.
				if(!GameScreen2.warning)
				{
					GameScreen2.shownText.setByte(GameScreen2.charIndex,
					GameScreen2.fullText.charAt(GameScreen2.charIndex));
					GameScreen2.charIndex++;
				}
			}
		}
		// Only states with a non-negative table entry count down; at zero, play asks for the
		// results and any other counting state for the state one above.
		if(STATE_DELAYS[prevState] >= 0)
		{
			if(stateDelay > 0)
			{
				stateDelay--;
			}
			if(stateDelay <= 0)
			{
				stateDelay = 0;
				if(prevState == 2)
				{
					setNextState(3);
				}
				else
				{
					setNextState(-1);
				}
			}
		}
		// End checks every fourth tick of play. A live count below its requirement loses the level
		// (2). When no required kind has unfinished goals left the level is fully done (4).
		// Otherwise it ends as met (3) once both requirements are reached and either time is up or
		// the done counts equal the live counts.
		if(prevState == 2 && (tick & 3) == 3)
		{
			if(GameScreen2.countB >= GameScreen2.requiredB && GameScreen2.countA >= GameScreen2.requiredA)
			{
				if((GameScreen2.doneA < GameScreen2.totalA && GameScreen2.requiredA != 0) ||
				   (GameScreen2.doneB < GameScreen2.totalB && GameScreen2.requiredB != 0))
				{
					if((GameScreen2.doneA >= GameScreen2.requiredA || GameScreen2.requiredA == 0) &&
					   (GameScreen2.doneB >= GameScreen2.requiredB || GameScreen2.requiredB == 0) &&
					   (stateDelay <= 0 ||
					   ((GameScreen2.doneB == GameScreen2.totalB || GameScreen2.requiredB == 0) &&
						(GameScreen2.doneA == GameScreen2.totalA || GameScreen2.requiredA == 0)) ||
					   ((GameScreen2.doneB == GameScreen2.countB || GameScreen2.requiredB == 0) &&
						(GameScreen2.doneA == GameScreen2.countA || GameScreen2.requiredA == 0))))
					{
						endState = 3;
						setNextState(3);
					}
				}
				else
				{
					endState = 4;
					setNextState(3);
				}
			}
			else
			{
				endState = 2;
				setNextState(3);
			}
		}
		// In play the camera leads the spinner by pushing its bounds moveSpeed ahead along the
		// heading; in the route states and the empty level it targets the current route step.
		if(prevState != 1 && prevState != 5 && prevState != 6)
		{
			Spinner spinner = GameScreen2.activeSpinner;
			int[] bounds = spinner.getBounds();
			int heading = spinner.heading;
			int speed = 0;
			if(spinner.noAngle)
			{
				speed = GameScreen2.moveSpeed;
			}
			else
			{
				// (facing & 0x1e00) >> 9 picks one of 16 table entries; a non-zero entry replaces
				// the heading and turns the lead on.
				int facingVal = Spinner.angleTable[(spinner.facing & 0x1e00) >> 9];
				if(facingVal != 0)
				{
					heading = facingVal;
					speed = GameScreen2.moveSpeed;
				}
				bounds[2] -= Spawner.spawnOffset;
			}
			bounds[0] -= (int)((long) GameUtils.sinOffset(-heading) * speed >> 16);
			bounds[1] += (int)((long) GameUtils.sinFixed(-heading) * speed >> 16);
			GameUtils.copyPoint(position, bounds);
		}
		else
		{
			GameUtils.copyPoint(position, GameScreen2.levelLoader.current().getBounds());
		}
		// ease the camera 1/16 of the way towards the target
		viewOffset[0] = (int)(((long) viewOffset[0] << 4) - viewOffset[0] + position[0] >> 4);
		// v * 16 - v + target, shifted right by 4, is v + (target - v) / 16: from 0 towards 1600
		// the view moves to 100; the long keeps the product from overflowing.
		viewOffset[1] = (int)(((long) viewOffset[1] << 4) - viewOffset[1] + position[1] >> 4);
		// A route step without a text layer advances once the distance measure to the camera is
		// under 600 << 16, one tile in 16.16 world units.
		if(prevState == 1 || prevState == 5 || prevState == 6)
		{
			Vec3 target = new Vec3();
			Vec3 view = new Vec3();
			int[] bounds = GameScreen2.levelLoader.current().getBounds();
			target.x = bounds[0];
			target.y = bounds[1];
			view.setXY(viewOffset[0], viewOffset[1]);
			if(Math.abs(GameUtils.compareByDistance(target, view)) < 39321600
			&& GameScreen2.levelLoader.current().layer == -1)
			{
				advanceStep();
			}
		}
		// one bubble pass keeps the draw list roughly sorted by depth
		Vector objects = Level.objects;
		// scale is 16.16 world units per pixel: 24-pixel tiles give 39321600 / 24 = 1638400, which
		// is 25 << 16. Entries before spriteCount keep their order.
		int scale = 39321600 / Level.tileSize;
		for(int i = Level.spriteCount; i < objects.size() - 1; i++)
		{
			// The offsets below are applied to new Vec3 objects built from the entries, not to the
			// entries.
			Vec3 a = new Vec3((Vec3) objects.elementAt(i));
			Vec3 b = new Vec3((Vec3) objects.elementAt(i + 1));
			// Trailing vehicles sort as if moved by their z on both axes, and mines whose fuse is
			// at least a quarter of quarterFuse sort by their image anchor.
			if(objects.elementAt(i + 1) instanceof Vehicle)
			{
				Vehicle vehicle = (Vehicle) objects.elementAt(i + 1);
				if(vehicle.trailing)
				{
					b.offset(b.z, b.z);
				}
				if(vehicle.kind == 1024 && ((Mine) vehicle).fuse >= Mine.quarterFuse >> 2)
				{
					b.offset(-(LevelData.frameOffsets[34][2] * scale),
					-(LevelData.frameOffsets[34][3] * scale));
				}
			}
			if(objects.elementAt(i) instanceof Vehicle)
			{
				Vehicle vehicle = (Vehicle) objects.elementAt(i);
				if(vehicle.trailing)
				{
					a.offset(a.z, a.z);
				}
				if(vehicle.kind == 1024 && ((Mine) vehicle).fuse >= Mine.quarterFuse >> 2)
				{
					a.offset(-(LevelData.frameOffsets[34][2] * scale),
					-(LevelData.frameOffsets[34][3] * scale));
				}
			}
			// A negative comparison swaps the two neighbours.
			if(GameUtils.compareByDistance(a, b) < 0)
			{
				Object temp = objects.elementAt(i);
				objects.setElementAt(objects.elementAt(i + 1), i);
				objects.setElementAt(temp, i + 1);
			}
		}
	}

	/**
	 * Moves the route on one step and shows its text when it has a layer; at the last step, state
	 * 1 asks for play and hides the box, state 6 calls next() again, and any other state ends the
	 * screen.
	 */
	private void advanceStep()
	{
		Route loader = GameScreen2.levelLoader;
		if(loader.index >= loader.size() - 1)
		{
			if(prevState == 1)
			{
				setNextState(2);
				GameScreen2.timerPaused = true;
				GameScreen2.hudVisible = false;
				GameScreen2.textFont.close();
			}
			else if(prevState == 6)
			{
				GameScreen2.levelLoader.next();
			}
			else
			{
				finished = true;
			}
		}
		else
		{
			GameScreen2.levelLoader.next();
			int mapLayer = GameScreen2.levelLoader.current().layer;
			if(mapLayer != -1)
			{
				GameScreen2.selectLayer(mapLayer);
				GameScreen2.timerPaused = false;
				GameScreen2.hudVisible = true;
			}
		}
	}

	/**
	 * Takes a request only when none is pending, so the first request wins until paint() applies
	 * it.
	 */
	public static void setNextState(int state)
	{
		if(nextState == prevState)
		{
			nextState = state;
		}
	}

	/**
	 * An open dialog takes every key, and the empty level (state 6) ignores keys; otherwise keys 0
	 * to 4 go to the active listener, except that the route states use keys 1 and 4 for the text.
	 */
	public final void onEvent(int key)
	{
		if(dialog != null)
		{
			dialog.keyPressed(key);
			// Key 6 timestamps the dialog so that the hold check in keyReleased() starts from this
			// press.
			if(key == 6)
			{
				lastClickTime = System.currentTimeMillis();
			}
			return;
		}
		if(prevState != 6)
		{
			switch(key)
			{
				case 0:
					GameScreen2.notifyListener(0, true);
					break;
				case 1:
					// In the route states key 1 releases a waiting text box by copying the pending
					// break and scrolling one line, and advances the route once the text has
					// ended.
					if(prevState == 1 || prevState == 5)
					{
						if(GameScreen2.warning)
						{
							GameScreen2.warning = false;
							GameScreen2.typedCount = 0;
							GameScreen2.windowStart++;
							GameScreen2.windowLen--;
							GameScreen2.shownText.setByte(GameScreen2.charIndex,
							GameScreen2.fullText.charAt(GameScreen2.charIndex));
							GameScreen2.charIndex++;
						}
						if(GameScreen2.isTextEnd())
						{
							advanceStep();
						}
					}
					else
					{
						GameScreen2.notifyListener(1, true);
					}
					break;
				case 2:
					GameScreen2.notifyListener(2, true);
					break;
				case 3:
					GameScreen2.notifyListener(3, true);
					break;
				case 4:
					// Key 4 skips the current route step.
					if(prevState == 1 || prevState == 5)
					{
						advanceStep();
					}
					else
					{
						GameScreen2.notifyListener(4, true);
					}
					break;
				// Key 5 skips from state 0 to 1 or from 1 to play, and leaves the results.
				case 5:
					switch(prevState)
					{
						case 0:
							GameScreen2.timerPaused = true;
							GameScreen2.hudVisible = false;
							GameScreen2.textFont.close();
							setNextState(1);
							return;
						case 1:
							GameScreen2.timerPaused = true;
							GameScreen2.hudVisible = false;
							GameScreen2.textFont.close();
							setNextState(2);
							return;
						case 3:
							if(levelIndex < 15)
							{
								// The last level's results point nextScreen elsewhere; the others
								// lead to the menu after a level.
								nextScreen = GameScreen2.afterLevelMenu;
								finished = true;
							}
							else if(endState != 3 && endState != 4)
							{
								if(endState == 6)
								{
									setMode(-2);
									nextScreen = GameScreen2.demoScreen;
									finished = true;
								}
								else
								{
									nextScreen = GameScreen2.levelMenu;
									finished = true;
								}
							}
							else
							{
								endState = 6;
								setPopup(buttons[6]);
							}
							return;
						default:
							break;
					}
					break;
				case 6:
					// Key 6 opens the pause dialog, whose third entry's text follows
					// GameUtils.musicEnabled, and stops the spinner and the timer; in state 5 it
					// leaves the screen instead.
					if(prevState != 5)
					{
						BitmapFont menuFont = GameScreen2.textFont;
						dialog = new ScrollMenu(new MenuItem[]{
							new Overlay(new GameText(26, menuFont), 37),
							new Overlay(new GameText(25, menuFont), 38),
							GameUtils.musicEnabled == 0
								? new Overlay(new GameText(23, menuFont), 39)
								: new Overlay(new GameText(24, menuFont), 40)
						}, Menu.DEFAULT_ACTIONS);
						dialog.footer = new Overlay(new GameText(27, menuFont));
						dialog.onEnter();
						GameScreen2.textFont.close();
						showClock = false;
						GameScreen2.timerPaused = true;
						GameScreen2.activeSpinner.stop();
						GameScreen2.activeSpinner.onCancel();
						lastClickTime = System.currentTimeMillis();
					}
					else
					{
						finished = true;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Releases reach the listener as the same keys with false, except while a dialog is open or in
	 * state 6.
	 */
	public final void keyReleased(int key)
	{
		if(dialog == null && prevState != 6)
		{
			switch(key)
			{
				case 0:
					GameScreen2.notifyListener(0, false);
					break;
				case 1:
					GameScreen2.notifyListener(1, false);
					break;
				case 2:
					GameScreen2.notifyListener(2, false);
					break;
				case 3:
					GameScreen2.notifyListener(3, false);
					break;
				case 4:
					GameScreen2.notifyListener(4, false);
					break;
				default:
					break;
			}
		}
		// Releasing key 6 more than 5000 ms after the dialog opened or last saw key 6 sets doneA
		// and doneB to the live counts and closes the dialog.
		if(dialog != null && key == 6 && System.currentTimeMillis() - lastClickTime > 5000L)
		{
			GameScreen2.doneA = GameScreen2.countA;
			GameScreen2.doneB = GameScreen2.countB;
			closeDialog();
		}
	}

	/**
	 * A negative mode is stored as is; zero or more selects that level index with the normal mode
	 * -1.
	 */
	public static void setMode(int mode)
	{
		if(mode < 0)
		{
			pendingMode = mode;
			return;
		}
		levelIndex = mode;
		pendingMode = -1;
	}

	/**
	 * Closes the pause dialog, which must be open, and restarts the timer; the HUD clock returns
	 * only during play.
	 */
	public static void closeDialog()
	{
		dialog.onExit(-1);
		dialog = null;
		if(prevState == 2)
		{
			showClock = true;
		}
		GameScreen2.timerPaused = false;
	}

	/**
	 * Stores the value as a short; with animate set and a changed value, the line blinks for the
	 * next 37 clock ticks, about 2.4 s at 66 ms each.
	 */
	public static void setScore(int value, boolean animate)
	{
		if(score != value && animate)
		{
			scoreAnimEnd = clock + 37L;
		}
		score = (short) value;
	}

	/**
	 * Same as setScore, for the B row's live count.
	 */
	public static void setHits(int value, boolean animate)
	{
		if(hits != value && animate)
		{
			hitsAnimEnd = clock + 37L;
		}
		hits = (short) value;
	}

	/**
	 * Same as setScore, for the A row's done count.
	 */
	public static void setHearts(int value, boolean animate)
	{
		if(hearts != value && animate)
		{
			heartsAnimEnd = clock + 37L;
		}
		hearts = (short) value;
	}

	/**
	 * Same as setScore, for the B row's done count.
	 */
	public static void setCoins(int value, boolean animate)
	{
		if(coins != value && animate)
		{
			coinsAnimEnd = clock + 37L;
		}
		coins = (short) value;
	}

	/**
	 * Advances the HUD clock one tick; time becomes the shown value unless it is -2, which keeps
	 * the old one. blinkState flips every fourth tick, since nextBlink is clock + 3 and the flip
	 * needs clock to pass it.
	 */
	private static void tickTimers(long time)
	{
		clock += 1L;
		if(time != -2L)
		{
			elapsed = time;
		}
		if(clock > nextBlink)
		{
			blinkState = !blinkState;
			nextBlink = clock + 3L;
		}
		// Below 454 ticks, about 30 s, a live clock blinks; a frozen one does not.
		if(elapsed < 454L && elapsed > 0L && time != -2L)
		{
			showTime = blinkState;
		}
		else
		{
			showTime = true;
		}
		if(clock < scoreAnimEnd)
		{
			showScoreBlink = blinkState;
		}
		else
		{
			showScoreBlink = true;
		}
		if(clock < hitsAnimEnd)
		{
			showHitsFlag = blinkState;
		}
		else
		{
			showHitsFlag = true;
		}
		if(clock < heartsAnimEnd)
		{
			showHeartsFlag = blinkState;
		}
		else
		{
			showHeartsFlag = true;
		}
		if(clock < coinsAnimEnd)
		{
			showCoinsFlag = blinkState;
		}
		else
		{
			showCoinsFlag = true;
		}
	}

	/**
	 * Popups set here never expire on their own.
	 */
	private static void setPopup(GameText text)
	{
		popup = text;
		popupEnd = -1L;
	}

	private static void setTooltip(GameText text)
	{
		tooltip = text;
	}

	/**
	 * Two characters for a HUD digit pair: 7 gives '0','7' and 42 gives '4','2'; from 100 up the
	 * whole decimal string is returned and callers use its first two characters.
	 */
	private static char[] formatTwoDigits(int value)
	{
		char[] digits = new char[2];
		char[] chars = String.valueOf(value).toCharArray();
		if(value < 10)
		{
			digits[1] = chars[0];
			digits[0] = '0';
		}
		else
		{
			digits = chars;
		}
		return digits;
	}
}
