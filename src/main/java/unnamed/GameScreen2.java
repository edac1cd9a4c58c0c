package unnamed;

import app.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas. MainMidlet.run calls runFrame in a loop; each frame switches screens when
 * Screen.currentScreen has changed, hands on the keys, then updates and draws into a buffer that
 * paint shows. It also holds the state that the screens, the level and its entities share.
 */
public final class GameScreen2 extends Canvas {

	// Numbers: 16.16 fixed point; angles in degrees, 0 right, 90 up, 180 left, 270 down.
	public static final int fixedOne = 1 << 16;
	public static final int angleUp = 90 << 16;
	public static final int angleLeft = 180 << 16;
	public static final int angleDown = 270 << 16;
	public static final int fullCircle = 360 << 16;
	/** sinOffset(a) = sinFixed(a - viewAngle) = -cos(a). */
	public static final int viewAngle = 90 << 16;
	/** A launcher aim of 0 points and throws right. */
	public static final int phaseOffset = 90 << 16;
	public static final int phaseWrap = 360 << 16;
	/** The launcher's aim turns 4 degrees a tick. */
	public static final int phaseStepScale = 4 << 16;
	/**
	 * Weakest throw 600 / 6 = 100 units a tick (about 2 tiles under Steering's gravity), strongest
	 * 600 / 3 = 200 (8 tiles); charged by 600 / 450 * 3 = 4 units a tick.
	 */
	public static final int swingMinScale = 6 << 16;
	public static final int swingMaxScale = 3 << 16;
	public static final int swingDivisor = 450 << 16;
	/** What a launcher holds sits 600 * spawnScale / swingMinScale = 100 units up. */
	public static final int spawnScale = 1 << 16;
	/** heading = (3 heading + wanderAngle) / 4. */
	public static final int headingWeight = 3 << 16;
	public static final int headingDivisor = 4 << 16;
	public static final int bounceDivisor = 2 << 16;
	public static final int slopeSpeed = 10 << 16;
	public static final int friction = 2 << 16;
	public static final int moveSpeed = 900 << 16;
	public static final int moveThreshold = 1 << 16;
	/** Height above ground from which a vehicle flies. */
	public static final int flyHeight = 30 << 16;
	/** Lines of the HUD text box shown at once. */
	public static final int WINDOW_LINES = 3;
	/**
	 * About 15 frames a second.
	 */
	private static final int FRAME_MILLIS = 66;
	/**
	 * ORed onto a key number to mark a release; key numbers run 0 to 6 and so never carry this
	 * bit.
	 */
	private static final int RELEASED = 0x100;

	public static MainMidlet handle;
	public static int backgroundColor;
	public static int screenWidth;
	public static int screenHeight;
	public static long lastFrameTime;
	public static boolean isLoading;
	public static int runState;
	public static long typeTicks;
	private static boolean paused;
	private static Screen shownScreen;
	private static Image buffer;
	/**
	 * Filled by the event thread through queueKey and drained by step, both under the lock on
	 * this. At most 16 keys wait; more are dropped.
	 */
	private final int[] keys = new int[16];
	private int keyCount;

	public static BitmapFont textFont;
	public static GameText pausedOverlay, menuTitle, levelTitle, levelSubtitle, yesText, noText,
			backText, leftArrow, rightArrow, selectText, playText;
	public static Image titleImage, arrowImage, BITMAP_FONT;
	public static Screen pendingScreen;
	public static GameScreen gameScreen, demoScreen, activeView;
	public static BestTimesPanel bestTimesPanel;
	public static ScrollMenu exitMenu, aboutMenu, howToPlayMenu, helpMenu, vibrationMenu, soundMenu,
			musicMenu, optionsMenu, rootMenu, popupMenu, levelMenu, afterLevelMenu;
	public static SplashScreen titleSplash, loadingSplash;

	/** Level index to map section id. */
	public static final byte[] levelIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

	// Play
	public static ObjectList entities = new ObjectList();
	public static ObjectList taskList;
	public static Spinner activeSpinner;
	public static StateListener activeListener;
	public static Route levelLoader, endLoader;
	public static int countA, countB, doneA, doneB, totalA, totalB, requiredA, requiredB;

