/*
 * Base screen whose hooks do nothing; entering and exiting are always accepted, and leaving a
 * screen sets GameScreen2.isLoading.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Screen {
	
	public static Screen defaultScreen = new Screen();
	public static Screen currentScreen = null;
	
	Screen parent = null;
	public MenuItem layer = null;
	public boolean visible = true;

	public boolean onEnter() {
		return true;
	}
	
	public boolean onExit(int nextScreenId) {
		GameScreen2.isLoading = true;
		return true;
	}
	public void paint(Graphics g, int width, int height) {}

	public void update() {}

	public void show() {
		this.visible = true;
	}
	
	public void keyPressed(int key) {}
	
	public void onEvent(int id) {}

}
