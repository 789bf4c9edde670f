/*
 * MIDlet entry point: the first startApp builds the GameCanvas, starts its frame thread and marks
 * it shown, and each start makes it current. destroyApp ends the frame loop when a canvas exists,
 * then notifies the platform.
 */
package com.ixtatec.GDFLS;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GoodFellas extends MIDlet {
	public static GameCanvas canvas = null;
	public static MIDlet midlet;

	public GoodFellas() {
		midlet = this;
	}

	public void startApp() {
		synchronized (this) {
			if (canvas == null) {
				canvas = new GameCanvas(this);
				canvas.startGameThread();
				canvas.showNotify();
			}
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		exitApp();
	}

	public final void exitApp() {
		if (canvas != null) {
			GameCanvas.stopGameThread();
		}
		notifyDestroyed();
	}
}