	// Effect slots
	public static final int slotCount = 16;
	public static final int[] slotState = new int[slotCount], slotFlags = new int[slotCount],
			slotTimer = new int[slotCount], slotCounter = new int[slotCount],
			slotFrame = new int[slotCount], slotRepeat = new int[slotCount],
			slotX = new int[slotCount], slotY = new int[slotCount];

	// HUD text box
	public static boolean hudVisible, timerPaused, blinkOn, warning, textVisible;
	public static BitmapFont hudFont;
	public static Image hudImage, hudSmallImage;
	public static int blinkTimer, blinkStep, typedCount, charIndex, windowStart, windowLen, windowMax,
			textX, overlayX, overlayY, overlayW, overlayH, overlayWidth, overlayHeight;
	public static GameText fullText, shownText, message;
	public static int[] lineOffsets;

	public GameScreen2(MainMidlet midlet) {
		handle = midlet;
		setFullScreenMode(true);
	}

	/**
	 * One frame of about 66 ms.
	 */
	public void runFrame() {
		// The wait is measured from the previous frame's start; a frame that ran over 66 ms gets
		// no wait.
		long wait = lastFrameTime + FRAME_MILLIS - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastFrameTime = System.currentTimeMillis();
		// The same lock as queueKey, so keys cannot be queued while a frame uses them.
		synchronized (this) {
			if (buffer == null) {
				// Made once, at the screenWidth and screenHeight of the first frame.
				buffer = Image.createImage(screenWidth, screenHeight);
			}
			Graphics g = buffer.getGraphics();
			if (paused) {
				// Any queued press or release resumes the game and is consumed.
				if (keyCount > 0) {
					keyCount = 0;
					paused = false;
					GameUtils.playMusic();
				}
				pausedOverlay.draw(g, screenWidth / 2, screenHeight / 2, BitmapFont.ANCHOR_CENTER);
			} else {
				step(g);
			}
		}
		repaint();
	}

	private void step(Graphics g) {
		Screen screen = Screen.currentScreen;
		// The old screen gets onExit before the new one gets show and onEnter.
		if (screen != shownScreen) {
			if (shownScreen != null) {
				shownScreen.onExit(0);
			}
			shownScreen = screen;
			screen.show();
			screen.onEnter();
			screen.visible = false;
			isLoading = false;
		}
		// Keys that come after a screen change wait for the next frame.
		int handled = 0;
		// The loop stops as soon as a key changes currentScreen.
		while (handled < keyCount && Screen.currentScreen == screen) {
			int key = keys[handled++];
			if ((key & RELEASED) != 0) {
				// Releases reach only a GameScreen; other screens get presses alone.
				if (screen instanceof GameScreen) {
					((GameScreen) screen).keyReleased(key & ~RELEASED);
				}
			} else {
				screen.keyPressed(key);
				screen.onEvent(key);
			}
		}
		// Unhandled keys move to the front of the queue for the next frame.
		System.arraycopy(keys, handled, keys, 0, keyCount - handled);
		keyCount -= handled;
		// Every GameScreen shares the static level state, so the level is drawn once.
		boolean underneath = activeView != null && !(screen instanceof GameScreen);
		if (underneath) {
			// The level under a menu is updated and painted before the menu.
			activeView.update();
		}
		screen.update();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (underneath) {
			activeView.paint(g, screenWidth, screenHeight);
		}
		screen.paint(g, screenWidth, screenHeight);
	}

	protected void paint(Graphics g) {
		if (buffer != null) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		queueKey(toKey(keyCode));
	}

	protected void keyReleased(int keyCode) {
		queueKey(toKey(keyCode) | RELEASED);
	}

	private synchronized void queueKey(int key) {
		// Unmapped keys (-1) and keys beyond a full queue are dropped.
		if (key >= 0 && keyCount < keys.length) {
			keys[keyCount++] = key;
		}
	}

	/**
	 * The game's key numbers: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft key, 6 right soft
	 * key; -1 for any other key.
	 */
	private int toKey(int keyCode) {
		// Soft keys have no game action, so their raw codes are mapped first.
		if (keyCode == -6) {
			return 5;
		}
		if (keyCode == -7) {
			return 6;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 0;
			case DOWN:
				return 1;
			case LEFT:
				return 2;
			case RIGHT:
				return 3;
			case FIRE:
				return 4;
			default:
				return -1;
		}
	}

