/*
 * Shows one image centred on screen, then after a countdown or a key press hands control to the
 * next screen, optionally starting the game view. onEnter loads the image and starts the timer;
 * onExit drops the image and the next-screen reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {

	private int imageId;
	private Screen nextScreen;
	private int totalFrames = 60;
	private int timer;
	private Image image;
	private boolean loadLevel = false;
	
	public SplashScreen(int imageId, Screen nextScreen, boolean loadLevel) {
		this.imageId = imageId;
		this.nextScreen = nextScreen;
		this.loadLevel = loadLevel;
	}
	
	public final boolean onEnter() {
		this.image = GameUtils.loadImage(imageId);
		GameScreen2.backgroundColor = 16777215;
		this.timer = totalFrames;
		return true;
	}

	public final boolean onExit(int code) {
		this.image = null;
		this.nextScreen = null;
		GameScreen2.isLoading = true;
		return true;
	}

	public final void paint(Graphics g, int width, int height) {
		// Anchor 3 is Graphics.HCENTER plus VCENTER, centring the image on the point.
		g.drawImage(image, width / 2, height / 2, 3);
	}
	
	public final void update() {
		// The countdown runs only while visible is false.
		if (this.visible) {
			return;
		}
		timer--;
		
		// With 60 frames the switch happens on the 61st update; keyPressed sets the timer to -1 so the
		// next update switches at once.
		if (timer < 0) {
			currentScreen = nextScreen;
			if (loadLevel) {
				// Entities are cleared before the game view is entered and rendering resumes.
				GameScreen2.entities.clear();
				GameScreen.pendingMode = -3;
				GameScreen2.activeView = GameScreen2.gameScreen;
				GameScreen2.activeView.onEnter();
				GameScreen2.resumeRendering();
				GameScreen2.activeView.visible = false;
				GameScreen2.backgroundColor = 0;
			}

		}
	}
	public final void keyPressed(int key) {
		timer = -1;
	}
}
