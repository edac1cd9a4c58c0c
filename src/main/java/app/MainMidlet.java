/*
 * Boots the game as a MIDlet. On the first startApp it fills the shared lookup tables and the
 * static screen, text and menu fields of GameScreen2, and links the menus into a tree. It then
 * loads or saves settings, shows the canvas and starts one thread that calls runFrame until close
 * clears the running flag. Later startApp calls, as after a pause, skip all of this, so the thread
 * and screens built the first time stay in use. The static display and canvas let vibrate and
 * getCanvas work from any class.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BitmapFont;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GameText;
import unnamed.GameUtils;
import unnamed.BestTimesPanel;
import unnamed.Menu;
import unnamed.MenuItem;
import unnamed.Overlay;
import unnamed.ScrollMenu;
import unnamed.ScrollPanel;
import unnamed.Screen;
import unnamed.SplashScreen;

public class MainMidlet extends MIDlet implements Runnable {
	/**
	 * Cleared at the end of the first startApp, so resuming after pauseApp rebuilds nothing and
	 * starts no second loop thread.
	 */
	private static boolean firstStart = true;
	/**
	 * Read by the loop thread and written by close, possibly from another thread; volatile makes
	 * the change visible so the loop ends.
	 */
	private static volatile boolean running = false;
	private static Display display;
	private static GameScreen2 canvas;
	
	
	/**
	 * These static fields are set here, before startApp, and vibrate and getCanvas rely on them
	 * being assigned.
	 */
	public MainMidlet() {
		canvas = new GameScreen2(this);
		display = Display.getDisplay(this);
	}
	
	public void startApp() {
		if(firstStart){
			
			// Build the full-circle sine table from the quarter-wave table
			GameUtils.angleTable = new int[360];
			for(int i = 0; i <= 90; i++){
				GameUtils.angleTable[i] = GameUtils.sineTable[i];
			}
			// Mirrors the quarter table around 90 degrees: entry 120 copies sineTable[60].
			for(int i = 90+1; i <= 180; i++){
				GameUtils.angleTable[i] = GameUtils.sineTable[90 - (i - 90)];
			}
			// Negated mirror around 180: entry 270 becomes -angleTable[90]. This reads entries the
			// two loops above filled, so it must run after them.
			for(int i = 180 + 1; i < 360; i++){
				GameUtils.angleTable[i] = -GameUtils.angleTable[180 - (i-180)];
			}
			
			GameUtils.resetHighScores(false);
			GameScreen2.backgroundColor = 0x00FFFFFF;
			// Canvas size is captured once here, and the best-times panel below is sized from it.
			GameScreen2.screenWidth = canvas.getWidth();
			GameScreen2.screenHeight = canvas.getHeight();
			GameScreen2.textFont = new BitmapFont("/text.ftxt");
			GameScreen2.pausedOverlay = new GameText(3, GameScreen2.textFont);
			GameScreen2.menuTitle = new GameText(18, GameScreen2.textFont);
			GameScreen2.levelTitle = new GameText(36, GameScreen2.textFont);
			GameScreen2.levelSubtitle = new GameText(37, GameScreen2.textFont);

			GameScreen2.yesText = new GameText(1, GameScreen2.textFont);
			GameScreen2.noText = new GameText(2, GameScreen2.textFont);
			GameScreen2.backText = new GameText(0, GameScreen2.textFont);
			
			GameScreen2.leftArrow = new GameText(20, GameScreen2.textFont);
			GameScreen2.rightArrow = new GameText(21, GameScreen2.textFont);
			GameScreen2.selectText = new GameText(19, GameScreen2.textFont);
			GameScreen2.playText = new GameText(17, GameScreen2.textFont);

			GameScreen2.titleImage = GameUtils.loadImage(469);
			
			// gameScreen and demoScreen are separate GameScreen instances: Play enters the first,
			// and the help menu's second item enters the second.
			GameScreen2.gameScreen = new GameScreen();
			GameScreen2.pendingScreen = null;
			GameScreen2.bestTimesPanel = new BestTimesPanel(GameScreen2.screenWidth, GameScreen2.screenHeight, GameScreen2.textFont);
			GameScreen2.setLoadingProgress(GameUtils.loadingProgress);
			
			// Build the menu tree
			MenuItem[] exitItems = new MenuItem[2];
			exitItems[0] = new Overlay(GameScreen2.yesText, 26);
			exitItems[1] = new Overlay(GameScreen2.noText);
			GameScreen2.exitMenu = new ScrollMenu(exitItems, Menu.DEFAULT_ACTIONS);
			
			MenuItem[] aboutItems = new MenuItem[1];
			aboutItems[0] = new ScrollPanel(GameScreen2.yesText, 16, canvas.getWidth());
			GameScreen2.aboutMenu = new ScrollMenu(aboutItems, Menu.ALT_ACTIONS);
			
			GameScreen2.demoScreen = new GameScreen();
			
			MenuItem[] howToPlayItems = new MenuItem[1];
			howToPlayItems[0] = new ScrollPanel(GameScreen2.yesText, 15, canvas.getWidth());
			GameScreen2.howToPlayMenu = new ScrollMenu(howToPlayItems, Menu.ALT_ACTIONS);
			
			MenuItem[] helpItems = new MenuItem[4];
			// Each Overlay pairs a label with the screen it opens and, where given, an action
			// number; items built with only a label, like Back here, are given no screen.
			helpItems[0] = new Overlay(new GameText(12, GameScreen2.textFont), GameScreen2.howToPlayMenu, 34);
			helpItems[1] = new Overlay(new GameText(13, GameScreen2.textFont), GameScreen2.demoScreen, 35);
			helpItems[2] = new Overlay(new GameText(14, GameScreen2.textFont), GameScreen2.aboutMenu, 36);
			helpItems[3] = new Overlay(GameScreen2.backText);
			GameScreen2.helpMenu = new ScrollMenu(helpItems, Menu.DEFAULT_ACTIONS);
			
			MenuItem[] vibrationItems = new MenuItem[2];
			vibrationItems[0] = new Overlay(GameScreen2.yesText, 24);
			vibrationItems[1] = new Overlay(GameScreen2.noText, 25);
			GameScreen2.vibrationMenu = new ScrollMenu(vibrationItems, Menu.DEFAULT_ACTIONS);
			
			MenuItem[] soundItems = new MenuItem[2];
			soundItems[0] = new Overlay(GameScreen2.yesText, 22);
			soundItems[1] = new Overlay(GameScreen2.noText, 23);
			GameScreen2.soundMenu = new ScrollMenu(soundItems, Menu.DEFAULT_ACTIONS);

			MenuItem[] musicItems = new MenuItem[2];
			musicItems[0] = new Overlay(GameScreen2.yesText, 20);
			musicItems[1] = new Overlay(GameScreen2.noText, 21);
			GameScreen2.musicMenu = new ScrollMenu(musicItems, Menu.DEFAULT_ACTIONS);
			
			MenuItem[] optionsItems = new MenuItem[4];
			optionsItems[0] = new Overlay(new GameText(9, GameScreen2.textFont), GameScreen2.musicMenu);
			optionsItems[1] = new Overlay(new GameText(10, GameScreen2.textFont), GameScreen2.soundMenu);
			optionsItems[2] = new Overlay(new GameText(11, GameScreen2.textFont), GameScreen2.vibrationMenu);
			optionsItems[3] = new Overlay(GameScreen2.backText);
			GameScreen2.optionsMenu = new ScrollMenu(optionsItems, Menu.DEFAULT_ACTIONS);

			MenuItem[] rootItems = new MenuItem[5];
			// "Play" leads into the play screen, which action 28 sets to the saved level.
			rootItems[0] = new Overlay(new GameText(4, GameScreen2.textFont), GameScreen2.gameScreen, 28);
			rootItems[1] = new Overlay(new GameText(5, GameScreen2.textFont), GameScreen2.optionsMenu, 29);
			rootItems[2] = new Overlay(new GameText(6, GameScreen2.textFont), GameScreen2.helpMenu, 30);
			rootItems[3] = new Overlay(new GameText(7, GameScreen2.textFont), GameScreen2.bestTimesPanel, 31);
			rootItems[4] = new Overlay(new GameText(8, GameScreen2.textFont), GameScreen2.exitMenu);
			GameScreen2.rootMenu = new ScrollMenu(rootItems, Menu.DEFAULT_ACTIONS);
			
			GameScreen2.rootMenu.showTitle = false;
			// Called once rootMenu is set and before afterLevelMenu is read for
			// gameScreen.nextScreen below, so any fields it assigns are in place for that read.
			GameScreen2.buildMenus();
			
			MenuItem[] popupItems = new MenuItem[2];
			// Both popup choices go on to rootMenu, firing the same action numbers 20 and 21 as
			// the music menu's Yes and No items.
			popupItems[0] = new Overlay(GameScreen2.yesText, GameScreen2.rootMenu, 20);
			popupItems[1] = new Overlay(GameScreen2.noText, GameScreen2.rootMenu, 21);
			GameScreen2.popupMenu = new ScrollMenu(popupItems, Menu.DEFAULT_ACTIONS);
			GameScreen2.popupMenu.titleOverride = GameScreen2.menuTitle;
			
			// Startup chain: loadingSplash shows first, then titleSplash, then the popup, then the
			// root menu. Each splash is built after the screen it leads to.
			GameScreen2.titleSplash = new SplashScreen(469, GameScreen2.popupMenu, true);
			GameScreen2.loadingSplash = new SplashScreen(456, GameScreen2.titleSplash, false);
			GameScreen2.bestTimesPanel.returnScreen = GameScreen2.rootMenu;
			GameScreen2.gameScreen.nextScreen = GameScreen2.afterLevelMenu;
			GameScreen2.demoScreen.nextScreen = GameScreen2.helpMenu;
			
			// Runs after every menu and nextScreen link is set, so it sees the finished tree.
			GameScreen2.rootMenu.linkScreens(null);
			Screen.currentScreen = GameScreen2.loadingSplash;
			
			// A first run stores vibration as off; otherwise the stored record is applied.
			if(GameUtils.isFirstRun()){
				GameUtils.vibrationEnabled = 0;
				GameUtils.saveSettings();
			}
			else{
				GameUtils.applySettings(GameUtils.loadSettingsRecord());
			}
			GameUtils.applySettings(GameUtils.loadSettingsRecord());

			
			// A failure to load this image is logged and startup goes on, leaving arrowImage
			// unset.
			try {
				GameScreen2.arrowImage = GameUtils.loadImage(111);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The canvas is shown and the thread started only after all setup, so the loop never
			// runs on half-built static fields.
			display.setCurrent(canvas);
			firstStart = false;
			running = true;
			
			Thread t = new Thread(this);
			t.start();
		}
	}
	
	/**
	 * Only pauses game state; running stays true, so the loop thread keeps going, and the next
	 * startApp does nothing since firstStart is false.
	 */
	public void pauseApp() {
		GameScreen2.pauseGame();
	}
	
	/**
	 * The loop ends after its current frame, and run then calls notifyDestroyed.
	 */
	public void close() {
		running = false;
	}
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}
	/**
	 * Runs one frame per pass and yields so other threads get time. Any Throwable from a frame is
	 * printed and the loop goes on, so one failing frame does not end the game.
	 */
	public void run(){
		while(MainMidlet.running){
			try {
				canvas.runFrame();
				Thread.yield();
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
		notifyDestroyed();
	}
	
	public static void vibrate(int durationMilliseconds){
		display.vibrate(durationMilliseconds);
	}
	
	public static GameScreen2 getCanvas(){
		return canvas;
	}
}