	public static void pauseGame() {
		GameUtils.stopMusic();
		paused = true;
	}

	public static void setLoadingProgress(int progress) {
		GameUtils.loadingProgress = progress;
	}

	public static void resumeRendering() {
		// The next frame then waits a full FRAME_MILLIS from now.
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * The level menu (an item per level, then back) and the menu after a level.
	 */
	public static void buildMenus() {
		MenuItem[] items = new MenuItem[levelIds.length + 1];
		for (int i = 0; i < levelIds.length; i++) {
			items[i] = new Overlay(GameText.concat(playText, new GameText(" ".concat(String.valueOf(i + 1)), textFont)), 41);
			// progress is the highest open level index; progress 0 opens level 1 only.
			items[i].disabled = i > GameUtils.progress;
		}
		items[levelIds.length] = new Overlay(backText, rootMenu);
		levelMenu = new ScrollMenu(items, Menu.DEFAULT_ACTIONS);
		MenuItem[] after = new MenuItem[4];
		after[0] = new Overlay(new GameText(26, textFont), 42);
		after[1] = new Overlay(new GameText(25, textFont), 43);
		after[2] = new Overlay(selectText, levelMenu);
		after[3] = new Overlay(backText, rootMenu);
		afterLevelMenu = new ScrollMenu(after, Menu.DEFAULT_ACTIONS);
	}

	public static void load(int level) {
		// Levels past the last one load the last.
		GameScreen.setMode(Math.min(level, levelIds.length - 1));
	}

	public static void restart() {
		GameScreen.setMode(GameScreen.levelIndex);
		gameScreen.onEnter();
	}

	/**
	 * Saves, and locks the levels beyond GameUtils.progress.
	 */
	public static void finishStage() {
		GameUtils.saveSettings();
		for (int i = 0; i < levelIds.length; i++) {
			levelMenu.items[i].disabled = i > GameUtils.progress;
		}
		int next = GameScreen.levelIndex + 1;
		// Item 0 (Continue) is locked after the last level or when the next level is not yet open.
		afterLevelMenu.items[0].disabled = next >= levelIds.length || next > GameUtils.progress;
	}

	public static Lever createLever(Vec3 position, int mode) {
		Lever lever = new Lever(position, mode);
		entities.add(lever);
		return lever;
	}

	public static void addTask(Entity task) {
		if (taskList == null) {
			taskList = new ObjectList();
		}
		taskList.add(task);
		Level.objects.addElement(task);
	}

	public static void notifyListener(int key, boolean pressed) {
		if (activeListener != null) {
			activeListener.onSelected(key, pressed);
		}
	}

	/**
	 * One tick of every entity and task; those no longer alive leave their list and Level.objects.
	 */
	public static void updateEffects() {
		for (int i = 0; i < entities.size(); i++) {
			((Entity) entities.get(i)).attach(entities);
			// Dead entries at or before i are removed, so i moves back by their count. Removing
			// indices 1 and 3 at i = 3 leaves i = 1, and i++ reaches the old index 4.
			i -= sweep(entities, i);
		}
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				((Entity) taskList.get(i)).attach(entities);
			}
			// Tasks are swept once, after all of them have ticked.
			sweep(taskList, 0);
		}
	}

	/**
	 * Drops the dead from the list; returns how many of them stood at or before index.
	 */
	private static int sweep(ObjectList list, int index) {
		int before = 0;
		// Walking backward keeps removals from shifting entries not yet visited.
		for (int i = list.size() - 1; i >= 0; i--) {
			Entity entity = (Entity) list.get(i);
			if (!entity.isAlive()) {
				list.remove(entity);
				Level.objects.removeElement(entity);
				if (i <= index) {
					before++;
				}
			}
		}
		return before;
	}

	/**
	 * Starts an effect in a free slot: flags 2 splash, 4 dust, 8 smoke.
	 */
	public static void spawnEffect(int x, int y, int flags, int repeat) {
		for (int i = 0; i < slotCount; i++) {
			// A negative state marks a free slot; with none free the effect is dropped.
			if (slotState[i] < 0) {
				slotState[i] = 0;
				slotFlags[i] = flags;
				slotRepeat[i] = repeat;
				slotFrame[i] = 3;
				slotTimer[i] = 0;
				slotCounter[i] = 0;
				slotX[i] = x;
				slotY[i] = y;
				return;
			}
		}
	}

	/**
	 * Draws the active slots whose flags meet the mask; left and top are the screen's corner in
	 * level pixels.
	 */
	public static void drawEffects(Graphics g, int left, int top, int mask) {
		for (int i = 0; i < slotCount; i++) {
			if (slotState[i] < 0 || (slotFlags[i] & mask) == 0) {
				continue;
			}
			// Slot positions are 16.16 world units at 600 per tile, turned into pixels here: x 900
			// << 16 with tileSize 24 lands at 36.
			int x = (slotX[i] >> 16) * Level.tileSize / 600 - left;
			int y = (slotY[i] >> 16) * Level.tileSize / 600 - top;
			// The effect grows 3 pixels per state step.
			int size = 4 + slotState[i] * 3;
			// The first matching flag decides the look: splash, then dust, then smoke.
			if ((slotFlags[i] & 2) != 0) {
				g.setColor(0x80C0FF);
				g.drawArc(x - size, y - size / 2, size * 2, size, 0, 360);
			} else if ((slotFlags[i] & 4) != 0) {
				g.setColor(0xC8A060);
				g.fillArc(x - size / 2, y - size / 2, size, size / 2 + 1, 0, 360);
			} else {
				g.setColor(0x909090);
				g.fillArc(x + slotCounter[i] / 3 - size / 2, y + slotTimer[i] - size, size, size, 0, 360);
			}
		}
	}

	/**
	 * Places the text box at the foot of the screen beside hudImage, again when the screen size
	 * differs or when forced.
	 */
	public static void layoutOverlay(int w, int h, boolean force) {
		if (w == overlayWidth && h == overlayHeight && !force) {
			return;
		}
		overlayWidth = w;
		overlayHeight = h;
		// The box is tall enough for WINDOW_LINES lines or hudImage, whichever is taller.
		overlayH = WINDOW_LINES * hudFont.lineHeight + 2;
		if (hudImage != null && hudImage.getHeight() > overlayH) {
			overlayH = hudImage.getHeight();
		}
		overlayX = 6;
		overlayW = w - 2 * overlayX;
		overlayY = h - overlayH - 8;
		textX = overlayX + 4 + (hudImage != null ? hudImage.getWidth() : 0);
	}

	/**
	 * Shows text id layer in the box: wrapped to it, and typed in by update().
	 */
	public static void selectLayer(int layer) {
		fullText = new GameText(layer, hudFont);
		// Text runs from textX to 4 pixels inside the box's right edge.
		GameText.wrapToWidth(fullText, overlayX + overlayW - textX - 4);
		// Starts as blanks the length of fullText.
		shownText = fullText.substring(0, fullText.length());
		byte blank = hudFont.indexOf(' ');
		for (int i = 0; i < shownText.length(); i++) {
			shownText.setByte(i, blank);
		}
		// Entry k is where line k starts and the last entry is the length. A break (-1) after "AB"
		// in "AB" + break + "CD" gives {0, 3, 5}. The array holds lineCount + 1 entries, so the
		// text may hold at most lineCount - 1 breaks.
		lineOffsets = new int[fullText.lineCount + 1];
		int line = 1;
		for (int i = 0; i < fullText.length(); i++) {
			if (fullText.charAt(i) == -1) {
				lineOffsets[line++] = i + 1;
			}
		}
		lineOffsets[line] = fullText.length();
		charIndex = 0;
		typedCount = 0;
		windowStart = 0;
		windowLen = 1;
		windowMax = fullText.lineCount + 1;
		warning = false;
		textVisible = true;
	}

	public static boolean isTextEnd() {
		return fullText == null || charIndex >= fullText.length();
	}

	/**
	 * The soft key label drawn bottom right; null clears it.
	 */
	public static void setMessage(GameText text) {
		message = text;
	}

	/**
	 * Integer square root.
	 */
	public static int isqrt(long n) {
		// Floor of the square root, so isqrt(10) is 3; n must be zero or more.
		long root = 0;
		long bit = 1L << 62;
		while (bit > n) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (n >= root + bit) {
				n -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return (int) root;
	}
}
