/*
 * MIDlet entry point that creates one BowlingCanvas on first start, shows it and starts it, and
 * pauses it when the app pauses.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Bowling extends MIDlet {
	
	private BowlingCanvas canvas = null;
	
	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		canvas.pauseCanvas();
	}

	protected void startApp() {
		// Because startApp runs again on resume after pauseApp, this check keeps the existing
		// canvas rather than building a new one.
		if (canvas == null) {
			canvas = new BowlingCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startCanvas();
		}

	}

}
